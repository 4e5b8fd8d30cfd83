/*
 * Turns marker shapes given as yaw/pitch vertices into points at distance posR, draws each shape
 * as a yellow closed outline, and finds which shapes a screen click falls on. setShapes,
 * clearFacade, draw and getClickedFacade all hold the same lock while they touch shapes and
 * addPoints, so a shape list is never read while it is being rebuilt. Row i of addPoints always
 * belongs to shapes.get(i). clearFacade empties only addPoints, so draw and getClickedFacade then
 * skip every shape. Each click hit is reported as the average x, y, z of that shape's vertices.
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

/**
 * 立面对象，有多个
 * 
 */
public class PL_Facade extends PL_SceneElement {
	/**
	 * Horizontal distance from the origin at which each vertex is placed.
	 */
	public static final float posR = Util_BufferSwap.facadeBoxface;

	/**
	 * Six RGBA entries (24 floats, 96 bytes), which is exactly what the direct buffer in draw
	 * holds.
	 */
	float[] colorBuffer = { 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f,
			1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f,
			1.0f, 1.0f, 1.0f, 0.0f, 1.0f // 顶点颜色值数组，每个顶点4个数字-----RGBA
	};

	/**
	 * One row per shape, 3 floats (x, y, z) per vertex, in the shape's vertex order.
	 */
	private float[][] addPoints;// 实际数据(作顶点)

	private List<PL_MarkerShape> shapes = new ArrayList<PL_MarkerShape>();

	public PL_Facade() {
		addPoints = new float[0][0];
	}

	/**
	 * 设置立面
	 * 
	 * @param shapes
	 */
	public void setShapes(List<PL_MarkerShape> shapes) {
		// Vertices are placed around the vertical axis: x = posR*sin(-yaw), z = posR*cos(-yaw), y
		// = tan(pitch)*posR with the tangent capped at 1. For example, yaw 90° and pitch 30° give
		// x = -posR, z ≈ 0, y ≈ 0.577*posR; pitch 60° (tan ≈ 1.73) is capped, so y = posR.
		synchronized (lock) {
			this.shapes = shapes;

			int count = shapes.size();

			// Rows are sized later, one per shape, to that shape's own vertex count.
			addPoints = new float[count][];

			for (int i = 0; i < count; i++) {
				PL_MarkerShape oneMarkerShape = shapes.get(i);
				List<PL_MarkerVertex> markerVertexs = oneMarkerShape
						.getPoints();
				int pointCount = markerVertexs.size();
				addPoints[i] = new float[pointCount * 3];
				for (int j = 0; j < markerVertexs.size(); j++) {
					PL_MarkerVertex oneMarkerVertex = markerVertexs.get(j);
					double yaw = oneMarkerVertex.getYaw();
					double yawAngle = Math.toRadians(yaw);
					double h = (Math.toRadians(oneMarkerVertex.getPitch()));
					double tanH = Math.tan(h);
					// Only the upper bound is capped, so y never exceeds posR; negative pitches
					// keep their full negative tangent.
					if (tanH > 1) {
						tanH = 1;
					}
					h = tanH * posR;

					addPoints[i][j * 3 + 0] = (float) (posR * Math
							.sin(-yawAngle));
					addPoints[i][j * 3 + 1] = (float) h;
					addPoints[i][j * 3 + 2] = (float) (posR * Math
							.cos(-yawAngle));
				}
			}
		}
	}

	/**
	 * 清除立面
	 */
	public void clearFacade() {
		synchronized (lock) {
			addPoints = new float[0][0];
		}
	}

