/*
 * A Button whose every constructor, once the platform constructor has run, passes the view to
 * AppUtils.applyFont with the name "Roboto-Regular". The font is therefore applied whether the
 * button is created in code or inflated from XML, with or without a default style.
 */
package ru.velretix.presentation.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import ru.velretix.common.utils.AppUtils;

public class CustomButton extends Button {

    public CustomButton(Context context) {
        super(context);

        setTypeface(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTypeface(context);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setTypeface(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setTypeface(context);
    }

    private void setTypeface(Context context)
    {
        AppUtils.applyFont(this, context, "Roboto-Regular");
    }
}
