package com.cyvidor.street.structs;

/**
 * Base of the small value structs; T is the struct's own type, so a copy comes back typed.
 */
public abstract class Str_Struct<T> implements Cloneable {

	/**
	 * A field-by-field copy. The structs hold only primitives, so the copy shares nothing with the
	 * original.
	 */
	@SuppressWarnings("unchecked")
	public T cloneT() {
		try {
			return (T) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable, so it is raised as an
			// AssertionError.
			throw new AssertionError(e);
		}
	}
}
