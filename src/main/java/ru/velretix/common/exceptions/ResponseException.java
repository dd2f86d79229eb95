/*
 * Checked exception that carries only a plain text message, nothing more.
 */
package ru.velretix.common.exceptions;

public class ResponseException extends Exception {
    public ResponseException(String message) {
        super(message);
    }
}
