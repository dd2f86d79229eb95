// Stand-in for the Adscend Media SDK's OffersActivity, written for this app: opens a plain screen
// naming the publisher, offer wall and sub-id whose partner offers the ad network shows.
package com.adscendmedia.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * onCreate only shows a line of text built from the extras and loads no offers, unlike the SDK's
 * activity, which fetches the offer wall's offers from the network and lists them.
 */
public class OffersActivity extends Activity {
    private static final String EXTRA_PUBLISHER_ID = "com.adscendmedia.sdk.PUBLISHER_ID";
    private static final String EXTRA_ADWALL_ID = "com.adscendmedia.sdk.ADWALL_ID";
    private static final String EXTRA_SUB_ID = "com.adscendmedia.sdk.SUB_ID";

    /**
     * @return an intent that opens this screen for the given publisher, offer wall and sub-id
     */
    public static Intent getIntentForOfferWall(Context context, String publisherId, String adwallId, String subId) {
        Intent intent = new Intent(context, OffersActivity.class);
        intent.putExtra(EXTRA_PUBLISHER_ID, publisherId);
        intent.putExtra(EXTRA_ADWALL_ID, adwallId);
        intent.putExtra(EXTRA_SUB_ID, subId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String publisherId = intent.getStringExtra(EXTRA_PUBLISHER_ID);
        String adwallId = intent.getStringExtra(EXTRA_ADWALL_ID);
        String subId = intent.getStringExtra(EXTRA_SUB_ID);

        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        TextView text = new TextView(this);
        text.setPadding(padding, padding, padding, padding);
        text.setText("Предложения партнёров для издателя " + publisherId
                + " (стена предложений " + adwallId + ", sub-id " + subId
                + ") показывает рекламная сеть Adscend Media.");

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(text);
        setContentView(scrollView);
    }
}
