// Replacement for the app platform's stopwatch, which this module cannot have.
package com.lorlanex.android.platform.utils;

import android.os.SystemClock;

/**
 * Counts the milliseconds spent between start and pause. A new timer is paused until started.
 */
public class HqTimer {
    private long mCounted;
    private long mStartedAt;
    private boolean mPaused = true;

    public void start() {
        if (mPaused) {
            mStartedAt = SystemClock.elapsedRealtime();
            mPaused = false;
        }
    }

    public void pause() {
        if (!mPaused) {
            mCounted += SystemClock.elapsedRealtime() - mStartedAt;
            mPaused = true;
        }
    }

    public boolean isTimerPaused() {
        return mPaused;
    }

    public void reset() {
        mCounted = 0;
        mStartedAt = SystemClock.elapsedRealtime();
    }

    public void cancel() {
        pause();
    }

    public long getTime() {
        return mPaused ? mCounted : mCounted + SystemClock.elapsedRealtime() - mStartedAt;
    }
}
