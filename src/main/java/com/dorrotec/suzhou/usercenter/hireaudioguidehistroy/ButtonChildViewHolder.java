/*
 * Holds the TextView of a button row in the expandable reservation list; MultiTypeAdapter gives it
 * a reservation guid as its tag and a click listener.
 */
package com.dorrotec.suzhou.usercenter.hireaudioguidehistroy;

import android.view.View;
import android.widget.TextView;

import com.dorrotec.suzhou.R;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class ButtonChildViewHolder extends ChildViewHolder {

    public TextView listItemButton;

    public ButtonChildViewHolder(View itemView) {
        super(itemView);
        listItemButton = (TextView) itemView.findViewById(R.id.list_item_button);
    }

    public void setArtistName(String name) {
        listItemButton.setText(name);
    }
}
