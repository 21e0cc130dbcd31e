/*
 * Runs decode requests for camera preview frames on the thread whose looper this handler uses. A
 * decode message rotates the frame 90 degrees clockwise, crops it to the activity's framing
 * rectangle and runs ZBar on it. The outcome goes back to the activity's handler as
 * decode_succeeded with the text or as decode_failed. A quit message stops all later decoding and
 * quits this thread's looper.
 */
package com.dallalix.teldatro.qrcode.decode;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dtr.zbar.build.ZBarDecoder;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.qrcode.CaptureActivity;

public class DecodeHandler extends Handler {

    private final CaptureActivity captureActivity;

    /**
     * Once cleared by a quit message, every later message, including decode requests, is ignored.
     */
    private boolean decoding = true;

    public DecodeHandler(CaptureActivity activity) {
        this.captureActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (decoding) {
            switch (msg.what) {
                case R.id.decode:

                    decodeFrame((byte[]) msg.obj, msg.arg1, msg.arg2);
                    break;
                case R.id.quit:
                    decoding = false;
                    Looper.myLooper().quit();
                    break;
                default:
                    break;
            }
        }
    }

    private void decodeFrame(byte[] data, int width, int height) {

        Camera.Size size = captureActivity.getCameraManager().getPreviewSize();//获取预览大小

        // 将预览数据顺时针旋转 90 度
        byte[] rotatedData = new byte[data.length];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Source pixel (x, y) lands in row x, column height-1-y of the rotated image,
                // whose rows are height long; e.g. width 4, height 2: pixel (0,0) goes to index
                // 0*2+2-0-1 = 1. Only the first width*height bytes are moved; any remaining bytes
                // of rotatedData stay zero.
                rotatedData[x * size.height + size.height - y - 1] = data[x + y * size.width];
            }
        }
        // Swaps the dimensions so they describe the rotated image passed to the decoder.
        int tmp = size.width;
        size.width = size.height;
        size.height = tmp;

        Rect rect = captureActivity.getFramingRect();


        ZBarDecoder zBarDecoder = new ZBarDecoder();
        String result = zBarDecoder.decodeCrop(rotatedData, size.width, size.height, rect.left, rect.top, rect.width(), rect.height());

        // A null result is reported as decode_failed.
        if (result != null) {

            // If the activity has no handler, the result is dropped and nothing is sent.
            if (captureActivity.getHandler() != null) {
                Message message = new Message();
                message.obj = result;
                message.what = R.id.decode_succeeded;
                captureActivity.getHandler().sendMessage(message);
            }
        } else {
            if (captureActivity.getHandler() != null) {
                captureActivity.getHandler().sendEmptyMessage(R.id.decode_failed);
            }
        }
    }
}
