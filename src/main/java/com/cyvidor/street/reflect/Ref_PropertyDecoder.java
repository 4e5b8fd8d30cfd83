package com.cyvidor.street.reflect;

import android.database.Cursor;
import android.graphics.BitmapFactory;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the column named like the field from the cursor's current row. The value stays
 * null when there is no such column, the column is null, or the field's type is not one it reads:
 * String, int, long, float, double, boolean (non-zero), byte[], Bitmap (decoded from the blob) and
 * Date (milliseconds, or text "yyyy-MM-dd HH:mm:ss").
 */
public class Ref_PropertyDecoder extends Ref_AbstractDecoder {

	public Ref_PropertyDecoder(Field field, Cursor dbo) {
		super(field, dbo);
		// getColumnIndex returns -1 for a missing column. Columns are matched by field name.
		int index = dbo.getColumnIndex(field.getName());
		// A missing or null column leaves value null, so decode sets an object field to null.
		if (index >= 0 && !dbo.isNull(index)) {
			this.value = read(field.getType(), index);
		}
	}

	private Object read(Class<?> type, int index) {
		if (type == String.class) {
			return dbo.getString(index);
		} else if (type == int.class || type == Integer.class) {
			return dbo.getInt(index);
		} else if (type == long.class || type == Long.class) {
			return dbo.getLong(index);
		} else if (type == float.class || type == Float.class) {
			return dbo.getFloat(index);
		} else if (type == double.class || type == Double.class) {
			return dbo.getDouble(index);
		} else if (type == boolean.class || type == Boolean.class) {
			// Booleans are stored as integers, and any non-zero value reads as true.
			return dbo.getInt(index) != 0;
		} else if (type == byte[].class) {
			return dbo.getBlob(index);
		} else if (type == android.graphics.Bitmap.class) {
			byte[] bytes = dbo.getBlob(index);
			// decodeByteArray returns null for bytes that are not an image, so the field then gets
			// null.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} else if (type == Date.class) {
			// Integer columns are taken as epoch milliseconds. Anything else is parsed as text in
			// the device's default time zone.
			if (dbo.getType(index) == Cursor.FIELD_TYPE_INTEGER) {
				return new Date(dbo.getLong(index));
			}
			try {
				// A new SimpleDateFormat per call, because instances are not thread-safe.
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dbo.getString(index));
			} catch (ParseException e) {
				return null;
			}
		}
		return null;
	}

	@Override
	public void decode(Object obj) {
		try {
			field.set(obj, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
