/*
 * Saves the thumbnail whose address TieTieFrameDataInfo.getThumb_path returns. The bytes are
 * copied unchanged into a timestamp-named .jpg under the Base.downloadDir(10) folder on external
 * storage, and Helper then registers the file with the system album. The outer class wraps a
 * private AsyncTask that it builds in the constructor and starts in taskExecute, and the Boolean
 * outcome goes to OnResponse on the UI thread. No connection, a folder that still does not exist
 * after the create call, or any exception on the way all give false.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.evlevel.fanspiedemo.data.TieTieFrameDataInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadTieTieFrameTask {

    private MainTask mTask;
    private OnResponseListener mResponseListener;

    /**
     * info is read only when the task runs, so its thumbnail path must be set by then.
     */
    public DownloadTieTieFrameTask(Context mContext, TieTieFrameDataInfo info) {
        mTask = new MainTask(mContext, info);
    }

    public void taskExecute() {
        if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
            // A finished task cannot be executed again, so each download needs a new wrapper.
            mTask.execute();
        }
    }

    public void cancel(boolean mayInterruptIfRunning) {
        mTask.cancel(mayInterruptIfRunning);
    }

    public AsyncTask.Status getStatus() {
        return mTask.getStatus();
    }

    public interface OnResponseListener {
        void OnResponse(Boolean result);

        void OnError(String result);
    }

    public void setOnResponseListener(OnResponseListener responseListener) {
        mResponseListener = responseListener;
    }

    private class MainTask extends AsyncTask<String, Integer, Boolean> {

        private Context mContext;
        private TieTieFrameDataInfo mInfo;

        private String errorMsg;
        private String filePath;

        public MainTask(Context context, TieTieFrameDataInfo info) {
            mContext = context;
            mInfo = info;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean isSuccess = false;

            if (Helper.checkConnection(mContext)) {
                try {
                    URL url = new URL(mInfo.getThumb_path());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoOutput(false);
                    conn.connect();

                    // 获取文件大小
                    conn.getContentLength();

                    // 创建文件夹
                    Helper.checkAndCreateDirectory(Environment.getExternalStorageDirectory() + Base.downloadDir(10));
                    File fileDir = new File(Environment.getExternalStorageDirectory() + Base.downloadDir(10));
                    if (fileDir != null && fileDir.exists()) {
                        // With second-resolution names, two frames saved in the same second share
                        // a path, and the later write replaces the earlier.
                        filePath = fileDir.getPath() + "/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
                        File file = new File(filePath);
                        FileOutputStream fileOutput = new FileOutputStream(file);

                        // 下载图片
                        InputStream in = conn.getInputStream();
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        long total = 0;
                        // The loop keeps whatever encoding the server sent, even though the name
                        // ends in .jpg, because nothing is decoded or recompressed.
                        while ((len = in.read(buffer)) > 0) {
                            total += len; // 总共下载的大小
                            fileOutput.write(buffer, 0, len);
                        }

                        in.close();
                        fileOutput.close();

                        // 刷新系统相册
                        Helper.updateFileForSysAlbum(mContext, filePath);

                        isSuccess = true;
                    } else {
                        // Skips the album update and reports false when the folder could not be
                        // made.
                        return false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return isSuccess;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            // The listener must be set before completion; success and failure both arrive through
            // this one call.
            mResponseListener.OnResponse(result);
        }

    }

}
