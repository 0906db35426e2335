package com.alsatec.privacyfile.mvp;

import android.net.Uri;

import com.alsatec.privacyfile.database.PrivacyFile;

import java.util.List;

import rx.Observable;
import rx.Subscription;

/**
 * Contract between the file screen, its presenter and the storage model. The presenter reports
 * progress, results and errors through View and leaves disk and database work to Model.
 */
public interface PrivacyFileContract {

    interface View {
        void showProgress(int total, String msg);

        void hideProgress();

        void showFiles(List<PrivacyFile> files);

        /**
         * @param msg error msg to diaplay
         */
        void showError(String msg);

        void onOperationComplete(String operation);

        void showToast(String msg);

        void shareFiles(List<Uri> uris);

        void showOpenedFile(PrivacyFile file, Uri openingUri);

        void onItemUpdated();
    }

    interface Presenter {
        Subscription loadFiles();

        void addFiles(List<PrivacyFile> files);

        /**
         * Releases what the presenter holds. After this call every presenter operation returns
         * early.
         */
        void unsubscribe();
    }

    interface Model {

        Observable<List<PrivacyFile>> queryMediaFiles();

        void removeFiles(List<PrivacyFile> files);

        void addFile(PrivacyFile file);

        Observable<List<PrivacyFile>> queryPrivacyFiles();

        void restoreFile(PrivacyFile file);

        // restore to a another location with different name
        String copyForShare(PrivacyFile file);


        String getOpenPath(PrivacyFile file);

        void deleteFile(PrivacyFile file);

        void updateRecord(PrivacyFile file);

        void syncFiles();
    }
}
