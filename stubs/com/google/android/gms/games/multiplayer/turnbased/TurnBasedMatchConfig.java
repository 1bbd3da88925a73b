/* Stand-in for Google Play services (not the real library): see README.md, "Stand-ins". */
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;

import java.util.ArrayList;

public class TurnBasedMatchConfig {
	final ArrayList<String> invitedPlayers = new ArrayList<String>();
	Bundle autoMatchCriteria;

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private final TurnBasedMatchConfig config = new TurnBasedMatchConfig();

		public Builder addInvitedPlayers(ArrayList<String> playerIds) {
			if (playerIds != null) config.invitedPlayers.addAll(playerIds);
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle criteria) {
			config.autoMatchCriteria = criteria;
			return this;
		}

		/**
		 * Later builder calls still change the returned config, unlike in Play services.
		 */
		public TurnBasedMatchConfig build() {
			return config;
		}
	}
}
