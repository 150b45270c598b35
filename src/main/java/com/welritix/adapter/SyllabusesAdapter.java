/*
 * Feeds a RecyclerView with a paged list of syllabuses. Each row shows a one-based number and the
 * title, and the last element can be a placeholder drawn as a loading or retry footer. The
 * isLoadingAdded flag, set and cleared by addLoadingFooter and removeLoadingFooter, tells
 * getItemViewType when that last position is the footer. showRetry switches the footer into an
 * error state, and tapping its retry controls clears that state and calls the pagination callback.
 * Row taps are forwarded to the listener with the position the row had when last bound.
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
import com.welritix.model.Syllabus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SyllabusesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Called with retryPageLoad from the footer's click handler; public, so it can be reassigned
     * after construction.
     */
    public PaginationAdapterCallback mCallback;

    /**
     * Row data in display order; when isLoadingAdded is set, the final entry is an empty Syllabus
     * standing for the footer.
     */
    private List<Syllabus> feedSyllabusResults;
    /**
     * Sticky error text: null arguments to showRetry leave it unchanged, and the footer falls back
     * to a generic string only while it is null.
     */
    private String errorMsg;
    private boolean isLoadingAdded = false;
    private boolean retryPageLoad = false;

    private SyllabusesAdapterListener listener;

    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private static final int HERO = 2;

    private DateFormat mFormatter = new SimpleDateFormat("dd-MMM-yyyy");
    private float shadowRadius = 1;
    private PointF shadowDirection = new PointF(1, 1);
    private float thumbWidth = 96;
    private float thumbHeight = 72;

    public SyllabusesAdapter(Context context, SyllabusesAdapterListener listener, PaginationAdapterCallback mCallback) {
        this.context = context;
        this.mCallback = mCallback;
        feedSyllabusResults = new ArrayList<>();
        this.listener = listener;
    }

    public List<Syllabus> getStreams() {
        return feedSyllabusResults;
    }

    /**
     * No notification is sent and isLoadingAdded is untouched, so the caller must keep both
     * consistent with the new list.
     */
    public void setStreams(List<Syllabus> feedSyllabusResults) {
        this.feedSyllabusResults = feedSyllabusResults;
    }

    /**
     * The view type picks the layout and holder class; views are inflated unattached because
     * RecyclerView adds them itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {

            case ITEM:
                View syllabusView = inflater.inflate(R.layout.item_syllabus, parent, false);
                viewHolder = new StreamVH(syllabusView);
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
     * The element is read for every position, including the footer, where it is the empty
     * placeholder and is not used.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        Syllabus result = feedSyllabusResults.get(position);

        switch (getItemViewType(position)) {

            case ITEM:
                StreamVH streamVH = (StreamVH) holder;

                // Displayed number is position plus one, e.g. the third row shows 3.
                streamVH.feedId.setText(String.valueOf(position + 1));

                streamVH.title.setText(result.getTitle());

                applyClickEvents(streamVH, position, streamVH.itemView);

                break;

            case LOADING:
                LoadingVH loadingVH = (LoadingVH) holder;

                // Retry state shows the error area and hides the spinner; otherwise the reverse.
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
        // A null list, possible after setStreams(null), reports zero rows.
        return feedSyllabusResults == null ? 0 : feedSyllabusResults.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Footer only at the last index and only while the flag is true; for example, with 11
        // elements and the flag set, position 10 is LOADING and 0 to 9 are ITEM.
        if (position == feedSyllabusResults.size() - 1 && isLoadingAdded) {
            return LOADING;
        } else {
            return ITEM;
        }
    }

    /**
     * Removes all rows, including a footer, resets isLoadingAdded, and notifies the removal as
     * one range.
     */
    public void clearStreams() {
        isLoadingAdded = false;
        int size = feedSyllabusResults.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Removes the head repeatedly; the count was fixed before the loop, so every
                // original element goes, followed by one range notification.
                feedSyllabusResults.remove(0);
            }

            notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Appends after whatever is last, footer included, so remove the footer before adding a page.
     */
    public void add(Syllabus r) {
        feedSyllabusResults.add(r);
        notifyItemInserted(feedSyllabusResults.size() - 1);
    }

    /**
     * Delegates to add per element, one insertion notification each.
     */
    public void addAll(List<Syllabus> syllabuses) {
        for (Syllabus result : syllabuses) {
            add(result);
        }
    }

    /**
     * Uses indexOf, so only the first equal element is removed; no match means no change and no
     * notification.
     */
    public void remove(Syllabus r) {
        int position = feedSyllabusResults.indexOf(r);
        if (position > -1) {
            feedSyllabusResults.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Empties the list through remove, notifying each removal separately.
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
     * Sets the flag first so the newly inserted last position binds as LOADING.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new Syllabus());
    }

    /**
     * Drops the last element on the assumption that it is the placeholder; an empty list makes
     * getItem(-1) throw IndexOutOfBoundsException.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;

        int position = feedSyllabusResults.size() - 1;
        Syllabus result = getItem(position);

        if (result != null) {
            feedSyllabusResults.remove(position);
            notifyItemRemoved(position);
        }
    }

    public Syllabus getItem(int position) {
        return feedSyllabusResults.get(position);
    }

    /**
     * Stores the flag and rebinds just the footer position; the message is stored afterward, but
     * only when non-null.
     */
    public void showRetry(boolean show, @Nullable String errorMsg) {
        retryPageLoad = show;
        notifyItemChanged(feedSyllabusResults.size() - 1);

        if (errorMsg != null) this.errorMsg = errorMsg;
    }

    /**
     * Footer holder; the retry button and the whole error area share one click handler.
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

        /**
         * Both ids clear the error state before the callback runs, so the spinner shows while the
         * page is refetched.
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
     * Row-tap callbacks for the hosting screen, each given the adapter position and the row view.
     */
    public interface SyllabusesAdapterListener {
        void onMessageRowClicked(int position, View view);
        void onBookmarkIconClicked(int position, View view);
    }

    /**
     * One lookup per inflated row for the number, title and clickable container.
     */
    protected class StreamVH extends RecyclerView.ViewHolder {

        public TextView feedId;
        public TextView title;
        public RelativeLayout messageContainer;

        public StreamVH(View view) {
            super(view);

            feedId = view.findViewById(R.id.feed_id);
            title = view.findViewById(R.id.title);
            messageContainer = view.findViewById(R.id.rl_message_container);
        }
    }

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
     * The click reports the captured position and the full row view rather than the container that
     * was tapped.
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
