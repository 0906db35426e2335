/*
 * Counts failed unlocks reported through onUnlockResult and takes a photo when break-in alerts are
 * on and the count equals the stored threshold. A success resets the count. takePicture opens a
 * camera, previews into an offscreen texture and writes the JPEG from the picture callback, which
 * also releases the camera.
 */
package com.alsatec.privatesystem.peep.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.privatesystem.peep.callback.CameraCallback;
import com.alsatec.privatesystem.peep.utils.PeepSettings;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Sits invisibly in the lock screens and counts wrong unlock tries; when break-in alerts are on
 * and the count reaches the setting, it takes a photo with the front camera into the peep folder.
 */
public class SecretCameraFragment extends Fragment implements CameraCallback {
    private static final String TAG = "SecretCameraFragment";
    /**
     * Failures since the last success or since this instance was created. It is kept only in
     * memory.
     */
    private int wrongTimes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain empty view, so the fragment shows nothing on screen.
        return new View(inflater.getContext());
    }

    @Override
    public void onUnlockResult(boolean success, int type) {
        if (success) {
            wrongTimes = 0;
            return;
        }
        wrongTimes++;
        Context context = getActivity();
        if (context != null && PeepSettings.isAutoTake(context)
                && PeepSettings.PEEP_TIMES[PeepSettings.getTimesSetting(context)] == wrongTimes) {
            takePicture(context);
        }
    }

    /**
     * Takes one photo with the front camera (or the first one) and saves it as peep_<time>.jpg.
     */
    public static void takePicture(Context context) {
        // The file name is fixed before the camera is opened, from the time of this call.
        final File file = new File(PeepSettings.getPhotoDir(context), "peep_" + System.currentTimeMillis() + ".jpg");
        Camera camera = null;
        try {
            // Stays 0 when no camera faces front, so the first camera is used. With no camera at
            // all, open throws and the catch handles it.
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    id = i;
                    break;
                }
            }
            camera = Camera.open(id);
            // An offscreen SurfaceTexture gives the preview a target without any view, and the
            // Camera API needs a running preview before takePicture.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    // try-with-resources closes the stream even if writing fails. Null data leaves
                    // an empty file.
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        if (data != null) {
                            out.write(data);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "save intruder photo", e);
                    }
                    // The camera is released here once the save has been tried, whether or not it
                    // worked.
                    cam.release();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "takePicture", e);
            // camera is still null when open itself failed, so there is nothing to release.
            if (camera != null) {
                camera.release();
            }
        }
    }
}
