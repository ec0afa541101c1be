/*
 * Adapts a list of ProcessInfo entries to RecyclerView rows inflated from app_item. Each row shows
 * the icon the DrawableSource loads for the package, the app name, and either the memory text or
 * "Ignored" for inactive entries. Row taps report the view and adapter position to the click
 * listener that was set when that row's holder was created.
 */
package com.cyleto.nboost.boost.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.nboost.boost.callback.DrawableRegistry;
import com.cyleto.nboost.boost.process.ProcessInfo;
import com.stranger.twoboost.R;

import java.util.List;

public class AppCacheAdapter extends RecyclerView.Adapter
{
    public static interface ItemClickListener
    {
        public void onItemClick(View v, int pos);
    }

    /**
     * Holds the caller's list itself, not a copy; a null list shows no rows.
     */
    private final List<ProcessInfo> items;
    private final LayoutInflater inflater;
    private final DrawableRegistry.DrawableSource iconLoader;
    /**
     * Read only when a holder is created, so it must be set before rows are laid out; holders made
     * earlier keep the old listener.
     */
    private ItemClickListener clickListener;

    public AppCacheAdapter(final Context context, final DrawableRegistry.DrawableSource iconLoader,final List<ProcessInfo> apps) {
        this.inflater = LayoutInflater.from(context);
        items=apps;
        this.iconLoader = iconLoader;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int pos) {
        return this.createItemHolder(viewGroup, pos);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vHolder, final int pos) {
        // The cast holds because createItemHolder is the only source of holders.
        this.bindItem ((AppViewHolder) vHolder, pos);
    }

    public void setClickListener(final ItemClickListener listener) {
        this.clickListener = listener;
    }

    public void bindItem(final AppViewHolder vHolder, final int pos) {
        final ProcessInfo process= items.get(pos);
        // A null entry leaves the recycled row showing whatever it was last bound to.
        if (process != null) {
            vHolder.iconView.setImageDrawable(iconLoader.loadDrawable(process.packageName));
            vHolder.nameView.setText(process.appName);

            vHolder.cacheView.setText(process.active ? process.getMemoryText() : "Ignored");
        }
    }

    public AppViewHolder createItemHolder(final ViewGroup vgroup, final int i) {
        return new AppViewHolder(this.inflater.inflate(R.layout.app_item, vgroup, false), this.clickListener);
    }


    static class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView cacheView;
        private final ItemClickListener clickListener;

        public AppViewHolder(final View pane, final ItemClickListener clickListener) {
            super(pane);
            this.clickListener = clickListener;
            iconView = (ImageView) pane.findViewById(R.id.iv_app_img);
            nameView = (TextView) pane.findViewById(R.id.tv_app_name);
            cacheView = (TextView) pane.findViewById(R.id.tv_app_cache);

            pane.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION while the row is being
            // removed or not yet laid out; the value is passed on unchanged.
            if (this.clickListener != null) {
                this.clickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }


}
