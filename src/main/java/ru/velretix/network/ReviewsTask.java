package ru.velretix.network;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import ru.velretix.common.utils.AppUtils;

public class ReviewsTask extends com.peltadex.groundy.c {
    private static final String TAG = ReviewsTask.class.getSimpleName();

    @Override
    protected boolean h() {
        String token = d().getString("token");
        String deviceId = d().getString("device_id");
        String app = d().getString("app");
        String authAccount = d().getString("authAccount");
        try {
            HashMap<String, Object> params = AppUtils.buildReviewParams(app, token, deviceId);
            Log.d(TAG, "REVIEWS: " + params);
            b().putSerializable("result", params);
            b().putString("authAccount", authAccount);
        } catch (IOException exc) {
            return false;
        }
        return true;
    }
}
