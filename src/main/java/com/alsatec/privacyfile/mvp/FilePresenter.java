/*
 * Drives the hidden-file screen: each action shows progress on the view, runs model work on an io
 * scheduler and reports items, completion and errors back on the main thread. The model is the
 * shared FileModel instance. Most entry points return early when model or view is null, and
 * unsubscribe nulls model, so later calls stop there. Only the subscriptions from loadFiles,
 * loadExistingFiles and addFiles are kept for cancelling; restore, delete, share, open and
 * checkAndReload run to the end once started. Operation names such as "restore_complete" tell the
 * view which flow finished.
 */
package com.alsatec.privacyfile.mvp;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alsatec.plugin_file.R;
import com.alsatec.privacyfile.database.PrivacyFile;
import com.alsatec.privacyfile.helpers.PrivacyFileHelper;
import com.alsatec.tools.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FilePresenter implements PrivacyFileContract.Presenter {
    private PrivacyFileContract.View view;
    private PrivacyFileContract.Model model;
    private Context context;
    /**
     * Holds only the subscriptions returned by loadExistingFiles, loadFiles and addFiles. It
     * becomes null on release, and those methods then stop at their model check before they reach
     * the add.
     */
    private ArrayList<Subscription> subscriptions;

    public FilePresenter(Context context, PrivacyFileContract.View view) {
        this.context = context;
        this.view = view;
        // Always the shared instance, whichever context the presenter receives.
        this.model = FileModel.getInstance(context);
        subscriptions = new ArrayList<>();
    }

    /**
     * Loads stored records and keeps those whose file exists as privatePath or as privatePath plus
     * the extension of sourcePath. On error the view gets the message and then a null list.
     */
    public Subscription loadExistingFiles() {
        if (model == null || view == null) return null;
        // queryPrivacyFiles keeps emitting on table changes, so this filter and showFiles run
        // again after each write until the subscription is cancelled. The delay moves the
        // existence checks onto the computation scheduler that delay uses, off the main thread.
        Subscription subscription = model.queryPrivacyFiles()
                .delay(100, TimeUnit.MILLISECONDS)
                .map(new Func1<List<PrivacyFile>, List<PrivacyFile>>() {
                    @Override
                    public List<PrivacyFile> call(List<PrivacyFile> privacyFiles) {
                        List<PrivacyFile> validFiles = new ArrayList<>();
                        for (PrivacyFile file : privacyFiles) {
                            File originFile = new File(file.getPrivatePath());
                            // Empty when the source path has no '.'.
                            String extension = PrivacyFileHelper.getFileExtension(file.getSourcePath());
                            if (originFile.exists()) {
                                validFiles.add(file);
                                continue;
                            }

                            File hiddenFile = new File(file.getPrivatePath() + extension);

                            if (hiddenFile.exists()) validFiles.add(file);
                        }

                        return validFiles;
                    }
                })
                .observeOn(AndroidSchedulers
                        .mainThread())
                .subscribe(new Subscriber<List<PrivacyFile>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showError(e.getMessage());
                        view.showFiles(null);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<PrivacyFile> privacyFiles) {
                        view.showFiles(privacyFiles);
                    }
                });

        subscriptions.add(subscription);
        return subscription;
    }

    @Override
    public Subscription loadFiles() {
        if (model == null || view == null) return null;
        // queryMediaFiles ends after one list, so onCompleted is reached and hides the progress.
        // The 300 ms delay also moves the emission off the calling thread.
        final Subscription subscription = model.queryMediaFiles()
                .delay(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers
                        .mainThread())
                .subscribe(new Subscriber<List<PrivacyFile>>() {
                    @Override
                    public void onCompleted() {
                        view.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<PrivacyFile> privacyFiles) {
                        Log.d("xxx", "onNext: " + privacyFiles.size());
                        view.showFiles(privacyFiles);
                    }
                });

        subscriptions.add(subscription);

        return subscription;
    }

    @Override
    public void addFiles(final List<PrivacyFile> list) {
        if (model == null || view == null) return;
        // A null or empty list reports an empty error message and starts neither progress nor
        // work.
        if (list == null || list.isEmpty()) {
            view.showError("");
            return;
        }

        view.showProgress(list.size(), context.getString(R.string.file_dialog_msg_start_encrypting_files));

        // observeOn(io) runs the map for every file on one io worker, so files are encrypted one
        // at a time in list order.
        Subscription subscription = Observable.from(list)
                .observeOn(Schedulers.io())
                .map(new Func1<PrivacyFile, Boolean>() {
                    @Override
                    public Boolean call(PrivacyFile privacyFile) {
                        // Each file gets a new private path from getPrivateFilePath, resolved for
                        // the storage type of its source. The type is stored so that
                        // countValidFiles can resolve the path again.
                        int storage = StorageUtils.getStorageType(privacyFile.getSourcePath());
                        privacyFile.setPrivatePath(
                                StorageUtils.resolveStoragePath(context, PrivacyFileHelper.getPrivateFilePath()
                                        , storage));
                        privacyFile.setStorageType(storage);
                        // addFile throws when the directory or the encryption fails. The exception
                        // ends the stream in onError, so the rest of the list is not processed and
                        // onCompleted does not run.
                        model.addFile(privacyFile);
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers
                        .mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        view.onOperationComplete("add_complete");
                        view.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("xxx", "addPrivacyFiles onError: " + e);
                        view.showToast(context.getString(R.string.file_toast_add_failed));
                        view.showError(e.toString());
                    }

                    @Override
                    public void onNext(Boolean added) {
                        Log.d("xxx", "addPrivacyFiles onNext " + added);
                        // Called once for each file that addFile finished.
                        view.onItemUpdated();
                    }
                });

        // Kept so unsubscribe() stops the hiding when the screen goes.
        subscriptions.add(subscription);
    }

    /**
     * Records are removed only in onCompleted(), after restoreFile has run for the files. restoreFile
     * itself never removes records.
     */
    public void restoreFiles(final List<PrivacyFile> files) {
        if (model == null || view == null) return;
        // files must be non-null. Unlike addFiles there is no empty check, and an empty list goes
        // straight to onCompleted.
        view.showProgress(files.size(), context.getString(R.string.file_dialog_msg_start_decrypting_files));

        // subscribeOn(io) runs the whole chain, restoreFile for each file included, on one io
        // worker in list order. The subscription is not kept, so unsubscribe does not stop it.
        Observable.from(files)
                .subscribeOn(Schedulers.io())
                .map(new Func1<PrivacyFile, Boolean>() {
                    @Override
                    public Boolean call(PrivacyFile privacyFile) {
                        model.restoreFile(privacyFile);
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers
                        .mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        // Runs a blocking database delete on the main thread.
                        model.removeFiles(files);
                        view.hideProgress();
                        view.onOperationComplete("restore_complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideProgress();
                        view.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        view.onItemUpdated();
                    }
                });
    }

    public void deleteFiles(final List<PrivacyFile> files) {
        if (model == null || view == null) return;
        view.showProgress(files.size(), context.getString(R.string.file_dialog_msg_start_deleting_files));

        // Records are deleted first, blocking the calling thread, before any file on disk is
        // touched.
        model.removeFiles(files);

        // from emits on the calling thread, and observeOn(io) then moves each item, so deleteFile
        // runs off the main thread one file at a time.
        Observable.from(files)
                .observeOn(Schedulers.io())
                .map(new Func1<PrivacyFile, Boolean>() {
                    @Override
                    public Boolean call(PrivacyFile privacyFile) {
                        model.deleteFile(privacyFile);
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers
                        .mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        view.hideProgress();
                        // Uses the same "restore_complete" name as restoreFiles and openFile.
                        view.onOperationComplete("restore_complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideProgress();
                        view.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        view.onItemUpdated();
                    }
                });
    }

    /**
     * The progress total is the block count of all files, not the file count. Null or empty paths
     * from copyForShare are skipped, so the shared list can be shorter than the input. The uris go
     * to the view only in onCompleted().
     */
    public void shareFiles(final List<PrivacyFile> files) {
        if (model == null || view == null) return;
        final ArrayList<Uri> uris = new ArrayList<>();
        long count = PrivacyFileHelper.getTotalBlockCount(files);
        view.showProgress((int) count, context.getString(R.string.file_dialog_msg_start_sharing_files));

        Observable.from(files)
                .observeOn(Schedulers.io())
                .map(new Func1<PrivacyFile, String>() {
                    @Override
                    public String call(PrivacyFile privacyFile) {
                        // copyForShare may return null; RxJava 1 passes a null from map through as
                        // an item, and onNext filters it out. An exception thrown by copyForShare
                        // ends the stream in onError.
                        return model.copyForShare(privacyFile);
                    }
                })
                .observeOn(AndroidSchedulers
                        .mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        view.hideProgress();
                        view.shareFiles(uris);
                        view.onOperationComplete("restore_share_complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideProgress();
                        view.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(String path) {
                        if (!TextUtils.isEmpty(path)) {
                            uris.add(Uri.fromFile(new File(path)));
                            view.onItemUpdated();
                        }
                    }
                });
    }

    public void openFile(final PrivacyFile file) {
        if (model == null || view == null) return;
        // The progress total is the block count of this file's size, the same unit shareFiles
        // uses.
        long count = PrivacyFileHelper.getBlockCount(file.getSize());
        view.showProgress((int) count, context.getString(R.string.file_dialog_msg_start_opening_files));

        // take(1) on a single just changes nothing; observeOn moves getOpenPath onto an io worker.
        Observable.just(file)
                .observeOn(Schedulers.io())
                .take(1)
                .map(new Func1<PrivacyFile, String>() {
                    @Override
                    public String call(PrivacyFile privacyFile) {
                        return model.getOpenPath(privacyFile);
                    }
                })
                .observeOn(AndroidSchedulers
                        .mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        view.hideProgress();
                        view.onOperationComplete("restore_complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideProgress();
                        view.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(String s) {
                        // getOpenPath returns null when decryption fails. new File(null) then
                        // throws inside onNext, and the subscriber wrapper that subscribe adds
                        // routes that to onError.
                        view.showOpenedFile(file, Uri.fromFile(new File(s)));
                    }
                });
    }

    public void updateRecord(PrivacyFile file) {
        // Runs the blocking put on the caller's thread.
        if (model != null)
            model.updateRecord(file);
    }

    /**
     * Encrypts loose files in the private root through syncFiles, then reloads stored records once
     * that has finished or failed.
     */
    public void checkAndReload() {
        if (model != null) {
            Observable.just("checkAndLoad")
                    .subscribeOn(Schedulers.io())
                    .map(new Func1() {
                        @Override
                        public Object call(Object o) {
                            // syncFiles runs on an io worker because of subscribeOn; the single
                            // item only triggers it and is passed through unchanged.
                            model.syncFiles();
                            return o;
                        }
                    })
                    .observeOn(AndroidSchedulers
                            .mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                            loadExistingFiles();
                        }

                        @Override
                        public void onError(Throwable e) {
                            view.hideProgress();
                            e.printStackTrace();
                            loadExistingFiles();
                        }

                        @Override
                        public void onNext(Object o) {

                        }
                    });
        }
    }

    /**
     * Unsubscribes every tracked subscription that is still active, then drops the list and nulls
     * context and model. view is kept, but the model check at the top of each method stops later
     * calls.
     */
    private void releaseSubscriptions() {
        if (subscriptions != null && !subscriptions.isEmpty()) {
            for (Subscription subscription : subscriptions) {
                if (subscription != null && !subscription.isUnsubscribed())
                    subscription.unsubscribe();
            }
            subscriptions.clear();
            subscriptions = null;
        }
        context = null;
        model = null;
    }

    @Override
    public void unsubscribe() {
        releaseSubscriptions();
    }
}
