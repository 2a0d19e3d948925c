/*
 * Keeps a TextureView's picture at a set content aspect ratio by giving the view symmetric layout
 * margins, which can be positive or negative. An internal SurfaceTextureListener records the
 * surface size when the surface becomes available. It passes every event on to the listener set by
 * callers and then runs adjustTextureRatio. setContentAspectRatio and setScaleType rerun the same
 * calculation. Nothing changes until a surface size has been recorded.
 */
package de.elvivio.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleObserver;

public class AspectRatioTextureView extends TextureView implements LifecycleObserver {

    public enum ScaleType {
        FIT_XY, FIT_CENTER, CENTER_CROP
    }

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private float contentAspectRatio = 1f;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    /**
     * These are set only in onSurfaceTextureAvailable. Later size-change events do not update
     * them.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    private SurfaceTextureListener listener;

    public AspectRatioTextureView(Context context) {
        this(context, null);
    }

    public AspectRatioTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The wrapper is installed through super because this class's own
        // setSurfaceTextureListener only stores the caller's listener.
        super.setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                surfaceWidth = i;
                surfaceHeight = i1;
                if (listener != null) {
                    listener.onSurfaceTextureAvailable(surfaceTexture, i, i1);
                }
                adjustTextureRatio();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
                if (listener != null) {
                    listener.onSurfaceTextureSizeChanged(surfaceTexture, i, i1);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if (listener != null) {
                    return listener.onSurfaceTextureDestroyed(surfaceTexture);
                }
                // With no caller listener, returning true lets the TextureView release the
                // SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                if (listener != null) {
                    listener.onSurfaceTextureUpdated(surfaceTexture);
                }
            }
        });
    }

    public void setContentAspectRatio(float aspectRatio) {
        contentAspectRatio = aspectRatio;
        adjustTextureRatio();
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        adjustTextureRatio();
    }

    @Override
    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
        // The internal wrapper stays installed. The listener stored here only receives the events
        // it forwards.
        this.listener = listener;
    }

    private void adjustTextureRatio() {
        // This guards the division below and skips all work before a surface exists.
        if (surfaceWidth == 0 || surfaceHeight == 0) {
            return;
        }

        int newWidth = surfaceWidth;
        int newHeight = surfaceHeight;
        final float boxAspect = (float) surfaceWidth / surfaceHeight;
        float factor;
        // FIT_XY leaves the current layout params untouched.
        if (scaleType == ScaleType.FIT_XY) {
            return;
        } else if (scaleType == ScaleType.FIT_CENTER) {
            // For a 1000x1000 surface and ratio 2.0, boxAspect is 1 < 2, so newHeight becomes 500
            // and the top and bottom margins become 250. Equal ratios skip both branches and give
            // zero margins.
            if (boxAspect < contentAspectRatio) {
                factor = surfaceWidth / contentAspectRatio;
                newHeight = (int) factor;
            } else if (boxAspect > contentAspectRatio) {
                factor = surfaceHeight * contentAspectRatio;
                newWidth = (int) factor;
            }
        } else if (scaleType == ScaleType.CENTER_CROP) {
            // For the same surface, newWidth becomes 2000, so x is -500. The negative side margins
            // let the view extend past its box and crop the content.
            if (boxAspect < contentAspectRatio) {
                factor = surfaceHeight * contentAspectRatio;
                newWidth = (int) factor;
            } else if (boxAspect > contentAspectRatio) {
                factor = surfaceWidth / contentAspectRatio;
                newHeight = (int) factor;
            }
        }
        int x = (surfaceWidth - newWidth) / 2;
        int y = (surfaceHeight - newHeight) / 2;
        setMargins(x, y);
    }

    private void setMargins(final int x, final int y) {
        // The change is posted to the main looper, so layout params are changed on the UI thread
        // whatever thread triggered the adjustment.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The parent must give this view MarginLayoutParams, or this cast throws.
                final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
                lp.setMargins(x, y, x, y);
                setLayoutParams(lp);
            }
        });
    }
}
