/*
 * Shows a swipeable help pager and can send a demo request back to the screen that opened it.
 * onCreate sets the page count, then builds a ScreenSlidePagerAdapter that asks AyudaFragment for
 * each page. When a page's demo button is clicked, the fragment calls onAyudaDemo, which ends this
 * activity with result code 999 and a "demo" extra set to true.
 */
package com.game.escoba;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

public class Ayuda extends FragmentActivity implements AyudaFragment.AyudaAddListener {
	
	/**
	 * Lowered to 2 in onCreate before the adapter is built, because getCount reads this field each
	 * time it is called.
	 */
	int NUM_PAGES = 7;
	private ViewPager mPager;	
	private PagerAdapter mPagerAdapter;
	
	@Override
	public void onAyudaDemo() {			
    	Intent i;    	
    	i = new Intent();    
    	i.putExtra("demo", true);
    	setResult(999, i);
    	finish();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Toast.makeText(Ayuda.this, getString(R.string.desliza), Toast.LENGTH_SHORT).show();
		if(getString(R.string.idioma).equals("it")) {
			NUM_PAGES = 2;
		}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_slide);
        mPager = (ViewPager) findViewById(R.id.pager);        
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
	}
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
        	// With the "it" language string only two pages exist, so position 1 shows the layout
        	// for index 5. For example, positions 0 and 1 give pages 0 and 5.
        	if(getString(R.string.idioma).equals("it") && position > 0) position = 5;
            return AyudaFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

}
