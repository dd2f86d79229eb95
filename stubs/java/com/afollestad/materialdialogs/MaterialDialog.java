// Stand-in for the material-dialogs library's MaterialDialog, written for this app: a framework
// AlertDialog set up by MaterialDialog.Builder, with button presses reported to a ButtonCallback.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ScrollView;

public class MaterialDialog extends AlertDialog {
    private final Builder builder;
    private boolean created;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;

        setTitle(styleTitle(builder));
        if (builder.content != null) {
            setMessage(colored(builder.content, builder.contentColor));
        }
        if (builder.customView != null) {
            if (builder.wrapInScrollView) {
                ScrollView scrollView = new ScrollView(builder.context);
                scrollView.addView(builder.customView);
                setView(scrollView);
            } else {
                setView(builder.customView);
            }
        }
        if (builder.positiveText != null) {
            setButton(BUTTON_POSITIVE, builder.positiveText, new ButtonListener());
        }
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, new ButtonListener());
        }
        setCancelable(builder.cancelable);
        if (builder.cancelListener != null) {
            setOnCancelListener(builder.cancelListener);
        }
        if (builder.dismissListener != null) {
            setOnDismissListener(builder.dismissListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getActionButton may have built the content already; it is not built twice.
        if (created) {
            return;
        }
        created = true;
        super.onCreate(savedInstanceState);
        if (builder.positiveColor != null) {
            getButton(BUTTON_POSITIVE).setTextColor(builder.positiveColor);
        }
        if (builder.negativeColor != null) {
            getButton(BUTTON_NEGATIVE).setTextColor(builder.negativeColor);
        }
    }

    /**
     * @return the view of the given button. The dialog content is built first if needed, so this
     * works before show().
     */
    public final View getActionButton(DialogAction which) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            create();
        } else {
            onCreate(null);
        }
        switch (which) {
            case POSITIVE:
                return getButton(BUTTON_POSITIVE);
            case NEUTRAL:
                return getButton(BUTTON_NEUTRAL);
            default:
                return getButton(BUTTON_NEGATIVE);
        }
    }

    private static CharSequence styleTitle(Builder builder) {
        if (builder.title == null) {
            return null;
        }
        SpannableString title = new SpannableString(colored(builder.title, builder.titleColor));
        Layout.Alignment alignment;
        GravityEnum gravity =
                builder.titleGravity;
        switch (gravity) {
            case CENTER:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case END:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            default:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
        }
        title.setSpan(new AlignmentSpan.Standard(alignment), 0, title.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return title;
    }

    private static CharSequence colored(CharSequence text, Integer color) {
        if (color == null) {
            return text;
        }
        SpannableString result = new SpannableString(text);
        result.setSpan(new ForegroundColorSpan(color), 0, result.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return result;
    }

    /**
     * Reports a press to the builder's callback. The framework dismisses the dialog afterwards.
     */
    private class ButtonListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ButtonCallback callback = builder.callback;
            if (callback == null) {
                return;
            }
            switch (which) {
                case BUTTON_POSITIVE:
                    callback.onPositive(MaterialDialog.this);
                    break;
                case BUTTON_NEGATIVE:
                    callback.onNegative(MaterialDialog.this);
                    break;
                case BUTTON_NEUTRAL:
                    callback.onNeutral(MaterialDialog.this);
                    break;
            }
        }
    }

    /**
     * Receives the button presses. Each method does nothing unless overridden.
     */
    public abstract static class ButtonCallback {
        /** Positive button pressed. */
        public void onPositive(MaterialDialog dialog) {
        }

        /** Negative button pressed. */
        public void onNegative(MaterialDialog dialog) {
        }

        /** Neutral button pressed. */
        public void onNeutral(MaterialDialog dialog) {
        }
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private Integer titleColor;
        private GravityEnum titleGravity = GravityEnum.START;
        private CharSequence content;
        private Integer contentColor;
        private CharSequence positiveText;
        private Integer positiveColor;
        private CharSequence negativeText;
        private Integer negativeColor;
        private View customView;
        private boolean wrapInScrollView;
        private boolean cancelable = true;
        private ButtonCallback callback;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** Title from a string resource. */
        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        /** Title text; null shows no title. */
        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Content text. */
        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        /** Content from a string resource. */
        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        /** Positive button text from a string resource. */
        public Builder positiveText(int positiveRes) {
            positiveText = context.getText(positiveRes);
            return this;
        }

        /** Negative button text from a string resource. */
        public Builder negativeText(int negativeRes) {
            negativeText = context.getText(negativeRes);
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        /** Custom content view, optionally placed in a ScrollView. */
        public Builder customView(View view, boolean wrapInScrollView) {
            customView = view;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder cancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        /** Positive button colour from a colour resource. */
        public Builder positiveColorRes(int colorRes) {
            positiveColor = color(colorRes);
            return this;
        }

        /** Negative button colour from a colour resource. */
        public Builder negativeColorRes(int colorRes) {
            negativeColor = color(colorRes);
            return this;
        }

        /** Title colour from a colour resource. */
        public Builder titleColorRes(int colorRes) {
            titleColor = color(colorRes);
            return this;
        }

        /** Content colour from a colour resource. */
        public Builder contentColorRes(int colorRes) {
            contentColor = color(colorRes);
            return this;
        }

        /**
         * Divider colour from a colour resource. It is only kept: the framework dialog draws no
         * divider.
         */
        public Builder dividerColorRes(int colorRes) {
            return this;
        }

        /** Title alignment. */
        public Builder titleGravity(GravityEnum gravity) {
            titleGravity = gravity;
            return this;
        }

        /** Builds the dialog without showing it. */
        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        /** Builds the dialog and shows it. */
        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }

        @SuppressWarnings("deprecation")
        private int color(int colorRes) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return context.getColor(colorRes);
            }
            return context.getResources().getColor(colorRes);
        }
    }
}
