/* Stand-in for Google Play services (not the real library): see README.md, "Stand-ins". */
package com.google.android.gms.games.multiplayer.turnbased;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Turn-based matches, kept in one store shared by every client of the process. Google's own screens (pick
 * opponents, inbox) are not here: their Intents go to whoever plays the host, who answers them as those screens do.
 */
public class TurnBasedMultiplayer {
	/** One match as the service keeps it. */
	private static class Partida {
		final String id;
		final ArrayList<String> players = new ArrayList<String>();
		final Set<String> played = new HashSet<String>(), finished = new HashSet<String>();
		int status = TurnBasedMatch.MATCH_STATUS_ACTIVE, slots;
		String pending;
		byte[] data;

		Partida(String id) {
			this.id = id;
		}

		TurnBasedMatch seenBy(String playerId) {
			int turn;
			if (status == TurnBasedMatch.MATCH_STATUS_COMPLETE)
				turn = finished.contains(playerId) ? TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE : TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN;
			else if (status != TurnBasedMatch.MATCH_STATUS_ACTIVE) turn = TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE;
			else if (playerId.equals(pending)) turn = TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN;
			else turn = TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN;
			return new TurnBasedMatch(id, status, turn, data, new ArrayList<String>(players), slots);
		}
	}

	private static final Map<String, Partida> partidas = new LinkedHashMap<String, Partida>();
	private final Map<GoogleApiClient, OnTurnBasedMatchUpdateReceivedListener> listeners =
			new HashMap<GoogleApiClient, OnTurnBasedMatchUpdateReceivedListener>();

	public static class MatchResult implements Result {
		private final int statusCode;
		private final TurnBasedMatch match;

		MatchResult(int statusCode, TurnBasedMatch match) {
			this.statusCode = statusCode;
			this.match = match;
		}

		public Status getStatus() {
			return new Status(statusCode);
		}

		public TurnBasedMatch getMatch() {
			return match;
		}
	}

	public static class InitiateMatchResult extends MatchResult {
		InitiateMatchResult(int statusCode, TurnBasedMatch match) {
			super(statusCode, match);
		}
	}

	public static class UpdateMatchResult extends MatchResult {
		UpdateMatchResult(int statusCode, TurnBasedMatch match) {
			super(statusCode, match);
		}
	}

	public static class LoadMatchResult extends MatchResult {
		LoadMatchResult(int statusCode, TurnBasedMatch match) {
			super(statusCode, match);
		}
	}

	public static class CancelMatchResult extends MatchResult {
		CancelMatchResult(int statusCode, TurnBasedMatch match) {
			super(statusCode, match);
		}
	}

	public static class LoadMatchesResult implements Result {
		private final LoadMatchesResponse matches;

		LoadMatchesResult(int myTurn) {
			matches = new LoadMatchesResponse(myTurn);
		}

		public Status getStatus() {
			return new Status(GamesStatusCodes.STATUS_OK);
		}

		public LoadMatchesResponse getMatches() {
			return matches;
		}

		public void release() {
		}
	}

	public static class LoadMatchesResponse {
		private final TurnBasedMatchBuffer myTurn;

		LoadMatchesResponse(int count) {
			myTurn = new TurnBasedMatchBuffer(count);
		}

		public TurnBasedMatchBuffer getMyTurnMatches() {
			return myTurn;
		}
	}

	public static class TurnBasedMatchBuffer {
		private final int count;

		TurnBasedMatchBuffer(int count) {
			this.count = count;
		}

		public int getCount() {
			return count;
		}
	}

