/*
 * Callback that receives a clicked view with its Exhibit item.
 */
package com.dorrotec.suzhou.exhibition;

import android.view.View;

public interface OnRecyclerViewItemClickListener<T extends Exhibit> {
    public void onItemClick(View view,T exhibit);
}
