/*
 * Holds the CheckBox of one ContactSelectAdapter row, kept as the row view's tag so recycled views
 * skip findViewById.
 */
package com.ixberen.caller.adapter;

import android.widget.CheckBox;

class CheckBoxHolder{
    final ContactSelectAdapter adapter;
    CheckBox checkBox;

    CheckBoxHolder(ContactSelectAdapter adapter){
        this.adapter = adapter;
    }
}
