/*
 * Builds a five-choice emotion rating panel for one article and keeps it in step with a rating
 * request. The constructor stores its inputs, and init() inflates the layout and collects each
 * choice's subviews into six parallel lists indexed 0 to 4. It then sizes the panel, draws bar
 * heights from the per-emotion counts, wires the clicks, highlights the current choice, fills
 * icons and labels and appends the panel to parentView. A click from a logged-in non-visitor
 * clears all highlights, starts RateArticleTask and animates the chosen item. Further clicks are
 * locked until both animation_finish_flag and task_finish_flag are true again. On success the
 * counts are moved from the old emotion to the new one and the bars are redrawn; on failure or
 * error the old highlight returns after one second.
 */
package com.evlevel.fanspiedemo.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.task.RateArticleTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.util.ArrayList;

/**
 * Not a View itself: constructing it inflates its own layout and adds it to the LinearLayout it is
 * given, so each new instance appends another panel.
 */
public class ArticleEmotionLayout {

    /**
     * Taken from the context's application context in init(); read on each click to decide between
     * rating and sending the user to log in.
     */
    private MyApplication myApplication;
    private LinearLayout parentView;
    private int articleId;
    /**
     * 1-based id of the emotion the user currently holds, or 0 for none; it only changes after the
     * server accepts a rating, so during a request it still names the old choice.
     */
    private int emotionId;
    /**
     * Vote count per emotion, where index i holds emotion id i+1. A list passed in by the caller
     * is used directly, so successful ratings change the caller's list in place.
     */
    private ArrayList<Integer> list_Emotion;

    private String[] emotion_Paths;
    private String[] emotion_Labels;
    /**
     * True only when both the path and label arrays were supplied; it picks setNewEmotionView()
     * over setDefaultView().
     */
    private boolean isNewEmotion;

    private Context mContext;
    private boolean isHd;
    private int screenWidth;
    private RateArticleTask rateArticleTask;
    /**
     * Cleared while the icon animation runs; clicks are accepted only while this and
     * task_finish_flag are both true.
     */
    private boolean animation_finish_flag;
    /**
     * Cleared while a RateArticleTask is in flight and set again in both OnResponse and OnError.
     */
    private boolean task_finish_flag;
    /**
     * Largest bar height in pixels (50dp converted); getScore() scales every count into a height
     * below this.
     */
    private int maxScore;

    /**
     * Six parallel lists that init() fills in button order, so index i in each list belongs to the
     * same choice, emotion id i+1.
     */
    private ArrayList<RelativeLayout> emotion_rate_btn;
    private ArrayList<ImageView> emotion_rate_plus;
    private ArrayList<ImageView> emotion_rate_border;
    private ArrayList<ImageView> emotion_rate_icon;
    private ArrayList<TextView> emotion_rate_label;
    private ArrayList<ImageView> emotion_rate_score;

    private int selected_label_color = Color.parseColor("#2c9bea");
    private int unselected_label_color = Color.parseColor("#878787");
    /**
     * Placeholder drawable passed to the image loader when remote icons are used.
     */
    private Drawable mDefaultDrawable;

    /*
        emotion_paths或emotion_labels为null时使用默认表情图标和描述
    * */
    public ArticleEmotionLayout(String[] emotion_paths, String[] emotion_labels, int article_id, ArrayList<Integer> list_emotion, int emotion_id,
                                LinearLayout view, Context context){
        parentView = view;
        mContext = context;
        articleId = article_id;
        emotionId = emotion_id;

        // If either array is null, both are ignored. Arrays that are given are indexed 0 to 4
        // later, so each needs at least five entries.
        if(emotion_paths == null || emotion_labels == null){
            isNewEmotion = false;
        }else{
            isNewEmotion = true;
            emotion_Paths = emotion_paths;
            emotion_Labels = emotion_labels;
        }

        // Without counts, five zeros are used, so every bar starts at zero height.
        if(list_emotion == null){
            list_Emotion = new ArrayList<Integer>();
            for (int i = 0; i<5; i++) {
                list_Emotion.add(0);
            }
        }else{
            list_Emotion = list_emotion;
        }

        // For example, on a density of 2.0 this gives about 100 px as the full bar height.
        maxScore = Helper.dip2px(mContext, 50);
        isHd = Base.isHdScreen(mContext);
        screenWidth = Base.getScreenWidthPx(mContext);
        // Both flags start true so the first click is accepted.
        animation_finish_flag = true;
        task_finish_flag = true;
        emotion_rate_btn = new ArrayList<RelativeLayout>();
        emotion_rate_plus = new ArrayList<ImageView>();
        emotion_rate_border = new ArrayList<ImageView>();
        emotion_rate_icon = new ArrayList<ImageView>();
        emotion_rate_label = new ArrayList<TextView>();
        emotion_rate_score = new ArrayList<ImageView>();
        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);

