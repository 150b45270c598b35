/*
 * Feeds a RecyclerView with a paged list of subscriptions. The list can also end in one
 * placeholder element, which is drawn as a loading or retry footer instead of a subscription.
 * Callers append pages with addAll, wrap each fetch in addLoadingFooter and removeLoadingFooter,
 * and call showRetry when a fetch fails. Those calls set the isLoadingAdded and retryPageLoad
 * flags, which getItemViewType and onBindViewHolder read to draw the last position as the footer.
 * Taps on a row go to the listener, and taps on the footer's retry controls go to the pagination
 * callback.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welritix.R;
import com.welritix.interfaces.PaginationAdapterCallback;
import com.welritix.model.Subscription;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SubscriptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Receives retryPageLoad when the footer's retry button or error area is tapped; being public,
     * it can also be replaced after construction.
     */
    public PaginationAdapterCallback mCallback;

    /**
     * Position-for-position source of the RecyclerView rows; while isLoadingAdded is true its last
     * element is the footer placeholder, not real data.
     */
    private List<Subscription> feedSubscriptionResults;
    /**
     * Holds the last non-null message given to showRetry, kept across later calls that pass null,
     * and shown in the footer instead of the generic unknown-error string.
     */
    private String errorMsg;
    /**
     * Must change together with adding or removing the placeholder element, because
     * getItemViewType trusts it to say whether the last position is the footer.
     */
    private boolean isLoadingAdded = false;
    private boolean retryPageLoad = false;

    private SubscriptionsAdapterListener listener;

    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private static final int HERO = 2;

    private DateFormat mFormatter = new SimpleDateFormat("dd-MMM-yyyy");
    private float shadowRadius = 1;
    private PointF shadowDirection = new PointF(1, 1);
    private float thumbWidth = 96;
    private float thumbHeight = 72;

    public SubscriptionsAdapter(Context context, SubscriptionsAdapterListener listener, PaginationAdapterCallback mCallback) {
        this.context = context;
        this.mCallback = mCallback;
        feedSubscriptionResults = new ArrayList<>();
        this.listener = listener;
    }

    public List<Subscription> getStreams() {
        return feedSubscriptionResults;
    }

    /**
     * Swaps the list reference without any change notification, so the caller must notify the
     * RecyclerView; the footer flag keeps its old value.
     */
    public void setStreams(List<Subscription> feedSubscriptionResults) {
        this.feedSubscriptionResults = feedSubscriptionResults;
    }

    /**
     * Inflates the layout for the view type without attaching it to parent, because RecyclerView
     * attaches rows itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {

            case ITEM:
                View subscriptionView = inflater.inflate(R.layout.item_subscription, parent, false);
                viewHolder = new StreamVH(subscriptionView);
                break;

            case HERO:
                final View mMainRl = inflater.inflate(R.layout.main_banner, parent, false);
                viewHolder = new HeroVH(mMainRl);
                break;

            case LOADING:
                View progressView = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(progressView);
                break;
        }
        return viewHolder;
    }

    /**
     * Fetches the element before branching; at the footer position that element is the
     * placeholder, and only the spinner and error views are touched.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        Subscription result = feedSubscriptionResults.get(position);

        SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        switch (getItemViewType(position)) {

            case ITEM:
                StreamVH streamVH = (StreamVH) holder;

                // One-based row number, e.g. position 0 shows 1.
                streamVH.feedId.setText(String.valueOf(position + 1));

                streamVH.title.setText(result.getSubscriptionType());

                // Rounds to the nearest whole number, then adds grouping separators in the default
                // locale, e.g. 12499.6 becomes 12500, shown as 12,500 /=.
                int price = (int) Math.round(result.getPrice().doubleValue());
                String currency = String.format("%,d", price);

                streamVH.amount.setText(currency + " /=");

                streamVH.duration.setText(result.getDuration());

                // Case-sensitive match of the three known status strings to a label and color; any
                // other value sets neither here.
                if (result.getStatus().equals("active")) {
                    streamVH.status.setTextColor(ContextCompat.getColor(context, R.color.status_playing));
                    streamVH.status.setText("Active");
                } else if (result.getStatus().equals("pending")) {
                    streamVH.status.setTextColor(ContextCompat.getColor(context, R.color.pure_orange));
                    streamVH.status.setText("Pending");
                } else if (result.getStatus().equals("expired")) {
                    streamVH.status.setTextColor(ContextCompat.getColor(context, R.color.pure_red));
                    streamVH.status.setText("Expired");
                }

                // Re-set on each bind so the position captured by the listener is the one this
                // holder now shows.
                applyClickEvents(streamVH, position, streamVH.itemView);

                break;

            case LOADING:
                LoadingVH loadingVH = (LoadingVH) holder;

                // In retry state the error area replaces the spinner and shows the stored message,
                // or the generic unknown-error text when none was given.
                if (retryPageLoad) {
                    loadingVH.mErrorLayout.setVisibility(View.VISIBLE);
                    loadingVH.mProgressBar.setVisibility(View.GONE);

                    loadingVH.mErrorTxt.setText(
                            errorMsg != null ?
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
        // A null list, possible after setStreams(null), counts as zero rows.
        return feedSubscriptionResults == null ? 0 : feedSubscriptionResults.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the footer, and only while isLoadingAdded is set; all
        // other positions are subscription rows.
        if (position == feedSubscriptionResults.size() - 1 && isLoadingAdded) {
            return LOADING;
        } else {
            return ITEM;
        }
    }

    /**
     * Removes every element, including any footer placeholder, and resets isLoadingAdded. It
     * sends a single range notification rather than one per row.
     */
    public void clearStreams() {
        isLoadingAdded = false;
        int size = feedSubscriptionResults.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Always removes index 0; size was read before the loop, so it counts the original
                // elements.
                feedSubscriptionResults.remove(0);
            }

            notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Appends at the end and notifies that one position; if the footer is currently last, the new
     * element lands after it, so remove the footer before adding a page.
     */
    public void add(Subscription r) {
        feedSubscriptionResults.add(r);
        notifyItemInserted(feedSubscriptionResults.size() - 1);
    }

    /**
     * Each element goes through add, so each gets its own insertion notification.
     */
    public void addAll(List<Subscription> subscriptions) {
        for (Subscription result : subscriptions) {
            add(result);
        }
    }

    /**
     * Finds the first element equal to r; if there is none, nothing changes and nothing is
     * notified.
     */
    public void remove(Subscription r) {
        int position = feedSubscriptionResults.indexOf(r);
        if (position > -1) {
            feedSubscriptionResults.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Unlike clearStreams, this removes from the front one element at a time, with one
     * notification per row.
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

    /**
     * The flag is set before the empty Subscription is added, so the inserted last position
     * already reports LOADING when it is bound.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new Subscription());
    }

    /**
     * Assumes the last element is the placeholder; on an empty list, getItem(-1) throws
     * IndexOutOfBoundsException.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;

        int position = feedSubscriptionResults.size() - 1;
        Subscription result = getItem(position);

        if (result != null) {
            feedSubscriptionResults.remove(position);
            notifyItemRemoved(position);
        }
    }

    public Subscription getItem(int position) {
        return feedSubscriptionResults.get(position);
    }

    /**
     * Rebinds only the last position to switch the footer between retry and spinner; a null
     * message keeps the stored one.
     */
    public void showRetry(boolean show, @Nullable String errorMsg) {
        retryPageLoad = show;
        notifyItemChanged(feedSubscriptionResults.size() - 1);

        if (errorMsg != null) this.errorMsg = errorMsg;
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

        /**
         * Either target first hides the error with showRetry(false, null), bringing the spinner
         * back, then asks the callback to fetch the page again.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.loadmore_errorlayout:

                    showRetry(false, null);
                    mCallback.retryPageLoad();

                    break;

                case R.id.loadmore_retry:

                    showRetry(false, null);
                    mCallback.retryPageLoad();

                    break;
            }
        }
    }

    /**
     * Lets the hosting screen react to row taps; each callback receives the adapter position and
     * the row view.
     */
    public interface SubscriptionsAdapterListener {
        void onMessageRowClicked(int position, View view);

        void onBookmarkIconClicked(int position, View view);
    }

    protected class StreamVH extends RecyclerView.ViewHolder {

        public TextView feedId;
        public TextView title;
        public TextView amount;
        public TextView duration;
        public TextView status;
        public RelativeLayout messageContainer;

        public StreamVH(View view) {
            super(view);

            feedId = view.findViewById(R.id.feed_id);
            title = view.findViewById(R.id.title);
            amount = view.findViewById(R.id.amount);
            duration = view.findViewById(R.id.duration);
            status = view.findViewById(R.id.status);
            messageContainer = view.findViewById(R.id.rl_message_container);
        }
    }

    /**
     * Caches the banner layout's views; it has no amount, duration or status views.
     */
    protected class HeroVH extends RecyclerView.ViewHolder {

        public TextView feedId;
        public TextView title;
        public RelativeLayout messageContainer;

        public HeroVH(View view) {
            super(view);

            feedId = view.findViewById(R.id.feed_id);
            title = view.findViewById(R.id.title);
            messageContainer = view.findViewById(R.id.rl_message_container);
        }
    }

    /**
     * The container's listener reports the captured position and the whole row view, not the
     * tapped container.
     */
    private void applyClickEvents(StreamVH holder, final int position, final View row) {
        holder.messageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessageRowClicked(position, row);
            }
        });
    }

    private void applyClickEvents(HeroVH holder, final int position, final View row) {
        holder.messageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessageRowClicked(position, row);
            }
        });
    }

}
