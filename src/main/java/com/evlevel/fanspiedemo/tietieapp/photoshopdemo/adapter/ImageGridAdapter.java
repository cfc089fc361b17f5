/*
 * Feeds a GridView of local pictures, optionally preceded by a camera cell at position 0, and
 * keeps the set of selected paths. setData and setDefaultSelected replace the data and the
 * selection. Every change calls notifyDataSetChanged so the grid redraws its checkmarks. A tap on
 * a picture first asks the hosting EvleVelPhotoListActivity, and the selection is toggled only if
 * that call returns true.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.TTImageInfo;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.EvleVelPhotoListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地照片网格：第一格可为拍照，其余为照片，点击照片选中或取消
 */
public class ImageGridAdapter extends BaseAdapter {

	private Context mContext;
	private boolean showCamera;
	private boolean showSelectIndicator = true;
	private List<TTImageInfo> mImages = new ArrayList<TTImageInfo>();
	/**
	 * Selected pictures are identified by path and compared with equals.
	 */
	private List<String> mSelected = new ArrayList<String>();
	private int mItemSize = 0;

	public ImageGridAdapter(Context context, boolean showCamera, boolean isAdd) {
		mContext = context;
		this.showCamera = showCamera;
	}

	public void showSelectIndicator(boolean b) {
		showSelectIndicator = b;
	}

	public boolean isShowCamera() {
		return showCamera;
	}

	public void setData(List<TTImageInfo> images) {
		// Loading new data always drops the previous selection; a null list becomes an empty one.
		mSelected.clear();
		mImages = images == null ? new ArrayList<TTImageInfo>() : images;
		notifyDataSetChanged();
	}

	public void setDefaultSelected(ArrayList<String> paths) {
		mSelected.clear();
		mSelected.addAll(paths);
		notifyDataSetChanged();
	}

	public void select(TTImageInfo image) {
		// Toggles: a selected path is removed, any other path is added, so select cannot create
		// duplicates.
		if (mSelected.contains(image.getPath())) {
			mSelected.remove(image.getPath());
		} else {
			mSelected.add(image.getPath());
		}
		notifyDataSetChanged();
	}

	public void setItemSize(int size) {
		mItemSize = size;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The camera cell adds one; for example, 5 images with showCamera give 6 cells.
		return mImages.size() + (showCamera ? 1 : 0);
	}

	@Override
	public TTImageInfo getItem(int position) {
		if (showCamera) {
			// Position 0 is the camera and returns null; later positions shift by one, so position
			// 3 maps to mImages.get(2).
			return position == 0 ? null : mImages.get(position - 1);
		}
		return mImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TTImageInfo info = getItem(position);
		// 拍照格，点击由 GridView 的 OnItemClickListener 处理
		View view = LayoutInflater.from(mContext).inflate(info == null ? R.layout.photo_list_item_camera : R.layout.photo_list_item_image, parent, false);
		// A size of 0 keeps the layout's own size; otherwise each cell is a square of mItemSize
		// pixels.
		if (mItemSize > 0) {
			view.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));
		}
		if (info == null) {
			return view;
		}
		ImageView image = (ImageView) view.findViewById(R.id.image);
		ImageView check = (ImageView) view.findViewById(R.id.checkmark);
		ImageLoader.getInstance().displayImage("file://" + info.getPath(), image);
		check.setVisibility(showSelectIndicator ? View.VISIBLE : View.GONE);
		check.setImageResource(mSelected.contains(info.getPath()) ? R.drawable.pl_selected : R.drawable.pl_unselected);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context must be an EvleVelPhotoListActivity; only a true answer from
				// selectImageFromGrid toggles this cell and redraws.
				if (((EvleVelPhotoListActivity) mContext).selectImageFromGrid(info)) {
					select(info);
				}
			}
		});
		return view;
	}
}
