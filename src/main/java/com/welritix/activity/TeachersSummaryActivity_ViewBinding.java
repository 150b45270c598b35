/*
 * Binds TeachersSummaryActivity's seven view fields by looking up each id in a root view and
 * casting it to the field's type, then clears them again on unbind. The one-argument constructor
 * uses the activity window's decor view as that root, so setContentView must already have run.
 */
package com.welritix.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welritix.R;
import com.welritix.views.MyFontTextView;

public class TeachersSummaryActivity_ViewBinding implements Unbinder {
  private TeachersSummaryActivity target;

  public TeachersSummaryActivity_ViewBinding(TeachersSummaryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TeachersSummaryActivity_ViewBinding(TeachersSummaryActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails, naming the quoted field, if the id is missing or the view has
    // another type.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.payment_progress, "field 'progressBar'", ProgressBar.class);
    target.paymentForm = Utils.findRequiredViewAsType(source, R.id.payment_form, "field 'paymentForm'", ScrollView.class);
    target.teachersName = Utils.findRequiredViewAsType(source, R.id.teachers_name, "field 'teachersName'", MyFontTextView.class);
    target.teachersEmail = Utils.findRequiredViewAsType(source, R.id.teachers_email, "field 'teachersEmail'", MyFontTextView.class);
    target.amountPaid = Utils.findRequiredViewAsType(source, R.id.amount_paid, "field 'amountPaid'", MyFontTextView.class);
    target.amountUnPaid = Utils.findRequiredViewAsType(source, R.id.amount_unpaid, "field 'amountUnPaid'", MyFontTextView.class);
    target.amountTotal = Utils.findRequiredViewAsType(source, R.id.amount_total, "field 'amountTotal'", MyFontTextView.class);
  }

  @Override
  public void unbind() {
    TeachersSummaryActivity target = this.target;
    // unbind works once: the target is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.paymentForm = null;
    target.teachersName = null;
    target.teachersEmail = null;
    target.amountPaid = null;
    target.amountUnPaid = null;
    target.amountTotal = null;
  }
}
