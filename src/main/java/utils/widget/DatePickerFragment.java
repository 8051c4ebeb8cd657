/*
 * Shows a DatePickerDialog inside a support DialogFragment and passes the chosen date to the
 * listener given at construction. The constructor that takes a date preselects it; otherwise,
 * onCreateDialog fills in today's date.
 */
package utils.widget;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

	private int year, month, day;
	DatePickerDialog.OnDateSetListener  handler;
	/**
	 * Set only by the preselecting constructor. It tells onCreateDialog whether to keep year,
	 * month and day or to replace them with today.
	 */
	private boolean isDateSet = false;
	
	public DatePickerFragment() {
		// Empty constructor required for DialogFragment
	}
	
	@SuppressLint("ValidFragment")
	public DatePickerFragment(DatePickerDialog.OnDateSetListener  handler) {
		this.handler = handler;
	}
	
	@SuppressLint("ValidFragment")
	public DatePickerFragment(DatePickerDialog.OnDateSetListener  handler,int selectedYear, int selectedMonth, int selectedDay ) {
		this.handler = handler;
		this.year = selectedYear;
		this.month = selectedMonth;
		// month must be zero-based, as DatePickerDialog expects.
		this.day = selectedDay;
		this.isDateSet = true;
		
	}
		
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		if(!isDateSet){
			final Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
		}
		
		// Create a new instance of DatePickerDialog and return it
		return new DatePickerDialog(getActivity(), handler, year, month, day);
	}
	
}
