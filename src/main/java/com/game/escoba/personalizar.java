/*
 * Edits four more game settings kept in the same "Escoba" preferences as opciones1: a score chosen
 * from 11, 15 or 21, two linked checkboxes, and a two-way choice. onCreate loads them into the
 * widgets with defaults. persvis then makes the Pdescmesa checkbox depend on Pescmesa, and onPause
 * reads the widgets back and commits all four keys.
 */
package com.game.escoba;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

public class personalizar extends Activity {
	int pungana;
	boolean pescmesa,pdescmesa;
	boolean setenta;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalizar);
		//Obtenemos lo guardado
		SharedPreferences settings = getSharedPreferences("Escoba", Context.MODE_PRIVATE);		
		// Defaults to 21. Any stored value other than 11 or 15 selects pradio12, which is saved
		// back as 21.
		pungana = settings.getInt("PPungana", 21);
		if(pungana == 11) ((RadioGroup)findViewById(R.id.pradioGroup1)).check(R.id.pradio10);
		else if(pungana == 15) ((RadioGroup)findViewById(R.id.pradioGroup1)).check(R.id.pradio11);
		else ((RadioGroup)findViewById(R.id.pradioGroup1)).check(R.id.pradio12);
		pescmesa = settings.getBoolean("Pescmesa",false);
		pdescmesa = settings.getBoolean("Pdescmesa",false);
		((CheckBox)findViewById(R.id.cB_pescmesa)).setChecked(pescmesa);
		((CheckBox)findViewById(R.id.cB_pdescmesa)).setChecked(pdescmesa);
		setenta = settings.getBoolean("Psetenta", false);			
		if(setenta) ((RadioGroup)findViewById(R.id.pradioGroup2)).check(R.id.pradio21);
		else ((RadioGroup)findViewById(R.id.pradioGroup2)).check(R.id.pradio20);
		
		// Must run after both checkboxes are loaded, so that a stored Pdescmesa true with Pescmesa
		// false is cleared and disabled on screen.
		persvis();
		findViewById(R.id.cB_pescmesa).setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {					
				persvis();
			}
		});
	}
	
	protected void persvis() {		
		// Unchecks cB_pdescmesa before disabling it, so it cannot stay checked, and be saved as
		// true, while cB_pescmesa is unchecked.
		if(!((CheckBox)findViewById(R.id.cB_pescmesa)).isChecked()) ((CheckBox)findViewById(R.id.cB_pdescmesa)).setChecked(false);			
		findViewById(R.id.cB_pdescmesa).setEnabled(((CheckBox)findViewById(R.id.cB_pescmesa)).isChecked());
	}
	
	public void onPause() {
	    super.onPause();
	    SharedPreferences settings = getSharedPreferences("Escoba", Context.MODE_PRIVATE);		
	    SharedPreferences.Editor editor = settings.edit();	    
	    if(((RadioGroup)findViewById(R.id.pradioGroup1)).getCheckedRadioButtonId() == R.id.pradio10) pungana=11;
	    else if(((RadioGroup)findViewById(R.id.pradioGroup1)).getCheckedRadioButtonId() == R.id.pradio11) pungana=15;
	    else if(((RadioGroup)findViewById(R.id.pradioGroup1)).getCheckedRadioButtonId() == R.id.pradio12) pungana=21;	    
	    if(((RadioGroup)findViewById(R.id.pradioGroup2)).getCheckedRadioButtonId() == R.id.pradio20) setenta = false;
	    else if(((RadioGroup)findViewById(R.id.pradioGroup2)).getCheckedRadioButtonId() == R.id.pradio21) setenta = true;
	    
	    pescmesa = ((CheckBox)findViewById(R.id.cB_pescmesa)).isChecked();
	    // Read after persvis has applied the dependency between the two checkboxes, so it reflects
	    // the cleared state.
	    pdescmesa = ((CheckBox)findViewById(R.id.cB_pdescmesa)).isChecked();
	    editor.putInt("PPungana", pungana);	    
	    editor.putBoolean("Pescmesa", pescmesa);
	    editor.putBoolean("Pdescmesa", pdescmesa);
	    editor.putBoolean("Psetenta", setenta);
	    // Commit the edits!
	    editor.commit();
	}
}
