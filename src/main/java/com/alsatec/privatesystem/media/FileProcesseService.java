/*
 * Runs photo and video jobs off the main thread, chosen by the intent action and the
 * "process_type" extra: encrypting into the private store, restoring out of it, encrypting files
 * for playback, and deleting. onStartCommand reads both values and fetches the matching manager
 * singleton through initManager, then dispatches; every job uses the photoManager or videoManager
 * field, so initManager has to run first. Each job wraps the "data_list" extra in an RxJava
 * Observable, does the manager work in map on the io scheduler and observes on the main thread.
 * Progress goes out as ProgressEvent posts on the default EventBus: "show_progress", then
 * "update_progress" per emitted item, then "show_complete" or "show_error".
 */
package com.alsatec.privatesystem.media;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.Photo.bean.PrivacyPhoto;
import com.alsatec.privatesystem.media.Photo.cache.PhotoModel;
import com.alsatec.privatesystem.media.util.MediaFileUtils;
import com.alsatec.privatesystem.media.video.bean.PrivacyVideo;
import com.alsatec.privatesystem.media.video.manager.VideoManager;
import com.alsatec.privatesystem.util.ProgressEvent;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * A started, unbound service; one instance keeps its manager fields across several start commands
 * until it is stopped.
 */
public class FileProcesseService extends Service {
    private EventBus eventBus;
    private PhotoModel photoManager;
    private VideoManager videoManager;

