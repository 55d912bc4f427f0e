/*
 * Converts an account between server JSON and fields. fromMap and toJson use the same four keys,
 * so a User written by toJson reads back unchanged, id included. The key always follows picUrl.
 */
package com.ixberen.caller.model;

import org.json.simple.JSONObject;

/**
 * An account as the server describes it; its picture is downloaded from picUrl.
 */
public class User extends BaseItem {
    public String name;
    public String username;
    public String picUrl;

    public static User fromMap(JSONObject map) {
        User user = new User();
        // A missing "id" throws NullPointerException here, while the other fields fall back to
        // null.
        user.id = ((Number) map.get("id")).longValue();
        user.name = (String) map.get("name");
        user.username = (String) map.get("username");
        user.picUrl = (String) map.get("pic_url");
        user.key = user.picUrl;
        return user;
    }

    public String toJson() {
        JSONObject map = new JSONObject();
        map.put("id", id);
        map.put("name", name);
        map.put("username", username);
        map.put("pic_url", picUrl);
        return map.toJSONString();
    }
}
