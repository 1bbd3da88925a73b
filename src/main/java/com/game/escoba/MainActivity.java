/*
 * Main menu of a card game. It sizes and arranges its buttons from the visible window and launches
 * local, online, loaded or demo games, options, records and help. Games started through carga wait
 * for an interstitial ad: if one is loaded it is shown and the game opens when it closes;
 * otherwise a progress overlay waits until the ad loads or a repeating timer gives up. The waiting
 * flag and timer are shared by carga, the ad listener, the timer task and onPause. The menu also
 * shows a random promo image, a restore prompt for an interrupted game, a rating prompt, and, once
 * the games client connects, counts of matches where it is the player's turn and of pending
 * invitations.
 */
package com.game.escoba;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The games client, initonl, scopa and setenta are not declared here and are inherited from
 * recordutils.
 */
public class MainActivity extends recordutils {
	/**
	 * Game launch intent built by a button or dialog before carga runs; onAdClosed and the timer
	 * task start this same shared intent, so it must be set first.
	 */
	Intent intent;
	InterstitialAd interstitial;
	/**
	 * Repeating timer made by carga while waiting for an ad; it is set back to null whenever the
	 * wait ends.
	 */
	Timer timer;
	boolean waiting = false;
	MyTimerTask myTimerTask;
	/**
	 * Marks which promo image was chosen in onCreate. The branches there set at most one flag, and
	 * both promo click handlers read them to pick the store page to open.
	 */
	boolean adbrisca=false,adgin=false,adtute=false,adcorazones=false,adguinote=false,adpocha=false,adcinquillo=false,adsolitario=false,adsevens=false,adohhell=false,adocholoco=false,adsolitarioesp=false,adpiramide=false,adpiramideesp=false;
	/**
	 * Launch counter persisted as "Count": -1 means never ask for a rating again, and 10 means ask
	 * on this launch.
	 */
	int count;
    
	/**
	 * Right edge of the visible display frame, which is its width when the frame starts at x = 0.
	 */
	int Width(){
		Rect rectgle= new Rect();
		Window window= getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		return rectgle.right;
	} 
	
	/**
	 * Bottom edge of the visible frame, so it includes the area above the frame's top.
	 */
	int Height(){
		Rect rectgle= new Rect();
		Window window= getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		return rectgle.bottom;
	} 
	
	/**
	 * Top edge of the visible frame, which is the height taken by the status bar above it.
	 */
	int StatusBar(){
		Rect rectgle= new Rect();
		Window window= getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		return rectgle.top;
	} 

