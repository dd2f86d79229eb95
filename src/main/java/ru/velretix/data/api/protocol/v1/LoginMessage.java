/*
 * Sends login, password, Google token and promo code under keys of the same names.
 */
package ru.velretix.data.api.protocol.v1;

import ru.velretix.data.api.protocol.Message;

/**
 * Credentials of the "login" action, or the Google token of "login_by_google", with the promo code.
 */
public class LoginMessage extends Message {

    private String login;
    private String password;
    private String token;
    private String code;

    /**
     * Unset fields are null and put() drops them, so a password login sends only "login" and
     * "password" (plus "code" if set), and a Google login only "token" and "code".
     */
    public Object getJson() {
        put("login", login);
        put("password", password);
        put("token", token);
        put("code", code);
        return getMessage();
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
