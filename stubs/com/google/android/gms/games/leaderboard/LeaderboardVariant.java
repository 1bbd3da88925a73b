/* Stand-in for Google Play services (not the real library): see README.md, "Stand-ins". */
package com.google.android.gms.games.leaderboard;

/** The time span and collection a leaderboard is read in; the stand-in keeps one all-time list. */
public interface LeaderboardVariant {
	int TIME_SPAN_ALL_TIME = 2;
	int COLLECTION_SOCIAL = 1;
}
