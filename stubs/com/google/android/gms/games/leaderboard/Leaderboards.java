/* Stand-in for Google Play services (not the real library): see README.md, "Stand-ins". */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;

import java.util.HashMap;
import java.util.Map;

/** Keeps each player's best (highest) score per leaderboard id. */
public class Leaderboards {
	private final Map<String, Long> best = new HashMap<String, Long>();

	public void submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
		String key = client.playerId() + "/" + leaderboardId;
		// A higher score alone replaces the stored one; Play Games lets a leaderboard rank lower
		// scores as better.
		if (!best.containsKey(key) || best.get(key) < score) best.put(key, score);
	}

	/** Answers with the signed-in player's entry, or none while the player has no score there. */
	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId,
			int span, int leaderboardCollection, int maxResults, boolean forceReload) {
		// Span, collection, maxResults and forceReload are ignored and only the caller's own entry
		// returns; Play Games also lists nearby players' scores.
		Long score = best.get(client.playerId() + "/" + leaderboardId);
		return new PendingResult<LoadScoresResult>(new LoadScoresResult(
				new LeaderboardScoreBuffer(score == null ? null : new LeaderboardScore(client.playerId(), score))));
	}

	public static class LoadScoresResult implements Result {
		private final LeaderboardScoreBuffer scores;

		LoadScoresResult(LeaderboardScoreBuffer scores) {
			this.scores = scores;
		}

		public Status getStatus() {
			return new Status(GamesStatusCodes.STATUS_OK);
		}

		public LeaderboardScoreBuffer getScores() {
			return scores;
		}
	}

	public static class LeaderboardScoreBuffer {
		private final LeaderboardScore entry;

		LeaderboardScoreBuffer(LeaderboardScore entry) {
			this.entry = entry;
		}

		public int getCount() {
			return entry == null ? 0 : 1;
		}

		public LeaderboardScore get(int position) {
			if (position >= getCount()) throw new IndexOutOfBoundsException("position " + position);
			return entry;
		}

		public void close() {
		}
	}

	public static class LeaderboardScore {
		private final Player holder;
		private final long rawScore;

		LeaderboardScore(String playerId, long rawScore) {
			this.holder = new Player(playerId);
			this.rawScore = rawScore;
		}

		public Player getScoreHolder() {
			return holder;
		}

		public long getRawScore() {
			return rawScore;
		}
	}
}
