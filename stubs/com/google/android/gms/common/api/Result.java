/* Stand-in for Google Play services (not the real library): see README.md, "Stand-ins". */
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
