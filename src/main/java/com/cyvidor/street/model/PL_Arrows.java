/*
 * Draws clickable direction arrows as textured quads in an OpenGL ES 1.x panorama and hit-tests
 * screen points against them. setArrows must run first, on the thread that owns the GL context:
 * for each arrow it picks one of eight bitmaps from the arrow's heading relative to north, uploads
 * it as a texture and stores a quad rotated about Y in savePoints. draw moves every stored quad by
 * a point on an ellipse that follows the view yaw, renders it and records the moved quad in
 * showPoints. getClickedArrowIndex projects those last-drawn quads, so it matches the most recent
 * draw. clearArrow empties the quads and deletes their textures.
 */
package com.cyvidor.street.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLU;

import com.cyvidor.street.openglhelper.GL_Helper_Projector;
import com.cyvidor.street.tools.Util_PointCalculate;
import com.cyvidor.street.tools.Util_Rotate;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class PL_Arrows extends PL_SceneElement {
	/**
	 * One texture name array per arrow, in the same order as savePoints; draw binds textures[i][0]
	 * for quad i.
	 */
	int[][] textures;
	/**
	 * UV corners listed in the same order as the quad's four strip vertices, so each bitmap corner
	 * lands on the matching vertex.
	 */
	float[] texFloat = new float[] { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f,
			1.0f };
	/**
	 * Pushes quad vertices out along z before rotation; at 0 it adds nothing.
	 */
	private double radius = 0; 
	/**
	 * Pulls quads back along z after rotation and sets the ellipse size r = radius + movrange used
	 * by draw.
	 */
	private double movrange = 0.26f; 
	/**
	 * Rotated quads, 12 floats (four xyz vertices) each; it starts empty, so draw renders nothing
	 * before setArrows.
	 */
	float[][] savePoints = new float[0][0]; 
	/**
	 * Quads as last drawn, after the view offset; null until the first draw, which
	 * getClickedArrowIndex treats as no hit.
	 */
	float[][] showPoints; 
	
	Bitmap bmp_nan, bmp_bei, bmp_xi, bmp_dong, bmp_xinan, bmp_xibei,
			bmp_dongnan, bmp_dongbei;
	
	/**
	 * The eight bitmaps are decoded once here from the classpath; setArrows only uploads them as
	 * textures.
	 */
	public PL_Arrows() {
		bmp_bei = BitmapFactory.decodeStream(PL_Arrows.class
				.getResourceAsStream("/image/arrow_bei.png"));
		bmp_dong = BitmapFactory.decodeStream(PL_Arrows.class
				.getResourceAsStream("/image/arrow_dong.png"));
		bmp_nan = BitmapFactory.decodeStream(PL_Arrows.class
				.getResourceAsStream("/image/arrow_nan.png"));
		bmp_xi = BitmapFactory.decodeStream(PL_Arrows.class
				.getResourceAsStream("/image/arrow_xi.png"));
		bmp_dongbei = BitmapFactory.decodeStream(PL_Arrows.class
				.getResourceAsStream("/image/arrow_dongbei.png"));
		bmp_dongnan = BitmapFactory.decodeStream(PL_Arrows.class
				.getResourceAsStream("/image/arrow_dongnan.png"));
		bmp_xibei = BitmapFactory.decodeStream(PL_Arrows.class
				.getResourceAsStream("/image/arrow_xibei.png"));
		bmp_xinan = BitmapFactory.decodeStream(PL_Arrows.class
				.getResourceAsStream("/image/arrow_xinan.png"));
	}
	
	/**
	 * Deletes the GL textures but keeps the array, so savePoints must be emptied first (as
	 * clearArrow does) or draw would bind deleted names.
	 */
	public void removeTextures(GL10 gl) {
		synchronized (lock) {
			if (textures != null) {
				for (int i = 0; i < textures.length; i++) {
					if (textures[i] != null) {
						gl.glDeleteTextures(1, textures[i], 0);
					}
				}
			}
		}
	}
	
	/**
	 * yawToNorths is read at the same index as yawlist, so it must hold at least as many entries.
	 */
	public void setArrows(GL10 gl, List<Double> yawlist, List<Double> yawToNorths) {
		synchronized (lock) {
			List<Double> resetYawList = new ArrayList<Double>();
			textures = new int[yawlist.size()][];
			for (int k = 0; k < yawlist.size(); k++) {
				double nRe = yawlist.get(k);
				// Together with the +90 below, the rotation angle becomes 360 - nRe: for nRe = 30
				// the stored value is 240 and the quad turns by 330 degrees.
				resetYawList.add(360 - nRe - 90);
				double yawToNorth =yawToNorths.get(k);
				// The branches split the circle into eight 45-degree sectors centred on multiples
				// of 45; 22.5 picks bmp_bei and 67.5 picks bmp_dong. A value outside 0..360
				// matches no branch and leaves textures[k] null.
				if(yawToNorth >= 360 - 22.5 || yawToNorth <= 22.5){
					textures[k] = Util_PointCalculate.textureWithBmp(
							gl, bmp_bei);
				}else if(yawToNorth > 22.5 && yawToNorth < 67.5){
					textures[k] = Util_PointCalculate.textureWithBmp(
							gl, bmp_dongbei);
				}else if(yawToNorth >= 67.5 && yawToNorth <= 180 - 67.5){
					textures[k] = Util_PointCalculate.textureWithBmp(
							gl, bmp_dong);
				}else if(yawToNorth > 180 - 67.5 && yawToNorth < 157.5){
					textures[k] = Util_PointCalculate.textureWithBmp(
							gl, bmp_dongnan);
				}else if(yawToNorth > 270 + 22.5 && yawToNorth < 360 - 22.5){
					textures[k] = Util_PointCalculate.textureWithBmp(
							gl, bmp_xibei);
				}else if(yawToNorth >= 270 - 22.5 && yawToNorth <= 270 + 22.5){
					textures[k] = Util_PointCalculate.textureWithBmp(
							gl, bmp_xi);
				}else if(yawToNorth > 180 + 22.5 && yawToNorth < 270 - 22.5){
					textures[k] = Util_PointCalculate.textureWithBmp(
							gl, bmp_xinan);
				}else if(yawToNorth >= 180 - 22.5 && yawToNorth <= 180 + 22.5){
					textures[k] = Util_PointCalculate.textureWithBmp(
							gl, bmp_nan);
				}
			}
			// 坐标计算
			savePoints = new float[resetYawList.size()][12];
			for (int i = 0; i < resetYawList.size(); i++) {
				// A fresh array is built for each arrow because the loop below edits it in place
				// and then stores it directly in savePoints.
				float[] coordModel = { -0.1f, -0.19f, -0.48f,
										0.1f, -0.19f, -0.48f, 
										-0.1f, -0.26f, -0.35f, 
										0.1f, -0.26f, -0.35f };
				double r = radius;
				double yaw = resetYawList.get(i) + 90;
				// 求世界坐标
				for (int j = 0; j < coordModel.length/3; j++) {
					coordModel[j*3+2] += r;
					double before[] = new double[] { coordModel[j*3+0],
							coordModel[j*3+1], coordModel[j*3+2], 1 };
					// Y轴旋转
					double after[] = Util_Rotate.yRotate(Math.toRadians(yaw),
							before);
					coordModel[j*3+0] = (float) after[0];
					coordModel[j*3+1] = (float) after[1];
					coordModel[j*3+2] = (float) after[2];
					coordModel[j*3+2] -= movrange;
				}
				savePoints[i] = coordModel;
			}
		}
	}

	public void clearArrow(GL10 gl) {
		savePoints = new float[0][0];
		removeTextures(gl);
	}
	
	public void draw(GL10 gl, double yaw, double pitch) {
		// Degrees to radians, e.g. 90 becomes PI/2.
		double fyaw = 2 * Math.PI * yaw / 360;
		double fpitch = 2 * Math.PI * pitch / 360;

		double r = radius + movrange;
		double x = 0;
		double y = 0;
		double z = 0;

		y = r * Math.sin(fpitch);
		// All four branches give the same ellipse, x = 1.5·r·sin(yaw) and z = -1.2·r·cos(yaw). A
		// yaw outside -180..180 matches none and leaves x and z at 0. For yaw 90 with r ≈ 0.26, x
		// ≈ 0.39 and z = 0.
		if (yaw < -90 && yaw >= -180) {
			z = -r * Math.sin(-fyaw + Math.PI / 2) * 1.2;
			x = r * Math.cos(-fyaw + Math.PI / 2) * 1.5; 
		} else if (yaw < 0 && yaw >= -90) {
			x = -r * Math.sin(-fyaw) * 1.5; 
			z = -r * Math.cos(-fyaw) * 1.2;
		} else if (yaw < 90 && yaw >= 0) {
			x = r * Math.sin(fyaw) * 1.5; 
			z = -r * Math.cos(fyaw) * 1.2;
		} else if (yaw <= 180 && yaw >= 90) {
			z = r * Math.sin(fyaw - Math.PI / 2) * 1.2;
			x = r * Math.cos(fyaw - Math.PI / 2) * 1.5; 
		}
		// Shifts the ellipse forward by r: yaw 0 gives z = -1.2r + r = -0.2r.
		z += r; 
		
		gl.glPushMatrix();
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_DEPTH_TEST); 
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); 
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY); 
		// Fragments with alpha at or below 0.8 are discarded, so the transparent parts of the
		// arrow bitmaps neither draw nor hide what lies behind them.
		gl.glAlphaFunc(GL10.GL_GREATER, 0.8f); 
		gl.glEnable(GL10.GL_ALPHA_TEST);
		
		// Rebuilt on every frame so hit-testing uses the offsets of this draw.
		showPoints = new float[savePoints.length][12];
		for (int i = 0; i < savePoints.length; i++) {
			float[] coord = { 0f, 0f, 0f, 
								0f, 0f, 0f, 
								0f, 0f, 0f, 
								0f, 0f, 0f };

			float[] model = savePoints[i];
			
			for (int j = 0; j < coord.length / 3; j++) {
				coord[j * 3 + 0] = model[j * 3 + 0] + (float) x;
				coord[j * 3 + 1] = model[j * 3 + 1]
						+ (float) y / 10000000;
				coord[j * 3 + 2] = model[j * 3 + 2] + (float) z;
			}
			
			showPoints[i] = coord;
			
			// Needs textures[i] for every stored quad; setArrows sizes both arrays from yawlist.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i][0]);
			
			// 生成顶点坐标缓存
			FloatBuffer cubeBuff = Util_PointCalculate.makeFloatBuffer(coord);
			FloatBuffer texBuff = Util_PointCalculate.makeFloatBuffer(texFloat);
			// 指定纹理坐标数据
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuff);
			// 指定顶点数据
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, cubeBuff);

			// Four vertices drawn as a strip make two triangles that cover the quad.
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4); 
		}

		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY); 
		gl.glDisable(GL10.GL_TEXTURE_2D); 
		gl.glPopMatrix();

	}
	
	/**
	 * Returns the index of the first drawn arrow whose screen bounding box strictly contains (x,
	 * y), or -1 when none does or nothing has been drawn.
	 */
	public int getClickedArrowIndex(float x, float y, GL_Helper_Projector prj) {
		int index = -1;
		float sz = 0;
		if (showPoints != null) {
			for (int j = 0; j < showPoints.length; j++) {
				float[] arrow = showPoints[j];
				float minX = Float.MAX_VALUE, maxX = Float.MIN_VALUE, minY = Float.MAX_VALUE, maxY = Float.MIN_VALUE;
				for (int k = 0; k < arrow.length / 3; k++) {
					float[] mScratch = new float[3];
					mScratch[0] = arrow[k * 3 + 0];
					mScratch[1] = arrow[k * 3 + 1];
					mScratch[2] = arrow[k * 3 + 2];
					float[] newCoord = new float[3];
					float[] modelView = prj.getModelView();
					float[] projectionView = prj.getProjectView();
					int[] portView = prj.getViewPort();
					// gluProject gives window coordinates with the origin at the viewport's
					// lower-left corner, so x and y must be given in that convention.
					GLU.gluProject(mScratch[0], mScratch[1], mScratch[2],
							modelView, 0, projectionView, 0, portView, 0,
							newCoord, 0);

					float sx = newCoord[0];
					float sy = newCoord[1];
					sz = newCoord[2];

					if (sx < minX) {
						minX = sx;
					}
					if (sx > maxX) {
						maxX = sx;
					}
					if (sy < minY) {
						minY = sy;
					}
					if (sy > maxY) {
						maxY = sy;
					}
				}
				// depth of the last projected corner must lie in the visible range
				if (x > minX && x < maxX && y > minY && y < maxY && sz < 1.0f && sz > 0.5) {
					index = j;
					break;
				}
			}
		}
		return index;
	}
}
