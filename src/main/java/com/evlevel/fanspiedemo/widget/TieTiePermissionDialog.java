/*
 * Shows a dialog at the bottom of the screen that changes the privilege setting of one or more
 * posts, and for a single post can also download its thumbnail or delete it. The three showDialog
 * overloads decide what it acts on. The no-argument form reuses the current id list, and the list
 * form adopts the caller's list. The ArticleListInfo form replaces the list with that article's
 * id, stores the user id and thumbnail path, and shows the delete and download rows. Each button
 * starts a background task whose listener shows a toast and closes the dialog on success; the id
 * list is the state shared between showing and the handlers.
 */
package com.evlevel.fanspiedemo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.task.ChangeTieTiePrivilegeTask;
import com.evlevel.fanspiedemo.task.DeleteMyTieTieTask;
import com.evlevel.fanspiedemo.task.DownloadImageInBackgroundTask;
import com.evlevel.fanspiedemo.util.Base;

import java.util.LinkedList;
import java.util.List;

public class TieTiePermissionDialog {
    private Context mContext;
    private AlertDialog mDialog;
    private View dialogView;
    private LinearLayout permission_delete_layout;
    private LinearLayout permission_download_layout;
    private TextView permission_download_btn;
    private TextView permission_delete_btn;
    private TextView permission_public_btn;
    private TextView permission_private_btn;
    private TextView permission_friends_btn;
    private TextView permission_cancel_btn;
    private ClickListener clickListener;
    /**
     * Holds the status of the most recent privilege response, written from the task callbacks.
     */
    private Boolean mIsSuccess;
    /**
     * Ids the buttons act on; this can be the caller's own list, since showDialog(List) stores it
     * by reference.
     */
    private List<Integer> idList;
    /**
     * Last privilege value requested: the public button sends 0, friends sends 1 and private sends
     * 2.
     */
    private int mPrivilege=0;
    private int mUserId;
    private String mImgPath;
    private String mAuthor;
    public TieTiePermissionDialog(Context context) {
        mContext=context;
        idList=new LinkedList<>();
        // Window attributes are set before the first show: full screen width, wrapped height,
        // dimmed background, popup animation and bottom gravity.
        AlertDialog.Builder builder=new AlertDialog.Builder(mContext, R.style.DialogTheme);
        builder.setCancelable(false);
        mDialog=builder.create();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = Base.getScreenWidthPx(mContext);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha=0.97f;
        lp.dimAmount=0.7f;
        Window window = mDialog.getWindow();
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setWindowAnimations(R.style.popupAnimation);
        mDialog.setCanceledOnTouchOutside(true);
        window.setGravity(Gravity.BOTTOM);

        initDialogView();
    }
    private void initDialogView(){
        // Inflated once without a parent and reused by every showDialog overload, so row
        // visibility set on it carries over between showings.
        dialogView=LayoutInflater.from(mContext).inflate(R.layout.person_permission_setting_dialog_layout,null);
        permission_delete_layout=(LinearLayout) dialogView.findViewById(R.id.permission_delete_layout);
        permission_download_layout=(LinearLayout) dialogView.findViewById(R.id.permission_download_layout);
        permission_download_btn = (TextView) dialogView.findViewById(R.id.permission_download_btn);
        permission_delete_btn=(TextView) dialogView.findViewById(R.id.permission_delete_btn);
        permission_public_btn=(TextView) dialogView.findViewById(R.id.permission_public_btn);
        permission_private_btn=(TextView) dialogView.findViewById(R.id.permission_private_btn);
        permission_friends_btn=(TextView) dialogView.findViewById(R.id.permission_friends_btn);
        permission_cancel_btn=(TextView) dialogView.findViewById(R.id.permission_cancel_btn);
        permission_download_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloads from the thumbnail path stored by showDialog(ArticleListInfo, int); a
                // failed download or an error leaves the dialog open.
                DownloadImageInBackgroundTask downloadImageInBackgroundTask = new DownloadImageInBackgroundTask(mContext, mImgPath);
                downloadImageInBackgroundTask.setOnResponseListener(new DownloadImageInBackgroundTask.OnResponseListener() {
                    @Override
                    public void OnResponse(Boolean isSuccess) {
                        if (isSuccess) {
                            Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();
                            // Goes through dialogDismiss, which also empties the id list.
                            dialogDismiss();
                        }
                    }

                    @Override
                    public void OnError(String errorMsg) {

                    }
                });
                downloadImageInBackgroundTask.taskExecute();
            }
        });
        permission_delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes only the first id, using the user id from showDialog(ArticleListInfo,
                // int); it needs a non-empty list, which that overload provides.
                DeleteMyTieTieTask deleteMyTieTieTask = new DeleteMyTieTieTask(mContext,idList.get(0),mUserId,null);
                deleteMyTieTieTask.setOnResponseListener(new DeleteMyTieTieTask.OnResponseListener() {
                    @Override
                    public void OnResponse(boolean isSuccess) {
                        if (isSuccess){
                            Toast.makeText(mContext,"删除完成",Toast.LENGTH_SHORT).show();
                            // Dismisses directly, so unlike the download path the id list keeps
                            // its entry.
                            mDialog.dismiss();
                        }
                    }

                    @Override
                    public void OnError(String errorMsg) {
                        Toast.makeText(mContext,"请稍后尝试",Toast.LENGTH_SHORT).show();
                    }
                });
                deleteMyTieTieTask.taskExecute();
            }
        });
        permission_public_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list there is nothing to change, so the tap is ignored.
                if(idList.size()>0) {
                    changeTieTiePrivilege(idList,0);
                    mPrivilege=0;
                }
            }
        });
        permission_private_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(idList.size()>0) {
                    changeTieTiePrivilege(idList,2);
                    mPrivilege=2;
                }
            }
        });
        permission_friends_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(idList.size()>0) {
                    changeTieTiePrivilege(idList,1);
                    mPrivilege=1;
                }
            }
        });
        permission_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }
    /**
     * Starts one task per id, each with its own listener. With several ids, each response shows
     * its own toast and the first success closes the dialog.
     */
    private Boolean changeTieTiePrivilege(List<Integer> idList,int privilege){
        this.idList=idList;
        for (int id : idList) {
            ChangeTieTiePrivilegeTask task = new ChangeTieTiePrivilegeTask(mContext, id, privilege);
            task.setOnResponseListener(new ChangeTieTiePrivilegeTask.OnResponseListener() {
                @Override
                public void OnResponse(Boolean status) {
                    mIsSuccess = status;
                    Toast.makeText(mContext, status ? "设置成功" : "设置失败", Toast.LENGTH_SHORT).show();
                    if (status) mDialog.dismiss();
                }

                @Override
                public void OnError(String errorMessage) {
                    Toast.makeText(mContext, "设置失败", Toast.LENGTH_SHORT).show();
                }
            });
            task.taskExecute();
        }
        return mIsSuccess;
    }
    /**
     * The no-argument form keeps whatever idList holds: empty at first, or ids left by an earlier
     * call that nothing cleared.
     */
    public void showDialog(){
        if(mDialog!=null){
            mDialog.show();
            // Rows are hidden before the view is set, because dialogView is shared and may still
            // show them from an ArticleListInfo showing.
            permission_delete_layout.setVisibility(View.GONE);
            permission_download_layout.setVisibility(View.GONE);
            mDialog.getWindow().setContentView(dialogView);
        }
    }
    public void showDialog(List<Integer> idList){
        if(mDialog!=null){
            mDialog.show();
            // Stored by reference, so dialogDismiss will clear this same list.
            this.idList=idList;
            permission_delete_layout.setVisibility(View.GONE);
            permission_download_layout.setVisibility(View.GONE);
            mDialog.getWindow().setContentView(dialogView);
        }
    }
    public void showDialog(ArticleListInfo articleListInfo, int userID){
        if(mDialog!=null){
            mDialog.show();
            // Drop ids left over from an earlier showing that was closed without dialogDismiss()
            idList.clear();
            idList.add(articleListInfo.getArticle_id());
            mUserId=userID;
            mImgPath = articleListInfo.getThumb_path();
            mAuthor = articleListInfo.getAuthor();
            // These rows are shown only here, because delete and download act on this single
            // article and the given user id.
            permission_delete_layout.setVisibility(View.VISIBLE);
            permission_download_layout.setVisibility(View.VISIBLE);
            mDialog.getWindow().setContentView(dialogView);
        }
    }
    public void dialogDismiss(){
        if(mDialog!=null){
            mDialog.dismiss();
            // Clearing here also empties any list handed in through showDialog(List).
            idList.clear();
        }
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public interface ClickListener {
        void buttonEvent(String permission);
    }
}
