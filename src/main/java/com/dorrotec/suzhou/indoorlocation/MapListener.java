/*
 * Handles indoor map events for IndoorLocationFragment. Floor changes are mirrored into the
 * fragment's floor radio group. A selected POI is highlighted on the map and its ID is stored on
 * the fragment. Taps, zoom scale and rotation are only logged, and the other callbacks do nothing.
 */
package com.dorrotec.suzhou.indoorlocation;

import android.util.Log;

import com.amap.api.im.listener.IMMapEventListener;
import com.amap.api.im.view.IMIndoorMapFragment;
import com.dorrotec.suzhou.R;

public class MapListener implements IMMapEventListener {
	private String mLastSelectedPoiId = null;
	private IndoorLocationFragment indoorLocationFragment;
	private IMIndoorMapFragment mIndoorMapFragment;
	
	public MapListener(IndoorLocationFragment indoorLocationFragment) {
		this.indoorLocationFragment = indoorLocationFragment;
		// The map fragment is read once, here. The fragment's mIndoorMapFragment must already be
		// set when this listener is built, or later calls on it will throw NullPointerException.
		this.mIndoorMapFragment = indoorLocationFragment.mIndoorMapFragment;
	}

	@Override
	public void onFloorChange(int floorId) {
		// Any floor other than -1 or 2 checks the first-floor button. For example, floor 1 and
		// floor 3 both land on the_first_floor.
		if (floorId == -1) { // 地下室
			indoorLocationFragment.floorsRadioGroup.check(R.id.basement);
		} else if (floorId == 2) { // 二楼
			indoorLocationFragment.floorsRadioGroup.check(R.id.the_second_floor);
		} else {
			indoorLocationFragment.floorsRadioGroup.check(R.id.the_first_floor);
		}
	}

	@Override
	public void onFrameDrawOver() {
	}

	@Override
	public void onSingleTap(double mapX, double mapY) {
		Log.i("zx", "坐标为" + mapX + ", " + mapY);
	}

	@Override
	public void onLongPress() {
	}

	@Override
	public void onDoubleTap() {
	}

	@Override
	public void onTranslateBegin() {
	}

	@Override
	public void onTranslate(float transX, float transY) {
	}

	@Override
	public void onTranslateEnd() {
	}

	@Override
	public void onScaleBegin() {
	}

	@Override
	public void onScale(float factor, float focusX, float focusY) {
	}

	@Override
	public void onScaleEnd() {
		Log.i("zx", "" + mIndoorMapFragment.getScaleUnit());
	}

	@Override
	public void onRotateBegin() {
	}

	@Override
	public void onRotate(float focusX, float focusY, float deltaAngle) {
	}

	@Override
	public void onRotateEnd() {
		Log.i("zx", "" + mIndoorMapFragment.getMapRotation());
	}

	@Override
	public void onInclineBegin() {
	}

	@Override
	public void onIncline(float focusX, float focusY, float deltaAngle) {
	}

	@Override
	public void onInclineEnd() {
	}

	@Override
	public void onSelectedPoi(String selectedPoiId) {
		// The previous highlight is cleared first so only one feature is colored at a time. On the
		// first selection there is nothing to clear.
		if (mLastSelectedPoiId != null) {
			mIndoorMapFragment.clearFeatureColor(mLastSelectedPoiId);
		}
		mLastSelectedPoiId = selectedPoiId;
		// The fragment reads this field to know which POI the user last picked on the map.
		indoorLocationFragment.selectedPoi = selectedPoiId;
		mIndoorMapFragment.selectFeature(selectedPoiId);
		mIndoorMapFragment.setFeatureColor(selectedPoiId, "0x00000000");
		// Redraws the map so the cleared and newly set colors both show.
		mIndoorMapFragment.refreshMap();
		Log.i("zx", "选中的POIID=" + selectedPoiId);
	}

	@Override
	public void onMarkerClick(String markerId) {
	}

}
