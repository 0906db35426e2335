/*
 * Callbacks from the share dialog: either the chosen app's ResolveInfo or a cancellation by back
 * press.
 */
package com.alsatec.privatesystem.setting.share;

import android.content.pm.ResolveInfo;

public interface ShareAppListener {
    void onAppSelected(ResolveInfo appInfo);
    void onCancel();
}
