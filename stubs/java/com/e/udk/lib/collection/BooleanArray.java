// Stand-in for the vendored collection utility: a fixed-size array of flags that counts its set ones.
package com.e.udk.lib.collection;

public class BooleanArray {
    private final boolean[] mValues;
    private int mTrueCount;

    public BooleanArray(int length) {
        mValues = new boolean[Math.max(0, length)];
    }

    /** Throws ArrayIndexOutOfBoundsException for an index outside [0, getLength()). */
    public void setValue(int index, boolean value) {
        if (mValues[index] != value) {
            mValues[index] = value;
            mTrueCount += value ? 1 : -1;
        }
    }

    public int countTrue() {
        return mTrueCount;
    }

    public int getLength() {
        return mValues.length;
    }
}
