/*
 * Feeds a RecyclerView from a list of Stream entries that also carries the pagination state.
 * Ordinary rows show the title, description and thumbnail URL text. A blank Stream appended by
 * addLoadingFooter becomes a progress or retry footer while isLoadingAdded is set and it sits at
 * the last position. Callers grow the list with add or addAll, wrap each page fetch in
 * addLoadingFooter and removeLoadingFooter, and call showRetry when a load fails. A retry tap on
 * the footer clears the error and asks PaginationAdapterCallback to refetch, and row taps reach
 * StreamAdapterListener with the position captured at bind time.
 */
package com.welritix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welritix.R;
import com.welritix.interfaces.PaginationAdapterCallback;
import com.welritix.model.Stream;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class StreamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; onCreateViewHolder builds holders for ITEM and LOADING.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private static final int HERO = 2;


    /**
     * Backing list; when the loading footer is present it is a real entry at the end, so sizes and
     * positions here include it.
     */
    private List<Stream> streamResults;
    private Context context;
    private RequestManager glide;

    /**
     * True while the last entry is the footer placeholder; getItemViewType relies on it to tell
     * the footer from an ordinary last row.
     */
    private boolean isLoadingAdded = false;
    /**
     * When true, the footer binds in its error state (message and retry) instead of the spinner;
     * it is changed only through showRetry.
     */
    private boolean retryPageLoad = false;
    public PaginationAdapterCallback mCallback;

    /**
     * Last non-null message passed to showRetry; while it is null, the footer falls back to
     * R.string.error_msg_unknown.
     */
    private String errorMsg;
    private StreamAdapterListener listener;
    private DateFormat mFormatter = new SimpleDateFormat("dd-MMM-yyyy");
    private float shadowRadius = 1f;
    private PointF shadowDirection = new PointF(1f, 1f);

    private float thumbWidth = 96f;
    private float thumbHeight = 72f;


    /**
     * Starts with an empty list, so getItemCount is 0 until add or setStreams; the Glide request
     * manager is bound to the given context.
     */
    public StreamAdapter(Context context, StreamAdapterListener listener, PaginationAdapterCallback mCallback) {
        this.context = context;
        this.mCallback = mCallback;
        streamResults = new ArrayList<>();
        this.listener = listener;
        glide = Glide.with(context);


    }

    /**
     * Returns the live list, not a copy, so editing it directly sends no adapter notifications.
     */
    public List<Stream> getStreams() {
        return streamResults;
    }

    /**
     * Swaps the backing list without notifying, so the caller must trigger a refresh; later add
     * and remove calls then change the list passed in here.
     */
    public void setStreams(List<Stream> streamResults) {
        this.streamResults = streamResults;
    }

    /**
     * Inflates item_stream for ITEM and item_progress for LOADING; attachToRoot is false because
     * RecyclerView attaches the row view itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case ITEM:
                View rootView = inflater.inflate(R.layout.item_stream, parent, false);
                viewHolder = new StreamAdapter.StreamVH(rootView);
                break;
            case LOADING:
                View v2 = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new StreamAdapter.LoadingVH(v2);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The entry is fetched for every view type, so the footer placeholder is read too; only
        // the ITEM branch uses it.
        Stream streamResult = streamResults.get(position); // Stream

        switch (getItemViewType(position)) {
            case ITEM:
                final StreamVH streamVH = (StreamVH) holder;
                streamVH.title.setText(streamResult.getTitle());
                streamVH.streamLink.setText(streamResult.getDescription());
                streamVH.thumbnailUrl.setText(streamResult.getThumbnailUrl());

                // a fixed placeholder image is shown instead of the thumbnail
                streamVH.imageView.setImageResource(R.drawable.header_adapter);

                // The click handler is set again on every bind, so it always holds the position of
                // the latest bind.
                applyClickEvents(streamVH, position, streamVH.itemView);
                break;

            case LOADING:
                // Error state shows the message row and hides the spinner, and the else branch
                // does the reverse, so a recycled footer never shows both.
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
        // Guards against a null list stored through setStreams.
        return streamResults == null ? 0 : streamResults.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the footer, and only while isLoadingAdded is set; for
        // example, with 11 entries including the footer, position 10 is LOADING and positions 0–9
        // are ITEM.
        return (position == streamResults.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /**
     * Builds a Glide request that caches images on disk, centre-crops them to the target and
     * cross-fades them in; nothing loads until into() is called on the result.
     */
    private DrawableRequestBuilder<String> loadImage(String url) {
        return Glide
                .with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .crossFade();
    }

    /**
     * Removes index 0 size times, then sends a single range notification; for 3 rows that is
     * notifyItemRangeRemoved(0, 3). isLoadingAdded is reset, as in clear().
     */
    public void clearStreams() {
        isLoadingAdded = false;
        int size = this.streamResults.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Always removes index 0, because each removal shifts the remaining entries down;
                // removing index i instead would skip every other entry.
                this.streamResults.remove(0);
            }
            this.notifyItemRangeRemoved(0, size);
        }
    }


    /**
     * Appends the entry and notifies only its new position; for example, a fifth entry is reported
     * as inserted at 4.
     */
    public void add(Stream stream) {
        streamResults.add(stream);
        notifyItemInserted(streamResults.size() - 1);
    }

    /**
     * Sends one insertion notification per element rather than a single range.
     */
    public void addAll(List<Stream> streams) {
        for (Stream stream : streams) {
            add(stream);
        }
    }

    /**
     * Finds the entry with equals(); an entry not in the list is ignored.
     */
    public void remove(Stream stream) {
        int position = streamResults.indexOf(stream);
        if (position > -1) {
            streamResults.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Unlike clearStreams, this sends one removal notification per entry, each time taking the
     * current first entry.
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
     * With the flag set, getItemViewType treats the blank Stream appended here as the footer
     * because it is the last entry.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new Stream());
    }

    /**
     * Takes the last entry to be the footer without checking it, so it belongs after
     * addLoadingFooter and before the next page's addAll; once the flag is cleared, the remaining
     * last row binds as ITEM.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;

        int position = streamResults.size() - 1;
        Stream item = getItem(position);

        if (item != null) {
            streamResults.remove(position);
            notifyItemRemoved(position);
        }
    }

    public Stream getItem(int position) {
        return streamResults.get(position);
    }

    /**
     * Rebinds only the last position, where the footer sits. A null message keeps the previous
     * one, so showRetry(false, null) from the retry tap does not erase it. The rebind runs on a
     * later layout pass, after errorMsg has been updated.
     */
    public void showRetry(boolean show, String errorMsg) {
        retryPageLoad = show;
        notifyItemChanged(streamResults.size() - 1);

        if (errorMsg != null) this.errorMsg = errorMsg;
    }

    /**
     * Scales by the display density; for example, thumbWidth 96 at density 2.0 gives 192 px.
     */
    protected float pxFromDp(final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }


    // Listener class
    public interface StreamAdapterListener {
        /**
         * Receives the adapter position from the latest bind and the whole row view.
         */
        void onMessageRowClicked(int position, View itemView);


    }


    /**
     * Returns a BitmapDrawable's own bitmap when it has one; otherwise it draws the drawable into
     * a new ARGB_8888 bitmap of the drawable's intrinsic size, so a 48×48 vector gives a 48×48
     * bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        final Bitmap bitmap;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            // no intrinsic size: fall back to a single pixel
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        final Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas, or the drawable would draw at whatever bounds it last
        // had.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Footer holder; both the retry button and the whole error layout act as retry targets.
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
            // Both ids share one branch, which first hides the error state and then asks the
            // callback to refetch the page.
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
     * Holder for ordinary rows; only the fields looked up in the constructor are set, and the
     * others stay null.
     */
    protected class StreamVH extends RecyclerView.ViewHolder {
        public TextView uniqueId;
        public TextView author;
        public TextView date;
        public TextView title;
        public TextView category;
        public TextView streamLink;
        public TextView thumbnailUrl;

        public LinearLayout messageContainer;
        private ProgressBar mProgress;
        ImageView imageView;

        public StreamVH(View itemView) {
            super(itemView);
            uniqueId = itemView.findViewById(R.id.unique_id);
            title = itemView.findViewById(R.id.title);
            streamLink = itemView.findViewById(R.id.stream_url);
            thumbnailUrl = itemView.findViewById(R.id.thumbnail_url);
            imageView = itemView.findViewById(R.id.thumbnail);
            messageContainer = itemView.findViewById(R.id.ll_message_container);
        }
    }

    /**
     * The position is fixed when the row is bound, and only taps on messageContainer are routed to
     * the listener.
     */
    private void applyClickEvents(StreamVH holder, final int position, final View itemView) {


        holder.messageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessageRowClicked(position, itemView);
            }
        });
    }


}
