package com.amap.api.im.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.amap.api.im.listener.IMMapEventListener;
import com.amap.api.im.listener.IMMapViewChangedCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * An controller used to handle map gesture using MapEventListener.
 * 
 */
public class MapGestureController {
	/**
	 * Static, so every controller shares it. A rotate or scale on one map also holds back moves on
	 * another map for 200 ms.
	 */
	private static long lastGestureTime = 0;
	private final int gestureKindOne = 1;
	private final int gestureKindTwo = 2;
	private final int gestureKindThree = 3;
	private final int gestureKindFour = 4;
	private Map gestureStates = new HashMap();

	/** whether currently in rotating state */
	boolean rotating = false;

	/** whether currently in scaling state */
	boolean scaling = false;

	/** whether currently in inclining state */
	boolean inclining = false;
	
	/** whether currently in moving state */
	boolean moving = false;

	private float inclineAngle = -90f;

	private Context context = null;
	/** {@link ScaleGestureDetector GestureDetector} used for scale gesture */
	private ScaleGestureDetector scaleDetector;
	/** {@link RotateGestureDetector RotateGestureDetector} used for rotate gesture */
	private RotateGestureDetector rotateDetector;
	/** {@link InclineGestureDetector InclineGestureDetector} used for incline gesture */
	private InclineGestureDetector inclineDetector;
	/** {@link GestureDetector GestureDetector} used for single tap, double tap and long press gestures */
	private GestureDetector tapDetector;
	/** {@link MoveGestureDetector MoveGestureDetector} used for move gesture */
	private MoveGestureDetector moveDetector;

	IMMapViewChangedCallBack viewChangedCallBack = null;

	IMMapViewChangedCallBack scaleCallBack = null;
	IMMapViewChangedCallBack rotateCallBack = null;

	/** used to handle and rethrow map gestrue */
	IMMapEventListener eventListener = null;
	private boolean enabled = true;
	
	boolean inclineEnabled = true;
	boolean rotateEnabled = true;
	boolean scaleEnabled = true;
	boolean moveEnabled = true;
	
	/* Handle the gestrue callback event. */
	boolean singleTapEnabled = true;
	boolean doubleTapEnabled = true;
	boolean longPressEnabled = true;

	/** The POI last selected by a single tap. */
	String selectedPoiId=null;


	/**
	 * Called when a rotation begins and on every scale step. Move handling compares against this
	 * time through isDebounceElapsed.
	 */
	final void markGestureTime() {
		lastGestureTime = System.currentTimeMillis();
	}

	/**
	 * Example: a time marked at 1000 ms ignores a move at 1150 ms and applies one at 1200 ms.
	 */
	final boolean isDebounceElapsed() {
		return System.currentTimeMillis() - lastGestureTime >= 200;
	}

    /**
     * Reads the same flag as isEnabled. The listeners skip all work while it is false, but the
     * detectors keep tracking.
     */
    final boolean isActive() {
        return this.enabled;
    }
	/**
	 * Constructor
	 * @param context android context
	 */
	public MapGestureController(Context context) {
		this.context = context;
		inclineDetector = new InclineGestureDetector(context, new MapInclineGestureListener(this));
		scaleDetector = new ScaleGestureDetector(context, new MapScaleGestureListener(this));
		rotateDetector = new RotateGestureDetector(context, new MapRotateGestureListener(this));
		moveDetector = new MoveGestureDetector(context, new MapMoveGestureListener(this));
		tapDetector = new GestureDetector(context, new MapTapGestureListener(this));

		gestureStates.put(gestureKindOne, false);
		gestureStates.put(gestureKindTwo, false);
		gestureStates.put(gestureKindThree, false);
		gestureStates.put(gestureKindFour, false);
	}

	/**
	 * set {@link IMMapEventListener} for gesture
	 * @param listener callback
	 */
	public void setEventListener(IMMapEventListener listener) { 
		this.eventListener = listener; 
	}

	public void setViewChangedCallBack(IMMapViewChangedCallBack callBack) {
		this.viewChangedCallBack = callBack;
	}

	/**
	 * enable or disable all gesture
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		// Every listener checks this on each callback, so a change takes effect in the middle of a
		// gesture.
		this.enabled = enabled;
	}

	/**
	 * @return return whether this gesture handler is enable.
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Gesture event do in this class.
	 * @param event MotionEvent of gesture
	 * @return this handler has consumed the event
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Every detector sees every event. Incline runs first, so an inclining flag it sets is
		// already visible to the scale, rotate and move listeners for the same event.
		inclineDetector.onTouchEvent(event);
		scaleDetector.onTouchEvent(event);
		rotateDetector.onTouchEvent(event);
		moveDetector.onTouchEvent(event);
		tapDetector.onTouchEvent(event);
		// Always reports the event as consumed, even while gestures are disabled.
		return true;
	}

	public void setScaleCallBack(IMMapViewChangedCallBack callBack) {
		this.scaleCallBack = callBack;
	}

	public void setInclineEnabled(boolean enabled) {
		this.inclineEnabled = enabled;
	}

	/**
	 * @return return whether the incline(pitch) gesture is enable.
	 */
	public boolean isInclineEnabled() {
		return this.inclineEnabled;
	}

	public String getSelectedPoiId() {
		return this.selectedPoiId;
	}

	public void setRotateCallBack(IMMapViewChangedCallBack callBack) {
		this.rotateCallBack = callBack;
	}

	public void setRotateEnabled(boolean enabled) {
		this.rotateEnabled = enabled;
	}
	

	/**
	 * Notifies the scale callback, if one is set.
	 */
	public void notifyScaleCallBack() {
		// Passes null, as every view-changed callback call in this package does.
		if (scaleCallBack != null) {
			scaleCallBack.onMapViewChangedCallBack(null);
		}
	}

	public void setScaleEnabled(boolean enabled) {
		this.scaleEnabled = enabled;
	}

	public void setMoveEnabled(boolean enabled) {
		this.moveEnabled = enabled;
	}

	/**
	 * @return return whether the rotate gesture is enable.
	 */
	public boolean isRotateEnabled() {
		return this.rotateEnabled;
	}

	public void setSingleTapEnabled(boolean enabled) {
		this.singleTapEnabled = enabled;
	}

	/**
	 * @return return whether the scale gesture is enable.
	 */
	public boolean isScaleEnabled() {
		return this.scaleEnabled;
	}

	public void setDoubleTapEnabled(boolean enabled) {
		this.doubleTapEnabled = enabled;
	}

	/**
	 * @return return whether the move gesture is enabled.
	 */
	public boolean isMoveEnabled() {
		return this.moveEnabled;
	}

	public void setLongPressEnabled(boolean enabled) {
		this.longPressEnabled = enabled;
	}
	
	public boolean isSingleTapEnabled() {
		return singleTapEnabled;
	}

	public boolean isDoubleTapEnabled() {
		return doubleTapEnabled;
	}

	public boolean isLongPressEnabled() {
		return longPressEnabled;
	}

}
