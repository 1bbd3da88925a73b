package com.game.escoba;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.Collections;
import java.util.Arrays;
import java.util.Random;

/**
 * La partida de escoba contra la CPU, y el tapete sobre el que juega OnlineActivity. El jugador elige
 * cartas de la mesa y echa una carta de su mano (JugClick); la CPU contesta tras vel ms.
 */
public class Activity1 extends recordutils {

	// Jugada elegida por la CPU: carta de la mano (caro) y cartas de la mesa que se lleva (sel)
	static class ttirada {
		int caro;
		boolean[] sel = new boolean[20];
	}

	tcarta[] carta = new tcarta[40];    // Baraja en orden de reparto
	int ncartas;                         // Cartas que quedan por repartir
	tcarta[] cartasj = new tcarta[3];    // Mano del jugador
	tcarta[] cartaso = new tcarta[3];    // Mano del oponente
	tcarta[] cartasm = new tcarta[20];   // Mesa
	boolean[] select = new boolean[20];  // Cartas de la mesa elegidas
	int ncj, nco, ncmes;
	tcarta[] jugcar = new tcarta[40];    // Cartas ganadas por el jugador
	tcarta[] ordcar = new tcarta[40];    // Cartas ganadas por el oponente
	int nj, no;
	int gnj, gno;                        // Cartas ya dibujadas en los montones
	int[] jugesc = new int[20];          // Escobas: índice en el montón de la carta que la hizo
	int[] ordesc = new int[20];
	int nej, neo;
	boolean ordpri;                      // El oponente es mano
	boolean ordult;                      // El oponente se llevó cartas el último
	boolean finmano, pausado, demostracion, cargar;
	int npartidas;                       // Manos puntuadas en esta partida
	int[] puntuacionjug = new int[20];   // Puntuación de la partida tras cada mano
	int[] puntuacionord = new int[20];
	int sumjug, sumord, fsumjug, fsumord;
	String msgonline = "";
	String GanaOp, Empate;
	ttirada tirada = new ttirada();

	// Opciones
	int vel, modoint, cdorso, ctapete, mosncartas;
	String tcartaop, rcarta;
	boolean mospar, mospun, sonido, nofiligrana;
	boolean pescmesa, pdescmesa, psetenta;   // Reglas personalizadas

	// Recuento de los montones (initcarpun): escobas, cartas, oros, siete de velo, sietes, primera
	int[] cuentaj = new int[6], cuentao = new int[6];
	// Puntos que dan hasta ahora: escobas, cartas, oros, siete de velo, sietes o setenta
	int[] puntj = new int[5], punto = new int[5];
	int totj, toto;

	Menu omenu;
	ImageView[] Icartaso = new ImageView[3];
	ImageView[] Icartasj = new ImageView[3];
	ImageView[] Icartasm = new ImageView[20];
	ImageView marjugIv, marordIv;
	Canvas marjugCan, marordCan;
	Handler HandlerOrd = new Handler();
	int anchoc, altoc, margen;
	SoundPool soundPool;
	SparseIntArray sonidos = new SparseIntArray();
	Random random = new Random();

	int Width() {
		int w = getIntent().getIntExtra("Width", 0);
		return w > 0 ? w : getResources().getDisplayMetrics().widthPixels;
	}

	int Height() {
		int h = getIntent().getIntExtra("Height", 0);
		return h > 0 ? h : getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juego);
		cargar = getIntent().getBooleanExtra("Cargar", false);
		demostracion = getIntent().getBooleanExtra("Demo", false);
		for (int i = 0; i < 40; i++) {
			carta[i] = new tcarta(i % 10 + 1, i / 10 + 1);
			jugcar[i] = new tcarta(0, 0);
			ordcar[i] = new tcarta(0, 0);
		}
		for (int i = 0; i < 20; i++) cartasm[i] = new tcarta(0, 0);
		for (int i = 0; i < 3; i++) {
			cartasj[i] = new tcarta(0, 0);
			cartaso[i] = new tcarta(0, 0);
		}
		GanaOp = getString(R.string.ganacpu);
		Empate = getString(R.string.empate);
		leeopciones();
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addApi(Games.API).addScope(Games.SCOPE_GAMES)
				.build();
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		for (int id : new int[]{R.raw.baza, R.raw.echar, R.raw.escoba, R.raw.sietev, R.raw.ultimas})
			sonidos.put(id, soundPool.load(this, id, 1));
		montatapete();

