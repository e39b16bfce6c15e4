/*
 * String keys used across the app, such as FIRST_OPEN, which AppOpenAdManager uses to mark the
 * first launch, plus a notification channel id.
 */
package org.cocos2dx.javascript;

public class Define {

    public static String FIRST_OPEN = "firstOpen";
    public static String FIRST_TIME_START_GAME = "firstTimeStartGame";
    public static String COUNT_DAY_PLAY_GAME = "countDayPlayGame";
    public static String LAST_TIME_PLAY_GAME = "lastTimePlayGame";
    public static String COUNT_NOTIFY_ID = "countNotifyId";
    public static String NOTIFY_CHANNEL_ID = "Merge Rainbow IOPlus Notification";
    public static String USER_LOCATE = "userLocate";
    public static String NEW_USER = "newUser";
}
