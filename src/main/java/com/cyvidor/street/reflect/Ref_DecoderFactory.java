/*
 * Always returns a Ref_PropertyDecoder for the given field and cursor, whatever the field's type.
 */
package com.cyvidor.street.reflect;

import android.database.Cursor;

import java.lang.reflect.Field;

public class Ref_DecoderFactory {
	public static Ref_Decoder create(Field field, Cursor dbo){
		Ref_Decoder decoder;
		decoder = new Ref_PropertyDecoder(field, dbo);
		
		return decoder;
	}
}
