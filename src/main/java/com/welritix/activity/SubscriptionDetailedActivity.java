/*
 * Shows one subscription, looked up by the code passed in the SUBSCRIPTIONCODE extra, and lets the
 * user cancel it or pay for it by M-Pesa or TigoPesa. onCreate wires the views and the payment
 * list, then checkSubscriptionStatus fetches the record, and onResume fetches it again; each
 * successful reply fills the views through setLayout. Tapping a payment row opens a bottom sheet
 * that reads a phone number and calls payByMpesa or payByTigopesa; TigoPesa continues in
 * WebActivity, whose result starts another status check. Each request is kept in a Call field so
 * onDestroy can cancel it, and paid or cancelled outcomes go back to the caller through setResult
 * before finish.
 */
package com.welritix.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.welritix.MyApplication;
import com.welritix.R;
import com.welritix.adapter.PaymentOptionsAdapter;
import com.welritix.entities.CancelSubscription;
import com.welritix.entities.CustomApiError;
import com.welritix.entities.TigopesaResponse;
import com.welritix.model.Payment;
import com.welritix.model.Subscription;
import com.welritix.network.ApiService;
import com.welritix.network.RetrofitBuilder;
import com.welritix.network.TokenManager;
import com.welritix.util.Utils;
import com.welritix.views.MyFontTextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the PaymentOptionsAdapter listener, so a tap on a row of the payment list comes back
 * to onPaymentRowClicked with that row's position.
 */
public class SubscriptionDetailedActivity extends AppCompatActivity implements PaymentOptionsAdapter.MobilePaymentAdapterListener {

    private static final String TAG = "SubDetailActivity";
    /**
     * Both are created once in onCreate; every request in this class goes through service, which
     * is built with this token manager.
     */
    TokenManager tokenManager;
    ApiService service;

    /**
     * Request code for the WebActivity launch in payByTigopesa; onActivityResult acts only on
     * results that carry this code.
     */
    private static final int PAY_BY_TIGOPESA_INTENT = 9200;
    /**
     * Each Call field keeps only the latest request of its kind, so onDestroy can cancel it;
     * starting a new request replaces the reference without cancelling the earlier call.
     */
    Call<Payment> mpesaApiCall;
    PaymentOptionsAdapter adapter;
    Call<TigopesaResponse> tigoPesaApiCall;

    /**
     * Read from the intent in onCreate and sent unchanged with every fetch, payment and cancel
     * request.
     */
    private String subCodeStr;
    /**
     * Stays null until the first getSubscription reply arrives. Cancel, pay and the TigoPesa
     * result send subCodeStr, the code this screen was opened with, so they work before that reply.
     */
    public Subscription subscription;
    /**
     * nf and df are the same object: the default-locale NumberFormat cast to DecimalFormat and
     * given the pattern #,##0, so a price of 12500 prints as 12,500 in an English locale.
     */
    NumberFormat nf;
    DecimalFormat df;
    Call<Subscription> getSubscriptionApiCall;

    /**
     * Filled by ButterKnife.bind in onCreate through the generated binding class; showProgress
     * swaps this bar with paymentForm.
     */
    @BindView(R.id.payment_progress)
    ProgressBar progressBar;
    @BindView(R.id.payment_form)
    ScrollView paymentForm;


    private Toolbar toolbar;

    /**
     * Two button rows; setLayout shows exactly one of them for each of the statuses active,
     * pending and expired.
     */
    private LinearLayout llActive, llPending;

