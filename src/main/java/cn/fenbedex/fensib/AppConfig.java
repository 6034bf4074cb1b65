/*
 * Stores app-wide settings in static fields. init creates one TypedPreference for each stored flag
 * and each user field, and caches the app name and version. Each getter and setter then reads or
 * writes its own preference directly. getUid lets a nonzero debug uid from DebugSettings take the
 * place of the stored uid, and hasUser and getUserId both go through getUid, so the override
 * reaches them as well. getToken and isLoggedIn are plain aliases of getUserToken and isLogin.
 */
package cn.fenbedex.fensib;

import android.content.Context;

import unnamed.ChatUser;
import unnamed.DebugSettings;
import unnamed.TypedPreference;

/**
 * Static settings backed by TypedPreference. init must run first; until then every accessor
 * dereferences a null field.
 */
public class AppConfig {

    /**
     * Public so other code can read them. init is what fills versionCode, versionName and appName;
     * before init they hold 0 and null.
     */
    public static int versionCode;
    public static String versionName;
    public static String appName;
    private static TypedPreference readInfoProtectPref;
    private static TypedPreference uidPref;
    private static TypedPreference loginPref;
    private static TypedPreference didReportPref;
    private static TypedPreference fluxPref;
    private static TypedPreference danmuPref;
    private static TypedPreference speedPairPref;

    private static TypedPreference userTokenPref;
    private static TypedPreference userAvatarPref;
    private static TypedPreference userNamePref;

    public static void init(Context context) {
        // The boolean flags here default to false until set. The uid defaults to 0, which hasUser
        // treats as no user.
        readInfoProtectPref = new TypedPreference(context, "application_sp_readinfoprotect", 3, false);
        uidPref = new TypedPreference(context, "application_sp_uid", 1, 0);
        loginPref = new TypedPreference(context, "application_sp_islogin", 3, false);
        didReportPref = new TypedPreference(context, "application_did_report_info", 3, false);
        fluxPref = new TypedPreference(context, "application_is_flux", 3, false);

        // These two default to true, so on a fresh install isDanmuOn and isSpeedPairOn both return
        // true.
        danmuPref = new TypedPreference(context, "application_is_danmu_on", 3, true);
        speedPairPref = new TypedPreference(context, "application_is_speed_pair_on", 3, true);

        // Token, avatar and name start with an empty default. setUser fills the name and avatar,
        // but the token is written only through setUserToken.
        userTokenPref = new TypedPreference(context, "application_user_token", 0, "");
        userAvatarPref = new TypedPreference(context, "application_user_avatar", 0, "");
        userNamePref = new TypedPreference(context, "application_user_name", 0, "");

        // SplashView reads this same app_name string to choose which logo to show.
        appName = context.getResources().getString(R.string.app_name);

        // Falls back to 0 when the package lookup fails. The version name falls back to a fixed
        // placeholder text.
        versionCode = DeviceInfo.versionCodeOf(context);
        versionName = DeviceInfo.versionNameOf(context);
    }

    public static void acceptReadInfoProtect() {
        readInfoProtectPref.set(true);
    }

    public static boolean isReadInfoProtect() {
        return readInfoProtectPref.getBoolean();
    }

    public static void setUid(int uid) {
        uidPref.set(uid);
    }

    public static int getUid() {
        // Example: a debug uid of 42 makes this return 42 whatever is stored; a debug uid of 0
        // falls through to the stored value.
        int uid = DebugSettings.getInstance().getDebugUid();
        if (uid != 0) {
            return uid;
        }
        return uidPref.getInt();
    }

    public static boolean isLogin() {
        return loginPref.getBoolean();
    }

    public static void setLogin(boolean isLogin) {
        loginPref.set(isLogin);
    }

    public static boolean isDidReportInfo() {
        return didReportPref.getBoolean();
    }

    public static void setDidReportInfo(boolean didReportInfo) {
        didReportPref.set(didReportInfo);
    }

    public static boolean isFlux() {
        return fluxPref.getBoolean();
    }

    public static void setFlux(boolean isFlux) {
        fluxPref.set(isFlux);
    }

    public static void setUserToken(String token) {
        userTokenPref.set(token);
    }

    public static String getUserToken() {
        return userTokenPref.getString();
    }

    public static void setUserName(String userName) {
        userNamePref.set(userName);
    }

    public static String getUserName() {
        return userNamePref.getString();
    }

    public static void setUserAvatar(String userAvatar) {
        userAvatarPref.set(userAvatar);
    }

    public static String getUserAvatar() {
        return userAvatarPref.getString();
    }

    public static boolean isSpeedPairOn() {
        return speedPairPref.getBoolean();
    }

    public static void setSpeedPairOn(boolean isOn) {
        speedPairPref.set(isOn);
    }

    /**
     * Goes through getUid, so the debug override applies here as well.
     */
    public static int getUserId() {
        return getUid();
    }

    public static String getToken() {
        return getUserToken();
    }

    public static boolean isLoggedIn() {
        return isLogin();
    }

    /**
     * A user is held once a uid is stored (or a debug uid overrides it).
     */
    public static boolean hasUser() {
        return getUid() != 0;
    }

    /**
     * Stores the user's uid, name and avatar; a null user or one without a numeric id changes nothing.
     */
    public static void setUser(ChatUser user) {
        if (user == null || user.getNumericId() == 0) {
            return;
        }
        // The uid is written first. The nickname and avatar URL are passed to set as they are,
        // with no null check here.
        setUid(user.getNumericId());
        setUserName(user.getNickname());
        setUserAvatar(user.getAvatarUrl());
    }

    public static boolean isDanmuOn() {
        return danmuPref.getBoolean();
    }

    public static void setDanmuOn(boolean isOn) {
        danmuPref.set(isOn);
    }

    /**
     * Returns a fixed constant; nothing is computed at runtime.
     */
    public static String getCommitId() {
        String ret = "7760cd7e39f01c9956c2423a0072a3d443a8e751";
        return ret;
    }
}
