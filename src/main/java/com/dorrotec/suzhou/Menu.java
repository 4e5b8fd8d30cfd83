/*
 * A focusable popup, two thirds of the screen wide and full height, inflated from main_side_menu.
 * It listens to the four entry views and hands each tap's view id to the MainActivity that created
 * it. Touches outside the popup close it.
 */
package com.dorrotec.suzhou;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Side menu of MainActivity, shown over its left part; each entry is reported to the activity
 * through MenuClickListener.menuClick with the entry's view id.
 */
public class Menu extends PopupWindow implements View.OnClickListener {

    public interface MenuClickListener {
        void menuClick(int viewId);
    }

    private static final int[] ENTRIES = {R.id.menu_homepage, R.id.menu_collection, R.id.menu_exhibtion, R.id.menu_activity};

    private final MenuClickListener listener;

    public Menu(MainActivity activity) {
        // The width is two thirds of the display width, e.g. 720 pixels give 480; the last
        // argument makes the popup focusable.
        super(LayoutInflater.from(activity).inflate(R.layout.main_side_menu, null),
                activity.getResources().getDisplayMetrics().widthPixels * 2 / 3, ViewGroup.LayoutParams.MATCH_PARENT, true);
        listener = activity;
        // Every entry shares this one listener, and the activity tells them apart by view id.
        for (int id : ENTRIES)
            getContentView().findViewById(id).setOnClickListener(this);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xff333333));
    }

    @Override
    public void onClick(View view) {
        listener.menuClick(view.getId());
    }
}
