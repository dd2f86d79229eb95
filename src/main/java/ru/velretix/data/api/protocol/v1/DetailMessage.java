/*
 * Describes one app task in detail: store data, price, texts, progress states and comment data,
 * most of which getJson writes out. Scalar fields go out directly. Comments are rebuilt by
 * getComments from a raw HashMap into a nested JSON object. The two keep-time values pass through
 * getters that replace values of zero or below. currentPaidAppState, currentKeepAppState and
 * is_partner can be read through their accessors, but getJson does not write them.
 */
package ru.velretix.data.api.protocol.v1;

import java.util.HashMap;

import org.json.JSONObject;

import ru.velretix.data.api.protocol.Message;

public class DetailMessage extends Message {

    /**
     * Codes 0 through 4 for a task's state. The current*State fields start at 0, which equals
     * TASK_STATE_NONE, and no setter checks values against these codes.
     */
    public static final int TASK_STATE_NONE = 0x0000;
    public static final int TASK_STATE_DONE = 0x0001;
    public static final int TASK_STATE_ERROR = 0x0002;
    public static final int TASK_STATE_MODERATION = 0x0003;
    public static final int TASK_STATE_TASK = 0x0004;

    private String name = "";
    private String price = "";
    private String image = "";
    private String description = "";
    private String marketId = "";
    private int id = 0;
    private boolean firstComment = false;
    private String firstCommentCode = "";

    /**
     * Unlike most strings here, rate and partner_link start null, so getJson passes null to put
     * when they were never set.
     */
    private String rate;

    /**
     * lastError stays at this default text until setLastError replaces it.
     */
    private String lastError = "Unknown error";

    private String googlePlayGoBtnUrl = "";
    private int googlePlayGoBtnIcon = 0;

    private String parseLang = "ru";

    /**
     * These defaults apply until a setter replaces them. getKeepAppTime maps any value of 0 or
     * less to 0, while getFullKeepAppTime maps it to 259200, the same as this initial value.
     */
    private int keepAppTime = 96400;
    private int fullKeepAppTime = 259200;

    private int currentPaidAppState = 0;
    private int currentKeepAppState = 0;

    private int currentInstallationState = 0;
    private int currentCommentState = 0;
    private int currentLaunchState = 0;
    /**
     * Stored as an int; isPartner counts only exactly 1 as true, so 2 or -1 read as false.
     */
    private int is_partner = 0;

    /**
     * Raw key/value map read by getComments. While it is null, getComments returns an empty
     * JSONObject.
     */
    private HashMap comments;
    private String partner_link;

    public String getAppName() {
        return name;
    }

    /**
     * Builds a new JSONObject on each call. Five review keys are copied to the top level, and the
     * three pm_ keys go into a nested pm object, so a map of rating=5 and pm_token=t gives
     * {"rating":5,"pm":{"pm_token":"t"}}. A missing key yields null, and JSONObject.put with null
     * removes the key instead of storing it. Any exception is swallowed, and the keys copied
     * before the failure are still returned.
     */
    public JSONObject getComments() {
        JSONObject commentsJson = new JSONObject();
        JSONObject pushMap;
        if (comments != null)
            try {
                commentsJson.put("timestamp", comments.get("timestamp"));
                commentsJson.put("rating", comments.get("rating"));
                commentsJson.put("title", comments.get("title"));
                commentsJson.put("comment", comments.get("comment"));
                commentsJson.put("author", comments.get("author"));

                // push message data
                pushMap = new JSONObject();
                pushMap.put("pm_token", comments.get("pm_token"));
                pushMap.put("pm_device_id", comments.get("pm_device_id"));
                pushMap.put("pm_app", comments.get("pm_app"));
                commentsJson.put("pm", pushMap);

            } catch (Exception e) {
            }

        return commentsJson;
    }

    public int getCurrentCommentState() {
        return currentCommentState;
    }

    public int getCurrentInstallationState() {
        return currentInstallationState;
    }

    public int getCurrentKeepAppState() {
        return currentKeepAppState;
    }

    public int getCurrentLaunchState() {
        return currentLaunchState;
    }

    public int getCurrentPaidAppState() {
        return currentPaidAppState;
    }

    public String getDescription() {
        return description;
    }

