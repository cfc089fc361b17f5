// Stand-in for Fresco's RoundingParams (not served): the corner radii or circle a drawee view clips its picture to.
package com.facebook.drawee.generic;

public class RoundingParams {

    private final float[] mRadii = new float[8];
    private boolean mRoundAsCircle;

    public static RoundingParams fromCornersRadius(float radius) {
        RoundingParams p = new RoundingParams();
        p.setCornersRadii(radius, radius, radius, radius);
        return p;
    }

    /** Radii in px, clockwise from the top left corner. */
    public RoundingParams setCornersRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        float[] r = {topLeft, topRight, bottomRight, bottomLeft};
        for (int i = 0; i < 8; i++) mRadii[i] = r[i / 2];
        return this;
    }

    public RoundingParams setRoundAsCircle(boolean roundAsCircle) {
        mRoundAsCircle = roundAsCircle;
        return this;
    }

    /** Pairs of x and y radii as Path.addRoundRect takes them. */
    public float[] getCornersRadii() {
        return mRadii;
    }

    public boolean getRoundAsCircle() {
        return mRoundAsCircle;
    }
}