    private TextView feedId, title, amount, duration, start_date, end_date, payment_status, status, createdAtDate;
    Call<CancelSubscription> cancelSubscriptionApiCall;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_detailed);
        // Binding has to follow setContentView, because progressBar and paymentForm must exist
        // before checkSubscriptionStatus calls showProgress at the end of onCreate.
        ButterKnife.bind(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The token is kept in the private prefs store, and the same manager is later cleared by
        // handleAuthApiError.
        tokenManager = TokenManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE));
        service = RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager);

        // NumberFormat.getInstance uses the default locale, so the grouping separator in formatted
        // prices follows the device settings.
        nf = NumberFormat.getInstance();
        df = (DecimalFormat) nf;
        df.applyPattern("#,##0");

        //Set the toolbar title
        getSupportActionBar().setTitle("Subscription details");

        //main linear layout views
        llActive = findViewById(R.id.btn_ll_bg);
        llPending = findViewById(R.id.btn_ll);

        //find other views
        feedId = findViewById(R.id.feed_id);
        title = findViewById(R.id.title);

        amount = findViewById(R.id.amount);
        duration = findViewById(R.id.duration);
        start_date = findViewById(R.id.start_date);
        end_date = findViewById(R.id.end_date);
        payment_status = findViewById(R.id.payment_status);
        status = findViewById(R.id.status);
        createdAtDate = findViewById(R.id.created_at);

        // Both back buttons call onBackPressed, so they close the screen the same way the system
        // back key does.
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.back_btn_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Yes handler starts cancelSubscription, which opens its own progress dialog
                // while the request runs.
                new SweetAlertDialog(SubscriptionDetailedActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Cancel Subscription?")
                        .setContentText("Are you sure you want to cancel this subscription")
                        .showCancelButton(true)
                        .setCancelButtonBackgroundColor(Color.parseColor("#eeeeee"))
                        .setCancelButtonTextColor(Color.parseColor("#212121"))
                        .setConfirmButtonBackgroundColor(Color.parseColor("#f44336"))
                        .setConfirmButtonTextColor(Color.parseColor("#fafafa"))
                        .setCancelText("No")
                        .setConfirmText("Yes")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                cancelSubscription(subCodeStr);
                            }
                        })
                        .show();
            }
        });

        // The payment list is built before the first fetch, so it is already in place whatever
        // that reply turns out to be.
        setupPaymentOptions();

        // subCodeStr must be set before checkSubscriptionStatus sends it; mode 0 is a plain
        // look-up that never sets a result.
        subCodeStr = getIntent().getStringExtra("SUBSCRIPTIONCODE");
        checkSubscriptionStatus(0, subCodeStr);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetches again every time the screen comes back, for example after WebActivity closes, so
        // a change made elsewhere is picked up; on first start this runs right after onCreate's
        // fetch, so two requests go out.
        checkSubscriptionStatus(0, subCodeStr);
    }

    /**
     * Fills the views from a fetched subscription. A status other than active, pending or expired
     * matches none of the branches, so the rows and the status label keep whatever they showed
     * before.
     */
    private void setLayout(Subscription subscription) {
        //toggle between status layouts based on subscription status; pending, active or expired
        if (subscription.getStatus().equals("active")) {       //active
            llActive.setVisibility(View.VISIBLE);
            llPending.setVisibility(View.GONE);
        } else if (subscription.getStatus().equals("pending")) {   //pending
            llActive.setVisibility(View.GONE);
            llPending.setVisibility(View.VISIBLE);
        } else if (subscription.getStatus().equals("expired")) {   //expired
            // Expired shows the same row as active and hides the pending one; only the label
            // colour and text below tell the two apart.
            llActive.setVisibility(View.VISIBLE);
            llPending.setVisibility(View.GONE);
        }

        //set the subscription type
        title.setText(subscription.getSubscriptionType());

        //do for pending, active and expired
        if (subscription.getStatus().equals("active")) {       //active
            payment_status.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.status_playing));
            payment_status.setText("Active");
        } else if (subscription.getStatus().equals("pending")) {   //pending
            payment_status.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.pure_orange));
            payment_status.setText("Pending");
        } else if (subscription.getStatus().equals("expired")) {   //expired
            payment_status.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.pure_red));
            payment_status.setText("Expired");
        }

        // Price goes through df, so 12500 becomes "12,500 /=" with a comma separator in an English
        // locale.
        amount.setText(df.format(subscription.getPrice()) + " /=");
        duration.setText(subscription.getDuration());

        //dates come as year-month-day, shown e.g. as 25th - June - 2018
        start_date.setText(formatDisplayDate(Integer.parseInt(subscription.getStartDate().split("-")[2]), Integer.parseInt(subscription.getStartDate().split("-")[1]), Integer.parseInt(subscription.getStartDate().split("-")[0])));
        end_date.setText(formatDisplayDate(Integer.parseInt(subscription.getEndDate().split("-")[2]), Integer.parseInt(subscription.getEndDate().split("-")[1]), Integer.parseInt(subscription.getEndDate().split("-")[0])));


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // data is read only for a RESULT_OK from the TigoPesa flow. A non-empty PAYMENTSTATUS
        // starts a mode 1 check, which finishes this screen with SUCCESS if the server now reports
        // the subscription paid; onResume then starts its own mode 0 fetch as well.
        if (requestCode == PAY_BY_TIGOPESA_INTENT && resultCode == Activity.RESULT_OK) {
            String paymentStatusstr = data.getStringExtra("PAYMENTSTATUS");
            if (paymentStatusstr != null && paymentStatusstr.length() > 0) {
                checkSubscriptionStatus(1, subCodeStr);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // From API 21 supportFinishAfterTransition runs any return transition before
                // closing; older versions simply finish. The method returns true for every menu
                // item, handled or not.
                if (Build.VERSION.SDK_INT >= 21) {
                    supportFinishAfterTransition();
                } else {
                    finish();
                }
                break;
        }

        return true;
    }


    /**
     * List order fixes what each position means: index 0 is M-Pesa and 1 is TigoPesa, which
     * onPaymentRowClicked relies on, and the icons array must keep the same order as the names.
     */
    public void setupPaymentOptions() {
        List<String> paymentOptionsList = new ArrayList<String>();
        paymentOptionsList.add("Mpesa");
        paymentOptionsList.add("Tigopesa");

        int[] icons = new int[]{
                R.drawable.mpesa,
                R.drawable.tigopesa
        };

        RecyclerView paymentOptionsRecycler = findViewById(R.id.payment_options);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        paymentOptionsRecycler.setLayoutManager(linearLayoutManager);
        // The activity is passed twice, once as the context and once as the row-click listener.
        adapter = new PaymentOptionsAdapter(this, this, paymentOptionsList, icons);
        paymentOptionsRecycler.setAdapter(adapter);
    }

    /**
     * Builds text such as "25th - June - 2018" with the two-letter suffix raised and shrunk. A
     * month outside 1 to 12 keeps its number as text, for example "5th - 13 - 2018".
     */
    public SpannableStringBuilder formatDisplayDate(int date, int month, int year) {

        String dateStr = String.valueOf(date);
        String monthStr = String.valueOf(month);
        switch (month) {
            case 1:
                monthStr = "Jan";
                break;
            case 2:
                monthStr = "Feb";
                break;
            case 3:
                monthStr = "Mar";
                break;
            case 4:
                monthStr = "Apr";
                break;
            case 5:
                monthStr = "May";
                break;
            case 6:
                monthStr = "June";
                break;
            case 7:
                monthStr = "July";
                break;
            case 8:
                monthStr = "Aug";
                break;
            case 9:
                monthStr = "Sept";
                break;
            case 10:
                monthStr = "Oct";
                break;
            case 11:
                monthStr = "Nov";
                break;
            case 12:
                monthStr = "Dec";
                break;
        }
        String yearStr = String.valueOf(year);

        SpannableStringBuilder spannableDate;

        // Only 1, 21 and 31 take "st", 2 and 22 take "nd", and 3 and 23 take "rd"; every other
        // day, including 11, 12 and 13, takes "th".
        if (date == 1 || date == 21 || date == 31) {
            spannableDate = new SpannableStringBuilder(dateStr + "st - " + monthStr + " - " + yearStr);
        } else if (date == 2 || date == 22) {
            spannableDate = new SpannableStringBuilder(dateStr + "nd - " + monthStr + " - " + yearStr);
        } else if (date == 3 || date == 23) {
            spannableDate = new SpannableStringBuilder(dateStr + "rd - " + monthStr + " - " + yearStr);
        } else {
            spannableDate = new SpannableStringBuilder(dateStr + "th - " + monthStr + " - " + yearStr);
        }

        //set the superscript span
        switch (date) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // RelativeSizeSpan 0.75 shrinks the same two characters to three quarters of the
                // normal text size, on top of the superscript lift.
                spannableDate.setSpan(new SuperscriptSpan(), 1/*int startIndex*/, 3/*int endIndex*/, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableDate.setSpan(new RelativeSizeSpan(0.75f), 1/*int startIndex*/, 3/*int endIndex*/, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            default:
                spannableDate.setSpan(new SuperscriptSpan(), 2/*int startIndex*/, 4/*int endIndex*/, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableDate.setSpan(new RelativeSizeSpan(0.75f), 2/*int startIndex*/, 4/*int endIndex*/, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }
        return spannableDate;
    }


    @Override
    public void onPaymentRowClicked(int position, View view) {

        View contentView = getLayoutInflater().inflate(R.layout.mobile_payment_bottom_sheet_dialog, null);

        // get the views
        SimpleDraweeView paymentIcon = contentView.findViewById(R.id.payment_icon);
        MyFontTextView paymentTitle = contentView.findViewById(R.id.payment_title);
        com.bachors.prefixinput.EditText phoneNumberInput = view.findViewById(R.id.phone_number_input);
        MyFontTextView backBtn = contentView.findViewById(R.id.back_btn);
        MyFontTextView payBtn = contentView.findViewById(R.id.pay_btn);

        //disable the pay button
        payBtn.setClickable(false);

        // set the views
        switch (position) {
            case 0:
                paymentIcon.setActualImageResource(R.drawable.mpesa);
                paymentTitle.setText("M-Pesa Number");
                break;
            case 1:
                paymentIcon.setActualImageResource(R.drawable.tigopesa);
                paymentTitle.setText("TigoPesa Number");
                break;
        }

        // Declared final so the pay and back handlers below can close the sheet.
        final BottomSheetDialog dialog = new BottomSheetDialog(this);

        // set the content view
        dialog.setContentView(contentView);
        dialog.show();

        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read when Pay is tapped, from the input inside the sheet itself.
                String phoneNumberStr = ((com.bachors.prefixinput.EditText) contentView.findViewById(R.id.phone_number_input)).getText().toString();

                //check the length of the number
                if (phoneNumberStr.length() < 10) {
                    new SweetAlertDialog(SubscriptionDetailedActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Number Required")
                            .setContentText("Phone Number must be 10 digits")
                            .setConfirmText("Ok")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            })
                            .show();
                } else {
                    //continue to make payment

                    // The sheet closes once a request is sent, so it can't be sent twice.
                    dialog.dismiss();
                    // These are two separate ifs, but position cannot be both 0 and 1, so at most
                    // one payment starts; both use the code this screen was opened with.
                    if (position == 0) {

                        payByMpesa(phoneNumberStr, subCodeStr);
                    }
                    if (position == 1) {
                        payByTigopesa(phoneNumberStr, subCodeStr);

                    }


                }

            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Hides the form behind the progress bar while the request runs. On a 2xx reply it shows a
     * success alert and starts a mode 1 check, which finishes the screen if the server now reports
     * the subscription paid. A 501 goes to handleCustomApiError, 401 and 422 log the user out, and
     * any other code shows the text from Utils.errorMessage.
     */
    public void payByMpesa(String phoneNumberStr, String subscriptionCode) {
        showProgress(true);

        mpesaApiCall = service.payByMpesa(phoneNumberStr, subscriptionCode);

        mpesaApiCall.enqueue(new Callback<Payment>() {
            @Override
            public void onResponse(Call<Payment> call, Response<Payment> response) {

                SubscriptionDetailedActivity.this.showProgress(false);
                Log.w(TAG, "onResponse: " + response);
                if (response.isSuccessful()) {
                    final SweetAlertDialog alert = new SweetAlertDialog(SubscriptionDetailedActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Payment Successfully Made ");
                    alert.show();
                    checkSubscriptionStatus(1, subCodeStr);

                } else {
                    if (response.code() == 501) {
                        SubscriptionDetailedActivity.this.handleCustomApiError(response.errorBody());

                    } else if (response.code() == 401) {
                        SubscriptionDetailedActivity.this.handleAuthApiError();

                    } else if (response.code() == 422) {
                        SubscriptionDetailedActivity.this.handleAuthApiError();
                    } else {
                        new SweetAlertDialog(SubscriptionDetailedActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Error !")
                                .setContentText(Utils.errorMessage(response))
                                .setConfirmButtonBackgroundColor(Color.parseColor("#0275d8"))
                                .setConfirmText("Ok !")
                                .show();

                    }
                }
            }

            @Override
            public void onFailure(Call<Payment> call, Throwable t) {
                Log.w(TAG, "onFailure: " + t.getMessage());
                // A cancelled call, for example one cancelled by onDestroy, returns before any
                // dialog is built and leaves the progress bar as it was.
                if (call.isCanceled()) return;
                new SweetAlertDialog(SubscriptionDetailedActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Failed !")
                        .setContentText("Failed to make payment try again later")
                        .setConfirmButtonBackgroundColor(Color.parseColor("#0275d8"))
                        .setConfirmText("Ok !")
                        .show();
                SubscriptionDetailedActivity.this.showProgress(false);

            }
        });
    }


    /**
     * TigoPesa payment takes two steps: a success reply carries a redirect URL, which opens in
     * WebActivity for a result under PAY_BY_TIGOPESA_INTENT, and onActivityResult checks the
     * status once that screen returns OK. Errors are reported as toasts here instead of dialogs.
     */
    public void payByTigopesa(String phoneNumberStr, String subscriptionCode) {
        showProgress(true);

        tigoPesaApiCall = service.payByTigopesa(phoneNumberStr, subscriptionCode);

        tigoPesaApiCall.enqueue(new Callback<TigopesaResponse>() {
            @Override
            public void onResponse(Call<TigopesaResponse> call, Response<TigopesaResponse> response) {
                SubscriptionDetailedActivity.this.showProgress(false);
                // A successful HTTP reply with any other status code reaches the else branch.
                // There, none of the code checks match, and as a 2xx reply has no error body its
                // status line is toasted.
                if (response.isSuccessful() && response.body().getStatus() == 2200) {
                    MyApplication.toastSuccess(response.body().getMessage());

                    Intent intent = new Intent(SubscriptionDetailedActivity.this, WebActivity.class);
                    intent.putExtra("REDIRECTURL", response.body().getRedirectUrl());
                    // Started for a result so that onActivityResult receives WebActivity's
                    // PAYMENTSTATUS.
                    startActivityForResult(intent, PAY_BY_TIGOPESA_INTENT);
                } else {
                    if (response.code() == 501) {
                        SubscriptionDetailedActivity.this.handleCustomApiError(response.errorBody());

                    } else if (response.code() == 401) {
                        SubscriptionDetailedActivity.this.handleAuthApiError();

                    } else if (response.code() == 422) {
                        SubscriptionDetailedActivity.this.handleAuthApiError();
                    } else {
                        MyApplication.toastError(Utils.errorMessage(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<TigopesaResponse> call, Throwable t) {
                // Returns before showProgress, so a cancelled call leaves the progress view
                // unchanged.
                if (call.isCanceled()) return;
                SubscriptionDetailedActivity.this.showProgress(false);
                MyApplication.toastError("Failed to make payment try again later");
            }
        });

    }

    /**
     * Uses a SweetAlert progress dialog instead of showProgress while the request runs. A 2xx
     * reply with status 2200 shows a success alert and, after 3000 ms, returns RESULT_OK with
     * PAYMENTSTATUS CANCELLED and finishes; any other body status only shows a toast. HTTP errors
     * follow the same 501, 401 and 422 split as the pay methods.
     */
    public void cancelSubscription(String subscriptionCode) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText("Please Wait !");
        pDialog.show();

        cancelSubscriptionApiCall = service.cancelSubscription(subscriptionCode);

        cancelSubscriptionApiCall.enqueue(new Callback<CancelSubscription>() {
            @Override
            public void onResponse(Call<CancelSubscription> call, Response<CancelSubscription> response) {
                Log.w(TAG, "onResponse: " + response);

                // The progress dialog is dismissed before any branch, so every reply that arrives
                // closes it.
                pDialog.dismiss();

                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 2200) {
                        //set the result intent to finish the activity
                        final SweetAlertDialog alert = new SweetAlertDialog(SubscriptionDetailedActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Subscription Cancelled ");
                        alert.show();
                        // The Handler belongs to the main thread, where Retrofit hands over
                        // callbacks on Android, so run() executes there three seconds later.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                alert.dismissWithAnimation();

                                Intent intent = new Intent();
                                intent.putExtra("PAYMENTSTATUS", "CANCELLED");
                                setResult(Activity.RESULT_OK, intent);
                                finish();

                            }
                        }, 3000);

                    } else {
                        MyApplication.toastError("Failed to Cancel Subscription");
                    }
                } else {
                    if (response.code() == 501) {
                        SubscriptionDetailedActivity.this.handleCustomApiError(response.errorBody());

                    } else if (response.code() == 401) {
                        SubscriptionDetailedActivity.this.handleAuthApiError();

                    } else if (response.code() == 422) {
                        SubscriptionDetailedActivity.this.handleAuthApiError();
                    } else {
                        MyApplication.toastError(Utils.errorMessage(response));


                    }
                }
            }

            @Override
            public void onFailure(Call<CancelSubscription> call, Throwable t) {
                Log.w(TAG, "onFailure: " + t.getMessage());
                if (call.isCanceled()) return;
                pDialog.dismiss();
                MyApplication.toastError("Failed to Cancel Subscription");
            }
        });

    }

    /**
     * mode 0 is a plain refresh that only shows a toast when the subscription is paid and active.
     * mode 1 follows a payment: if the subscription is paid it returns RESULT_OK with
     * PAYMENTSTATUS SUCCESS and finishes. In either mode an unpaid reply shows the Payment
     * Required warning, and any HTTP error or network failure closes the screen after its message.
     */
    public void checkSubscriptionStatus(final int mode, final String subscriptionCode) {
        //prepare the alerts dialogs
        final SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Payment Required")
                .setContentText("Payment is required to Access this content")
                .showCancelButton(true)
                .setConfirmButtonBackgroundColor(Color.parseColor("#0275d8"))
                .setConfirmText("Ok !");

        showProgress(true);
        getSubscriptionApiCall = service.getSubscription(subscriptionCode);

        getSubscriptionApiCall.enqueue(new Callback<Subscription>() {
            @Override
            public void onResponse(Call<Subscription> call, Response<Subscription> response) {
                // onResume's fetch takes the place of onCreate's in getSubscriptionApiCall, so
                // onDestroy can't cancel the first one; its reply is dropped here.
                if (isDestroyed()) return;
                showProgress(false);

                if (response.isSuccessful()) {

                    // Overwritten by every successful reply, so it holds the most recently
                    // processed subscription.
                    subscription = response.body();

                    setLayout(subscription);

                    if (response.body().getIsPaid()) {
                        if (mode == 0) {
                            // Only an active status gets this toast in mode 0; a paid subscription
                            // that has expired shows no message.
                            if (subscription.getStatus().equals("active")) {
                                MyApplication.toastSuccess("Subscription is Active");
                            }
                        }
                        if (mode == 1) {
                            MyApplication.toastSuccess("Payment has been made Successfully");

                            //set the result intent to finish the activity
                            Intent intent = new Intent();
                            intent.putExtra("PAYMENTSTATUS", "SUCCESS");
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        // user hasn't paid yet
                        dialog.show();
                    }
                } else {
                    // Unlike the pay and cancel paths, every error code here also finishes the
                    // screen, so it never stays open without the data it shows.
                    if (response.code() == 501) {
                        SubscriptionDetailedActivity.this.handleCustomApiError(response.errorBody());
                        finish();

                    } else if (response.code() == 401) {
                        SubscriptionDetailedActivity.this.handleAuthApiError();
                        finish();

                    } else if (response.code() == 422) {
                        SubscriptionDetailedActivity.this.handleAuthApiError();
                        finish();

                    } else {
                        MyApplication.toastError(Utils.errorMessage(response));
                        finish();

                    }
                }
            }

            @Override
            public void onFailure(Call<Subscription> call, Throwable t) {
                // A network failure that was not a cancellation shows a toast, hides the progress
                // bar and closes the screen.
                if (call.isCanceled()) return;
                MyApplication.toastError("Failed to Get Subscription Details");
                SubscriptionDetailedActivity.this.showProgress(false);

                //go back
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Replies that come after the screen is gone are dropped with their calls.
        if (getSubscriptionApiCall != null) getSubscriptionApiCall.cancel();
        // A null field means no request of that kind was made while this screen was open.
        if (mpesaApiCall != null) mpesaApiCall.cancel();
        if (tigoPesaApiCall != null) tigoPesaApiCall.cancel();
        if (cancelSubscriptionApiCall != null) cancelSubscriptionApiCall.cancel();
        super.onDestroy();
    }

    /**
     * Swaps the payment form with the progress bar using the platform's short animation time.
     * Visibility is set at once and again when each fade ends, so both views finish in the state
     * that show asks for.
     */
    private void showProgress(final boolean show) {
        int mShortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        paymentForm.setVisibility(show ? View.GONE : View.VISIBLE);
        paymentForm.animate()
                .setDuration(mShortAnimTime)
                .alpha(show ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        paymentForm.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });

        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        progressBar.animate()
                .setDuration(mShortAnimTime)
                .alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * Removes the stored token and logs the user out through the session manager; used for both
     * 401 and 422 replies.
     */
    private void handleAuthApiError() {
        tokenManager.deleteToken();
        MyApplication.getSessionManager().logoutUser();
    }

    /**
     * Parses the error body into a CustomApiError; a dialog appears only when its status is 5100
     * and its message is not empty, and otherwise this method shows nothing.
     */
    private void handleCustomApiError(ResponseBody errorBody) {
        CustomApiError customError = Utils.convertCustomApiError(errorBody);
        if (customError.getStatus() == 5100) {
            if (customError.getMessage().length() > 0) {
                new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Error")
                        .setContentText(customError.getMessage())
                        .setConfirmText("Ok")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        }
    }
}
