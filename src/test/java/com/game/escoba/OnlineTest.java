/*
 * Robolectric tests in which two players share one process and play turn-based matches through the
 * Google Play Games client classes. Each OnlineActivity acts as the player named in
 * GoogleApiClient.PLAYER_PROPERTY when it is built, and matches and leaderboards keep their state
 * for the whole process. empiezan starts every match: ana picks beto through the player-selection
 * result, and beto opens the match by its id. The turn tests then play with Pruebas.juega and wait
 * with idle(10), so each move reaches the other side. The remaining tests cover the menu, the
 * leaderboards and how DataTurn turns into bytes.
 */
package com.game.escoba;

import static org.junit.Assert.*;
import static com.game.escoba.Pruebas.idle;
import static com.game.escoba.Pruebas.juega;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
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

import java.util.ArrayList;
import java.util.Arrays;

/** Two players in one process, each with its own client, playing through the Play Games stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	/**
	 * Static, so each test gets new names such as "ana1" and "beto1" and finds no matches left
	 * over from an earlier test.
	 */
	static int n;
	String ana, beto;

	@Before
	public void setUp() {
		// The stand-ins keep their state for the process: each test has players of its own
		n++;
		ana = "ana" + n;
		beto = "beto" + n;
		RuntimeEnvironment.getApplication().getSharedPreferences("Escoba", Context.MODE_PRIVATE).edit().putInt("vel", 1).commit();
	}

	static OnlineActivity abre(String player, String matchId) {
		// The property is set before the activity is built, so the client made during setup acts
		// as this player.
		System.setProperty(GoogleApiClient.PLAYER_PROPERTY, player);
		Intent i = new Intent().putExtra("Initonl", 0).putExtra("Cargar", false).putExtra("Demo", false);
		// With an Id the activity opens that existing match; without one it shows the screen for
		// starting a match.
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
		// The start button launches the player picker. The test then returns its result with beto
		// as the one chosen opponent.
		assertEquals(OnlineActivity.RC_SELECT_PLAYERS, shadowOf(a).getNextStartedActivityForResult().requestCode);
		shadowOf(a).callOnActivityResult(OnlineActivity.RC_SELECT_PLAYERS, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(Arrays.asList(beto))));
		idle(10);
		assertNotNull(a.mMatch);
		assertEquals(View.VISIBLE, a.findViewById(R.id.LayoutP).getVisibility());
		// beto's screen opens straight onto the match ana just created.
		OnlineActivity b = abre(beto, a.mMatch.getMatchId());
		assertEquals(View.VISIBLE, b.findViewById(R.id.LayoutP).getVisibility());
		return new OnlineActivity[]{a, b};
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
		// 40 cards minus 4 on the table leaves 36 to play in the first hand, one per move.
		assertEquals(36, jugadas);
		assertEquals(1, a.npartidas);
		assertEquals(1, b.npartidas);
		// Each side stores the scores from its own point of view, so the player and rival entries
		// swap.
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
		// The second deal leaves 40 - 4 - 3 - 3 = 30 cards, and the other side sees that count
		// too.
		assertEquals(30, o.ncartas);
	}

	@Test
	public void aFailedPollLeavesTheOpponentsMoveToArrive() {
		OnlineActivity[] p = empiezan();
		OnlineActivity t = p[0].isDoingTurn ? p[0] : p[1], o = t == p[0] ? p[1] : p[0];
		juega(t);
		idle(10);
		// While t waits, one poll asks for a match the service does not have, and fails
		TurnBasedMatch actual = t.mMatch;
		// The parcel is filled in order: id "perdida", an active status, their turn, no data, an
		// empty list and a final 0. It is rewound to position 0 so CREATOR reads it from the
		// start.
		Parcel q = Parcel.obtain();
		q.writeString("perdida");
		q.writeInt(TurnBasedMatch.MATCH_STATUS_ACTIVE);
		q.writeInt(TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN);
		q.writeByteArray(null);
		q.writeStringList(new ArrayList<String>());
		q.writeInt(0);
		q.setDataPosition(0);
		t.mMatch = TurnBasedMatch.CREATOR.createFromParcel(q);
		// The poll runs directly instead of waiting for its timer.
		t.new MyTimerTask().run();
		idle(10);
		assertEquals("Error: Estado no esperado", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// With the real match put back, the opponent's next move still arrives.
		t.mMatch = actual;
		juega(o);
		idle(10);
		assertTrue(t.isDoingTurn);
	}

	@Test
	public void cancelledMatchEndsOnBothSides() {
		OnlineActivity[] p = empiezan();
		OnlineActivity a = p[0], b = p[1];
		// Each plays a card, then ana cancels
		for (int i = 0; i < 2; i++) {
			// Each round plays for whoever is on turn, so both players move once.
			juega(a.isDoingTurn ? a : b);
			idle(10);
		}
		shadowOf(a).clickMenuItem(R.id.cancelar);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.ocancelar), shadowOf(d).getMessage().toString());
		// The negative button confirms the cancellation; the match then ends for both players.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(10);
		assertNull(a.mMatch);
		assertEquals(View.VISIBLE, a.findViewById(R.id.matchup_layout).getVisibility());
		assertNull(b.mMatch);
		assertEquals(View.GONE, b.findViewById(R.id.LayoutP).getVisibility());
		assertTrue(ShadowToast.showedToast(a.getString(R.string.osecancelada)));
		assertTrue(ShadowToast.showedToast(b.getString(R.string.ocancelada)));
	}

	@Test
	public void gameFinishesWhenAPlayerReachesPungana() {
		OnlineActivity[] p = empiezan();
		OnlineActivity a = p[0], b = p[1];
		String id = a.mMatch.getMatchId();
		// The loop stops once either side has counted a finished game. Between hands the player on
		// turn taps the board to deal first.
		for (int jugadas = 0; a.onpar + b.onpar == 0 && jugadas < 2000; jugadas++) {
			OnlineActivity t = a.isDoingTurn ? a : b;
			if (t.entremanos()) t.findViewById(R.id.LayoutP).performClick();
			juega(t);
			idle(10);
		}
		// The one who scored the last hand counts the game, sends it to the leaderboards and
		// finishes the match; the other finishes it too and goes back to the match screen
		OnlineActivity s = a.onpar == 1 ? a : b, o = s == a ? b : a;
		assertEquals(TurnBasedMatch.MATCH_STATUS_COMPLETE, o.mMatch.getStatus());
		// The other player's own view of the match, loaded again by id, is complete as well.
		assertEquals(TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE, partida(o == a ? ana : beto, id).getTurnStatus());
		assertEquals(View.VISIBLE, o.findViewById(R.id.matchup_layout).getVisibility());
		assertEquals(id, o.mMatch.getMatchId());
		assertEquals(1, s.onpar);
		assertEquals(1, s.opargan + s.oparper);
		int pj = s.puntuacionjug[s.npartidas - 1], po = s.puntuacionord[s.npartidas - 1];
		// No target is set in the preferences here, and the game ends with one side at 21 or more.
		assertTrue(Math.max(pj, po) >= 21 && pj != po);
		assertEquals(pj > po ? 1 : 0, s.opargan);
		assertEquals(s.getString(pj > po ? R.string.ganas : R.string.ganaon),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1L, puntuacion(s == a ? ana : beto, "partidas_jugadas"));
	}

	@Test
	public void opensAMatchFromTheInboxAndFromANotification() {
		OnlineActivity a = abre(ana, null);
		a.findViewById(R.id.startMatchButton).performClick();
		shadowOf(a).callOnActivityResult(OnlineActivity.RC_SELECT_PLAYERS, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(Arrays.asList(beto))));
		idle(10);
		// beto's view of the match, used both as the inbox result and as the notification extra.
		TurnBasedMatch[] m = {partida(beto, a.mMatch.getMatchId())};
		// The inbox answers with the chosen match
		OnlineActivity b = abre(beto, null);
		b.findViewById(R.id.checkGamesButton).performClick();
		// The inbox button launches the match list with RC_LOOK_AT_MATCHES, and the test answers
		// with the match chosen.
		assertEquals(OnlineActivity.RC_LOOK_AT_MATCHES, shadowOf(b).getNextStartedActivityForResult().requestCode);
		shadowOf(b).callOnActivityResult(OnlineActivity.RC_LOOK_AT_MATCHES, Activity.RESULT_OK,
				new Intent().putExtra(Multiplayer.EXTRA_TURN_BASED_MATCH, m[0]));
		idle(10);
		assertEquals(a.mMatch.getMatchId(), b.mMatch.getMatchId());
		assertEquals(View.VISIBLE, b.findViewById(R.id.LayoutP).getVisibility());
		// A notification starts the menu with the match: it opens the online screen on it
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra(Multiplayer.EXTRA_TURN_BASED_MATCH, m[0])).setup().get();
		idle(1);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(OnlineActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(a.mMatch.getMatchId(), started.getStringExtra("Id"));
	}

	@Test
	public void menuTellsOfMatchesOnTurnAndInvitations() {
		OnlineActivity[] p = empiezan();
		OnlineActivity t = p[0].isDoingTurn ? p[0] : p[1];
		juega(t);
		idle(10);
		String otro = t == p[0] ? beto : ana;
		// The menu is built as the player now on turn, so it reports one match waiting on that
		// player.
		System.setProperty(GoogleApiClient.PLAYER_PROPERTY, otro);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.TVTurno).getVisibility());
		assertEquals(main.getString(R.string.turno1partida), ((TextView) main.findViewById(R.id.TVTurno)).getText().toString());
		// A match waiting for a first turn is an invitation
		System.setProperty(GoogleApiClient.PLAYER_PROPERTY, "dani" + n);
		OnlineActivity d = abre("dani" + n, null);
		d.findViewById(R.id.startMatchButton).performClick();
		shadowOf(d).callOnActivityResult(OnlineActivity.RC_SELECT_PLAYERS, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(Arrays.asList("eva" + n))));
		idle(10);
		System.setProperty(GoogleApiClient.PLAYER_PROPERTY, "eva" + n);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(1);
		// eva has not played yet in the match dani created, so the menu counts it as an
		// invitation.
		assertEquals(main.getString(R.string.turno1invitacion), ((TextView) main.findViewById(R.id.TVInv)).getText().toString());
	}

	@Test
	public void pendingCpuResultsReachTheLeaderboardsOnConnecting() {
		RuntimeEnvironment.getApplication().getSharedPreferences("Escoba", Context.MODE_PRIVATE).edit()
				.putInt("Records_Npartidas", 4).putInt("Records_Pganadas", 3).putInt("Records_Pperdidas", 1)
				.putInt("Records_Nmanos", 20).putInt("Records_Mganadas", 12).putInt("Records_Mperdidas", 8)
				.putInt("Records_Mpartidajug", 21).putInt("Records_Mpartidaord", 9).commit();
		System.setProperty(GoogleApiClient.PLAYER_PROPERTY, ana);
		Robolectric.buildActivity(MainActivity.class).setup();
		idle(1);
		assertEquals(4L, puntuacion(ana, "partidas_jugadas_cpu"));
		assertEquals(3L, puntuacion(ana, "partidas_ganadas_cpu"));
		assertEquals(12L, puntuacion(ana, "manos_ganadas_cpu"));
		// The best game is sent as the margin times 100 plus the player's score: (21 - 9) * 100 +
		// 21 = 1221.
		assertEquals((21 - 9) * 100 + 21L, puntuacion(ana, "mejor_partida_cpu"));
		// What was sent is no longer pending
		android.content.SharedPreferences s = RuntimeEnvironment.getApplication().getSharedPreferences("Escoba", Context.MODE_PRIVATE);
		// Once sent, the RecordsP_ counts drop to 0 and the CPU score of the best game to its
		// empty mark 50, while the Records_ totals stay.
		assertEquals(0, s.getInt("RecordsP_Npartidas", -1));
		assertEquals(0, s.getInt("RecordsP_Pganadas", -1));
		assertEquals(50, s.getInt("RecordsP_Mpartidaord", -1));
		assertEquals(4, s.getInt("Records_Npartidas", -1));
	}

	// The match as the stand-in shows it to a player
	static TurnBasedMatch partida(String player, String id) {
		System.setProperty(GoogleApiClient.PLAYER_PROPERTY, player);
		// A separate client connected as the given player loads the match by id. idle(1) lets the
		// callback run before the result is read.
		GoogleApiClient c = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
		c.connect();
		// The one-element array carries the result out of the anonymous callback, which may only
		// capture effectively final locals.
		TurnBasedMatch[] m = new TurnBasedMatch[1];
		Games.TurnBasedMultiplayer.loadMatch(c, id).setResultCallback(
				new ResultCallback<TurnBasedMultiplayer.LoadMatchResult>() {
					public void onResult(TurnBasedMultiplayer.LoadMatchResult r) {
						m[0] = r.getMatch();
					}
				});
		idle(1);
		return m[0];
	}

	// The score a player holds on a leaderboard of the stand-in, or -1
	long puntuacion(String player, String board) {
		System.setProperty(GoogleApiClient.PLAYER_PROPERTY, player);
		GoogleApiClient c = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
		c.connect();
		long[] v = {-1};
		// Asks for one all-time social score centred on the player; v stays -1 when the board
		// returns no score.
		Games.Leaderboards.loadPlayerCenteredScores(c, board, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
				new ResultCallback<Leaderboards.LoadScoresResult>() {
					public void onResult(Leaderboards.LoadScoresResult r) {
						if (r.getScores().getCount() > 0) v[0] = r.getScores().get(0).getRawScore();
					}
				});
		idle(1);
		return v[0];
	}

	@Test
	public void turnDataTravelsWholeAndRejectsCountsOutOfRange() throws Exception {
		// Round trip of one turn's state through persist and unpersist.
		OnlineActivity.DataTurn d = new OnlineActivity.DataTurn();
		d.msgonline = "ULTIMAS";
		d.ncj = 2;
		d.cartasj[1].valor = 7;
		d.cartasj[1].palo = 1;
		d.npartidas = 1;
		d.puntuacionjug[0] = 5;
		d.nej = 1;
		d.jugesc[0] = 3;
		d.car2 = 2;
		d.ordpri = true;
		OnlineActivity.DataTurn r = OnlineActivity.DataTurn.unpersist(d.persist());
		assertEquals(2, r.ncj);
		assertEquals(7, r.cartasj[1].valor);
		assertEquals(1, r.cartasj[1].palo);
		assertEquals(5, r.puntuacionjug[0]);
		assertEquals(3, r.jugesc[0]);
		assertEquals(2, r.car2);
		assertTrue(r.ordpri);
		assertEquals("ULTIMAS", r.msgonline);
		// Any other message travels as the update notice
		d.msgonline = "";
		assertNotEquals("", OnlineActivity.DataTurn.unpersist(d.persist()).msgonline);
		// A hand of four cards does not fit: nothing of it is taken
		String json = new String(d.persist(), "UTF-16").replace("\"ncj\":2", "\"ncj\":4");
		r = OnlineActivity.DataTurn.unpersist(json.getBytes("UTF-16"));
		assertEquals(0, r.ncj);
		assertEquals(0, r.npartidas);
	}
}
