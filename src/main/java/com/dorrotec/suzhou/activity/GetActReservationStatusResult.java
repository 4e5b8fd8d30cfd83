/*
 * Reservation and payment status codes parsed from a status query reply.
 */
package com.dorrotec.suzhou.activity;

public class GetActReservationStatusResult {

    public int ReserveStatus;
    public String ReserveStatusName;
    public int PayState;

}
