package de.elvivio.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import de.elvivio.util.CipherUtil;
import de.elvivio.util.FingerprintUtil;

import javax.crypto.Cipher;

/**
 * Dialog to request fingerprint on devices when it is supported and available.
 * It can store and load encoded data bound to the fingerprint and return the decoded value
 * to the listener.
 *
 * @param <T> data type to store and load
 */
public class FingerprintDialog<T> {
    /**
     * Wraps an AlertDialog around a fingerprint scan. The mode comes from the fields: store mode
     * needs keyName and data, load mode needs keyName and dataClass, and with no keyName it scans
     * without a cipher.
     */
    private final Context context;
    private final AlertDialog alertDialog;
    private final TextView messageLabel;
    private final TextView fingerprintLabel;
    private final ImageView fingerprintImage;

    private CancellationSignal signal;
    private String keyName;
    private T data;
    private Class<T> dataClass;
    private OnSucceededListener<T> succeededListener;
    private OnCanceledListener canceledListener;
    /**
     * Both delays are in milliseconds and run through uiHandler on the main thread.
     */
    private long autoCancelSuccessDelay = 1000; // 1s
    private long autoCancelErrorDelay = 1500; // 1.5s
    private boolean autoCancelOnError = true;
    private boolean keepPreviousDataOnCancel;
    /**
     * Set on success so that a cancel during the success delay neither deletes stored data nor
     * reports a cancel.
     */
    private boolean isSucceeded;
    /**
     * Cancel button text held while the button reads "OK" after an error, restored on next show.
     */
    private CharSequence replacedCancelText;

    public interface OnSucceededListener<T> {
        void onAuthenticationSucceeded(@Nullable T fingerPrintData);
    }

    public interface OnCanceledListener {
        void onAuthenticationCanceled();
    }

