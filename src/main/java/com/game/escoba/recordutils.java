/*
 * Keeps a card player's game statistics in SharedPreferences and reconciles them with Google Play
 * Games leaderboards and achievements. cargarecords and guardrecords read and write 42 ints under
 * keys whose prefix depends on the scopa and setenta flags, split into local totals ("Records_"),
 * online values ("RecordsO_") and values not yet sent ("RecordsP_"). Once the client connects,
 * onConnected starts a chain of asynchronous leaderboard loads in which each processResult handler
 * reads the player's own score, updates fields, may unlock achievements and then requests the next
 * leaderboard: ten online boards, then ten CPU boards. The initonl and initcpu counters track
 * finished steps and trigger reconciliation at set step counts, while reintentos counts
 * consecutive failures of the current step. The lifecycle methods tie it together: onStart loads
 * and connects, onPause saves, and onStop disconnects.
 */
package com.game.escoba;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult;
import com.google.android.gms.plus.PlusOneButton;

/**
 * Implementing ConnectionCallbacks lets the client call onConnected, which starts the whole
 * leaderboard sync, and onConnectionSuspended.
 */
public class recordutils extends Activity implements
        GoogleApiClient.ConnectionCallbacks {

    /**
     * Used by every sync step and by onStart, which calls connect() on it, so it must be non-null
     * before onStart runs. Each handler checks isConnected() before its next request, so
     * disconnecting the client stops the chain.
     */
    GoogleApiClient mGoogleApiClient;

	/**
	 * Unprefixed fields are saved under "Records_" keys, o-prefixed ones under "RecordsO_", and
	 * p-prefixed ones under "RecordsP_" as values still to submit. ao-prefixed fields and
	 * anpar/anman hold what the leaderboards returned during a sync, and the remaining ones are
	 * sync counters and gates.
	 */
	int nman, npar, onpar, onman, aonman, aonpar, reintentos, initcpu, mejparord, mejparjug, pmejparord, pmejparjug,
	    mejmanord, mejmanjug, pmejmanord, pmejmanjug, pperparord, pperparjug, perparord, perparjug, opermanord,
	    operparord, opermanjug, operparjug, permanord, permanjug, parper, manper, oparper, omanper, pparper, pnpar, pnman,
	    pmanper, ppermanord, ppermanjug, ppcpu, pmcpu, initonl, aoparper, aomanper, pargan, mangan, opargan, omangan,
	    ppargan, pmangan, aopargan, aomangan, anpar, anman, omejparord, omejparjug, omejmanord, omejmanjug,
	    aomejparord, aomejparjug, aomejmanord, aomejmanjug,
	    aopermanord, aopermanjug, aoperparord, aoperparjug;

	/**
	 * Filled in onConnected with the current player's id, which is compared with each
	 * leaderboard's first score holder so that only the player's own score is taken.
	 */
	String cplayer = "";
	/**
	 * scopa and setenta choose the SharedPreferences key prefix; onCreate turns both on when the
	 * language resource is "it". When online is true, failed loads are retried without the
	 * maxreint limit.
	 */
	boolean online, setenta, scopa;
	/**
	 * Default for the counter keys in cargarecords when nothing has been stored yet.
	 */
	int defrec = 0;
	/**
	 * Starts at 21 and is set to 11 in onCreate for the "it" language resource.
	 */
	int pungana = 21;
	/**
	 * Request code passed to PlusOneButton.initialize in onConnected.
	 */
	private static final int PLUS_ONE_REQUEST_CODE = 0;
	/**
	 * Only touched when non-null, so without an assigned button onConnected skips the +1 setup.
	 */
	PlusOneButton mPlusOneButton = null;
	static int onumrec = 6;
	/**
	 * Limit on consecutive failed loads of one leaderboard before the chain gives up, unless
	 * online is true. reintentos is reset after every successful step, so the limit applies per
	 * failing stretch and not to the whole sync.
	 */
	public static int maxreint = 50;
	// Metodo encargado de guardar los records.
	public void guardrecords() {
		// The prefix keeps each game mode's records apart: scopa with setenta gives "ScSet",
		// escoba with setenta gives "Set", and no flags give "", so a key reads for example
		// "ScSetRecords_Npartidas".
		String aux = "";
		if (scopa)
			aux = "Sc";
		if (setenta)
			aux += "Set";

		// Reads and writes go to the same private "Escoba" file, so cargarecords sees exactly what
		// this method wrote.
		SharedPreferences settings = getSharedPreferences("Escoba", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Three groups of 14 keys each follow: local totals, online values, and the p-prefixed
		// values still waiting to be submitted to the leaderboards.
		editor.putInt(aux + "Records_Npartidas", npar);
		editor.putInt(aux + "Records_Pganadas", pargan);
		editor.putInt(aux + "Records_Pperdidas", parper);
		editor.putInt(aux + "Records_Nmanos", nman);
		editor.putInt(aux + "Records_Mganadas", mangan);
		editor.putInt(aux + "Records_Mperdidas", manper);
		editor.putInt(aux + "Records_Mmanoord", mejmanord);
		editor.putInt(aux + "Records_Mmanojug", mejmanjug);
		editor.putInt(aux + "Records_Mpartidajug", mejparjug);
		editor.putInt(aux + "Records_Mpartidaord", mejparord);
		editor.putInt(aux + "Records_pmanojug", permanjug);
		editor.putInt(aux + "Records_pmanoord", permanord);
		editor.putInt(aux + "Records_ppartidajug", perparjug);
		editor.putInt(aux + "Records_ppartidaord", perparord);
		editor.putInt(aux + "RecordsO_Npartidas", onpar);
		editor.putInt(aux + "RecordsO_Pganadas", opargan);
		editor.putInt(aux + "RecordsO_Pperdidas", oparper);
		editor.putInt(aux + "RecordsO_Nmanos", onman);
		editor.putInt(aux + "RecordsO_Mganadas", omangan);
		editor.putInt(aux + "RecordsO_Mperdidas", omanper);
		editor.putInt(aux + "RecordsO_Mmanoord", omejmanord);
		editor.putInt(aux + "RecordsO_Mmanojug", omejmanjug);
		editor.putInt(aux + "RecordsO_Mpartidajug", omejparjug);
		editor.putInt(aux + "RecordsO_Mpartidaord", omejparord);
		editor.putInt(aux + "RecordsO_pmanojug", opermanjug);
		editor.putInt(aux + "RecordsO_pmanoord", opermanord);
		editor.putInt(aux + "RecordsO_ppartidajug", operparjug);
		editor.putInt(aux + "RecordsO_ppartidaord", operparord);
		editor.putInt(aux + "RecordsP_Npartidas", pnpar);
		editor.putInt(aux + "RecordsP_Pganadas", ppargan);
		editor.putInt(aux + "RecordsP_Pperdidas", pparper);
		editor.putInt(aux + "RecordsP_Nmanos", pnman);
		editor.putInt(aux + "RecordsP_Mganadas", pmangan);
		editor.putInt(aux + "RecordsP_Mperdidas", pmanper);
		editor.putInt(aux + "RecordsP_Mmanoord", pmejmanord);
		editor.putInt(aux + "RecordsP_Mmanojug", pmejmanjug);
		editor.putInt(aux + "RecordsP_Mpartidajug", pmejparjug);
		editor.putInt(aux + "RecordsP_Mpartidaord", pmejparord);
		editor.putInt(aux + "RecordsP_pmanojug", ppermanjug);
		editor.putInt(aux + "RecordsP_pmanoord", ppermanord);
		editor.putInt(aux + "RecordsP_ppartidajug", pperparjug);
		editor.putInt(aux + "RecordsP_ppartidaord", pperparord);
		// commit() writes synchronously. Sync handlers call this method right after clearing a
		// pending value, so the cleared state is on disk before the next step runs.
		editor.commit();

	}

	//Metodo encargado de cargar los records para el modo de juego actual (escoba o scopa, con o sin setenta)
public void cargarecords(SharedPreferences settings) {
		// Must build the same prefix as guardrecords; if the two ever differed, loaded records
		// would not match the ones saved.
		String aux = "";
		if (scopa)
			aux = "Sc";
		if (setenta)
			aux += "Set";

		// Counter keys default to defrec (0) when the mode has never stored anything.
		npar = settings.getInt(aux + "Records_Npartidas", defrec);
		nman = settings.getInt(aux + "Records_Nmanos", defrec);
		pargan = settings.getInt(aux + "Records_Pganadas", defrec);
		parper = settings.getInt(aux + "Records_Pperdidas", defrec);
		mangan = settings.getInt(aux + "Records_Mganadas", defrec);
		manper = settings.getInt(aux + "Records_Mperdidas", defrec);
		// Best-game and best-hand pairs default to 0 for the player and 50 for the opponent, and
		// worst pairs default to the reverse. Later steps treat these exact pairs as "no record":
		// the submit checks compare against 0/50 and 50/0 and reset to them after sending.
		mejmanjug = settings.getInt(aux + "Records_Mmanojug", 0);
		mejmanord = settings.getInt(aux + "Records_Mmanoord", 50);
		mejparjug = settings.getInt(aux + "Records_Mpartidajug", 0);
		mejparord = settings.getInt(aux + "Records_Mpartidaord", 50);
		permanjug = settings.getInt(aux + "Records_pmanojug", 50);
		permanord = settings.getInt(aux + "Records_pmanoord", 0);
		perparjug = settings.getInt(aux + "Records_ppartidajug", 50);
		perparord = settings.getInt(aux + "Records_ppartidaord", 0);
		onpar = settings.getInt(aux + "RecordsO_Npartidas", defrec);
		onman = settings.getInt(aux + "RecordsO_Nmanos", defrec);
		opargan = settings.getInt(aux + "RecordsO_Pganadas", defrec);
		oparper = settings.getInt(aux + "RecordsO_Pperdidas", defrec);
		omangan = settings.getInt(aux + "RecordsO_Mganadas", defrec);
		omanper = settings.getInt(aux + "RecordsO_Mperdidas", defrec);
		omejmanjug = settings.getInt(aux + "RecordsO_Mmanojug", 0);
		omejmanord = settings.getInt(aux + "RecordsO_Mmanoord", 50);
		omejparjug = settings.getInt(aux + "RecordsO_Mpartidajug", 0);
		omejparord = settings.getInt(aux + "RecordsO_Mpartidaord", 50);
		opermanjug = settings.getInt(aux + "RecordsO_pmanojug", 50);
		opermanord = settings.getInt(aux + "RecordsO_pmanoord", 0);
		operparjug = settings.getInt(aux + "RecordsO_ppartidajug", 50);
		operparord = settings.getInt(aux + "RecordsO_ppartidaord", 0);
		// Pending values fall back to the totals just read. With no "RecordsP_" keys stored yet,
		// everything counted locally is treated as unsent; for example, npar 12 with no pending
		// key gives pnpar 12, which PJ_CPU later adds to the leaderboard count.
		pnpar = settings.getInt(aux + "RecordsP_Npartidas", npar);
		pnman = settings.getInt(aux + "RecordsP_Nmanos", nman);
		ppargan = settings.getInt(aux + "RecordsP_Pganadas", pargan);
		pparper = settings.getInt(aux + "RecordsP_Pperdidas", parper);
		pmangan = settings.getInt(aux + "RecordsP_Mganadas", mangan);
		pmanper = settings.getInt(aux + "RecordsP_Mperdidas", manper);
		pmejmanjug = settings.getInt(aux + "RecordsP_Mmanojug", mejmanjug);
		pmejmanord = settings.getInt(aux + "RecordsP_Mmanoord", mejmanord);
		pmejparjug = settings.getInt(aux + "RecordsP_Mpartidajug", mejparjug);
		pmejparord = settings.getInt(aux + "RecordsP_Mpartidaord", mejparord);
		ppermanjug = settings.getInt(aux + "RecordsP_pmanojug", permanjug);
		ppermanord = settings.getInt(aux + "RecordsP_pmanoord", permanord);
		pperparjug = settings.getInt(aux + "RecordsP_ppartidajug", perparjug);
		pperparord = settings.getInt(aux + "RecordsP_ppartidaord", perparord);
	}

//Metodo que se ejecuta al conectar con los servicios de Google Play.
// El metodo inicializa todos los records y consulta el marcador (leaderboard) que
// indica el numero de partidas jugadas.
	@Override
	public void onConnected(Bundle connectionHint) {
		// Records are reloaded here even though onStart already loaded them, so the sync starts
		// from what is stored in preferences at the moment of connection.
		SharedPreferences settings = getSharedPreferences("Escoba", Context.MODE_PRIVATE);
		cargarecords(settings);
		if (mPlusOneButton != null) {
			// The +1 button is set up and shown for any package name other than
			// "com.game.escoba_on", and hidden for that one.
			if (!getPackageName().equals("com.game.escoba_on")) {
				mPlusOneButton.initialize(
						"https://play.google.com/store/apps/details?id="
								+ getPackageName(), PLUS_ONE_REQUEST_CODE);
				mPlusOneButton.setVisibility(View.VISIBLE);
			} else {
				mPlusOneButton.setVisibility(View.GONE);
			}
		}
		// initcpu y initonl marcan las condiciones para iniciar el proceso modificando
		// los records del juego con los almacenados en linea.
		initcpu = 0;
		initonl = 0;
		// ppcpu is the sum of pending game values, for example pnpar 2, ppargan 1 and pparper 1
		// give 4. It is computed once here, so the CPU handlers still submit after earlier steps
		// have zeroed their own pending field; only a sum of 0 skips all three game submits.
		if (pnpar > 0)
			ppcpu = pnpar + ppargan + pparper;
		else
			ppcpu = ppargan + pparper;
		// Same gate for the three hand leaderboards: MJ_CPU, MG_CPU and MP_CPU submit only when
		// pmcpu is above 0.
		pmcpu = pnman + pmangan + pmanper;

		// Starts the online best and worst values at the same "no record" pairs cargarecords uses.
		// If the player has no entry on those leaderboards, the comparison at initonl step 10 then
		// sees the stored defaults.
		aomejmanjug = 0;
		aomejmanord = 50;
		aomejparjug = 0;
		aomejparord = 50;
		aopermanjug = 50;
		aopermanord = 0;
		aoperparjug = 50;
		aoperparord = 0;

		// The retry counter is reset so a new connection gets the full maxreint attempts.
		reintentos = 0;
		
        // The id is read before the first request, because every handler compares score holders
        // against it.
        cplayer = Games.Players.getCurrentPlayerId(mGoogleApiClient);

        // El metodo se encarga de solicitar al Servicio de juegos de Google Play
        // los records y consultar los logros.
		try{
        // First step of the online chain, the played-games board: all-time, social collection, at
        // most one player-centered score, with forceReload true. Each handler after this issues
        // its own next request, so the order is fixed by the handlers.
        Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_partidas_jugadas), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
				new ResultCallback<LoadScoresResult>() {
		  	    	
					@Override
					public void onResult(LoadScoresResult result) {
						processResultPJ(result);
						
					}
				});
		}catch(SecurityException se){
			// A SecurityException from the games API disconnects the client, which ends the chain
			// because every later request checks isConnected().
			desconectabotones();
		}
	}
