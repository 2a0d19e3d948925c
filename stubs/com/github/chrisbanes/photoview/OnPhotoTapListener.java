// Stand-in for PhotoView's tap listener: x and y are the tapped point relative to the image (0..1).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
	void onPhotoTap(ImageView view, float x, float y);
}
