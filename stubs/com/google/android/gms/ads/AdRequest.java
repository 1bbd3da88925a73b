/* Stand-in for Google Play services (not the real library): see README.md, "Stand-ins". */
package com.google.android.gms.ads;

/** An ad request; the stand-in's blank ad needs nothing from it. */
public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