		if (online) return;
		SharedPreferences settings = getSharedPreferences("Escoba", Context.MODE_PRIVATE);
		// Una partida grabada desde el menú, o la que quedó sin terminar (MainActivity la ofrece)
		if (cargar) cargapartida(prefijo());
		else if (!demostracion && settings.getInt("Rootncartas", 0) != 0 && !settings.getBoolean("Rootonline", false))
			cargapartida("Root");
		else nuevo(false);
		cargar = false;
		siguiente();
	}

	// Opciones de opciones1 y reglas de personalizar; las reglas solo valen contra la CPU
	void leeopciones() {
		SharedPreferences settings = getSharedPreferences("Escoba", Context.MODE_PRIVATE);
		vel = settings.getInt("vel", 1500);
		tcartaop = settings.getString("TCarta", "Auto");
		rcarta = settings.getString("CartasHD", "Auto");
		mosncartas = settings.getInt("mosncartas", 1);
		mospar = settings.getBoolean("mospar", true);
		mospun = settings.getBoolean("mospun", true);
		sonido = settings.getBoolean("sonido", true);
		modoint = settings.getInt("modoint", 2);
		ctapete = settings.getInt("ctapete", 0);
		cdorso = settings.getInt("cdorso", 0);
		nofiligrana = settings.getBoolean("nofiligrana", false);
		if (!online) {
			pungana = settings.getInt("PPungana", pungana);
			pescmesa = settings.getBoolean("Pescmesa", false);
			pdescmesa = settings.getBoolean("Pdescmesa", false);
			psetenta = settings.getBoolean("Psetenta", false);
		}
	}

	// Prefijo de la partida grabada según el modo, el mismo que lee MainActivity
	String prefijo() {
		return (scopa ? "Sc" : "") + (setenta ? "Set" : "");
	}

	// Coloca las cartas, los montones y el marcador según el tamaño de la pantalla y de las cartas
	void montatapete() {
		int W = Width(), H = Height();
		margen = Math.max(W, H) / 100 + 1;
		// Auto: tres cartas y un montón por fila, y cuatro filas de cartas de alto
		int auto = Math.min((W - 5 * margen) * 2 / 9, (H - 6 * margen) * 4 / 27);
		if (tcartaop.equals("Auto")) anchoc = auto;
		else if (tcartaop.equals("Original"))
			anchoc = BitmapFactory.decodeResource(getResources(), R.drawable.oros1).getWidth();
		else {
			try {
				anchoc = auto * Integer.parseInt(tcartaop) / 100;
			} catch (NumberFormatException e) {
				anchoc = auto;
			}
		}
		altoc = anchoc * 3 / 2;
		RelativeLayout tapete = (RelativeLayout) findViewById(R.id.LayoutP);
		int[] colores = {0xFF1B5E20, 0xFF0D47A1, 0xFF8E1B1B, 0xFF424242, 0xFF4E342E, 0xFF000000};
		tapete.setBackgroundColor(colores[ctapete >= 0 && ctapete < colores.length ? ctapete : 0]);
		findViewById(R.id.filigrana).setVisibility(nofiligrana ? View.GONE : View.VISIBLE);
		for (int i = 0; i < 3; i++) Icartaso[i] = nuevaimagen(tapete, "rival" + (i + 1), margen + i * (anchoc + margen), margen, anchoc, altoc);
		for (int i = 0; i < 3; i++) {
			final int car = i;
			Icartasj[i] = nuevaimagen(tapete, "mano" + (i + 1), margen + i * (anchoc + margen), H - altoc - margen, anchoc, altoc);
			Icartasj[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!pausado && !demostracion && car < ncj) JugClick(car);
				}
			});
		}
		for (int i = 0; i < 20; i++) {
			final int car = i;
			Icartasm[i] = nuevaimagen(tapete, "mesa" + (i + 1), 0, 0, anchoc, altoc);
			Icartasm[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!pausado && !demostracion && car < ncmes) {
						select[car] = !select[car];
						dcarmes();
					}
				}
			});
		}
		// Los montones: cabe una carta girada (escoba) a lo ancho
		Bitmap bm = Bitmap.createBitmap(altoc, altoc, Bitmap.Config.ARGB_8888);
		marordCan = new Canvas(bm);
		marordIv = nuevaimagen(tapete, "", W - altoc - margen, margen, altoc, altoc);
		marordIv.setImageBitmap(bm);
		bm = Bitmap.createBitmap(altoc, altoc, Bitmap.Config.ARGB_8888);
		marjugCan = new Canvas(bm);
		marjugIv = nuevaimagen(tapete, "", W - altoc - margen, H - altoc - margen, altoc, altoc);
		marjugIv.setImageBitmap(bm);
		// El marcador ocupa a la derecha el hueco entre las dos filas de cartas
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(W * 2 / 5, H - 2 * altoc - 4 * margen);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.topMargin = altoc + 2 * margen;
		findViewById(R.id.LayoutMarcador).setLayoutParams(lp);
		int tsize = Math.max(altoc / 9, 8);
		for (int id : new int[]{R.id.TV_NCartas, R.id.textViewMarc, R.id.textMano, R.id.textViewPartida, R.id.textPartida})
			((TextView) findViewById(id)).setTextSize(TypedValue.COMPLEX_UNIT_PX, tsize);
		for (int i = 1; i <= 12; i++) {
			((TextView) findViewById(getResources().getIdentifier("TV_PJug" + i, "id", getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX, tsize);
			((TextView) findViewById(getResources().getIdentifier("TV_POrd" + i, "id", getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX, tsize);
		}
		findViewById(R.id.imenu).getLayoutParams().width = altoc / 3;
		findViewById(R.id.imenu).getLayoutParams().height = altoc / 3;
		findViewById(R.id.imenu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
		// Tocar el tapete entre dos manos reparte la siguiente
		tapete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!pausado && entremanos()) nuevamano();
			}
		});
	}

	// Una carta del tapete; su id (rival1, mano1, mesa1...) la nombra
	ImageView nuevaimagen(RelativeLayout padre, String id, int x, int y, int w, int h) {
		ImageView iv = new ImageView(this);
		iv.setId(getResources().getIdentifier(id, "id", getPackageName()));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		lp.leftMargin = x;
		lp.topMargin = y;
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setPadding(2, 2, 2, 2);
		padre.addView(iv, lp);
		return iv;
	}

	// Imagen de una carta o de un dorso, con su nombre para la accesibilidad; con cartas de baja
	// calidad se cargan a mitad de resolución
	void ponimagen(ImageView iv, String nombre) {
		int id = getResources().getIdentifier(nombre, "drawable", getPackageName());
		iv.setContentDescription(nombre);
		if (rcarta.equals("LD")) {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inSampleSize = 2;
			iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), id, op));
		} else iv.setImageResource(id);
	}

	public void setBackgroundEmpty(ImageView iv) {
		iv.setBackgroundColor(Color.TRANSPARENT);
	}

	/** Nueva partida: puntuaciones a cero, baraja mezclada y primera mano repartida. */
	public void nuevo(boolean jugar) {
		npartidas = 0;
		Arrays.fill(puntuacionjug, 0);
		Arrays.fill(puntuacionord, 0);
		sumjug = sumord = fsumjug = fsumord = 0;
		finmano = false;
		msgonline = "";
		barajar();
		ordpri = random.nextBoolean();
		reparte();
		if (jugar) siguiente();
	}

	void barajar() {
		Collections.shuffle(Arrays.asList(carta), random);
		ncartas = 40;
	}

	// Las cartas de la mano anterior se recogen: la mano (ordpri) pasa al otro jugador; online al que toca
	void nuevamano() {
		ordpri = !online && !ordpri;
		reparte();
		if (!online) siguiente();
	}

	// Reparte una mano de la baraja entera: cuatro a la mesa y tres a cada uno
	void reparte() {
		nj = no = nej = neo = gnj = gno = 0;
		ncmes = ncj = nco = 0;
		Arrays.fill(select, false);
		finmano = false;
		ordult = false;
		for (int i = 0; i < 4; i++) cartasm[ncmes++] = carta[40 - ncartas--];
		repartetres();
		// Regla personalizada: el que reparte hace escoba si la mesa suma 15, dos si suma 30
		int suma = 0;
		for (int i = 0; i < 4; i++) suma += cartasm[i].valor;
		int escobas = (suma == 15 && pescmesa) ? 1 : (suma == 30 && pdescmesa) ? 2 : 0;
		if (escobas > 0) {
			boolean jug = ordpri;   // reparte el que no es mano
			for (int i = 0; i < 4; i++) gana(jug, cartasm[i]);
			ncmes = 0;
			for (int i = 0; i < escobas; i++) {
				if (jug) jugesc[nej++] = nj - 1 - i;
				else ordesc[neo++] = no - 1 - i;
			}
			ordult = !jug;
			psonido(R.raw.escoba);
		}
		marjugCan.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
		marordCan.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
		redibuja();
	}

	void repartetres() {
		for (int i = 0; i < 3; i++) {
			cartasj[ncj++] = carta[40 - ncartas--];
			cartaso[nco++] = carta[40 - ncartas--];
		}
	}

	boolean entremanos() {
		return ncj == 0 && nco == 0 && ncmes == 0 && ncartas == 40;
	}

	// Le toca a la CPU: en cada reparto empieza el que es mano y luego se alternan
	boolean turnoord() {
		return ncj == nco ? ordpri : nco > ncj;
	}

	// Tras cada jugada sin conexión: se puntúa la mano acabada, juega la CPU o espera al jugador
	void siguiente() {
		if (finmano) finalmano();
		else if (entremanos()) {
			pausado = false;
			if (demostracion) HandlerOrd.postDelayed(new Runnable() {
				public void run() {
					nuevamano();
				}
			}, 3L * vel);
		} else if (turnoord()) {
			pausado = true;
			HandlerOrd.postDelayed(new Runnable() {
				public void run() {
					muestraord();
				}
			}, vel);
		} else if (demostracion) {
			pausado = true;
			HandlerOrd.postDelayed(new Runnable() {
				public void run() {
					tirada = elige(true);
					System.arraycopy(tirada.sel, 0, select, 0, 20);
					JugClick(tirada.caro);
				}
			}, vel);
		} else pausado = false;
	}

	// La CPU enseña su carta boca arriba, marcadas las que se lleva, y la echa tras vel ms
	void muestraord() {
		tirada = elige(false);
		ponimagen(Icartaso[tirada.caro], cartaso[tirada.caro].getbitmapname());
		boolean lleva = false;
		for (int i = 0; i < ncmes; i++) {
			select[i] = tirada.sel[i];
			lleva |= select[i];
		}
		if (lleva) Icartaso[tirada.caro].setBackgroundColor(Color.BLUE);
		dcarmes();
		HandlerOrd.postDelayed(new Runnable() {
			public void run() {
				setBackgroundEmpty(Icartaso[tirada.caro]);
				echa(false, tirada.caro);
				redibuja();
				siguiente();
			}
		}, vel);
	}

	boolean capturaok(tcarta c, int suma) {
		return scopa ? suma == c.valor : suma + c.valor == 15;
	}

	/**
	 * El jugador echa la carta car2 de su mano con las cartas elegidas de la mesa. Una jugada que no
	 * suma 15 (en scopa, el valor de la carta) se rechaza sin cambiar nada.
	 */
	public boolean JugClick(int car2) {
		int suma = 0;
		boolean lleva = false;
		for (int i = 0; i < ncmes; i++)
			if (select[i]) {
				suma += cartasm[i].valor;
				lleva = true;
			}
		if (car2 < 0 || car2 >= ncj) return false;
		if (lleva && !capturaok(cartasj[car2], suma)) {
			Toast.makeText(this, getString(scopa ? R.string.nosumasc : R.string.nosuma), Toast.LENGTH_SHORT).show();
			return false;
		}
		echa(true, car2);
		redibuja();
		if (!online) siguiente();
		return true;
	}

	// Echa una carta de la mano con las cartas elegidas de la mesa: se las lleva o la deja en la mesa
	void echa(boolean jug, int car) {
		tcarta c;
		if (jug) {
			c = cartasj[car];
			for (int i = car; i < ncj - 1; i++) cartasj[i] = cartasj[i + 1];
			ncj--;
		} else {
			c = cartaso[car];
			for (int i = car; i < nco - 1; i++) cartaso[i] = cartaso[i + 1];
			nco--;
		}
		int quedan = 0;
		boolean lleva = false, velo = c.palo == 1 && c.valor == 7;
		for (int i = 0; i < ncmes; i++) {
			if (select[i]) {
				lleva = true;
				velo |= cartasm[i].palo == 1 && cartasm[i].valor == 7;
				gana(jug, cartasm[i]);
			} else cartasm[quedan++] = cartasm[i];
		}
		Arrays.fill(select, false);
		if (lleva) {
			gana(jug, c);
			ncmes = quedan;
			ordult = !jug;
			if (ncmes == 0) {
				if (jug) jugesc[nej++] = nj - 1;
				else ordesc[neo++] = no - 1;
				Toast.makeText(this, getString(R.string.escoba), Toast.LENGTH_SHORT).show();
				psonido(R.raw.escoba);
			} else psonido(velo ? R.raw.sietev : R.raw.baza);
		} else {
			cartasm[ncmes++] = c;
			psonido(R.raw.echar);
		}
		if (ncj == 0 && nco == 0) {
			if (ncartas > 0) {
				repartetres();
				if (ncartas == 0) {
					msgonline = getString(R.string.ultimas);
					Toast.makeText(this, msgonline, Toast.LENGTH_SHORT).show();
					psonido(R.raw.ultimas);
				}
			} else {
				// Fin de la mano: la mesa es para el último que se llevó cartas
				for (int i = 0; i < ncmes; i++) gana(!ordult, cartasm[i]);
				ncmes = 0;
				finmano = true;
			}
		}
	}

	void gana(boolean jug, tcarta c) {
		if (jug) jugcar[nj++] = c;
		else ordcar[no++] = c;
	}

	/**
	 * Jugada de la CPU (jug: la del jugador en la demostración) según modoint: 0 cualquier jugada
	 * válida, 1 la que más cartas lleva, 2 la que más vale sin dejar escoba al rival.
	 */
	ttirada elige(boolean jug) {
		tcarta[] mano = jug ? cartasj : cartaso;
		int n = jug ? ncj : nco;
		int mesa = 0;
		for (int i = 0; i < ncmes; i++) mesa += cartasm[i].valor;
		ttirada mejor = new ttirada();
		double mejorv = -1e9;
		for (int c = 0; c < n; c++) {
			boolean[] sel = new boolean[20];
			double[] v = {-1e9};
			ttirada t = new ttirada();
			t.caro = c;
			buscacaptura(mano[c], 0, 0, sel, t, v, mesa);
			// Dejar la carta en la mesa
			double vd = modoint == 0 ? random.nextDouble() : -mano[c].valor / 100.0;
			if (modoint == 2) vd -= valorcartas(new tcarta[]{mano[c]}, 1) + (escobable(mesa + mano[c].valor) ? 5 : 0);
			if (vd > v[0]) {
				v[0] = vd;
				t.sel = new boolean[20];
			}
			if (v[0] > mejorv) {
				mejorv = v[0];
				mejor = t;
			}
		}
		return mejor;
	}

	// Recorre los subconjuntos de la mesa desde i; guarda en t la mejor captura con la carta c
	void buscacaptura(tcarta c, int i, int suma, boolean[] sel, ttirada t, double[] v, int mesa) {
		if (suma > 15) return;
		if (suma > 0 && capturaok(c, suma)) {
			tcarta[] llevadas = new tcarta[21];
			int n = 0, resto = mesa - suma;
			for (int k = 0; k < ncmes; k++) if (sel[k]) llevadas[n++] = cartasm[k];
			llevadas[n++] = c;
			boolean escoba = n - 1 == ncmes;
			double val;
			if (modoint == 0) val = 10 + random.nextDouble();
			else if (modoint == 1) val = 10 + n + (escoba ? 10 : 0);
			else val = 10 + n + valorcartas(llevadas, n) + (escoba ? 20 : 0) - (!escoba && escobable(resto) ? 5 : 0);
			if (val > v[0]) {
				v[0] = val;
				t.sel = sel.clone();
			}
		}
		for (int k = i; k < ncmes; k++) {
			sel[k] = true;
			buscacaptura(c, k + 1, suma + cartasm[k].valor, sel, t, v, mesa);
			sel[k] = false;
		}
	}

	// Lo que valen las cartas para la cuenta: oros, sietes y sobre todo el siete de velo
	double valorcartas(tcarta[] cs, int n) {
		double v = 0;
		for (int i = 0; i < n; i++) {
			if (cs[i].palo == 1) v += 1;
			if (cs[i].valor == 7) v += (setenta || psetenta) ? 1.5 : 2;
			if (cs[i].palo == 1 && cs[i].valor == 7) v += 4;
		}
		return v;
	}

	// Con esta suma en la mesa el rival puede hacer escoba con una sola carta
	boolean escobable(int suma) {
		return scopa ? suma >= 1 && suma <= 10 : suma >= 5 && suma <= 14;
	}

	/** Cuenta los montones y los puntos que dan hasta ahora. */
	public void initcarpun() {
		cuenta(jugcar, nj, nej, cuentaj);
		cuenta(ordcar, no, neo, cuentao);
		for (int k = 0; k < 4; k++) {
			// Escobas y siete de velo puntúan siempre; cartas, oros y sietes al pasar de la mitad
			int mitad = k == 1 ? 20 : 5;
			puntj[k] = (k == 0 || k == 3) ? cuentaj[k] : (cuentaj[k] > mitad ? 1 : 0);
			punto[k] = (k == 0 || k == 3) ? cuentao[k] : (cuentao[k] > mitad ? 1 : 0);
		}
		if (setenta || psetenta) {
			puntj[4] = cuentaj[5] > cuentao[5] ? 1 : 0;
			punto[4] = cuentao[5] > cuentaj[5] ? 1 : 0;
		} else {
			puntj[4] = cuentaj[4] > 2 ? 1 : 0;
			punto[4] = cuentao[4] > 2 ? 1 : 0;
		}
		totj = toto = 0;
		for (int k = 0; k < 5; k++) {
			totj += puntj[k];
			toto += punto[k];
		}
	}

	void cuenta(tcarta[] monton, int n, int nesc, int[] c) {
		int[] mejor = new int[5];
		Arrays.fill(c, 0);
		c[0] = nesc;
		c[1] = n;
		for (int i = 0; i < n; i++) {
			if (monton[i].palo == 1) c[2]++;
			if (monton[i].valor == 7) {
				c[4]++;
				if (monton[i].palo == 1) c[3] = 1;
			}
			mejor[monton[i].palo] = Math.max(mejor[monton[i].palo], tcarta.PRIMERA[monton[i].valor]);
		}
		for (int p = 1; p <= 4; p++) c[5] += mejor[p];
	}

	/** Rellena y enseña la tabla de la mano (la oculta con show a false). */
	public void puntos(boolean show) {
		TableLayout t = (TableLayout) findViewById(R.id.tableMarc);
		t.removeAllViews();
		String[] conceptos = getResources().getStringArray(R.array.conceptos);
		fila(t, "", getString(R.string.tu), getString(online ? R.string.rival : R.string.cpu));
		for (int k = 0; k < 5; k++) {
			// La quinta fila es la de los sietes o, con setenta, la de la primera
			int c = k == 4 && (setenta || psetenta) ? 5 : k;
			fila(t, conceptos[c], puntj[k] + " (" + cuentaj[c] + ")", punto[k] + " (" + cuentao[c] + ")");
		}
		((TextView) findViewById(R.id.textMano)).setText(getString(R.string.marcador, conceptos[6], totj, toto, ""));
		int vis = show ? View.VISIBLE : View.GONE;
		t.setVisibility(vis);
		findViewById(R.id.textViewMarc).setVisibility(vis);
		findViewById(R.id.textMano).setVisibility(vis);
	}

	void fila(TableLayout t, String... textos) {
		TableRow fila = new TableRow(this);
		for (String s : textos) {
			TextView tv = new TextView(this);
			tv.setText(s);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(altoc / 9, 8));
			tv.setPadding(0, 0, margen, 0);
			fila.addView(tv);
		}
		t.addView(fila);
	}

	/** Rellena y enseña la tabla de la partida: la puntuación tras cada mano, las doce últimas. */
	public void partida(boolean show) {
		int desde = Math.max(0, npartidas - 12);
		for (int i = 1; i <= 12; i++) {
			int k = desde + i - 1;
			((TextView) findViewById(getResources().getIdentifier("TV_PJug" + i, "id", getPackageName())))
					.setText(k < npartidas ? Integer.toString(puntuacionjug[k]) : "");
			((TextView) findViewById(getResources().getIdentifier("TV_POrd" + i, "id", getPackageName())))
					.setText(k < npartidas ? Integer.toString(puntuacionord[k]) : "");
		}
		((TextView) findViewById(R.id.textViewPartida)).setText(getString(R.string.partida, pungana));
		((TextView) findViewById(R.id.textPartida)).setText(getString(R.string.marcador, getString(R.string.tu),
				npartidas > 0 ? puntuacionjug[npartidas - 1] : 0, npartidas > 0 ? puntuacionord[npartidas - 1] : 0,
				getString(online ? R.string.rival : R.string.cpu)));
		int vis = show ? View.VISIBLE : View.GONE;
		findViewById(R.id.tablePartida).setVisibility(vis);
		findViewById(R.id.textViewPartida).setVisibility(vis);
		findViewById(R.id.textPartida).setVisibility(vis);
	}

	/** Cartas que quedan: nada, los repartos que faltan o las cartas del mazo, según mosncartas. */
	public void dncartas() {
		TextView tv = (TextView) findViewById(R.id.TV_NCartas);
		tv.setVisibility(mosncartas == 0 ? View.GONE : View.VISIBLE);
		int n = ncartas == 40 ? 0 : ncartas;
		tv.setText(mosncartas == 1 ? getString(R.string.quedanrep, n / 6) : getString(R.string.quedancartas, n));
	}

	public void dcarjug() {
		for (int i = 0; i < 3; i++) {
			Icartasj[i].setVisibility(i < ncj ? View.VISIBLE : View.INVISIBLE);
			if (i < ncj) ponimagen(Icartasj[i], cartasj[i].getbitmapname());
		}
	}

	public void dcarord() {
		for (int i = 0; i < 3; i++) {
			Icartaso[i].setVisibility(i < nco ? View.VISIBLE : View.INVISIBLE);
			if (i < nco) ponimagen(Icartaso[i], demostracion ? cartaso[i].getbitmapname() : "dorso" + cdorso);
		}
	}

	// La mesa a la izquierda del marcador, en filas que se solapan si no caben
	public void dcarmes() {
		int x0 = margen, y0 = altoc + 2 * margen;
		int ancho = Width() * 3 / 5 - 2 * margen, alto = Height() - 2 * altoc - 4 * margen;
		int cols = Math.max(1, (ancho + margen) / (anchoc + margen));
		int filas = (ncmes + cols - 1) / cols;
		int paso = filas > 1 ? Math.min(altoc + margen, (alto - altoc) / (filas - 1)) : 0;
		for (int i = 0; i < 20; i++) {
			if (i < ncmes) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) Icartasm[i].getLayoutParams();
				lp.leftMargin = x0 + (i % cols) * (anchoc + margen);
				lp.topMargin = y0 + (i / cols) * paso;
				Icartasm[i].setLayoutParams(lp);
				ponimagen(Icartasm[i], cartasm[i].getbitmapname());
				if (select[i]) Icartasm[i].setBackgroundColor(Color.YELLOW);
				else setBackgroundEmpty(Icartasm[i]);
				Icartasm[i].setVisibility(View.VISIBLE);
			} else Icartasm[i].setVisibility(View.GONE);
		}
	}

	public void dmonj() {
		dmonton(marjugCan, jugcar, gnj, nj, jugesc, nej);
		marjugIv.invalidate();
	}

	public void dmono() {
		dmonton(marordCan, ordcar, gno, no, ordesc, neo);
		marordIv.invalidate();
	}

	// Dibuja sobre el montón las cartas desde hasta n; las que hicieron escoba, giradas
	void dmonton(Canvas can, tcarta[] monton, int desde, int n, int[] esc, int nesc) {
		for (int i = desde; i < n; i++) {
			boolean escoba = false;
			for (int k = 0; k < nesc; k++) escoba |= esc[k] == i;
			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					getResources().getIdentifier(monton[i].getbitmapname(), "drawable", getPackageName()));
			int x = (altoc - anchoc) / 2;
			can.save();
			if (escoba) can.rotate(90, altoc / 2f, altoc / 2f);
			can.drawBitmap(bm, null, new Rect(x, 0, x + anchoc, altoc), null);
			can.restore();
		}
	}

	void redibuja() {
		dcarjug();
		dcarord();
		dcarmes();
		dncartas();
		dmonj();
		dmono();
		gnj = nj;
		gno = no;
		initcarpun();
		puntos(mospun);
		partida(mospar);
	}

	public void psonido(int rawId) {
		if (sonido) soundPool.play(sonidos.get(rawId), 1, 1, 0, 0, 1);
	}

	/**
	 * Puntúa la mano acabada y la suma a la partida; actualiza los records de manos. La mano queda en
	 * el tapete y la baraja se recoge y se mezcla para la siguiente.
	 */
	public String ganmano() {
		initcarpun();
		sumjug = fsumjug = totj;
		sumord = fsumord = toto;
		int pj = npartidas > 0 ? puntuacionjug[npartidas - 1] : 0;
		int po = npartidas > 0 ? puntuacionord[npartidas - 1] : 0;
		if (npartidas == puntuacionjug.length) {
			// Solo caben 20 manos: se olvida la más antigua
			System.arraycopy(puntuacionjug, 1, puntuacionjug, 0, npartidas - 1);
			System.arraycopy(puntuacionord, 1, puntuacionord, 0, npartidas - 1);
			npartidas--;
		}
		puntuacionjug[npartidas] = pj + sumjug;
		puntuacionord[npartidas] = po + sumord;
		npartidas++;
		barajar();
		if (!demostracion) {
			if (online) {
				onman++;
				if (sumjug > sumord) omangan++;
				else if (sumord > sumjug) omanper++;
				if (mejormano(omejmanjug, omejmanord)) {
					omejmanjug = sumjug;
					omejmanord = sumord;
				}
				if (peormano(opermanjug, opermanord)) {
					opermanjug = sumjug;
					opermanord = sumord;
				}
			} else {
				nman++;
				pnman++;
				if (sumjug > sumord) {
					mangan++;
					pmangan++;
				} else if (sumord > sumjug) {
					manper++;
					pmanper++;
				}
				if (mejormano(mejmanjug, mejmanord)) {
					mejmanjug = sumjug;
					mejmanord = sumord;
				}
				if (mejormano(pmejmanjug, pmejmanord)) {
					pmejmanjug = sumjug;
					pmejmanord = sumord;
				}
				if (peormano(permanjug, permanord)) {
					permanjug = sumjug;
					permanord = sumord;
				}
				if (peormano(ppermanjug, ppermanord)) {
					ppermanjug = sumjug;
					ppermanord = sumord;
				}
			}
			guardrecords();
		}
		if (sumjug > sumord) return getString(R.string.ganasmano, sumjug, sumord);
		if (sumord > sumjug) return getString(R.string.pierdesmano, sumjug, sumord);
		return Empate + " " + sumjug + " - " + sumord;
	}

	// El mismo orden que recordutils: más puntos propios y, a igualdad, menos del rival
	boolean mejormano(int jug, int ord) {
		return sumjug > jug || (sumjug == jug && sumord < ord);
	}

	boolean peormano(int jug, int ord) {
		return sumord > ord || (sumord == ord && sumjug < jug);
	}

	// Mejor partida: más diferencia y, a igualdad, más puntos propios; la peor al revés
	boolean mejorpartida(int pj, int po, int jug, int ord) {
		return pj - po > jug - ord || (pj - po == jug - ord && pj > jug);
	}

	// Fin de la mano sin conexión: el mensaje, el marcador y la partida acabada o la mano siguiente
	void finalmano() {
		String msg = ganmano();
		finmano = false;
		redibuja();
		int pj = puntuacionjug[npartidas - 1], po = puntuacionord[npartidas - 1];
		if ((pj >= pungana || po >= pungana) && pj != po) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			ganpar(!demostracion);
		} else {
			Toast.makeText(this, msg + ". " + getString(R.string.tocar), Toast.LENGTH_LONG).show();
			siguiente();
		}
	}

	/** La partida ha terminado: dice quién gana y, con suma, cuenta la partida en los records. */
	public void ganpar(boolean suma) {
		int pj = puntuacionjug[npartidas - 1], po = puntuacionord[npartidas - 1];
		pausado = true;
		if (suma) {
			if (online) {
				onpar++;
				if (pj > po) opargan++;
				else oparper++;
				if (mejorpartida(pj, po, omejparjug, omejparord)) {
					omejparjug = pj;
					omejparord = po;
				}
				if (mejorpartida(po, pj, operparord, operparjug)) {
					operparjug = pj;
					operparord = po;
				}
			} else {
				npar++;
				pnpar++;
				if (pj > po) {
					pargan++;
					ppargan++;
				} else {
					parper++;
					pparper++;
				}
				if (mejorpartida(pj, po, mejparjug, mejparord)) {
					mejparjug = pj;
					mejparord = po;
				}
				if (mejorpartida(pj, po, pmejparjug, pmejparord)) {
					pmejparjug = pj;
					pmejparord = po;
				}
				if (mejorpartida(po, pj, perparord, perparjug)) {
					perparjug = pj;
					perparord = po;
				}
				if (mejorpartida(po, pj, pperparord, pperparjug)) {
					pperparjug = pj;
					pperparord = po;
				}
			}
			guardrecords();
		}
		borraroot();
		new AlertDialog.Builder(this).setMessage(pj > po ? getString(R.string.ganas) : GanaOp)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (!online) finish();
					}
				}).show();
	}

	/** El jugador quiere dejar la partida: se olvida la partida sin terminar y se vuelve al menú. */
	public void onCancelar() {
		borraroot();
		finish();
	}

	@Override
	public void onBackPressed() {
		// Sin partida en el tapete (online, antes de abrir una) se sale sin más
		if (findViewById(R.id.LayoutP).getVisibility() == View.VISIBLE) onCancelar();
		else super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.juego, menu);
		omenu = menu;
		menu.findItem(R.id.grabar).setVisible(!online);
		menu.findItem(R.id.cancelar).setVisible(findViewById(R.id.LayoutP).getVisibility() == View.VISIBLE);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.grabar) {
			guardar(prefijo());
			Toast.makeText(this, getString(R.string.grabada), Toast.LENGTH_SHORT).show();
			return true;
		}
		if (item.getItemId() == R.id.cancelar) {
			onCancelar();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Una partida a medias se guarda bajo Root para que MainActivity ofrezca continuarla
		if (!isFinishing() && !demostracion) {
			guardar("Root");
			getSharedPreferences("Escoba", Context.MODE_PRIVATE).edit().putBoolean("Rootonline", online).commit();
		}
	}

	void borraroot() {
		getSharedPreferences("Escoba", Context.MODE_PRIVATE).edit().putInt("Rootncartas", 0).commit();
	}

	void guardar(String pre) {
		SharedPreferences.Editor editor = getSharedPreferences("Escoba", Context.MODE_PRIVATE).edit();
		// Una más que las cartas por repartir: MainActivity lee 0 como ninguna partida, y en el último
		// reparto no queda ninguna
		editor.putInt(pre + "ncartas", ncartas + 1);
		editor.putString(pre + "carta", cartas(carta, 40));
		editor.putString(pre + "cartasj", cartas(cartasj, ncj));
		editor.putString(pre + "cartaso", cartas(cartaso, nco));
		editor.putString(pre + "cartasm", cartas(cartasm, ncmes));
		editor.putString(pre + "jugcar", cartas(jugcar, nj));
		editor.putString(pre + "ordcar", cartas(ordcar, no));
		editor.putString(pre + "jugesc", enteros(jugesc, nej));
		editor.putString(pre + "ordesc", enteros(ordesc, neo));
		editor.putString(pre + "puntuacionjug", enteros(puntuacionjug, npartidas));
		editor.putString(pre + "puntuacionord", enteros(puntuacionord, npartidas));
		editor.putBoolean(pre + "ordpri", ordpri);
		editor.putBoolean(pre + "ordult", ordult);
		editor.commit();
	}

	void cargapartida(String pre) {
		SharedPreferences settings = getSharedPreferences("Escoba", Context.MODE_PRIVATE);
		ncartas = settings.getInt(pre + "ncartas", 1) - 1;
		leecartas(settings.getString(pre + "carta", ""), carta);
		ncj = leecartas(settings.getString(pre + "cartasj", ""), cartasj);
		nco = leecartas(settings.getString(pre + "cartaso", ""), cartaso);
		ncmes = leecartas(settings.getString(pre + "cartasm", ""), cartasm);
		nj = leecartas(settings.getString(pre + "jugcar", ""), jugcar);
		no = leecartas(settings.getString(pre + "ordcar", ""), ordcar);
		nej = leeenteros(settings.getString(pre + "jugesc", ""), jugesc);
		neo = leeenteros(settings.getString(pre + "ordesc", ""), ordesc);
		npartidas = leeenteros(settings.getString(pre + "puntuacionjug", ""), puntuacionjug);
		leeenteros(settings.getString(pre + "puntuacionord", ""), puntuacionord);
		ordpri = settings.getBoolean(pre + "ordpri", false);
		ordult = settings.getBoolean(pre + "ordult", false);
		Arrays.fill(select, false);
		finmano = false;
		gnj = gno = 0;
		redibuja();
	}

	// Una carta se guarda como palo * 100 + valor
	String cartas(tcarta[] cs, int n) {
		int[] v = new int[n];
		for (int i = 0; i < n; i++) v[i] = cs[i].palo * 100 + cs[i].valor;
		return enteros(v, n);
	}

	int leecartas(String s, tcarta[] cs) {
		int[] v = new int[cs.length];
		int n = leeenteros(s, v);
		for (int i = 0; i < n; i++) cs[i] = new tcarta(v[i] % 100, v[i] / 100);
		return n;
	}

	String enteros(int[] v, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(i > 0 ? "," : "").append(v[i]);
		return sb.toString();
	}

	int leeenteros(String s, int[] v) {
		if (s.isEmpty()) return 0;
		String[] partes = s.split(",");
		for (int i = 0; i < partes.length; i++) v[i] = Integer.parseInt(partes[i]);
		return partes.length;
	}
}
