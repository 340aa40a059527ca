/*
 * Activity that shows its layout and parses a fixed timestamp string as a wall-clock time in the
 * MST zone, storing the resulting instant in date.
 */
package teldevia.com.conver;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class timezoner extends AppCompatActivity {
    private static final String TAG = teldevia.com.conver.timezoner.class.getSimpleName();
    private Date date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_zone);

        new Date();
        TimeZone fromTimeZone = TimeZone.getDefault( );
        TimeZone toTimeZone = TimeZone.getTimeZone("MST");
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateTimeFormat.setTimeZone(toTimeZone);
        try {
            // With the formatter set to MST, the text is read as MST time; if parsing fails, the
            // exception is printed and date stays null.
            date = dateTimeFormat.parse("2017-02-07 23:06:44");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        dateTimeFormat.setTimeZone(fromTimeZone);
        dateTimeFormat.setTimeZone(toTimeZone);
    }
}//class timezoner