	public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers, boolean allowAutomatch) {
		return new Intent("com.google.android.gms.games.SELECT_OPPONENTS_TURN_BASED")
				.putExtra("min_players", minPlayers).putExtra("max_players", maxPlayers)
				.putExtra("allow_automatch", allowAutomatch);
	}

	public Intent getInboxIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_MULTIPLAYER_INBOX");
	}

	public void registerMatchUpdateListener(GoogleApiClient client, OnTurnBasedMatchUpdateReceivedListener listener) {
		listeners.put(client, listener);
	}

	/** A new ACTIVE match of the creator and the invited players, with no data, on the creator's turn. */
	public PendingResult<InitiateMatchResult> createMatch(GoogleApiClient client, TurnBasedMatchConfig config) {
		final Partida p = new Partida("match" + (partidas.size() + 1));
		p.players.add(client.playerId());
		p.players.addAll(config.invitedPlayers);
		// Only the maximum is read, as free slots that no player ever fills; Play Games also uses
		// the minimum and the exclusive bit mask and auto-matches players into those slots.
		if (config.autoMatchCriteria != null) p.slots = config.autoMatchCriteria.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS);
		p.pending = client.playerId();
		p.played.add(client.playerId());
		partidas.put(p.id, p);
		final Player inviter = new Player(client.playerId());
		for (final Map.Entry<GoogleApiClient, OnInvitationReceivedListener> e : Games.Invitations.listeners().entrySet()) {
			if (e.getKey().isConnected() && config.invitedPlayers.contains(e.getKey().playerId())) post(new Runnable() {
				public void run() {
					e.getValue().onInvitationReceived(new Invitation(inviter));
				}
			});
		}
		return new PendingResult<InitiateMatchResult>(new InitiateMatchResult(GamesStatusCodes.STATUS_OK, p.seenBy(client.playerId())));
	}

	/** Stores the data and gives the turn to that participant (null: to a player auto-matching would find). */
	public PendingResult<UpdateMatchResult> takeTurn(GoogleApiClient client, String matchId, byte[] matchData, String pendingParticipantId) {
		Partida p = partidas.get(matchId);
		int code = check(p);
		if (code == GamesStatusCodes.STATUS_OK) {
			p.data = matchData == null ? null : matchData.clone();
			p.played.add(client.playerId());
			// No auto-matched player ever joins here, unlike Play Games, so the match stays
			// AUTO_MATCHING and check rejects any later takeTurn, finishMatch or cancelMatch on it
			// as an inactive match.
			if (pendingParticipantId == null) {
				p.pending = null;
				p.status = TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING;
			} else p.pending = p.players.get(Integer.parseInt(pendingParticipantId.substring(2)) - 1);
			tellOthers(client, p);
		}
		return new PendingResult<UpdateMatchResult>(new UpdateMatchResult(code, seen(p, client)));
	}

	public PendingResult<LoadMatchResult> loadMatch(GoogleApiClient client, String matchId) {
		Partida p = partidas.get(matchId);
		return new PendingResult<LoadMatchResult>(new LoadMatchResult(
				p == null ? GamesStatusCodes.STATUS_MATCH_NOT_FOUND : GamesStatusCodes.STATUS_OK, seen(p, client)));
	}

	/** The match becomes COMPLETE; for each participant once it has finished it too. */
	public PendingResult<UpdateMatchResult> finishMatch(GoogleApiClient client, String matchId) {
		Partida p = partidas.get(matchId);
		int code = (p != null && p.status == TurnBasedMatch.MATCH_STATUS_COMPLETE) ? GamesStatusCodes.STATUS_OK : check(p);
		if (code == GamesStatusCodes.STATUS_OK) {
			boolean first = p.status != TurnBasedMatch.MATCH_STATUS_COMPLETE;
			p.status = TurnBasedMatch.MATCH_STATUS_COMPLETE;
			p.finished.add(client.playerId());
			if (first) tellOthers(client, p);
		}
		return new PendingResult<UpdateMatchResult>(new UpdateMatchResult(code, seen(p, client)));
	}

	public PendingResult<CancelMatchResult> cancelMatch(GoogleApiClient client, String matchId) {
		Partida p = partidas.get(matchId);
		int code = check(p);
		if (code == GamesStatusCodes.STATUS_OK) {
			p.status = TurnBasedMatch.MATCH_STATUS_CANCELED;
			tellOthers(client, p);
		}
		return new PendingResult<CancelMatchResult>(new CancelMatchResult(code, seen(p, client)));
	}

	/** The player's matches whose turn status is one of those given; getMyTurnMatches counts those on the player's turn. */
	public PendingResult<LoadMatchesResult> loadMatchesByStatus(GoogleApiClient client, int[] turnStatuses) {
		int myTurn = 0;
		for (Partida p : partidas.values()) {
			if (!p.players.contains(client.playerId())) continue;
			int turn = p.seenBy(client.playerId()).getTurnStatus();
			// Only MY_TURN matches are counted, whatever other statuses are asked for, and only as
			// a number; Play Games returns the matches themselves, sorted into invitations, my
			// turn, their turn and completed.
			for (int s : turnStatuses) if (s == turn && turn == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) myTurn++;
		}
		return new PendingResult<LoadMatchesResult>(new LoadMatchesResult(myTurn));
	}

	/** How many active matches invite this player to a first turn, for Invitations.loadInvitations. */
	public static int invitationCount(String playerId) {
		int n = 0;
		for (Partida p : partidas.values())
			if (p.status == TurnBasedMatch.MATCH_STATUS_ACTIVE && p.players.contains(playerId) && !p.played.contains(playerId)) n++;
		return n;
	}

	private static int check(Partida p) {
		if (p == null) return GamesStatusCodes.STATUS_MATCH_NOT_FOUND;
		return p.status == TurnBasedMatch.MATCH_STATUS_ACTIVE ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_MATCH_ERROR_INACTIVE_MATCH;
	}

	private static TurnBasedMatch seen(Partida p, GoogleApiClient client) {
		return p == null ? null : p.seenBy(client.playerId());
	}

	/** The other participants' signed-in clients hear of the change on the main looper. */
	private void tellOthers(GoogleApiClient from, final Partida p) {
		for (final Map.Entry<GoogleApiClient, OnTurnBasedMatchUpdateReceivedListener> e : listeners.entrySet()) {
			final GoogleApiClient c = e.getKey();
			if (c == from || !c.isConnected() || c.playerId().equals(from.playerId()) || !p.players.contains(c.playerId())) continue;
			final TurnBasedMatch m = p.seenBy(c.playerId());
			post(new Runnable() {
				public void run() {
					e.getValue().onTurnBasedMatchReceived(m);
				}
			});
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
