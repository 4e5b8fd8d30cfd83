package com.cyvidor.street.openglhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.cyvidor.street.listener.Listener_AutoYawChange_Inner;
import com.cyvidor.street.listener.Listener_GLSurfaceView_Inner;
import com.cyvidor.street.model.PL_Arrows;
import com.cyvidor.street.model.PL_Camera;
import com.cyvidor.street.model.PL_Cube;
import com.cyvidor.street.model.PL_Facade;
import com.cyvidor.street.model.PL_MarkerInfo;
import com.cyvidor.street.model.PL_MarkerShape;
import com.cyvidor.street.model.PL_MarkerVertex;
import com.cyvidor.street.model.PL_Markers;
import com.cyvidor.street.model.PL_Shapes;
import com.cyvidor.street.streetview.SV_StreetView;
import com.cyvidor.street.structs.Str_CGSize;
import com.cyvidor.street.structs.Str_PLVertex;
import com.cyvidor.street.tools.Util_TileParamCalculate;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * around the GLSurfaceView to implements GLSurfaceView.Renderer interface,by this class to manipulate openGL rendering working
 * 
 */
public class GL_Helper_StreetViewRenderer implements GLSurfaceView.Renderer {

	// Context
	public Context mContext = null;
	public GL_Helper_Projector mProjector;
	public PL_Camera currentCamera;

	/// 2D arrows
	public PL_Arrows mArrows;
	// 2D markers
	public PL_Markers mMarkers;
	// 2D shapes
	public PL_Shapes mShapes;
	// 2D facades
	public PL_Facade mFacades;
	// cube containing the panorama image
	private PL_Cube mObjCube;
	// camera auto-move speed and deceleration
	public static float aspeed = 0.005f;
	public static float speed = 0.0f;
	public static boolean isPlay = false;
	public static boolean cameraMove = false;
	public static boolean cameraRotate = false;
	public static int direct = 0;
	public static int i = 0;
	public static int j = 0;
	public static float disYaw = 0.0f;
	public static float stepYaw = 3.0f;

	// zoom scale increment step depends on slider
	public final static float zoomScaleStep = 0.3f;
	public final static float zoomStep = 0.01f;
	/**
	 * Define the size
	 */
	protected Str_CGSize mSize = Str_CGSize.CGSizeMake(0, 0);

	// object drawn at different levels
	private int level = 0;
	private int zoomlevel = 0;
	public GL10 mGl;
	// control gl surface draw entity
	Listener_GLSurfaceView_Inner listenerGLSurface = null;
	Listener_AutoYawChange_Inner listenerAutoYawChange = null;
	// viewing boundary angle
	public float left = 0;
	public float right = 0;
	public float top = 0.1f;
	public float scale = 6;
	public float aspect = 1.0f;
	// distance between camera and object
	public float cameraRadius = 0.0f;
	// maximum and minimum scale base on currently picture view
	public float minZoomScale = 0.15f;
	public float maxZoomScale = 0.5f;
	public float zNearRaw = 0.15f;
	public float zNear = 0.15f;

	double curYaw = 0;

	/**
	 * The constructor to initial the projector, camera, Arrows, Markers,
	 * Shapes and cube which are used in streetview
	 * 
	 * @param ctx
	 */
	public GL_Helper_StreetViewRenderer(Context ctx) {
		mContext = ctx;

		mProjector = new GL_Helper_Projector();
		currentCamera = PL_Camera.camera();

		// Arrows texture
		mArrows = new PL_Arrows();
		// Markers textures
		mMarkers = new PL_Markers();
		// Shapes textures
		mShapes = new PL_Shapes();
		// Facades textures
		mFacades = new PL_Facade();

		mObjCube = new PL_Cube();
		mObjCube.initializeValues();
	}

	// ListenGLSurface listner
	public void setOnlistenerGLSurface(Listener_GLSurfaceView_Inner listen) {
		listenerGLSurface = listen;
	}

