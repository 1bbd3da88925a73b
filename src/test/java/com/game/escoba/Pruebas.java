package com.game.escoba;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

/** What the tests share: the fake clock, a move chosen as the CPU would, cards by name. */
class Pruebas {
	// The fake clock moves a millisecond at a time, so that what a task posts with a delay runs too
	static void idle(long ms) {
		for (long i = 0; i < ms; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
	}

	// The player on turn picks table cards and plays a card, tapping them
	static void juega(Activity1 a) {
		Activity1.ttirada t = a.elige(true);
		for (int i = 0; i < a.ncmes; i++) if (t.sel[i]) a.Icartasm[i].performClick();
		a.Icartasj[t.caro].performClick();
	}

	// Cards by drawable name, such as "oros7 copas10"
	static int pon(tcarta[] destino, String nombres) {
		if (nombres.isEmpty()) return 0;
		String[] n = nombres.split(" ");
		for (int i = 0; i < n.length; i++) {
			String palo = n[i].replaceAll("[0-9]", "");
			destino[i] = new tcarta(Integer.parseInt(n[i].substring(palo.length())),
					java.util.Arrays.asList(tcarta.PALOS).indexOf(palo) + 1);
		}
		return n.length;
	}

	static String nombres(tcarta[] cs, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(i > 0 ? " " : "").append(cs[i].getbitmapname());
		return sb.toString();
	}
}
