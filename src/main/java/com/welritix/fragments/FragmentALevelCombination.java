/*
 * Shows the A-level combinations from the API in a paged list, loading the first page when the
 * view is created and further pages as the user scrolls. Each reply carries a next-page value in
 * nextPage; while it is non-null the adapter gets a loading footer, and a null value sets
 * isLastPage. One Call field holds the newest request so onRefresh and onDestroyView can cancel
 * it, and the failure callbacks of a cancelled call return early. A status of 401 or 422 deletes
 * the token and logs the user out. Other failures show a full-screen error for the first page or a
 * retry footer for later pages. Tapping a row opens FormClassActivity2 with the class name and
 * combination id.
 */
package com.welritix.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welritix.MyApplication;
import com.welritix.R;
import com.welritix.activity.FormClassActivity2;
import com.welritix.adapter.CombinationsAdapter;
import com.welritix.adapter.PaginationScrollListener;
import com.welritix.extras.ConstantKeys;
import com.welritix.helper.DividerItemDecoration;
import com.welritix.interfaces.PaginationAdapterCallback;
import com.welritix.model.APIResponseObj;
import com.welritix.model.Combination;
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

public class FragmentALevelCombination extends Fragment  implements View.OnClickListener, PaginationAdapterCallback,
        CombinationsAdapter.CombinationsAdapterListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle keys for the two strings given to newInstance; onCreate reads them back into mParam1
     * and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "CombinationListFragment";


    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayout errorLayout;
    private Button btnRetry;
    private TextView txtError;
    private TextView errorHeading;
    private CombinationsAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button OlevelButton;
    /**
     * Set when a next-page load starts and cleared when its reply arrives, so the scroll listener
     * starts no second load in between.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Reported to the scroll listener as the page count; nothing in this class changes it from 1.
     */
    private Integer TOTAL_PAGES = 1;
    /**
     * PAGE_START is a compile-time constant, so it can be used here even though it is declared
     * below.
     */
    private Integer currentPage = PAGE_START;
    private static final int PAGE_START = 1;
    /**
     * Next-page value from the last reply: empty before and during the first load, and null once
     * the server reports no further page.
     */
    private String nextPage = "";
    private Toolbar toolbar;
    /**
     * Holds the newest page parsed by fetchResults before it is handed to the adapter.
     */
    private List<Combination> results = new ArrayList<>();
    CardView cardOlevel,cardAlevel;
    private String mParam1;
    private String mParam2;
    ApiService  service;
    /**
     * Only the newest request is kept; starting another replaces it, so a cancel reaches just that
     * one.
     */
    Call<APIResponseObj<Combination>> call;
    TokenManager tokenManager;


    public  FragmentALevelCombination(){}

    /**
     * Use this factory method to create a new instance of
     * fragment
     *
     *
     * @return A new instance of fragment FragmentALevelCombination.
     */
    public static FragmentALevelCombination newInstance(String param1, String param2) {
        FragmentALevelCombination fragment = new FragmentALevelCombination();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // With a null parent, the layout params on the layout's root are not applied at inflation.
        View v = inflater.inflate(R.layout.fragment_a_level_combination, null);
        recyclerView = v.findViewById(R.id.recycler_view);
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        progressBar = v.findViewById(R.id.main_progress);
        errorLayout = v.findViewById(R.id.error_layout);
        btnRetry = v.findViewById(R.id.error_btn_retry);
        errorHeading = v.findViewById(R.id.error_heading);
        txtError = v.findViewById(R.id.error_txt_cause);



        // The fragment acts as both row-click listener and pagination callback, so the footer's
        // retry calls retryPageLoad here.
        adapter = new CombinationsAdapter(getActivity(), this, this);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Marked as loading before the request is sent, so further scroll events are
                // ignored until its reply arrives. currentPage is only counted and logged; the
                // request itself uses nextPage.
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

        // Token storage must exist before the service, which is built with it for authorised
        // requests; both must be set before loadFirstPage below.
        tokenManager = TokenManager.getInstance(getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE));
        service = RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager);


        loadFirstPage();

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry from the full-screen error starts again from the first page.
                loadFirstPage();
            }
        });

        return v;
    }


    @Override
    public void onDestroyView() {
        // A reply after the view is gone would reach a fragment that has left its activity.
        if (call != null) call.cancel();
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {



    }


    private void loadFirstPage() {
        Log.d(TAG, "loadFirstPage: ");


        // Shows the swipe spinner for the initial and retry loads too, not only after a pull.
        swipeRefreshLayout.setRefreshing(true);

        // To ensure list is visible when retry button in error view is clicked
        hideErrorView();

        showProgress(true);
        nextPage = "";

        call = service.getCombinations();
        call.enqueue(new Callback<APIResponseObj<Combination>>() {
            @Override
            public void onResponse(Call<APIResponseObj<Combination>> call, Response<APIResponseObj<Combination>> response) {
                Log.w(TAG, "onResponse: " + response);
                // Both spinners stop for every reply, whether it succeeded or not.
                swipeRefreshLayout.setRefreshing(false);
                showProgress(false);

                if (response.isSuccessful()) {
                    // The old list is emptied and then replaced by the new page's list.
                    results.clear();
                    results = fetchResults(response);
                    // An empty first page shows the error view with a blank detail line, and the
                    // code still goes on to read nextPage.
                    if (results.isEmpty()) {
                        showErrorView("Combinations Not Available", "");
                    }

                    // Got data. Send it to adapter
                    nextPage = response.body() != null ? response.body().getNextPage() : null;
                    adapter.addAll(results);

                    if (nextPage != null) {
                        adapter.addLoadingFooter();
                    } else {
                        isLastPage = true;
                    }
                } else {
                    //error handling
                    if (response.code() == 422 || response.code() == 401) {
                        tokenManager.deleteToken();
                        MyApplication.getSessionManager().logoutUser();
                    } else {
                        // Shows the message of the server's error body.
                        MyApplication.toastError(Utils.errorMessage(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<APIResponseObj<Combination>> call, Throwable t) {
                Log.w(TAG, "onFailure: " + t.getMessage());
                // A cancelled call means a refresh or a destroyed view, so no view is touched.
                if (call.isCanceled()) return;
                // Drops the kept page before the full-screen error is shown.
                results.clear();
                showErrorView(t);
                swipeRefreshLayout.setRefreshing(false);
                showProgress(false);
            }
        });
    }

    private void loadNextPage() {
        Log.d(TAG, "loadNextPage: " + currentPage);

        // To ensure list is visible when retry button in error view is clicked
        hideErrorView();

        // Requests exactly the page named by the previous reply. A retry sends the same value
        // again, because nextPage changes only on success.
        call = service.getNextCombinations(nextPage);

        call.enqueue(new Callback<APIResponseObj<Combination>>() {
            @Override
            public void onResponse(Call<APIResponseObj<Combination>> call, Response<APIResponseObj<Combination>> response) {
                Log.w(TAG, "onResponse: " + response);

                // The footer is removed before the new rows are added, so they land above it and a
                // fresh footer can be appended last. After an unsuccessful reply it is not added
                // back, and isLastPage stays false.
                adapter.removeLoadingFooter();
                isLoading = false;


                if (response.isSuccessful()) {
                    results = fetchResults(response);

                    // Got data. Send it to adapter
                    nextPage = response.body() != null ? response.body().getNextPage() : null;
                    adapter.addAll(results);

                    if (nextPage != null) {
                        adapter.addLoadingFooter();
                    } else {
                        isLastPage = true;
                    }

                } else {
                    //error handling
                    if (response.code() == 422 || response.code() == 401) {
                        tokenManager.deleteToken();
                        MyApplication.getSessionManager().logoutUser();
                    } else {
                        MyApplication.toastError(Utils.errorMessage(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<APIResponseObj<Combination>> call, Throwable t) {
                Log.w(TAG, "onFailure: " + t.getMessage());
                // A call cancelled by a refresh or by leaving the screen changes nothing.
                if (call.isCanceled()) return;
                // The footer stays and turns into a retry area. isLoading stays true, so scrolling
                // starts no new load until the retry gets a reply or a refresh resets it.
                adapter.showRetry(true, fetchErrorMessage(t));
            }
        });
    }

    /**
     * @param throwable required for {@link #fetchErrorMessage(Throwable)}
     */
    private void showErrorView(Throwable throwable) {

        // Only a hidden error view is filled, so the first error's text stays until hideErrorView
        // runs.
        if (errorLayout.getVisibility() == View.GONE) {
            errorLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            errorHeading.setText("Could not load");
            txtError.setText(fetchErrorMessage(throwable));
        }
    }

    private void showErrorView(String heading, String message) {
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
        // The network check comes before the error type, so a timeout while offline reports no
        // internet, and any other error while online gets the generic message.
        String errorMsg = MyApplication.getStr(R.string.error_msg_unknown);

        if (!isNetworkConnected()) {
            errorMsg = MyApplication.getStr(R.string.error_msg_no_internet);
        } else if (throwable instanceof SocketTimeoutException) {
            errorMsg = MyApplication.getStr(R.string.error_msg_timeout);
        }

        return errorMsg;
    }

    // Helpers -------------------------------------------------------------------------------------

    private void hideErrorView() {
        // Brings the progress bar back when an error view was showing.
        if (errorLayout.getVisibility() == View.VISIBLE) {
            errorLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show/hide progress bar while fetching first page
     *
     * @param show
     */
    private void showProgress(boolean show) {
        // Visibility is set at once and again when the fade ends, using the system's short
        // animation duration.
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

    /**
     * Checks whether an active network is available.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // True when any network is active; it does not check that the server can be reached.
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * A null body gives a new empty list instead of null.
     */
    private List<Combination> fetchResults(Response<APIResponseObj<Combination>> response) {
        APIResponseObj<Combination> responseObj = response.body();
        if (responseObj != null) {
            List<Combination> results = responseObj.getResults();
            return results;
        }
        return new ArrayList<>();
    }

    @Override
    public void retryPageLoad() {
        // Sends the request for the stored nextPage again without changing currentPage.
        loadNextPage();
    }

    @Override
    public void onRefresh() {
        // Paging state is reset before loading, so the scroll listener can load again after an
        // earlier last page.
        currentPage = PAGE_START;
        nextPage = "";
        isLoading = false;
        isLastPage = false;
        // A next page still on its way would add its rows to the refreshed list.
        if (call != null) call.cancel();
        // The first load adds a new footer only if more pages exist.
        adapter.clearStreams();

        loadFirstPage();
    }

    @Override
    public void onMessageRowClicked(int position, View view) {
        // position comes from getAdapterPosition at click time, and the id is passed on as a
        // string.
        String combinationId = adapter.getItem(position).getId().toString();
        Intent intent = new Intent(getActivity(), FormClassActivity2.class);
        // Marks the next screen's class as A-level.
        intent.putExtra(ConstantKeys.CLASS_NAME,ConstantKeys.A_LEVEL);
        intent.putExtra(ConstantKeys.COMBINATION_ID,combinationId);
        startActivity(intent);

    }

    @Override
    public void onBookmarkIconClicked(int position, View v) {

    }
}
