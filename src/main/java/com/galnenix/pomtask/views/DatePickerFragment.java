package com.galnenix.pomtask.views;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.galnenix.pomtask.R;
import com.galnenix.pomtask.utils.Helpers;

import java.util.Calendar;

/**
 * Date picker dialog that opens on the "date_to_show" argument ("yyyy-MM-dd") and hands the
 * picked date to its activity. The month is zero-based, as in Calendar.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Helpers.dateToCalendar(requireArguments().getString("date_to_show"));
        return new DatePickerDialog(requireActivity(), R.style.datepicker, this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        ((OnDateSelectedListener) requireActivity()).onDateSelected(year, month, day);
    }
}