	/**
	 * 绘制立面
	 * @param gl
	 */
	public void draw(GL10 gl) {
		synchronized (lock) {
			gl.glPushMatrix();
			gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			FloatBuffer vertexBuffertmp;
			FloatBuffer colorBuffertmp;
			int count = shapes.size();
			for (int i = 0; i < count; i++) {
				PL_MarkerShape oneMarkerShape = shapes.get(i);
				List<PL_MarkerVertex> vertexs = oneMarkerShape.getPoints();
				int pointCount = vertexs.size();
				for (int j = 0; j < pointCount; j++) {
					// This stays false after clearFacade, because shapes keeps its old size while
					// addPoints is empty.
					if (addPoints.length > i) {
						vertexBuffertmp = Util_PointCalculate
								.makeFloatBuffer(addPoints[i]);
						gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffertmp);

						// 96 bytes hold the 24 floats of colorBuffer.
						ByteBuffer bytColorBuf = ByteBuffer.allocateDirect(96);
						bytColorBuf.order(ByteOrder.nativeOrder());
						colorBuffertmp = bytColorBuf.asFloatBuffer();
						colorBuffertmp.put(colorBuffer);
						colorBuffertmp.position(0);
						gl.glColorPointer(4, GL10.GL_FIXED, 0, colorBuffertmp);
						// At most the first 4 vertices of a shape are drawn, as a closed outline.
						gl.glDrawArrays(GL10.GL_LINE_LOOP, 0,
								Math.min(4, addPoints[i].length / 3));
					}

				}

			}
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			gl.glPopMatrix();
		}

	}

	/**
	 * Each shape's vertices are projected with the projector's current matrices. A shape is a hit
	 * when the click lies strictly inside the screen bounding box of its projected vertices and
	 * the depth test passes.
	 */
	public List<PL_MarkerVertex> getClickedFacade(float x, float y,
			GL_Helper_Projector prj) {
		synchronized (lock) {
			List<PL_MarkerVertex>clickMarkerShapes = new ArrayList<PL_MarkerVertex>();
			for (int j = 0; j < addPoints.length; j++) {
				float sz = 0;
				float[] arrow = addPoints[j];
				// Rows stay (0, 0) for vertices whose projected depth falls outside (0, 1).
				float[][] screenArrow = new float[arrow.length / 3][2];
				if (arrow != null) {
					int[] viewPort = prj.getViewPort();
					float[] modelMatrix = prj.getModelView();
					float[] projectMatrix = prj.getProjectView();
					// Receives the click point unprojected at window depth 0; it is passed on to
					// getVertexBy.
					float[] obj = new float[4];
					GLU.gluUnProject(x, y, 0, modelMatrix, 0, projectMatrix, 0,
							viewPort, 0, obj, 0);
					float sx, sy;
					float minx = Float.MAX_VALUE, maxx = Float.MIN_VALUE, miny = Float.MAX_VALUE, maxy = Float.MIN_VALUE;
					PL_MarkerShape oneMarkerShape = shapes.get(j);
					List<PL_MarkerVertex> markerVertexs = oneMarkerShape
							.getPoints();

					for (int k = 0; k < arrow.length / 3; k++) {
						float mScratch[] = new float[3];
						mScratch[0] = arrow[k * 3 + 0];
						mScratch[1] = arrow[k * 3 + 1];
						mScratch[2] = arrow[k * 3 + 2];
						float[] newCoord = new float[3];
						GLU.gluProject(mScratch[0], mScratch[1], mScratch[2],
								modelMatrix, 0, projectMatrix, 0, viewPort, 0,
								newCoord, 0);

						sx = newCoord[0];
						sy = newCoord[1];
						sz = newCoord[2];
						if (sx < minx)
							minx = sx;
						if (sx > maxx)
							maxx = sx;
						if (sy < miny)
							miny = sy;
						if (sy > maxy)
							maxy = sy;
						// Only vertices whose window depth lies strictly between 0 and 1 get their
						// screen position recorded.
						if (sz < 1 && sz > 0) {
							screenArrow[k][0] = sx;
							screenArrow[k][1] = sy;
						}
					}
					// 判断是否在矩形框中点击
					if (x > minx && x < maxx && y > miny && y < maxy && sz < 1
							&& sz > 0) {// 在附近才可以，不是立面反面
						// sz holds the depth of the last vertex projected in the loop, so the
						// depth check above applies to that vertex.
						PL_MarkerVertex onePLMarkerVertex = getVertexBy(x,y,screenArrow,markerVertexs,obj);
						clickMarkerShapes.add(onePLMarkerVertex);
					}
				}

			}
			return clickMarkerShapes;
		}
	}

	/**
	 * 获取点击立面的中心顶点
	 * @param x
	 * @param y
	 * @param sreenPoints
	 * @param markerVertexs
	 * @param obj
	 * @return
	 */
	private PL_MarkerVertex getVertexBy(float x, float y,
			float[][] sreenPoints, List<PL_MarkerVertex> markerVertexs,float [] obj) {
		// The result is the average of the marker vertices' x, y, z. For example, (0,0,0),
		// (2,0,0), (2,2,0) and (0,2,0) give (1,1,0).
		float newX = 0;
		float newY = 0;
		float newZ = 0;
		int count = markerVertexs.size();
		// With no vertices the division is skipped, so the result is the origin rather than NaN
		// from 0/0.
		if (count != 0) {
			for (int i = 0; i < count; i++) {
				PL_MarkerVertex oneMarkerVertex = markerVertexs.get(i);
				newX += oneMarkerVertex.getX();
				newY += oneMarkerVertex.getY();
				newZ += oneMarkerVertex.getZ();
			}
			newX /= count;
			newY /= count;
			newZ /= count;
		}
		PL_MarkerVertex markerVertex = new PL_MarkerVertex(newX, newY, newZ);
		return markerVertex;
	}

}
