/*
 * Hosts a three-page pager (new apps, done orders, account) under a custom action bar whose three
 * panels act as tabs. Tapping a panel calls its select method with true, which moves the pager. A
 * swipe reaches the same method through the page listener with false, so only the highlights
 * change. The balance label receives a value from the session on resume and from fetchBalance
 * through onValue. Each new value fades out and back in, chained through onAnimationEnd. The
 * views, pagerAdapter and session used here are fields inherited from BaseActivity.
 */
package ru.velretix.presentation.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.velretix.R;
import ru.velretix.common.utils.AppUtils;
import ru.velretix.presentation.ui.account.AccountFragment;
import ru.velretix.presentation.ui.account.DoneOrdersFragment;
import ru.velretix.presentation.ui.account.NeedInstallAppsFragment;

public class TabsActivity extends BaseActivity
    implements Animation.AnimationListener, BaseActivity.ValueCallback {

    /**
     * The length sets getCount, so it must stay in step with the three cases in getItem and in the
     * page listener.
     */
    private final static int[] tabTitles = new int[]{
        R.string.tym_new_apps_tab_label,
        R.string.tym_done_tab_label,
        R.string.tym_account_tab_label
    };

    /**
     * Set to 0 or 1 by the new and done selectors, reset to -1 by the adapter constructor, and
     * overwritten by every getItem call; selectAccountTab never assigns it directly.
     */
    private int selectedTab;
    private ViewPager pager;

    /**
     * The balance arrives later in onValue, because this activity is passed as the callback.
     */
    public void refreshBalance() {
        fetchBalance(this);
    }

    @Override
    public void onValue(String value) {
        // The text changes first. If the label is visible a fade-out starts, and onAnimationEnd
        // answers it with a fade-in; on the account tab the label is GONE, so the text changes
        // without animation.
        balanceLabel.setText(AppUtils.formatPrice(this, value));
        if ( balanceLabel.getVisibility() == View.VISIBLE ) {
            balanceLabel.startAnimation(outAnimation);
        }
    }

    @Override
    public void refresh(boolean forced) {
        // getItem returns the fragment already tagged for this page, or else a fresh instance.
        // Each page's fragment must implement Refreshable for this cast, and the call also sets
        // selectedTab to the current page.
        Refreshable current = (Refreshable)pagerAdapter.getItem(pager.getCurrentItem());
        current.refresh(false);
    }

    @Override
    public void loadNextPage() {
    }

    /**
     * Page 0 highlights the new orders panel, page 1 the done panel and page 2 the account panel.
     * select is false when called from the page listener, so the pager is not moved again.
     */
    public void selectNewTab(boolean select) {
        selectedTab = 0;
        if ( select ) {
            pager.setCurrentItem(selectedTab);
        }
        accountPanel.setSelected(false);
        accountIcon.setSelected(false);
        accountLabel.setSelected(false);

        newPanel.setSelected(true);
        newIcon.setSelected(true);
        newLabel.setSelected(true);

        donePanel.setSelected(false);
        doneIcon.setSelected(false);
        doneLabel.setSelected(false);

        // The balance shows on the new and done tabs; on the account tab the refresh icon takes
        // its place.
        balanceLabel.setVisibility(View.VISIBLE);
        refreshIcon.setVisibility(View.GONE);
    }

    public void selectDoneTab(boolean select) {
        selectedTab = 1;
        if ( select ) {
            pager.setCurrentItem(selectedTab);
        }
        accountPanel.setSelected(false);
        accountIcon.setSelected(false);
        accountLabel.setSelected(false);

        newPanel.setSelected(false);
        newIcon.setSelected(false);
        newLabel.setSelected(false);

        donePanel.setSelected(true);
        doneIcon.setSelected(true);
        doneLabel.setSelected(true);

        balanceLabel.setVisibility(View.VISIBLE);
        refreshIcon.setVisibility(View.GONE);

    }

    public void selectAccountTab(boolean select) {

        // A first tap finds selectedTab still at 0 or 1; the getItem(2) call below then sets it to
        // 2. A second tap on the account panel therefore clears the cached balance.
        if ( select && selectedTab == 2 ) {
            AccountFragment.clearCachedBalance();
        }

        if ( select ) {
            pager.setCurrentItem(2);
        }

        accountPanel.setSelected(true);
        accountIcon.setSelected(true);
        accountLabel.setSelected(true);

        newPanel.setSelected(false);
        newIcon.setSelected(false);
        newLabel.setSelected(false);

        donePanel.setSelected(false);
        doneIcon.setSelected(false);
        doneLabel.setSelected(false);

        balanceLabel.setVisibility(View.GONE);
        refreshIcon.setVisibility(View.VISIBLE);

        // This runs on both a tap and a swipe, so the account page reruns its resume work on each
        // selection even though its lifecycle does not change.
        Fragment currentTab = pagerAdapter.getItem(2);
        currentTab.onResume();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the end of the fade-out starts the fade-in, and the end of the fade-in starts
        // nothing, so each value gets one cycle. If the label is hidden meanwhile, the fade-in is
        // skipped.
        boolean animate = balanceLabel.getVisibility() == View.VISIBLE;
        if ( animate && animation == outAnimation ) {
            balanceLabel.startAnimation(inAnimation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        logTag = TabsActivity.class.getSimpleName();

        // The post defers the class load until the main looper finishes its current message, which
        // is after onCreate returns.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Makes sure AsyncTask gets loaded on the main thread
                    Class.forName("android.os.AsyncTask");
                } catch ( ClassNotFoundException e ) {
                }
            }
        });

        super.setContentView(R.layout.tabs_activity);
        onSessionReady();

        // Building the adapter resets selectedTab to -1.
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A tap's setCurrentItem to a different page also fires this listener, so the
                // select method runs a second time with false and applies the same highlights. For
                // the account page, that also calls onResume again.
                switch ( position ) {
                    case 0:
                        selectNewTab(false);
                        break;
                    case 1:
                        selectDoneTab(false);
                        break;
                    case 2:
                        selectAccountTab(false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        balanceLabel = (TextView) findViewById(R.id.action_bar_account_amount);
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha01);
        inAnimation.setAnimationListener(this);
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha10);
        outAnimation.setAnimationListener(this);
        refreshIcon = (ImageView) findViewById(R.id.action_bar_account_refresh);
        // The icon starts hidden, and only selectAccountTab shows it. A tap refreshes whichever
        // page the pager is showing.
        refreshIcon.setVisibility(View.GONE);
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(true);
            }
        });

        accountPanel = (LinearLayout) findViewById(R.id.action_bar_frame_account);
        accountPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAccountTab(true);
            }
        });
        accountIcon = (ImageView) findViewById(R.id.action_bar_image_account);
        accountLabel = (TextView) findViewById(R.id.action_bar_account_title);

        newPanel = (LinearLayout) findViewById(R.id.action_bar_frame_new);
        newPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNewTab(true);
            }
        });
        newIcon = (ImageView) findViewById(R.id.action_bar_image_new);
        newLabel = (TextView) findViewById(R.id.action_bar_new_title);

        donePanel = (LinearLayout) findViewById(R.id.action_bar_frame_done);
        donePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDoneTab(true);
            }
        });

        doneIcon = (ImageView) findViewById(R.id.action_bar_image_done);
        doneLabel = (TextView) findViewById(R.id.action_bar_done_title);

        // Puts the highlights and selectedTab on the first page at start.
        selectNewTab(true);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if ( intent != null ) {

            // Only a "clearCache" extra of true triggers the reload; other new intents are
            // ignored.
            boolean clearCache = intent.getBooleanExtra("clearCache", false);
            if ( clearCache ) {
                refreshFragments();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the same text-and-fade path as a balance callback, with the balance last saved.
        onValue(session.getBalance());
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every return to the foreground. Without a login it opens the login screen
        // and fetches nothing; otherwise the balance reply arrives in onValue.
        if ( !session.isLoggedIn() ) {
            openLogin(false);
        } else {
            fetchBalance(this);
            rescheduleAlarms();
        }
    }

    /**
     * The inner adapter writes the outer selectedTab both in its constructor and in getItem.
     */
    class TabsPagerAdapter extends FragmentPagerAdapter {

        private final String logTag = TabsPagerAdapter.class.getSimpleName();

        private FragmentManager fragmentManager;

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;

            selectedTab = -1;
        }

        private String fragmentTag(int viewPagerId, int fragmentPosition) {
            // Matches the tag FragmentPagerAdapter gives a fragment it adds, container id then
            // item id; since item ids default to positions, page 2 of pager P is
            // "android:switcher:P:2".
            return "android:switcher:" + viewPagerId + ":" + fragmentPosition;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            // Reuse a fragment the adapter has already attached under its tag
            String tag = fragmentTag(R.id.pager, position);
            fragment = fragmentManager.findFragmentByTag(tag);

            // This is assigned on every call, including the calls from refresh and
            // selectAccountTab, not only on pager navigation.
            selectedTab = position;
            if ( fragment == null ) {
                switch ( position ) {
                    case 0:
                        fragment = new NeedInstallAppsFragment();
                        break;
                    case 1:
                        fragment = new DoneOrdersFragment();
                        break;
                    case 2:
                        fragment = new AccountFragment();
                        break;
                    // Positions outside 0 to 2 return null.
                    default:
                        break;
                }
            }
            return fragment;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index in range; for example, position 4 gives 4 % 3 = 1, the
            // done label. Upper-casing uses the default locale.
            return getString(tabTitles[position % tabTitles.length]).toUpperCase();
        }
    }
}