// Reinicia el contador de reintentos tras una respuesta correcta en el juego online.
public void actualizaonl(){
		// Called after every successful online step so reintentos counts only consecutive failures
		// of the step now in progress.
		reintentos=0;
	}
// Al completar la carga de los records contra la CPU recalcula los pendientes
// y desbloquea el logro de ganar a la CPU.
public void actualizacpu(){
		// Resets the failure count like actualizaonl. It also acts once initcpu reaches 10, which
		// happens in processResultPerM_CPU, the last CPU step.
		reintentos=0;
		if (initcpu==10){
			// Pending games become the won plus lost total minus the leaderboard played count. For
			// example, with pargan 25, parper 18 and anpar 40, pnpar becomes 3 and npar 43. This
			// value stays in memory until the next guardrecords call, such as in onPause.
			pnpar=pargan+parper-anpar;
			npar=pargan+parper;
			// Hand totals are only raised here, never lowered: if nman already covers won plus
			// lost hands, pnman and nman keep their values.
			if (nman<mangan+manper){
				pnman=mangan+manper-anman;
				nman=mangan+manper;
			}
			// Needs more wins than losses over at least 100 played games, for example 60 won and
			// 45 lost with npar 105.
			if (pargan>parper && npar>=100 && mGoogleApiClient.isConnected())
				Games.Achievements.unlockImmediate(mGoogleApiClient,getString(R.string.achievement_ganar_a_la_cpu_en_partidas));
		}
	}
	
