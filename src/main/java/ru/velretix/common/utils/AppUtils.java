/*
 * Stateless static helpers. A three-form plural picker drives the ruble and duration formatters,
 * which turn counts into resource strings. Build fields, IMEI, Android ID and MAC address are
 * combined and hashed with md5 into a per-device id. The rest are small wrappers for fonts, ruble
 * glyph spans, stream closing, version lookup, network state and API calls. The private
 * constructor keeps the class from being instantiated.
 */
package ru.velretix.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.util.TypefaceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;

import ru.velretix.R;
import ru.velretix.presentation.views.RubleSpan;

public class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();

    private AppUtils() {
    }

    /**
     * Chooses among three plural resource ids by the last digits of count. Numbers ending in 11 to
     * 19 take manyId. Otherwise a last digit of 1 takes oneId, 2 to 4 takes fewId, and everything
     * else takes manyId. Examples: 21 gives oneId, 23 gives fewId, and 12 and 25 give manyId.
     * Negative counts have a negative remainder, so -1 falls through to manyId.
     */
    private static int pluralize(int count, int oneId, int fewId, int manyId) {
        int form = manyId;
        int digit = count % 10;
        if (count % 100 >= 10 && count % 100 <= 19) {
            form = manyId;
        } else if (digit == 1) {
            form = oneId;
        } else if (digit >= 2 && digit <= 4) {
            form = fewId;
        }
        return form;
    }

    /**
     * Side padding for card collections is the larger of the preferred dimension and half the
     * width left over once the maximum card width is centred. With a 1080 px screen and an 800 px
     * maximum, the centring value is 140 px. On narrow screens the difference goes negative and
     * the preferred padding wins.
     */
    public static int getCardPadding(Resources res) {
        int screenWidth = res.getDisplayMetrics().widthPixels;
        int preferred = res
                .getDimensionPixelSize(R.dimen.play_collection_edge_padding_minus_card_half_spacing);
        int maxCardWidth = res.getDimensionPixelSize(R.dimen.play_collection_max_width);
        return Math.max(preferred, (screenWidth - maxCardWidth) / 2);
    }

    /**
     * Each U+20BD ruble sign gets its own RubleSpan using the rouble2 typeface, so that glyph
     * draws from that font. Other characters are left untouched, and the typeface is looked up
     * once per sign found.
     */
    public static SpannableStringBuilder addRubleSymbols(Context context, CharSequence text) {
        SpannableStringBuilder message = new SpannableStringBuilder(text);
        for (int i = 0; i < message.length(); i++) {
            if (message.charAt(i) == '\u20BD') {
                Typeface typeface = TypefaceHelper.get(context, "rouble2");
                RubleSpan span = new RubleSpan(typeface);
                message.setSpan(span, i, (i + 1), 0);
            }
        }
        return message;
    }

    /**
     * Returns the installed versionName of this package, or an empty string if the lookup throws
     * for any reason.
     */
    public static String getAppVersion(Context context) {
        try {
            return context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        }  catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns only the plural word for rubles, not the number. The text is parsed as a double and
     * truncated to int, so "2.9" picks the form for 2. Unparsable text becomes -1, which pluralize
     * maps to the many form.
     */
    public static String formatRubles(Context context, String text) {
        double value;
        try {
            value =  Double.parseDouble(text);
        } catch (NumberFormatException e) {
            value = -1;
        }
        int id = pluralize((int) value, R.string.formatter_rub1, R.string.formatter_rub2, R.string.formatter_rub0);
        return context.getString(id);
    }

    /**
     * Hex-encodes the MD5 digest of the UTF-8 bytes of s. The 16 bytes become 32 lowercase hex
     * characters, each byte formatted as two digits, so a byte of -1 prints as ff. Returns null if
     * the encoding or the algorithm is unavailable.
     */
    public static String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();

            // Create Hex String
            Formatter formatter = new Formatter();
            for (byte b : messageDigest) {
                formatter.format("%02x", b);
            }
            return formatter.toString().toLowerCase();
        } catch (UnsupportedEncodingException e) {

        } catch (NoSuchAlgorithmException e) {
        }

        return null;
    }

    /**
     * Pass-through to the ApiClient singleton; an IOException from the call reaches the caller
     * unchanged.
     */
    public static String callApi(String apiMethod, List params) throws IOException {
        return ApiClient.getInstance().call(apiMethod, params);
    }

    /**
     * Raw map of selected android.os.Build fields keyed by their names, with CPU_ABI2 stored under
     * the key CPU_AB2.
     */
    public static HashMap getBuildInfo() {
        HashMap buildInfo = new HashMap();
        buildInfo.put("BOARD", Build.BOARD);
        buildInfo.put("BRAND", Build.BRAND);
        buildInfo.put("CPU_ABI", Build.CPU_ABI);
        buildInfo.put("CPU_AB2", Build.CPU_ABI2);
        buildInfo.put("DEVICE", Build.DEVICE);
        buildInfo.put("DISPLAY", Build.DISPLAY);
        buildInfo.put("HOST", Build.HOST);
        buildInfo.put("ID", Build.ID);
        buildInfo.put("MODEL", Build.MODEL);
        buildInfo.put("PRODUCT", Build.PRODUCT);
        buildInfo.put("TAGS", Build.TAGS);
        buildInfo.put("TYPE", Build.TYPE);
        return buildInfo;
    }

    /**
     * Builds the review request map. timestamp and rating are fixed at 0 and title, comment and
     * author at empty strings, so only pm_token, pm_device_id and pm_app vary with the arguments.
     * The body itself throws nothing.
     */
    public static HashMap<String, Object> buildReviewParams(String app, String token, String deviceId) throws IOException {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("timestamp", 0);
        params.put("rating", 0);
        params.put("title", "");
        params.put("comment", "");
        params.put("author", "");
        params.put("pm_token", token);
        params.put("pm_device_id", deviceId);
        params.put("pm_app", app);
        return params;
    }

    /**
     * Sets the named typeface only on TextView instances. A null or empty name, any other view
     * type, or a failing typeface lookup leaves the view as it was.
     */
    public static void applyFont(View view, Context context, String fontName) {
        if(TextUtils.isEmpty(fontName)) {

        } else if(view instanceof TextView) {
            try {
                Typeface typeface = TypefaceHelper.get(context, fontName);
                ((TextView) view).setTypeface(typeface);
            } catch(Exception e) {}
        }
    }

    /**
     * Closes InputStream and OutputStream instances, ignoring null, any other type, and any
     * exception thrown by close.
     */
    public static void closeQuietly(Object obj) {
        try {
            if(obj == null) {

            } else if(obj instanceof InputStream) {
                ((InputStream) obj).close();
            } else if(obj instanceof OutputStream) {
                ((OutputStream) obj).close();
            }
        } catch(Exception e) {}
    }

    /**
     * Splits a duration in seconds into whole days, hours and minutes, returned in the order
     * minutes, hours, days; leftover seconds are dropped. Example: 90061 s is 1 day (86400) with
     * 3661 left, then 1 hour with 61 left, then 1 minute, giving {1, 1, 1}.
     */
    private static int[] splitDuration(long duration) {
        long day = 60 * 60 * 24;
        long hour = 60 * 60;
        long minute = 60;
        int[] parts = new int[3];
        int d = (int) Math.floor(duration / day);
        duration = duration - d * day;
        int h = (int) Math.floor(duration / hour);
        duration = duration - h * hour;
        int m = (int) Math.floor(duration / minute);
        parts[0] = m;
        parts[1] = h;
        parts[2] = d;
        return parts;
    }

    /**
     * Returns labelled parts in the same order as splitDuration: index 0 minutes, 1 hours, 2 days.
     * The hour and day entries stay null when zero, while the minute entry is always set.
     */
    public static String[] formatDuration(Context context, long duration) {
        int[] parts = splitDuration(duration);
        String[] units = new String[3];
        if (parts[2] > 0) {
            int d = parts[2];
            int id = pluralize(d, R.string.formatter_day1, R.string.formatter_day2, R.string.formatter_day0);
            units[2] = d + " " + context.getString(id);
        }
        if (parts[1] > 0) {
            int h = parts[1];
            int id = pluralize(h, R.string.formatter_hour1, R.string.formatter_hour2, R.string.formatter_hour0);
            units[1] = h + " " + context.getString(id);
        }
        if (parts[0] > 0) {
            int m = parts[0];
            int id = pluralize(m, R.string.formatter_minute1, R.string.formatter_minute2, R.string.formatter_minute0);
            units[0] = m + " " + context.getString(id);
        } else  if (duration > 0 && duration < 60) {
            units[0] = context.getString(R.string.less_minute);
        } else {
            units[0] = "";
        }
        return units;
    }

    /**
     * Appends a space and the ruble sign, then styles that sign through addRubleSymbols; any ruble
     * sign already in text is styled too.
     */
    public static SpannableStringBuilder formatPrice(Context context, String text) {
        return addRubleSymbols(context, text + " \u20BD");
    }

    /**
     * The device id is the md5 of IMEI, a digit string, Android ID and MAC address concatenated in
     * that order. The IMEI and MAC helpers return empty strings when unavailable, so the hash
     * still forms from the rest.
     */
    public static String getDeviceHash(Context context) {
        String imei = DeviceInfo.getImei(context);

        String pseudoImei = "35";

        // Each appended digit is a Build field's length modulo 10, so the string stays the same
        // for a given build. For example, a 5-character BOARD and a 12-character BRAND add "52",
        // and the finished string is 15 characters long.
        pseudoImei += String.valueOf(Build.BOARD.length() % 10) + Build.BRAND.length() % 10;
        pseudoImei += String.valueOf(Build.CPU_ABI.length() % 10) + Build.DEVICE.length() % 10;
        pseudoImei += String.valueOf(Build.DISPLAY.length() % 10) + Build.HOST.length() % 10;
        pseudoImei += String.valueOf(Build.ID.length() % 10) + Build.MANUFACTURER.length() % 10;
        pseudoImei += String.valueOf(Build.MODEL.length() % 10) + Build.PRODUCT.length() % 10;
        pseudoImei += String.valueOf(Build.TAGS.length() % 10) + Build.TYPE.length() % 10;
        pseudoImei += Build.USER.length() % 10; // 13 digits

        String androidId = DeviceInfo.getAndroidId(context);
        String macAddress = DeviceInfo.getMacAddress(context);

        return md5(imei + pseudoImei + androidId + macAddress);
    }

    /**
     * Returns only the whole-day part. 172800 s gives 2 with the few form of the day word, and
     * anything under 86400 s gives an empty string.
     */
    public static String formatDays(Context context, long duration) {
        int[] parts = splitDuration(duration);
        int d = parts[2];
        if (d > 0) {
            return d + " " + context.getString(pluralize(d, R.string.formatter_day1, R.string.formatter_day2, R.string.formatter_day0));
        }
        return "";
    }

    /**
     * True only when an active network exists and reports both connected and available; no active
     * network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    /**
     * Checks the Wi-Fi network specifically, regardless of which network is currently active.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info =
                ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }
}
