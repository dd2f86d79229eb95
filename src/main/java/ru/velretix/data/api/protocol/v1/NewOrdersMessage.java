/*
 * Carries a single count of new apps, which getJson writes under the newApps key. It stays 0 until
 * setNewApps is called.
 */
package ru.velretix.data.api.protocol.v1;

import ru.velretix.data.api.protocol.Message;

public class NewOrdersMessage extends Message {

    private int newApps;

    public Object getJson() {
        put("newApps", getNewApps());
        return getMessage();
    }


    public int getNewApps() {
        return newApps;
    }

    public void setNewApps(int newApps) {
        this.newApps = newApps;
    }
}
