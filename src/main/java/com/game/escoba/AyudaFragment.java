/*
 * Builds one page of the help pager, choosing its layout from the "position" int that newInstance
 * stores in the fragment's arguments. Positions 1 to 6 each map to their own layout, and any other
 * value, 0 included, falls back to the first layout. Only position 6 wires its demo button to this
 * fragment's onClick. That click is forwarded to the host activity through AyudaAddListener, and
 * onAttach casts the activity to that interface, so the host must implement it.
 */
package com.game.escoba;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class AyudaFragment extends Fragment implements View.OnClickListener {

	/**
	 * The index is kept in the arguments Bundle rather than a field, so the page keeps its index
	 * when the framework recreates the fragment.
	 */
	public static AyudaFragment newInstance(int sectionNumber) {
		AyudaFragment pageFragment = new AyudaFragment();
		Bundle args = new Bundle();
		args.putInt("position", sectionNumber);
		pageFragment.setArguments(args);
		return pageFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView;
		if (getArguments().getInt("position") == 1) {
			rootView = (ViewGroup) inflater.inflate(
					R.layout.fragment2_screen_slide_page, container, false);
		} else if (getArguments().getInt("position") == 2) { 
			rootView = (ViewGroup) inflater.inflate(
					R.layout.fragment3_screen_slide_page, container, false);
		} else if (getArguments().getInt("position") == 3) {
			rootView = (ViewGroup) inflater.inflate(
					R.layout.fragment4_screen_slide_page, container, false);
		} else if (getArguments().getInt("position") == 4) {
			rootView = (ViewGroup) inflater.inflate(
					R.layout.fragment5_screen_slide_page, container, false);			
		} else if (getArguments().getInt("position") == 5) {
			rootView = (ViewGroup) inflater.inflate(
					R.layout.fragment6_screen_slide_page, container, false);
		} else if (getArguments().getInt("position") == 6) {
			rootView = (ViewGroup) inflater.inflate(
					R.layout.fragment7_screen_slide_page, container, false);
			Button bdemo = (Button) rootView.findViewById(R.id.bdemo);
			bdemo.setOnClickListener(this);
		} else {
			rootView = (ViewGroup) inflater.inflate(
					R.layout.fragment_screen_slide_page, container, false);
		}
		return rootView;
	}

	public interface AyudaAddListener {
		void onAyudaDemo();
	}

	private AyudaAddListener callback;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement AyudaAddListener.
		callback = (AyudaAddListener) activity;
	}

	@Override
	public void onClick(View arg0) {
		// Reached only from the position-6 demo button, which is the only view given this
		// listener.
		callback.onAyudaDemo();
	}

}
