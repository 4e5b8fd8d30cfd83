/*
 * One pushed exhibit: its display name and the code requested when its row is tapped.
 */
package com.dorrotec.suzhou.indoorlocation;

public class PushExhibit {
    public String Name;
    public String TwoCode;
}
