/*
 * Runs the app under Robolectric as a script player, and also gives the other tests their way to
 * start the app and send it input. run copies saved files in, starts the activity, and for each
 * script line calls play and then report. report prints the app's state, and for toasts and logs
 * prints only what is new since its last call. At the end the files are copied back. play turns a
 * line into key, touch, menu, dialog or SMS events and then idles the main looper. idle advances
 * the looper in 20 ms steps while sleeping as long, so a MIDlet's own threads keep pace. start
 * installs ExitGuard, so an app calling System.exit throws ExitException instead.
 */
package com.dravovex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import app.ui.Page;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.time.Duration;
import java.util.HexFormat;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric as Android would, then plays a script of inputs, one a line:
 * wait MS, key NAME (press NAME, release NAME), tap X Y, drag X1 Y1 X2 Y2, back, menu LABEL,
 * button LABEL, item N, png FILE, and for the phone network: sent (the last SMS sent is reported
 * sent), sms NUMBER TEXT (an SMS arrives). NAME is an Android key name without KEYCODE_. After each
 * line it prints what the app shows, the sounds started, looped and stopped, the calls to the stand-ins
 * and the activities started.
 * Run: mvn -q test -Dtest=Launcher -Dscript=FILE [-Dmidlet=CLASS]; -Dmidlet starts that MIDlet
 * in place of the one the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h240dp-land-mdpi")
public class Launcher {
    /**
     * Where the app's files are kept between runs: copied in before the script and out after it.
     */
    private static final Path STORAGE = Paths.get("target/launcher-files");
    /**
     * The toast count at the last report, so each report prints only a newer toast.
     */
    private static int toasts;
    /**
     * Index of the first log entry report has not yet looked at.
     */
    private static int logged;
    /** The log tags of the ad and billing stand-ins (stubs/): what the app asked of them is printed. */
    private static final List<String> STAND_INS = List.of("SDK", "Billing");
    /**
     * Kept so tests can recreate the activity the last start built.
     */
    public static ActivityController<? extends MidletActivity> controller;

