/*
 * Drives the photo list screen against the server data under stubs/data for three vehicles: 42
 * with three photos, 8 where one download fails, and 7 with none. Each test starts the activity
 * and waits with idleUntil for the list adapter or a toast. It then checks the rows, the toast and
 * the progress dialog. Tests for another vehicle set Resource.cloudVehID after LoggedInSession's
 * login and before the activity starts, so the value overrides the 42 that the login sets.
 */
package com.aldetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.aldetia.personal.monitor.CloudPhotoFileActivity;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.galravio.LoggedInSession;
import com.galravio.application.Resource;
import com.galravio.bean.PhotoFileList;
import com.galravio.cloud_comm.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes bitmaps decode for real, so the dialog's pixels can be read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudPhotoFileActivityTest extends LoggedInSession {

    @Test
    public void listsEveryPhotoByTimeAndATapShowsThatRowsPhoto() throws Exception {
        CloudPhotoFileActivity activity = Robolectric.setupActivity(CloudPhotoFileActivity.class);
        ListView list = activity.findViewById(R.id.activity_cloud_photo_file_list);
        idleUntil(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());
        String[] files = {"42-1.png", "42-2.png", "42-3.png"};
        String[] times = {"2026-12-01 09:12:08", "2026-12-02 14:05:31", "2026-12-03 18:40:55"};
        for (int i = 0; i < 3; i++) {
            PhotoFileList photo = (PhotoFileList) adapter.getItem(i);
            assertEquals(times[i], photo.getCrateTime());
            // Each row carries the downloaded bytes themselves, which are compared with the file
            // the server holds for that row.
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/photos", files[i])), photo.getImgUrl());
        }
        // Until a row is tapped, the latest dialog is the progress dialog, and it must be closed
        // once loading ends.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(list).performItemClick(1);
        ImageView big = ShadowDialog.getLatestDialog().findViewById(R.id.iv_big_image);
        idleUntil(() -> big.getDrawable() != null);
        Drawable shown = big.getDrawable();
        // The shown drawable may be Glide's or a plain BitmapDrawable, so either kind is unwrapped
        // to read pixel (5, 5).
        int pixel = shown instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) shown).getBitmap().getPixel(5, 5)
                : ((BitmapDrawable) shown).getBitmap().getPixel(5, 5);
        // The second photo is green (27AE60); the dialog's bitmap may hold fewer bits per channel.
        for (int shift = 0; shift <= 16; shift += 8) {
            // Each pass compares one channel with a tolerance of 8. For shift 0 the blue byte 0x60
            // (96) must lie in 88 to 104, then green 0xAE is checked, then red 0x27.
            assertEquals(0x27AE60 >> shift & 0xFF, pixel >> shift & 0xFF, 8);
        }
    }

    @Test
    public void aFailedDownloadIsLeftOutAndToasted() throws Exception {
        // Vehicle 8's list keeps one row and its toast counts one failed download, so a failed
        // photo gets no row.
        Resource.cloudVehID = 8;
        ListView list = Robolectric.setupActivity(CloudPhotoFileActivity.class).findViewById(R.id.activity_cloud_photo_file_list);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("2026-11-28 07:55:02", ((PhotoFileList) list.getAdapter().getItem(0)).getCrateTime());
        assertEquals("有1张图片下载失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aVehicleWithoutPhotosToastsAndClosesTheProgressBar() throws Exception {
        Resource.cloudVehID = 7;
        Robolectric.setupActivity(CloudPhotoFileActivity.class);
        // Here the wait is on the toast rather than the adapter, and the progress dialog must
        // still end up closed.
        idleUntil(() -> "没有图片文件!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
