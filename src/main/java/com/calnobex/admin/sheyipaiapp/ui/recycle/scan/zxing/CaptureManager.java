/*
 * Runs a barcode/QR scanner. The camera preview is drawn on a SurfaceView, and each frame is
 * decoded with a zxing MultiFormatReader. A picked image file can also be decoded. The camera
 * opens once the surface exists and the host is resumed, and the host must forward onResume and
 * onPause. Decoding runs on one background thread. Results and flag updates are posted to the main
 * thread, and the result reaches ScanCallback there. The scanning, decoding and scanningImage
 * flags make sure one frame at a time is decoded, results stop after the first hit until
 * restartScan, and preview results are muted while an image is being scanned.
 */
package com.calnobex.admin.sheyipaiapp.ui.recycle.scan.zxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.calnobex.admin.sheyipaiapp.ui.recycle.scan.ScanConstants;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫码管理：相机预览到SurfaceView上，逐帧用zxing识别；也可识别一张图片。
 * 识别在后台线程进行，结果和错误在主线程交给ScanCallback
 */
public class CaptureManager implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final SurfaceView preview;
    private final ImageView scanLine;
    private final ScanCallback callback;
    /**
     * Used only from tasks on decodeExecutor, and reset after every decode.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs decodes one after another, so the shared reader is never used by two
     * decodes at once.
     */
    private final ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();
    private Camera camera;
    private boolean hasSurface;
    /**
     * Cleared when a preview frame yields a result, so later frames are ignored until restartScan.
     */
    private boolean scanning = true;
    /**
     * True while a frame is queued or being decoded; new frames are dropped until the posted
     * result clears it.
     */
    private boolean decoding;
    /**
     * Set by scanImage so that preview frames are skipped and preview results are not delivered
     * while an image is decoded.
     */
    private boolean scanningImage;
    /**
     * Reset in onPause because the camera is released and the torch goes off with it.
     */
    private boolean lightOn;

    public CaptureManager(Activity activity, SurfaceView preview, View captureContainer, View cropView,
                          ImageView scanLine, int scanMode, ScanCallback callback) {
        this.preview = preview;
        this.scanLine = scanLine;
        this.callback = callback;
        // scanMode is a bit mask. With both MODE_QR and MODE_BARCODE set, the list holds QR_CODE
        // plus the six one-dimensional formats, seven in all.
        List<BarcodeFormat> formats = new ArrayList<>();
        if ((scanMode & ScanConstants.MODE_QR) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        if ((scanMode & ScanConstants.MODE_BARCODE) != 0) {
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.CODE_39);
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.ITF);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        // Registering here means surfaceCreated opens the camera the first time the surface is
        // ready.
        preview.getHolder().addCallback(this);
    }

    public void onResume() {
        // The scan line slides from the top of its parent down to 90% of its height every 3
        // seconds, without end.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0.9f);
        animation.setDuration(3000);
        animation.setRepeatCount(Animation.INFINITE);
        scanLine.startAnimation(animation);
        // On the first resume the surface is not ready yet and surfaceCreated opens the camera. On
        // later resumes the surface may still exist, so the camera is reopened here.
        if (hasSurface) {
            openCamera(preview.getHolder());
        }
    }

    public void onPause() {
        scanLine.clearAnimation();
        if (camera != null) {
            // The preview callback is removed before stopping and releasing, so no frame reaches
            // onPreviewFrame for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            lightOn = false;
        }
    }

    private void openCamera(SurfaceHolder holder) {
        // Both surfaceCreated and onResume can call this, so a second call while the camera is
        // open does nothing.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            // Turns only the displayed preview to portrait; the frame data stays in sensor
            // orientation, which is why decoding rotates each frame.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // A camera that opened but failed a later step is released. The error is then reported
            // through the callback instead of being thrown.
            if (camera != null) {
                camera.release();
                camera = null;
            }
            callback.onScanError(new Exception("相机打开失败，请检查相机权限"));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the camera is released in onPause.
        hasSurface = false;
    }

    //预览帧转成JPEG，再解成Bitmap识别；识别到的帧随结果以"barcode_bitmap"带回
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Drops the frame if a result was already delivered, a frame is still being decoded, or an
        // image scan is running.
        if (!scanning || decoding || scanningImage) {
            return;
        }
        decoding = true;
        // Reads the preview size on every frame, so the frame is encoded at the camera's current
        // preview size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Treats the frame as NV21 and encodes the whole frame as JPEG at quality 80 on the
        // calling thread; only the JPEG bytes go to the decode thread.
        new YuvImage(data, ImageFormat.NV21, size.width, size.height, null)
                .compressToJpeg(new Rect(0, 0, size.width, size.height), 80, out);
        final byte[] jpeg = out.toByteArray();
        decodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //预览是竖屏显示的，帧转90度后识别，条形码才是横向的
                Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // Rotates by 90 degrees. A 1280x720 frame becomes 720x1280 before decoding.
                frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
                final Result result = decode(frame);
                final ByteArrayOutputStream shot = new ByteArrayOutputStream();
                if (result != null) {
                    // The frame is compressed only on a hit; on a miss the bundle is never built.
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, shot);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, so decoding is cleared where it is set and the
                        // next frame may start. A result is dropped if scanning stopped or an
                        // image scan began while this frame was being decoded.
                        decoding = false;
                        if (result != null && scanning && !scanningImage) {
                            scanning = false;
                            Bundle bundle = new Bundle();
                            bundle.putByteArray("barcode_bitmap", shot.toByteArray());
                            callback.onScanResult(result, bundle);
                        }
                    }
                });
            }
        });
    }

    /**
     * Turns the bitmap into ARGB pixels for an RGBLuminanceSource. A 720x1280 frame needs 921600
     * ints. A null bitmap, or any decode exception such as no code being found, gives null.
     */
    private Result decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, so state kept by decodeWithState never carries into the next
            // decode.
            reader.reset();
        }
    }

    public boolean isScanningImage() {
        return scanningImage;
    }

    /**
     * Re-arms preview scanning after a result or after an image scan.
     */
    public void restartScan() {
        scanningImage = false;
        scanning = true;
    }

    //识别一张图片，大图先按比例缩小
    public void scanImage(final String imagePath) {
        // Set before the task is queued, so preview frames stop from now on.
        scanningImage = true;
        decodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                if (imagePath != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imagePath, options);
                    // Sample size is the longer side divided by 1024, at least 1. A 4000x3000
                    // image gives 3, which BitmapFactory rounds down to 2, so it decodes at
                    // 2000x1500. Images up to 2047 px decode at full size.
                    options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
                    options.inJustDecodeBounds = false;
                    result = decode(BitmapFactory.decodeFile(imagePath, options));
                }
                final Result imageResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On success scanningImage stays true, so preview decoding stays off until
                        // restartScan. The bundle has no "barcode_bitmap". A null path, an
                        // unreadable file and no code found all end in the error branch.
                        if (imageResult != null) {
                            callback.onScanResult(imageResult, new Bundle());
                        } else {
                            // On failure the flag is cleared so preview scanning starts again by
                            // itself.
                            scanningImage = false;
                            callback.onScanError(new Exception("图片中未识别到二维码或条形码"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Does nothing without an open camera. Otherwise it flips lightOn and sets the flash mode to
     * torch or off.
     */
    public void switchLight() {
        if (camera == null) {
            return;
        }
        lightOn = !lightOn;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(lightOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }
}
