/*
 * RecyclerView adapter for a fixed list of payment methods. Each row's icon comes from icons and
 * its label from names at the same index, and a tap on a row reports that index to
 * MobilePaymentAdapterListener. The row count follows names, so icons needs at least as many
 * entries.
 */
package com.welritix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welritix.R;

import java.util.List;

/**
 * One row per payment option, with its icon and name; names and icons pair by position.
 */
public class PaymentOptionsAdapter extends RecyclerView.Adapter<PaymentOptionsAdapter.OptionVH> {

    private final Context context;
    private final MobilePaymentAdapterListener listener;
    private final List<String> names;
    /**
     * Drawable resource ids, index-aligned with names. A shorter array throws
     * ArrayIndexOutOfBoundsException when the extra rows are bound.
     */
    private final int[] icons;

    public PaymentOptionsAdapter(Context context, MobilePaymentAdapterListener listener, List<String> names, int[] icons) {
        this.context = context;
        this.listener = listener;
        this.names = names;
        this.icons = icons;
    }

    @Override
    public OptionVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context rather than the parent's.
        return new OptionVH(LayoutInflater.from(context).inflate(R.layout.item_payment_option, parent, false));
    }

    @Override
    public void onBindViewHolder(final OptionVH holder, final int position) {
        holder.icon.setImageResource(icons[position]);
        holder.name.setText(names.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row is the tap target, and the host maps the position back to the
                // option it stands for.
                listener.onPaymentRowClicked(position, holder.itemView);
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    public interface MobilePaymentAdapterListener {
        void onPaymentRowClicked(int position, View view);
    }

    static class OptionVH extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        OptionVH(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.payment_icon);
            name = itemView.findViewById(R.id.payment_title);
        }
    }
}
