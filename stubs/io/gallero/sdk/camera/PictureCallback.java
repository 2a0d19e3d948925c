// Stand-in for the scanner SDK core: receives each picture the camera takes (JPEG bytes).
package io.gallero.sdk.camera;

public abstract class PictureCallback {
    public abstract void onPictureTaken(byte[] image, CaptureInfo captureInfo);
}
