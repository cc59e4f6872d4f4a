/*
 * Sends usage events through a ContentResolver.call to Constants.BASE_URI with method
 * "REPORT_DATA". The authority string is passed as the call argument, and a Bundle carries a JSON
 * "eventMsg". The send methods run on the caller's thread. reportIsLive and reportMetaData hand
 * work to one shared single-thread executor, so queued reports run one at a time, in submission
 * order. Every exception while building or sending a report is caught and logged.
 */
package com.hihonor.mcs.media.datacenter.livephoto;

import app.dispatch.DispatchTask;


import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ReportToBigDataUtils {
    private static final String TAG = "MDC_ReportToBigDataUtils";

    /**
     * One worker thread serializes every queued report and keeps reporting off the caller's
     * thread.
     */
    private static final ExecutorService SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();

    public static void sendMetaReport(Context context, LivePhoto livePhoto, String interfaceName, String authority) {
        doReportMetaData(context, livePhoto, interfaceName, authority);
    }

    /**
     * The count is stored under the JSON key "count".
     */
    public static void sendIsLiveReport(Context context, int count, String authority) {
        doReportIsLive(context, count, authority);
    }

    private static void doReportIsLive(Context context, int isLive, String authority) {
        try {
            JSONObject json = new JSONObject();
            json.put("callingAppPkg", context.getPackageName());//上报调用方包名
            json.put("count", isLive);

            Bundle out = new Bundle();
            out.putString("eventMsg", json.toString());
            context.getContentResolver().call(Constants.BASE_URI, "REPORT_DATA", authority, out);
        } catch (Exception e) {
            Log.e(TAG, "call error:" + e.getMessage());
        }
    }

    private static void doReportMetaData(Context context, LivePhoto livePhoto, String interfaceName, String authority) {
        try {
            JSONObject json = new JSONObject();
            json.put("callingAppPkg", context.getPackageName());//上报调用方包名
            // With a null livePhoto, only the package name and interface name are sent.
            if (livePhoto != null) {
                json.put("liveStart", livePhoto.getStart()); //上报动态片起始时间
                json.put("liveDuration", livePhoto.getDuration()); //上报视频时长
            }
            json.put("interfaceName", interfaceName); //上报数据接口名
            Bundle out = new Bundle();
            out.putString("eventMsg", json.toString());
            context.getContentResolver().call(Constants.BASE_URI, "REPORT_DATA", authority, out);
        } catch (Exception e) {
            Log.e(TAG, "reportMetaData error:" + e.getMessage());
        }
    }

    public static void reportIsLive(Context context, String authority, int isLive) {
        // A null context is dropped here. The synchronous send methods instead fail inside their
        // try block, and the exception is logged.
        if (context == null) {
            return;
        }
        SINGLE_THREAD_EXECUTOR.execute(() -> doReportIsLive(context, isLive, authority));
    }


    public static void reportMetaData(Context context, String interfaceName, String authority, LivePhoto livePhoto) {
        if (context == null) {
            return;
        }
        SINGLE_THREAD_EXECUTOR.execute(new DispatchTask(context, livePhoto, authority, interfaceName, 12));
    }
}
