/*
 * Handles a tap on a whitelist row's remove control. It takes the row's host activity and drops
 * the row's WhitelistInfo from that activity's whitelist helper, then saves the list and shows a
 * toast. It also records the removed package in the activity and starts a reload task.
 */
package app.clean.process.whitelist;

import android.view.View;

import com.clean.sdk.R;
import com.clean.sdk.whitelist.ProcessCleanWhiteListActivity;
import com.clean.sdk.whitelist.adapter.PcWhiteListAdapter;
import com.qihoo.cleandroid.sdk.i.whitelist.WhitelistInfo;

import app.framework.thread.TaskRunner;
import app.framework.ui.ToastHelper;

public class RemoveWhitelistClickListener implements View.OnClickListener {
    public final PcWhiteListAdapter.ViewHolder holder;
    public final WhitelistInfo info;

    public RemoveWhitelistClickListener(PcWhiteListAdapter adapter, PcWhiteListAdapter.ViewHolder viewHolder, WhitelistInfo whitelistInfo) {
        holder = viewHolder;
        info = whitelistInfo;
    }

    @Override
    public void onClick(View view) {
        // All the state touched below lives on the whitelist activity, so the view's context must
        // be that activity; in any other host the tap does nothing.
        if (!(holder.contentView.getContext() instanceof ProcessCleanWhiteListActivity)) {
            return;
        }
        ProcessCleanWhiteListActivity context = (ProcessCleanWhiteListActivity) holder.contentView.getContext();
        context.whitelistChanged = true;
        context.whitelistHelper.remove(info);
        context.whitelistHelper.save();
        ToastHelper.show(R.string.processCleanWhiteListRemove);
        context.removedPackages.add(info.packageName);
        // Started last, after the entry has been removed, saved and recorded in removedPackages.
        TaskRunner.run(new ProcessCleanWhiteListActivity.ReloadTask(context), true);
    }
}
