package com.dravovex.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import org.robolectric.Robolectric;

/**
 * The host's part under Robolectric: Android would create LibService when the application binds
 * it; here it is created and handed to the binding first.
 */
public class TestLibApplication extends LibApplication {
    @Override
    public void onCreate() {
        LibService service = Robolectric.setupService(LibService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, LibService.class), service.onBind(null));
        super.onCreate();
    }
}
