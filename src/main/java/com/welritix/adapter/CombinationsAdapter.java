/*
 * RecyclerView adapter for paged A-level combinations in which the loading/retry footer is a real
 * entry in the list. addLoadingFooter appends a blank Combination and sets isLoadingAdded, and
 * getItemViewType treats the last position as the footer only while that flag is set. Taps on a
 * row go to CombinationsAdapterListener. A tap on the footer's retry controls hides the error and
 * calls PaginationAdapterCallback.retryPageLoad, so the host screen fetches the failed page again.
 * The host must remove the footer before appending the next page, or the blank Combination stays
 * mid-list and binds as an ordinary row.
 */
package com.welritix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welritix.R;
import com.welritix.interfaces.PaginationAdapterCallback;
import com.welritix.model.Combination;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of A-level combinations, with the same last-row footer scheme as SubjectsAdapter.
 */
public class CombinationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    private List<Combination> combinationResults;
    private Context context;

    /**
     * True while the last entry of combinationResults is the blank footer placeholder rather than
     * real data.
     */
    private boolean isLoadingAdded = false;
    /**
     * Chooses what the footer shows: true shows the error layout with retry, and false shows the
     * progress bar.
     */
    private boolean retryPageLoad = false;
    public PaginationAdapterCallback mCallback;

    private String errorMsg;
    private CombinationsAdapterListener listener;

    public CombinationsAdapter(Context context, CombinationsAdapterListener listener, PaginationAdapterCallback mCallback) {
        this.context = context;
        this.mCallback = mCallback;
        combinationResults = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == LOADING) {
            return new LoadingVH(inflater.inflate(R.layout.item_progress, parent, false));
        }
        return new CombinationVH(inflater.inflate(R.layout.item_subject, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == ITEM) {
            final CombinationVH combinationVH = (CombinationVH) holder;
            // The row number is one-based, so position 0 shows "1".
            combinationVH.feedId.setText(String.valueOf(position + 1));
            combinationVH.title.setText(combinationResults.get(position).getCombinationName());
            combinationVH.messageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMessageRowClicked(position, combinationVH.itemView);
                }
            });
        } else {
            LoadingVH loadingVH = (LoadingVH) holder;
            loadingVH.mErrorLayout.setVisibility(retryPageLoad ? View.VISIBLE : View.GONE);
            loadingVH.mProgressBar.setVisibility(retryPageLoad ? View.GONE : View.VISIBLE);
            // Falls back to the generic unknown-error string until showRetry has stored a message.
            loadingVH.mErrorTxt.setText(errorMsg != null ? errorMsg : context.getString(R.string.error_msg_unknown));
        }
    }

    @Override
    public int getItemCount() {
        return combinationResults.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with three combinations and a footer, size is 4, so position 3 is LOADING and 0
        // to 2 are ITEM. Without the flag, all four would bind as combinations.
        return (position == combinationResults.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /**
     * Removes every row, footer included, and resets isLoadingAdded.
     */
    public void clearStreams() {
        // The flag is reset first so that getItemViewType does not treat a later last row as a
        // footer.
        isLoadingAdded = false;
        int size = combinationResults.size();
        if (size > 0) {
            combinationResults.clear();
            // A single range notification covers all removed rows, footer included.
            notifyItemRangeRemoved(0, size);
        }
    }

    public void add(Combination combination) {
        combinationResults.add(combination);
        notifyItemInserted(combinationResults.size() - 1);
    }

    public void addAll(List<Combination> combinations) {
        for (Combination combination : combinations) {
            add(combination);
        }
    }

    /**
     * Adds an empty Combination as the footer placeholder.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new Combination());
    }

    /**
     * Assumes the footer is the last row.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        // When the list is empty this index is -1 and getItem throws, so this must only follow
        // addLoadingFooter.
        int position = combinationResults.size() - 1;
        // The last entry is removed whatever it holds; only a null entry is left in place.
        if (getItem(position) != null) {
            combinationResults.remove(position);
            notifyItemRemoved(position);
        }
    }

    public Combination getItem(int position) {
        return combinationResults.get(position);
    }

    /**
     * A null message keeps the earlier one.
     */
    public void showRetry(boolean show, String errorMsg) {
        retryPageLoad = show;
        // This rebinds only the last row, which is the footer while isLoadingAdded is true.
        // Binding happens in the next layout pass, so the message stored just after this call
        // still shows.
        notifyItemChanged(combinationResults.size() - 1);
        if (errorMsg != null) this.errorMsg = errorMsg;
    }

    public interface CombinationsAdapterListener {
        void onMessageRowClicked(int position, View itemView);

        void onBookmarkIconClicked(int position, View itemView);
    }

    protected class LoadingVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ProgressBar mProgressBar;
        private ImageButton mRetryBtn;
        private TextView mErrorTxt;
        private LinearLayout mErrorLayout;

        public LoadingVH(View itemView) {
            super(itemView);
            mProgressBar = itemView.findViewById(R.id.loadmore_progress);
            mRetryBtn = itemView.findViewById(R.id.loadmore_retry);
            mErrorTxt = itemView.findViewById(R.id.loadmore_errortxt);
            mErrorLayout = itemView.findViewById(R.id.loadmore_errorlayout);

            mRetryBtn.setOnClickListener(this);
            mErrorLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The footer switches back to the spinner before the host is asked to reload, so a
            // retry shows progress rather than the old error.
            showRetry(false, null);
            mCallback.retryPageLoad();
        }
    }

    protected class CombinationVH extends RecyclerView.ViewHolder {
        public TextView feedId;
        public TextView title;
        public RelativeLayout messageContainer;

        public CombinationVH(View itemView) {
            super(itemView);
            feedId = itemView.findViewById(R.id.feed_id);
            title = itemView.findViewById(R.id.title);
            messageContainer = itemView.findViewById(R.id.rl_message_container);
        }
    }
}
