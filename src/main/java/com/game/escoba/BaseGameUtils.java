package com.game.escoba;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Sign-in helpers for OnlineActivity: a failed connection or sign-in result is shown to the user in a
 * dialog.
 */
public class BaseGameUtils {

	/**
	 * Shows the failure with the given message. Returns whether a resolution was started, which the
	 * stand-in services never offer.
	 */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
			ConnectionResult result, int requestCode, String fallbackErrorMessage) {
		showAlert(activity, fallbackErrorMessage);
		return false;
	}

	/** Shows why the sign-in screen came back without a player. */
	public static void showActivityResultError(Activity activity, int requestCode, int actResp,
			int errorDescription) {
		showAlert(activity, activity.getString(errorDescription));
	}

	static void showAlert(Activity activity, String message) {
		new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
	}
}
