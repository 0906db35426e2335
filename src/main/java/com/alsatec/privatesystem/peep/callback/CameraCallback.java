/*
 * Interface that a lock screen calls after every unlock try.
 */
package com.alsatec.privatesystem.peep.callback;

/**
 * Told of each unlock try: success, and the kind of try (1 = a wrong entry, 2 = unlocked).
 */
public interface CameraCallback {
    void onUnlockResult(boolean success, int type);
}
