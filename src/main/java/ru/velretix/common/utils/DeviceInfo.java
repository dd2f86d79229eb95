/*
 * Reads device identifiers: the Android ID, the Wi-Fi MAC address and the telephony device id. The
 * MAC and IMEI readers swallow any exception, such as one from a missing permission, and return an
 * empty string instead of null, so callers can concatenate the results directly.
 */
package ru.velretix.common.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceInfo {

    private static final String TAG = DeviceInfo.class.getSimpleName();

    /**
     * Tries the ANDROID_ID key through Settings.System first and falls back to Settings.Secure
     * when that is null or empty. The result can still be null if both are.
     */
    public static String getAndroidId(Context context) {
        String AndroidId;
        AndroidId = Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if(TextUtils.isEmpty(AndroidId)) {
            AndroidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return AndroidId;
    }

    public static String getMacAddress(Context context) {
        String macAddress = null;

        try {
            WifiManager wimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            macAddress = wimanager.getConnectionInfo().getMacAddress();
        } catch (Exception ex) {
        }

        if (macAddress == null) {
            macAddress = "";
        }

        return macAddress;
    }

    public static String getImei(Context context) {
        String imei = null;

        try {
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception ex) {
        }

        if (imei == null) {
            imei = "";
        }
        return imei;
    }

}
