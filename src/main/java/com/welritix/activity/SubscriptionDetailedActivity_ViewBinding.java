/*
 * Finds the progress bar and the payment form in the activity's view tree and assigns them to its
 * fields; unbind clears both fields again.
 */
package com.welritix.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welritix.R;

public class SubscriptionDetailedActivity_ViewBinding implements Unbinder {
  private SubscriptionDetailedActivity target;

  /**
   * Without a given source view, lookup searches the window's decor view, so it only works after
   * setContentView.
   */
  public SubscriptionDetailedActivity_ViewBinding(SubscriptionDetailedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SubscriptionDetailedActivity_ViewBinding(SubscriptionDetailedActivity target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.payment_progress, "field 'progressBar'", ProgressBar.class);
    target.paymentForm = Utils.findRequiredViewAsType(source, R.id.payment_form, "field 'paymentForm'", ScrollView.class);
  }

  @Override
  public void unbind() {
    SubscriptionDetailedActivity target = this.target;
    // unbind can run once; a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.paymentForm = null;
  }
}
