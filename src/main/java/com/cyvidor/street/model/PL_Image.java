package com.cyvidor.street.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.cyvidor.street.structs.Str_CGSize;

/**
 * An image being prepared for a texture. It works on its own ARGB_8888 copy, so recycling the
 * result leaves the source bitmap usable (arrow and marker icons are uploaded again and again).
 */
public class PL_Image {
	private Bitmap bitmap;

	private PL_Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static PL_Image imageWithCGImage(Bitmap source) {
		// copy returns a new bitmap, so later recycles here never touch source. It can return null
		// when memory runs out.
		return new PL_Image(source.copy(Bitmap.Config.ARGB_8888, false));
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Stretches the image to the given size.
	 */
	public void scale(Str_CGSize size) {
		replace(Bitmap.createScaledBitmap(bitmap, size.width, size.height, true));
	}

	/**
	 * Turns the image clockwise by the given degrees.
	 */
	public void rotate(int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		replace(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
	}

	private void replace(Bitmap result) {
		// The create methods can return the same bitmap when nothing changes, such as the same
		// size or an identity matrix. Recycling it then would destroy the result.
		if (result != bitmap) {
			bitmap.recycle();
			bitmap = result;
		}
	}
}
