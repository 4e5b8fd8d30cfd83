/*
 * Adapts a list of ParentData groups to an expandable RecyclerView whose child rows come in two
 * kinds: person rows showing name, masked ID card, phone and status, and button rows.
 * getChildViewType picks the kind from each ListBean's isButton flag. onCreateChildViewHolder
 * inflates the matching layout and onBindChildViewHolder fills it. Button rows carry their
 * reservation guid as the view tag, and onClick forwards that tag to the registered
 * ChildOnClickListener.
 */
package com.dorrotec.suzhou.usercenter.hireaudioguidehistroy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.usercenter.bean.ListBean;
import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import java.util.List;

public class MultiTypeAdapter extends MultiTypeExpandableRecyclerViewAdapter<ParentViewHolder, ChildViewHolder> implements View.OnClickListener {

    /**
     * Child view type codes; isChild accepts exactly these two, and group headers use the value
     * that isGroup checks.
     */
    public static final int TEXT_VIEW_TYPE = 3;
    public static final int BUTTON_TYPE = 4;

    /**
     * Stays null until setChildOnClickListener is called; until then, button taps are dropped.
     */
    private ChildOnClickListener childOnClickListener = null;

    public MultiTypeAdapter(List<ParentData> groups) {
        super(groups);
    }

    public void setChildOnClickListener(ChildOnClickListener childOnClickListener) {
        this.childOnClickListener = childOnClickListener;
    }

    @Override
    public ParentViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_parent, parent, false);
        return new ParentViewHolder(view);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TEXT_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_text, parent, false);
                return new TextChildViewHolder(view);
            case BUTTON_TYPE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_button, parent, false);
                return new ButtonChildViewHolder(view);
            default:
                throw new IllegalArgumentException("Invalid viewType");
        }
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int flatPosition,
                                      ExpandableGroup group, int childIndex) {
        // The base adapter gives the type for this flat position and resolves child positions
        // through getChildViewType, so it matches the holder created for the row.
        int childViewType = getItemViewType(flatPosition);

        // The group's item list includes any appended button row, so childIndex counts that row as
        // well.
        ListBean item = ((ParentData) group).getItems().get(childIndex);
        switch (childViewType) {
            case TEXT_VIEW_TYPE:
                TextChildViewHolder textChildViewHolder = (TextChildViewHolder) holder;
                textChildViewHolder.listItemUserName.setText(item.Name);
                // Masks the ID card number, keeping characters 0-3 and 14-17. An 18-character
                // number becomes first four + ten stars + last four. A shorter IdCard keeps its
                // first and last four characters when longer than 8, otherwise only stars are shown.
                if (item.IdCard.length() >= 18) {
                    textChildViewHolder.childTextIDCard.setText(item.IdCard.substring(0, 4) + "**********" + item.IdCard.substring(14, 18));
                } else if (item.IdCard.length() > 8) {
                    textChildViewHolder.childTextIDCard.setText(item.IdCard.substring(0, 4) + "**********" + item.IdCard.substring(item.IdCard.length() - 4));
                } else {
                    textChildViewHolder.childTextIDCard.setText("**********");
                }
                textChildViewHolder.childTextPhone.setText(item.Phone);
                textChildViewHolder.childTextState.setText(item.StatusDesc);
                break;
            case BUTTON_TYPE:
                ButtonChildViewHolder buttonChildViewHolder = (ButtonChildViewHolder) holder;
                // The tag is the reservation guid that the activity stored in buttonTag; onClick
                // reads it back with toString.
                buttonChildViewHolder.listItemButton.setTag(item.buttonTag);
                // The adapter itself is the listener for every button, so one onClick serves all
                // rows.
                buttonChildViewHolder.listItemButton.setOnClickListener(this);
                break;
            default:
                throw new IllegalArgumentException("Invalid viewType");
        }
    }

    /**
     * Shows the group title, which is the visit date set by the activity. It also sets the arrow
     * from the stored expanded state so a recycled header does not keep a stale rotation.
     */
    @Override
    public void onBindGroupViewHolder(ParentViewHolder holder, int flatPosition,
                                      ExpandableGroup group) {
        holder.parentName.setText(group.getTitle());
        holder.setExpandArrow(((ParentData) group).isExpanded);
    }

    /**
     * The base adapter routes view types through isGroup and isChild, so both child types must
     * return true here.
     */
    @Override
    public boolean isChild(int viewType) {
        return viewType == TEXT_VIEW_TYPE || viewType == BUTTON_TYPE;
    }

    @Override
    public int getChildViewType(int flatPosition, ExpandableGroup group, int childIndex) {
        if (((ParentData) group).getItems().get(childIndex).isButton) {
            return BUTTON_TYPE;
        }
        return TEXT_VIEW_TYPE;
    }

    /**
     * Group headers are expected to carry view type 2.
     */
    @Override
    public boolean isGroup(int viewType) {
        return viewType == 2;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, a tap on a button row does nothing.
        if (childOnClickListener != null) {
            childOnClickListener.childOnClick(v.getTag().toString());
        }
    }

    /**
     * Package-private callback that receives the guid of a tapped button row;
     * HireAudioGuideActivity implements it.
     */
    interface ChildOnClickListener {
        void childOnClick(String guid);
    }
}
