/*
 * Turns marker shapes given as yaw and pitch vertices into 3D points on a scene box of radius
 * posR, draws each shape as a line loop, and finds which shapes a screen tap falls inside.
 * setShapes fills addPoints so that each entry lines up by index with the shape list; draw and
 * getClickedShapes read both arrays under the same lock. clearshapes empties only addPoints, so
 * draw then skips every shape while the shape list stays set.
 */
package com.cyvidor.street.model;

import android.opengl.GLU;

import com.cyvidor.street.openglhelper.GL_Helper_Projector;
import com.cyvidor.street.tools.Util_BufferSwap;
import com.cyvidor.street.tools.Util_PointCalculate;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class PL_Shapes extends PL_SceneElement {
	/**
	 * Row i holds flat x, y, z triples for shapes.get(i), one triple per marker vertex.
	 */
	private float[][] addPoints;

	private List<PL_MarkerShape> shapes = new ArrayList<PL_MarkerShape>();

	public static final float posR = Util_BufferSwap.shapBoxface;//场景盒半径

	public PL_Shapes() {
		addPoints = new float[0][0];
	}

	public void setShapes(List<PL_MarkerShape> shapes) {
		synchronized (lock) {
			this.shapes = shapes;
			int count = shapes.size();
			addPoints = new float[count][];
			for (int i = 0; i < count; i++) {
				PL_MarkerShape oneMarkerShape = shapes.get(i);
				List<PL_MarkerVertex> markerVertexs = oneMarkerShape.getPoints();
				int pointCount = markerVertexs.size();
				addPoints[i] = new float[pointCount * 3];
				for (int j = 0; j < markerVertexs.size(); j++) {
					PL_MarkerVertex oneMarkerVertex = markerVertexs.get(j);
					double yaw = oneMarkerVertex.getYaw();
					double yawAngle = Math.toRadians(yaw);

					double hAngle = Math.toRadians(oneMarkerVertex.getPitch());
					double tanH = Math.tan(hAngle);

					// Capping tan at 1 keeps height at most posR; pitch 30° gives h ≈ 0.577·posR,
					// while pitch 60° (tan ≈ 1.73) is capped to h = posR.
					if (tanH > 1) {
						tanH = 1;
					}

					double h = tanH * posR;

					// Yaw is negated, so yaw 0 maps to (0, h, posR) and yaw 90° maps to (-posR, h,
					// 0).
					addPoints[i][j * 3 + 0] = (float) (posR * Math.sin(-yawAngle));
					addPoints[i][j * 3 + 1] = (float) h;
					addPoints[i][j * 3 + 2] = (float) (posR * Math.cos(-yawAngle));
				}
			}
		}
	}

	public void clearshapes() {
		synchronized (lock) {
			addPoints = new float[0][0];
		}
	}

	/**
	 * Six RGBA groups of opaque green, 24 floats in total.
	 */
	float colorBuffer[] = { 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0,
			1, 0, 1, 0, 1, 0, 1 };

	@Override
	public void draw(GL10 gl) {
		synchronized (lock) {
			gl.glPushMatrix();
			gl.glClearColor(1, 1, 1, 1);

			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

			int count = shapes.size();
			for (int i = 0; i < count; i++) {
				PL_MarkerShape oneMarkerShape = shapes.get(i);
				List<PL_MarkerVertex> vertexs = oneMarkerShape.getPoints();
				int pointCount = vertexs.size();
				for (int j = 0; j < pointCount; j++) {
					// After clearshapes, addPoints is empty, so this guard makes draw a no-op for
					// each shape.
					if (addPoints.length > i) {
						FloatBuffer vertexBuffertmp = Util_PointCalculate
								.makeFloatBuffer(addPoints[i]);
						gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffertmp);

						int vertexCount = addPoints[i].length / 3;
						// The buffer holds at least 6 RGBA entries, so the 24 colour floats always
						// fit; vertices past the sixth keep zeroed colour.
						ByteBuffer bytColorBuf = ByteBuffer
								.allocateDirect(4 * Math.max(6, vertexCount) * 4);
						bytColorBuf.order(ByteOrder.nativeOrder());
						FloatBuffer colorBuffertmp = bytColorBuf
								.asFloatBuffer();
						colorBuffertmp.put(colorBuffer);
						colorBuffertmp.position(0);
						gl.glColorPointer(4, GL10.GL_FIXED, 0, colorBuffertmp);

						// Draws every vertex held in the shape's array.
						gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, vertexCount);
					}
				}
			}

			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			gl.glPopMatrix();
		}

	}
 


	/**
	 * 点击方向球Marker
	 * */
	public List<String> getClickedShapes(float x, float y,
			GL_Helper_Projector prj) {
		synchronized (lock) {
			List<String> clickIds = new ArrayList<String>();
			for (int j = 0; j < addPoints.length; j++) {
				float[] arrow = addPoints[j];
				if (arrow != null) {
					// Safe to index because setShapes sizes addPoints to shapes.size().
					PL_MarkerShape oneMarkerShape = shapes.get(j);
					float x0;
					float y0;
					float x1, y1, z1;
					// Min and max start at extremes so the first projected vertex sets the bounds.
					x0 = Float.MAX_VALUE;
					x1 = Float.MIN_VALUE;
					y0 = Float.MAX_VALUE;
					y1 = Float.MIN_VALUE;
					z1 = 2;
					for (int k = 0; k < arrow.length / 3; k++) {
						float oritionArrow[] = new float[] {
								arrow[k * 3 + 0], arrow[k * 3 + 1],
								arrow[k * 3 + 2], 1 };
						float retPos[] = new float[3];
						int[] viewPort = prj.getViewPort();
						float[] modelMatrix = prj.getModelView();
						float[] projectMatrix = prj.getProjectView();
						GLU.gluProject(oritionArrow[0], 
								oritionArrow[1], oritionArrow[2], 
								modelMatrix, 0, 
								projectMatrix, 0, 
								viewPort, 0, 
								retPos, 0);
						float xb = retPos[0];
						float yb = retPos[1];
						float zb = retPos[2];
						if (xb < x0) {
							x0 = xb;
						}
						if (xb > x1) {
							x1 = xb;
						}

						if (yb < y0) {
							y0 = yb;
						}
						if (yb > y1) {
							y1 = yb;
						}

						// Only the last vertex's window depth is kept for the depth test below.
						z1 = zb;
					}
					// A hit needs the tap strictly inside the projected bounding rectangle, in the
					// window coordinates gluProject returns for prj's viewport, and a depth
					// strictly between 0 and 1.
					if (x > x0 && x < x1 && y > y0 && y < y1 && z1 < 1 && z1 > 0) {
						String id = oneMarkerShape.getId();
						clickIds.add(id);
					}
				}
			}
			return clickIds;
		}
	}

}
