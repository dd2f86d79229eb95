/*
 * Shows one order and drives its tasks. Every server action goes through sendDetailRequest with
 * the order id. Each reply's detail redraws the header and the five state views in showDetail,
 * which also stores it in the static cache. Taps on a state view arrive in onAction: install and
 * launch check the device's package manager and then report to the server. The comment check first
 * runs ReviewsTask and then sends its result through RequestReaderTask, both queued on Groundy.
 * onStart chooses between the cached detail and a fresh load, so the views built in onCreate must
 * already exist.
 */
package ru.velretix.presentation.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.telly.groundy.Groundy;
import com.telly.groundy.util.Bundler;

import java.util.HashMap;

import ru.velretix.R;
import ru.velretix.common.utils.AppUtils;
import ru.velretix.common.utils.Global;
import ru.velretix.common.utils.Global.State;
import ru.velretix.common.utils.Global.Type;
import ru.velretix.common.utils.PackageHelper;
import ru.velretix.data.api.protocol.Request;
import ru.velretix.data.api.protocol.RequestReader;
import ru.velretix.data.api.protocol.ResponseCallbacks.ResponseCallback;
import ru.velretix.data.api.protocol.v1.ActionMessage;
import ru.velretix.data.api.protocol.v1.DetailMessage;
import ru.velretix.network.ActivityRequestTask;
import ru.velretix.network.RequestReaderTask;
import ru.velretix.network.ReviewsTask;
import ru.velretix.presentation.ui.account.NeedInstallAppsFragment;
import ru.velretix.presentation.views.DetailStateView;

/**
 * Order detail: the app, its price and description, and one state view for each task (install,
 * comment, launch, keep, paid). Opened from both order lists with the extras "id", "name" and
 * "price".
 */
public class AppDetailActivity extends BaseActivity implements DetailStateView.StateListener {

    /**
     * The detail this screen last loaded. Static, like the lists' caches, so reopening the same
     * order shows it without a request until clearCache drops it.
     */
    private static DetailMessage cachedDetail = null;

    /**
     * Taken from the "id" extra, and 0 when the extra is missing; every request built here names
     * the order only by this id.
     */
    private int orderId;
    /**
     * Null until the first detail is shown; onAction ignores taps while it is.
     */
    private DetailMessage detail;

    private ImageView iconView;
    private TextView nameView;
    private TextView priceView;
    private TextView descriptionView;

    private DetailStateView installState;
    private DetailStateView commentState;
    private DetailStateView launchState;
    private DetailStateView keepState;
    private DetailStateView paidState;

    public AppDetailActivity() {
        logTag = AppDetailActivity.class.getSimpleName();
    }

    /**
     * Drops the cached detail, so the next opening loads the order afresh.
     */
    public static void clearCache() {
        cachedDetail = null;
    }

