// Stand-in for BGAQRCode 1.2.x's QRCodeView. The camera is a device this stand-in imitates: it "sees" the PNG
// whose path is the system property qrcode.camera.image. startCamera shows that picture (no property or an
// unreadable picture: Delegate.onScanQRCodeOpenCameraError); while the camera is open, startSpot looks at the
// picture once per camera frame (FRAME_MS, on the main thread) until a QR code decodes, and reports that text once;
// stopCamera/onDestroy stop it.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class QRCodeView extends FrameLayout {
    public static final String CAMERA_IMAGE_PROPERTY = "qrcode.camera.image";
    static final long FRAME_MS = 500;

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView preview;
    private final Paint rectPaint = new Paint();
    private Delegate delegate;
    private boolean cameraOpen;
    private boolean spotting;
    private boolean showScanRect;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!spotting || !cameraOpen) {
                return;
            }
            Bitmap picture = takePicture();
            String result = picture == null ? null : decode(picture);
            if (result == null) {
                handler.postDelayed(this, FRAME_MS);
                return;
            }
            spotting = false;
            if (delegate != null) {
                delegate.onScanQRCodeSuccess(result);
            }
        }
    };

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(4);
        rectPaint.setColor(Color.WHITE);
    }

    /** Returns the text the picture's code holds, or null when it holds none. */
    protected abstract String decode(Bitmap picture);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        Bitmap picture = takePicture();
        cameraOpen = picture != null;
        preview.setImageBitmap(picture);
        if (!cameraOpen && delegate != null) {
            delegate.onScanQRCodeOpenCameraError();
        } else if (cameraOpen && spotting) {
            handler.removeCallbacks(frame);
            handler.postDelayed(frame, FRAME_MS);
        }
    }

    public void showScanRect() {
        showScanRect = true;
        invalidate();
    }

    public void startSpot() {
        spotting = true;
        handler.removeCallbacks(frame);
        handler.postDelayed(frame, FRAME_MS);
    }

    public void stopCamera() {
        spotting = false;
        handler.removeCallbacks(frame);
        cameraOpen = false;
        preview.setImageBitmap(null);
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /** What the camera sees now: the picture named by the system property, or null. */
    private Bitmap takePicture() {
        String path = System.getProperty(CAMERA_IMAGE_PROPERTY);
        if (path == null || !new File(path).canRead()) {
            return null;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                png.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showScanRect) {
            int side = Math.min(getWidth(), getHeight()) * 2 / 3;
            int left = (getWidth() - side) / 2;
            int top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, rectPaint);
        }
    }
}
