/*
 * Fills list rows, where each row shows up to three template items (image, caption and cover
 * label) taken from one listObj. For each item, getView checks whether the item's full image is
 * already in the download directory on external storage. If it is missing, the cover shows a
 * download label, and a tap starts DownloadBitMapTask, which writes percent progress into that
 * cover. If it is present, a tap opens EditActivity with the local path and a "from" marker.
 * checkFile deletes files that do not decode, so getView and the click handler both treat them as
 * absent.
 */
package com.evlevel.fanspiedemo.tucaoapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bitmapfun.util.ImageResizer;
import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ListviewAdapter extends BaseAdapter {
    /**
     * Each listObj's item list must hold at most three entries, because the holder only has view
     * slots 0 to 2.
     */
    public ArrayList<listObj> list_arr = new ArrayList<listObj>();
    public Context mContext;
    public Context context;
    private Drawable mDefaultDrawable;
    private String from;
    /**
     * Every local image path is built as rootDir + Base.downloadDir(1) + "/" + name, in getView,
     * in the click handler and in the download task alike.
     */
    private File rootDir = Environment.getExternalStorageDirectory();

    public ListviewAdapter(Context context, String from) {
        mContext = context;
        this.from = from;
        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
        // The directory is created up front so later existence checks and FileOutputStream writes
        // have a parent folder.
        Helper.checkAndCreateDirectory(rootDir + Base.downloadDir(1));
    }

    @Override
    public int getCount() {
        return list_arr.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list_arr.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * The adapter keeps the caller's list object itself, and getCount reads it on each call; no
     * change notification is sent from here.
     */
    public void addData(ArrayList<listObj> _list) {
        this.list_arr = _list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final listObj lo = list_arr.get(position);
        final ViewHolder holder;
        // On first use the row is inflated and its views are cached in the holder in slot order
        // left, middle, right. Recycled rows get the same holder back from the tag.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_view, null);
            holder.view_linear = (LinearLayout) convertView.findViewById(R.id.view_linear);
            holder.lv_arr.add(0, (LinearLayout) convertView.findViewById(R.id.left_template_item_linear));
            holder.lv_arr.add(1, (LinearLayout) convertView.findViewById(R.id.middle_template_item_linear));
            holder.lv_arr.add(2, (LinearLayout) convertView.findViewById(R.id.right_template_item_linear));
            holder.lv_iv_arr.add(0, (ImageView) convertView.findViewById(R.id.left_template_item_image));
            holder.lv_iv_arr.add(1, (ImageView) convertView.findViewById(R.id.middle_template_item_image));
            holder.lv_iv_arr.add(2, (ImageView) convertView.findViewById(R.id.right_template_item_image));
            holder.lv_tv_arr.add(0, (TextView) convertView.findViewById(R.id.left_template_item_text));
            holder.lv_tv_arr.add(1, (TextView) convertView.findViewById(R.id.middle_template_item_text));
            holder.lv_tv_arr.add(2, (TextView) convertView.findViewById(R.id.right_template_item_text));
            holder.lv_tv_cover.add(0, (TextView) convertView.findViewById(R.id.left_template_item_cover));
            holder.lv_tv_cover.add(1, (TextView) convertView.findViewById(R.id.middle_template_item_cover));
            holder.lv_tv_cover.add(2, (TextView) convertView.findViewById(R.id.right_template_item_cover));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An empty listener makes the row container clickable, so taps that miss the three items
        // are consumed here.
        holder.view_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });
        for (int i = 0; i < lo.getList().size(); i++) {
            String new_src = lo.getList().get(i).getView_src();
            // The URL is stored on the ImageView and also handed to the image listener, so a
            // recycled view carries the URL of its latest request.
            holder.lv_iv_arr.get(i).setTag(new_src);
            ImageCacheManager.loadImage(new_src, ImageCacheManager.getImageListener(holder.lv_iv_arr.get(i),
                    mDefaultDrawable, mDefaultDrawable, new_src));

            // The slot index is kept on the container so the click handler can recover which item
            // was tapped.
            holder.lv_arr.get(i).setTag(i);
            holder.lv_tv_arr.get(i).setText(lo.getList().get(i).getText_content());

            // These views are shown again because a recycled row may have had this slot hidden by
            // the loop at the end of getView.
            holder.lv_iv_arr.get(i).setVisibility(View.VISIBLE);
            holder.lv_tv_arr.get(i).setVisibility(View.VISIBLE);
            holder.lv_arr.get(i).setVisibility(View.VISIBLE);

            // The local file name is the last segment of the image URL; for example,
            // ".../a/b/pic.jpg" maps to the download directory plus "/pic.jpg".
            String[] path = lo.getList().get(i).getImage_src().split("/");
            String filePath = rootDir + Base.downloadDir(1) + "/" + path[path.length - 1];

            // This check can delete a local file if it fails to decode, leaving the slot in the
            // download state.
            if (!checkFile(filePath)) {
                holder.lv_tv_cover.get(i).setText("下载");
                holder.lv_tv_cover.get(i).setBackgroundResource(R.drawable.shape_create_new_press);
            } else {
                holder.lv_tv_cover.get(i).setText("");
                holder.lv_tv_cover.get(i).setBackgroundResource(R.drawable.serial_nor_item_selector);
            }

            holder.lv_arr.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index comes from the view's tag rather than the loop variable.
                    final int index = Integer.parseInt(String.valueOf(v.getTag()));
                    String[] path = lo.getList().get(index).getImage_src().split("/");
                    String filePath = rootDir + Base.downloadDir(1) + "/" + path[path.length - 1];

                    // The file is checked again at tap time, since a download may have finished
                    // after the row was drawn.
                    if (!checkFile(filePath)) {
                        // Progress and completion are written into this slot's cover TextView,
                        // which belongs to the holder of the row as it was when the listener was
                        // set.
                        DownloadBitMapTask downloadBitMaptask = new DownloadBitMapTask(mContext, lo.getList().get(index).getImage_src(), holder.lv_tv_cover.get(index));
                        downloadBitMaptask.execute();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(mContext, EditActivity.class);
                        Bundle bundle = new Bundle();
                        // The value is "<localPath>@=<location rate>", with the two parts joined
                        // by "@=".
                        bundle.putString("src", filePath + "@=" + lo.getList().get(index).getLocation_rate());
                        // A null from, or any value other than "collection", is sent as "adapter".
                        if (from != null && from.equals("collection")) {
                            bundle.putString("from", "collection");
                        } else {
                            bundle.putString("from", "adapter");
                        }
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                }
            });
        }

        // Unused slots are hidden. With one item, i runs 2 then 1, hiding right and middle; with
        // zero items, all three are hidden. INVISIBLE keeps their space, so the remaining items
        // stay in place.
        if (lo.getList().size() < 3) {
            for (int i = 2; i > lo.getList().size() - 1; i--) {
                holder.lv_iv_arr.get(i).setVisibility(View.INVISIBLE);
                holder.lv_tv_arr.get(i).setVisibility(View.INVISIBLE);
                holder.lv_arr.get(i).setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = mContext.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * The four lists are indexed 0 for left, 1 for middle and 2 for right, matching the order they
     * are filled in getView.
     */
    class ViewHolder {
        LinearLayout view_linear;
        ArrayList<LinearLayout> lv_arr = new ArrayList<LinearLayout>();
        ArrayList<ImageView> lv_iv_arr = new ArrayList<ImageView>();
        ArrayList<TextView> lv_tv_arr = new ArrayList<TextView>();
        ArrayList<TextView> lv_tv_cover = new ArrayList<TextView>();
    }

    /**
     * Returns true only when the file exists and decodes as a bitmap. An undecodable file is
     * deleted so it counts as absent and will be downloaded again.
     */
    private boolean checkFile(String fileName) {

        File file = new File(fileName);

        boolean check = file.exists();

        if (check) {

            // A 10x10 target requests a small sample, so the check decodes only a reduced bitmap.
            Bitmap image = ImageResizer.decodeSampledBitmapFromFileByRGB565(fileName, 10, 10);

            if (image == null) {

                file.delete();

                return false;

            }

            return true;

        }

        return false;
    }

    private class DownloadBitMapTask extends AsyncTask<String, Integer, String> {

        private String fileURL;

        private Context mContext;

        private TextView mProgressView;

        /**
         * filePath is the remote image URL, and the execute() params are not used.
         */
        private DownloadBitMapTask(Context context, String filePath, TextView progressView) {
            mContext = context;
            fileURL = filePath;
            mProgressView = progressView;
        }

        @Override
        protected String doInBackground(String... params) {

            // Without a connection nothing is fetched. Null is still returned, so onPostExecute
            // runs and resets the cover.
            if (Helper.checkConnection(mContext)) {

                try {

                    // The File is built from the URL only to take its last segment as the local
                    // name, matching the split in getView.
                    File file = new File(fileURL);

                    URL u = new URL(fileURL);

                    HttpURLConnection c = (HttpURLConnection) u.openConnection();

                    c.setRequestMethod("GET");

                    c.connect();

                    long total = 0;

                    // This is -1 when the server sends no length, which is why progress is only
                    // published for positive lengths.
                    int lengthOfFile = c.getContentLength();

                    // The local file is opened before any bytes are read, so a failure later in
                    // the loop can leave a partly written file; checkFile deletes it later if it
                    // does not decode.
                    FileOutputStream f = new FileOutputStream(new File(rootDir + Base.downloadDir(1) + "/", file.getName()));

                    InputStream in = c.getInputStream();

                    byte[] buffer = new byte[1024];

                    int len1 = 0;

                    // read returns -1 at end of stream, and the loop also stops on a read of zero
                    // bytes.
                    while ((len1 = in.read(buffer)) > 0) {
                        total += len1;
                        // content length is unknown (-1) or zero for some responses
                        if (lengthOfFile > 0) {
                            // For example, 51200 of 102400 bytes gives 50. The product total * 100
                            // is computed in long, so it cannot overflow int on large files.
                            publishProgress((int) ((total * 100) / lengthOfFile));
                        }
                        f.write(buffer, 0, len1);
                    }

                    in.close();

                    f.close();

                    return null;

                } catch (Exception e) {
                    // Any network or file error ends the download here; only the stack trace is
                    // printed.
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // This runs on the UI thread and shows values such as "50%" in the slot's cover.
            mProgressView.setText(values[0] + "%");
        }

        @Override
        protected void onPostExecute(String result) {
            // The cover is reset to the same empty text and background that getView uses for an
            // image already on disk.
            mProgressView.setText("");
            mProgressView.setBackgroundResource(R.drawable.serial_nor_item_selector);
        }
    }
}