/*
 * Metodo que inicia la carga de los records para juego en Linea.
 * Guarda los records si encuentra diferencias al compararlo con los que se encuentran almacenados.
 */
public void initonl(){
	// Counts finished online steps. PJ, PG, PP, MJ, MG and MP make 6, so at that point all six
	// counts have been read; MejP, MejM, PerP and PerM bring it to 10.
	initonl++;
	if (initonl==6){
		// The stored online counts are replaced by the leaderboard values, and saved, only when at
		// least one differs, so an unchanged sync writes nothing.
		if (onpar!=aonpar || opargan!=aopargan || oparper!=aoparper || onman!=aonman || omangan!=aomangan ||omanper!=aomanper){
			onpar=aonpar;
			opargan=aopargan;
			oparper=aoparper;
			onman=aonman;
			omangan=aomangan;
			omanper=aomanper;
			guardrecords();
		}
		// Checked at step 6 whether or not the counts changed, using the values just copied from
		// the leaderboards.
		if (opargan>oparper && onpar >= 100 && mGoogleApiClient.isConnected())
			Games.Achievements.unlockImmediate(mGoogleApiClient,getString(R.string.achievement_ganar_online_en_partidas));
	}
	if (initonl==10){
		// At step 10 all four best and worst pairs have been decoded. Each pair that was not found
		// on its board still holds the defaults set in onConnected.
		if (omejparord!=aomejparord || opermanord!=aopermanord || omejmanord!=aomejmanord || operparord!=aoperparord
				|| omejparjug!=aomejparjug || opermanjug!=aopermanjug || omejmanjug!=aomejmanjug || operparjug!=aoperparjug){
			omejparord=aomejparord;
			opermanord=aopermanord;
			omejmanord=aomejmanord;
			operparord=aoperparord;
			omejparjug=aomejparjug;
			opermanjug=aopermanjug;
			omejmanjug=aomejmanjug;
			operparjug=aoperparjug;
			guardrecords();
		}
	}
}
	@Override
	public void onConnectionSuspended(int cause) {
		
	}
	
/* Metodo usado para actualizar los logros y records de acuerdo a lo obtenido 
 * desde el record de manos jugadas.
 */
private void processResultMJ(LoadScoresResult result) {
	try{
		// Shared pattern of the processResult handlers: on STATUS_OK, read the player's score,
		// count the step, reset reintentos, request the next board and release the buffer; on any
		// other status, count a failure and reload the same board.
		if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				// Only the first entry is read, and only when its holder is the current player.
				// Otherwise aonman keeps its previous value, which is 0 for a field never
				// assigned.
				if (result.getScores().getCount()>0)
					if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
						aonman=(int) result.getScores().get(0).getRawScore();
				// Must come before the next request is issued, so the step count reaches 6 exactly
				// after the sixth count has been stored.
				initonl();
				actualizaonl();
				// The hand chain goes from hands played to hands won to hands lost.
				if (mGoogleApiClient.isConnected())
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_manos_ganadas), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
						new ResultCallback<LoadScoresResult>() {
			        	
						@Override
						public void onResult(LoadScoresResult result) {
							processResultMG(result);
							
						}
					});
				// Called after the next request is queued; the entry has already been copied into
				// an int, so the buffer is no longer needed.
				result.getScores().close();
			}else{
				reintentos++;
			    // The same board is reloaded while connected and while fewer than maxreint (50)
			    // consecutive failures have happened, with no limit when online is true. Once
			    // those checks fail, the chain stops at this step.
			    if (mGoogleApiClient.isConnected() && (reintentos < maxreint || online))
			    	Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_manos_jugadas), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
					new ResultCallback<LoadScoresResult>() {
			    	
					@Override
					public void onResult(LoadScoresResult result) {
						processResultMJ(result);
						
					}
				});
			}
	}catch(SecurityException se){
		// Same disconnect-on-SecurityException handling as every other step.
		desconectabotones();
	}
}

/* Metodo usado para actualizar los logros y records jugando 
 * en linea de acuerdo a lo obtenido desde el record de manos ganadas.
 */
private void processResultMG(LoadScoresResult result) {
	try{
		if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				if (result.getScores().getCount()>0)
					if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
						aomangan=(int) result.getScores().get(0).getRawScore();
				// Unlocked whenever the leaderboard shows at least one won online hand, even if
				// that value was already known.
				if (aomangan>0 && mGoogleApiClient.isConnected()){
					Games.Achievements.unlockImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_mano_online));
				}
				initonl();
				actualizaonl();
				if (mGoogleApiClient.isConnected())
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_manos_perdidas), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
						new ResultCallback<LoadScoresResult>() {
			        	
						@Override
						public void onResult(LoadScoresResult result) {
							processResultMP(result);
							
						}
					});
				result.getScores().close();
			}else{
				reintentos++;
			    if (mGoogleApiClient.isConnected() && (reintentos < maxreint || online))
			    	Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_manos_ganadas), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
					new ResultCallback<LoadScoresResult>() {
			    	
					@Override
					public void onResult(LoadScoresResult result) {
						processResultMG(result);
						
					}
				});
			}
	}catch(SecurityException se){
		desconectabotones();
	}
}

