/*
 * Lists the current user's expression categories with a delete icon per row, and deletes a
 * category once the user confirms. On confirmation, ListExpDelTask posts the removal to the server
 * in the background. If the server accepts, it also erases any downloaded copy of that category
 * (database rows, folders, cache). Back on the UI thread, deleteExp removes the row from the two
 * "mine" fragments and from this adapter's list. The fragments are reached through the editing
 * activity's static instance at construction, so that activity and its page fragment must exist
 * before this adapter is built.
 */
package com.evlevel.fanspiedemo.expmall.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.data.DataDict;
import com.evlevel.fanspiedemo.expmall.fragment.ExpMallMineFragment;
import com.evlevel.fanspiedemo.expmall.fragment.ExpMallMinePageFragment;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.EvleVelEditBitmapActivity;
import com.evlevel.fanspiedemo.util.ACache;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.FileUtil;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpMallDelListAdapter extends BaseAdapter {
    private Context mContext;
    private List<DataDict> mInfo;

    private DBHelper dbHelper;

    private ExpMallMineFragment mallMineFragment;
    private ExpMallMinePageFragment mallMinePageFragment;

    private int user_id;

    private ListExpDelTask mListExpDelTask;

    private ACache expCache;

    /**
     * Opens the local download table and reads the logged-in user id, which defaults to 0 when no
     * uid is stored. Integer.parseInt throws if the stored uid is not numeric.
     */
    public ExpMallDelListAdapter(Context context, List<DataDict> delList) {
        mContext = context;
        mInfo = delList;

        dbHelper = new DBHelper(mContext, "DB_ExpPaster.db",
                " create table TBL_ExpPaster(_id integer primary key AUTOINCREMENT, user_id integer, exp_id integer, exp_cat_id integer, name text, path text, thumb_path text, big_path text, folder_path text)",
                "TBL_ExpPaster", DataBaseInfo.DB_ExpPaster_Ver);
        SharedPreferences user_info = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        user_id = Integer.parseInt(user_info.getString("uid", "0"));

        // Both fragments are set only when the activity instance and its page fragment exist. The
        // delete dialog and deleteExp call them directly, so they depend on this.
        if(EvleVelEditBitmapActivity.instance != null && EvleVelEditBitmapActivity.instance.getMinePageFragment() != null) {
            mallMinePageFragment = EvleVelEditBitmapActivity.instance.getMinePageFragment();
            mallMineFragment = EvleVelEditBitmapActivity.instance.getMinePageFragment().getExpMallMineFragment();
        }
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
        // Every row reports id 0. Rows are addressed by list position, not by id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final DataDict info = mInfo.get(position);
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.exp_mall_mine_del_item, null);
            holder = new ViewHolder();
            holder.exp_del_list_item_name = (TextView) convertView.findViewById(R.id.exp_mall_del_list_item_name);
            holder.exp_del_list_item_icon = (ImageView) convertView.findViewById(R.id.exp_mall_del_list_item_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.exp_del_list_item_name.setText(info.getValue());
        // The listener captures this binding's info and position, so a recycled view gets a fresh
        // listener that points at its new row.
        holder.exp_del_list_item_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(mContext).setMessage("是否要删除?")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The loading indicator is shown before the task starts.
                                // onPostExecute hides it on both success and failure.
                                mallMinePageFragment.delExpLoadingVisible(true);
                                mListExpDelTask = new ListExpDelTask(info, position);
                                mListExpDelTask.execute();
                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView exp_del_list_item_name;
        ImageView exp_del_list_item_icon;
    }

    /**
     * One background request per confirmed delete. The result decides whether the row is removed,
     * and errorMsg carries the server's reason to the UI thread.
     */
    private class ListExpDelTask extends AsyncTask<String, Integer, Boolean> {

        private DataDict delListData;
        private int delPosition;
        private String errorMsg;

        public ListExpDelTask(DataDict delData, int position) {
            delListData = delData;
            delPosition = position;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            Boolean isSuccess = false;
            if (Helper.checkConnection(mContext)) {
                try {
                    JSONObject jsonHttpBody = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    // The body sent is {"list":[{"exp_cat_id":key,"order_index":n,"status":0}]}.
                    // Status 0 tells the server this category is being set as removed.
                    if(delListData != null) {
                        JSONObject expObject = new JSONObject();
                        expObject.put("exp_cat_id", delListData.getKey());
                        expObject.put("order_index", delListData.getOrder_index());
                        expObject.put("status", 0);
                        jsonArray.put(expObject);
                    }
                    if (jsonArray != null) {
                        jsonHttpBody.put("list", jsonArray);
                    }

                    String cookie = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    // The JSON is URL-encoded and sent as the single form field "value". This
                    // matches the form Content-Type header set just above.
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/set_my_expression_cat", "value=" + Uri.encode(jsonHttpBody.toString()), "POST");

                    if (strResult == null) {
                        isSuccess = false;
                    } else {
                        JSONObject jsonObject = new JSONObject(strResult);
                        // A JSONException thrown before this line, or while reading it, leaves
                        // isSuccess false.
                        isSuccess = jsonObject.getBoolean("result");

                        if (!isSuccess) {
                            JSONObject errorObject = jsonObject.getJSONObject("error");
                            errorMsg = errorObject.getString("params");
                        }

                        // Local cleanup runs here on the background thread, before onPostExecute
                        // updates the UI. A failed server call leaves the downloaded files
                        // untouched.
                        if(isSuccess) {
                            expCache = ACache.get(mContext, Base.downloadDir(11));
                            delExpCatExist(delListData);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mallMinePageFragment.delExpLoadingVisible(false);
            if (result) {
                deleteExp(delPosition, delListData.getKey());
                Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
            } else {
                // Connectivity is checked again here, so a network lost during the request shows
                // the no-network text instead of the server message.
                if (!Helper.checkConnection(mContext)) {
                    Toast.makeText(mContext, "删除失败:" + mContext.getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "删除失败:" + errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The fragments are updated with position before mInfo.remove(position) shifts the indices.
     * notifyDataSetChanged then redraws this list.
     */
    private void deleteExp(int position, int exp_cat_id) {
        mallMinePageFragment.removeTitle(position);
        mallMineFragment.removeExp(exp_cat_id);
        mallMinePageFragment.setChangeDel(position);
        mInfo.remove(position);
        this.notifyDataSetChanged();
    }

    /**
     * 删除的时候判断是否下载过此表情专辑,有删除
     * @param expInfo
     */
    private void delExpCatExist(DataDict expInfo) {
        // Finds every downloaded row for this category and user. Cleanup only runs when at least
        // one row exists.
        Cursor cursor = dbHelper.query("TBL_ExpPaster", null,
                "exp_cat_id = ? and user_id = ?",
                new String[] {String.valueOf(expInfo.getKey()), String.valueOf(user_id)},
                null, null, null);
        if (cursor.moveToFirst()) {
            do {
                String folder_path = cursor.getString(cursor.getColumnIndex("folder_path"));
                if (folder_path != null) {
                    FileUtil.deleteFile(folder_path);
                }
                // The delete uses the same filter as the query, so the first pass removes all
                // matching rows. The cursor still holds its rows, so the loop goes on through each
                // one's folder_path.
                dbHelper.delete("TBL_ExpPaster", "exp_cat_id = ? and user_id = ?",
                        new String[] {String.valueOf(expInfo.getKey()), String.valueOf(user_id)});
                // Key example: user 7 and category 3 give "User_7&View_0CatId_3". The entry is
                // overwritten with an empty object, and then the whole cache directory is cleared.
                expCache.put("User_" + user_id + "&View_" + "0" + "CatId_" + expInfo.getKey(), new JSONObject());
                expCache.clear();
            } while (cursor.moveToNext());
            // 删除文件夹
            try {
                // getExternalFilesDir returns null when external storage is unavailable. The
                // resulting NullPointerException is caught below, and in that case only the
                // directory removal is skipped.
                File fileDir = mContext.getExternalFilesDir(Base.downloadDir(12)
                        + "/y7dCat" + expInfo.getKey());

                if (fileDir.exists()) {
                    fileDir.delete();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The cursor and the helper are both closed whether or not any rows matched.
        cursor.close();
        dbHelper.close();
    }
}
