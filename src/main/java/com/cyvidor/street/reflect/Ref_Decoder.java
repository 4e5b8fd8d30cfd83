/*
 * Contract for an object that fills a field of obj and reports whether the decoded value was null.
 */
package com.cyvidor.street.reflect;

public interface Ref_Decoder {
	void decode(Object obj);
	boolean isNullField();
}
