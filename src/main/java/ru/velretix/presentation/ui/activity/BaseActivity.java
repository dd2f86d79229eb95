/*
 * Provides a base activity that keeps the login session and a shared UserInfoMessage, sends
 * balance and installed-app requests, and turns request outcomes into numbered dialogs. Responses
 * reach requestWithToast or requestWithCallback, which read the expected message and map each
 * failure type and server code to a dialog code; getMessageForCode turns that code into text and
 * buildDialog picks the buttons and actions for it. A retry goes either through a ResultHandler
 * passed with the dialog or through retryCallback, the last request callback stored by the
 * readers. onCreate must run first, since it creates session and fills userInfo's device fields,
 * and login results come back through onActivityResult, which finishes the activity when login is
 * cancelled.
 */
package ru.velretix.presentation.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.util.List;

import ru.velretix.R;
import ru.velretix.common.exceptions.NotFoundMessageException;
import ru.velretix.common.exceptions.ResponseException;
import ru.velretix.common.exceptions.ServerErrorException;
import ru.velretix.common.utils.AppUtils;
import ru.velretix.common.utils.Global;
import ru.velretix.common.utils.PackageHelper;
import ru.velretix.common.utils.UserPreferences;
import ru.velretix.data.api.protocol.Request;
import ru.velretix.data.api.protocol.RequestReader;
import ru.velretix.data.api.protocol.ResponseCallbacks.ResponseCallback;
import ru.velretix.data.api.protocol.ResponseCallbacks.ResultHandler;
import ru.velretix.data.api.protocol.v1.ActionMessage;
import ru.velretix.data.api.protocol.v1.AppsListMessage;
import ru.velretix.data.api.protocol.v1.BalanceMessage;
import ru.velretix.data.api.protocol.v1.NeedCheckApplicationsMessage;
import ru.velretix.data.api.protocol.v1.StatisticMessage;
import ru.velretix.data.api.protocol.v1.UserInfoMessage;
import ru.velretix.network.ActivityRequestTask;
import ru.velretix.network.RequestLoadTask;
import ru.velretix.presentation.service.ApplicationServiceListener;
import ru.velretix.presentation.ui.account.AccountFragment;
import ru.velretix.presentation.ui.account.Reloadable;

/**
 * Nothing in this class assigns pagerAdapter or the three tasks; it only reads pagerAdapter in
 * refreshFragments and cancels the tasks in cancelRunningTasks, so both act only after other code
 * has set them.
 */
public abstract class BaseActivity extends AppCompatActivity implements Refreshable {

    /**
     * Receives one string; fetchBalance uses it to hand over the balance as the server sent it.
     */
    public interface ValueCallback {
        void onValue(final String value);
    }
    /**
     * Request code passed to startActivityForResult in openLogin; onActivityResult acts only on
     * this code.
     */
    private static final int INTENT_LOGIN = 0;
    /**
     * Set by server code 999. When true, the next OK button of the plain message dialogs logs the
     * user out.
     */
    private boolean forceLogout;

    /**
     * Holds only the loading dialog (codes 14 and 17); other dialogs are shown and not kept, so
     * dismissLoadingDialog can close only this one. Null when no loading dialog is open.
     */
    private MaterialDialog dialog;
    /**
     * Created in onCreate, so it is null before then; getLogin is the only method here that checks
     * for that.
     */
    public UserPreferences session;

    /**
     * Cancelled through cancelRunningTasks when the user closes a loading dialog, and only while
     * its status is RUNNING.
     */
    protected ActivityRequestTask appsTask;
    protected ActivityRequestTask balanceTask;
    protected ActivityRequestTask statsTask;

    protected boolean pendingFlag;
    protected int pendingCode;

