/*
 * Runs one building's map-data download as an AsyncTask. doInBackground builds the request URL
 * from the version argument and has a DataFetcher fetch it. The fetcher pushes progress back
 * through reportProgress. onPostExecute reads the fetcher's status and data, hands the bytes to
 * the native parser and notifies the listener. State moves from WAITING to PROCESSING on start and
 * to COMPLETE on finish or cancel, which DownloadManager uses to prune the task.
 */
package com.amap.api.im.route;

import android.content.Context;
import android.os.AsyncTask;

import com.amap.api.im.listener.DownloadStatusCode;
import com.amap.api.im.listener.IMDataDownloadListener;
import com.amap.api.im.mapcore.IMJniWrapper;

public class DownloadTask extends AsyncTask<String, Float, String> {

    private String buildingId = "";
    private IMDataDownloadListener listener = null;
    private DataFetcher fetcher = null;
    private DownloadStatus state;
    private Context context = null;
    private boolean parseOnSuccess = false;

    public DownloadTask(Context context, String buildingId, IMDataDownloadListener listener) {
        this.context = context;
        this.buildingId = buildingId;
        this.fetcher = new DataFetcher(this, TaskType.RENDER);
        this.listener = listener;
        this.state = DownloadStatus.WAITING;
    }

    public String getBuildingId() {
        return buildingId;
    }

    @Override
    protected String doInBackground(String... params) {
        UrlBuilder builder = new UrlBuilder(this.context);
        builder.setBuildingId(buildingId);
        // params[0] is the data version supplied by DownloadManager, so at least one argument must
        // be passed to execute.
        builder.setVersion(params[0]);
        String url = builder.buildUrl();
        // Blocks until the request finishes; the outcome is read from the fetcher in
        // onPostExecute, so the returned result is always null.
        fetcher.fetch(url);
        return null;
    }

    /**
     * Called by DataFetcher on the background thread; publishProgress delivers the value to
     * onProgressUpdate on the main thread.
     */
    public void reportProgress(float percent) {
        this.publishProgress(percent);
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        super.onProgressUpdate(values);
        if (listener != null) {
            listener.onDownloadProgress(buildingId, values[0]);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        state = DownloadStatus.COMPLETE;
        DownloadStatusCode code = fetcher.getDownloadStatus();
        byte[] buffer = fetcher.getData();
        // Success needs both the status and a non-null buffer; an empty body keeps the success
        // code with no data and is reported below as NETWORK_ERROR.
        if (code == DownloadStatusCode.DOWNLOAD_SUCCESS && buffer != null) {
            IMJniWrapper.jniParseBuildingData(buffer, parseOnSuccess);
            if (listener != null) {
                listener.onDownloadSuccess(buildingId);
            }
        } else {
            if (code == DownloadStatusCode.DOWNLOAD_SUCCESS) {
                code = DownloadStatusCode.NETWORK_ERROR;
            }
            if (listener != null) {
                listener.onDownloadFailure(buildingId, code);
            }
            // On failure the task drops its fetcher, listener and context; on success it keeps
            // them.
            fetcher = null;
            listener = null;
            context = null;
        }
    }

    public void setParseOnSuccess(boolean parseOnSuccess) {
        this.parseOnSuccess = parseOnSuccess;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        state = DownloadStatus.PROCESSING;
    }

    public DownloadStatus getState() {
        return state;
    }

    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);
        state = DownloadStatus.COMPLETE;
    }
}
