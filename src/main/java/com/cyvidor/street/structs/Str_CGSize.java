package com.cyvidor.street.structs;

/**
 * Mutable integer width and height pair with no range checks. CGSizeMake(size) returns an
 * independent copy of both fields.
 */
public class Str_CGSize extends Str_Struct<Str_CGSize>{
	public int width;
	public int height;
	
	public Str_CGSize() {
		this(0, 0);
	}
	
	public Str_CGSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	public static Str_CGSize CGSizeMake(int width, int height) {
		return new Str_CGSize(width, height);
	}
	
	public static Str_CGSize CGSizeMake(Str_CGSize size) {
		return new Str_CGSize(size.width, size.height);
	}
}
