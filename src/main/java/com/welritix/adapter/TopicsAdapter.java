/*
 * Shows a list of topics in a RecyclerView, numbered from 1, with an optional last entry that acts
 * as a footer, showing a spinner while the next page loads or an error with a retry area when it
 * fails. The footer is a blank Topic stored in the same list as real topics, and isLoadingAdded
 * records that it is there. addLoadingFooter appends it and sets the flag, removeLoadingFooter
 * drops the last entry and clears the flag, and getItemViewType reads the flag to bind only the
 * last position as the footer. A host adds pages with addAll, appends the footer while more pages
 * exist, and calls showRetry on failure. Tapping the footer's retry area calls the host back
 * through mCallback, and row taps go to TopicsAdapterListener.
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
import androidx.recyclerview.widget.RecyclerView;

import com.welritix.R;
import com.welritix.interfaces.PaginationAdapterCallback;
import com.welritix.model.Topic;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TopicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives retryPageLoad when the footer's retry button or error area is tapped, so it must be
     * non-null whenever the footer can show an error.
     */
    public PaginationAdapterCallback mCallback;

    /**
     * View type codes shared by getItemViewType and onCreateViewHolder.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private static final int HERO = 2;

    /**
     * True while the last list entry is the blank placeholder Topic added by addLoadingFooter.
     */
    private boolean isLoadingAdded = false;
    /**
     * Chooses how the footer binds: true shows the error text and retry area, false shows the
     * progress spinner.
     */
    private boolean retryPageLoad = false;

    private DateFormat mFormatter = new SimpleDateFormat("dd-MMM-yyyy");

    /**
     * Last non-null message given to showRetry; while it is still null the footer shows the
     * generic unknown-error string.
     */
    private String errorMsg;
    private Context context;
    private float shadowRadius = 1;

    private PointF shadowDirection = new PointF(1, 1);

    private float thumbWidth = 96.0F;
    private float thumbHeight = 72.0F;

    private TopicsAdapterListener listener;
    /**
     * The footer placeholder lives in this list as its last entry, so the list's size counts the
     * footer as well as real topics.
     */
    private List<Topic> feedTopicResults;

    public TopicsAdapter(Context context, TopicsAdapterListener listener, PaginationAdapterCallback callback) {
        this.context = context;
        this.mCallback = callback;
        feedTopicResults = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Returns the live list rather than a copy; changing it directly skips the notify calls that
     * the adapter's own methods make.
     */
    public List<Topic> getStreams() {
        return feedTopicResults;
    }

    /**
     * Stores the caller's list itself and sends no notification, so the caller must refresh the
     * view; isLoadingAdded keeps its old value.
     */
    public void setStreams(List<Topic> feedResults) {
        this.feedTopicResults = feedResults;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case HERO:
                View v2 = inflater.inflate(R.layout.main_banner, parent, false);
                viewHolder = new HeroVH(v2);
                break;

            case ITEM:
                View v1 = inflater.inflate(R.layout.item_topic, parent, false);
                viewHolder = new StreamVH(v1);
                break;
            case LOADING:
                View v3 = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(v3);
                break;
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Fetched before the switch for every view type; for the footer this is the blank
        // placeholder and goes unused.
        Topic result = feedTopicResults.get(position);

        switch (getItemViewType(position)) {
            case HERO:
                break;
            case ITEM:
                final StreamVH streamVH = (StreamVH) holder;

                // Shows a 1-based row number: position 0 shows 1, and position 4 shows 5.
                streamVH.feedId.setText(String.valueOf(position + 1));
                streamVH.title.setText(result.getTopicName());

                // The listener is attached again on every bind because a recycled holder is reused
                // for other positions.
                applyClickEvents(streamVH, position, streamVH.itemView);
                break;

            case LOADING:
                LoadingVH loadingVH = (LoadingVH) holder;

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
        // A null list, possible after setStreams(null), counts as empty.
        return feedTopicResults == null ? 0 : feedTopicResults.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the footer, and only while isLoadingAdded is set. With 5
        // entries and the flag on, position 4 is LOADING and positions 0 to 3 are ITEM; with the
        // flag off, all 5 are ITEM.
        return (position == feedTopicResults.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /**
     * Removes every entry including a footer placeholder and resets isLoadingAdded, so a later add
     * shows a real topic as a topic.
     */
    public void clearStreams() {
        isLoadingAdded = false;
        // The size is read once and index 0 is removed that many times, which empties the list
        // before one range notification covers every removed row.
        int size = this.feedTopicResults.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.feedTopicResults.remove(0);
            }

            this.notifyItemRangeRemoved(0, size);
        }
    }

    /*
   Helpers
   _________________________________________________________________________________________________
    */
    public void add(Topic r) {
        // Appends the topic and notifies only the new last position. A topic added while the
        // footer is present lands after it, so the footer must be removed first.
        feedTopicResults.add(r);
        notifyItemInserted(feedTopicResults.size() - 1);
    }

    /**
     * Adds topics one at a time, with one insert notification each; an empty list changes nothing.
     */
    public void addAll(List<Topic> topics) {
        for (Topic result : topics) {
            add(result);
        }
    }

    public void remove(Topic r) {
        // indexOf finds the first entry equal to r; -1 means not found and leaves the list
        // unchanged.
        int position = feedTopicResults.indexOf(r);
        if (position > -1) {
            feedTopicResults.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Removes the front entry until the count reaches 0, sending one removal notification per row.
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
     * The flag is set before add, so the new last position already binds as LOADING.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new Topic());
    }

    /**
     * Removes whatever entry is last, so call it only while the footer is present and the list is
     * not empty, since an empty list gives position -1.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;

        int position = feedTopicResults.size() - 1;
        Topic result = getItem(position);

        if (result != null) {
            feedTopicResults.remove(position);
            notifyItemRemoved(position);
        }
    }

    public Topic getItem(int position) {
        return feedTopicResults.get(position);
    }

    /**
     * Rebinds the last position, which must be the footer, so it switches between spinner and
     * error; a null message keeps the one stored before.
     */
    public void showRetry(boolean show, @Nullable String errorMsg) {
        retryPageLoad = show;
        notifyItemChanged(feedTopicResults.size() - 1);

        if (errorMsg != null) this.errorMsg = errorMsg;
    }

    /*
   View Holders
   _________________________________________________________________________________________________
    */

    /**
     * Topic row view holder
     */

    protected class StreamVH extends RecyclerView.ViewHolder {

        public TextView feedId;

        public TextView title;

        public RelativeLayout messageContainer;

        public StreamVH(View itemView) {
            super(itemView);

            feedId = itemView.findViewById(R.id.feed_id);

            title = itemView.findViewById(R.id.title);

            // The tappable area of the row; applyClickEvents attaches the click handler here
            // rather than on itemView.
            messageContainer = itemView.findViewById(R.id.rl_message_container);

        }
    }

    /**
     * Footer holder. onBindViewHolder toggles its spinner and error views, and both the button and
     * the whole error layout trigger a retry.
     */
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
            switch (v.getId()) {
                case R.id.loadmore_retry:
                case R.id.loadmore_errorlayout:

                    // Turns the footer back into a spinner before asking the host to reload, so
                    // the error area is hidden while the reload runs.
                    showRetry(false, null);
                    mCallback.retryPageLoad();
                    break;
            }
        }
    }

    /**
     * Hero banner view holder
     */
    protected class HeroVH extends RecyclerView.ViewHolder {

        public TextView feedId;

        public TextView title;

        public RelativeLayout messageContainer;

        /**
         * Looks up the same view ids as StreamVH, but inside the banner layout.
         */
        public HeroVH(View itemView) {
            super(itemView);

            feedId = itemView.findViewById(R.id.feed_id);

            title = itemView.findViewById(R.id.title);

            messageContainer = itemView.findViewById(R.id.rl_message_container);

        }
    }

    /*
  Click Event
  _________________________________________________________________________________________________
   */
    private void applyClickEvents(StreamVH holder, final int position, View itemView) {
        // Reads getAdapterPosition at click time rather than the bound position, so the index
        // stays correct after rows above were inserted or removed; it can be
        // RecyclerView.NO_POSITION (-1) while the row is being removed.
        holder.messageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessageRowClicked(holder.getAdapterPosition(), itemView);
            }
        });
    }

    /**
     * Same click wiring as for topic rows, for the banner holder.
     */
    private void applyClickEvents(HeroVH holder, final int position, View itemView) {

        holder.messageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessageRowClicked(holder.getAdapterPosition(), itemView);
            }
        });
    }


    /**
     * Click callbacks for a row; position is the row's adapter index when it is clicked.
     */
    public interface TopicsAdapterListener {
        void onMessageRowClicked(int position, View v);

        void onBookmarkIconClicked(int position, View v);
    }

}