/* Metodo usado para actualizar los records jugando 
 * en linea de acuerdo a lo obtenido desde el record de manos perdidas.
 */
private void processResultMP(LoadScoresResult result) {
	try{
		if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				if (result.getScores().getCount()>0)
					if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
						aomanper=(int) result.getScores().get(0).getRawScore();
				// This is the sixth counting step, so initonl() here copies and may save the six
				// online counts.
				initonl();
				actualizaonl();
				// After hands lost, the chain moves on to the encoded best and worst boards,
				// starting with the best game.
				if (mGoogleApiClient.isConnected())
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_mejor_partida), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
						new ResultCallback<LoadScoresResult>() {
			        	
						@Override
						public void onResult(LoadScoresResult result) {
							processResultMejP(result);
							
						}
					});
				result.getScores().close();
			}else{
				reintentos++;
			    if (mGoogleApiClient.isConnected() && (reintentos < maxreint || online))
			    	Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_manos_perdidas), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
					new ResultCallback<LoadScoresResult>() {
			    	
					@Override
					public void onResult(LoadScoresResult result) {
						processResultMP(result);
						
					}
				});
			}
	}catch(SecurityException se){
		desconectabotones();
	}
}
/**
 * Handles the first online step, played games. On success it continues the chain with games won.
 */
private void processResultPJ(LoadScoresResult result) {
	try{
		if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				if (result.getScores().getCount()>0)
					if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
						aonpar=(int) result.getScores().get(0).getRawScore();
				initonl();
				actualizaonl();
				if (mGoogleApiClient.isConnected())
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_partidas_ganadas), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
						new ResultCallback<LoadScoresResult>() {
			        	
						@Override
						public void onResult(LoadScoresResult result) {
							processResultPG(result);
							
						}
					});
				result.getScores().close();
			}else{
				reintentos++;
			    if (mGoogleApiClient.isConnected() && (reintentos < maxreint || online))
			    	Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_partidas_jugadas), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
					new ResultCallback<LoadScoresResult>() {
			    	
					@Override
					public void onResult(LoadScoresResult result) {
						processResultPJ(result);
						
					}
				});
			}
	}catch(SecurityException se){
		desconectabotones();
	}
}

private void processResultPG(LoadScoresResult result) {
	try{
		if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				if (result.getScores().getCount()>0)
					if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
						aopargan=(int) result.getScores().get(0).getRawScore();
				// The incremental achievement's steps are set to the full won count taken from the
				// board, so repeated syncs leave it at the same number rather than adding to it.
				if (aopargan>0 && mGoogleApiClient.isConnected()){
					Games.Achievements.unlockImmediate(mGoogleApiClient,getString(R.string.achievement_ganar_partida_online));
					Games.Achievements.setStepsImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_100_partidas_online), aopargan);
				}
				initonl();
				actualizaonl();
				if (mGoogleApiClient.isConnected())
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_partidas_perdidas), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
						new ResultCallback<LoadScoresResult>() {
			        	
						@Override
						public void onResult(LoadScoresResult result) {
							processResultPP(result);
							
						}
					});
				result.getScores().close();
			}else{
				reintentos++;
			    if (mGoogleApiClient.isConnected() && (reintentos < maxreint || online))
			    	Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_partidas_ganadas), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
					new ResultCallback<LoadScoresResult>() {
			    	
					@Override
					public void onResult(LoadScoresResult result) {
						processResultPG(result);
						
					}
				});
			}
	}catch(SecurityException se){
		desconectabotones();
	}
}

private void processResultPP(LoadScoresResult result) {
	try{
		if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				if (result.getScores().getCount()>0)
					if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
						aoparper=(int) result.getScores().get(0).getRawScore();
				initonl();
				actualizaonl();
				// The games part of the online chain ends here and the hands part begins.
				if (mGoogleApiClient.isConnected())
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_manos_jugadas), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
						new ResultCallback<LoadScoresResult>() {
			        	
						@Override
						public void onResult(LoadScoresResult result) {
							processResultMJ(result);
							
						}
					});
				result.getScores().close();
			}else{
				reintentos++;
			    if (mGoogleApiClient.isConnected() && (reintentos < maxreint || online))
			    	Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_partidas_perdidas), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
					new ResultCallback<LoadScoresResult>() {
			    	
					@Override
					public void onResult(LoadScoresResult result) {
						processResultPP(result);
						
					}
				});
			}
	}catch(SecurityException se){
		desconectabotones();
	}
}

private void processResultMejP(LoadScoresResult result) {
	try{
		if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				if (result.getScores().getCount()>0)
					if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
						// The best-game score is encoded as (player − opponent)·100 + player. For
						// example, 21 to 5 is stored as 16·100+21 = 1621: 1621 − 1600 gives 21 for
						// the player, and 21 − 1600/100 gives 5 for the opponent.
						aomejparjug=(int) (result.getScores().get(0).getRawScore()-(result.getScores().get(0).getRawScore() / 100 *100));
						aomejparord=(int) (aomejparjug-(result.getScores().get(0).getRawScore()-aomejparjug)/100);
						// A losing best game encodes as a negative number. For example, 5 to 10
						// gives −495: Java division yields −4·100, so the player value is −95 and
						// the opponent value −91. Adding 100 and 101 restores 5 and 10.
						if (aomejparjug <0){
							aomejparjug+=100;
							aomejparord+=101;
						}
					}
				initonl();
				actualizaonl();
				// The margin thresholds are checked separately, so a 20-point margin unlocks all
				// three achievements in one pass.
				if (aomejparjug-aomejparord >= 10 && mGoogleApiClient.isConnected())
					Games.Achievements.unlockImmediate(mGoogleApiClient,getString(R.string.achievement_ganar_partida_online_10_o_ms));
				if (aomejparjug-aomejparord >= 15 && mGoogleApiClient.isConnected())
					Games.Achievements.unlockImmediate(mGoogleApiClient,getString(R.string.achievement_ganar_partida_online_15_o_ms));
				if (aomejparjug-aomejparord >= 20 && mGoogleApiClient.isConnected())
					Games.Achievements.unlockImmediate(mGoogleApiClient,getString(R.string.achievement_ganar_partida_online_20_o_ms));
				if (mGoogleApiClient.isConnected())
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_mejor_mano), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
						new ResultCallback<LoadScoresResult>() {
			        	
						@Override
						public void onResult(LoadScoresResult result) {
							processResultMejM(result);
							
						}
					});
				result.getScores().close();
			}else{
				reintentos++;
			    if (mGoogleApiClient.isConnected() && (reintentos < maxreint || online))
			    	Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_mejor_partida), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
					new ResultCallback<LoadScoresResult>() {
			    	
					@Override
					public void onResult(LoadScoresResult result) {
						processResultMejP(result);
						
					}
				});
			}
	}catch(SecurityException se){
		desconectabotones();
	}
}

