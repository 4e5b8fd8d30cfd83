package com.cyvidor.street.model;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base of everything drawn in the panorama scene. mGl is the GL of the surface the element was set
 * up on; lock guards the element's data between the GL thread and the threads that change it.
 */
public class PL_SceneElement {
	protected GL10 mGl;
	/**
	 * final, so every thread synchronises on the same object for the element's whole life.
	 */
	protected final Object lock = new Object();
	protected PL_Texture texture;

	public PL_SceneElement() {
	}

	public PL_SceneElement(PL_Texture texture) {
		this.texture = texture;
	}

	/**
	 * Resets the element to its starting values; the base holds none besides its texture.
	 */
	public void initializeValues() {
	}

	/**
	 * mGl stays null until this is called.
	 */
	public void initGL(GL10 gl) {
		mGl = gl;
	}

	/**
	 * The base element has nothing of its own to draw.
	 */
	public void draw(GL10 gl) {
	}
}
