/* Stand-in for Google Play services (not the real library): see README.md, "Stand-ins". */
package com.google.android.gms.common;

/** Why a connection failed; the stand-in's sign-in never fails, so this only carries the code. */
public class ConnectionResult {
	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
