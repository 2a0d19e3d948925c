package de.elvivio.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.util.Consumer;
import androidx.exifinterface.media.ExifInterface;

import de.elvivio.app.ActivityStarter;
import de.elvivio.permission.PermissionHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Utility class to get Photos from the gallery or a Camera.
 */
public class MediaHelper {

	private static final String TAG = "MediaHelper";

	public interface BitmapReceiver {
		/**
		 * Provide the bitmap if one was acquired
		 *
		 * @param result Bitmap object that was retrieved from requested source.
		 * @param error  0 on success, otherwise the result code of the permission request
		 */
		void onBitmapCaptured(Bitmap result, int error);
	}

	@Deprecated
	public interface Callback {
		/**
		 * Provide the bitmap if one was acquired
		 *
		 * @param result Bitmap object that was retrieved from requested source.
		 * @deprecated use {@link BitmapReceiver} instead to also receive the error code
		 */
		void onBitmapCaptured(Bitmap result);
	}

	/**
	 * Select an image from the gallery.
	 *
	 * @param p                Provide access to the {@link Context} and event handling
	 * @param callback         called when  the Bitmap is acquired. Bitmap may be null on error.
	 * @param maxBitmapWidth   maximum allowed bitmap width
	 * @param maxBitmapHeight  maximum allowed bitmap height
	 * @param requestCode      a unique integer request code to handle the result callback
	 *                         independently from other session running requests
	 * @return true if all pre-requirements were met (e.g. app is still alive), false otherwise
	 */
	@Deprecated
	public static boolean selectGalleryImage(ActivityStarter p, final Callback callback,
											 final int maxBitmapWidth, final int maxBitmapHeight, final int requestCode) {
		return selectGalleryImage(p, new BitmapReceiver() {
			@Override
			public void onBitmapCaptured(Bitmap result, int error) {
				// The error code is dropped, so legacy callbacks cannot tell a denied permission
				// from a failure.
				callback.onBitmapCaptured(result);
			}
		}, maxBitmapWidth, maxBitmapHeight, requestCode);
	}

