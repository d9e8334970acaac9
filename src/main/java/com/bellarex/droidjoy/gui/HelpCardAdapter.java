package com.bellarex.droidjoy.gui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellarex.droidjoy.R;
import com.bellarex.droidjoy.device.NavigationItem;

import java.util.List;

/**
 * Shows each NavigationItem as a card with title, subtitle and icon. A click reports the item's
 * target activity to the listener.
 */
public class HelpCardAdapter extends RecyclerView.Adapter<HelpCardAdapter.HelpCardViewHolder> {
    /**
     * The list is kept by reference and read on every count, bind and click.
     */
    private List<NavigationItem> items;

    public HelpCardAdapter(List<NavigationItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size( );
    }

    /* Inflate the view given by inflateHolder
     */
    @Override
    public HelpCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup, i);
    }


    @Override
    public void onBindViewHolder(HelpCardViewHolder customViewHolder, int i) {
        bindItem(customViewHolder, i);
    }

    public void bindItem(final HelpCardViewHolder holder, int i) {
        holder.headerView.setText(this.items.get(i).getTitle( ));
        holder.textView.setText(this.items.get(i).getSubtitle( ));
        holder.imageView.setImageResource(this.items.get(i).getIconResId());

        // Holders are recycled, so the listener is set again on each bind. The click reads
        // holder.getAdapterPosition() at click time instead of the bind-time i.
        holder.container.setOnClickListener(new View.OnClickListener( ){
            @Override
            public void onClick(View view) {
                // Clicks made before a listener is set are ignored.
                if (listener != null) {
                    listener.onItemClick(view
                            , holder.getAdapterPosition()
                            , items.get(holder.getAdapterPosition( )).getTargetActivity( ));
                }
            }
        });
    }

    private OnItemClickListener listener;
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    // Listener for clicks
    public interface OnItemClickListener {
        void onItemClick(View view, int position, Class<? extends Activity> activityClass);
    }

    /*
    Called by onCreateViewHolder
    @param viewGroup The parent for the newly created view
    @param i Unused
     */
    public HelpCardViewHolder inflateHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.help_card_view_item, viewGroup, false);
        return new HelpCardViewHolder(view);
    }

    // Each view holder holds the views the adapter is bound to
    public static class HelpCardViewHolder extends RecyclerView.ViewHolder {
        TextView headerView;
        TextView textView;
        ImageView imageView;
        RelativeLayout container;

        HelpCardViewHolder(View v) {
            super(v);
            // These ids must exist in help_card_view_item, or the fields are null.
            container = v.findViewById(R.id.helpCardViewContainer);
            headerView = v.findViewById(R.id.helpHeader);
            textView = v.findViewById(R.id.helpText);
            imageView = v.findViewById(R.id.helpImage);
        }
    }
}
