/*
 * Shows the user's profile from the user_info preferences (avatar, nickname, gender, job) and
 * offers a logout that clears the login_info preferences. onCreateView inflates once and caches
 * the view; onActivityCreated finds the views, fills them through setUserInfoLabel and attaches
 * the logout handler, so setUserInfoLabel runs only after the views are bound. Logout asks for
 * confirmation, then opens FansPieLoginActivity and finishes the host activity.
 */
package com.evlevel.fanspiedemo.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bitmapfun.util.ImageResizer;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.JobInfo;
import com.evlevel.fanspiedemo.data.SexInfo;
import com.evlevel.fanspiedemo.util.Base;

@Deprecated
public class HomeMeFragment extends Fragment{
    private Context mContext;
    private View rootView;

    private ImageView home_me_portrait;

    private SharedPreferences localLoginSharedPreferences = null;
    private SharedPreferences localUserSharedPreferences = null;
    private TextView home_me_quit_login;

    private TextView home_me_nick;
    private TextView home_me_sex;
    private TextView home_me_job;

    private AvatarInfo avatarInfo;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Cached so a recreated view reuses the same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_me_fragment, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        home_me_nick = (TextView) rootView.findViewById(R.id.home_me_nick);
        home_me_sex = (TextView) rootView.findViewById(R.id.home_me_sex);
        home_me_job = (TextView) rootView.findViewById(R.id.home_me_job);

        home_me_portrait = (ImageView) rootView.findViewById(R.id.home_me_portrait);
        home_me_quit_login =(TextView) rootView.findViewById(R.id.home_me_quit_login);

        // login_info is the same preferences file from which HomeHotFragment reads the session
        // cookie, so clearing it also stops those requests from sending the cookie.
        localLoginSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        setUserInfoLabel();
        home_me_quit_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(localLoginSharedPreferences != null){
                    new  AlertDialog.Builder(mContext).setTitle(R.string.log_out)
                            .setMessage("是否"+getString(R.string.log_out)+"?")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences.Editor editor = localLoginSharedPreferences.edit();
                                    editor.clear();
                                    // commit writes synchronously, so the cleared state is stored
                                    // before the login screen opens; finish() then removes the
                                    // home activity so Back does not return to it.
                                    editor.commit();

                                    Intent intent = new Intent(mContext, FansPieLoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            })
                            .setNegativeButton("否",new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }
            }
        });
    }
    private void setUserInfoLabel(){
        localUserSharedPreferences = mContext.getSharedPreferences("user_info",Context.MODE_PRIVATE);
        // The avatar is decoded at a third of the screen width, rounded; a 1080 px wide screen
        // gives 360 px square.
        int size    = Math.round((float)Base.getScreenWidthPx(getActivity())/ (float) 3);
        ImageResizer imageWorker = new ImageResizer(getActivity(), size);

        // The loop looks for the index equal to the stored avatar, 0 when none is stored; a stored
        // value outside the avatar_list range matches nothing and the portrait keeps the image set
        // by the layout.
        for(int i=0; i<AvatarInfo.avatar_list.length; i++){

            if( localUserSharedPreferences.getInt("avatar",0) == i){
                home_me_portrait.setImageBitmap(ImageResizer.
                                decodeSampledBitmapFromResource(mContext.getResources(),
                                AvatarInfo.avatar_list[i],
                                size,
                                size));
                break;
            }
        }

        home_me_nick.setText(localUserSharedPreferences.getString("nickname",""));
        // Gender and class default to index 0 when not stored, and SexInfo and JobInfo map the
        // index to its label.
        home_me_sex.setText(SexInfo.getSexByIndex(localUserSharedPreferences.getInt("gender",0)));
        home_me_job.setText(JobInfo.getJobByIndex(mContext, localUserSharedPreferences.getInt("class",0)));
    }
}
