/*
 * Checks what the hidden video screen lists after one video is hidden loose and one into an album.
 * The loose one must appear alone in the video list, with its title, size and duration. The album
 * one appears only as an album cell, named after its folder with a count of 1. Opening that cell
 * must show the video inside PrivacyAlbumActivity.
 */
package com.alsatec.privatesystem.media.video.fragment;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alsatec.privatesystem.media.MediaTestSupport;
import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.media.PrivacyAlbumActivity;
import com.alsatec.privatesystem.media.PrivacyMediaActivity;
import com.alsatec.privatesystem.media.video.VideoTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
@RunWith(RobolectricTestRunner.class)
public class PrivacyVideoMainFragmentTest extends VideoTestSupport {

    @Test
    public void listsHiddenVideosAndAlbums() throws Exception {
        VideoTestSupport.hide(false, VideoTestSupport.addGalleryVideo("DCIM/Camera", "beach.mp4", "beach"));
        VideoTestSupport.hide(true, VideoTestSupport.addGalleryVideo("DCIM/Trip", "hike.mp4", "hike"));

        Activity home = MediaTestSupport.openHome();
        VideoTestSupport.tapVideoTile(home, R.id.media_view_cover);
        Activity activity = VideoTestSupport.next(home, PrivacyMediaActivity.class);

        RecyclerView videos = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Album videos are left out of the loose list, so only beach shows.
        assertEquals(1, videos.getAdapter().getItemCount());
        android.view.View row = videos.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("beach", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        // The item_date view shows the size: beach is 5 bytes in UTF-8, displayed as 5 B.
        assertEquals("5 B", ((TextView) row.findViewById(R.id.item_date)).getText().toString());
        // The 65000 ms duration from addGalleryVideo is 65 seconds, which is 1 minute 5 seconds,
        // shown as 01:05.
        assertEquals("01:05", ((TextView) row.findViewById(R.id.item_duration)).getText().toString());

        RecyclerView albums = (RecyclerView) activity.findViewById(R.id.rv_list);
        assertEquals(1, albums.getAdapter().getItemCount());
        android.view.View cell = albums.findViewHolderForAdapterPosition(0).itemView;
        // The album name is the source folder's last part, so DCIM/Trip gives Trip.
        assertEquals("Trip", ((TextView) cell.findViewById(R.id.privacy_album_photo_title)).getText().toString());
        assertEquals("1", ((TextView) cell.findViewById(R.id.privacy_album_photo_count)).getText().toString());
        cell.findViewById(R.id.privacy_album_photo_cover).performClick();
        Activity album = VideoTestSupport.next(activity, PrivacyAlbumActivity.class);
        RecyclerView albumVideos = (RecyclerView) album.findViewById(R.id.recycler_view);
        assertEquals(1, albumVideos.getAdapter().getItemCount());
        assertEquals("hike", ((TextView) albumVideos.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_title)).getText().toString());
    }
}
