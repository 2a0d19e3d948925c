/*
 * Fragment base that keeps its own title and subtitle and pushes them to the hosting activity only
 * while it is resumed and its menu is visible, so in a pager only the current page sets the screen
 * title. It forwards permission requests, result-callback starts and forced close to the activity
 * when that activity implements ActivityStarter. It registers itself as the back interceptor of an
 * AppBaseActivity from onAttach until onDetach, and it collects observed AsyncTasks, which are
 * handed back for cancelling on detach. Titles come from the arguments when given and otherwise
 * from the activity at attach time; onResume pushes them again.
 */
package de.elvivio.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

public class BaseFragment extends Fragment implements ActivityStarter, AsyncTaskObserver, AppBaseActivity.BackInterceptor {

    public static final String FRAGMENT_TITLE          = "fragment_title";
    public static final String FRAGMENT_SUBTITLE          = "fragment_subtitle";

    private CharSequence mTitle = null;
    private CharSequence mSubtitle = null;
    private List<AsyncTask> mTaskList = null;

    public BaseFragment(){
        // The instance is retained across configuration changes, so fields such as the titles and
        // the task list survive activity recreation.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof AppBaseActivity) {
            ((AppBaseActivity) activity).setBackInterceptor(this);
        }

        setFallbackTitlesFromActivity(activity);
    }

    /**
     * Only fills titles that are still null, so values already set by setTitle, by arguments or
     * during an earlier attachment are kept.
     */
    protected void setFallbackTitlesFromActivity(Activity activity) {
        if( activity instanceof AppBaseActivity &&
            mSubtitle == null) {
            mSubtitle = ((AppBaseActivity)activity).getSubtitle();
        }

        if( mTitle == null) {
            mTitle = activity.getTitle();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated runs after onAttach, so titles from the arguments override the activity
        // fallback; a missing argument leaves the fallback in place.
        if (getArguments() != null) {
            String title = getArguments().getString(FRAGMENT_TITLE);
            if (title != null) {
                mTitle = title;
            }

            String subtitle = getArguments().getString(FRAGMENT_SUBTITLE);
            if(subtitle != null) {
                mSubtitle = subtitle;
            }
        }

        overrideFonts(getContext(), getView());
    }

    public void overrideFonts(Context context, View v) {
        FontManager.getInstance().overrideFonts( context, v );
    }

    public void setTitle(CharSequence title) {
        mTitle = title;

        onTitleChanged(title);
    }

    protected void onTitleChanged(CharSequence title) {
        Activity activity = getActivity();

        if (activity != null) {
            // A null title or a hidden fragment leaves the activity untouched; the value stays in
            // mTitle, and refreshTitle pushes it in onResume.
            if (title != null && isVisibleToUser()) {
                activity.setTitle(title);
            }
        }
    }

    public void refreshTitle() {
        setTitle(getTitle());
    }

    public CharSequence getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(CharSequence subtitle) {
        mSubtitle = subtitle;

        onSubtitleChanged(subtitle);
    }

    protected void onSubtitleChanged(CharSequence subtitle) {
        Activity activity = getActivity();

        if (activity instanceof AppBaseActivity) {
            if (subtitle != null && isVisibleToUser()) {
                ((AppBaseActivity)activity).setSubtitle(subtitle);
            }
        }
    }

    public void refreshSubtitle() {
        setSubtitle(getSubtitle());
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // Passes true only when the page is shown and the fragment is resumed, the same rule
        // isVisibleToUser uses.
        onUserVisibilityChanged(menuVisible && isResumed());
    }

    public boolean isVisibleToUser() {
        return isMenuVisible() && isResumed();
    }

    public void onUserVisibilityChanged(boolean visibleToUser) {
        // override me
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTitle();
        refreshSubtitle();
        // isResumed() is already true at this point, so menu visibility alone decides.
        onUserVisibilityChanged(isMenuVisible());

        // onPostResume runs 600 ms later on the looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onPostResume();
            }
        }, 600);
    }
    
    public void onPostResume() {
    	// Override me
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    @Override
    public void requestPermissionWithCallback(OnRequestPermissionResultCallback callback, String[] permissions, int requestCode) {
        Activity activity = getActivity();
        if (activity instanceof ActivityStarter) {
            ((ActivityStarter)activity).requestPermissionWithCallback(callback, permissions, requestCode);
        }
    }

    @Override
    public void startActivityForResultWithCallback(OnActivityResultCallback callback, Intent intent, int requestCode) {
        Activity activity = getActivity();
        if (activity instanceof ActivityStarter) {
            ((ActivityStarter)activity).startActivityForResultWithCallback(callback, intent, requestCode);
        }
    }

    @Override
    public int checkPermission(String permission) {
        // Delegates to the activity when it implements ActivityStarter; otherwise checks against
        // the activity context directly.
        Activity activity = getActivity();
        if (activity instanceof ActivityStarter) {
            return ((ActivityStarter)activity).checkPermission(permission);
        }
        return ContextCompat.checkSelfPermission(getContext(), permission);
    }

    @Override
    public boolean isPermissionDeclinedPermanently(String permission) {
        // Derived only from shouldShowRequestPermissionRationale: returns true whenever the system
        // says no rationale should be shown.
        return !shouldShowRequestPermissionRationale(permission);
    }

    @Override
    public Context getContext() {
        // Returns the hosting activity, which is null while the fragment is detached.
        return getActivity();
    }

    @Override
    public void forceApplicationClose(int finishCode) {
        Activity activity = getActivity();
        if (activity instanceof ActivityStarter) {
            ((ActivityStarter)activity).forceApplicationClose(finishCode);
        }
    }

    /**
     * Searches only the fragment's own view; returns null before the view is created or after it
     * is destroyed.
     */
    public <T extends View> T findViewById(int id){
        View view = getView();
        if(null != view)
            return view.findViewById(id);
        return null;
    }

    @Override
    public void observeTask(AsyncTask task) {
        // Keeps whatever list TaskObserverUtil returns; onDetach later passes that same list to
        // TaskObserverUtil.cancelTasks.
        mTaskList = TaskObserverUtil.observeTask(mTaskList, task);
    }

    /**
     * This method selects a target for the {@link AsyncTask}s which are associated with this fragment to be observed.
     * You can override this method and return another observer which will be used to observe the {@link AsyncTask}
     */
    public AsyncTaskObserver getTaskObserver(){
        return this;
    }

	@Override
	public void onDetach() {
		// The tasks are handed to cancelTasks and the back interceptor set in onAttach is removed,
		// both before the base class detaches.
		TaskObserverUtil.cancelTasks(mTaskList);
		if (getActivity() instanceof AppBaseActivity) {			
			((AppBaseActivity) getActivity()).detachBackInterceptor(this);
		}
		super.onDetach();
	}

    /**
     * Invalidates the options menu of the hosting activity.
     */
    public void invalidateOptionsMenu() {
        ActivityCompat.invalidateOptionsMenu(getActivity());
    }

    @Override
    public boolean onBackPressed() {
        // Returns false by default; subclasses override it to react to the back key while
        // registered with an AppBaseActivity.
        return false;
    }
}
