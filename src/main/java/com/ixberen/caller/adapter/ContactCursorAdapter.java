/*
 * Shows contact rows from a cursor, the same way AppCursorAdapter shows apps. Each row becomes a
 * FriendRequest: its user's name fills the label, and its user's picture URL, when present, is
 * loaded into the icon through an ImageLoader set up with R.drawable.user. newView caches the
 * views in a ContactViewHolder tag.
 */
package com.ixberen.caller.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberen.caller.R;
import com.ixberen.caller.model.FriendRequest;
import com.ixberen.caller.util.ImageLoader;

public class ContactCursorAdapter extends CursorAdapter {
    private Context context;
    private Cursor cursor;
    private LayoutInflater inflater;

    public ContactCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
        this.cursor = c;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ContactViewHolder holder = (ContactViewHolder)view.getTag();
        FriendRequest item = FriendRequest.fromCursor(cursor);
        holder.label.setText(item.user.name);
        // Rows without a picture URL get the user drawable set directly, which also replaces any
        // image a recycled view still shows from an earlier row.
        if (item.user.picUrl != null) {
            // The loader is given R.drawable.user along with the context, and the user object to
            // display.
            new ImageLoader(this.context, R.drawable.user).display(item.user, holder.icon);
        }else{
            holder.icon.setImageResource(R.drawable.user);
        }
        // The FriendRequest is kept on the label's tag, so code holding the view can get the row's
        // request without the cursor.
        holder.label.setTag(item);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ContactViewHolder holder = new ContactViewHolder(this);
        // Contacts use the same item layout and the same appIcon/appLabel ids as the app list.
        View view = this.inflater.inflate(R.layout.fragment_callto_item, parent, false);
        holder.icon = (ImageView) view.findViewById(R.id.appIcon);
        holder.label = (TextView) view.findViewById(R.id.appLabel);
        view.setTag(holder);
        return view;
    }
}
