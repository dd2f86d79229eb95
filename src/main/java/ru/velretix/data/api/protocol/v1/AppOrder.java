/*
 * Describes one app order in JSON form. The SerializedName annotations let Gson map each field to
 * the key of the same name, and AppsListMessage serializes orders this way. getMap offers a
 * narrower, string-only view of five fields. The status field is meant to carry one of the STATUS_
 * codes and starts at STATUS_NEW_ORDER.
 */
package ru.velretix.data.api.protocol.v1;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class AppOrder {

    @SerializedName("idOrder")
    private int idOrder;
    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private String icon;
    @SerializedName("price")
    private String price;
    /**
     * Gson builds the object through the implicit no-argument constructor, so the field
     * initializers run. If a key is missing from the input, status keeps 0 (STATUS_NEW_ORDER),
     * paidApp keeps false, keepApp keeps true and keepAppTime keeps 0.
     */
    @SerializedName("status")
    private int status = 0;
    @SerializedName("paidApp")
    private boolean paidApp = false;
    @SerializedName("keepApp")
    private boolean keepApp = true;
    @SerializedName("keepAppTime")
    private int keepAppTime = 0;

    @SerializedName("appPackage")
    private String appPackage;

    public static final int STATUS_NEW_ORDER = 0;
    public static final int STATUS_PAID = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_REQUIRED = 3;
    public static final int STATUS_NOT_PAID = 4;

    public String getAppPackage() {
        return appPackage;
    }

    public String getIcon() {
        return icon;
    }

    public int getIdOrder() {
        return idOrder;
    }

    public int getKeepAppTime() {
        return keepAppTime;
    }

    /**
     * Builds a new HashMap on each call and converts idOrder with Integer.toString, so 42 becomes
     * "42". status, paidApp, keepApp and keepAppTime are left out. A null name, icon, price or
     * package is stored as a null entry, which HashMap allows. Nothing in this body throws the
     * declared JSONException.
     */
    public Map getMap() throws JSONException {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("idOrder", Integer.toString(idOrder));
        map.put("appPackage", appPackage);
        map.put("name", name);
        map.put("icon", icon);
        map.put("price", price);
        return map;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public int getStatus() {
        return status;
    }

    public boolean isKeepApp() {
        return keepApp;
    }

    public boolean isPaidApp() {
        return paidApp;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIdOrder(int idOrder) {
        this.idOrder = idOrder;
    }

    public void setKeepApp(boolean keepApp) {
        this.keepApp = keepApp;
    }

    public void setKeepAppTime(int keepAppTime) {
        this.keepAppTime = keepAppTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPaidApp(boolean paidApp) {
        this.paidApp = paidApp;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
