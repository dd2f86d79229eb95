/*
 * Carries two counts, installed and needInstall, which start at 0 and are written under keys of
 * the same names when getJson runs.
 */
package ru.velretix.data.api.protocol.v1;

import ru.velretix.data.api.protocol.Message;

public class StatisticMessage extends Message {

    private int installed;
    private int needInstall;

    public int getInstalled() {
        return installed;
    }


    public Object getJson() {
        put("installed", installed);
        put("needInstall", needInstall);
        return getMessage();
    }


    public int getNeedInstall() {
        return needInstall;
    }

    public void setInstalled(int installed) {
        this.installed = installed;
    }

    public void setNeedInstall(int needInstall) {
        this.needInstall = needInstall;
    }
}
