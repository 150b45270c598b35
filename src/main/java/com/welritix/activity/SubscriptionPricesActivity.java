/*
 * Shows the prices of one subscription plan, chosen by the type code in the launch extras, and
 * subscribes to the price the user taps. loadFirstPage fetches the plan and fills the adapter,
 * while loadNextPage, started by the scroll listener or the adapter's retry, appends batches by
 * following the nextPage value the server returns. The fields isLoading, isLastPage, nextPage and
 * currentPage are shared between the scroll listener, both loaders and onRefresh, which resets
 * them before reloading. A row tap calls addSubscription, which opens the detail screen on success
 * or sorts error responses by status code. Responses of 401 or 422 from any request delete the
 * token and log the user out.
 */
package com.welritix.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welritix.MyApplication;
import com.welritix.R;
import com.welritix.adapter.PaginationScrollListener;
import com.welritix.adapter.SubscriptionPricesAdapter;
import com.welritix.entities.CustomApiError;
import com.welritix.entities.PaymentRequired;
import com.welritix.helper.DividerItemDecoration;
import com.welritix.interfaces.PaginationAdapterCallback;
import com.welritix.model.APIResponseObj;
import com.welritix.model.AddedSubscription;
import com.welritix.model.SubscriptionPlan;
import com.welritix.model.SubscriptionPrice;
import com.welritix.network.ApiService;
import com.welritix.network.RetrofitBuilder;
import com.welritix.network.TokenManager;
import com.welritix.util.Utils;
import com.welritix.views.MyFontTextView;

import java.util.ArrayList;
import java.util.List;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the adapter's pagination and row-click callback and as the swipe-to-refresh listener,
 * so all three route back into the loaders below.
 */
public class SubscriptionPricesActivity extends AppCompatActivity implements PaginationAdapterCallback, SubscriptionPricesAdapter.SubscriptionPricesAdapterListener, SwipeRefreshLayout.OnRefreshListener {

    // subscription price adapter
    private SubscriptionPricesAdapter adapter;

    //layout manager for recycler view
    private LinearLayoutManager linearLayoutManager;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shown while the progress bar is hidden and hidden while it shows; showProgress always sets
     * the two opposite to each other.
     */
    private LinearLayout llRefreshLayout;
    private TextView txtError, errorHeading;
    private Button btnRetry;
    private Toolbar toolbar;
    private MyFontTextView subsTypeTitle;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Visible only while one of the showErrorView overloads has filled it; hideErrorView hides it
     * again.
     */
    private LinearLayout errorLayout;
    private static final String TAG = "SubTypesActivity";

    //pagination parameters
    private static final int PAGE_START = 1;
    /**
     * Set before a next-page request and cleared in its onResponse; the scroll listener reads it
     * through isLoading().
     */
    private boolean isLoading = false;
    /**
     * Set by a successful first load and by a next-page response with no next page, and cleared
     * only by onRefresh.
     */
    private boolean isLastPage = false;
    /**
     * Starts at PAGE_START (1), is not changed here and is only reported to the scroll listener.
     */
    private Integer TOTAL_PAGES = PAGE_START;
    /**
     * Incremented for each scroll-triggered load and reset by onRefresh; here it is only written
     * to the log.
     */
    private Integer currentPage = TOTAL_PAGES;
    /**
     * Empty before the first load; after a next-page response it holds the server's next-page
     * value, or null when there is none.
     */
    private String nextPage = "";

    /**
     * Holds the last fetched batch, not the whole list; the adapter keeps every row shown.
     */
    private List<SubscriptionPrice> results = new ArrayList<>();

    /**
     * Created in onCreate before service, because the authenticated service is built with it.
     */
    TokenManager tokenManager;
    ApiService service;
    /**
     * The three in-flight calls are kept in fields so onDestroy can cancel them.
     */
    Call<AddedSubscription> addSubscriptionApiCall;
    Call<APIResponseObj<SubscriptionPrice>> call;
    Call<SubscriptionPlan> subPlanApicall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_prices);

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // The screen expects launch extras; getExtras returns null when there are none, and later
        // reads of them would then throw.
        final Bundle extras = getIntent().getExtras();
        extras.getString("SUBSCRIPTIONTYPETITLE");
        extras.getString("SUBSCRIPTIONTYPECODE");

        setToolBarTitle("Select Plan");

        recyclerView = findViewById(R.id.recycler_view);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        llRefreshLayout = findViewById(R.id.ll_refresh);
        subsTypeTitle = findViewById(R.id.subscription_title);

        swipeRefreshLayout.setOnRefreshListener(this);

        progressBar = findViewById(R.id.main_progress);
        errorLayout = findViewById(R.id.error_layout);
        btnRetry = findViewById(R.id.error_btn_retry);
        errorHeading = findViewById(R.id.error_heading);
        txtError = findViewById(R.id.error_txt_cause);

        // instantiate the adapter
        adapter = new SubscriptionPricesAdapter(this, this, this);

        // set layout-manager for recycler-view
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        // set adapter of recycler-view
        recyclerView.setAdapter(adapter);

