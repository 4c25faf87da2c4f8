/*
 * Hosts the app inside an Android activity and serves as its platform. onCreate binds itself to
 * the shared AppController, sets up the window and the Exit and About menu entries, loads the
 * device and virtual device, reads the manifest when no MIDlet is loaded, and starts the features.
 * Screens arrive through addView, which builds one black FrameLayout on first use and posts a
 * ShowViewTask to swap it in on the handler's thread. Pause and resume reach both core and
 * FeatureRegistry, MenuRegistry rebuilds the options menu on each opening, and Back or the Exit
 * entry leads to a confirm dialog whose yes button ends the process through release.
 */
package com.dravovex.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.net.NetException;

import com.app.engine.Platform;
import com.app.engine.PlatformRequestHandler;

import dalvik.system.VMRuntime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MidletActivity extends Activity implements Handler.Callback,
        Platform, PlatformRequestHandler {

    /**
     * Activity used for system services, window setup and setContentView; set by init or by
     * onCreate, so it may differ from this instance.
     */
    public static Activity activity;

    public final static String TAG = "DravoVex";

    public  final static int NOTIFICATION_ID = 0xFF;

    private static final float HEAP_UTILIZATION = 0.75f;

    /**
     * 8 MiB + 4 MiB = 12,582,912 bytes, set as the VM minimum heap in setUpWindow.
     */
    private static final int MIN_HEAP_SIZE = 8 * 1024 * 1024 + 4 * 1024 * 1024;

    private static final int FRAME_ID = 792998026;

    /**
     * Set to the newest MidletActivity on each onCreate.
     */
    public static MidletActivity instance;

    /**
     * Read from the saved-instance bundle under RES_BASE in onCreate; keeps its previous value
     * when no bundle is given.
     */
    public static String resBase;

    /**
     * View last shown by ShowViewTask and returned by getView; null until the first posted swap
     * has run.
     */
    View currentView;

    /**
     * Shared container for every shown view, created lazily by addView; null until then, which
     * onResume checks for.
     */
    FrameLayout frameLayout;

    AppController core = AppController.getInstance();

    /**
     * True while the exit dialog is open; confirmExit sets it and CancelDialogListener clears it.
     */
    boolean exitDialogShown = false;

    /**
     * EditTexts registered through bindInput, each at most once; ShowViewTask hides the soft
     * keyboard for each before swapping views.
     */
    ArrayList editTexts = new ArrayList();

    /**
     * Resources given to init and returned by getLibResources; null if init was never called.
     */
    private static Resources res;

    /**
     * Created with this activity as callback, so it uses the looper of the thread that constructs
     * the activity; addView posts view swaps through it.
     */
    private final Handler handler = new Handler(this);

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    public static MidletActivity getInstance() {
        return instance;
    }

    public static Resources getLibResources() {
        return res;
    }

    /**
     * Called from onLowMemory. Kills each running process other than this one whose importance
     * value is above IMPORTANCE_SERVICE; larger values mean less important, so foreground, visible
     * and service processes are kept.
     */
    private void killBackgroundProcesses() {
        ActivityManager am = (ActivityManager) activity
                .getSystemService(Context.ACTIVITY_SERVICE);
        List pl = am.getRunningAppProcesses();
        int pid = android.os.Process.myPid();
        for (Iterator itr = pl.iterator(); itr.hasNext();) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) itr.next();
            if (info.pid != pid && info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                android.os.Process.killProcess(info.pid);
                Log.d(TAG, "Kill background process:" + info.processName + " pid:" + info.pid);
            }
        }
    }

    @Override
    public void confirmExit() {
        // The flag stops a second dialog stacking on one already open, for example when Back is
        // pressed twice.
        if (!exitDialogShown) {
           AlertDialog.Builder adb = new AlertDialog.Builder(this);
           adb.setTitle("\u9000\u51fa");
           adb.setMessage("\u60a8\u786e\u5b9a\u8981\u9000\u51fa\u5417?");
           adb.setPositiveButton("\u662f\u7684", new ExitDialogListener(this));
           adb.setNegativeButton("\u4e0d", new CancelDialogListener(this));
           // Not cancelable, so the dialog closes only through its buttons; a Back or
           // outside-touch dismissal would skip CancelDialogListener and leave exitDialogShown
           // true, blocking every later confirmExit.
           adb.setCancelable(false);
           adb.create().show();
           exitDialogShown = true;
        }

    }

    /**
     * Lets an outside activity and resources stand in for this one; onCreate then keeps that
     * activity in place of this.
     */
    public void init(Activity activity, Resources res) {
        MidletActivity.activity = activity;
        MidletActivity.res = res;
    }

    @Override
    public void addView(View view) {
        // Only the first call builds the frame; later calls reuse it, so all views share one
        // container with the fixed FRAME_ID.
        if (MidletActivity.this.frameLayout == null) {
            MidletActivity.this.frameLayout = new FrameLayout(activity);
            MidletActivity.this.frameLayout
                    .setBackgroundColor(Color.BLACK);
            MidletActivity.this.frameLayout.setId(FRAME_ID);
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            MidletActivity.this.frameLayout.setLayoutParams(p);
        }

        // The swap itself is posted, so callers on any thread are served; views change on the
        // handler's thread in posting order.
        handler.post(new ShowViewTask(this, view));
    }

    @Override
    public void bindInput(EditText editText) {
        // The contains check keeps each EditText once, so its keyboard is hidden once per view
        // swap.
        if (!editTexts.contains(editText)) {
            editTexts.add(editText);
        }

    }

    @Override
    public void showMessage(String message, int duration) {
        // duration goes to Toast.makeText unchanged, so it must be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        Toast t = Toast.makeText(this, message, duration);
        t.show();
    }

    @Override
    public boolean platformRequest(String url) throws NetException {
        if (url.startsWith("http://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            startActivity(intent);
        } else if (url.startsWith("tel:")) {
            Intent intent = new Intent("android.intent.action.DIAL",
                    Uri.parse(url));
            startActivity(intent);
        } else {
            Log.w(TAG, "Not supported " + url);
            throw new NetException(url);
        }
        // true is returned once the intent is started; nothing waits for the target activity.
        return true;
    }

    @Override
    public String lookupString(String key) {
        try {
            // Reads the key from this package's manifest meta-data; a missing key gives null, and
            // a failed package lookup is logged and also gives null.
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            Object obj = ai.metaData.getString(key);
            if (obj == null) {
                return null;
            }
            return obj.toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public void setUpWindow() {
        // Heap settings come first; the window flags then keep the screen on and make the window
        // full screen.
        VMRuntime.getRuntime().setMinimumHeapSize(MIN_HEAP_SIZE);
        VMRuntime.getRuntime().setTargetHeapUtilization(HEAP_UTILIZATION);
        MidletActivity.activity.getWindow().setBackgroundDrawable(null);
        MidletActivity.activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MidletActivity.activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must come before setContentView, which first runs in the
        // ShowViewTask posted by a later addView.
        MidletActivity.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Stops repeated setUpWindow calls from adding Exit and About twice. addEntry also ignores
        // duplicates.
        if (MenuRegistry.isEmpty()) {
            MenuRegistry.addEntry(new ExitMenuEntry(this));
            MenuRegistry.addEntry(new AboutMenuEntry(this));
        }

    }

    @Override
    public int lookupId(String key) {
        try {
            PackageManager pacMan = getPackageManager();
            ApplicationInfo ai = pacMan.getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // Bundle.getInt gives 0 for a missing key, and a failed package lookup also returns 0,
            // so callers cannot tell a stored 0 from an absent key.
            return ai.metaData.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e.getMessage());
        }
        return 0;
    }

    @Override
    public void bindPlatform() {
        // Binds core to this activity and the platform. onCreate runs this before setUpWindow and
        // device setup.
        core.setPlatform(this);
        Log.d(TAG, "Bind Activity success.");
        core.setPlatformRequestHandler(this);
        core.initPlatform(activity);
        Log.d(TAG, "RMS initilized complete.");
    }

    @Override
    public void showAbout() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("About");
        adb.setMessage("Example Studio");
        adb.create().show();
    }

    @Override
    public void release() {
        // Cancels the notifications with ids 0xFE and NOTIFICATION_ID, then releases features,
        // device, virtual device and menu entries before the activity finishes and the process
        // exits.
        getNotificationManager().cancel(0xFE);
        NotificationManager nm = getNotificationManager();
        nm.cancel(NOTIFICATION_ID);
        FeatureRegistry.destroyAll();
        DeviceLoader.device.shutdown();
        VirtualDeviceManager.virtualDevice.recycle();
        MenuRegistry.clear();
        System.gc();
        finish();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public Activity getActivity() {
        // Falls back to this when no activity has been set, for example before init or onCreate.
        return activity != null ? activity : this;
    }

    @Override
    public AudioManager getAudioManager() {
        // Each manager getter asks the static activity, so init or onCreate must have run first.
        return (AudioManager) activity
                .getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public TelephonyManager getTelephonyManager() {
        return (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public NotificationManager getNotificationManager() {
        return (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public LocationManager getLocationManager() {
        return (LocationManager) activity
                .getSystemService(Context.LOCATION_SERVICE);

    }

    @Override
    public ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public View getView() {

        return currentView;

    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Forwards the result intent to FeatureRegistry as event 4 before the default handling;
        // requestCode and resultCode are only logged.
        FeatureRegistry.dispatchEvent(4, data);
        Log.d(TAG, "onActivityResult:" + requestCode + "|" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "Configuration changed.");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An externally supplied host activity (see init) has already been created; one left by
        // an earlier creation of this activity is replaced.
        if (activity == null || activity == instance) {
            super.onCreate(savedInstanceState);
            activity = this;
        }
        instance = this;
        Log.d(TAG, "OnCreate.");
        try {
            // On a first launch the bundle is null; the NullPointerException is caught and
            // printed, and resBase keeps its previous value.
            resBase = savedInstanceState.getString("RES_BASE");
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }
        bindPlatform();
        setUpWindow();
        DeviceLoader.initialize(activity);
        Log.d(TAG, "DeviceManager.loadDevice(this);");
        VirtualDeviceManager.createVirtualDevice(activity);
        // readManifest runs only when core has no current MIDlet, so a recreated activity keeps
        // the one already loaded.
        if (core.getCurrentMidlet() == null) {
            Log.d(TAG, "No current MIDlet load. Start to request MIDlet Launcher.");
            core.readManifest();
        }
        // Features start last, once platform, window and devices are set up.
        FeatureRegistry.initAll(activity);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "OnDestroy.");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press opens the exit dialog; held-key repeats and other keys fall
        // through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            this.confirmExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onLowMemory() {
        // Kills other low-importance processes before the default low-memory handling.
        killBackgroundProcesses();
        super.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is handled first; the result of the default handling is returned, not a fixed
        // true.
        MenuRegistry.handleMenuItem(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // core pauses before features stop; onResume resumes core before features, then redraws
        // the frame.
        core.pauseApp();
        FeatureRegistry.stopAll();
        Log.d(TAG, "OnPause.");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuilt on each opening so item ids match the current page's commands, which
        // handleMenuItem decodes with the same id scheme; true lets the menu show.
        MenuRegistry.populateMenu(menu);
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "OnRestart.");
    }

    @Override
    protected void onResume() {
        super.onResume();
        core.resumeApp();
        FeatureRegistry.resumeAll();
        // The frame is redrawn only if a view has been added.
        if (frameLayout != null) {
            frameLayout.invalidate();
        }
        Log.d(TAG, "OnResume.");
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "OnStart.");
        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
        Log.d(TAG, "OnStop.");
    }

    @Override
    public void refresh() {
        // postInvalidate rather than invalidate, so refresh may be called from threads other than
        // the UI thread.
        frameLayout.postInvalidate();
    }



}
