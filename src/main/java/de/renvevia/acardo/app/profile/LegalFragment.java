/*
 * Builds legal-text web dialogs through factories that reuse the base class's argument bundle and
 * add one boolean tracking flag to it.
 */
package de.renvevia.acardo.app.profile;

import android.os.Bundle;

import de.renvevia.acardo.app.components.CachingWebViewDialogFragment;

public class LegalFragment extends CachingWebViewDialogFragment {

    /**
     * Bundle key for the tracking flag, stored next to the title, URL and event name put in by
     * createArguments.
     */
    private static final String ARG_TRACKING_OVERRIDE = "ARG_TRACKING_OVERRIDE";


    public static LegalFragment createInstance(String headerTitle, String url, String eventName) {
        // Shorter overload that sets the tracking flag to false.
        return createInstance(headerTitle, url, eventName, false);
    }

    public static LegalFragment createInstance(String headerTitle,
                                               String url,
                                               String eventName,
                                               boolean trackingOverride) {
        Bundle arguments = createArguments(headerTitle, url, eventName);
        arguments.putBoolean(ARG_TRACKING_OVERRIDE, trackingOverride);

        LegalFragment fragment = new LegalFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

}