	// ListenerAutoYawChange listener
	public void setOnlistenerAutoYawChange(Listener_AutoYawChange_Inner auto) {
		listenerAutoYawChange = auto;
	}

	// set arrows
	public void setArrows(List<Double> yawlist, List<Double> yawToNorths) {
		// This uses mGl, which is null until onSurfaceCreated runs, and should be called on the GL
		// thread.
		mArrows.setArrows(mGl, yawlist, yawToNorths);
	}

	// set markers
	public void setMarkers(List<PL_MarkerInfo> makerInfos) {
		mMarkers.setMarkers(mGl, makerInfos);
	}

	// get marker info
	public List<PL_MarkerInfo> getMarkers() {
		return mMarkers.getMarkers();
	}

	// set markerShapes
	public void setShapes(List<PL_MarkerShape> markerShapes) {
		mShapes.setShapes(markerShapes);
	}

	// set facades
	public void setFacades(List<PL_MarkerShape> markerShapes) {
		mFacades.setShapes(markerShapes);
	}

	// clear arrows
	public void clearArrows() {
		mArrows.clearArrow(mGl);
	}

	// clear markers
	public void clearMarkers() {
		mMarkers.clearMarkers(mGl);
	}

	// clear shapes
	public void clearshapes() {
		mShapes.clearshapes();
	}

	// clear facades
	public void clearFacade() {
		mFacades.clearFacade();
	}

	// clear tile
	public void clearTile() {
		mObjCube.removeTileTextures(level, zoomlevel);
	}

	// set 0-level texture
	public void setZeroLevTexture(final Bitmap[] bmp) {
		// Old zero-level textures are removed before the new ones are set.
		mObjCube.removeZeroTextures();
		mObjCube.setZeroTextrue(bmp);
	}

	// get the yaw if current camera
	public float getCurYaw() {
		return currentCamera.getYaw();
	}

	// set the yaw if current camera
	public void setCurYaw(float yaw) {
		currentCamera.setYaw(yaw);
	}

	// get level
	public int getLevel() {
		return level;
	}

	// set level and initalize cube with level
	public void setLevel(int level, int zoomlevel) {
		// The fields are stored before the cube is re-initialised, so clearTile later removes
		// tiles for the same level pair.
		this.level = level;
		this.zoomlevel = zoomlevel;

		// initalize the combination cube
		mObjCube.initalizeWithLev(level, zoomlevel);
	}

	/**
	 * obtain yaw and pitch after camera roaming
	 * 
	 * @return array of float
	 */
	public float[] getLookAtAngle() {
		float[] ret = new float[] { 0, 360, 0, 360 };

		if (currentCamera != null) {

			// compute the yaw according angle top and left
			float yaw0 = currentCamera.getYaw();
			// The yaw is offset by 135 degrees and widened by the horizontal half-angle atan(left
			// / 0.15). Pitch is offset the same way, then clamped to 0..280.
			float yaw = yaw0 + 90 + 45;
			float yawWatchRL = (float) Math.atan(left / 0.15f);
			yawWatchRL = (float) Math.toDegrees(yawWatchRL);
			float yaw_0 = yaw - yawWatchRL;
			float yaw360 = yaw + yawWatchRL;
			ret[0] = yaw_0;
			ret[1] = yaw360;

			// compute the pitch according angle top and left
			float pitch0 = currentCamera.getPitch();
			float pitch1 = pitch0 + 90 + 45;
			float yawWatchTB = (float) Math.atan(top / 0.15f);
			yawWatchTB = (float) Math.toDegrees(yawWatchTB);
			float pitch_0 = pitch1 - yawWatchTB;
			float pitch180 = pitch1 + yawWatchTB;
			ret[2] = pitch_0;
			ret[3] = pitch180;

			if (ret[2] <= 0) {
				ret[2] = 0;
			}
			if (ret[3] >= 280) {
				ret[3] = 280;
			}
		}
		return ret;
	}

