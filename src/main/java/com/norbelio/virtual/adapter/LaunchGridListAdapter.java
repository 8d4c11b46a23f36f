/*
 * Shows the clones as tiles. A clone is drawn with the device's icon for its package; the entry
 * whose package is null gets a plus icon. Each tile's VIP mark depends on the vip flag, which is
 * read from shared preferences in the constructor and in refreshVipState. resetVipState only
 * clears the flag, so the marks change at the next redraw. addItem keeps the null-package entry
 * last.
 */
package com.norbelio.virtual.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelio.virtual.Const;
import com.norbelio.virtual.R;
import com.norbelio.virtual.control.models.VirtualAppData;
import com.norbelio.virtual.utils.SPUtils;

/**
 * The home tiles: icon and name of each clone, then the "添加应用" tile. A copy that needs VIP
 * (vipLevel not 0) carries the VIP mark while the stored payment status is unpaid.
 */
public class LaunchGridListAdapter extends BaseGridViewAdapter<VirtualAppData, LaunchGridListAdapter.ViewHolder> {

    private final Context context;
    private boolean vip;

    public LaunchGridListAdapter(Context context) {
        this.context = context;
        refreshVipState();
    }

    /** Forgets the VIP state until refreshVipState reads it again. */
    public void resetVipState() {
        vip = false;
    }

    /** Reads the stored payment status (1 monthly, 2 yearly) and redraws the tiles. */
    public void refreshVipState() {
        int status = (Integer) SPUtils.get(context, Const.KEY_IS_VIP_CODE, 0);
        // Any other stored value, 0 or unknown, counts as not VIP; for example, status 3 gives
        // false.
        vip = status == 1 || status == 2;
        refresh();
    }

    /** A new clone goes before the "添加应用" tile. */
    @Override
    public void addItem(VirtualAppData item) {
        int size = data.size();
        // The add tile is recognised only by a null package name in the last place. For example,
        // [A, B, add] takes the new item at index 2, giving [A, B, new, add]. An empty list, or
        // one ending in a real app, just appends.
        if (size > 0 && data.get(size - 1).getPackageName() == null) {
            data.add(size - 1, item);
            refresh();
        } else {
            super.addItem(item);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_launch_app, parent, false));
    }

    @Override
    protected void onBindItem(ViewHolder holder, VirtualAppData item) {
        holder.name.setText(item.getName());
        PackageManager pm = context.getPackageManager();
        if (item.getPackageName() == null) {
            holder.icon.setImageResource(android.R.drawable.ic_input_add);
        } else {
            try {
                // The icon is looked up among the apps installed on the device itself. A package
                // absent there gets the default activity icon.
                holder.icon.setImageDrawable(pm.getApplicationIcon(item.getPackageName()));
            } catch (PackageManager.NameNotFoundException e) {
                holder.icon.setImageDrawable(pm.getDefaultActivityIcon());
            }
        }
        // With vipLevel 1 and stored status 0 the mark shows; with status 2, or on any tile with
        // vipLevel 0, it is hidden.
        holder.vipMark.setVisibility(item.getVipLevel() != 0 && !vip ? View.VISIBLE : View.GONE);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        ImageView vipMark;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_app_icon);
            name = (TextView) itemView.findViewById(R.id.item_app_name);
            vipMark = (ImageView) itemView.findViewById(R.id.item_app_vip);
        }
    }
}
