/*
 * Lets the user schedule a live event: pick a cover image cropped to 15:10, pick a future date and
 * then a future time, enter a description and notification text, optionally mark the event
 * premium, and post. The date callback stores its values and opens the time picker. The time
 * callback validates the time, fills the label and sets dateTimeSelected, which the post button
 * requires. Posting re-checks that the moment has not passed, converts it to a UTC string and
 * hands everything to UploadLiveService through an intent before closing. Image picking and
 * cropping flow through onActivityResult, and each crop is written to a new cache file.
 */
package syvivel.labs.crave.activities.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaygame.jaygame.R;
import com.rey.material.widget.CheckBox;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.activities.CraveBaseActivity;
import syvivel.labs.crave.customviews.MediaUploadContainer;
import syvivel.labs.crave.services.UploadLiveService;
import syvivel.labs.crave.util.DialogUtils;
import syvivel.labs.crave.util.ImageCropper;

public class LiveScheduleActivity extends CraveBaseActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private TextView scheduleTextView;
    private TextView scheduleRequiredTextView;
    private TextView scheduleDateTextView;
    private CheckBox premiumCheckBox;
    private MediaUploadContainer mediaContainer;
    private EditText descriptionField;
    private EditText notificationEditText;

    /**
     * This is incremented before each crop, so the first crop file is "syvivel_live_cropped2". Each
     * crop writes to a new file name.
     */
    private int cropCount = 1;

    private File photoFile;
    /**
     * Set only by onTimeSet after both pickers accepted a value; the post button does nothing
     * while it is false.
     */
    private boolean dateTimeSelected = false;

    /**
     * Filled by onDateSet as strings: day receives the year, year receives the day of month, and
     * month is one-based. onTimeSet pads hour and minute to two digits. Every reader below uses
     * the fields in this arrangement.
     */
    private String day;
    private String month;
    private String year;
    private String hour;
    private String minute;

    //region Methods

    public static Intent createIntent(Context context) {
        return new Intent(context, LiveScheduleActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_schedule);
        descriptionField = (EditText) findViewById(R.id.descriptionEditText);
        premiumCheckBox = (CheckBox) findViewById(R.id.premiumCheckBox);
        scheduleTextView = (TextView) findViewById(R.id.scheduleEventTextView);
        scheduleRequiredTextView = (TextView) findViewById(R.id.scheduleEventRequiredTextView);
        scheduleDateTextView = (TextView) findViewById(R.id.scheduleEventDateTextView);
        mediaContainer = (MediaUploadContainer) findViewById(R.id.mediaContainer);
        mediaContainer.setPhoto(R.drawable.live_post_default_image);
        notificationEditText = (EditText) findViewById(R.id.notificationEditText);

        // With premium disabled, the premium row and its separator are hidden.
        if (!CraveApplication.isPremiumEnabled()) {
            ((LinearLayout)findViewById(R.id.premium_line)).setVisibility(View.GONE);
            findViewById(R.id.separator4).setVisibility(View.GONE);
        }

        ((ImageView)findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveScheduleActivity.this.finish();
            }
        });

        ((RelativeLayout) findViewById(R.id.imageLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 marks this gallery pick in onActivityResult.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, 1);
            }
        });

        ((RelativeLayout) findViewById(R.id.scheduleLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showDatePicker();
            }
        });

        ((TextView) findViewById(R.id.btnPost)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The moment is re-checked at tap time, so one that has passed since it was picked
                // makes the tap do nothing, with no message. day and year are passed as stored, so
                // isDateInFuture still receives year, zero-based month and day of month.
                if (dateTimeSelected) {
                    int iday = Integer.parseInt(day);
                    int imonth = Integer.parseInt(month);
                    int iyear = Integer.parseInt(year);
                    int ihour = Integer.parseInt(hour);
                    int iminute = Integer.parseInt(minute);
                    if (isDateInFuture(iday, imonth - 1, iyear) && isTimeInFuture(ihour, iminute)) {
                        onNoUnconsumedProducts();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // The gallery pick's URI goes to cropping only on RESULT_OK. Results with code 6709 go to
        // handleCropResult whatever their result code.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = imageReturnedIntent.getData();
                    startCrop(selectedImage);
                }
                break;
            case 6709:
                handleCropResult(resultCode, imageReturnedIntent);
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Today itself passes. A past date shows a toast and reopens the date picker, repeating
        // until a valid date is chosen.
        if (!isDateInFuture(year,monthOfYear,dayOfMonth)) {
            Toast.makeText(this, "Selected date has already passed!", Toast.LENGTH_LONG).show();
            showDatePicker();
        } else {
            this.day = Integer.toString(year);
            this.month = Integer.toString(monthOfYear + 1);
            this.year = Integer.toString(dayOfMonth);
            showTimePicker();
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        // This check reads the day, month and year fields, so onDateSet must fill them first. It
        // does, because the time picker is opened only from onDateSet or from this retry path.
        if (!isTimeInFuture(hourOfDay,minute)) {
            Toast.makeText(this, "Selected time has already passed!", Toast.LENGTH_LONG).show();
            showTimePicker();
        } else {
            this.minute = Integer.toString(minute);
            this.hour = Integer.toString(hourOfDay);

            // Padding turns 9 and 5 into 09 and 05, so both the label and the ISO string show
            // 09:05.
            if (this.minute.length() < 2) {
                this.minute = "0" + this.minute;
            }
            if (this.hour.length() < 2) {
                this.hour = "0" + this.hour;
            }

            // With the fields as stored, this label reads day of month/month/year, then two
            // spaces, then HH:mm.
            String dateTime = (year + "/")
                    + (month + "/") + (day + "  ")
                    + (hour + ":") + (this.minute);
            scheduleRequiredTextView.setVisibility(View.GONE);
            scheduleDateTextView.setVisibility(View.VISIBLE);
            scheduleDateTextView.setText(dateTime);
            dateTimeSelected = true;
        }
    }

    /**
     * The counter is bumped before the name is built, so each crop gets a fresh file in the
     * external cache directory; the output is fixed to a 15:10 aspect.
     */
    private void startCrop(Uri selectedImage) {
        cropCount++;
        ImageCropper.of(selectedImage,
                Uri.fromFile(new File(getExternalCacheDir(),
                        "syvivel_live_cropped" + cropCount)))
                .withAspect(15, 10)
                .start(this);
    }

    /**
     * On success the cropped file becomes the event photo and is shown. On result code 404 the
     * cropper's error message is toasted. Any other code leaves the previous photo in place.
     */
    private void handleCropResult(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            photoFile = new File(ImageCropper.getOutput(result).getPath());
            mediaContainer.setPhoto(photoFile);
        } else if (resultCode == 404) {
            Toast.makeText(this, ImageCropper.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getUtcDateTime returns null on a parse failure, and TextUtils.isEmpty treats that as empty,
     * so the schedule-required label reappears and nothing is sent. photoFile is still null if no
     * crop succeeded. When createIntent returns null, an error dialog is shown and the screen
     * finishes without setting a result.
     */
    private void onNoUnconsumedProducts() {
        String dateTime = getUtcDateTime();
        if (TextUtils.isEmpty(dateTime)) {
            scheduleRequiredTextView.setVisibility(View.VISIBLE);
            return;
        }

        final Intent uploadIntent = UploadLiveService.createIntent(this, photoFile,
                descriptionField.getText().toString(),
                dateTime,
                notificationEditText.getText().toString(),
                true,
                premiumCheckBox.isChecked());

        if (uploadIntent != null) {
            startService(uploadIntent);
            setResult(RESULT_OK);
            finish();
        } else {
            showRequestError();
            finish();
        }
    }

    private String getIsoLocalDateTime() {
        // Because day holds the year and year holds the day of month, this yields
        // year-month-dayTHH:mm:00, which matches the yyyy-MM-dd'T'HH:mm:ss source format below.
        return day + "-" + month + "-" + year + "T" + hour + ":" + minute + ":00";
    }

    private String getUtcDateTime() {
        // The source format uses the device's default time zone, so the string is read as local
        // time. The target format then writes it in UTC with a literal +0000; for example, 18:30
        // local at UTC+2 becomes 16:30+0000.
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Calendar date = Calendar.getInstance();
        String utcDate;
        String sdate = getIsoLocalDateTime();
        try {
            date.setTime(sourceFormat.parse(sdate));
            SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+0000");
            targetFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            utcDate = targetFormat.format(date.getTime());
        } catch (ParseException e) {
            utcDate = null;
            Log.i("LiveScheduleActivity", "Can't parse date: " + e);
        }
        return utcDate;
    }

    private void showTimePicker() {
        // The picker opens at the current hour and minute in 24-hour mode.
        Calendar now = Calendar.getInstance();
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                LiveScheduleActivity.this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                true
        );
        tpd.show(getFragmentManager(), "Timepickerdialog");
    }

    private void showDatePicker() {
        // The picker opens at today's date and reports a zero-based month, like Calendar.MONTH.
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                LiveScheduleActivity.this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Compares year, then zero-based month, then day. Equal dates fall through to the final branch
     * and count as future.
     */
    private boolean isDateInFuture(int year, int month, int day) {
        Calendar now = Calendar.getInstance();
        int cy = now.get(Calendar.YEAR);
        int cm = now.get(Calendar.MONTH);
        int cd = now.get(Calendar.DAY_OF_MONTH);

        if (cy < year) {
            return true;
        } else if(cy > year) {
            return false;
        } else if (cy == year && cm < month) {
            return true;
        } else if (cy == year && cm > month) {
            return false;
        } else if (cy == year && cm == month && cd < day) {
            return true;
        } else if (cy == year && cm == month && cd > day) {
            return false;
        } else {
            return true;
        }
    }

    // The whole date is compared, so any later day accepts any time
    private boolean isTimeInFuture(int hour, int minute) {
        Calendar now = Calendar.getInstance();
        int ch = now.get(Calendar.HOUR_OF_DAY);
        int cm = now.get(Calendar.MINUTE);
        // Dates are packed as year*10000 + month*100 + day, so month 12, day 31 adds 1231, and a
        // later date always gives a larger number. dd reads day as the year and year as the day of
        // month, matching how onDateSet stored them.
        int cd = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        int dd = Integer.parseInt(day) * 10000 + Integer.parseInt(month) * 100 + Integer.parseInt(year);
        // An hour later than the current one is accepted before the date is looked at. Within the
        // current hour, the current minute itself still counts as future.
        if (ch < hour) {
            return true;
        } else if (dd > cd) {
            return true;
        } else if (ch == hour && cm <= minute) {
            return true;
        } else {
            return false;
        }
    }

    private void showRequestError() {
        DialogUtils.showDialogFromResources(this, R.string.error_title_sorry, R.string.general_request_error, R.string.error_ok, null);
    }

    @Override
    protected String getScreenName() {
        return "LiveScheduleActivity";
    }
    //endregion
}
