package ru.velretix.presentation.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import ru.velretix.R;

/**
 * AppCompatTextView that takes its typeface from a font name in XML. The one-argument constructor
 * sets no custom font.
 */
public class TypefaceTextView extends AppCompatTextView {

    public TypefaceTextView(Context context) {
        super(context);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    /**
     * Skipped in the layout editor preview and when the first attribute name is empty. The font
     * name is read from typefaceName, and a failed load passes null to setTypeface.
     */
    private void applyAttributes(final Context context, final AttributeSet attrs){
        if (!isInEditMode() && !TextUtils.isEmpty(attrs.getAttributeName(0))) {
            setTypeface(TypefaceLoader.loadFromAttributes(context, attrs, R.styleable.TypefaceTextView, R.styleable.TypefaceTextView_typefaceName));
        }
    }
}
