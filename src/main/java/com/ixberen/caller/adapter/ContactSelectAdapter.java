/*
 * Shows a list of string labels as checkboxes and tracks the checked ones in selected. getView
 * sets each checkbox's text and its checked state from selected. One shared onCheckedChanged
 * listener adds or removes a label by the checkbox's text. Because selection is keyed by text,
 * duplicate labels share one checked state. getSelected returns the list the adapter itself keeps
 * changing.
 */
package com.ixberen.caller.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixberen.caller.R;

import java.util.ArrayList;

public class ContactSelectAdapter extends BaseAdapter implements  CompoundButton.OnCheckedChangeListener {
    private Context context;
    private ArrayList items;
    private ArrayList selected;
    private LayoutInflater inflater;

    public ContactSelectAdapter(Context context, ArrayList items){
        this.context = context;
        this.items = items;
        // With this constructor every item starts selected, since selected begins as a copy of
        // items.
        this.selected = new ArrayList(items);
        inflater = LayoutInflater.from(this.context);
    }

    public ContactSelectAdapter(Context context, ArrayList items, boolean checked){
        this.context = context;
        this.items = items;
        // checked picks a start of all items or none. The copy keeps later changes to selected out
        // of items.
        if (checked) this.selected = new ArrayList(items);
        else this.selected = new ArrayList();
        inflater = LayoutInflater.from(this.context);
    }

    public String getLabel(int position){
        // Items must be Strings. The raw ArrayList allows other types, which fail this cast at
        // runtime.
        return (String)this.items.get(position);
    }

    public ArrayList getSelected(){
        return this.selected;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getLabel(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckBoxHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_setup_item, parent, false);
            holder = new CheckBoxHolder(this);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            // The listener is attached once, when the view is inflated. It serves every row and
            // tells rows apart only by the checkbox text.
            holder.checkBox.setOnCheckedChangeListener(this);
            convertView.setTag(holder);
        }else{
            holder = (CheckBoxHolder) convertView.getTag();
        }
        // The text must be set before setChecked, because setChecked fires the listener on a
        // recycled view. The callback then reads the new row's label, and since the checked state
        // equals that label's membership, it adds or removes nothing.
        holder.checkBox.setText(this.getLabel(position));
        holder.checkBox.setChecked(selected.contains(this.getLabel(position)));
        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d("Caller", buttonView.getText().toString() + " checked:" + isChecked);
        String label = buttonView.getText().toString();
        // The contains checks keep selected free of duplicates and ignore callbacks that change
        // nothing.
        if (isChecked && !selected.contains(label)){
            selected.add(label);
        }else if(!isChecked && selected.contains(label)){
            selected.remove(label);
        }
    }
}
