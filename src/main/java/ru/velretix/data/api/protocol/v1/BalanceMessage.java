/*
 * Holds a balance amount and a payout choice (WEB_MONEY, PHONE or QIWI) along with the wmr and
 * phone values. getJson writes all four under keys of the same names.
 */
package ru.velretix.data.api.protocol.v1;

import ru.velretix.data.api.protocol.Message;

public class BalanceMessage extends Message {

    public static final int WEB_MONEY = 1;
    public static final int PHONE = 2;
    public static final int QIWI = 3;


    /**
     * The string fields start empty rather than null, so getJson sends empty strings for anything
     * never set. cashOutMethod starts at WEB_MONEY (1).
     */
    private String balance = "";

    private int cashOutMethod = WEB_MONEY;

    private String wmr = "";
    private String phone = "";


    public String getBalance() {
        return balance;
    }

    public int getCashOutMethod() {
        return cashOutMethod;
    }


    public Object getJson() {
        put("balance", balance);
        put("cashOutMethod", cashOutMethod);
        put("wmr", wmr);
        put("phone", phone);
        return getMessage();
    }


    public String getPhone() {
        return phone;
    }

    public String getWmr() {
        return wmr;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * Accepts any int; nothing here checks it against the three constants.
     */
    public void setCashOutMethod(int cashOutMethod) {
        this.cashOutMethod = cashOutMethod;
    }


    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setWmr(String wmr) {
        this.wmr = wmr;
    }
}
