/*
 * Carries one login under the key "login"; a null login leaves the key out. The same class also
 * reads the server's answer.
 */
package ru.velretix.data.api.protocol.v1;

import ru.velretix.data.api.protocol.Message;

/**
 * The login whose password is restored; the server answers with the same message.
 */
public class ForgotPasswordMessage extends Message {

    private String login;

    public Object getJson() {
        put("login", login);
        return getMessage();
    }

    public void setLogin(String login) {
        this.login = login;
    }
}
