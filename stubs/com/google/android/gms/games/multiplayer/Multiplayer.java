/* Stand-in for Google Play services (not the real library): see README.md, "Stand-ins". */
package com.google.android.gms.games.multiplayer;

public final class Multiplayer {
	/** Key of the match a notification starts an activity with. */
	public static final String EXTRA_TURN_BASED_MATCH = "turn_based_match";
	/** Keys of the auto-match players asked for in the opponent picker's result and in auto-match criteria. */
	public static final String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
	public static final String EXTRA_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";
}
