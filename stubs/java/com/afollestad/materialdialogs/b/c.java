// Stand-in for the material-dialogs library's typeface helper (com.afollestad.materialdialogs.b.c),
// written for this app: the typeface from assets/fonts/NAME.ttf through the app's own cache.
package com.afollestad.materialdialogs.b;

import android.content.Context;
import android.graphics.Typeface;

import ru.velretix.presentation.views.TypefaceLoader;

public class c {

    /**
     * @return the typeface from assets/fonts/NAME.ttf, or null if it can't be loaded
     */
    public static Typeface a(Context context, String name) {
        try {
            return TypefaceLoader.loadTypeface(context, name);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
