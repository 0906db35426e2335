/*
 * Shows a full-width dialog anchored to the bottom of the screen, listing in a grid the activities
 * that can handle the given intent, with this app's own entry removed. ShareAppAdapter reports a
 * selection to the listener, and a back press reports onCancel.
 */
package com.alsatec.privatesystem.setting.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.GridView;

import com.alsatec.privatesystem.R;

import java.util.List;

public class ShareAppDialog extends AlertDialog {
    private ShareAppListener listener;
    private GridView appGrid;
    private Intent intent;

    public ShareAppDialog(Context context, Intent intent, ShareAppListener listener) {
        super(context);
        this.intent = intent;
        this.listener = listener;
    }

    /**
     * Called from onCreate after setContentView. It centres the window horizontally at the bottom
     * and makes it match the screen width.
     */
    private void configureWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_app_dialog);
        setCancelable(true);
        configureWindow();
        appGrid = (GridView) findViewById(R.id.share_apps_list);
        PackageManager pm = getContext().getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        if (resolveInfos != null) {
            // Skipped when the query returns null.
            resolveInfos = removeCurrentApp(resolveInfos);
        }
        ShareAppAdapter adapter = new ShareAppAdapter(getContext(), resolveInfos, listener, this);
        appGrid.setAdapter(adapter);
    }

    /**
     * Works on the passed list in place and removes only the first entry from this app's package;
     * breaking right after remove also avoids reading past the shrunken list. Example: [x, self,
     * y] becomes [x, y].
     */
    private List<ResolveInfo> removeCurrentApp(List<ResolveInfo> resolveInfos) {
        String pkg = getContext().getPackageName();
        int size = resolveInfos.size();
        for (int i = 0; i < size; i++) {
            if (resolveInfos.get(i).activityInfo.packageName.equals(pkg)) {
                resolveInfos.remove(i);
                break;
            }
        }
        return resolveInfos;
    }

    /**
     * Only a back press calls listener.onCancel here, and it does so after dismissing the dialog.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
        listener.onCancel();
    }
}
