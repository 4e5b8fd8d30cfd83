/*
 * Starts map-data downloads for buildings on a shared pool of three threads. At most one waiting
 * or running DownloadTask is kept per building ID. Finished tasks are pruned whenever a new
 * download is checked, so a building can be fetched again once its earlier task has reached
 * COMPLETE.
 */
package com.amap.api.im.route;

import android.content.Context;

import com.amap.api.im.listener.IMDataDownloadListener;
import com.amap.api.im.mapcore.IMJniWrapper;
import com.amap.api.im.util.IMLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class DownloadManager {

    private boolean enabled = false;
    private int poolSize = 3;
    private final ScheduledExecutorService executor;
    private List<DownloadTask> tasks;

    public DownloadManager() {
        executor = Executors.newScheduledThreadPool(poolSize);
        tasks = new ArrayList<DownloadTask>();
    }

    /**
     * Prunes completed tasks first, so only waiting or running tasks block a new request for the
     * same building.
     */
    private synchronized boolean hasTask(String buildingId) {
        removeCompleted();
        boolean hasTask = false;
        for (DownloadTask task : tasks) {
            if (task.getBuildingId().equals(buildingId)) {
                hasTask = true;
                break;
            }
        }
        return hasTask;
    }

    private synchronized void removeCompleted() {
        List<DownloadTask> completedTasks = new ArrayList<DownloadTask>();
        for (DownloadTask task : tasks) {
            if (task.getState() == DownloadStatus.COMPLETE) {
                completedTasks.add(task);
                IMLog.logd("####### remove task:" + task.getBuildingId());
            }
        }
        tasks.removeAll(completedTasks);
    }

    public void startDownload(Context context, String buildingId, IMDataDownloadListener listener) {
        if (!hasTask(buildingId)) {
            // The building's current data version from the native layer is passed as the task's
            // first argument, which DownloadTask puts into the request URL.
            String version = String.valueOf(IMJniWrapper.jniGetBuildingDataVersion(buildingId));
            DownloadTask task = new DownloadTask(context, buildingId, listener);
            // The enabled flag is copied at start, so later setEnabled calls do not affect tasks
            // already created.
            task.setParseOnSuccess(enabled);
            tasks.add(task);
            task.executeOnExecutor(executor, version);
            IMLog.logd( "####### executeOnExecutor:" + buildingId);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
