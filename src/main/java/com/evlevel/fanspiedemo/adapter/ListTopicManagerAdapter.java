/*
 * Backs a ListView of topic administrators: TopicManagerListInfo rows are mapped by list type to a
 * topic header, a section title or a manager row, and each is bound through a view holder stored
 * as the row view's tag. Manager rows read the logged-in uid and privilege from SharedPreferences
 * to decide which controls show. Their click handlers follow a user, remove a manager through
 * AddOrRemoveTopicManagerTask, open a web page or open a profile. After a follow or removal
 * succeeds, the adapter edits its own list, calls notifyDataSetChanged, and pushes the change to
 * other screens through their static instance fields when those are non-null.
 */
package com.evlevel.fanspiedemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evlevel.fanspiedemo.app.FansPieHomeActivity;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.FansPieNewTopicActivity;
import com.evlevel.fanspiedemo.app.FansPieNormalWebViewActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPieUserCenterActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ToActivityInfo;
import com.evlevel.fanspiedemo.data.TopicManagerListInfo;
import com.evlevel.fanspiedemo.task.AddOrRemoveTopicManagerTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.widget.FollowReasonDialog;

import java.util.LinkedList;
import java.util.List;

public class ListTopicManagerAdapter extends BaseAdapter {
    /**
     * Backing rows in display order; header, title and manager rows all live in this one list,
     * told apart only by their list type.
     */
    private LinkedList<TopicManagerListInfo> mInfo;

    private Context mContext;

    private MyApplication myApplication;

    private FollowReasonDialog mFollowReasonDialog;

    private Drawable mDefaultDrawable;

    public ListTopicManagerAdapter(Context context) {
        mContext = context;
        mInfo = new LinkedList<TopicManagerListInfo>();
        // Kept so click handlers can check login and visitor state without casting the context
        // again on each click.
        myApplication = (MyApplication) mContext.getApplicationContext();

        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);