private void processResultMejM(LoadScoresResult result) {
	try{
		if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				if (result.getScores().getCount()>0)
					if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
						// The best-hand score is encoded as player·100 + (player − opponent). For
						// example, 15 to 3 gives 1512: 1512/100 is 15, and 15 − (1512 − 1500) is
						// 3.
						aomejmanjug=(int) (result.getScores().get(0).getRawScore()/100);
						aomejmanord=(int) (aomejmanjug -(result.getScores().get(0).getRawScore()-aomejmanjug*100));
						// When the opponent scored more, the division takes one too few hundreds.
						// For example, 5 to 8 gives 497: 497/100 is 4, and 4 − 97 is −93. Adding
						// 101 and 1 restores 8 and 5.
						if (aomejmanord <0){
							aomejmanord+=101;
							aomejmanjug+=1;
						}
					}
				initonl();
				actualizaonl();
				// Uses the decoded online values, which stay at the onConnected defaults (opponent
				// 50) when the player has no entry.
				if (aomejmanord==0 && mGoogleApiClient.isConnected())
					Games.Achievements.unlockImmediate(mGoogleApiClient,getString(R.string.achievement_dejar_oponente_online_a_0_en_una_mano));
				if ( aomejmanjug-aomejmanord >= 5 && mGoogleApiClient.isConnected())
					Games.Achievements.unlockImmediate(mGoogleApiClient,getString(R.string.achievement_gana_mano_online_5_o_ms));
				if (aomejmanjug-aomejmanord >= 10 && mGoogleApiClient.isConnected())
					Games.Achievements.unlockImmediate(mGoogleApiClient,getString(R.string.achievement_ganar_mano_online_10_o_ms));
				if (mGoogleApiClient.isConnected())
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_peor_partida), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
						new ResultCallback<LoadScoresResult>() {
			        	
						@Override
						public void onResult(LoadScoresResult result) {
							processResultPerP(result);
							
						}
					});
				result.getScores().close();
			}else{
				reintentos++;
			    if (mGoogleApiClient.isConnected() && (reintentos < maxreint || online))
			    	Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_mejor_mano), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
					new ResultCallback<LoadScoresResult>() {
			    	
					@Override
					public void onResult(LoadScoresResult result) {
						processResultMejM(result);
						
					}
				});
			}
	}catch(SecurityException se){
		desconectabotones();
	}
}

private void processResultPerP(LoadScoresResult result) {
	try{
		if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				if (result.getScores().getCount()>0)
					if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
						// The worst-game score uses the best-game layout with the roles swapped:
						// (opponent − player)·100 + opponent. For example, 21 for the opponent
						// against 5 for the player gives 1621, which decodes to 21 and 5.
						aoperparord=(int) (result.getScores().get(0).getRawScore()-(result.getScores().get(0).getRawScore() / 100 *100));
						aoperparjug=(int) (aoperparord-(result.getScores().get(0).getRawScore()-aoperparord)/100);
						// Same correction as the best-game decode, here for a worst game the
						// player actually won on points.
						if (aoperparord <0){
							aoperparord+=100;
							aoperparjug+=101;
						}
					}
				initonl();
				actualizaonl();
				if (mGoogleApiClient.isConnected())
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_peor_mano), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
						new ResultCallback<LoadScoresResult>() {
			        	
						@Override
						public void onResult(LoadScoresResult result) {
							processResultPerM(result);
							
						}
					});
				result.getScores().close();
			}else{
				reintentos++;
			    if (mGoogleApiClient.isConnected() && (reintentos < maxreint || online))
			    	Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_peor_partida), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
					new ResultCallback<LoadScoresResult>() {
			    	
					@Override
					public void onResult(LoadScoresResult result) {
						processResultPerP(result);
						
					}
				});
			}
	}catch(SecurityException se){
		desconectabotones();
	}
}

private void processResultPerM(LoadScoresResult result) {
	try{
		if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				if (result.getScores().getCount()>0)
					if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
						// The worst-hand score is opponent·100 + (opponent − player), decoded like
						// the best hand with the roles swapped; for example, 1512 gives 15 for the
						// opponent and 3 for the player.
						aopermanord=(int) (result.getScores().get(0).getRawScore()/100);
						aopermanjug=(int) (aopermanord-(result.getScores().get(0).getRawScore()-aopermanord*100));
						// A negative player value means the division took one too few hundreds, so
						// 101 and 1 are added back, as in the best-hand decode.
						if (aopermanjug <0){
							aopermanjug+=101;
							aopermanord+=1;
						}
					}
				// This is the tenth online step, so initonl() here compares and may save the eight
				// best and worst values.
				initonl();
				actualizaonl();
				// The online chain ends and the CPU chain starts with CPU played games.
				if (mGoogleApiClient.isConnected())
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_partidas_jugadas_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
						new ResultCallback<LoadScoresResult>() {
			        	
						@Override
						public void onResult(LoadScoresResult result) {
							processResultPJ_CPU(result);
							
						}
					});
				result.getScores().close();
			}else{
				reintentos++;
			    if (mGoogleApiClient.isConnected() && (reintentos < maxreint || online))
			    	Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_peor_mano), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
					new ResultCallback<LoadScoresResult>() {
			    	
					@Override
					public void onResult(LoadScoresResult result) {
						processResultPerM(result);
						
					}
				});
			}
	}catch(SecurityException se){
		desconectabotones();
	}
}



/*Metodo usado para actualizar el record de manos jugadas contra la CPU
 */
private void processResultMJ_CPU(LoadScoresResult result) {
	try{
		if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				// Reset to 0 so that a missing entry counts as an empty leaderboard instead of
				// reusing the value from an earlier sync.
				anman=0;
				if (result.getScores().getCount()>0)
					if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
						anman=(int) result.getScores().get(0).getRawScore();
				// Local hands become the board value plus the pending ones. For example, anman 120
				// with pnman 4 gives nman 124, which is then submitted.
				nman=anman+pnman; //Suma los juegos pendientes almacenados localmente.
				// The submit happens only when pending hands existed at connection time. The
				// library keeps the higher score, so re-sending a total does not lower the board.
				if (pmcpu>0 && mGoogleApiClient.isConnected()){
					Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_manos_jugadas_cpu), nman);
					// Records the submitted total as the board value, so actualizacpu later
					// computes pending hands against what was just sent.
					if (nman>anman) 
						anman=nman;
					// Clearing and saving right after a submit keeps the same hands from being
					// added again on the next connection.
					if (pnman>0){
						pnman=0;
						guardrecords();
					}
				}
			    // Increments initcpu before actualizacpu so the tenth step sees the count of 10.
			    // MJ_CPU is the fourth CPU step.
			    initcpu++;
				actualizacpu();
				if (mGoogleApiClient.isConnected())
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_manos_ganadas_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
							new ResultCallback<LoadScoresResult>() {
								
								@Override
								public void onResult(LoadScoresResult result) {
									processResultMG_CPU(result);
								}
							});
				result.getScores().close();
			}else{
				reintentos++;
				if (mGoogleApiClient.isConnected() && (reintentos < maxreint || online))
			    	Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_manos_jugadas_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
					new ResultCallback<LoadScoresResult>() {
			    	
					@Override
					public void onResult(LoadScoresResult result) {
						processResultMJ_CPU(result);
						
					}
				});
			}
	}catch(SecurityException se){
		desconectabotones();
	}
}

