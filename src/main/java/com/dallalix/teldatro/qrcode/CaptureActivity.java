package com.dallalix.teldatro.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.ToastHelper;
import com.dallalix.teldatro.qrcode.decode.DecodeHandler;
import com.dallalix.teldatro.ui.DeviceEnterModeActivity;
import com.dallalix.teldatro.ui.DeviceEnterModeHelpActivity;
import com.dallalix.teldatro.ui.ManualRegisterActivity;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Scans the device's QR code with the back camera. Preview frames are decoded one at a time on a
 * decode thread (DecodeHandler); the decoded text is the device MAC, which goes on to
 * DeviceEnterModeActivity together with the mode (SCAN_INTENT_TAG_TO) and root id this screen was
 * opened with. The MAC can also be typed in on ManualRegisterActivity.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    private static final int REQUEST_CAMERA = 0x2001;

    private CameraManager cameraManager;
    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private DecodeThread decodeThread;

    private boolean hasSurface = false;

    private String toMode = null;
    private String rootId = null;

    /**
     * Answers of the decode thread: a result ends the scan, a miss asks for the next frame.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == R.id.decode_succeeded) {
                handleDecode((String) msg.obj);
            } else if (msg.what == R.id.decode_failed) {
                if (decodeThread != null) {
                    cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            toMode = extras.getString("SCAN_INTENT_TAG_TO");
            rootId = extras.getString(DeviceEnterModeHelpActivity.EXTRA_ROOT_ID);
        }

        cameraManager = new CameraManager();
        setContentView(createContentView());
        surfaceView.getHolder().addCallback(this);

        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    /**
     * The preview fills the screen, the viewfinder frame lies over it, and the manual entry
     * button sits at the bottom.
     */
    private View createContentView() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        viewfinderView = new ViewfinderView(this);
        root.addView(viewfinderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        int padding = getResources().getDimensionPixelSize(R.dimen.dp10);
        TextView manualButton = new TextView(this);
        manualButton.setText("手动输入MAC地址");
        manualButton.setTextColor(Color.WHITE);
        manualButton.setPadding(padding * 2, padding, padding * 2, padding);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = padding * 4;
        root.addView(manualButton, params);
        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putString("SCAN_INTENT_TAG_TO", toMode);
                extras.putString(DeviceEnterModeHelpActivity.EXTRA_ROOT_ID, rootId);
                openAndFinish(ManualRegisterActivity.class, extras);
            }
        });
        return root;
    }

    @Override
    protected void onResume() {
        super.onResume();
        startScanning();
    }

    @Override
    protected void onPause() {
        stopScanning();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScanning();
            } else {
                ToastHelper.showToast(this, getString(R.string.no_permissions));
                finish();
            }
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts once the surface exists and the camera may be used; does nothing while running.
     */
    private void startScanning() {
        if (!hasSurface || decodeThread != null || !hasCameraPermission()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceView.getHolder());
        } catch (IOException | RuntimeException e) {
            cameraManager.closeDriver();
            ToastHelper.showToast(this, "无法打开相机");
            finish();
            return;
        }
        viewfinderView.invalidate();
        decodeThread = new DecodeThread();
        decodeThread.start();
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
    }

    /**
     * The decode thread is ended before the camera is closed, since it reads the preview size.
     */
    private void stopScanning() {
        if (decodeThread != null) {
            Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
            try {
                decodeThread.join(500L);
            } catch (InterruptedException e) {
                // go on closing
            }
            decodeThread = null;
        }
        handler.removeMessages(R.id.decode_succeeded);
        handler.removeMessages(R.id.decode_failed);
        cameraManager.closeDriver();
    }

    /**
     * The decoded text is taken as the device MAC; DeviceEnterModeActivity checks its format.
     */
    private void handleDecode(String text) {
        stopScanning();
        Bundle extras = new Bundle();
        extras.putString(DeviceEnterModeActivity.EXTRA_MAC, text.trim());
        extras.putString("SCAN_INTENT_TAG_TO", toMode);
        extras.putString(DeviceEnterModeHelpActivity.EXTRA_ROOT_ID, rootId);
        openAndFinish(DeviceEnterModeActivity.class, extras);
    }

    private void openAndFinish(Class<?> target, Bundle extras) {
        Intent intent = new Intent(this, target);
        intent.putExtras(extras);
        startActivity(intent);
        finish();
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * The handler on the main thread that DecodeHandler answers to.
     */
    public Handler getHandler() {
        return handler;
    }

    public Rect getFramingRect() {
        return cameraManager.getFramingRect();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startScanning();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * Runs a DecodeHandler on its own looper until the handler is sent R.id.quit.
     */
    private class DecodeThread extends Thread {

        private final CountDownLatch ready = new CountDownLatch(1);
        private Handler decodeHandler;

        DecodeThread() {
            super(TAG + "-decode");
        }

        @Override
        public void run() {
            Looper.prepare();
            decodeHandler = new DecodeHandler(CaptureActivity.this);
            ready.countDown();
            Looper.loop();
        }

        Handler getHandler() {
            try {
                ready.await();
            } catch (InterruptedException e) {
                // the handler is set right after start
            }
            return decodeHandler;
        }
    }

    /**
     * Dims the preview outside the decoded square and outlines the square. The square is the
     * camera's framing rect scaled from the upright frame to this view.
     */
    private class ViewfinderView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ViewfinderView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (!cameraManager.isOpen()) {
                return;
            }
            Rect frame = cameraManager.getFramingRect();
            android.hardware.Camera.Size size = cameraManager.getPreviewSize();
            // upright frame: previewHeight wide, previewWidth tall
            float scaleX = getWidth() / (float) size.height;
            float scaleY = getHeight() / (float) size.width;
            int left = (int) (frame.left * scaleX);
            int top = (int) (frame.top * scaleY);
            int right = (int) (frame.right * scaleX);
            int bottom = (int) (frame.bottom * scaleY);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x60000000);
            canvas.drawRect(0, 0, getWidth(), top, paint);
            canvas.drawRect(0, top, left, bottom, paint);
            canvas.drawRect(right, top, getWidth(), bottom, paint);
            canvas.drawRect(0, bottom, getWidth(), getHeight(), paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3f);
            paint.setColor(Color.WHITE);
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }
}
