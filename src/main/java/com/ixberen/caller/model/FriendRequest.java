/*
 * Builds a contact from either of two sources. In the server's JSON the user is a nested object;
 * in a row of the contacts table the user's fields are separate columns. Both paths end with the
 * user's key set to the picture address, so ImageLoader treats them alike.
 */
package com.ixberen.caller.model;

import android.database.Cursor;

import org.json.simple.JSONObject;

/**
 * A contact: the server's contact id, its status (0 blocked, 1 active, 2 starred) and the user.
 */
public class FriendRequest {
    public long id;
    public int status;
    public User user;

    public static FriendRequest fromMap(JSONObject map) {
        FriendRequest item = new FriendRequest();
        // Cast through Number because parsed JSON integers arrive as Long.
        item.id = ((Number) map.get("id")).longValue();
        item.status = ((Number) map.get("status")).intValue();
        item.user = User.fromMap((JSONObject) map.get("user"));
        return item;
    }

    public static FriendRequest fromCursor(Cursor cursor) {
        FriendRequest item = new FriendRequest();
        item.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        item.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        item.user = new User();
        item.user.id = cursor.getLong(cursor.getColumnIndexOrThrow("user_id"));
        item.user.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        item.user.username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
        item.user.picUrl = cursor.getString(cursor.getColumnIndexOrThrow("pic_url"));
        // Matches what User.fromMap does for contacts from the server.
        item.user.key = item.user.picUrl;
        return item;
    }
}
