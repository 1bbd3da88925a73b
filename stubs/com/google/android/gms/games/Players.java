/* Stand-in for Google Play services (not the real library): see README.md, "Stand-ins". */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {
	public String getCurrentPlayerId(GoogleApiClient client) {
		return client.playerId();
	}

	public Player getCurrentPlayer(GoogleApiClient client) {
		return new Player(client.playerId());
	}
}
