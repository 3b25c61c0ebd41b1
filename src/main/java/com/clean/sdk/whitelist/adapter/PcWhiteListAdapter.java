/*
 * The adapter reads straight from the list reference it is given, so edits to that list show after
 * notifyDataSetChanged. getView inflates each row once and reuses it through a ViewHolder kept in
 * the view's tag. Every bind sets the package name and attaches a new remove listener holding the
 * adapter, the holder and the current item.
 */
package com.clean.sdk.whitelist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.clean.sdk.R;
import com.qihoo.cleandroid.sdk.i.whitelist.WhitelistInfo;

import java.util.List;

import app.clean.process.whitelist.RemoveWhitelistClickListener;

/**
 * 白名单列表: 每行一个包名和移除按钮
 */
public class PcWhiteListAdapter extends BaseAdapter {
    private final Context context;
    private final List<WhitelistInfo> list;

    public PcWhiteListAdapter(Context context, List<WhitelistInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public WhitelistInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Using the position as id means ids shift when an earlier row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The parent supplies layout params, but attachToRoot is false because the ListView
            // adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.vq_item_pc_whitelist, parent, false);
            holder = new ViewHolder(convertView);
            // Storing the holder in the tag lets recycled rows skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WhitelistInfo info = list.get(position);
        holder.nameView.setText(info.packageName);
        // The listener is replaced on every bind, so a recycled row's button acts on the item it
        // now shows, not the one it was created for.
        holder.removeView.setOnClickListener(new RemoveWhitelistClickListener(this, holder, info));
        return convertView;
    }

    public static class ViewHolder {
        public final View contentView;
        public final TextView nameView;
        public final View removeView;

        public ViewHolder(View view) {
            contentView = view;
            nameView = view.findViewById(R.id.tv_name);
            removeView = view.findViewById(R.id.btn_remove);
        }
    }
}