	/**
	 * set GLSurfaceView surface
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		mGl = gl;

		// initGL on cube
		mObjCube.initGL(gl);

		// program switch
		gl.glDisable(GL10.GL_DITHER);

		// enable the depth test
		gl.glEnable(GL10.GL_DEPTH_TEST);

		gl.glClearDepthf(1.0f);

		// specifies the value used for depth buffer comparisons
		gl.glDepthFunc(GL10.GL_LEQUAL);

		// enables blending function
		gl.glEnable(GL10.GL_BLEND);

		// blends the incoming fragment RGBA values with the RGBA values that
		// are
		// already in the frame buffer
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glEnable(GL10.GL_ALPHA_TEST);

		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

		if (listenerGLSurface != null)
			listenerGLSurface.onCreateComplete();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// set openGl viewport (the drawing structure surface) 0,0 means normal
		// x,
		// y direct
		gl.glViewport(0, 0, width, height);
		// this is the drawing structure surface
		mSize = Str_CGSize.CGSizeMake(width, height);
		this.aspect = (float) width / (float) height;
		// The frustum half-width and half-height scale with 1/scale; with scale 6 and a 1.5
		// aspect, left = right = 0.25 and top is about 0.167.
		this.left = this.right = aspect / scale;
		this.top = 1 / scale;
		mProjector.setCurrentView(0, 0, width, height);
	}

	/**
	 * current near to the camera
	 * 
	 * @return ratio float type
	 */
	public float getNearRatio() {
		return zNear / zNearRaw;
	}

	/**
	 * streetview zoom in
	 */
	public void zoomIn() {
		zNearRaw = zNearRaw - zoomStep;
		if (zNearRaw <= minZoomScale) {
			zNearRaw = minZoomScale;
		}
		currentCamera.setRange(getYawChanged());
	}

	/**
	 * streetview zoom out
	 */
	public void zoomOut() {
		zNearRaw = zNearRaw + zoomStep;
		if (zNearRaw >= maxZoomScale) {
			zNearRaw = maxZoomScale;
		}
		currentCamera.setRange(getYawChanged());
	}

	/**
	 * streetview zoom resume
	 */
	public void zoomResume() {
		zNearRaw = 0.15f;
		currentCamera.setRange(getYawChanged());
	}

	/**
	 * get the max zoom
	 * 
	 * @return yes or no (boolean type)
	 */
	public boolean isMaxZoom() {
		// This is an exact float compare; it holds only after zoomOut has clamped to maxZoomScale
		// or the same value was set directly.
		return zNearRaw == maxZoomScale;
	}

	/**
	 * streetview zoom to the location according to zoomScale
	 * 
	 * @param zoomScale
	 */
	public void zoomToLocation(final float zoomScale) {
		zNearRaw = zoomScale;
		currentCamera.setRange(getYawChanged());
	}

	/**
	 * get current zoomScale as sliding block
	 * 
	 * @return
	 */
	public float getCurZoomScale() {
		// This maps zNearRaw onto 0 to 1 for the slider, so 0.15 gives 0 and 0.5 gives 1.
		// zoomToLocation does not clamp, so it can fall outside that range.
		return (zNearRaw - minZoomScale) / (maxZoomScale - minZoomScale);
	}

	/**
	 * obtain the changing yaw during zooming
	 * 
	 * @return Yaw changed
	 */
	public double getYawChanged() {
		// This gives the vertical half-angle change in degrees between the zNear baseline and the
		// current zNearRaw. With top 1/6: zNear 0.15 gives about 48.0 degrees and zNearRaw 0.25
		// gives about 33.7, a change of about 14.3.
		double rawYaw = Math.atan(top / zNear);
		double afterYaw = Math.atan(top / zNearRaw);
		double rawYawDeg = Math.toDegrees(rawYaw);
		double afterYawDeg = Math.toDegrees(afterYaw);
		double changeYaw = Math.abs(rawYawDeg - afterYawDeg);
		return changeYaw;
	}

