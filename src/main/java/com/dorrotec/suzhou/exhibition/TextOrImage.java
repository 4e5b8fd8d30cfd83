/*
 * A serializable pair of a type string and a value string.
 */
package com.dorrotec.suzhou.exhibition;

import java.io.Serializable;

public class TextOrImage implements Serializable {
	private static final long serialVersionUID = 1L;

    public TextOrImage(){
        super();
    }
    public String Type;
    public String Value;
}
