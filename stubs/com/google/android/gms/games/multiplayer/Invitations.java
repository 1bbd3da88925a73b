/* Stand-in for Google Play services (not the real library): see README.md, "Stand-ins". */
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

import java.util.HashMap;
import java.util.Map;

/** The matches a player was invited to and has not yet played a turn in. */
public class Invitations {
	final Map<GoogleApiClient, OnInvitationReceivedListener> listeners = new HashMap<GoogleApiClient, OnInvitationReceivedListener>();

	public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
		listeners.put(client, listener);
	}

	/** Listeners of the signed-in clients of this player, for TurnBasedMultiplayer to tell of a new match. */
	public Map<GoogleApiClient, OnInvitationReceivedListener> listeners() {
		return listeners;
	}

	public PendingResult<LoadInvitationsResult> loadInvitations(GoogleApiClient client) {
		return new PendingResult<LoadInvitationsResult>(new LoadInvitationsResult(
				TurnBasedMultiplayer.invitationCount(client.playerId())));
	}

	public static class LoadInvitationsResult implements Result {
		private final InvitationBuffer invitations;

		LoadInvitationsResult(int count) {
			invitations = new InvitationBuffer(count);
		}

		public Status getStatus() {
			return new Status(GamesStatusCodes.STATUS_OK);
		}

		public InvitationBuffer getInvitations() {
			return invitations;
		}

		public void release() {
		}
	}

	public static class InvitationBuffer {
		private final int count;

		InvitationBuffer(int count) {
			this.count = count;
		}

		public int getCount() {
			return count;
		}
	}
}
