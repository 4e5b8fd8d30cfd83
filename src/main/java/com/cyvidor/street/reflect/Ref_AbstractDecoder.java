/*
 * Base for the decoders, keeping the reflected field and the cursor row to read from; isNullField
 * stays true until something assigns value.
 */
package com.cyvidor.street.reflect;

import android.database.Cursor;

import java.lang.reflect.Field;

public abstract class Ref_AbstractDecoder implements Ref_Decoder{
	protected Field field;
	protected Cursor dbo;
	protected Object value;
	
	protected Ref_AbstractDecoder(Field field, Cursor dbo) {
		this.field=field;
		this.dbo=dbo;
	}
	
	public boolean isNullField(){
		return this.value == null;
	}
	
}
