/*
 * Shows a list of ad partners, each opening an offer wall when tapped, with swipe-to-refresh and
 * an empty-state view. The list sits in a static field shared by all instances: onResume builds it
 * through refresh only while it is null and otherwise reuses it. refresh clears the adapter,
 * builds a list with one Adscend Media entry tied to the session's user id, puts it in the adapter
 * and stops the refresh spinner. An observer on the adapter shows or hides the empty view on each
 * data change.
 */
package ru.velretix.presentation.ui.activity;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.adscendmedia.sdk.ui.OffersActivity;

import java.util.ArrayList;
import java.util.List;

import ru.velretix.R;
import ru.velretix.common.utils.AppUtils;
import ru.velretix.common.utils.Global;
import ru.velretix.data.api.protocol.v1.AdsPartner;
import ru.velretix.presentation.views.AdsPartnerAdapter;
import ru.velretix.presentation.views.layout.ExtListView;
import ru.velretix.presentation.views.layout.FixedSwipeRefreshLayout;

public class PartnersListActivity extends BaseActivity  {

	protected FixedSwipeRefreshLayout swipeRefresh;
	protected View emptyView;
	protected ExtListView listView;
	private AdsPartnerAdapter adapter;
	/**
	 * Static, so the list outlives this activity instance and is reused by later instances until
	 * refresh replaces it.
	 */
	protected static List<AdsPartner> partners = null;
    
	protected void showPartners() {
		// Nothing is shown until refresh has built the list at least once.
		if (partners!=null) {
			adapter.replacePartners(partners);
		}
	}

	@Override
	public void refresh(final boolean force) {
		clearPartners();
		partners = new ArrayList<AdsPartner>();
		AdsPartner partner = new AdsPartner();
		partners.add(partner);
		partner.icon = "http://partners.example/icons/partner1.png";
		partner.title = "Партнёр 1";
		partner.subTitle = "Adscend Media";
		// The session's user id, turned into a string, is the last argument of the offer-wall
		// intent. The other two arguments are fixed strings.
		partner.intent = OffersActivity.getIntentForOfferWall(PartnersListActivity.this, "YOUR_PUBLISHER_ID", "YOUR_ADWALL_ID", String.valueOf(session.getUserId()));

		showPartners();

		// Stops the spinner that a swipe started.
		if (swipeRefresh != null) {
			swipeRefresh.stopRefreshing();
		}
	}

	@Override
	public void loadNextPage() {
		
	}
	
    protected void clearPartners() {
    	// The adapter is still null before onCreate creates it, and then this does nothing.
    	if (this.adapter != null) {
    		this.adapter.clear();
    		this.adapter.notifyDataSetChanged();
    	}
    }	
    
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getLayoutInflater().inflate(R.layout.fragment_browse, null));
		rootView = findViewById(R.id.action_bar_frame_back);
		rootView.setVisibility(View.VISIBLE);
		rootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				finish();
			}
		});

		findViewById(R.id.action_bar_frame_tab).setVisibility(View.GONE);
		findViewById(R.id.action_bar_frame_page_title).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.action_bar_page_title)).setText(getString(R.string.partners2_title));
		findViewById(R.id.action_bar_frame_empty).setVisibility(View.INVISIBLE);
		onSessionReady();
		
	
        this.swipeRefresh = (FixedSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        this.emptyView = findViewById(R.id.emptyView1);
        this.listView = (ExtListView) findViewById(R.id.listView);
        
        this.swipeRefresh.setListView(listView);
        this.listView.setHeaderDividersEnabled(false);
        this.listView.setFooterDividersEnabled(false);
        this.listView.setFastScrollEnabled(true);
        this.listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.listView.setCacheColorHint(ResourcesCompat.getColor(getResources(), R.color.play_main_background, getTheme()));
        this.listView.setFadingEdgeLength(0);
        this.listView.setClipToPadding(false);
        this.listView.setDivider(null);
        // Left and right padding are replaced by the card padding, while top and bottom keep their
        // current values.
        final int cardPadding = AppUtils.getCardPadding(this.listView.getResources());
        this.listView.setPadding(cardPadding, this.listView.getPaddingTop(), cardPadding, this.listView.getPaddingBottom());
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(true);
            }
        });

        // The adapter is created once per instance, and refresh later fills it with the shared
        // list.
        if (this.adapter == null) {
        	final View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                	// The clicked view's tag is cast to AdsPartnerHolder. Its intent is started
                	// only when it is non-null and some activity can resolve it; otherwise the tap
                	// does nothing.
                	final AdsPartnerAdapter.AdsPartnerHolder holder = (AdsPartnerAdapter.AdsPartnerHolder)view.getTag();
                	if (holder.intent != null) {
                		if (holder.intent.resolveActivity(getPackageManager())!= null) {
                			startActivity(holder.intent);
                		}
                	}  
                }
            };
        	this.adapter = new AdsPartnerAdapter(this, new ArrayList<AdsPartner>(), onClickListener, Global.IMAGE_LOADER);
        }
        this.listView.setAdapter(this.adapter);

        // The empty view is visible at first because the adapter starts with an empty list.
        this.emptyView.setVisibility(View.VISIBLE);
        this.adapter.registerDataSetObserver(
            new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    // Re-evaluated on each change notification, for example right after
                    // clearPartners empties the adapter.
                    emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
                }
        });

		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A null list means none has been built yet, so it is built now. Otherwise the existing
		// list is shown again and any spinner is stopped.
		if (partners==null) {
			refresh(false);	
		} else {
			showPartners();
			if (swipeRefresh != null) swipeRefresh.stopRefreshing();
		}

	}

}
