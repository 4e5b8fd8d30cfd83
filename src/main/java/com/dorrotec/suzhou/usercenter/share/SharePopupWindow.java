/*
 * Builds a full-width bottom sheet whose grid lists the labels from the share_targets array. A tap
 * on a label goes straight to the caller's listener with its position. The cancel button only
 * dismisses the sheet, and choosing a target does not close it here.
 */
package com.dorrotec.suzhou.usercenter.share;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.dorrotec.suzhou.R;

/**
 * Bottom sheet with the share targets; positions 0 QQ, 1 Weibo, 2 WeChat chat, 3 WeChat Moments.
 */
public class SharePopupWindow extends PopupWindow {

    public SharePopupWindow(Context context, AdapterView.OnItemClickListener itemClickListener) {
        // The final true makes the window focusable, so it takes key input and the back key
        // dismisses it.
        super(LayoutInflater.from(context).inflate(R.layout.share_popup_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        GridView grid = (GridView) view.findViewById(R.id.share_grid);
        grid.setAdapter(new ArrayAdapter<>(context, R.layout.share_popup_item,
                context.getResources().getStringArray(R.array.share_targets)));
        grid.setOnItemClickListener(itemClickListener);
        view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A background drawable is set along with outside touch so that a tap outside the sheet
        // closes it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xfff2f2f2));
    }
}
