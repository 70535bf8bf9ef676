/*
 * Holds one pushed message, with its title, text, image, link, type and ID. parseMsgPush fills it
 * from a JSON object, and the getters and setters read it back.
 */
package com.yd.azraelcoming.myentity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新信息推送
 *
 */
public class MsgPush {

    private String PushContent;
    private String PushImg;
    private String PushLink;
    private String PushTitle;
    private int ID;
    private int PushType;

    public String getPushContent() {
        return PushContent;
    }

    public void setPushContent(String pushContent) {
        PushContent = pushContent;
    }

    public String getPushImg() {
        return PushImg;
    }

    public void setPushImg(String pushImg) {
        PushImg = pushImg;
    }

    public String getPushLink() {
        return PushLink;
    }

    public void setPushLink(String pushLink) {
        PushLink = pushLink;
    }

    public String getPushTitle() {
        return PushTitle;
    }

    public void setPushTitle(String pushTitle) {
        PushTitle = pushTitle;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getPushType() {
        return PushType;
    }

    public void setPushType(int pushType) {
        PushType = pushType;
    }

    /**
     * 解析
     */
    public void parseMsgPush(JSONObject jsonObject) {
        // Keys are read in the order ID, PushContent, PushImg, PushLink, PushTitle, PushType. A
        // missing key, or a non-numeric ID or PushType, throws a JSONException that is only
        // printed, so the fields after the failing key keep their previous values.
        try {
            ID = jsonObject.getInt("ID");
            PushContent = jsonObject.getString("PushContent");
            PushImg = jsonObject.getString("PushImg");
            PushLink = jsonObject.getString("PushLink");
            PushTitle = jsonObject.getString("PushTitle");
            PushType = jsonObject.getInt("PushType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
