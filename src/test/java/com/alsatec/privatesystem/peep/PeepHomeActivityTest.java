package com.alsatec.privatesystem.peep;

import android.app.Application;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.peep.utils.PeepSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Break-in alerts: the switch and the number of tries are kept; the intruder photos are shown. */
@RunWith(RobolectricTestRunner.class)
public class PeepHomeActivityTest {

    @Test
    public void settingsAreKeptAndPhotosListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(new File(PeepSettings.getPhotoDir(app), "peep_1.jpg").createNewFile());
        PeepHomeActivity activity = Robolectric.buildActivity(PeepHomeActivity.class).setup().get();
        assertFalse(PeepSettings.isAutoTake(app));

        ((Switch) activity.findViewById(R.id.peep_auto_take)).performClick();
        ((RadioGroup) activity.findViewById(R.id.peep_times)).check(R.id.peep_times_5);

        assertTrue(PeepSettings.isAutoTake(app));
        assertEquals(2, PeepSettings.getTimesSetting(app));
        assertEquals(1, ((GridView) activity.findViewById(R.id.peep_photos)).getAdapter().getCount());
    }
}