    /**
     * Main looper, so the delayed dismiss and cancel run on the UI thread whatever thread posts
     * them.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private final FingerprintManagerCompat.AuthenticationCallback authCallback =
            new FingerprintManagerCompat.AuthenticationCallback() {

                @Override // when fingerprint is correct
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    // With no cipher, or in store mode, the listener receives the data field as it
                    // is. In load mode it receives the decrypted value.
                    showSuccess();
                    T fingerprintData = data;
                    FingerprintManagerCompat.CryptoObject cryptoObject = result.getCryptoObject();
                    if (cryptoObject != null && cryptoObject.getCipher() != null) {
                        Cipher cipher = cryptoObject.getCipher();

                        if (isStoringData()) {
                            CipherUtil.storeData(keyName, data, cipher);
                        } else {
                            // A cipher that is neither storing nor loading yields null rather than
                            // the data field.
                            fingerprintData = isLoadingData()
                                    ? CipherUtil.loadData(keyName, cipher, dataClass) : null;
                        }
                    }

                    isSucceeded = true;
                    // Hides cancel so the user cannot cancel during the success delay.
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
                    final T resultData = fingerprintData;
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (succeededListener != null) {
                                succeededListener.onAuthenticationSucceeded(resultData);
                            }
                            dismiss();
                        }
                    }, autoCancelSuccessDelay);
                }

                @Override // when fingerprint is not recognized properly
                public void onAuthenticationFailed() {
                    // A rejected finger does not end the session. Scanning goes on and only the
                    // hint changes.
                    showError(context.getResources().getString(R.string.fingerprint_error));
                }

                @Override // when authentication stops with an error
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    showError(errString);
                    // Hides the button and cancels after autoCancelErrorDelay. Otherwise the
                    // button becomes "OK" and the user closes the dialog, which still goes through
                    // the cancel path.
                    if (autoCancelOnError) {
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cancel();
                            }
                        }, autoCancelErrorDelay);
                    }
                    else {
                        if (replacedCancelText == null)
                            replacedCancelText = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText();
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(android.R.string.ok);
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    showError(helpString);
                }
            };

    /**
     * Uses cancel rather than dismiss so the cancel listener runs, deleting store-mode data and
     * notifying canceledListener.
     */
    private DialogInterface.OnClickListener onClickCancel = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            alertDialog.cancel();
        }
    };

    public FingerprintDialog(@NonNull Context context) {
        this(context, 0);
    }

    public FingerprintDialog(@NonNull Context context, @StyleRes int themeId) {
        this.context = context;
        View fingerprintDialogLayout = View.inflate(context, R.layout.dialog_fingerprint, null);
        messageLabel = (TextView)fingerprintDialogLayout.findViewById(R.id.text_message);
        fingerprintLabel = (TextView)fingerprintDialogLayout.findViewById(R.id.text_fingerprint);
        fingerprintImage = (ImageView)fingerprintDialogLayout.findViewById(R.id.image_fingerprint);
        // A themeId of 0 means no theme was given, so the builder's default theme applies.
        AlertDialog.Builder builder = themeId==0? new AlertDialog.Builder(context) : new AlertDialog.Builder(context, themeId);
        alertDialog = builder.setView(fingerprintDialogLayout)
                .setNegativeButton(android.R.string.cancel, onClickCancel)
                .create();
        // Dialog.cancel also dismisses, so this stops the scan on every way the dialog closes.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopAuthentication();
            }
        });
        // Scanning starts only once the dialog is visible, and again on each later show.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                startAuthentication();
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (isSucceeded)
                    return;

                // Store mode drops the previously stored entry unless keepPreviousDataOnCancel was
                // set.
                if (isStoringData() && !keepPreviousDataOnCancel)
                    CipherUtil.deleteData(keyName);

                if (canceledListener != null)
                    canceledListener.onAuthenticationCanceled();
            }
        });
    }

    /**
     * @param autoCancelSuccessDelay dialog is canceled after this delay when authentication is succeeded
     */
    public void setAutoCancelSuccessDelay(long autoCancelSuccessDelay) {
        this.autoCancelSuccessDelay = autoCancelSuccessDelay;
    }

    /**
     * @param autoCancelErrorDelay dialog is canceled after this delay when authentication is failed
     */
    public void setAutoCancelErrorDelay(long autoCancelErrorDelay) {
        this.autoCancelErrorDelay = autoCancelErrorDelay;
    }

    /**
     * @param autoCancelOnError automatically cancels the dialog when an error occurs.
     *  By default it is true.
     */
    public void setAutoCancelOnError(boolean autoCancelOnError) {
        this.autoCancelOnError = autoCancelOnError;
    }

    /**
     * Does nothing when fingerprint is not available, and calls no listener in that case.
     */
    public void show() {
        if (FingerprintUtil.isAvailable(context))
            alertDialog.show();
    }

    public void dismiss() {
        alertDialog.dismiss();
    }

    public void cancel() {
        alertDialog.cancel();
    }

    public void setTitle(@StringRes int resId) {
        alertDialog.setTitle(resId);
    }

    public void setMessage(@StringRes int resId) {
        messageLabel.setText(resId);
    }

    public void setTitle(@Nullable CharSequence title) {
        alertDialog.setTitle(title);
    }

    public void setMessage(@Nullable CharSequence message) {
        messageLabel.setText(message);
    }

    public void setCancelButtonText(@StringRes int resId) {
        setCancelButtonText(context.getText(resId));
    }

    public void setCancelButtonText(@Nullable CharSequence text) {
        // Re-passes onClickCancel so that a renamed button still cancels.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, onClickCancel);
    }

    public void setOnSucceededListener(OnSucceededListener<T> succeededListener) {
        this.succeededListener = succeededListener;
    }

    public void setOnCanceledListener(OnCanceledListener canceledListener) {
        this.canceledListener = canceledListener;
    }

    /**
     * Set to load encoded data bound to the fingerprint and return the decoded value
     * to the listener when the fingerprint authentication is succeeded
     *
     * @param keyName alias of the key
     * @param dataClass Class of the data to load
     */
    public void setLoadData(@Nullable String keyName, @Nullable Class<T> dataClass){
        // Clearing data makes load mode and store mode mutually exclusive.
        this.keyName = keyName;
        this.dataClass = dataClass;
        this.data = null;
    }

    /**
     * Set to store encoded data bound to the fingerprint
     * when the fingerprint authentication is succeeded
     *
     * @param keyName alias of the key
     * @param data data to store
     * @param keepPreviousDataOnCancel when false the previous encoded data is deleted,
     *                                 when true the previous encoded data is kept
     */
    public void setStoreData(@Nullable String keyName, @Nullable T data, boolean keepPreviousDataOnCancel) {
        this.keyName = keyName;
        this.data = data;
        // Clearing dataClass makes store mode win over an earlier setLoadData.
        this.dataClass = null;
        this.keepPreviousDataOnCancel = keepPreviousDataOnCancel;
    }

    /**
     * Same as {@link #setStoreData(String, T, boolean)} with keepPreviousDataOnCancel set to false
     */
    public void setStoreData(@Nullable String keyName, @Nullable T data) {
        setStoreData(keyName, data, false);
    }

    /**
     * Shows success text and icon
     */
    private void showSuccess() {
        updateHint(R.drawable.ic_dialog_fingerprint_correct,
                R.color.fingerprintSuccess,
                context.getResources().getString(R.string.fingerprint_success));
    }

    /**
     * Shows error text and icon
     */
    private void showError(CharSequence text) {
        updateHint(R.drawable.ic_dialog_fingerprint_error, R.color.fingerprintFailed, text);
    }

    /**
     * Shows 'Scan' text and icon
     */
    private void showHint() {
        updateHint(R.drawable.ic_dialog_fingerprint, R.color.fingerprintHint,
                context.getResources().getString(R.string.fingerprint_do));
    }

    /**
     * Shows text and icon
     *
     * @param iconResId icon id
     * @param colorResId text and icon's color
     * @param text hint text
     */
    private void updateHint(@DrawableRes int iconResId, @ColorRes int colorResId, CharSequence text) {
        fingerprintImage.setImageResource(iconResId);
        fingerprintLabel.setTextColor(ContextCompat.getColor(context, colorResId));
        fingerprintLabel.setText(text);
    }

    /**
     * Starts authentication with the cipher encoding-decoding the data if ask for
     */
    private void startAuthentication() {
        // Reset because the same dialog may be shown again after a success.
        isSucceeded = false;

        // Ends any scan still running, so only one session is ever active.
        stopAuthentication();

        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
        if (replacedCancelText != null) {
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(replacedCancelText);
            replacedCancelText = null;
        }
        showHint();

        Cipher cipher =  null;
        if (keyName != null) {
            if (isStoringData()) {
                cipher = CipherUtil.getOrCreateEncryptCipher(keyName);
            } else  if (isLoadingData()) {
                cipher = CipherUtil.getDecryptCipher(keyName);
            }
            // A keyName without a usable cipher cancels the dialog. That covers setting a key with
            // neither data nor dataClass.
            if (cipher == null) {
                cancel();
                return;
            }
        }
        FingerprintManagerCompat.CryptoObject cryptoObject = cipher != null ?
                new FingerprintManagerCompat.CryptoObject(cipher) : null;
        signal = FingerprintUtil.startAuthentication(context, cryptoObject, authCallback);
    }

    /**
     * Cancels authentication
     */
    private void stopAuthentication() {
        // Called from both onDismiss and startAuthentication, so it must tolerate a signal that is
        // missing or already canceled.
        if (signal != null && !signal.isCanceled()) {
            signal.cancel();
            signal = null;
        }
    }

    private boolean isStoringData() {
        return keyName != null && data != null && dataClass == null;
    }

    private boolean isLoadingData() {
        return keyName != null && dataClass != null && data == null;
    }
}