/*Metodo usado para actualizar el record de manos ganadas contra la CPU
 */
private void processResultMG_CPU(LoadScoresResult result) {
	try{
		if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				
							// Starts from the pending won hands and adds the board value only when
							// the entry belongs to the player. For example, pmangan 3 with a board
							// value of 50 gives mangan 53.
							mangan=pmangan; //Suma los juegos pendientes almacenados localmente.
							if (result.getScores().getCount()>0)
								if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
									mangan=(int) (pmangan+result.getScores().get(0).getRawScore());
							// Gated by pmcpu from onConnected, so hands won are still sent after
							// MJ_CPU has already zeroed pnman.
							if (pmcpu>0 && mGoogleApiClient.isConnected()){
								Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_manos_ganadas_cpu), mangan);
								if (pmangan>0){
									pmangan=0;
									guardrecords();
								}
							}
						    initcpu++;
							actualizacpu();
							// Fires on any positive total, including wins only held locally as
							// pending.
							if (mangan>0 && mGoogleApiClient.isConnected())
			    		    Games.Achievements.unlockImmediate(mGoogleApiClient,getString(R.string.achievement_ganar_mano_cpu));
							if (mGoogleApiClient.isConnected())
								Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_manos_perdidas_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
										new ResultCallback<LoadScoresResult>() {
											
											@Override
											public void onResult(LoadScoresResult result) {
												processResultMP_CPU(result);
											}
										});
							result.getScores().close();
			}else{
				reintentos++;
				if (mGoogleApiClient.isConnected() && (reintentos < maxreint || online))
			    	Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_manos_ganadas_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
					new ResultCallback<LoadScoresResult>() {
			    	
					@Override
					public void onResult(LoadScoresResult result) {
						processResultMG_CPU(result);
						
					}
				});
			}
	}catch(SecurityException se){
		desconectabotones();
	}
}

/*Metodo usado para actualizar el record de manos perdidas contra la CPU
 */
private void processResultMP_CPU(LoadScoresResult result) {
	try{
		if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
						// Pending lost hands plus the board value, built the same way as hands
						// won.
						manper=pmanper; //Suma los juegos pendientes almacenados localmente.
						if (result.getScores().getCount()>0)
							if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
								manper=(int) (pmanper+result.getScores().get(0).getRawScore());
						if (pmcpu>0 && mGoogleApiClient.isConnected()){
							Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_manos_perdidas_cpu), manper);
							if (pmanper>0){
								pmanper=0;
								guardrecords();
							}
						}
					    initcpu++;
						actualizacpu();
						// After the three hand counts, the chain moves on to the encoded best and
						// worst CPU boards.
						if (mGoogleApiClient.isConnected())
							Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_mejor_partida_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
									new ResultCallback<LoadScoresResult>() {
										
										@Override
										public void onResult(LoadScoresResult result) {
											processResultMejP_CPU(result);
										}
									});
						result.getScores().close();
			}else{
				reintentos++;
				if (mGoogleApiClient.isConnected() && (reintentos < maxreint || online))
			    	Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_manos_perdidas_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
					new ResultCallback<LoadScoresResult>() {
			    	
					@Override
					public void onResult(LoadScoresResult result) {
						processResultMP_CPU(result);
						
					}
				});
			}
	}catch(SecurityException se){
		desconectabotones();
	}
}

/*Metodo usado para actualizar el record de partidas jugadas contra la CPU
 */
private void processResultPJ_CPU(LoadScoresResult result) {
	try{
		if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				// As with anman, reset so a missing entry counts as 0 and not a stale value. This
				// is the first CPU step.
				anpar=0;
				if (result.getScores().getCount()>0)
					if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
						anpar=(int) result.getScores().get(0).getRawScore();
				// For example, anpar 40 with pnpar 5 gives npar 45, which is submitted below.
				npar=anpar+pnpar; //Suma los juegos pendientes almacenados localmente.
				// Gated by ppcpu computed before the chain started; pnpar is zeroed right after,
				// so later game steps rely on that saved sum.
				if (ppcpu>0 && mGoogleApiClient.isConnected()){
					Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_partidas_jugadas_cpu), npar);
					if (npar>anpar) 
						anpar=npar;
					if (pnpar>0){
						pnpar=0;
						guardrecords();
					}
				}
			    initcpu++;
				actualizacpu();
				if (mGoogleApiClient.isConnected())
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_partidas_ganadas_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
							new ResultCallback<LoadScoresResult>() {
								
								@Override
								public void onResult(LoadScoresResult result) {
									processResultPG_CPU(result);
								}
							});
				result.getScores().close();
			}else{
				reintentos++;
				if (mGoogleApiClient.isConnected() && (reintentos < maxreint || online))
			    	Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_partidas_jugadas_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
					new ResultCallback<LoadScoresResult>() {
			    	
					@Override
					public void onResult(LoadScoresResult result) {
						processResultPJ_CPU(result);
						
					}
				});
			}
	}catch(SecurityException se){
		desconectabotones();
	}
}

/*Metodo usado para actualizar el record de partidas ganadas contra la CPU
 */
private void processResultPG_CPU(LoadScoresResult result) {
	try{
		if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
						// For example, ppargan 2 with a board value of 30 gives pargan 32. Without
						// a matching entry, pargan is just the pending count.
						pargan=ppargan; //Suma los juegos pendientes almacenados localmente.
						if (result.getScores().getCount()>0)
							if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
								pargan=(int) (ppargan+result.getScores().get(0).getRawScore());
						if (ppcpu>0 && mGoogleApiClient.isConnected()){
							Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_partidas_ganadas_cpu), pargan);
							if (ppargan>0){
								ppargan=0;
								guardrecords();
							}
						}
					    initcpu++;
						actualizacpu();
						// The incremental achievement's steps are set to the combined total, so
						// the count includes wins not yet confirmed by the board.
						if (pargan>0 && mGoogleApiClient.isConnected()){
		    				Games.Achievements.unlockImmediate(mGoogleApiClient,getString(R.string.achievement_ganar_partida_contra_cpu));
		    				    Games.Achievements.setStepsImmediate(mGoogleApiClient, getString(R.string.achievement_ganar_100_partidas_cpu), pargan);
		    			    }
						if (mGoogleApiClient.isConnected())
							Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_partidas_perdidas_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
									new ResultCallback<LoadScoresResult>() {
										
										@Override
										public void onResult(LoadScoresResult result) {
											processResultPP_CPU(result);
										}
									});
						result.getScores().close();
			}else{
				reintentos++;
				if (mGoogleApiClient.isConnected() && (reintentos < maxreint || online))
			    	Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_partidas_ganadas_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
					new ResultCallback<LoadScoresResult>() {
			    	
					@Override
					public void onResult(LoadScoresResult result) {
						processResultPG_CPU(result);
						
					}
				});
			}
	}catch(SecurityException se){
		desconectabotones();
	}
}
/*Metodo usado para actualizar el record de partidas perdidas contra la CPU
 */
