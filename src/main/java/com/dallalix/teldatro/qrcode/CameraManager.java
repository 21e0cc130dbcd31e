package com.dallalix.teldatro.qrcode;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The back camera for the scan screen: shown in portrait, handing single preview frames to a
 * handler on request.
 */
public class CameraManager {

    private Camera camera;
    private int previewWidth;
    private int previewHeight;

    /**
     * Opens the back camera and shows its preview on the holder. Throws when there is none.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = Camera.open();
        if (theCamera == null) {
            throw new IOException("no back camera");
        }
        camera = theCamera;
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // the screen is portrait, the sensor landscape
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(holder);
    }

    public boolean isOpen() {
        return camera != null;
    }

    public void startPreview() {
        camera.startPreview();
    }

    public void closeDriver() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * The next preview frame goes to handler as message what, with the frame size in arg1/arg2.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null) {
            return;
        }
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                handler.obtainMessage(what, previewWidth, previewHeight, data).sendToTarget();
            }
        });
    }

    /**
     * A new Size on each call, since the decoder swaps its width and height in place.
     */
    public Camera.Size getPreviewSize() {
        return camera.new Size(previewWidth, previewHeight);
    }

    /**
     * The centred square that is decoded, in the coordinates of the frame turned upright
     * (previewHeight wide, previewWidth tall). Its side is 5/8 of the shorter side.
     */
    public Rect getFramingRect() {
        int width = previewHeight;
        int height = previewWidth;
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
