package ru.velretix;

/**
 * Attribute arrays of the Typeface* views; index 0 of each is the font-name attribute.
 */
public final class TypefaceStyles {

    private TypefaceStyles() {
    }

    public static final class Styleable {
        public static final int[] TypefaceButton = R.styleable.TypefaceButton;
        public static final int[] TypefaceEditText = R.styleable.TypefaceEditText;
        public static final int[] TypefaceTextView = R.styleable.TypefaceTextView;

        private Styleable() {
        }
    }
}
