/*
 * Fills a MediaView with a cover image and an item count. loadCover first shows a stored cover,
 * chosen by whether the loader is a PhotoListProvider, then subscribes to the loader's Observable.
 * Each item is read as a Cursor: rows whose files are gone are left out of the count, and if no
 * cover exists yet, the first usable thumbnail blob from a row with an empty album name becomes
 * one. Results are delivered on the Android main thread, and errors or a null result set the count
 * to 0. setLoader swaps the source used by the next loadCover call.
 */
package com.alsatec.privatesystem.media.mvp;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.alsatec.privatesystem.media.Photo.PhotoListProvider;
import com.alsatec.privatesystem.media.base.MediaLoader;
import com.alsatec.privatesystem.media.base.MediaView;
import com.alsatec.privatesystem.media.util.MediaCoverUtils;
import com.alsatec.privatesystem.media.util.MediaFileUtils;
import com.alsatec.tools.storage.StorageUtils;

import java.io.File;

public class MediaPresenter {

  /**
   * Holds the subscription of the most recent loadCover call and is overwritten by each call.
   */
  private Subscription subscription;
  private MediaLoader loader;
  private MediaView view;

  public MediaPresenter(MediaLoader loader, MediaView view) {
    this.loader = loader;
    this.view = view;
  }

  public void setLoader(MediaLoader loader) {
    this.loader = loader;
  }

  public void loadCover(final Context context) {
    final CoverInfo info = new CoverInfo();
    // Argument 0 is used for a PhotoListProvider loader and 1 for any other loader.
    if (loader instanceof PhotoListProvider) {
      info.cover = MediaCoverUtils.getCover(context, 0);
    } else {
      info.cover = MediaCoverUtils.getCover(context, 1);
    }

    // Showing the stored cover at once fills the tile before the query ends; keeping it in info
    // also makes the map step skip the blob search.
    if (info.cover != null) {
      info.color = MediaFileUtils.getDominantColor(info.cover);
      view.setCover(info.cover);
      view.setCoverColor(info.color);
    }

    // The map step runs on whatever thread the loader emits on; only delivery moves to the main
    // thread. An item that is not a Cursor fails the cast and ends up in onError.
    subscription = loader.load(context)
        .map(new Func1<Cursor, CoverInfo>() {

    @Override
          public CoverInfo call(Cursor cursor) {
            // The count starts at the number of cursor rows and drops by one for each row whose
            // private files are both missing. For example, 5 rows with 2 missing gives 3.
            int count = cursor.getCount();
            while (cursor.moveToNext()) {
              // The column positions are fixed: 0 is the thumbnail blob, 1 the private path, 2 the
              // source path, 3 the storage type and 4 the album name, checked for emptiness.
              String privatePath = cursor.getString(1);
              String sourcePath = cursor.getString(2);
              int storageType = cursor.getInt(3);
              // A storage type of 0 means privatePath is used as stored.
              if (storageType != 0) {
                privatePath = StorageUtils.resolveStoragePath(context, privatePath, storageType);
              }
              File privateFile = new File(privatePath);
              // sourcePath must contain a dot. For "a.jpg" this checks privatePath + ".jpg".
              File plainFile = new File(privatePath + sourcePath.substring(sourcePath.lastIndexOf(".")));
            
              if (!privateFile.exists() && !plainFile.exists()) {
                count--;
                continue;
              }

              // Only the first usable blob is decoded, because info.cover stops being null once a
              // decode succeeds; a decode that returns null leaves the search open for later rows.
              if (info.cover == null && TextUtils.isEmpty(cursor.getString(4))) {
                byte[] data = cursor.getBlob(0);
                if (data != null && data.length > 0) {
                  info.cover = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
              }
            }
            info.count = count;
            return info;
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<CoverInfo>() {

          @Override
              public void onCompleted() {

          }

          @Override
              public void onError(Throwable e) {
                Log.d("xxx", "MediaPresenter onError " + e);
                resetCount();
              }

          @Override
              public void onNext(CoverInfo coverInfo) {
                if (coverInfo == null) {
                  resetCount();
                  return;
                }
                // A cover from either source clears the empty state; without one, the view shows
                // its placeholder.
                if (coverInfo.cover != null) {
                  view.setEmptyState(false);
                  view.setCover(coverInfo.cover);
                  view.setCoverColor(MediaFileUtils.getDominantColor(coverInfo.cover));
                } else {
                  view.setEmptyState(true);
                }
                // Clamps to 0, so a negative count is never shown.
                int count = coverInfo.count >= 0 ? coverInfo.count : 0;
                view.setItemCount(count);
              }
            });
  }

  private void resetCount() {
    view.setItemCount(0);
  }

  /**
   * Mutable holder shared by the stored-cover step and the map step; color is set only from the
   * stored cover, and onNext recomputes it.
   */
  private class CoverInfo {
    int count;
    int color;
    Bitmap cover;

    @Override
    public String toString() {
      return "count = " + count + "  color = " + Integer.toHexString(color);
    }
  }
}
