package com.dorrotec.suzhou.homepage;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the vertical axis through (centerX, centerY) from fromDegrees to toDegrees,
 * pushed back by depthZ (growing with time when reverse, shrinking otherwise): the card flip.
 */
public class Rotate3dAnimation extends Animation {
    private final float fromDegrees, toDegrees, centerX, centerY, depthZ;
    private final boolean reverse;
    private final float density;
    private Camera camera;

    public Rotate3dAnimation(Context context, float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = depthZ;
        this.reverse = reverse;
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The Camera is made here because the framework calls initialize before any
        // transformation.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // A linear sweep: from 0 to 90 at interpolatedTime 0.5 gives 45 degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        // save/restore keeps each frame's translate and rotate from piling up on the camera.
        camera.save();
        // When reverse, depth goes from 0 to depthZ (the view recedes); otherwise from depthZ back
        // to 0.
        camera.translate(0, 0, depthZ * (reverse ? interpolatedTime : 1 - interpolatedTime));
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // the camera projects for a 160 dpi screen; scale the perspective terms to this one
        float[] values = new float[9];
        matrix.getValues(values);
        // Indices 6 and 7 are the perspective terms of the 3x3 matrix.
        values[6] /= density;
        values[7] /= density;
        matrix.setValues(values);
        // The pre and post translations make the turn happen about (centerX, centerY) rather than
        // the view's top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
