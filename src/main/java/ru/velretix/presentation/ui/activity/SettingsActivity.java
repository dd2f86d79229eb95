/*
 * Shows the settings screen built from the preference XML, and sends an app broadcast whenever the
 * "updatePeriod" value changes. onCreate loads the preferences and hooks that listener.
 * onPostCreate then runs after the list view exists and puts a header layout above it. The header
 * is set up to show a back frame that closes the screen and the settings title, and to hide the
 * tab frames. The header ids looked up at the end must exist in both header layouts, because
 * either one can be the one inflated.
 */
package ru.velretix.presentation.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ru.velretix.R;

public class SettingsActivity extends PreferenceActivity {

    private static final String LOG_TAG = SettingsActivity.class.getSimpleName();

    /**
     * Empty hook run before the preferences are loaded, so a subclass can prepare state that
     * addPreferencesFromResource then sees.
     */
    protected void init() {
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        addPreferencesFromResource(R.xml.preference);
        // The key has to exist in R.xml.preference, because the result is used without a null
        // check.
        Preference pref = findPreference("updatePeriod");
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The broadcast carries no extras, so receivers learn only that the period
                // changed. Returning true lets the preference store the new value.
                Intent intent = new Intent("ru.velretix.UPDATE_PERIOD");
                sendBroadcast(intent);
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added; returning true only reports the menu as created.
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // From API 14 the header becomes the first child of an ancestor layout, so it sits above
        // the list. Below API 14 the list is moved under a floating toolbar and pushed down by the
        // bar's height.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
            View listView = findViewById(android.R.id.list);
            // The header goes on top of the layout three levels above the preference list
            LinearLayout rootView = (LinearLayout) listView.getParent().getParent().getParent();
            LayoutInflater inflater = LayoutInflater.from(this);
            View header = inflater.inflate(R.layout.action_bar, rootView, false);
            rootView.addView(header, 0);
        } else {
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            ListView listView = (ListView) contentView.getChildAt(0);
            // The list is detached so it can be added again before the header; in the content
            // FrameLayout the later child draws on top.
            contentView.removeAllViews();
            View header = LayoutInflater.from(this).inflate(R.layout.settings_toolbar, contentView, false);
            TypedValue tv = new TypedValue();
            // The header has not been laid out yet, so this fallback is normally 0. The theme
            // value replaces it when it resolves; for example, 56dp at density 2.0 gives 112 px.
            int actionBarHeight = header.getHeight();
            if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }
            listView.setPadding(0, actionBarHeight, 0, 0);
            contentView.addView(listView);
            contentView.addView(header);
        }

        // These ids are looked up on the activity, so they resolve in whichever header was
        // inflated above.
        View frameLayout;
        frameLayout = findViewById(R.id.action_bar_frame_back);
        frameLayout.setVisibility(View.VISIBLE);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        frameLayout = findViewById(R.id.action_bar_frame_tab);
        frameLayout.setVisibility(View.GONE);
        frameLayout = findViewById(R.id.action_bar_frame_page_title);
        frameLayout.setVisibility(View.VISIBLE);
        TextView textView = (TextView)findViewById(R.id.action_bar_page_title);
        textView.setText(getString(R.string.menu_settings));
        frameLayout = findViewById(R.id.action_bar_frame_empty);
        // INVISIBLE keeps the empty frame's space in the bar, where GONE would let the title
        // shift.
        frameLayout.setVisibility(View.INVISIBLE);
    }
}
