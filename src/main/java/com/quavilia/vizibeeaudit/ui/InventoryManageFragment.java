/*
 * Shows an inventory management audit page with radio questions and four date fields, and packs
 * the answers into a Form handed to Utility.setFormMap. Each date button opens a shared
 * SelectDateFragment with this page as its target and the chosen field's view id as the request
 * code. When a date is set, the dialog writes it into that field as day-month-year. The picker
 * snaps any future date back to today. refreshResultData walks the question rows by child
 * position, and isValidateAllFields needs both radio groups answered.
 */
package com.quavilia.vizibeeaudit.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavilia.vizibeeaudit.R;
import com.quavilia.vizibeeaudit.model.Form;
import com.quavilia.vizibeeaudit.model.Result;
import com.quavilia.vizibeeaudit.util.Utility;
import com.quavilia.vizibeeaudit.util.ViziBeeAudit;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class InventoryManageFragment extends Fragment implements View.OnClickListener {
	
	private ViewGroup root;
	private TextView labelFormName;
	private LinearLayout questionLayout;
	private RadioGroup radioConfirm, radioConfirm2;
	// The date field beside the button that opened the picker
	private EditText editDateSelected;
	
	private ViziBeeAudit vizibee;
	private Form form;
	
	/**
	 * Holds the last answer of isValidateAllFields.
	 */
	private boolean validateFlag = false; 
	
	public static Fragment newInstance(Context context) {
		InventoryManageFragment f = new InventoryManageFragment();
		return f;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = (ViewGroup) inflater.inflate(R.layout.inventory_management, null);
		
		labelFormName = (TextView)root.findViewById(R.id.labelTitle);
		questionLayout = (LinearLayout)root.findViewById(R.id.questionLayout);
		
		//Buttons and click listener
		final Button btnDate = (Button)root.findViewById(R.id.btnDate);
		final Button btnDate2 = (Button)root.findViewById(R.id.btnDate2);
		final Button btnDate3 = (Button)root.findViewById(R.id.btnDate3);
		final Button btnDate4 = (Button)root.findViewById(R.id.btnDate4);
		
		// All four buttons share onClick, which picks the field from the button's id.
		btnDate.setOnClickListener(this);
		btnDate2.setOnClickListener(this);
		btnDate3.setOnClickListener(this);
		btnDate4.setOnClickListener(this);
		
		//Radio group
		radioConfirm =  (RadioGroup)root.findViewById(R.id.radioConfirm);
		radioConfirm2 =  (RadioGroup)root.findViewById(R.id.radioConfirm2);
		
		radioConfirm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The position is computed, but neither branch acts on it.
				int pos = radioConfirm.indexOfChild(root.findViewById(radioConfirm.getCheckedRadioButtonId()));
				switch (pos) {
				case 0:	
					break;
				default:
					break;
				}
				
			}
		});
		
		radioConfirm2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int pos = radioConfirm2.indexOfChild(root.findViewById(radioConfirm2.getCheckedRadioButtonId()));
				switch (pos) {
				case 0:	
					break;
				default:
					break;
				}
				
			}
		});
		
		return root;
	}
	
	public void refreshResultData() {
		
		form = new Form();
		
		Map<String,Result> resultMap = new LinkedHashMap<String, Result>();
		
		// Rows use the same layout by position as the infrastructure page: child 0 holds the id at
		// index 1 and the score at index 5, child 1 the text, and child 2 the group at index 0.
		int questionCount = questionLayout.getChildCount();
		for(int i=0; i< questionCount; i++) {
			LinearLayout layout = (LinearLayout) questionLayout.getChildAt(i);
			
			LinearLayout scoreAndQuesIdLayout = (LinearLayout) layout.getChildAt(0);
			TextView labelQuestionID = (TextView) scoreAndQuesIdLayout.getChildAt(1);
			TextView labelScore = (TextView) scoreAndQuesIdLayout.getChildAt(5);
			
			TextView labelQuestion = (TextView) layout.getChildAt(1);
			
			LinearLayout radioLayout = (LinearLayout) layout.getChildAt(2);
			RadioGroup radioConfirmGroup = (RadioGroup) radioLayout.getChildAt(0);
			int selectedID = radioConfirmGroup.getCheckedRadioButtonId();
			// The answer comes from the checked button found by its id under root.
			RadioButton radioButton = (RadioButton) root.findViewById(selectedID);
			
			int score = 0;
			try {
				// A score that is not a number is ignored silently and stays 0.
				score = Integer.parseInt(labelScore.getText().toString().trim());
			} catch (NumberFormatException excep) {
			}
			
			Result result = new Result();
			result.setQuestionID(labelQuestionID.getText().toString());
			result.setQuestionName(labelQuestion.getText().toString());
			result.setUserAnswer(radioButton.getText().toString().trim());
			result.setScore(score);
			
			// Only a "yes" answer, in any case, earns the row's score; any other answer scores 0.
			if(result.getUserAnswer().equalsIgnoreCase("yes"))
				result.setUserScore(score);
			else
				result.setUserScore(0);
			
			// Keyed by question id in row order; a repeated id overwrites the earlier row.
			resultMap.put(result.getQuestionID(), result);
		}
		
		form.setFormName(labelFormName.getText().toString());
		form.setResultMap(resultMap);
		
		Utility.setFormMap(form);
	}
	
	


	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnDate:
			// Every date button opens the same picker; the chosen date goes to the field beside it.
			editDateSelected = (EditText) root.findViewById(R.id.editDate);
			DialogFragment newFragment = new SelectDateFragment();
	        // The field's view id is passed as the request code, which populateSetDate later reads
	        // back to find the field.
	        newFragment.setTargetFragment(this, editDateSelected.getId());
	        newFragment.show(this.getFragmentManager(), "DatePicker");
			break;
		case R.id.btnDate2:
			editDateSelected = (EditText) root.findViewById(R.id.editDate2);
			 newFragment = new SelectDateFragment();
			 newFragment.setTargetFragment(this, editDateSelected.getId());
			 newFragment.show(this.getFragmentManager(), "DatePicker");
			break;
		case R.id.btnDate3:
			editDateSelected = (EditText) root.findViewById(R.id.editDate3);
			 newFragment = new SelectDateFragment();
			newFragment.setTargetFragment(this, editDateSelected.getId());
			newFragment.show(this.getFragmentManager(), "DatePicker");
			break;
		case R.id.btnDate4:
			editDateSelected = (EditText) root.findViewById(R.id.editDate4);
			 newFragment = new SelectDateFragment();
			newFragment.setTargetFragment(this, editDateSelected.getId());
			newFragment.show(this.getFragmentManager(), "DatePicker");
			break;
		}
		
	}
	
	/**
	 * Static so the system can recreate the dialog; it reaches the page only through its target
	 * fragment.
	 */
	public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Today's date is both the starting value and the latest date allowed.
			final Calendar c = Calendar.getInstance();
			final int yy = c.get(Calendar.YEAR);
			final int mm = c.get(Calendar.MONTH);
			final int dd = c.get(Calendar.DAY_OF_MONTH);
			
			// onDateChanged resets the picker to today whenever the new date passes today: with
			// today in month mm, a later year, a later month of this year, or a later day of this
			// month all snap back.
			DatePickerDialog dd_picker = new DatePickerDialog(getActivity(), this, yy, mm, dd) {

				@Override
				public void onDateChanged(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					if (year > yy) {
						view.updateDate(yy, mm, dd);
					}

					if (monthOfYear > mm && year == yy) {
						view.updateDate(yy, mm, dd);
					}

					if (dayOfMonth > dd && year == yy && monthOfYear == mm) {
						view.updateDate(yy, mm, dd);
					}
				}
			};
			
			// Keeps the picker's inner text fields from taking focus, so dates come only from its
			// controls and pass through onDateChanged.
			dd_picker.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
			
			return dd_picker;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// DatePicker months start at 0, so the third month arrives as 2 and is written as 3.
			populateSetDate(year, monthOfYear+1, dayOfMonth);
			
		}
		
		/**
		 * Day 5 of month 3 is written as "5-3-<year> ", with a trailing space.
		 */
		public void populateSetDate(int year, int month, int day) {
			// The page is the picker's target and the request code names the field, so the date
			// reaches it after a recreation too.
			InventoryManageFragment page = (InventoryManageFragment) getTargetFragment();
			((EditText) page.root.findViewById(getTargetRequestCode())).setText(day + "-" + month + "-" + year + " ");
		}
	}
	
	/**
	 * Checking Radio group Value Selected or not. If none of the value selected
	 * then returning false. Once user fill data then it will return true
	 */
	public boolean isValidateAllFields() {
		int pos1 = radioConfirm.getCheckedRadioButtonId();
		int pos2 = radioConfirm2.getCheckedRadioButtonId();
		
		// Both groups must be answered; -1 from either means unanswered.
		if (pos1 == -1 || pos2 == -1) {
			validateFlag = false;
			
		} else {
			validateFlag = true;
		}
		
		return validateFlag;
	}
	

}