	/**
	 * set Yaw
	 * 
	 * @param curYaw
	 */
	public void setYaw(double curYaw) {
		this.curYaw = curYaw;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// play the cube move animation
		if (isPlay) {
			// The move animation runs for frames while i is below 38; i is static and incremented
			// every frame, including outside playback, so it must be reset before isPlay is set.
			if (i < 38) {
				// remove buffer
				gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
				mObjCube.moveCube(currentCamera.getYaw(), 2);
			} else {
				close(gl);
				// 3413 is passed to glClear as a raw bitmask.
				gl.glClear(3413);
			}
		} else {

			// The rotation runs only while the gap between curYaw and disYaw is over 3 degrees;
			// each branch steps stepYaw toward disYaw by the shorter way round, judged on the sign
			// and size of the difference against 180.
			if (cameraRotate  && 
			    !(Math.abs(curYaw-disYaw)<=3.0)
					) {
				if (curYaw - disYaw>=180.0) {
					currentCamera.setYaw(currentCamera.getYaw() + stepYaw);
					if (Math.abs(currentCamera.getYaw() - disYaw) < 3.0f) {
						cameraRotate = false;
						disYaw = 0;
					}
				} else if (curYaw - disYaw < 180.0&&curYaw - disYaw>0.0) {
					currentCamera.setYaw(currentCamera.getYaw() - stepYaw);
					if (Math.abs(currentCamera.getYaw() - disYaw) < 3.0f) {
						cameraRotate = false;
						disYaw = 0;
					}
				}else if(curYaw - disYaw<0.0&&curYaw - disYaw>-180.0){
					currentCamera.setYaw(currentCamera.getYaw() + stepYaw);
					if (Math.abs(currentCamera.getYaw() - disYaw) < 3.0f) {
						cameraRotate = false;
						disYaw = 0;
					}
				}
				else if(curYaw - disYaw<=-180.0){
					currentCamera.setYaw(currentCamera.getYaw() - stepYaw);
					if (Math.abs(currentCamera.getYaw() - disYaw) < 3.0f) {
						cameraRotate = false;
						disYaw = 0;
					}
				}else if(curYaw==disYaw){
					cameraRotate = false;
					disYaw = 0;
				}
				if (listenerAutoYawChange != null){
					listenerAutoYawChange.yawAutoChange(currentCamera
							.getYaw());
				}
			}
			
			
			// OpenGL configuration
			gl.glShadeModel(GL10.GL_SMOOTH);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();

			// The frustum's near plane is zNearRaw, so zooming moves the near plane rather than
			// the camera: a smaller zNearRaw widens the view and a larger one narrows it.
			gl.glFrustumf(-left, right, -top, top, zNearRaw, 100);

			mProjector.getCurrentProjection(gl);

			// the frame buffer is safeguarding rendering information, and both
			// the stencil and the
			// depth test is marking the frame buffer which the function of
			// stencil buffer and cache
			gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			gl.glClear(3413);
			// How to draw textured pixel
			gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
					GL10.GL_MODULATE);

			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			// nDirection depending on cameraPitch and cameraYaw
			// 这是物体中心点坐标
			double yaw = currentCamera.getYaw();
			double fyaw = 2 * Math.PI * yaw / 360;
			double pitch = currentCamera.getPitch();
			double fpitch = 2 * Math.PI * pitch / 360;
			float[] nDirecVec = new float[3];
			nDirecVec[0] = (float) (Math.sin(fyaw) * Math.cos(fpitch));
			// The vertical look component is pulled down by 0.8 * zNearRaw, so the view tilts
			// lower as the zoom narrows; the value is clamped at 0 only after the camera position
			// is derived from it.
			nDirecVec[1] = (float) (Math.sin(fpitch)-0.8*zNearRaw);
			nDirecVec[2] = -(float) (Math.cos(fyaw) * Math.cos(fpitch));

			// to decide top position vector
			float[] nTPDirecVec = new float[3];
			nTPDirecVec[0] = -(float) (Math.sin(fpitch) * Math.sin(fyaw));
			nTPDirecVec[1] = (float) (Math.cos(fpitch));
			nTPDirecVec[2] = (float) (Math.sin(fpitch) * Math.cos(fyaw));

			// camera position vector
			float cameraX = cameraRadius * nDirecVec[0];
			float cameraY = cameraRadius * nDirecVec[1];
			float cameraZ = cameraRadius * nDirecVec[2];
			// The clamp applies to the look-at target only; cameraY was already computed from the
			// unclamped value.
			if (nDirecVec[1] < 0) {
				nDirecVec[1] = 0;
			}
			GLU.gluLookAt(gl, cameraX, cameraY, cameraZ, nDirecVec[0],
					nDirecVec[1], nDirecVec[2], nTPDirecVec[0], nTPDirecVec[1],
					nTPDirecVec[2]);
			mProjector.getCurrentModelView(gl);

			// Arrows are hidden once the zoom narrows the view to zNearRaw 0.32 or more.
			if (zNearRaw < 0.32f) {
				mArrows.draw(gl, currentCamera.getYaw(),
						currentCamera.getPitch());
			}
			gl.glPushMatrix();
			// facade
			mFacades.draw(gl);
			// draw markers
			mMarkers.draw(gl);
			// draw shapes directly
			mShapes.draw(gl);

			/**
			 * set the detailed level
			 */
			int tempZoom = -1;
			// Detailed tiles from zoomlevel are used only in data mode 22 once zNearRaw reaches
			// 0.3; otherwise -1 is passed to the cube.
			if (SV_StreetView.dataMode == 22
					&& zNearRaw >= 0.3f) {
				tempZoom = zoomlevel;
			}
			// internal rendering the cube with parameters level and zoomlevel
			mObjCube.internalRender(level, tempZoom);

			gl.glPopMatrix();
			if (cameraMove) {
				if (direct == 0) {
					currentCamera.setPitch(currentCamera.getPitch() + speed);
				} else if (direct == 1) {
					currentCamera.setYaw(currentCamera.getYaw() + speed);
				} else if (direct == 2) {
					currentCamera.setPitch(currentCamera.getPitch() - speed);
				} else if (direct == 3) {
					currentCamera.setYaw(currentCamera.getYaw() - speed);
				}
				// The speed drops by aspeed each frame while aspeed itself grows by 0.01, so the
				// motion slows down faster and faster; aspeed is never reset here, so later moves
				// stop sooner.
				speed = speed - aspeed;
				aspeed = (float) (aspeed + 0.01);
				if (speed <= 0) {
					cameraMove = false;
				}
				if (listenerAutoYawChange != null)
					listenerAutoYawChange.yawAutoChange(currentCamera
							.getYaw());
			}
		}
		i++;
	}

	/**
	 * added bitmap can only be called in thread that holds OpenGL Context
	 * 
	 * @param data
	 * @param level
	 * @param zoomLevel
	 */
	public void addTileBmp(final Util_TileParamCalculate.PositionData data, int level, int zoomLevel) {
		if (data != null && data.getBitmap() != null) {
			// add Bitmap
			mObjCube.addTileTexture(data, level, zoomLevel);
		}
	}

	public int isClickArrow(float x, float y) {
		// SceneView do not use native coordinate, which calls openGL coordinate
		return mArrows.getClickedArrowIndex(x, mSize.height - y, mProjector);
	}

	public List<String> isClickMarker(float x, float y) {
		return mMarkers.getClickedMarkers(x, mSize.height - y, mProjector);
	}

	public List<String> isClickShape(float x, float y) {
		return mShapes.getClickedShapes(x, mSize.height - y, mProjector);
	}

	public List<PL_MarkerVertex> isClickFacade(float x, float y) {
		return mFacades.getClickedFacade(x, mSize.height - y, mProjector);
	}

	/**
	 * get the clicked facade 2D GIS coordinate
	 * 
	 * @param x
	 * @param y
	 * @param prj
	 * @return 2D GIS coordinate
	 */
	public PL_MarkerVertex getClickedFacade(float x, float y,
			GL_Helper_Projector prj) {
		int[] viewPort = prj.getViewPort(); // x,y,width,height
		float[] modelMatrix = prj.getModelView(); // 4x4 matrix
		float[] projectMatrix = prj.getProjectView();
		float[] obj = new float[4]; // return value
		// The caller passes x and y already in window coordinates; no Y flip happens here.
		GLU.gluUnProject(x, y, // input: window coords
				0.0f, // input: <near> <far> : 0~1
				modelMatrix, // input: model matrix
				0, // model matrix offset
				projectMatrix, // input: projection matrix
				0, // projection matrix offset
				viewPort, // input: viewport
				0, // viewport offset
				obj, // return: the projected x, y and z
						// coordinates
				0); // result offset
		PL_MarkerVertex clickMarkerShape = new PL_MarkerVertex(obj[0], obj[1],
				obj[2]);
		return clickMarkerShape;
	}

	/**
	 * The method to get panorama vertex
	 * 
	 * @param clickX
	 *            float
	 * @param clixkY
	 *            float
	 * 
	 * @return Str_PLVertex obj
	 */
	public Str_PLVertex panoclick(float clickX, float clixkY) {
		Str_PLVertex vertex = null;
		int[] viewport = mProjector.getViewPort();
		float[] modelview = mProjector.getModelView();
		float[] projection = mProjector.getProjectView();
		float winX = clickX;
		// The window Y is flipped with the viewport height because OpenGL's origin is at the
		// bottom-left; winZ 0 unprojects onto the near plane.
		float winY = (float) viewport[3] - clixkY;
		float winZ = 0.0f;
		float[] obj = new float[4];
		GLU.gluUnProject(winX, winY, winZ, modelview, 0, projection, 0,
				viewport, 0, obj, 0);
		// The result is null when the unprojection produced NaN, for example from a singular
		// matrix.
		if (Float.isNaN(obj[0]) || Float.isNaN(obj[1]) || Float.isNaN(obj[2])
				|| Float.isNaN(obj[3])) {
			return vertex;
		}
		vertex = new Str_PLVertex();
		vertex.x = obj[0];
		vertex.y = obj[1];
		vertex.z = obj[2];

		return vertex;
	}

	/**
	 * read the current frame pixels into a bitmap
	 * 
	 */
	public Bitmap getCurBitmap(int x, int y, int w, int h, GL10 gl) {
		// w * h is not checked, so a very large size can overflow the int or run out of memory.
		int b[] = new int[w * h];
		int bt[] = new int[w * h];
		ByteBuffer bb = ByteBuffer.allocateDirect(b.length * 4);
		bb.order(ByteOrder.nativeOrder());
		IntBuffer ib = bb.asIntBuffer();
		ib.put(b);
		ib.position(0);
		gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
		ib.position(0);
		ib.get(b);

		// swap red and blue channels and flip vertically
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				int pix = b[i * w + j];
				// glReadPixels returns RGBA bytes, which read as a native little-endian int give
				// ABGR; swapping bytes 0 and 2 gives the ARGB layout Bitmap expects. Rows are
				// reversed because GL rows run bottom-up.
				int pb = (pix >> 16) & 0xff;
				int pr = (pix << 16) & 0xff0000;
				int pix1 = (pix & 0xff00ff00) | pr | pb;
				bt[(h - i - 1) * w + j] = pix1;
			}
		}

		// RGB_565 drops the alpha channel and some colour precision.
		Bitmap sb = Bitmap.createBitmap(bt, w, h, Bitmap.Config.RGB_565);
		return sb;
	}

	/**
	 * play close
	 */
	public void close(GL10 gl) {
		// This ends playback and resets the cube's static motion state so the next play starts
		// fresh.
		gl.glDisable(GL10.GL_ALPHA_TEST);
		isPlay = false;
		cameraRotate=false;
		PL_Cube.dis = 0;
		PL_Cube.acc = 0;

	}
}
