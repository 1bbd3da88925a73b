/* Stand-in for Google Play services (not the real library): see README.md, "Stand-ins". */
package com.google.android.gms.ads;

/** Told when the stand-in's blank ad has loaded and when it has closed. */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
