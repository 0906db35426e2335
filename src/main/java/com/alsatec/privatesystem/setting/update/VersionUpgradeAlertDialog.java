/*
 * Shows a themed dialog announcing a new version with release notes, and on confirmation downloads
 * the release file through the system DownloadManager. The version, download address and notes
 * arrive as fragment arguments under version, download_uri and release_notes. onCreate reads them
 * before onCreateDialog builds the view. The confirm button starts the download and dismisses the
 * dialog; cancel only dismisses it.
 */
package com.alsatec.privatesystem.setting.update;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.privatesystem.util.DownloadUtil;

import java.io.File;

public class VersionUpgradeAlertDialog extends DialogFragment implements View.OnClickListener {
    private String versionName;
    private String downloadUri;
    private String releaseNotes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            versionName = args.getString("version");
            downloadUri = args.getString("download_uri");
            releaseNotes = args.getString("release_notes");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = new Dialog(getActivity(), R.style.UpgradeDialogStyle);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(R.layout.dialog_upgrade, null, false);

        TextView versionNameTextView = (TextView) dialogLayout.findViewById(R.id.rate_content);
        // versionName must be set and non-empty, or this line throws. Its first character goes
        // after V and the rest follows a dot, so 123 becomes V1.23.
        String correctVersionName=String.format("V%c.%s",versionName.charAt(0),versionName.substring(1));
        versionNameTextView.setText(getResources().getString(R.string.setting_upgrade_new_version, correctVersionName));

        TextView releaseNotesView = (TextView) dialogLayout.findViewById(R.id.release_notes);
        releaseNotesView.setText(releaseNotes);

        TextView btnOk = (TextView) dialogLayout.findViewById(R.id.rate_btn);
        TextView btnCancel = (TextView) dialogLayout.findViewById(R.id.cancel_btn);

        // Background tint needs API 21, so older devices keep the layout's own button background.
        int themeColor = ThemeManager.getThemeColors(getActivity()).getPrimaryColor();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnOk.setBackgroundTintList(ColorStateList.valueOf(themeColor));
        }
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        dlg.setContentView(dialogLayout);
        // Touching outside does not close it, so it closes through the buttons or back.
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rate_btn:
                startDownload();
                this.dismiss();
                break;
            case R.id.cancel_btn:
                this.dismiss();
                break;
        }
    }

    private void startDownload() {
        // Without a download address, the confirm button only closes the dialog.
        if (!TextUtils.isEmpty(downloadUri)) {
            DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request req = new DownloadManager.Request(Uri.parse(downloadUri));
            req.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            // Mobile data is allowed, but not while roaming.
            req.setAllowedOverRoaming(false);
            // The file goes to the public Downloads directory under a fixed name.
            req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "PrivacySpace.apk");
            File file = new File("/sdcard/Download/PrivacySpace.apk");
            // Any earlier file at that name is removed before queueing, so the fixed name refers
            // to the new download.
            if (file.exists()) {//delete old file
                file.delete();
            }
            long enqueue = dm.enqueue(req);
            // The id returned by enqueue identifies this download later, and it is stored through
            // DownloadUtil.
            DownloadUtil.setDownloadId(enqueue);
        }
    }
}
