/*
 * Picks a gesture detector that matches the running Android version and attaches the given
 * listener to it.
 */
package com.dorrotec.suzhou.picture;

import android.content.Context;
import android.os.Build;

public final class Detector_VersionedGesture {
	
	public static Detector_Gesture newInstance(Context context, Listener_OnGesture listener) {
		final int sdkVersion = Build.VERSION.SDK_INT;
		Detector_Gesture detector;
		// Below Eclair the Cupcake detector is used, from Eclair up to Froyo the Eclair one, and
		// from Froyo onward the Froyo one.
		if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
			detector = new Detector_CupcakeGesture(context);
		} else if (sdkVersion < Build.VERSION_CODES.FROYO) {
			detector = new Detector_EclairGesture(context);
		} else {
			detector = new Detector_FroyoGesture(context);
		}
		detector.setOnGestureListener(listener);
		return detector;
	}
}
