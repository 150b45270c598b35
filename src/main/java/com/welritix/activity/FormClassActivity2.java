/*
 * Shows a paged, pull-to-refresh list of subjects for the class named in the CLASSNAME extra, and
 * opens another screen when a row is tapped. loadFirstPage picks the request from the class name,
 * fills the adapter and keeps the server's next-page value in nextPage. The scroll listener then
 * calls loadNextPage, which follows that value until the server returns none. isLoading and
 * isLastPage are shared with the scroll listener to gate further loads, and the call field holds
 * the request enqueued last so onRefresh can cancel it. 409, 402 and 422 replies to the first page
 * go to subscription and payment handlers that may leave this screen.
 */
package com.welritix.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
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
import com.welritix.adapter.SubjectsAdapter;
import com.welritix.entities.PaymentRequired;
import com.welritix.entities.SubscriptionNotFound;
import com.welritix.entities.SubscriptionRequired;
import com.welritix.helper.DividerItemDecoration;
import com.welritix.interfaces.PaginationAdapterCallback;
import com.welritix.model.APIResponseObj;
import com.welritix.model.Subject;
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

public class FormClassActivity2 extends AppCompatActivity implements PaginationAdapterCallback, 
		SubjectsAdapter.SubjectsAdapterListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * The value currentPage returns to on refresh. Requests never use the counter: loadNextPage
	 * asks for nextPage and only logs currentPage.
	 */
	private static final int PAGE_START = 1;
	private boolean isLoading = false;
	private boolean isLastPage = false;
	/**
	 * Not reassigned in this class, so getTotalPageCount always reports 1.
	 */
	private Integer TOTAL_PAGES = 1;
	private Integer currentPage = PAGE_START;
	/**
	 * Empty before a first load. It becomes null when the reply has no body or no next page, and
	 * that also sets isLastPage.
	 */
	private String nextPage = "";
	LinearLayoutManager linearLayoutManager;
	private RecyclerView recyclerView;
	private SubjectsAdapter adapter;
	private ProgressBar progressBar;
	private LinearLayout errorLayout;
	private Button btnRetry;
	private TextView txtError;
	private TextView errorHeading;
	private SwipeRefreshLayout swipeRefreshLayout;
	private Toolbar toolbar;
	private List<Subject> results = new ArrayList<>();
	private static final String TAG = "FormClassActivity";
	TokenManager tokenManager;
	ApiService service;
	/**
	 * Either a first-page or a next-page request, whichever was enqueued last; onRefresh cancels
	 * it.
	 */
	Call<APIResponseObj<Subject>> call;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form_class);
		this.toolbar = this.findViewById(R.id.toolbar);
		this.setSupportActionBar(this.toolbar);
		// FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		// The launching intent must carry extras. Without them getExtras() returns null and this
		// line throws.
		String className = getIntent().getExtras().getString("CLASSNAME");
		setToolBarTitle(className + " - Subjects");

		this.recyclerView = this.findViewById(R.id.recycler_view);
		this.swipeRefreshLayout = this.findViewById(R.id.swipe_refresh_layout);
			this.swipeRefreshLayout.setOnRefreshListener(this);
		this.progressBar = this.findViewById(R.id.main_progress);
		this.errorLayout = this.findViewById(R.id.error_layout);
		this.btnRetry = this.findViewById(R.id.error_btn_retry);
		this.errorHeading = this.findViewById(R.id.error_heading);
		this.txtError = this.findViewById(R.id.error_txt_cause);
		this.adapter = new SubjectsAdapter(this, this, this);
		this.linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		this.recyclerView.setLayoutManager(linearLayoutManager);
		this.recyclerView.setItemAnimator(new DefaultItemAnimator());
		this.recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
		this.recyclerView.setAdapter(this.adapter);
		// The overrides hand the listener the activity's own flags. loadMoreItems raises isLoading
		// before fetching, and loadNextPage's response lowers it again.
		this.recyclerView.addOnScrollListener(new PaginationScrollListener(this.linearLayoutManager) {
			protected void loadMoreItems() {
				isLoading = true;
				currentPage = currentPage + 1;
				loadNextPage();
			}

			public int getTotalPageCount() {
				return TOTAL_PAGES;
			}

			public boolean isLastPage() {
				return isLastPage;
			}

			public boolean isLoading() {
				return isLoading;
			}
		});
		
		// service is built from tokenManager, and loadFirstPage needs service, so these three
		// steps must stay in this order.
		tokenManager = TokenManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE));	
		service = RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager);
		loadFirstPage();
		this.btnRetry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				loadFirstPage();
			}
		});
	}

	private void loadFirstPage() {
		Log.d(TAG, "loadFirstPage: ");
		this.swipeRefreshLayout.setRefreshing(true);
		this.hideErrorView();
		this.showProgress(true);
		this.nextPage = "";

		// COMBINATIONID is parsed only for A-LEVEL. If it is missing or not numeric, parseInt
		// throws NumberFormatException there.
		String className = getIntent().getExtras().getString("CLASSNAME");
		String combinationId = getIntent().getExtras().getString("COMBINATIONID");
		// A-level subjects depend on the chosen combination; O-level forms share one list
		switch (className) {
			case "Form I":
			case "Form II":
			case "Form III":
			case "Form IV":
				call = this.service.getOlevelSubjects();break;
			case "A-LEVEL":
				call = this.service.getALevelSubjects(Integer.parseInt(combinationId));break;
			// Any other class name, such as "Form V", falls back to the O-level list.
			default:
				call = this.service.getOlevelSubjects();
		}

		this.call.enqueue(new Callback<APIResponseObj<Subject>>() {
			public void onResponse(Call<APIResponseObj<Subject>> call, Response<APIResponseObj<Subject>> response) {
				Log.w(TAG, "onResponse: "+response);
				swipeRefreshLayout.setRefreshing(false);
				showProgress(false);
				if (response.isSuccessful()) {
					results.clear();
					results = fetchResults(response);
					// An empty first page shows the error layout with an empty body. A footer is
					// still added if the server gave a next page.
					if (results.isEmpty()) {
						showErrorView("Subjects Not Available", "");
					}
					// Example: with a null body, fetchResults returns an empty list and nextPage
					// becomes null, so isLastPage is set to true.
					nextPage = response.body() != null ? response.body().getNextPage() : null;
					adapter.addAll(results);
					if (nextPage != null) {
						adapter.addLoadingFooter();
					} else {
						isLastPage = true;
					}
				} else {
					// These three codes go to dedicated handlers and every other failure shows a
					// toast. In both cases the error layout stays hidden.
					if (response.code()==409) {
						handleSubscriptionRequiredErrors(response.errorBody());
					} else if (response.code()==402) {
						handlePaymentRequiredErrors(response.errorBody());
					} else if (response.code()==422) {
						handleSubscriptionNotFoundErrors(response.errorBody());
					} else MyApplication.toastError(Utils.errorMessage(response));
				}
			}

			public void onFailure(Call<APIResponseObj<Subject>> call, Throwable throwable) {
				Log.w(TAG, "onFailure: "+throwable.getMessage());
				// Only the local list is cleared here; rows already in the adapter remain.
				results.clear();
				showErrorView(throwable);
				swipeRefreshLayout.setRefreshing(false);
				showProgress(false);
			}
		});
	}

	/**
	 * Fetches the page named by nextPage. On success it appends the rows and either re-adds the
	 * loading footer or marks the last page.
	 */
	private void loadNextPage() {
		Log.d(TAG, "loadNextPage: " + this.currentPage);
		this.hideErrorView();

			call = this.service.getNextSubjects(nextPage);
			call.enqueue(new Callback<APIResponseObj<Subject>>() {
				public void onResponse(Call<APIResponseObj<Subject>> call, Response<APIResponseObj<Subject>> response) {
					Log.w(TAG, "onResponse: " + response);
					// The footer is removed and isLoading cleared whatever the outcome, so
					// scrolling can trigger the next load again. A non-success reply only toasts
					// and leaves nextPage unchanged.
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
						MyApplication.toastError(Utils.errorMessage(response));
					}
				}

				public void onFailure(Call<APIResponseObj<Subject>> call, Throwable throwable) {
					Log.w(TAG, "onFailure: " + throwable.getMessage());
					// A call that onRefresh cancelled leaves the refreshed list alone.
					if (call.isCanceled()) return;
					// Shows a retry row inside the list. nextPage was not changed, so
					// retryPageLoad requests the same page again.
					adapter.showRetry(true, fetchErrorMessage(throwable));
				}
			});

	}

	/**
	 * Acts only while the error layout is visible, and brings the progress bar back in its place.
	 */
	private void hideErrorView() {
		if (this.errorLayout.getVisibility() == View.VISIBLE) {
			this.errorLayout.setVisibility(View.GONE);
			this.progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing while the error layout is already visible, so a later error keeps the earlier
	 * message.
	 */
	private void showErrorView(Throwable throwable) {
		if (this.errorLayout.getVisibility() == View.GONE) {
			this.errorLayout.setVisibility(View.VISIBLE);
			this.progressBar.setVisibility(View.GONE);
			String errorMessage = fetchErrorMessage(throwable);
			this.errorHeading.setText("Could not load");
			this.txtError.setText(errorMessage);
		}
	}

	private void showErrorView(String error_heading, String body) {
		if (this.errorLayout.getVisibility() == View.GONE) {
			this.errorLayout.setVisibility(View.VISIBLE);
			this.progressBar.setVisibility(View.GONE);
			this.errorHeading.setText(error_heading);
			this.txtError.setText(body);
		}
	}

	/**
	 * Lack of a network takes precedence. Example: a SocketTimeoutException with no active network
	 * yields the no-internet text, not the timeout text.
	 */
	private String fetchErrorMessage(Throwable throwable) {
		String errorMsg = MyApplication.getStr(R.string.error_msg_unknown);
		if (!this.isNetworkConnected()) {
			errorMsg = MyApplication.getStr(R.string.error_msg_no_internet);
		} else if (throwable instanceof SocketTimeoutException) {
			errorMsg = MyApplication.getStr(R.string.error_msg_timeout);
		}
		return errorMsg;
	}

	/**
	 * Visibility is set at once and set again when the fade ends, so the final state matches show
	 * even after the alpha animation.
	 */
	private void showProgress(final boolean show) {
		int shortAnimTime = this.getResources().getInteger(android.R.integer.config_shortAnimTime);

		this.progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
		this.progressBar.animate().setDuration(shortAnimTime).alpha(show ? 1.0F : 0.0F)
				.setListener(new AnimatorListenerAdapter() {
					public void onAnimationEnd(Animator animation) {
						progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
					}
				});
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Counts as connected whenever the system reports an active network.
		return cm.getActiveNetworkInfo() != null;
	}

	/**
	 * A missing body yields a fresh empty list.
	 */
	private List<Subject> fetchResults(Response<APIResponseObj<Subject>> response) {
		APIResponseObj<Subject> apiResponse = response.body();
		return apiResponse != null ? apiResponse.getResults() : new ArrayList<>();
	}

	private void setToolBarTitle(String str) {
		getSupportActionBar().setTitle(str);
	}

	/**
	 * Home closes the screen, using the transition-aware finish on API 21 and above. The super
	 * call still runs afterwards.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				supportFinishAfterTransition();
			} else {
				finish();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Finishes with the transition on API 21 and above, then also lets the default back handling
	 * run.
	 */
	public void onBackPressed() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			supportFinishAfterTransition();
		} else {
			finish();
		}
		super.onBackPressed();
	}

	/**
	 * Resets all paging state before reloading, so the scroll listener starts from a first-page
	 * state.
	 */
	public void onRefresh() {
		this.currentPage = PAGE_START;
		this.nextPage = "";
		this.isLoading = false;
		this.isLastPage = false;
		// A next page still on its way would add its rows to the refreshed list.
		if (this.call != null) this.call.cancel();
		// This comes after the cancel, so a cancelled next-page failure returns early instead of
		// adding a retry row to the cleared list.
		this.adapter.clearStreams();
		loadFirstPage();
	}

	/**
	 * The tapped subject's name and id go to ClassesAlevelActivity. getId() must be non-null, or
	 * toString throws.
	 */
	public void onMessageRowClicked(int position, View view) {

		Subject subject = this.adapter.getItem(position);
		
		String subjectName = subject.getSubjectName();
		String subjectId = subject.getId().toString();
		Intent intent = new Intent(this, ClassesAlevelActivity.class);
		intent.putExtra("SUBJECTNAME", subjectName);
		intent.putExtra("COMBINATIONSUBJECTID", subjectId);
		startActivity(intent);
	}

	@Override
	public void onBookmarkIconClicked(int position, View view) {

	}

	/**
	 * Called for the adapter's retry row; it repeats the next-page request for the unchanged
	 * nextPage.
	 */
	public void retryPageLoad() {
		loadNextPage();
	}

	/**
	 * Only status 7002 with a non-empty subscription code toasts, opens the subscription details
	 * and closes this screen. Any other body leaves the screen as it is.
	 */
	private void handlePaymentRequiredErrors(ResponseBody errorBody) {
		PaymentRequired paymentRequired = Utils.convertPaymentRequiredErrors(errorBody);
		if (paymentRequired.getStatus()==7002) {
			if (paymentRequired.getSubscriptionCode().length() > 0) {
				MyApplication.toastError(paymentRequired.getMessage());
				Intent intent = new Intent(this, SubscriptionDetailedActivity.class);
				intent.putExtra("SUBSCRIPTIONCODE", paymentRequired.getSubscriptionCode());
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * The toast needs status 7001 and a non-empty plan, but opening the price screen and finishing
	 * happen for any 409 body.
	 */
	private void handleSubscriptionRequiredErrors(ResponseBody errorBody) {
		SubscriptionRequired subscriptionRequired = Utils.convertSubscriptionRequiredErrors(errorBody);
		if (subscriptionRequired.getStatus()==7001) {
			if (subscriptionRequired.getSubscriptionPlan().length() > 0) {
				MyApplication.toastError(subscriptionRequired.getMessage());
			}
		}
		Intent intent = new Intent(this, SubscriptionPricesActivity.class);
		intent.putExtra("SUBSCRIPTIONTYPECODE", subscriptionRequired.getSubscriptionPlan());
		startActivity(intent);
		finish();
	}

	/**
	 * Only shows a toast, for status 8000 with a non-empty message. The list and screen stay as
	 * they were.
	 */
	private void handleSubscriptionNotFoundErrors(ResponseBody errorBody) {
		SubscriptionNotFound subscriptionNotFound = Utils.convertSubscriptionNotFoundErrors(errorBody);
		if (subscriptionNotFound.getStatus()==8000) {
			if (subscriptionNotFound.getMessage().length() > 0) {
				MyApplication.toastError(subscriptionNotFound.getMessage());
			}
		}
	}

}
