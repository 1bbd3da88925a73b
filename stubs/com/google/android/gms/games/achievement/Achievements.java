/* Stand-in for Google Play services (not the real library): see README.md, "Stand-ins". */
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Records the achievements each player unlocks and the steps set on them. */
public class Achievements {
	private final Map<String, Set<String>> unlocked = new HashMap<String, Set<String>>();
	private final Map<String, Integer> steps = new HashMap<String, Integer>();

	public void unlockImmediate(GoogleApiClient client, String id) {
		if (!unlocked.containsKey(client.playerId())) unlocked.put(client.playerId(), new HashSet<String>());
		unlocked.get(client.playerId()).add(id);
	}

	public void setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
		steps.put(client.playerId() + "/" + id, numSteps);
	}
}
