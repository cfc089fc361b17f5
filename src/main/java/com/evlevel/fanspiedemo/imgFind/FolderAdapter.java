/*
 * Shows a folder list with an extra first row for all photos, so position 0 stands for the total
 * and position n for folder n - 1. setData swaps the list and setSelectIndex moves the marker, and
 * both refresh the list. Each row shows a name, an image count and a cover loaded through ImgUtil
 * with a callback that sets the bitmap.
 */
package com.evlevel.fanspiedemo.imgFind;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.util.ImgUtil;
import com.evlevel.fanspiedemo.widget.ImgCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册文件夹列表：第0项为全部照片，其余每项一个文件夹
 */
public class FolderAdapter extends BaseAdapter {

    private Context mContext;
    private ImgUtil imgUtil;
    private List<Folder> mFolders = new ArrayList<Folder>();
    /**
     * An index into the list positions, where 0 is the all-photos row.
     */
    private int mSelectIndex = 0;

    public FolderAdapter(Context context) {
        mContext = context;
        imgUtil = new ImgUtil(context);
    }

    public void setData(List<Folder> folders) {
        // The list is stored by reference, not copied.
        mFolders = folders;
        notifyDataSetChanged();
    }

    public int getSelectIndex() {
        return mSelectIndex;
    }

    public void setSelectIndex(int index) {
        mSelectIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more than the folder count, for the all-photos row; with 3 folders it returns 4.
        return mFolders.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 has no single folder, so it returns null.
        return position == 0 ? null : mFolders.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_list_item_folder, parent, false);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.cover);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView size = (TextView) convertView.findViewById(R.id.size);
        String coverPath = null;
        if (position == 0) {
            // The all-photos row sums every folder's images, so 12 and 30 give 42, and it borrows
            // the first folder's cover. With no folders it shows 0 and no cover.
            int total = 0;
            for (Folder f : mFolders) {
                total += f.images.size();
            }
            name.setText("我的照片流");
            size.setText(total + "张");
            if (mFolders.size() > 0) {
                coverPath = mFolders.get(0).cover.getPath();
            }
        } else {
            Folder folder = mFolders.get(position - 1);
            name.setText(folder.name);
            size.setText(folder.images.size() + "张");
            coverPath = folder.cover.getPath();
        }
        // Only the row whose position equals mSelectIndex shows the indicator; INVISIBLE keeps the
        // layout the same on the other rows.
        convertView.findViewById(R.id.indicator).setVisibility(position == mSelectIndex ? View.VISIBLE : View.INVISIBLE);
        // Clearing first keeps a recycled row from showing its previous cover until the new one is
        // set.
        cover.setImageBitmap(null);
        if (coverPath != null) {
            imgUtil.imgExcute(cover, new ImgCallBack() {
                @Override
                public void resultImgCall(ImageView imageView, Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }
            }, coverPath);
        }
        return convertView;
    }
}
