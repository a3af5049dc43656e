package com.tormerex.core.view.qrcode;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Camera preview that reads QR codes: each preview frame is decoded with zxing, and the listener
 * hears the text and its corner points, or that a frame held no code. Without a camera the view
 * stays blank.
 */
public class QRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);

        void onQRCodeNotFound();

        void onTorchOpened();
    }

    /** Starts and stops the camera preview. */
    public class CameraManager {
        private Camera camera;

        void open(SurfaceHolder holder) {
            try {
                camera = Camera.open();
                if (camera != null) {
                    camera.setPreviewDisplay(holder);
                    startPreview();
                }
            } catch (Exception e) {
                if (camera != null) {
                    camera.setPreviewCallback(null);
                    camera.release();
                }
                camera = null;
            }
        }

        void close() {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }

        public void startPreview() {
            if (camera != null) {
                camera.setPreviewCallback(QRCodeReaderView.this);
                camera.startPreview();
            }
        }

        public void stopPreview() {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            }
        }
    }

    private final CameraManager cameraManager = new CameraManager();
    private final QRCodeReader reader = new QRCodeReader();
    private OnQRCodeReadListener listener;

    public QRCodeReaderView(Context context) {
        this(context, null);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        cameraManager.open(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraManager.close();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (listener == null || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            ResultPoint[] found = result.getResultPoints();
            PointF[] points = new PointF[found == null ? 0 : found.length];
            for (int i = 0; i < points.length; i++) {
                points[i] = new PointF(found[i].getX(), found[i].getY());
            }
            listener.onQRCodeRead(result.getText(), points);
        } catch (Exception e) {
            listener.onQRCodeNotFound();
        } finally {
            reader.reset();
        }
    }
}
