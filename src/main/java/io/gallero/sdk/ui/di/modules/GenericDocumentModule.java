package io.gallero.sdk.ui.di.modules;

import java.util.Set;

import io.gallero.sdk.genericdocument.GenericDocumentRecognizer;
import io.gallero.sdk.ui.result.ResultRepository;
import io.gallero.sdk.ui.view.genericdocument.GenericDocumentScanningSession;

/**
 * Provides the generic document screen's recognizer (one per scan), its scanning session and the
 * repository its results go to.
 */
public class GenericDocumentModule {

    GenericDocumentRecognizer provideGenericDocumentRecognizer(GenericDocumentRecognizer recognizer) {
        return recognizer;
    }

    GenericDocumentScanningSession provideGenericDocumentSession(GenericDocumentRecognizer recognizer) {
        return new GenericDocumentScanningSession(recognizer);
    }

    ResultRepository<Object> provideGenericDocumentResultRepository(Set<ResultRepository<Object>> repositories) {
        return repositories.iterator().next();
    }
}
