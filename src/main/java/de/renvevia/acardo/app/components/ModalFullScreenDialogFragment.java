/*
 * Same full-screen dialog, but it opens and closes with the vertical animation style.
 */
package de.renvevia.acardo.app.components;

import de.renvevia.android.R;

public class ModalFullScreenDialogFragment extends FullScreenDialogFragment {

    @Override
    protected int getAnimations() {
        return R.style.VerticalDialogAnimation;
    }
}
