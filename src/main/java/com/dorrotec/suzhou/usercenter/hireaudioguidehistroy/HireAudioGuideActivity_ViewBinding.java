/*
 * Connects HireAudioGuideActivity's annotated fields and its back-button click to the views of its
 * layout, and unbind undoes the connection. The one-argument constructor looks views up in the
 * window's decor view, so it must run after setContentView.
 */
package com.dorrotec.suzhou.usercenter.hireaudioguidehistroy;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrotec.suzhou.R;

public class HireAudioGuideActivity_ViewBinding implements Unbinder {
  private HireAudioGuideActivity target;

  private View actionbarBackView;

  public HireAudioGuideActivity_ViewBinding(HireAudioGuideActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HireAudioGuideActivity_ViewBinding(final HireAudioGuideActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the field if the id is missing or the view has
    // another type.
    target.actionbarText = Utils.findRequiredViewAsType(source, R.id.actionbar_text, "field 'actionbarText'", TextView.class);
    target.hireAudioGuideListView = Utils.findRequiredViewAsType(source, R.id.hire_audio_guide_listView, "field 'hireAudioGuideListView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.actionbar_back, "method 'onViewClicked'");
    actionbarBackView = view;
    // The debouncing listener ignores clicks that follow too quickly after one it has already
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    HireAudioGuideActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionbarText = null;
    target.hireAudioGuideListView = null;

    actionbarBackView.setOnClickListener(null);
    actionbarBackView = null;
  }
}
