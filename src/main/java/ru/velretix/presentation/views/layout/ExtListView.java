/*
 * A plain ListView subclass with the code and XML constructors and no added behavior.
 */
package ru.velretix.presentation.views.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the paged and pull-to-refresh screens.
 */
public class ExtListView extends ListView {

    public ExtListView(Context context) {
        super(context);
    }

    public ExtListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
