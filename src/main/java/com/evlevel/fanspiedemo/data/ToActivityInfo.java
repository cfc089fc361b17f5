/*
 * Distinct int flags 1 through 10 for target screens, with 5 declared last as
 * VOTE_TIETIE_CAMERA_ACTIVITY_FLAG; TO_ACTIVITY_NAME is the accompanying key string.
 */
package com.evlevel.fanspiedemo.data;

public class ToActivityInfo {
    public static final int PERSON_ACTIVITY_FLAG = 1, GAME_ACTIVITY_FLAG = 2, HOME_ACTIVITY_FLAG = 3, TIETIE_CAMERA_ACTIVITY_FLAG = 4, LOG_STATE_ACTIVITY_FLAG = 6,
            TOPIC_DETAIL_TO_EXP_DETAIL_ACTIVITY_FLAG = 7, TOPIC_TO_LOGIN = 8, NINE_PICTURE_ACTIVITY_PHOTO_FLAG = 9, NINE_PICTURE_ACTIVITY_TEXT_FLAG = 10,
            VOTE_TIETIE_CAMERA_ACTIVITY_FLAG = 5;

    public static final String TO_ACTIVITY_NAME = "to_activity";
}
