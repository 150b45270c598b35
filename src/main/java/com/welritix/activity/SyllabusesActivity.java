/*
 * Shows a paged list of syllabuses for the level named by the LEVELNAME extra, and opens a tapped
 * syllabus's path in WebPdfActivity. loadFirstPage asks for the first page for level id 1 or 2.
 * Each response hands its rows to the adapter and keeps the server's next-page link in nextPage,
 * which loadNextPage follows when the scroll listener asks for more. isLoading, isLastPage,
 * nextPage and call are shared by the scroll listener, both loaders and onRefresh, which resets
 * them, cancels the latest call and clears the adapter before reloading. On the first page, HTTP
 * 409, 402 and 422 go to subscription or payment handlers that may open another screen and close
 * this one.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welritix.MyApplication;
import com.welritix.R;
import com.welritix.adapter.PaginationScrollListener;
import com.welritix.adapter.SyllabusesAdapter;
import com.welritix.entities.PaymentRequired;
import com.welritix.entities.SubscriptionNotFound;
import com.welritix.entities.SubscriptionRequired;
import com.welritix.helper.DividerItemDecoration;
import com.welritix.interfaces.PaginationAdapterCallback;
import com.welritix.model.APIResponseObj;
import com.welritix.model.Syllabus;
import com.welritix.network.ApiService;
import com.welritix.network.RetrofitBuilder;
import com.welritix.network.TokenManager;
import com.welritix.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyllabusesActivity extends AppCompatActivity implements PaginationAdapterCallback,SyllabusesAdapter.SyllabusesAdapterListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "SyllabusesActivity";

    private SyllabusesAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private LinearLayout errorLayout;
    private Button btnRetry;
    private TextView txtError, errorHeading;
    /**
     * Holds the latest request, whether first page or next page. Each load overwrites it, so
     * onRefresh can cancel only the most recent one.
     */
    Call<APIResponseObj<Syllabus>> call;


    private SwipeRefreshLayout swipeRefreshLayout;
    private static final int PAGE_START = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Reported to the scroll listener as the page count; nothing in this class changes it from 1.
     */
    private Integer TOTAL_PAGES = 1;
    /**
     * Starts at 1, is bumped before each next-page load and is reset by onRefresh. Here it only
     * feeds the log, since paging follows nextPage.
     */
    private Integer currentPage = TOTAL_PAGES;


    /**
     * Link to the next page from the last response: empty before the first page arrives, and null
     * once the server reports no further page.
     */
    private String nextPage = "";

    /**
     * Holds only the rows of the latest response. Each successful load replaces the reference, so
     * it never gathers all pages.
     */
    private List<Syllabus> results = new ArrayList<>();
    ApiService service;
    TokenManager tokenManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syllabuses);
        setSupportActionBar(findViewById(R.id.toolbar));

        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);



        String classNameObtained = getIntent().getExtras().getString("CLASSNAME");

        recyclerView = findViewById(R.id.recycler_view);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        progressBar = findViewById(R.id.main_progress);
        errorLayout = findViewById(R.id.error_layout);
        btnRetry = findViewById(R.id.error_btn_retry);
        errorHeading = findViewById(R.id.error_heading);
        txtError = findViewById(R.id.error_txt_cause);


        // The activity is passed three times, filling the adapter's context and both callback
        // roles it implements.
        adapter = new SyllabusesAdapter(this,this,this);

        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        // The listener reads the paging state through these overrides, so the loaders must keep
        // isLoading and isLastPage current.
        recyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Set before the request starts so that isLoading() reports true for the whole
                // round trip; loadNextPage's response clears it.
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


        // The service is built with a token manager over the private "prefs" store, and must be
        // ready before loadFirstPage runs below.
        tokenManager = TokenManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE));
        service = RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager);


        loadFirstPage();


        // Retry reruns the whole first-page load, not just the page that failed.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }
        });


        // The launching intent must carry extras with LEVELNAME, because a missing bundle or value
        // throws here and in loadFirstPage. Only the two known levels set a title; any other value
        // keeps the toolbar default.
        String LevelNameObtained = getIntent().getExtras().getString("LEVELNAME");


        if(LevelNameObtained.equals("O-LEVEL")){

            setToolBarTitle("O-LEVEL");

        } else if(LevelNameObtained.equals("A-LEVEL")){

            setToolBarTitle("A-LEVEL");

        }


    }


    /**
     * Asks for page one of the current level and fills the adapter. Called at start, from the
     * retry button and from onRefresh.
     */
    private void loadFirstPage() {
        Log.d(TAG, "loadFirstPage: ");

        // To ensure list is visible when retry button in error view is clicked
        swipeRefreshLayout.setRefreshing(true);
        hideErrorView();
        showProgress(true);
        // Cleared so that a later next-page load cannot follow the link of a previous list.
        nextPage = "";


        String LevelNameObtained = getIntent().getExtras().getString("LEVELNAME");

        // Maps the level to the id sent to the server: A-LEVEL sends 2, while O-LEVEL and any
        // other value send 1. A null LEVELNAME throws in the switch.
        switch (LevelNameObtained) {
            case "O-LEVEL":
                call = service.getSylabusesList(1);
                break;
            case "A-LEVEL":
                call = service.getSylabusesList(2);
                break;
            default:
                call = service.getSylabusesList(1);
                break;
        }


        call.enqueue(new Callback<APIResponseObj<Syllabus>>() {
            @Override
            public void onResponse(Call<APIResponseObj<Syllabus>> call, Response<APIResponseObj<Syllabus>> response) {
                Log.w(TAG, "onResponse: " + response);

                // The spinners stop on every response, successful or not.
                swipeRefreshLayout.setRefreshing(false);
                showProgress(false);

                if (response.isSuccessful()) {

                    results.clear();

                    // fetchResults returns an empty list for a null body, so the empty check below
                    // also covers that case.
                    results = fetchResults(response);

                    if (results.isEmpty()){
                        // The empty-list message is shown, yet the adapter and paging state below
                        // are still updated.
                        showErrorView("Syllabuses Not Available","");
                    }

                    // A null body also yields null here, which marks the list as complete.
                    nextPage = response.body() != null ? response.body().getNextPage() : null;

                    adapter.addAll(results);
                    // With a next link the adapter gets a loading footer row. Without one the list
                    // is marked last, so isLastPage() reports true to the listener.
                    if (nextPage != null) {
                        adapter.addLoadingFooter();
                    } else {
                        isLastPage = true;
                    }
                } else {
                    // Only the first page sorts errors by status: 409, 402 and 422 each parse the
                    // error body into their own shape, and any other code becomes a toast.
                    if (response.code() == 409) {
                        handleSubscriptionRequiredErrors(response.errorBody());
                    } else if ((response.code() == 402)) {
                        handlePaymentRequiredErrors(response.errorBody());
                    } else if ((response.code() == 422)) {
                        handleSubscriptionNotFoundErrors(response.errorBody());
                    } else {
                        MyApplication.toastError(Utils.errorMessage(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<APIResponseObj<Syllabus>> call, Throwable t) {
                Log.w(TAG, "onFailure: " + t.getMessage());
                // The error view takes the list area, with a message chosen by fetchErrorMessage.
                results.clear();
                showErrorView(t);
                swipeRefreshLayout.setRefreshing(false);
                showProgress(false);
            }
        });

    }

    /**
     * Fetches the page at nextPage and appends it. Driven by the scroll listener and by the
     * adapter's retry row. A failure leaves nextPage unchanged, so a retry asks for the same page.
     */
    private void loadNextPage() {
        Log.d(TAG, "loadNextPage: " + currentPage);

        hideErrorView();

        call = service.getNextSyllabuses(nextPage);
        call.enqueue(new Callback<APIResponseObj<Syllabus>>() {
            @Override
            public void onResponse(Call<APIResponseObj<Syllabus>> call, Response<APIResponseObj<Syllabus>> response) {
                Log.w(TAG, "onResponse: " + response);
                // The footer is removed first on every response and is put back only when another
                // page exists.
                adapter.removeLoadingFooter();
                isLoading = false;

                if (response.isSuccessful()) {

                    results = fetchResults(response);



                    nextPage = response.body() != null ? response.body().getNextPage() : null;
                    adapter.addAll(results);
                    if (nextPage != null) {
                        adapter.addLoadingFooter();
                    } else {
                        isLastPage = true;
                    }
                } else {

                    // A non-success response only toasts, and isLastPage stays false.
                    MyApplication.toastError(Utils.errorMessage(response));

                }

            }

            @Override
            public void onFailure(Call<APIResponseObj<Syllabus>> call, Throwable t) {
                Log.w(TAG, "onFailure: " + t.getMessage());
                // A call that onRefresh cancelled leaves the refreshed list alone.
                if (call.isCanceled()) return;

                // The adapter shows its retry row, using the same message rules as the full-screen
                // error view.
                adapter.showRetry(true, fetchErrorMessage(t));
            }
        });

    }

    /**
     * Hides the error view and shows the progress bar again
     */
    private void hideErrorView() {
        // Acts only when the error view is showing, swapping it back for the progress bar;
        // otherwise visibility is left as it is.
        if (errorLayout.getVisibility() == View.VISIBLE) {
            errorLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

        }
    }

    /**
     * @param throwable to identify the type of error
     */
    private void showErrorView(Throwable throwable) {

        // Only a GONE error view is filled in, so while it is already visible a newer error does
        // not replace the text shown.
        if (errorLayout.getVisibility() == View.GONE) {
            errorLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            errorHeading.setText("Could not load");
            txtError.setText(fetchErrorMessage(throwable));
        }
    }

    /**
     * Same rule as above, with texts chosen by the caller; loadFirstPage passes an empty message
     * for an empty list.
     */
    private void showErrorView(String heading, String message) {

        if (errorLayout.getVisibility() == View.GONE) {
            errorLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            errorHeading.setText(heading);
            txtError.setText(message);
        }
    }

    /**
     * Having no connection wins over the exception type: a SocketTimeoutException while offline
     * still yields the no-internet text, and any other exception while online yields the
     * unknown-error text.
     */
    private String fetchErrorMessage(Throwable throwable) {
        String errorMsg = MyApplication.getStr(R.string.error_msg_unknown);

        if (!isNetworkConnected()) {
            errorMsg = MyApplication.getStr(R.string.error_msg_no_internet);
        } else if (throwable instanceof SocketTimeoutException) {
            errorMsg = MyApplication.getStr(R.string.error_msg_timeout);
        }

        return errorMsg;
    }

    /**
     * Displays the progress bar when loading the request
     */
    private void showProgress(final boolean show) {
        // Visibility is set at once and again when the alpha animation ends, so the bar ends in
        // the right state even if the fade is cancelled.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        progressBar.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network counts as connected; no reachability check is made.
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * A null body gives a new empty list; otherwise the list is whatever getResults returns.
     */
    private List<Syllabus> fetchResults(Response<APIResponseObj<Syllabus>> response) {

        APIResponseObj<Syllabus> apiResponseObj = response.body();

        if (apiResponseObj != null){
            return apiResponseObj.getResults();
        } else {
            return  new ArrayList<>();
        }


    }


    // Toolbar title
    private void setToolBarTitle(String title) {
        // Relies on the toolbar set as the action bar in onCreate, so getSupportActionBar is
        // non-null here.
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // On API 21 and later the home button finishes with the exit transition; the event is
        // still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                supportFinishAfterTransition();
            } else {
                finish();
            }
        }


        return super.onOptionsItemSelected(item);

    }


    /**
     * Finishes with the exit transition where the platform supports it, then runs the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportFinishAfterTransition();
        } else {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onRefresh() {

        // Resets all paging state before the reload so the scroll listener does not resume the old
        // list.
        currentPage = PAGE_START;
        nextPage = "";
        isLoading = false;
        isLastPage = false;
        // A next page still on its way would add its rows to the refreshed list.
        if (call != null) call.cancel();
        // Empties the adapter because loadFirstPage appends rows rather than replacing them.
        adapter.clearStreams();
        loadFirstPage();
    }

    @Override
    public void onMessageRowClicked(int position, View viewClicked) {

        // The row's Syllabus path, as a string, is the URL that WebPdfActivity opens.
        Syllabus syllabus = adapter.getItem(position);

        Intent intent = new Intent(this, WebPdfActivity.class);
        intent.putExtra("REDIRECTURL", syllabus.getPath().toString());
        startActivity(intent);

    }


    @Override
    public void onBookmarkIconClicked(int position, View viewClicked) {



    }

    /**
     * Called when load more button is clicked
     */

    @Override
    public void retryPageLoad() {
        // Reuses nextPage as it stood when the failed request was made.
        loadNextPage();
    }


    /**
     * Opens subscription details for the code in the error and closes this screen, but only when
     * status is 7002 and the code is non-empty. Any other body does nothing visible.
     */
    private void handlePaymentRequiredErrors(ResponseBody errorsObject) {
        PaymentRequired paymentRequiredError = Utils.convertPaymentRequiredErrors(errorsObject);


        if ((paymentRequiredError.getStatus() == 7002)) {

            if ((paymentRequiredError.getSubscriptionCode().length() > 0)) {

                MyApplication.toastError(paymentRequiredError.getMessage());

                Intent intent = new Intent(this, SubscriptionDetailedActivity.class);
                intent.putExtra("SUBSCRIPTIONCODE", paymentRequiredError.getSubscriptionCode());
                startActivity(intent);
                finish();

            }

        }

    }

    /**
     * The toast needs status 7001 and a non-empty plan. The prices screen opens and this one
     * closes for any 409 body, passing whatever plan was parsed.
     */
    private void handleSubscriptionRequiredErrors(ResponseBody errorsObject) {
        SubscriptionRequired subscriptionRequiredError = Utils.convertSubscriptionRequiredErrors(errorsObject);


        if ((subscriptionRequiredError.getStatus() == 7001)) {

            if ((subscriptionRequiredError.getSubscriptionPlan().length() > 0)) {

                MyApplication.toastError(subscriptionRequiredError.getMessage());


            }

        }

        Intent intent = new Intent(this, SubscriptionPricesActivity.class);
        intent.putExtra("SUBSCRIPTIONTYPECODE", subscriptionRequiredError.getSubscriptionPlan());
        startActivity(intent);
        finish();

    }

    /**
     * Toasts the server message only when status is 8000 and the message is non-empty. The screen
     * stays open, with its spinners already stopped by onResponse.
     */
    private void handleSubscriptionNotFoundErrors(ResponseBody errorsObject) {
        SubscriptionNotFound subscriptionNotFoundError = Utils.convertSubscriptionNotFoundErrors(errorsObject);


        if ((subscriptionNotFoundError.getStatus() == 8000)) {

            if ((subscriptionNotFoundError.getMessage().length() > 0)) {

                MyApplication.toastError(subscriptionNotFoundError.getMessage());
            }

        }


    }

}
