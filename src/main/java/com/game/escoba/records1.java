/*
 * Shows a table of game records, with one column for games against the CPU and one for online
 * games. Every figure comes from fields inherited from recordutils. onCreate builds a Google Play
 * Games client whose connection callbacks go to this activity. onStart draws the table once. It is
 * drawn again when the superclass's actualizacpu or initonl leaves its counter at 10. Each draw
 * rebuilds every row, so it can be called any number of times.
 */
package com.game.escoba;

import android.os.Bundle;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.PlusOneButton;

/**
 * Pantalla de records del modo de juego actual, contra la CPU y online. Se enseñan al empezar y otra
 * vez cuando recordutils ha mezclado los de los marcadores de Google Play.
 */
public class records1 extends recordutils {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.records);
		// The client is only built here, with the Games API and its scope, and this activity
		// receives its connection callbacks.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addApi(Games.API).addScope(Games.SCOPE_GAMES)
				.build();
		mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
	}

	@Override
	public void onStart() {
		super.onStart();
		muestra();
	}

	@Override
	public void actualizacpu() {
		super.actualizacpu();
		// The superclass runs its own update first; the table is redrawn only when that update
		// leaves initcpu at 10.
		if (initcpu == 10) muestra();
	}

	@Override
	public void initonl() {
		super.initonl();
		if (initonl == 10) muestra();
	}

	void muestra() {
		TableLayout t = (TableLayout) findViewById(R.id.tablaRecords);
		// Clearing the table first lets muestra run again without stacking a second copy of every
		// row.
		t.removeAllViews();
		// The header row has an empty first cell, so the CPU and online labels sit above their
		// value columns.
		fila(t, "", getString(R.string.rcpu), getString(R.string.ronline));
		fila(t, getString(R.string.rjugadas), "" + npar, "" + onpar);
		fila(t, getString(R.string.rganadas), "" + pargan, "" + opargan);
		fila(t, getString(R.string.rperdidas), "" + parper, "" + oparper);
		fila(t, getString(R.string.rmjugadas), "" + nman, "" + onman);
		fila(t, getString(R.string.rmganadas), "" + mangan, "" + omangan);
		fila(t, getString(R.string.rmperdidas), "" + manper, "" + omanper);
		// 0 a 50 en los mejores y 50 a 0 en los peores son las marcas de "sin record"
		fila(t, getString(R.string.rmejpar), resultado(mejparjug, mejparord, 0, 50), resultado(omejparjug, omejparord, 0, 50));
		fila(t, getString(R.string.rperpar), resultado(perparjug, perparord, 50, 0), resultado(operparjug, operparord, 50, 0));
		fila(t, getString(R.string.rmejman), resultado(mejmanjug, mejmanord, 0, 50), resultado(omejmanjug, omejmanord, 0, 50));
		fila(t, getString(R.string.rperman), resultado(permanjug, permanord, 50, 0), resultado(opermanjug, opermanord, 50, 0));
	}

	/**
	 * Shows sinrecord only when both numbers equal the empty marks. For a best result with marks 0
	 * and 50, the pair 0, 50 gives sinrecord and 5, 0 gives "5 - 0".
	 */
	String resultado(int jug, int ord, int vaciojug, int vacioord) {
		return (jug == vaciojug && ord == vacioord) ? getString(R.string.sinrecord) : jug + " - " + ord;
	}

	/**
	 * Adds one TextView per string, so each row has as many cells as arguments; the right padding
	 * of 16 keeps the columns apart.
	 */
	void fila(TableLayout t, String... textos) {
		TableRow fila = new TableRow(this);
		for (String s : textos) {
			TextView tv = new TextView(this);
			tv.setText(s);
			tv.setPadding(0, 4, 16, 4);
			fila.addView(tv);
		}
		t.addView(fila);
	}
}
