/*
 * Holds the four TextViews of a person row: name, masked ID card, phone and status.
 * MultiTypeAdapter's onBindChildViewHolder fills them from a ListBean.
 */
package com.dorrotec.suzhou.usercenter.hireaudioguidehistroy;

import android.view.View;
import android.widget.TextView;

import com.dorrotec.suzhou.R;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class TextChildViewHolder extends ChildViewHolder {

    public TextView listItemUserName;
    public TextView childTextIDCard;
    public TextView childTextPhone;
    public TextView childTextState;

    public TextChildViewHolder(View itemView) {
        super(itemView);
        listItemUserName = (TextView) itemView.findViewById(R.id.list_item_user_name);
        childTextIDCard = (TextView) itemView.findViewById(R.id.list_item_idcard);
        childTextPhone = (TextView) itemView.findViewById(R.id.list_item_phone);
        childTextState = (TextView) itemView.findViewById(R.id.list_item_state);
    }

}
