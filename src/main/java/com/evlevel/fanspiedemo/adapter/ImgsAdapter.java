/*
 * Shows a grid of image paths with their selection order. data holds every path, and oldData holds
 * the selected paths in the order they were picked. Each cell is scaled to a third of the screen
 * width, and a selected path shows its 1-based place in oldData together with the overlay. Cells
 * are kept per position in holderlist instead of using convertView. Bitmaps are cached per
 * position by ImgCallBackListener. Holder exposes the order and overlay views so OnItemClickClass
 * implementers can change a cell's selection state.
 */
package com.evlevel.fanspiedemo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.ImgUtil;
import com.evlevel.fanspiedemo.widget.ImgCallBack;

import java.util.ArrayList;
import java.util.List;

public class ImgsAdapter extends BaseAdapter {

    Context mContext;
    List<String> data;
    /**
     * Public so callers can change the selection; lookups use contains and indexOf, so a
     * duplicated path counts at its first place.
     */
    public List<String> oldData;
    Bitmap[] bitmaps;
    ImgUtil util;
    List<View> holderlist;
    /**
     * Highest position inflated so far, starting at -1. A position whose row is stored in
     * holderlist reuses it instead of convertView.
     */
    private int index = -1;

    public ImgsAdapter(Context mContext, List<String> data, List<String> oldData) {
        this.mContext = mContext;
        this.data = data;
        this.oldData = oldData;
        bitmaps = new Bitmap[data.size()];
        util = new ImgUtil(mContext);
        holderlist = new ArrayList<View>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        View v = null;
        // A position reuses its stored cell only when it lies within the list and was actually
        // built, not just padded with null.
        if (position < holderlist.size() && holderlist.get(position) != null) {
            holder = (Holder) holderlist.get(position).getTag();
            v = holderlist.get(position);
        } else {
            index = Math.max(index, position);
            v = LayoutInflater.from(mContext).inflate(R.layout.img_item, null);
            holder = new Holder();
            holder.imageView = (ImageView) v.findViewById(R.id.item_image_view);
            holder.overlay = (RelativeLayout) v.findViewById(R.id.overlay);
            holder.order = (TextView) v.findViewById(R.id.item_order_text_view);
            // The order view's tag is a "false"/"true" string marking selection; new cells start
            // as "false".
            holder.order.setTag("false");
            v.setTag(holder);
            // Null padding lets positions be stored out of order.
            while (holderlist.size() <= position) {
                holderlist.add(null);
            }
            holderlist.set(position, v);
        }
        int width = Base.getScreenWidthPx(mContext);
        // each image takes a third of the width
        holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams((width - 2) / 3, (width - 2) / 3));
        // The overlay matches the image size exactly, for example (1080 - 2) / 3 = 359 px on a
        // 1080 px screen.
        holder.overlay.setLayoutParams(new RelativeLayout.LayoutParams((width - 2) / 3, (width - 2) / 3));

        // The load is started only while no bitmap is cached for this position.
        if (bitmaps[position] == null) {
            util.imgExcute(holder.imageView, new ImgCallBackListener(position), data.get(position));
        } else {
            holder.imageView.setImageBitmap(bitmaps[position]);
        }

        String tmp = data.get(position);

        // For example, with oldData [b, a] the cell for a shows "2" and the cell for b shows "1".
        if (oldData.contains(tmp)) {
            holder.order.setVisibility(View.VISIBLE);
            holder.order.setText(String.valueOf(oldData.indexOf(tmp) + 1));
            holder.order.setTag("true");
            holder.overlay.setVisibility(View.VISIBLE);
        } else {
            holder.order.setText("");
            holder.order.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    /**
     * Public so that click handlers outside the adapter can reach a cell's order and overlay
     * views.
     */
    public class Holder {
        ImageView imageView;
        TextView order;
        RelativeLayout overlay;

        public TextView getOrder() {
            return order;
        }

        public RelativeLayout getOverlay() {
            return overlay;
        }

    }

    /**
     * Keeps the position for which the load started, so the result is cached in that slot even if
     * the cell is bound again later.
     */
    private class ImgCallBackListener implements ImgCallBack {

        int position;

        public ImgCallBackListener(int position) {
            this.position = position;
        }

        @Override
        public void resultImgCall(ImageView image, Bitmap bitmap) {
            bitmaps[position] = bitmap;
            image.setImageBitmap(bitmap);
        }

    }

    /**
     * Callback for a grid cell click, given the cell's order text and overlay along with the
     * adapter to update.
     */
    public interface OnItemClickClass {
        public void OnItemClick(View v, int position, TextView order, RelativeLayout overlay, ImgsAdapter adapter);
    }
}
