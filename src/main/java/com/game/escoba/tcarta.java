package com.game.escoba;

/**
 * Una carta de la baraja española. valor 1 a 7, sota 8, caballo 9 y rey 10; palo 1 oros, 2 copas,
 * 3 espadas y 4 bastos. 0/0 marca un hueco vacío.
 */
public class tcarta {
	int valor;
	int palo;

	static final String[] PALOS = {"oros", "copas", "espadas", "bastos"};
	// Valor de cada carta para la primera (setenta): el siete 21, el seis 18, el as 16, ... las figuras 10.
	static final int[] PRIMERA = {0, 16, 12, 13, 14, 15, 18, 21, 10, 10, 10};

	public tcarta(int val, int p) {
		valor = val;
		palo = p;
	}

	/** Nombre del drawable de la carta, por ejemplo "oros7" para el siete de velo. */
	public String getbitmapname() {
		return PALOS[palo - 1] + valor;
	}
}
