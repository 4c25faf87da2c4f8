package com.letang.framework.plugin.feature;

import android.app.Activity;

import com.dravovex.core.device.AdController;

/** A plug-in feature for tests: notes the events it gets. */
public class Probe implements AdController {
    public String events = "";

    @Override
    public String getName() {
        return "Probe";
    }

    @Override
    public void attach(Activity activity) {
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
        events += "stop";
    }

    @Override
    public void onMessage(int type, Object source) {
        events += type + " ";
    }
}
