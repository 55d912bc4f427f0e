/*
 * Carries one launchable activity between the local database, JSON and the screen. fromCursor and
 * fromMap fill the same fields and build the key the same way, so an item from either source finds
 * the same cached icon. toJson writes the keys that fromMap reads, without id. getBitmap draws the
 * installed activity's icon in place of BaseItem's download.
 */
package com.ixberen.caller.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import org.json.simple.JSONObject;

/**
 * A launchable activity of an installed app; its bitmap is the activity's icon.
 */
public class AppItem extends BaseItem {
    public String label;
    public String packageName;
    public String activityName;
    public String taskAffinity;

    public static AppItem fromCursor(Cursor cursor) {
        AppItem item = new AppItem();
        // getColumnIndexOrThrow makes a missing column throw IllegalArgumentException rather than
        // read a wrong one.
        item.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        item.label = cursor.getString(cursor.getColumnIndexOrThrow("label"));
        item.packageName = cursor.getString(cursor.getColumnIndexOrThrow("package_name"));
        item.activityName = cursor.getString(cursor.getColumnIndexOrThrow("activity_name"));
        item.taskAffinity = cursor.getString(cursor.getColumnIndexOrThrow("task_affinity"));
        // Package "com.example" with activity "com.example.Main" gives the key
        // "com.example/com.example.Main".
        item.key = item.packageName + "/" + item.activityName;
        return item;
    }

    public static AppItem fromMap(JSONObject map) {
        AppItem item = new AppItem();
        // Missing keys leave null fields, and the key then reads "null/null".
        item.label = (String) map.get("label");
        item.packageName = (String) map.get("package_name");
        item.activityName = (String) map.get("activity_name");
        item.taskAffinity = (String) map.get("task_affinity");
        item.key = item.packageName + "/" + item.activityName;
        return item;
    }

    public String toJson() {
        JSONObject map = new JSONObject();
        map.put("label", label);
        map.put("package_name", packageName);
        map.put("activity_name", activityName);
        map.put("task_affinity", taskAffinity);
        return map.toJSONString();
    }

    @Override
    public Bitmap getBitmap(Context context) {
        try {
            Drawable icon = context.getPackageManager().getActivityIcon(new ComponentName(packageName, activityName));
            // Drawables without an intrinsic size report -1, and createBitmap refuses sizes below
            // 1, so each side is at least 1 pixel. The icon is then stretched to fill the bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
                    Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
            return bitmap;
        } catch (PackageManager.NameNotFoundException e) {
            // The activity is no longer installed, so there is no icon and the caller gets null.
            return null;
        }
    }
}
