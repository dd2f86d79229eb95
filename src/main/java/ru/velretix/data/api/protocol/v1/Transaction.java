/*
 * A read-only value that Gson fills from the keys "time", "title" and "amount", all kept as
 * strings.
 */
package ru.velretix.data.api.protocol.v1;

/**
 * One row of TransactionsMessage's list.
 */
public class Transaction {

    private String time;
    private String title;
    private String amount;

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getAmount() {
        return amount;
    }
}
