/*
 * Shows a paged list of subscription prices in a RecyclerView, each row numbered from 1 and
 * labelled with its duration and a rounded price in TZS. One list holds both the real rows and an
 * optional trailing footer: addLoadingFooter appends a blank SubscriptionPrice and sets
 * isLoadingAdded, and getItemViewType then reports the last position as LOADING. The footer shows
 * a spinner, or an error text with a retry control once showRetry(true, ...) is called; tapping
 * retry resets the footer and asks the PaginationAdapterCallback to load the page again. Row taps
 * go to the listener with the position captured at bind time. Because only the last position is
 * ever treated as the footer, it has to be removed before the next page is appended.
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
import com.welritix.model.SubscriptionPrice;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SubscriptionPricesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private static final int HERO = 2;
    private Context context;
    private List<SubscriptionPrice> feedSubscriptionPriceResults;
    /**
     * True while the last list element is the placeholder footer; getItemViewType reads it to pick
     * LOADING for that one position.
     */
    private boolean isLoadingAdded = false;
    /**
     * Chooses, when the footer is bound, between the error layout with retry (true) and the
     * progress spinner (false).
     */
    private boolean retryPageLoad = false;
    /**
     * Last non-null message given to showRetry; while it is still null, the footer falls back to
     * the error_msg_unknown string resource.
     */
    private String errorMsg;
    private SubscriptionPricesAdapterListener listener;
    private DateFormat mFormatter = new SimpleDateFormat("dd-MMM-yyyy");
    private float shadowRadius = 1;
    private PointF shadowDirection = new PointF(1, 1);
    private float thumbWidth = 96.0F;
    private float thumbHeight = 72.0F;


    /**
     * Invoked from the footer's retry click to start loading the failed page again.
     */
    public PaginationAdapterCallback mCallback;

    /**
     * The list starts as an empty ArrayList, so add and addLoadingFooter work before setStreams is
     * ever called.
     */
    public SubscriptionPricesAdapter(Context context, SubscriptionPricesAdapterListener listener, PaginationAdapterCallback callback) {
        this.context = context;
        this.mCallback = callback;
        feedSubscriptionPriceResults = new ArrayList<>();
        this.listener = listener;
    }

    public List<SubscriptionPrice> getStreams() {
        return feedSubscriptionPriceResults;
    }

    /**
     * Swaps the backing list by reference and sends no change notification, so the RecyclerView
     * redraws only after a notify call made elsewhere.
     */
    public void setStreams(List<SubscriptionPrice> feedItemResults) {
        this.feedSubscriptionPriceResults = feedItemResults;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a viewType outside the three handled cases.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case HERO:
                View viewHero = inflater.inflate(R.layout.main_banner, parent, false);
                viewHolder = new HeroVH(viewHero);
                break;
            case ITEM:
                View subscribePricesView = inflater.inflate(R.layout.item_subscription_type, parent, false);
                viewHolder = new StreamVH(subscribePricesView);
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
        // The footer is a real element of the list, a blank placeholder, so this lookup succeeds
        // for the LOADING position too.
        SubscriptionPrice subscriptionPricesResult = feedSubscriptionPriceResults.get(position);
        int itemViewType = getItemViewType(position);


        switch (itemViewType) {

            case ITEM:
                final StreamVH streamVH = (StreamVH) holder;


                // Numbering is 1-based: position 0 shows "1".
                streamVH.feedId.setText(String.valueOf(position+1));
                // The amount is rounded to the nearest whole number and formatted with grouping
                // separators; for example 14999.6 rounds to 15000 and, in an English locale, reads
                // "15,000", giving a title such as "<duration> - 15,000 TZS".
                long rndPrice = Math.round(subscriptionPricesResult.getSubPriceAmount().doubleValue());
                String strPrice = String.format("%,d", (int) rndPrice);
                streamVH.title.setText(subscriptionPricesResult.getSubDuration() + " - " + strPrice + " TZS");

                // The listener is set again on every bind, so the position it reports matches the
                // row's current binding rather than a recycled one.
                applyClickEvents(streamVH, position, streamVH.itemView);

                break;
            case LOADING:
                LoadingVH loadingVH = (LoadingVH) holder;
                if (retryPageLoad) {
                    loadingVH.mErrorLayout.setVisibility(View.VISIBLE);
                    loadingVH.mProgressBar.setVisibility(View.GONE);


                    // A null errorMsg means no message was ever supplied, so the generic resource
                    // string is shown instead.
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
        // A null list, possible after setStreams(null), is counted as zero rows.
        return feedSubscriptionPriceResults == null ? 0 : feedSubscriptionPriceResults.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be LOADING, and only while the flag is set; with 10 prices
        // plus a footer the size is 11, so position 10 is LOADING and positions 0 to 9 are ITEM.
        return (position == feedSubscriptionPriceResults.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /*
        Helpers
        _________________________________________________________________________________________________
     */


    public void clearStreams() {
        // Removes every element, including any footer, and resets isLoadingAdded. The whole range
        // is announced in one notifyItemRangeRemoved call.
        isLoadingAdded = false;
        // The size is captured first, so the loop removes exactly that many head elements and the
        // range notify covers all of them.
        int size = feedSubscriptionPriceResults.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                feedSubscriptionPriceResults.remove(0);
            }

            notifyItemRangeRemoved(0, size);
        }
    }

    public void add(SubscriptionPrice r) {
        feedSubscriptionPriceResults.add(r);
        // The new element is always at the end, so its index is size - 1.
        notifyItemInserted(feedSubscriptionPriceResults.size() - 1);
    }

    /**
     * Each element goes through add, so one insert notification is sent per element.
     */
    public void addAll(List<SubscriptionPrice> subscriptionPricesResults) {
        for (SubscriptionPrice result : subscriptionPricesResults) {
            add(result);
        }
    }

    public void remove(SubscriptionPrice r) {
        // indexOf uses equals, so only the first matching element is removed.
        int position = feedSubscriptionPriceResults.indexOf(r);
        if (position > -1) {
            feedSubscriptionPriceResults.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Unlike clearStreams, this removes one element at a time with one notification each; the loop
     * ends once getItemCount reaches zero.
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
        // The flag is set before the placeholder is added, so the new last position is already
        // reported as LOADING when the insert is announced.
        isLoadingAdded = true;
        add(new SubscriptionPrice());
    }

    public void removeLoadingFooter() {
        // The flag is cleared before the removal, so the remaining last row is again treated as
        // ITEM.
        isLoadingAdded = false;

        int position = feedSubscriptionPriceResults.size() - 1;
        SubscriptionPrice result = getItem(position);

        // A null last element is left in the list and no removal is announced.
        if (result != null) {
            feedSubscriptionPriceResults.remove(position);
            notifyItemRemoved(position);
        }
    }

    public SubscriptionPrice getItem(int position) {
        return feedSubscriptionPriceResults.get(position);
    }

    /**
     * Displays Pagination retry footer view along with appropriate errorMsg
     *
     * @param show whether the retry view is shown
     * @param errorMsg to display if page load fails
     */
    public void showRetry(boolean show, String errorMsg) {
        retryPageLoad = show;
        // The footer is expected at the last position, so that row is rebound with the new retry
        // state.
        notifyItemChanged(feedSubscriptionPriceResults.size() - 1);

        // A null errorMsg keeps whatever message was stored earlier.
        if (errorMsg != null) this.errorMsg = errorMsg;
    }


    /*
        View Holders
        _________________________________________________________________________________________________
     */

    protected class StreamVH extends RecyclerView.ViewHolder {
        /**
         * Holds the number and title views of one price row inflated from item_subscription_type;
         * messageContainer receives the row tap.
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
     * Looks up the same view ids as StreamVH, but in the main_banner layout.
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
     * Footer row: the spinner and the error layout are toggled in onBindViewHolder according to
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
            // Tapping either the retry button or the whole error layout triggers a retry.
            mErrorLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.loadmore_errorlayout || id == R.id.loadmore_retry) {

                // The footer goes back to the spinner before the reload is requested, so the error
                // stays hidden while the new page loads.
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
        // position and itemView are captured as final values from this bind and passed unchanged
        // to the listener.
        holder.messageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubscriptionPricesAdapter.this.listener.onMessageRowClicked(position, itemView);
            }
        });


    }

    private void applyClickEvents(HeroVH holder, final int position, final View itemView) {
        holder.messageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubscriptionPricesAdapter.this.listener.onMessageRowClicked(position, itemView);
            }
        });


    }


    /**
     * Callbacks to the hosting screen; onMessageRowClicked receives the bound row position and its
     * root view.
     */
    public interface SubscriptionPricesAdapterListener {
        void onBookmarkIconClicked(int position, View view);

        void onMessageRowClicked(int position, View view);
    }

}
