/*
 * Holds one partner entry's texts, icon string and Intent; active starts true.
 */
package ru.velretix.data.api.protocol.v1;

import android.content.Intent;

public class AdsPartner {

    public String title;
    public String subTitle;
    public String icon;
    public boolean active = true;
    public Intent intent;

}
