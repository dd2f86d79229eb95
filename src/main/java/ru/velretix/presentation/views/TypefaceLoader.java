/*
 * Turns a font name from a view's XML attributes into a Typeface loaded from the app's assets.
 * Every loaded face is kept in a static cache keyed by name.
 */
package ru.velretix.presentation.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.util.SimpleArrayMap;
import android.util.AttributeSet;

public class TypefaceLoader {
    /**
     * Access is guarded by synchronizing on the map itself, and entries are never removed.
     */
    private static final SimpleArrayMap<String, Typeface> typefaceCache = new SimpleArrayMap<>();

    public static Typeface loadFromAttributes(final Context context, final AttributeSet attrs, final int[] styleable, final int typefaceStyleableFontNameIndex) {
        TypedArray typedArray = null;
        Typeface typeface = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs, styleable);
            final String typefaceName = typedArray.getString(typefaceStyleableFontNameIndex);
            // Any failure, including a name with neither a .ttf nor a .otf asset, is swallowed
            // below and yields null.
            typeface = loadTypeface(context, typefaceName);
        } catch (Exception e) { /* font could not be loaded; the typeface stays null */
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
        return typeface;
    }

    public static Typeface loadTypeface(final Context context, final String typefaceName) {
        Typeface typeface;

        synchronized (typefaceCache) {
            // A name is first tried as fonts/<name>.ttf, then as fonts/<name>.otf. If the second
            // attempt also fails, the exception leaves this method and nothing is cached.
            if (!typefaceCache.containsKey(typefaceName)) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", typefaceName));
                } catch (Exception e) {
                    typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.otf", typefaceName));
                }
                typefaceCache.put(typefaceName, typeface);
            } else {
                typeface = typefaceCache.get(typefaceName);
            }
        }
        return typeface;
    }
}
