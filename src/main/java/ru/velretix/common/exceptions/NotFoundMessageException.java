/*
 * Checked exception carrying the name of a missing message as its text.
 */
package ru.velretix.common.exceptions;

public class NotFoundMessageException extends Exception {
    public NotFoundMessageException(String messageName) {
        super(messageName);
    }
}
