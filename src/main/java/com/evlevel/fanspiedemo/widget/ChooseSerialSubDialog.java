/*
 * Wraps a non-cancelable AlertDialog that offers three buttons. Return only closes the dialog; the
 * existing and new choices close it and then call the first or second method of the ClickListener
 * set by the caller. The layout is installed and the listeners are attached on each showDialog
 * call, not in the constructor.
 */
package com.evlevel.fanspiedemo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.util.Base;

/**
 * 选择序列更新后提示用户使用已有序列或新序列
 */
public class ChooseSerialSubDialog
{
    private Context mContext;

    private AlertDialog mDialog;
    private ClickListener clickListener;

    /**
     * Builds the dialog once. setCancelable(false) means a back press or an outside tap doesn't
     * close it, so only the buttons do.
     */
    public ChooseSerialSubDialog(Context context)
    {
        this.mContext = context;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);

        mDialog = builder.create();
    }

    public void showDialog()
    {
        if(mDialog != null)
        {
            mDialog.show();
            // The content view is set after show() so the custom layout replaces the one the
            // dialog installs when first shown; its views are then looked up through the window.
            Window window = this.mDialog.getWindow();
            window.setContentView(R.layout.choose_serial_sub_dialog);
            LinearLayout choose_serial_sub_layout = (LinearLayout)window.findViewById(R.id.choose_serial_sub_layout);
            TextView return_btn = (TextView)window.findViewById(R.id.serial_sub_return_btn);
            TextView choose_existed = (TextView)window.findViewById(R.id.choose_existed);
            TextView choose_new = (TextView)window.findViewById(R.id.choose_new);
            Math.round(Base.getScreenWidthPx(mContext) * 0.6f);
            //设置布局样式
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Makes the root span the dialog's width and wrap its content height.
            choose_serial_sub_layout.setLayoutParams(params);
            //设置返回按钮事件
            return_btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialogDismiss();
                    }
                });
            //设置已有序列
            choose_existed.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // Dismisses before calling back. setClickListener must already have been
                        // called, since clickListener is used without a null check.
                        dialogDismiss();
                        clickListener.firstButtonEvent();
                    }
                });
            //添加到新的序列
            choose_new.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        dialogDismiss();
                        clickListener.secondButtonEvent();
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
     * 按钮功能设置
     */
    public void setClickListener(ClickListener clickListener){
        this.clickListener = clickListener;
    }

    /**
     * Callbacks for the two choices: firstButtonEvent for the existing one and secondButtonEvent
     * for the new one.
     */
    public interface ClickListener{
        public void firstButtonEvent();//第一个按钮功能

        public void secondButtonEvent();//第二个按钮功能

    }


}
