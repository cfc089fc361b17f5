/*
 * Backs an editable list of the user's expression packs held in an ArrayList, with a delete button
 * on each row. A delete asks for confirmation, then moves the item from the shown list into
 * mDelInfo, so a caller can read both the remaining items and the deleted ones. addItem and
 * delItem move entries by position without refreshing the view. compareListData reports whether
 * the current order differs from a given list.
 */
package com.evlevel.fanspiedemo.expmall.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpressionsDataInfo;
import com.evlevel.fanspiedemo.util.Base;

import java.io.File;
import java.util.ArrayList;

public class ExpMallMyListExpAdapter extends BaseAdapter {
	private File rootDir = Environment.getExternalStorageDirectory();

	private Context mContext;
	private ArrayList<ExpressionsDataInfo> mInfo;
	/**
	 * Items removed through the delete dialog, in the order they were deleted; delItem does not
	 * add to this list.
	 */
	private ArrayList<ExpressionsDataInfo> mDelInfo;
	private Drawable mDefaultDrawable;

	public ExpMallMyListExpAdapter(Context context) {
		mContext = context;
		mInfo = new ArrayList<ExpressionsDataInfo>();
		mDelInfo = new ArrayList<ExpressionsDataInfo>();

		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
	}

	public int getCount() {
		return mInfo.size();
	}

	public Object getItem(int position) {
		return mInfo.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Appends the non-null entries to whatever is already held. It neither clears the list nor
	 * notifies the view.
	 */
	public void setData(ArrayList<ExpressionsDataInfo> datas) {
		for (ExpressionsDataInfo data : datas) {
			if (data != null) {
				mInfo.add(data);
			}
		}
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ExpressionsDataInfo info = mInfo.get(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_exps_list_item, null);

			holder = new ViewHolder();
			holder.expressions_list_item_icon = (ImageView) convertView.findViewById(R.id.my_expressions_list_item_icon);
			holder.expressions_list_item_name = (TextView) convertView.findViewById(R.id.my_expressions_list_item_name);
			holder.expressions_list_item_expert = (TextView) convertView
					.findViewById(R.id.my_expressions_list_item_expert);
			holder.expressions_list_item_drag = (ImageView) convertView
					.findViewById(R.id.my_expressions_list_item_drag_btn);
			holder.expressions_list_item_delete = (ImageView) convertView.findViewById(R.id.my_expressions_list_item_del);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.expressions_list_item_name.setText(info.getName());
		holder.expressions_list_item_expert.setText(info.getDescription());

		// Only icon paths beginning with "http" are requested from ImageCacheManager. The view's
		// tag holds the URL, and the same URL is passed to the listener.
		if (info.getIcon_path().startsWith("http")) {
			holder.expressions_list_item_icon.setTag(info.getIcon_path());
			ImageCacheManager.loadImage(info.getIcon_path(),
					ImageCacheManager.getImageListener(holder.expressions_list_item_icon, mDefaultDrawable,
							mDefaultDrawable, info.getIcon_path()));
		}

		holder.expressions_list_item_delete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Asks for confirmation with a yes and a no button. Only yes deletes, and no only
				// closes the dialog.
				new AlertDialog.Builder(mContext).setMessage("是否要删除?")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialogInterface, int i) {
								// Uses the position captured when this row was last bound.
								deleteExp(position);
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialogInterface, int i) {
							}
						}).show();
			}
		});

		return convertView;
	}

	private void deleteExp(int position) {
		// The item is recorded before it is removed, because after remove the same index points at
		// the next item. notifyDataSetChanged then redraws the list.
		mDelInfo.add(mInfo.get(position));
		mInfo.remove(position);
		notifyDataSetChanged();
	}

	public void addItem(ExpressionsDataInfo data, int newPos) {
		// Inserts at newPos and shifts later items down. Together with delItem it moves an entry,
		// and neither call notifies the view.
		mInfo.add(newPos, data);
	}

	public void delItem(int oldPos) {
		mInfo.remove(oldPos);
	}

	/**
	 * Returns true when the sizes differ or any index holds a different id. For example, ids
	 * [3,5,7] against [3,7,5] differ at index 1 and give true, while the same ids in the same
	 * order give false.
	 */
	public boolean compareListData(ArrayList<ExpressionsDataInfo> srcData) {
		boolean isChange = false;
		if (mInfo.size() == srcData.size()) {
			for (int i = 0; i < mInfo.size(); i++) {
				if (mInfo.get(i).getId() != srcData.get(i).getId()) {
					isChange = true;
					break;
				}
			}
		} else {
			isChange = true;
		}
		return isChange;
	}

	public ExpressionsDataInfo saveItem(int pos) {
		return mInfo.get(pos);
	}

	public ArrayList<ExpressionsDataInfo> getInfo() {
		// Returns the adapter's own list, so any change the caller makes to it changes the rows
		// shown.
		return mInfo;
	}

	public ArrayList<ExpressionsDataInfo> getDelInfo() {
		return mDelInfo;
	}

	private class ViewHolder {
		ImageView expressions_list_item_icon;
		TextView expressions_list_item_name;
		TextView expressions_list_item_expert;
		ImageView expressions_list_item_drag;
		ImageView expressions_list_item_delete;
	}

}
