/*
 * Shows app rows from a cursor. newView inflates the item layout and stores its icon and label in
 * an AppViewHolder kept as the view's tag. bindView reads that holder back and fills it from an
 * AppItem built from the cursor's current row, so a recycled view only needs to be rebound, not
 * looked up again.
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
import com.ixberen.caller.model.AppItem;
import com.ixberen.caller.util.ImageLoader;

public class AppCursorAdapter extends CursorAdapter {
    private Context context;
    private Cursor cursor;
    private LayoutInflater inflater;

    public AppCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
        this.cursor = c;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        AppViewHolder holder = (AppViewHolder)view.getTag();
        AppItem item = AppItem.fromCursor(cursor);
        holder.label.setText(item.label);
        // A new ImageLoader is built on every bind, using the adapter's stored context, and is
        // given the item and the holder's icon view.
        new ImageLoader(this.context).display(item, holder.icon);
        // The AppItem is kept on the label's tag, so code holding the view can get the row's data
        // after the cursor has moved on to other rows.
        holder.label.setTag(item);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        AppViewHolder holder = new AppViewHolder(this);
        View view = this.inflater.inflate(R.layout.fragment_callto_item, parent, false);
        holder.icon = (ImageView) view.findViewById(R.id.appIcon);
        holder.label = (TextView) view.findViewById(R.id.appLabel);
        view.setTag(holder);
        return view;
    }
}
