/*
 * A span that replaces the paint's typeface for its text, both when the text is measured and when
 * it is drawn.
 */
package ru.velretix.presentation.views;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws its text, the ruble sign, in the given typeface. A null typeface keeps the text's own.
 */
public class RubleSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public RubleSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    /**
     * Used for measuring and for drawing alike, so the width laid out matches the glyphs drawn.
     */
    private void apply(Paint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }
}
