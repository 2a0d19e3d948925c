package io.gallero.sdk.ui.di.modules;

import android.net.Uri;

import io.gallero.sdk.ui.view.nfc.PassportPhotoSaveCallback;

/**
 * Provides the callback told about saved passport photos: an instance of the configured class,
 * or one that does nothing.
 */
public class NfcPassportModule {

    private final Class<? extends PassportPhotoSaveCallback> callbackClass;

    public NfcPassportModule(Class<? extends PassportPhotoSaveCallback> callbackClass) {
        this.callbackClass = callbackClass;
    }

    PassportPhotoSaveCallback providePassportPhotoSaveCallback() {
        if (callbackClass == null) {
            return (Uri photoUri) -> { };
        }
        try {
            return callbackClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't create " + callbackClass.getName(), e);
        }
    }
}
