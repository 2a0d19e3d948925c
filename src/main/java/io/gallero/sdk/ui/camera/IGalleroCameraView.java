package io.gallero.sdk.ui.camera;

import android.content.Context;

import io.gallero.sdk.camera.FrameHandler;

/**
 * A camera preview that frame handlers attach to.
 */
public interface IGalleroCameraView {
    Context getContext();

    void addFrameHandler(FrameHandler handler);
}
