/*
 * Plain holder for one document-type entry: its display text and its id.
 */
package com.dorrotec.suzhou.museum;

public class GetDocumentTypeResult {
    public String text;
    public String id;
}
