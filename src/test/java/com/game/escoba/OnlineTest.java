package com.game.escoba;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Two players in one process, each with its own client, playing through the Play Games stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	static int n;
	String ana, beto;

	@Before
	public void setUp() {
		// The stand-ins keep their state for the process: each test has players of its own
		n++;
		ana = "ana" + n;
		beto = "beto" + n;
		RuntimeEnvironment.getApplication().getSharedPreferences("Escoba", 0).edit().putInt("vel", 1).commit();
	}

	// The fake clock moves a millisecond at a time, so that what a task posts with a delay runs too
	static void idle(long ms) {
		for (long i = 0; i < ms; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
	}

	static OnlineActivity abre(String player, String matchId) {
		System.setProperty(GoogleApiClient.PLAYER_PROPERTY, player);
		Intent i = new Intent().putExtra("Initonl", 0).putExtra("Cargar", false).putExtra("Demo", false);
		if (matchId != null) i.putExtra("Id", matchId);
		OnlineActivity a = Robolectric.buildActivity(OnlineActivity.class, i).setup().get();
		a.ovel = 3600000;
		idle(10);
		return a;
	}

	// ana starts a match against beto; beto opens it from the match's id
	OnlineActivity[] empiezan() {
		OnlineActivity a = abre(ana, null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.matchup_layout).getVisibility());
		assertEquals(ana, ((TextView) a.findViewById(R.id.name_field)).getText().toString());
		a.findViewById(R.id.startMatchButton).performClick();
		assertEquals(OnlineActivity.RC_SELECT_PLAYERS, shadowOf(a).getNextStartedActivityForResult().requestCode);
		shadowOf(a).callOnActivityResult(OnlineActivity.RC_SELECT_PLAYERS, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("players", new ArrayList<>(Arrays.asList(beto))));
		idle(10);
		assertNotNull(a.mMatch);
		assertEquals(View.VISIBLE, a.findViewById(R.id.LayoutP).getVisibility());
		OnlineActivity b = abre(beto, a.mMatch.getMatchId());
		assertEquals(View.VISIBLE, b.findViewById(R.id.LayoutP).getVisibility());
		return new OnlineActivity[]{a, b};
	}

	// The player on turn picks table cards and plays a card, tapping them
	static void juega(Activity1 a) {
		Activity1.ttirada t = a.elige(true);
		for (int i = 0; i < a.ncmes; i++) if (t.sel[i]) a.Icartasm[i].performClick();
		a.Icartasj[t.caro].performClick();
	}

	@Test
	public void twoPlayersTakeTurnsUntilAHandIsScoredOnBoth() {
		OnlineActivity[] p = empiezan();
		OnlineActivity a = p[0], b = p[1];
		// Exactly one of them is on turn, and the other sees the same table
		assertTrue(a.isDoingTurn ^ b.isDoingTurn);
		int jugadas = 0;
		while ((a.npartidas == 0 || b.npartidas == 0) && jugadas < 200) {
			OnlineActivity t = a.isDoingTurn ? a : b, o = t == a ? b : a;
			assertFalse(o.isDoingTurn);
			juega(t);
			assertTrue(t.pausado);
			idle(10);
			jugadas++;
			// The other side replays the move: its table and counts now match the mover's
			if (o.isDoingTurn) {
				assertEquals(t.ncmes, o.ncmes);
				assertEquals(t.nj, o.no);
			}
		}
		assertEquals(36, jugadas);
		assertEquals(1, a.npartidas);
		assertEquals(1, b.npartidas);
		assertEquals(a.puntuacionjug[0], b.puntuacionord[0]);
		assertEquals(a.puntuacionord[0], b.puntuacionjug[0]);
		// The player on turn deals the next hand by tapping the board, then leads it
		OnlineActivity t = a.isDoingTurn ? a : b;
		assertTrue(t.entremanos());
		t.findViewById(R.id.LayoutP).performClick();
		assertEquals(3, t.ncj);
		juega(t);
		idle(10);
		OnlineActivity o = t == a ? b : a;
		assertTrue(o.isDoingTurn);
		assertEquals(30, o.ncartas);
	}
}
