/*
 * install runs at each app start. It clears the shared lists and hooks Robolectric's naming of
 * descriptor data sources and its MediaPlayer creation. load maps a descriptor's start offset to
 * an asset name through an offset table built on first use, and _play records that name. events()
 * and loops() compare the recorded state with what they last reported, so each call returns only
 * what changed since the previous one. All state but the per-pool id map is static and shared by
 * every pool and player.
 */
package com.dravovex.host;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for sounds from the assets under Robolectric: its SoundPool loads nothing from a
 * file descriptor (the id is 0, so nothing could play); here an asset's descriptor is loaded as the
 * asset's name, under which plays are recorded. Media players made from an asset are known by its
 * name too. events() tells what started and stopped since it was last asked, loops() how often music
 * looped; the launcher prints both.
 */
@Implements(SoundPool.class)
public class ShadowAssetSoundPool extends ShadowSoundPool {
    /**
     * Start offsets of uncompressed sound assets in the package, mapped to their names; filled on
     * the first lookup and never cleared.
     */
    private static final Map<Long, String> NAMES = new HashMap<>();
    /**
     * Names of the effects played, in order; reported is the index of the first one events() has
     * not yet returned.
     */
    private static final List<String> played = new CopyOnWriteArrayList<>();
    private static final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
    /**
     * The playing state last reported for each player, so events() reports only changes.
     */
    private static final Map<MediaPlayer, Boolean> playing = new HashMap<>();
    /**
     * Loops counted per player since loops() last took them.
     */
    private static final Map<MediaPlayer, Integer> loops = new HashMap<>();
    private static int reported;
    /**
     * This pool's sound ids mapped to asset names; the value is null for a descriptor that matches
     * no asset.
     */
    private final SparseArray<String> loaded = new SparseArray<>();

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
        if (afd == null) {
            return 0; // as Android does
        }
        String name = name(afd.getStartOffset());
        // The name, or "fd@offset" when no asset starts there, goes through the inherited
        // path-based load, so the sound gets a usable id.
        int id = load(name == null ? "fd@" + afd.getStartOffset() : name, priority);
        loaded.put(id, name);
        return id;
    }

    @Implementation
    @Override
    protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) {
        // String.valueOf turns the null name of an unmatched id into "null" instead of throwing.
        played.add(String.valueOf(loaded.get(soundID)));
        return super._play(soundID, leftVolume, rightVolume, priority, loop, rate);
    }

    /** For each new start of the app: media players from an asset are named by it and kept. */
    static void install() {
        // The state is static, so a new start drops the previous app's players and counts;
        // reported resets together with played.
        played.clear();
        players.clear();
        playing.clear();
        loops.clear();
        reported = 0;
        // Robolectric keys a descriptor data source by this string, so a player's source reads as
        // the asset name, or as fd:offset when none matches.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            String name = name(offset);
            return name != null ? name : fd + ":" + offset;
        });
        // Every new player is kept so that events() and loops() can poll it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** The sound asset stored at this offset of the app's package. */
    private static synchronized String name(long offset) {
        // The table is built once, under the class lock, from a single listing of the asset root.
        if (NAMES.isEmpty()) {
            AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
            try {
                for (String a : assets.list("")) {
                    // Only sound extensions are tried; compressed assets throw on openFd and are
                    // skipped, since no descriptor offset can point at them.
                    if (a.matches(".*\\.(ogg|wav|mp3|mid|amr)")) {
                        try (AssetFileDescriptor fd = assets.openFd(a)) {
                            NAMES.put(fd.getStartOffset(), a);
                        } catch (IOException compressed) {
                            // only uncompressed assets open as a descriptor
                        }
                    }
                }
            } catch (IOException e) {
                // A test cannot go on without the asset listing, so the checked failure becomes an
                // unchecked one.
                throw new IllegalStateException(e);
            }
        }
        return NAMES.get(offset);
    }

    /** Effects played and music started or stopped since the last call, one a line. */
    public static List<String> events() {
        List<String> out = new ArrayList<>();
        // With 3 plays recorded and reported at 1, this returns plays 1 and 2 and leaves reported
        // at 3.
        for (; reported < played.size(); reported++) {
            out.add("effect: " + played.get(reported));
        }
        for (MediaPlayer p : players) {
            boolean now = p.isPlaying();
            // A player never seen counts as stopped, so a player that never started reports
            // nothing, and one that starts reports "playing" once.
            if (playing.getOrDefault(p, false) != now) {
                playing.put(p, now);
                out.add("music: " + source(p) + (now ? " playing" : " stopped"));
            }
        }
        return out;
    }

    /** A media player played on from its start at its end (TestLibApplication). */
    static void looped(MediaPlayer p) {
        // Adds one to the player's count, starting at 1 for a player without one.
        loops.merge(p, 1, Integer::sum);
    }

    /** The music that looped since the last call, with how often, one a line. */
    public static List<String> loops() {
        List<String> out = new ArrayList<>();
        for (MediaPlayer p : players) {
            // remove hands each count over only once; a count of 5 gives "looped 5 times" and a
            // count of 1 gives "looped 1 time".
            Integer n = loops.remove(p);
            if (n != null) {
                out.add("music: " + source(p) + " looped " + n + (n == 1 ? " time" : " times"));
            }
        }
        return out;
    }

    /** The asset's name (or descriptor) a media player plays from. */
    private static Object source(MediaPlayer p) {
        // Reads the private dataSource field of the shadow's DataSource, which holds the string
        // made by the transform set in install.
        return ReflectionHelpers.getField(shadowOf(p).getDataSource(), "dataSource");
    }

    private static ShadowMediaPlayer shadowOf(MediaPlayer p) {
        return org.robolectric.Shadows.shadowOf(p);
    }
}
