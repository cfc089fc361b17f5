/*
 * Shows a non-cancelable dialog listing the keyword tags from setData, each row with a check mark,
 * and returns the ids of the checked tags through ClickListener.confirmEvent. Ids passed to the
 * constructor are checked in advance. The adapter caps the selection at five, and those
 * pre-checked ids count toward the cap. Check state lives in a CheckInfo list parallel to the tag
 * list, built when showDialog creates the adapter, so setData must come before showDialog. Confirm
 * and cancel both close the dialog, but only confirm calls the listener.
 */
package com.evlevel.fanspiedemo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.TagDataInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.util.ArrayList;

/**
 * 封装一个关键词选择提示框
 */
public class ChooseTagDialog
{
    private Context mContext;
    /**
     * Starts empty, so showDialog without setData shows an empty list.
     */
    private ArrayList<TagDataInfo> mList;
    private TagListAdapter mAdapter;
    private AlertDialog mDialog;
    private ListView mListView;
    private ClickListener clickListener;
    private TextView confirm_btn;

    /**
     * Keyword ids to pre-check. It may be null, in which case nothing is pre-checked.
     */
    private ArrayList<Integer> mListKeyWord;

    public ChooseTagDialog(Context context, ArrayList<Integer> listKeyWord)
    {
        this.mList = new ArrayList<>();
        this.mContext = context;
        this.mListKeyWord = listKeyWord;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        mDialog = builder.create();
    }

    public void setData(ArrayList<TagDataInfo> list)
    {
        mList = list;
    }

