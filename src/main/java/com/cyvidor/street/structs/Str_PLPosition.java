/*
 * A Str_PLVertex subtype whose factories return Str_PLPosition, so callers keep the position type
 * when creating or copying.
 */
package com.cyvidor.street.structs;

public class Str_PLPosition extends Str_PLVertex{
	
	/**
	 * Runs the Str_PLVertex no-argument constructor, so x, y and z all start at 0.
	 */
	public Str_PLPosition(){}
	
	public Str_PLPosition(float x, float y, float z) {
		super(x, y, z);
	}

	public static Str_PLPosition PLPositionMake(float x, float y, float z) {
		return new Str_PLPosition(x, y, z);
	}
	
	public static Str_PLPosition PLPositionMake(Str_PLPosition position) {
		return new Str_PLPosition(position.x, position.y, position.z);
	}
	
}
