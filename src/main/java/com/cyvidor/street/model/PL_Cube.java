/*
 * Renders a textured cube as a scene element. Six base textures cover whole faces. On top of them,
 * each face is split into a level×level grid of tile quads, once for an original layer and once
 * for a zoom layer. Setup runs initializeValues for the shared whole-face buffers and
 * initalizeWithLev for the per-tile buffers. Bitmaps then arrive through setZeroTextrue and
 * addTileTexture, which upload them as GL textures and recycle them. internalRender draws the base
 * faces and then the flagged tiles, while moveCube draws only the base faces, shifted by static
 * counters that advance on each call.
 */
package com.cyvidor.street.model;

import android.graphics.Bitmap;

import com.cyvidor.street.tools.Util_PointCalculate;
import com.cyvidor.street.tools.Util_TileParamCalculate;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class PL_Cube extends PL_SceneElement
{
	/**
	 * Indexed by face (6), then by tile slot (level*level, row-major). Each slot is a one-element
	 * array holding a GL texture name, the form glDeleteTextures takes.
	 */
	private int face_tex[][][];
	/**
	 * True once the matching face_tex slot holds an uploaded tile; internalRender draws only
	 * flagged tiles.
	 */
	private Boolean face_Show[][];
	/**
	 * Same layout as face_tex and face_Show, but sized by zoomLevel for the zoom layer.
	 */
	private int face_texZoom[][][];
	private Boolean face_ShowZoom[][];
	private PL_CubeDataCalculate oriDynamicCubeDataModel;
	private PL_CubeDataCalculate zoomDynamicCubeDataModel;
	private int[][] zerotextures = new int[6][1]; // 从四面八方过来的初始贴图，一般只存储6个
	/**
	 * Base face textures reordered so index i is the texture drawn on face i; filled by
	 * setZeroTextrue.
	 */
	private int[] tmp_texx = new int[6];
	public PL_Cube(PL_Texture texture)
	{
		super(texture);
		oriDynamicCubeDataModel = new PL_CubeDataCalculate();
		zoomDynamicCubeDataModel = new PL_CubeDataCalculate();

	}

	public PL_Cube()
	{
		oriDynamicCubeDataModel = new PL_CubeDataCalculate();
		zoomDynamicCubeDataModel = new PL_CubeDataCalculate();
	}

	/**
	 * These buffers are static, so every PL_Cube shares them and each initalizeWithLev call
	 * replaces them for all instances.
	 */
	private static FloatBuffer[] texBuffFace; // 缓存正方体各个面
	private static FloatBuffer[][] cubeBuffFace; // 缓存正方体
	public static FloatBuffer[] texBuffFaceZoom; // 缓存放大层正方体各个面
	public static FloatBuffer[][] cubeBuffFaceZoom; // 缓存放大层正方体

	/**
	 * Uses the no-argument constructor, so no texture is passed to the superclass.
	 */
	public static PL_Cube sphere()
	{
		return new PL_Cube();
	}

	/**
	 * Expects at least six bitmaps and a ready mGl. Each bitmap is uploaded and then recycled, so
	 * callers must not draw from it again. A null array leaves the existing textures as they are.
	 */
	public void setZeroTextrue(Bitmap[] bmp)
	{
		if (bmp != null)
		{
			for (int i = 0; i < 6; i++)
			{
				zerotextures[i] = Util_PointCalculate.textureWithBmp(mGl, bmp[i]);
				bmp[i].recycle();
			}
			// Maps input order to draw order: face 0 uses bitmap 3, face 1 uses bitmap 1, face 2
			// uses bitmap 0, face 3 uses bitmap 2, and faces 4 and 5 keep their own index.
			tmp_texx[0] = zerotextures[3][0];
			tmp_texx[1] = zerotextures[1][0];
			tmp_texx[2] = zerotextures[0][0];
			tmp_texx[3] = zerotextures[2][0];
			tmp_texx[4] = zerotextures[4][0];
			tmp_texx[5] = zerotextures[5][0];
		}
	}

	/**
	 * Deletes the six base GL textures while holding the inherited lock.
	 */
	public void removeZeroTextures()
	{
		synchronized (lock)
		{
			for (int i = 0; i < zerotextures.length; i++)
			{
				if (zerotextures[i] != null)
					mGl.glDeleteTextures(1, zerotextures[i], 0);
			}
		}
	}

	/**
	 * Both levels must not exceed those given to initalizeWithLev, because the loops walk
	 * level*level slots of arrays sized there. Every flag is cleared, so internalRender stops
	 * drawing all tiles of both layers.
	 */
	public void removeTileTextures(int oriLevel, int zoomLevel)
	{
		synchronized (lock)
		{
			for (int i = 0; i < 6; i++)
			{
				for (int j = 0; j < oriLevel * oriLevel; j++)
				{
					if (face_tex[i][j] != null)
					{
						mGl.glDeleteTextures(1, face_tex[i][j], 0);
					}
					face_Show[i][j] = false;
				}

			}

			for (int i = 0; i < 6; i++)
			{
				for (int j = 0; j < zoomLevel * zoomLevel; j++)
				{
					if (face_texZoom[i][j] != null)
					{
						mGl.glDeleteTextures(1, face_texZoom[i][j], 0);
					}
					face_ShowZoom[i][j] = false;
				}
			}
			
		}
	}

	/**
	 * Builds the static whole-face buffers in PL_CubeData that internalRender and moveCube read,
	 * so it must run before either of them draws.
	 */
	public void initializeValues()
	{
		super.initializeValues();
		for (int i = 0; i < PL_CubeData.box.length; i++)
		{
			PL_CubeData.cubeBuff[i] = Util_PointCalculate.makeFloatBuffer(PL_CubeData.box[i]);
			PL_CubeData.texBuff[i] = Util_PointCalculate.makeFloatBuffer(PL_CubeData.texCoords[i]);
		}
	}

	public void initalizeWithLev(int level, int zoomLevel)
	{
		// Allocates level*level quads per face at 12 floats each, which is four xyz corners drawn
		// as a four-vertex triangle strip. For level 4 that gives 16 quads per face and 96 in all.
		oriDynamicCubeDataModel.faceVertexs = new float[6][level * level][12];
		oriDynamicCubeDataModel.texCoordsFace = new float[6][4];
		oriDynamicCubeDataModel.initWithLevel(level);
		zoomDynamicCubeDataModel.setBoxFaceR(0.99f);

		cubeBuffFace = new FloatBuffer[6][level * level];
		texBuffFace = new FloatBuffer[6];

		for (int i = 0; i < oriDynamicCubeDataModel.faceVertexs.length; i++)
		{
			for (int j = 0; j < oriDynamicCubeDataModel.faceVertexs[i].length; j++)
				cubeBuffFace[i][j] = Util_PointCalculate.makeFloatBuffer(oriDynamicCubeDataModel.faceVertexs[i][j]);
		}

		for (int i = 0; i < oriDynamicCubeDataModel.faceVertexs.length; i++)
		{
			texBuffFace[i] = Util_PointCalculate.makeFloatBuffer(oriDynamicCubeDataModel.texCoordsFace[i]);
		}

		// Boxed Booleans start as null, so each one is set to false before internalRender unboxes
		// it.
		face_Show = new Boolean[6][level * level];
		for (int i = 0; i < 6; i++)
			for (int j = 0; j < level * level; j++)
			{
				face_Show[i][j] = false;
			}
		face_tex = new int[6][level * level][1];

		// The zoom layer repeats the steps above, sized by zoomLevel.
		zoomDynamicCubeDataModel.faceVertexs = new float[6][zoomLevel * zoomLevel][12];
		zoomDynamicCubeDataModel.texCoordsFace = new float[6][4];
		zoomDynamicCubeDataModel.initWithLevel(zoomLevel);
		// This overrides the 0.99f set on this same model earlier and is called after
		// initWithLevel.
		zoomDynamicCubeDataModel.setBoxFaceR(0.96f);
		cubeBuffFaceZoom = new FloatBuffer[6][zoomLevel * zoomLevel];
		texBuffFaceZoom = new FloatBuffer[6];

		for (int i = 0; i < zoomDynamicCubeDataModel.faceVertexs.length; i++)
		{
			for (int j = 0; j < zoomDynamicCubeDataModel.faceVertexs[i].length; j++)
				cubeBuffFaceZoom[i][j] = Util_PointCalculate.makeFloatBuffer(zoomDynamicCubeDataModel.faceVertexs[i][j]);
		}

		for (int i = 0; i < zoomDynamicCubeDataModel.faceVertexs.length; i++)
		{
			texBuffFaceZoom[i] = Util_PointCalculate.makeFloatBuffer(zoomDynamicCubeDataModel.texCoordsFace[i]);
		}

		face_ShowZoom = new Boolean[6][zoomLevel * zoomLevel];
		for (int i = 0; i < 6; i++)
			for (int j = 0; j < zoomLevel * zoomLevel; j++)
			{
				face_ShowZoom[i][j] = false;
			}
		face_texZoom = new int[6][zoomLevel * zoomLevel][1];
	}

	/**
	 * Routes one decoded tile by its level: a tile at oriLevel goes to the original layer and a
	 * tile at zoomLevel to the zoom layer. If both levels are equal, the original layer wins. Null
	 * or recycled bitmaps are dropped at once. Any other bitmap is recycled at the end, including
	 * one whose level matches neither layer.
	 */
	public synchronized void addTileTexture(Util_TileParamCalculate.PositionData positionData, int oriLevel, int zoomLevel)
	{
		synchronized (lock)
		{
			int romlev = positionData.getPosition().getLev(); // 当前的级别
			Bitmap tempBm = positionData.getBitmap();
			if (null == tempBm || tempBm.isRecycled())
			{
				return;
			}
			else
			{
				if (romlev == oriLevel)
				{
					showOriTile(positionData);
				}
				else if (romlev == zoomLevel)
				{
					showZoomTile(positionData);
				}
			}
			tempBm.recycle();
		}
	}

	/**
	 * Uploads the bitmap and flags its slot. dir 1 to 6 selects face dir-1, and the slot is
	 * row*lev+col, so lev 4, row 2, col 1 lands in slot 9. Any other dir uploads nothing, but the
	 * bitmap is still recycled.
	 */
	private void showOriTile(Util_TileParamCalculate.PositionData positionData)
	{
		Bitmap bmp;
		bmp = positionData.getBitmap();
		if (bmp == null || bmp.isRecycled())
		{
			return;
		}
		int dir = positionData.getPosition().getDir();
		int row = positionData.getPosition().getRow();
		int col = positionData.getPosition().getCol();
		int lev = positionData.getPosition().getLev();
		// 此处如果调用texture,必须再添加一个lock同步锁
		if (dir == 1)
		{
			face_tex[0][row * lev + col] = Util_PointCalculate.textureWithBmp(mGl, bmp);
			face_Show[0][row * lev + col] = true;

		}
		else if (dir == 2)
		{
			face_tex[1][row * lev + col] = Util_PointCalculate.textureWithBmp(mGl, bmp);
			face_Show[1][row * lev + col] = true;
		}
		else if (dir == 3)
		{
			face_tex[2][row * lev + col] = Util_PointCalculate.textureWithBmp(mGl, bmp);
			face_Show[2][row * lev + col] = true;
		}
		else if (dir == 4)
		{
			face_tex[3][row * lev + col] = Util_PointCalculate.textureWithBmp(mGl, bmp);
			face_Show[3][row * lev + col] = true;
		}
		else if (dir == 5)
		{
			face_tex[4][row * lev + col] = Util_PointCalculate.textureWithBmp(mGl, bmp);
			face_Show[4][row * lev + col] = true;
		}
		else if (dir == 6)
		{
			face_tex[5][row * lev + col] = Util_PointCalculate.textureWithBmp(mGl, bmp);
			face_Show[5][row * lev + col] = true;
		}
		bmp.recycle();
		

	}

	/**
	 * Zoom-layer counterpart of showOriTile with the same dir and slot mapping. It has no null or
	 * recycled check of its own; addTileTexture has already made that check.
	 */
	private void showZoomTile(Util_TileParamCalculate.PositionData positionData)
	{
			Bitmap bmp;
			bmp = positionData.getBitmap();
			int dir = positionData.getPosition().getDir();
			int row = positionData.getPosition().getRow();
			int col = positionData.getPosition().getCol();
			int lev = positionData.getPosition().getLev();
			// 此处如果调用texture,必须再添加一个lock同步锁
			if (dir == 1)
			{
				face_texZoom[0][row * lev + col] = Util_PointCalculate.textureWithBmp(mGl, bmp);
				face_ShowZoom[0][row * lev + col] = true;

			}
			else if (dir == 2)
			{
				face_texZoom[1][row * lev + col] = Util_PointCalculate.textureWithBmp(mGl, bmp);
				face_ShowZoom[1][row * lev + col] = true;
			}
			else if (dir == 3)
			{
				face_texZoom[2][row * lev + col] = Util_PointCalculate.textureWithBmp(mGl, bmp);
				face_ShowZoom[2][row * lev + col] = true;
			}
			else if (dir == 4)
			{
				face_texZoom[3][row * lev + col] = Util_PointCalculate.textureWithBmp(mGl, bmp);
				face_ShowZoom[3][row * lev + col] = true;
			}
			else if (dir == 5)
			{
				face_texZoom[4][row * lev + col] = Util_PointCalculate.textureWithBmp(mGl, bmp);
				face_ShowZoom[4][row * lev + col] = true;
			}
			else if (dir == 6)
			{
				face_texZoom[5][row * lev + col] = Util_PointCalculate.textureWithBmp(mGl, bmp);
				face_ShowZoom[5][row * lev + col] = true;
			}
			bmp.recycle();
		}

	/**
	 * Draws in three passes: the six base faces, then each flagged original tile, then each
	 * flagged zoom tile unless zoomLevel is -1. The levels must match those given to
	 * initalizeWithLev. The tile passes hold lock, so addTileTexture and removeTileTextures cannot
	 * change the tile arrays during a pass.
	 */
	public void internalRender(int oriLevel, int zoomLevel)
	{
		GL10 gl = mGl;
		gl.glPushMatrix();

		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Base faces use the PL_CubeData buffers from initializeValues and the textures in
		// tmp_texx order.
		for (int i = 0; i < 6; i++)
		{
			// 绘制六个面的初始贴图
			gl.glBindTexture(GL10.GL_TEXTURE_2D, tmp_texx[i]);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, PL_CubeData.cubeBuff[i]);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, PL_CubeData.texBuff[i]);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		}

		int onefaceCount = oriLevel * oriLevel;
		int oneZoomfaceCount = zoomLevel * zoomLevel;
		synchronized (lock)
		{
			for (int i = 0; i < 6; i++)
			{
				for (int j = 0; j < onefaceCount; j++)
				{
					if (face_Show[i][j])
					{
						gl.glBindTexture(GL10.GL_TEXTURE_2D, face_tex[i][j][0]);
						gl.glVertexPointer(3, GL10.GL_FLOAT, 0, cubeBuffFace[i][j]);
						// All tiles of a face share that face's single tex-coord buffer; only the
						// vertex buffer differs per tile.
						gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffFace[i]);
						gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
					}
				}
			}
			if(zoomLevel!=-1)
			{
			for (int i = 0; i < 6; i++)
			{
				for (int j = 0; j < oneZoomfaceCount; j++)
				{
					if (face_ShowZoom[i][j])
					{
						gl.glBindTexture(GL10.GL_TEXTURE_2D, face_texZoom[i][j][0]);
						gl.glVertexPointer(3, GL10.GL_FLOAT, 0, cubeBuffFaceZoom[i][j]);
						gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffFaceZoom[i]);
						gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
					}
				}
			}
			}

		}

		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);

		gl.glPopMatrix();
	}

	/**
	 * Draws only the six base faces, with vertices rebuilt on each call from boxR and the static
	 * dis. roation picks one of four layouts by band: at or beyond ±105, within ±75, between -105
	 * and -75, or between 75 and 105. If no band matches, as with NaN, the previous changeBox is
	 * reused. The alpha test keeps only fragments with alpha above 0.1.
	 */
	public void moveCube(float roation,int level)
	{
		GL10 gl = mGl;

		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glAlphaFunc(GL10.GL_GREATER, 0.1f);
		gl.glEnable(GL10.GL_ALPHA_TEST);

		if ((roation >= 105) || (roation <= -105))
			changeBox =  new float[][] { { -boxR, -boxR-dis/6, boxR-dis/2, boxR, -boxR-dis/6, boxR-dis/2,-boxR, boxR, boxR-dis/4, boxR, boxR,boxR-dis/4 },
										{ -boxR, -boxR-dis/6, -boxR-dis, -boxR, boxR, -boxR-2*dis, boxR, -boxR-dis/6, -boxR-dis, boxR, boxR,-boxR-2*dis},
								     	{ -boxR, -boxR-dis/6, boxR-dis/2, -boxR, boxR, boxR-dis/4, -boxR, -boxR-dis/6,-boxR-dis, -boxR, boxR,-boxR-2*dis},
										{ boxR, -boxR-dis/6, -boxR-dis,boxR, boxR, -boxR-2*dis, boxR, -boxR-dis/6,boxR-dis/2,boxR, boxR,boxR-dis/4 },
										{ boxR, boxR, -boxR-dis,-boxR, boxR,-boxR-dis,boxR, boxR,boxR-dis/4, -boxR, boxR,boxR-dis/4 },
										{ -boxR, -boxR-dis/6, boxR-dis/2,-boxR, -boxR-dis/6,-boxR-dis, boxR, -boxR-dis/6,boxR-dis/2,boxR, -boxR-dis/6,-boxR-dis } };

		 else if ((roation <= 75) && (roation >= -75))
			changeBox =  new float[][] { { -boxR, -boxR, boxR+dis,boxR, -boxR, boxR+dis, -boxR, boxR, boxR+dis, boxR,boxR,boxR+dis },
									 	{ -boxR, -boxR-dis/6, -boxR+dis/2, -boxR, boxR, -boxR+dis/4,boxR, -boxR-dis/6, -boxR+dis/2,boxR, boxR, -boxR+dis/4 },
									 	{ -boxR, -boxR-dis/6,boxR+dis,	-boxR, boxR, boxR+2*dis,-boxR, -boxR-dis/6, -boxR+dis/2,-boxR, boxR,-boxR+dis/4 },
									 	{ boxR, -boxR-dis/6, -boxR+dis/2,boxR, boxR, -boxR+dis/4, boxR, -boxR-dis/6, boxR+dis,boxR, boxR, boxR+dis },
									 	{ boxR, boxR, -boxR+dis/4,-boxR, boxR, -boxR+dis/4, boxR, boxR, boxR+dis, -boxR, boxR, boxR+dis },
									 	{ -boxR, -boxR-dis/6, boxR+dis,-boxR, -boxR-dis/6, -boxR+dis/2, boxR, -boxR-dis/6, boxR+dis, boxR,	-boxR-dis/6, -boxR+dis/2 } };

		 else if ((roation > -105) && (roation < -75))
			 changeBox =  new float[][] { { -boxR+dis/2, -boxR-dis/6, boxR, boxR+dis,-boxR-dis/6, boxR, -boxR+dis/4, boxR, boxR, boxR+dis, boxR,boxR },
									{ -boxR+dis/2, -boxR-dis/6, -boxR, -boxR+dis/4, boxR, -boxR, boxR+dis, -boxR-dis/6, -boxR, boxR+dis, boxR, -boxR },
								 	{ -boxR+dis/2, -boxR-dis/6, boxR, -boxR+dis/4, boxR, boxR, -boxR+dis/2, -boxR-dis/6,-boxR,-boxR+dis/4, boxR, -boxR },
								 	{ boxR+dis, -boxR-dis/6,-boxR, boxR+dis, boxR, -boxR, boxR+dis, -boxR-dis/6, boxR, boxR+dis, boxR, boxR },
								 	{ boxR+dis, boxR, -boxR, -boxR+dis/4, boxR, -boxR, boxR+dis, boxR, boxR, -boxR+dis/4, boxR, boxR },
							    	{ -boxR+dis/2, -boxR-dis/6, boxR, -boxR+dis/2,	-boxR-dis/6, -boxR, boxR+dis, -boxR-dis/6, boxR, boxR+dis, -boxR-dis/6, -boxR } };

		 else if ((roation > 75) && (roation < 105))
			changeBox =  new float[][] { { -boxR-dis, -boxR-dis/6, boxR, boxR-dis/2,-boxR-dis/6, boxR, -boxR-dis, boxR, boxR, boxR-dis/4, boxR, boxR },
									{ -boxR-dis, -boxR-dis/6, -boxR, -boxR-dis, boxR, -boxR, boxR-dis/2, -boxR-dis/6, -boxR, boxR-dis/4, boxR, -boxR },
									{ -boxR-dis, -boxR-dis/6, boxR, -boxR-dis, boxR, boxR, -boxR-dis, -boxR-dis/6, -boxR, -boxR-dis, boxR, -boxR },
									{ boxR-dis/2, -boxR-dis/6, -boxR, boxR-dis/4, boxR, -boxR, boxR-dis/2, -boxR-dis/6,	boxR, boxR-dis/4, boxR, boxR },
									{ boxR-dis/4, boxR, -boxR, -boxR-dis, boxR, -boxR, boxR-dis/4, boxR, boxR, -boxR-dis, boxR, boxR },
									{ -boxR-dis, -boxR-dis/6, boxR, -boxR-dis, -boxR-dis/6, -boxR, boxR-dis/2,	-boxR-dis/6, boxR, boxR-dis/2, -boxR-dis/6, -boxR } };
		
		 for (int i = 0; i < 6; i++) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, tmp_texx[i]);
			// A new buffer is built on each call because changeBox changes with dis.
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, Util_PointCalculate.makeFloatBuffer(changeBox[i]));
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, PL_CubeData.texBuff[i]);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}
		

		// dis grows by a shrinking step: successive calls add 0.2, then 0.1965, then 0.193, so dis
		// is 0.3965 after two calls. The step is still positive on the 58th call (0.0005) and
		// turns negative from the 59th. Both counters are static, so all cubes share them.
		dis += (0.2 - acc);
		acc += 0.0035;
	}

	private float[][] changeBox;
	/**
	 * Half the edge length of the base cube that changeBox is built from.
	 */
	private static float boxR = 2.0f;
	/**
	 * Offset that moveCube adds to the vertex coordinates. It is public and static, so it is
	 * shared by all cubes and can be reset from outside.
	 */
	public static float dis = 0.0f;
	public static float acc=0.0f; 
}
