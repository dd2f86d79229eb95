/*
 * Drives a detail screen's status panel, made of five alternative sub-layouts (done, moderation,
 * error, task and loading) inflated into a given container. setState shows at most one of them and
 * fills its text and icon according to the task Type fixed at construction. The values used in
 * that text are read when setState runs: app name, required count, error detail, elapsed time and
 * keep time. Their setters must therefore be called first, and a later change needs another
 * setState. Buttons inside the panels share one click handler that reports the current state and
 * type to the StateListener, which defaults to a no-op.
 */
package ru.velretix.presentation.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.velretix.R;
import ru.velretix.common.utils.AppUtils;
import ru.velretix.common.utils.Global.State;
import ru.velretix.common.utils.Global.Type;
import ru.velretix.presentation.ui.account.DoneOrdersFragment;

public class DetailStateView {
    private Activity activity;
    private LinearLayout doneLayout;
    private LinearLayout moderationLayout;
    private LinearLayout errorLayout;
    private LinearLayout taskLayout;
    private LinearLayout loadingLayout;
    private View rootView;
    private LinearLayout container;
    /**
     * Holds the last value passed to setState. The click handler reports whatever is stored here
     * at the moment of the press.
     */
    private State state = State.NONE;
    private Type type = Type.INSTALL;
    private StateListener stateListener;
    private String appName = "";
    /**
     * Used in the comment task texts. setRequiredCount replaces it only with a non-empty value.
     */
    private String requiredCount = "5";
    private String errorDetail = "";
    private int elapsedTime = 0;
    /**
     * The default passed to AppUtils.formatDays for the keep-app and paid-app texts until
     * setKeepTime changes it.
     */
    private int keepTime = 259200;
    private Button complaintButton;

    private static final String TAG = DetailStateView.class.getSimpleName();

    public interface StateListener {
        void onAction(State state, Type type);

    }
    
