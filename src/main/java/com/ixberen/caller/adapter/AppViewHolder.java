/*
 * Holds the icon and label views of one app row. AppCursorAdapter.newView fills it and bindView
 * reads it back through the view tag.
 */
package com.ixberen.caller.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class AppViewHolder {
    final AppCursorAdapter adapter;
    public TextView label;
    public ImageView icon;

    public AppViewHolder(AppCursorAdapter adapter){
        this.adapter = adapter;
    }
}
