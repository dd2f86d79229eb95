// Stand-in for the material-dialogs library's typeface helper (com.afollestad.materialdialogs.b.c),
// written for this app: loads assets/fonts/NAME.ttf once per name and keeps it.
package com.afollestad.materialdialogs.b;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class c {
    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    /**
     * @return the typeface from assets/fonts/NAME.ttf, or null if it can't be loaded. A failed
     * load is not cached, so a later call tries again.
     */
    public static Typeface a(Context context, String name) {
        synchronized (cache) {
            Typeface typeface = cache.get(name);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(),
                            "fonts/" + name + ".ttf");
                } catch (RuntimeException e) {
                    return null;
                }
                cache.put(name, typeface);
            }
            return typeface;
        }
    }
}
