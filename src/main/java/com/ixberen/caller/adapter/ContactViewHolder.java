/*
 * Holds the icon and label views of one contact row. ContactCursorAdapter attaches it as the view
 * tag in newView and reads it in bindView.
 */
package com.ixberen.caller.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class ContactViewHolder {
    final ContactCursorAdapter adapter;
    public TextView label;
    public ImageView icon;

    public ContactViewHolder(ContactCursorAdapter adapter){
        this.adapter = adapter;
    }
}
