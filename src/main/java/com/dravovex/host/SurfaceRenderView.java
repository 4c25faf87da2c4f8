/*
 * A SurfaceView that shows the virtual device's screen and feeds it input. update locks the
 * surface canvas, clears it to black and lets VirtualDeviceManager.dispatchDraw paint it,
 * optionally limited to a rectangle. It draws only while the surface exists, tracked through
 * surfaceCreated and surfaceDestroyed, and the view is attached, tracked through
 * onAttachedToWindow, onDetachedFromWindow and detachSurface. Touch and trackball events go to
 * VirtualDeviceManager.dispatchMotion and keys to DeviceLoader.device, while isIdle reports
 * whether a draw is in progress.
 */
package com.dravovex.host;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.app.engine.MutableRect;
import com.app.engine.SurfaceUpdater;

public final class SurfaceRenderView extends SurfaceView implements
        SurfaceHolder.Callback, SurfaceUpdater {

    public static final int VIEW_ID = 268049792;
    
    /**
     * Static, so every instance shares it; getBitmap returns it, null until some code assigns it.
     */
    public static Bitmap backBuffer;
    
    private SurfaceHolder holder;

    private boolean surfaceReady;

    /**
     * Starts true so isIdle reports idle before any draw.
     */
    private boolean updateReady = true;

    private boolean attached;

    public SurfaceRenderView(Context context) {
        super(context);
        // Records the surface type that was set so the switch below can log it; starts as
        // hardware.
        int type = SurfaceHolder.SURFACE_TYPE_HARDWARE;

        setId(VIEW_ID);
        // Focusable, also in touch mode, so key events reach onKeyDown and onKeyUp.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setLongClickable(true);
        holder = getHolder();
        // Tries hardware, then GPU, then normal surface types, moving on whenever setType throws.
        try {
            holder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
        } catch (Exception e) {
            try {
                holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
                type = SurfaceHolder.SURFACE_TYPE_GPU;
            } catch (Exception e1) {
                holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
                type = SurfaceHolder.SURFACE_TYPE_GPU;
            }
        }
        switch (type) {
        default:
            Log.d("SurfaceUpdater", "No hardware acceleration available");
            break;
        case SurfaceHolder.SURFACE_TYPE_HARDWARE:
            Log.d("SurfaceUpdater", "Hardware surface");
            break;
        case SurfaceHolder.SURFACE_TYPE_GPU:
            Log.d("SurfaceUpdater", "GPU surface");
            break;
        }
    }

    private final Rect toRect(MutableRect bounds) {
        // A null bounds stays null; attach and surfaceChanged call update with null.
        if (bounds != null) {
            return new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom);
        } else {
            return null;
        }
    }


    @Override
    public void update(MutableRect bounds) {
        if (surfaceReady && attached) {
            // isIdle reports false while a frame is being drawn.
            updateReady = false;
            // Locking on the holder serialises draws from different threads, so only one canvas is
            // locked at a time.
            synchronized (holder) {
                Canvas canvas = holder.lockCanvas();
                // lockCanvas can return null when the surface cannot be drawn; then nothing is
                // drawn but updateReady is still restored.
                if (canvas != null) {
                    canvas.drawColor(Color.BLACK);
                    VirtualDeviceManager.dispatchDraw(canvas,
                            toRect(bounds));
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            updateReady = true;
        }
    }

    @Override
    public boolean isIdle() {
        return updateReady;
    }

    @Override
    public void detachSurface() {
        // Stops update from drawing while the view stays attached to its window.
        holder.removeCallback(this);
        attached = false;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers for surface callbacks, then tries a first draw, which happens only if the
        // surface already exists.
        holder.addCallback(this);
        attached = true;
        update(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        holder.removeCallback(this);
        attached = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The dispatcher's result tells Android whether the event was consumed.
        return VirtualDeviceManager.dispatchMotion(event);
    }

    /**
     * Keys go to the device by their device code (Back as the right soft key); unmapped keys go on
     * to the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int code = DeviceLoader.device.getDeviceKeyCode(keyCode);
        if (code == 0) {
            return super.onKeyDown(keyCode, event);
        }
        // The first press calls keyPressed; auto-repeats while the key is held call keyRepeated
        // with the same code.
        if (event.getRepeatCount() == 0) {
            DeviceLoader.device.keyPressed(code);
        } else {
            DeviceLoader.device.keyRepeated(code);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int code = DeviceLoader.device.getDeviceKeyCode(keyCode);
        if (code == 0) {
            return super.onKeyUp(keyCode, event);
        }
        DeviceLoader.device.keyReleased(code);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return VirtualDeviceManager.dispatchMotion(event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only records readiness; the first frame comes from surfaceChanged, which Android calls
        // after creation.
        surfaceReady = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Later update calls draw nothing until the surface is created again.
        surfaceReady = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // Redraws the whole screen after any size or format change.
        update(null);
    }

    @Override
    public Bitmap getBitmap() {
        return backBuffer;
    }

}
