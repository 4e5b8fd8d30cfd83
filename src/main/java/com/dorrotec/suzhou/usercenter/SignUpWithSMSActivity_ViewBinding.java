/*
 * Binds the SMS sign-up screen's views to SignUpWithSMSActivity's fields and sends taps on the
 * resend, back and commit views to its onViewClicked. The root is either the given view or the
 * activity window's decor view. unbind clears the seven fields and detaches the three listeners
 * kept here.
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

public class SignUpWithSMSActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, so any later unbind call throws.
   */
  private SignUpWithSMSActivity target;

  private View view2131296736;

  private View view2131296320;

  private View view2131296337;

  /**
   * Searches the whole window, so each bound id must exist in the activity's content once it is
   * set.
   */
  public SignUpWithSMSActivity_ViewBinding(SignUpWithSMSActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SignUpWithSMSActivity_ViewBinding(final SignUpWithSMSActivity target, View source) {
    this.target = target;

    View view;
    target.actionbarText = Utils.findRequiredViewAsType(source, R.id.actionbar_text, "field 'actionbarText'", TextView.class);
    target.telTextView = Utils.findRequiredViewAsType(source, R.id.tel_textView, "field 'telTextView'", TextView.class);
    target.smsCodEditText = Utils.findRequiredViewAsType(source, R.id.sms_cod_editText, "field 'smsCodEditText'", EditText.class);
    // The resend button is both a field and a click target: it is found once, cast to Button and
    // given the listener, and the activity later enables and disables this same view.
    view = Utils.findRequiredView(source, R.id.resend_button, "field 'resendButton' and method 'onViewClicked'");
    target.resendButton = Utils.castView(view, R.id.resend_button, "field 'resendButton'", Button.class);
    view2131296736 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.password_editText, "field 'passwordEditText'", EditText.class);
    target.confirmPasswordEditText = Utils.findRequiredViewAsType(source, R.id.confirm_password_editText, "field 'confirmPasswordEditText'", EditText.class);
    target.usernameEditText = Utils.findRequiredViewAsType(source, R.id.username_editText, "field 'usernameEditText'", EditText.class);
    // Back and commit are click targets only, with no activity field, so just this object holds
    // them for unbind.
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
    SignUpWithSMSActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionbarText = null;
    target.telTextView = null;
    target.smsCodEditText = null;
    target.resendButton = null;
    target.passwordEditText = null;
    target.confirmPasswordEditText = null;
    target.usernameEditText = null;

    // The listeners are detached through the views kept here, because the activity's fields have
    // already been set to null above.
    view2131296736.setOnClickListener(null);
    view2131296736 = null;
    view2131296320.setOnClickListener(null);
    view2131296320 = null;
    view2131296337.setOnClickListener(null);
    view2131296337 = null;
  }
}
