package com.torrarel.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.model.MessageContent;

/**
 * The IM's custom message: its content travels as the JSON of these fields. user is itself a JSON
 * text of the sender ({"id","name","icon"}, read as UserIm).
 */
public class MsgBean extends MessageContent {
    private String user;
    private int type;
    private String content;
    private String img;
    private String title;

    public MsgBean(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            user = json.optString("user");
            type = json.optInt("type");
            content = json.optString("content");
            img = json.optString("img");
            title = json.optString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUser() {
        return user;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }
}
