package com.dorrotec.suzhou.common;

import android.view.animation.Interpolator;

/**
 * A "viscous fluid" curve: a quick start that slows down smoothly, scaled so that 0 maps to 0
 * and 1 to 1.
 */
public class ViscousFluidInterpolator implements Interpolator {
	/**
	 * SCALE stretches the input so the x < 1 branch covers only input below 1/8.
	 */
	private static final float SCALE = 8.0f;
	/**
	 * viscousFluid(1) is about 0.9994 (1/e + (1 - e^-7)(1 - 1/e)), so NORMALIZE is about 1.0006.
	 */
	private static final float NORMALIZE = 1.0f / viscousFluid(1.0f);
	/**
	 * Only float rounding remains here, so that getInterpolation(1) lands on 1.
	 */
	private static final float OFFSET = 1.0f - NORMALIZE * viscousFluid(1.0f);

	private static float viscousFluid(float x) {
		x *= SCALE;
		if (x < 1.0f) {
			// At x = 1 this gives 1/e, the value the second branch starts from, so the curve has
			// no jump.
			return x - (1.0f - (float) Math.exp(-x));
		}
		float start = 0.36787944117f; // 1/e
		return start + (1.0f - (float) Math.exp(1.0f - x)) * (1.0f - start);
	}

	@Override
	public float getInterpolation(float input) {
		float value = NORMALIZE * viscousFluid(input);
		// An input of 0 gives 0 and stays 0 without the offset.
		return value > 0 ? value + OFFSET : value;
	}
}
