/*
 * Shows a dialog with month and year number pickers and reports the chosen pair through a date-set
 * listener from the material date-time picker library. setYear, setMonth and hideMonth must be
 * called before the dialog is created, because onCreateDialog reads those fields only once. Months
 * are zero-based in the fields and in the callback, as Calendar uses them, but the picker shows
 * them as 1 to 12. The year range is the current year and the ten years before it.
 */
package me.galnetra.android.powerstatus;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;

import me.galnetra.android.powerstatus.pro.R;

public class MonthYearPickerDialog extends androidx.fragment.app.DialogFragment {

    private com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * A value of -1 means unset, so the picker starts at the current year or month.
     */
    private int year = -1;
    private int month = -1;
    private boolean monthVisible = true;

    public void setOnDateSetListener(com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        Calendar calendar = Calendar.getInstance();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.date_picker_dialog, null);
        final NumberPicker monthPicker = view.findViewById(R.id.picker_month);
        final NumberPicker yearPicker = view.findViewById(R.id.picker_year);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        if (month == -1) {
            monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        } else {
            // The stored month is zero-based, so setMonth(0) makes the picker show 1.
            monthPicker.setValue(month + 1);
        }
        if (!monthVisible){
            monthPicker.setVisibility(View.GONE);
        }

        int currentYear = calendar.get(Calendar.YEAR);
        // Eleven selectable years: the current year minus 10 through the current year.
        yearPicker.setMinValue(currentYear - 10);
        yearPicker.setMaxValue(currentYear);
        if (year == -1) {
            yearPicker.setValue(currentYear);
        } else {
            yearPicker.setValue(year);
        }
        builder.setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Converts the shown month from 1 to 12 back to 0 to 11. The view argument
                        // is always null and the day is always 0, so only year and month carry
                        // data.
                        dateSetListener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue() - 1, 0);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MonthYearPickerDialog.this.getDialog().cancel();
                    }
                });

        return builder.create();
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month){
        this.month = month;
    }

    /**
     * When the month is hidden, OK still reports the month picker's value, which is the current
     * month unless setMonth was called.
     */
    public void hideMonth(boolean hide){
        this.monthVisible = !hide;
    }
}
