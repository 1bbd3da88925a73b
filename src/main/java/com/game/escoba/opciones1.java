/*
 * Options screen that loads game settings from the "Escoba" shared preferences into its widgets on
 * create and writes them back on every pause. onCreate reads each key with a default, checks the
 * matching radio button or checkbox, then calls persvis and hooks the card-size radios to it, so
 * the custom-size field shows only while the custom option is chosen. onPause reads the widgets
 * back into the fields and commits them all through one editor. When no branch matches, a field
 * keeps its loaded value, which is written again. A button opens personalizar, which uses the same
 * preferences file.
 */
package com.game.escoba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

public class opciones1 extends Activity {
	//Variables
	int vel,modoint,cdorso,ctapete; //Parametros
	int mosncartas; //0 nada, 1 vuelta mano 2 vuelta todo
	boolean mospar,mospun; //Mostrar puntuaciones partida, puntuaciónes mano
	boolean sonido; //Sonido
	boolean nofiligrana; //Sin filigrana
	
	/**
	 * Stored under "TCarta". It holds "Auto", "Original", or a custom size saved as a number
	 * string clamped to 10–100.
	 */
	String Tcarta;

	/**
	 * Stored under "CartasHD". It holds "Auto", "HD" or "LD", and onCreate treats any other value
	 * as LD.
	 */
	String Rcarta;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opciones);
		//Obtenemos lo guardado
		SharedPreferences settings = getSharedPreferences("Escoba", Context.MODE_PRIVATE);		
		// Defaults to 1500 when the key is absent, and is shown as editable text.
		vel = settings.getInt("vel",1500);
		((EditText)findViewById(R.id.editText1)).setText(Integer.toString(vel));
		Tcarta = settings.getString("TCarta","Auto");
		
		// Any value other than "Auto" or "Original" is taken as a custom size and copied into the
		// ET_TCarta field.
		if(Tcarta.equals("Auto")) ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio0);
		else if(Tcarta.equals("Original")) ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio1);
		else {
			((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio2);
			((EditText)findViewById(R.id.ET_TCarta)).setText(Tcarta);
		}		
		Rcarta = settings.getString("CartasHD","Auto");
		if(Rcarta.equals("Auto")) ((RadioGroup)findViewById(R.id.radioGroup3)).check(R.id.radio30);
		else if(Rcarta.equals("HD")) ((RadioGroup)findViewById(R.id.radioGroup3)).check(R.id.radio31);
		else ((RadioGroup)findViewById(R.id.radioGroup3)).check(R.id.radio32);
		// Defaults to 1, which selects radio41. Any value other than 0 or 1 selects radio42.
		mosncartas = settings.getInt("mosncartas", 1);
		if(mosncartas == 0) ((RadioGroup)findViewById(R.id.radioGroup4)).check(R.id.radio40);
		else if(mosncartas == 1) ((RadioGroup)findViewById(R.id.radioGroup4)).check(R.id.radio41);
		else ((RadioGroup)findViewById(R.id.radioGroup4)).check(R.id.radio42);
		mospar = settings.getBoolean("mospar", true);
		((CheckBox)findViewById(R.id.cB_Partida)).setChecked(mospar);
		mospun = settings.getBoolean("mospun", true);
		((CheckBox)findViewById(R.id.cB_Mano)).setChecked(mospun);
		sonido = settings.getBoolean("sonido", true);
		((CheckBox)findViewById(R.id.cB_Sonido)).setChecked(sonido);
		// Defaults to 2. A stored value outside 0–2 checks nothing here, so radioGroup2 keeps
		// whatever state the layout gives it.
		modoint = settings.getInt("modoint", 2);
		if(modoint == 0) ((RadioGroup)findViewById(R.id.radioGroup2)).check(R.id.radio22);
		else if(modoint == 1) ((RadioGroup)findViewById(R.id.radioGroup2)).check(R.id.radio21);
		else if(modoint == 2) ((RadioGroup)findViewById(R.id.radioGroup2)).check(R.id.radio20);
		
		// Values 1–5 select their own radio. Zero and any other value fall back to radio60.
		ctapete = settings.getInt("ctapete",0);

		if(ctapete == 1) ((RadioGroup)findViewById(R.id.radioGroup6)).check(R.id.radio61);
		else if(ctapete == 2) ((RadioGroup)findViewById(R.id.radioGroup6)).check(R.id.radio62);
		else if(ctapete == 3) ((RadioGroup)findViewById(R.id.radioGroup6)).check(R.id.radio63);
		else if(ctapete == 4) ((RadioGroup)findViewById(R.id.radioGroup6)).check(R.id.radio64);
		else if(ctapete == 5) ((RadioGroup)findViewById(R.id.radioGroup6)).check(R.id.radio65);
		else ((RadioGroup)findViewById(R.id.radioGroup6)).check(R.id.radio60);							
		// Values 1–6 select their own radio. Zero and any other value fall back to radio50.
		cdorso = settings.getInt("cdorso",0);
		if(cdorso == 1) ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio51);
		else if(cdorso == 2) ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio52);
		else if(cdorso == 3) ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio53);
		else if(cdorso == 4) ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio54);
		else if(cdorso == 5) ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio55);
		else if(cdorso == 6) ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio56);
		else ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio50);
		
		nofiligrana = settings.getBoolean("nofiligrana", false);			
		((CheckBox)findViewById(R.id.nofiligrana)).setChecked(nofiligrana);
		// Runs once after radioGroup1 is set from storage, so the custom field's visibility
		// matches the loaded choice before any click.
		persvis();
		// Each of the three card-size radios re-runs persvis when clicked, so the field appears or
		// hides immediately.
		findViewById(R.id.radio0).setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {					
				persvis();
			}
		});
		findViewById(R.id.radio1).setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {					
				persvis();
			}
		});
		findViewById(R.id.radio2).setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {					
				persvis();
			}
		});		
		// Started without waiting for a result, and this screen reloads nothing when it returns.
		findViewById(R.id.opersonalizar).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i;				
				i = new Intent(opciones1.this, personalizar.class);
				startActivity(i);
				
			}
		});
	}
	
	/**
	 * Shows ET_TCarta and TextView03 only while radio2 is checked. Otherwise it sets them to GONE,
	 * so they take no layout space.
	 */
	protected void persvis() {		
		if(((RadioGroup)findViewById(R.id.radioGroup1)).getCheckedRadioButtonId() == R.id.radio2) {
			findViewById(R.id.ET_TCarta).setVisibility(View.VISIBLE);
			findViewById(R.id.TextView03).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.ET_TCarta).setVisibility(View.GONE);
			findViewById(R.id.TextView03).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Because saving happens on pause, any way of leaving the screen, including Back, stores the
	 * current widget state.
	 */
	public void onPause() {
	    super.onPause();
	    SharedPreferences settings = getSharedPreferences("Escoba", Context.MODE_PRIVATE);		
	    SharedPreferences.Editor editor = settings.edit();	    
	    try {
	    	// If the text is empty or not numeric, the parse throws and vel keeps its loaded
	    	// value, which is then saved again.
	    	vel = Integer.parseInt(((EditText)findViewById(R.id.editText1)).getText().toString());    	
	    }catch (NumberFormatException e) {
	    	e.printStackTrace();
	    }
	    editor.putInt("vel", vel);
	    if(((RadioGroup)findViewById(R.id.radioGroup1)).getCheckedRadioButtonId() == R.id.radio0) Tcarta = "Auto"; 
	    else if(((RadioGroup)findViewById(R.id.radioGroup1)).getCheckedRadioButtonId() == R.id.radio1) Tcarta = "Original";
	    else if(((RadioGroup)findViewById(R.id.radioGroup1)).getCheckedRadioButtonId() == R.id.radio2) { 
	    	Tcarta = ((EditText)findViewById(R.id.ET_TCarta)).getText().toString();
	    	// Fallback for custom text that does not parse. Traced: "abc" saves "100", "5" saves
	    	// "10", "250" saves "100" and "40" saves "40".
	    	int IntTcarta = 100;
	    	try {
	    		IntTcarta = Integer.parseInt(Tcarta);
	    		if(IntTcarta > 100) IntTcarta = 100;
	    		if(IntTcarta < 10) IntTcarta = 10;
	    	}catch(Exception e) {
				
			}
	    	// Writes back the clamped number, so in this branch the stored string is a plain
	    	// integer between 10 and 100.
	    	Tcarta = Integer.toString(IntTcarta);
	    }
	    editor.putString("TCarta", Tcarta);	    
	    if(((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId() == R.id.radio30) Rcarta = "Auto";
	    else if(((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId() == R.id.radio31) Rcarta = "HD";
	    else if(((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId() == R.id.radio32) Rcarta = "LD";	    
	    editor.putString("CartasHD", Rcarta);
	    mospar = ((CheckBox)findViewById(R.id.cB_Partida)).isChecked();
	    mospun = ((CheckBox)findViewById(R.id.cB_Mano)).isChecked();
	    if(((RadioGroup)findViewById(R.id.radioGroup4)).getCheckedRadioButtonId() == R.id.radio40) mosncartas = 0;
	    else if(((RadioGroup)findViewById(R.id.radioGroup4)).getCheckedRadioButtonId() == R.id.radio41) mosncartas = 1;
	    else if(((RadioGroup)findViewById(R.id.radioGroup4)).getCheckedRadioButtonId() == R.id.radio42) mosncartas = 2;	    
	    editor.putInt("mosncartas", mosncartas);
	    sonido = ((CheckBox)findViewById(R.id.cB_Sonido)).isChecked();
	    // mospar and mospun were read above but are put here. Order does not matter, because every
	    // put on this editor lands together at commit.
	    editor.putBoolean("mospar", mospar);
	    editor.putBoolean("mospun", mospun);
	    editor.putBoolean("sonido", sonido);
	    // The mapping runs opposite to the radio numbering: radio20 stores 2 and radio22 stores 0,
	    // which mirrors the reads in onCreate.
	    if(((RadioGroup)findViewById(R.id.radioGroup2)).getCheckedRadioButtonId() == R.id.radio20) modoint = 2;
	    else if(((RadioGroup)findViewById(R.id.radioGroup2)).getCheckedRadioButtonId() == R.id.radio21) modoint = 1;
	    else if(((RadioGroup)findViewById(R.id.radioGroup2)).getCheckedRadioButtonId() == R.id.radio22) modoint = 0;
	    editor.putInt("modoint", modoint);
	    
	    if(((RadioGroup)findViewById(R.id.radioGroup6)).getCheckedRadioButtonId() == R.id.radio60) ctapete = 0;
	    else if(((RadioGroup)findViewById(R.id.radioGroup6)).getCheckedRadioButtonId() == R.id.radio61) ctapete = 1;
	    else if(((RadioGroup)findViewById(R.id.radioGroup6)).getCheckedRadioButtonId() == R.id.radio62) ctapete = 2;
	    else if(((RadioGroup)findViewById(R.id.radioGroup6)).getCheckedRadioButtonId() == R.id.radio63) ctapete = 3;
	    else if(((RadioGroup)findViewById(R.id.radioGroup6)).getCheckedRadioButtonId() == R.id.radio64) ctapete = 4;
	    else if(((RadioGroup)findViewById(R.id.radioGroup6)).getCheckedRadioButtonId() == R.id.radio65) ctapete = 5;
	    
	    editor.putInt("ctapete", ctapete);
	    if(((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId() == R.id.radio50) cdorso = 0;
	    else if(((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId() == R.id.radio51) cdorso = 1;
	    else if(((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId() == R.id.radio52) cdorso = 2;
	    else if(((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId() == R.id.radio53) cdorso = 3;
	    else if(((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId() == R.id.radio54) cdorso = 4;
	    else if(((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId() == R.id.radio55) cdorso = 5;
	    else if(((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId() == R.id.radio56) cdorso = 6;
	    editor.putInt("cdorso", cdorso);
	    nofiligrana = ((CheckBox)findViewById(R.id.nofiligrana)).isChecked();
	    editor.putBoolean("nofiligrana", nofiligrana);
	    // Commit the edits!
	    editor.commit();
	}
}
