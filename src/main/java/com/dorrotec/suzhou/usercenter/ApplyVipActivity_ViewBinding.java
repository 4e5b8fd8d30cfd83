/*
 * Wires the views of the VIP application screen into ApplyVipActivity's fields and sends taps on
 * four of them to its single onViewClicked handler. The two-argument constructor looks up every
 * view under the given root. The one-argument form uses the activity window's decor view as that
 * root. unbind reverses the work. Views that carry a click listener are also kept in this object's
 * own fields, so unbind can still reach them after the activity's fields are cleared.
 */
package com.dorrotec.suzhou.usercenter;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrotec.suzhou.R;

public class ApplyVipActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled first thing in unbind, so a second unbind call finds null
   * and throws instead of clearing twice.
   */
  private ApplyVipActivity target;

  /**
   * Kept only so unbind can remove this view's click listener; the other three View fields below
   * serve the same purpose.
   */
  private View view2131296443;

  private View view2131296736;

  private View view2131296337;

  private View view2131296320;

  /**
   * Searches the whole window, so every bound id must exist somewhere in the activity's content by
   * the time this runs.
   */
  public ApplyVipActivity_ViewBinding(ApplyVipActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each Utils.findRequired call fails with an error naming the field or method in its description
   * string when the id is absent or the view has the wrong type. A layout change that drops or
   * retypes one of these views therefore breaks at bind time, not later.
   */
  public ApplyVipActivity_ViewBinding(final ApplyVipActivity target, View source) {
    this.target = target;

    View view;
    target.actionbarText = Utils.findRequiredViewAsType(source, R.id.actionbar_text, "field 'actionbarText'", TextView.class);
    target.userNameEditText = Utils.findRequiredViewAsType(source, R.id.user_name_editText, "field 'userNameEditText'", EditText.class);
    // A view that is both a field and a click target is found once, cast to the field's type,
    // stored for unbind and then given its listener.
    view = Utils.findRequiredView(source, R.id.birthday_textView, "field 'birthdayTextView' and method 'onViewClicked'");
    target.birthdayTextView = Utils.castView(view, R.id.birthday_textView, "field 'birthdayTextView'", TextView.class);
    view2131296443 = view;
    // The listener passes the tapped view on, so the one handler can switch on its id;
    // DebouncingOnClickListener ignores taps that follow too closely on an accepted one, so a fast
    // double tap is handled once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sex_textView, "field 'sexTextView' and method 'onViewClicked'");
    target.sexTextView = Utils.castView(view, R.id.sex_textView, "field 'sexTextView'", TextView.class);
    view2131296736 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.idCardEditText = Utils.findRequiredViewAsType(source, R.id.id_card_editText, "field 'idCardEditText'", EditText.class);
    target.jobEditText = Utils.findRequiredViewAsType(source, R.id.job_editText, "field 'jobEditText'", EditText.class);
    target.getBookWaySpinner = Utils.findRequiredViewAsType(source, R.id.get_book_way_spinner, "field 'getBookWaySpinner'", Spinner.class);
    target.vipLevelSpinner = Utils.findRequiredViewAsType(source, R.id.vip_level_spinner, "field 'vipLevelSpinner'", Spinner.class);
    target.telephoneEditText = Utils.findRequiredViewAsType(source, R.id.telephone_editText, "field 'telephoneEditText'", EditText.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.email_editText, "field 'emailEditText'", EditText.class);
    target.addressEditText = Utils.findRequiredViewAsType(source, R.id.address_editText, "field 'addressEditText'", EditText.class);
    target.zipCodeEditText = Utils.findRequiredViewAsType(source, R.id.zip_code_editText, "field 'zipCodeEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.commit, "field 'commitButton' and method 'onViewClicked'");
    target.commitButton = Utils.castView(view, R.id.commit, "field 'commitButton'", TextView.class);
    view2131296337 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.cardTypeSpinner = Utils.findRequiredViewAsType(source, R.id.card_type_spinner, "field 'cardTypeSpinner'", Spinner.class);
    // The back button gets a listener but has no activity field, so only view2131296320 holds it.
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
    ApplyVipActivity target = this.target;
    // Throws on a second call, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionbarText = null;
    target.userNameEditText = null;
    target.birthdayTextView = null;
    target.sexTextView = null;
    target.idCardEditText = null;
    target.jobEditText = null;
    target.getBookWaySpinner = null;
    target.vipLevelSpinner = null;
    target.telephoneEditText = null;
    target.emailEditText = null;
    target.addressEditText = null;
    target.zipCodeEditText = null;
    target.commitButton = null;
    target.cardTypeSpinner = null;

    // The listeners are removed so these views no longer hold anonymous objects that reference the
    // activity.
    view2131296443.setOnClickListener(null);
    view2131296443 = null;
    view2131296736.setOnClickListener(null);
    view2131296736 = null;
    view2131296337.setOnClickListener(null);
    view2131296337 = null;
    view2131296320.setOnClickListener(null);
    view2131296320 = null;
  }
}
