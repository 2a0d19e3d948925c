package de.elvivio.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import de.elvivio.app.ActivityStarter;

/**
 * Maps a runtime permission request to one of three result codes for a consumer;
 * PERMISSION_GRANTED equals PackageManager.PERMISSION_GRANTED, so either constant can be compared
 * against.
 */
public class PermissionHelper {

    /**
     * The only value ever returned if the permission is granted.
     */
    public static final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;

    /**
     * Value returned by the permission consumer if the permission is declined in this request,
     * but may be asked again later.
     */
    public static final int PERMISSION_DECLINED_TEMPORARILY = -1;

    /**
     * Value returned by the permission consumer if the permission is declined in this request,
     * and the user already made clear that the app will never be granted this permission.
     */
    public static final int PERMISSION_DECLINED_PERMANENTLY = -2;

    /**
     * Ensures that the app is granted the permission (if not already done) using the specified
     * starter, and returns the result by passing one of the above three integer values to the given
     * consumer.
     * <p>
     * See the docs of {@link #startAppSettingsConfigActivity(Context)} for more info.
     *
     * @param starter           The activity starter used for delegating the grant request.
     * @param permission        The permission identifier to ensure the grant for.
     * @param requestCode       The request code to pass to the activity starter.
     * @param permissionConsumer        The result consumer that gets notified when the user made a
     *                          choice.
     */
    public static void ensurePermission(@NonNull final ActivityStarter starter, @NonNull final String permission, int requestCode, @NonNull final Consumer<Integer> permissionConsumer) {
        final Context context = starter.getContext();
        // Without a context nothing is checked or requested, and the consumer is never called.
        if (context == null) {
            return;
        }

        // The manifest check runs before any request, so a permission missing from the manifest
        // fails loudly rather than coming back as declined.
        if (!isAppRequestingPermission(context, permission)) {
            throw new IllegalStateException(String.format("Forgot to place a <uses-permission android:name=\"%s\"> in AndroidManifest.xml ?", permission));
        }

        // Only an explicit DENIED triggers a request; any other value counts as granted.
        if (starter.checkPermission(permission) == PackageManager.PERMISSION_DENIED) {
            starter.requestPermissionWithCallback(new ActivityStarter.OnRequestPermissionResultCallback() {
                @Override
                public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                    // An empty or null result array, as delivered when a request is interrupted,
                    // falls through to the declined branches.
                    if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        permissionConsumer.accept(PackageManager.PERMISSION_GRANTED);
                    } else if (starter.isPermissionDeclinedPermanently(permission)) {
                        permissionConsumer.accept(PERMISSION_DECLINED_PERMANENTLY);
                    } else {
                        permissionConsumer.accept(PERMISSION_DECLINED_TEMPORARILY);
                    }
                }
            }, new String[]{permission}, requestCode);
        } else {
            // When the permission is already held, the consumer is called synchronously, before
            // this method returns.
            permissionConsumer.accept(PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Like {@link #ensurePermission(ActivityStarter, String, int, Consumer)}, running onGranted when
     * the permission is granted and onDenied when it is declined, temporarily or permanently.
     */
    public static void ensurePermission(@NonNull final ActivityStarter starter, @NonNull final String permission, int requestCode, @NonNull final Runnable onGranted, @NonNull final Runnable onDenied) {
        ensurePermission(starter, permission, requestCode, new Consumer<Integer>() {
            @Override
            public void accept(Integer result) {
                if (result == PERMISSION_GRANTED) {
                    onGranted.run();
                } else {
                    onDenied.run();
                }
            }
        });
    }

    /**
     * Checks if the app has requested a given permission in its manifest.
     *
     * @param context    The context for querying the package manager.
     * @param permission The permission to be checked.
     * @return true if this context's package has requested the specified permission.
     */
    public static boolean isAppRequestingPermission(final Context context, String permission) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // GET_PERMISSIONS is required; without it requestedPermissions stays null and this
            // would always return false.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo != null && packageInfo.requestedPermissions != null) {
                for (String permissionName : packageInfo.requestedPermissions) {
                    if (permission.equals(permissionName)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * Since Android M, permissions should be asked right at the moment when they are needed (for the
     * first time, if the user rejects the permission, this can be done silently). If the user clicks
     * the "Never ask again" checkbox in any permission dialog, that app will never be able to ask
     * the user again for that permission.
     * <p>
     * To be able to grant the permission anyway, it is necessary to open the detail settings for
     * this app, where the user, by himself, can grant the permission again.
     *
     * @param context The activity context of this app.
     */
    public static void startAppSettingsConfigActivity(Context context) {
        Intent intent = createSettingsIntent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI selects this app's own detail page.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    public static Intent createSettingsIntent(String action) {
        Intent intent = new Intent(action);

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets a non-Activity context start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        return intent;
    }

}
