/*
 * Requests a password reset for the typed email. The request carries FORGOT_PASSWORD and a
 * ForgotPasswordMessage holding the email, with no userInfo attached, unlike the other screens. A
 * non-null ForgotPasswordMessage in the response triggers a toast saying a new password was
 * mailed. The email field is prefilled from the "login" extra, and a retry rereads the field
 * through refresh.
 */
package ru.velretix.presentation.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ru.velretix.R;
import ru.velretix.data.api.protocol.Request;
import ru.velretix.data.api.protocol.RequestReader;
import ru.velretix.data.api.protocol.ResponseCallbacks;
import ru.velretix.data.api.protocol.v1.ActionMessage;
import ru.velretix.data.api.protocol.v1.ForgotPasswordMessage;
import ru.velretix.network.ActivityRequestTask;

public class RestorePasswordActivity extends BaseActivity {

	public RestorePasswordActivity() {
		logTag = RestorePasswordActivity.class.getSimpleName();
	}

	/** Слушатель нажатия на кнопку восстановления пароля */
	private final OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			restorePassword();
		}
	};

	private void restorePassword() {
		final String email = ((EditText) findViewById(R.id.email)).getText().toString();

		// Any non-empty text counts as valid, because isEmailValid checks only for emptiness and
		// not format.
		if (isEmailValid(email)) {
			// формируем сообщения для посылки на сервер
			final Request request = new Request();
			final ActionMessage action = new ActionMessage(ActionMessage.FORGOT_PASSWORD);
			final ForgotPasswordMessage login = new ForgotPasswordMessage();
			login.setLogin(email);

			request.addMessage(action);
			request.addMessage(login);
			// формируем отдельную задачу для посылки запроса на сервер
			balanceTask = new ActivityRequestTask(RestorePasswordActivity.this, request, new ResponseCallbacks.ResponseCallback() {

				@Override
				public void onRetry() {
					// A retry calls restorePassword again, which rereads the email field.
					refresh(false);
				}

				@Override
				public void onResponse(final RequestReader input) {
					final ForgotPasswordMessage message = requestWithToast(input, ForgotPasswordMessage.class, null);
					// A null result leaves the screen unchanged, and the toast appears only for a
					// parsed reply.
					if (message != null) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.tym_new_password_was_sent_to_email), Toast.LENGTH_LONG).show();
					}
				}
			});
			balanceTask.execute();

		} else {
			showMessageDialog(10);
		}
	}

	private boolean isEmailValid(final String email) {
		return !TextUtils.isEmpty(email);
	}

	@Override
	public void refresh(boolean silent) {
		restorePassword();
	}

	@Override
	public void loadNextPage() {
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.restore_password_activity);

		// The back frame is made visible and closes this screen when tapped.
		View btn = findViewById(R.id.action_bar_frame_back);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				finish();
			}
		});

		findViewById(R.id.action_bar_frame_tab).setVisibility(View.GONE);
		findViewById(R.id.action_bar_frame_page_title).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.action_bar_page_title)).setText(getString(R.string.tym_login_activity_restore_password_label));
		findViewById(R.id.action_bar_frame_empty).setVisibility(View.INVISIBLE);
		onSessionReady();

		// The button shares the single clickListener instance defined above.
		findViewById(R.id.btn_restorePassword).setOnClickListener(clickListener);
		// Prefills the email from the "login" extra, and a missing extra leaves the field empty.
		if (getIntent() != null) {
			((EditText) findViewById(R.id.email)).setText(getIntent().getStringExtra("login"));
		}

	}

}
