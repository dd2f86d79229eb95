/*
 * Signs the user in, either with the email and password typed into the form or with a Google
 * account token, and returns RESULT_OK to the caller once the session reports a logged-in user.
 * The email path checks both fields and the Google path fetches a token in the background, and
 * each then asks for a promo code before calling login. The request carries an action, a
 * LoginMessage and the inherited userInfo, and the user info in the response is saved into the
 * session. The account chooser and recovery intents both use request code 4 and registration uses
 * code 1, so all of them come back through onActivityResult.
 */
package ru.velretix.presentation.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;

import java.io.IOException;

import ru.velretix.R;
import ru.velretix.common.utils.AppUtils;
import ru.velretix.data.api.protocol.Request;
import ru.velretix.data.api.protocol.RequestReader;
import ru.velretix.data.api.protocol.ResponseCallbacks;
import ru.velretix.data.api.protocol.v1.ActionMessage;
import ru.velretix.data.api.protocol.v1.LoginMessage;
import ru.velretix.data.api.protocol.v1.UserInfoMessage;
import ru.velretix.network.ActivityRequestTask;

public class LoginActivity extends BaseActivity {

	/**
	 * Last code taken from the promo prompt, or an empty string when the prompt was cancelled.
	 */
	private String promoCode;
	/**
	 * Written by the background token fetch in onActivityResult, with null when the fetch failed,
	 * and read by loginByGoogle.
	 */
	private String googleToken;

	public LoginActivity() {
		logTag = LoginActivity.class.getSimpleName();
	}

	private void loginByEmail() {
		final String email = getEmail();
		final String password = getPassword();

		// Both fields must be non-empty before the promo prompt opens; otherwise only a message
		// dialog is shown and nothing is sent.
		if (isFilled(email, password)) {
			askPromoCode(new PromoCodeCallback() {
				@Override
				public void onPromoCode(String code) {
					promoCode = code;
					// A null token makes login take the email and password branch.
					login(null, email, password, code);
				}
			});

		} else {
			showMessageDialog(2);
		}
	}

