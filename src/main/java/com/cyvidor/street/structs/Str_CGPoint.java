/*
 * Mutable 2-D point with float coordinates. CGPointMake(point) builds a new instance, so later
 * changes to the copy do not affect the source.
 */
package com.cyvidor.street.structs;

public class Str_CGPoint extends Str_Struct<Str_CGPoint>{
	public float x;
	public float y;
	
	public Str_CGPoint() {
		this(0.0f, 0.0f);
	}
	
	public Str_CGPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public static Str_CGPoint CGPointMake(float x, float y) {
		return new Str_CGPoint(x, y);
	}
	
	public static Str_CGPoint CGPointMake(Str_CGPoint point) {
		return new Str_CGPoint(point.x, point.y);
	}
}
