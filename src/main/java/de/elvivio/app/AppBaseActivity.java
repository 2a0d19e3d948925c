/*
 * A base activity that routes activity results and permission results to callbacks registered per
 * request code. It tracks one action mode at a time and lets a BackInterceptor consume back
 * presses. It applies FontManager fonts to the window and to menu action views. It refreshes the
 * up arrow and the titles of the top BaseFragment when the back stack changes, and it cancels
 * observed AsyncTasks in onDestroy.
 */
package de.elvivio.app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.List;

public class AppBaseActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener, ActivityStarter, AsyncTaskObserver {

    private CharSequence mSubtitle;
    private ActionMode actionMode = null;
    /**
     * Created lazily on the first request that has a callback. A second request with the same code
     * replaces the earlier callback.
     */
    private HashMap<Integer, OnActivityResultCallback> callbacks;
    private HashMap<Integer, OnRequestPermissionResultCallback> permissionCallbacks;

    private List<AsyncTask> mTaskList = null;

    private BackInterceptor mBackInterceptor;

    public interface BackInterceptor {

        public boolean onBackPressed();
    }

    public View getContentView() {
        return findViewById(android.R.id.content);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean returnValue = super.onPrepareOptionsMenu(menu);

        int index = 0;

        // iterates the menu items until the index runs out of range
        try {
            // With an empty menu, getItem(0) throws at once, so no view is visited.
            while (true) {
                View actionView = MenuItemCompat.getActionView(menu.getItem(index));
                if (actionView != null) {
                    overrideFonts(this, actionView);
                }
                index++;
            }

        } catch (IndexOutOfBoundsException e) {

        }

        return returnValue;
    }

    public CharSequence getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(CharSequence subtitle) {
        mSubtitle = subtitle;
        onSubtitleChanged(getSubtitle());
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    public void setActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    public void finish(long delayMillis) {
        ActivityHelper.finish(this, delayMillis);
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        super.onSupportActionModeFinished(mode);
        // Only the tracked mode is cleared, so a stale mode that finishes late does not wipe a
        // newer one.
        if (actionMode == mode) {
            actionMode = null;
        }
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        // Any mode that is still tracked is finished before the new one is stored, so at most one
        // stays open.
        finishActionMode();
        setActionMode(mode);
    }

    protected void onSubtitleChanged(CharSequence subtitle) {
        /* subclasses can override this */
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPostCreate(android.os.Bundle)
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        overrideFonts(this, getWindow().getDecorView());
    }

    protected void overrideFonts(Context context, View activityView) {
        FontManager.getInstance().overrideFonts(context, activityView);
    }

    @Override
    protected void onDestroy() {
        // mTaskList is null until a task is observed, and it is handed as is to cancelTasks.
        TaskObserverUtil.cancelTasks(mTaskList);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        BackInterceptor backInterceptor = getBackInterceptor();
        // An interceptor that returns true consumes the back press, so the default handling is
        // skipped.
        if (backInterceptor == null || !backInterceptor.onBackPressed()) {
            super.onBackPressed();
        }
    }

    public BackInterceptor getBackInterceptor() {
        return mBackInterceptor;
    }

    public void setBackInterceptor(BackInterceptor backInterceptor) {
        mBackInterceptor = backInterceptor;
    }

    public void detachBackInterceptor(BackInterceptor backInterceptor) {
        // Clears the interceptor only if it is the given instance, so one component cannot detach
        // another's interceptor.
        if (getBackInterceptor() == backInterceptor) {
            setBackInterceptor(null);
        }
    }

    @Override
    public void onBackStackChanged() {
        boolean hasActivityBackStack = getSupportFragmentManager().getBackStackEntryCount() > 0;

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(hasActivityBackStack);
        } catch (NullPointerException e) {
            // Will happen if AppCompat "Action Bar" is not present.
            // Can then be ignored.
        }

        updateFragmentTitles();
    }

    protected void updateFragmentTitles(){
        Fragment topFragment = getTopFragment();

        if(topFragment instanceof BaseFragment) {
            ((BaseFragment) topFragment).refreshTitle();
            ((BaseFragment) topFragment).refreshSubtitle();
        }
    }

    public Fragment getTopFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        if(fragmentManager != null){
            List<Fragment> fragments = fragmentManager.getFragments();
            if(!fragments.isEmpty()){
                // The last entry of getFragments is taken as the top fragment. Null is returned
                // when there are none.
                return fragments.get(fragments.size() - 1);
            }
        }

        return null;
    }

    public HashMap<Integer, OnActivityResultCallback> getActivityResultCallbacks() {
        return callbacks;
    }

    public void setActivityResultCallbacks(HashMap<Integer, OnActivityResultCallback> callbacks) {
        this.callbacks = callbacks;
    }

    public HashMap<Integer, OnRequestPermissionResultCallback> getRequestPermissionResultCallbacks() {
        return permissionCallbacks;
    }

    public void setRequestPermissionResultCallbacks(HashMap<Integer, OnRequestPermissionResultCallback> permissionCallbacks) {
        this.permissionCallbacks = permissionCallbacks;
    }

    @Override
    public void requestPermissionWithCallback(OnRequestPermissionResultCallback callback, String[] permissions, int requestCode) {

        if (callback != null) {
            if (getRequestPermissionResultCallbacks() == null) {
                setRequestPermissionResultCallbacks(new HashMap<Integer, OnRequestPermissionResultCallback>());
            }

            getRequestPermissionResultCallbacks().put(requestCode, callback);
        }

        // The request is made even when the callback is null. The result then reaches only the
        // super call in onRequestPermissionsResult.
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void startActivityForResultWithCallback(OnActivityResultCallback callback, Intent intent, int requestCode) {

        if (callback != null) {
            if (getActivityResultCallbacks() == null) {
                setActivityResultCallbacks(new HashMap<Integer, OnActivityResultCallback>());
            }

            getActivityResultCallbacks().put(requestCode, callback);
        }

        startActivityForResult(intent, requestCode);
    }

    @Override
    public void forceApplicationClose(int requestCode) {
        // The request code is not used; only this activity is finished.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        HashMap<Integer, OnActivityResultCallback> callbacks = getActivityResultCallbacks();
        if (callbacks != null) {
            OnActivityResultCallback callback = callbacks.get(requestCode);
            if (callback != null) {
                // Each callback runs at most once and is removed after it runs. super is still
                // called afterwards.
                callback.onActivityResult(requestCode, resultCode, data);
                callbacks.remove(requestCode);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        HashMap<Integer, OnRequestPermissionResultCallback> callbacks = getRequestPermissionResultCallbacks();
        if (callbacks != null) {
            OnRequestPermissionResultCallback callback = callbacks.get(requestCode);
            if (callback != null) {
                callback.onRequestPermissionResult(requestCode, permissions, grantResults);
                callbacks.remove(requestCode);
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public int checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission);
    }

    @Override
    public boolean isPermissionDeclinedPermanently(String permission) {
        return !ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
    }

    @Override
    public void observeTask(AsyncTask task) {
        // Keeps the list returned by TaskObserverUtil, which may be a new instance.
        mTaskList = TaskObserverUtil.observeTask(mTaskList, task);
    }

    @Override
    public Context getContext() {
        return this;
    }

    public AsyncTaskObserver getTaskObserver() {
        return this;
    }
}
