/*
 * Runs CommonUtilsClass.getServerResponse for one URL on a background thread and hands the result
 * to the listener on the UI thread in onPostExecute. When no network reports connected, the
 * no-internet string resource is returned in place of a reply. Listeners compare against that
 * string, and a null result means the request failed.
 */
package com.seldanix.grouponclone.utils;

import android.app.Activity;
import android.os.AsyncTask;

import com.seldanix.grouponclone.R;

public class LoadingTask extends AsyncTask<String, Void, String> {
    boolean error = false;
    String progressValue = null;
    CommonUtilsClass commonutils;

    /**
     * Listener notified with the server response when the task finishes
     **/
    private LoadingTaskFinishedListener finishedListener;

    private Activity con;

    public LoadingTask(final LoadingTaskFinishedListener finishedListener,
                       final Activity con) {
        this.con = con;
        this.finishedListener = finishedListener;
        this.commonutils = new CommonUtilsClass();
    }

    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
        // Called even for null, so every listener must handle a failed request.
        finishedListener.onTaskFinished(result);

    }

    public interface LoadingTaskFinishedListener {
        void onTaskFinished(String result);
    }

    String value;
    boolean responseNull;

    @Override
    protected String doInBackground(final String... urls) {
        // Only the first URL is used; any others passed to execute are ignored.
        if (CommonUtilsClass.isNetConnected(con)) {
            value = CommonUtilsClass.getServerResponse(urls[0]);
            return value;
        }
        return con.getResources().getString(R.string.noInternetConnectivity);
    }
}