    // ui
    protected FragmentPagerAdapter pagerAdapter;
    protected View rootView;
    protected LinearLayout accountPanel;
    protected ImageView accountIcon;
    protected TextView accountLabel;
    protected LinearLayout newPanel;
    protected ImageView newIcon;
    protected TextView newLabel;
    protected LinearLayout donePanel;
    protected ImageView doneIcon;
    protected TextView doneLabel;
    protected TextView balanceLabel;
    protected ImageView refreshIcon;


    // animation
    protected Animation inAnimation;
    protected Animation outAnimation;

    // other
    protected final InputFilter[] loginFilters = new InputFilter[]{new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Rejects only single-character input that is not an ASCII letter or digit, and
            // returning an empty string drops it. For example, typing a or 7 passes, while an
            // underscore or a Cyrillic letter is dropped. Sources longer than one character, such
            // as a paste, are returned unchanged, and empty input yields nothing either way.
            if (source.length() <= 1 && !source.equals("") && !source.toString().matches("[a-zA-Z0-9]")) {
                return "";
            }
            return source;
        }
    }};

    public String logTag = BaseActivity.class.getSimpleName();
    /**
     * The same instance is added to each request built here. Device id, country and version are
     * set once in onCreate, token and user id are copied from session by isSessionReady and
     * fetchBalance, and the Google account name arrives later from onCreate's AccountManager
     * callback.
     */
    public UserInfoMessage userInfo = new UserInfoMessage();
    /**
     * Keeps the last server text until another server error overwrites it.
     */
    private String errorMessage = "";

    /**
     * Checks only whether a network is available. When offline it shows dialog 1, whose Repeat
     * button calls this again, so the user loops until the network returns or presses Exit.
     */
    private void ensureConnection() {
        if (!AppUtils.isNetworkAvailable(this)) {
            showConnectionError();
        }
    }

    /**
     * Codes without a case, such as 9, 13 or 27, fall to the unknown-message string. buildDialog
     * draws dialogs 9 and 27 from their own resource and layout, so they do not read this.
     */
    private String getMessageForCode(int dialogCode) {
        String message;
        switch (dialogCode) {
            case 1:
                message = getResources().getString(R.string.tym_msg_retrieve_internet_connection);
                break;
            case 2:
                message = getResources().getString(R.string.tym_msg_empty_password_login);
                break;
            case 3:
                message = getResources().getString(R.string.tym_msg_retrieve_response);
                break;
            case 4:
                message = getResources().getString(R.string.tym_msg_bad_password_login);
                break;
            case 5:
                message = getResources().getString(R.string.tym_msg_error_on_server);
                break;
            case 6:
                message = getResources().getString(R.string.tym_msg_bad_request);
                break;
            case 7:
                message = getResources().getString(R.string.tym_msg_empty_wmr);
                break;
            case 8:
                message = getResources().getString(R.string.tym_msg_incorrect_wmr);
                break;
            case 10:
                message = getResources().getString(R.string.tym_msg_all_fields_required);
                break;
            case 11:
                message = getResources().getString(R.string.tym_msg_user_not_found);
                break;
            case 12:
            case 25:
                // the server's own message
                message = errorMessage;
                break;
            case 14:
                message = getResources().getString(R.string.tym_msg_query_in_progress);
                break;
            case 15:
                message = getResources().getString(R.string.tym_msg_min_balance_required);
                break;
            case 16:
                message = getResources().getString(R.string.tym_msg_need_install_required_app);
                break;
            case 18:
                message = getResources().getString(R.string.tym_msg_empty_phone);
                break;
            case 19:
                message = getResources().getString(R.string.tym_msg_incorrect_phone);
                break;
            case 20:
                message = getResources().getString(R.string.tym_msg_need_activation);
                break;
            case 21:
                message = getResources().getString(R.string.tym_msg_incorrect_login_or_password);
                break;
            case 22:
                message = getResources().getString(R.string.tym_msg_registration_is_not_available);
                break;
            case 23:
                message = getResources().getString(R.string.tym_msg_logout);
                break;
            case 24:
                message = getResources().getString(R.string.tym_msg_min_payout_amount);
                break;
            case 26:
                message = getResources().getString(R.string.tym_msg_no_resolved_activity);
                break;
            default:
                message = getResources().getString(R.string.tym_msg_unknown);
        }
        return message;
    }

    private void showConnectionError() {
        showMessageDialog(1);
    }

    /**
     * Called from the loading dialog's cancel and dismiss listeners with that dialog's code. A
     * null task, or one that is PENDING or FINISHED, is left as it is; a running one is cancelled
     * with interruption. For code 17 the activity also finishes, while for code 14 it stays open.
     */
    private void cancelRunningTasks(final int code) {
        if (balanceTask != null && balanceTask.getStatus() == AsyncTask.Status.RUNNING) {
            balanceTask.cancel(true);
        }
        if (appsTask != null && appsTask.getStatus() == AsyncTask.Status.RUNNING) {
            appsTask.cancel(true);
        }
        if (statsTask != null && statsTask.getStatus() == AsyncTask.Status.RUNNING) {
            statsTask.cancel(true);
        }
        if (code == 17) {
            finish();
        }
    }

    /**
     * Returns the message read as responseClass, or null on any failure. NotFoundMessageException
     * and any exception outside the two handled types fail quietly with no dialog; that includes a
     * ClassCastException from cast. Server codes map to dialogs, for example server code 5 to
     * dialog 8, while server code 4 logs out at once with no dialog. The toast shows only when the
     * read succeeded and textOnSuccess is non-null.
     */
    public <T> T requestWithToast(RequestReader requestReader, Class<T> responseClass, CharSequence textOnSuccess) {
        boolean success = true;

        T result = null;
        try {
            result = responseClass.cast(requestReader.readMessage(responseClass));
        } catch (NotFoundMessageException e) {
            success = false;
        } catch (ResponseException e) {
            // Stored because dialog 3 gets no ResultHandler here, so its Repeat button can only
            // rerun the request through the reader's callback.
            retryCallback = requestReader.getCallback();
            if (!isFinishing()) {
                showMessageDialog(3);
            }
            success = false;
        } catch (ServerErrorException e) {
            // Only server codes 2, 3 and 998 store retryCallback, since only their dialogs (5, 6
            // and 25) offer a rerun. The dialogs for codes 1, 5, 6, 8, 9 and 10 have a single OK
            // button.
            switch (e.getCode()) {
                case 1:
                    showMessageDialog(4);
                    break;
                case 2:
                    retryCallback = requestReader.getCallback();
                    showMessageDialog(5);
                    break;
                case 3:
                    retryCallback = requestReader.getCallback();
                    showMessageDialog(6);
                    break;
                case 4:
                    logout();
                    break;
                case 5:
                    showMessageDialog(8);
                    break;
                case 6:
                    showMessageDialog(11);
                    break;
                case 8:
                    showMessageDialog(20);
                    break;
                case 9:
                    showMessageDialog(21);
                    break;
                case 10:
                    showMessageDialog(22);
                    break;
                case 998:
                    retryCallback = requestReader.getCallback();
                    // Codes 12 and 25 show errorMessage, not a string resource, so it must be set
                    // before showMessageDialog is called.
                    errorMessage = e.getMessage();
                    showMessageDialog(25);
                    break;
                case 999:
                    // logout once the message is confirmed; falls through
                    forceLogout = true;
                default:
                    errorMessage = e.getMessage();
                    showMessageDialog(12);
                    break;
            }
            success = false;
        } catch (Exception e) {
            success = false;
        }
        if (success && textOnSuccess != null) {
            Toast.makeText(getApplicationContext(), textOnSuccess, Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    /**
     * The last callback stored by requestWithToast or requestWithCallback. Dialogs 3, 5 and 6 use
     * it only when no ResultHandler came with them, and dialog 25 always uses it. It is not reset
     * after a retry, so it holds whichever request stored it last.
     */
    private ResponseCallback retryCallback;
    /**
     * Hands the read message to callback.onResult and always returns null.
     * NotFoundMessageException is swallowed without calling the handler, and any exception other
     * than the three caught types propagates to the caller. For transport failures and server code
     * 3, callback goes to the dialog, so Repeat calls callback.onRetry and Cancel calls
     * callback.onCancel.
     */
    protected Object requestWithCallback(RequestReader requestReader, Class<?> responseClass, final ResultHandler callback) {
        try {
            Object result = requestReader.readMessage(responseClass);
            callback.onResult(result);
        } catch (NotFoundMessageException e) {
        } catch (ResponseException e) {
            if (!isFinishing()) {
                showDialogWithCallback(3, callback);
            }
        } catch (ServerErrorException e) {
            // Unlike requestWithToast, server code 7 is listed here and shows the server text in
            // dialog 12. Codes 8, 9, 10 and 999 have no case, so they reach the default retry
            // dialog, and 999 does not set forceLogout.
            switch (e.getCode()) {
                case 1:
                    showMessageDialog(4);
                    break;
                case 3:
                    showDialogWithCallback(6, callback);
                    break;
                case 4:
                    logout();
                    break;
                case 5:
                    showMessageDialog(8);
                    break;
                case 6:
                    showMessageDialog(11);
                    break;
                case 7:
                    errorMessage = e.getMessage();
                    showMessageDialog(12);
                    break;
                case 998:
                    errorMessage = e.getMessage();
                    showMessageDialog(25);
                    break;
                // Server code 2 and any unlisted code land here. They show the retry dialog 5,
                // which reruns through retryCallback because showMessageDialog passes no ResultHandler.
                default:
                    retryCallback = requestReader.getCallback();
                    showMessageDialog(5);
                    break;
            }
        }
        return null;
    }

    /**
     * Builds a new PackageHelper on each call and returns whatever filterInstalled gives for the
     * list.
     */
    public List filterApps(List packageNames) {
        return new PackageHelper(this).filterInstalled(packageNames);
    }

    public void showMessageDialog(int dialogCode) {
        buildDialog(dialogCode, null, "");
    }

    /**
     * With a handler, the Repeat and Cancel buttons of dialogs 3, 5 and 6 and both buttons of
     * dialog 27 go to it instead of to retryCallback or the default actions.
     */
    public void showDialogWithCallback(int dialogCode, final ResultHandler callback) {
        buildDialog(dialogCode, callback, "");
    }

    /**
     * Codes 14 and 17 build a loading dialog and return early. Every other handled code falls
     * through to the shared button colours and builder.show at the end.
     */
    public void buildDialog(final int dialogCode, final ResultHandler callback, String error) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

        // For example, showMessageDialog(8) takes the first branch: an attention title, the code's
        // text and a single OK button.
        switch (dialogCode) {
            case 2:
            case 4:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 15:
            case 16:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 24:
            case 26:
                builder
                        .content(getMessageForCode(dialogCode))
                        .cancelable(true)
                        .title(R.string.tym_msg_attention)
                        .positiveText(R.string.ok)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Only a preceding server code 999 makes the OK button log out,
                                // once. Otherwise it just closes the dialog.
                                if (forceLogout) {
                                    forceLogout = false;
                                    logout();
                                }
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {

                            }

                            @Override
                            public void onNeutral(MaterialDialog dialog) {

                            }
                        });
                break;
            case 25:
                builder
                        .content(getMessageForCode(dialogCode))
                        .cancelable(true)
                        .title(R.string.tym_msg_attention)
                        .positiveText(R.string.tym_label_open_gplay)
                        .negativeText(R.string.tym_label_cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // The positive button opens this app's store page (dialog 26
                                // without a store), then reruns the stored request, if any.
                                openStore("market://details?id=" + getPackageName());
                                if (retryCallback != null) {
                                    retryCallback.onRetry();
                                }
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {

                            }

                            @Override
                            public void onNeutral(MaterialDialog dialog) {

                            }
                        });
                break;
            // Not cancelable, so the user must choose Repeat, which rechecks the network, or Exit,
            // which sets RESULT_CANCELED and finishes the activity.
            case 1:
                builder
                        .content(getMessageForCode(dialogCode))
                        .cancelable(false)
                        .title(R.string.tym_msg_attention)
                        .positiveText(R.string.tym_label_repeat)
                        .negativeText(R.string.tym_label_exit)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                ensureConnection();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                setResult(RESULT_CANCELED);
                                finish();
                            }

                            @Override
                            public void onNeutral(MaterialDialog dialog) {

                            }
                        });
                break;
            // Without a handler, Repeat falls back to retryCallback and Cancel finishes the
            // activity with RESULT_CANCELED, which dialogs 5 and 6 do not do.
            case 3:
                builder
                        .content(getMessageForCode(dialogCode))
                        .cancelable(false)
                        .title(R.string.tym_msg_attention)
                        .positiveText(R.string.tym_label_repeat)
                        .negativeText(R.string.tym_label_cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                if (callback != null) {
                                    callback.onRetry();
                                } else if (retryCallback != null) {
                                    retryCallback.onRetry();
                                }
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                if (callback != null) {
                                    callback.onCancel();
                                } else {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            }

                            @Override
                            public void onNeutral(MaterialDialog dialog) {

                            }
                        });
                break;
            // Unlike 3 and 6, this one can be closed with back, and without a handler Cancel only
            // closes it.
            case 5:
                builder
                        .content(getMessageForCode(dialogCode))
                        .cancelable(true)
                        .title(R.string.tym_msg_attention)
                        .positiveText(R.string.tym_label_repeat)
                        .negativeText(R.string.tym_label_cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                if (callback != null) {
                                    callback.onRetry();
                                } else if (retryCallback != null) {
                                    retryCallback.onRetry();
                                }
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                if (callback != null) {
                                    callback.onCancel();
                                }
                            }

                            @Override
                            public void onNeutral(MaterialDialog dialog) {

                            }
                        });
                break;
            // Same buttons as dialog 5 but not cancelable, so the user has to press Repeat or
            // Cancel.
            case 6:
                builder
                        .content(getMessageForCode(dialogCode))
                        .cancelable(false)
                        .title(R.string.tym_msg_attention)
                        .positiveText(R.string.tym_label_repeat)
                        .negativeText(R.string.tym_label_cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                if (callback != null) {
                                    callback.onRetry();
                                } else if (retryCallback != null) {
                                    retryCallback.onRetry();
                                }
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                if (callback != null) {
                                    callback.onCancel();
                                }
                            }

                            @Override
                            public void onNeutral(MaterialDialog dialog) {

                            }
                        });
                break;
            case 14:
            case 17:
                // Only one loading dialog is tracked in dialog, so any earlier one is closed
                // first, without its dismiss listener.
                dismissLoadingDialog(dialogCode);
                // Inflated with a null parent, so the layout root's own params are not applied.
                // The description line is hidden and only the code's text shows.
                View dialogView = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null, false);
                TextView text = (TextView) dialogView.findViewById(R.id.text);
                text.setText(getMessageForCode(dialogCode));

                TextView desc = (TextView) dialogView.findViewById(R.id.description);
                desc.setVisibility(View.GONE);

                // Any close by the user, whether back, a touch outside or the Cancel button, runs
                // the dismiss listener and so cancelRunningTasks. A cancel fires the cancel
                // listener as well, so the tasks may be cancelled from both listeners.
                builder
                        .title(null)
                        .customView(dialogView, true)
                        .cancelable(true)
                        .negativeText(R.string.cancel)
                        .cancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                cancelRunningTasks(dialogCode);
                            }
                        })
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                cancelRunningTasks(dialogCode);
                            }
                        })
                        .negativeColorRes(R.color.red_cancel);
                // Kept in dialog so that dismissLoadingDialog can close it when the load ends.
                dialog = builder.show();
                dialog.setCanceledOnTouchOutside(true);
                // Returning here also keeps the green and gray colours below from overriding the
                // red Cancel colour set above.
                return;
            // Logout confirmation: not cancelable; OK calls logout and Cancel only closes the
            // dialog.
            case 23:
                builder
                        .content(getMessageForCode(dialogCode))
                        .cancelable(false)
                        .title(R.string.tym_msg_attention)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.tym_label_cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                logout();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                            }

                            @Override
                            public void onNeutral(MaterialDialog dialog) {
                            }
                        });

                break;
            // Fixed about text with the app version appended to the title; getMessageForCode is
            // not used here.
            case 9:
                builder
                        .content(R.string.about)
                        .cancelable(true)
                        .title(getString(R.string.about_title) + AppUtils.getAppVersion(this))
                        .positiveText(R.string.ok)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                            }
                            @Override
                            public void onNeutral(MaterialDialog dialog) {
                            }
                        });
                break;
            // Accept passes the field's Editable, not a String, to callback.onResult, and Skip
            // calls callback.onCancel. With no handler, neither button does anything else.
            case 27:
                View view = LayoutInflater.from(this).inflate(R.layout.enter_promo_code_dialog, null, false);
                final EditText codeInput = (EditText) view.findViewById(R.id.code);


                builder
                        .title(null)
                        .customView(view, true)
                        .cancelable(true)
                        .negativeText(R.string.skip)
                        .positiveText(R.string.accept)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                if (callback != null) {
                                    callback.onResult(codeInput.getText());
                                }
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                if (callback != null) {
                                    callback.onCancel();
                                }
                            }
                        });
                break;
            // Codes with no case return before show, so no dialog appears; code 13 is one such
            // code.
            default:
                return;
        }

        builder
                .positiveColorRes(R.color.green_ok)
                .negativeColorRes(R.color.gray_cancel);
        builder.show();
    }

    /**
     * Swapping the transformation method resets the cursor, so the selection end is read first and
     * restored. With the caret after the fifth character, it stays there when the password is
     * shown or hidden. A null method shows plain text.
     */
    public void setPasswordVisible(EditText input, boolean visible) {
        int position = input.getSelectionEnd();
        if (visible) {
            input.setTransformationMethod(null);
            input.setSelection(position);
        } else {
            input.setTransformationMethod(new PasswordTransformationMethod());
            input.setSelection(position);
        }
    }

    /**
     * Uses a RequestLoadTask rather than an ActivityRequestTask. Any failure is swallowed with no
     * dialog and no callback, and onRetry does nothing. On success the balance always goes to
     * session, and only when callback is non-null does it also go to callback and to
     * AccountFragment's cache.
     */
    protected void fetchBalance(final ValueCallback callback) {
        Request userRequest = new Request();
        ActionMessage action = new ActionMessage(ActionMessage.GET_BALANCE);
        // The user info message is added before the action. It carries the session's token and
        // user id, copied here because TabsActivity.onStart fetches before isSessionReady runs.
        userInfo.setToken(session.getToken());
        userInfo.setUserId(session.getUserId());
        userRequest.addMessage(userInfo);
        userRequest.addMessage(action);
        new RequestLoadTask(userRequest, new ResponseCallback() {
            @Override
            public void onResponse(RequestReader requestReader) {
                try {
                    BalanceMessage balanceMessage = (BalanceMessage) requestReader.readMessage(BalanceMessage.class);
                    session.setBalance(balanceMessage.getBalance());
                    if (callback != null) {
                        callback.onValue(balanceMessage.getBalance());
                        AccountFragment.setCachedBalance(balanceMessage);
                    }
                } catch (Exception ignore) {
                }
            }

            @Override
            public void onRetry() {

            }
        }).execute();
    }

    /**
     * Sends both package lists in one request with the action first and userInfo last, the reverse
     * of fetchBalance's order. userInfo is not refreshed here, so it carries whatever token and
     * user id were last copied in. The response is read as a StatisticMessage through
     * requestWithToast with no toast text, so errors still show dialogs while success stays
     * silent.
     */
    public void setInstalledApps(final boolean silent, final List userPackages, final List controlPackages) {
        ActionMessage action = new ActionMessage(ActionMessage.SET_INSTALLED_APPS_ACTION);

        AppsListMessage appsMessage = new AppsListMessage();
        appsMessage.setAppsList(userPackages);

        NeedCheckApplicationsMessage packagesMessage = new NeedCheckApplicationsMessage();
        packagesMessage.setAppsList(controlPackages);

        Request userRequest = new Request();
        userRequest.addMessage(action);
        userRequest.addMessage(appsMessage);
        userRequest.addMessage(packagesMessage);
        userRequest.addMessage(userInfo);

        ActivityRequestTask setAppsTask = new ActivityRequestTask(this, userRequest, new ResponseCallback() {
            @Override
            public void onRetry() {
                // A retry builds a fresh request and task with the same arguments, since an
                // AsyncTask can run only once.
                setInstalledApps(silent, userPackages, controlPackages);
            }

            @Override
            public void onResponse(RequestReader reader) {
                requestWithToast(reader, StatisticMessage.class, null);
            }
        });
        setAppsTask.setSilent(silent);
        setAppsTask.execute();

    }

    public void dismissLoadingDialog(final int dialogCode) {
        // Clearing the reference keeps a later call from dismissing the same dialog twice. A load
        // that ends closes its dialog without the dismiss listener, which is for the user's cancel.
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Starts LoginActivity under INTENT_LOGIN. noAutoLogin travels as the no_auto_login extra:
     * logout passes true, and onActivityResult passes false when a login came back without a
     * session.
     */
    protected void openLogin(boolean noAutoLogin) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("no_auto_login", noAutoLogin);

        this.startActivityForResult(intent, INTENT_LOGIN);
    }

    /**
     * True when PackageHelper reports that packageName is installed.
     */
    protected boolean checkLoginAllowed(String packageName) {
        return new PackageHelper(this, packageName).isInstalled();
    }

    /**
     * Opens RestorePasswordActivity with the login in the login extra; no result is awaited.
     */
    protected void openRestorePassword(String login) {
        Intent intent = new Intent(this, RestorePasswordActivity.class);
        intent.putExtra("login", login);
        startActivity(intent);
    }

    /**
     * RESULT_OK with no logged-in session reopens login, and RESULT_OK with a session reschedules
     * the alarms. Any other result code, such as back pressed in login, finishes this activity.
     * Other request codes are ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case INTENT_LOGIN:
                if (resultCode == RESULT_OK) {
                    if (!session.isLoggedIn()) {
                        openLogin(false);
                    } else {
                        rescheduleAlarms();
                    }
                } else {
                    finish();
                }
        }
    }

    /**
     * Clears the session first so that the Reloadable fragments refreshed next see the logged-out
     * state, then cancels the alarms and opens login. Runs for server code 4, for OK in dialog 23,
     * and for OK in a plain dialog after server code 999.
     */
    protected void logout() {
        session.clear();
        refreshFragments();
        WakefulIntentService.cancelAlarms(this);
        openLogin(true);
    }

    /**
     * Calls refresh on each item from 0 to count minus 1 that implements Reloadable; other items
     * are skipped, and nothing happens without an adapter.
     */
    protected void refreshFragments() {
        if (pagerAdapter != null) {
            int count = pagerAdapter.getCount();
            for (int i = 0; i < count; ++i) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment != null && fragment instanceof Reloadable) {
                    ((Reloadable) fragment).refresh();
                }
            }
        }
    }

    /**
     * Returns true only when the session is logged in and a network is available. A logged-in
     * session always has its token and user id copied into userInfo first, even when offline, and
     * offline also shows dialog 1. A logged-out session returns false with no dialog.
     */
    public boolean isSessionReady() {
        if (session.isLoggedIn()) {
            userInfo.setToken(session.getToken());
            userInfo.setUserId(session.getUserId());
            if (!AppUtils.isNetworkAvailable(this)) {
                showMessageDialog(1);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels the alarms before scheduling them again with ApplicationServiceListener's instance.
     * Called from onActivityResult after a login that leaves a session.
     */
    protected void rescheduleAlarms() {
        WakefulIntentService.cancelAlarms(this);
        WakefulIntentService.scheduleAlarms(ApplicationServiceListener.getInstance(), this, true);
    }

    /**
     * Opens the store page at url, or dialog 26 when no app can show it.
     */
    protected void openStore(String url) {
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A null from resolveActivity means no app handles the URL, and starting it anyway would
        // throw ActivityNotFoundException.
        if (store.resolveActivity(getPackageManager()) != null) {
            startActivity(store);
        } else {
            showMessageDialog(26);
        }
    }

    public void showLogoutDialog() {
        showMessageDialog(23);
    }

    public void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Returns the stored user_name, or an empty string when session is null or not logged in.
     */
    protected String getLogin() {
        return session != null && session.isLoggedIn() ? session.getStringValue("user_name") : "";
    }

    protected void onSessionReady() {}

    /**
     * Needs a checkbox with id check and a field with id password in the current layout; if either
     * is missing, nothing is bound. The box is unchecked before the listener is attached, so that
     * call leaves the field as it is.
     */
    protected void bindPasswordToggle() {
        CheckBox check = (CheckBox) findViewById(R.id.check);
        final EditText passwordInput = (EditText) findViewById(R.id.password);

        if (check != null && passwordInput != null) {
            check.setChecked(false);
            check.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setPasswordVisible(passwordInput, isChecked);
                }
            });
        }
    }

    /**
     * session must exist before userInfo is filled from it. Device id, country and version are set
     * once here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new UserPreferences(this);
        userInfo.setDeviceId(session.getDeviceId());
        userInfo.setCountry(session.getCountry());
        userInfo.setVersion(session.getAppVersion());

        // Set account Info
        final AccountManager am = AccountManager.get(getApplicationContext());
        // Only the first Google account is used. With none, a toast says so and authAccount stays
        // unset.
        Account[] accounts = am.getAccountsByType("com.google");
        if (accounts.length > 0) {
            Account account = accounts[0];
            // The activity is passed so the system can show its own prompt if one is needed. The
            // result arrives later in the callback, so any request sent before then goes out
            // without the account name.
            am.getAuthToken(account, "androidmarket", null, this,
                    new AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            try {
                                Bundle result = future.getResult();
                                // Only the account name is kept, and the token in the bundle is
                                // not read. Concatenating with an empty string turns a missing
                                // name into the text null.
                                String authAccount = "" + result.get(AccountManager.KEY_ACCOUNT_NAME);
                                userInfo.setAuthAccount(authAccount);
                            } catch (Exception e) {
                                // On any failure, such as the user declining access, a long toast
                                // shows the error text and authAccount stays unset.
                                Toast.makeText(BaseActivity.this, getResources().getString(R.string.tym_error_get_gp_account) + e.getLocalizedMessage(),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }, null);
        } else {
            Toast.makeText(BaseActivity.this, getResources().getString(R.string.tym_no_exists_g_account), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The network is checked in both onStart and onResume, so dialog 1 can appear on each return
     * to the screen while offline.
     */
    @Override
    public void onResume() {
        super.onResume();
        ensureConnection();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        ensureConnection();
    }

    /**
     * Image loader animations run only while this window has focus and pause when a dialog or
     * another window takes it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            Global.IMAGE_LOADER.startAnimations();
        } else {
            Global.IMAGE_LOADER.stopAnimations();
        }
    }
}
