/* Stand-in for Google Play services (not the real library): see README.md, "Stand-ins". */
package com.google.android.gms.games;

/** A signed-in player; the stand-in shows the id as the name. */
public class Player {
	private final String playerId;

	public Player(String playerId) {
		this.playerId = playerId;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getDisplayName() {
		return playerId;
	}
}
