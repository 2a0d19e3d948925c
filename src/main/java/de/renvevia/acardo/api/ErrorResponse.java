/*
 * Models an API error body with a status and a message, and offers static helpers that extract
 * such a message from a Throwable through JsonApiError, fall back to a generic localized text, and
 * show the message in a dialog.
 */
package de.renvevia.acardo.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.elvivio.http.ApiErrorResponse;
import de.elvivio.http.JsonApiError;
import de.elvivio.model.Defaulter;
import de.renvevia.android.R;

import java.io.Serializable;

import lombok.Getter;

public class ErrorResponse implements ApiErrorResponse, Serializable {
	@Getter
	private int status;
	private String message;

	@Override
	public String getErrorMessage() {
		return Defaulter.get(message);
	}

	public static boolean hasErrorMessage(@Nullable Throwable throwable) {
		return JsonApiError.getMessage(throwable, ErrorResponse.class) != null;
	}

	public static String getErrorMessage(@NonNull Context context, @Nullable Throwable error) {
		// Uses R.string.generic_error_message whenever no ErrorResponse message can be extracted
		// from the error, including when the error is null.
		return Defaulter.get(JsonApiError.getMessage(error, ErrorResponse.class), context.getString(R.string.generic_error_message));
	}

	public static void showErrorDialog(@NonNull Context context, @Nullable Throwable error, String requestURL) {
		String errorMessage = getErrorMessage(context, error);
		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setMessage(errorMessage)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		alertDialog.show();
		// A Crashlytics report is only recorded for a non-null error; the endpoint key is set
		// first so it is attached to that report.
		if (error != null) {
			FirebaseCrashlytics.getInstance().setCustomKey("Endpoint", requestURL);
			FirebaseCrashlytics.getInstance().recordException(error);
		}
	}
}
