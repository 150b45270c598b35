/*
 * Feeds a RecyclerView from a list of Subject entries, numbering each row and showing its name,
 * with a progress or retry footer at the end while a page loads. The footer is a blank Subject
 * appended by addLoadingFooter, and getItemViewType recognises it only at the last position while
 * isLoadingAdded is set. removeLoadingFooter drops it before the next page is added. When a load
 * fails, showRetry switches the footer to its error state, and a tap on it clears that state and
 * calls PaginationAdapterCallback.retryPageLoad.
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
import com.welritix.model.Subject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SubjectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private static final int HERO = 2;

    /**
     * Backing list; when the footer placeholder is present it is the last entry, so positions and
     * row numbers count it.
     */
    private List<Subject> feedSubjectResults;
    private Context context;

    /**
     * Marks that the last entry is the footer; getItemViewType reads it.
     */
    private boolean isLoadingAdded = false;
    private boolean retryPageLoad = false;
    public PaginationAdapterCallback mCallback;

    /**
     * Holds the last non-null message from showRetry; while it is null, the footer uses
     * R.string.error_msg_unknown.
     */
    private String errorMsg;
    private SubjectsAdapterListener listener;
    private DateFormat mFormatter = new SimpleDateFormat("dd-MMM-yyyy");
    private float shadowRadius = 1f;
    private PointF shadowDirection = new PointF(1f, 1f);

    private float thumbWidth = 96f;
    private float thumbHeight = 72f;


    /**
     * Starts with an empty list, so getItemCount is 0 until add or setStreams.
     */
    public SubjectsAdapter(Context context, SubjectsAdapterListener listener, PaginationAdapterCallback mCallback) {
        this.context = context;
        this.mCallback = mCallback;
        feedSubjectResults = new ArrayList<>();
        this.listener = listener;


    }

    /**
     * Returns the live list, so outside edits bypass adapter notifications.
     */
    public List<Subject> getStreams() {
        return feedSubjectResults;
    }

    /**
     * Replaces the list without notifying, so the caller must trigger a refresh; the passed list
     * is then changed in place by add and remove.
     */
    public void setStreams(List<Subject> feedSubjectResults) {
        this.feedSubjectResults = feedSubjectResults;
    }

    /**
     * HERO inflates main_banner into a HeroVH, while ITEM and LOADING use item_subject and
     * item_progress.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case ITEM:
                View rootView = inflater.inflate(R.layout.item_subject, parent, false);
                viewHolder = new SubjectsAdapter.StreamVH(rootView);
                break;
            case HERO:
                View rootView1 = inflater.inflate(R.layout.main_banner, parent, false);
                viewHolder = new SubjectsAdapter.HeroVH(rootView1);
                break;
            case LOADING:
                View v2 = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new SubjectsAdapter.LoadingVH(v2);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Read for every view type, including the footer placeholder.
        Subject subject = feedSubjectResults.get(position);

        switch (getItemViewType(position)) {
            case ITEM:
                final StreamVH streamVH = (StreamVH) holder;
                // Shows a one-based number taken from the adapter position, not from the Subject;
                // for example, position 0 reads 1.
                streamVH.feedId.setText(String.valueOf(position+1));
                streamVH.title.setText(subject.getSubjectName());

                applyClickEvents(streamVH, position, streamVH.itemView);
                break;
            case LOADING:
                // Sets both views on every bind so a recycled footer never keeps the other state.
                if (retryPageLoad) {
                    ((LoadingVH) holder).mErrorLayout.setVisibility(View.VISIBLE);
                    ((LoadingVH) holder).mProgressBar.setVisibility(View.GONE);
                    ((LoadingVH) holder).mErrorTxt.setText(
                            errorMsg != null ?
                                    errorMsg :
                                    context.getString(R.string.error_msg_unknown));

                } else {
                    ((LoadingVH) holder).mErrorLayout.setVisibility(View.GONE);
                    ((LoadingVH) holder).mProgressBar.setVisibility(View.VISIBLE);
                }
                break;
        }


    }

    @Override
    public int getItemCount() {
        // Returns 0 if setStreams was given null.
        return feedSubjectResults == null ? 0 : feedSubjectResults.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 6 entries and the footer flag set, position 5 is LOADING and positions
        // 0–4 are ITEM; without the flag, all six are ITEM.
        return (position == feedSubjectResults.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /**
     * Removes all rows and then sends one range notification. isLoadingAdded is reset, as in
     * clear().
     */
    public void clearStreams() {
        isLoadingAdded = false;
        int size = this.feedSubjectResults.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Removes index 0 each time, because every removal shifts the remaining entries
                // left.
                this.feedSubjectResults.remove(0);
            }
            this.notifyItemRangeRemoved(0, size);
        }
    }


    /**
     * Notifies only the new last position.
     */
    public void add(Subject subject) {
        feedSubjectResults.add(subject);
        notifyItemInserted(feedSubjectResults.size() - 1);
    }

    /**
     * Sends one insertion notification per element.
     */
    public void addAll(List<Subject> subjectResults) {
        for (Subject subject : subjectResults) {
            add(subject);
        }
    }

    /**
     * Finds the entry with equals(); an entry not in the list is ignored.
     */
    public void remove(Subject subject) {
        int position = feedSubjectResults.indexOf(subject);
        if (position > -1) {
            feedSubjectResults.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Removes the current first entry until the list is empty, sending one notification for each.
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
     * The blank Subject becomes the footer because the flag is now set and it is the last entry.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new Subject());
    }

    /**
     * Drops whatever entry is last, taking it to be the footer; once the flag is cleared, the new
     * last row binds as ITEM.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;

        int position = feedSubjectResults.size() - 1;
        Subject item = getItem(position);

        if (item != null) {
            feedSubjectResults.remove(position);
            notifyItemRemoved(position);
        }
    }

    public Subject getItem(int position) {
        return feedSubjectResults.get(position);
    }

    /**
     * Rebinds the last position; a null message, as sent by the retry tap, keeps the stored one.
     */
    public void showRetry(boolean show, String errorMsg) {
        retryPageLoad = show;
        notifyItemChanged(feedSubjectResults.size() - 1);

        if (errorMsg != null) this.errorMsg = errorMsg;
    }

    // Listener class
    public interface SubjectsAdapterListener {
        /**
         * Called with the position from the latest bind and the row view.
         */
        void onMessageRowClicked(int position, View itemView);

        void onBookmarkIconClicked(int position, View itemView);
    }

    /**
     * Footer holder; the retry button and the error layout share one click handler.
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
            // Clears the error state before asking the callback to reload, so the footer shows the
            // spinner while the retry runs.
            switch (v.getId()) {
                case R.id.loadmore_retry:
                case R.id.loadmore_errorlayout:

                    showRetry(false, null);
                    mCallback.retryPageLoad();

                    break;
            }
        }
    }

    /**
     * Row holder for item_subject; click handling attaches to messageContainer.
     */
    protected class StreamVH extends RecyclerView.ViewHolder {
        public TextView feedId;

        public TextView title;

        public RelativeLayout messageContainer;

        public StreamVH(View itemView) {
            super(itemView);
            feedId = itemView.findViewById(R.id.feed_id);
            title = itemView.findViewById(R.id.title);

            messageContainer = itemView.findViewById(R.id.rl_message_container);
        }
    }

    /**
     * Looks up the same ids as StreamVH, but in the main_banner layout.
     */
    protected class HeroVH extends RecyclerView.ViewHolder {
        public TextView feedId;

        public TextView title;

        public RelativeLayout messageContainer;

        public HeroVH(View itemView) {
            super(itemView);
            feedId = itemView.findViewById(R.id.feed_id);
            title = itemView.findViewById(R.id.title);

            messageContainer = itemView.findViewById(R.id.rl_message_container);
        }
    }

    /**
     * The position is fixed at bind time, and a rebind replaces the handler with one holding the
     * new position.
     */
    private void applyClickEvents(StreamVH holder, final int position, final View itemView) {


        holder.messageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessageRowClicked(position, itemView);
            }
        });
    }

    /**
     * Same handler as the StreamVH overload, attached to the banner's messageContainer.
     */
    private void applyClickEvents(HeroVH holder, final int position, final View itemView) {


        holder.messageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessageRowClicked(position, itemView);
            }
        });
    }
}
