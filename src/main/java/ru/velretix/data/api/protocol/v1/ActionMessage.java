/*
 * Builds a request around a single string value: one of the constants below is stored as the
 * current value and is written out by getJson together with a start/end number pair and the
 * device's Android API level. CURRENT, START_NUMBER, END_NUMBER and OS_VERSION are the keys
 * getJson writes under. The other constants are values for the current field, grouped into listing
 * and detail requests, install and launch reports, balance and account login. Callers set the
 * value through the constructor or setCurrent, and the range through the setters, before calling
 * getJson.
 */
package ru.velretix.data.api.protocol.v1;

import android.os.Build;

import ru.velretix.data.api.protocol.Message;

public class ActionMessage extends Message {

    public static final String CURRENT = "current";
    /**
     * Holds the same string as GET_NEW_APPS, so the two cannot be told apart once compared by
     * value.
     */
    public static final String SERVICE_CHECK_APPS = "get_new_apps";

    public static final String GET_NEW_APPS = "get_new_apps";
    public static final String GET_APP_DETAILS = "get_app_details";
    public static final String GET_BALANCE = "get_balance";
    public static final String GET_TRANSACTIONS = "get_transactions";
    public static final String GET_REFERALS = "get_referals";
    public static final String GET_DONE_ORDERS = "get_done_orders";
    public static final String SERVICE_CHECK_APPS_RESULT = "service_check_app_result";
    public static final String SERVICE_CHECK_PAID_APPS = "service_check_app_paid_result";
    public static final String SET_APP_COMPLAINT = "set_app_complaint";
    public static final String CHECK_COMMENT = "check_comment";

    public static final String SET_INSTALLED_APP = "set_installed_app";
    public static final String SET_INSTALLED_APPS_ACTION = "set_installed_apps";
    public static final String GET_NEED_INSTALL_APPS = "get_need_install_apps";
    public static final String SET_LAUNCHED_APP = "set_launched_app";

    public static final String SET_BALANCE = "set_balance";

    public static final String LOGIN_ACTION = "login";
    public static final String LOGIN_BY_GOOGLE_ACTION = "login_by_google";
    public static final String CREATE_NEW_USER = "create_new_user";
    public static final String FORGOT_PASSWORD = "forgot_password";
    public static final String CHECK_USER_AUTHORIZATION = "check_user_authorization";

    public static final String START_NUMBER = "startNumber";
    public static final String END_NUMBER = "endNumber";
    public static final String OS_VERSION = "os_version";

    private String mCurrent;
    /**
     * Both numbers default to 0, so a message built without setting them sends 0 for the start and
     * 0 for the end.
     */
    private int mStartNumber;
    private int mEndNumber;
    private int mOsVersion;

    public ActionMessage() {
    }

    /**
     * Sets only the current value; the start and end numbers stay 0 until their setters run.
     */
    public ActionMessage(String current) {
        mCurrent = current;
    }

    public String getCurrent() {
        return mCurrent;
    }

    public int getEndNumber() {
        return mEndNumber;
    }

    /**
     * Each call hands the four values to the inherited put and then returns getMessage(). The OS
     * version comes from Build.VERSION.SDK_INT at call time, not from a field, so it always
     * reports the running device's API level (for example 26 on Android 8.0).
     */
    public Object getJson() {
        put(CURRENT, getCurrent());
        put(START_NUMBER, getStartNumber());
        put(END_NUMBER, getEndNumber());
        put(OS_VERSION, Build.VERSION.SDK_INT);

        return getMessage();
    }

    public int getStartNumber() {
        return mStartNumber;
    }

    public void setCurrent(String current) {
        mCurrent = current;
    }

    public void setEndNumber(int endNumber) {
        mEndNumber = endNumber;
    }

    public void setStartNumber(int startNumber) {
        mStartNumber = startNumber;
    }

}
