package com.dravovex.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part under Robolectric: Android would create LibService when the application binds
 * it; here it is created and handed to the binding first. Media players get media info.
 */
public class TestLibApplication extends LibApplication {
    @Override
    public void onCreate() {
        LibService service = Robolectric.setupService(LibService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, LibService.class), service.onBind(null));
        // Robolectric's MediaPlayer plays only sources it has media info for: every source plays
        // half a second, as the placeholder sounds do.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        super.onCreate();
    }
}
