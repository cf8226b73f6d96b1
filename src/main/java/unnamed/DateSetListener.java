package unnamed;

import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.mivitra.taxidriver.client.feature.report.ReportActivity;

import java.util.Calendar;

/**
 * Set button of the report's date-and-time dialog: hands the pickers and the edited end of the
 * range to the activity.
 */
public final class DateSetListener implements DialogInterface.OnClickListener {

	private final ReportActivity activity;
	private final Calendar calendar;
	private final DatePicker datePicker;
	private final TimePicker timePicker;
	private final boolean isStartDate;

	public DateSetListener(ReportActivity activity, Calendar calendar, DatePicker datePicker,
			TimePicker timePicker, boolean isStartDate) {
		this.activity = activity;
		this.calendar = calendar;
		this.datePicker = datePicker;
		this.timePicker = timePicker;
		this.isStartDate = isStartDate;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.saveDateTime(calendar, datePicker, timePicker, isStartDate, dialog, which);
	}
}
