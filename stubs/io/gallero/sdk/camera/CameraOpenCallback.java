// Stand-in for the scanner SDK core: told when the camera is open.
package io.gallero.sdk.camera;

public interface CameraOpenCallback {
    void onCameraOpened();
}
