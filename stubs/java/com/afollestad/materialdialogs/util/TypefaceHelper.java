// Stand-in for the material-dialogs library's TypefaceHelper, written for this app: the typeface
// from assets/fonts/NAME.ttf through the app's own cache.
package com.afollestad.materialdialogs.util;

import android.content.Context;
import android.graphics.Typeface;

import ru.velretix.presentation.views.TypefaceLoader;

public class TypefaceHelper {

    /**
     * @return the typeface from assets/fonts/NAME.ttf, or null if it can't be loaded
     */
    public static Typeface get(Context context, String name) {
        try {
            return TypefaceLoader.loadTypeface(context, name);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
