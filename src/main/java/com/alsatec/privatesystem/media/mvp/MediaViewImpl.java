/*
 * A tile that shows a cover, an item count and add buttons for photos or videos, and serves as the
 * MediaView that MediaPresenter fills. The constructor reads the type and two icons from XML
 * attributes, inflates the layout and calls updateMediaType, which builds the matching loader and
 * a presenter that shares it. Nothing loads until reloadCover is called, and it does nothing while
 * no valid type has set a loader. Clicks open the private media screen or the picker, or pass a
 * camera request to the hosting context.
 */
package com.alsatec.privatesystem.media.mvp;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.PrivacyMediaActivity;
import com.alsatec.privatesystem.media.Photo.PhotoListProvider;
import com.alsatec.privatesystem.media.SelectMediaActivity;
import com.alsatec.privatesystem.media.base.MediaLoader;
import com.alsatec.privatesystem.media.base.MediaSourceListener;
import com.alsatec.privatesystem.media.base.MediaView;
import com.alsatec.privatesystem.media.video.VideoListModel;
import com.alsatec.privatesystem.ui.SquareImageView;
import com.alsatec.privatesystem.util.EventLogger;
import com.alsatec.tools_privacyspacy.analytics.AnalyticsEventLogger;

public class MediaViewImpl extends LinearLayout implements View.OnClickListener, MediaView {

  private TextView emptyView;
  private SquareImageView coverView;
  private RelativeLayout bottomLayout;
  private ImageView typeIcon;
  private TextView itemCountView;
  private ImageView quickAddButton;
  private ImageView addMediaButton;

  // 0: photo, 1: video
  private int mediaType = -1;

  private MediaPresenter presenter;
  /**
   * Owned by this view: updateMediaType releases a replaced loader, and the same instance is
   * handed to the presenter.
   */
  private MediaLoader loader;

  public MediaViewImpl(Context context) {
    this(context, null);
  }

  public MediaViewImpl(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MediaViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MediaViewImpl);
    // Styleable index 0 is the type, 1 the type icon and 2 the quick-add icon; a missing type
    // attribute keeps -1.
    mediaType = a.getInteger(0, mediaType);
    int quickAddIcon = a.getResourceId(2, 0);
    int typeIconId = a.getResourceId(1, 0);

