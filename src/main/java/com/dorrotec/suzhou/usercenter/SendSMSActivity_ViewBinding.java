/*
 * Wires SendSMSActivity's annotated fields and click method to views found under source, and
 * undoes that wiring in unbind. The constructor assigns each field from a required lookup. It also
 * attaches debounced click listeners to the send button and the back button; both forward to
 * onViewClicked, which tells them apart by id. The two view fields hold those clickable views so
 * that unbind can detach their listeners after clearing the activity's fields.
 */
package com.dorrotec.suzhou.usercenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.SwipeCaptchaView;

public class SendSMSActivity_ViewBinding<T extends SendSMSActivity> implements Unbinder {
  /**
   * Cleared to null by unbind, which is how a second unbind call is detected.
   */
  protected T target;

  private View view2131624219;

  private View view2131624032;

  @UiThread
  public SendSMSActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.actionbarText = Utils.findRequiredViewAsType(source, R.id.actionbar_text, "field 'actionbarText'", TextView.class);
    target.telEditText = Utils.findRequiredViewAsType(source, R.id.tel_editText, "field 'telEditText'", EditText.class);
    target.swipeCaptchaView = Utils.findRequiredViewAsType(source, R.id.swipeCaptchaView, "field 'swipeCaptchaView'", SwipeCaptchaView.class);
    target.dragBar = Utils.findRequiredViewAsType(source, R.id.dragBar, "field 'dragBar'", SeekBar.class);
    // Looked up untyped first because this view serves both the sendSmsButton field and the click
    // binding; castView then checks that it is a Button.
    view = Utils.findRequiredView(source, R.id.send_sms_button, "field 'sendSmsButton' and method 'onViewClicked'");
    target.sendSmsButton = Utils.castView(view, R.id.send_sms_button, "field 'sendSmsButton'", Button.class);
    view2131624219 = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a rapid double
    // tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tipsTextView = Utils.findRequiredViewAsType(source, R.id.tips_textView, "field 'tipsTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.actionbar_back, "method 'onViewClicked'");
    view2131624032 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.actionbarText = null;
    target.telEditText = null;
    target.swipeCaptchaView = null;
    target.dragBar = null;
    target.sendSmsButton = null;
    target.tipsTextView = null;

    // Listeners are removed through the stored views because the activity's fields no longer
    // reference them after the lines above.
    view2131624219.setOnClickListener(null);
    view2131624219 = null;
    view2131624032.setOnClickListener(null);
    view2131624032 = null;

    this.target = null;
  }
}