//        add pagination scroll listener for recycler view
        recyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Raised before the request goes out and lowered in loadNextPage's onResponse.
                isLoading = true;
                currentPage += 1;

                loadNextPage();

            }

            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        // Obtain the shared Preferences object and the Token Manager object to handle all the sharedPreferences.
        tokenManager = TokenManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE));

        //init service and load data
        service = RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager);

        loadFirstPage();

        // Retry from the full-screen error view restarts from the plan request.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }
        });

    }

    /**
     * Requests the plan for the type code in the extras and uses its price list as the whole list,
     * so a success marks the last page.
     */
    private void loadFirstPage() {
        Log.d(TAG, "loadFirstPage: ");
        swipeRefreshLayout.setRefreshing(true);
        hideErrorView();
        showProgress(true);
        // Cleared so a later next-page request does not reuse a value from before the reload.
        nextPage = "";

        final Bundle extras = getIntent().getExtras();
        final String subsTypeCode = extras.getString("SUBSCRIPTIONTYPECODE");

        subPlanApicall = service.getSubscriptionPlan(subsTypeCode);
        subPlanApicall.enqueue(new Callback<SubscriptionPlan>() {
            @Override
            public void onResponse(Call<SubscriptionPlan> call, Response<SubscriptionPlan> response) {
                Log.w(TAG, "onResponse: " + response);

                // Both spinners stop before the status is checked, so error responses do not leave
                // them running.
                swipeRefreshLayout.setRefreshing(false);
                showProgress(false);

                if (response.isSuccessful()) {
                    // A successful response without a body leaves the title, and fetchPrices gives
                    // an empty list.
                    if (response.body() != null) subsTypeTitle.setText(response.body().getSubPlan());
                    results.clear();
                    results = fetchPrices(response);
                    // An empty plan shows a full-screen message with a heading and an empty cause,
                    // while addAll still runs with the empty list.
                    if (results.isEmpty()) {
                        showErrorView("Subscriptions Not Available", "");
                    }

                    adapter.addAll(results);

                    // Set on every successful plan response, whatever its size, so the scroll
                    // listener is told no further page exists.
                    isLastPage = true;
                } else {
                    // 401 and 422 both end the session: the stored token is deleted and the user
                    // is logged out.
                    if (response.code() == 422 || response.code() == 401) {
                        tokenManager.deleteToken();
                        MyApplication.getSessionManager().logoutUser();
                    } else {
                        // The server's error body carries its message.
                        MyApplication.toastError(Utils.errorMessage(response));
                    }

                }

            }

            @Override
            public void onFailure(Call<SubscriptionPlan> call, Throwable t) {
                // Log error here since request failed
                Log.w(TAG, "onFailure: " + t.getMessage());
                // Calls cancelled in onDestroy return here before touching any view.
                if (call.isCanceled()) return;
                results.clear();
                showErrorView(t);
                swipeRefreshLayout.setRefreshing(false);
                showProgress(false);
            }
        });
    }

    /**
     * Fetches the page named by nextPage and appends it; both the scroll listener and
     * retryPageLoad call it.
     */
    private void loadNextPage() {
        Log.d(TAG, "loadNextPage: " + currentPage);
        hideErrorView();
        call = service.getNextSubscriptionPrices(nextPage);
        call.enqueue(new Callback<APIResponseObj<SubscriptionPrice>>() {
            @Override
            public void onResponse(Call<APIResponseObj<SubscriptionPrice>> call, Response<APIResponseObj<SubscriptionPrice>> response) {
                Log.w(TAG, "onResponse: " + response);
                // The footer comes off and isLoading is lowered on every response, even an error
                // status, so scrolling can start another load.
                adapter.removeLoadingFooter();
                isLoading = false;

                if (response.isSuccessful()) {
                    results = fetchResults(response);

                    // A missing body gives null here, which the check below treats as the last
                    // page.
                    nextPage = response.body() != null ? response.body().getNextPage() : null;

                    adapter.addAll(results);

                    // A response with a next-page value appends its rows plus a new footer; with
                    // null it appends its rows and marks the last page.
                    if (nextPage != null)
                        adapter.addLoadingFooter();
                    else isLastPage = true;
                } else {
                    if (response.code() == 422 || response.code() == 401) {
                        tokenManager.deleteToken();
                        MyApplication.getSessionManager().logoutUser();
                    } else {
                        MyApplication.toastError(Utils.errorMessage(response));
                    }

                }

            }

            @Override
            public void onFailure(Call<APIResponseObj<SubscriptionPrice>> call, Throwable t) {
                // Log error here since request failed
                Log.w(TAG, "onFailure: " + t.getMessage());
                if (call.isCanceled()) return;
                // The rows already loaded stay, and the adapter shows a retry with the message;
                // its retry reaches retryPageLoad.
                adapter.showRetry(true, fetchErrorMessage(t));
            }
        });
    }

    /**
     * Acts only when the error view is showing, swapping it for the progress bar.
     */
    private void hideErrorView() {
        if (errorLayout.getVisibility() == View.VISIBLE) {
            errorLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

        }
    }

    /**
     * @param throwable required for {@link #fetchErrorMessage(Throwable)}
     */
    private void showErrorView(@NonNull Throwable throwable) {

        // An error view already showing keeps its first message; loadFirstPage calls hideErrorView
        // first, so each reload can show a fresh one.
        if (errorLayout.getVisibility() == View.GONE) {
            errorLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            errorHeading.setText("Could not load");
            txtError.setText(fetchErrorMessage(throwable));
        }
    }

    private void showErrorView(String heading, String error) {

        if (errorLayout.getVisibility() == View.GONE) {
            errorLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            errorHeading.setText(heading);
            txtError.setText(error);
        }
    }


    /**
     * @param throwable to identify the type of error
     * @return appropriate error message
     */
    private String fetchErrorMessage(Throwable throwable) {
        // No network wins over a timeout: a SocketTimeoutException while offline gives the
        // no-internet message, and any other failure while online gives the unknown-error text.
        String errorMsg = MyApplication.getStr(R.string.error_msg_unknown);

        if (!isNetworkConnected()) {
            errorMsg = MyApplication.getStr(R.string.error_msg_no_internet);
        } else if (throwable instanceof SocketTimeoutException) {
            errorMsg = MyApplication.getStr(R.string.error_msg_timeout);
        }

        return errorMsg;
    }

    /**
     * Shows progress bar
     */
    private void showProgress(final boolean show) {
        // Visibility is set at once and again when the fade ends, so both views end in the right
        // state after the animation.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        llRefreshLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        // Fades the progress bar in (alpha 1) or out (alpha 0) over the platform's short animation
        // time.
        progressBar.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                llRefreshLayout.setVisibility(show ? View.GONE : View.VISIBLE);

            }
        });
    }

    /**
     * Remember to add android.Manifest.permission.ACCESS_NETWORK_STATE permission.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network is read as no connection.
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * A missing body gives a new empty list instead of null.
     */
    private List<SubscriptionPrice> fetchResults(Response<APIResponseObj<SubscriptionPrice>> response) {
        APIResponseObj<SubscriptionPrice> wrapper = response.body();
        if (wrapper != null) {
            return wrapper.getResults();
        } else
            return new ArrayList<>();
    }

    private List<SubscriptionPrice> fetchPrices(Response<SubscriptionPlan> response) {
        SubscriptionPlan wrapper = response.body();
        if (wrapper != null) {
            return wrapper.getPrices();
        } else
            return new ArrayList<>();
    }

    /**
     * getSupportActionBar is non-null only after setSupportActionBar, so this must run after that
     * call in onCreate.
     */
    private void setToolBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home button finishes the screen, with a shared-element return transition
        // on SDK 21 and above.
        if (id == android.R.id.home) {
            if (Build.VERSION.SDK_INT >= 21) {
                supportFinishAfterTransition();
            } else {
                this.finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // On SDK 21 and above the screen finishes through its return transition; below that it
        // finishes directly.
        if (Build.VERSION.SDK_INT >= 21) {
            supportFinishAfterTransition();
        } else {
            this.finish();
        }
        super.onBackPressed();
    }


    /**
     * Resets all pagination state and clears the adapter before reloading, so rows from earlier
     * loads are not shown twice.
     */
    @Override
    public void onRefresh() {
        currentPage = PAGE_START;
        nextPage = "";
        isLoading = false;
        isLastPage = false;
        adapter.clearStreams();
        loadFirstPage();
    }

    /**
     * Takes the price code of the tapped row and subscribes to it.
     */
    @Override
    public void onMessageRowClicked(int position, View v) {
        final Bundle extras = getIntent().getExtras();
        String subsTypeTitle = extras.getString("SUBSCRIPTIONTYPETITLE");
        String subsTypeCode = extras.getString("SUBSCRIPTIONTYPECODE");

        String subsPriceCode = adapter.getItem(position).getSubPriceCode();

        addSubscription(subsPriceCode);
    }

    /**
     * Shows progress while subscribing; a success opens the detail screen with the subscription
     * code from the response body.
     */
    private void addSubscription(String subPriceCode) {
        Log.d(TAG, "add Subscription: ");
        showProgress(true);
        addSubscriptionApiCall = service.addSubscription(subPriceCode);
        addSubscriptionApiCall.enqueue(new Callback<AddedSubscription>() {
            @Override
            public void onResponse(Call<AddedSubscription> call, Response<AddedSubscription> response) {
                showProgress(false);
                Log.w(TAG, "onResponse: " + response);
                if (response.isSuccessful()) {

                    Intent intent = new Intent(SubscriptionPricesActivity.this, SubscriptionDetailedActivity.class);
                    intent.putExtra("SUBSCRIPTIONCODE", response.body().getSubscriptionCode());
                    startActivity(intent);

                } else {

                    // 501 carries a custom error body, 402 a payment-required body, and 401 and
                    // 422 end the session. Any other error shows the server's message.
                    if (response.code() == 501) {
                        handleCustomApiError(response.errorBody());
                    } else if (response.code() == 402) {
                        handlePaymentRequiredErrors(response.errorBody());
                    } else if (response.code() == 401) {
                        handleAuthApiError();
                    } else if (response.code() == 422) {
                        handleAuthApiError();
                    }  else {
                        MyApplication.toastError(Utils.errorMessage(response));
                    }
                }

            }

            @Override
            public void onFailure(Call<AddedSubscription> call, Throwable t) {
                // Log error here since request failed
                Log.w(TAG, "onFailure: " + t.getMessage());
                // A cancelled call returns here, leaving the views alone.
                if (call.isCanceled()) return;
                showProgress(false);
                // Two toasts follow each other: a fixed failure text, then the exception's own
                // message.
                MyApplication.toastError("Failed to Subscribe");
                MyApplication.toastError(t.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Replies that come after the screen is gone are dropped with their calls.
        if (subPlanApicall != null) subPlanApicall.cancel();
        if (call != null) call.cancel();
        if (addSubscriptionApiCall != null) addSubscriptionApiCall.cancel();
        super.onDestroy();
    }

    @Override
    public void onBookmarkIconClicked(int position, View v) {

    }

    /**
     * nextPage is unchanged since the failed request, so this asks for the same page again.
     */
    @Override
    public void retryPageLoad() {
        loadNextPage();
    }


    /**
     * Shared by the 401 and 422 branches of addSubscription.
     */
    private void handleAuthApiError() {
        tokenManager.deleteToken();
        MyApplication.getSessionManager().logoutUser();
    }

    /**
     * Only status 5100 with a non-empty message shows a toast; any other status in the body is
     * ignored.
     */
    private void handleCustomApiError(ResponseBody errorBody) {
        CustomApiError error = Utils.convertCustomApiError(errorBody);

        if (error.getStatus() == 5100) {
            if (error.getMessage().length() > 0) {
                MyApplication.toastError(error.getMessage());
            }
        }
    }

    /**
     * For status 7002 with a non-empty subscription code, shows the message, opens the detail
     * screen for that code and closes this one; otherwise nothing happens.
     */
    private void handlePaymentRequiredErrors(ResponseBody errorBody) {
        PaymentRequired error = Utils.convertPaymentRequiredErrors(errorBody);

        if (error.getStatus() == 7002) {
            if (error.getSubscriptionCode().length() > 0) {
                MyApplication.toastError(error.getMessage());

                Intent intent = new Intent(this, SubscriptionDetailedActivity.class);
                intent.putExtra("SUBSCRIPTIONCODE", error.getSubscriptionCode());
                startActivity(intent);
                finish();
            }
        }
    }


}
