package com.cyvidor.street.model;

public class PL_Math {

	/**
	 * True for 1, 2, 4, 8, ...; false for zero and negative numbers.
	 */
	public static boolean isPowerOfTwo(int value) {
		// value - 1 clears the lowest set bit, so the AND is zero only for a single-bit value,
		// e.g. 8 & 7 = 0 but 6 & 5 = 4.
		return value > 0 && (value & (value - 1)) == 0;
	}
}