        // One dialog is shared by every row, so each follow click re-targets it with a new user id
        // and replaces its response listener.
        mFollowReasonDialog = new FollowReasonDialog(mContext);
    }

    @Override
    public int getCount() {
        return mInfo.size();
    }

    @Override
    public Object getItem(int index) {
        return mInfo.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Row ids are user ids, so header and title rows report whatever user id their info object
        // carries.
        return mInfo.get(index).getUserId();
    }

    @Override
    public int getViewTypeCount() {
        // The framework needs every value from getItemViewType to be below this count; the values
        // returned here run from 0 to 4.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the list type to a view type: list_top gives 1, user_title gives 2,
        // list_manger_content gives 3, list_normal_content gives 4, and any other value gives 0.
        // getView builds and binds rows only for 1, 2 and 3.
        TopicManagerListInfo topicManagerListInfo = mInfo.get(position);

        if (topicManagerListInfo.getListType() == TopicManagerListInfo.list_top)
            return 1;
        else if (topicManagerListInfo.getListType() == TopicManagerListInfo.user_title)
            return 2;
        else if (topicManagerListInfo.getListType() == TopicManagerListInfo.list_manger_content)
            return 3;
        else if (topicManagerListInfo.getListType() == TopicManagerListInfo.list_normal_content)
            return 4;

        return 0;
    }

    /**
     * Despite the parameter name, the match is on user id; the first matching row wins, and null
     * comes back when none matches.
     */
    public TopicManagerListInfo getItemByArticleId(int articleId) {
        for (TopicManagerListInfo ai : mInfo) {
            if (ai.getUserId() == articleId)
                return ai;
        }

        return null;
    }

    public void addItemFirst(List<TopicManagerListInfo> data) {
        // Replaces the whole list rather than prepending; it does not call notifyDataSetChanged,
        // so the caller must do that before the list view shows the new rows.
        mInfo.clear();
        mInfo.addAll(data);
    }

    /**
     * Updates only the first row whose user id matches, then always notifies and propagates to
     * other screens, even when no row matched.
     */
    public void updateFriendShipItem(int author_id, int friendship) {
        for (TopicManagerListInfo article : mInfo) {
            if (article.getUserId() != author_id)
                continue;

            article.setFriendship(friendship);
            // change blacklist status after mInfo add friends
            if (article.getIs_in_blacklist() == 1) {
                // Following someone clears this row's blacklist flag, so the label drawn in
                // getView moves from the blacklist text to the follow texts.
                article.setIs_in_blacklist(0);
            }
            break;
        }
        notifyDataSetChanged();
        // Runs after the local update, so this list is already redrawn before other screens are
        // told.
        refreshFriendShip(author_id, friendship);
    }

    public void clearItems() {
        // Like addItemFirst, this leaves notifying the list view to the caller.
        mInfo.clear();
    }

    /**
     * remove manager after cancel manager
     *
     * @param userId
     * @param topic_id
     */
    public void removeManager(int userId, int topic_id) {
        boolean isExist = false;
        for (TopicManagerListInfo userInfo : mInfo) {
            if (userInfo.getUserId() == userId) {
                // Removing inside the for-each loop is only safe because the loop breaks right
                // after; going on iterating would throw ConcurrentModificationException.
                mInfo.remove(userInfo);
                isExist = true;
                break;
            }
        }
        notifyDataSetChanged();
        // Other screens are told only when a row was really removed; the -1 passed to the
        // fragments is the same value the removal task is built with.
        if (isExist && FansPieNewTopicActivity.instance != null) {
            FansPieNewTopicActivity.instance.removeTopicAdmin(userId, topic_id);
            if (FansPieNewTopicActivity.instance.getNewFragment(0) != null) {
                FansPieNewTopicActivity.instance.getNewFragment(0).refreshTopicManager(userId, topic_id, -1);
            }
            if (FansPieNewTopicActivity.instance.getNewFragment(1) != null) {
                FansPieNewTopicActivity.instance.getNewFragment(1).refreshTopicManager(userId, topic_id, -1);
            }
        }
    }

    /**
     * refreshData after cancel followRelationShip
     * 解除关注关系后，需要刷新朋友圈和内容区域
     *
     * @param author_id
     * @param friendShip
     */
    public void refreshFriendShip(int author_id, int friendShip) {
        // refreshNewTopicActivity TopicList
        if (FansPieNewTopicActivity.instance != null) {
            FansPieNewTopicActivity.instance.refreshFriendShip(author_id, friendShip);
        }

        // refreshUserCenterActivity
        if (FansPieUserCenterActivity.instance != null) {
            FansPieUserCenterActivity.instance.refreshFriendShip(author_id, friendShip);
            FansPieUserCenterActivity.instance.initBtnFollowStyle(friendShip, 0);
        }

        //refreshAmazingFragment and FriendsFragment
        if (FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getAmazingFragment() != null) {
            FansPieHomeActivity.instance.getAmazingFragment().refreshFriendShip(author_id, friendShip);
        }

        // A friendship of 0 removes the author's entries from the friends feed; any other value
        // reloads that feed instead.
        if (friendShip == 0) {// del the author's data
            if (FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getFriendsFragment() != null) {
                FansPieHomeActivity.instance.getFriendsFragment().delFriendAllTT(author_id);
            }
        } else {
            // refreshFriendsFragment after add friends
            if (FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getFriendsFragment() != null) {
                FansPieHomeActivity.instance.getFriendsFragment().refreshFriendsFragment();
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Captured as final so the click listeners below act on the row bound at this position,
        // not on whatever the recycled view showed before.
        final TopicManagerListInfo topicManagerListInfo = mInfo.get(position);

        int type = getItemViewType(position);
        // Views are inflated and their holders built only on first use; a recycled convertView
        // already holds the holder for its type, because the framework hands back only views of
        // the same view type.
        if (convertView == null) {
            if (type == 1) {
                // Inflating with a null root means the layout params on the XML root are not
                // applied to the row.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_manager_top_layout, null);
                ListTopHolder listTopHolder = new ListTopHolder();
                listTopHolder.topic_banner_img = (ImageView) convertView.findViewById(R.id.topic_banner_img);
                listTopHolder.topic_title = (TextView) convertView.findViewById(R.id.topic_title);
                listTopHolder.topic_description = (TextView) convertView.findViewById(R.id.topic_description);
                convertView.setTag(listTopHolder);
            } else if (type == 3) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_manager_content_layout, null);
                final ManagerListHolder managerListHolder = new ManagerListHolder();
                managerListHolder.topic_manager_list_portrait = (SimpleDraweeView) convertView.findViewById(R.id.topic_manager_list_portrait);
                managerListHolder.topic_manager_list_author = (TextView) convertView.findViewById(R.id.topic_manager_list_author);
                managerListHolder.topic_manager_manager_icon = (ImageView) convertView.findViewById(R.id.topic_manager_manager_icon);
                managerListHolder.topic_manager_friendship_ll = (LinearLayout) convertView.findViewById(R.id.topic_manager_friendship_ll);
                managerListHolder.topic_manager_friendship_txt = (TextView) convertView.findViewById(R.id.topic_manager_friendship_txt);
                managerListHolder.topic_manager_remove_ll = (LinearLayout) convertView.findViewById(R.id.topic_manager_remove_ll);
                managerListHolder.topic_manager_remove_txt = (TextView) convertView.findViewById(R.id.topic_manager_remove_txt);
                managerListHolder.apply_topic_manager_ll = (LinearLayout) convertView.findViewById(R.id.apply_topic_manager_ll);
                managerListHolder.apply_topic_manager_btn = (Button) convertView.findViewById(R.id.apply_topic_manager_btn);
                convertView.setTag(managerListHolder);
            } else if (type == 2) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_manager_list_title_layout, null);
                CommentTitleHolder commentTitleHolder = new CommentTitleHolder();
                commentTitleHolder.comment_title_txt = (TextView) convertView.findViewById(R.id.comment_title_txt);
                convertView.setTag(commentTitleHolder);
            }
        }

        if (type == 1) {//话题规则和title区域
            final ListTopHolder mListTopHolder = (ListTopHolder) convertView.getTag();
            // A null or empty banner path hides the banner image entirely instead of showing the
            // placeholder.
            if (topicManagerListInfo.getTopicBannerPath() != null && !topicManagerListInfo.getTopicBannerPath().isEmpty()) {
                String path = topicManagerListInfo.getTopicBannerPath();
                // The path is stored as the image view's tag, which lets the image listener get
                // the request that matches this row.
                mListTopHolder.topic_banner_img.setTag(path);
                ImageCacheManager.loadImage(path, ImageCacheManager.getImageListener(
                        mListTopHolder.topic_banner_img, mContext.getResources().getDrawable(
                        R.drawable.avatar_default),
                        mContext.getResources().getDrawable(R.drawable.avatar_default), path));
                ImageCacheManager.getImageListener(mListTopHolder.topic_banner_img, mContext.getResources().getDrawable(
                        R.drawable.avatar_default),
                        mContext.getResources().getDrawable(R.drawable.avatar_default), path);
                mListTopHolder.topic_banner_img.setVisibility(View.VISIBLE);
            } else {
                mListTopHolder.topic_banner_img.setVisibility(View.GONE);
            }
            mListTopHolder.topic_title.setText(topicManagerListInfo.getTopicTitle());
            mListTopHolder.topic_description.setText(topicManagerListInfo.getTopicDescription());
        } else if (type == 3) {//内容区域
            final ManagerListHolder mManagerListHolder = (ManagerListHolder) convertView.getTag();
            // Fresco loads the avatar from the parsed URI.
            mManagerListHolder.topic_manager_list_portrait.setImageURI(Uri.parse(topicManagerListInfo.getAvatarPath()));
            mManagerListHolder.topic_manager_list_author.setText(topicManagerListInfo.getUserName());

            // Manager value 2 shows manager_icon and 3 shows assistant_icon. Any other value falls
            // through to the topic-manager flag, where 1 shows topic_manager_icon and anything
            // else hides the icon.
            if (topicManagerListInfo.getManager() == 2) {
                mManagerListHolder.topic_manager_manager_icon.setImageResource(R.drawable.manager_icon);
                mManagerListHolder.topic_manager_manager_icon.setVisibility(View.VISIBLE);
            } else if (topicManagerListInfo.getManager() == 3) {
                mManagerListHolder.topic_manager_manager_icon.setImageResource(R.drawable.assistant_icon);
                mManagerListHolder.topic_manager_manager_icon.setVisibility(View.VISIBLE);
            } else {
                if (topicManagerListInfo.getTopicManager() == 1) {
                    mManagerListHolder.topic_manager_manager_icon.setImageResource(R.drawable.topic_manager_icon);
                    mManagerListHolder.topic_manager_manager_icon.setVisibility(View.VISIBLE);
                } else {
                    mManagerListHolder.topic_manager_manager_icon.setVisibility(View.GONE);
                }
            }

            SharedPreferences mLoginInfo = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
            // Read again on every bind; a missing uid defaults to "0", and a stored value that is
            // not a number makes parseInt throw NumberFormatException.
            int uid = Integer.parseInt(mLoginInfo.getString("uid", "0"));
            // hide friendShip if self
            if (uid == topicManagerListInfo.getUserId()) {
                mManagerListHolder.topic_manager_friendship_ll.setVisibility(View.GONE);
            } else {
                mManagerListHolder.topic_manager_friendship_ll.setVisibility(View.VISIBLE);
            }

            // The blacklist flag outranks friendship: a blacklisted user shows the blacklist label
            // and grey text whatever the friendship value is.
            if (topicManagerListInfo.getIs_in_blacklist() == 1) {
                mManagerListHolder.topic_manager_friendship_txt.setText("已加入黑名单");
                mManagerListHolder.topic_manager_friendship_txt.setTextColor(mContext.getResources().getColor(R.color.nineFont));
            } else {
                if (topicManagerListInfo.getFriendship() == 1) {
                    mManagerListHolder.topic_manager_friendship_txt.setText("已关注");
                    mManagerListHolder.topic_manager_friendship_txt.setTextColor(mContext.getResources().getColor(R.color.nineFont));
                } else {
                    mManagerListHolder.topic_manager_friendship_txt.setText("关注");
                    mManagerListHolder.topic_manager_friendship_txt.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
                }
            }

            // Listeners are set again on every bind because recycled rows must point at the
            // current row's data.
            mManagerListHolder.topic_manager_friendship_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Visitors and logged-out users are sent to the login screen with a flag that
                    // tells it which state to return to.
                    if (myApplication.isLogin() == true && !myApplication.isVisitor()) {
                        // The action is chosen from the label text, not the model. Only the
                        // grey-free "关注" label set for not-followed, not-blacklisted rows opens
                        // the dialog; other labels do nothing for a logged-in user.
                        String friendshipText = mManagerListHolder.topic_manager_friendship_txt.getText().toString().trim();
                        if (friendshipText.equals("关注")) {
                            mFollowReasonDialog.showDialog(topicManagerListInfo.getUserId());
                            mFollowReasonDialog.setOnResponseListener(new FollowReasonDialog.OnResponseListener() {
                                @Override
                                public void OnResponse(Boolean result) {
                                    if (result) {
                                        // A true result marks the row as followed with friendship
                                        // 1, which also clears its blacklist flag and propagates
                                        // to other screens.
                                        updateFriendShipItem(topicManagerListInfo.getUserId(), 1);
                                        Toast.makeText(mContext, mContext.getString(R.string.add_friend_tip), Toast.LENGTH_SHORT).show();

                                        if (FansPieHomeActivity.instance != null) {
                                            if (FansPieHomeActivity.instance.getFriendsFragment() != null) {
                                                FansPieHomeActivity.instance.getFriendsFragment().refreshFriendsFragment();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void OnError(String errorMsg) {
                                    Toast.makeText(mContext, R.string.tips_operation_failed, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT).show();
                        Bundle bundle = new Bundle();
                        bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
                        Intent intent = new Intent(mContext, FansPieLoginActivity.class);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                }
            });

            // The apply entry appears only on the row whose info has the last-manager flag set, so
            // it sits under the final manager.
            if (topicManagerListInfo.isManagerLastFlag()) {
                mManagerListHolder.apply_topic_manager_ll.setVisibility(View.VISIBLE);
            } else {
                mManagerListHolder.apply_topic_manager_ll.setVisibility(View.GONE);
            }
            //申请成为版主btn点击跳转规则说明
            mManagerListHolder.apply_topic_manager_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bd = new Bundle();
                    // The page URL is built from the app's root URL plus a fixed path; the extras
                    // also give the web view its title and share text.
                    bd.putString("url", Base.getRootUrl() + "/html/theme_admin/intro.html");
                    bd.putString("title", "申请管理员");
                    bd.putString("shareTitle", "我在申请元气弹话题管理员");
                    bd.putString("shareContent", "我在申请元气弹话题管理员哦，你也来看看吧~");

                    Intent it = new Intent(mContext, FansPieNormalWebViewActivity.class);
                    it.putExtras(bd);

                    mContext.startActivity(it);
                }
            });

            final SharedPreferences mUserInfoStore = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
            // Privilege defaults to 0 when unset; only the values 2 or 6 show the remove control.
            int user_privilege = mUserInfoStore.getInt("privilege", 0);
            if (user_privilege == 2 || user_privilege == 6) {

                mManagerListHolder.topic_manager_remove_ll.setVisibility(View.VISIBLE);
                //显示取消管理员后，同时隐藏申请管理员，不管前面逻辑是怎样的
                mManagerListHolder.apply_topic_manager_ll.setVisibility(View.GONE);
            } else {
                mManagerListHolder.topic_manager_remove_ll.setVisibility(View.GONE);
            }
            // The listener is attached even when the remove control is hidden; a gone view
            // receives no clicks, so it has no effect then.
            mManagerListHolder.topic_manager_remove_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //手动取消管理员操作
                    AddOrRemoveTopicManagerTask addOrRemoveTopicManagerTask =
                            new AddOrRemoveTopicManagerTask(mContext, topicManagerListInfo.getUserId(), topicManagerListInfo.getTopic_id(), -1);
                    // The -1 passed above asks the task to remove the user as manager, and on
                    // success the row is dropped through removeManager.
                    addOrRemoveTopicManagerTask.setOnResponseListener(new AddOrRemoveTopicManagerTask.OnResponseListener() {
                        @Override
                        public void OnResponse(boolean result) {
                            if (result) {
                                //刷新当前列表
                                removeManager(topicManagerListInfo.getUserId(), topicManagerListInfo.getTopic_id());
                                Toast.makeText(mContext, "取消成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, "取消失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void OnError(String errorMsg) {

                        }
                    });
                    // The task's response listener runs later; the row object it uses was captured
                    // when this row was bound.
                    addOrRemoveTopicManagerTask.taskExecute();
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows built by this method always carry a holder tag, so this check passes
                    // for them and opens the user's profile.
                    if (v.getTag() != null) {
                        startIntent(topicManagerListInfo.getUserId());
                    }
                }
            });
        } else if (type == 2) {
            //这个地方是话题评论列表头部
            CommentTitleHolder mCommentTitleHolder = (CommentTitleHolder) convertView.getTag();
            mCommentTitleHolder.comment_title_txt.setText("话题管理");
            // The size is set on every bind, so a recycled title view always shows 14sp text.
            mCommentTitleHolder.comment_title_txt.setTextSize(14);
        }

        return convertView;
    }

    private void startIntent(int uId) {
        SharedPreferences mLoginInfo = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        // A missing uid defaults to 0, so with no login every user id other than 0 opens the
        // other-user screen.
        int userId = Integer.parseInt(mLoginInfo.getString("uid", "0"));

        // Another user's id opens the user center with that id in the "user_id" extra; the
        // logged-in user's own id opens the personal screen with no extras.
        if (uId != userId) {
            Intent it = new Intent(mContext, FansPieUserCenterActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("user_id", uId);
            it.putExtras(bundle);
            mContext.startActivity(it);
        } else {
            Intent it = new Intent(mContext, FansPiePersonActivity.class);
            mContext.startActivity(it);
        }
    }

    // 话题头部
    private class ListTopHolder {
        ImageView topic_banner_img;
        TextView topic_title;
        TextView topic_description;
    }

    // 评论列表标题
    private class CommentTitleHolder {
        TextView comment_title_txt;
    }

    /**
     * Holds the views of a manager row, view type 3; the remove text view is looked up but never
     * written by getView.
     */
    private class ManagerListHolder {
        SimpleDraweeView topic_manager_list_portrait;
        TextView topic_manager_list_author;
        ImageView topic_manager_manager_icon;
        LinearLayout topic_manager_friendship_ll;
        TextView topic_manager_friendship_txt;
        LinearLayout topic_manager_remove_ll;
        TextView topic_manager_remove_txt;
        LinearLayout apply_topic_manager_ll;
        Button apply_topic_manager_btn;
    }
}
