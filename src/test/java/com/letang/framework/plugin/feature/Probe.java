/*
 * Implements Feature by appending each call it gets to events: lifecycle calls by name and
 * messages by type number. Every entry is followed by a space except stop, so a finished run ends
 * without one. Tests read events after the app ends and compare the whole string.
 */
package com.letang.framework.plugin.feature;

import android.app.Activity;

import com.dravovex.core.device.Feature;

/** A plug-in feature for tests: notes the events it gets. */
public class Probe implements Feature {
    public String events = "";

    @Override
    public String getName() {
        return "Probe";
    }

    @Override
    public void attach(Activity activity) {
        events += "attach ";
    }

    @Override
    public void resume() {
        events += "resume ";
    }

    @Override
    public void pause() {
        events += "pause ";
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
