/*
 * Creates a new account from the typed email, password and code. The fields are prefilled from the
 * "login", "password" and "code" extras of the starting intent. The request carries
 * CREATE_NEW_USER, a NewUserMessage and userInfo. When the saved user info leaves the session
 * logged in, the screen returns RESULT_OK, which LoginActivity passes on to its own caller.
 */
package ru.velretix.presentation.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import ru.velretix.R;
import ru.velretix.data.api.protocol.Request;
import ru.velretix.data.api.protocol.RequestReader;
import ru.velretix.data.api.protocol.ResponseCallbacks;
import ru.velretix.data.api.protocol.v1.ActionMessage;
import ru.velretix.data.api.protocol.v1.NewUserMessage;
import ru.velretix.data.api.protocol.v1.UserInfoMessage;
import ru.velretix.network.ActivityRequestTask;

@Deprecated
public class RegistrationActivity extends BaseActivity {

	public RegistrationActivity() {
		logTag = RegistrationActivity.class.getSimpleName();
	}

	/** Слушатель нажатия на кнопку регистрации */
	private final OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			register();
		}
	};

	private void register() {
		final String email = getEmail();
		final String password = getPassword();

		// Email and password are required, and the code may be empty.
		if (isFilled(email, password)) {

			// формируем сообщения для посылки на сервер
			final Request request = new Request();
			final ActionMessage action = new ActionMessage(ActionMessage.CREATE_NEW_USER);
			final NewUserMessage newUser = new NewUserMessage();
			newUser.setLogin(email);
			newUser.setPassword(password);
			newUser.setCode(getCode());

			request.addMessage(action);
			request.addMessage(newUser);
			request.addMessage(userInfo);

			// формируем отдельную задачу для посылки запроса на сервер
			balanceTask = new ActivityRequestTask(RegistrationActivity.this, request, new ResponseCallbacks.ResponseCallback() {

				@Override
				public void onRetry() {
					// A retry goes through refresh to register, which reads the fields again, so
					// edits made since the first attempt are what gets sent.
					refresh(false);
				}

				@Override
				public void onResponse(final RequestReader input) {
					UserInfoMessage user = requestWithToast(input, UserInfoMessage.class, null);
					if (user != null) {
						session.saveUserInfo(user);
						// Unlike login, a user that is saved but not logged in gets no dialog, and
						// the screen simply stays open.
						if (session.isLoggedIn()) {
							setResult(RESULT_OK);
							finish();
						}
					}

				}

			});
			balanceTask.execute();

		} else {
			// With either field empty a message dialog is shown and no request is sent.
			showMessageDialog(10);
		}
	}

	private boolean isFilled(final String email, final String password) {
		return !(TextUtils.isEmpty(email) || TextUtils.isEmpty(password));
	}

	private String getCode() {
		return ((EditText) findViewById(R.id.code)).getText().toString();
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

	@Override
	public void refresh(boolean silent) {
		// refresh re-runs the whole registration from the current field values.
		register();
	}

	@Override
	public void loadNextPage() {
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.registration_activity);
		onSessionReady();

		findViewById(R.id.btn_registration).setOnClickListener(clickListener);
		((EditText) findViewById(R.id.password)).setFilters(loginFilters);
		bindPasswordToggle();

		// getStringExtra returns null for a missing extra, and TextView shows null text as empty.
		if (getIntent() != null) {
			((EditText) findViewById(R.id.email)).setText(getIntent().getStringExtra("login"));
			((EditText) findViewById(R.id.password)).setText(getIntent().getStringExtra("password"));
			((EditText) findViewById(R.id.code)).setText(getIntent().getStringExtra("code"));
		}

	}

}
