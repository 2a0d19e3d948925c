/*
 * Gives components the activity operations they need without depending on a concrete activity:
 * starting activities for a result, requesting and checking permissions, closing, and getting a
 * Context. Results come back through the nested callback interfaces, matched by request code.
 */
package de.elvivio.app;

import android.content.Context;
import android.content.Intent;

public interface ActivityStarter {

    /**
     * The request code passed here is the one handed back to the callback.
     */
    void startActivityForResultWithCallback(OnActivityResultCallback callback, Intent intent, int requestCode);

    void forceApplicationClose(int requestCode);

    void requestPermissionWithCallback(OnRequestPermissionResultCallback callback, String[] permissions, int requestCode);

    int checkPermission(String permission);

    boolean isPermissionDeclinedPermanently(String permission);

    Context getContext();

    public interface OnActivityResultCallback {

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface OnRequestPermissionResultCallback {

        void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
