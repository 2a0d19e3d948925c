package de.elvivio.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import de.elvivio.application.R;

/**
 * Hosts a single fragment picked from the intent extras. The fragment class comes from
 * EXTRA_FRAGMENT_CLASS, or by name from EXTRA_FRAGMENT_CLASSNAME when the class extra is absent.
 */
public class FragmentContainerActivity extends AppSecondLevelActivity {

    /**
     * Extra data, which contains the fully qualified class name of the {@link androidx.fragment.app.Fragment} you want to launch.
     * 
     * @deprecated Use the newer {@code EXTRA_FRAGMENT_CLASS} instead.
     */
    @Deprecated
    public static final String EXTRA_FRAGMENT_CLASSNAME = "string_fragmentClassName";

    /**
     * Extra data, which contains the {@link java.lang.Class} of the {@link androidx.fragment.app.Fragment} you want to launch.
     */
    public static final String EXTRA_FRAGMENT_CLASS = "ser_fragmentClass";

    /** The currently attached {@link androidx.fragment.app.Fragment} */
    Fragment mFragment;

    /**
     * Create a new intent to start this activity with a given fragment
     * 
     * @param context The caller context from which the intent is started
     * @param fragmentClass The {@link androidx.fragment.app.Fragment} that needs to be started
     * @param extras {@link androidx.fragment.app.Fragment} arguments
     * @return The {@link android.content.Intent} that can be used for starting the intent
     */
    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle extras) {
        return createIntent(context, FragmentContainerActivity.class, fragmentClass, extras);
    }

    /**
     * Create a new intent to start a activity with a given fragment
     * 
     * @param context The caller context from which the intent is started
     * @param activityClass The activity that should be started
     * @param fragmentClass The {@link androidx.fragment.app.Fragment} that needs to be started
     * @param extras {@link androidx.fragment.app.Fragment} arguments
     * @return The {@link android.content.Intent} that can be used for starting the intent
     */
    public static Intent createIntent(Context context, Class<? extends FragmentContainerActivity> activityClass,
                                      Class<? extends Fragment> fragmentClass, Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        if (extras == null) {
            extras = new Bundle();
        }
        // The class is stored in the same bundle as the fragment arguments. It overwrites any
        // caller value under this key, and the fragment later sees it in its arguments.
        extras.putSerializable(EXTRA_FRAGMENT_CLASS, fragmentClass);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Always targets FragmentContainerActivity and stores only the class name, under the
     * deprecated key.
     */
    public static Intent createIntent(Context activity, String fragmentClassName, Bundle extras) {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString(EXTRA_FRAGMENT_CLASSNAME, fragmentClassName);
        intent.putExtras(extras);
        return intent;
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();

        // Reflect the containing fragment
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Fragment> fragmentClass = (Class<? extends Fragment>) getIntent().getSerializableExtra(EXTRA_FRAGMENT_CLASS);  // Can throw a ClassCastException
            // If neither extra is set, Class.forName(null) throws a NullPointerException, which
            // the catch below handles.
            if (fragmentClass == null) {
                // Backward compatibility with the old way of setting the to be started fragmentClass by name
                fragmentClass = (Class<? extends Fragment>) Class.forName(getIntent().getStringExtra(EXTRA_FRAGMENT_CLASSNAME));
            }
            // Needs an accessible no-argument constructor; otherwise this throws
            // InstantiationException or IllegalAccessException.
            mFragment = fragmentClass.newInstance();
            // The fragment receives all intent extras, including the class or class-name key.
            mFragment.setArguments(getIntent().getExtras());

            // Add the fragment to the 'content_frame' container
            fm.beginTransaction().replace(R.id.content_frame, mFragment).commit();

        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | ClassCastException | NullPointerException e) {
            // On failure the activity stays open with no fragment added, and mFragment may remain
            // null.
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the fragment could not be created.
     */
    public Fragment getContainedFragment() {
        return mFragment;
    }
}
