/*
 * Debug logger that writes through Android's Log.d only while the static debug flag is on, tagging
 * each entry with the caller's class and method taken from a fresh stack trace. Public logd
 * variants format a string, a Throwable or a byte buffer and pass a depth, so the frame chosen is
 * the caller's and not IMLog's own. logdTime and logdTimeAvg measure wall-clock gaps in seconds
 * between calls, and the latter keeps a running total and count per tag in a shared map.
 */
package com.amap.api.im.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class IMLog {
    private static final String MAP_TAG = "IMRender";

    /**
     * At 0, the first logdTime interval is measured from the epoch.
     */
    private static long gLastTime = 0; // 用于计算时间差
    private static boolean mDebug = false;
    /**
     * Maps each tag given to logdTimeAvg to its LogInfo; entries are created on first use and
     * kept.
     */
    private static Map gLogMap = new HashMap();

    public static boolean isDebug() {
        return mDebug;
    }

    public static void logd(String str) {
        // Depth 2 picks the frame of whoever called this method: frame 0 is logd(String, int) and
        // frame 1 is this method.
        logd(str, 2);
    }

    public static void logd(String str, int depth) {
        if (isDebug()) {
            // Element 0 of the trace is this method, so depth counts frames outward from here.
            Throwable ste = new Error();
            String stackInfo = ste.getStackTrace()[depth].toString();
            
            // For pkg.Foo.bar(Foo.java:42) this branch yields the tag .Foo.bar and the location
            // .Foo.bar(Foo.java:42), with the package stripped from both.
            String tagName = stackInfo.substring(0, stackInfo.lastIndexOf("("));
            int anonymousClassIdx = tagName.lastIndexOf("$");
            if (anonymousClassIdx < 0) {
                int index = tagName.lastIndexOf(".");
                String lineInfo = tagName.substring(index);
                tagName = tagName.substring(0, index);
                index = tagName.lastIndexOf(".");
                stackInfo = stackInfo.replace(tagName.substring(0, index), "");
                tagName = tagName.substring(index) + lineInfo;
            } else {
                // Both are cut at the same index because tagName is a prefix of stackInfo, e.g.
                // pkg.Foo$1.run(Foo.java:7) gives the tag $1.run and the location
                // $1.run(Foo.java:7).
                tagName = tagName.substring(anonymousClassIdx);
                stackInfo = stackInfo.substring(anonymousClassIdx);
            }
            
            Logd(tagName, str + "\t(" + stackInfo + ")");
        }
    }
    
    public static void logd(Throwable throwable) {
        if (isDebug()) {
            logd(throwable.getMessage(), 2);
            StringWriter sw = new StringWriter();  
            PrintWriter pw = new PrintWriter(sw);  
            throwable.printStackTrace(pw);
            logd(sw.toString(), 2);
        }
    }
    
    public static void logd(byte[] buf) {
        // Hex-dumps at most the first 1024 bytes while the bracketed count shows the full length,
        // e.g. {1, -1} logs [2]:01 FF.
        if (isDebug()) {
            if (buf != null && buf.length != 0) {
                int msgLen = 1024;
                StringBuilder str = new StringBuilder();
                int i = 0;
                for (i = 0; i < buf.length; i++) {
                    if (i >= msgLen) {
                        break;
                    }
                    str.append(String.format("%02X ", buf[i] & 0xFF));
                }
                // The buffer is non-empty here, so there is always a trailing space to trim.
                str.setLength(str.length() - 1);
                logd("[" + buf.length + "]:" + str, 2);
            } else {
                logd("buf=" + buf, 2);
            }
        }
    }

    static void Logd(String tagName, String message) {
        // Adds the IMRender: prefix unless the tag already contains it, so every entry shares that
        // filterable tag.
        if ((tagName.indexOf(MAP_TAG)) < 0) {
            tagName = MAP_TAG + ":" + tagName;
        }
        Log.d(tagName, message);
    }
    
    public static void logdcaller() {
        if (isDebug()) {
            // Prints the whole current stack through printStackTrace, which writes to standard
            // error rather than Log.d.
            new Error().printStackTrace();
        }
    }

    public static void logdcaller(String tag) {
        if (isDebug()) {
            // The first entry is tagged with the caller of logdcaller, the second with the frame
            // one level further out.
            logd(tag, 2);
            logd("Caller " + tag, 3);
        }
    }

    public static void logdTime(String msgText) {
        // gLastTime is updated even while debug is off, so each interval runs from the previous
        // call.
        long curTime = System.currentTimeMillis();
        double dTime = (curTime - gLastTime) / 1000.0;
        gLastTime = curTime;
        logd("-> diffTime:" + dTime + ", msg:" + msgText, 2);
    }

    public static void logdTimeAvg(String tagName) {
        long curTime = System.currentTimeMillis();
        
        // A new tag starts timing now, so its first interval is 0 with step 1. Calls 2 s and then
        // 3 s later give totals of 2 and 5 over 2 and 3 steps, averages 1.0 and about 1.67.
        LogInfo logInfo = (LogInfo) gLogMap.get(tagName);
        if (logInfo == null) {
            logInfo = new LogInfo();
            logInfo.mTagName = tagName;
            logInfo.mLastTime = curTime;
            gLogMap.put(tagName, logInfo);
        }
        logInfo.mStepCount++;
        double dTime = (curTime - logInfo.mLastTime) / 1000.0;
        logInfo.mTotalTime += dTime;
        
        logInfo.mLastTime = curTime;
        String msg = "-> tag:" + tagName + ", diffTime:" + dTime + ", " + logInfo.mTotalTime + 
                ", " + logInfo.mStepCount + ", " + logInfo.mTotalTime / logInfo.mStepCount;
        logd(msg, 2);
    }

    public static void setDebug(boolean isDebug) {
        IMLog.mDebug = isDebug;
    }
}
