/*
 * Shows a paged list of subscription types in a RecyclerView, each row showing a 1-based number
 * and the type's title. Real rows and a trailing loading footer share one list: addLoadingFooter
 * appends a blank SubscriptionType and raises isLoadingAdded, which makes getItemViewType treat
 * the last position as LOADING. The footer displays a spinner, or after showRetry(true, ...) an
 * error message with a retry control that resets the footer and calls the
 * PaginationAdapterCallback. Row taps reach the listener with the position captured at bind time.
 * Since only the last position can be the footer, it must be taken off before the next page is
 * appended.
 */
package com.welritix.adapter;

import android.content.Context;
import android.graphics.PointF;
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
import com.welritix.model.SubscriptionType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SubscriptionTypesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private static final int HERO = 2;
    private Context context;
    private List<SubscriptionType> feedSubscriptionTypeResults;
    /**
     * Marks that the last list element is the placeholder footer, which getItemViewType then
     * reports as LOADING.
     */
    private boolean isLoadingAdded = false;
    /**
     * When the footer is bound, true shows the error layout and false shows the progress spinner.
     */
    private boolean retryPageLoad = false;
    /**
     * Most recent non-null message passed to showRetry; until one is given, the error_msg_unknown
     * resource is shown.
     */
    private String errorMsg;
    private SubscriptionTypesAdapterListener listener;
    private DateFormat mFormatter = new SimpleDateFormat("dd-MMM-yyyy");
    private float shadowRadius = 1;
    private PointF shadowDirection = new PointF(1, 1);
    private float thumbWidth = 96.0F;
    private float thumbHeight = 72.0F;


    /**
     * Called when the footer's retry control is tapped.
     */
    public PaginationAdapterCallback mCallback;

    /**
     * Starts from an empty ArrayList, so items can be added before setStreams is used.
     */
    public SubscriptionTypesAdapter(Context context, SubscriptionTypesAdapterListener listener, PaginationAdapterCallback callback) {
        this.context = context;
        this.mCallback = callback;
        feedSubscriptionTypeResults = new ArrayList<>();
        this.listener = listener;
    }

    public List<SubscriptionType> getStreams() {
        return feedSubscriptionTypeResults;
    }

    /**
     * Replaces the backing list by reference without notifying the RecyclerView.
     */
    public void setStreams(List<SubscriptionType> feedItemResults) {
        this.feedSubscriptionTypeResults = feedItemResults;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returned as null if viewType matches none of the cases.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case HERO:
                View viewHero = inflater.inflate(R.layout.main_banner, parent, false);
                viewHolder = new HeroVH(viewHero);
                break;
            case ITEM:
                View subscribeTypesView = inflater.inflate(R.layout.item_subscription_type, parent, false);
                viewHolder = new StreamVH(subscribeTypesView);
                break;
            case LOADING:
                View loadingView = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(loadingView);
                break;
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every position, the footer included, maps to a real list element, so this get works for
        // LOADING rows as well.
        SubscriptionType subscriptionTypesResult = feedSubscriptionTypeResults.get(position);
        int itemViewType = getItemViewType(position);


        switch (itemViewType) {

            case ITEM:
                final StreamVH streamVH = (StreamVH) holder;


                // Row numbers start at 1, so position 4 shows "5".
                streamVH.feedId.setText(String.valueOf(position+1));
                // The row shows the type's title as returned by the model.
                streamVH.title.setText(subscriptionTypesResult.getTitle());

                // Rebinding the click listener here keeps the reported position in step with
                // recycled holders.
                applyClickEvents(streamVH, position, streamVH.itemView);

                break;
            case LOADING:
                LoadingVH loadingVH = (LoadingVH) holder;
                if (retryPageLoad) {
                    loadingVH.mErrorLayout.setVisibility(View.VISIBLE);
                    loadingVH.mProgressBar.setVisibility(View.GONE);


                    // Falls back to the generic resource string when no message has been stored.
                    loadingVH.mErrorTxt.setText(errorMsg != null ?
                            errorMsg :
                            context.getString(R.string.error_msg_unknown));

                } else {
                    loadingVH.mErrorLayout.setVisibility(View.GONE);
                    loadingVH.mProgressBar.setVisibility(View.VISIBLE);
                }
                break;
        }

    }


    @Override
    public int getItemCount() {
        // A null list, as setStreams(null) can leave, counts as zero rows.
        return feedSubscriptionTypeResults == null ? 0 : feedSubscriptionTypeResults.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position is LOADING, and only while the footer flag is set; with 5 types
        // plus a footer, position 5 is LOADING and positions 0 to 4 are ITEM.
        return (position == feedSubscriptionTypeResults.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /*
        Helpers
        _________________________________________________________________________________________________
     */


    public void clearStreams() {
        // Empties the list in one batch notify and resets isLoadingAdded, as clear() does.
        isLoadingAdded = false;
        // With size taken up front, exactly that many removals from index 0 happen, matching the
        // range notify that follows.
        int size = feedSubscriptionTypeResults.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                feedSubscriptionTypeResults.remove(0);
            }

            notifyItemRangeRemoved(0, size);
        }
    }

    public void add(SubscriptionType r) {
        feedSubscriptionTypeResults.add(r);
        // Announces the insert at the new last index.
        notifyItemInserted(feedSubscriptionTypeResults.size() - 1);
    }

    public void addAll(List<SubscriptionType> subscriptionTypesResults) {
        // One insert notification is sent per element through add.
        for (SubscriptionType result : subscriptionTypesResults) {
            add(result);
        }
    }

    public void remove(SubscriptionType r) {
        // Matching uses equals; only the first equal element is removed.
        int position = feedSubscriptionTypeResults.indexOf(r);
        if (position > -1) {
            feedSubscriptionTypeResults.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Removes items one by one, each with its own notify, until getItemCount is zero.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    public void addLoadingFooter() {
        // Setting the flag before the add means the inserted last position is already reported as
        // LOADING.
        isLoadingAdded = true;
        add(new SubscriptionType());
    }

    public void removeLoadingFooter() {
        // Clearing the flag first lets the new last row be treated as a normal ITEM.
        isLoadingAdded = false;

        int position = feedSubscriptionTypeResults.size() - 1;
        SubscriptionType result = getItem(position);

        // If the last element is null, nothing is removed or announced.
        if (result != null) {
            feedSubscriptionTypeResults.remove(position);
            notifyItemRemoved(position);
        }
    }

    public SubscriptionType getItem(int position) {
        return feedSubscriptionTypeResults.get(position);
    }

    /**
     * Displays Pagination retry footer view along with appropriate errorMsg
     *
     * @param show whether the retry view is shown
     * @param errorMsg to display if page load fails
     */
    public void showRetry(boolean show, String errorMsg) {
        retryPageLoad = show;
        // Rebinds the last position, where the footer is expected to sit, so it picks up the new
        // retry state.
        notifyItemChanged(feedSubscriptionTypeResults.size() - 1);

        // Passing null keeps the earlier message.
        if (errorMsg != null) this.errorMsg = errorMsg;
    }


    /*
        View Holders
        _________________________________________________________________________________________________
     */

    protected class StreamVH extends RecyclerView.ViewHolder {
        /**
         * Number and title views of one type row from item_subscription_type; messageContainer
         * takes the row tap.
         */
        public TextView feedId,title;
        public RelativeLayout messageContainer;

        public StreamVH(View itemView) {
            super(itemView);

            //            Bind the views
            feedId = itemView.findViewById(R.id.feed_id);
            title = itemView.findViewById(R.id.title);
            messageContainer = itemView.findViewById(R.id.rl_message_container);

        }
    }

    /**
     * Same view ids as StreamVH, looked up in main_banner.
     */
    protected class HeroVH extends RecyclerView.ViewHolder {
        public TextView feedId,title;
        public RelativeLayout messageContainer;

        public HeroVH(View itemView) {
            super(itemView);

            //            Bind the views
            feedId = itemView.findViewById(R.id.feed_id);
            title = itemView.findViewById(R.id.title);
            messageContainer = itemView.findViewById(R.id.rl_message_container);

        }
    }

    /**
     * Footer holder whose spinner and error layout are switched in onBindViewHolder from
     * retryPageLoad.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder implements
            View.OnClickListener {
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
            // Both the retry button and the error layout act as retry targets.
            mErrorLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.loadmore_errorlayout || id == R.id.loadmore_retry) {

                // Switches the footer back to the spinner before asking for the page again.
                showRetry(false, null);
                mCallback.retryPageLoad();

            }
        }
    }



    /*
       Helpers - Bind Click Events
       _________________________________________________________________________________________________
    */
    private void applyClickEvents(StreamVH holder, final int position, final View itemView) {
        // The position and itemView from this bind are captured and handed unchanged to the
        // listener.
        holder.messageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubscriptionTypesAdapter.this.listener.onMessageRowClicked(position, itemView);
            }
        });


    }

    private void applyClickEvents(HeroVH holder, final int position, final View itemView) {
        holder.messageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubscriptionTypesAdapter.this.listener.onMessageRowClicked(position, itemView);
            }
        });


    }


    /**
     * Hosting-screen callbacks; onMessageRowClicked gets the bound position and the row's root
     * view.
     */
    public interface SubscriptionTypesAdapterListener {
        void onBookmarkIconClicked(int position, View view);

        void onMessageRowClicked(int position, View view);
    }

}