    @Test
    public void run() throws IOException {
        Path files = RuntimeEnvironment.getApplication().getFilesDir().toPath();
        copy(STORAGE, files);
        System.out.println("> start");
        // With no -Dmidlet the property is null, and the manifest's MIDlet starts.
        MidletActivity activity = start(System.getProperty("midlet"));
        report();
        BufferedReader script = new BufferedReader(new FileReader(System.getProperty("script")));
        try {
            for (String line; (line = script.readLine()) != null;) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped and not echoed.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    play(activity, line);
                } catch (ExitException e) {
                    System.out.println("  the app ended");
                    return;
                }
                report();
            }
        } finally {
            // Removed before copying back, so ExitGuard does not outlast the run.
            System.setSecurityManager(null);
            copy(files, STORAGE);
        }
    }

    /** The app's private files outlive a run here, as they would on a device. */
    private static void copy(Path from, Path to) throws IOException {
        // A missing source copies nothing, as on a first run with no saved files.
        if (Files.isDirectory(from)) {
            try (Stream<Path> all = Files.walk(from)) {
                for (Path p : (Iterable<Path>) all::iterator) {
                    // Files.walk yields from itself first, which relativizes to an empty path and
                    // so creates to. Each later path keeps its place below from.
                    Path target = to.resolve(from.relativize(p).toString());
                    if (Files.isDirectory(p)) {
                        Files.createDirectories(target);
                    } else {
                        // Existing files are overwritten; files in to that from lacks are left as
                        // they are.
                        Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    /** Creates the launcher activity; a named MIDlet is started in place of the manifest's. */
    public static MidletActivity start(String midlet) {
        return start(MidletActivity.class, midlet);
    }

    public static MidletActivity start(Class<? extends MidletActivity> type, String midlet) {
        // Installed before the activity exists, so an exit during its creation is caught as well.
        System.setSecurityManager(new ExitGuard());
        // Set before setup, which takes the activity through create, start and resume. Only with
        // no name does the manifest's MIDlet start on its own; a named one is started afterwards.
        AppController.getInstance().setAutoStart(midlet == null);
        controller = Robolectric.buildActivity(type).setup();
        MidletActivity activity = controller.get();
        if (midlet != null) {
            AppController.getInstance().startMidlet(midlet);
        }
        // Runs the work posted during start-up, so the first screen is in place when the caller
        // looks.
        idle(0);
        return activity;
    }

    public static void play(MidletActivity activity, String line) throws IOException {
        // Only the first word is the command; the rest stays whole in arg, so an SMS text keeps
        // its spaces. n splits arg into coordinates.
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        String[] n = arg.split("\\s+");
        switch (w[0]) {
        case "wait":
            // "wait 200" runs the looper for 200 ms in ten 20 ms steps.
            idle(Integer.parseInt(arg));
            break;
        case "key":
            key(activity, KeyEvent.ACTION_DOWN, arg);
            key(activity, KeyEvent.ACTION_UP, arg);
            break;
        case "press":
            key(activity, KeyEvent.ACTION_DOWN, arg);
            break;
        case "release":
            key(activity, KeyEvent.ACTION_UP, arg);
            break;
        case "back":
            // Sends the same down and up pair as "key BACK".
            key(activity, KeyEvent.ACTION_DOWN, "BACK");
            key(activity, KeyEvent.ACTION_UP, "BACK");
            break;
        case "tap":
            // A down and an up at the same point, as for "tap 100 43".
            touch(activity, MotionEvent.ACTION_DOWN, n[0], n[1]);
            touch(activity, MotionEvent.ACTION_UP, n[0], n[1]);
            break;
        case "drag":
            touch(activity, MotionEvent.ACTION_DOWN, n[0], n[1]);
            // Moves halfway first, as a finger moves in steps: a scrolling parent takes the rest.
            touch(activity, MotionEvent.ACTION_MOVE, half(n[0], n[2]), half(n[1], n[3]));
            touch(activity, MotionEvent.ACTION_MOVE, n[2], n[3]);
            touch(activity, MotionEvent.ACTION_UP, n[2], n[3]);
            break;
        case "menu":
            RoboMenu menu = new RoboMenu(activity);
            // Built and prepared fresh each time, as Android does before showing the menu, so
            // commands added since the last line are present.
            activity.onCreateOptionsMenu(menu);
            activity.onPrepareOptionsMenu(menu);
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                // Every item whose title matches is selected, so two commands with one label both
                // run; a label with no match does nothing.
                if (arg.contentEquals(item.getTitle())) {
                    activity.onOptionsItemSelected(item);
                }
            }
            break;
        case "button":
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Tries the neutral, negative and positive buttons, -3 to -1; a button the dialog
            // lacks is null and skipped.
            for (int which = -3; which <= -1; which++) {
                Button b = dialog.getButton(which);
                if (b != null && arg.contentEquals(b.getText())) {
                    b.performClick();
                }
            }
            break;
        case "item":
            // Clicks row N, counted from 0, of the newest alert dialog's list.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(arg));
            break;
        case "sent":
            ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
            // Waits up to 250 steps of 20 ms, 5 s in all, for the app's thread to send a message.
            for (int i = 0; i < 250 && sms.getLastSentTextMessageParams() == null
                    && sms.getLastSentDataMessageParams() == null; i++) {
                idle(20);
            }
            try {
                (sms.getLastSentTextMessageParams() != null ? sms.getLastSentTextMessageParams().getSentIntent()
                        : sms.getLastSentDataMessageParams().getSentIntent()).send(activity, Activity.RESULT_OK, null);
            } catch (PendingIntent.CanceledException e) {
                throw new IOException(e);
            }
            break;
        case "sms":
            // The number ends at the first space and the rest is the text, so "sms 12345 hi there"
            // sends "hi there".
            String[] sm = arg.split("\\s+", 2);
            Intent received = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
            // One PDU in the "pdus" extra with format 3gpp, the form SMS_RECEIVED_ACTION
            // broadcasts carry.
            received.putExtra("pdus", new Object[] {pdu(sm[0], sm[1])});
            received.putExtra("format", "3gpp");
            activity.sendBroadcast(received);
            break;
        case "png":
            try (OutputStream out = new FileOutputStream(arg)) {
                // Quality 100 has no effect, since PNG is lossless.
                screen(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            break;
        default:
            throw new IllegalArgumentException(line);
        }
        // Every known command ends by running the work it posted on the main looper; an unknown
        // one has thrown before this.
        idle(0);
    }

    /**
     * What the screen shows: the window's views, with the device's surface drawn where it is, and a
     * dialog showing over them.
     */
    public static Bitmap screen(MidletActivity activity) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap has the size of the decor view, the whole window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        View view = activity.getView();
        // The device's surface is painted by VirtualDeviceManager.dispatchDraw, moved to the
        // view's place in the window and clipped to its size.
        if (view instanceof SurfaceRenderView) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            canvas.translate(at[0], at[1]);
            canvas.clipRect(0, 0, view.getWidth(), view.getHeight());
            VirtualDeviceManager.dispatchDraw(canvas, null);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // A new canvas drops the translation and clip set above. The dialog is centred: a 300
            // by 100 dialog on a 400 by 240 window is drawn at 50, 70.
            canvas = new Canvas(bitmap);
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2, (bitmap.getHeight() - window.getHeight()) / 2);
            window.draw(canvas);
        }
        return bitmap;
    }

    /**
     * The screen's pixel at (x, y) once it passes shown, or after 2 s: a MIDlet's own thread paints
     * in its own time after an input.
     */
    public static int pixel(MidletActivity activity, int x, int y, IntPredicate shown) {
        int pixel = screen(activity).getPixel(x, y);
        // Checks again every 50 ms, at most 40 more times. After 2 s the last pixel is returned
        // whether or not it passed.
        for (int t = 0; t < 2000 && !shown.test(pixel); t += 50) {
            idle(50);
            pixel = screen(activity).getPixel(x, y);
        }
        return pixel;
    }

    /** A GSM SMS-DELIVER PDU: from a national NUMBER, TEXT in UCS-2, sent 2024-01-11. */
    private static byte[] pdu(String number, String text) {
        // An odd-length number is padded with F to whole pairs of digits.
        String digits = number.length() % 2 == 0 ? number : number + "F";
        // The number's length in digits goes in as two hex digits, so "12345" gives 05.
        StringBuilder hex = new StringBuilder(String.format("0004%02X81", number.length()));
        for (int i = 0; i < digits.length(); i += 2) {
            // The two digits of each pair are swapped: "12345F" is written 21 43 F5.
            hex.append(digits.charAt(i + 1)).append(digits.charAt(i));
        }
        // The text length is written in bytes, two per char: "hi" gives 04.
        hex.append(String.format("000842101100000000%02X", text.length() * 2));
        for (char c : text.toCharArray()) {
            // Each char goes in as its 16-bit code, four hex digits, high byte first.
            hex.append(String.format("%04X", (int) c));
        }
        return HexFormat.of().parseHex(hex);
    }

    private static void key(MidletActivity activity, int action, String name) {
        // The name is a key code name without its prefix, such as "DPAD_LEFT". The event's down
        // time and event time are the same moment.
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, action, code, 0));
    }

    private static String half(String from, String to) {
        // The midpoint of two coordinates as a float string: "126" and "300" give "213.0".
        return String.valueOf((Float.parseFloat(from) + Float.parseFloat(to)) / 2);
    }

    private static void touch(MidletActivity activity, int action, String x, String y) {
        long now = SystemClock.uptimeMillis();
        // One pointer and no meta state. The event is recycled after dispatch, so nothing may keep
        // it.
        MotionEvent e = MotionEvent.obtain(now, now, action, Float.parseFloat(x), Float.parseFloat(y), 0);
        activity.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Runs the main looper for ms of its time, letting other threads run for as long. */
    public static void idle(int ms) {
        do {
            // Each step advances the looper's clock by at most 20 ms and sleeps as long in real
            // time: idle(50) steps 20, 20 and 10, and idle(0) still makes one step of 0 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(ms, 20)));
            try {
                Thread.sleep(Math.min(ms, 20));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ms -= 20;
        } while (ms > 0);
        // Then runs whatever is due now, including work posted during the last step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void report() {
        AppController core = AppController.getInstance();
        // Before the device has loaded, no screen is reported.
        Page page = DeviceLoader.device == null ? null : DeviceLoader.device.getCurrent();
        System.out.println("  midlet: " + (core.getCurrentMidlet() == null ? "none"
                : core.getCurrentMidlet().midlet.getClass().getName())
                + ", screen: " + (page == null ? "none" : page.getClass().getName()
                + (page.getTitle() == null ? "" : " \"" + page.getTitle() + "\"")));
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog is printed: its title, its message if any, its visible
        // buttons in positive, negative, neutral order, and its list rows in parentheses.
        if (latest instanceof AlertDialog && latest.isShowing()) {
            ShadowAlertDialog d = shadowOf((AlertDialog) latest);
            StringBuilder s = new StringBuilder("  dialog: \"" + d.getTitle() + "\"");
            if (d.getMessage() != null) {
                s.append(" \"").append(d.getMessage()).append('"');
            }
            for (int which = -1; which >= -3; which--) {
                Button b = ((AlertDialog) latest).getButton(which);
                if (b != null && b.getVisibility() == View.VISIBLE) {
                    s.append(" [").append(b.getText()).append(']');
                }
            }
            ListView list = ((AlertDialog) latest).getListView();
            // A dialog with no list prints no rows.
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                s.append(" (").append(list.getAdapter().getItem(i)).append(')');
            }
            System.out.println(s);
        }
        // Only the newest toast is printed, and only if one has shown since the last report.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Prints the sound events and the looping sounds that ShadowAssetSoundPool reports.
        for (String event : ShadowAssetSoundPool.events()) {
            System.out.println("  " + event);
        }
        for (String loop : ShadowAssetSoundPool.loops()) {
            System.out.println("  " + loop);
        }
        List<LogItem> logs = ShadowLog.getLogs();
        for (; logged < logs.size(); logged++) {
            // Only entries whose tag is in STAND_INS are printed, but logged moves past every
            // entry.
            if (STAND_INS.contains(logs.get(logged).tag)) {
                System.out.println("  " + logs.get(logged).tag + ": " + logs.get(logged).msg);
            }
        }
        // getNextStartedActivity removes each intent it returns, so each started activity is
        // printed once.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
            System.out.println("  started: " + i.getAction() + " " + i.getDataString());
        }
    }

    /** Thrown in place of ending the process, so that the host can report it. */
    public static class ExitException extends SecurityException {
    }

    /**
     * Turns System.exit into ExitException and allows every other check, so the app keeps running
     * and the tests can later set the security manager to null.
     */
    static class ExitGuard extends SecurityManager {
        @Override
        public void checkExit(int status) {
            // The exit status is dropped; run reports only that the app ended.
            throw new ExitException();
        }

        @Override
        public void checkPermission(Permission perm) {
        }
    }
}