    public DetailStateView(Activity activity, Type type, int containerLinearLayout, int detailStateLayout) {
        // This no-op listener stays in place until setStateListener is called, so a press before
        // then does nothing instead of failing on null.
        stateListener = new StateListener() {
            @Override
            public void onAction(State state, Type type) {
            }
        };
        this.activity = activity;
        // Throws ClassCastException unless the id names a LinearLayout in the activity's current
        // content.
        container = (LinearLayout) activity.findViewById(containerLinearLayout);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns the container itself, so the lookups below
        // search the whole container, including the newly added layout.
        rootView = inflater.inflate(detailStateLayout, container, true);
        doneLayout = (LinearLayout) rootView.findViewById(R.id.state_done);
        moderationLayout = (LinearLayout) rootView.findViewById(R.id.state_moderation);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.state_error);
        taskLayout = (LinearLayout) rootView.findViewById(R.id.state_task);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.state_loading);
        complaintButton = (Button) rootView.findViewById(R.id.btn_complaint);
        this.type = type;
    }

    public Button getComplaintButton() {
        return complaintButton;
    }

    /**
     * Read only when the KEEP_APP moderation text is built.
     */
    public void setElapsedTime(int elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    /**
     * Used by the error panel text on the next setState(ERROR).
     */
    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    public void setState(State s) {
        // All five panels are hidden first, so only the one chosen below is visible, whatever was
        // shown before.
        errorLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.GONE);
        moderationLayout.setVisibility(View.GONE);
        taskLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        state = s;
        if (s == State.MODERATION) {
            moderationLayout.setVisibility(View.VISIBLE);
            updateModerationState(type);
        } else if (s == State.DONE) {
            doneLayout.setVisibility(View.VISIBLE);
            updateDoneState(type);
            DoneOrdersFragment.clearCache();
        } else if (s == State.TASK) {
            taskLayout.setVisibility(View.VISIBLE);
            updateTaskState(type);
        } else if (s == State.FIRST_TASK) {
            // For any type other than COMMENT, FIRST_TASK leaves every panel hidden.
            if (type == Type.COMMENT) {
                taskLayout.setVisibility(View.VISIBLE);
                TextView text = (TextView) taskLayout.findViewById(R.id.text);
                View stateBtn = taskLayout.findViewById(R.id.detail_state_btn);
                // Example: with appName "Foo" and the default requiredCount "5", both values fill
                // the format string's placeholders in that order.
                text.setText(String.format(activity.getString(R.string.detail_state_comment_first_task), appName, requiredCount));
                stateBtn.setOnClickListener(clickListener);
            }
        } else if (s == State.ERROR) {
            errorLayout.setVisibility(View.VISIBLE);
            updateErrorState(type);
        } else if (s == State.NONE) {
            // For any type other than COMMENT, NONE leaves every panel hidden. For COMMENT it
            // reuses the done panel with its own text.
            if (type == Type.COMMENT) {
                doneLayout.setVisibility(View.VISIBLE);
                TextView text = (TextView) doneLayout.findViewById(R.id.text);
                text.setText(activity.getString(R.string.detail_state_comment_none));
            }
        } else if (s == State.LOADING) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public State getState() {
        return state;
    }

    /**
     * Sets the done panel's text and icon per type. A type without a branch keeps whatever the
     * layout or an earlier call left.
     */
    private void updateDoneState(Type type) {
        TextView tvDone = (TextView) doneLayout.findViewById(R.id.text);
        ImageView imgView = (ImageView) doneLayout.findViewById(R.id.image);
        if (type == Type.COMMENT)
        {
            tvDone.setText(R.string.detail_state_comment_done);
            imgView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_done));
        }
        else if (type == Type.INSTALL)
        {
            tvDone.setText(R.string.detail_state_install_done);
            imgView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_notification_play_install));
        }
        else if (type == Type.LAUNCH)
        {
            tvDone.setText(R.string.detail_state_launch_done);
            imgView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_notification_play_install));
        }
        else if (type == Type.PAID_APP)
        {
            tvDone.setText(R.string.detail_state_paid_app_done);
            imgView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_done));
        }
        else if (type == Type.KEEP_APP)
        {
            tvDone.setText(String.format(activity.getString(R.string.detail_state_keep_app_done) ,AppUtils.formatDays(activity, keepTime)));
            imgView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_notification_play_install));
        }
    }

    private void updateErrorState(Type type) {
        TextView tvError = (TextView) errorLayout.findViewById(R.id.text);
        View btn = errorLayout.findViewById(R.id.detail_state_btn);
        // errorDetail is inserted into the message. For COMMENT, INSTALL and LAUNCH, the panel
        // button is wired to clickListener. PAID_APP and KEEP_APP use a message variant without a
        // button and hide it.
        if (type == Type.COMMENT || type == Type.INSTALL || type == Type.LAUNCH)
        {
            tvError.setText(String.format(activity.getString(R.string.detail_state_error), errorDetail));
            btn.setOnClickListener(clickListener);
        }
        else if (type == Type.PAID_APP || type == Type.KEEP_APP)
        {
            tvError.setText(String.format(activity.getString(R.string.detail_state_error_no_btn), errorDetail));
            btn.setVisibility(View.GONE);
        }
    }

    /**
     * There is no INSTALL branch, so for INSTALL the moderation text stays as the layout defines
     * it.
     */
    private void updateModerationState(Type type) {
        TextView tvModeration = (TextView) moderationLayout.findViewById(R.id.text);
        if (type == Type.COMMENT)
        {
            tvModeration.setText(R.string.detail_state_comment_moderation);
        }
        else if (type == Type.LAUNCH)
        {
            tvModeration.setText(R.string.detail_state_launch_moderation);
        }
        else if (type == Type.PAID_APP)
        {
            tvModeration.setText(R.string.detail_state_paid_app_process);
        }
        else if (type == Type.KEEP_APP)
        {
            String str = activity.getString(R.string.detail_state_keep_app_process);
            // Parts are joined from the highest index down, skipping index 2 or 1 when empty,
            // while index 0 is always appended. Example: {"A", "", "C"} gives "C A". {"", "", "C"}
            // gives "C " after the loop and "C" after trim.
            String[] duration = AppUtils.formatDuration(activity, elapsedTime);
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(duration[2])) {
                sb.append(duration[2]).append(" ");
            }
            if (!TextUtils.isEmpty(duration[1])) {
                sb.append(duration[1]).append(" ");
            }
            sb.append(duration[0]);
            str = String.format(str, sb.toString().trim());

            tvModeration.setText(str);
            tvModeration.setTextColor(Color.RED);
        }
    }

    /**
     * Fills the task panel per type. COMMENT, INSTALL and LAUNCH wire the panel button to
     * clickListener. PAID_APP and KEEP_APP swap the icon, format keepTime into the text and hide
     * the button.
     */
    private void updateTaskState(Type type) {
        TextView tvTask = (TextView) taskLayout.findViewById(R.id.text);
        View btn = taskLayout.findViewById(R.id.detail_state_btn);
        ImageView icon = (ImageView) taskLayout.findViewById(R.id.detail_state_icon);
        if (type == Type.COMMENT)
        {
            tvTask.setText(String.format(activity.getString(R.string.detail_state_comment_task), requiredCount));
            btn.setOnClickListener(clickListener);

        }
        else if (type == Type.INSTALL)
        {
            tvTask.setText(R.string.detail_state_install_task);
            btn.setOnClickListener(clickListener);
        }
        else if (type == Type.LAUNCH)
        {
            tvTask.setText(R.string.detail_state_launch_task);
            btn.setOnClickListener(clickListener);
        }
        else if (type == Type.PAID_APP)
        {
            icon.setImageResource(R.drawable.ic_editor_attach_money);
            tvTask.setText(R.string.detail_state_paid_app_task);
            tvTask.setText(String.format(activity.getString(R.string.detail_state_paid_app_task) ,AppUtils.formatDays(activity, keepTime)));
            btn.setVisibility(View.GONE);
        }
        else if (type == Type.KEEP_APP)
        {
            icon.setImageResource(R.drawable.ic_notification_play_download);
            tvTask.setText(String.format(activity.getString(R.string.detail_state_keep_app_task) ,AppUtils.formatDays(activity, keepTime)));
            btn.setVisibility(View.GONE);
        }
    }

    /**
     * Only affects texts built by later setState calls.
     */
    public void setKeepTime(int keepTime) {
        this.keepTime = keepTime;
    }
    
    /**
     * This is created by a field initializer, so it exists before the constructor body and before
     * any setState call. It reads state and type when clicked, not when it was attached.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            stateListener.onAction(state, type);
        }
    };

    public void setAppName(String title) {
        this.appName  = title;
    }

    /**
     * Null or empty input is ignored, which keeps the previous count, initially "5".
     */
    public void setRequiredCount(String requiredCount) {
        if (!TextUtils.isEmpty(requiredCount)) {
            this.requiredCount = requiredCount;
        }
    }
}
