// Stand-in for the hCaptcha client: verifies without a UI and hands back a fresh token on the main looper.
package com.hcaptcha.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HCaptcha {

	public interface OnSuccessListener {
		void onSuccess(HCaptchaTokenResponse response);
	}

	public interface OnFailureListener {
		void onFailure(HCaptchaException exception);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final FragmentActivity activity;
	private final List<OnSuccessListener> successListeners = new ArrayList<>();
	private final List<OnFailureListener> failureListeners = new ArrayList<>();
	private HCaptchaConfig config;
	private HCaptchaTokenResponse response;
	private HCaptchaException exception;

	private HCaptcha(FragmentActivity activity) {
		this.activity = activity;
	}

	public static HCaptcha getClient(FragmentActivity activity) {
		return new HCaptcha(activity);
	}

	public HCaptcha setup(HCaptchaConfig config) {
		this.config = config;
		return this;
	}

	/**
	 * Starts the verification; its result reaches the listeners from the main looper.
	 */
	public HCaptcha verifyWithHCaptcha() {
		mainHandler.post(() -> {
			response = null;
			exception = null;
			if (config == null || TextUtils.isEmpty(config.getSiteKey())) {
				exception = new HCaptchaException("hCaptcha is not set up with a site key", 1);
			} else if (activity.isFinishing() || activity.isDestroyed()) {
				exception = new HCaptchaException("The challenge was closed", 2);
			} else {
				// Every verification with a site key succeeds at once with a random token, while
				// the real client shows a challenge whose result depends on the user and the
				// hCaptcha service.
				response = new HCaptchaTokenResponse(UUID.randomUUID().toString());
			}
			dispatch();
		});
		return this;
	}

	public HCaptcha addOnSuccessListener(OnSuccessListener listener) {
		successListeners.add(listener);
		if (response != null || exception != null) mainHandler.post(this::dispatch);
		return this;
	}

	public HCaptcha addOnFailureListener(OnFailureListener listener) {
		failureListeners.add(listener);
		if (response != null || exception != null) mainHandler.post(this::dispatch);
		return this;
	}

	private void dispatch() {
		if (response != null) {
			for (OnSuccessListener listener : successListeners) listener.onSuccess(response);
		} else if (exception != null) {
			for (OnFailureListener listener : failureListeners) listener.onFailure(exception);
		} else {
			return;
		}
		successListeners.clear();
		failureListeners.clear();
	}
}
