/*
 * Screen for creating or editing a task. In create mode the date defaults to today, and saving
 * writes one Task for each checked week-day toggle, in a single transaction, using the dates held
 * in stringDateToggles. In edit mode, chosen by the intent action "edit", the fields come from the
 * Task extra and saving updates the stored record found by its id. After a save the activity sends
 * a local Constants.UPDATE_DATA broadcast and finishes. Whenever the date changes, the toggle for
 * its weekday is checked and disabled, and each toggle gets the date of its weekday's next
 * occurrence.
 */
package com.galnenix.pomtask.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galnenix.pomtask.R;
import com.galnenix.pomtask.models.Task;
import com.galnenix.pomtask.utils.Constants;
import com.galnenix.pomtask.utils.Helpers;
import com.orm.SugarRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TaskActivity extends AppCompatActivity implements DatePickerFragment.OnDateSelectedListener {

    public static final String TASK = "task";
    public static final String ID_TASK = "task_id";
    private static final String TAG = "TaskActivity";
    private TextView tvDate;
    private EditText etTask;
    private EditText etDescription;
    private Spinner spPomodoro;
    private Spinner spPriority;
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, so Sunday is at 0 and Saturday is at 6.
     */
    private ToggleButton[] tg_week_days = new ToggleButton[7];
    /**
     * The toggle currently locked for the selected date's weekday. toggleItem re-enables and
     * unchecks it before locking another toggle.
     */
    private ToggleButton lastToggleSelected;
    private LinearLayout repeat_task;
    /**
     * Database id of the task being edited, read from the ID_TASK extra. It is only used when
     * edition is true.
     */
    private long idTask;

    /**
     * Selected date as a zero-padded "yyyy-MM-dd" string. It is replaced by loadData and by
     * onDateSelected.
     */
    private String date;
    /**
     * Date string for each toggle, with the same indexing as tg_week_days. It is filled by
     * setDatesOnToggle.
     */
    private String stringDateToggles[] = new String[7];
    private boolean edition = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        getSupportActionBar().setTitle(R.string.toolbar_create_task);
        getSupportActionBar().setHomeButtonEnabled(true);

        initWidgets();
        // Only the exact action "edit" switches to edit mode. Any other intent keeps today's date,
        // set by initWidgets.
        if (getIntent() != null && getIntent().getAction().equals("edit")) {
            getSupportActionBar().setTitle(R.string.toolbar_edit_task);
            Task task = (Task) getIntent().getExtras().getSerializable(TASK);
            // saveTask reloads the record by this id instead of saving the deserialized Task
            // object.
            idTask = getIntent().getExtras().getLong(ID_TASK);
            Button btnSave = findViewById(R.id.btnSave);
            btnSave.setText(R.string.toolbar_edit_task);
            edition = true;
            // In edit mode the toggles are not used for saving, so the repeat row is hidden.
            repeat_task.setVisibility(View.GONE);
            // This replaces the default date that initWidgets already set.
            loadData(task);
        }
        // setDatesOnToggle moves the Calendar it receives forward by six days, so each call gets
        // its own dateToCalendar result. The locked day and toggle dates are computed only after
        // date is final.
        setLockedDay(Helpers.dateToCalendar(date));
        setDatesOnToggle(Helpers.dateToCalendar(date));


    }

    private void initWidgets() {
        etTask = findViewById(R.id.tvTask);
        etDescription = findViewById(R.id.tvDescription);
        tvDate = findViewById(R.id.tvFecha);
        spPriority = findViewById(R.id.spPriority);
        spPomodoro = findViewById(R.id.spPomodoro);
        // This must run after tvDate is looked up, because it writes the readable date into it.
        setDateDefault();

        repeat_task = findViewById(R.id.repeat_task);
        tg_week_days[Calendar.SUNDAY - 1] = findViewById(R.id.tg_sunday);
        tg_week_days[Calendar.MONDAY - 1] = findViewById(R.id.tg_monday);
        tg_week_days[Calendar.TUESDAY - 1] = findViewById(R.id.tg_tuesday);
        tg_week_days[Calendar.WEDNESDAY - 1] = findViewById(R.id.tg_wed);
        tg_week_days[Calendar.THURSDAY - 1] = findViewById(R.id.tg_thursday);
        tg_week_days[Calendar.FRIDAY - 1] = findViewById(R.id.tg_friday);
        tg_week_days[Calendar.SATURDAY - 1] = findViewById(R.id.tg_saturday);
        // Starts at Sunday so the first toggleItem call always has a previous toggle to release.
        lastToggleSelected = tg_week_days[Calendar.SUNDAY - 1];
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();
                Bundle bundle = new Bundle();
                // The picker opens on the current date string. Its result comes back through
                // onDateSelected.
                bundle.putString("date_to_show", date);
                newFragment.setArguments(bundle);
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
    }

    private void loadData(Task task) {
        date = task.getDate();
        etTask.setText(task.getTask());
        etDescription.setText(task.getDescription());
        tvDate.setText(Helpers.readebleDate(date));
        // Priority and pomodoros are stored as spinner positions, because saveTask writes
        // getSelectedItemPosition back.
        spPriority.setSelection(task.getPriority());
        spPomodoro.setSelection(task.getPomodoros());
    }

    public void handleClickSave(View view) {

        // Saves only when both title and description are non-empty. Otherwise it shows a toast and
        // stays on screen.
        if (!emptyFields()) {
            saveTask();
        } else {
            Toast.makeText(this, "Completa los campos", Toast.LENGTH_SHORT).show();
        }

    }

    private void saveTask() {
        if (edition) {
            // Edit path: it overwrites the editable fields, resets status to 0, and broadcasts and
            // finishes only when save() returns a positive id.
            Task updateTask = Task.findById(Task.class, idTask);
            updateTask.setTask(etTask.getText().toString());
            updateTask.setDescription(etDescription.getText().toString());
            updateTask.setDate(date);
            updateTask.setPriority(spPriority.getSelectedItemPosition());
            updateTask.setPomodoros(spPomodoro.getSelectedItemPosition());
            updateTask.setStatus(0);
            if (updateTask.save() > 0) {
                Intent intent = new Intent(Constants.UPDATE_DATA);
                LocalBroadcastManager.getInstance(TaskActivity.this).sendBroadcast(intent);
                finish();
            } else
                Toast.makeText(this, "Hubo un error al guardar la Tarea", Toast.LENGTH_SHORT).show();
        } else {
            // In create mode this Task is only a template for the copies. It is never saved
            // itself, and its date is not used.
            Task task = new Task(etTask.getText().toString(), etDescription.getText().toString(), date, spPriority.getSelectedItemPosition(), spPomodoro.getSelectedItemPosition(), 0);
            saveRepeatTask(task);
        }
    }

    /**
     * Guarda una copia de la tarea por cada día de la semana marcado.
     */
    private void saveRepeatTask(Task task) {

        List<Task> taskList = new ArrayList<>();
        // The locked toggle is always checked, so the list holds at least the selected date.
        // Example: a Wednesday is selected and Friday is also checked, so two tasks are saved, one
        // on that Wednesday and one two days later.
        for (int i = 0; i < stringDateToggles.length; i++) {
            if (tg_week_days[i].isChecked()) {
                taskList.add(new Task(task.getTask(), task.getDescription(), stringDateToggles[i], task.getPriority(), task.getPomodoros(), 0));
            }
        }
        // Writes the whole list in one transaction.
        SugarRecord.saveInTx(taskList);

        // Unlike the edit path, no save result is checked before the broadcast and finish.
        Intent intent = new Intent(Constants.UPDATE_DATA);
        LocalBroadcastManager.getInstance(TaskActivity.this).sendBroadcast(intent);
        finish();
    }

    private void updateRepeatTask(Task task, List<Task> taskList) {
        // Each task keeps its own date and status. Each one is saved separately rather than in one
        // transaction.
        for (Task t : taskList) {
            t.setTask(task.getTask());
            t.setDescription(task.getDescription());
            t.setPriority(task.getPriority());
            t.setPomodoros(task.getPomodoros());
            // Sólo se pueden cambiar el titulo, descripcion, prioridad y duración de una tarea repetida x o más días.
            t.save();
        }
        // Finishes without sending UPDATE_DATA.
        finish();
    }

    public boolean emptyFields() {

        String tareaText = etTask.getText().toString();
        String descriptionText = etDescription.getText().toString();

        // Whitespace-only text counts as filled.
        if (tareaText.isEmpty() || descriptionText.isEmpty()) {
            return true;
        } else {
            return false;
        }

    }

    private void setDateDefault() {

        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        String monthString;
        String dayString;

        // Calendar.MONTH is zero-based, so 1 is added before padding. Example: month index 2 and
        // day 5 give "03" and "05".
        if (String.valueOf(month + 1).length() == 1) {
            monthString = "0" + (month + 1);
        } else {
            monthString = "" + (month + 1);
        }

        if (String.valueOf(day).length() == 1) {
            dayString = "0" + day;
        } else {
            dayString = "" + day;
        }

        date = year + "-" + monthString + "-" + dayString;
        tvDate.setText(Helpers.readebleDate(date));
    }


    /**
     * The month arrives zero-based and is padded like in setDateDefault. Example: (year, 0, 9)
     * gives "year-01-09". The toggles are re-locked and re-dated before the label is updated.
     */
    @Override
    public void onDateSelected(int year, int month, int day) {

        String monthString;
        String dayString;

        if (String.valueOf(month + 1).length() == 1) {
            monthString = "0" + (month + 1);
        } else {
            monthString = "" + (month + 1);
        }

        if (String.valueOf(day).length() == 1) {
            dayString = "0" + day;
        } else {
            dayString = "" + day;
        }

        date = year + "-" + monthString + "-" + dayString;
        setLockedDay(Helpers.dateToCalendar(date));
        setDatesOnToggle(Helpers.dateToCalendar(date));
        tvDate.setText(Helpers.readebleDate(date));
    }

    private void setLockedDay(Calendar calendar) {
        // Each case locks tg_week_days[day - 1]. DAY_OF_WEEK is always 1 to 7, so the default
        // branch does nothing.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case Calendar.SUNDAY:
                toggleItem(tg_week_days[Calendar.SUNDAY - 1]);
                break;
            case Calendar.MONDAY:
                toggleItem(tg_week_days[Calendar.MONDAY - 1]);
                break;
            case Calendar.TUESDAY:
                toggleItem(tg_week_days[Calendar.TUESDAY - 1]);
                break;
            case Calendar.WEDNESDAY:
                toggleItem(tg_week_days[Calendar.WEDNESDAY - 1]);
                break;
            case Calendar.THURSDAY:
                toggleItem(tg_week_days[Calendar.THURSDAY - 1]);
                break;
            case Calendar.FRIDAY:
                toggleItem(tg_week_days[Calendar.FRIDAY - 1]);
                break;
            case Calendar.SATURDAY:
                toggleItem(tg_week_days[Calendar.SATURDAY - 1]);
                break;
            default:

        }
    }


    // Este método permite agregar las fechas de las toggleButton según el día en calendar.
    //Calendar(day) 1 = Sunday, 2 = Monday, 3= Tuesday, 4 = Wednesday, 5 = Thursday, 6 = Friday, 7 = Saturday
    // toggleButton sunday = 0, monday = 1, tuesday = 2, wednesday = 3, thursday = 4, friday = 5, saturday = 6.
    private void setDatesOnToggle(Calendar calendar) {

        // Walks forward from the selected weekday's toggle, giving each next index the next day
        // and wrapping from 6 back to 0. Example: for a Thursday (index 4), indexes 5, 6, 0, 1, 2
        // and 3 get +1 to +6 days, so Wednesday's toggle holds the following Wednesday.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // Same pattern as the strings built in setDateDefault and onDateSelected, so all stored
        // dates match.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        day -= 1;
        for (int i = 0; i < stringDateToggles.length; i++) {
            if (i == 0) {
                //si es el toggleButton con la fecha seleccionada
                calendar.add(Calendar.DATE, 0);
                stringDateToggles[day] = dateFormat.format(calendar.getTime());
            } else {
                day++;
                if (day > 6) {
                    day = 0;
                }
                // The caller's Calendar is changed in place and ends six days after the selected
                // date.
                calendar.add(Calendar.DATE, 1);
                stringDateToggles[day] = dateFormat.format(calendar.getTime());
            }


        }

    }

    private void toggleItem(ToggleButton toggleButton) {
        // If the same toggle is locked again, it is first released and then ends checked and
        // disabled. Other toggles the user checked keep their state.
        lastToggleSelected.setEnabled(true);
        lastToggleSelected.setChecked(false);
        toggleButton.setChecked(false);
        toggleButton.setChecked(true);
        toggleButton.setEnabled(false);
        lastToggleSelected = toggleButton;

    }
}
