/*
 * Performs one blocking HTTP GET for either a map-data download or a route-planning request, as
 * chosen by TaskType. fetch reads the whole body into memory, reporting download progress back to
 * the owning DownloadTask as it goes. handleResponse then decides success from the content type or
 * from the JSON route status. Failures become status codes in one of two fields: fetch's own
 * failures are mapped through mapError, and server error text through parseErrorCode. After fetch
 * returns, callers read the outcome through getDownloadStatus or getRouteStatus and getData.
 */
package com.amap.api.im.route;

import android.os.AsyncTask;

import com.amap.api.im.listener.DownloadStatusCode;
import com.amap.api.im.listener.RoutePLanningStatus;
import com.amap.api.im.util.IMLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DataFetcher {

    /**
     * Connect timeout in ms. It is static, so setTimeout changes it for every fetcher. The read
     * timeout is set separately in fetch.
     */
    private static int timeout = 20 * 1000;// default 20 seconds
    /**
     * Both statuses start as NETWORK_ERROR and keep that value unless a step of fetch overwrites
     * them.
     */
    private DownloadStatusCode downloadStatus = DownloadStatusCode.NETWORK_ERROR;
    private RoutePLanningStatus routeStatus = RoutePLanningStatus.NETWORK_ERROR;
    /**
     * The owning task; for RENDER it must be a DownloadTask, since reportProgress casts it.
     */
    private AsyncTask task = null;
    private byte[] data = null;
    private TaskType type;

    public DataFetcher(AsyncTask task, TaskType type) {
        this.task = task;
        this.type = type;
    }

    private void reportProgress(float percent) {
        if (type == TaskType.RENDER) {
            ((DownloadTask)task).reportProgress(percent);
        }
    }

    public static void setTimeout(int millis) {
        timeout = millis;
    }

    /**
     * Reached only after handleResponse accepted the body. Marks the matching status as success;
     * an empty body is stored as null, which DownloadTask then reports as NETWORK_ERROR despite
     * the success code.
     */
    private void storeData(byte[] buffer) {
        if (type == TaskType.RENDER) {
            downloadStatus = DownloadStatusCode.DOWNLOAD_SUCCESS;
        } else if (type == TaskType.ROUTE_PLANNING) {
            routeStatus = RoutePLanningStatus.PLANNING_SUCCESS;
        }
        if (buffer.length == 0) {
            data = null;
        } else {
            data = buffer;
        }
    }

    /**
     * The String parameter is the Content-Type and shadows the type field, which is read as
     * this.type. A download succeeds only on an octet-stream content type, and any other body is
     * parsed as error text. A route response succeeds only if it contains a route array whose
     * first entry has status 0.
     */
    private boolean handleResponse(ByteArrayOutputStream output, String type) {
        boolean ret = false;
        if (this.type == TaskType.RENDER) {
            if (type.contains("application/octet-stream")) {
                ret = true;
            } else {
                mapDownloadError(parseErrorCode(output.toString()));
            }
        } else if (this.type == TaskType.ROUTE_PLANNING) {
            IMLog.logd("#######type:" + type
                    + ", content:" + output.toString());
            String str = output.toString();
            if (isRouteResponse(str)) {
                String status = extractStatus(str);
                if (checkPlanningStatus(status)) {
                    ret = true;
                }
            } else {
                mapRouteError(parseErrorCode(str));
            }
        }
        return ret;
    }

    /**
     * Maps codes from parseErrorCode (101–109) and fetch's own codes (1 bad URL, 2 connection
     * failure, 3 non-200 reply) to download statuses; unmatched codes leave downloadStatus
     * unchanged.
     */
    private void mapDownloadError(int err) {
        /*101 key invalid;
        *102 server not available
        *103 server response error
        *104 insufficient privileges
        *107 unknown error;
        *106, invalid params
        *105 over_quota
        *108 now_is_the_latest_data
        *109 NO_AVAILABLE_DATA*/
        switch (err) {
            case 101:
                downloadStatus = DownloadStatusCode.LBS_KEY_ERROR;
                break;
            case 102:
                downloadStatus = DownloadStatusCode.SERVICE_NO_RESPONSE;
                break;
            case 103:
                downloadStatus = DownloadStatusCode.SERVICE_NO_RESPONSE;
                break;
            case 104:
                downloadStatus = DownloadStatusCode.SERVICE_NO_RESPONSE;
                break;
            case 105:
                downloadStatus = DownloadStatusCode.SERVICE_NO_RESPONSE;
                break;
            case 106:
                downloadStatus = DownloadStatusCode.SERVICE_NO_RESPONSE;
                break;
            case 107:
                downloadStatus = DownloadStatusCode.SERVICE_NO_RESPONSE;
                break;
            case 108:
                downloadStatus = DownloadStatusCode.SERVICE_NO_RESPONSE;
                break;
            case 109:
                downloadStatus = DownloadStatusCode.SERVICE_NO_RESPONSE;
                break;
            case 1:
                downloadStatus = DownloadStatusCode.LBS_KEY_ERROR;
                break;
            case 2:
                downloadStatus = DownloadStatusCode.NETWORK_ERROR;
                break;
            case 3:
                downloadStatus = DownloadStatusCode.SERVICE_NO_RESPONSE;
                break;
            case 4:
                downloadStatus = DownloadStatusCode.SERVICE_NO_RESPONSE;
                break;
            default:
                break;
        }
    }

    /**
     * Plain substring test, not a JSON parse; extractStatus does the parsing afterwards.
     */
    private boolean isRouteResponse(String source) {
        boolean ret = false;
        if (source.contains("{\"route\":")) {
            ret = true;
        }
        return ret;
    }

    /**
     * Reads route[0].status and turns it into a string, so a numeric 0 becomes "0". Returns "-1"
     * when the field is absent or the JSON cannot be parsed.
     */
    private String extractStatus(String source) {
        String status = "-1";
        try {
            JSONObject jsonObject = (JSONObject) new JSONTokener(source).nextValue();
            JSONArray array = jsonObject.getJSONArray("route");
            JSONObject obj = (JSONObject)array.opt(0);
            if (obj.has("status")) {
                status = "" + obj.get("status");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Route counterpart of mapDownloadError: 106 and 107 get their own statuses, and 108, 109 or
     * any other unmatched code leaves routeStatus unchanged.
     */
    private void mapRouteError(int err) {
        /*101 KEY_INVALID;
         *102 SERVICE_NOT_AVAILABLE
         *103 SERVICE_RESPONSE_ERROR
         *104 INSUFFICIENT_PRIVILEGES
         *107 UNKNOWN_ERROR;
         *106, INVALID_PARAMS
         *105 OVER_QUOTA*/
        switch (err) {
            case 101:
                routeStatus = RoutePLanningStatus.LBS_KEY_ERROR;
                break;
            case 102:
                routeStatus = RoutePLanningStatus.SERVICE_NO_RESPONSE;
                break;
            case 103:
                routeStatus = RoutePLanningStatus.SERVICE_NO_RESPONSE;
                break;
            case 104:
                routeStatus = RoutePLanningStatus.SERVICE_NO_RESPONSE;
                break;
            case 105:
                routeStatus = RoutePLanningStatus.SERVICE_NO_RESPONSE;
                break;
            case 106:
                routeStatus = RoutePLanningStatus.PARAM_ERROR;
                break;
            case 107:
                routeStatus = RoutePLanningStatus.UNKNOW_ERROR;
                break;
            case 1:
                routeStatus = RoutePLanningStatus.REQUEST_ERROR;
                break;
            case 2:
                routeStatus = RoutePLanningStatus.NETWORK_ERROR;
                break;
            case 3:
                routeStatus = RoutePLanningStatus.SERVICE_NO_RESPONSE;
                break;
            case 4:
                routeStatus = RoutePLanningStatus.SERVICE_NO_RESPONSE;
                break;
        }
    }

    public static int getTimeout() {
        return timeout;
    }

    /**
     * Checks the tokens in order and returns the code of the first one found; text matching none
     * of them yields 107. E.g. a body containing OVER_QUOTA gives 105, which mapDownloadError
     * turns into SERVICE_NO_RESPONSE.
     */
    private int parseErrorCode(String description) {
        IMLog.logd("#######" + description);
        int ret = 107;
        if (description.contains("INVALID_USER_KEY")) {
            ret = 101;
        } else if (description.contains("SERVICE_NOT_AVAILBALE")) {
            ret = 102;
        } else if (description.contains("SERVICE_RESPONSE_ERROR")) {
            ret = 103;
        } else if (description.contains("INSUFFICIENT_PRIVILEGES")) {
            ret = 104;
        } else if (description.contains("OVER_QUOTA")) {
            ret = 105;
        } else if (description.contains("INVALID_PARAMS")) {
            ret = 106;
        } else if (description.contains("UNKNOWN_ERROR")) {
            ret = 107;
        } else if (description.contains("NOW_IS_THE_LATEST_DATA")) {
            ret = 108;
        } else if (description.contains("NO_AVAILABLE_DATA")) {
            ret = 109;
        }
        return ret;
    }

    /**
     * Sends fetch's own failure codes to the mapper for this fetcher's task type.
     */
    private void mapError(int err) {
        if (type == TaskType.RENDER) {
            mapDownloadError(err);
        } else if (type == TaskType.ROUTE_PLANNING) {
            mapRouteError(err);
        }
    }

    /**
     * Only "0" succeeds; every other status, including the "-1" from extractStatus and values not
     * listed, sets a failure status and returns false.
     */
    private boolean checkPlanningStatus(String status) {
        boolean ret = false;
        if (status.equals("0")) {
            routeStatus = RoutePLanningStatus.PLANNING_SUCCESS;
            ret = true;
        } else if (status.equals("2")) {
            routeStatus = RoutePLanningStatus.UNKNOW_ERROR;
        } else if (status.equals("3")) {
            routeStatus = RoutePLanningStatus.START_ERROR;
        } else if (status.equals("4")) {
            routeStatus = RoutePLanningStatus.STOP_ERROR;
        } else if (status.equals("6")) {
            routeStatus = RoutePLanningStatus.NOT_CURRENT_BUILDING;
        } else if (status.equals("7")) {
            routeStatus = RoutePLanningStatus.SERVICE_NO_RESPONSE;
        } else if (status.equals("8")) {
            routeStatus = RoutePLanningStatus.START_EQUALS_STOP;
        } else if (status.equals("9")) {
            routeStatus = RoutePLanningStatus.PARAM_ERROR;
        } else if (status.equals("10")) {
            routeStatus = RoutePLanningStatus.SPATIAL_ERROR;
        } else if (status.equals("11")) {
            routeStatus = RoutePLanningStatus.LINK_FILE_ERROR;
        } else if (status.equals("12")) {
            routeStatus = RoutePLanningStatus.LINK_TRANSLATE_ERROR;
        } else if (status.equals("-1")) {
            routeStatus = RoutePLanningStatus.UNKNOW_ERROR;
        } else {
            routeStatus = RoutePLanningStatus.UNKNOW_ERROR;
        }
        return ret;
    }

    public DownloadStatusCode getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * fetch data from url
     *
     * @param url
     */
    public void fetch(String url) {
        IMLog.logd( "#######url:" + url);
        URL fetchURL = null;
        try {
            fetchURL = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // A malformed URL leaves fetchURL null and is reported as code 1 before any connection is
        // made.
        if (fetchURL == null) {
            mapError(1);
            return;
        }
        HttpURLConnection connection = null;
        int responseCode = 0;
        int total = 0;
        String type = "";
        try {
            connection = (HttpURLConnection) fetchURL.openConnection();
            // A timeout of zero or less leaves the connection's default connect timeout in place.
            if (timeout > 0) {
                connection.setConnectTimeout(timeout);
            }
            connection.setReadTimeout(5000);//ms
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Connection", "Keep-Alive");

            // getResponseCode sends the request; an IOException here or while opening the
            // connection is reported as code 2.
            responseCode = connection.getResponseCode();
            // Content-Length, or -1 when the server does not send it, in which case the progress
            // ratio below is negative.
            total = connection.getContentLength();
            type = connection.getContentType();
        } catch (IOException e) {
            e.printStackTrace();
            if (connection != null) {
                connection.disconnect();
            }
            mapError(2);
            return;
        }

        if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = null;
            try {
                inputStream = connection.getInputStream();
                BufferedInputStream inputStream1 = new BufferedInputStream(inputStream);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Reads in 512-byte chunks, accumulating the whole body in memory before it is
                // checked.
                byte[] tempData = new byte[1024 / 2];//0.5k
                int bytes = 0;
                while ((bytes = inputStream1.read(tempData)) != -1) {
                    byteArrayOutputStream.write(tempData, 0, bytes);
                    // report progress
                    int writed = byteArrayOutputStream.size();
                    // Fraction of the body received so far; e.g. 1024 of 4096 bytes gives 0.25.
                    float percent = (float)writed / (float)total;
                    reportProgress(percent);
                }
                // A rejected body has already set its error status in handleResponse; returning
                // here still runs the finally block.
                if (!handleResponse(byteArrayOutputStream, type)) {
                    return;
                }
                storeData(byteArrayOutputStream.toByteArray());
            } catch (IOException e) {
                // A read failure stores no data and leaves the status fields as they were.
                e.printStackTrace();
            } finally {
                connection.disconnect();
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Any HTTP status other than 200 is reported as code 3.
            mapError(3);
        }
    }

    public RoutePLanningStatus getRouteStatus() {
        return routeStatus;
    }

    public byte[] getData() {
        return data;
    }
}
