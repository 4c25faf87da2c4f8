/*
 * Tests the host's MIDP media players on the example app's tone asset: script-driven playback
 * shown on the sound canvas, the player states and media time in microseconds, loop counts,
 * SoundManager's indexed players, the volume control against Android's music stream, and the
 * silent fallback for other types. Time passes only through Launcher.idle. The tone lasts 500 ms
 * under TestLibApplication's media info, and the durations below follow from that length.
 */
package com.dravovex.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;

import app.core.SoundManager;
import com.evrarex.runtime.device.impl.components.SilentPlayer;
import com.evrarex.runtime.platform.droid.impl.VolumeControlImpl;
import example.SoundCanvas;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

import midp.api.media.Player;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class SoundTest extends HostTestCase {
    /**
     * A file path read directly, so stream players get the same tone as the asset player.
     */
    private static final String TONE = "src/main/assets/sounds/tone.wav";
    /**
     * Player events in arrival order, each followed by a space, appended by the listener that
     * listened adds.
     */
    private final StringBuilder events = new StringBuilder();

    private Player listened(Player player) {
        player.addPlayerListener((p, event, data) -> events.append(event).append(' '));
        return player;
    }

    @Test
    public void soundScreenPrintsThePlayersEvents() throws Exception {
        MidletActivity activity = Launcher.start("example.ExampleMidlet");
        for (String line : Files.readAllLines(Paths.get("src/test/resources/scripts/sound.txt"))) {
            // Lines that start with # are script comments and are skipped.
            if (!line.startsWith("#")) {
                Launcher.play(activity, line);
            }
        }
        // Each run reports its start and end in microseconds of the 500000 us tone; the third
        // start is stopped 200000 us in, after a volume change to 10.
        assertEquals("started at 0 of 500000 us\nendOfMedia at 500000 of 500000 us\n"
                + "started at 0 of 500000 us\nendOfMedia at 500000 of 500000 us\nvolume 10\n"
                + "started at 0 of 500000 us\nstopped at 200000 of 500000 us\n",
                ((SoundCanvas) DeviceLoader.device.getCurrent()).events);
    }

    @Test
    public void assetPlayerGoesThroughItsStatesInMicroseconds() throws Exception {
        Launcher.start("example.ExampleMidlet");
        Player player = listened(DeviceLoader.device.createPlayer("/sounds/tone.wav"));
        player.realize();
        // 200, 300 and 400 are MIDP's REALIZED, PREFETCHED and STARTED; the 0 below is CLOSED.
        assertEquals(200, player.getState());
        player.prefetch();
        assertEquals(300, player.getState());
        player.start();
        assertEquals(400, player.getState());
        Launcher.idle(100);
        // 100 ms of idle time advances the media time by 100000 us.
        assertEquals(100000, player.getMediaTime());
        // A seek while playing returns the new time, and the idle lets it take effect.
        assertEquals(250000, player.setMediaTime(250000));
        Launcher.idle(0);
        assertEquals(250000, player.getMediaTime());
        player.stop();
        assertEquals(300, player.getState());
        // A seek past the end is clamped to the 500000 us duration.
        assertEquals(500000, player.setMediaTime(900000));
        player.close();
        assertEquals(0, player.getState());
        // Only start, stop and close notify listeners; realize and prefetch send nothing.
        assertEquals("started stopped closed ", events.toString());
    }

    @Test
    public void prefetchKeepsAStartedOrClosedPlayer() throws Exception {
        Launcher.start("example.ExampleMidlet");
        Player player = listened(DeviceLoader.device.createPlayer("/sounds/tone.wav"));
        player.start();
        // Prefetch leaves a started player playing; after close, prefetch and start change nothing
        // and send no events.
        player.prefetch();
        player.stop();
        player.close();
        player.prefetch();
        player.start();
        assertEquals(0, player.getState());
        assertEquals("started stopped closed ", events.toString());
    }

    @Test
    public void streamPlayerPlaysItsLoopCount() throws Exception {
        Launcher.start("example.ExampleMidlet");
        Player player = listened(DeviceLoader.device.createPlayer(new FileInputStream(TONE), "audio/x-wav"));
        // Three 500 ms plays take 1500 ms, so the player is still STARTED at 1400 ms and back in
        // PREFETCHED at 1600 ms, with one endOfMedia.
        player.setLoopCount(3);
        player.start();
        Launcher.idle(1400);
        assertEquals(400, player.getState());
        Launcher.idle(200);
        assertEquals(300, player.getState());
        assertEquals("started endOfMedia ", events.toString());
    }

    @Test
    public void loopingPlayerPlaysOnEachLoopOnce() throws Exception {
        Launcher.start("example.ExampleMidlet");
        Player player = DeviceLoader.device.createPlayer("/sounds/tone.wav");
        // -1 loops without end; 2600 ms holds five whole 500 ms loops, each counted once although
        // the restart schedules a second end message.
        player.setLoopCount(-1);
        player.start();
        Launcher.idle(2600);
        assertEquals(400, player.getState());
        assertEquals(List.of("music: sounds/tone.wav looped 5 times"), ShadowAssetSoundPool.loops());
    }

    @Test
    public void soundManagerPlaysByIndexAndKeepsAFailedLoad() {
        Launcher.start("example.ExampleMidlet");
        int tone = SoundManager.loadPlayer("/sounds/tone.wav", "audio/x-wav");
        // Indexes are consecutive, and the missing file still takes one.
        assertEquals(tone + 1, SoundManager.loadPlayer("/sounds/missing.wav", "audio/x-wav"));
        // The players Vector is private, so reflection reads it to check the player's state.
        Player player = (Player) ((Vector) ReflectionHelpers.getStaticField(SoundManager.class, "players")).get(tone);
        SoundManager.enable();
        // Playing the failed slot must not throw or stop the working player.
        SoundManager.playSound(tone + 1, 1);
        SoundManager.playSound(tone, 1);
        assertEquals(400, player.getState());
        // disable stops the player back to PREFETCHED.
        SoundManager.disable();
        assertEquals(300, player.getState());
    }

    @Test
    public void volumeControlSetsMutesAndReadsTheLevel() throws Exception {
        MidletActivity activity = Launcher.start("example.ExampleMidlet");
        AudioManager audio = activity.getSystemService(AudioManager.class);
        VolumeControlImpl volume = (VolumeControlImpl) DeviceLoader.device.createPlayer("/sounds/tone.wav")
                .getControl("VolumeControl");
        assertEquals(7, volume.setLevel(7));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Muting sets the stream to 0 while the control keeps level 7.
        volume.setMute(true);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // While muted, setLevel(3) is not applied and returns the kept level 7, which unmuting
        // restores.
        assertEquals(7, volume.setLevel(3));
        volume.setMute(false);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(7, volume.getLevel());
    }

    @Test
    public void unknownTypesGiveTheSilentPlayer() throws Exception {
        Launcher.start("example.ExampleMidlet");
        // Ogg yields SilentPlayer both by file extension and by content type.
        assertTrue(DeviceLoader.device.createPlayer("/sounds/tone.ogg") instanceof SilentPlayer);
        assertTrue(DeviceLoader.device.createPlayer(new FileInputStream(TONE), "audio/ogg") instanceof SilentPlayer);
    }
}
