/*
 * Base for RecyclerView adapters backed by a mutable list. Subclasses create the holders and draw
 * one item in onBindItem. This class counts the items, attaches the click handlers on each bind
 * and redraws the whole list after each change. The handlers read the holder's adapter position
 * when the tap happens, not the position it had at bind time.
 */
package com.norbelio.virtual.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a data list. A tap or long press on an item reports the item and
 * its position to the OnItemClickListener.
 */
public abstract class BaseGridViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {
        void onItemClick(Object data, int index);

        void onItemLongClick(Object data, int index);
    }

    /**
     * setData stores the caller's list as it is, so addItem and removeItem change that same list.
     * It must be modifiable and not null.
     */
    protected List<T> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setData(List<T> data) {
        this.data = data;
        refresh();
    }

    public List<T> getData() {
        return data;
    }

    public void addItem(T item) {
        data.add(item);
        refresh();
    }

    public void removeItem(T item) {
        // Removes the first element equal to item. If none matches, the list stays the same but
        // the view still redraws.
        data.remove(item);
        refresh();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        onBindItem(holder, data.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION means the item was removed or the list changed and the holder awaits
                // a new layout. The tap is then dropped instead of reading a wrong index.
                int index = holder.getAdapterPosition();
                if (onItemClickListener != null && index != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(data.get(index), index);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int index = holder.getAdapterPosition();
                if (onItemClickListener != null && index != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemLongClick(data.get(index), index);
                }
                return true;
            }
        });
    }

    protected abstract void onBindItem(VH holder, T item);
}
