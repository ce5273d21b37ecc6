/*
 * Holds a moment as a separate SQL date and time. It can be built from the clock, from given
 * parts, or from a "yyyy-mm-dd hh:mm:ss" string, and converts back to that text or to
 * milliseconds.
 */
package newhotel.waitress.utils;

import android.util.Log;

import java.sql.Date;
import java.sql.Time;

public class MyDateTime {
    Date date;
    Time time;

    public MyDateTime()
    {
        java.util.Date d = new java.util.Date();
        date = new Date(d.getYear(), d.getMonth(), d.getDate());
        time = new Time(d.getHours(), d.getMinutes(), d.getSeconds());
    }


    public MyDateTime(Date date, Time time)
    {
        this.date = date;
        this.time = time;
    }

    public MyDateTime(String sqlDateTime)
    {
        try {


            String[] date_time = sqlDateTime.split(" ");

            date = Date.valueOf(date_time[0]);
            time = Time.valueOf(date_time[1]);
        }
        catch (Exception e)
        {
            // Fields that did not parse stay null, and toString or GetMiliseconds then fail.
            Log.d("DeveloperLog", "Error al parsear la fecha que viene desde la base de datos");
        }
    }

    @Override
    public String toString() {
        return date.toString() + " " + time.toString();
    }

    public Date getDate()
    {
        return this.date;
    }

    public Time GetTime()
    {
        return this.time;
    }

    public long GetMiliseconds()
    {
        return date.getTime() + time.getTime();
    }

}
