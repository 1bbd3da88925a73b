/* Stand-in for Google Play services (not the real library): see README.md, "Stand-ins". */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A client of the Play services stand-ins. connect() signs in the player named by the system property
 * gms.player (default "jugador1"), read at each connect, so two clients in one process can be two players.
 */
public class GoogleApiClient {
	public static final String PLAYER_PROPERTY = "gms.player";

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient client;

		public Builder(Context context) {
			client = new GoogleApiClient(context);
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
	private String playerId;
	private boolean connected;

	GoogleApiClient(Context context) {
		this.context = context;
	}

	/** Signs in and calls onConnected on the main looper, with the match the activity was started for as hint. */
	public void connect() {
		if (connected) return;
		playerId = System.getProperty(PLAYER_PROPERTY, "jugador1");
		connected = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!connected) return;
				Bundle hint = null;
				Intent intent = (context instanceof Activity) ? ((Activity) context).getIntent() : null;
				Parcelable match = (intent == null) ? null : intent.getParcelableExtra(Multiplayer.EXTRA_TURN_BASED_MATCH);
				if (match != null) {
					hint = new Bundle();
					hint.putParcelable(Multiplayer.EXTRA_TURN_BASED_MATCH, match);
				}
				for (ConnectionCallbacks c : new ArrayList<ConnectionCallbacks>(callbacks)) c.onConnected(hint);
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	/** The signed-in player's id, for the other stand-ins. */
	public String playerId() {
		return playerId;
	}
}
