/*
 * Lets the user pick a start year and month from the values the application's calendar book
 * offers, and returns the pick to the caller. onCreate wires the two pickers and buttons, then
 * init loads the allowed year-months off the main thread into monthRanges, a per-year table of
 * month bounds, while a non-cancelable progress dialog is shown. When loading ends the pickers are
 * bounded by that table, and changing the year re-bounds the month picker. OK returns the picked
 * values with RESULT_OK and Cancel returns RESULT_CANCELED. An empty list shows an error dialog
 * whose button sets RESULT_ERROR and finishes.
 */
package com.zentalin.ilark.sbook2.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.calendar.CalendarBook;

import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.picker.YearMonthRange;
import com.zentalin.stopbook.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class InputYearMonthActivity extends AppCompatActivity {

    /**
     * Extra keys under which save() stores the picked year and month, both as decimal strings
     * rather than ints.
     */
    public static String INTENT_START_YEAR = "startYear";
    public static String INTENT_START_MONTH = "startMonth";

    /**
     * Custom result code for the case where no selectable year-month exists; it differs from
     * RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static int RESULT_ERROR = -1000;

    private NumberPicker yearPicker, monthPicker;
    private View okButton, cancelButton;
    /**
     * Maps a year to the first and highest month offered in it; filled on the background thread
     * and read only from onPostExecute on, which AsyncTask runs after doInBackground returns.
     */
    private Hashtable<Integer, YearMonthRange> monthRanges = new Hashtable<Integer, YearMonthRange>();
    private ProgressDialog progressDialog;

    /**
     * Lowest and highest year of the loaded list, written in doInBackground and read when the
     * pickers are bounded.
     */
    int minYear =0, maxYear=0;

    /**
     * Builds monthRanges from the book's start-year list in the background, then bounds the
     * pickers or reports an error on the UI thread; a returned message string means failure, null
     * means success.
     */
    private void init(){
        showProgress();
        final AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Starts at 0 so the first entry always opens a new range, unless its year is 0.
                int prevYear = 0;
                Vector<CalendarBook.YearMonth> list = ((CalendarBook)((GlobalConfig)getApplicationContext()).getBookControl()).startYearList() ;
                YearMonthRange range = null;
                if (list == null || list.size() == 0){
                    return "선택 가능한 시작 년월일을 찾을 수 없습니다. 최대년월(Themes)과 시작년월(config), 페이지수(config)를 확인해 주세요. ";
                }

                // Year bounds come from the first and last entries, so the list is expected in
                // ascending year order.
                minYear = list.get(0).getYear();
                maxYear = list.get(list.size()-1).getYear();

                for(CalendarBook.YearMonth ym : list){
                    int year = ym.getYear();
                    // Entries of one year are expected to be adjacent; a new year creates a range
                    // whose start and end are this entry's month. Example:
                    // (2023,11),(2023,12),(2024,1),(2024,3) gives 2023 → 11..12 and 2024 → 1..3.
                    if (prevYear != year){
                        prevYear = year;
                        range = new YearMonthRange();
                        range.setYear(year);
                        monthRanges.put(year, range);
                        range.setMonthStart(ym.getMonth());
                        range.setMonthEnd(ym.getMonth());
                    }else{
                        // Only the end is widened; the start stays the first month seen for the
                        // year, even if a smaller month comes later.
                        int monthEnd = Math.max(range.getMonthEnd(), ym.getMonth());
                        range.setMonthEnd(monthEnd);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                dismissProgress();
                if (s == null){
                    int minYear = InputYearMonthActivity.this.minYear;
                    int maxYear = InputYearMonthActivity.this.maxYear;
                    yearPicker.setMinValue(minYear);
                    yearPicker.setMaxValue(maxYear);

                    // The month picker starts on the range of the lowest year, which the year
                    // picker shows first; that range exists because minYear came from the first
                    // entry.
                    int minMonth = monthRanges.get(minYear).getMonthStart();
                    int maxMonth = monthRanges.get(minYear).getMonthEnd();
                    monthPicker.setMinValue(minMonth);
                    monthPicker.setMaxValue(maxMonth);

                    try {
                        ArrayList<String> displayedYearViewArray = new ArrayList<String>();
                        // One label per year from minYear to maxYear, so the array length equals
                        // the picker's value count, as setDisplayedValues requires; years with no
                        // entries still get a label.
                        for (int i = minYear; i <= maxYear; i++) {
                            displayedYearViewArray.add(i + "년");
                        }
                        if (!displayedYearViewArray.isEmpty()) {
                            String[] strings = new String[displayedYearViewArray.size()];
                            int count = 0;
                            for (String s1 : displayedYearViewArray) {
                                strings[count++] = s1;
                            }
                            yearPicker.setDisplayedValues(strings);
                        }
                    }catch (Exception ignored){}
                }else{
                    // If the activity is already finishing, no dialog is shown and it simply
                    // finishes.
                    if (!isFinishing()) {
                        showErrorDialog(s, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The error result is set only when the user taps the button,
                                // right before finishing.
                                setResult(RESULT_ERROR);
                                InputYearMonthActivity.this.finish();
                            }
                        });
                    }else{
                        InputYearMonthActivity.this.finish();
                    }
                }
            }
        };

        asyncTask.execute();
    }


    /**
     * Dismisses only while the activity is not finishing, and only if showProgress has created the
     * dialog.
     */
    private void dismissProgress() {
        if (!isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    /**
     * Non-cancelable, so the only way out is the positive button and its listener.
     */
    private void showErrorDialog(String message, DialogInterface.OnClickListener click) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("오류")
                .setMessage(message);
        builder.setPositiveButton("확인", click);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Puts the picked values onto the launching intent and returns it as the result; it does not
     * finish, the OK handler does that next.
     */
    private void save(){
        int year = yearPicker.getValue();
        int month = monthPicker.getValue();
        Log.d("dev","selected year : " + year + "/ month : " + month );

        Intent intent = getIntent();
        intent.putExtra(INTENT_START_YEAR, String.valueOf(year));
        intent.putExtra(INTENT_START_MONTH, String.valueOf(month));
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Creates the dialog once and reuses it on later calls.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("잠시만 기다려 주세요.");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Horizontal);
        }
        progressDialog.show();
    }

    /**
     * Back is ignored, so the activity ends only through OK, Cancel or the error dialog.
     */
    @Override
    public void onBackPressed() {
        // 아무 동작 안함
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_year_month);

        yearPicker = findViewById(R.id.picker_year);
        monthPicker = findViewById(R.id.picker_month);
        okButton = findViewById(R.id.btn_ok);
        cancelButton = findViewById(R.id.btn_cancel);

        // Without wrapping the wheel stops at the first and last value; blocking descendant focus
        // keeps the inner text field from taking focus for typed input.
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        monthPicker.setWrapSelectorWheel(false);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int old, int selected) {
                try {
                    // Re-bounds the month picker to the newly selected year; a year inside
                    // minYear..maxYear with no entry has no range, so get returns null and the
                    // exception is swallowed, leaving the previous month bounds.
                    monthPicker.setMinValue(monthRanges.get(selected).getMonthStart());
                    monthPicker.setMaxValue(monthRanges.get(selected).getMonthEnd());
                }catch (Exception e){

                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        // Loading starts only after the views are bound, since onPostExecute uses yearPicker and
        // monthPicker.
        init();
    }
}
