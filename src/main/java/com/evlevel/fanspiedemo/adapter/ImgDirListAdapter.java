/*
 * Shows one row per image folder, reading the folder name, file count and cover path from each map
 * under the keys fileName, fileCount and imgPath. Each position's row is inflated once, kept in
 * holderList and returned on later calls, while convertView is ignored. Cover bitmaps loaded
 * through ImgUtil are cached in bitmaps by position. map supplies a per-position count that
 * appears as a badge when it is above zero. bitmaps is sized when the adapter is built, so
 * listData must not grow afterwards.
 */
package com.evlevel.fanspiedemo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.ImgUtil;
import com.evlevel.fanspiedemo.widget.ImgCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImgDirListAdapter extends BaseAdapter {

    List<HashMap<String, String>> listData;
    /**
     * One slot per row, filled by the load callback; an empty slot makes the row start a load.
     */
    Bitmap[] bitmaps;
    /**
     * This field and the two after it are the keys read from each row's map.
     */
    String fileCount = "fileCount";
    String fileName = "fileName";
    String imgPath = "imgPath";
    ImgUtil imgUtil;
    List<View> holderList;
    Context mContext;
    /**
     * Highest position inflated so far, starting at -1 before any row exists. Rows up to it that
     * were built are taken from holderList.
     */
    private int index = -1;
    /**
     * Maps position to a count set by callers; a missing position or a count of zero or less hides
     * the badge.
     */
    public HashMap<Integer, Integer> map;

    public ImgDirListAdapter(Context mContext, List<HashMap<String, String>> listData) {
        this.mContext = mContext;
        this.listData = listData;
        bitmaps = new Bitmap[listData.size()];
        imgUtil = new ImgUtil(mContext);
        holderList = new ArrayList<View>();
        map = new HashMap<Integer, Integer>();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        Holder holder;
        // Rows already built are kept in holderList and reused by position
        if (position <= index && holderList.get(position) != null) {
            v = holderList.get(position);
            holder = (Holder) v.getTag();
        } else {
            // Together with the null padding below, this keeps holderList.size() at index + 1,
            // which keeps the get() in the reuse check in range.
            index = Math.max(index, position);
            v = LayoutInflater.from(mContext).inflate(R.layout.img_dir_adapter, null);
            holder = new Holder();
            holder.photo_img_view = (ImageView) v.findViewById(R.id.file_photo_img_view);
            holder.file_info_text_view = (TextView) v.findViewById(R.id.file_info_text_view);
            holder.number_mark = (TextView) v.findViewById(R.id.number_mark_text_view);
            v.setTag(holder);
            // Pads with nulls so set(position) works even when positions arrive out of order; for
            // example, position 5 arriving first on an empty list adds 6 nulls.
            while (holderList.size() <= position) {
                holderList.add(null);
            }
            holderList.set(position, v);
        }

        // The thumbnail is square with a side of one sixth of the screen width, for example 180 px
        // on a 1080 px screen, plus 2 px margins.
        int width = Base.getScreenWidthPx(mContext);
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 6, width / 6);
        params.setMargins(2, 2, 2, 2);
        holder.photo_img_view.setLayoutParams(params);
        holder.photo_img_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.file_info_text_view.setText(listData.get(position).get(fileName) + " ("
                + listData.get(position).get(fileCount) + ")");

        // The first display of a position loads the cover asynchronously; the callback stores the
        // bitmap under the captured position so later binds reuse it.
        if (bitmaps[position] == null) {
            imgUtil.imgExcute(holder.photo_img_view, new ImgCallBack() {
                @Override
                public void resultImgCall(ImageView image, Bitmap bitmap) {
                    bitmaps[position] = bitmap;
                    image.setImageBitmap(bitmap);
                }
            }, listData.get(position).get(imgPath));
        } else {
            holder.photo_img_view.setImageBitmap(bitmaps[position]);
        }

        // The badge shows the count only when it is positive, for example 3 gives "3"; otherwise
        // it stays invisible but keeps its space.
        if (map.get(position) != null) {
            int count = map.get(position);
            if (count > 0) {

                holder.number_mark.setText(String.valueOf(count));
                holder.number_mark.setVisibility(View.VISIBLE);
            } else {
                holder.number_mark.setVisibility(View.INVISIBLE);
            }

        } else {
            holder.number_mark.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    private static class Holder {
        ImageView photo_img_view;
        TextView file_info_text_view;
        TextView number_mark;
    }

}
