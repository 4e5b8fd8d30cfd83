/*
 * Renders an indoor map through a GLSurfaceView: native code does the drawing, while Java lays out
 * text and icons, rasterizes them into pixel buffers and passes them back over JNI. Other threads
 * post floor, feature, search-result and texture-reload requests into static pending fields.
 * onDrawFrame, on the GL thread, applies those requests in a fixed order, then draws text and
 * checks animation progress. Work that must reach the UI side is posted as numbered messages to a
 * RenderHandler: redraw requests, the icon-failure dialog, animation end and floor-change
 * callbacks. setContext must run before onSurfaceCreated, which reads assets through that context.
 */
package com.amap.api.im.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;

import com.amap.api.im.listener.IMMapEventListener;
import com.amap.api.im.mapcore.IMJniWrapper;
import com.amap.api.im.util.IMAssetsManager;
import com.amap.api.im.util.IMLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FeatureSelector implements GLSurfaceView.Renderer {
	private String[] featureNames;
	/**
	 * maxTextureWidth is set from GL_MAX_TEXTURE_SIZE in onSurfaceCreated and is the wrap width
	 * for every text row; textureHeight is computed in loadFeatureTextures and capped at that same
	 * value.
	 */
	int maxTextureWidth = 0, textureHeight = 0;
	/**
	 * Only the value 1 makes checkAnimationDistance react; the handler resets it to 0 when the
	 * animation ends.
	 */
	int animationState = 0;
	/**
	 * Static, so the request methods and onSurfaceChanged can flag a reload from any thread;
	 * onDrawFrame clears it and reloads feature textures in the same frame.
	 */
	private static boolean textureDirty = false;
	IMMapEventListener eventListener = null;
	Paint textPaint;
	float textBaseline;
	int textLineHeight = 0;
	private int lastWidth = 0, lastHeight = 0;
	/**
	 * Written by requestFloorChange and consumed once by applyPendingFloor; pendingFloor keeps its
	 * value afterwards so the handler can pass it to onFloorChange.
	 */
	private static boolean floorPending = false;
	static int pendingFloor = -9999;

	private boolean surfaceReady = false;
	private boolean mapReady = false;

	/**
	 * At most one of the name, list and search-result fields is meaningful at a time, since each
	 * request method clears the other two.
	 */
	private static boolean selectionPending = false;
	private static String pendingFeatureName = "";
	private static List pendingFeatureList = null;
	private static List pendingSearchResults = null;
	private AssetManager assets = null;
	static Context appContext;

	IndoorGLMapView surfaceView = null;

	/**
	 * Counts frames since the last surface change; only the first 30 of them clear the colour and
	 * depth buffers from Java.
	 */
	private int frameCount = 0;
	/**
	 * Built on the constructing thread's Looper, so FeatureSelector must be created on a thread
	 * that has one; messages then run there rather than on the GL thread.
	 */
	private final RenderHandler handler = new RenderHandler(this);
	float maxTextSize = 0;
    private boolean textureLoaded = false;
    
	public static void requestFloorChange(int inputFloorIndex) {
		FeatureSelector.floorPending = true;
		FeatureSelector.pendingFloor = inputFloorIndex;
	}

	public static void requestFeatureList(List inputFeatureList) {
		FeatureSelector.selectionPending = true;
		FeatureSelector.pendingFeatureName = "";
		FeatureSelector.pendingFeatureList = inputFeatureList;
		FeatureSelector.pendingSearchResults = null;
	}

	public static void setTextureDirty(boolean inputDirty) {
		FeatureSelector.textureDirty = inputDirty;
	}

	public static void requestFeature(String inputFeatureName) {
		FeatureSelector.selectionPending = true;
		FeatureSelector.pendingFeatureName = inputFeatureName;
		FeatureSelector.pendingFeatureList = null;
		FeatureSelector.pendingSearchResults = null;
	}

	public static void requestSearchResults(List inputSearchResults) {
		FeatureSelector.selectionPending = true;
		FeatureSelector.pendingFeatureName = "";
		FeatureSelector.pendingFeatureList = null;
		FeatureSelector.pendingSearchResults = inputSearchResults;
	}

	int[] textColors;

	int[] featureFlags;
	int[] textWidths;
	/**
	 * Sized to the feature count by loadFeatureTextures and passed to jniDrawFrame each frame; its
	 * leading entries are read as indices into featureNames when text is uploaded.
	 */
	int[] featureIndices;
	/**
	 * Pen position in the shared feature-text texture; it is kept between uploads so each batch
	 * continues where the last ended, and only loadFeatureTextures resets it to 0.
	 */
	int cursorX;
	int cursorY;

	// Lays the requested feature names out in rows no wider than the maximum
	// texture width, renders each row to a bitmap and hands the pixels to native code.
	private void uploadTextTexture(int[] inputDrawFeaturesIndex, int inputText) {

		if (featureIndices.length == 0) {
			return;
		}

		// Per-row scratch arrays: textOffsets holds an (x, y) pair per row, textureStride holds
		// the row width, and textStart/textEnd hold the half-open range of strings in that row;
		// there is never more than one row per string, so inputText bounds every array.
		int[] textOffsets = new int[(inputText * 2)];
		int[] textureStride = new int[inputText];
		int[] textStart = new int[inputText];
		int[] textEnd = new int[inputText];
		float[] stringWidth = new float[inputText];

		int startTextIndex = 0;
		int endTextIndex = 0;
		int str2dWidth = 0;

		for (int i = 0; i < inputText; i++) {
			String string2draw = featureNames[inputDrawFeaturesIndex[i]];
			stringWidth[i] = (float) Math.ceil(textPaint
					.measureText(featureNames[inputDrawFeaturesIndex[i]]));
			// The first string either continues the current row or wraps, and either way it opens
			// a row, whose start is the current cursor rather than x = 0.
			if (i == 0) {
				if (cursorX + stringWidth[i] > maxTextureWidth) {
					cursorY += textLineHeight;
					cursorX = 0;
				}
				textOffsets[startTextIndex * 2] = cursorX;
				textOffsets[startTextIndex * 2 + 1] = cursorY;
				textStart[startTextIndex] = i;
				startTextIndex++;

			} else if (cursorX + stringWidth[i] > maxTextureWidth) {

				// A string that overflows closes the current row at index i and records that row's
				// accumulated width, then opens a new row at x = 0 one line lower.
				textEnd[endTextIndex] = i;
				textureStride[endTextIndex] = str2dWidth;
				endTextIndex++;

				str2dWidth = 0;
				textStart[startTextIndex] = i;
				cursorY += textLineHeight;
				cursorX = 0;
				textOffsets[startTextIndex * 2] = cursorX;
				textOffsets[startTextIndex * 2 + 1] = cursorY;
				startTextIndex++;
			}
			str2dWidth += stringWidth[i];
                IMLog.logd("stringwidth"+stringWidth[i]);
			if (i == inputText - 1) {
				// close the last row
				textEnd[endTextIndex] = inputText;
				textureStride[endTextIndex] = str2dWidth;
				endTextIndex++;
				str2dWidth = 0;
			}
			cursorX += stringWidth[i];
		}

		int textureStride2d = 0;
		// Each row is packed as x, y, width for native code; e.g. width limit 100, cursor (0, 0)
		// and strings of 40, 50, 30 give [0, 0, 90, 0, h, 30], with h the line height, and
		// textureStride2d = 120.
		int[] offsetAndStride = new int[3 * startTextIndex];
		for (int i = 0; i < startTextIndex; i++) {

			offsetAndStride[i * 3] = textOffsets[i * 2];// offsetx;
			offsetAndStride[i * 3 + 1] = textOffsets[i * 2 + 1];// offsetxy;
			offsetAndStride[i * 3 + 2] = textureStride[i];// stride;
			textureStride2d += textureStride[i];
		}

		int bitmapOffset = 0;
		int bitmapAreaSize;
		int stringHeight;
		// Rows are stored one after another, each taking width × line height pixels, so the buffer
		// holds line height × summed row widths and bitmapOffset advances by each row's area.
		int[] dataBuffer = new int[textLineHeight * textureStride2d];

		Bitmap str2dBitmap;

		for (int i = 0; i < startTextIndex; i++) {
			str2dWidth = textureStride[i];
			stringHeight = (int) Math.ceil(textLineHeight);
			str2dBitmap = Bitmap.createBitmap(str2dWidth, stringHeight,
					Bitmap.Config.ARGB_8888);
			str2dBitmap.eraseColor(0x00000000);
			Canvas canvas = new Canvas(str2dBitmap);
			float widthfornow = 0;
			// Strings are drawn left to right at their measured widths, each in the colour looked
			// up through its feature index.
			for (int j = textStart[i]; j < textEnd[i]; j++) {
                    textPaint.setColor(textColors[inputDrawFeaturesIndex[j]]);
                    canvas.drawText(featureNames[inputDrawFeaturesIndex[j]],
                        widthfornow, textBaseline, textPaint);
                widthfornow += stringWidth[j];
			}

			str2dBitmap.getPixels(dataBuffer, bitmapOffset,
					str2dBitmap.getWidth(), 0, 0, str2dBitmap.getWidth(),
					str2dBitmap.getHeight());
			bitmapAreaSize = str2dWidth * stringHeight;
			bitmapOffset += bitmapAreaSize;
            str2dBitmap.recycle();
		}
		// Native code receives the packed row pixels, every string's width in draw order, and the
		// row layout triples.
		IMJniWrapper.jniUpdateTextTexture(dataBuffer, stringWidth,
				offsetAndStride);           

	}

	/**
	 * An open failure is only logged, and the resulting null stream is still handed to the
	 * decoder.
	 */
	public Bitmap loadBitmap(String path) {
		InputStream is = null;
		try {
			is = assets.open(path);
		} catch (IOException e) {
			IMLog.logd("file operate" + e);
		}
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		return bitmap;
	}
    
    /**
     * A zero stored dimension counts as a change; otherwise both dimensions are compared with the
     * stored ones.
     */
    private boolean isSizeChanged(int width, int height){
        if(lastWidth==0||lastHeight==0){
            return true;
        }
        return (width!=lastWidth||height!=lastHeight);
    }

	public void setMapReady() {
		mapReady = true;
	}

	public void setContext(Context context) {
		FeatureSelector.appContext = context;
	}

	public void setEventListener(IMMapEventListener inputListener) {
		eventListener = inputListener;
	}

	public void setSurfaceView(IndoorGLMapView input) {
		surfaceView = input;
	}

	public void applyPendingFloor() {

		// Switching floors also sets textureDirty, so onDrawFrame reloads feature textures in the
		// same frame after the switch; the handler then reports pendingFloor through
		// onFloorChange.
		if (floorPending) {
			IMJniWrapper.jniSwitchFloor(pendingFloor);
			setTextureDirty(true);
			Message message = new Message();
			message.what = 4;
			handler.sendMessage(message);
			floorPending = false;
		}
	}

	public void setAnimationState(int inputString) {
		animationState = inputString;
	}

	public void applyPendingSelection() {

		// Null or empty entries are skipped, so a request with an empty name or list only clears
		// the flag.
		if (selectionPending) {
			if (pendingFeatureName != null && !pendingFeatureName.equals("")) {
				IMJniWrapper.jniSelectFeature(pendingFeatureName);
			}
			if (pendingFeatureList != null && pendingFeatureList.size() != 0) {
				IMJniWrapper.jniSelectFeatureList(pendingFeatureList);
			}
			if (pendingSearchResults != null && pendingSearchResults.size() != 0) {
				IMJniWrapper.jniSelectSearchResultList(pendingSearchResults);
			}
			selectionPending = false;
		}
	}

	private void checkAnimationDistance() {
		int animationDistance = IMJniWrapper.jniGetAnimationDistance();
		// Once native code reports zero remaining distance while an animation is flagged, the
		// end-of-animation message is posted and the handler returns to on-demand rendering.
		if (animationState == 1 && animationDistance == 0) {
			Message message = new Message();
			message.what = 3;
			handler.sendMessage(message);
		}
	}

	/**
	 * Asks the handler's thread to refresh the map view.
	 */
	private void notifyRedraw() {
		Message message = new Message();
		message.what = 1;
		handler.sendMessage(message);
	}

	public void drawTexts() {
		// Outdoor labels come first: jniDrawExtension returns how many there are, and
		// jniGetOutDoorText fills one colour per label and returns the texts joined by semicolons.
		IMJniWrapper.jniOperateBeforDraw();
		int textDataLength = IMJniWrapper.jniDrawExtension();
		if (textDataLength != 0) {
			int[] textDataColor = new int[textDataLength];
			String drawText = IMJniWrapper.jniGetOutDoorText(textDataColor);
			String[] drawTexts = drawText.split(";");
			Paint textPaint = new Paint();
			// 设置文字的属性
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(30);
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			float baseline = 0 - fm.top;
			float textHeight = (float) Math.ceil(fm.bottom - fm.top);
			float cursorX = 0, cursorY = 0;
			int textLength = 0;
			float[] textPosX = new float[textDataLength];
			float[] textPosY = new float[textDataLength];
			float[] textLengthArray = new float[textDataLength];
			for (int i = 0; i < textDataLength; i++) {
				textLengthArray[i] = (float) Math.ceil(textPaint
						.measureText(drawTexts[i]));
				// The same row-wrapping rule as the feature text applies here, but with a fixed
				// size-30 paint, and positions are kept per string rather than per row.
				if (cursorX + textLengthArray[i] > maxTextureWidth) {
					cursorY += textHeight;
					cursorX = 0;
				}
				textPosX[i] = cursorX;
				textPosY[i] = cursorY;
				textLength += (int) Math.ceil(textLengthArray[i] * textHeight)
						* 4;
				cursorX += textLengthArray[i];
			}
			// A single row keeps the bitmap only as wide as the text, while several rows use the
			// full maximum width; e.g. text height 35 and strings of 200 and 300 within the limit
			// give a 500 × 35 bitmap.
			int bitmapHeight = (int) Math.ceil(cursorY + textHeight);
			int bitmapWidth;
			if (Math.abs(bitmapHeight - textHeight) < 0.000001) {
				bitmapWidth = (int) Math.ceil(cursorX);
			} else {
				bitmapWidth = maxTextureWidth;
			}
			int[] dataBuffer = new int[bitmapWidth * bitmapHeight];
			Bitmap mtextBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
					Bitmap.Config.ARGB_8888);
			mtextBitmap.eraseColor(0x00000000);
			Canvas mcanvas = new Canvas(mtextBitmap);
			for (int i = 0; i < textDataLength; i++) {
				textPaint.setColor(textDataColor[i]);
				// drawText places text by its baseline while textPosY records the row's top, so
				// the baseline offset is added.
				mcanvas.drawText(drawTexts[i], textPosX[i], textPosY[i]
						+ baseline, textPaint);
			}
			mtextBitmap.getPixels(dataBuffer, 0, mtextBitmap.getWidth(), 0, 0,
					mtextBitmap.getWidth(), mtextBitmap.getHeight());

			// 将必要的信息传回native
			IMJniWrapper.jniSetOutDoorText(dataBuffer, textLengthArray,
					textHeight, bitmapWidth, bitmapHeight);
			notifyRedraw();
		}

		// jniDrawFrame returns how many feature strings need texture space; only then are they
		// rasterized and a redraw requested.
		int textIndex = IMJniWrapper.jniDrawFrame(featureIndices);
		if (textIndex != 0) {
			IMLog.logdTimeAvg("#######start drawMap in   =================  DrawIndexText:");
			IMLog.logd(textIndex + "+0");
			uploadTextTexture(featureIndices, textIndex);

			notifyRedraw();

		}

	}

	/**
	 * Returns false when the icon directory cannot be listed or is empty; otherwise all icons are
	 * packed into one pixel buffer.
	 */
	public boolean loadIcons() {
		String[] listPath;
		String str = "";

		boolean checkFlag = false;
		try {
			listPath = assets.list(IMAssetsManager.getIconDirectory());
		} catch (IOException e) {
			IMLog.logd("file operate" + e);
			return checkFlag;
		}
		if (listPath.length == 0) {
			return checkFlag;
		}
		int[] fileWidths = new int[listPath.length];
		int[] fileHeights = new int[listPath.length];
		Bitmap[] bitmaps = new Bitmap[listPath.length];
		int[] bitmapAreaOffsets = new int[listPath.length];
		Bitmap iconBitmap;
		bitmapAreaOffsets[0] = 0;
		int bitmapOffset = 0;
		for (int i = 0; i < listPath.length; i++) {
			str += listPath[i];
			str += ";";
			iconBitmap = loadBitmap(IMAssetsManager.getIconDirectory() + "/" + listPath[i]);
			bitmaps[i] = iconBitmap;
			if (i < listPath.length - 1) {
				// Each icon's offset is the running sum of the earlier icons' pixel counts; e.g.
				// icons of 2 × 3 and 4 × 4 get offsets 0 and 6 and a 22-pixel buffer.
				bitmapAreaOffsets[i + 1] = bitmapAreaOffsets[i]
						+ (iconBitmap.getWidth() * iconBitmap.getHeight());
			}
			bitmapOffset += (iconBitmap.getWidth() * iconBitmap.getHeight());
			fileWidths[i] = iconBitmap.getWidth();
			fileHeights[i] = iconBitmap.getHeight();
		}

		int[] dataBuffer = new int[bitmapOffset];
		for (int j = 0; j < listPath.length; j++) {
			iconBitmap = bitmaps[j];
			iconBitmap.getPixels(dataBuffer, bitmapAreaOffsets[j],
					iconBitmap.getWidth(), 0, 0, iconBitmap.getWidth(),
					iconBitmap.getHeight());
		}
		// File names are joined by semicolons in listing order, matching the order of the widths,
		// heights and pixel blocks.
		IMJniWrapper.jniSetIconsImage(dataBuffer, fileWidths,
				fileHeights, listPath.length, str);
		checkFlag = true;
		return checkFlag;
	}

	public synchronized boolean loadFeatureTextures() {
		IMLog.logd("####### ---------------  in gSetTexture in --------- ");
		// Names arrive joined by semicolons; an empty string splits into one empty element, which
		// the check below treats as having no features.
		String featureNameString = IMJniWrapper.jniLoadFeatureNames();

		String[] nameStr = featureNameString.split(";");
		int featureCount = nameStr.length;
		float[] textDimension = new float[featureCount * 4];
		if (featureCount != 0 && nameStr[0].length() != 0) {
				featureIndices = new int[featureCount];
				featureNames = new String[featureCount];
				featureNames = nameStr;
				float[] textSize = new float[featureCount];
                textColors = new int[featureCount];
                featureFlags = new int[featureCount];
                textWidths = new int[featureCount];
                // Native code fills the size, colour, flag and width of each feature, so every
                // array needs one slot per feature beforehand.
                IMJniWrapper.jniLoadFeatureAttrib(textSize, textColors,
                        featureFlags, textWidths);
				textPaint = new Paint();
				textPaint.setTypeface(Typeface.DEFAULT);
				cursorX = 0;
				cursorY = 0;
				maxTextSize = 0;
				for (int i = 0; i < textSize.length; i++) {
					if (textSize[i] > maxTextSize) {
						maxTextSize = textSize[i];
					}
				}
				// One paint at the largest requested size measures and draws all feature names, so
				// the line height fits the tallest text.
				textPaint.setTextSize(maxTextSize);
				textPaint.setStrokeWidth(1);
				textPaint.setAntiAlias(true);
				Paint.FontMetrics fm = textPaint.getFontMetrics();
				textBaseline = 0 - fm.top;
				textLineHeight = (int) Math.ceil(fm.bottom - fm.top);
				float fitedWidth = 0;
				float fitedHeight = 0;
				// Estimates rows to size the texture: a row wraps when textWidths[i] × line height
				// plus the running width would pass the maximum, and each name advances the row by
				// one line height.
				for (int i = 0; i < featureCount; i++) {
					if (textWidths[i] * textLineHeight + fitedWidth > maxTextureWidth) {
						fitedHeight += textLineHeight;
						fitedWidth = 0;
					}
					fitedWidth += textLineHeight;
				}
				// The estimate is doubled and capped at the maximum texture size; e.g. line height
				// 40 and an estimate of 80 give ceil(120) × 2 = 240.
				int tmpTextureH = (int) Math.ceil(fitedHeight + textLineHeight) * 2;
				if (tmpTextureH > maxTextureWidth) {
					tmpTextureH = maxTextureWidth;
				}
				textureHeight = tmpTextureH;
				IMJniWrapper.jniSetTextureParas(textLineHeight, maxTextureWidth,
						tmpTextureH);
				IMLog.logd("####### --------------- 3 out gSetTexture in --------- ");
		} else {
				// With no feature names, native code receives zero texture parameters.
				IMJniWrapper
						.jniSetTextureParas(0.0f, 0, 0);
		}
		return true;
	}

	@Override
	public void onDrawFrame(GL10 gl10) {
		// Nothing is drawn until the surface has a size and setMapReady has been called.
		if (surfaceReady && mapReady) {
			if (eventListener != null) {
				eventListener.onFrameDrawOver();
			}
			if (frameCount < 30) {
				gl10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
				frameCount += 1;
				IMLog.logd("#######onDrawFrame  ThreadIDget  :"
						+ Thread.currentThread().getId());
			}

			// Order matters: a floor switch sets textureDirty, which the next step handles in this
			// frame, before selections are applied and text is drawn.
			applyPendingFloor();

			if (textureDirty) {
				textureDirty = false;
				loadFeatureTextures();
				notifyRedraw();

			}

			applyPendingSelection();

			drawTexts();

			checkAnimationDistance();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl10, int width, int height) {
		IMLog.logd("#######onSurfaceChanged  ThreadIDget  :"
				+ Thread.currentThread().getId());
        // jniSurfaceChanged and a texture reload run only when isSizeChanged reports a change,
        // while the frame counter and readiness flag are updated on every call.
        if(isSizeChanged(width, height)){
            IMJniWrapper.jniSurfaceChanged(width, height);
            textureDirty = true;
        }
		frameCount = 0;
		surfaceReady = true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {

		IMLog.logd("####### -------- =========   onSurfaceCreated");
		gl10.glClearColor(0.78125f, 0.78125f, 0.78125f, 1);
		IMLog.logd("####### IMRendererWrapper init :"
				+ Thread.currentThread().getId());
		// Relies on appContext from setContext; the icon load below reads its files through these
		// assets.
		assets = appContext.getResources().getAssets();
		int[] textBuffer = new int[1];
		// The queried maximum texture size becomes the wrap width for all text layouts.
		GLES20.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, textBuffer, 0);
		maxTextureWidth = textBuffer[0];

		boolean status = loadIcons();
		// A failed icon load becomes a dialog request posted to the handler, so it is shown on the
		// handler's thread.
		if (!status) {
			Message message = new Message();
			message.what = 2;
			Bundle bundle = new Bundle();
			bundle.putString("MSG", "Icon初始化失败,请检查Icon文件是否存在!");
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}
}