	/**
	 * Select an image from the gallery.
	 *
	 * @param starter          provides access to the {@link Context} and event handling
	 * @param maxBitmapWidth   maximum allowed bitmap width
	 * @param maxBitmapHeight  maximum allowed bitmap height
	 * @param requestCode      a unique integer request code to handle the result callback
	 *                         independently from other session running requests
	 * @param bitmapReceiver called when  the Bitmap is acquired. Bitmap may be null on error.
	 * @return true if all pre-requirements were met (e.g. app is still alive), false otherwise
	 */
	public static boolean selectGalleryImage(ActivityStarter starter, final BitmapReceiver bitmapReceiver,
											 final int maxBitmapWidth, final int maxBitmapHeight, int requestCode) {
		final Context context = starter.getContext();
		// A null context means the starter is no longer attached; nothing is started and the
		// receiver is never called.
		if (context == null) {
			return false;
		}

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		try {
			starter.startActivityForResultWithCallback(
					new ActivityStarter.OnActivityResultCallback() {
						@Override
						public void onActivityResult(int requestCode, int resultCode, Intent data) {
							// Any other result code, such as a cancel, leaves the receiver
							// uncalled.
							if (resultCode == Activity.RESULT_OK) {
								Uri selectedImage = data.getData();
								// Limits of 0 and 0, as passed by the short overloads, disable the
								// size cap, so only the texture size limit applies.
								Bitmap bitmap = safeDecodeUri(context.getContentResolver(), selectedImage,
										maxBitmapWidth, maxBitmapHeight);
								bitmapReceiver.onBitmapCaptured(bitmap, 0);
							}
						}
					},
					intent,
					requestCode);
			return true;
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "No activity found for selecting image from gallery.", e);
			return false;
		}
	}

	/**
	 * Select an image from the gallery.
	 *
	 * @param p        Provides access to the {@link Context}.
	 * @param callback called when  the Bitmap is acquired. Bitmap may be null on error.
	 * @param resultCode      a unique integer request code to handle the result callback
	 *                         independently from other session running requests
	 * @return true if all pre-requirements were met (e.g. app is still alive), false otherwise
	 */
	@Deprecated
	public static boolean selectGalleryImage(ActivityStarter p, Callback callback, int resultCode) {
		return selectGalleryImage(p, callback, 0 ,0, resultCode);
	}

	/**
	 * Select an image from the gallery.
	 *
	 * @param starter          Provides access to the {@link Context}.
	 * @param bitmapReceiver called when  the Bitmap is acquired. Bitmap may be null on error.
	 * @param resultCode      a unique integer request code to handle the result callback
	 *                         independently from other session running requests
	 * @return true if all pre-requirements were met (e.g. app is still alive), false otherwise
	 */
	public static boolean selectGalleryImage(ActivityStarter starter, BitmapReceiver bitmapReceiver, int resultCode) {
		return selectGalleryImage(starter, bitmapReceiver, 0, 0, resultCode);
	}


	/**
	 * Take a photo with a camera.
	 *
	 * @param p               Provide access to the {@link Context} and event handling
	 * @param callback        called when  the Bitmap is acquired. Bitmap may be null on error.
	 * @param maxBitmapWidth   maximum allowed bitmap width
	 * @param maxBitmapHeight  maximum allowed bitmap height
	 * @param requestCode         a unique integer request code to handle the result callback
	 *                            independently from other session running requests
	 * @return always true
	 */
	@Deprecated
	public static boolean capturePhoto(final ActivityStarter p, final Callback callback,
									   final int maxBitmapWidth, final int maxBitmapHeight, final int requestCode) {
		capturePhoto(p, new BitmapReceiver() {
			@Override
			public void onBitmapCaptured(Bitmap result, int error) {
				callback.onBitmapCaptured(result);
			}
		}, maxBitmapWidth, maxBitmapHeight, requestCode);
		// The result of the newer overload is ignored, so this always reports true.
		return true;
	}

	/**
	 * Take a photo with a camera.
	 *
	 * @param starter          Provide access to the {@link Context} and event handling
	 * @param bitmapReceiver called when  the Bitmap is acquired. Bitmap may be null on error.
	 * @param maxBitmapWidth   maximum allowed bitmap width
	 * @param maxBitmapHeight  maximum allowed bitmap height
	 * @param requestCode         a unique integer request code to handle the result callback
	 *                            independently from other session running requests
	 * @return true if all pre-requirements were met (app is still alive and a camera exists), false otherwise
	 */
	public static boolean capturePhoto(final ActivityStarter starter, final BitmapReceiver bitmapReceiver,
									   final int maxBitmapWidth, final int maxBitmapHeight, final int requestCode) {
		Context context = starter.getContext();
		if (context == null) {
			return false;
		}

		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			// there is no camera!
			return false;
		}

		// The same requestCode serves the permission request and, later, the capture activity
		// result.
		PermissionHelper.ensurePermission(starter, Manifest.permission.CAMERA, requestCode, new Consumer<Integer>() {
			@Override
			public void accept(Integer res) {
				// 0 means the camera permission is granted; any other value is passed on as the
				// error.
				if (res == 0) {
					capturePhotoEnsuredPermission(starter, bitmapReceiver,
							maxBitmapWidth, maxBitmapHeight, requestCode);
				} else {
					// Abort gracefully.
					bitmapReceiver.onBitmapCaptured(null, res);
				}
			}
		});
		// This returns before the permission result arrives, so true only means the request was
		// started.
		return true;
	}

	/**
	 * Take a photo with a camera.
	 *
	 * @param p        Provide access to the {@link Context} and event handling
	 * @param callback called when  the Bitmap is acquired. Bitmap may be null on error.
	 * @param requestCode  a unique integer request code to handle the result callback
	 *                     independently from other session running requests
	 * @return always true
	 */
	@Deprecated
	public static boolean capturePhoto(ActivityStarter p, Callback callback, int requestCode) {
		return capturePhoto(p, callback, 0, 0, requestCode);
	}

	/**
	 * Take a photo with a camera.
	 *
	 * @param starter          Provide access to the {@link Context} and event handling
	 * @param bitmapReceiver called when  the Bitmap is acquired. Bitmap may be null on error.
	 * @param requestCode  a unique integer request code to handle the result callback
	 *                     independently from other session running requests
	 * @return true if all pre-requirements were met (app is still alive and a camera exists), false otherwise
	 */
	public static boolean capturePhoto(ActivityStarter starter, BitmapReceiver bitmapReceiver, int requestCode) {
		return capturePhoto(starter, bitmapReceiver, 0, 0, requestCode);
	}

	private static void capturePhotoEnsuredPermission(
			final ActivityStarter p,
			final BitmapReceiver bitmapReceiver,
			final int maxBitmapWidth,
			final int maxBitmapHeight,
			final int requestCode) {
		final Context context = p.getContext();
		// If the context is gone after the permission result, this returns without notifying the
		// receiver.
		if (context == null) {
			return;
		}

		// Create the File where the photo should go
		File photoFile = null;
		try {
			photoFile = createImageFile(context);
		} catch (IOException ex) {
			// Error occurred while creating the File
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String photoFilePath = null;
		final Uri photoURI;
		// Without an output file the camera app gets no EXTRA_OUTPUT and returns only a small
		// thumbnail in the "data" extra, handled below.
		if (photoFile != null) {
			photoFilePath = photoFile.getAbsolutePath();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// The authority must equal the one declared for MediaHelperFileProvider in the
				// manifest: the package name plus ".mediahelper". A content URI lets the camera
				// app write the file; older versions get a plain file URI.
				photoURI = MediaHelperFileProvider.getUriForFile(context, context.getPackageName() + ".mediahelper", photoFile);
			} else {
				photoURI = Uri.fromFile(photoFile);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
		} else {
			photoURI = null;
		}

		final String photoFilePathFinal = photoFilePath;
		try {
			p.startActivityForResultWithCallback(
					new ActivityStarter.OnActivityResultCallback() {
						@Override
						public void onActivityResult(int requestCode, int resultCode, Intent data) {
							// Cancelled or failed captures call no receiver at all.
							if (resultCode == Activity.RESULT_OK) {
								Bitmap bitmap;
								if (photoFilePathFinal != null) {
									bitmap = safeDecodeUri(context.getContentResolver(), photoURI,
											maxBitmapWidth, maxBitmapHeight);
									bitmapReceiver.onBitmapCaptured(bitmap, 0);
								} else {
									Bundle extras = data.getExtras();
									// If no bitmap comes back in the extras, the receiver is never
									// called.
									if (extras != null && extras.get("data") instanceof Bitmap) {
										bitmap = (Bitmap) extras.get("data");
										bitmapReceiver.onBitmapCaptured(bitmap, 0);
									}
								}
							}
						}
					},
					intent,
					requestCode);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "No activity found for taking a picture.", e);
			// Receivers see a null bitmap with error 0 here, the same as a failed decode.
			bitmapReceiver.onBitmapCaptured(null, 0);
		}
	}

	private static File createImageFile(Context context) throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		// Index 0 is the primary external storage. A null directory makes createTempFile fall back
		// to the system temp directory.
		File storageDir = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				? context.getExternalFilesDirs(Environment.DIRECTORY_PICTURES)[0]
				: context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// createTempFile adds random characters after the prefix, so two photos taken in the same
		// second get distinct names.
		return File.createTempFile(imageFileName /* prefix */, ".jpg" /* suffix */, storageDir /* directory */
		);
	}

	public static Bitmap safeDecodeUri(ContentResolver cr, Uri uri, int maxTargetWidth, int maxTargetHeight) {
		try {
			return decodeUri(cr, uri, maxTargetWidth, maxTargetHeight);
		} catch (OutOfMemoryError | IOException | RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap decodeUri(ContentResolver cr, Uri selectedImage,
									int maxWidth, int maxHeight) throws IOException {
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		InputStream is = null;
		try {
			is = cr.openInputStream(selectedImage);
			// This pass only reads the bounds, filling outWidth and outHeight without allocating
			// pixels. It consumes the stream, so a second stream is opened for the real decode. If
			// the bounds cannot be read, the sizes are -1 and the scale stays 1.
			BitmapFactory.decodeStream(is, null, o);
		} finally {
			silentlyClose(is);
		}

		// Find the correct scale value. It should be the power of 2.
		o.inSampleSize = determineSampleSize(o.outWidth, o.outHeight, maxWidth, maxHeight);

		// Decode with inSampleSize
		o.inJustDecodeBounds = false;
		Bitmap bitmap = null;
		try {
			is = cr.openInputStream(selectedImage);
			bitmap = BitmapFactory.decodeStream(is, null, o);
		} finally {
			silentlyClose(is);
		}

		// Orientation is read from a third stream because the earlier ones were consumed by
		// decoding.
		return getBitmapWithExifOrientation(cr, selectedImage, bitmap);
	}

	private static Bitmap getBitmapWithExifOrientation(ContentResolver cr, Uri selectedImage, Bitmap origBitmap)
			throws IOException {
		Bitmap bitmap = origBitmap;
		if (bitmap != null) {
			Matrix matrix = null;
			InputStream is = null;
			try {
				is = cr.openInputStream(selectedImage);
				if (is != null) {
					ExifInterface exif = new ExifInterface(is);
					matrix = getExifOrientationMatrix(exif);
				}
			} finally {
				silentlyClose(is);
			}

			// A null matrix means no transform (normal, undefined or unknown orientation), so the
			// decoded bitmap is returned as is.
			if (matrix != null) {
				bitmap = Bitmap.createBitmap(
						origBitmap, 0, 0, origBitmap.getWidth(), origBitmap.getHeight(), matrix, true);
				// createBitmap may hand back the same instance. Recycling it then would leave the
				// caller with a recycled bitmap.
				if (origBitmap != bitmap) {
					// Original bitmap is potentially not needed anymore. Free memory immediately.
					origBitmap.recycle();
				}
			}
		}
		return bitmap;
	}

	private static void silentlyClose(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException ignore) {
			}
		}
	}

	private static int determineSampleSize(int width, int height, int maxWidth, int maxHeight) {
		int scale = 1;
		final int maxTextureSize = getMaxTextureSize();
		// if the dimensions are to big for opengl draw scale the bitmap
		while (true) {
			// Halve until both sides fit the GL maximum texture size, so the decoded bitmap can
			// still be drawn as a texture. inSampleSize works in powers of two, hence the shift.
			if (width / scale > maxTextureSize || height / scale > maxTextureSize) {
				scale <<= 1;
			} else {
				break;
			}
		}

		// if the dimensions are to big for given maximum scale the bitmap
		while (true) {
			// This step only runs when both limits are positive; zero turns the cap off. Doubling
			// stops as soon as either side is within twice its limit, so the result may exceed the
			// limit by up to 2x. Example: 4000x3000 with limits 500x500 and texture size 4096
			// gives scale 4, about 1000x750.
			if (maxWidth > 0 && maxHeight > 0
					&& width / scale > maxWidth * 2
					&& height / scale > maxHeight * 2) {
				scale <<= 1;
			} else {
				break;
			}
		}

		return scale;
	}

	/**
	 * Returns a Matrix for the rotation saved in the Exif tags of a Bitmap
	 * @param exif Exif tags of the image
	 * @return Corresponding rotation matrix
	 */
	private static Matrix getExifOrientationMatrix(ExifInterface exif) {
		Matrix matrix = null;

		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL:
				// Intentionally do nothing. Slight performance tradeoff to reduce complexity.
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix = new Matrix();
				matrix.setRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix = new Matrix();
				matrix.setRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix = new Matrix();
				// A rotation of minus 90 degrees equals the 270-degree rotation the tag names.
				matrix.setRotate(-90);
				break;
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				matrix = new Matrix();
				matrix.setScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				// Vertical flip is done as a 180-degree turn followed by a horizontal mirror.
				matrix = new Matrix();
				matrix.setRotate(180);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_TRANSPOSE:
				matrix = new Matrix();
				matrix.setRotate(90);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_TRANSVERSE:
				matrix = new Matrix();
				matrix.setRotate(-90);
				matrix.postScale(-1, 1);
				break;
		}
		return matrix;
	}

	/**
	 * Returns the maximum allowed texture size,for large images we have to scale them.
	 *
	 * @return Maximum allowed texture size > 0
	 */
	private static int getMaxTextureSize() {
		int maxTextureSize = 2048;
		// We need EGL context for that
		try {
			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

			int[] version = new int[2];
			egl.eglInitialize(dpy, version);

			int[] configAttribs = {
					EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
					EGL10.EGL_LEVEL, 0,
					EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
					EGL10.EGL_NONE
			};

			EGLConfig[] configs = new EGLConfig[1];
			int[] numConfig = new int[1];
			egl.eglChooseConfig(dpy, configAttribs, configs, 1, numConfig);
			if (numConfig[0] == 0) {
				return maxTextureSize;
			}
			EGLConfig config = configs[0];

			int[] surfAttribs = {
					EGL10.EGL_WIDTH, 64,
					EGL10.EGL_HEIGHT, 64,
					EGL10.EGL_NONE
			};

			EGLSurface surf = egl.eglCreatePbufferSurface(dpy, config, surfAttribs);

			// Client version 1 asks for an OpenGL ES 1 context, matching the GLES10 query below.
			final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
			int[] ctxAttrib = {
					EGL_CONTEXT_CLIENT_VERSION, 1,
					EGL10.EGL_NONE
			};

			EGLContext ctx = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT, ctxAttrib);

			// glGetIntegerv only reports a value with a current context, so a 64x64 pbuffer
			// surface and a context are made just for this query.
			egl.eglMakeCurrent(dpy, surf, surf, ctx);

			int[] maxSize = new int[1];
			GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

			// Unbind before destroying, so the surface and context can be released and the display
			// terminated.
			egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(dpy, surf);
			egl.eglDestroyContext(dpy, ctx);
			egl.eglTerminate(dpy);

			// The result is never below 2048. That value is also the fallback when no config is
			// found or any EGL call throws.
			maxTextureSize = Math.max(maxSize[0], maxTextureSize);

		} catch (Exception e) {
			// Ignore
		}
		return maxTextureSize;
	}

}
