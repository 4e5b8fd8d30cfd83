package com.cyvidor.street.structs;

/**
 * Mutable pitch, yaw and roll triple in floats. PLRotationMake(rotation) builds an independent
 * instance from those three fields.
 */
public class Str_PLRotation extends Str_Struct<Str_PLRotation>{
	public float pitch;
	
	public float yaw;
	
	/**
	 * Not set by any constructor and not copied by PLRotationMake(rotation), so it is 0 in every
	 * new or copied rotation until assigned.
	 */
	public float yawRaw;
	public float roll;
	
	public Str_PLRotation() {
		this(0.0f, 0.0f, 0.0f);
	}
	
	public Str_PLRotation(float pitch, float yaw, float roll) {
		this.pitch = pitch;
		this.yaw = yaw;
		this.roll = roll;
	}
	public static Str_PLRotation PLRotationMake(float pitch, float yaw, float roll) {
		return new Str_PLRotation(pitch, yaw, roll);
	}
	
	public static Str_PLRotation PLRotationMake(Str_PLRotation rotation) {
		return new Str_PLRotation(rotation.pitch, rotation.yaw, rotation.roll);
	}
}
