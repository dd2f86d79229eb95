/*
 * Shows the user's referral list with a header holding the total amount, a partner link and a
 * code, and lets the user copy the link or code and share the link. onCreate decides where the
 * header widgets live: in portrait they are inflated into a separate view added to the list, and
 * otherwise they are looked up in the activity layout. Each onStart with a ready session calls
 * refresh, which calls loadReferals to send GET_REFERALS with userInfo. The response fills a new
 * adapter and the header fields, and a retry goes back through refresh with the same silent flag.
 */
package ru.velretix.presentation.ui.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ru.velretix.R;
import ru.velretix.common.utils.AppUtils;
import ru.velretix.data.api.protocol.Request;
import ru.velretix.data.api.protocol.RequestReader;
import ru.velretix.data.api.protocol.ResponseCallbacks;
import ru.velretix.data.api.protocol.v1.ActionMessage;
import ru.velretix.data.api.protocol.v1.ReferalsMessage;
import ru.velretix.network.ActivityRequestTask;
import ru.velretix.presentation.views.ReferalsAdapter;

public class PartnersActivity extends BaseActivity {

	/**
	 * Stays null outside portrait, where the header widgets sit in the main layout instead of the
	 * list.
	 */
	private View headerView;
	private Button shareButton;
	private TextView totalView;
	private EditText linkField;
	private EditText codeField;
	private ListView listView;

	private void loadReferals(final boolean silent) {

		// формируем сообщения для посылки на сервер
		final Request request = new Request();
		final ActionMessage action = new ActionMessage(ActionMessage.GET_REFERALS);

		// Here userInfo is added before the action message, the reverse of the order used in the
		// login request.
		request.addMessage(userInfo);
		request.addMessage(action);

		// формируем отдельную задачу для загрузки рефералов
		balanceTask = new ActivityRequestTask(PartnersActivity.this, request, new ResponseCallbacks.ResponseCallback() {

			@Override
			public void onRetry() {
				refresh(silent);
			}

			@Override
			public void onResponse(RequestReader input) {
				ReferalsMessage referals = requestWithToast(input, ReferalsMessage.class, null);
				// A new adapter replaces the old one on every response, including when the result
				// is null.
				final ReferalsAdapter adapter = new ReferalsAdapter(PartnersActivity.this, referals);
				listView.setAdapter(adapter);
				// A failed request has shown its dialog and leaves the header as it was.
				if (referals == null) {
					return;
				}

				// With a total of 5, the text is the total_amount string, then "5", a space, then
				// formatRubles' word for 5.
				totalView.setText(getString(R.string.total_amount) + referals.getTotal() + " " + AppUtils.formatRubles(PartnersActivity.this, referals.getTotal()));
				linkField.setText(referals.getUrl());
				codeField.setText(referals.getCode());
			}

		});
		balanceTask.setSilent(silent);
		balanceTask.execute();

	}

	/**
	 * 1 - портретная ориентация, 2 - альбомная, 3 - квадратный экран
	 */
	public int getScreenOrientation() {
		final Display display = getWindowManager().getDefaultDisplay();
		// Equal width and height give ORIENTATION_SQUARE, and otherwise the shorter side decides.
		// For example, 720 by 1280 gives portrait and 1280 by 720 gives landscape.
		return display.getWidth() == display.getHeight() ? Configuration.ORIENTATION_SQUARE
				: display.getWidth() < display.getHeight() ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public void refresh(final boolean silent) {
		loadReferals(silent);
	}

	@Override
	public void loadNextPage() {

	}

	@SuppressLint("NewApi")
	public void onClickCopy(View v) {
		// Before Honeycomb the older android.text.ClipboardManager takes plain text. From
		// Honeycomb on, a plain-text ClipData is set as the primary clip. v must be a TextView,
		// since its text is what gets copied.
		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(((TextView) v).getText().toString());
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			android.content.ClipData clip = ClipData.newPlainText("Text Label", ((TextView) v).getText().toString());
			clipboard.setPrimaryClip(clip);
		}
		// The toast is shown after either branch.
		Toast.makeText(this, R.string.text_is_copied_to_clipboard, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.partners_activity);
		onSessionReady();

		// Copy-on-click listeners are attached only to the portrait header fields. In landscape
		// and square the same fields come from the layout and get no listeners here.
		if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			this.headerView = LayoutInflater.from(this).inflate(R.layout.header_partners, null);
			this.shareButton = (Button) headerView.findViewById(R.id.share_partner_link);
			this.linkField = (EditText) headerView.findViewById(R.id.partner_link);
			linkField.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickCopy(v);

				}
			});
			this.codeField = (EditText) headerView.findViewById(R.id.partner_code);
			codeField.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickCopy(v);

				}
			});
			this.totalView = (TextView) headerView.findViewById(R.id.total_partners);

		} else {
			this.headerView = null;
			this.shareButton = (Button) findViewById(R.id.share_partner_link);
			this.linkField = (EditText) findViewById(R.id.partner_link);
			this.codeField = (EditText) findViewById(R.id.partner_code);
			this.totalView = (TextView) findViewById(R.id.total_partners);
		}

		// The back frame is made visible and closes the screen when tapped.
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
		((TextView) findViewById(R.id.action_bar_page_title)).setText(getString(R.string.partners_title));
		findViewById(R.id.action_bar_frame_empty).setVisibility(View.INVISIBLE);

		this.listView = (ListView) findViewById(R.id.partners_list);
		// The empty view is inflated without a parent, and the list shows it whenever the adapter
		// is empty.
		listView.setEmptyView(((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.empty_partners_list_view, null, false));
		listView.setDividerHeight(0);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setFadingEdgeLength(0);
		listView.setItemsCanFocus(true);

		if (this.headerView != null) {
			// The header is added in onCreate, before loadReferals sets any adapter, which older
			// Android versions require for addHeaderView.
			listView.addHeaderView(this.headerView);
		}

		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The shared text is the msg_share_app_link string followed directly by the
				// current link field text, sent through a chooser titled with the app name.
				intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.msg_share_app_link) + linkField.getText());
				startActivity(Intent.createChooser(intent, getString(R.string.app_name)));

			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();
		// The list loads on every start, but only once the session is ready, and it loads
		// non-silently.
		if (isSessionReady()) {
			refresh(false);
		}
	}

}
