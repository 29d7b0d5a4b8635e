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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class CloudVoiceFileActivityTest extends LoggedInSession {

    @Test
    public void aTapPlaysTheTappedClipAndItsEndIsToasted() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        CloudVoiceFileActivity activity = Robolectric.setupActivity(CloudVoiceFileActivity.class);
        ListView list = activity.findViewById(R.id.activity_cloud_voice_file_list);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("2026-12-02 14:06:10", ((VoiceFileItem) list.getAdapter().getItem(1)).getCrateTime());

        shadowOf(list).performItemClick(1);
        idleUntil(() -> player[0].getState() == ShadowMediaPlayer.State.STARTED);
        File[] written = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("bsjVoice"));
        assertEquals(1, written.length);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/clips/42-2.amr")), Files.readAllBytes(written[0].toPath()));
        shadowOf(Looper.getMainLooper()).idle();
        for (int row = 0; row < 3; row++) {
            assertEquals(row == 1, list.getChildAt(row).isActivated());
        }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("播放完毕", ShadowToast.getTextOfLatestToast());
    }
}
