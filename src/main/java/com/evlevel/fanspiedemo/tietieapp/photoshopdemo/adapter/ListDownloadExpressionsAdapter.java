/*
 * Backs a list of downloadable expression packages and keeps each row's buttons in step with the
 * SQLite table TBL_ExpStore and the files on disk. Each time a row is drawn, checkExpExist
 * re-reads that table and checks the package's files, which sets the item's exist and update
 * flags. getView then uses those flags to choose which control the row shows: download, update,
 * delete or detail text. The download and update buttons start a DownloadExpTask whose callback
 * writes the unzip folder and entry JSON back to the table, and the delete button removes both the
 * folder and the row. Recycled rows carry the item they currently show in ViewHolder.info, so late
 * callbacks change a row's views only while the row still shows that item.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.adapter;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieTopicActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.data.FromActivityInfo;
import com.evlevel.fanspiedemo.task.CountExpTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.EditBitmapActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.ShowExpressionsActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpressionsDataInfo;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.task.DownloadExpTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ListDownloadExpressionsAdapter 显示下载的表情列表
 */
public class ListDownloadExpressionsAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The adapter's own list: setData copies element references into it, but the
	 * ExpressionsDataInfo objects are shared with the caller, and getView changes their exist and
	 * update flags.
	 */
	private ArrayList<ExpressionsDataInfo> mInfo;
	/**
	 * Placeholder for network thumbnails, passed as both the loading image and the error image.
	 */
	private Drawable mDefaultDrawable;
	private File rootDir = Environment.getExternalStorageDirectory();
	/**
	 * One helper is shared by every query here; each row of its table is keyed by exp_id and
	 * stores the folder the package was unzipped into (folder_path) plus the JSON list of its
	 * files (entries_json).
	 */
	private DBHelper dbHelper;
	/**
	 * Forwarded unchanged to the detail screen; it stays NONE_FLAG unless setFrom_activity is
	 * called.
	 */
	private int from_activity = FromActivityInfo.NONE_FLAG;

	/**
	 * constructor
	 */
	public ListDownloadExpressionsAdapter(Context context) {
		mContext = context;
		mInfo = new ArrayList<ExpressionsDataInfo>();
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
		// The columns in this create statement are the only ones read and written below: exp_id
		// for lookups, folder_path and entries_json for file checks, and version for the update
		// test.
		dbHelper = new DBHelper(mContext, "DB_ExpStore.db",
				" create table TBL_ExpStore(_id integer primary key AUTOINCREMENT, exp_id integer, name text, internal_name text, package_path text, version integer, icon_path text, folder_path text, entries_json text)",
				"TBL_ExpStore", DataBaseInfo.DB_ExpStore_Ver);

	}

	@Override
	public int getCount() {
		return mInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every position; rows are told apart by position and by
		// ExpressionsDataInfo.getId, not by this id.
		return 0;
	}

	/**
	 * 表情信息数组
	 * 
	 * @param datas
	 */
	public void setData(ArrayList<ExpressionsDataInfo> datas) {
		// Replaces the contents rather than the list object, so an empty input leaves zero rows;
		// nothing here asks the list view to redraw.
		mInfo.clear();
		for (ExpressionsDataInfo info : datas) {
			mInfo.add(info);
		}
	}

	/**
	 * 表情包来自那个Activity
	 * 
	 * @param from_activity
	 */
	public void setFrom_activity(int from_activity) {
		this.from_activity = from_activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the click listeners and download callbacks below can capture the item
		// this row was drawn for.
		final ExpressionsDataInfo info = mInfo.get(position);
		ViewHolder holder;
		// A new row is inflated and its views are looked up once; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.download_expressions_list_item, null);
			holder = new ViewHolder();

			holder.expressions_list_item_layout = (RelativeLayout) convertView
					.findViewById(R.id.expressions_list_item_layout);
			holder.expressions_list_item_icon = (ImageView) convertView
					.findViewById(R.id.expressions_list_item_icon);
			holder.expressions_list_item_name = (TextView) convertView
					.findViewById(R.id.expressions_list_item_name);
			holder.expressions_list_item_expert = (TextView) convertView
					.findViewById(R.id.expressions_list_item_expert);
			holder.expressions_list_item_download_btn = (ImageView) convertView
					.findViewById(R.id.expressions_list_item_download_btn);
			holder.expressions_list_item_delete = (ImageView) convertView
					.findViewById(R.id.expressions_list_item_delete);
			holder.expressions_list_item_update = (ImageView) convertView
					.findViewById(R.id.expressions_list_item_update);
			holder.expressions_list_item_download_progress = (ProgressBar) convertView
					.findViewById(R.id.expressions_list_item_download_progress);
			holder.expressions_list_item_detail = (TextView) convertView
					.findViewById(R.id.expressions_list_item_detail);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/** 检测是否下载 */
		checkExpExist(info);
		// Four cases, all with the progress bar hidden: downloaded and current shows only delete;
		// downloaded and outdated shows only update; not downloaded with status 0 or -1 shows only
		// the detail text; any other status shows only download.
		if (info.isExist()) {
			if (!info.isUpdate()) {
				holder.expressions_list_item_download_btn
						.setVisibility(View.GONE);
				holder.expressions_list_item_download_progress
						.setVisibility(View.GONE);
				holder.expressions_list_item_delete
						.setVisibility(View.VISIBLE);
				holder.expressions_list_item_update.setVisibility(View.GONE);
				holder.expressions_list_item_detail.setVisibility(View.GONE);
			} else {
				holder.expressions_list_item_download_btn
						.setVisibility(View.GONE);
				holder.expressions_list_item_download_progress
						.setVisibility(View.GONE);
				holder.expressions_list_item_delete.setVisibility(View.GONE);
				holder.expressions_list_item_update
						.setVisibility(View.VISIBLE);
				holder.expressions_list_item_detail.setVisibility(View.GONE);

			}

		} else {
			// Status values are used as given by ExpressionsDataInfo; only 0 and -1 switch the row
			// to detail text.
			if (info.getStatus() == 0 || info.getStatus() == -1) {
				holder.expressions_list_item_download_btn
						.setVisibility(View.GONE);
				holder.expressions_list_item_download_progress
						.setVisibility(View.GONE);
				holder.expressions_list_item_delete.setVisibility(View.GONE);
				holder.expressions_list_item_update.setVisibility(View.GONE);
				holder.expressions_list_item_detail.setVisibility(View.VISIBLE);
			} else {
				holder.expressions_list_item_download_btn
						.setVisibility(View.VISIBLE);
				holder.expressions_list_item_download_progress
						.setVisibility(View.GONE);
				holder.expressions_list_item_delete.setVisibility(View.GONE);
				holder.expressions_list_item_update.setVisibility(View.GONE);
				holder.expressions_list_item_detail.setVisibility(View.GONE);
			}
		}
		holder.expressions_list_item_name.setText(info.getName());
		holder.expressions_list_item_expert.setText(info.getDescription());

		/** 列表图标 */
		if ("".equals(info.getIcon_path())) {
			// An empty icon path uses the bundled avatar. When no branch matches, the icon keeps
			// whatever image the recycled row last showed.
			holder.expressions_list_item_icon
					.setImageResource(R.drawable.avatar_3);
		} else if (info.getIcon_path().contains("com.evlevel.fanspiedemo.app")) {
			// A path containing the app package name is treated as a local file and decoded right
			// here on the UI thread.
			holder.expressions_list_item_icon.setImageBitmap(BitmapFactory
					.decodeFile((info.getIcon_path())));
		} else if (info.getThumb_path().startsWith("http")) {
			// The view is tagged with the URL it is waiting for, and that same URL is passed to
			// the cache listener.
			holder.expressions_list_item_icon.setTag(info.getThumb_path());
			ImageCacheManager.loadImage(info.getThumb_path(),
					ImageCacheManager.getImageListener(
							holder.expressions_list_item_icon,
							mDefaultDrawable, mDefaultDrawable,
							info.getThumb_path()));
		}

		// Marks which item the recycled row now shows; callbacks compare holder1.info == info by
		// reference before touching views, so a download that ends after the row has scrolled to
		// another item leaves that item's buttons alone.
		holder.info = info;
		// A final copy is needed because holder is assigned on two branches and so cannot be
		// captured by the anonymous classes.
		final ViewHolder holder1 = holder;

		/** 下载 */
		holder.expressions_list_item_download_btn
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Hides every button as soon as the tap happens, so this row cannot start
						// a second download while the first one runs.
						holder1.expressions_list_item_download_btn
								.setVisibility(View.GONE);
						holder1.expressions_list_item_download_progress
								.setVisibility(View.VISIBLE);
						holder1.expressions_list_item_delete
								.setVisibility(View.GONE);
						holder1.expressions_list_item_update
								.setVisibility(View.GONE);

						// The task takes the package id and package path; on completion it reports
						// the unzip folder and the entry JSON that are stored below.
						DownloadExpTask downloadExpTask = new DownloadExpTask(
								mContext, info.getId(), info.getPackage_path());
						downloadExpTask
								.setOnResponseListener(new DownloadExpTask.OnResponseListener() {
									@Override
									public void onUpdateProgress(
											Integer progress) {
										if (holder1.info == info) {
											holder1.expressions_list_item_download_progress
													.setProgress(progress);
										}
									}

									@Override
									public void OnResponse(Boolean result,
											String fileUnZip, String info_json,
											Boolean isDownloadSucc) {
										if (result) {
											if (holder1.info == info) {
												holder1.expressions_list_item_download_btn
														.setVisibility(View.GONE);
												holder1.expressions_list_item_download_progress
														.setVisibility(View.GONE);
												holder1.expressions_list_item_delete
														.setVisibility(View.VISIBLE);
												holder1.expressions_list_item_update
														.setVisibility(View.GONE);
											}

											// Works as an upsert keyed by exp_id: an existing row
											// has its old folder deleted and its fields
											// overwritten, otherwise a new row is inserted with
											// exp_id. For example, the first download of package
											// 12 finds no row and inserts one.
											Cursor cursor = dbHelper.query(
													"TBL_ExpStore",
													null,
													"exp_id = ?",
													new String[] { String
															.valueOf(info
																	.getId()) },
													null, null, null);
											if (cursor.moveToFirst()) {
												String folder_path = cursor
														.getString(cursor
																.getColumnIndex("folder_path"));
												// Removes the previously stored folder before the
												// new one is recorded, so the row points only at
												// this download's files.
												FileUtil.deleteFile(folder_path);

												ContentValues cv = new ContentValues();
												cv.put("name", info.getName());
												cv.put("icon_path",
														info.getIcon_path());
												cv.put("internal_name",
														info.getInternal_name());
												cv.put("package_path",
														info.getPackage_path());
												cv.put("version",
														info.getVersion());
												cv.put("folder_path",
														fileUnZip);
												// A null JSON is stored as an empty string; parsing
												// that later in checkExpExist throws a
												// JSONException, which is caught, so the package
												// still counts as downloaded with no update.
												cv.put("entries_json",
														info_json == null ? ""
																: info_json);
												dbHelper.update("TBL_ExpStore",
														cv, "exp_id = ?",
														new String[] { String
																.valueOf(info
																		.getId()) });
											} else {
												ContentValues cv = new ContentValues();
												cv.put("exp_id", info.getId());
												cv.put("name", info.getName());
												cv.put("icon_path",
														info.getIcon_path());
												cv.put("internal_name",
														info.getInternal_name());
												cv.put("package_path",
														info.getPackage_path());
												cv.put("version",
														info.getVersion());
												cv.put("folder_path",
														fileUnZip);
												cv.put("entries_json",
														info_json == null ? ""
																: info_json);

												dbHelper.insert(
														"TBL_ExpStore", cv);
											}
											// Closed after either branch, once the upsert is done.
											cursor.close();

											// Notifies the editor screen through its static
											// instance only when it exists; a fresh download calls
											// startCheckTask with no id.
											if (EditBitmapActivity.instance != null) {
												EditBitmapActivity.instance
														.startCheckTask();
											}

											// The database writes above run even if the row now
											// shows another item; only the view changes are
											// guarded.
											info.setExist(true);
										} else if (holder1.info == info) {
											holder1.expressions_list_item_download_btn
													.setVisibility(View.VISIBLE);
											holder1.expressions_list_item_download_progress
													.setVisibility(View.GONE);
											holder1.expressions_list_item_delete
													.setVisibility(View.GONE);
											holder1.expressions_list_item_update
													.setVisibility(View.GONE);
										}
									}

									@Override
									public void OnError(String msg) {

									}
								});
						downloadExpTask.taskExecute();

						// Code 0 is sent as soon as the download starts, whatever its outcome.
						CountExpTask countExpTask = new CountExpTask(mContext,
								info.getId(), 0);
						countExpTask.taskExecute();
					}
				});

		/** 删除 */
		holder.expressions_list_item_delete
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the positive button acts; the negative one just closes the dialog.
						new AlertDialog.Builder(mContext)
								.setMessage("是否要删除?")
								.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialogInterface,
													int i) {
												// Files and the database row go first, and only then
												// are the flags and buttons switched back to the
												// download state.
												deleteExp(info.getId());

												info.setExist(false);
												holder1.expressions_list_item_download_btn
														.setVisibility(View.VISIBLE);
												holder1.expressions_list_item_download_progress
														.setVisibility(View.GONE);
												holder1.expressions_list_item_delete
														.setVisibility(View.GONE);
												holder1.expressions_list_item_update
														.setVisibility(View.GONE);
												// Code 1 is sent after the delete.
												CountExpTask countExpTask = new CountExpTask(
														mContext,
														info.getId(),
														1);
												countExpTask.taskExecute();
												// The topic list is refreshed only when both static
												// instances exist and the deleted id equals the
												// editor's current topic expression id.
												if (EditBitmapActivity.instance != null
														&& FansPieTopicActivity.instance != null
														&& info.getId() == EditBitmapActivity.instance
																.getTopicExpID()) {
													FansPieTopicActivity.instance
															.setListRefresh();
												}
											}
										})
								.setNegativeButton("否",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialogInterface,
													int i) {

											}
										}).show();

					}
				});

		/** 更新 */
		holder.expressions_list_item_update
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same flow as download, with three differences: a missing row is not
						// inserted, the editor gets startCheckTask with this id, and the count
						// code is 2.
						holder1.expressions_list_item_download_btn
								.setVisibility(View.GONE);
						holder1.expressions_list_item_download_progress
								.setVisibility(View.VISIBLE);
						holder1.expressions_list_item_delete
								.setVisibility(View.GONE);
						holder1.expressions_list_item_update
								.setVisibility(View.GONE);

						DownloadExpTask downloadExpTask = new DownloadExpTask(
								mContext, info.getId(), info.getPackage_path());
						downloadExpTask
								.setOnResponseListener(new DownloadExpTask.OnResponseListener() {
									@Override
									public void onUpdateProgress(
											Integer progress) {
										if (holder1.info == info) {
											holder1.expressions_list_item_download_progress
													.setProgress(progress);
										}
									}

									@Override
									public void OnResponse(Boolean result,
											String fileUnZip, String info_json,
											Boolean isDownloadSucc) {
										if (result) {
											if (holder1.info == info) {
												holder1.expressions_list_item_download_btn
														.setVisibility(View.GONE);
												holder1.expressions_list_item_download_progress
														.setVisibility(View.GONE);
												holder1.expressions_list_item_delete
														.setVisibility(View.VISIBLE);
												holder1.expressions_list_item_update
														.setVisibility(View.GONE);
											}

											// When no row exists for this id, the cursor is empty
											// and nothing is written to the database.
											Cursor cursor = dbHelper.query(
													"TBL_ExpStore",
													null,
													"exp_id = ?",
													new String[] { String
															.valueOf(info
																	.getId()) },
													null, null, null);
											if (cursor.moveToFirst()) {
												String folder_path = cursor
														.getString(cursor
																.getColumnIndex("folder_path"));
												FileUtil.deleteFile(folder_path);

												ContentValues cv = new ContentValues();
												cv.put("name", info.getName());
												cv.put("icon_path",
														info.getIcon_path());
												cv.put("internal_name",
														info.getInternal_name());
												cv.put("package_path",
														info.getPackage_path());
												cv.put("version",
														info.getVersion());
												cv.put("folder_path",
														fileUnZip);
												cv.put("entries_json",
														info_json == null ? ""
																: info_json);
												dbHelper.update("TBL_ExpStore",
														cv, "exp_id = ?",
														new String[] { String
																.valueOf(info
																		.getId()) });
											}
											cursor.close();

											// Passes the id so the editor's check can target this
											// package.
											if (EditBitmapActivity.instance != null) {
												EditBitmapActivity.instance
														.startCheckTask(info
																.getId());
											}

											info.setExist(true);
										} else if (holder1.info == info) {
											holder1.expressions_list_item_download_btn
													.setVisibility(View.VISIBLE);
											holder1.expressions_list_item_download_progress
													.setVisibility(View.GONE);
											holder1.expressions_list_item_delete
													.setVisibility(View.GONE);
											holder1.expressions_list_item_update
													.setVisibility(View.GONE);
										}
									}

									@Override
									public void OnError(String msg) {

									}
								});
						downloadExpTask.taskExecute();

						CountExpTask countExpTask = new CountExpTask(mContext,
								info.getId(), 2);
						countExpTask.taskExecute();
					}
				});

		/** 点击进入表情详情 */
		holder.expressions_list_item_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Packs the item's fields under fixed keys, together with its isExist and
						// isUpdate flags as last set by checkExpExist or a callback.
						Intent intent = new Intent(mContext,
								ShowExpressionsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("id", info.getId());
						bundle.putString("name", info.getName());
						bundle.putString("package_path", info.getPackage_path());
						bundle.putString("internal_name", info.getInternal_name());
						bundle.putString("icon_path", info.getIcon_path());
						bundle.putInt("version", info.getVersion());
						bundle.putBoolean("isExist", info.isExist());
						bundle.putBoolean("isUpdate", info.isUpdate());
						bundle.putInt("from_activity", from_activity);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});
		return convertView;
	}

	/**
	 * 删除表情
	 * @param exp_id
	 */
	private void deleteExp(int exp_id) {
		// Deletes the stored folder first, then the row, then tells the editor. With no row, no
		// files are touched, the delete matches nothing, and removeExp still runs.
		Cursor cursor = dbHelper.query("TBL_ExpStore", null, "exp_id = ?",
				new String[] { String.valueOf(exp_id) }, null, null, null);
		if (cursor.moveToFirst()) {
			String folder_path = cursor.getString(cursor
					.getColumnIndex("folder_path"));
			FileUtil.deleteFile(folder_path);
		}
		cursor.close();

		dbHelper.delete("TBL_ExpStore", "exp_id=?",
				new String[] { String.valueOf(exp_id) });

		if (EditBitmapActivity.instance != null) {
			EditBitmapActivity.instance.removeExp(exp_id);
		}
	}

	/**
	 * 查询是否下载表情
	 * @param expInfo
	 */
	private void checkExpExist(ExpressionsDataInfo expInfo) {
		// A row found here first counts as downloaded and current. Every listed entry must then
		// have both its path and path_thumb file under folder_path; the first missing file deletes
		// the row and stops. With no row, exist becomes false and the update flag keeps its
		// earlier value.
		Cursor cursor = dbHelper.query("TBL_ExpStore", null, "exp_id = ?",
				new String[] { String.valueOf(expInfo.getId()) }, null, null,
				null);
		if (cursor.moveToFirst()) {
			expInfo.setExist(true);
			expInfo.setIsUpdate(false);

			// These values are read before the JSON is parsed, so a parse failure skips only the
			// file and version checks.
			String entries_json = cursor.getString(cursor
					.getColumnIndex("entries_json"));
			String folder_path = cursor.getString(cursor
					.getColumnIndex("folder_path"));
			short version = cursor.getShort(cursor.getColumnIndex("version"));

			try {
				JSONObject jsonObject = new JSONObject(entries_json);
				JSONArray jsonArrayEntries = jsonObject.getJSONArray("entries");
				// An empty entries array skips the loop, so exist stays true.
				for (int i = 0; i < jsonArrayEntries.length(); i++) {
					JSONObject jsonItem = jsonArrayEntries.getJSONObject(i);
					// For example, folder "/x/pkg" with entry path "a/1.png" checks
					// "/x/pkg/a/1.png".
					expInfo.setExist(FileUtil.checkFileExist(folder_path + "/"
							+ jsonItem.getString("path")));

					if (!expInfo.isExist()) {
						dbHelper.delete("TBL_ExpStore", "exp_id = ?",
								new String[] { String
										.valueOf(expInfo.getId()) });
						break;
					}
					expInfo.setExist(FileUtil.checkFileExist(folder_path + "/"
							+ jsonItem.getString("path_thumb")));
					if (!expInfo.isExist()) {
						dbHelper.delete("TBL_ExpStore", "exp_id = ?",
								new String[] { String
										.valueOf(expInfo.getId()) });
						break;
					}
				}

				if (expInfo.isExist()) {
					// Compares the list's version with the stored one: stored 2 against list 3
					// marks an update, while list 2 or lower marks none.
					if (expInfo.getVersion() <= version) {
						expInfo.setIsUpdate(false);
					} else if (expInfo.getVersion() > version) {
						expInfo.setIsUpdate(true);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			expInfo.setExist(false);
		}
		cursor.close();
		dbHelper.close();
	}

	/**
	 * Caches each inflated row's views so findViewById runs once per row; info is the item the row
	 * currently shows, which the callbacks check by reference.
	 */
	private class ViewHolder {
		RelativeLayout expressions_list_item_layout;
		ImageView expressions_list_item_icon;
		TextView expressions_list_item_name;
		TextView expressions_list_item_expert;
		ImageView expressions_list_item_download_btn;
		ImageView expressions_list_item_delete;
		ImageView expressions_list_item_update;
		ProgressBar expressions_list_item_download_progress;
		TextView expressions_list_item_detail;
		ExpressionsDataInfo info;
	}
}
