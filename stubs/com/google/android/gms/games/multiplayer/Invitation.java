/* Stand-in for Google Play services (not the real library): see README.md, "Stand-ins". */
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.Player;

/** An invitation to a turn-based match, from the player who created it. */
public class Invitation {
	private final Player inviter;

	public Invitation(Player inviter) {
		this.inviter = inviter;
	}

	public Player getInviter() {
		return inviter;
	}
}
