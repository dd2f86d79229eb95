/*
 * A plain LinearLayout subclass with the two standard constructors, usable from code and from
 * layout XML.
 */
package ru.velretix.presentation.views.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of a list row; the adapters set the row's click listener on it.
 */
public class CellView extends LinearLayout {

    public CellView(Context context) {
        super(context);
    }

    public CellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
