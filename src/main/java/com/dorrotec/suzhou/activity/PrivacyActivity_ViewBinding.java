/*
 * Generated ButterKnife binder for PrivacyActivity. It looks up the three bound fields in a root
 * view and routes the back, disagree and agree views to onViewClicked through debouncing
 * listeners. unbind clears the fields and listeners and may run only once.
 */
package com.dorrotec.suzhou.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrotec.suzhou.R;

public class PrivacyActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private PrivacyActivity target;

  /**
   * The clickable views are kept so unbind can detach their listeners.
   */
  private View actionbarBackView;
  private View disagreeTextView;
  private View agreeTextView;

  public PrivacyActivity_ViewBinding(PrivacyActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public PrivacyActivity_ViewBinding(final PrivacyActivity target, View source) {
    this.target = target;

    // Each required lookup fails with an exception if the id is missing or the view is not of the
    // expected type.
    target.actionbarText = Utils.findRequiredViewAsType(source, R.id.actionbar_text, "field 'actionbarText'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.webViewProgressBar = Utils.findRequiredViewAsType(source, R.id.webView_progressBar, "field 'webViewProgressBar'", ProgressBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.actionbar_back, "method 'onViewClicked'");
    actionbarBackView = view;
    // Debouncing ignores a further click that arrives before the previous one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.disagree_textView, "method 'onViewClicked'");
    disagreeTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.agree_textView, "method 'onViewClicked'");
    agreeTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PrivacyActivity target = this.target;
    // A second unbind call throws instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionbarText = null;
    target.webView = null;
    target.webViewProgressBar = null;

    actionbarBackView.setOnClickListener(null);
    actionbarBackView = null;
    disagreeTextView.setOnClickListener(null);
    disagreeTextView = null;
    agreeTextView.setOnClickListener(null);
    agreeTextView = null;
  }
}
