/*
 * Shows a paged list of topics for one subject and class, taken from the launching intent's
 * extras, and opens a notes screen when a row is tapped. onCreate sets up the RecyclerView, a
 * scroll listener that calls loadNextPage, pull-to-refresh and a retry button, then calls
 * loadFirstPage. The first page is requested by subject id and class name. Each response's
 * next-page value is kept in nextPage and is the only input to the following request, until a null
 * value marks the last page. The fields isLoading, isLastPage, nextPage and call are shared by the
 * scroll listener, onRefresh and the Retrofit callbacks, and onRefresh resets them and cancels the
 * pending call before reloading.
 */
package com.welritix.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.welritix.adapter.TopicsAdapter;
import com.welritix.helper.DividerItemDecoration;
import com.welritix.interfaces.PaginationAdapterCallback;
import com.welritix.model.APIResponseObj;
import com.welritix.model.Topic;
import com.welritix.network.ApiService;
import com.welritix.network.RetrofitBuilder;
import com.welritix.network.TokenManager;
import com.welritix.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity itself is passed to TopicsAdapter as context, pagination retry callback and row
 * listener, and also receives swipe-to-refresh events.
 */
public class SubjectClassActivity2 extends AppCompatActivity implements PaginationAdapterCallback, TopicsAdapter.TopicsAdapterListener, SwipeRefreshLayout.OnRefreshListener {


    private LinearLayoutManager linearLayoutManager;
    private static final int PAGE_START = 1;
    /**
     * Reported to the scroll listener through isLoading(). It is set when a next-page load starts
     * and cleared only in that load's onResponse, so after a failure it stays set until a retry
     * gets a response or onRefresh resets it.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Only reported to the scroll listener as the page count; nothing here updates it from
     * responses.
     */
    private Integer TOTAL_PAGES = 1;
    /**
     * Only incremented and logged; the next request is addressed by nextPage, not by this counter.
     */
    private Integer currentPage = PAGE_START;
    /**
     * Holds getNextPage() from the latest successful response, or null once the body has none or
     * is missing.
     */
    private String nextPage = "";

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private LinearLayout errorLayout;
    private Button btnRetry;
    private TextView txtError;
    private TextView errorHeading;
    private TopicsAdapter adapter;
    private List<Topic> results = new ArrayList<>();

    ApiService service;
    TokenManager tokenManager;
    /**
     * The most recent request of either kind, kept so onRefresh can cancel it.
     */
    Call<APIResponseObj<Topic>> call;

    private Toolbar toolbar;

    private static final String TAG = "SubjectClassActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_class);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // FLAG_SECURE keeps the window out of screenshots and hides its content in the recent-apps
        // preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        Bundle extras = getIntent().getExtras();


        // The launching intent must carry these extras, because getExtras() is used here without a
        // null check.
        String combinationSubjectId = extras.getString("COMBINATIONSUBJECTID");
        String subjectName = extras.getString("SUBJECTNAME");
        String className = extras.getString("CLASSNAME");

        setToolBarTitle(subjectName + " - " + className);

        recyclerView = findViewById(R.id.recycler_view);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        progressBar = findViewById(R.id.main_progress);
        errorLayout = findViewById(R.id.error_layout);
        btnRetry = findViewById(R.id.error_btn_retry);
        errorHeading = findViewById(R.id.error_heading);
        txtError = findViewById(R.id.error_txt_cause);


        // The adapter calls back into this activity for retryPageLoad and for row clicks.
        adapter = new TopicsAdapter(this, this, this);

        linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL,
                false);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Set before the request is made, so the listener sees a load in progress and does
                // not trigger another one while scrolling continues.
                isLoading = true;
                currentPage += 1;

                // loadNextPage() requests the next page url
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

        // The service must be built before loadFirstPage below, which uses it straight away.
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        tokenManager = TokenManager.getInstance(sharedPreferences);
        service = RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager);


        // and finally load page one
        loadFirstPage();

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the full-screen error reloads from the first page, not the next one.
                loadFirstPage();
            }
        });

    }

    /**
     * Performs a Retrofit call to the 'Topics' API for the first page.
     * It will first hide the error view, then reset {@link #nextPage} and
     * finally try to fetch the items.
     */
    private void loadFirstPage() {
        Log.d(TAG, "loadFirstPage: ");

        swipeRefreshLayout.setRefreshing(true);

        // To ensure list is visible when retry button in error view is clicked
        hideErrorView();

        showProgress(true);
        // Cleared so that no next-page value from an earlier list carries over into this load.
        this.nextPage = "";

        Bundle extras = getIntent().getExtras();
        String id = extras.getString("COMBINATIONSUBJECTID");
        String className = extras.getString("CLASSNAME");

        // Integer.parseInt throws NumberFormatException if the extra is missing or not a number.
        call = service.getAlevelTopics(Integer.parseInt(id), className);
        call.enqueue(new Callback<APIResponseObj<Topic>>() {
            @Override
            public void onResponse(Call<APIResponseObj<Topic>> call, Response<APIResponseObj<Topic>> response) {

                Log.w(TAG, "onResponse: " + response);
                swipeRefreshLayout.setRefreshing(false);
                showProgress(false);
                if (response.isSuccessful()) {

                    results.clear();

                    // The list from the body replaces results; fetchResults gives an empty list
                    // when the body is null.
                    results = fetchResults(response);

                    // An empty first page shows the error layout with a heading and an empty
                    // message, but the rest of the step still runs.
                    if (results.isEmpty()) {
                        showErrorView("Topics Not Available", "");
                    }


                    nextPage = response.body() != null ? response.body().getNextPage() : null;
                    adapter.addAll(results);

                    // A footer row is added only when more pages exist; otherwise isLastPage stops
                    // further loads from the scroll listener.
                    if (nextPage != null) {
                        adapter.addLoadingFooter();
                    } else
                        isLastPage = true;

                } else {
                    // A 422 or 401 response deletes the stored token and logs the user out instead
                    // of showing an error.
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
            public void onFailure(Call<APIResponseObj<Topic>> call, Throwable throwable) {
                Log.w(TAG, "onFailure: " + throwable.getMessage());
                results.clear();
                // A first-page failure uses the full-screen error layout, whose retry button calls
                // loadFirstPage again.
                showErrorView(throwable);
                swipeRefreshLayout.setRefreshing(false);
                showProgress(false);


            }
        });
    }

    /**
     * Performs a Retrofit call to the 'Topics' API for the page at {@link #nextPage}.
     * It will first hide an existing list error view, if currently visible.
     * And then fetch items.
     */
    private void loadNextPage() {

        Log.d(TAG, "loadNextPage: " + currentPage);

        // To ensure list is visible when retry button in error view is clicked
        hideErrorView();

        // The next request is addressed only by the value from the previous response.
        call = service.getNextTopics(nextPage);
        call.enqueue(new Callback<APIResponseObj<Topic>>() {
            @Override
            public void onResponse(Call<APIResponseObj<Topic>> call, Response<APIResponseObj<Topic>> response) {

                Log.w(TAG, "onResponse: " + response);

                // The footer is removed before the outcome is checked, and it is added back only
                // when the new response has another page.
                adapter.removeLoadingFooter();
                // Cleared on any response, success or HTTP error, so the scroll listener can
                // trigger loads again.
                isLoading = false;
                if (response.isSuccessful()) {

                    results = fetchResults(response);
                    // A missing body yields null here, which ends paging just as a body without a
                    // next page does.
                    nextPage = response.body() != null ? response.body().getNextPage() : null;

                    adapter.addAll(results);

                    if (nextPage != null) {
                        adapter.addLoadingFooter();
                    } else
                        isLastPage = true;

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
            public void onFailure(Call<APIResponseObj<Topic>> call, Throwable throwable) {
                Log.w(TAG, "onFailure: " + throwable.getMessage());
                // A call that onRefresh cancelled leaves the refreshed list alone.
                if (call.isCanceled()) return;
                // The retry is shown in the list footer. retryPageLoad, which the adapter invokes,
                // repeats the request with the unchanged nextPage.
                adapter.showRetry(true, fetchErrorMessage(throwable));

            }
        });
    }

    /**
     * Hides the error layout if it is visible and shows the progress bar.
     */
    private void hideErrorView() {
        // The progress bar is shown only when the error layout was visible. Otherwise its
        // visibility is left to showProgress.
        if (errorLayout.getVisibility() == View.VISIBLE) {
            errorLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param throwable to identify the type of error
     */
    private void showErrorView(Throwable throwable) {

        // If the error layout is already visible, the text it is showing is kept and this
        // throwable's message is dropped.
        if (errorLayout.getVisibility() == View.GONE) {
            errorLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            errorHeading.setText("Could not load");
            txtError.setText(fetchErrorMessage(throwable));
        }
    }

    /**
     * @param heading Error heading
     * @param message Error message
     */

    private void showErrorView(String heading, String message) {

        // The same visibility guard applies here, so an empty-results heading does not replace an
        // error already on screen.
        if (errorLayout.getVisibility() == View.GONE) {
            errorLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            errorHeading.setText(heading);
            txtError.setText(message);

        }
    }

    /**
     * @param throwable to identify the type of error
     * @return appropriate error message
     */
    private String fetchErrorMessage(Throwable throwable) {
        // Lack of a network takes priority over a timeout: a SocketTimeoutException while offline
        // yields the no-internet message, and any other throwable while online yields the
        // unknown-error message.
        String errorMsg = MyApplication.getStr(R.string.error_msg_unknown);

        if (!isNetworkConnected()) {
            errorMsg = MyApplication.getStr(R.string.error_msg_no_internet);
        } else if (throwable instanceof SocketTimeoutException) {
            errorMsg = MyApplication.getStr(R.string.error_msg_timeout);
        }

        return errorMsg;
    }

    /**
     * Remember to add android.permission.ACCESS_NETWORK_STATE permission.
     */
    private boolean isNetworkConnected() {

        ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // This only checks that an active network exists, not that it is connected.
        return ni != null;
    }

    /**
     * @param visibility whether the progress bar is faded in or out
     */
    private void showProgress(final boolean visibility) {

        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set at the start so a fade-in can be seen, and set again when the
        // animation ends so a fade-out finishes as GONE.
        progressBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
        progressBar.animate().setDuration(shortAnimTime).alpha(
                visibility ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
            }
        });

    }

    /**
     * A null body gives a new empty list, so callers can call isEmpty and addAll without null
     * checks.
     */
    private List<Topic> fetchResults(Response<APIResponseObj<Topic>> response) {
        APIResponseObj<Topic> responseObj = response.body();
        if (responseObj != null) {
            return responseObj.getResults();
        } else {
            return new ArrayList<Topic>();
        }
    }

    private void setToolBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // On Lollipop and later, supportFinishAfterTransition runs any shared-element exit
            // transition before the activity closes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                supportFinishAfterTransition();
            } else {
                finish();
            }

        }

        // The item is still passed to the superclass after it has been handled.
        return super.onOptionsItemSelected(item);
    }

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

        // Resetting the variables so as to refresh the API data
        currentPage = PAGE_START;
        // Reset together with isLastPage, so the scroll listener treats the reloaded list as
        // having more pages until a response says otherwise.
        nextPage = "";
        isLoading = false;
        isLastPage = false;

        // A next page still on its way would add its rows to the refreshed list.
        if (call != null) call.cancel();

        // Clearing the adapter data
        adapter.clearStreams();

        // Fetching data from server
        loadFirstPage();
    }

    /**
     * Callback invoked from {@link TopicsAdapter}.
     */
    @Override
    public void retryPageLoad() {
        // Uses the nextPage left by the last successful response, so the same page is requested
        // again.
        loadNextPage();
    }

    @Override
    public void onBookmarkIconClicked(int position, View view) {

    }

    /**
     * @param position index of item clicked
     * @param view     The clicked row
     */
    @Override
    public void onMessageRowClicked(int position, View view) {
        Bundle extras = getIntent().getExtras();
        String className = extras.getString("CLASSNAME");
        String subject_name = extras.getString("SUBJECTNAME");

        // position indexes the adapter's current items.
        Topic topic = adapter.getItem(position);

        Intent intent = new Intent(SubjectClassActivity2.this, NotesDetailActivity.class);
        // The topic id is sent as a string, and subject and class are passed on from this
        // activity's own extras.
        intent.putExtra("TOPICID", topic.getId().toString());
        intent.putExtra("SUBJECTNAME", subject_name);
        intent.putExtra("CLASSNAME", className);
        startActivity(intent);
    }


}