private void processResultPP_CPU(LoadScoresResult result) {
	try{
		if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
						// Pending lost games plus the board value. This is the third CPU step,
						// after which the hand counts follow.
						parper=pparper; //Suma los juegos pendientes almacenados localmente.
						if (result.getScores().getCount()>0)
							if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
								parper=(int) (pparper+result.getScores().get(0).getRawScore());
						if (ppcpu>0 && mGoogleApiClient.isConnected()){
							Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, getString(R.string.leaderboard_partidas_perdidas_cpu), parper);
							if (pparper>0){
								pparper=0;
								guardrecords();
							}
						}
					    initcpu++;
						actualizacpu();
						// Games played, won and lost run before the hands, so hands won and lost
						// are loaded after the game counts.
						if (mGoogleApiClient.isConnected())
							Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_manos_jugadas_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
									new ResultCallback<LoadScoresResult>() {
										
										@Override
										public void onResult(LoadScoresResult result) {
											processResultMJ_CPU(result);
										}
									});
						result.getScores().close();
			}else{
				reintentos++;
				if (mGoogleApiClient.isConnected() && (reintentos < maxreint || online))
			    	Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_partidas_perdidas_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
					new ResultCallback<LoadScoresResult>() {
			    	
					@Override
					public void onResult(LoadScoresResult result) {
						processResultPP_CPU(result);
						
					}
				});
			}
	}catch(SecurityException se){
		desconectabotones();
	}
}
private void processResultMejP_CPU(LoadScoresResult result) {
	try{
		if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
					// Zero locals mean that, without a matching entry, the comparison at the next
					// step is made against a 0-to-0 game.
					int amejparjug=0,amejparord=0;
					// The pending best game is the starting point; the board's best replaces it
					// only if it is better.
					mejparjug=pmejparjug; //Parte de los records pendientes almacenados localmente.
					mejparord=pmejparord;
					if (result.getScores().getCount()>0)
						if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
							// Decoded with the same layout as processResultMejP: (player −
							// opponent)·100 + player, corrected when negative.
							amejparjug=(int) (result.getScores().get(0).getRawScore()-(result.getScores().get(0).getRawScore() / 100 *100));
							amejparord=(int) (amejparjug-(result.getScores().get(0).getRawScore()-amejparjug)/100);
							if (amejparjug <0){
								amejparjug+=100;
								amejparord+=101;
							}
							// Higher margin wins, and ties go to the higher player score. For
							// example, board 21–11 against pending 20–10: both margins are 10, and
							// 21 > 20, so the board pair is kept.
							if (amejparjug-amejparord>pmejparjug-pmejparord || (amejparjug-amejparord==pmejparjug-pmejparord && amejparjug>pmejparjug)){
								mejparjug=amejparjug;
								mejparord=amejparord;
							}
						}
					// The pending pair is sent only when it differs from the 0/50 "no record"
					// defaults; afterwards it is reset to them and saved. For example, 21 to 5 is
					// sent as 16·100+21 = 1621.
					if (pmejparjug!=0 && pmejparord!=50 && mGoogleApiClient.isConnected()){
						Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,getString(R.string.leaderboard_mejor_partida_cpu), (pmejparjug-pmejparord)*100+pmejparjug);
						pmejparjug=0;
						pmejparord=50;
						guardrecords();
					}
					// Checked on the merged best game, so a better pending game can unlock these
					// before the board reflects it.
					if (mejparjug-mejparord >= 10 && mGoogleApiClient.isConnected())
						Games.Achievements.unlockImmediate(mGoogleApiClient,getString(R.string.achievement_ganar_partida_cpu_10_o_ms));
					if (mejparjug-mejparord >= 15 && mGoogleApiClient.isConnected())
						Games.Achievements.unlockImmediate(mGoogleApiClient,getString(R.string.achievement_ganar_partida_cpu_15_o_ms));
					if (mejparjug-mejparord >= 20 && mGoogleApiClient.isConnected())
						Games.Achievements.unlockImmediate(mGoogleApiClient,getString(R.string.achievement_ganar_partida_cpu_20_o_ms));
					initcpu++;
					actualizacpu();
					if (mGoogleApiClient.isConnected())
						Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_mejor_mano_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
								new ResultCallback<LoadScoresResult>() {
									
									@Override
									public void onResult(LoadScoresResult result) {
										processResultMejM_CPU(result);
									}
								});
					result.getScores().close();
			}else{
				reintentos++;
				if (mGoogleApiClient.isConnected() && (reintentos < maxreint || online))
			    	Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_mejor_partida_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
					new ResultCallback<LoadScoresResult>() {
			    	
					@Override
					public void onResult(LoadScoresResult result) {
						processResultMejP_CPU(result);
						
					}
				});
			}
	}catch(SecurityException se){
		desconectabotones();
	}
}

private void processResultMejM_CPU(LoadScoresResult result) {
	try{
		if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
					// The opponent default of 50 keeps the zero-opponent check below from firing
					// when the board has no entry for the player.
					int amejmanjug=0,amejmanord=50;
					mejmanjug=pmejmanjug; //Parte de los records pendientes almacenados localmente.
					mejmanord=pmejmanord;
					if (result.getScores().getCount()>0)
						if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
							// Decoded with the best-hand layout: player·100 + (player − opponent).
							amejmanjug=(int) (result.getScores().get(0).getRawScore()/100);
							amejmanord=(int) (amejmanjug -(result.getScores().get(0).getRawScore()-amejmanjug*100));
							if (amejmanord <0){
								amejmanord+=101;
								amejmanjug+=1;
							}
							// Higher player score wins, and ties go to the lower opponent score.
							// For example, board 15–3 against pending 15–4 keeps 15–3.
							if (amejmanjug>pmejmanjug || (amejmanjug==pmejmanjug && amejmanord<pmejmanord)){
								mejmanjug=amejmanjug;
								mejmanord=amejmanord;
							}
						}
					// Checked on the board and pending pairs separately, so either one showing the
					// opponent at 0 unlocks it.
					if ((pmejmanord==0 || amejmanord==0) && mGoogleApiClient.isConnected())
						Games.Achievements.unlockImmediate(mGoogleApiClient,getString(R.string.achievement_dejar_cpu_a_0_en_una_mano));
					if ((amejmanjug-amejmanord >= 5 || pmejmanjug-pmejmanord >= 5) && mGoogleApiClient.isConnected())
						Games.Achievements.unlockImmediate(mGoogleApiClient,getString(R.string.achievement_ganar_mano_cpu_5_o_ms_puntos));
					if ((amejmanjug-amejmanord >= 10 || pmejmanjug-pmejmanord >= 10) && mGoogleApiClient.isConnected())
						Games.Achievements.unlockImmediate(mGoogleApiClient,getString(R.string.achievement_ganar_mano_cpu_10_o_ms));
					// Sends the pending best hand as player·100 + margin, for example 15 to 3
					// gives 1512, then resets to 0/50 and saves so it is not sent twice.
					if (pmejmanjug!=0 && pmejmanord!=50 && mGoogleApiClient.isConnected()){
						Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,getString(R.string.leaderboard_mejor_mano_cpu), pmejmanjug-pmejmanord+pmejmanjug*100);
						pmejmanjug=0;
						pmejmanord=50;
						guardrecords();
					}
					
					// Eighth CPU step; the worst game follows.
					initcpu++;
					actualizacpu();
					if (mGoogleApiClient.isConnected())
						Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_peor_partida_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
								new ResultCallback<LoadScoresResult>() {
									
									@Override
									public void onResult(LoadScoresResult result) {
										processResultPerP_CPU(result);
									}
								});
					result.getScores().close();
			}else{
				reintentos++;
				if (mGoogleApiClient.isConnected() && (reintentos < maxreint || online))
			    	Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_mejor_mano_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
					new ResultCallback<LoadScoresResult>() {
			    	
					@Override
					public void onResult(LoadScoresResult result) {
						processResultMejM_CPU(result);
						
					}
				});
			}
	}catch(SecurityException se){
		desconectabotones();
	}
}

