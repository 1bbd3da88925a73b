/* Stand-in for Google Play services (not the real library): see README.md, "Stand-ins". */
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** A turn-based match as one player sees it at one moment. Participant k is "p_k", the k-th player. */
public class TurnBasedMatch implements Parcelable {
	public static final int MATCH_STATUS_AUTO_MATCHING = 0;
	public static final int MATCH_STATUS_ACTIVE = 1;
	public static final int MATCH_STATUS_COMPLETE = 2;
	public static final int MATCH_STATUS_EXPIRED = 3;
	public static final int MATCH_STATUS_CANCELED = 4;
	public static final int MATCH_TURN_STATUS_INVITED = 0;
	public static final int MATCH_TURN_STATUS_MY_TURN = 1;
	public static final int MATCH_TURN_STATUS_THEIR_TURN = 2;
	public static final int MATCH_TURN_STATUS_COMPLETE = 3;

	private final String matchId;
	private final int status, turnStatus, autoMatchSlots;
	private final byte[] data;
	private final ArrayList<String> players;

	TurnBasedMatch(String matchId, int status, int turnStatus, byte[] data, ArrayList<String> players, int autoMatchSlots) {
		this.matchId = matchId;
		this.status = status;
		this.turnStatus = turnStatus;
		this.data = data;
		this.players = players;
		this.autoMatchSlots = autoMatchSlots;
	}

	public String getMatchId() {
		return matchId;
	}

	public int getStatus() {
		return status;
	}

	public int getTurnStatus() {
		return turnStatus;
	}

	/** The data of the last turn taken; null until someone has taken one. */
	public byte[] getData() {
		return data;
	}

	public String getParticipantId(String playerId) {
		int i = players.indexOf(playerId);
		return i < 0 ? null : "p_" + (i + 1);
	}

	public ArrayList<String> getParticipantIds() {
		ArrayList<String> ids = new ArrayList<String>();
		for (int i = 1; i <= players.size(); i++) ids.add("p_" + i);
		return ids;
	}

	public int getAvailableAutoMatchSlots() {
		return autoMatchSlots;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(matchId);
		out.writeInt(status);
		out.writeInt(turnStatus);
		out.writeByteArray(data);
		out.writeStringList(players);
		out.writeInt(autoMatchSlots);
	}

	public static final Parcelable.Creator<TurnBasedMatch> CREATOR = new Parcelable.Creator<TurnBasedMatch>() {
		public TurnBasedMatch createFromParcel(Parcel in) {
			String id = in.readString();
			int status = in.readInt(), turnStatus = in.readInt();
			byte[] data = in.createByteArray();
			ArrayList<String> players = in.createStringArrayList();
			return new TurnBasedMatch(id, status, turnStatus, data, players, in.readInt());
		}

		public TurnBasedMatch[] newArray(int size) {
			return new TurnBasedMatch[size];
		}
	};
}
