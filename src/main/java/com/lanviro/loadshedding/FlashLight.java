package com.lanviro.loadshedding;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.miritix.app.App;

import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

/**
 * The device's torch, through the camera's flash. It is offered only when the device has a flash
 * and the settings' flashlight option is on (read when the activity starts). The camera is
 * released when the activity pauses or is destroyed.
 */
public class FlashLight extends SimpleLifecycle {

    private final Activity activity;
    private final boolean supported;
    private Camera camera;

    public FlashLight(Activity activity) {
        this.activity = activity;
        // This is decided once here, so changes to the option take effect only with a new
        // FlashLight.
        this.supported = SettingsFrag.isFlashOptionEnabled()
                && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public boolean isSupported() {
        return supported;
    }

    public boolean isFlashOn() {
        // Holding an open camera is the torch's only on-state.
        return camera != null;
    }

    public void toggle() {
        if (isFlashOn()) {
            turnOff();
        } else {
            turnOn();
        }
        // This runs even when turning on failed, so a subclass should show isFlashOn() rather than
        // assume a change.
        toggleButtonImage();
    }

    /** Called after each toggle, so that a subclass can show the torch's state. */
    public void toggleButtonImage() {
    }

    private void turnOn() {
        try {
            // Any RuntimeException while opening or setting up the camera is caught. Release then
            // leaves camera null, so isFlashOn() stays false.
            camera = Camera.open();
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(p);
            camera.startPreview();
        } catch (RuntimeException e) {
            App.log().error(this, e, "could not turn the torch on");
            release();
        }
    }

    private void turnOff() {
        // This is reached only from toggle while a camera is held, so camera is not null here.
        Camera.Parameters p = camera.getParameters();
        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(p);
        camera.stopPreview();
        release();
    }

    private void release() {
        if (camera != null) {
            // camera is cleared so that isFlashOn() turns false and a second release does nothing.
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPause(UiLifecycleController container) {
        // The torch goes off on pause, and the subclass is told only when the torch was on.
        if (isFlashOn()) {
            release();
            toggleButtonImage();
        }
    }

    @Override
    public void onDestroy(UiLifecycleController container) {
        release();
        // super runs the onDestroy() hook after the camera has been let go.
        super.onDestroy(container);
    }
}