private void processResultPerP_CPU(LoadScoresResult result) {
	try{
		if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
					// Both zero, so without an entry the board pair is a 0-to-0 game for the
					// comparison.
					int aperparjug=0,aperparord=0;
					perparjug=pperparjug; //Parte de los records pendientes almacenados localmente.
					perparord=pperparord;
					if (result.getScores().getCount()>0)
						if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
							// Decoded with the worst-game layout: (opponent − player)·100 +
							// opponent, corrected when negative.
							aperparord=(int) (result.getScores().get(0).getRawScore()-(result.getScores().get(0).getRawScore() / 100 *100));
							aperparjug=(int) (aperparord-(result.getScores().get(0).getRawScore()-aperparord)/100);
							if (aperparord <0){
								aperparord+=100;
								aperparjug+=101;
							}
							// Bigger loss margin wins, and ties go to the higher opponent score.
							// For example, board 21 against 8 (margin 13) replaces pending 21
							// against 10 (margin 11).
							if (aperparord-aperparjug>pperparord-pperparjug || (aperparord-aperparjug==pperparord-pperparjug && aperparord>pperparord)){
								perparjug=aperparjug;
								perparord=aperparord;
							}
						}
					// Sent only when different from the 50/0 defaults, encoded as (opponent −
					// player)·100 + opponent, for example 21 to 5 gives 1621. It is then reset and
					// saved.
					if (pperparjug!=50 && pperparord!=0 && mGoogleApiClient.isConnected()){
						Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,getString(R.string.leaderboard_peor_partida_cpu), (pperparord-pperparjug)*100+pperparord);
						pperparjug=50;
						pperparord=0;
						guardrecords();
					}
					
					initcpu++;
					actualizacpu();
					if (mGoogleApiClient.isConnected())
						Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_peor_mano_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
								new ResultCallback<LoadScoresResult>() {
									
									@Override
									public void onResult(LoadScoresResult result) {
										processResultPerM_CPU(result);
									}
								});
					result.getScores().close();
			}else{
				reintentos++;
				if (mGoogleApiClient.isConnected() && (reintentos < maxreint || online))
			    	Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_peor_partida_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
					new ResultCallback<LoadScoresResult>() {
			    	
					@Override
					public void onResult(LoadScoresResult result) {
						processResultPerP_CPU(result);
						
					}
				});
			}
	}catch(SecurityException se){
		desconectabotones();
	}
}

private void processResultPerM_CPU(LoadScoresResult result) {
	try{
		if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
					// Both zero, so a missing entry is compared as a 0-to-0 hand.
					int apermanjug=0,apermanord=0;
					permanjug=ppermanjug; //Parte de los records pendientes almacenados localmente.
					permanord=ppermanord;
					if (result.getScores().getCount()>0)
						if (result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
							// Decoded with the worst-hand layout: opponent·100 + (opponent −
							// player).
							apermanord=(int) (result.getScores().get(0).getRawScore()/100);
							apermanjug=(int) (apermanord-(result.getScores().get(0).getRawScore()-apermanord*100));
							if (apermanjug <0){
								apermanjug+=101;
								apermanord+=1;
							}
							// Higher opponent score wins, and ties go to the lower player score.
							// For example, board 15–2 against pending 15–4 keeps 15–2.
							if (apermanord>ppermanord || (apermanord==ppermanord && apermanjug<ppermanjug)){
								permanjug=apermanjug;
								permanord=apermanord;
							}
						}
					// Sends the pending worst hand as opponent·100 + margin when it differs from
					// the 50/0 defaults, then resets it and saves.
					if (ppermanjug!=50 && ppermanord!=0 && mGoogleApiClient.isConnected()){
						Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,getString(R.string.leaderboard_peor_mano_cpu), ppermanord-ppermanjug+ppermanord*100);
						ppermanjug=50;
						ppermanord=0;
						guardrecords();
						}
					
					// This is the tenth and last CPU step, so actualizacpu recomputes the pending
					// and total counts here. No further leaderboard is requested.
					initcpu++;
					actualizacpu();
					result.getScores().close();
			}else{
				reintentos++;
				if (mGoogleApiClient.isConnected() && (reintentos < maxreint || online))
			    	Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, getString(R.string.leaderboard_peor_mano_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 1, true).setResultCallback(
					new ResultCallback<LoadScoresResult>() {
			    	
					@Override
					public void onResult(LoadScoresResult result) {
						processResultPerM_CPU(result);
						
					}
				});
			}
	}catch(SecurityException se){
		desconectabotones();
	}
}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The language resource selects the rules: "it" sets pungana to 11 and turns on scopa and
		// setenta, which changes the key prefix used by every load and save.
		if (getString(R.string.idioma).equals("it")){
			pungana=11;
			setenta=true;
			scopa=true;
		}
			
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves whenever the activity leaves the foreground, which also persists the pending
		// counts computed by actualizacpu.
		guardrecords();
	}
	@Override
    public void onStart() {
        super.onStart();
        SharedPreferences settings = getSharedPreferences("Escoba", Context.MODE_PRIVATE);
        // Records are loaded before connecting, because a fast connection runs onConnected, which
        // reads these fields.
        cargarecords(settings);
		mGoogleApiClient.connect();
    }
	@Override
    public void onStop() {
        super.onStop();
        // Disconnecting only when connected. Any handlers still in flight then find isConnected()
        // false and do not issue further requests.
        if (mGoogleApiClient.isConnected())
        	mGoogleApiClient.disconnect();
    }
	
	/**
	 * Muestra los mensajes de depuracion; el Toast solo aparece en el paquete com.game.escoba_on.
	 */
	protected void Depuracion(String msg){
		if (getPackageName().equals("com.game.escoba_on"))
			Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
		// The log line is written for every package; only the Toast depends on the package name.
		Log.d("Melele", msg);
	}
	
	protected void desconectabotones(){
		// Used by every handler on SecurityException. Disconnecting stops the remaining steps,
		// since each one requests its next leaderboard only while connected.
		if (mGoogleApiClient.isConnected())
			mGoogleApiClient.disconnect();
	}
}