	/**
	 * Starts loading the next interstitial. It runs once at creation and again after every close,
	 * so one ad is usually cached for carga.
	 */
	private void requestNewInterstitial() {
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
    }
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Keeps the black overlay's visibility so that, after recreation, onCreate restores it and
		// the menu stays covered while a game launch is pending.
		savedInstanceState.putInt("Black", (findViewById(R.id.blackLayout).getVisibility()));
	}       
	
	/**
	 * Set when an ad is shown before a game; onAdClosed only launches the game when it is set, and
	 * onActivityResult uses it to decide whether to show an ad after the game.
	 */
	boolean anuncio=false;
	
	/**
	 * Shows the cached ad before the game in intent, or starts waiting for one.
	 */
	public void carga(){
		if (interstitial.isLoaded()) {
			anuncio=true;
			interstitial.show();
    	}
		else{
			// Wait for the ad to load; the timer starts the activity if it does not arrive in time
			findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
			waiting = true;
			timer = new Timer();
			myTimerTask = new  MyTimerTask ();
			// First run is after 5000 ms; the period only matters if the task does not cancel the
			// timer.
			timer.schedule(myTimerTask, 5000, 5000);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menuprincipal);

		// The listener drives the launch: a load during a wait shows the ad, and closing an ad
		// with anuncio set starts the game.
		interstitial=new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    interstitial.setAdListener(new AdListener() {
    	@Override
    	public void onAdLoaded() {
	        // Only shows the ad while carga is waiting, and stops carga's timer; once the timer has
	        // taken over, a late load just stays cached for the next time.
	        if(waiting){
	        	waiting=false;
	        	timer.cancel();
	        	timer=null;
	        	anuncio=true;
	        	interstitial.show();
	       }
	    }
	    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	    @Override
		public void onAdClosed() {
	        // Reloading comes first, so the next ad is requested whether or not this close leads
	        // to a game.
	        requestNewInterstitial();
	        // When anuncio is false the closed ad was the one shown after a game, so nothing is
	        // launched.
	        if(anuncio){
		        findViewById(R.id.blackLayout).setVisibility(View.VISIBLE);
		        Handler HandlerOrd = new Handler();
		        
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			        ActionBar actionBar = getActionBar();
			        if(actionBar!=null)
			        	actionBar.hide();
		        }
		        
                // The black overlay and hidden action bar cover the menu during this 500 ms delay;
                // onActivityResult with code 100 removes the overlay and shows the bar again.
                HandlerOrd.postDelayed(new Runnable(){
              		@Override 
              		public void run(){
             	      startActivityForResult(intent, 100);
             		}
            	}, 500); 
	       }
	    }
	});
		requestNewInterstitial();
				
		// All of this screen's saved settings are kept in the private preferences file "Escoba".
		SharedPreferences settings = getSharedPreferences("Escoba", Context.MODE_PRIVATE);
		String CartasHD=settings.getString("CartasHD", "ERROR");

		// "ERROR" marks a missing CartasHD setting. The prompt appears only when "vel" is also
		// present, so a fresh install gets no dialog.
		if(CartasHD.equals("ERROR")){
			int vel=settings.getInt("vel", -1);
			
			if(vel!=-1){
				new AlertDialog.Builder(this)
				.setCancelable(false)
				.setMessage(getString(R.string.acthdsonido))
	    	    .setNegativeButton(getString(R.string.si), new DialogInterface.OnClickListener() {
	    	    	// The negative button is the one labelled with the "si" string; it stores
	    	    	// CartasHD "Auto" with sound on.
	    	    	public void onClick(DialogInterface dialog, int whichButton) {
	    	    		SharedPreferences settings = getSharedPreferences("Escoba", Context.MODE_PRIVATE);
	    	    		SharedPreferences.Editor editor = settings.edit();
		    			editor.putString("CartasHD","Auto");					
						editor.putBoolean("sonido",true);
						editor.commit();
		    			Toast.makeText(getApplicationContext(), getString(R.string.actopciones), Toast.LENGTH_LONG).show();
	    	        }
	    	    })
	    	    .setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		    	    // The positive button is labelled with the "no" string and stores CartasHD
		    	    // "LD" with sound off.
		    	    public void onClick(DialogInterface dialog, int whichButton){
		    	    	SharedPreferences settings = getSharedPreferences("Escoba", Context.MODE_PRIVATE);
    	    			SharedPreferences.Editor editor = settings.edit();
    	    			editor.putString("CartasHD","LD");
		    			editor.putBoolean("sonido",false);
						editor.commit();
		    			Toast.makeText(getApplicationContext(), getString(R.string.actopciones), Toast.LENGTH_LONG).show();
		    	    }
	    	    })		    	    	    
		    	.show();		    	        
			}
		}
		
		// The games client is only built here; onConnected below handles its connection, and
		// onConnectionSuspended reconnects it.
		mGoogleApiClient = new GoogleApiClient.Builder(this)        
        .addConnectionCallbacks(this)
        .addApi(Games.API).addScope(Games.SCOPE_GAMES) 
        .build();
		
		// Base text size TSize in pixels. It is scaled down only for screens whose long side is
		// less than 1.45 times the short side.
		double aux;
		int TSize;
		if(Width()<Height()){			
			aux=((double)Height()/(double)Width());	//siempre mayor que 1
			// Example: a 1280x1600 frame gives aux = 1.25, which is below 1.45, so aux =
			// 1.25/1.778 ≈ 0.703.
			if(aux<1.45)	aux=aux/1.778;
			else	aux=1;
			// Integer division happens before the scaling. For 1280x1600 this gives 1280/15 = 85,
			// then 85*0.703 = 59.76, truncated to TSize 59. For 1080x1920, aux becomes 1 and TSize
			// = 72.
			TSize=(int) (Width()/15*aux);
		}
		else{
			aux=((double)Width()/(double)Height());	//siempre mayor que 1
			if(aux<1.45)	aux=aux/1.778;
			else	aux=1;
			
			// Landscape uses the height over 18. For 1920x1080, aux = 1.778, which is at least
			// 1.45, so aux = 1 and TSize = 1080/18 = 60.
			TSize=(int) (Height()/18*aux);										
		}
		
		// Rows 1 to 6 are found by building their id names (TextViewN, LinearLayoutN, RLN,
		// imageViewN) through getIdentifier, so the layout must contain every one of these ids.
		for(int i=1;i<7;i++){
			((TextView) findViewById(getResources().getIdentifier("TextView"+ Integer.toString(i), "id", getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);
			if(Width()<Height())
				((LinearLayout) findViewById(getResources().getIdentifier("LinearLayout"+ Integer.toString(i), "id", getPackageName()))).setOrientation(LinearLayout.VERTICAL);
			else{
				((LinearLayout) findViewById(getResources().getIdentifier("LinearLayout"+ Integer.toString(i), "id", getPackageName()))).setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams lp;
				// In landscape, rows 1 and 4 get fresh centered params on their RL container. The
				// other rows adjust the existing params of their text view.
				if(i==1 || i==4){
					lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.CENTER;
					lp.rightMargin = TSize;
					findViewById(getResources().getIdentifier("RL"+ Integer.toString(i), "id", getPackageName())).setLayoutParams(lp);
					findViewById(getResources().getIdentifier("RL"+ Integer.toString(i), "id", getPackageName())).requestLayout();
				}
				else{
					lp = (LinearLayout.LayoutParams) findViewById(getResources().getIdentifier("TextView"+ Integer.toString(i), "id", getPackageName())).getLayoutParams();
					// Row 5 gets double the right margin when the idioma string is "es", and its
					// icon below gets a 3.15*TSize left margin.
					if(i==5 && getString(R.string.idioma).equals("es"))
						lp.setMargins(0, 0, TSize*2, 0); //l,t,r,b
					else
						lp.setMargins(0, 0, TSize, 0); //l,t,r,b
				}
				lp = (LinearLayout.LayoutParams) findViewById(getResources().getIdentifier("imageView"+ Integer.toString(i), "id", getPackageName())).getLayoutParams();
				if(i==5 && getString(R.string.idioma).equals("es"))
					lp.setMargins((int)(3.15*TSize), 0, 0, 0); //l,t,r,b
				else
					lp.setMargins(TSize, 0, TSize, 0); //l,t,r,b
			}
			// Icons are square at twice the text size, for example 144x144 px when TSize is 72.
			findViewById(getResources().getIdentifier("imageView"+ Integer.toString(i), "id", getPackageName())).getLayoutParams().width=2*TSize;
			findViewById(getResources().getIdentifier("imageView"+ Integer.toString(i), "id", getPackageName())).getLayoutParams().height=2*TSize;
		}
			
		((TextView) findViewById(R.id.TVTurno)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize/2);
		((TextView) findViewById(R.id.TVInv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize/2);
		((TextView) findViewById(R.id.TVGrab)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize/2);

		RelativeLayout button1 = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		RelativeLayout button2 = (RelativeLayout) findViewById(R.id.RelativeLayout2);
		RelativeLayout button3 = (RelativeLayout) findViewById(R.id.RelativeLayout3);
		RelativeLayout button4 = (RelativeLayout) findViewById(R.id.RelativeLayout4);
		RelativeLayout button5 = (RelativeLayout) findViewById(R.id.RelativeLayout5);
		RelativeLayout ldemo = (RelativeLayout) findViewById(R.id.RelativeLayout6);
		
		// This package variant hides both promo images. Every ad flag then stays false, though the
		// click handlers stay attached.
		if (getPackageName().equals("com.game.escoba_pr")){
    		findViewById(R.id.ad1).setVisibility(View.GONE);
    		findViewById(R.id.ad2).setVisibility(View.GONE);
    	}
		else{				
			// Default odds are 1/15 for the first promo and 1/14 for the second; the date checks
			// below raise them before fixed cut-off dates.
			double por=1/14.0,por2=1/15.0;
			Calendar validDate2 = Calendar.getInstance();
			Calendar validDate = Calendar.getInstance();
			Calendar validDate4 = Calendar.getInstance();
			Calendar validDate3 = Calendar.getInstance();
			Calendar currentDate = Calendar.getInstance();
	        validDate.set(2017, 2, 31);
	        validDate2.set(2017, 4, 15);
	        
	        validDate3.set(2017, 3, 15);
	        validDate4.set(2017, 5, 10);
	        
	        if(currentDate.before(validDate)){
	        	por=1.0;por2=1/2.0;
	        }
	        else if(currentDate.before(validDate3)){
	        	por=1/2.5;por2=0.6;
			}
			else if(currentDate.before(validDate2)){
	        	por=1/2.5;por2=1/2.5;
	        }
			else if(currentDate.before(validDate4)){
	        	por2=0.6;
	        } 			
			
			// Each check draws a new random number
			if(Math.random()<por2){
				// The date test only chooses between two images for the same promo.
				adpiramideesp=true;
				if(currentDate.before(validDate4))
					  ((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adpiramideesp);
				else
					  ((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adpiramideesp1);
			}
			else if(Math.random()<por){
				// Reached only when the first draw failed, so the real odds are (1 - por2) * por.
				adpiramide=true;
				
				if(currentDate.before(validDate2))
					((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adpiramide);
				else
					((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adpiramide1);
			}
			else{
				// The fallback cascade uses thresholds 1/13, 1/12, …, 1/2. Each of the 12 options
				// gets about 1/13 of the remaining cases, since for example (12/13)*(1/12) = 1/13.
				// In about 1/13 of the cases no flag is set and the layout's own image stays.
				if(Math.random()<1/13.0){
						adsolitarioesp=true;						
						((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adsolitarioesp1);
				}
				else if(Math.random()<1/12.0){
					adocholoco=true;						
					((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adocholoco1);
				}
				else if(Math.random()<1/11.0){
					adohhell=true;
					((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adohhell1);
				}
				else if(Math.random()<1/10.0){
					adsevens=true;
					((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adsevens1);
				}
				else if(Math.random()<1/9.0){
					adsolitario=true;						
					((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adsolitario1);
				}
				else if(Math.random()<1/8.0){
					adcinquillo=true;
					((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adcinquillo1);
				}
				else if(Math.random()<1/7.0){
					adpocha=true;
					((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adpocha1);
				}
				else if(Math.random()<1/6.0){
					adcorazones=true;
					((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adcorazones1);
				}
				else if(Math.random()<0.2){
					adguinote=true;
					((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adguinote1);
				}
				else if(Math.random()<0.25){
					adtute=true;
					((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adtute1);
				}
				else if(Math.random()<0.33){
					adbrisca=true;
					((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adbrisca1);
				}
				else if(Math.random()<0.5){
					adgin=true;
					((ImageView) findViewById(R.id.ad1)).setImageResource(R.drawable.adgin1);
				}
			}
			
		}
		
		// Without saved state the overlay starts hidden; with it, the overlay takes back the
		// visibility saved by onSaveInstanceState.
		if (savedInstanceState != null)
  		  findViewById(R.id.blackLayout).setVisibility(savedInstanceState.getInt("Black",View.GONE));
      	else
      		findViewById(R.id.blackLayout).setVisibility(View.GONE);   
	    // Overlays swallow clicks
	    findViewById(R.id.blackLayout).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {}
	    });
	    findViewById(R.id.progressLayout).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {}
	    });
	    findViewById(R.id.ad1).setOnClickListener(new OnClickListener() {
			// The flags are checked in a fixed order. Because at most one is true the order does
			// not change the result, and with none set the fallback store page opens.
			public void onClick(View v) {
				Intent goToMarket; 
				Uri uri;
				if(adgin)
					uri = Uri.parse("market://details?id=com.cardsdev.gin_on");
				else if(adbrisca)
					uri = Uri.parse("market://details?id=com.game.brisca");
				else if(adtute)
					uri = Uri.parse("market://details?id=com.cardsdev.tute");
				else if(adcorazones)
					uri = Uri.parse("market://details?id=com.cardsdev.corazones_on");
				else if(adguinote)
					uri = Uri.parse("market://details?id=com.cardsdev.guinote");
				else if(adpocha)
					uri = Uri.parse("market://details?id=com.cardsdev.pocha");
				else if(adcinquillo)
					uri = Uri.parse("market://details?id=com.cardsdev.cinquillo");
				else if(adsolitario)
					uri = Uri.parse("market://details?id=com.cardsdev.solitario");
				else if(adsevens)
					uri = Uri.parse("market://details?id=com.cardsdev.sevens");
				else if(adohhell)
					uri = Uri.parse("market://details?id=com.cardsdev.ohhell");
				else if(adocholoco)
					uri = Uri.parse("market://details?id=com.cardsdev.ocholoco");
				else if(adsolitarioesp)
					uri = Uri.parse("market://details?id=com.cardsdev.solitarioesp");
				else if(adpiramide)
					uri = Uri.parse("market://details?id=com.cardsdev.piramide");
				else if(adpiramideesp)
					uri = Uri.parse("market://details?id=com.cardsdev.piramideesp");
				else
					uri = Uri.parse("market://details?id=com.game.chinchon");
				
				// A view intent on a store URI. A device with no handler throws
				// ActivityNotFoundException, which is reported with a toast.
				goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try{
					startActivity(goToMarket);
				}catch(ActivityNotFoundException e){
				    Toast.makeText(getApplicationContext(), getString(R.string.nogoogle), Toast.LENGTH_SHORT).show();
				}
			}
	    });
	    // Same target choice as ad1, so both promo views open the page of the promo shown in ad1.
	    findViewById(R.id.ad2).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent goToMarket; 
				Uri uri;
				if(adgin)
					uri = Uri.parse("market://details?id=com.cardsdev.gin_on");
				else if(adbrisca)
					uri = Uri.parse("market://details?id=com.game.brisca");
				else if(adtute)
					uri = Uri.parse("market://details?id=com.cardsdev.tute");
				else if(adcorazones)
					uri = Uri.parse("market://details?id=com.cardsdev.corazones_on");
				else if(adguinote)
					uri = Uri.parse("market://details?id=com.cardsdev.guinote");
				else if(adpocha)
					uri = Uri.parse("market://details?id=com.cardsdev.pocha");
				else if(adcinquillo)
					uri = Uri.parse("market://details?id=com.cardsdev.cinquillo");
				else if(adsolitario)
					uri = Uri.parse("market://details?id=com.cardsdev.solitario");
				else if(adsevens)
					uri = Uri.parse("market://details?id=com.cardsdev.sevens");
				else if(adohhell)
					uri = Uri.parse("market://details?id=com.cardsdev.ohhell");
				else if(adocholoco)
					uri = Uri.parse("market://details?id=com.cardsdev.ocholoco");
				else if(adsolitarioesp)
					uri = Uri.parse("market://details?id=com.cardsdev.solitarioesp");
				else if(adpiramide)
					uri = Uri.parse("market://details?id=com.cardsdev.piramide");
				else if(adpiramideesp)
					uri = Uri.parse("market://details?id=com.cardsdev.piramideesp");
				else
					uri = Uri.parse("market://details?id=com.game.chinchon");
				
				goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try{
					startActivity(goToMarket);
				}catch(ActivityNotFoundException e){
				    Toast.makeText(getApplicationContext(), getString(R.string.nogoogle), Toast.LENGTH_SHORT).show();
				}
			}
	    });
		
		// A non-zero "Rootncartas" marks an interrupted game. Offline games offer a restore, and
		// online ones are cleared without asking.
		int aux2=settings.getInt("Rootncartas", 0);
	    if(aux2!=0){
	    	boolean aux3=settings.getBoolean("Rootonline", false);
	    	if(!aux3){
	    		new AlertDialog.Builder(this)
	    	    .setMessage(getString(R.string.recuperar))
	    	    .setCancelable(false)
	    	    .setNegativeButton(getString(R.string.si), new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int whichButton) {
	    	        	// The restore opens Activity1 with Cargar false, passing the current frame
	    	        	// size and status bar height like the other launches.
	    	        	intent = new Intent(MainActivity.this, Activity1.class);
						intent.putExtra("Cargar",false);
						intent.putExtra("Demo",false);
						intent.putExtra("Height", Height());
						intent.putExtra("Width", Width());
						intent.putExtra("StatusBar",StatusBar());
						carga();
	    	        }
	    	    })
	    	    .setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
	    	    	public void onClick(DialogInterface dialog, int whichButton){
	    	    		// Declining clears the marker, so the prompt does not come back on the
	    	    		// next launch.
	    	    		SharedPreferences settings = getSharedPreferences("Escoba", Context.MODE_PRIVATE);
	    	    		SharedPreferences.Editor editor = settings.edit();
	    	    		editor.putInt("Rootncartas",0);
	    				editor.commit();
	    	    	}
	    	    })
	    	    .show();
	    	}
	    	else{
	    		SharedPreferences.Editor editor = settings.edit();
	    		editor.putInt("Rootncartas",0);
				editor.commit();
	    	}
	    }
	    
	    // This package variant never asks for a rating and never changes "Count".
	    if(!getPackageName().equals("com.game.escoba_on")){
			count = settings.getInt("Count", 0);
			// Example: after "later" stores 1, launches that read 1 to 9 raise it to 10, and the
			// next launch asks again.
			if(count==10){
				new AlertDialog.Builder(this)
		    	    .setMessage(getString(R.string.votar))
		    	    .setNegativeButton(getString(R.string.si), new DialogInterface.OnClickListener() {
		    	        public void onClick(DialogInterface dialog, int whichButton) {
		    	        	// "Yes" normally stores 11, so the counter keeps rising past 10 and
		    	        	// the prompt never matches again.
		    	        	Uri uri = Uri.parse("market://details?id="+getPackageName());
		    	        	Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		    	    		try{
		    	    			startActivity(goToMarket);
		    	    		}catch(ActivityNotFoundException e){
		    	    		    Toast.makeText(getApplicationContext(), getString(R.string.nogoogle), Toast.LENGTH_SHORT).show();
		    	    		    // With no store app, the decrement and the increment below cancel
		    	    		    // out, 10 is stored again, and the prompt returns on the next
		    	    		    // launch.
		    	    		    count--;
		    	    		}
		    	        	count++;
		    	        	SharedPreferences settings = getSharedPreferences("Escoba", Context.MODE_PRIVATE);
		        	        SharedPreferences.Editor editor = settings.edit();
		        	        editor.putInt("Count", count);
							editor.commit();
		    	        }
		    	    })
		    	    .setNeutralButton(getString(R.string.mastarde), new DialogInterface.OnClickListener() {
			    	    public void onClick(DialogInterface dialog, int whichButton){	    	    		
			    	    	// Resetting to 1 delays the prompt by about nine launches.
			    	    	count=1;
			    	    	SharedPreferences settings = getSharedPreferences("Escoba", Context.MODE_PRIVATE);
		        	        SharedPreferences.Editor editor = settings.edit();
		        	        editor.putInt("Count", count);
							editor.commit();
			    	    }
		    	    })
		    	    .setPositiveButton(getString(R.string.nunca), new DialogInterface.OnClickListener() {
		    	    	public void onClick(DialogInterface dialog, int whichButton){	    	    		
		    	    		// -1 stops both the prompt and the counting for good.
		    	    		count=-1;
		    	    		SharedPreferences settings = getSharedPreferences("Escoba", Context.MODE_PRIVATE);
		        	        SharedPreferences.Editor editor = settings.edit();
		        	        editor.putInt("Count", count);
							editor.commit();
		    	    	}
		    	    })
		    	    .show();
			}
			else if(count!=-1){
				// Each launch below 10 raises the counter by one and persists it right away.
				count++;
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("Count", count);
				editor.commit();
			}
		}
	    
		// Starts an online game through carga, passing initonl so OnlineActivity gets the
		// inherited value.
		button1.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				intent = new Intent(MainActivity.this, OnlineActivity.class);
				intent.putExtra("Cargar",false);
				intent.putExtra("Demo",false);
				intent.putExtra("Height", Height());
				intent.putExtra("Width", Width());
				intent.putExtra("StatusBar",StatusBar());
				intent.putExtra("Initonl",initonl);
				carga();

			}
		});

		// Options open directly, with no ad and no result expected.
		button2.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				Intent intent = new Intent(MainActivity.this, opciones1.class);
				startActivity(intent);
			}
		});

		// A game saved under "ncartas" is offered for loading; either answer starts Activity1
		// through carga, with Cargar true or false.
		button3.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				SharedPreferences settings = getSharedPreferences("Escoba", Context.MODE_PRIVATE);
				int ncardsaux = settings.getInt("ncartas", 0);
				if(ncardsaux!=0){
					new AlertDialog.Builder(MainActivity.this)
		    	    .setMessage(getString(R.string.partidagrabada))
		    	    .setNegativeButton(getString(R.string.si), new DialogInterface.OnClickListener() {
		    	        public void onClick(DialogInterface dialog, int whichButton) {
		    	        	intent = new Intent(MainActivity.this, Activity1.class);
		    	        	intent.putExtra("Cargar",true);
		    	        	intent.putExtra("Demo",false);
		    	        	intent.putExtra("Height", Height());
		    	        	intent.putExtra("Width", Width());
		    	        	intent.putExtra("StatusBar",StatusBar());
		    	        	carga();
		    	        }
		    	    })
		    	    .setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		    	    	public void onClick(DialogInterface dialog, int whichButton){
		    	    		intent = new Intent(MainActivity.this, Activity1.class);
		    				intent.putExtra("Cargar",false);
		    				intent.putExtra("Demo",false);
		    				intent.putExtra("Height", Height());
		    				intent.putExtra("Width", Width());
		    				intent.putExtra("StatusBar",StatusBar());
		    				carga();
		    	    	}
		    	    })
		    	    .show();
				}
				else{
					// With no saved game, a new local game starts.
					intent = new Intent(MainActivity.this, Activity1.class);
					intent.putExtra("Cargar",false);
					intent.putExtra("Demo",false);
					intent.putExtra("Height", Height());
	    	        intent.putExtra("Width", Width());
	    	        intent.putExtra("StatusBar",StatusBar());
					carga();
				}			
			}
		});
		
		// Help opens with request code 101; its result may ask for a demo game.
		ldemo.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				Intent intent = new Intent(MainActivity.this, Ayuda.class);
				startActivityForResult(intent,101);
			}
		});
		
		// The saved-game key depends on the inherited mode flags. For example, with scopa and
		// setenta both on, it reads "ScSetncartas", and with neither it reads "ncartas".
		button4.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				int ncardsaux = 0;
				SharedPreferences settings = getSharedPreferences("Escoba", Context.MODE_PRIVATE);
				String aux="";
				if(scopa) aux="Sc";
				if(setenta) aux+="Set";
				ncardsaux = settings.getInt(aux+"ncartas", 0);
				if(ncardsaux==0){
					Toast.makeText(getApplicationContext(), getString(R.string.nograbada), Toast.LENGTH_SHORT).show();
				}
				else{
					intent = new Intent(MainActivity.this, Activity1.class);
					intent.putExtra("Cargar",true);
					intent.putExtra("Demo",false);
					intent.putExtra("Height", Height());
	    	        intent.putExtra("Width", Width());
	    	        intent.putExtra("StatusBar",StatusBar());
	    	        carga();
				}
			}
		});
		

		
		// Records open directly, without an ad.
		button5.setOnClickListener(new OnClickListener() {			
			public void onClick(View v){				
				Intent intent = new Intent(MainActivity.this, records1.class);
				startActivity(intent);
			}
		});

	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Code 100 is a game started after an ad or after the wait timed out; both overlays come
	    // down and the action bar returns.
	    if(requestCode==100){
	    	findViewById(R.id.progressLayout).setVisibility(View.GONE);
	    	findViewById(R.id.blackLayout).setVisibility(View.GONE);
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    		ActionBar actionBar = getActionBar();
	    		if(actionBar!=null)
	    			actionBar.show();
	    	}
	    	// When the wait timed out and no ad was shown before the game, a cached ad is shown
	    	// now instead; closing it only reloads, because anuncio is false.
	    	if(!anuncio){
	    		if (interstitial.isLoaded()) {
	    			interstitial.show();
	    		}
	    	}
	    	// Reset so the next carga starts from a clean state.
	    	anuncio=false;
	    }
	    else if(requestCode==101){			
			// The demo game starts only when Help returns an intent with the extra "demo" set to
			// true, and it skips the ad.
			if(data!=null && data.getBooleanExtra("demo",false)){
				Intent intent = new Intent(this, Activity1.class);
				intent.putExtra("Cargar",false);
				intent.putExtra("Demo",true);
				intent.putExtra("Height", Height());
				intent.putExtra("Width", Width());
				intent.putExtra("StatusBar",StatusBar());
				startActivity(intent);    
			}
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Only the exit item is handled here; it finishes this activity, and every other item goes to
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){		
		boolean result = false;

		if (item.getItemId() == R.id.actionsalir){
			result = true;
			finish();
		}
		else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Runs on every return to the menu, so the saved-game notice follows the current preferences.
	 */
	@Override
	public void onStart(){
		super.onStart();

		SharedPreferences settings = getSharedPreferences("Escoba", Context.MODE_PRIVATE);
		// The turn and invitation labels stay hidden until onConnected reloads their counts.
		findViewById(R.id.TVInv).setVisibility(View.GONE);
		findViewById(R.id.TVTurno).setVisibility(View.GONE);
		
		if(settings.getInt("ncartas", 0)!=0){
			((TextView) findViewById(R.id.TVGrab)).setText(getString(R.string.tpartidagrabada));
			findViewById(R.id.TVGrab).setVisibility(View.VISIBLE);
		}
		else
			findViewById(R.id.TVGrab).setVisibility(View.GONE);
	}

	/**
	 * Reconnects at once whatever the suspension cause is.
	 */
	@Override
	public void onConnectionSuspended(int i){
		mGoogleApiClient.connect();
	}

	/**
	 * Shows how many matches are waiting on this player; the result is released on every path.
	 */
	private void processResult(TurnBasedMultiplayer.LoadMatchesResult result)
	{
		String msg="";
		// On a failed load the label keeps whatever state onStart left, which is hidden.
		if (result.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK) {
			result.release();
			return;
		}
		// A count of 1 uses the singular string, above 1 the count sits between two strings, and 0
		// leaves the message empty so the label is hidden.
		if(result.getMatches().getMyTurnMatches()!=null){
			if(result.getMatches().getMyTurnMatches().getCount()==1)
				msg= getString(R.string.turno1partida);
			else if(result.getMatches().getMyTurnMatches().getCount()>1)
				msg=getString(R.string.turnopartidai)+" "+ Integer.toString(result.getMatches().getMyTurnMatches().getCount()) + " "+getString(R.string.turnopartidaf);
		}
		((TextView) findViewById(R.id.TVTurno)).setText(msg);
		if(msg.equals(""))		findViewById(R.id.TVTurno).setVisibility(View.GONE);
		else		findViewById(R.id.TVTurno).setVisibility(View.VISIBLE);
		result.release();
	}
	
	/**
	 * Same logic as the match version, but for invitations, and it writes into TVInv.
	 */
	private void processResult(Invitations.LoadInvitationsResult result)
	{
		String msg="";
		if (result.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK) {
			result.release();
			return;
		}
		if(result.getInvitations()!=null){
			if(result.getInvitations().getCount()==1)
				msg=getString(R.string.turno1invitacion);
			else if(result.getInvitations().getCount()>1)
				msg=getString(R.string.turnoinvitacioni)+" "+ Integer.toString(result.getInvitations().getCount()) + " "+getString(R.string.turnoinvitacionf);
		}
		((TextView) findViewById(R.id.TVInv)).setText(msg);
		if(msg.equals(""))		findViewById(R.id.TVInv).setVisibility(View.GONE);
		else		findViewById(R.id.TVInv).setVisibility(View.VISIBLE);
		result.release();
	}
		
	/**
	 * A connection hint holding a turn-based match opens that match directly; otherwise this
	 * player's matches and invitations are loaded without blocking.
	 */
	@Override
	public void onConnected(Bundle connectionHint){
		super.onConnected(connectionHint);

		if (connectionHint != null){
			TurnBasedMatch mTurnBasedMatch = (TurnBasedMatch) connectionHint.getParcelable(Multiplayer.EXTRA_TURN_BASED_MATCH);
			if (mTurnBasedMatch != null){
					Intent intent = new Intent(this, OnlineActivity.class);
					intent.putExtra("Cargar",false);
					intent.putExtra("Demo",false);
					intent.putExtra("Height", Height());
					intent.putExtra("Width", Width());
					// The larger of the system status bar height dimension and the visible frame
					// top is used, since the frame may not be laid out yet at connection time.
					intent.putExtra("StatusBar",Math.max(getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android")), StatusBar()));
					intent.putExtra("Id", mTurnBasedMatch.getMatchId());
					intent.putExtra("Initonl",initonl);
					startActivity(intent);
			}
		}
		else{
			// Only matches whose turn status is "my turn" are asked for, and their count is shown
			// by processResult.
			Games.TurnBasedMultiplayer.loadMatchesByStatus(mGoogleApiClient, new int[]{TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN})
				.setResultCallback(new ResultCallback<TurnBasedMultiplayer.LoadMatchesResult>() {
				@Override
				public void onResult(TurnBasedMultiplayer.LoadMatchesResult result) {
					processResult(result);
				}});
			
			Games.Invitations.loadInvitations(mGoogleApiClient)
				.setResultCallback(new ResultCallback<Invitations.LoadInvitationsResult>() {
					@Override
					public void onResult(Invitations.LoadInvitationsResult result) {
						processResult(result);
					}});
		} 
	}

	/**
	 * Always logs the message under the tag "CardsDev"; only the package variant named here also
	 * shows it as a toast.
	 */
	@Override
	protected void Depuracion(String prue) {
		if (getPackageName().equals("com.game.escoba_on")){
	    	Context context = getApplicationContext();
	    	Toast toast = Toast.makeText(context, prue, Toast.LENGTH_SHORT);
			toast.show();
	    }
	    Log.d("CardsDev",prue);
	}

	/**
	 * Timer task that launches the game without an ad when the wait in carga runs out.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer thread, so the check and the start are posted to the UI thread, where
			// onAdLoaded and onPause also use waiting and the timer. Clearing waiting first stops
			// onAdLoaded from also showing the ad after the game has been launched.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(waiting){
						waiting=false;
						startActivityForResult(intent, 100);
						timer.cancel();
						timer=null;
					}
				}
			});
		}
	}	
	
	/**
	 * Leaving the screen ends a pending wait, so neither the timer nor a later ad load can start
	 * the game while the menu is paused.
	 */
	@Override
	public void onPause(){
		super.onPause();
		// The cancel below relies on timer still being set while waiting is true, as carga leaves
		// it.
		if(waiting){
			waiting=false;
			findViewById(R.id.progressLayout).setVisibility(View.GONE);
			timer.cancel();
			timer=null;
		}
	}
}
