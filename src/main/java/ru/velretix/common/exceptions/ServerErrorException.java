/*
 * Checked exception pairing a text message with an integer code that getCode returns unchanged.
 */
package ru.velretix.common.exceptions;

public class ServerErrorException extends Exception {
    private int code;

    public ServerErrorException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
