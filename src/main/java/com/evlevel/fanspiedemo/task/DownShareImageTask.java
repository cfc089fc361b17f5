/*
 * Fetches an image over HTTP on a background thread and decodes it straight into a Bitmap, writing
 * nothing to disk. The address comes from the constructor; the arguments passed to execute are
 * ignored. On the UI thread the listener gets OnResponse when a Bitmap was produced and OnError
 * otherwise, both with the refresh flag set to true.
 */
package com.evlevel.fanspiedemo.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownShareImageTask extends AsyncTask<String, Void, Bitmap> {

    public interface OnResponseListener {
        void OnResponse(boolean refresh, Bitmap bitmap);

        void OnError(boolean refresh);
    }

    private OnResponseListener mResponseListener;
    private String imgUrl;

    public void setOnResponseListener(OnResponseListener responseListener) {
        mResponseListener = responseListener;
    }

    public DownShareImageTask(String url) {
        this.imgUrl = url;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        URL myImageUrl = null;
        Bitmap bitmap = null;
        try {
            myImageUrl = new URL(imgUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return bitmap;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myImageUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // decodeStream returns null when the bytes are not a decodable image, so such a
            // response ends in OnError just like a bad URL or an IOException.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The listener is used without a null check, so it must be set before the task completes.
        if (bitmap != null) {
            mResponseListener.OnResponse(true, bitmap);
        } else
            mResponseListener.OnError(true);

    }
}
