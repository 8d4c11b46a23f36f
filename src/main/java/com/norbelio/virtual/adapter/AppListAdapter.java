/*
 * Fills a list or grid with one row per app, showing its icon and name. setData swaps in a whole
 * new list and redraws. A tap on a row passes that row's app to the listener given at
 * construction. Rows are recycled: getView inflates the layout only when there is no view to
 * reuse, then binds it again.
 */
package com.norbelio.virtual.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelio.virtual.R;
import com.norbelio.virtual.control.models.VirtualAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker grid: icon and label of each app; a tap hands the app to the OnAddListener.
 */
public class AppListAdapter extends BaseAdapter {

    public interface OnAddListener {
        void onAdd(VirtualAppInfo info);
    }

    private final Context context;
    private final OnAddListener onAddListener;
    /**
     * Starts empty, so getCount is 0 before setData. setData keeps the caller's list itself, not a
     * copy, and must not pass null, because getCount calls size on it.
     */
    private List<VirtualAppInfo> data = new ArrayList<>();

    public AppListAdapter(Context context, OnAddListener onAddListener) {
        this.context = context;
        this.onAddListener = onAddListener;
    }

    public void setData(List<VirtualAppInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public VirtualAppInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false);
        }
        final VirtualAppInfo info = data.get(position);
        ((ImageView) convertView.findViewById(R.id.item_app_icon)).setImageDrawable(info.icon);
        ((TextView) convertView.findViewById(R.id.item_app_name)).setText(info.name);
        // The listener is set again on every bind, so a recycled row reports the app it shows now,
        // not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddListener.onAdd(info);
            }
        });
        return convertView;
    }
}
