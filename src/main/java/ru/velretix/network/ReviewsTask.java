/*
 * Groundy background task that reads the token, device_id, app and authAccount parameters and
 * builds the review parameter map from the first three. It logs the map and returns it under
 * result, passing authAccount through unchanged.
 */
package ru.velretix.network;

import android.util.Log;

import com.telly.groundy.GroundyTask;

import java.io.IOException;
import java.util.HashMap;

import ru.velretix.common.utils.AppUtils;

public class ReviewsTask extends GroundyTask {
    private static final String TAG = ReviewsTask.class.getSimpleName();

    @Override
    protected boolean doInBackground() {
        String token = getParameters().getString("token");
        String deviceId = getParameters().getString("device_id");
        String app = getParameters().getString("app");
        String authAccount = getParameters().getString("authAccount");
        try {
            HashMap<String, Object> params = AppUtils.buildReviewParams(app, token, deviceId);
            Log.d(TAG, "REVIEWS: " + params);
            getResultData().putSerializable("result", params);
            getResultData().putString("authAccount", authAccount);
        } catch (IOException exc) {
            return false;
        }
        return true;
    }
}
