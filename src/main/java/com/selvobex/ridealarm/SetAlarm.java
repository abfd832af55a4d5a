package com.selvobex.ridealarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;

import org.joda.time.DateTime;

//Class sets a repeating or one time alarm with start, destination and times to be checked for conditions
public class SetAlarm{
    Calendar alarmCal;
    Context context;
    RideAlarmDBAdapter db;
    long id = -1;                     //id for database of each event
    String ringtone;
    boolean secondAlarm;            //passed on to the first check service
    Toast toast;


    public SetAlarm() { //no id set so will be set by overloaded method
        context = MainActivity.getContext();
        db = new RideAlarmDBAdapter(MainActivity.getContext()); //set the DB
    }

    public SetAlarm(Context cont) {
        context = cont;
        db = new RideAlarmDBAdapter(cont); //set the DB
    }

    public void setAlarm(long pId){

        id = pId;               //need this to set other intents correctly

        //Variables used
        Intent i; //intent used to launch the first check service
        int day, days;      //current & difference in days
        int hrs, mins;      //current & difference in hrs & mins
        int fastTime = 0;   //average travel time in minutes from typical day
        int alarmHr, alarmMin, timeInDay, addDays; //all used to calc time of day & days to next alarm
        String startLoc;
        String dest;
        String alarmRingtone;
        String tempText;
        boolean [] dayWeek;
        boolean alarmType;
        secondAlarm = false;

        DataBean dbBean = db.getOneRow(pId); //grab all stored data
        if (dbBean == null) { //the alarm was deleted, so there is nothing to set
            return;
        }
        alarmHr = dbBean.hour;
        alarmMin = dbBean.min;

        //get the toggle arrays from database
        dayWeek = new boolean[7];
        dayWeek[0] = dbBean.sun;
        dayWeek[1] = dbBean.mon;
        dayWeek[2] = dbBean.tues;
        dayWeek[3] = dbBean.wed;
        dayWeek[4] = dbBean.thurs;
        dayWeek[5] = dbBean.fri;
        dayWeek[6] = dbBean.sat;


        alarmRingtone = dbBean.ringer;
        alarmType = dbBean.alarmType; //boolean refer to type of alarm
        ringtone = alarmRingtone;


        DateTime now = new DateTime();
        long jodaMillis = now.getMillis();


        //alternate using Java
        Calendar cal2 = Calendar.getInstance();
        long javaMillis = cal2.getTimeInMillis();
        Log.i("BAS","jodaMillis "  + jodaMillis);
        Log.i("BAS","javaMillis "  + javaMillis);

        Calendar cal = Calendar.getInstance(); //get current date, hour & min

        hrs = cal.get(Calendar.HOUR_OF_DAY); //current hour
        mins = cal.get(Calendar.MINUTE); //current minutes
        int secs = cal.get(Calendar.SECOND);
        // Subtracting 1 makes Sunday 0 through Saturday 6, the same order as dayWeek, so day, j
        // and k can index it directly.
        day =  cal.get(Calendar.DAY_OF_WEEK) - 1; //calendar starts at Sunday, = 1, for Java it makes more sense to start at 0 for Sunday

        int j = day; //first comparing the day of the week
        int k = (day+1) % 7;
        int n = 0;

        //get the differences in seconds between current time and alarm time
        timeInDay = (hrs*3600) + (mins*60) + secs; //current time duration in secs
        hrs = alarmHr * 3600; // actual alarm duration in secs
        mins = alarmMin * 60;
        int alarmInDay = hrs + mins;
        // Seconds from now until the alarm's time of day. This is used only for the toast text.
        // The day chosen for the alarm comes from the loops below.
        n = alarmInDay - timeInDay; //difference in time
        // A negative gap means that time has already passed today, so a full day is added. For
        // example, an alarm at 7:00 set at 8:00 gives -3600, which becomes 82800 (23 h 0 min).
        if (n < 0 ) {
            n = 86400+ n;
        }
        int diffHr = n/3600;           //used for text view toast which shows user when next alarm will trigger
        // Whole minutes left over after the hours. For example, n = 5400 gives 1 hour and 30
        // minutes.
        int diffMin = (n/60)%60;

        if (alarmType) { //Typical activity - set a clock alarm for the next selected day

            int found = -1;         //the matched day of week
            int count = 0;

            // The search starts at today only while today's alarm time is still ahead.
            if (timeInDay < alarmInDay) {    //if alarm time has not happened yet today, find the first day with "on"

                do {                //iterate through 7 days till its found the next one
                    if (dayWeek[j]) {
                        count = 7;
                        found = j;

                    } else {
                        j = (j + 1) % 7;
                        count++;

                    }
                } while (count < 7);

                // No day is toggled on, so the alarm falls back to today.
                if (found == -1) {
                    found = day;
                }

                // Days forward from today, wrapped within the week. For example, found 1 (Monday)
                // with day 5 (Friday) gives (1 + 7 - 5) % 7 = 3.
                days = (found + 7 - day) % 7;
                addDays = days;

            } else {                    //alarm time has passed so find next alarm from tomorrow

                do {
                    if (dayWeek[k]) {
                        count = 7;
                        found = k;
                    } else {
                        k = (k + 1) % 7;
                        count++;
                    }
                } while (count < 7);

                // No day is toggled on, so the alarm falls back to tomorrow.
                if (found == -1) {
                    found = (day + 1) % 7;
                }
                // This is measured from tomorrow's index. For example, on Saturday (day 6) with
                // only Sunday on, found is 0, tomorrow is 0, and days is 0.
                days = (found + 7 - ((day + 1 ) % 7)) % 7; //get the difference between tomorrow and next alarm
                // The extra day turns the offset from tomorrow into an offset from today. In the
                // Saturday example, addDays is 1.
                addDays = days + 1;      //counted from tomorrow so add 1 day

            }


            // The overload schedules the clock alarm addDays after today, at the stored hour and
            // minute.
            setAlarm(alarmHr, alarmMin, addDays);


            if (days == 0 ) {

                if (timeInDay < alarmInDay) {

                    tempText = "Today in ";

                } else {
                    tempText = " Tomorrow in ";


                }



            } else if (days == 1){

                tempText = " in One day, "; //plural or singular

            } else {

                tempText = "in " + days + " days, ";
            }


            showToast(7000, tempText, diffHr, diffMin);


        } else {                                            //destination event supplied


        //set other state variables
        startLoc = dbBean.start;
        dest = dbBean.destination;
        int pTime = dbBean.prepTime;
        int expTime = dbBean.expectTime;
        fastTime = dbBean.fastTime;

        alarmCal = Calendar.getInstance();
        alarmCal.set(Calendar.HOUR_OF_DAY, alarmHr);
        alarmCal.set(Calendar.MINUTE, alarmMin);
        alarmCal.set(Calendar.SECOND, 0);
        alarmCal.set(Calendar.MILLISECOND, 0);
        // getTime forces the calendar to recompute after the field sets, so after() compares the
        // new time.
        alarmCal.getTime(); //recompute calendar fields

        if (alarmCal.after(cal)) { //get the day upcoming for the alarm

            int b = j;
            int c = 0;

            do {

                // c holds the number of days since today when the first toggled-on day is found.
                // If no day is on, no days are added.
                if (dayWeek[b]) {
                    b = c;
                    alarmCal.add(Calendar.DATE, b);
                    c = 8;          //ends loop
                } else {
                    c = c + 1;
                    b = (b+1)%7;
                }
            } while (c < 7);


        } else {

            int b = k;
            // The count starts at 1 because the search begins at tomorrow's index k.
            int c = 1;

            do {

                if (dayWeek[b]) {
                    alarmCal.add(Calendar.DATE, c);
                    c = 9;          //ends loop
                } else {
                    c = c + 1;
                    b = (b+1)%7;
                }
            } while (c < 8);

            // c reaching 8 means no day was on, so the alarm falls back to tomorrow.
            if (c == 8) {
                alarmCal.add(Calendar.DATE, 1);
            }

        }

        alarmCal.getTime();
        // This is read before the offsets below are subtracted, so it holds the expected arrival
        // time passed on as "arrival".
        long alarmMillis = alarmCal.getTimeInMillis();
        alarmCal.add(Calendar.MINUTE, -pTime);                 //expected preparation time before departing
        // For example, an arrival at 9:00 with prepTime 20 and expectTime 30 gives 8:10.
        alarmCal.add(Calendar.MINUTE, -expTime);                //alarm set to trigger in number of minutes specified by user, before expected departure date

        alarmCal.getTime();

            Log.i("BAS","arrivalMillis " + alarmMillis);

        Log.i("BAS","expecting alarm " + alarmCal.toString());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                AlarmManager alarmMgr3 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent3 = new Intent(context, MapAlarm.class);
                intent3.putExtra("id", id);
                // The request code is the row id with FLAG_UPDATE_CURRENT, so rescheduling the
                // same row replaces its earlier pending intent rather than adding another.
                PendingIntent pIntent3 = PendingIntent.getActivity(context, (int) id, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager.AlarmClockInfo c = new AlarmManager.AlarmClockInfo(alarmCal.getTimeInMillis(),pIntent3);
                // The user-visible alarm clock shows the departure-based time. The traffic check
                // below is scheduled separately.
                alarmMgr3.setAlarmClock(c,pIntent3);

            }

            // Continuing the example, the first check runs at 7:40.
            alarmCal.add(Calendar.MINUTE, -30); //first traffic check is 30 mins before the time displayed to user

            Log.i("BAS","first check time " + alarmCal.toString());

        alarmCal.getTime();



        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
          i = new Intent(context, FirstCheck.class); //setup intent
          i.putExtra("secondAlarm", secondAlarm);
          i.putExtra("edit", -2);
          i.putExtra("ringtone", ringtone);
          i.putExtra("id", id);
          i.putExtra("hour", alarmHr);
          i.putExtra("min",alarmMin);
          i.putExtra("fastTime",fastTime);           //average time for the trip
          i.putExtra("start", startLoc); //grab start point
          i.putExtra("dest", dest); //grab dest point
          i.putExtra("prepTime",pTime);
          i.putExtra("expectTime",expTime);
          i.putExtra("arrival", alarmMillis);     //pass the expected arrival in millis to the service
          i.putExtra("days", dayWeek);
          // 31 tells FirstCheck that this is the first check.
          i.putExtra("traffic", 31);               //signals first check


        //pending intent to start the first check service
        PendingIntent pIntent = PendingIntent.getService(context, (int) id, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // setExactAndAllowWhileIdle still fires while the device is idle. Plain set can be
        // deferred or batched by the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmCal.getTimeInMillis(),pIntent);
        } else   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, alarmCal.getTimeInMillis(), pIntent);
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, alarmCal.getTimeInMillis(), pIntent);
        }

            toast = Toast.makeText(context,R.string.set,Toast.LENGTH_SHORT);
            toast.show();
            Log.i("BAS","TRAVEL ALARM SET!!!!");



        Intent intentA = new Intent(context, FirstCheck.class);
        intentA.setAction("foo");

        Intent intentB = new Intent(context.getApplicationContext(), FirstCheck.class);

        // filterEquals ignores extras and context but compares the action, so intentA, which has
        // an action, and intentB, which has none, are not equal.
        if(intentA.filterEquals(intentB))
            Log.i("BAS","intentA equals intentB");
        else
            Log.i("BAS", "INTENTA DOES NOT EQUAL INTENTB!!!!!");

    }
              new RideAlarmDBAdapter(context).updateRow(id,true);
            Log.i("BAS","Check point 1");
    }

    /**
     * dow is an offset in days from today, not a weekday number.
     */
    public void setAlarm(int hour, int minute, int dow){ //dow is the number of days from today

        //create a pending intent object
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmRec.class); //setup intent
        // NEW_TASK allows the activity to start from outside any existing task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("ringtone", ringtone);
        i.putExtra("id", id);

        //create the pending intent to launch the alarm activity
        PendingIntent pIntent = PendingIntent.getActivity(context, (int) id, i, PendingIntent.FLAG_UPDATE_CURRENT);

        //create time and date to trigger alarm
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Adding to DAY_OF_WEEK rolls the whole date forward, across month and year ends.
        cal.add(Calendar.DAY_OF_WEEK, dow);

        Log.i("BAS","Alarm to trigger at " + cal.getTime());
        Log.i("BAS","Day of the week "  + cal.get(Calendar.DAY_OF_WEEK));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // The pending intent is used both as the alarm's operation and as the intent shown for
            // the alarm clock.
            AlarmManager.AlarmClockInfo c = new AlarmManager.AlarmClockInfo(cal.getTimeInMillis(),pIntent);
            alarmMgr.setAlarmClock(c,pIntent);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pIntent);
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pIntent);
        }
    }

    /**
     * alarmHour and alarmMin are the time remaining until the alarm, not the alarm's time of day.
     */
    private void showToast(int duration, String s, int alarmHour, int alarmMin){


        final Toast tag = Toast.makeText(context,
                "Alarm will trigger " + s + alarmHour + " hours and " + alarmMin + " minutes",
                Toast.LENGTH_SHORT);

        tag.show();

        // A short toast fades fast, so it is shown again every 500 ms and then cancelled when
        // duration runs out. The call above passes 7000 ms.
        new CountDownTimer(duration, 500)
        {

            @Override
            public void onTick(long millisUntilFinished) {tag.show();}
            @Override
            public void onFinish() {tag.cancel();}

        }.start();
    }
}
