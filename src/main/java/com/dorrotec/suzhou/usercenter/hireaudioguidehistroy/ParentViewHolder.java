/*
 * Group header holder that shows the title and an arrow whose rotation follows the expanded state.
 * The library calls expand and collapse when the group is toggled, and these animate the arrow;
 * setExpandArrow sets the rotation directly when the header is bound.
 */
package com.dorrotec.suzhou.usercenter.hireaudioguidehistroy;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotec.suzhou.R;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class ParentViewHolder extends GroupViewHolder {

    public ParentViewHolder(View itemView) {
        super(itemView);
        parentName = (TextView) itemView.findViewById(R.id.list_item_parent_name);
        arrow = (ImageView) itemView.findViewById(R.id.list_item_parent_arrow);
    }

    public TextView parentName;
    public ImageView arrow;


    /**
     * 180 degrees means expanded; 360 degrees looks the same as 0 and means collapsed, matching
     * where the two animations end.
     */
    public void setExpandArrow(boolean isExpanded) {
        if (isExpanded) {
            arrow.setRotation(180f);
        } else {
            arrow.setRotation(360f);
        }
    }

    @Override
    public void expand() {
        animateExpand();
    }

    @Override
    public void collapse() {
        animateCollapse();
    }

    /**
     * Rotates from 360 to 180 degrees about the arrow's centre over 300 ms; fill-after keeps the
     * final angle once the animation ends.
     */
    private void animateExpand() {
        RotateAnimation rotate =
                new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        arrow.setAnimation(rotate);
    }

    private void animateCollapse() {
        RotateAnimation rotate =
                new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        arrow.setAnimation(rotate);
    }
}
