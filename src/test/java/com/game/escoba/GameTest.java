/*
 * Robolectric tests of the game against the CPU in Activity1. setUp gives each test a fresh player
 * name and sets the "vel" preference to 100, so the timed CPU steps fall due after idle(100).
 * prepara builds the activity and cancels the CPU's pending moves. It then writes named cards onto
 * the table and both hands through Pruebas.pon and redraws the board. That leaves the player on
 * turn with a known board. The tests read the activity's fields, its views, its sound pool and the
 * "Escoba" preferences, which hold both the records and the saved games.
 */
package com.game.escoba;

import static com.game.escoba.Pruebas.idle;
import static com.game.escoba.Pruebas.juega;
import static com.game.escoba.Pruebas.nombres;
import static com.game.escoba.Pruebas.pon;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The game against the CPU, as MainActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Static, so the count carries across the tests run in one JVM and each test gets a new name:
	 * "juego1", "juego2" and so on.
	 */
	static int n;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		System.setProperty(GoogleApiClient.PLAYER_PROPERTY, "juego" + ++n);
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Escoba", Context.MODE_PRIVATE);
		// commit writes synchronously, so the activity already reads vel 100 when it is built.
		prefs.edit().putInt("vel", 100).commit();
	}

	static Intent extras(boolean cargar, boolean demo) {
		// These extras match the ones MainActivity passes; Cargar true is what the saved-game
		// tests find on the started Intent.
		return new Intent().putExtra("Cargar", cargar).putExtra("Demo", demo).putExtra("Width", 320).putExtra("Height", 470);
	}

	// A game on the player's turn with this table and these hands; the CPU's first move, if any, called off
	static Activity1 prepara(String mesa, String mano, String cpu) {
		Activity1 a = Robolectric.buildActivity(Activity1.class, extras(false, false)).setup().get();
		// The startup messages run for one millisecond first. Then every pending message of
		// HandlerOrd is dropped, so no scheduled CPU move overwrites the board set below.
		idle(1);
		a.HandlerOrd.removeCallbacksAndMessages(null);
		// pon returns how many cards it wrote, and that number becomes the card count for the
		// table or the hand.
		a.ncmes = pon(a.cartasm, mesa);
		a.ncj = pon(a.cartasj, mano);
		a.nco = pon(a.cartaso, cpu);
		a.ordpri = false;
		a.pausado = false;
		// The card views are redrawn from the new arrays, so the clicks below land on the cards
		// just placed.
		a.redibuja();
		return a;
	}

	@Test
	public void playerTakesFifteenAndTheCpuAnswers() {
		Activity1 a = prepara("oros5 copas3 espadas2", "bastos7 copas1 espadas4", "oros7 copas7 bastos2");
		a.Icartasm[0].performClick();
		a.Icartasm[1].performClick();
		// A selected table card has a yellow background.
		assertEquals(0xFFFFFF00, ((ColorDrawable) a.Icartasm[0].getBackground()).getColor());
		// 5 + 3 + 7 makes 15, so bastos7 takes oros5 and copas3 and leaves espadas2. espadas2
		// stays on the table, so this is no escoba and nej stays 0.
		a.Icartasj[0].performClick();
		assertEquals("copas1 espadas4", nombres(a.cartasj, a.ncj));
		assertEquals("espadas2", nombres(a.cartasm, a.ncmes));
		assertEquals("oros5 copas3 bastos7", nombres(a.jugcar, a.nj));
		assertEquals(0, a.nej);
		assertTrue(shadowOf(a.soundPool).wasResourcePlayed(R.raw.baza));
		assertTrue(a.pausado);
		// After vel ms the CPU shows the card it plays face up; after vel more it plays it. Nothing
		// makes 15 with espadas2, and bastos2 leaves the rival no escoba
		idle(100);
		assertEquals("bastos2", a.Icartaso[2].getContentDescription());
		idle(100);
		assertEquals("oros7 copas7", nombres(a.cartaso, a.nco));
		assertEquals("espadas2 bastos2", nombres(a.cartasm, a.ncmes));
		// Once the CPU has played, its remaining cards show the back "dorso0" again.
		assertEquals("dorso0", a.Icartaso[0].getContentDescription());
		assertFalse(a.pausado);
	}

	@Test
	public void captureRules() {
		Activity1 a = prepara("oros5 copas3", "bastos7 copas1 espadas4", "oros7 copas7 bastos2");
		// 5 and 1 are not 15: refused, nothing changes
		a.Icartasm[0].performClick();
		// Index 1 of the hand is copas1: 5 + 1 is 6, not 15, so the move is refused and the
		// selection stays.
		assertFalse(a.JugClick(1));
		assertEquals(a.getString(R.string.nosuma), ShadowToast.getTextOfLatestToast());
		assertEquals(3, a.ncj);
		assertEquals(2, a.ncmes);
		assertTrue(a.select[0]);
		// Taking the whole table is an escoba, marked on the card that made it
		a.Icartasm[1].performClick();
		// 5 + 3 + 7 takes both table cards. jugesc[0] is 2, the place of bastos7 in the player's
		// pile (oros5 copas3 bastos7).
		assertTrue(a.JugClick(0));
		assertEquals(0, a.ncmes);
		assertEquals(1, a.nej);
		assertEquals(2, a.jugesc[0]);
		assertTrue(shadowOf(a.soundPool).wasResourcePlayed(R.raw.escoba));
		// Nothing picked: the card is laid on the table
		assertTrue(a.JugClick(0));
		assertEquals("copas1", nombres(a.cartasm, a.ncmes));
		assertEquals(3, a.nj);

		// Scopa: the picked cards add up to the played card's value
		a = prepara("oros3 copas4 espadas8", "bastos7 copas1", "oros7");
		// In scopa the played 7 must equal the sum of the picked cards: espadas8 alone is refused,
		// while oros3 plus copas4 makes 7 and is accepted.
		a.scopa = true;
		a.select[2] = true;
		assertFalse(a.JugClick(0));
		a.select[2] = false;
		a.select[0] = a.select[1] = true;
		assertTrue(a.JugClick(0));
		assertEquals("espadas8", nombres(a.cartasm, a.ncmes));
	}

	@Test
	public void theLastCardsAndTheEndOfTheHand() {
		Activity1 a = prepara("oros5", "bastos1", "copas2");
		// Only six cards are left, written into the last deck slots 34 to 39, so the next deal
		// empties the deck.
		a.ncartas = 6;
		System.arraycopy(new tcarta[]{new tcarta(1, 1), new tcarta(2, 1), new tcarta(3, 1), new tcarta(4, 1), new tcarta(5, 1), new tcarta(6, 1)},
				0, a.carta, 34, 6);
		a.JugClick(0);
		// The CPU's scheduled move is cancelled and echa is called directly, so its card goes down
		// at once.
		a.HandlerOrd.removeCallbacksAndMessages(null);
		a.echa(false, 0);
		// Both hands empty: three more each, the last of the deck
		assertEquals(3, a.ncj);
		// Both hands got three more cards, and 6 - 3 - 3 leaves 0 in the deck.
		assertEquals(0, a.ncartas);
		assertEquals(a.getString(R.string.ultimas), a.msgonline);
		assertTrue(shadowOf(a.soundPool).wasResourcePlayed(R.raw.ultimas));
		// The one who took cards last gets the table when the hand ends
		a.ordult = true;
		// With one card left in each hand and an empty deck, this round ends the hand, and the
		// table goes to the CPU's pile.
		a.ncj = a.nco = 1;
		a.JugClick(0);
		a.HandlerOrd.removeCallbacksAndMessages(null);
		a.echa(false, 0);
		assertTrue(a.finmano);
		assertEquals(0, a.ncmes);
		assertEquals(5, a.no);
	}

	@Test
	public void cpuLevelsChooseDifferentCaptures() {
		// bastos8 takes oros7 (the siete de velo) or copas3 and copas4 (more cards)
		Activity1 a = prepara("oros7 copas3 copas4", "espadas1", "bastos8");
		// Level 1 picks the capture with more cards, level 2 the one with the siete de velo, and
		// level 0 either one.
		a.modoint = 1;
		assertEquals("copas3 copas4", tomadas(a));
		a.modoint = 2;
		assertEquals("oros7", tomadas(a));
		a.modoint = 0;
		String t = tomadas(a);
		assertTrue(t.equals("oros7") || t.equals("copas3 copas4"));
		// With no capture the best level lays the card that leaves the rival no escoba
		a.ncmes = pon(a.cartasm, "copas2");
		a.nco = pon(a.cartaso, "oros4 bastos2");
		a.modoint = 2;
		// caro 1 is bastos2. With copas2 on the table it leaves 4, and no card is worth 11. oros4
		// would leave 6, which a caballo (9) could sweep.
		assertEquals(1, a.elige(false).caro);
	}

	/**
	 * Joins, in table order, the names of the table cards whose sel flag is set in the CPU's
	 * chosen move.
	 */
	static String tomadas(Activity1 a) {
		Activity1.ttirada t = a.elige(false);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.ncmes; i++) if (t.sel[i]) sb.append(sb.length() > 0 ? " " : "").append(a.cartasm[i].getbitmapname());
		return sb.toString();
	}

	// Piles of this game: the player's and the CPU's
	static void montones(Activity1 a, String jug, String ord) {
		a.nj = pon(a.jugcar, jug);
		a.no = pon(a.ordcar, ord);
	}

	@Test
	public void handIsScoredIntoTheGameAndTheRecords() {
		// Empty strings leave the table and both hands empty; only the piles set by montones count
		// for the scoring.
		Activity1 a = prepara("", "", "");
		// 22 cards, 10 oros with the siete de velo, 3 sevens and an escoba: 5 points to none
		montones(a, "oros1 oros2 oros3 oros4 oros5 oros6 oros7 oros8 oros9 oros10 copas7 espadas7 bastos1 bastos2 bastos3 bastos4 bastos5 bastos6 copas1 copas2 copas3 copas4",
				"copas5 copas6 copas8 copas9 copas10 espadas1 espadas2 espadas3 espadas4 espadas5 espadas6 espadas8 espadas9 espadas10 bastos7 bastos8 bastos9 bastos10");
		a.nej = 1;
		// The five points are cards (22 to 18), oros (10), the siete de velo, sevens (3 to 1) and
		// one escoba.
		assertEquals(a.getString(R.string.ganasmano, 5, 0), a.ganmano());
		assertEquals(5, a.sumjug);
		assertEquals(0, a.sumord);
		assertEquals(1, a.npartidas);
		assertEquals(5, a.puntuacionjug[0]);
		// The Records_ keys hold the totals and RecordsP_ the same counts still to be sent. The
		// best-hand CPU score defaults to 50 here, so reading 0 shows it was written.
		assertEquals(1, prefs.getInt("Records_Nmanos", 0));
		assertEquals(1, prefs.getInt("Records_Mganadas", 0));
		assertEquals(1, prefs.getInt("RecordsP_Mganadas", 0));
		assertEquals(5, prefs.getInt("Records_Mmanojug", 0));
		assertEquals(0, prefs.getInt("Records_Mmanoord", 50));
		// The next hand adds to the game score; a worse hand becomes the worst one
		montones(a, "copas1", "oros7");
		a.nej = 0;
		a.ganmano();
		// The puntuacion arrays hold the running game score after each hand. Index 1 is the total
		// after the second hand: 5 for the player, 1 for the CPU.
		assertEquals(5, a.puntuacionjug[1]);
		assertEquals(1, a.puntuacionord[1]);
		// This 0 to 1 hand is worse than the stored worst, so it replaces it.
		assertEquals(0, prefs.getInt("Records_pmanojug", 50));
		assertEquals(1, prefs.getInt("Records_pmanoord", 0));
		assertEquals(1, prefs.getInt("Records_Mperdidas", 0));
	}

	@Test
	public void tiesScoreNothingAndSetentaTakesThePrimera() {
		Activity1 a = prepara("", "", "");
		// 20 cards each, 5 oros each, 2 sevens each: only the siete de velo scores
		montones(a, "oros1 oros2 oros3 oros4 oros5 copas7 espadas7 copas1 copas2 copas3 copas4 copas5 copas6 copas8 copas9 copas10 espadas1 espadas2 espadas3 espadas4",
				"oros6 oros7 oros8 oros9 oros10 bastos7 espadas5 espadas6 espadas8 espadas9 espadas10 bastos1 bastos2 bastos3 bastos4 bastos5 bastos6 bastos8 bastos9 bastos10");
		// Cards 20-20, oros 5-5 and sevens 2-2 all tie and score nothing. Only the CPU's oros7
		// (the siete de velo) scores, so the totals are 0 and 1.
		a.initcarpun();
		assertEquals(0, a.totj);
		assertEquals(1, a.toto);
		// Three sevens beat none; with setenta the better primera wins instead (75 against 63)
		montones(a, "copas7 espadas7 bastos7", "oros7 copas6 espadas6 bastos6");
		a.initcarpun();
		assertEquals(1, a.puntj[4]);
		assertEquals(0, a.punto[4]);
		a.psetenta = true;
		a.initcarpun();
		// The primera counts the best card of each suit. The player has 21 + 21 + 21 and no oros,
		// which is 63. The CPU has oros7 at 21 plus three sixes at 18, which is 75.
		assertEquals(63, a.cuentaj[5]);
		assertEquals(75, a.cuentao[5]);
		assertEquals(0, a.puntj[4]);
		assertEquals(1, a.punto[4]);
		// A tied hand says so
		montones(a, "", "");
		// Empty piles tie on every count, so the hand reads Empate with 0 - 0.
		assertEquals(a.Empate + " 0 - 0", a.ganmano());
	}

	@Test
	public void escobaOnTheTableWithTheCustomRules() {
		Activity1 a = prepara("", "", "");
		// The first table adds up to 1 + 2 + 5 + 7 = 15, one escoba. The second adds up to 10 + 10
		// + 5 + 5 = 30, two escobas.
		String[] mesas = {"oros1 oros2 oros5 oros7", "oros10 copas10 oros5 copas5"};
		for (int regla = 0; regla < 3; regla++) {
			for (int quien = 0; quien < 2; quien++) {
				// Rule 0 has neither option, rule 1 sets only pescmesa, and rule 2 sets pescmesa
				// and pdescmesa.
				a.pescmesa = regla > 0;
				a.pdescmesa = regla > 1;
				a.ordpri = quien == 0;   // the player deals when the CPU leads
				a.ncartas = 40;
				// The four table cards are written at the front of carta before reparte deals from
				// a full deck.
				pon(a.carta, mesas[regla > 1 ? 1 : 0]);
				a.reparte();
				// The expected escobas equal the rule number. They empty the table and go to the
				// dealer, who also gets the four cards in the pile.
				int escobas = regla == 0 ? 0 : regla;
				assertEquals(escobas > 0 ? 0 : 4, a.ncmes);
				assertEquals(quien == 0 ? escobas : 0, a.nej);
				assertEquals(quien == 1 ? escobas : 0, a.neo);
				assertEquals(quien == 0 && escobas > 0 ? 4 : 0, a.nj);
			}
		}
	}

	@Test
	public void aWholeGameEndsWithTheWinnerAndCountsOnTheRecords() {
		// With vel 1 every timed step takes one millisecond, and PPungana 11 ends the game at 11
		// points. The loop is capped at 20000 steps.
		prefs.edit().putInt("vel", 1).putInt("PPungana", 11).commit();
		Activity1 a = Robolectric.buildActivity(Activity1.class, extras(false, false)).setup().get();
		AlertDialog fin = null;
		for (int i = 0; i < 20000 && fin == null; i++) {
			// Between hands a tap on the board deals the next hand; otherwise Pruebas.juega makes
			// a move for the player whenever the game is not paused.
			if (!a.pausado && a.entremanos()) a.findViewById(R.id.LayoutP).performClick();
			else if (!a.pausado) juega(a);
			idle(1);
			fin = ShadowAlertDialog.getLatestAlertDialog();
		}
		// The entries at npartidas - 1 are the final running scores of the game.
		int pj = a.puntuacionjug[a.npartidas - 1], po = a.puntuacionord[a.npartidas - 1];
		assertTrue(Math.max(pj, po) >= 11 && pj != po);
		assertEquals(a.getString(pj > po ? R.string.ganas : R.string.ganacpu), shadowOf(fin).getMessage().toString());
		assertEquals(a.npartidas, prefs.getInt("Records_Nmanos", 0));
		// Rootncartas at 0 means no unfinished game is left to offer, the same state the cancel
		// test checks.
		assertEquals(0, prefs.getInt("Rootncartas", -1));
		fin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(1);
		assertTrue(a.isFinishing());
		// The records screen counts the game
		records1 r = Robolectric.buildActivity(records1.class).setup().get();
		idle(1);
		TableRow jugadas = (TableRow) ((android.widget.TableLayout) r.findViewById(R.id.tablaRecords)).getChildAt(1);
		// Row 1 of the records table is "played", and its cell 1 is the CPU column.
		assertEquals("1", ((TextView) jugadas.getChildAt(1)).getText().toString());
		assertEquals(1, prefs.getInt("Records_Pganadas", 0) + prefs.getInt("Records_Pperdidas", 0));
	}

	@Test
	public void savedGameLoadsFromTheMenu() {
		Activity1 a = Robolectric.buildActivity(Activity1.class, extras(false, false)).setup().get();
		// An empty deck is a case the saved game must bring back as it was.
		a.ncartas = 0;   // saved during the last deal, with no cards left to deal
		// A snapshot of the hand, the table and all 40 deck slots, compared after loading.
		String antes = nombres(a.cartasj, a.ncj) + "/" + nombres(a.cartasm, a.ncmes) + "/" + nombres(a.carta, 40);
		shadowOf(a).clickMenuItem(R.id.grabar);
		assertEquals(a.getString(R.string.grabada), ShadowToast.getTextOfLatestToast());
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, m.findViewById(R.id.TVGrab).getVisibility());
		idle(1);
		m.findViewById(R.id.RelativeLayout4).performClick();
		// The menu starts the game after a delay, so 600 ms pass before the started Intent is
		// read.
		idle(600);
		Intent i = shadowOf(m).getNextStartedActivity();
		assertTrue(i.getBooleanExtra("Cargar", false));
		Activity1 b = Robolectric.buildActivity(Activity1.class, i).setup().get();
		assertEquals(antes, nombres(b.cartasj, b.ncj) + "/" + nombres(b.cartasm, b.ncmes) + "/" + nombres(b.carta, 40));
		assertEquals(0, b.ncartas);
	}

	@Test
	public void anUnfinishedGameIsOfferedAgainUntilItIsLeft() {
		ActivityController<Activity1> c = Robolectric.buildActivity(Activity1.class, extras(false, false)).setup();
		c.get().ncartas = 0;   // left during the last deal
		String mano = nombres(c.get().cartasj, c.get().ncj) + "/" + nombres(c.get().cartasm, c.get().ncmes);
		// Pausing and stopping the activity leaves the game unfinished, so MainActivity offers to
		// recover it.
		c.pause().stop();
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(m.getString(R.string.recuperar), shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // "Sí"
		idle(600);
		Intent i = shadowOf(m).getNextStartedActivity();
		// A recovered game does not start with Cargar set, yet it comes back with the same hand
		// and table.
		assertFalse(i.getBooleanExtra("Cargar", true));
		Activity1 b = Robolectric.buildActivity(Activity1.class, i).setup().get();
		assertEquals(mano, nombres(b.cartasj, b.ncj) + "/" + nombres(b.cartasm, b.ncmes));
		assertEquals(0, b.ncartas);
		// Leaving it forgets it
		shadowOf(b).clickMenuItem(R.id.cancelar);
		assertTrue(b.isFinishing());
		// Cancelling sets Rootncartas back to 0, so the game is no longer offered.
		assertEquals(0, prefs.getInt("Rootncartas", -1));
	}

	@Test
	public void demoPlaysBothSidesFaceUpAndCountsNothing() {
		prefs.edit().putInt("vel", 1).commit();
		Activity1 a = Robolectric.buildActivity(Activity1.class, extras(false, true)).setup().get();
		// In the demo the CPU's cards are not drawn as the back "dorso0".
		assertNotEquals("dorso0", a.Icartaso[0].getContentDescription());
		idle(10);
		// After 10 ms some play has happened: the deck is below 30 cards or a pile has cards.
		assertTrue(a.ncartas < 30 || a.nj + a.no > 0);
		for (int i = 0; i < 20000 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) idle(1);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(a.npartidas > 0);
		// Demo games add nothing to the hand or game records.
		assertEquals(0, prefs.getInt("Records_Nmanos", 0));
		assertEquals(0, prefs.getInt("Records_Npartidas", 0));
	}

	@Test
	public void theOptionsShapeTheBoard() {
		prefs.edit().putInt("cdorso", 3).putString("TCarta", "50").putInt("mosncartas", 2).putBoolean("mospun", false)
				.putInt("ctapete", 2).putBoolean("nofiligrana", true).putBoolean("sonido", false).commit();
		Activity1 a = prepara("oros5", "bastos7", "copas1");
		assertEquals("dorso3", a.Icartaso[0].getContentDescription());
		// With TCarta "50" the card width anchoc is 32, that is 65 / 2 in integer division.
		assertEquals(65 / 2, a.anchoc);
		assertEquals(a.getString(R.string.quedancartas, 30), ((TextView) a.findViewById(R.id.TV_NCartas)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.tableMarc).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tablePartida).getVisibility());
		// ctapete 2 gives the board this dark red background.
		assertEquals(0xFF8E1B1B, ((ColorDrawable) a.findViewById(R.id.LayoutP).getBackground()).getColor());
		assertEquals(View.GONE, a.findViewById(R.id.filigrana).getVisibility());
		a.JugClick(0);
		// With sonido off, laying a card plays no sound.
		assertFalse(shadowOf(a.soundPool).wasResourcePlayed(R.raw.echar));
	}

	@Test
	@Config(qualifiers = "it")
	public void italianPlaysScopaWithSetentaToElevenAndSavesUnderItsPrefix() {
		Activity1 a = prepara("oros3 copas4", "bastos7", "oros1");
		// The "it" resources select scopa with setenta and a target of 11.
		assertTrue(a.scopa && a.setenta);
		assertEquals(11, a.pungana);
		a.select[0] = a.select[1] = true;
		assertTrue(a.JugClick(0));
		shadowOf(a).clickMenuItem(R.id.grabar);
		// The save goes under the ScSet prefix, and the key without a prefix stays unset.
		assertEquals(31, prefs.getInt("ScSetncartas", 0));
		assertEquals(0, prefs.getInt("ncartas", 0));
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(1);
		m.findViewById(R.id.RelativeLayout4).performClick();
		idle(600);
		assertTrue(shadowOf(m).getNextStartedActivity().getBooleanExtra("Cargar", false));
	}
}
