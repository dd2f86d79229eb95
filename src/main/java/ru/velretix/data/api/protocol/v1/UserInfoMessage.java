/*
 * Holds the session token, user id, name, device id, country, app version and auth account.
 * getJson() sends all seven under their field names, and Gson fills the same fields from a reply.
 */
package ru.velretix.data.api.protocol.v1;

import ru.velretix.data.api.protocol.Message;

/**
 * The session and device that a request comes from; the login actions answer with it.
 */
public class UserInfoMessage extends Message {

    /**
     * String fields start as "" rather than null, so a fresh message still sends every key, with
     * userId 0.
     */
    private String token = "";
    private int userId;
    /**
     * Has no setter, so only a reply read through Gson gives it a value.
     */
    private String userName = "";
    private String deviceId = "";
    private String country = "";
    private String version = "";
    private String authAccount = "";

    public Object getJson() {
        put("token", token);
        put("userId", userId);
        put("userName", userName);
        put("deviceId", deviceId);
        put("country", country);
        put("version", version);
        put("authAccount", authAccount);
        return getMessage();
    }

    public String getToken() {
        return token;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAuthAccount() {
        return authAccount;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAuthAccount(String authAccount) {
        this.authAccount = authAccount;
    }
}
