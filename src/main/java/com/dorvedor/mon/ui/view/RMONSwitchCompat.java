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
	 * The listener last set, which a programmatic change restores.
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
	// The listener set last is remembered and restored after a programmatic change.
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		mListener = listener;
		super.setOnCheckedChangeListener(listener);
	}
	
	/**
	 * Detaching the listener around setChecked keeps it from being notified. Afterwards mListener,
	 * the listener set last, is reattached.
	 */
	@Override
	public void setCheckedProgrammatically(boolean checked) {
		super.setOnCheckedChangeListener(null);
		super.setChecked(checked);
		super.setOnCheckedChangeListener(mListener);
	}
}
