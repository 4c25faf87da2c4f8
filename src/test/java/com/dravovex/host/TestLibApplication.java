/*
 * Prepares Robolectric before the real application start. The service is created and registered
 * for the bind, and MediaPlayer gets a fixed half-second media info with an end-of-media handler.
 * The sound shadow is installed, and a stub SMS binder service is registered. All of it happens
 * before super.onCreate, so the hooks are in place when the real start runs.
 */
package com.dravovex.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Binder;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * The host's part under Robolectric: Android would create LibService when the application binds
 * it; here it is created and handed to the binding first. Media players get media info. The
 * phone's SMS service, which SmsManager asks how to split a text, answers subscription 1 and no IMS.
 * Sounds from the assets load and play (ShadowAssetSoundPool).
 */
public class TestLibApplication extends LibApplication {
    @Override
    public void onCreate() {
        // setupService runs the service's onCreate; the binder from its onBind is what the shadow
        // hands back to the application's bindService.
        LibService service = Robolectric.setupService(LibService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, LibService.class), service.onBind(null));
        // Robolectric's MediaPlayer plays only sources it has media info for: every source plays
        // half a second, as the placeholder sounds do. A looping player's end starts it again, which
        // schedules its next end, and the player's handler schedules it once more after the end:
        // each loop would double the messages. The restart's is dropped, and the loop recorded.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // A 500 ms duration with no preparation delay.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(500, 0);
            info.scheduleEventAtOffset(500, (player, shadow) -> {
                // Only a player still playing at its end, which is a looping one that restarted,
                // is handled; a player that stopped at its end is left alone.
                if (shadow.isReallyPlaying()) {
                    shadow.getHandler().removeMessages(ShadowMediaPlayer.MEDIA_EVENT);
                    ShadowAssetSoundPool.looped(player);
                }
            });
            return info;
        });
        ShadowAssetSoundPool.install();
        // The proxy answers asBinder with a new Binder, every method returning int with 1, and
        // every other method with false.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
                ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType() == int.class ? (Object) 1 : false));
        // Called last, so every hook above is in place when the real start runs.
        super.onCreate();
    }
}
