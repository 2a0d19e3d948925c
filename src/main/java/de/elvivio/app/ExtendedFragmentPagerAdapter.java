/*
 * FragmentPagerAdapter that finds the fragments it has already added to a ViewPager by rebuilding
 * the tag they are registered under, and runs a job on each one it finds.
 */
package de.elvivio.app;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

public abstract class ExtendedFragmentPagerAdapter extends FragmentPagerAdapter {

    public interface FragmentJob {
        void run(Fragment fragment, Object... values);
    }

    protected final FragmentManager _fragmentManager;

    public ExtendedFragmentPagerAdapter(FragmentManager fm) {
        super(fm);

        _fragmentManager = fm;
    }

    private String makeFragmentName(int viewId, int position) {
        // Rebuilds the tag FragmentPagerAdapter gives its fragments. Example: pager id 42 and
        // position 3 give "android:switcher:42:3". The tag only matches while getItemId(position)
        // equals position, which is the default.
        return "android:switcher:" + viewId + ":" + position;
    }

    public Fragment getActiveFragment(ViewPager container, int position) {
        String tag = makeFragmentName(container.getId(), position);
        return _fragmentManager.findFragmentByTag(tag);
    }

    public void forEachActiveFragment(ViewPager container, FragmentJob job, Object... values) {
        for (int i = 0, size = getCount(); i < size; i++) {
            Fragment fragment = getActiveFragment(container, i);
            if (fragment != null) {
                // Pages whose fragment has not been created yet return null and are skipped, so
                // the job only sees existing fragments.
                job.run(fragment, values);
            }
        }
    }
}
