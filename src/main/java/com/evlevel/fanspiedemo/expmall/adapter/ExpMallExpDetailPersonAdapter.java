/*
 * Backs a list of users, each row showing avatar, nickname and a follow button whose look depends
 * on that user's relationship to the logged-in user. The data is filled by addItemFirst and
 * addItemLast, which do not call notifyDataSetChanged themselves. Tapping a row opens the user's
 * own profile or the other user's center. Tapping the follow button either sends a visitor to
 * login or opens FollowReasonDialog. After a successful follow, the row's relationship is changed
 * locally, the button is restyled, and the person activity and detail-top fragment are told to
 * refresh. current_uID is read at construction and again in changeCurrentID, and it decides which
 * row is the user's own.
 */
package com.evlevel.fanspiedemo.expmall.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPieUserCenterActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleTypeInfo;
import com.evlevel.fanspiedemo.data.UserInfo;
import com.evlevel.fanspiedemo.expmall.app.ExpMallExpDetailActivity;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.widget.FollowReasonDialog;

import java.util.LinkedList;
import java.util.List;

public class ExpMallExpDetailPersonAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * A LinkedList, so appending in addItemLast is cheap. getItem and getView index it by
     * position, which walks the list.
     */
    private LinkedList<UserInfo> mInfo;
    private Drawable mDefaultDrawable;

    private SharedPreferences localLoginSP;
    private int current_uID;

    private FollowReasonDialog mFollowReasonDialog;

    /**
     * Supplies the login and visitor flags that getView and the follow click check on every bind.
     */
    private MyApplication myApplication;

    public ExpMallExpDetailPersonAdapter(Context context) {
        mContext = context;
        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
        localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        current_uID = Integer.parseInt(localLoginSP.getString("uid", "0"));
        mInfo = new LinkedList<UserInfo>();
        mFollowReasonDialog = new FollowReasonDialog(mContext);

        myApplication = (MyApplication)context.getApplicationContext();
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
        // Rows use the user id as item id. Duplicate users in the list therefore share an id.
        return mInfo.get(position).getUserId();
    }

    public void addItemLast(List<UserInfo> data) {
        for (UserInfo info : data) {
            mInfo.addLast(info);
        }
    }

    /**
     * Replaces all rows with data. Callers must call notifyDataSetChanged for the list to redraw.
     */
    public void addItemFirst(List<UserInfo> data) {
        mInfo.clear();
        mInfo.addAll(data);
    }

    /**
     * Updates only the first row with a matching userId, then redraws. When no row matches, the
     * data stays as it was, but the list still redraws.
     */
    public void updateRelationShip(int userId, int relationship) {
        for (UserInfo info : mInfo) {
            if (info.getUserId() == userId) {
                info.setFriendship(relationship);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UserInfo userInfo = mInfo.get(position);

        // Holder fields are looked up once per inflated view. Recycled views reuse the holder via
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.exp_detail_person_list_new_item, null);
            final UserHolder userHolder = new UserHolder();
            userHolder.like_parent_layout = (LinearLayout) convertView.findViewById(R.id.like_parent_layout);
            userHolder.portrait_view = (ImageView) convertView.findViewById(R.id.like_user_portrait);
            userHolder.user_nick_name = (TextView) convertView.findViewById(R.id.like_user_nick_name);
            userHolder.user_gender = (ImageView) convertView.findViewById(R.id.like_user_gender);
            userHolder.user_datetime = (TextView) convertView.findViewById(R.id.like_user_datetime);
            userHolder.user_btn_relationship = (RelativeLayout) convertView.findViewById(R.id.like_user_btn_relationship);
            userHolder.user_relationship_img = (ImageView) convertView.findViewById(R.id.like_user_relationship_img);
            userHolder.user_relationship_font = (TextView) convertView.findViewById(R.id.like_user_relationship_font);

            convertView.setTag(userHolder);
        }

        final UserHolder mUserHolder = (UserHolder) convertView.getTag();
        // The avatar URL is stored as the ImageView tag, and the same URL is passed to the image
        // listener. A recycled view can then match a late image load against the row it now shows.
        mUserHolder.portrait_view.setTag(userInfo.getAvatarPath());
        ImageCacheManager.loadImage(userInfo.getAvatarPath(), ImageCacheManager.getImageListener(mUserHolder.portrait_view, mDefaultDrawable, mDefaultDrawable, userInfo.getAvatarPath()));
        mUserHolder.user_nick_name.setText(userInfo.getUserNick());

        mUserHolder.like_parent_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it;
                // For the logged-in user's own row, the profile opens with no extras. Any other
                // user's center gets the user id plus the relationship as a string, for example 2
                // becomes "2".
                if (current_uID == userInfo.getUserId()) {
                    it = new Intent( mContext, FansPiePersonActivity.class );
                    mContext.startActivity(it);
                } else {
                    it = new Intent( mContext, FansPieUserCenterActivity.class );
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id", userInfo.getUserId());
                    bundle.putString("like_friendShip", userInfo.getFriendship() + "");
                    it.putExtras(bundle);
                    mContext.startActivity(it);
                }
            }
        });

        // A visitor who is not logged in always sees the style for a literal 1. The button is
        // hidden on the user's own row. Every other row shows its stored relationship.
        if(!myApplication.isLogin() && myApplication.isVisitor()) {
            initBtnFollowStyle(mUserHolder, 1);
        } else if(current_uID == userInfo.getUserId()) {
            mUserHolder.user_btn_relationship.setVisibility(View.GONE);
        } else {
            initBtnFollowStyle(mUserHolder, userInfo.getFriendship());
        }

        mUserHolder.user_btn_relationship.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The relationship is read at click time, not at bind time, so a change made by
                // updateRelationShip or an earlier follow is seen here.
                final int friendShip = userInfo.getFriendship();
                if(!myApplication.isLogin() && myApplication.isVisitor()) {
                    Toast.makeText(mContext, "还没有登录哦...", Toast.LENGTH_SHORT).show();
                    Intent it = new Intent(mContext, FansPieLoginActivity.class);
                    mContext.startActivity(it);
                } else {
                    // Only states other than my_follows and friend open the follow dialog. Tapping
                    // when already following or already friends does nothing.
                    if (friendShip != ArticleTypeInfo.Friendship.my_follows && friendShip != ArticleTypeInfo.Friendship.friend) {
                        if (!Helper.checkConnection(mContext)) {
                            Toast.makeText(mContext, mContext.getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                        } else {
                            mFollowReasonDialog.showDialog(userInfo.getUserId());
                            // The listener is set right after showDialog on the one dialog shared
                            // by all rows. Each click replaces it with one bound to that click's
                            // userInfo and holder.
                            mFollowReasonDialog.setOnResponseListener(new FollowReasonDialog.OnResponseListener() {
                                @Override
                                public void OnResponse(Boolean success) {
                                    if (success){
                                        // stranger becomes my_follows, and my_fans becomes friend.
                                        // Any other starting state keeps its value but is still
                                        // restyled.
                                        if (friendShip == ArticleTypeInfo.Friendship.stranger) {
                                            userInfo.setFriendship(ArticleTypeInfo.Friendship.my_follows);
                                        } else if (friendShip == ArticleTypeInfo.Friendship.my_fans) {
                                            userInfo.setFriendship(ArticleTypeInfo.Friendship.friend);
                                        }
                                        initBtnFollowStyle(mUserHolder, userInfo.getFriendship());
                                        if(FansPiePersonActivity.instance != null) {
                                            FansPiePersonActivity.instance.refreshUserInfo(1);
                                        }
                                        if(ExpMallExpDetailActivity.instance.getExpDetailTopFragment() != null) {
                                            // The detail-top fragment is always told my_follows,
                                            // even when this row moved to friend.
                                            ExpMallExpDetailActivity.instance.getExpDetailTopFragment().updateExpDetailTopData(userInfo.getUserId(), ArticleTypeInfo.Friendship.my_follows);
                                        }
                                    }
                                }

                                @Override
                                public void OnError(String errorMsg) {
                                    Toast.makeText(mContext, R.string.tips_operation_failed, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }
                }

            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views. user_gender and user_datetime are looked up but never filled
     * in getView.
     */
    private class UserHolder {
        private LinearLayout like_parent_layout;
        private ImageView portrait_view;
        private TextView user_nick_name;
        private ImageView user_gender;
        private TextView user_datetime;
        private RelativeLayout user_btn_relationship;
        private ImageView user_relationship_img;
        private TextView user_relationship_font;
    }

    /**
     * Maps 1 and 2 to the male and female icons. 0 and any other value fall through to the unknown
     * icon.
     */
    private void changePersonGenderIcon(UserHolder userholder, int sex) {
        switch (sex) {
            case 0:
                userholder.user_gender.setImageResource(R.drawable.gender_unknow_ico);
                break;
            case 1:
                userholder.user_gender.setImageResource(R.drawable.gender_male_ico);
                break;
            case 2:
                userholder.user_gender.setImageResource(R.drawable.gender_female_ico);
                break;
            default:
                userholder.user_gender.setImageResource(R.drawable.gender_unknow_ico);
                break;
        }
    }

    /**
     * Each matched state sets the button VISIBLE, since a recycled view may have been hidden on
     * the own-user row. A value that matches none of the four leaves the button as the recycled
     * view last had it.
     */
    private void initBtnFollowStyle(UserHolder userHolder, int friendship) {
        //0 未关注 1 被关注 2 已关注 3 互关注
        if(friendship == ArticleTypeInfo.Friendship.my_fans) {
            userHolder.user_btn_relationship.setVisibility(View.VISIBLE);
            userHolder.user_relationship_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_my_fans));
            userHolder.user_relationship_font.setText("关注");
            userHolder.user_relationship_font.setTextColor(mContext.getResources().getColor(R.color.black));
        } else if(friendship == ArticleTypeInfo.Friendship.friend) {//互相关注了
            userHolder.user_btn_relationship.setVisibility(View.VISIBLE);
            userHolder.user_relationship_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_my_friend));
            userHolder.user_relationship_font.setText("互相关注");
            userHolder.user_relationship_font.setTextColor(mContext.getResources().getColor(R.color.nineFont));
        } else if (friendship == ArticleTypeInfo.Friendship.my_follows){
            userHolder.user_btn_relationship.setVisibility(View.VISIBLE);
            userHolder.user_relationship_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_my_follows));
            userHolder.user_relationship_font.setText("已关注");
            userHolder.user_relationship_font.setTextColor(mContext.getResources().getColor(R.color.nineFont));
        } else if(friendship == ArticleTypeInfo.Friendship.stranger) {
            userHolder.user_btn_relationship.setVisibility(View.VISIBLE);
            userHolder.user_relationship_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_my_fans));
            userHolder.user_relationship_font.setText("关注");
            userHolder.user_relationship_font.setTextColor(mContext.getResources().getColor(R.color.black));
        }
    }

    /**
     * Re-reads the stored uid so the own-row check and the profile choice follow a login change.
     * parseInt throws if the stored uid is not numeric.
     */
    public void changeCurrentID() {
        if (localLoginSP.getString("uid", "0") != null) {
            current_uID = Integer.parseInt(localLoginSP.getString("uid", "0"));
        }
    }

    public int getDataSize() {
        return mInfo.size();
    }

}
