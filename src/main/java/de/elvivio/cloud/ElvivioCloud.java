package de.elvivio.cloud;

import com.google.firebase.FirebaseApp;

import de.elvivio.model.Defaulter;

public class ElvivioCloud {

    private static final String DEFAULT_API_VERSION = "v1";
    private static final String UNFORMATTED_BASE_URL = System.getProperty("elvivio.cloudUrl", "https://europe-west1-%1$s.cloudfunctions.net/api/%2$s");

    /**
     * Base url for elviVio backend with default API version (v1).
     * The project id is determined by Firebase (google-services.json).
     */
    public static String getBaseUrl() {
        // FirebaseApp.getInstance() throws IllegalStateException if the default Firebase app has
        // not been initialised yet.
        return getBaseUrl(Defaulter.get(FirebaseApp.getInstance().getOptions().getProjectId()));
    }

    /**
     * Base url for the elviVio backend with default API version (v1).
     *
     * @param projectId Firebase project id.
     */
    public static String getBaseUrl(final String projectId) {
        return getVersionedBaseUrl(projectId, DEFAULT_API_VERSION);
    }

    /**
     * Base url for elviVio backend with specific API version.
     * The project id is determined by Firebase (google-services.json).
     */
    public static String getVersionedBaseUrl(final String version) {
        return getVersionedBaseUrl(Defaulter.get(FirebaseApp.getInstance().getOptions().getProjectId()), version);
    }

    /**
     * Base url for the elviVio backend with specific API version.
     *
     * @param projectId Firebase project id.
     */
    public static String getVersionedBaseUrl(final String projectId, final String version) {
        return String.format(UNFORMATTED_BASE_URL, projectId, version);
    }

}
