// Stand-in for the scanner SDK core: a camera without a device; its preview frames and pictures come from the image file named by the system property gallero.camera.image (no file: a black frame, as with a covered lens).
package io.gallero.sdk.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GalleroCameraView extends FrameLayout implements io.gallero.sdk.ui.camera.IGalleroCameraView {

    public static final String IMAGE_PROPERTY = "gallero.camera.image";
    private static final long FRAME_INTERVAL_MS = 100;

    private final List<FrameHandler> frameHandlers = new CopyOnWriteArrayList<>();
    private final List<PictureCallback> pictureCallbacks = new CopyOnWriteArrayList<>();
    private final ImageView preview;
    private CameraOpenCallback cameraOpenCallback;
    private CameraPreviewMode previewMode = CameraPreviewMode.FILL_IN;
    private CameraModule cameraModule = CameraModule.BACK;
    private Bitmap image;
    private boolean opened;
    private boolean previewRunning;
    private boolean flash;
    private boolean shutterSound = true;
    private int delayAfterFocusCompleteMs;

    private final Runnable frameLoop = new Runnable() {
        @Override
        public void run() {
            if (!opened) return;
            if (previewRunning) {
                // Every preview frame carries an orientation of 0 in this stub, because the image
                // is never turned; a device camera reports how its sensor is turned against the
                // screen.
                FrameHandler.Frame frame = new FrameHandler.Frame(image, 0);
                for (FrameHandler handler : frameHandlers) {
                    handler.handleFrame(frame);
                }
            }
            postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    public GalleroCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onResume() {
        if (opened) return;
        opened = true;
        previewRunning = true;
        String path = System.getProperty(IMAGE_PROPERTY);
        Bitmap file = path == null ? null : BitmapFactory.decodeFile(path);
        image = file != null ? file : Bitmap.createBitmap(960, 1280, Bitmap.Config.ARGB_8888);
        preview.setImageBitmap(image);
        post(() -> {
            if (opened && cameraOpenCallback != null) cameraOpenCallback.onCameraOpened();
        });
        post(frameLoop);
    }

    public void onPause() {
        opened = false;
        previewRunning = false;
        removeCallbacks(frameLoop);
    }

    public void startPreview() {
        previewRunning = true;
    }

    public void stopPreview() {
        previewRunning = false;
    }

    /** Delivers the current frame as a JPEG to every picture callback; with focus, after the focus delay. */
    public void takePicture(boolean acquireFocus) {
        if (!opened) return;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        byte[] bytes = jpeg.toByteArray();
        // The capture info always gives an orientation of 0 here, while a picture from a device
        // camera carries the turn needed to stand it upright.
        CaptureInfo captureInfo = new CaptureInfo(0);
        postDelayed(() -> {
            for (PictureCallback callback : pictureCallbacks) {
                callback.onPictureTaken(bytes, captureInfo);
            }
        }, acquireFocus ? delayAfterFocusCompleteMs : 0);
    }

    public void addPictureCallback(PictureCallback callback) {
        pictureCallbacks.add(callback);
    }

    public void addFrameHandler(FrameHandler handler) {
        frameHandlers.add(handler);
    }

    public void setCameraOpenCallback(CameraOpenCallback callback) {
        cameraOpenCallback = callback;
    }

    public CameraPreviewMode getPreviewMode() {
        return previewMode;
    }

    public void setPreviewMode(CameraPreviewMode previewMode) {
        this.previewMode = previewMode;
    }

    public CameraModule getCameraModule() {
        return cameraModule;
    }

    public void setCameraModule(CameraModule cameraModule) {
        this.cameraModule = cameraModule;
    }

    public void lockToPortrait(boolean lock) {
        lockOrientation(lock, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void lockToLandscape(boolean lock) {
        lockOrientation(lock, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void lockOrientation(boolean lock, int orientation) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(lock ? orientation : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /** No lens to focus: the frames are always sharp. */
    public void continuousFocus() {
    }

    public void useFlash(Boolean flash) {
        // The flag is only stored in this stub: there is no device, so no flash or torch is ever
        // lit.
        this.flash = Boolean.TRUE.equals(flash);
    }

    public void setShutterSound(Boolean shutterSound) {
        // Only stored here: takePicture plays no shutter sound, whatever the flag says.
        this.shutterSound = Boolean.TRUE.equals(shutterSound);
    }

    public void setDelayAfterFocusCompleteMs(int delayAfterFocusCompleteMs) {
        this.delayAfterFocusCompleteMs = delayAfterFocusCompleteMs;
    }

    public void setDelayAfterFocusCompleteMs(long delayAfterFocusCompleteMs) {
        setDelayAfterFocusCompleteMs((int) delayAfterFocusCompleteMs);
    }
}
