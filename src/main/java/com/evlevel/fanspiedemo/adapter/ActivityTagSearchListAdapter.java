/*
 * Fills a list whose rows each show up to three tag cells side by side, taken from one
 * TagDataInfo[] per row. The caller hands the row arrays in through addData, and getView reuses
 * inflated rows through a ViewHolder. It sizes the three cells from the screen width so they come
 * out square, fills each present slot with its keyword and cover image, and hides empty slots.
 * Tapping a cell checks the network, then opens FansPieListArticlesByTagActivity with that tag's
 * keyword id or shows a no-network toast. Screen width, HD flag and default drawable are read once
 * in the constructor and shared by every row.
 */
package com.evlevel.fanspiedemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieListArticlesByTagActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.TagDataInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.util.ArrayList;

public class ActivityTagSearchListAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * One entry per list row; getView reads each array at indexes 0, 1 and 2, so every array needs
     * at least three elements, with null marking an empty cell.
     */
    private ArrayList<TagDataInfo[]> mData = new ArrayList<>();
    /**
     * Placeholder handed to every image listener for the loading and failed states.
     */
    private Drawable mDefaultDrawable;
    /**
     * Selects the wider spacing in getView: 10 dp margins instead of 6 dp, and 40 dp instead of 24
     * dp subtracted from the width.
     */
    private boolean isHd;
    private int screenWidth;

    /**
     * Leaves context, screen width, HD flag and default drawable unset, and getView reads all of
     * them, so rows can only be built by an adapter made with the Context constructor.
     */
    public ActivityTagSearchListAdapter(){}

    public ActivityTagSearchListAdapter(Context mContext){
        this.mContext = mContext;
        this.screenWidth = Base.getScreenWidthPx(mContext);
        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
        this.isHd = Base.isHdScreen(mContext);
    }

    /**
     * Keeps the given list itself, not a copy, in place of the previous data; the adapter does not
     * notify its view, so the list shows the new rows only when the caller triggers a refresh.
     */
    public void addData(ArrayList<TagDataInfo[]> mData){
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the click listeners created below capture this row's array rather than whatever
        // the recycled view showed before.
        final TagDataInfo[] info = mData.get(position);
        // A row view is inflated and its nine child views looked up only once; later calls reuse
        // the holder stored in the view's tag.
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_tag_search_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.left_tag_search_item_btn = (RelativeLayout) convertView.findViewById(R.id.left_tag_search_item_btn);
            holder.left_tag_search_item_flag = (ImageView) convertView.findViewById(R.id.left_tag_search_item_flag);
            holder.left_tag_search_item_name = (TextView) convertView.findViewById(R.id.left_tag_search_item_name);

            holder.middle_tag_search_item_btn = (RelativeLayout) convertView.findViewById(R.id.middle_tag_search_item_btn);
            holder.middle_tag_search_item_flag = (ImageView) convertView.findViewById(R.id.middle_tag_search_item_flag);
            holder.middle_tag_search_item_name = (TextView) convertView.findViewById(R.id.middle_tag_search_item_name);

            holder.right_tag_search_item_btn = (RelativeLayout) convertView.findViewById(R.id.right_tag_search_item_btn);
            holder.right_tag_search_item_flag = (ImageView) convertView.findViewById(R.id.right_tag_search_item_flag);
            holder.right_tag_search_item_name = (TextView) convertView.findViewById(R.id.right_tag_search_item_name);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // The subtracted width equals the four horizontal margins set below (three left margins
        // plus the right cell's right margin: 4 × 6 dp, or 4 × 10 dp on HD), so btnSize is the
        // width each weighted cell ends up with. Example: a 1080 px screen, non-HD, with
        // dip2px(24) = 72 gives (1080 − 72) / 3 = 336 px.
        int btnSize = Math.round(((float)screenWidth - Helper.dip2px(mContext, isHd ? 40 : 24)) / 3);
        // Height equals that expected width, giving square cells; the widths themselves come from
        // a layout weight of 1 on a width of 0.
        int btnHeight = Math.round(btnSize * 1.0f / 1.0f);
        // One params object serves both the left and the middle cell, so those two always get the
        // same size and margins.
        LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(0, btnHeight, 1);
        paramsLeft.leftMargin= Helper.dip2px(mContext, isHd ? 10 : 6);
        paramsLeft.topMargin = Helper.dip2px(mContext, isHd ? 10 : 6);
        holder.left_tag_search_item_btn.setLayoutParams(paramsLeft);
        holder.middle_tag_search_item_btn.setLayoutParams(paramsLeft);
        // Only the right cell also gets a right margin, which closes the row against the screen
        // edge.
        LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(0, btnHeight,1);
        paramsRight.leftMargin= Helper.dip2px(mContext, isHd ? 10 : 6);
        paramsRight.rightMargin= Helper.dip2px(mContext, isHd ? 10 : 6);
        paramsRight.topMargin= Helper.dip2px(mContext, isHd ? 10 : 6);
        holder.right_tag_search_item_btn.setLayoutParams(paramsRight);
        // Cover images fill their cell's width and take the same height as the cell.
        FrameLayout.LayoutParams rParamsImage = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,btnHeight);
        holder.left_tag_search_item_flag.setLayoutParams(rParamsImage);
        holder.middle_tag_search_item_flag.setLayoutParams(rParamsImage);
        holder.right_tag_search_item_flag.setLayoutParams(rParamsImage);

        // Visibility is switched back on for a present slot because a recycled row may have hidden
        // this cell for an earlier, shorter row.
        if(info[0]!=null){
            holder.left_tag_search_item_btn.setVisibility(View.VISIBLE);
            holder.left_tag_search_item_name.setVisibility(View.VISIBLE);
            holder.left_tag_search_item_flag.setVisibility(View.VISIBLE);
            holder.left_tag_search_item_name.setText(info[0].getKeyword());
            holder.left_tag_search_item_name.setBackgroundResource(R.drawable.shape_create_new_press);
            // A null or empty cover name falls back to the built-in icon instead of a network
            // load.
            if(info[0].getTag_cover()!=null&&!info[0].getTag_cover().equals("")){
                holder.left_tag_search_item_flag.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Cover names are relative paths, joined onto the root URL under /app/.
                String imageUrl = Base.getRootUrl()+"/app/"+info[0].getTag_cover();
                // The tag records which URL this reused image view was last asked to show; the
                // same URL also goes to the listener.
                holder.left_tag_search_item_flag.setTag(imageUrl);
                ImageCacheManager.loadImage(imageUrl, ImageCacheManager.getImageListener(holder.left_tag_search_item_flag, mDefaultDrawable, mDefaultDrawable, imageUrl));
            }else{
                holder.left_tag_search_item_flag.setImageResource(R.drawable.cute_icon);
            }
        }else{
            // INVISIBLE rather than GONE keeps the empty cell's space, so the remaining cells of a
            // short last row stay one third wide.
            holder.left_tag_search_item_btn.setVisibility(View.INVISIBLE);
        }

        if(info[1]!=null){
            holder.middle_tag_search_item_btn.setVisibility(View.VISIBLE);
            holder.middle_tag_search_item_name.setVisibility(View.VISIBLE);
            holder.middle_tag_search_item_flag.setVisibility(View.VISIBLE);
            holder.middle_tag_search_item_name.setText(info[1].getKeyword());
            holder.middle_tag_search_item_name.setBackgroundResource(R.drawable.shape_create_new_press);
            if(info[1].getTag_cover()!=null&&!info[1].getTag_cover().equals("")){
                holder.middle_tag_search_item_flag.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String imageUrl = Base.getRootUrl()+"/app/"+info[1].getTag_cover();
                holder.middle_tag_search_item_flag.setTag(imageUrl);
                ImageCacheManager.loadImage(imageUrl, ImageCacheManager.getImageListener(holder.middle_tag_search_item_flag, mDefaultDrawable, mDefaultDrawable, imageUrl));
            }else{
                holder.middle_tag_search_item_flag.setImageResource(R.drawable.cute_icon);
            }
        }else{
            holder.middle_tag_search_item_btn.setVisibility(View.INVISIBLE);
        }

        if(info[2]!=null){
            holder.right_tag_search_item_btn.setVisibility(View.VISIBLE);
            holder.right_tag_search_item_name.setVisibility(View.VISIBLE);
            holder.right_tag_search_item_flag.setVisibility(View.VISIBLE);
            holder.right_tag_search_item_name.setText(info[2].getKeyword());
            holder.right_tag_search_item_name.setBackgroundResource(R.drawable.shape_create_new_press);
            if(info[2].getTag_cover()!=null&&!info[2].getTag_cover().equals("")){
                holder.right_tag_search_item_flag.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String imageUrl = Base.getRootUrl()+"/app/"+info[2].getTag_cover();
                holder.right_tag_search_item_flag.setTag(imageUrl);
                ImageCacheManager.loadImage(imageUrl,ImageCacheManager.getImageListener(holder.right_tag_search_item_flag, mDefaultDrawable, mDefaultDrawable, imageUrl));
            }else{
                holder.right_tag_search_item_flag.setImageResource(R.drawable.cute_icon);
            }
        }else{
            holder.right_tag_search_item_btn.setVisibility(View.INVISIBLE);
        }

        // Listeners are reattached on every bind so that a recycled row opens the tag of the row
        // it now shows; a cell whose slot is null has been made invisible, so it is not offered
        // taps.
        holder.left_tag_search_item_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection no activity starts; the user sees only the no-network
                // toast.
                if(Helper.checkConnection(mContext)){
                    Intent intent = new Intent(mContext,FansPieListArticlesByTagActivity.class);
                    Bundle bundle = new Bundle();
                    // The target reads a string list under the key tagList; here it always holds
                    // exactly one id, converted to text.
                    ArrayList<String> tagList = new ArrayList<String>();
                    tagList.add(String.valueOf(info[0].getKeyword_id()));
                    bundle.putStringArrayList("tagList", tagList);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }else{
                    Toast.makeText(mContext,mContext.getString(R.string.noNetwork),Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.middle_tag_search_item_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Helper.checkConnection(mContext)){
                    Intent intent = new Intent(mContext,FansPieListArticlesByTagActivity.class);
                    Bundle bundle = new Bundle();
                    ArrayList<String> tagList = new ArrayList<String>();
                    tagList.add(String.valueOf(info[1].getKeyword_id()));
                    bundle.putStringArrayList("tagList", tagList);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }else{
                    Toast.makeText(mContext,mContext.getString(R.string.noNetwork),Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same flow for slot 2, the rightmost cell.
        holder.right_tag_search_item_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Helper.checkConnection(mContext)){
                    Intent intent = new Intent(mContext,FansPieListArticlesByTagActivity.class);
                    Bundle bundle = new Bundle();
                    ArrayList<String> tagList = new ArrayList<String>();
                    tagList.add(String.valueOf(info[2].getKeyword_id()));
                    bundle.putStringArrayList("tagList", tagList);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }else{
                    Toast.makeText(mContext,mContext.getString(R.string.noNetwork),Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the child views of one row so that reuse skips findViewById; the three field groups
     * match the left, middle and right cells.
     */
    private class ViewHolder{
        LinearLayout tag_search_item_linear;

        RelativeLayout left_tag_search_item_btn;
        ImageView left_tag_search_item_flag;
        TextView left_tag_search_item_name;

        RelativeLayout middle_tag_search_item_btn;
        ImageView middle_tag_search_item_flag;
        TextView middle_tag_search_item_name;

        RelativeLayout right_tag_search_item_btn;
        ImageView right_tag_search_item_flag;
        TextView right_tag_search_item_name;
    }

}
