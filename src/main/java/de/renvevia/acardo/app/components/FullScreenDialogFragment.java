/*
 * Base for full-screen dialogs: it applies a transparent theme without action bar, sets the window
 * animation from getAnimations, makes the toolbar's navigation button dismiss the dialog, forwards
 * dismissal to an optional listener, and skips show when the newest fragment is already of this
 * class.
 */
package de.renvevia.acardo.app.components;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.elvivio.http.R;

public class FullScreenDialogFragment extends DialogFragment {

    private DialogInterface.OnDismissListener dismisslistener;

    /**
     * Returns this for chaining. The listener is a plain field, so a dialog recreated by the
     * system has none.
     */
    public FullScreenDialogFragment setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismisslistener = listener;
        return this;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if(toolbar != null) {
            if(toolbar.getNavigationIcon() != null) {
                // Tints the navigation icon white, and only when the toolbar has one.
                toolbar.getNavigationIcon().setTint(getContext().getResources().getColor(de.renvevia.android.R.color.white01));
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FullScreenDialogFragment.this.dismiss();
                }
            });
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(STYLE_NO_TITLE);
        if (window != null) {
            // Subclasses change only the animation style by overriding getAnimations.
            window.getAttributes().windowAnimations = getAnimations();
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(dismisslistener != null) {
            dismisslistener.onDismiss(dialog);
        }
    }

    @Override
    public void show(FragmentManager ft, String tag) {
        try {
            // Looks at the newest fragment in the manager; if it is an instance of this class or a
            // subclass, nothing is shown, so repeated calls do not stack copies.
            if (ft.getFragments().size() > 0) {
                Fragment fragment = ft.getFragments().get(ft.getFragments().size()-1);
                if (!this.getClass().isInstance(fragment)) {
                    super.show(ft, tag);
                }
            } else {
                super.show(ft, tag);
            }
        }   catch (Exception e) {
            // Errors from show, such as a commit after state was saved, are reported to
            // Crashlytics instead of crashing the app.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public int getTheme() {
        return de.renvevia.android.R.style.AppTheme_NoActionBar_Transparent;
    }

    protected int getAnimations() {
        return de.renvevia.android.R.style.HorizontalDialogAnimation;
    }
}
