/*
 * Builds intents that open a FragmentContainerActivity subclass hosting a given fragment, and
 * starts them from this helper's context, from an activity, from a fragment or through an
 * ActivityStarter. Every start overload merges the caller's bundles into one extras bundle with
 * createIntentWithExtras. Animation works in one of two modes, chosen by the constructor. In the
 * first, an ActivityOptionsCompat bundle is passed to the start call. In the second, enter and
 * exit animation resource ids are applied with overridePendingTransition after the start. The
 * title and subtitle overloads only add string extras and then pass the bundle on to the varargs
 * overload.
 */
package de.elvivio.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import de.elvivio.content.ContextHelper;

/**
 * This util class allows you to start a activity by starting a certain {@link Fragment}
 *
 */
public class FragmentUtil {

    /**
     * When options is null, the enter and exit animation ids are used instead, and -1 in either id
     * disables them.
     */
    private final Context context;
    private final int enterAnim;
    private final int exitAnim;
    private final ActivityOptionsCompat options;

    public FragmentUtil(final Context context) {
        // With -1 for both animations, overridePendingTransition is skipped, because the helper
        // needs both ids to be at least 0.
        this(context, -1, -1);
    }

    public FragmentUtil(final Context context, final int enterAnim, final int exitAnim) {
        this.context = context;
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        // With no options, every start takes the plain path and then applies the two animation
        // ids.
        this.options = null;
    }

    /**
     * Constructs a FragmentUtil with a context and an {@link ActivityOptionsCompat}-object to add animation options or custom styled EnterSharedElement transitions.
     * @param context the context used to start the activities.
     * @param options the creation helper for ActivityOptions.
     */
    public FragmentUtil(final Context context, ActivityOptionsCompat options) {
        this.context = context;
        // Both animation ids are -1 here, so when a start falls back to the plain path (for
        // example below API 16) no pending transition is applied.
        this.enterAnim = this.exitAnim = -1;
        this.options = options;
    }

    public void startFragmentAsActivity(final Class<? extends Fragment> fragmentClass, final Class<? extends FragmentContainerActivity> activityClass, final CharSequence title, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The title must not be null, because it is converted with toString(); it is stored under
        // "string_title" in the same bundle that is passed on.
        bundle.putString("string_title", title.toString());
        startFragmentAsActivity(fragmentClass, activityClass, bundle);
    }

    public void startFragmentAsActivity(final Class<? extends Fragment> fragmentClass, final Class<? extends FragmentContainerActivity> activityClass, final CharSequence title) {
        startFragmentAsActivity(fragmentClass, activityClass, title, new Bundle());
    }

    public void startFragmentAsActivity(final Class<? extends Fragment> fragmentClass, final Class<? extends FragmentContainerActivity> activityClass, final CharSequence title, final String subtitle, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The subtitle is added first, then the title overload adds the title to the same bundle,
        // so both reach the intent in a single bundle.
        bundle.putString("string_subtitle", subtitle);
        startFragmentAsActivity(fragmentClass, activityClass, title, bundle);
    }

    public void startFragmentAsActivity(final Class<? extends Fragment> fragmentClass, final Class<? extends FragmentContainerActivity> activityClass, final CharSequence title, final String subtitle) {
        startFragmentAsActivity(fragmentClass, activityClass, title, subtitle, null);
    }

    public void startFragmentAsActivity(final Class<? extends Fragment> fragmentClass, final Class<? extends FragmentContainerActivity> activityClass, final Bundle... bundles) {
        Intent intent = this.createIntentWithExtras(fragmentClass, activityClass, bundles);
        Activity activity = ContextHelper.getActivityFromContext(this.context);
        // The options bundle is used only on API 16 or later when an Activity can be resolved from
        // the context; otherwise the context itself starts the intent.
        if (Build.VERSION.SDK_INT >= 16 && activity != null && this.options != null) {
            activity.startActivity(intent, this.options.toBundle());
        } else {
            this.context.startActivity(intent);
            // The activity may be null here, for example when the context does not resolve to an
            // Activity; in that case the helper does nothing.
            FragmentUtil.overridePendingTransition(activity, this.enterAnim, this.exitAnim);
        }
    }

    public void startFragmentAsActivityForResult(final Fragment fragment, final Class<? extends Fragment> fragmentClass, final Class<? extends FragmentContainerActivity> activityClass, final int requestCode, final Bundle... bundles) {
        Intent intent = this.createIntentWithExtras(fragmentClass, activityClass, bundles);
        if (this.options != null) {
            fragment.startActivityForResult(intent, requestCode, this.options.toBundle());
        } else {
            fragment.startActivityForResult(intent, requestCode);
            // fragment.getActivity() can be null for a detached fragment; the helper ignores a
            // null activity.
            FragmentUtil.overridePendingTransition(fragment.getActivity(), this.enterAnim, this.exitAnim);
        }
    }

    public void startFragmentAsActivityForResult(final Activity activity, final Class<? extends Fragment> fragmentClass, final Class<? extends FragmentContainerActivity> activityClass, final int requestCode, final Bundle... bundles) {
        Intent intent = this.createIntentWithExtras(fragmentClass, activityClass, bundles);
        if (Build.VERSION.SDK_INT >= 16 && this.options != null) {
            activity.startActivityForResult(intent, requestCode, this.options.toBundle());
        } else {
            activity.startActivityForResult(intent, requestCode);
            FragmentUtil.overridePendingTransition(activity, this.enterAnim, this.exitAnim);
        }
    }

    /**
     * The ActivityOptionsCompat is not used on this path; only the enter and exit animation ids
     * apply, on the activity resolved from the starter's context.
     */
    public void startFragmentAsActivityForResult(final ActivityStarter activityStarter, final ActivityStarter.OnActivityResultCallback callback, final Class<? extends Fragment> fragmentClass, final Class<? extends FragmentContainerActivity> activityClass, final int requestCode, final Bundle... bundles) {
        activityStarter.startActivityForResultWithCallback(callback, this.createIntentWithExtras(fragmentClass, activityClass, bundles), requestCode);
        FragmentUtil.overridePendingTransition(ContextHelper.getActivityFromContext(activityStarter.getContext()), this.enterAnim, this.exitAnim);
    }

    private static void overridePendingTransition(final Activity activity, final int enterAnim, final int exitAnim) {
        // Example: new FragmentUtil(ctx) stores -1 and -1, so this check fails and no transition
        // is overridden.
        if (activity != null && enterAnim >= 0 && exitAnim >= 0) activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Bundles are merged in argument order, so a later bundle overwrites an earlier one on the
     * same key: {a=1} then {a=2} gives a=2. No bundles gives an empty bundle. createIntent then
     * adds the fragment class key last, so it replaces any caller value under that key.
     */
    private Intent createIntentWithExtras(final Class<? extends Fragment> fragmentClass, final Class<? extends FragmentContainerActivity> activityClass, final Bundle... bundles) {
        Bundle bundle = new Bundle();
        for (Bundle bundle1 : bundles)
            bundle.putAll(bundle1);
        return FragmentContainerActivity.createIntent(this.context, activityClass, fragmentClass, bundle);
    }
}
