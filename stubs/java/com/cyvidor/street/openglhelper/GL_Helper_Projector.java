// Stand-in for the panorama SDK's GL projector helper (part of its renderer). It keeps the
// viewport it is given and, when asked, reads the projection and model-view matrices back from a
// GL that is a GL11; otherwise they keep their last values (identity at first).
package com.cyvidor.street.openglhelper;

import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GL_Helper_Projector {
	private final int[] viewPort = new int[4];
	private final float[] modelView = new float[16];
	private final float[] projectView = new float[16];

	public GL_Helper_Projector() {
		Matrix.setIdentityM(modelView, 0);
		Matrix.setIdentityM(projectView, 0);
	}

	public void setCurrentView(int x, int y, int width, int height) {
		viewPort[0] = x;
		viewPort[1] = y;
		viewPort[2] = width;
		viewPort[3] = height;
	}

	public void getCurrentProjection(GL10 gl) {
		if (gl instanceof GL11) {
			((GL11) gl).glGetFloatv(GL11.GL_PROJECTION_MATRIX, projectView, 0);
		}
	}

	public void getCurrentModelView(GL10 gl) {
		if (gl instanceof GL11) {
			((GL11) gl).glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelView, 0);
		}
	}

	/** x, y, width, height. */
	public int[] getViewPort() {
		return viewPort;
	}

	public float[] getModelView() {
		return modelView;
	}

	public float[] getProjectView() {
		return projectView;
	}
}
