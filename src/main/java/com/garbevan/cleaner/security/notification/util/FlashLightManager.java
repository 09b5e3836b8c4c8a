package com.garbevan.cleaner.security.notification.util;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * Switches the camera flash as a torch. prepare picks a camera with a flash; turnOn and turnOff
 * throw when there is none or the camera is busy.
 */
public class FlashLightManager {
    private CameraManager cameraManager;
    private String cameraId = null;
    private boolean lightOn = false;

    public FlashLightManager(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public boolean isLightOn() {
        return lightOn;
    }

    public void prepare() throws CameraAccessException {
        for (String id : cameraManager.getCameraIdList()) {
            Boolean flash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if (Boolean.TRUE.equals(flash)) {
                cameraId = id;
                return;
            }
        }
    }

    public void turnOn() throws CameraAccessException {
        cameraManager.setTorchMode(cameraId, true);
        lightOn = true;
    }

    public void turnOff() throws CameraAccessException {
        cameraManager.setTorchMode(cameraId, false);
        lightOn = false;
    }

    /**
     * Turns the torch off if it is on and forgets the camera. Never throws.
     */
    public void release() {
        try {
            if (lightOn) {
                turnOff();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        lightOn = false;
        cameraId = null;
    }
}