    // The icon ids were copied into locals before recycling, so they stay usable after inflation.
    a.recycle();
    initViews();
    initExtras();
    // A resource id of 0 means the attribute was absent, so the layout's own icon stays.
    if (quickAddButton != null && quickAddIcon != 0) {
      quickAddButton.setImageResource(quickAddIcon);
    }
    if (typeIcon != null && typeIconId != 0) {
      typeIcon.setImageResource(typeIconId);
    }
    // With -1 this returns early, so no loader or presenter exists and the empty tip keeps the
    // layout's state.
    updateMediaType(mediaType);
  }

  private void initViews() {

    this.setOrientation(VERTICAL);
    // attachToRoot is true, so the children join this layout at once and the findViewById calls
    // below find them.
    LayoutInflater.from(getContext()).inflate(R.layout.mediaview_impl, this, true);

    coverView = (SquareImageView) findViewById(R.id.media_view_cover);
    coverView.setOnClickListener(this);
    bottomLayout = (RelativeLayout) findViewById(R.id.media_view_bottom_layout);
    typeIcon = (ImageView) findViewById(R.id.media_view_type_icon);
    itemCountView = (TextView) findViewById(R.id.media_view_item_count);
    quickAddButton = (ImageView) findViewById(R.id.media_view_type_quick_add);
    quickAddButton.setOnClickListener(this);
    addMediaButton = (ImageView) findViewById(R.id.media_view_add_media);
    addMediaButton.setOnClickListener(this);
    emptyView = (TextView) findViewById(R.id.media_view_empty);
  }

  private void initExtras() {
    // do nothing
  }

  /**
   * Only stores the value; calling it before updateMediaType with the same type makes that call
   * skip the loader swap, since the comparison is against mediaType.
   */
  public void setMediaType(int type) {
    this.mediaType = type;
  }

  public void updateMediaType(int type) {
    if (type != 0 && type != 1) {
      return;
    }

    // The loader is rebuilt only on a type change or when none exists; for example, 0 then 1
    // releases the PhotoListProvider and installs a VideoListModel, while 1 again keeps it.
    if (mediaType != type || loader == null) {
      setMediaType(type);
      if (loader != null) {
        loader.release();
      }
      if (type == 0) {
        loader = new PhotoListProvider();
      } else if (type == 1) {
        loader = new VideoListModel();
      }

      // The presenter is created once and afterwards only pointed at the new loader.
      if (presenter == null) {
        presenter = new MediaPresenter(loader, this);
      } else {
        presenter.setLoader(loader);
      }
    }

    // Runs even when nothing changed, so each valid call hides the empty tip until
    // setEmptyState(true) shows it again.
    updateEmptyTip(type);
  }

  private void updateEmptyTip(int type) {
    Drawable img = null;
    if (type == 0) {
      img = getResources().getDrawable(R.drawable.ic_media_photo_empty_tip);
    } else if (type == 1) {
      img = getResources().getDrawable(R.drawable.ic_media_video_empty_tip);
    }
    emptyView.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
    emptyView.setVisibility(GONE);
  }

  @Override
  public void onClick(View view) {
    // Only these three views are given this listener in initViews; other ids are ignored.
    switch (view.getId()) {
      case R.id.media_view_cover:
        openGallery();
        break;
      case R.id.media_view_add_media:
        addMediaFromGallery();
        break;
      case R.id.media_view_type_quick_add:
        addMediaFromCamera();
        break;
    }
  }

  public void reloadCover() {
    // Without a loader no load starts, and the tile keeps what it shows.
    if (loader != null) {
      if (presenter == null) {
        presenter = new MediaPresenter(loader, this);
      } else {
        presenter.setLoader(loader);
      }
      // The presenter's loader is synced first, so this query always uses the current loader.
      presenter.loadCover(getContext());
    }
  }

  public void openGallery() {
    Intent intent = new Intent();
    // Both types open the same activity and differ only in fragment id, 1 for photos and 2 for
    // videos, and in the logged module name.
    if (mediaType == 0) {
      EventLogger.logEvent(getContext(), "home_click", "module_name", "gallery");
      AnalyticsEventLogger.logEvent(getContext(), "home_click", "module_name", "gallery");
      intent.setClass(getContext(), PrivacyMediaActivity.class);
      SelectMediaActivity.putFragmentId(intent, 1);
    } else if (mediaType == 1) {
      EventLogger.logEvent(getContext(), "home_click", "module_name", "video");
      AnalyticsEventLogger.logEvent(getContext(), "home_click", "module_name", "video");
      intent.setClass(getContext(), PrivacyMediaActivity.class);
      SelectMediaActivity.putFragmentId(intent, 2);
    } else {
      Toast.makeText(getContext(), "addMediaFromGallery error", Toast.LENGTH_SHORT).show();
      return;
    }
    getContext().startActivity(intent);
  }

  public void addMediaFromGallery() {
    Intent intent = new Intent();
    // Mirrors openGallery but opens SelectMediaActivity and logs add events instead.
    if (mediaType == 0) {
      EventLogger.logEvent(getContext(), "gallery_add_photo", "add_mode", "home_activity");
      AnalyticsEventLogger.logEvent(getContext(), "gallery_add_photo", "add_mode", "home_activity");
      intent.setClass(getContext(), SelectMediaActivity.class);
      SelectMediaActivity.putFragmentId(intent, 1);
    } else if (mediaType == 1) {
      EventLogger.logEvent(getContext(), "video_add_video", "add_mode", "home_activity");
      AnalyticsEventLogger.logEvent(getContext(), "video_add_video", "add_mode", "home_activity");
      intent.setClass(getContext(), SelectMediaActivity.class);
      SelectMediaActivity.putFragmentId(intent, 2);
    } else {
      Toast.makeText(getContext(), "addMediaFromGallery error", Toast.LENGTH_SHORT).show();
      return;
    }
    getContext().startActivity(intent);
  }

  public void addMediaFromCamera() {
    // If the context does not implement MediaSourceListener, the click does nothing and no toast
    // appears.
    if (getContext() instanceof MediaSourceListener) {
      MediaSourceListener listener = (MediaSourceListener) getContext();
      if (mediaType == 0) {
        listener.takePhoto();
      } else if (mediaType == 1) {
        listener.recordVideo();
      } else {
        Toast.makeText(getContext(), "addMeidaFromCamera error", Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  public void setCover(Bitmap cover) {
    coverView.setImageBitmap(cover);
  }

  public void setCoverSize(int size) {
    LayoutParams layoutParams = (LinearLayout.LayoutParams) coverView.getLayoutParams();
    // Width and height get the same size, and the params are set again so the next layout pass
    // uses them.
    layoutParams.width = size;
    layoutParams.height = size;
    coverView.setLayoutParams(layoutParams);
  }

  @Override
  public void setCoverColor(int color) {
    bottomLayout.setBackgroundColor(color);
  }

  @Override
  public void setEmptyState(boolean isEmpty) {
    // For an unknown type the cover and color stay as they are, but the empty tip is still shown.
    if(isEmpty){
      if(mediaType == 0){
        coverView.setImageResource(R.drawable.ic_media_photo_empty_bg);
        bottomLayout.setBackgroundColor(getResources().getColor(R.color.mediaview_bottom_photo_bg));
      } else if(mediaType == 1){
        coverView.setImageResource(R.drawable.ic_media_video_empty_bg);
        bottomLayout.setBackgroundColor(getResources().getColor(R.color.mediaview_bottom_video_bg));
      }
      emptyView.setVisibility(VISIBLE);
    } else {
      emptyView.setVisibility(GONE);
    }
  }

  @Override
  public void setItemCount(int count) {
    // Shows the number as given; MediaPresenter has already clamped negatives to 0.
    itemCountView.setText(String.valueOf(count));
  }
}
