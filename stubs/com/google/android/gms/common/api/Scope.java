/* Stand-in for Google Play services (not the real library): see README.md, "Stand-ins". */
package com.google.android.gms.common.api;

/** Names a permission a client asks for. */
public final class Scope {
}
