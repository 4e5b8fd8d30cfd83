package com.cyvidor.street.structs;

/**
 * Mutable float interval with no check that min is less than or equal to max. Both constructors
 * default to the range 0 to 0.
 */
public class Str_PLRange extends Str_Struct<Str_PLRange>{
	public float min;
	public float max;
	
	public Str_PLRange() {
		this(0, 0);
	}
	
	public Str_PLRange(float min, float max) {
		this.min = min;
		this.max = max;
	}
	public static Str_PLRange PLRangeMake(float min, float max) {
		return new Str_PLRange(min, max);
	}
	
	public static Str_PLRange PLRangeMake(Str_PLRange range) {
		return new Str_PLRange(range.min, range.max);
	}
}
