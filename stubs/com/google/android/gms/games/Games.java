/* Stand-in for Google Play services (not the real library): see README.md, "Stand-ins". */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

/** Entry point of the Play Games stand-ins; each keeps its state in memory for the process. */
public final class Games {
	/** Key of the invited players' ids in the opponent picker's result. */
	public static final String EXTRA_PLAYER_IDS = "players";
	public static final Api API = new Api();
	public static final Scope SCOPE_GAMES = new Scope();
	public static final Players Players = new Players();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Achievements Achievements = new Achievements();
	public static final Invitations Invitations = new Invitations();
	public static final TurnBasedMultiplayer TurnBasedMultiplayer = new TurnBasedMultiplayer();

	public static void signOut(GoogleApiClient client) {
		client.disconnect();
	}
}
