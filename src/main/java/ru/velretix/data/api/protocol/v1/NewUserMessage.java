/*
 * Sends the new account's login, password and promo code under those keys.
 */
package ru.velretix.data.api.protocol.v1;

import ru.velretix.data.api.protocol.Message;

/**
 * Login, password and promo code of the "create_new_user" action.
 */
public class NewUserMessage extends Message {

    private String login;
    private String password;
    private String code;

    /**
     * A null field is left out rather than sent as null, e.g. no promo code means no "code" key.
     */
    public Object getJson() {
        put("login", login);
        put("password", password);
        put("code", code);
        return getMessage();
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
