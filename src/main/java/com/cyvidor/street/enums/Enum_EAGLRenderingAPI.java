/*
 * Lists the two OpenGL ES rendering API versions, each carrying its version number (1 or 2)
 * through Ordinal().
 */
package com.cyvidor.street.enums;

public enum Enum_EAGLRenderingAPI {
	kEAGLRenderingAPIOpenGLES1(1),
    kEAGLRenderingAPIOpenGLES2(2);
	
	private int oriented;

	Enum_EAGLRenderingAPI(int oriented) {
		this.oriented = oriented;
	}
	public int Ordinal(){
		return oriented;
	};
}
