/*
 * Builds one textured square per marker info at distance posR. Each square is turned about the
 * vertical axis by the marker's yaw and raised by tan(pitch)*posR. The squares are drawn with an
 * alpha test, and the code reports which marker ids a click covers. setMarkers needs a GL context
 * because it deletes old textures and creates new ones. draw saves each marker's model-view,
 * projection and viewport, and getClickedMarkers projects with those saved values, so click tests
 * reflect the most recent draw. Every per-marker array is indexed like makerInfos.
 */
package com.cyvidor.street.model;

import android.graphics.Bitmap;
import android.opengl.GLU;
import android.opengl.Matrix;

import com.cyvidor.street.openglhelper.GL_Helper_Projector;
import com.cyvidor.street.tools.Util_BufferSwap;
import com.cyvidor.street.tools.Util_PointCalculate;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * 多个标示类
 */
public class PL_Markers extends PL_SceneElement {

	/**
	 * Distance in front of the origin at which each marker square is placed before rotation.
	 */
	public static final float posR = Util_BufferSwap.markerBoxface;

	/**
	 * Yaw in degrees per marker, as read from its vertex.
	 */
	private float m_angles[];

	/**
	 * One texture name per marker, created from the marker's bitmap.
	 */
	private int[][] markerTextures;

	/**
	 * The pairs map the strip corners (-w,-h), (-w,h), (w,-h), (w,h) to UVs (1,1), (1,0), (0,1),
	 * (0,0).
	 */
	private float[] texFloat = { 1f, 1f, 1f, 0f, 0f, 1f, 0f, 0f // 纹理坐标数组，每个顶点2个数字
	};

	/**
	 * Half-width and half-height of each marker square.
	 */
	float width = 0.025f;
	float height = 0.025f;

	float[] colorBuffer = { 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f,
			1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f,
			1.0f, 1.0f, 1.0f, 0.0f, 1.0f // 顶点颜色值数组，每个顶点4个数字-----RGBA
	};

	/**
	 * Per marker: 4 corners of 3 floats, in triangle-strip order.
	 */
	private float[][] addPoints;// 实际数据(作顶点)

	/**
	 * Filled during draw and read by getClickedMarkers; the rows stay all zeros until a draw has
	 * run.
	 */
	private float[][] modelMatrix;

	private float[][] projectMatrix;

	private int[][] portView;
	
	private List<PL_MarkerInfo> makerInfos = new ArrayList<PL_MarkerInfo>();

	public PL_Markers() {
		addPoints = new float[0][0];
	}

	/**
	 * 清除纹理
	 * 
	 * @param gl
	 */
	public void removeTextures(GL10 gl) {
		synchronized (lock) {
			if (markerTextures != null) {
				for (int i = 0; i < markerTextures.length; i++) {
					if (markerTextures[i] != null) {
						gl.glDeleteTextures(1, markerTextures[i], 0);
					}
				}
			}
		}

	}
	/**
	 * 设置标示
	 * 
	 * @param gl
	 * @param makerInfos
	 */
	public void setMarkers(GL10 gl, List<PL_MarkerInfo> makerInfos) {
		// Textures from the previous marker set are deleted before the arrays are replaced.
		removeTextures(gl);
		synchronized (lock) {
			this.makerInfos  = makerInfos;

			addPoints = new float[makerInfos.size()][16];
			m_angles = new float[makerInfos.size()];
			modelMatrix = new float[makerInfos.size()][16];
			projectMatrix = new float[makerInfos.size()][16];
			portView = new int[makerInfos.size()][4];
			markerTextures = new int[makerInfos.size()][1];

			for (int i = 0; i < makerInfos.size(); i++) {
				// The square before rotation: centred on the z axis at z = posR and facing the
				// origin.
				addPoints[i] = new float[] {  -width,
						-height, posR, -width, height,posR,
						width,-height, posR, width, height,posR };

				float[] yawAddPoints = new float[16];
				float[] rotatePoints = new float[16];

				// Column-major 4x4 matrix, one corner per column. setRotateM yields a pure
				// rotation with no translation, so the w values do not change x, y or z.
				rotatePoints[0 + 0 * 4] = -width;
				rotatePoints[1 + 0 * 4] = -height;
				rotatePoints[2 + 0 * 4] = posR;
				rotatePoints[3 + 0 * 4] = 0;

				rotatePoints[0 + 1 * 4] = -width;
				rotatePoints[1 + 1 * 4] = height;
				rotatePoints[2 + 1 * 4] = posR;
				rotatePoints[3 + 1 * 4] = 0;

				rotatePoints[0 + 2 * 4] = width;
				rotatePoints[1 + 2 * 4] = -height;
				rotatePoints[2 + 2 * 4] = posR;
				rotatePoints[3 + 2 * 4] = 0;

				rotatePoints[0 + 3 * 4] = width;
				rotatePoints[1 + 3 * 4] = height;
				rotatePoints[2 + 3 * 4] = posR;
				rotatePoints[3 + 3 * 4] = 1;
				PL_MarkerInfo oneMakerInfo = makerInfos.get(i);
				Bitmap bm = oneMakerInfo.getBm();
				markerTextures[i]= Util_PointCalculate.textureWithBmp(gl,bm);
				PL_MarkerVertex onePLMarkerVertex = oneMakerInfo.getMarkerVertex();	
				double yaw = onePLMarkerVertex.getYaw();
				double h = (Math.toRadians(onePLMarkerVertex.getPitch()));
				// Unlike PL_Facade, the tangent is not capped; pitch 45° lifts the square by posR.
				h = (Math.tan(h) * posR);

				m_angles[i] = (float) yaw;
				// Turns by -yaw about y. For yaw 90°, corner (-w,-h,posR) goes to (-posR,-h,-w),
				// so the square's centre lands at (-posR,0,0), the same place PL_Facade puts that
				// yaw.
				Matrix.setRotateM(yawAddPoints, 0, (float) -yaw,
						0, 1, 0);
				Matrix.multiplyMM(rotatePoints, 0, yawAddPoints, 0,
						rotatePoints, 0);
				
				// Copies x, y, z out of each column and adds the pitch lift to y.
				for (int k = 0; k < 4; k++) {
					addPoints[i][k * 3 + 0] = rotatePoints[0 + k * 4] ;
					addPoints[i][k * 3 + 1] = (float) (rotatePoints[1 + k * 4] + h); 
					addPoints[i][k * 3 + 2] = rotatePoints[2 + k * 4] ;
				} 
				

				
			}

		}
	}

