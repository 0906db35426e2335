/*
 * Settings screen for break-in alerts. The switch and radio group write straight to PeepSettings
 * as they change, with no save step. The radio buttons map by position onto the stored times
 * index. onResume lists the photo folder again each time the screen shows, so photos taken while
 * it was away appear on return. The grid shows each file as a square, center-cropped image.
 */
package com.alsatec.privatesystem.peep;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.peep.utils.PeepSettings;
import com.alsatec.tools_privacyspacy.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Break-in alerts: turns the intruder photo on or off, sets after how many wrong tries it is
 * taken, and shows the photos taken so far (newest first).
 */
public class PeepHomeActivity extends BaseActivity {
    /**
     * The order must match PeepSettings.PEEP_TIMES, since the stored setting is an index into both
     * arrays. The default index 1 selects peep_times_3, which is 3 tries.
     */
    private static final int[] TIMES_IDS = {R.id.peep_times_2, R.id.peep_times_3, R.id.peep_times_5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peep_home_activity);
        Switch autoTake = (Switch) findViewById(R.id.peep_auto_take);
        autoTake.setChecked(PeepSettings.isAutoTake(this));
        autoTake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PeepSettings.setAutoTake(PeepHomeActivity.this, isChecked);
            }
        });
        RadioGroup times = (RadioGroup) findViewById(R.id.peep_times);
        // The stored setting must be 0 to 2, because it indexes this array directly.
        times.check(TIMES_IDS[PeepSettings.getTimesSetting(this)]);
        times.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Turns the checked id back into its index. An id not in the array, such as -1
                // when the check is cleared, saves nothing.
                for (int i = 0; i < TIMES_IDS.length; i++) {
                    if (TIMES_IDS[i] == checkedId) {
                        PeepSettings.setTimesSetting(PeepHomeActivity.this, i);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // listFiles returns null when the folder cannot be listed, and an empty list is used in
        // its place.
        File[] files = PeepSettings.getPhotoDir(this).listFiles();
        ArrayList<File> photos = new ArrayList<>(files != null ? Arrays.asList(files) : new ArrayList<File>());
        // Reverse pathname order. With names of the form peep_<millis>.jpg and equal length, this
        // puts the latest photo first.
        Collections.sort(photos, Collections.reverseOrder());
        ((GridView) findViewById(R.id.peep_photos)).setAdapter(new ArrayAdapter<File>(this, 0, photos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled view. The layout resource passed as 0 is never inflated,
                // because getView builds its own ImageView.
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                int size = getResources().getDimensionPixelSize(R.dimen.applock_item_height);
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The full file is decoded on every call, with nothing cached.
                view.setImageBitmap(BitmapFactory.decodeFile(getItem(position).getPath()));
                return view;
            }
        });
    }
}