    public String getFirstCommentCode() {
        return firstCommentCode;
    }

    /**
     * Replaces non-positive values with 259200: a stored 0 or -5 reads as 259200, while 100 reads
     * as 100.
     */
    public int getFullKeepAppTime() {
        if (fullKeepAppTime <= 0)
            return 259200;
        else
            return fullKeepAppTime;
    }

    public int getGooglePlayGoBtnIcon() {
        return googlePlayGoBtnIcon;
    }

    public String getGooglePlayGoBtnUrl() {
        return googlePlayGoBtnUrl;
    }


    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    /**
     * Both keep times go through their getters, so out-of-range stored values are replaced before
     * output. comments is rebuilt through getComments on every call, so the output reflects the
     * map's current contents.
     */
    public Object getJson() {
        put("name", name);
        put("price", price);
        put("image", image);
        put("description", description);
        put("marketId", marketId);
        put("id", id);
        put("firstComment", firstComment);
        put("firstCommentCode", firstCommentCode);

        put("currentInstallationState", currentInstallationState);
        put("currentCommentState", currentCommentState);
        put("currentLaunchState", currentLaunchState);

        put("lastError", lastError);

        put("googlePlayGoBtnUrl", googlePlayGoBtnUrl);
        put("googlePlayGoBtnIcon", googlePlayGoBtnIcon);

        put("parseLang", parseLang);

        put("comments", getComments());
        put("partner_link", getPartner_link());
        put("rate", getRate());

        put("keepAppTime", getKeepAppTime());
        put("fullKeepAppTime", getFullKeepAppTime());


        return getMessage();
    }

    /**
     * A negative value reads back as 0 (setKeepAppTime(-10) gives 0), while 96400 stays 96400.
     */
    public int getKeepAppTime() {
        if (keepAppTime <= 0)
            return 0;
        else
            return keepAppTime;
    }

    public String getLastError() {
        return lastError;
    }

    public String getMarketId() {
        return marketId;
    }

    public String getParseLang() {
        return parseLang;
    }

    public String getPartner_link() {
        return partner_link;
    }

    public String getPrice() {
        return price;
    }

    public String getRate() {
        return rate;
    }

    public boolean isFirstComment() {
        return firstComment;
    }

    public boolean isPartner() {
        return (is_partner == 1);
    }

    public void setAppName(String appName) {
        name = appName;
    }

    public void setComments(HashMap comments) {
        this.comments = comments;
    }

    public void setCurrentCommentState(int currentCommentState) {
        this.currentCommentState = currentCommentState;
    }

    public void setCurrentInstallationState(int currentInstallationState) {
        this.currentInstallationState = currentInstallationState;
    }

    public void setCurrentKeepAppState(int currentKeepAppState) {
        this.currentKeepAppState = currentKeepAppState;
    }

    public void setCurrentLaunchState(int currentLaunchState) {
        this.currentLaunchState = currentLaunchState;
    }

    public void setCurrentPaidAppState(int currentPaidAppState) {
        this.currentPaidAppState = currentPaidAppState;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFirstComment(boolean firstComment) {
        this.firstComment = firstComment;
    }

    /**
     * The parameter is named firstComment, but the method sets only firstCommentCode and leaves
     * the boolean firstComment unchanged.
     */
    public void setFirstCommentCode(String firstComment) {
        firstCommentCode = firstComment;
    }

    public void setFullKeepAppTime(int fullKeepAppTime) {
        this.fullKeepAppTime = fullKeepAppTime;
    }

    public void setGooglePlayGoBtnIcon(int googlePlayGoBtnIcon) {
        this.googlePlayGoBtnIcon = googlePlayGoBtnIcon;
    }

    public void setGooglePlayGoBtnUrl(String googlePlayGoBtnUrl) {
        this.googlePlayGoBtnUrl = googlePlayGoBtnUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }


    public void setKeepAppTime(int keepAppTime) {
        this.keepAppTime = keepAppTime;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public void setParseLang(String parseLang) {
        this.parseLang = parseLang;
    }

    /**
     * Takes the raw int. Only 1 makes isPartner return true.
     */
    public void setPartner(int is_partner) {
        this.is_partner = is_partner;
    }

    public void setPartner_link(String partner_link) {
        this.partner_link = partner_link;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

}
