/*
 * Wires VipBindFamilyActivity to its layout. The constructor looks up the title text and the
 * member container into the activity's fields, and routes clicks on the back and add-member
 * buttons to the activity's onViewClicked. unbind reverses all of this and may run only once per
 * binding.
 */
package com.dorrotec.suzhou.usercenter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrotec.suzhou.R;

public class VipBindFamilyActivity_ViewBinding implements Unbinder {
  private VipBindFamilyActivity target;

  private View view2131296320;

  private View view2131296353;

  /**
   * Binds against the window's decor view, so the activity's content view must already be set
   * before this runs.
   */
  public VipBindFamilyActivity_ViewBinding(VipBindFamilyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if the id is missing from source or the view has the wrong type, so a
   * layout without these views fails here rather than later.
   */
  public VipBindFamilyActivity_ViewBinding(final VipBindFamilyActivity target, View source) {
    this.target = target;

    View view;
    target.actionbarText = Utils.findRequiredViewAsType(source, R.id.actionbar_text, "field 'actionbarText'", TextView.class);
    target.familyMemberContainer = Utils.findRequiredViewAsType(source, R.id.family_member_container, "field 'familyMemberContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.actionbar_back, "method 'onViewClicked'");
    view2131296320 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_family_member_btn, "method 'onViewClicked'");
    view2131296353 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    VipBindFamilyActivity target = this.target;
    // Clearing target first makes a second unbind call fail with this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionbarText = null;
    target.familyMemberContainer = null;

    // Detaching the listeners drops the anonymous classes' reference to the activity.
    view2131296320.setOnClickListener(null);
    view2131296320 = null;
    view2131296353.setOnClickListener(null);
    view2131296353 = null;
  }
}