    public FileProcesseService() {
        // The default bus is shared with whichever screens register for ProgressEvent, so every
        // event below reaches them without a direct reference.
        this.eventBus = EventBus.getDefault();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Returning null means no client can bind; work arrives only through startService intents.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Log.d("FileProcesseService", "onStartCommand");
        // getAction swaps a null intent or action for "action_invalid", so the comparisons below
        // never see null.
        final String action = this.getAction(intent);
        try {
            // The -1 default matches no case in initManager, so neither manager is fetched.
            final int processType = intent.getIntExtra("process_type", -1);
            this.initManager(processType);
            if (TextUtils.equals(action, "action_invalid")) {
                this.stopSelf();
            }
            if (TextUtils.equals(action, "action_encrypt")) {
                this.processEncrypt(intent, processType);
            } else if (TextUtils.equals(action, "action_decrypt")) {
                this.decryptFiles(intent, processType);
            } else if (TextUtils.equals(action, "action_encrypt_play")) {
                this.encryptForPlayback(intent, processType);
            } else if (!TextUtils.equals(action, "action_decrypt_play") && TextUtils.equals(action, "action_delete")) {
                this.deleteFiles(intent, processType);
            }
        }
        catch (Exception ex) {
            // Any exception thrown while the job is set up is logged here, so the start command
            // still returns normally.
            ex.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Fetches a manager only on first need; the photo case is 100 and the video case is 101, and
     * later starts reuse the stored instance.
     */
    private void initManager(final int processType) {
        switch (processType) {
            case 100:
                if (this.photoManager == null) {
                    this.photoManager = PhotoModel.getInstance(this);
                }
                break;
            case 101:
                if (this.videoManager == null) {
                    this.videoManager = VideoManager.getInstance(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts "show_progress" with a type-specific message, then runs type 100 through encryptPhotos
     * and any other type through the video path.
     */
    private void processEncrypt(Intent intent, int processType) {
        final String processExtra = intent.getStringExtra("process_extra");
        // The action here is "action_encrypt", so getProgressMessage yields the encrypting string.
        final String progressMessage = this.getProgressMessage(processType, intent.getAction());
        final ProgressEvent progressEvent = new ProgressEvent();
        progressEvent.type = "show_progress";
        progressEvent.message = progressMessage;
        this.eventBus.post(progressEvent);
        if (processType == 100) {
            this.encryptPhotos(intent);
        }
        else {
            // Videos arrive as parcelable PrivacyVideo objects, unlike photos, which arrive as URI
            // strings.
            final ArrayList<PrivacyVideo> videos = intent.getParcelableArrayListExtra("data_list");
            // Observable.just emits the whole list as a single item, so map runs once and onNext
            // posts one "update_progress" for the entire batch.
            Observable.just(videos).subscribeOn(Schedulers.io()).map(new Func1<ArrayList<PrivacyVideo>, Object>() {
                @Override
                public Object call(final ArrayList<PrivacyVideo> list) {
                    for (final PrivacyVideo privacyVideo : list) {
                        // For "video_album", the album name is the source's parent folder's name:
                        // "/sdcard/DCIM/Trip/a.mp4" gives "Trip".
                        if (TextUtils.equals(processExtra, "video_album")) {
                            privacyVideo.setAlbumName(new File(privacyVideo.getSourcePath()).getParentFile().getName());
                        }
                        FileProcesseService.this.videoManager.insertVideo(privacyVideo);
                    }
                    FileProcesseService.this.videoManager.insertVideos(list);
                    return list;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    // Media store entries are removed only after map has finished without error,
                    // on the main thread, using the same list objects map updated.
                    FileProcesseService.this.videoManager.deleteFromMediaStore(videos);
                    final ProgressEvent progressEvent = new ProgressEvent();
                    progressEvent.type = "show_complete";
                    FileProcesseService.this.eventBus.post(progressEvent);
                    FileProcesseService.this.stopSelf();
                }

                @Override
                public void onError(final Throwable t) {
                    // The error's toString becomes the event message, and the service stops even
                    // though part of the batch may already be stored.
                    Log.d("xxx", "encryptFile error " + t);
                    final ProgressEvent progressEvent = new ProgressEvent();
                    progressEvent.type = "show_error";
                    progressEvent.message = t.toString();
                    FileProcesseService.this.eventBus.post(progressEvent);
                    FileProcesseService.this.stopSelf();
                }

                @Override
                public void onNext(final Object o) {
                    final ProgressEvent progressEvent = new ProgressEvent();
                    progressEvent.type = "update_progress";
                    FileProcesseService.this.eventBus.post(progressEvent);
                }
            });
        }
    }

    /**
     * Turns each URI string into a PrivacyPhoto with MediaFileUtils, encrypts it, sets its bucket
     * name when asked, and stores the whole batch with one insertPhotos call.
     */
    private void encryptPhotos(Intent intent) {
        final String processExtra = intent.getStringExtra("process_extra");
        final ArrayList<String> uris = intent.getStringArrayListExtra("data_list");
        // Filled on the io thread inside map and read later in onCompleted; observeOn delivers
        // onCompleted only after map has returned, so the list is complete by then.
        final ArrayList<PrivacyPhoto> photos = new ArrayList<PrivacyPhoto>();
        Observable.just(uris).subscribeOn(Schedulers.io()).map(new Func1<ArrayList<String>, Object>() {
            @Override
            public Object call(final ArrayList<String> list) {
                for (final String s : list) {
                    final PrivacyPhoto photo = MediaFileUtils.buildPhotoFromUri(FileProcesseService.this, Uri.parse(s));
                    // For "photo_album", the album name is the parent folder of the photo's source
                    // path, as in the video branch.
                    if (TextUtils.equals(processExtra, "photo_album")) {
                        photo.setBucketName(new File(photo.getSourcePath()).getParentFile().getName());
                    }
                    FileProcesseService.this.photoManager.encryptPhoto(photo);
                    photos.add(photo);
                }
                // Inserted only after every photo is encrypted; if one encryption throws, none of
                // the batch is inserted and onError runs instead.
                FileProcesseService.this.photoManager.insertPhotos(photos);
                return list;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                // Originals leave the media store only on success, so a failed batch keeps them
                // visible.
                FileProcesseService.this.photoManager.deleteFromMediaStore(photos);
                final ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.type = "show_complete";
                FileProcesseService.this.eventBus.post(progressEvent);
                FileProcesseService.this.stopSelf();
            }

            @Override
            public void onError(final Throwable t) {
                Log.d("xxx", "encryptFile error " + t);
                final ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.type = "show_error";
                progressEvent.message = t.toString();
                FileProcesseService.this.eventBus.post(progressEvent);
                FileProcesseService.this.stopSelf();
            }

            @Override
            public void onNext(final Object o) {
                final ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.type = "update_progress";
                FileProcesseService.this.eventBus.post(progressEvent);
            }
        });
    }

    /**
     * Restores a batch out of the private store, then drops its records; type 100 uses the photo
     * manager and 101 the video manager.
     */
    private void decryptFiles(final Intent intent, final int processType) {
        final ArrayList arrayList = intent.getParcelableArrayListExtra("data_list");
        final String string = this.getString(R.string.msg_decrypting);
        final ProgressEvent progressEvent = new ProgressEvent();
        progressEvent.type = "show_progress";
        progressEvent.message = string;
        // The count lets the receiver size its progress display; a missing "data_list" extra
        // throws here, and onStartCommand's catch logs it.
        progressEvent.count = arrayList.size();
        this.eventBus.post(progressEvent);
        // As in the encrypt path, the list is emitted once, so one "update_progress" follows for
        // the whole batch.
        Observable.just(arrayList).subscribeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Object call(final Object o) {
                return decryptItem(o);
            }

            // Restores every item first and deletes the records afterwards, so one failed restore
            // leaves all records of the batch in place; the result is always null.
            public Integer decryptItem(final Object o) {
                switch (processType) {
                    case 100: {
                        final ArrayList list = (ArrayList)o;
                        for (final PrivacyPhoto privacyPhoto : (ArrayList<PrivacyPhoto>)list) {
                            FileProcesseService.this.photoManager.restorePhoto(privacyPhoto);
                        }
                        FileProcesseService.this.photoManager.deletePrivacyRecords(list);
                        return null;
                    }
                    case 101: {
                        final ArrayList list2 = (ArrayList)o;
                        for (final PrivacyVideo privacyVideo : (ArrayList<PrivacyVideo>)list2) {
                            FileProcesseService.this.videoManager.restoreVideo(privacyVideo);
                        }
                        FileProcesseService.this.videoManager.removeVideoRecords(list2);
                        break;
                    }
                    default:
                        break;
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                // The switch has only a default branch, so every type finishes the same way.
                switch (processType) {
                    default:
                        final ProgressEvent progressEvent = new ProgressEvent();
                        progressEvent.type = "show_complete";
                        FileProcesseService.this.eventBus.post(progressEvent);
                        FileProcesseService.this.stopSelf();
                }
            }

            @Override
            public void onError(final Throwable t) {
                Log.d("xxx", "decryptFile error " + t);
                final ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.type = "show_error";
                progressEvent.message = t.toString();
                FileProcesseService.this.eventBus.post(progressEvent);
                FileProcesseService.this.stopSelf();
            }

            @Override
            public void onNext(final Object o) {
                final ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.type = "update_progress";
                FileProcesseService.this.eventBus.post(progressEvent);
            }
        });
    }

    /**
     * Encrypts each path in "data_list" through the photo or video manager, with no
     * "show_progress" or per-item event, only completion or error.
     */
    private void encryptForPlayback(final Intent intent, final int processType) {
        // Observable.from emits each path separately, so map runs once per file; onNext ignores
        // the null results.
        Observable.from(intent.getStringArrayListExtra("data_list")).subscribeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Object call(final Object o) {
                switch (processType) {
                    case 100: {
                        FileProcesseService.this.photoManager.encryptFile((String)o);
                        return null;
                    }
                    case 101: {
                        FileProcesseService.this.videoManager.encryptFile((String)o);
                        break;
                    }
                    default:
                        break;
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                final ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.type = "show_complete";
                FileProcesseService.this.eventBus.post(progressEvent);
                FileProcesseService.this.stopSelf();
            }

            @Override
            public void onError(final Throwable t) {
                Log.d("xxx", "encryptFile error " + t);
                final ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.type = "show_error";
                progressEvent.message = t.toString();
                FileProcesseService.this.eventBus.post(progressEvent);
                FileProcesseService.this.stopSelf();
            }

            @Override
            public void onNext(final Object o) {
            }
        });
    }

    /**
     * Deletes each photo or video file, then removes their records once all files are gone.
     */
    private void deleteFiles(final Intent intent, final int processType) {
        final ArrayList arrayList = intent.getParcelableArrayListExtra("data_list");
        final String string = this.getString(R.string.msg_deleting);
        final ProgressEvent progressEvent = new ProgressEvent();
        progressEvent.type = "show_progress";
        progressEvent.message = string;
        // With Observable.from below, one "update_progress" follows per item, so three items give
        // count 3, three updates, then "show_complete".
        progressEvent.count = arrayList.size();
        this.eventBus.post(progressEvent);
        Observable.from(arrayList).subscribeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Object call(final Object o) {
                switch (processType) {
                    case 100: {
                        FileProcesseService.this.photoManager.deletePhotoFile((PrivacyPhoto)o);
                        break;
                    }
                    case 101: {
                        FileProcesseService.this.videoManager.deleteVideo((PrivacyVideo)o);
                        break;
                    }
                    default:
                        break;
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                // Records are removed only in onCompleted, after every file deletion has
                // succeeded; an error midway leaves the records of the whole batch in place.
                switch (processType) {
                    case 100:
                        FileProcesseService.this.photoManager.deletePrivacyRecords(arrayList);
                        break;
                    case 101:
                        FileProcesseService.this.videoManager.removeVideoRecords(arrayList);
                        break;
                    default:
                        break;
                }
                final ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.type = "show_complete";
                FileProcesseService.this.eventBus.post(progressEvent);
                FileProcesseService.this.stopSelf();
            }

            @Override
            public void onError(final Throwable t) {
                Log.d("xxx", "decryptFile error " + t);
                final ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.type = "show_error";
                progressEvent.message = t.toString();
                FileProcesseService.this.eventBus.post(progressEvent);
            }

            @Override
            public void onNext(final Object o) {
                final ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.type = "update_progress";
                FileProcesseService.this.eventBus.post(progressEvent);
            }
        });
    }

    private String getAction(final Intent intent) {
        if (intent != null && intent.getAction() != null) {
            return intent.getAction();
        }
        return "action_invalid";
    }

    /**
     * Types 100 and 101 yield the same strings; other types, or actions other than encrypt and
     * decrypt such as "action_delete", give the empty string.
     */
    private String getProgressMessage(final int processType, final String action) {
        String message = "";
        switch (processType) {
            case 100:
                if (TextUtils.equals(action, "action_encrypt")) {
                    message = this.getString(R.string.msg_encrypting);
                    break;
                }
                if (TextUtils.equals(action, "action_decrypt")) {
                    message = this.getString(R.string.msg_decrypting);
                }
                break;
            case 101:
                if (TextUtils.equals(action, "action_encrypt")) {
                    message = this.getString(R.string.msg_encrypting);
                    break;
                }
                if (TextUtils.equals(action, "action_decrypt")) {
                    message = this.getString(R.string.msg_decrypting);
                }
                break;
            default:
                break;
        }
        return message;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
