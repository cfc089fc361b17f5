/*
 * Shows a list of album images, each sized from the width and height that came with it in a JSON
 * array. setData appends one URL and one size map per readable JSON entry. getView reads both
 * lists at the same position, picks one of three layouts, and then hands the URL to an
 * ImageViewNext. Taps on an image go to the ClickListener registered through setClickListener.
 */
package com.evlevel.fanspiedemo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.util.Base;
import com.gif.show.imageviewex.ImageViewNext;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class AlbumAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Parallel to listSize: index i in one describes the same image as index i in the other.
     */
    private ArrayList<String> imagesPath;
    private ArrayList<HashMap<String, Integer>> listSize;
    private Drawable mDefaultImageDrawable;
    private int screenWidth;
    private ClickListener clickListener;

    public AlbumAdapter(Context mContext) {
        this.mContext = mContext;
        this.mDefaultImageDrawable = Base.getDefaultImageDrawable(mContext);
        this.imagesPath = new ArrayList<String>();
        this.listSize = new ArrayList<HashMap<String, Integer>>();
        screenWidth = Base.getScreenWidthPx(mContext);
    }

    @Override
    public int getCount() {
        return imagesPath.size();
    }

    @Override
    public Object getItem(int position) {
        return imagesPath.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Appends without clearing earlier data. An entry missing url, width or height throws before
     * either add runs, so it is left out of both lists and they stay aligned.
     */
    public void setData(JSONArray jsonImageList) {
        for (int i = 0; i < jsonImageList.length(); i++) {
            try {
                JSONObject jsonImageDetail = jsonImageList.getJSONObject(i);
                String image_url = jsonImageDetail.getString("url");
                int image_width = jsonImageDetail.getInt("width");
                int image_height = jsonImageDetail.getInt("height");
                HashMap<String, Integer> map = new HashMap<String, Integer>();
                map.put("width", image_width);
                map.put("height", image_height);
                listSize.add(map);
                imagesPath.add(image_url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String path = imagesPath.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_fans_pies_album_item, null);
            ViewHolder holder = new ViewHolder();
            holder.album_item_layout = (RelativeLayout) convertView.findViewById(R.id.album_item_layout);
            holder.zoomImage = (ImageViewNext) convertView.findViewById(R.id.zoom_image);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Cancels any request recorded on a recycled holder before its view is reused.
        if(holder.imageRequest!=null){
            holder.imageRequest.cancelRequest();
        }
            holder.zoomImage.setAdjustViewBounds(true);

        int width = listSize.get(position).get("width");
        int height = listSize.get(position).get("height");

        // Images narrower than this threshold get a square box of their own width instead of being
        // scaled.
        if (width < Base.getCreationAndPreviewDataInfo()) {
            RelativeLayout.LayoutParams paramsi = new RelativeLayout.LayoutParams(width, width);
            // Centers the box against the zoom width: with a 1080 px screen and a zoom width of
            // 648, the margin is (1080 − 648) / 2 = 216; a zero or negative result leaves the
            // margin unset.
            int leftsapce_albumitem = Math.round((Base.getScreenWidthPx(mContext) - Base.getImageZoomWidth(mContext, 0.6f)) / 2.0f);
            if (leftsapce_albumitem > 0) {
                paramsi.leftMargin = leftsapce_albumitem;
            }
            holder.zoomImage.setLayoutParams(paramsi);
        } else {
            int screenWidthIntPx = Base.getScreenWidth(mContext);
            if (screenWidthIntPx >= Base.getScreenOverWidth()) { // 大屏幕
                // Keeps the aspect ratio at the zoom width: an 800 × 1200 image with a zoom width
                // of 648 gets 648 / 800 × 1200 = 972 px of height.
                int imageItemHeight = Math.round(Base.getImageZoomWidth(mContext, 0.6f) / (float) width * height);
                RelativeLayout.LayoutParams paramsi = new RelativeLayout.LayoutParams(Base.getImageZoomWidth(mContext, 0.6f), imageItemHeight);
                int leftsapce_albumitem = Math.round((Base.getScreenWidthPx(mContext) - Base.getImageZoomWidth(mContext, 0.6f)) / 2.0f);
                if (leftsapce_albumitem > 0) {
                    paramsi.leftMargin = leftsapce_albumitem;
                }
                holder.zoomImage.setLayoutParams(paramsi);
            }else{ // 小屏幕
                // Fills the screen width and scales the height by the same ratio: 800 × 600 on a
                // 1080 px screen gives 1080 / 800 × 600 = 810; the float cast keeps the division
                // from truncating.
                int imageItemHeight = Math.round((float)screenWidth / width * height);
                RelativeLayout.LayoutParams paramsi = new RelativeLayout.LayoutParams(screenWidth, imageItemHeight);
                holder.zoomImage.setLayoutParams(paramsi);
            }
        }

        holder.zoomImage.setTag(path);
        // The placeholder goes in before setUrl, so a recycled view does not keep showing the
        // previous image while the new one loads.
        holder.zoomImage.setImageDrawable(mDefaultImageDrawable);
        holder.zoomImage.setUrl(path);
        holder.zoomImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the listener given to setClickListener, which has to be set before the
                // first tap reaches here.
                clickListener.OnClickListener();
            }
        });
        holder.album_item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
            }
        });
        return convertView;
    }

    private class ViewHolder {
        RelativeLayout album_item_layout;
        ImageViewNext zoomImage;
        public ImageLoader.ImageContainer imageRequest;
    }

    /**
     * Callback for taps on an album image; it receives no position or path.
     */
    public interface ClickListener{
        void OnClickListener();
    }

    public void setClickListener(ClickListener clickListener){
        this.clickListener = clickListener;
    }
}