	/**
	 * Выполнить вход на сервер/ в приложение
	 */
	private void login(final String token, final String login, final String password, final String code) {
		// A null or empty token selects email login and any non-empty token selects Google login,
		// which changes both the action type and the LoginMessage fields that are set.
		final boolean isByGoogle = !(TextUtils.isEmpty(token));

		// формируем сообщения для посылки на сервер
		final Request request = new Request();
		final ActionMessage action = new ActionMessage(isByGoogle ? ActionMessage.LOGIN_BY_GOOGLE_ACTION
				: ActionMessage.LOGIN_ACTION);
		final LoginMessage loginMessage = new LoginMessage();
		if (isByGoogle) {
			loginMessage.setToken(token);
		} else {
			loginMessage.setLogin(login);
			loginMessage.setPassword(password);
		}
		// The code is set on both paths, and it is an empty string when the prompt was cancelled.
		loginMessage.setCode(code);

		request.addMessage(action);
		request.addMessage(loginMessage);
		request.addMessage(userInfo);

		// формируем отдельную задачу для посылки запроса на сервер
		balanceTask = new ActivityRequestTask(LoginActivity.this, request, new ResponseCallbacks.ResponseCallback() {

			@Override
			public void onRetry() {
				// A retry rebuilds the whole request from the captured arguments through a fresh
				// call to login.
				login(token, login, password, code);
			}

			@Override
			public void onResponse(RequestReader input) {
				UserInfoMessage user = requestWithToast(input, UserInfoMessage.class, null);
				if (user != null) {
					session.saveUserInfo(user);
					// The user info is saved first and the session is asked afterwards, so a
					// response that leaves the user logged out shows a dialog and keeps this
					// screen open.
					if (!session.isLoggedIn()) {
						showMessageDialog(20);
					} else {
						setResult(RESULT_OK);
						finish();
					}
				}

			}

		});
		balanceTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Code 1 is the registration screen. Its RESULT_OK is passed on unchanged and this screen
		// closes.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				setResult(resultCode);
				finish();
			}
		} else if (requestCode == 4) {
			// Code 4 covers both the account chooser and the recovery intent launched below, so a
			// result from either runs the token fetch again on the returned data.
			if (resultCode == RESULT_OK) {
				/*
				 * новый аккаунт был выбран пользователем. отправим его на сервер для авторизации
				 */
				new AsyncTask<Void, Void, String>() {

					Exception exception;

					@Override
					protected String doInBackground(final Void... arg0) {
						// The exception is cleared at the start of each run so that onPostExecute
						// only sees a failure from this fetch.
						exception = null;
						String token = null;
						try {
							// The account is rebuilt from the name and type extras that the
							// chooser returned.
							final Account account = new Account(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
							final String SCOPE = "oauth2:https://www.googleapis.com/auth/plus.me " + "https://www.googleapis.com/auth/userinfo.profile "
									+ "https://www.googleapis.com/auth/userinfo.email";
							// GoogleAuthUtil.getToken blocks on network access, which is why it
							// runs in doInBackground rather than on the main thread.
							token = GoogleAuthUtil.getToken(LoginActivity.this, account, SCOPE);
						} catch (final Exception e) {
							// The exception is stored rather than thrown so that onPostExecute, on
							// the main thread, can choose how to report it. The token stays null
							// in that case.
							exception = e;
						}
						return token;
					};

					@Override
					protected void onPostExecute(final String token) {
						// googleToken is overwritten even on failure, with null, so a stale token
						// from an earlier pick is never reused.
						googleToken = token;

						if (exception != null) {
							// UserRecoverableAuthException extends GoogleAuthException, so it must
							// be tested first. Its recovery intent is started only when some
							// activity can resolve it.
							if (exception instanceof UserRecoverableAuthException) {
								if (getPackageManager().resolveActivity(((UserRecoverableAuthException) exception).getIntent(), PackageManager.MATCH_ALL) != null) {
									startActivityForResult(((UserRecoverableAuthException) exception).getIntent(), 4);
								} else {
									showMessageDialog(26);
								}
							} else if (exception instanceof IOException) {
								showMessageDialog(1);
							} else if (exception instanceof GoogleAuthException) {
								Toast.makeText(LoginActivity.this, exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(LoginActivity.this, getString(R.string.tym_error_get_gp_account) + exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
							}
						} else {
							// On success the stored token is handed to loginByGoogle.
							loginByGoogle();
						}
					};

				}.execute();

			}
		}
	}

	/**
	 * A result from dialog 27 is turned into text with String.valueOf, so a null result becomes
	 * the string "null". Cancelling passes an empty string, and finish and retry do nothing.
	 */
	private void askPromoCode(final PromoCodeCallback callback) {
		showDialogWithCallback(27, new ResponseCallbacks.ResultHandler() {

			@Override
			public void onResult(Object result) {
				if (callback != null) {
					callback.onPromoCode(String.valueOf(result));
				}
			}

			@Override
			public void onCancel() {
				if (callback != null) {
					callback.onPromoCode("");
				}
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onRetry() {
			}
		});
	}

	private boolean isFilled(final String email, final String password) {
		// TextUtils.isEmpty treats both null and "" as empty, so the check is true only when both
		// values have text.
		return !(TextUtils.isEmpty(email) || TextUtils.isEmpty(password));
	}

	private void loginByGoogle() {
		final String token = getGoogleToken();
		// With no stored token nothing happens, so a failed fetch never reaches the promo prompt
		// or login.
		if (!TextUtils.isEmpty(token)) {
			askPromoCode(new PromoCodeCallback() {
				@Override
				public void onPromoCode(String code) {
					promoCode = code;
					login(token, null, null, code);
				}
			});
		}
	}

	/**
	 * Получить введенный пользователем пароль
	 * 
	 * @return - пароль
	 */
	private String getPassword() {
		return ((EditText) findViewById(R.id.password)).getText().toString();
	}

	/**
	 * Получить введенный пользователем email
	 * 
	 * @return - логин
	 */
	private String getEmail() {
		return ((EditText) findViewById(R.id.email)).getText().toString();
	}

	private String getGoogleToken() {
		return googleToken;
	}

	/**
	 * The screen loads no data, so refresh and loadNextPage are empty.
	 */
	@Override
	public void refresh(final boolean silent) {
	}

	@Override
	public void loadNextPage() {
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_activity);

		onSessionReady();

		findViewById(R.id.btn_login).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				loginByEmail();
			}
		});

		findViewById(R.id.btn_restorePassword).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				openRestorePassword(getEmail());
			}
		});

		findViewById(R.id.btn_registration).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
				// RegistrationActivity reads the "login" and "password" extras to prefill its
				// fields. Starting it with code 1 routes its result back to onActivityResult.
				intent.putExtra("login", getEmail());
				intent.putExtra("password", getPassword());
				startActivityForResult(intent, 1);
			}
		});

		((EditText) findViewById(R.id.password)).setFilters(loginFilters);
		bindPasswordToggle();

		findViewById(R.id.sign_in_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// launch the account chooser
				final Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[] { "com.google" }, true, null, null, null, null, false, 0, 1);
				// The chooser is started only when the device has an activity that can handle it;
				// otherwise a message dialog is shown.
				if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_ALL) != null) {
					// show google account chooser.
					startActivityForResult(intent, 4);
				} else {
					showMessageDialog(26);
				}
			}
		});
		final TextView version = (TextView) findViewById(R.id.version);
		// The layout may lack a version view, and then nothing is shown. Otherwise the text is the
		// app name, a space and the app version.
		if (version != null) {
			version.setText(String.format("%s %s", getString(R.string.app_name), AppUtils.getAppVersion(this)));
		}

	}

	@Override
	public void onBackPressed() {
		// Back sets RESULT_CANCELED explicitly so the caller can tell that the user left without
		// signing in.
		setResult(RESULT_CANCELED);
		finish();

	}

	@Override
	public void onStart() {
		super.onStart();

		// A session that is already logged in closes this screen on every start.
		if (session.isLoggedIn()) {
			finish();
		} else if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("no_auto_login", false)) {
			// автоматический вход отключён
		}

	}

	/**
	 * Receives the entered code, or "" on cancel. Both login paths store it in promoCode and then
	 * call login.
	 */
	private interface PromoCodeCallback {
		public void onPromoCode(String code);
	}

}
