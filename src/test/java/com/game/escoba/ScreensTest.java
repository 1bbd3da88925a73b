package com.game.escoba;

import static com.game.escoba.Pruebas.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Timer;
import java.util.TimerTask;

/** The menu, the options, the custom rules, the help with its demo and the records screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Static, so it keeps counting across the tests in this class: player ids run "pantallas1",
	 * "pantallas2" and so on.
	 */
	static int n;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		System.setProperty(GoogleApiClient.PLAYER_PROPERTY, "pantallas" + ++n);
		// The tests seed and check the "Escoba" preference file.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Escoba", Context.MODE_PRIVATE);
	}

	/**
	 * getNextStartedActivity consumes what it returns, so each call sees only the start from its
	 * own click. If nothing was started it returns null, and the test fails with a
	 * NullPointerException.
	 */
	static String abre(MainActivity m, int boton) {
		m.findViewById(boton).performClick();
		idle(600);
		return shadowOf(m).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menuOpensEachScreen() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets posted work run, the ad load among it, before any button is clicked.
		idle(1);
		assertEquals(opciones1.class.getName(), abre(m, R.id.RelativeLayout2));
		assertEquals(records1.class.getName(), abre(m, R.id.RelativeLayout5));
		assertEquals(Ayuda.class.getName(), abre(m, R.id.RelativeLayout6));
		assertEquals(OnlineActivity.class.getName(), abre(m, R.id.RelativeLayout1));
		// A game starts once the ad has closed, with the screen size for the board
		m.findViewById(R.id.RelativeLayout3).performClick();
		idle(600);
		ShadowActivity.IntentForResult juego = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(Activity1.class.getName(), juego.intent.getComponent().getClassName());
		// The game is started for a result with request code 100.
		assertEquals(100, juego.requestCode);
		assertTrue(juego.intent.getIntExtra("Width", 0) > 0);
		assertFalse(juego.intent.getBooleanExtra("Cargar", true));
	}

	@Test
	public void gameTappedBeforeTheAdLoadsStartsAfterItAndStopsTheWait() {
		// Only created: the ad's posted load has not run yet, so the click must wait for it.
		MainActivity m = Robolectric.buildActivity(MainActivity.class).create().get();
		m.findViewById(R.id.RelativeLayout3).performClick();
		assertTrue(m.waiting);
		Timer espera = m.timer;
		idle(600);
		assertEquals(Activity1.class.getName(), shadowOf(m).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// The wait's timer has ended with it: its thread is gone
		assertThrows(IllegalStateException.class, () -> espera.schedule(new TimerTask() {
			public void run() {
			}
		}, 1));
	}

	@Test
	public void optionsAreStoredAndShownAgain() {
		ActivityController<opciones1> c = Robolectric.buildActivity(opciones1.class).setup();
		opciones1 o = c.get();
		((EditText) o.findViewById(R.id.editText1)).setText("800");
		// The card-time field stays hidden until radio2 is chosen.
		assertEquals(View.GONE, o.findViewById(R.id.ET_TCarta).getVisibility());
		o.findViewById(R.id.radio2).performClick();
		assertEquals(View.VISIBLE, o.findViewById(R.id.ET_TCarta).getVisibility());
		((EditText) o.findViewById(R.id.ET_TCarta)).setText("250");
		((RadioButton) o.findViewById(R.id.radio22)).setChecked(true);
		((RadioButton) o.findViewById(R.id.radio53)).setChecked(true);
		// The values are only checked after destroy, so saving must have happened by then.
		c.pause().stop().destroy();
		assertEquals(800, prefs.getInt("vel", 0));
		assertEquals("100", prefs.getString("TCarta", ""));
		assertEquals(0, prefs.getInt("modoint", -1));
		assertEquals(3, prefs.getInt("cdorso", -1));
		o = Robolectric.buildActivity(opciones1.class).setup().get();
		// The screen is expected to show the stored "100", not the "250" typed before.
		assertEquals("100", ((EditText) o.findViewById(R.id.ET_TCarta)).getText().toString());
		assertEquals(R.id.radio2, ((RadioGroup) o.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
		assertEquals(R.id.radio53, ((RadioGroup) o.findViewById(R.id.radioGroup5)).getCheckedRadioButtonId());
	}

	@Test
	public void customRulesAreStored() {
		ActivityController<personalizar> c = Robolectric.buildActivity(personalizar.class).setup();
		personalizar p = c.get();
		p.findViewById(R.id.pradio11).performClick();
		p.findViewById(R.id.pradio21).performClick();
		CheckBox esc = (CheckBox) p.findViewById(R.id.cB_pescmesa), desc = (CheckBox) p.findViewById(R.id.cB_pdescmesa);
		// The two-escoba box stays disabled until the escoba box is checked.
		assertFalse(desc.isEnabled());
		esc.performClick();
		desc.performClick();
		assertTrue(desc.isChecked());
		// Two escobas on the table only go with one
		esc.performClick();
		assertFalse(desc.isChecked());
		assertFalse(desc.isEnabled());
		// Only paused: the rules are expected to be stored by onPause.
		c.pause();
		assertEquals(15, prefs.getInt("PPungana", 0));
		assertTrue(prefs.getBoolean("Psetenta", false));
		assertFalse(prefs.getBoolean("Pescmesa", true));
		assertFalse(prefs.getBoolean("Pdescmesa", true));
	}

	@Test
	public void helpsLastPageStartsTheDemoGame() {
		Ayuda a = Robolectric.buildActivity(Ayuda.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Seven pages, so the last one is index 6.
		assertEquals(7, pager.getAdapter().getCount());
		pager.setCurrentItem(6, false);
		idle(1);
		a.findViewById(R.id.bdemo).performClick();
		assertTrue(a.isFinishing());
		// The result code 999 is then handed to a fresh MainActivity under request code 101, to
		// check that it starts the demo game.
		assertEquals(999, shadowOf(a).getResultCode());
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(m).callOnActivityResult(101, 999, shadowOf(a).getResultIntent());
		Intent demo = shadowOf(m).getNextStartedActivity();
		assertEquals(Activity1.class.getName(), demo.getComponent().getClassName());
		assertTrue(demo.getBooleanExtra("Demo", false));
	}

	@Test
	public void recordsShowTheStoredFiguresAndNoRecordWhereThereIsNone() {
		// commit() writes before returning, so the records screen reads these values when it is
		// created.
		prefs.edit().putInt("Records_Npartidas", 3).putInt("Records_Pganadas", 2).putInt("Records_Pperdidas", 1)
				.putInt("Records_Mpartidajug", 21).putInt("Records_Mpartidaord", 10).commit();
		// The online records are the leaderboards' ones: a game lost 12 to 21
		GoogleApiClient c = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
		c.connect();
		Games.Leaderboards.submitScoreImmediate(c, "partidas_jugadas", 1);
		Games.Leaderboards.submitScoreImmediate(c, "partidas_perdidas", 1);
		// (21 - 12) * 100 + 21 = 921, which the records screen is expected to show as 12 - 21 in
		// the online column of row 8.
		Games.Leaderboards.submitScoreImmediate(c, "peor_partida", (21 - 12) * 100 + 21);
		records1 r = Robolectric.buildActivity(records1.class).setup().get();
		idle(1);
		TableLayout t = (TableLayout) r.findViewById(R.id.tablaRecords);
		// The first value is the stored figure and the second the online one: 3 games here and 1
		// online.
		assertEquals("3 1", fila(t, 1));
		assertEquals("2 0", fila(t, 2));
		assertEquals("1 1", fila(t, 3));
		assertEquals("21 - 10 —", fila(t, 7));
		assertEquals("— 12 - 21", fila(t, 8));
		// With no figure on either side, both cells show a dash.
		assertEquals("— —", fila(t, 9));
	}

	/**
	 * Joins the text of cells 1 and 2 with a space; row indexes count from 0.
	 */
	static String fila(TableLayout t, int i) {
		TableRow f = (TableRow) t.getChildAt(i);
		return ((TextView) f.getChildAt(1)).getText() + " " + ((TextView) f.getChildAt(2)).getText();
	}
}