        // Must run last: init() reads every field set above.
        init();
    }

    private void init(){
        myApplication = (MyApplication) mContext.getApplicationContext();
        // Inflated without a parent and attached only at the end of init(), once all subviews are
        // configured.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.emotion_layout, null);

        LinearLayout article_emotion_layout = (LinearLayout) convertView.findViewById(R.id.article_emotion_layout);

        // The order of these five adds fixes the index to emotion id mapping used by every other
        // method.
        RelativeLayout emotion_rate_btn_1 = (RelativeLayout) convertView.findViewById(R.id.emotion_rate_btn_1);
        RelativeLayout emotion_rate_btn_2 = (RelativeLayout) convertView.findViewById(R.id.emotion_rate_btn_2);
        RelativeLayout emotion_rate_btn_3 = (RelativeLayout) convertView.findViewById(R.id.emotion_rate_btn_3);
        RelativeLayout emotion_rate_btn_4 = (RelativeLayout) convertView.findViewById(R.id.emotion_rate_btn_4);
        RelativeLayout emotion_rate_btn_5 = (RelativeLayout) convertView.findViewById(R.id.emotion_rate_btn_5);
        emotion_rate_btn.add(emotion_rate_btn_1);
        emotion_rate_btn.add(emotion_rate_btn_2);
        emotion_rate_btn.add(emotion_rate_btn_3);
        emotion_rate_btn.add(emotion_rate_btn_4);
        emotion_rate_btn.add(emotion_rate_btn_5);

        ImageView emotion_rate_plus_1 = (ImageView) convertView.findViewById(R.id.emotion_rate_plus_1);
        ImageView emotion_rate_plus_2 = (ImageView) convertView.findViewById(R.id.emotion_rate_plus_2);
        ImageView emotion_rate_plus_3 = (ImageView) convertView.findViewById(R.id.emotion_rate_plus_3);
        ImageView emotion_rate_plus_4 = (ImageView) convertView.findViewById(R.id.emotion_rate_plus_4);
        ImageView emotion_rate_plus_5 = (ImageView) convertView.findViewById(R.id.emotion_rate_plus_5);
        emotion_rate_plus.add(emotion_rate_plus_1);
        emotion_rate_plus.add(emotion_rate_plus_2);
        emotion_rate_plus.add(emotion_rate_plus_3);
        emotion_rate_plus.add(emotion_rate_plus_4);
        emotion_rate_plus.add(emotion_rate_plus_5);

        ImageView emotion_rate_border_1 = (ImageView) convertView.findViewById(R.id.emotion_rate_border_1);
        ImageView emotion_rate_border_2 = (ImageView) convertView.findViewById(R.id.emotion_rate_border_2);
        ImageView emotion_rate_border_3 = (ImageView) convertView.findViewById(R.id.emotion_rate_border_3);
        ImageView emotion_rate_border_4 = (ImageView) convertView.findViewById(R.id.emotion_rate_border_4);
        ImageView emotion_rate_border_5 = (ImageView) convertView.findViewById(R.id.emotion_rate_border_5);
        emotion_rate_border.add(emotion_rate_border_1);
        emotion_rate_border.add(emotion_rate_border_2);
        emotion_rate_border.add(emotion_rate_border_3);
        emotion_rate_border.add(emotion_rate_border_4);
        emotion_rate_border.add(emotion_rate_border_5);

        ImageView emotion_rate_icon_1 = (ImageView) convertView.findViewById(R.id.emotion_rate_icon_1);
        ImageView emotion_rate_icon_2 = (ImageView) convertView.findViewById(R.id.emotion_rate_icon_2);
        ImageView emotion_rate_icon_3 = (ImageView) convertView.findViewById(R.id.emotion_rate_icon_3);
        ImageView emotion_rate_icon_4 = (ImageView) convertView.findViewById(R.id.emotion_rate_icon_4);
        ImageView emotion_rate_icon_5 = (ImageView) convertView.findViewById(R.id.emotion_rate_icon_5);
        emotion_rate_icon.add(emotion_rate_icon_1);
        emotion_rate_icon.add(emotion_rate_icon_2);
        emotion_rate_icon.add(emotion_rate_icon_3);
        emotion_rate_icon.add(emotion_rate_icon_4);
        emotion_rate_icon.add(emotion_rate_icon_5);

        TextView emotion_rate_label_1 = (TextView) convertView.findViewById(R.id.emotion_rate_label_1);
        TextView emotion_rate_label_2 = (TextView) convertView.findViewById(R.id.emotion_rate_label_2);
        TextView emotion_rate_label_3 = (TextView) convertView.findViewById(R.id.emotion_rate_label_3);
        TextView emotion_rate_label_4 = (TextView) convertView.findViewById(R.id.emotion_rate_label_4);
        TextView emotion_rate_label_5 = (TextView) convertView.findViewById(R.id.emotion_rate_label_5);
        emotion_rate_label.add(emotion_rate_label_1);
        emotion_rate_label.add(emotion_rate_label_2);
        emotion_rate_label.add(emotion_rate_label_3);
        emotion_rate_label.add(emotion_rate_label_4);
        emotion_rate_label.add(emotion_rate_label_5);

        ImageView emotion_rate_score_1 = (ImageView) convertView.findViewById(R.id.emotion_rate_score_1);
        ImageView emotion_rate_score_2 = (ImageView) convertView.findViewById(R.id.emotion_rate_score_2);
        ImageView emotion_rate_score_3 = (ImageView) convertView.findViewById(R.id.emotion_rate_score_3);
        ImageView emotion_rate_score_4 = (ImageView) convertView.findViewById(R.id.emotion_rate_score_4);
        ImageView emotion_rate_score_5 = (ImageView) convertView.findViewById(R.id.emotion_rate_score_5);
        emotion_rate_score.add(emotion_rate_score_1);
        emotion_rate_score.add(emotion_rate_score_2);
        emotion_rate_score.add(emotion_rate_score_3);
        emotion_rate_score.add(emotion_rate_score_4);
        emotion_rate_score.add(emotion_rate_score_5);

        // On HD screens the panel takes 80% of the screen width, centred; otherwise it fills the
        // parent's width.
        if(isHd){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(screenWidth * 0.8f), LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            article_emotion_layout.setLayoutParams(params);
        }else{
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            article_emotion_layout.setLayoutParams(params);
        }

        // Hides every +1 image and border so that only initSelectedEmotion() decides which border
        // shows.
        for (int i = 0; i<emotion_rate_plus.size(); i++) {
            emotion_rate_plus.get(i).setVisibility(View.GONE);
            emotion_rate_border.get(i).setVisibility(View.INVISIBLE);
        }
        initAllRateScore(list_Emotion);
        initEmotionBtnClick();
        // emotionId 0 becomes position -1, which initSelectedEmotion() treats as no selection.
        initSelectedEmotion((emotionId-1));

        if(isNewEmotion){
            setNewEmotionView();
        }else{
            setDefaultView();
        }

        parentView.addView(convertView);
    }

    private void initEmotionBtnClick(){
        // finalI is copied per iteration so each listener sends its own index;
        // emotion_rate_plus.size() is five, matching the buttons.
        for(int i=0; i<emotion_rate_plus.size(); i++){
            final int finalI = i;
            emotion_rate_btn.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-out users and visitors get a toast and the login screen instead of a
                    // rating.
                    if(myApplication.isLogin() && !myApplication.isVisitor()){
                        // A click during a running animation or request is silently ignored.
                        if(animation_finish_flag && task_finish_flag){
                            // Highlights are cleared first; buttonAnimation() then recolours the
                            // clicked label and its border becomes visible when the border
                            // animation ends.
                            setAllViewUnSelected();
                            // Converts the 0-based index to the 1-based emotion id the task and
                            // emotionId use.
                            startRateTask(finalI +1);
                            buttonAnimation(finalI, emotion_rate_plus.get(finalI),
                                    emotion_rate_border.get(finalI), emotion_rate_icon.get(finalI), emotion_rate_label.get(finalI));
                        }
                    }else{
                        Toast.makeText(mContext, R.string.tips_login_to_laud,
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext,
                                FansPieLoginActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    private void startRateTask(final int emotion_id){
        // Clicking the emotion already held sends no request and leaves task_finish_flag true,
        // though the click animation still plays.
        if(emotionId != emotion_id){
            // Locks further clicks until the listener below reports back.
            task_finish_flag = false;

            rateArticleTask = new RateArticleTask(mContext, articleId, emotion_id);
            rateArticleTask.setOnResponseListener(new RateArticleTask.OnResponseListener() {
                @Override
                public void OnResponse(Boolean result) {
                    // Unlocks clicks whatever the outcome.
                    task_finish_flag = true;
                    if(result){
                        // Moves the user's vote. Example: emotionId 2, counts [3,5,0,0,1], new id
                        // 4 gives [3,4,0,1,1] and emotionId becomes 4. With emotionId 0 nothing is
                        // decremented.
                        if(emotionId != 0){
                            int preId = emotionId;
                            int preCount = list_Emotion.get(preId - 1);
                            list_Emotion.set((preId -1), (preCount - 1));
                        }
                        emotionId = emotion_id;
                        int newId = list_Emotion.get(emotion_id - 1);
                        list_Emotion.set((emotion_id-1), (newId + 1));
                        initAllRateScore(list_Emotion);
                    }else{
                        // A rejected rating leaves emotionId unchanged, and after one second the
                        // old choice is highlighted again, replacing the clicked one. new
                        // Handler() needs a Looper on the thread running this callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setAllViewUnSelected();
                                initSelectedEmotion((emotionId - 1));
                            }
                        }, 1000);
                    }
                }

                @Override
                public void OnError(String errorMsg) {
                    task_finish_flag = true;
                    // Same restore path as a rejected rating: unlock, then re-highlight the old
                    // choice after one second.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setAllViewUnSelected();
                            initSelectedEmotion((emotionId - 1));
                        }
                    }, 1000);

                }
            });
            rateArticleTask.taskExecute();
        }
    }

    private void buttonAnimation(int position, final ImageView plus_img,
                                 final ImageView border_img, final ImageView icon_img, final TextView emotion_label){
        // emotionId still holds the old choice here, so the +1 float plays only when the click
        // changes the selection.
        if((emotionId-1) != position){
            plus_img.setVisibility(View.VISIBLE);
            //加+1图片动画
            AnimationSet animationSet = new AnimationSet(true);
            // The +1 image rises 150 px while fading out over one second, then onAnimationEnd
            // hides it again.
            TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -150);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setDuration(1000);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    plus_img.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            plus_img.startAnimation(animationSet);
        }

        // border动画
        final ScaleAnimation scaleAnimation_first = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation_first = new AlphaAnimation(0.0f, 0.5f);

        final ScaleAnimation scaleAnimation_after = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // These second-phase animations are built up front and started from the first phase's end
        // callback; scaleAnimation_after is also reused by the icon chain.
        final AlphaAnimation alphaAnimation_after = new AlphaAnimation(0.5f, 1.0f);

        AnimationSet borderAnimationSet_first = new AnimationSet(true);
        borderAnimationSet_first.addAnimation(scaleAnimation_first);
        borderAnimationSet_first.addAnimation(alphaAnimation_first);
        borderAnimationSet_first.setDuration(500);
        borderAnimationSet_first.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet borderAnimationSet_after = new AnimationSet(true);
                borderAnimationSet_after.addAnimation(scaleAnimation_after);
                borderAnimationSet_after.addAnimation(alphaAnimation_after);
                borderAnimationSet_after.setDuration(500);
                borderAnimationSet_after.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Making the border visible at the end keeps it shown after the animation
                        // stops.
                        border_img.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                border_img.startAnimation(borderAnimationSet_after);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // icon动画
        ScaleAnimation scaleAnimation_first2 = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AnimationSet iconAnimationSet_first = new AnimationSet(true);
        iconAnimationSet_first.addAnimation(scaleAnimation_first2);
        iconAnimationSet_first.setDuration(500);
        iconAnimationSet_first.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The icon chain alone drives animation_finish_flag: cleared here, set again when
                // the second 500 ms phase ends.
                animation_finish_flag = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet iconAnimationSet_after = new AnimationSet(true);
                iconAnimationSet_after.addAnimation(scaleAnimation_after);
                iconAnimationSet_after.setDuration(500);
                iconAnimationSet_after.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animation_finish_flag = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                icon_img.startAnimation(iconAnimationSet_after);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Border and icon chains start together and last about one second each.
        border_img.startAnimation(borderAnimationSet_first);
        icon_img.startAnimation(iconAnimationSet_first);
        // The label is recoloured at once rather than after the animation.
        emotion_label.setTextColor(selected_label_color);
    }

    private void setAllViewUnSelected(){
        // Walks exactly five entries, the number of choices the layout defines.
        for (int i = 0; i<5; i++) {
            emotion_rate_plus.get(i).setVisibility(View.GONE);
            emotion_rate_border.get(i).setVisibility(View.INVISIBLE);
            emotion_rate_label.get(i).setTextColor(unselected_label_color);
        }
    }

    /**
     * Each bar's height is recomputed from its count; listScore must not hold more entries than
     * the five score views.
     */
    private void initAllRateScore(ArrayList<Integer> listScore){
        for (int i = 0; i<listScore.size(); i++) {
            ImageView scoreImage = emotion_rate_score.get(i);
            double score = getScore(listScore.get(i));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)score);
            // Aligning to the parent's bottom makes taller bars grow upward.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            scoreImage.setLayoutParams(params);
        }
    }

    private double getScore(int oriScore){
        // Maps any count to a height below maxScore using arctangent. Examples: 0 gives 0, 20
        // gives atan(1)/1.6, about 0.49 of maxScore, and large counts approach 0.98 of maxScore
        // because atan never reaches pi/2. The float cast keeps 10/20 as 0.5 instead of 0.
        return ((Math.atan((float)oriScore/20))/1.6f)*maxScore;
    }

    private void initSelectedEmotion(int position){
        // -1 means no emotion is held, so nothing is highlighted.
        if(position != -1){
            emotion_rate_label.get(position).setTextColor(selected_label_color);
            emotion_rate_border.get(position).setVisibility(View.VISIBLE);
        }
    }

    private void setDefaultView(){
        // Bundled icons and built-in labels, paired by index with the five buttons.
        int[] emotionResIdArray = {
                R.drawable.rate_icon_1, R.drawable.rate_icon_2, R.drawable.rate_icon_3,
                R.drawable.rate_icon_4, R.drawable.rate_icon_5
        };

        String[] emotionLabelArray = {
                "没赶脚", "好坑", "毁三观", "很不错", "怒赞"
        };

        for(int i = 0; i < 5; i++){
            emotion_rate_icon.get(i).setImageResource(emotionResIdArray[i]);
            emotion_rate_label.get(i).setText(emotionLabelArray[i]);
        }
    }

    private void setNewEmotionView(){
        for(int i = 0; i < 5; i++){
            // Each icon is tagged with its path before loading, and mDefaultDrawable is passed for
            // both drawable arguments of the image listener; labels come from emotion_Labels at
            // the same index.
            emotion_rate_icon.get(i).setTag(emotion_Paths[i]);
            ImageCacheManager.loadImage(emotion_Paths[i], ImageCacheManager.getImageListener(emotion_rate_icon.get(i), mDefaultDrawable, mDefaultDrawable, emotion_Paths[i]));
            emotion_rate_label.get(i).setText(emotion_Labels[i]);
        }
    }



}
