/*
 * Home-screen item for documents. It inflates its content into itself, tints the icon, texts and
 * background from ThemeManager, shows a file count and opens PrivacyFileActivity on tap. The count
 * comes from FileModel.countValidFiles on the main thread; only the first value is shown, and an
 * error shows 0. One subscription is kept at a time: a new load cancels the previous one, and
 * detaching from the window cancels it too. updateLayoutUI refreshes the colours and the count
 * before delegating to the base class.
 */
package com.alsatec.privacyfile.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.plugin_file.R;
import com.alsatec.privacyfile.PrivacyFileActivity;
import com.alsatec.privacyfile.mvp.FileModel;
import com.alsatec.privatesystem.util.EventLogger;
import com.alsatec.tools.home.item.HomeItemLayout;
import com.alsatec.tools.theme.ColorType;
import com.alsatec.tools.theme.ThemeColor;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.analytics.AnalyticsEventLogger;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class PluginFileLayout extends HomeItemLayout implements View.OnClickListener {

    private ImageView iconView;
    private TextView titleView;
    private TextView countView;
	private Subscription countSubscription;

    public PluginFileLayout(Context context) {
        this(context,null,0);
    }

    public PluginFileLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: the child views must be inflated before theme colours or the count can be
     * applied to them.
     */
    public PluginFileLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        applyThemeColors();
        loadFileCount();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.plugin_file_item_detail, this, true);
        iconView = (ImageView) findViewById(R.id.privacy_file_icon);
        titleView = (TextView) findViewById(R.id.privacy_file_title);
        countView = (TextView) findViewById(R.id.privacy_file_count);
        setOnClickListener(this);
    }

    public void applyThemeColors() {
        ThemeManager manager = ThemeManager.getInstance(getContext());
        // Each theme colour is optional; a missing one leaves that view's current colour
        // unchanged.
        ThemeColor iconColor = manager.getThemeColor(ColorType.PLUGIN_ICON_COLOR);

        if (iconColor != null) {
            iconView.setColorFilter(iconColor.getColor());
        }

        ThemeColor titleColor = manager.getThemeColor(ColorType.PLUGIN_TITLE_COLOR);
        if (titleColor != null) {
            titleView.setTextColor(titleColor.getColor());
        }

        ThemeColor subTitleColor = manager.getThemeColor(ColorType.ITEM_SUB_TITLE_COLOR);
        if (subTitleColor != null) {
            countView.setTextColor(subTitleColor.getColor());
        }

        ThemeColor color = manager.getThemeColor(ColorType.PLUGIN_BG_COLOR);
        if (color != null) {
            setBackgroundColor(color.getColor());
        }
    }


    @Override
    public void onClick(View v) {
        EventLogger.logEvent(this.getContext(), "home_click", "module_name", "document");
        AnalyticsEventLogger.logEvent(getContext(), "home_click", "module_name", "document");
        // Any exception from startActivity is printed and swallowed, so a failed launch leaves the
        // tap with no effect instead of crashing.
        try {
            Intent intent = new Intent(getContext(), PrivacyFileActivity.class);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadFileCount() {
        // Cancels a still-running earlier load so that two results cannot race to set the count
        // text.
        if (countSubscription != null && !countSubscription.isUnsubscribed()) {
            countSubscription.unsubscribe();
        }
    	// observeOn moves delivery to the main thread, which the callbacks need because they touch
    	// countView; take(1) ends the stream after the first count, so later emissions are not
    	// shown.
    	countSubscription = FileModel.getInstance(getContext())
                .countValidFiles()
        		.observeOn(AndroidSchedulers.mainThread())
        		.take(1)
        		.subscribe(new Subscriber<Integer>() {

        			@Override
        			public void onCompleted() {}

        			@Override
        			public void onError(Throwable e) {
        				// A failed count shows 0 rather than leaving the previous text.
        				countView.setText(String.valueOf(0));
        			}

        			@Override
        			public void onNext(Integer count) {
                        countView.setText(String.valueOf(count));
        			}
        		});
    }

	@Override
	public void updateLayoutUI() {
		applyThemeColors();
		loadFileCount();
		super.updateLayoutUI();
	}

	/**
	 * Unsubscribes countSubscription if still subscribed, then drops the reference so a repeat
	 * detach does nothing.
	 */
	@Override
    protected void onDetachedFromWindow() {
        if(countSubscription != null && !countSubscription.isUnsubscribed()) {
            countSubscription.unsubscribe();
            countSubscription = null;
        }
        super.onDetachedFromWindow();
    }
}
