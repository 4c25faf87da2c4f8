/*
 * Base for the host tests. Before each test it drops the singletons and static settings a previous
 * test left; after each test it ends the app and removes the exit guard that Launcher.start
 * installs. startWith lets a test run the app from a manifest of its own, packaged with aapt.
 * PackagedActivity then reads that package's assets in place of the app's own.
 */
package com.dravovex.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.telephony.SmsManager;

import com.app.connection.SmsConnection;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Runs each test on a new start of the host: the singletons of an earlier test are dropped. A
 * test may give the app another manifest, packaged as Android would by aapt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h240dp-land-mdpi")
public abstract class HostTestCase {
    /**
     * Set by startWith before the activity is built; PackagedActivity returns it.
     */
    static AssetManager assets;

    /** The launcher activity reading its assets from the package that manifest made. */
    public static class PackagedActivity extends MidletActivity {
        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    @Before
    public void newStart() {
        // With the field cleared, AppController.getInstance builds a new controller.
        ReflectionHelpers.setStaticField(AppController.class, "instance", null);
        MidletActivity.activity = null;
        MenuRegistry.clear();
        SmsConnection.confirmRequired = false;
        // Cleared so that a test's "sent" line waits for its own message, not one an earlier test
        // sent.
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentTextMessageParams();
        sms.clearLastSentDataMessageParams();
    }

    @After
    public void restore() {
        AppController.getInstance().destroyApp();
        // Launcher.start installs ExitGuard; it is removed here so it does not outlast the test.
        System.setSecurityManager(null);
    }

    static MidletActivity startWith(String manifest) throws Exception {
        Path dir = Files.createTempDirectory("assets");
        Files.createDirectories(dir.resolve("META-INF"));
        Files.write(dir.resolve("META-INF/MANIFEST.MF"), manifest.getBytes(StandardCharsets.UTF_8));
        Files.createDirectories(dir.resolve("bin"));
        Files.copy(Paths.get("src/main/assets/bin/device.bin"), dir.resolve("bin/device.bin"));
        // The package is written beside the directory, named after it with ".ap_" added.
        String apk = dir + ".ap_";
        // waitFor blocks until aapt has finished, since the package is loaded next.
        new ProcessBuilder("aapt", "package", "-f", "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res",
                "-A", dir.toString(), "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk)
                .inheritIO().start().waitFor();
        assets = AssetManager.class.getConstructor().newInstance();
        // addAssetPath is called by reflection, adding the package's assets to the new manager.
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath", ClassParameter.from(String.class, apk));
        // No MIDlet is named, so auto start is on and the manifest decides what starts.
        return Launcher.start(PackagedActivity.class, null);
    }
}
