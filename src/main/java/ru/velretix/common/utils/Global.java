/*
 * Holds the single shared ImageLoader instance plus two plain enums, Type and State, that carry no
 * behaviour of their own.
 */
package ru.velretix.common.utils;

public class Global {
    public static final ImageLoader IMAGE_LOADER = new ImageLoader();

    public static enum Type {
        COMMENT,
        INSTALL,
        PAID_APP,
        KEEP_APP,
        LAUNCH
    }

    public static enum State {
        MODERATION,
        DONE,
        ERROR,
        TASK,
        FIRST_TASK,
        NONE,
        LOADING
    }
}
