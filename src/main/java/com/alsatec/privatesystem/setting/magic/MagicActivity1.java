package com.alsatec.privatesystem.setting.magic;

import com.alsatec.privatesystem.applock.ui.UnlockActivity;

/**
 * The name of a launcher entry: the manifest's activity-alias of this name targets UnlockActivity,
 * and MagicFragment enables the one whose icon the user picked.
 */
public class MagicActivity1 extends UnlockActivity {
}
