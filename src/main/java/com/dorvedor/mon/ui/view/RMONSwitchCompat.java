package com.dorvedor.mon.ui.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.dorvedor.mon.ui.tools.ProgrammaticallyCheckable;

/**
 * Switch whose checked state can be changed programmatically without notifying its listener.
 */
public class RMONSwitchCompat extends SwitchCompat implements ProgrammaticallyCheckable {
	
	/**
	 * Stays null until the first call to setOnCheckedChangeListener with a non-null listener.
	 */
	private CompoundButton.OnCheckedChangeListener mListener = null;

	
	public RMONSwitchCompat(Context context) {
		super(context);
	}
	
	public RMONSwitchCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RMONSwitchCompat(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	// Only the first listener set is remembered and restored after a programmatic change.
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		if (mListener == null)
			mListener = listener;
		super.setOnCheckedChangeListener(listener);
	}
	
	/**
	 * Detaching the listener around setChecked keeps it from being notified. Afterwards mListener,
	 * the first listener set, is reattached even if a later listener was active.
	 */
	@Override
	public void setCheckedProgrammatically(boolean checked) {
		super.setOnCheckedChangeListener(null);
		super.setChecked(checked);
		super.setOnCheckedChangeListener(mListener);
	}
}
