package com.cyvidor.street.structs;

/**
 * Mutable 3-D float point, defaulting to the origin, and the base of Str_PLPosition.
 * PLVertexMake(vertex) copies x, y and z into a new object.
 */
public class Str_PLVertex extends Str_Struct<Str_PLVertex>{
	public float x;
	public float y;
	public float z;
	
	public Str_PLVertex() {
		this(0.0f, 0.0f, 0.0f);
	}
	
	public Str_PLVertex(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public static Str_PLVertex PLVertexMake(float x, float y, float z) {
		return new Str_PLVertex(x, y, z);
	}
	
	public static Str_PLVertex PLVertexMake(Str_PLVertex vertex) {
		return new Str_PLVertex(vertex.x, vertex.y, vertex.z);
	}
}