	/**
	 * 获取标示信息
	 */
	public List<PL_MarkerInfo>  getMarkers() {
		// Returns the stored list itself, read without the lock.
		return makerInfos;
	}

	/**
	 * 清除标示
	 */
	public void clearMarkers(GL10 gl) {
		// Clearing addPoints makes getClickedMarkers find no hits. draw keeps looping over
		// makerInfos, but the length check skips every quad.
		synchronized (lock) {
			addPoints = new float[0][0];
		}
		removeTextures(gl);
	}

	/**
	 * 绘制标示
	 * 
	 * @param gl
	 */
	public void draw(GL10 gl) {
		// Each marker binds its texture and draws its quad, then saves the current matrices and
		// viewport for its own click test.
		synchronized (lock) {
			if (markerTextures != null) {

				FloatBuffer cubeBuff;
				FloatBuffer texBuff;
				gl.glPushMatrix();
				gl.glShadeModel(GL10.GL_SMOOTH);

				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glEnable(GL10.GL_TEXTURE_2D);
				// With this alpha test, fragments of alpha 0.1 or less are discarded, so the
				// transparent parts of a bitmap leave no mark.
				gl.glAlphaFunc(GL10.GL_GREATER, 0.1f);
				gl.glEnable(GL10.GL_ALPHA_TEST);
				for (int i = 0; i < makerInfos.size(); i++) {
					if (markerTextures.length > i){
						gl.glBindTexture(GL10.GL_TEXTURE_2D, markerTextures[i][0]);
					}
					if (addPoints.length > i){
						cubeBuff = Util_PointCalculate.makeFloatBuffer(addPoints[i]);
						texBuff = Util_PointCalculate.makeFloatBuffer(texFloat);
						gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuff);
						gl.glVertexPointer(3, GL10.GL_FLOAT, 0, cubeBuff);
						// Four strip vertices form two triangles that cover the square.
						gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);

						((GL11)gl).glGetFloatv(GL11.GL_MODELVIEW_MATRIX,modelMatrix[i],0);
						((GL11)gl).glGetFloatv(GL11.GL_PROJECTION_MATRIX,projectMatrix[i],0);
						((GL11)gl).glGetIntegerv(GL11.GL_VIEWPORT,portView[i],0);
					}
				}
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
				gl.glDisable(GL10.GL_TEXTURE_2D);

				gl.glPopMatrix();
			}
		}
	}

	/**
	 * Returns the ids of markers whose projected corner bounding box strictly contains (x, y). The
	 * prj argument is not used; each marker's matrices saved by draw are used instead.
	 */
	public List<String> getClickedMarkers(float x, float y,GL_Helper_Projector prj){
		synchronized (lock) {
			List<String> clickIds = new ArrayList<String>();
			if (addPoints != null) {
				for (int j = 0; j < addPoints.length; j++) {
					float sz = 0;
					float[] arrow = addPoints[j];
					// These bounds are reset for each marker.
					float minx = Float.MAX_VALUE, maxx = Float.MIN_VALUE, miny = Float.MAX_VALUE, maxy = Float.MIN_VALUE;
					if (arrow != null) {
						PL_MarkerInfo oneMakerInfo = makerInfos.get(j);
						for (int k = 0; k < arrow.length / 3; k++) {
							float mScratch[] = new float[4];
							mScratch[0] = arrow[k * 3 + 0];
							mScratch[1] = arrow[k * 3 + 1];
							mScratch[2] = arrow[k * 3 + 2];
							mScratch[3] = 1;
							
							float[] newCoord = new float[3];
							// Projects each corner with the matrices saved for this marker in the
							// last draw.
							GLU.gluProject(mScratch[0],mScratch[1],mScratch[2],
							modelMatrix[j], 0, projectMatrix[j], 0,portView[j], 0,newCoord, 0);
							float sx = newCoord[0];
							float sy = newCoord[1];
							sz = newCoord[2];
							if (sx < minx)
								minx = sx;
							if (sx > maxx)
								maxx = sx;
							if (sy < miny)
								miny = sy;
							if (sy > maxy)
								maxy = sy;
						}
						// sz is the depth of the fourth corner, the last one projected.
						if (x > minx && x < maxx && y > miny && y < maxy && sz < 1
								&& sz > 0) {
							// 在附近才可以
						   String id = oneMakerInfo.getId();
						   clickIds.add(id);
						}
					}
					
				}
			}
			return clickIds;
		}
	}

}
