package com.cyvidor.street.structs;

/**
 * Mutable integer rectangle given by an origin (x, y) plus width and height. Nothing is checked,
 * so negative sizes are kept as passed. CGRectMake(rect) copies all four fields into a new
 * instance.
 */
public class Str_CGRect extends Str_Struct<Str_CGRect>{
	public int x;
	public int y;
	public int width;
	public int height;
	
	public Str_CGRect() {
		this(0, 0, 0, 0);
	}
	
	public Str_CGRect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public static Str_CGRect CGRectMake(int x, int y, int width, int height) {
		return new Str_CGRect(x, y, width, height);
	}
	
	public static Str_CGRect CGRectMake(Str_CGRect rect) {
		return new Str_CGRect(rect.x, rect.y, rect.width, rect.height);
	}
}
