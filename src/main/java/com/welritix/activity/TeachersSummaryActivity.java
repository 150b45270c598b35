/*
 * Loads one teacher's payment summary from the API and shows the name, email and paid, unpaid and
 * total amounts in a form that stays hidden behind a spinner until the reply arrives. onCreate
 * binds the views with ButterKnife and builds the service before the request, since the callback
 * writes straight into those views. Every outcome but success closes the screen, and 401 or 422
 * also delete the saved token and log the user out.
 */
package com.welritix.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welritix.MyApplication;
import com.welritix.R;
import com.welritix.model.TeachersSummary;
import com.welritix.network.ApiService;
import com.welritix.network.RetrofitBuilder;
import com.welritix.network.TokenManager;
import com.welritix.util.Utils;
import com.welritix.views.MyFontTextView;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeachersSummaryActivity extends AppCompatActivity {
    private static final String TAG = "TeachersSummaryActivity";

    @BindView(R.id.payment_progress)
    ProgressBar progressBar;
    @BindView(R.id.payment_form)
    ScrollView paymentForm;
    @BindView(R.id.teachers_name)
    MyFontTextView teachersName;
    @BindView(R.id.teachers_email)
    MyFontTextView teachersEmail;
    @BindView(R.id.amount_paid)
    MyFontTextView amountPaid;
    @BindView(R.id.amount_unpaid)
    MyFontTextView amountUnPaid;
    @BindView(R.id.amount_total)
    MyFontTextView amountTotal;

    ApiService service;
    TokenManager tokenManager;
    Call<TeachersSummary> call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teachers_summary);
        ButterKnife.bind(this);

        tokenManager = TokenManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE));
        service = RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager);
        getTeachersSummary();
    }

    /**
     * Shows the spinner first; a successful reply hides it and fills the form.
     */
    public void getTeachersSummary() {
        showProgress(true);
        call = service.getTeachersSummary();

        call.enqueue(new Callback<TeachersSummary>() {
            @Override
            public void onResponse(Call<TeachersSummary> call, final Response<TeachersSummary> response) {

                if (response.isSuccessful()) {

                    showProgress(false);

                    teachersName.setText(response.body().getTeachersObj().getTeachersName());
                    teachersEmail.setText(response.body().getTeachersObj().getTeachersEmail());
                    // Each amount is rounded to the nearest whole number and printed with
                    // grouping. For example, 12345.6 becomes 12,346 where the locale groups with
                    // commas.
                    amountPaid.setText(String.format("%,d",(int)Math.round(response.body().getPaidPayment().getAmount().doubleValue())));
                    amountUnPaid.setText(String.format("%,d", (int)Math.round(response.body().getUnPaidPayment().getAmount().doubleValue())));
                    amountTotal.setText(String.format("%,d",(int) Math.round(response.body().getTotalPayment().getAmount().doubleValue())));

                } else if (response.code() == 501) {
                    handleCustomApiError(response.errorBody());
                    finish();
                } else if (response.code() == 401) {

                    handleAuthApiError();
                    finish();

                } else if (response.code() == 422) {

                    handleAuthApiError();
                    finish();

                } else if (response.code() == 404) {

                    // A 404 closes the screen with no message.
                    finish();
                } else {
                    MyApplication.toastError(Utils.errorMessage(response));
                    finish();
                }
            }

            @Override
            public void onFailure(Call<TeachersSummary> call, Throwable t) {

                // A network or parsing failure closes the screen after a fixed toast.
                MyApplication.toastError("Failed to Get Teachers Summary");
                showProgress(false);
                finish();
            }
        });

    }


    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // The form and the spinner fade in opposite directions, each with its visibility set
            // at once and again when its fade ends.
            paymentForm.setVisibility(show ? View.GONE : View.VISIBLE);
            paymentForm.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    paymentForm.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            progressBar.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            paymentForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * The token is deleted before the session manager logs the user out.
     */
    private void handleAuthApiError() {
        tokenManager.deleteToken();
        MyApplication.getSessionManager().logoutUser();
    }

    /**
     * Ignores the error body and only closes the screen.
     */
    private void handleCustomApiError(ResponseBody errorsObject) {
        finish();
    }
}
