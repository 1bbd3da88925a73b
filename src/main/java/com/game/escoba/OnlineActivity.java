/*
 * Plays an online two-player turn-based match over Google Play Games. After sign-in through
 * GoogleApiClient, the player creates or opens a match. Each move snapshots local state into a
 * DataTurn, which persist turns into JSON bytes for takeTurn. Incoming data flows through
 * unpersist, updateMatch and setGameplayUI; these swap the two sides when it is this player's turn
 * and replay the opponent's last card from the pre-move p* snapshot. While the other side plays,
 * MyTimerTask reloads the match every ovel milliseconds, and the loading flag keeps polls, pushed
 * updates and loads from being handled twice.
 */
package com.game.escoba;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.google.android.gms.plus.PlusOneButton;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class OnlineActivity extends Activity1 implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, OnInvitationReceivedListener, OnTurnBasedMatchUpdateReceivedListener,
        View.OnClickListener{

    // Request codes for the UIs that we show with startActivityForResult:
    final static int RC_SELECT_PLAYERS = 10000;
    final static int RC_LOOK_AT_MATCHES = 10001;

	final static int TOAST_DELAY = Toast.LENGTH_SHORT;

	/**
	 * Request code passed to BaseGameUtils.resolveConnectionFailure; onActivityResult matches it
	 * to clear the resolving flags and to reconnect on RESULT_OK.
	 */
	private static final int RC_SIGN_IN = 9001;

    // This is the current match we're in; null if not loaded
    public TurnBasedMatch mMatch;

    // Datos del turno que se envía o se recibe
    public DataTurn mTurnData;

    /**
     * True while a match load is in flight; onCancelar also sets it when it stops polling.
     * MyTimerTask skips a poll while it is set, processResult(LoadMatchResult) acts only when it
     * is set, and pushed updates and update results are not applied while it is set. The blocks
     * that create a new polling Timer in JugClick, setGameplayUI, startMatch and updateMatch clear
     * it.
     */
    boolean loading = false;

    // Are we currently resolving a connection failure?
    private boolean mResolvingConnectionFailure = false;

    // Has the user clicked the sign-in button?
    private boolean mSignInClicked = false;

    // Set to true to automatically start the sign in flow when the Activity starts. Set to false to
    // require the user to click the button in order to sign in.
    private boolean mAutoStartSignInFlow = true;

	// Is it our turn?
    public boolean isDoingTurn = false;

	Timer timer;				   // Controla Timer
	MyTimerTask myTimerTask;	   // Controla myTimerTask
	/**
	 * Stays true across onPause, which only cancels and nulls the Timer, so onResume can tell that
	 * polling was on and rebuild it. Every other place that stops polling also clears this flag.
	 */
	boolean tscheluded=false;      // Indica si Timer está en marcha

	/**
	 * Kept so setViewVisibility can dismiss the last showWarning dialog when the client is not
	 * connected.
	 */
	private AlertDialog mAlertDialog; // Utilizado para dar información al usuario

	// Datos de juego online
	String bID;                     //Datos para cargar partida guardando Activity a Main
	/**
	 * True when bID came from the launching intent, false when it came from saved instance state.
	 * processResult(LoadMatchResult) passes it on as the cargada argument of updateMatch, and
	 * onConnected defers the load only in the intent case.
	 */
	boolean bcarga;                 //Datos para cargar partida guardando Activity a Main

	/**
	 * Result intent of the last onActivityResult, kept so verpartida and crearpartida can still
	 * read the chosen match or invitees when initonl runs them later.
	 */
	Intent wdata;

	int pnco; // valor de nco antes de echar carta
	int pncj; // valor de ncj antes de echar carta
	int pncmes; // valor de ncmes antes de echar carta

	/**
	 * Snapshots of hands and table taken at the start of JugClick, before the superclass applies
	 * the move; inicializa copies them into the turn so the receiver can replay the move. Their
	 * slots are filled with tcarta objects in onCreate.
	 */
	tcarta[] pcartaso=new tcarta[3];  // Cartas del oponente
	tcarta[] pcartasj=new tcarta[3];  // Cartas del jugador online
	tcarta[] pcartasm=new tcarta[20]; // Cartas de la mesa


	boolean[] pselect=new boolean[20];// Cartas seleccionadas

	// Clase para turno
	public static class DataTurn {
		/**
		 * Card pair used only inside the turn snapshot. It is a separate type from the tcarta of
		 * the activity's own arrays, so state crosses between them field by field in inicializa.
		 * setGameplayUI links each received pair back to the entry in carta with the same palo and
		 * valor. As a non-static inner class, each instance belongs to a DataTurn.
		 */
		public class tcarta{
			int valor;
			int palo;
			public tcarta(int val, int p){
				valor=val;
				palo=p;
			}
		}

		int[] puntuacionord=new int[20]; // Puntuación oponente por partida
		int[] puntuacionjug=new int[20]; // Puntuación jugador por partida
		int[] jugesc=new int[20]; // Jugador escobas
		int[] ordesc=new int[20]; // Oponente escobas
		int pjugesc[] = new int[20];
		int pordesc[] = new int[20];

		tcarta[] carta=new tcarta[40]; // Todas las cartas del juego
		tcarta[] jugcar=new tcarta[40];// Cartas ganadas por el jugador
		tcarta[] ordcar=new tcarta[40];// Cartas ganadas por el oponente

		tcarta[] cartasj=new tcarta[3];  // Cartas del jugador
		tcarta[] cartaso=new tcarta[3];  // Cartas del oponente
		tcarta[] cartasm=new tcarta[20]; // Cartas de la mesa
		boolean[] select=new boolean[20];// Cartas seleccionadas

		/**
		 * The p* arrays, together with pnco, pncj and pncmes, describe the sender's hands and
		 * table just before the card was played. car2 indexes pcartasj, and setGameplayUI uses
		 * these arrays to show the opponent's move before switching to the current state.
		 */
		tcarta[] pcartaso=new tcarta[3];  // Cartas del jugador online
		tcarta[] pcartasj=new tcarta[3];  // Cartas del oponente
		tcarta[] pcartasm=new tcarta[20]; // Cartas de la mesa
		boolean[] pselect=new boolean[20];// Cartas seleccionadas

		int fsumjug, fsumord; // Puntos ganados por el jugador y oponente
		int pncmes, pncj, pnco; // valor de ncmes y ncj antes de echar carta
		public boolean finmano;      // Fin de la mano
		/**
		 * Index into pcartasj of the card played this turn, or -1 when no card was played.
		 * startMatch and the end-of-hand pass both send -1, and unpersist accepts only values from
		 * -1 to 2.
		 */
		int car2;            // Carta seleccionada por el oponente online
		String msgonline;           // Mensaje a mostrar
		public boolean ordpri;      // el oponente empieza
		public boolean ordult;
		/**
		 * Copied from and back to tirada.caro by inicializa and setGameplayUI; it travels under
		 * the JSON key "tirada".
		 */
		int tiradacaro;
		public boolean pausado;     // el juego está en pausa

		public boolean demostracion;   // modo demostración (o entrenamiento)
		public int ncartas;     // número de cartas en la baraja
		public int ncmes;       // número de cartas en la mesa
		public int nco;         // número de cartas del oponente
		public int ncj;         // número de cartas del jugador
		public int no;          // número de cartas del oponente ganadas
		public int nj;          // número de cartas del jugador ganadas
		public int neo;         // número de escobas del oponente
		public int nej;         // número de escobas del jugador
		public int npartidas;   // número de partidas
		/**
		 * Format marker: persist always writes 1, the UTF-16 branch of unpersist leaves it at 0,
		 * and only the UTF-8 branch reads it. setGameplayUI shows a message other than the ultimas
		 * string only when this value is above 2.
		 */
		public int vonline;

		/**
		 * Fills every card slot of each array so that unpersist and inicializa can write valor and
		 * palo straight into existing objects; the select arrays start all false.
		 */
		public DataTurn() {
			for(int i=0;i<40;i++){
				carta[i] = new tcarta(0,0);
				jugcar[i] = new tcarta(0,0);
				ordcar[i] = new tcarta(0,0);
			}
			for(int i=0;i<20;i++){
				cartasm[i] = new tcarta(0,0);
				pcartasm[i] = new tcarta(0,0);
			}
			for(int i=0;i<3;i++){
				pcartaso[i] = new tcarta(0,0);
				pcartasj[i] = new tcarta(0,0);
				cartasj[i] = new tcarta(0,0);
				cartaso[i] = new tcarta(0,0);
			}
		}

		// Serializa los datos del turno a JSON codificado en UTF-16
		public byte[] persist() {
            // Only the used prefix of each array is written, with the index appended to the key;
            // for example, ncj = 2 yields cartasjvalor0, cartasjpalo0, cartasjvalor1 and
            // cartasjpalo1. The full 40-entry deck is always written. unpersist reads the same
            // keys bounded by the same counts, so a change to any key or count must be made in
            // both.
            org.json.JSONObject retVal = new org.json.JSONObject();

            try {
				retVal.put("fsumjug", fsumjug);
				retVal.put("fsumord", fsumord);
				retVal.put("finmano", finmano);
				retVal.put("pncmes", pncmes);
				retVal.put("pncj", pncj);
				retVal.put("pnco", pnco);
				retVal.put("car2", car2);
				// Only "ULTIMAS" is sent as it is; every other message, including an empty one, is
				// replaced by the fixed notice text. A receiver whose vonline is not above 2 does
				// not toast that notice.
				if (msgonline.equals("ULTIMAS")) {
					retVal.put("msgonline", msgonline);
				} else {
					retVal.put("msgonline", "ESCOBA: ES NECESARIO ACTUALIZAR LA APP. VISITA PLAY STORE");
				}
				retVal.put("ordpri", ordpri);
				retVal.put("ordult", ordult);
				retVal.put("pausado", pausado);
				retVal.put("demostracion", demostracion);
				retVal.put("ncartas", ncartas);
				retVal.put("ncmes", ncmes);
				retVal.put("nco", nco);
				retVal.put("ncj", ncj);
				retVal.put("no", no);
				retVal.put("nj", nj);
				retVal.put("neo", neo);
				retVal.put("nej", nej);
				retVal.put("npartidas", npartidas);

				for (int i = 0; i < npartidas; i++) {
					retVal.put("npartidasord" + i, puntuacionord[i]);
					retVal.put("npartidasjug" + i, puntuacionjug[i]);
				}

				for (int i = 0; i < neo; i++) {
					retVal.put("ordesc" + i, ordesc[i]);
				}

				for (int i = 0; i < nej; i++) {
					retVal.put("jugesc" + i, jugesc[i]);
				}

				// All 40 deck slots are sent so the receiver can rebuild the deck before relinking
				// hands and table to it.
				for (int i = 0; i < 40; i++) {
					retVal.put("cartavalor" + i, carta[i].valor);
					retVal.put("cartapalo" + i, carta[i].palo);
				}

				for (int i = 0; i < nco; i++) {
					retVal.put("cartasovalor" + i, cartaso[i].valor);
					retVal.put("cartasopalo" + i, cartaso[i].palo);
				}

				for (int i = 0; i < ncj; i++) {
					retVal.put("cartasjvalor" + i, cartasj[i].valor);
					retVal.put("cartasjpalo" + i, cartasj[i].palo);
				}

				for (int i = 0; i < ncmes; i++) {
					retVal.put("cartasmvalor" + i, cartasm[i].valor);
					retVal.put("cartasmpalo" + i, cartasm[i].palo);
					retVal.put("select" + i, select[i]);
				}

				for (int i = 0; i < pncj; i++) {
					retVal.put("pcartasjvalor" + i, pcartasj[i].valor);
					retVal.put("pcartasjpalo" + i, pcartasj[i].palo);
				}

				for (int i = 0; i < pnco; i++) {
					retVal.put("pcartasovalor" + i, pcartaso[i].valor);
					retVal.put("pcartasopalo" + i, pcartaso[i].palo);
				}

				for (int i = 0; i < pncmes; i++) {
					retVal.put("pcartasmvalor" + i, pcartasm[i].valor);
					retVal.put("pcartasmpalo" + i, pcartasm[i].palo);
					retVal.put("pselect" + i, pselect[i]);
				}

				for (int i = 0; i < no; i++) {
					retVal.put("ordcarvalor" + i, ordcar[i].valor);
					retVal.put("ordcarpalo" + i, ordcar[i].palo);
				}

				for (int i = 0; i < nj; i++) {
					retVal.put("jugcarvalor" + i, jugcar[i].valor);
					retVal.put("jugcarpalo" + i, jugcar[i].palo);
				}
				retVal.put("tirada", tiradacaro);
				retVal.put("vonline", 1);
			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}
            String st = retVal.toString();
			// Encoded as UTF-16; unpersist decodes UTF-16 first and falls back to UTF-8 only if
			// that parse fails.
			return st.getBytes(Charset.forName("UTF-16"));
		}

		// Lee un contador o índice y comprueba que cabe en los arrays del turno
		private static int readRange(org.json.JSONObject obj, String name, int min, int max)
				throws org.json.JSONException {
			// Any value outside min..max throws JSONException, which unpersist treats like a
			// malformed payload. For example, pncmes 21 fails against the 20-slot pcartasm, and
			// car2 must lie in -1..2 for the 3-slot pcartasj.
			int n = obj.getInt(name);
			if (n < min || n > max) {
				throw new org.json.JSONException(name + " fuera de rango: " + n);
			}
			return n;
		}

		public static DataTurn unpersist(byte[] byteArray) {

			// A match with no data yields a fresh DataTurn with every count at zero and msgonline
			// null.
			if (byteArray == null) {
				return new DataTurn();
			}

			DataTurn retVal;
            String st;
			try {
                st = new String(byteArray, "UTF-16");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                return null;
            }
            retVal = new DataTurn();
            // Payloads read by this branch keep vonline at 0, since the key is not read here.
            retVal.vonline=0;
			org.json.JSONObject obj;
            try {
                obj = new org.json.JSONObject(st);

                retVal.fsumjug = obj.getInt("fsumjug");
				retVal.fsumord = obj.getInt("fsumord");
				retVal.finmano = obj.getBoolean("finmano");
				// Counts are checked before the loops below use them as bounds, so an out-of-range
				// count sends the payload to the catch instead of indexing past an array end.
				retVal.pnco = readRange(obj, "pnco", 0, retVal.pcartaso.length);
				retVal.pncj = readRange(obj, "pncj", 0, retVal.pcartasj.length);
				retVal.pncmes = readRange(obj, "pncmes", 0, retVal.pcartasm.length);
				retVal.car2 = readRange(obj, "car2", -1, retVal.pcartasj.length - 1);
				retVal.msgonline = obj.getString("msgonline");
				retVal.ordpri = obj.getBoolean("ordpri");
				retVal.ordult = obj.getBoolean("ordult");
				retVal.pausado = obj.getBoolean("pausado");
				retVal.demostracion = obj.getBoolean("demostracion");
				retVal.ncartas = obj.getInt("ncartas");
				retVal.ncmes = readRange(obj, "ncmes", 0, retVal.cartasm.length);
				retVal.nco = readRange(obj, "nco", 0, retVal.cartaso.length);
				retVal.ncj = readRange(obj, "ncj", 0, retVal.cartasj.length);
				retVal.no = readRange(obj, "no", 0, retVal.ordcar.length);
				retVal.nj = readRange(obj, "nj", 0, retVal.jugcar.length);
				retVal.neo = readRange(obj, "neo", 0, retVal.ordesc.length);
				retVal.nej = readRange(obj, "nej", 0, retVal.jugesc.length);
				retVal.npartidas = readRange(obj, "npartidas", 0, retVal.puntuacionord.length);

				for (int i = 0; i < retVal.npartidas; i++) {
					retVal.puntuacionord[i] = obj.getInt("npartidasord" + i);
					retVal.puntuacionjug[i] = obj.getInt("npartidasjug" + i);
				}

				for (int i = 0; i < retVal.neo; i++) {
					retVal.ordesc[i] = obj.getInt("ordesc" + i);
				}

				for (int i = 0; i < retVal.nej; i++) {
					retVal.jugesc[i] = obj.getInt("jugesc" + i);
				}

				for (int i = 0; i < 40; i++) {
					retVal.carta[i].valor = obj.getInt("cartavalor" + i);
					retVal.carta[i].palo = obj.getInt("cartapalo" + i);
				}

				for (int i = 0; i < retVal.nco; i++) {
					retVal.cartaso[i].valor = obj.getInt("cartasovalor" + i);
					retVal.cartaso[i].palo = obj.getInt("cartasopalo" + i);
				}

				for (int i = 0; i < retVal.ncj; i++) {
					retVal.cartasj[i].valor = obj.getInt("cartasjvalor" + i);
					retVal.cartasj[i].palo = obj.getInt("cartasjpalo" + i);
				}

				for (int i = 0; i < retVal.ncmes; i++) {
					retVal.cartasm[i].valor = obj.getInt("cartasmvalor" + i);
					retVal.cartasm[i].palo = obj.getInt("cartasmpalo" + i);
					retVal.select[i] = obj.getBoolean("select" + i);
				}

				for (int i = 0; i < retVal.pnco; i++) {
					retVal.pcartaso[i].valor = obj.getInt("pcartasovalor" + i);
					retVal.pcartaso[i].palo = obj.getInt("pcartasopalo" + i);
				}

				for (int i = 0; i < retVal.pncj; i++) {
					retVal.pcartasj[i].valor = obj.getInt("pcartasjvalor" + i);
					retVal.pcartasj[i].palo = obj.getInt("pcartasjpalo" + i);
				}

				for (int i = 0; i < retVal.pncmes; i++) {
					retVal.pcartasm[i].valor = obj.getInt("pcartasmvalor" + i);
					retVal.pcartasm[i].palo = obj.getInt("pcartasmpalo" + i);
					retVal.pselect[i] = obj.getBoolean("pselect" + i);
				}

				for (int i = 0; i < retVal.no; i++) {
					retVal.ordcar[i].valor = obj.getInt("ordcarvalor" + i);
					retVal.ordcar[i].palo = obj.getInt("ordcarpalo" + i);
				}

				for (int i = 0; i < retVal.nj; i++) {
					retVal.jugcar[i].valor = obj.getInt("jugcarvalor" + i);
					retVal.jugcar[i].palo = obj.getInt("jugcarpalo" + i);
				}
				retVal.tiradacaro = obj.getInt("tirada");
			} catch (org.json.JSONException e) {
                // Any failure above, including a readRange rejection, lands here. The partly
                // filled object from the first attempt is dropped, and the bytes are reread as an
                // older payload, with booleans stored as integers where nonzero means true.
                e.printStackTrace();
                // Formato anterior: JSON en UTF-8 con los booleanos como enteros
                try {
                    st = new String(byteArray, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                    return null;
                }
                retVal = new DataTurn();
                try {
                    obj = new org.json.JSONObject(st);

                    retVal.fsumjug = obj.getInt("fsumjug");
                    retVal.fsumord = obj.getInt("fsumord");
                    retVal.finmano = obj.getInt("finmano") != 0;
                    retVal.pnco = readRange(obj, "pnco", 0, retVal.pcartaso.length);
                    retVal.pncj = readRange(obj, "pncj", 0, retVal.pcartasj.length);
                    retVal.pncmes = readRange(obj, "pncmes", 0, retVal.pcartasm.length);
                    retVal.car2 = readRange(obj, "car2", -1, retVal.pcartasj.length - 1);
                    retVal.msgonline = obj.getString("msgonline");
                    retVal.ordpri = obj.getInt("ordpri") != 0;
                    retVal.ordult = obj.getInt("ordult") != 0;
                    retVal.pausado = obj.getInt("pausado") != 0;
                    retVal.demostracion = obj.getInt("demostracion") != 0;
                    retVal.ncartas = obj.getInt("ncartas");
                    retVal.ncmes = readRange(obj, "ncmes", 0, retVal.cartasm.length);
                    retVal.nco = readRange(obj, "nco", 0, retVal.cartaso.length);
                    retVal.ncj = readRange(obj, "ncj", 0, retVal.cartasj.length);
                    retVal.no = readRange(obj, "no", 0, retVal.ordcar.length);
                    retVal.nj = readRange(obj, "nj", 0, retVal.jugcar.length);
                    retVal.neo = readRange(obj, "neo", 0, retVal.ordesc.length);
                    retVal.nej = readRange(obj, "nej", 0, retVal.jugesc.length);
                    retVal.npartidas = readRange(obj, "npartidas", 0, retVal.puntuacionord.length);

                    for (int i = 0; i < retVal.npartidas; i++) {
                        retVal.puntuacionord[i] = obj.getInt("npartidasord" + i);
                        retVal.puntuacionjug[i] = obj.getInt("npartidasjug" + i);
                    }

                    for (int i = 0; i < retVal.neo; i++) {
                        retVal.ordesc[i] = obj.getInt("ordesc" + i);
                    }

                    for (int i = 0; i < retVal.nej; i++) {
                        retVal.jugesc[i] = obj.getInt("jugesc" + i);
                    }

                    for (int i = 0; i < 40; i++) {
                        retVal.carta[i].valor = obj.getInt("cartavalor" + i);
                        retVal.carta[i].palo = obj.getInt("cartapalo" + i);
                    }

                    for (int i = 0; i < retVal.nco; i++) {
                        retVal.cartaso[i].valor = obj.getInt("cartasovalor" + i);
                        retVal.cartaso[i].palo = obj.getInt("cartasopalo" + i);
                    }

                    for (int i = 0; i < retVal.ncj; i++) {
                        retVal.cartasj[i].valor = obj.getInt("cartasjvalor" + i);
                        retVal.cartasj[i].palo = obj.getInt("cartasjpalo" + i);
                    }

                    for (int i = 0; i < retVal.ncmes; i++) {
                        retVal.cartasm[i].valor = obj.getInt("cartasmvalor" + i);
                        retVal.cartasm[i].palo = obj.getInt("cartasmpalo" + i);
                        retVal.select[i] = obj.getInt("select" + i) != 0;
                    }

                    for (int i = 0; i < retVal.pnco; i++) {
                        retVal.pcartaso[i].valor = obj.getInt("pcartasovalor" + i);
                        retVal.pcartaso[i].palo = obj.getInt("pcartasopalo" + i);
                    }

                    for (int i = 0; i < retVal.pncj; i++) {
                        retVal.pcartasj[i].valor = obj.getInt("pcartasjvalor" + i);
                        retVal.pcartasj[i].palo = obj.getInt("pcartasjpalo" + i);
                    }

                    for (int i = 0; i < retVal.pncmes; i++) {
                        retVal.pcartasm[i].valor = obj.getInt("pcartasmvalor" + i);
                        retVal.pcartasm[i].palo = obj.getInt("pcartasmpalo" + i);
                        retVal.pselect[i] = obj.getInt("pselect" + i) != 0;
                    }

                    for (int i = 0; i < retVal.no; i++) {
                        retVal.ordcar[i].valor = obj.getInt("ordcarvalor" + i);
                        retVal.ordcar[i].palo = obj.getInt("ordcarpalo" + i);
                    }

                    for (int i = 0; i < retVal.nj; i++) {
                        retVal.jugcar[i].valor = obj.getInt("jugcarvalor" + i);
                        retVal.jugcar[i].palo = obj.getInt("jugcarpalo" + i);
                    }
                    retVal.tiradacaro = obj.getInt("tirada");
					// vonline is read only in this branch, after every other field.
					retVal.vonline = obj.getInt("vonline");

				} catch (org.json.JSONException e3) {
                    e3.printStackTrace();
                }
			}

			return retVal;
		}
	}

    /**
     * Period and first delay, in milliseconds, of every polling Timer schedule; 12000 gives one
     * loadMatch every 12 seconds while the opponent plays.
     */
    int ovel=12000;
    /**
     * Each waiting flag marks an action held back until initonl reaches onumrec: waitingver opens
     * a chosen match, waitingcrear creates one, and waitingload loads bID. initonl runs and clears
     * them, and setViewVisibility shows only the spinner while any of them is set.
     */
    boolean waitingver=false;
    boolean waitingcrear=false;
	boolean waitingload=false;
	/**
	 * Cleared in onCreate when the launching intent's Initonl extra already meets onumrec; while
	 * it is false, no action is deferred.
	 */
	boolean wait=true;


	/**
	 * Submits the last game's scores only when suma is true, so npartidas must then be at least 1.
	 * With the player at 31 and the opponent at 24, the best-game score is (31-24)*100+31 = 731
	 * and the worst-game score is (24-31)*100+24 = -676. The onpar, oparper and opargan counters
	 * are submitted as they stand.
	 */
	@Override
	public void ganpar(boolean suma){
		super.ganpar(suma);
		if (suma) {
			Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
					getString(R.string.leaderboard_mejor_partida),(puntuacionjug[npartidas-1]-puntuacionord[npartidas-1])*100+puntuacionjug[npartidas-1]);
			Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
					getString(R.string.leaderboard_peor_partida),(puntuacionord[npartidas-1]-puntuacionjug[npartidas-1])*100+puntuacionord[npartidas-1]);
			Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
					getString(R.string.leaderboard_partidas_jugadas), onpar);
			Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
					getString(R.string.leaderboard_partidas_perdidas), oparper);
			Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
					getString(R.string.leaderboard_partidas_ganadas), opargan);
		}
	}
	/**
	 * Lets the superclass settle the hand first, then submits the hand scores and counters. With
	 * sumjug 9 and sumord 4, the best-hand score is 9*100+5 = 905 and the worst-hand score is
	 * 4*100-5 = 395.
	 */
	@Override
	public String ganmano(){
		String msg=super.ganmano();
		Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
				getString(R.string.leaderboard_mejor_mano), sumjug*100+(sumjug-sumord));
		Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
				getString(R.string.leaderboard_peor_mano), sumord*100+(sumord-sumjug));
		Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
				getString(R.string.leaderboard_manos_jugadas), onman);
		Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
				getString(R.string.leaderboard_manos_perdidas), omanper);
		Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
				getString(R.string.leaderboard_manos_ganadas), omangan);
		return msg;
	}
	/*For turn-based games, take your turn by calling the takeTurn method.*/

	@Override
	public boolean JugClick(final int car2){
		// Copies hands and table into the p* snapshots before super.JugClick changes them, because
		// inicializa sends both the before and the after state. The turn is sent only when it is
		// this player's turn and the superclass accepts the card; mTurnData must still hold the
		// DataTurn set by updateMatch. Polling then starts so the reply is picked up, and
		// mTurnData is cleared so it is not reused.
		for(int i=0;i<ncj;i++){
				pcartasj[i].valor=cartasj[i].valor;
				pcartasj[i].palo=cartasj[i].palo;
		}
		for(int i=0;i<nco;i++){
			pcartaso[i].valor=cartaso[i].valor;
			pcartaso[i].palo=cartaso[i].palo;
		}
		for(int i = 0; i< ncmes; i++){
			pcartasm[i].valor= cartasm[i].valor;
			pcartasm[i].palo= cartasm[i].palo;
			pselect[i]=select[i];
		}
        pnco=nco;
        pncj=ncj;
        pncmes=ncmes;
		if(isDoingTurn && super.JugClick(car2)) {
            showSpinner();

			String nextParticipantId = getNextParticipantId();
			inicializa(car2);
			pausado = true;

            // Call takeTurn to push data to the match.
            Games.TurnBasedMultiplayer.takeTurn(mGoogleApiClient, mMatch.getMatchId(),
                mTurnData.persist(), nextParticipantId).setResultCallback(
                new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
                    @Override
                    public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
                        processResult(result);
                    }
                });
			if(!tscheluded) {
				timer = new Timer();
				myTimerTask = new MyTimerTask();
				timer.schedule(myTimerTask, ovel, ovel);
				tscheluded = true;
				loading=false;
			}
			mTurnData = null;

			return true;
		}
		return false;
	}
    /**
     * Saves the match id only when no deferred action is waiting; onCreate reads it back as bID
     * with bcarga false, and onConnected reloads that match.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        if(mMatch!=null && !waitingload && !waitingver && !waitingcrear)outState.putString("Id",mMatch.getMatchId());
    }
	/**
	 * Reads the launch extras before super.onCreate, so the intent must carry extras. The p*
	 * snapshot slots are filled here because JugClick writes into them field by field. After the
	 * GoogleApiClient is built and the controls are sized, bID is taken from the saved state on
	 * recreation, or otherwise from the intent's Id extra.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

        Bundle reicieveParams = getIntent().getExtras();
        if(reicieveParams.getInt("Initonl",0)>=onumrec) wait=false;

		online=true;
		pausado=true;
		for(int i=0;i<20;i++)pcartasm[i] = new tcarta(0,0);
		for(int i=0;i<3;i++){
			pcartaso[i] = new tcarta(0,0);
			pcartasj[i] = new tcarta(0,0);
		}

		super.onCreate(savedInstanceState);

		/* Cambiar dependiendo de on o off gane o pierda la partida*/
		GanaOp =getString(R.string.ganaon);
		Empate= getString(R.string.empateon);

        // Create the Google API Client with access to Games
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
        //Initialize interface
        mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

		// Tamaño de botones y texto según el lado menor de la pantalla
		int TSize;
		int ancho;
		// Sizes follow the shorter screen side. A 1080 by 1920 screen gives TSize 1080/22 = 49 px,
		// buttons 540 px wide and (int)(49*2.4) = 117 px tall with 12 px margins, and name text of
		// (int)(49/1.25) = 39 px.
		if (Width() < Height()) {
			TSize = Width() / 22;
			ancho = Width() / 2;
		} else {
			TSize = Height() / 22;
			ancho = Height() / 2;
		}
		LinearLayout.LayoutParams buttonparam = new LinearLayout.LayoutParams(ancho, (int) (TSize * 2.4));
		buttonparam.setMargins(0, TSize / 4, 0, TSize / 4);
		findViewById(R.id.sign_out_button).setLayoutParams(buttonparam);
		findViewById(R.id.startMatchButton).setLayoutParams(buttonparam);
		findViewById(R.id.checkGamesButton).setLayoutParams(buttonparam);
		((Button) findViewById(R.id.sign_out_button)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);
		((Button) findViewById(R.id.startMatchButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);
		((Button) findViewById(R.id.checkGamesButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);
		((TextView) findViewById(R.id.name_field)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (TSize / 1.25));

		cargar=false;

        //Reinicia Cartas
		ncmes=0;
		// Starts with empty hands and table and zero hand points until match data arrives.
		nco=0;
		ncj=0;
		fsumjug=0;
		fsumord=0;

		findViewById(R.id.LayoutP).setVisibility(View.GONE);

        // Set up a click listener for everything
		findViewById(R.id.sign_in_button).setOnClickListener(this);
		findViewById(R.id.sign_out_button).setOnClickListener(this);
		findViewById(R.id.progressLayout).setOnClickListener(this);
        findViewById(R.id.LayoutNoturno).setOnClickListener(this);
		registerForContextMenu(findViewById(R.id.LayoutNoturno));

        // A non-null saved state means the activity was recreated: the id came from
        // onSaveInstanceState and bcarga is false. Otherwise the Id extra, which may be null,
        // selects a match to load on connect, with bcarga true.
        if(savedInstanceState != null){
            bID = savedInstanceState.getString("Id");
			bcarga = false;
        } else {
            bID = reicieveParams.getString("Id");
			bcarga = true;
        }
	}

    /**
     * Shows the spinner at once; onConnected, onConnectionFailed or a later match result hides it.
     */
    @Override
    public void onStart() {
        showSpinner();
        super.onStart();
    }

	/**
	 * With a bID, loads that match now, or marks waitingload for initonl when the id came from the
	 * intent and the count is still short. Without one, shows the match chooser. In both cases it
	 * registers the invitation and match-update listeners, which feed onInvitationReceived and
	 * onTurnBasedMatchReceived.
	 */
	@Override
    public void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);
        // Load the saved match, waiting for the records if they are not loaded yet
        if (bID != null) {
            if(bcarga && wait && initonl<onumrec)waitingload=true;
			else loadpartida();
        } else {
            dismissSpinner();
            findViewById(R.id.matchup_layout).setVisibility(View.VISIBLE);
            setViewVisibility();
        }
        // Register listener so we are notified if we receive an invitation to play
        // while we are in the game
        Games.Invitations.registerInvitationListener(mGoogleApiClient, this);
        // Register listener so we are notified for turn-based matches.
        Games.TurnBasedMultiplayer.registerMatchUpdateListener(mGoogleApiClient, this);
	}

	/**
	 * Reconnects at once and refreshes the layout for the disconnected state.
	 */
	@Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
        setViewVisibility();
    }

	/**
	 * Tries a resolution only on the first automatic attempt or after a sign-in click; both flags
	 * are cleared first, so a later failure without a click only hides the spinner and shows the
	 * sign-in layout. When a resolution starts, mResolvingConnectionFailure stays set until
	 * onActivityResult receives RC_SIGN_IN.
	 */
	@Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Attempt to resolve the connection failure using BaseGameUtils.
        if (!mResolvingConnectionFailure) {
            if (mSignInClicked || mAutoStartSignInFlow) {
                mAutoStartSignInFlow = false;
                mSignInClicked = false;
                mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient,
                        connectionResult, RC_SIGN_IN,
                        getString(R.string.signin_other_error));
            }
            dismissSpinner();
            setViewVisibility();
        }
    }

	/**
	 * After the superclass step, shows progress while a deferred action waits; for example,
	 * initonl 3 of onumrec 12 gives Math.round(0.25*100), shown as " 25%". Once the count reaches
	 * onumrec, each pending action runs once and its flag is cleared.
	 */
	@Override
	public void initonl(){
		super.initonl();
        String srec = " "+Math.round(((1.0*initonl)/onumrec)*100)+"%";
        if(waitingver || waitingcrear || waitingload) ((TextView) findViewById(R.id.esperarecords))
                .setText(getString(R.string.actrecords)+srec);
		if (initonl >= onumrec) {
            if(waitingver){
				setViewVisibility();
				dismissSpinner();
				verpartida();
				waitingver = false;
			}
            if(waitingcrear){
				setViewVisibility();
				dismissSpinner();
				crearpartida();
				waitingcrear = false;
			}
			if(waitingload){
				setViewVisibility();
				dismissSpinner();
				loadpartida();
				waitingload = false;
			}
		}
	}


    /*Methods to check proposed matches*/
    public void onCheckGamesClicked(View view) {
		// Clears the twelve score cells of both rows, found by the resource names TV_POrd1..12 and
		// TV_PJug1..12, and calls nuevo(false) before opening the inbox. The chosen match comes
		// back through onActivityResult with RC_LOOK_AT_MATCHES.
		for (int i=1; i<=12; i++){
			//Marcadores
			((TextView) findViewById(
					getResources().getIdentifier("TV_POrd"+i, "id", getPackageName())))
					.setText("");
			((TextView) findViewById(
					getResources().getIdentifier("TV_PJug"+i, "id", getPackageName())))
					.setText("");
		}
		nuevo(false);

        Intent intent = Games.TurnBasedMultiplayer.getInboxIntent(mGoogleApiClient);
        //Launch the inbox Intent
        startActivityForResult(intent, RC_LOOK_AT_MATCHES);
	}

    /*Methods to start a new match*/
    public void onStartMatchClicked(View view) {
		// Same reset as onCheckGamesClicked, then opens the opponent picker for exactly one other
		// player (minimum and maximum 1) with automatch allowed; the result arrives as
		// RC_SELECT_PLAYERS.
		for (int i=1; i<=12; i++){
			//Marcadores
			((TextView) findViewById(
					getResources().getIdentifier("TV_POrd"+i, "id", getPackageName())))
					.setText("");
			((TextView) findViewById(
					getResources().getIdentifier("TV_PJug"+i, "id", getPackageName())))
					.setText("");
		}
        nuevo(false);
        Intent intent = Games.TurnBasedMultiplayer.getSelectOpponentsIntent(mGoogleApiClient,
                1, 1, true);
		startActivityForResult(intent, RC_SELECT_PLAYERS);
	}

	//Si quiere cerrar
	@Override
	public void onCancelar() {
		// Asks for confirmation. The yes label sits on the negative button and no on the positive
		// one, which does nothing. On yes, polling stops and loading is set so no poll result
		// lands during the cancel, and processResult(CancelMatchResult) clears it again. mMatch
		// must be set.
		new AlertDialog.Builder(OnlineActivity.this).setMessage(

				getString(R.string.ocancelar))
				.setNegativeButton(getString(R.string.si), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						showSpinner();
						if (tscheluded) {
							timer.cancel();
							timer = null;
							tscheluded=false;
							loading = true;
						}
						Games.TurnBasedMultiplayer.cancelMatch(mGoogleApiClient, mMatch.getMatchId())
								.setResultCallback(new ResultCallback<TurnBasedMultiplayer.CancelMatchResult>() {
                                    @Override
                                    public void onResult(TurnBasedMultiplayer.CancelMatchResult result) {
                                        processResult(result);
                                    }
                                });
						isDoingTurn = false;
                        setViewVisibility();
					}
				}).setPositiveButton(getString(R.string.no), null).show();
	}

	//Inicializa para escribir
	void inicializa(int car2){
		// Copies the live game into mTurnData, which must already exist. Only the used prefix of
		// each array is copied, so slots past the counts keep older values; persist also writes
		// only those prefixes.
		mTurnData.fsumjug = fsumjug;
		mTurnData.fsumord = fsumord;
		mTurnData.finmano = finmano;
		mTurnData.pncmes = pncmes;
		mTurnData.pncj = pncj;
		mTurnData.pnco = pnco;
		mTurnData.car2 = car2;
		mTurnData.msgonline = msgonline;
		mTurnData.ordpri = ordpri;
		mTurnData.ncartas = ncartas;
		mTurnData.ordult = ordult;
		mTurnData.pausado = pausado;
		mTurnData.demostracion = demostracion;

		mTurnData.ncmes = ncmes;
		mTurnData.nco = nco;
		mTurnData.ncj = ncj;
		mTurnData.no = no;
		mTurnData.nj = nj;
		mTurnData.neo = neo;
		mTurnData.nej = nej;
		mTurnData.npartidas = npartidas;

		mTurnData.demostracion = demostracion;
		for (int i=0; i<npartidas; i++) {
			mTurnData.puntuacionord[i] = puntuacionord[i];
			mTurnData.puntuacionjug[i] = puntuacionjug[i];
		}

		// Escribe puntuaciones jugadas
		for (int i = 0; i < neo; i++) {
			mTurnData.ordesc[i] = ordesc[i];
		}

		for (int i = 0; i < nej; i++) {
			mTurnData.jugesc[i] = jugesc[i];
		}

		for (int i = 0; i < 40; i++) {
			mTurnData.carta[i].valor = carta[i].valor;
			mTurnData.carta[i].palo = carta[i].palo;
		}
		for (int i = 0; i < nco; i++) {
			mTurnData.cartaso[i].valor = cartaso[i].valor;
			mTurnData.cartaso[i].palo = cartaso[i].palo;
		}
		for (int i = 0; i < ncj; i++) {
			mTurnData.cartasj[i].valor = cartasj[i].valor;
			mTurnData.cartasj[i].palo = cartasj[i].palo;
		}
		for (int i = 0; i < ncmes; i++) {
			mTurnData.cartasm[i].valor = cartasm[i].valor;
			mTurnData.cartasm[i].palo = cartasm[i].palo;
			mTurnData.select[i] = select[i];
		}
		for (int i = 0; i < pnco; i++) {
			mTurnData.pcartaso[i].valor = pcartaso[i].valor;
			mTurnData.pcartaso[i].palo = pcartaso[i].palo;
		}
		for (int i = 0; i < pncj; i++) {
			mTurnData.pcartasj[i].valor = pcartasj[i].valor;
			mTurnData.pcartasj[i].palo = pcartasj[i].palo;
		}
		for (int i = 0; i < pncmes; i++) {
			mTurnData.pcartasm[i].valor = pcartasm[i].valor;
			mTurnData.pcartasm[i].palo = pcartasm[i].palo;
			mTurnData.pselect[i] = pselect[i];
		}
		for (int i = 0; i < no; i++) {
			mTurnData.ordcar[i].valor = ordcar[i].valor;
			mTurnData.ordcar[i].palo = ordcar[i].palo;
		}
		for (int i = 0; i < nj; i++) {
			mTurnData.jugcar[i].valor = jugcar[i].valor;
			mTurnData.jugcar[i].palo = jugcar[i].palo;
		}
		mTurnData.tiradacaro = tirada.caro;
	}

	/**
	 * Chooses among three layouts. When signed out, it shows the sign-in controls and hides the
	 * game, the cancel menu item and any warning. While a deferred action is pending, it shows
	 * only the spinner. Otherwise it shows the player's name, and an active mMatch decides between
	 * the game table and the match chooser; leaving the game table also stops polling.
	 */
	public void setViewVisibility() {
		boolean isSignedIn = (mGoogleApiClient != null && mGoogleApiClient.isConnected());
		if (isSignedIn == false) {
			findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            findViewById(R.id.matchup_layout).setVisibility(View.GONE);
			findViewById(R.id.LayoutP).setVisibility(View.GONE);
			if (omenu!=null) omenu.findItem(R.id.cancelar).setVisible(false);
            findViewById(R.id.imenu).setVisibility(View.GONE);
			if (mAlertDialog != null) mAlertDialog.dismiss();
		} else {
            if(waitingver || waitingcrear || waitingload) {
                findViewById(R.id.matchup_layout).setVisibility(View.GONE);
                showSpinner();
            }
            else{
				((TextView) findViewById(R.id.name_field)).setText(
						Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName());

				// Set the visibility based on the login state
				findViewById(R.id.login_layout).setVisibility(View.GONE);

				boolean vis=(mMatch != null)?(mMatch.getStatus() == TurnBasedMatch.MATCH_STATUS_ACTIVE):false;
				if (vis) {

					findViewById(R.id.LayoutP).setVisibility(View.VISIBLE);
					findViewById(R.id.imenu).setVisibility(View.VISIBLE);
					if (omenu!=null) omenu.findItem(R.id.cancelar).setVisible(true);

					if(isDoingTurn) findViewById(R.id.LayoutNoturno).setVisibility(View.GONE);
					else findViewById(R.id.LayoutNoturno).setVisibility(View.VISIBLE);

                    findViewById(R.id.matchup_layout).setVisibility(View.GONE);
                } else {
					findViewById(R.id.LayoutP).setVisibility(View.GONE);
					findViewById(R.id.imenu).setVisibility(View.GONE);
					if (omenu!=null) omenu.findItem(R.id.cancelar).setVisible(false);
					findViewById(R.id.LayoutNoturno).setVisibility(View.GONE);
					findViewById(R.id.matchup_layout).setVisibility(View.VISIBLE);
					if (tscheluded) {
						timer.cancel();
						timer = null;
						tscheluded=false;
					}
				}

			}
		}
	}

	/**
	 * pausar true means the data was last written by this player, so it is read as it is. pausar
	 * false means it came from the opponent, so every player and opponent field is swapped. Deck,
	 * message, card count, table and the demo and end-of-hand flags are read the same way on both
	 * paths. cargada additionally rebuilds this player's pre-move hand when a match is freshly
	 * opened.
	 */
	public void setGameplayUI(final boolean pausar,boolean cargada) {
		cargar=false;
		pausado=true;

		msgonline=mTurnData.msgonline;
		ncartas=mTurnData.ncartas;
		demostracion=mTurnData.demostracion;
		finmano=mTurnData.finmano;

		for(int i=0;i<40;i++){
			carta[i].valor=mTurnData.carta[i].valor;
			carta[i].palo=mTurnData.carta[i].palo;
		}
		tirada.caro=mTurnData.tiradacaro;

		npartidas=mTurnData.npartidas;
		final int car2 = mTurnData.car2;

		int pvel;
		// Same-side read: points, first-player flags and hand, won-card and escoba counts are
		// copied directly. Each card is relinked to the carta entry with the same palo and valor,
		// so a received pair 2/5 becomes a reference to the deck slot holding 2/5, and the later
		// slot wins if two match. pvel 0 runs the final step with no delay.
		if(pausar){
			sumjug=mTurnData.fsumjug;
			sumord=mTurnData.fsumord;
			ordpri=mTurnData.ordpri;
			ordult=mTurnData.ordult;

			nco=mTurnData.nco;
			ncj=mTurnData.ncj;
			no=mTurnData.no;
			nj=mTurnData.nj;
			neo=mTurnData.neo;
			nej=mTurnData.nej;
			for (int i=0;i<npartidas;i++) {
				puntuacionord[i]=mTurnData.puntuacionord[i];
				puntuacionjug[i]=mTurnData.puntuacionjug[i];
			}
			for (int i=0; i<neo;i++){
				ordesc[i]=mTurnData.ordesc[i];
			}
			for (int i=0; i<nej;i++){
				jugesc[i]=mTurnData.jugesc[i];
			}
			for (int i=0; i<nco;i++){

				for (int ii = 0; ii < 40; ii++) {
					if(mTurnData.cartaso[i].palo == carta[ii].palo && mTurnData.cartaso[i].valor == carta[ii].valor){
						cartaso[i] = carta[ii];

					}
				}
			}
			for (int i=0; i<ncj;i++){

				for (int ii = 0; ii < 40; ii++) {
					if(mTurnData.cartasj[i].palo == carta[ii].palo && mTurnData.cartasj[i].valor == carta[ii].valor){
						cartasj[i] = carta[ii];

					}
				}
			}
			for (int i=0; i<no;i++){

				for (int ii = 0; ii < 40; ii++) {
					if(mTurnData.ordcar[i].palo == carta[ii].palo && mTurnData.ordcar[i].valor == carta[ii].valor){
						ordcar[i] = carta[ii];

					}
				}
			}
			for (int i=0; i<nj;i++){

				for (int ii = 0; ii < 40; ii++) {
					if(mTurnData.jugcar[i].palo == carta[ii].palo && mTurnData.jugcar[i].valor == carta[ii].valor){
						jugcar[i] = carta[ii];
					}
				}
			}
			pvel=0;
		}else{

			// Opponent's move: the final step waits vel before running, and the replayed card and
			// table stay on screen until then. Points, counts, game scores and escobas are taken
			// from the opposite side of the payload.
			pvel=vel;

			// Actualiza puntos mano (vista desde el otro jugador)
			sumjug=mTurnData.fsumord;
			sumord=mTurnData.fsumjug;
			// With a played card, shows the state just before it: the opponent's hand from pncj
			// with the played card's image at Icartaso[car2], and the table from pcartasm,
			// highlighted in blue when the move selected table cards. When cargada is set, the
			// score views are hidden and this player's hand is rebuilt from pcartaso.
			if(mTurnData.car2!=-1){
				if(cargada){
					findViewById(R.id.matchup_layout).setVisibility(View.GONE);
					findViewById(R.id.TV_NCartas).setVisibility(View.GONE);
					findViewById(R.id.tableMarc).setVisibility(View.GONE);
					findViewById(R.id.textViewMarc).setVisibility(View.GONE);
					findViewById(R.id.textMano).setVisibility(View.GONE);
					findViewById(R.id.textViewPartida).setVisibility(View.GONE);
					findViewById(R.id.tablePartida).setVisibility(View.GONE);
					findViewById(R.id.textPartida).setVisibility(View.GONE);

					findViewById(R.id.LayoutP).setVisibility(View.VISIBLE);

					ncj = mTurnData.pnco;
					for (int i = 0; i < mTurnData.pnco; i++) {
						for (int ii = 0; ii < 40; ii++) {
							if (mTurnData.pcartaso[i].palo == carta[ii].palo && mTurnData.pcartaso[i].valor == carta[ii].valor) {
								cartasj[i] = carta[ii];
							}
						}
					}
					dcarjug();
				}
				findViewById(R.id.LayoutNoturno).setVisibility(View.GONE);
				nco = mTurnData.pncj;
				dcarord();
				tcarta cartao = new tcarta(0, 0);
				for (int ii = 0; ii < 40; ii++) {
					if (mTurnData.pcartasj[car2].palo == carta[ii].palo && mTurnData.pcartasj[car2].valor == carta[ii].valor) {
						cartao = carta[ii];
					}
				}
				Icartaso[car2].setImageResource(getResources().getIdentifier(cartao.getbitmapname(), "drawable", getPackageName()));
		        ncmes=mTurnData.pncmes;
		        boolean sel=false;
				for (int i = 0; i < mTurnData.pncmes; i++) {
					select[i]=mTurnData.pselect[i];
					if(select[i])sel=true;
					for (int ii = 0; ii < 40; ii++) {
						if (mTurnData.pcartasm[i].palo == carta[ii].palo && mTurnData.pcartasm[i].valor == carta[ii].valor) {
							cartasm[i] = carta[ii];
						}
					}
				}
				if(sel)Icartaso[car2].setBackgroundColor(Color.BLUE);
				dcarmes();
			}
			// Each side stores ordpri and ordult from its own point of view, so they are negated
			// here; a stored true becomes false.
			ordpri=!mTurnData.ordpri;
			ordult=!mTurnData.ordult;

			nco=mTurnData.ncj;
			ncj=mTurnData.nco;
			no=mTurnData.nj;
			nj=mTurnData.no;
			neo=mTurnData.nej;
			nej=mTurnData.neo;
			for (int i=0;i<npartidas;i++) {
				puntuacionord[i]=mTurnData.puntuacionjug[i];
				puntuacionjug[i]=mTurnData.puntuacionord[i];
			}

			// Lee puntuaciones oponente
			for (int i=0; i<neo;i++){
				ordesc[i]=mTurnData.jugesc[i];
			}
			for (int i=0; i<nej;i++){
				jugesc[i]=mTurnData.ordesc[i];
			}

			// Relinks with swapped sources: the payload's cartaso become this player's cartasj,
			// cartasj become cartaso, ordcar become jugcar, and jugcar become ordcar.
			for (int i = 0; i < ncj; i++) {
				for (int ii = 0; ii < 40; ii++) {
						if(mTurnData.cartaso[i].palo == carta[ii].palo && mTurnData.cartaso[i].valor == carta[ii].valor){
							cartasj[i] = carta[ii];
						}
				}
			}
			for (int i = 0; i < nco; i++) {
				for (int ii = 0; ii < 40; ii++) {
						if(mTurnData.cartasj[i].palo == carta[ii].palo && mTurnData.cartasj[i].valor == carta[ii].valor){
							cartaso[i] = carta[ii];
						}
				}
			}
			for (int i = 0; i < nj; i++) {
				for (int ii = 0; ii < 40; ii++) {
						if(mTurnData.ordcar[i].palo == carta[ii].palo && mTurnData.ordcar[i].valor == carta[ii].valor){
							jugcar[i] = carta[ii];
						}
				}
			}
			for (int i = 0; i < no; i++) {
				for (int ii = 0; ii < 40; ii++) {
					if(mTurnData.jugcar[i].palo == carta[ii].palo && mTurnData.jugcar[i].valor == carta[ii].valor){
						ordcar[i] = carta[ii];
					}
				}
			}
		}
		// lee mesa
			ncmes=mTurnData.ncmes;
			// The current table overwrites the replayed pre-move arrays at once, but it is only
			// redrawn by dcarmes in the delayed step.
			for (int i = 0; i < ncmes; i++) {
				for (int ii = 0; ii < 40; ii++) {
					if(mTurnData.cartasm[i].palo == carta[ii].palo && mTurnData.cartasm[i].valor == carta[ii].valor){
						cartasm[i] = carta[ii];
					}
				}
				select[i]=mTurnData.select[i];
			}
		// Runs after pvel ms on HandlerOrd. It restores pausado, shows the message, plays the move
		// sound, redraws everything, and then either ends the match or hands control to the right
		// player.
		HandlerOrd.postDelayed(new Runnable() {
			@Override
			public void run() {
				pausado=pausar;
				// A message is toasted when it equals the ultimas string, or when it is non-empty
				// and vonline is above 2. msgonline is then emptied so it shows only once.
				if(!msgonline.equals("") && mTurnData.vonline>2 || msgonline.equals(getString(R.string.ultimas)))
				{
					if(msgonline.equals(getString(R.string.ultimas)) && findViewById(R.id.LayoutP).getVisibility()==View.VISIBLE)psonido(R.raw.ultimas);
					Toast.makeText(getApplicationContext(),msgonline, Toast.LENGTH_SHORT).show();
				}
				msgonline="";
				if(car2!=-1) {
					setBackgroundEmpty(Icartaso[car2]);

					// sonido oponente
					if (!pausar && findViewById(R.id.LayoutP).getVisibility()==View.VISIBLE) {

						// sv ends true when the card with palo 1 and valor 7 was the played card
						// or lay on the pre-move table, and is no longer on the current table.
						// Sounds are checked in order: empty table, a table that grew past its
						// pre-move count, that card gone from the table, and otherwise a plain
						// capture.
						boolean sv= (mTurnData.pcartasj[car2].palo==1 && mTurnData.pcartasj[car2].valor==7);
						for (int i = 0; i < mTurnData.pncmes; i++) {
							if(mTurnData.pcartasm[i].palo==1 && mTurnData.pcartasm[i].valor==7)sv=true;
						}
						for (int i = 0; i < mTurnData.ncmes; i++) {
							if(cartasm[i].palo==1 && cartasm[i].valor==7)sv=false;
						}
						if (ncmes == 0)
							psonido(R.raw.escoba);
						else if (ncmes > mTurnData.pncmes)
							psonido(R.raw.echar);
						else if (sv)
							psonido(R.raw.sietev);
						else
							psonido(R.raw.baza);
					}
				}
				dcarord();
				dcarjug();
				dcarmes();
				dncartas();

				// ganmano runs only when the payload came from the opponent, so the hand is
				// submitted on one side only.
				if (finmano && !pausar)ganmano();

					initcarpun();
					puntos(mospun);
					partida(mospar);

					// gnj and gno are zeroed while both canvases are cleared and redrawn by dmonj
					// and dmono, then set to the current nj and no.
					gnj=0;
					gno=0;
					marordCan.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					marjugCan.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					marjugIv.invalidate();
					marordIv.invalidate();
					dmonj();
					dmono();
					gnj=nj;
					gno=no;
				// The match ends when the last game has a winner at pungana or more and no tie;
				// with pungana at 21, a score of 21 to 18 ends it but 21 to 21 does not. Only the
				// side whose turn it is calls finishMatch, and both sides reset the counts and
				// redraw the points.
				if(npartidas>0 && (puntuacionord[npartidas-1]>=pungana || puntuacionjug[npartidas-1]>=pungana) && puntuacionord[npartidas-1]!=puntuacionjug[npartidas-1]){

						ganpar(!pausar);
						if(!pausar) {
							Games.TurnBasedMultiplayer.finishMatch(mGoogleApiClient, mMatch.getMatchId()).setResultCallback(
									new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
										@Override
										public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
											processResult(result);
										}
									});
						}
						no=0;
						nj=0;
						nej=0;
						neo=0;
						puntos(mospun);
				}else{
					// Otherwise isDoingTurn follows the turn. At the end of a hand, the receiving
					// side immediately sends a turn with car2 -1 to the next participant and then
					// starts polling.
					isDoingTurn = !pausar;
					setViewVisibility();
					if (finmano && !pausar){
						finmano=false;
						inicializa(-1);
						showSpinner();
						isDoingTurn=false;
						pausado=true;
						Games.TurnBasedMultiplayer.takeTurn(mGoogleApiClient, mMatch.getMatchId(),
							mTurnData.persist(), getNextParticipantId())
							.setResultCallback(
						new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
								@Override
								public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
									processResult(result);
								}
							});
						if(!tscheluded) {
							timer = new Timer();
							myTimerTask = new MyTimerTask();
							timer.schedule(myTimerTask, ovel, ovel);
							tscheluded = true;
							loading=false;
						}
						}
					}
			}
		}, pvel);
	}

	/**
	 * Clears the progress text that initonl fills, so a new spinner shows no stale percentage.
	 */
	public void showSpinner() {
		((TextView) findViewById(R.id.esperarecords)).setText("");
		findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
	}

	public void dismissSpinner() {
		findViewById(R.id.progressLayout).setVisibility(View.GONE);
	}

	// Generic warning/info dialog
	public void showWarning(String message, final boolean exit) {
		// A non-cancelable dialog whose OK button finishes the activity when exit is true; it is
		// kept in mAlertDialog so setViewVisibility can dismiss it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set dialog message
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setCancelable(false).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int id) {
						if(exit) finish();
					}
				});

		// create alert dialog
		mAlertDialog = alertDialogBuilder.create();

		// show it
		mAlertDialog.show();
	}

	/**
	 * Reads the match chosen in the inbox from wdata. A match that already has data opens through
	 * updateMatch with cargada true, and one without data is started with startMatch.
	 */
	public void verpartida(){
		TurnBasedMatch match = wdata.getParcelableExtra(Multiplayer.EXTRA_TURN_BASED_MATCH);

		if (match != null) {
			// A match with data has already started; otherwise start it
			byte[] bytesData = match.getData();

			if(bytesData!=null)updateMatch(match,true);
			else startMatch(match);
		}
	}

	/**
	 * Sets loading before the request, because processResult(LoadMatchResult) ignores results
	 * while it is false.
	 */
	public void loadpartida(){
		loading=true;
		Games.TurnBasedMultiplayer.loadMatch(mGoogleApiClient, bID).setResultCallback(
				new ResultCallback<TurnBasedMultiplayer.LoadMatchResult>() {
					@Override
					public void onResult(TurnBasedMultiplayer.LoadMatchResult result) {
						processResult(result);
					}
				});
	}

	/**
	 * Builds the match from the picker result in wdata: the invited player ids, plus automatch
	 * criteria only when the minimum automatch count is above zero. For example, min 1 and max 1
	 * give criteria for one automatched opponent with bit mask 0. The result goes to
	 * processResult(InitiateMatchResult).
	 */
	public void crearpartida(){
		// Get the playerId of the invited player
		ArrayList<String> invitees = wdata.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
		int minAutoMatchPlayers =
				wdata.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
		int maxAutoMatchPlayers =
				wdata.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);

		Bundle autoMatchCriteria;

		if (minAutoMatchPlayers > 0) {
			autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
					minAutoMatchPlayers, maxAutoMatchPlayers, 0);
		} else {
			autoMatchCriteria = null;
		}

		TurnBasedMatchConfig tbmc = TurnBasedMatchConfig.builder()
				.addInvitedPlayers(invitees)
				.setAutoMatchCriteria(autoMatchCriteria).build();

		Games.TurnBasedMultiplayer.createMatch(mGoogleApiClient, tbmc).setResultCallback(
				new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
					@Override
					public void onResult(TurnBasedMultiplayer.InitiateMatchResult result) {
						processResult(result);
					}
				});
		showSpinner();


	}

	/**
	 * Stores every result intent in wdata. RC_SIGN_IN finishes a sign-in resolution. Inbox and
	 * picker results run at once, or set a waiting flag for initonl while the count is still below
	 * onumrec.
	 */
	@Override
	public void onActivityResult(int request, int response, Intent data) {
		super.onActivityResult(request, response,data);
		wdata = data;

		if (request == RC_SIGN_IN) {
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			if (response == RESULT_OK) {
				mGoogleApiClient.connect();
			} else {
				BaseGameUtils.showActivityResultError(this,request,response, R.string.signin_other_error);
			}
		}

		else if (request == RC_LOOK_AT_MATCHES) {
			// Returning from the 'Select Match' dialog

			if (response != RESULT_OK) {
				// user canceled
				return;
			}

			if(initonl<onumrec && wait) {
				waitingver=true;
				setViewVisibility();
			}
			else verpartida();

		} else if (request == RC_SELECT_PLAYERS) {
			// Returning from 'Select players to Invite' dialog

			if (response != RESULT_OK) {
				// user canceled
				return;
			}

			if(initonl<onumrec && wait) {
				waitingcrear=true;
				setViewVisibility();
			}
			else crearpartida();
		}
	}

	/**
	 * Starts a new match from the local state: pncmes and pncj are reset and car2 is -1, so no
	 * move is replayed. If ordpri is set, the turn goes to the next participant and polling
	 * starts. Otherwise ordpri is flipped in the payload and the turn stays with this player,
	 * because reading one's own turn negates ordpri again: local false, stored true, read back
	 * false.
	 */
	public void startMatch(TurnBasedMatch match) {
		mTurnData = new DataTurn();
		// Some basic turn data
		pncmes = 0;
		pncj = 0;
		inicializa(-1);

		mMatch = match;

		String playerId = Games.Players.getCurrentPlayerId(mGoogleApiClient);

		String ParticipantId;
		if(ordpri){
			ParticipantId=getNextParticipantId();
			if(!tscheluded){
				timer = new Timer();
				myTimerTask = new MyTimerTask();
				timer.schedule(myTimerTask, ovel, ovel);
				tscheluded=true;
				loading=false;
			}
		}
		else {
			mTurnData.ordpri=!mTurnData.ordpri;
			ParticipantId=mMatch.getParticipantId(playerId);
		}

		// Call takeTurn to push data to the match.
		showSpinner();
		Games.TurnBasedMultiplayer.takeTurn(mGoogleApiClient, match.getMatchId(),
				mTurnData.persist(), ParticipantId).setResultCallback(
				new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
					@Override
					public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
						processResult(result);
					}
				});
	}

	/**
	 * Returns the participant after this player, wrapping to the first when no automatch slots
	 * remain, or null while slots are open so the service can find an opponent. With ids [A, B]
	 * and this player B, the index 2 equals the size, so A is returned once the match is full.
	 */
	public String getNextParticipantId() {
		String playerId = Games.Players.getCurrentPlayerId(mGoogleApiClient);
		String myParticipantId = mMatch.getParticipantId(playerId);

		ArrayList<String> participantIds = mMatch.getParticipantIds();

		int desiredIndex = -1;

		for (int i = 0; i < participantIds.size(); i++) {
			if (participantIds.get(i).equals(myParticipantId)) {
				desiredIndex = i + 1;
			}
		}

		if (desiredIndex < participantIds.size()) {
			return participantIds.get(desiredIndex);
		}

		if (mMatch.getAvailableAutoMatchSlots() <= 0) {
			// You've run out of automatch slots, so we start over.
			return participantIds.get(0);
		} else {
			// You have not yet fully automatched, so null will find a new
			// person to play against.
			return null;
		}
	}

	/**
	 * Stores the match and acts on match status first and turn status second. Cancel, expiry and
	 * automatching end here with a message. On this player's turn, the opponent's payload is shown
	 * swapped; on the other player's turn, the own payload is shown. Other turn states clear
	 * mTurnData and refresh the layout.
	 */
	public void updateMatch(TurnBasedMatch match,boolean cargada) {
		mMatch = match;

		int status = match.getStatus();
		int turnStatus = match.getTurnStatus();

		switch (status) {
			case TurnBasedMatch.MATCH_STATUS_CANCELED:
				Toast.makeText(this,getString(R.string.ocancelada), Toast.LENGTH_SHORT).show();
				mMatch=null;
				if (tscheluded) {
					timer.cancel();
					timer = null;
					tscheluded=false;
				}
				setViewVisibility();
				return;
			case TurnBasedMatch.MATCH_STATUS_EXPIRED:
				showWarning(getString(R.string.oexpirado), false);
				return;
			case TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING:
				showWarning(getString(R.string.oenespera), false);

				if (tscheluded) {
					timer.cancel();
					timer = null;
					tscheluded=false;
				}
				return;
			case TurnBasedMatch.MATCH_STATUS_COMPLETE:
				// When the match is complete but this player's turn status is not, polling stops
				// and finishMatch is sent for this player before the chooser is shown.
				if(turnStatus != TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE) {
					mTurnData = DataTurn.unpersist(mMatch.getData());
					if (tscheluded) {
						timer.cancel();
						timer = null;
						tscheluded = false;
					}
					Games.TurnBasedMultiplayer.finishMatch(mGoogleApiClient, mMatch.getMatchId()).setResultCallback(
							new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
								@Override
								public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
									processResult(result);
								}
							});
				}
				findViewById(R.id.LayoutP).setVisibility(View.GONE);
				findViewById(R.id.matchup_layout).setVisibility(View.VISIBLE);
				Toast.makeText(this, getString(R.string.ofinalizado), Toast.LENGTH_SHORT).show();
				return;
		}

		// Any other status: check on turn status.
		switch (turnStatus) {
			// Polling stops before the opponent's move is shown, so no further loads are started
			// during this player's turn.
			case TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN:
				mTurnData = DataTurn.unpersist(mMatch.getData());

				if (tscheluded) {
					timer.cancel();
					timer = null;
					tscheluded=false;
				}
				setGameplayUI(false,cargada);
				return;
			// The own payload is shown as it is, then polling starts so the opponent's reply is
			// picked up.
			case TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN:
				mTurnData = DataTurn.unpersist(mMatch.getData());

				setGameplayUI(true,cargada);
				if(!tscheluded) {
					timer = new Timer();
					myTimerTask = new MyTimerTask();
					timer.schedule(myTimerTask, ovel, ovel);
					tscheluded = true;
					loading=false;
				}
				return;
			case TurnBasedMatch.MATCH_TURN_STATUS_INVITED:
				showWarning(getString(R.string.oinvitaciones), false);
				break;
		}

		mTurnData = null;
        setViewVisibility();
	}

    /*Match Listener interface methods*/

    private void processResult(TurnBasedMultiplayer.CancelMatchResult result) {
        // On success, the match is dropped, loading is cleared, and the layout falls back to the
        // match chooser because mMatch is now null.
        dismissSpinner();
        if (!checkStatusCode(null, result.getStatus().getStatusCode())) {
			return;
		}
        isDoingTurn = false;
        mMatch = null;
        Toast.makeText(this,getString(R.string.osecancelada), Toast.LENGTH_SHORT).show();
		loading = false;
        setViewVisibility();
	}

    /**
     * A new match that already has data is joined through updateMatch; an empty one is started
     * with startMatch.
     */
    private void processResult(TurnBasedMultiplayer.InitiateMatchResult result) {
        TurnBasedMatch match = result.getMatch();
        dismissSpinner();
        if (!checkStatusCode(match, result.getStatus().getStatusCode())) {
			return;
		}
        if (match.getData() != null) {
			// This is a game that has already started, so I'll just start
			updateMatch(match,true);
			return;
		}
        startMatch(match);
    }

    /**
     * Handles takeTurn and finishMatch results. The returned match is applied through updateMatch
     * only when the turn is back with this player and no load is running; when it is not this
     * player's turn, the layout is refreshed instead.
     */
    public void processResult(TurnBasedMultiplayer.UpdateMatchResult result) {
        TurnBasedMatch match = result.getMatch();
        dismissSpinner();
        if (!checkStatusCode(match, result.getStatus().getStatusCode())) {
			return;
		}
        isDoingTurn = (match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN);
        if (isDoingTurn) {
			if(!loading)updateMatch(match,false);
			return;
		}
        setViewVisibility();
    }
    /**
     * Ignores results that arrive while loading is false, such as after onPause or during a
     * cancel. A poll that finds it is still the opponent's turn only clears loading. A turn
     * change, or the first load of bID, is applied through updateMatch; bID is cleared on that
     * first load so later results count as polls, and carga passes on bcarga.
     */
    private void processResult(TurnBasedMultiplayer.LoadMatchResult result) {
		if(loading)
		{
			TurnBasedMatch match = result.getMatch();

			if (!checkStatusCode(match, result.getStatus().getStatusCode())) {
				loading=false;
				return;
			}
			isDoingTurn = (match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN);
			if(!isDoingTurn && bID == null){ //No es mi turno y no es carga
				loading=false;
			}
			else{
				boolean carga=false;
				if(bID != null){
					bID = null;
					carga = bcarga;
				}
				dismissSpinner();
				updateMatch(match,carga);
			}
		}
	}

    /**
     * Shows the given error message in a warning dialog.
     */
    public void showErrorMessage(TurnBasedMatch match, int statusCode,
                                String stringId) {
        showWarning(stringId, false);
	}

    private boolean checkStatusCode(TurnBasedMatch match, int statusCode) {
        //Check the returned status code
        switch (statusCode) {
            // These two count as success. Every other code shows a message and returns false, so
            // the caller stops.
            case GamesStatusCodes.STATUS_OK:
            case GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_DEFERRED:
                return true;
            case GamesStatusCodes.STATUS_INTERNAL_ERROR:
                showErrorMessage(match, statusCode,
                    "Error: STATUS_INTERNAL_ERROR");
                break;
            case GamesStatusCodes.STATUS_MATCH_ERROR_INACTIVE_MATCH: // partida inactiva
                showWarning(getString(R.string.oinactiva),false);
                // An inactive match drops mMatch and stops polling before the layout is refreshed.
                mMatch = null;
                if (tscheluded) {
                    timer.cancel();
                    timer = null;
                    tscheluded = false;
                }
                setViewVisibility();
                break;
            case GamesStatusCodes.STATUS_MATCH_ERROR_ALREADY_REMATCHED:
                showErrorMessage(match, statusCode,
                    "Error: STATUS_MATCH_ERROR_ALREADY_REMATCHED");
                break;
            case GamesStatusCodes.STATUS_MATCH_ERROR_LOCALLY_MODIFIED:
                showErrorMessage(match, statusCode,
                    "Error: STATUS_MATCH_ERROR_LOCALLY_MODIFIED");
                break;
            case GamesStatusCodes.STATUS_MULTIPLAYER_ERROR_NOT_TRUSTED_TESTER:
                showErrorMessage(match, statusCode,
                    "Error: MULTIPLAYER_ERROR_NOT_TRUSTED_TESTER");
                break;
            case GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_FAILED:
                showErrorMessage(match, statusCode,
                    "Error: STATUS_NETWORK_ERROR_OPERATION_FAILED");
                break;
            case GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED:
                showErrorMessage(match, statusCode,
                    "Error: STATUS_CLIENT_RECONNECT_REQUIRED");
                break;
			default:
                showErrorMessage(match, statusCode, "Error: Estado no esperado");
                break;
        }

        return false;
    }

    // Handle notification events.
	@Override
    public void onInvitationReceived(Invitation invitation) {
        Toast.makeText(this, getString(R.string.oinvitacionrec)+invitation.getInviter().getDisplayName(), Toast.LENGTH_SHORT).show();
	}

	@Override
    public void onInvitationRemoved(String invitationId) {
        Toast.makeText(this, getString(R.string.oinvitacionret), Toast.LENGTH_SHORT).show();
	}

    /**
     * Pushed updates are applied only for the current match and only when no load is running, so
     * they do not overlap a poll; updates to other matches only produce a toast.
     */
    @Override
    public void onTurnBasedMatchReceived(TurnBasedMatch match) {
        if (mMatch!= null) { // It's part of the current game.
            if(match.getMatchId().equals(mMatch.getMatchId())) {
                if (!loading) updateMatch(match, false);
            }else {
                Toast.makeText(this, getString(R.string.oactualizadaot), Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this, getString(R.string.oactualizada), Toast.LENGTH_SHORT).show();
        }
    }

	@Override
    public void onTurnBasedMatchRemoved(String matchId) {
        Toast.makeText(this, getString(R.string.oeliminada), Toast.LENGTH_SHORT).show();
	}

	// Consulta periódicamente la partida actual
	class MyTimerTask extends TimerTask {
		/**
		 * Runs on the Timer's thread every ovel ms. It sets loading before requesting, so ticks
		 * that come before the result are skipped; processResult(LoadMatchResult) then clears
		 * loading or hands the match to updateMatch.
		 */
		@Override
		public void run() {
			if(mMatch != null && !loading)
			{
				loading=true;
				Games.TurnBasedMultiplayer.loadMatch(mGoogleApiClient, mMatch.getMatchId()).setResultCallback(
						new ResultCallback<TurnBasedMultiplayer.LoadMatchResult>() {
							@Override
							public void onResult(TurnBasedMultiplayer.LoadMatchResult result) {
								processResult(result);
							}
						});
			}
		}
	}

	/**
	 * Sign-in hides its button and connects, and the outcome arrives in onConnected or
	 * onConnectionFailed. Sign-out disconnects and refreshes the layout to the signed-out state.
	 */
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                // start the sign-in flow
                mSignInClicked = true;
				findViewById(R.id.sign_in_button).setVisibility(View.GONE);
                mGoogleApiClient.connect();
                break;
            case R.id.sign_out_button:
                // sign out.
                mSignInClicked = false;
                Games.signOut(mGoogleApiClient);
                if (mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.disconnect();
                }
                setViewVisibility();
                break;
            default:
                break;
        }
    }

	// Si se minimiza o se abre otra aplicación
	@Override
	public void onPause() {
		// Cancels the Timer but keeps tscheluded set so onResume can rebuild it; loading is
		// cleared so the first poll after resuming is not skipped.
		super.onPause();
		if (tscheluded) {
			timer.cancel();
			timer = null;
			loading=false;
		}
	}

	// Cuando vuelve de minimizado
	@Override
	public void onResume() {

		super.onResume();
		// Rebuilds polling only when it was on before the pause, using the same ovel delay and
		// period.
		if(tscheluded && timer==null){
			timer = new Timer();
			myTimerTask = new MyTimerTask();
			timer.schedule(myTimerTask,ovel,ovel);
		}

	}

}
