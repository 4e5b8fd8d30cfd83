/*
 * Connects FindPassWordActivity's fields to views of its layout and its button clicks to
 * onViewClicked. The constructor looks up each view in the source view and fails at once if a
 * required one is missing or of the wrong type. It also sets a DebouncingOnClickListener on the
 * resend, back and commit views. unbind reverses all of this and may run only once.
 */
package com.dorrotec.suzhou.usercenter;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrotec.suzhou.R;

/**
 * Binds the views of FindPassWordActivity and sends the back, resend and commit clicks to
 * onViewClicked; written by hand in the form of the other bindings (no annotation processor).
 */
public class FindPassWordActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks the binding as already released.
   */
  private FindPassWordActivity target;

  /**
   * The three click views are kept so unbind can remove their listeners.
   */
  private View view2131296320;

  private View view2131296736;

  private View view2131296337;

  public FindPassWordActivity_ViewBinding(FindPassWordActivity target) {
    // Without a given source view, the activity's window decor view is searched, so setContentView
    // must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public FindPassWordActivity_ViewBinding(final FindPassWordActivity target, View source) {
    this.target = target;

    View view;
    target.actionbarText = Utils.findRequiredViewAsType(source, R.id.actionbar_text, "field 'actionbarText'", TextView.class);
    target.telTextView = Utils.findRequiredViewAsType(source, R.id.tel_textView, "field 'telTextView'", TextView.class);
    target.smsCodEditText = Utils.findRequiredViewAsType(source, R.id.sms_cod_editText, "field 'smsCodEditText'", EditText.class);
    // The resend view is both a field and a click target, so it is found once, cast and kept for
    // unbind.
    view = Utils.findRequiredView(source, R.id.resend_button, "field 'resendButton' and method 'onViewClicked'");
    target.resendButton = Utils.castView(view, R.id.resend_button, "field 'resendButton'", Button.class);
    view2131296736 = view;
    // DebouncingOnClickListener passes clicks to doClick but drops one that follows another too
    // quickly, so a fast double tap reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.password_editText, "field 'passwordEditText'", EditText.class);
    target.confirmPasswordEditText = Utils.findRequiredViewAsType(source, R.id.confirm_password_editText, "field 'confirmPasswordEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.actionbar_back, "method 'onViewClicked'");
    view2131296320 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.commit_button, "method 'onViewClicked'");
    view2131296337 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FindPassWordActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionbarText = null;
    target.telTextView = null;
    target.smsCodEditText = null;
    target.resendButton = null;
    target.passwordEditText = null;
    target.confirmPasswordEditText = null;

    view2131296736.setOnClickListener(null);
    view2131296736 = null;
    view2131296320.setOnClickListener(null);
    view2131296320 = null;
    view2131296337.setOnClickListener(null);
    view2131296337 = null;
  }
}
