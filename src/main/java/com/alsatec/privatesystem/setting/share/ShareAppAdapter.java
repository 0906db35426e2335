/*
 * Fills the share dialog's grid with the activities resolved for the share intent, one cell per
 * ResolveInfo, each showing that activity's icon and label. Tapping a cell logs the chosen
 * package, passes the ResolveInfo to the ShareAppListener and then dismisses the owning dialog.
 */
package com.alsatec.privatesystem.setting.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.util.EventLogger;

import java.util.List;

public class ShareAppAdapter extends BaseAdapter {
    private Context context;
    private List<ResolveInfo> resolveInfos;
    /**
     * These hold only the views of the cell inflated most recently; each getView call overwrites
     * them.
     */
    private TextView nameView;
    private ShareAppListener listener;
    private ShareAppDialog dialog;
    private ImageView iconView;

    /**
     * The dialog passes itself in, so a tap on a cell can close it.
     */
    public ShareAppAdapter(Context context, List<ResolveInfo> resolveInfos, ShareAppListener listener, ShareAppDialog dialog) {
        this.context = context;
        this.resolveInfos = resolveInfos;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return resolveInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return resolveInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID; IDs are not stable if the list changes.
        return position;
    }

    /**
     * Inflates a fresh view on every call and ignores convertView. The icon and label are loaded
     * from PackageManager each time.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.share_app_list_item, parent, false);
        nameView = (TextView) view.findViewById(R.id.share_app_name);
        PackageManager packageManager = context.getPackageManager();
        Drawable icon = resolveInfos.get(position).loadIcon(packageManager);
        iconView = (ImageView) view.findViewById(R.id.share_app_icon);
        iconView.setImageDrawable(icon);
        nameView.setText(
                (resolveInfos.get(position).loadLabel(packageManager)).toString());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(context, "flank_share", "share_channel", resolveInfos.get(position).activityInfo.packageName);
                // The listener is notified before dismiss, so it receives the selection while the
                // dialog is still showing.
                listener.onAppSelected(resolveInfos.get(position));
                dialog.dismiss();
            }
        });
        return view;
    }
}
