/* Stand-in for Google Play services (not the real library): see README.md, "Stand-ins". */
package com.google.android.gms.common.api;

/** Names a service a client connects to. */
public final class Api {
}
