/*
 * Per-tag timing state for IMLog.logdTimeAvg: the last call time, total seconds and step count.
 */
package com.amap.api.im.util;

class LogInfo {
    String mTagName;
    long   mLastTime;
    double mTotalTime = 0;
    long   mStepCount = 0;
}
