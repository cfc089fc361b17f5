// Stand-in for Fresco's GenericDraweeHierarchy (not served): how a drawee view draws its picture (here: its rounding).
package com.facebook.drawee.generic;

public class GenericDraweeHierarchy {

    private RoundingParams mRoundingParams;

    public void setRoundingParams(RoundingParams roundingParams) {
        mRoundingParams = roundingParams;
    }

    public RoundingParams getRoundingParams() {
        return mRoundingParams;
    }
}
