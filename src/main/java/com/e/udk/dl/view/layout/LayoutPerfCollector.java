/*
 * Accumulates, per phase, the nanoseconds between each mark call and the matching acc call, along
 * with the number of such passes. The first acc of a whole draw sends all four totals to
 * DLPerfTracker and freezes any further accumulation.
 */
package com.e.udk.dl.view.layout;

import android.view.View;

import com.e.udk.dl.utils.DLPerfTracker;
import com.e.udk.stat.BizExtra;

/**
 * Times measure, layout and draw of a root native view, and reports the totals once, after the
 * first complete draw.
 */
public class LayoutPerfCollector {

    private static final int MEASURE = 0;
    private static final int LAYOUT = 1;
    private static final int DRAW = 2;
    // children's draw, nested inside the whole draw
    private static final int DISPATCH_DRAW = 3;

    /**
     * Event id per phase, in the same order as the phase constants, because report sends mCost[i]
     * and mCount[i] under EVENT_IDS[i].
     */
    private static final int[] EVENT_IDS = {2230131, 2230132, 2230133, 2230134};

    private final BizExtra mBizExtra;
    /**
     * Start time of the pass in progress for each phase; each mark overwrites it.
     */
    private final long[] mStart = new long[4];
    private final long[] mCost = new long[4];
    private final int[] mCount = new int[4];
    private boolean mReported = false;

    public LayoutPerfCollector(View view, BizExtra bizExtra) {
        mBizExtra = bizExtra;
    }

    public void markMeasureStartTime() {
        mark(MEASURE);
    }

    public void accMeasureTime() {
        acc(MEASURE);
    }

    public void markLayoutStartTime() {
        mark(LAYOUT);
    }

    public void accLayoutTime() {
        acc(LAYOUT);
    }

    public void markDrawStartTime(boolean wholeDraw) {
        mark(wholeDraw ? DRAW : DISPATCH_DRAW);
    }

    public void accDrawTime(boolean wholeDraw) {
        // The whole draw's own time is added before report runs, so the draw that triggers the
        // report is counted in its totals.
        acc(wholeDraw ? DRAW : DISPATCH_DRAW);
        if (wholeDraw) {
            report();
        }
    }

    private void mark(int phase) {
        mStart[phase] = System.nanoTime();
    }

    private void acc(int phase) {
        // Once the report has gone out, later passes are neither timed nor counted.
        if (mReported) {
            return;
        }
        mCost[phase] += System.nanoTime() - mStart[phase];
        mCount[phase]++;
    }

    private void report() {
        if (mReported) {
            return;
        }
        // The flag is set first, so any later whole draw returns above and the totals are sent
        // only once.
        mReported = true;
        // cost in ms, n = passes of the phase
        for (int i = 0; i < EVENT_IDS.length; i++) {
            // Integer division truncates, so 2,500,000 ns of measuring is sent as 2 ms.
            DLPerfTracker.track(EVENT_IDS[i], mCost[i] / 1000000, mCount[i], mBizExtra);
        }
    }
}