    /**
     * Every state view starts in LOADING until a detail arrives. Its complaint button sends
     * SET_APP_COMPLAINT for this order, with detail_complaint_sent as textOnSuccess.
     */
    private DetailStateView createStateView(Type type, int containerId) {
        DetailStateView stateView = new DetailStateView(this, type, containerId, R.layout.detail_state);
        stateView.setStateListener(this);
        stateView.setState(State.LOADING);
        stateView.getComplaintButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDetailRequest(ActionMessage.SET_APP_COMPLAINT, newDetailMessage(), getString(R.string.detail_complaint_sent));
            }
        });
        return stateView;
    }

    /**
     * Only the id is set, so each action identifies the order by the id alone.
     */
    private DetailMessage newDetailMessage() {
        DetailMessage message = new DetailMessage();
        message.setId(orderId);
        return message;
    }

    private void loadDetail() {
        sendDetailRequest(ActionMessage.GET_APP_DETAILS, newDetailMessage(), null);
    }

    /**
     * Sends the action with userInfo and the detail message. The reply's detail redraws the
     * screen.
     */
    private void sendDetailRequest(final String action, final DetailMessage message, final CharSequence textOnSuccess) {
        // The task is kept in appsTask, replacing any earlier one; onRetry builds a new task with
        // the same action, the same message object and the same text.
        appsTask = new ActivityRequestTask(this, detailRequest(action, message), new ResponseCallback() {
            @Override
            public void onRetry() {
                sendDetailRequest(action, message, textOnSuccess);
            }

            @Override
            public void onResponse(RequestReader reader) {
                // Installing or launching changes what the need-install list holds, so its static
                // cache is dropped before the redraw.
                if (ActionMessage.SET_INSTALLED_APP.equals(action) || ActionMessage.SET_LAUNCHED_APP.equals(action)) {
                    NeedInstallAppsFragment.clearCache();
                }
                // showDetail ignores a null result, so after a failed reply the screen keeps its
                // last state.
                showDetail(requestWithToast(reader, DetailMessage.class, textOnSuccess));
            }
        });
        appsTask.execute();
    }

    /**
     * Adds userInfo, the action and the detail message in that order; the action also becomes the
     * request's title.
     */
    private Request detailRequest(String action, DetailMessage message) {
        Request request = new Request();
        request.addMessage(userInfo);
        request.addMessage(new ActionMessage(action));
        request.addMessage(message);
        return request;
    }

    /**
     * A null detail, from a failed request, leaves the screen as it was.
     */
    private void showDetail(DetailMessage message) {
        if (message == null) {
            return;
        }
        // Both copies are updated: detail serves taps on this screen, and cachedDetail serves the
        // next onStart.
        detail = message;
        cachedDetail = message;

        ((TextView) findViewById(R.id.action_bar_page_title)).setText(message.getAppName());
        nameView.setText(message.getAppName());
        // The number is followed by the text AppUtils.formatRubles gives for the same amount.
        // Until the first detail arrives, the raw "price" extra stands here.
        priceView.setText(message.getPrice() + " " + AppUtils.formatRubles(this, message.getPrice()));
        descriptionView.setText(message.getDescription());
        Global.IMAGE_LOADER.displayImage(message.getImage(), iconView, R.drawable.loading);

        // Every state view receives the same lastError text.
        installState.setErrorDetail(message.getLastError());
        installState.setState(toState(message.getCurrentInstallationState(), false));

        commentState.setErrorDetail(message.getLastError());
        commentState.setAppName(message.getAppName());
        commentState.setRequiredCount(message.getRate());
        // Only the comment view passes isFirstComment, so only it can turn TASK into FIRST_TASK.
        commentState.setState(toState(message.getCurrentCommentState(), message.isFirstComment()));

        launchState.setErrorDetail(message.getLastError());
        launchState.setState(toState(message.getCurrentLaunchState(), false));

        keepState.setErrorDetail(message.getLastError());
        // The keep view gets both the full and the elapsed keep time; the paid view below gets
        // only the full time.
        keepState.setKeepTime(message.getFullKeepAppTime());
        keepState.setElapsedTime(message.getKeepAppTime());
        keepState.setState(toState(message.getCurrentKeepAppState(), false));

        paidState.setErrorDetail(message.getLastError());
        paidState.setKeepTime(message.getFullKeepAppTime());
        paidState.setState(toState(message.getCurrentPaidAppState(), false));
    }

    /**
     * Maps the server's task code to a view state. For example, TASK_STATE_TASK gives FIRST_TASK
     * when firstComment is true and TASK when it is false. Any code not listed gives NONE.
     */
    private static State toState(int taskState, boolean firstComment) {
        switch (taskState) {
            case DetailMessage.TASK_STATE_DONE:
                return State.DONE;
            case DetailMessage.TASK_STATE_ERROR:
                return State.ERROR;
            case DetailMessage.TASK_STATE_MODERATION:
                return State.MODERATION;
            case DetailMessage.TASK_STATE_TASK:
                return firstComment ? State.FIRST_TASK : State.TASK;
            default:
                return State.NONE;
        }
    }

    /**
     * Called by the state views through StateListener; only the type decides what happens, and the
     * state is not used.
     */
    @Override
    public void onAction(State state, Type type) {
        // Before the first detail arrives there is no market id to act on.
        if (detail == null) {
            return;
        }
        if (type == Type.INSTALL) {
            // If the package is already on the device, the install is reported to the server;
            // otherwise the store is opened.
            if (new PackageHelper(this, detail.getMarketId()).isInstalled()) {
                sendDetailRequest(ActionMessage.SET_INSTALLED_APP, newDetailMessage(), null);
            } else {
                String url = detail.getGooglePlayGoBtnUrl();
                if (TextUtils.isEmpty(url)) {
                    url = "market://details?id=" + detail.getMarketId();
                }
                openStore(url);
            }
        } else if (type == Type.LAUNCH) {
            // Null when the package manager finds no launch intent for the package; then a message
            // dialog is shown and nothing is reported.
            Intent launch = getPackageManager().getLaunchIntentForPackage(detail.getMarketId());
            if (launch == null) {
                showMessageDialog(26);
            } else {
                // The app is started first and the launch is reported right after, while the other
                // app is coming to the front.
                startActivity(launch);
                sendDetailRequest(ActionMessage.SET_LAUNCHED_APP, newDetailMessage(), null);
            }
        } else if (type == Type.COMMENT) {
            // After INSTALL and LAUNCH only COMMENT is handled; taps on the keep and paid views do
            // nothing.
            checkComment();
        }
    }

    /**
     * Collects the review parameters with ReviewsTask, then sends them with "check_comment"
     * through RequestReaderTask.
     */
    private void checkComment() {
        // The comment view shows LOADING until the check's reply, or the current detail, redraws
        // it.
        commentState.setState(State.LOADING);
        Bundle args = new Bundler()
                .add("token", userInfo.getToken())
                .add("device_id", userInfo.getDeviceId())
                .add("app", detail.getMarketId())
                .add("authAccount", userInfo.getAuthAccount())
                .build();
        // TaskReceiver brings the task's result to the main thread, so the views are touched only
        // there.
        Groundy.create(this, ReviewsTask.class).params(args).receiver(new TaskReceiver() {
            @Override
            protected void onResult(Bundle result) {
                DetailMessage message = newDetailMessage();
                // The map found under "result" in the task's Bundle becomes the message's
                // comments.
                message.setComments((HashMap) result.getSerializable("result"));
                sendCommentCheck(message);
            }
        }).queue();
    }

    private void sendCommentCheck(final DetailMessage message) {
        // The whole Request goes into the Bundle, which is why Request and its messages are
        // Serializable.
        Bundle args = new Bundler()
                .add("request", detailRequest(ActionMessage.CHECK_COMMENT, message))
                .build();
        Groundy.create(this, RequestReaderTask.class).params(args).receiver(new TaskReceiver() {
            @Override
            protected void onResult(Bundle result) {
                RequestReader reader = (RequestReader) result.getSerializable("requestReader");
                // A missing reader or a closing screen ends here without a redraw.
                if (reader == null || isFinishing()) {
                    return;
                }
                // A comment check can change the need-install list, so that list's cache is
                // cleared first.
                NeedInstallAppsFragment.clearCache();
                // The reader came through a Bundle and lost its transient callback. Only onRetry
                // does anything: it resends the same check with the same comments.
                reader.setCallback(new ResponseCallback() {
                    @Override
                    public void onResponse(RequestReader input) {
                    }

                    @Override
                    public void onRetry() {
                        sendCommentCheck(message);
                    }
                });
                DetailMessage reply = requestWithToast(reader, DetailMessage.class, null);
                // A failed read gives null, and the current detail is then redrawn so that the
                // comment view leaves LOADING.
                showDetail(reply != null ? reply : detail);
            }
        }).queue();
    }

    /**
     * Hands a queued task's result to onResult on the main thread once the task has ended, also
     * when it failed. The result arrives on the task's thread.
     */
    private abstract static class TaskReceiver extends ResultReceiver {
        /**
         * Bound to the main looper, so results can be posted there from any thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        TaskReceiver() {
            // No handler is passed, so onReceiveResult runs on whichever thread sends the result.
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, final Bundle resultData) {
            // Other status codes are ignored; STATUS_ERROR is delivered as well, so the waiting
            // view still gets redrawn.
            if (resultCode == Groundy.STATUS_FINISHED || resultCode == Groundy.STATUS_ERROR) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(resultData);
                    }
                });
            }
        }

        protected abstract void onResult(Bundle result);
    }

    /**
     * forced is not used; every refresh reloads the order from the server.
     */
    @Override
    public void refresh(boolean forced) {
        loadDetail();
    }

    /**
     * One order has no pages, so there is nothing to load.
     */
    @Override
    public void loadNextPage() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_detail_activity);

        // The back frame in the action bar closes this screen.
        rootView = findViewById(R.id.action_bar_frame_back);
        rootView.setVisibility(View.VISIBLE);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The tab frame is hidden and the page title frame shown; the title comes from the extras
        // and later from the detail.
        findViewById(R.id.action_bar_frame_tab).setVisibility(View.GONE);
        findViewById(R.id.action_bar_frame_page_title).setVisibility(View.VISIBLE);
        findViewById(R.id.action_bar_frame_empty).setVisibility(View.INVISIBLE);
        onSessionReady();

        Intent intent = getIntent();
        orderId = intent.getIntExtra("id", 0);

        iconView = (ImageView) findViewById(R.id.icon);
        nameView = (TextView) findViewById(R.id.name);
        priceView = (TextView) findViewById(R.id.price);
        descriptionView = (TextView) findViewById(R.id.description);
        ((TextView) findViewById(R.id.action_bar_page_title)).setText(intent.getStringExtra("name"));
        // The name and price extras fill the header until the detail arrives.
        nameView.setText(intent.getStringExtra("name"));
        priceView.setText(intent.getStringExtra("price"));

        // The state views are made here so they exist before onStart can call showDetail.
        installState = createStateView(Type.INSTALL, R.id.install_container);
        commentState = createStateView(Type.COMMENT, R.id.comment_container);
        launchState = createStateView(Type.LAUNCH, R.id.launch_container);
        keepState = createStateView(Type.KEEP_APP, R.id.keep_container);
        paidState = createStateView(Type.PAID_APP, R.id.paid_container);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cached detail is shown only for the same order; otherwise the order is loaded.
        if (isSessionReady()) {
            // For example, if order 12 is cached and reopened, it is drawn at once. Opening order
            // 9 instead loads it, and its reply then replaces the cache. While the session is not
            // ready, nothing is shown or loaded.
            if (cachedDetail != null && cachedDetail.getId() == orderId) {
                showDetail(cachedDetail);
            } else {
                loadDetail();
            }
        }
    }
}
