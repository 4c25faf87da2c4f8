/*
 * Creates and prefetches one player for a bundled sound in the constructor and registers this
 * canvas as its listener. Each command label then acts on that same player. Player events and
 * errors both go through show, which appends a line to events, keeps the newest line in last for
 * paint, prints it and repaints.
 */
package example;

import app.ui.Canvas;
import app.ui.Graphics;
import app.ui.Command;

import com.dravovex.host.DeviceLoader;
import com.evrarex.runtime.platform.droid.impl.VolumeControlImpl;

import java.io.IOException;

import midp.api.media.Player;
import midp.api.media.SoundPlayerListener;

/**
 * Plays a sound from the assets once, three times in a loop, stops it, switches the volume, and
 * shows the player's events.
 */
public class SoundCanvas extends Canvas implements SoundPlayerListener {
    /**
     * Public so tests can read the whole event history, one line per event.
     */
    public String events = "";
    private String last = "ready";
    private Player player;

    SoundCanvas() {
        setTitle("Sound");
        addCommand(new Command("Play", 1, 1));
        addCommand(new Command("Loop", 1, 2));
        addCommand(new Command("Stop", 1, 3));
        addCommand(new Command("Volume", 1, 4));
        setDispatcher((command, page) -> command(command.getLabel()));
        try {
            // If creation fails, player stays null and the error is shown.
            player = DeviceLoader.device.createPlayer("/sounds/tone.wav");
            player.addPlayerListener(this);
            player.prefetch();
        } catch (IOException e) {
            show("error " + e);
        }
    }

    private void command(String label) {
        try {
            switch (label) {
            case "Loop":
                // The loop count is set before start, so a single Loop command plays three times.
                player.setLoopCount(3);
                player.start();
                break;
            case "Play":
                player.start();
                break;
            case "Stop":
                player.stop();
                break;
            default:
                // Any label that is not Loop, Play or Stop toggles the volume: a level of 10
                // becomes 5 and any other level becomes 10. The value setLevel returns is shown.
                VolumeControlImpl volume = (VolumeControlImpl) player.getControl("VolumeControl");
                show("volume " + volume.setLevel(volume.getLevel() == 10 ? 5 : 10));
            }
        } catch (IOException e) {
            show("error " + e);
        }
    }

    @Override
    public void onPlayerEvent(Player player, String event, Object data) {
        // Each line holds the event name, the player's media time and its duration, for example
        // "<event> at 0 of <duration> us".
        show(event + " at " + player.getMediaTime() + " of " + player.getDuration() + " us");
    }

    private void show(String what) {
        last = what;
        events += what + "\n";
        System.out.println("  sound: " + what);
        refresh();
    }

    @Override
    protected void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        g.drawString(last, 10, 10, 20);
    }
}