    /**
     * Each call reinstalls the layout and builds a fresh adapter from mList and mListKeyWord, so
     * checks from an earlier showing that weren't confirmed are dropped.
     */
    public void showDialog()
    {
        if(mDialog != null)
        {
            mDialog.show();
            Window window = mDialog.getWindow();
            window.setContentView(R.layout.choose_tag_dialog);
            LinearLayout layout = (LinearLayout)window.findViewById(R.id.choose_tag_layout);
            mListView = (ListView)window.findViewById(R.id.tag_list);
            confirm_btn = (TextView)window.findViewById(R.id.tag_confirm_btn);
            TextView cancel_btn = (TextView)window.findViewById(R.id.tag_cancel_btn);

            //默认的按钮尺寸和控制类型设置
            defaultSetting();

            //设置列表尺寸
            int height = Math.round(Base.getScreenHeightPx(mContext) * 0.6f);//高度占屏幕高度的60%
            // The list keeps wrap_content width with 12dip side margins. Its height is fixed at
            // 60% of the screen, e.g. a 1920 px screen gives 1152 px, and longer lists scroll
            // inside that.
            int width_margin = Helper.dip2px(mContext, 12);
            //设置列表样式
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
            params.rightMargin = width_margin;
            params.leftMargin = width_margin;
            mListView.setLayoutParams(params);

            // The adapter sizes its check list from mList at this point and pre-checks the
            // constructor's ids.
            mAdapter = new TagListAdapter(mList);//适配器
            mAdapter.setHasSelected(mListKeyWord);
            mListView.setAdapter(mAdapter);
            confirm_btn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view)
                    {
                        // Walks the CheckInfo list in tag order, so ids come back in list order
                        // rather than click order; if nothing is checked, an empty list is passed.
                        // clickListener must have been set.
                        ArrayList<Integer> listId = new ArrayList<>();
                        ArrayList<CheckInfo>  listChecked = mAdapter.getListChecked();
                        for(CheckInfo checkInfo : listChecked)
                        {
                            if(checkInfo.isChecked())
                            {
                                listId.add(checkInfo.getId());
                            }
                        }

                        //对外统一返回选择的标签ID信息
                        clickListener.confirmEvent(listId);

                        // Runs after the callback, so the listener executes while the dialog is
                        // still shown.
                        dialogDismiss();
                    }

                });
            cancel_btn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        dialogDismiss();
                    }
                });

        }
    }

    public void dialogDismiss()
    {
        if(mDialog != null)
        {
            mDialog.dismiss();
        }
    }
    /**
     * 部分控件的默认设置
     */
    private void defaultSetting()
    {
        // Runs on every showDialog, so a name set with setRightBtnName is reset to this default on
        // the next showing.
        confirm_btn.setText("发布");
    }
    /**
     * 自定义发布按钮文字
     */
    public void setRightBtnName(String right_btn_name){
        // confirm_btn is assigned only in showDialog, so this must be called after showDialog, and
        // again after each later showing.
        confirm_btn.setText(right_btn_name);
    }


    /**
     * Adapter in which listChecked entry i holds the check state and id of tag i. selectedCount
     * tracks how many entries are checked, for the five-tag cap.
     */
    private class TagListAdapter extends BaseAdapter
    {
        private ArrayList<TagDataInfo> mData;
        private ArrayList<CheckInfo> listChecked;
        private int selectedCount = 0;

        private TagListAdapter(ArrayList<TagDataInfo> mData)
        {
            this.mData = mData;
            this.listChecked = new ArrayList<>();
            for(int i = 0; i < this.mData.size(); i ++){
                CheckInfo checkInfo = new CheckInfo();
                checkInfo.setChecked(false);
                checkInfo.setId(this.mData.get(i).getKeyword_id());
                listChecked.add(checkInfo);
            }
        }

        @Override
        public int getCount()
        {
            return mData.size();
        }

        @Override
        public Object getItem(int pos)
        {
            return mData.get(pos);
        }

        @Override
        public long getItemId(int p1)
        {
            return 0;
        }

        public ArrayList<CheckInfo> getListChecked(){
            return listChecked;
        }

        /**
         * Checks each tag whose keyword id matches one of the given ids; int and Integer are
         * compared by value through unboxing. A tag is counted only when it goes from unchecked to
         * checked, so repeated ids don't raise the count. If more than five ids match, the count
         * starts above five, and no other tag can be checked until enough are cleared.
         */
        public void setHasSelected(ArrayList<Integer> listKeyWordIDs){
            if(listKeyWordIDs != null)
            {
                for(int j = 0; j < listKeyWordIDs.size(); j ++)
                {
                    for(int i = 0; i < listChecked.size(); i ++)
                    {
                        if(listChecked.get(i).getId() == listKeyWordIDs.get(j))
                        {
                            //预选项也计入已选数量
                            if(!listChecked.get(i).isChecked())
                            {
                                selectedCount ++;
                            }
                            listChecked.get(i).setChecked(true);
                        }
                    }
                }

            }
        }

        /**
         * Rows are recycled, so the flag's visibility is set on both branches from listChecked
         * rather than carried over from the row's last use. The click listener is reattached each
         * time with this row's position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup p3){
            final TagDataInfo info = mData.get(position);
            ViewHolder holder;
            if(convertView == null)
            {
                convertView = LayoutInflater.from(p3.getContext()).inflate(R.layout.choose_tag_dialog_item, null);
                holder = new ViewHolder();
                holder.item_tag_layout = (RelativeLayout)convertView.findViewById(R.id.item_tag_layout);
                holder.item_tag_name = (TextView)convertView.findViewById(R.id.item_tag_name);
                holder.item_tag_flag = (ImageView)convertView.findViewById(R.id.item_tag_flag);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.item_tag_name.setText(info.getKeyword());
            holder.item_tag_flag.setTag(info.getKeyword_id());//设置属性方便获取状信息

            if(listChecked.get(position).isChecked()){
                holder.item_tag_flag.setVisibility(View.VISIBLE);//显示选项标识
            }
            else{
                holder.item_tag_flag.setVisibility(View.INVISIBLE);
            }

            final ViewHolder finalHolder = holder;
            holder.item_tag_layout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View p1){
                        // The flag's visibility mirrors listChecked for this row, so it serves as
                        // the current state. Example: with 5 tags checked, tapping an unchecked
                        // row does nothing, while tapping a checked one clears it and drops the
                        // count to 4.
                        if(finalHolder.item_tag_flag.getVisibility() == View.VISIBLE){
                            finalHolder.item_tag_flag.setVisibility(View.INVISIBLE);
                            listChecked.get(position).setChecked(false);
                            selectedCount --;
                        }else{
                            //最多选中5个
                            if(selectedCount <5){
                                finalHolder.item_tag_flag.setVisibility(View.VISIBLE);
                                listChecked.get(position).setChecked(true);
                                selectedCount ++;
                            }
                        }
                    }
                });

            return convertView;
        }

        private class ViewHolder
        {
            private RelativeLayout item_tag_layout;
            private TextView item_tag_name;
            private ImageView item_tag_flag;
        }
    }

    /**
     * 每个选项的选中状态
     */
    private class CheckInfo{
        private boolean checked;
        private int id;

        public boolean isChecked()
        {
            return checked;
        }

        public void setChecked(boolean checked)
        {
            this.checked = checked;
        }

        public int getId()
        {
            return id;
        }

        public void setId(int id)
        {
            this.id = id;
        }
    }

    /**
     * 按钮功能设置
     */
    public void setClickListener(ClickListener clickListener){
        this.clickListener = clickListener;
    }

    /**
     * confirmEvent receives the ids of the checked tags when the confirm button is tapped.
     */
    public interface ClickListener{

        public void cancelEvent();
        public void confirmEvent(ArrayList<Integer> keywordIds);

    }
}
