/*
 * Stores the signed-in user's session and balance in the app's default SharedPreferences. The
 * device id is computed once at construction through getDeviceHash, and the token and user id are
 * cached in fields by loadSession. Each write goes straight to storage with a synchronous commit
 * but does not refresh those fields. After saveUserInfo or clear, call loadSession or isLoggedIn
 * before trusting getToken and getUserId.
 */
package ru.velretix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.velretix.data.api.protocol.v1.UserInfoMessage;

public class UserPreferences {
    private Context context;
    private String token;
    private String deviceId;
    private int userId;

    public UserPreferences(Context context) {
        this.context = context;
        deviceId = AppUtils.getDeviceHash(context);
        loadSession();
    }

    public SharedPreferences.Editor getEditor() {
        return PreferenceManager.getDefaultSharedPreferences(context).edit();
    }

    public void setBalance(String balance) {
        putString("balance", balance);
    }

    public void putInt(String name, int value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(name, value);
        editor.commit();
    }

    public void putString(String name, String value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(name, value);
        editor.commit();
    }

    public void saveUserInfo(UserInfoMessage userInfo) {
        putString("token", userInfo.getToken());
        putInt("user_id", userInfo.getUserId());
        putString("user_name", userInfo.getUserName());
    }

    /**
     * Missing keys read as an empty string.
     */
    public String getStringValue(String name) {
        return getPreferences().getString(name, "");
    }

    /**
     * Resets the stored session to the same defaults loadSession uses for absent keys, so
     * isLoggedIn returns false afterwards.
     */
    public void clear() {
        putString("token", "");
        putInt("user_id", 0);
        putString("user_name", "");
        setBalance("");
    }

    public String getBalance() {
        return getStringValue("balance");
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Three-letter ISO country code of the current configuration locale.
     */
    public String getCountry() {
        return context.getResources().getConfiguration().locale.getISO3Country();
    }

    public int getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getAppVersion() {
        return AppUtils.getAppVersion(context);
    }

    /**
     * Re-reads storage first; logged in means a positive user id and a non-empty token.
     */
    public boolean isLoggedIn() {
        loadSession();
        return !(userId <= 0 || token.isEmpty());
    }

    public void loadSession() {
        userId = getPreferences().getInt("user_id", 0);
        token = getPreferences().getString("token", "");
    }
}
