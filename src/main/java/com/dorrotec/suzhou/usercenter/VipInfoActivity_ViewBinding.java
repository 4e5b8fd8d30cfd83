/*
 * Binds VipInfoActivity's ten view fields from its layout, and sends clicks on the pay,
 * bind-family and back buttons through debounced listeners to onViewClicked, which picks the
 * action by view id. The fields must be bound before the activity's onCreate code uses them.
 * unbind clears both the fields and the three listeners.
 */
package com.dorrotec.suzhou.usercenter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrotec.suzhou.R;

public class VipInfoActivity_ViewBinding implements Unbinder {
  private VipInfoActivity target;

  private View view2131296320;

  private View view2131296404;

  private View view2131296716;

  /**
   * Uses the window's decor view as the search root, which holds the views once setContentView has
   * run.
   */
  public VipInfoActivity_ViewBinding(VipInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VipInfoActivity_ViewBinding(final VipInfoActivity target, View source) {
    this.target = target;

    View view;
    target.actionbarText = Utils.findRequiredViewAsType(source, R.id.actionbar_text, "field 'actionbarText'", TextView.class);
    target.vipLevel = Utils.findRequiredViewAsType(source, R.id.vipLevel, "field 'vipLevel'", TextView.class);
    target.vipState = Utils.findRequiredViewAsType(source, R.id.vipState, "field 'vipState'", TextView.class);
    target.vipTime = Utils.findRequiredViewAsType(source, R.id.vipTime, "field 'vipTime'", TextView.class);
    target.vipQRCode = Utils.findRequiredViewAsType(source, R.id.vipQRCode, "field 'vipQRCode'", ImageView.class);
    target.freeTimes = Utils.findRequiredViewAsType(source, R.id.freeTimes, "field 'freeTimes'", TextView.class);
    // payButton is both a field and a click source, so the view is found once, cast to Button for
    // the field and kept in view2131296716 for unbinding.
    view = Utils.findRequiredView(source, R.id.payButton, "field 'payButton' and method 'onViewClicked'");
    target.payButton = Utils.castView(view, R.id.payButton, "field 'payButton'", Button.class);
    view2131296716 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.vipNumTextView = Utils.findRequiredViewAsType(source, R.id.vip_num_textView, "field 'vipNumTextView'", TextView.class);
    target.vipCardImageView = Utils.findRequiredViewAsType(source, R.id.vip_card_imageView, "field 'vipCardImageView'", ImageView.class);
    // Follows the payButton pattern: one lookup serves both the bindFamilyButton field and its
    // listener.
    view = Utils.findRequiredView(source, R.id.bindFamilyButton, "field 'bindFamilyButton' and method 'onViewClicked'");
    target.bindFamilyButton = Utils.castView(view, R.id.bindFamilyButton, "field 'bindFamilyButton'", Button.class);
    view2131296404 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The back button has no field; only its listener reference is kept.
    view = Utils.findRequiredView(source, R.id.actionbar_back, "method 'onViewClicked'");
    view2131296320 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    VipInfoActivity target = this.target;
    // The target is cleared before the views, so calling unbind twice throws instead of touching
    // null references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionbarText = null;
    target.vipLevel = null;
    target.vipState = null;
    target.vipTime = null;
    target.vipQRCode = null;
    target.freeTimes = null;
    target.payButton = null;
    target.vipNumTextView = null;
    target.vipCardImageView = null;
    target.bindFamilyButton = null;

    // Removing each listener drops the view's reference, through the anonymous class, to the
    // activity.
    view2131296716.setOnClickListener(null);
    view2131296716 = null;
    view2131296404.setOnClickListener(null);
    view2131296404 = null;
    view2131296320.setOnClickListener(null);
    view2131296320 = null;
  }
}
