/*
 * Checks that tapping a row of the voice clip list downloads that clip and plays it. A create
 * listener keeps the newest player's shadow. A media info provider, which the shadow player calls
 * when given a data source, records the bytes of each bsjVoice file in the app's cache at that
 * moment. A test can thus compare what was played with the server's clip files.
 */
package com.aldetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.aldetia.personal.monitor.CloudVoiceFileActivity;
import com.galravio.LoggedInSession;
import com.galravio.bean.VoiceFileItem;
import com.galravio.cloud_comm.R;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class CloudVoiceFileActivityTest extends LoggedInSession {
    /**
     * A one-element array, so the create listener's lambda can store the newest player.
     */
    private final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
    /** The bytes of each clip file in the app's cache when the player was given it. */
    private final List<String> played = new ArrayList<>();

    @Before
    public void recordWhatThePlayerIsGiven() {
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            // as a device's player, a call in the wrong state throws
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            player[0] = shadow;
        });
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            for (File file : RuntimeEnvironment.getApplication().getCacheDir().listFiles((dir, name) -> name.startsWith("bsjVoice"))) {
                played.add(clip(file.getPath()));
            }
            // Every clip reports a one-second duration with no preparation delay, which the
            // end-of-playback check relies on.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    /**
     * Turns a file's bytes into a string so clips compare by content in lists and sets.
     */
    private static String clip(String path) {
        try {
            return Arrays.toString(Files.readAllBytes(Paths.get(path)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void aTapPlaysTheTappedClipAndItsEndIsToasted() throws Exception {
        CloudVoiceFileActivity activity = Robolectric.setupActivity(CloudVoiceFileActivity.class);
        ListView list = activity.findViewById(R.id.activity_cloud_voice_file_list);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("2026-12-02 14:06:10", ((VoiceFileItem) list.getAdapter().getItem(1)).getCrateTime());

        shadowOf(list).performItemClick(1);
        idleUntil(() -> player[0].getState() == ShadowMediaPlayer.State.STARTED);
        // Exactly one clip file was in the cache when the player got its source, and it is the
        // second row's clip.
        assertEquals(Arrays.asList(clip("stubs/data/clips/42-2.amr")), played);
        // the clip is kept in the app's own storage, not in shared storage
        assertArrayEquals(new File[0], Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("bsjVoice")));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the tapped row is marked activated once the main thread has run.
        for (int row = 0; row < 3; row++) {
            assertEquals(row == 1, list.getChildAt(row).isActivated());
        }

        // Two seconds covers the one-second clip, so the player completes and the activity shows
        // its end-of-playback toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("播放完毕", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoQuickTapsPlayEachClipAsItArrives() throws Exception {
        CloudVoiceFileActivity activity = Robolectric.setupActivity(CloudVoiceFileActivity.class);
        ListView list = activity.findViewById(R.id.activity_cloud_voice_file_list);
        idleUntil(() -> list.getAdapter() != null);
        // The rows are clicked back to back, without tap's 300 ms pause.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(2);
        idleUntil(() -> played.size() == 2 && player[0].getState() == ShadowMediaPlayer.State.STARTED);
        // A set is used because the two clips may arrive and play in either order.
        assertEquals(new HashSet<>(Arrays.asList(clip("stubs/data/clips/42-1.amr"), clip("stubs/data/clips/42-3.amr"))),
                new HashSet<>(played));
    }
}
