/*
 * Stores ride alarms in a single SQLite table and converts rows to and from DataBean objects. The
 * adapter wraps a nested SQLiteOpenHelper subclass that defines the schema, creates the table, and
 * drops and recreates it when the version rises. Each public method opens the database through the
 * shared helper and runs one query, insert, update or delete. It then closes the cursor, the
 * database and the helper before returning, so no connection stays open between calls. On Android
 * N and later the database file is first moved into device-protected storage, so alarm data can be
 * read before the user unlocks the device.
 */
package com.selvobex.ridealarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class RideAlarmDBAdapter {

    /**
     * Shared by every data method. Each method closes it after use, and SQLiteOpenHelper reopens
     * the file on the next getReadableDatabase or getWritableDatabase call, so repeated calls on
     * one adapter keep working.
     */
    RideAlarmDBHelper helper;
    /**
     * Leaves helper unset, so the data methods need an instance built with the Context
     * constructor.
     */
    @SuppressWarnings("unused")
    public RideAlarmDBAdapter(){}
    @SuppressWarnings("unused")
    public RideAlarmDBAdapter (Context context){
        Log.i("BAS", "RideAlarmDBAdapter(Context context) called");
        // Device-protected storage exists from API 24 (N) on. The move carries an existing
        // database file out of normal credential-protected storage so older installs keep their
        // alarms. Its boolean result is only logged, and the helper is built on the
        // device-protected context either way.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context directBootContext = context.createDeviceProtectedStorageContext();
            boolean result = directBootContext.moveDatabaseFrom(context, "ridealarmdatabase");
            Log.i("BAS", "moveDatabasefrom =" + result);
            // Opening the same database name in the device-protected context makes every later
            // query read the moved file rather than the old location.
            helper = new RideAlarmDBHelper(directBootContext);
        } else helper = new RideAlarmDBHelper (context);
    }

    @SuppressWarnings("unused")
    public boolean deleteRow(Long sqlID){
        Log.i("BAS", " calling deleteRow " + sqlID);
        // The initial 0 is always overwritten by the delete result.
        @SuppressWarnings("UnusedAssignment") long rowsDeleted = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        rowsDeleted = db.delete(RideAlarmDBHelper.TABLE_NAME, RideAlarmDBHelper.UID + "=" + sqlID, null);
        db.close();
        helper.close();
        if (rowsDeleted > 0){
            return true;
        } else return false;
    }

    @SuppressWarnings({"ConstantConditions", "unused"})
    public List<Long> getOnOff(){
        List<Long> lstOnOffSQLID = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();

        String query = "SELECT " + RideAlarmDBHelper.UID + " FROM " + RideAlarmDBHelper.TABLE_NAME +
                " WHERE " + RideAlarmDBHelper.ONOFF + " = '1'";

        Cursor cursor = db.rawQuery(query, null);
        int columnID = cursor.getColumnIndex(RideAlarmDBHelper.UID);
        int count = cursor.getCount();
        // The do-while reads the current row before advancing, so the count check keeps it from
        // reading on an empty cursor where moveToFirst has no row to land on.
        if (count > 0){
            cursor.moveToFirst();
            do {
                Long longID = cursor.getLong(columnID);
                lstOnOffSQLID.add(longID);
            }while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        helper.close();
        return lstOnOffSQLID;
    }

    @SuppressWarnings("unused")
    public long getSQLID(int pos){
        long sqlID;
        SQLiteDatabase db = helper.getReadableDatabase();
        String query = "SELECT " + RideAlarmDBHelper.UID + " FROM " + RideAlarmDBHelper.TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToPosition(pos);
        int columnID = cursor.getColumnIndex(RideAlarmDBHelper.UID);
        sqlID = cursor.getLong(columnID);
        cursor.close();
        db.close();
        helper.close();
        return sqlID;
    }

    @SuppressWarnings("ConstantConditions")
    public DataBean getOneRow(long rowID){
        Log.i("BAS","getOneRow(long)  id =" + rowID);

        SQLiteDatabase db = helper.getReadableDatabase();
        // All twenty columns in the same order as the DataBean constructor arguments below. Values
        // are later read by column name, so this order only matters for readability.
        String [] columns = {
                RideAlarmDBHelper.UID,
                RideAlarmDBHelper.ALARMTYPE,
                RideAlarmDBHelper.HOUR,
                RideAlarmDBHelper.MINUTE,
                RideAlarmDBHelper.AMPM,
                RideAlarmDBHelper.SUN,
                RideAlarmDBHelper.MON,
                RideAlarmDBHelper.TUES,
                RideAlarmDBHelper.WED,
                RideAlarmDBHelper.THUR,
                RideAlarmDBHelper.FRI,
                RideAlarmDBHelper.SAT,
                RideAlarmDBHelper.DESTINATION,
                RideAlarmDBHelper.START,
                RideAlarmDBHelper.PREP_TIME,
                RideAlarmDBHelper.FAST_TRAVEL_TIME,
                RideAlarmDBHelper.EXPECT_TIME,
                RideAlarmDBHelper.RINGER,
                RideAlarmDBHelper.FOLLOW,
                RideAlarmDBHelper.ONOFF
        };
        // The id is compared as quoted text, but _id is an INTEGER PRIMARY KEY, so SQLite converts
        // '5' to 5 and the match works as a numeric lookup. At most one row can come back.
        Cursor cursor = db.query(RideAlarmDBHelper.TABLE_NAME, columns, RideAlarmDBHelper.UID + "='" + rowID + "'", null, null,
                null, null);
        // No row has this id, for example one already deleted: null, with everything closed.
        if (!cursor.moveToNext()) {
            cursor.close();
            db.close();
            helper.close();
            return null;
        }

        // Indexes are looked up by name from the cursor, so adding or reordering projection
        // entries does not shift them.
        int indexID = cursor.getColumnIndex(RideAlarmDBHelper.UID);
        int indexAlarmType = cursor.getColumnIndex(RideAlarmDBHelper.ALARMTYPE);
        int indexHour = cursor.getColumnIndex(RideAlarmDBHelper.HOUR);
        int indexMinute = cursor.getColumnIndex(RideAlarmDBHelper.MINUTE);
        int indexAmPm = cursor.getColumnIndex(RideAlarmDBHelper.AMPM);
        int indexSun = cursor.getColumnIndex(RideAlarmDBHelper.SUN);
        int indexMon = cursor.getColumnIndex(RideAlarmDBHelper.MON);
        int indexTues = cursor.getColumnIndex(RideAlarmDBHelper.TUES);
        int indexWed = cursor.getColumnIndex(RideAlarmDBHelper.WED);
        int indexThur = cursor.getColumnIndex(RideAlarmDBHelper.THUR);
        int indexFri = cursor.getColumnIndex(RideAlarmDBHelper.FRI);
        int indexSat= cursor.getColumnIndex(RideAlarmDBHelper.SAT);
        int indexDestination = cursor.getColumnIndex(RideAlarmDBHelper.DESTINATION);
        int indexStart = cursor.getColumnIndex(RideAlarmDBHelper.START);
        int indexPrepTime = cursor.getColumnIndex(RideAlarmDBHelper.PREP_TIME);
        int indexFastTime = cursor.getColumnIndex(RideAlarmDBHelper.FAST_TRAVEL_TIME);
        int indexExpectTime = cursor.getColumnIndex(RideAlarmDBHelper.EXPECT_TIME);
        int indexRinger = cursor.getColumnIndex(RideAlarmDBHelper.RINGER);
        int indexFollow = cursor.getColumnIndex(RideAlarmDBHelper.FOLLOW);
        int indexOnOff = cursor.getColumnIndex(RideAlarmDBHelper.ONOFF);

        int mySQLID = cursor.getInt(indexID);
        // Booleans are stored as integers. Any value above 0 reads as true, so 1 gives true and 0
        // gives false.
        boolean myAlarmType = cursor.getShort(indexAlarmType) > 0;
        int myHour = cursor.getInt(indexHour);
        int myMinute = cursor.getInt(indexMinute);
        String myAmPm = cursor.getString(indexAmPm);
        boolean mySun = cursor.getShort(indexSun) > 0;
        boolean myMon = cursor.getShort(indexMon) > 0;
        boolean myTues = cursor.getShort(indexTues) > 0;
        boolean myWed = cursor.getShort(indexWed) > 0;
        boolean myThur = cursor.getShort(indexThur) > 0;
        boolean myFri = cursor.getShort(indexFri) > 0;
        boolean mySat = cursor.getShort(indexSat) > 0;
        String myDestination = cursor.getString(indexDestination);
        // getString returns null for a NULL column. Destination and start are turned into empty
        // strings so the DataBean always gets text for them. Ampm, ringer and follow are passed
        // through as stored.
        if (cursor.isNull(indexDestination)) {
            myDestination = "";
        }
        String myStart = cursor.getString(indexStart);
        if (cursor.isNull(indexStart)) {
            myStart = "";
        }
        int myPrepTime = cursor.getInt(indexPrepTime);
        int myFastTime = cursor.getInt(indexFastTime);
        int myExpectTime = cursor.getInt(indexExpectTime);
        String myRinger = cursor.getString(indexRinger);
        String myFollow = cursor.getString(indexFollow);
        boolean myOnOff = cursor.getShort(indexOnOff) > 0;
        DataBean dbL = new DataBean(mySQLID, myAlarmType, myHour, myMinute, myAmPm, mySun, myMon, myTues, myWed,
                myThur, myFri, mySat, myDestination, myStart, myPrepTime, myFastTime, myExpectTime,
                myRinger,myFollow,myOnOff);

        // Cursor first, then database, then helper, matching the close order used by every other
        // method.
        cursor.close();
        db.close();
        helper.close();
        return dbL;
    }

    /**
     * Builds one new row from the arguments and returns the id SQLite assigns. _id is not
     * supplied, so AUTOINCREMENT picks a value above every id ever used, and ids of deleted alarms
     * are not reused. SQLiteDatabase.insert returns -1 when the insert fails.
     */
    public long insertData(boolean alarmType, int hour, int min, String ampm, boolean sun, boolean mon, boolean tues,
                           boolean wed, boolean thur, boolean fri, boolean sat, String destination,
                           String start, int prepTime, int fastTime, int expectTime, String ringer,
                           String follow, boolean onOff){
        long sqlID = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // ContentValues stores Java booleans as the integers 1 and 0, which is what the readers'
        // greater-than-zero test and getOnOff's '1' comparison expect.
        contentValues.put(RideAlarmDBHelper.ALARMTYPE, alarmType);
        contentValues.put(RideAlarmDBHelper.HOUR, hour);
        contentValues.put(RideAlarmDBHelper.MINUTE, min);
        contentValues.put(RideAlarmDBHelper.AMPM, ampm);
        contentValues.put(RideAlarmDBHelper.SUN, sun);
        contentValues.put(RideAlarmDBHelper.MON, mon);
        contentValues.put(RideAlarmDBHelper.TUES, tues);
        contentValues.put(RideAlarmDBHelper.WED, wed);
        contentValues.put(RideAlarmDBHelper.THUR, thur);
        contentValues.put(RideAlarmDBHelper.FRI, fri);
        contentValues.put(RideAlarmDBHelper.SAT, sat);
        contentValues.put(RideAlarmDBHelper.DESTINATION, destination);
        contentValues.put(RideAlarmDBHelper.START, start);
        contentValues.put(RideAlarmDBHelper.PREP_TIME, prepTime);
        contentValues.put(RideAlarmDBHelper.FAST_TRAVEL_TIME, fastTime);
        contentValues.put(RideAlarmDBHelper.EXPECT_TIME, expectTime);
        contentValues.put(RideAlarmDBHelper.RINGER, ringer);
        contentValues.put(RideAlarmDBHelper.FOLLOW, follow);
        contentValues.put(RideAlarmDBHelper.ONOFF, onOff);

        sqlID = db.insert(RideAlarmDBHelper.TABLE_NAME, null, contentValues);

        db.close();
        helper.close();
        // Clearing after the database is closed only empties this local map and has no effect on
        // the stored row.
        contentValues.clear();

        return sqlID;
    }

    /**
     * Toggles only the OnOff column of one alarm and leaves every other column as it was. It
     * returns the number of rows changed: 1 for an existing id and 0 for an unknown one, since _id
     * is the primary key.
     */
    public int updateRow(long sqlID, boolean onOff){
        int rowsChanged = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put(RideAlarmDBHelper.ONOFF, onOff);
        String where = RideAlarmDBHelper.UID + " = " + sqlID;

        rowsChanged = db.update(RideAlarmDBHelper.TABLE_NAME, cv, where, null);

        db.close();
        helper.close();
        cv.clear();

        return rowsChanged;

    }

    /**
     * Overwrites every column except _id with the given values, so a caller changing one field
     * must pass the current values of all the others. The return value is 1 if the id exists and 0
     * if not.
     */
    public int updateRow(long sqlID, boolean alarmType, int hour, int min, String ampm, boolean sun, boolean mon, boolean tues,
                         boolean wed, boolean thur, boolean fri, boolean sat, String destination,
                         String start, int prepTime, int fastTime, int expectTime, String ringer,
                         String follow, boolean onOff){
        int rowsChanged = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put(RideAlarmDBHelper.ALARMTYPE, alarmType);
        cv.put(RideAlarmDBHelper.HOUR, hour);
        cv.put(RideAlarmDBHelper.MINUTE, min);
        cv.put(RideAlarmDBHelper.AMPM, ampm);
        cv.put(RideAlarmDBHelper.SUN, sun);
        cv.put(RideAlarmDBHelper.MON, mon);
        cv.put(RideAlarmDBHelper.TUES, tues);
        cv.put(RideAlarmDBHelper.WED, wed);
        cv.put(RideAlarmDBHelper.THUR, thur);
        cv.put(RideAlarmDBHelper.FRI, fri);
        cv.put(RideAlarmDBHelper.SAT, sat);
        cv.put(RideAlarmDBHelper.DESTINATION, destination);
        cv.put(RideAlarmDBHelper.START, start);
        cv.put(RideAlarmDBHelper.PREP_TIME, prepTime);
        cv.put(RideAlarmDBHelper.FAST_TRAVEL_TIME, fastTime);
        cv.put(RideAlarmDBHelper.EXPECT_TIME, expectTime);
        cv.put(RideAlarmDBHelper.RINGER, ringer);
        cv.put(RideAlarmDBHelper.FOLLOW, follow);
        cv.put(RideAlarmDBHelper.ONOFF, onOff);

        String where = RideAlarmDBHelper.UID + " = " + sqlID;

        rowsChanged = db.update(RideAlarmDBHelper.TABLE_NAME, cv, where, null);

        db.close();
        helper.close();
        cv.clear();

        return rowsChanged;
    }

    /**
     * Reads every row into a DataBean list in cursor order. An empty table gives an empty list,
     * and NULL text handling and boolean conversion match getOneRow.
     */
    public List<DataBean> getAllData(){
        Log.i("BAS", "getAllData running");

        List<DataBean> lDBL = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        String query = "SELECT * FROM " + RideAlarmDBHelper.TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);

        // The cursor starts before the first row, so moveToNext both reaches row one and ends the
        // loop at once on an empty result, without the count check getOnOff uses.
        while (cursor.moveToNext()){
            // The column indexes are looked up again for each row, but they come out the same
            // every time because SELECT * returns a fixed column set.
            int indexID = cursor.getColumnIndex(RideAlarmDBHelper.UID);
            int indexAlarmType = cursor.getColumnIndex(RideAlarmDBHelper.ALARMTYPE);
            int indexHour = cursor.getColumnIndex(RideAlarmDBHelper.HOUR);
            int indexMinute = cursor.getColumnIndex(RideAlarmDBHelper.MINUTE);
            int indexAmPm = cursor.getColumnIndex(RideAlarmDBHelper.AMPM);
            int indexSun = cursor.getColumnIndex(RideAlarmDBHelper.SUN);
            int indexMon = cursor.getColumnIndex(RideAlarmDBHelper.MON);
            int indexTues = cursor.getColumnIndex(RideAlarmDBHelper.TUES);
            int indexWed = cursor.getColumnIndex(RideAlarmDBHelper.WED);
            int indexThur = cursor.getColumnIndex(RideAlarmDBHelper.THUR);
            int indexFri = cursor.getColumnIndex(RideAlarmDBHelper.FRI);
            int indexSat= cursor.getColumnIndex(RideAlarmDBHelper.SAT);
            int indexDestination = cursor.getColumnIndex(RideAlarmDBHelper.DESTINATION);
            int indexStart = cursor.getColumnIndex(RideAlarmDBHelper.START);
            int indexPrepTime = cursor.getColumnIndex(RideAlarmDBHelper.PREP_TIME);
            int indexFastTime = cursor.getColumnIndex(RideAlarmDBHelper.FAST_TRAVEL_TIME);
            int indexExpectTime = cursor.getColumnIndex(RideAlarmDBHelper.EXPECT_TIME);
            int indexRinger = cursor.getColumnIndex(RideAlarmDBHelper.RINGER);
            int indexFollow = cursor.getColumnIndex(RideAlarmDBHelper.FOLLOW);
            int indexOnOff = cursor.getColumnIndex(RideAlarmDBHelper.ONOFF);


            int mySQLID = cursor.getInt(indexID);
            boolean myAlarmType = cursor.getShort(indexAlarmType) > 0;
            int myHour = cursor.getInt(indexHour);
            int myMinute = cursor.getInt(indexMinute);
            String myAmPm = cursor.getString(indexAmPm);
            boolean mySun = cursor.getShort(indexSun) > 0;
            boolean myMon = cursor.getShort(indexMon) > 0;
            boolean myTues = cursor.getShort(indexTues) > 0;
            boolean myWed = cursor.getShort(indexWed) > 0;
            boolean myThur = cursor.getShort(indexThur) > 0;
            boolean myFri = cursor.getShort(indexFri) > 0;
            boolean mySat = cursor.getShort(indexSat) > 0;
            String myDestination = cursor.getString(indexDestination);
            if (cursor.isNull(indexDestination)) {
                myDestination = "";
            }
            String myStart = cursor.getString(indexStart);
            if (cursor.isNull(indexStart)) {
                myStart = "";
            }
            int myPrepTime = cursor.getInt(indexPrepTime);
            int myFastTime = cursor.getInt(indexFastTime);
            int myExpectTime = cursor.getInt(indexExpectTime);
            String myRinger = cursor.getString(indexRinger);
            String myFollow = cursor.getString(indexFollow);
            boolean myOnOff = cursor.getShort(indexOnOff) > 0;


            DataBean dbB = new DataBean(mySQLID, myAlarmType, myHour, myMinute, myAmPm, mySun, myMon, myTues, myWed, myThur, myFri, mySat,
                    myDestination, myStart, myPrepTime, myFastTime,myExpectTime, myRinger, myFollow, myOnOff);
            lDBL.add(dbB);




        }
        // Closed only after the loop finishes, since every DataBean is built while the cursor is
        // still open.
        cursor.close();
        db.close();
        helper.close();
        return lDBL;
    }

    /**
     * Holds the schema constants and the open, create and upgrade logic. The adapter methods read
     * its private constants directly, which works because it is nested in the same top-level
     * class.
     */
    static class RideAlarmDBHelper extends SQLiteOpenHelper{

        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which
         * deletes every stored alarm.
         */
        private static final int DATABASE_VERSION = 10;
        private static final String TABLE_NAME = "RIDEALARMTABLE";

        /**
         * Must match the name passed to moveDatabaseFrom in the adapter constructor, or the moved
         * file would not be the one this helper opens.
         */
        private static final String DATABASE_NAME = "ridealarmdatabase";
        /**
         * The name _id is the column Android's cursor adapters look for as a row id.
         */
        private static final String UID = "_id";
        private static final String ALARMTYPE = "AlarmType";
        private static final String HOUR = "Hour";
        private static final String MINUTE = "Min";
        private static final String AMPM = "Ampm";
        private static final String SUN = "Sun";
        private static final String MON = "Mon";
        private static final String TUES = "Tues";
        private static final String WED = "Wed";
        private static final String THUR = "Thur";
        private static final String FRI = "Fri";
        private static final String SAT = "Sat";
        private static final String DESTINATION = "Destination";
        private static final String START = "Start";
        private static final String PREP_TIME = "PrepTime";
        private static final String FAST_TRAVEL_TIME = "FastTime";
        private static final String EXPECT_TIME = "ExpectTime";
        private static final String RINGER = "Ringer";
        private static final String FOLLOW = "Follow";
        private static final String ONOFF = "OnOff";

        private static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        /**
         * The BOOLEAN columns get NUMERIC affinity in SQLite and hold the 0 and 1 values
         * ContentValues writes. VARCHAR(255) gets TEXT affinity, and SQLite does not enforce the
         * length.
         */
        private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
                UID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ALARMTYPE + " BOOLEAN, " +
                HOUR + " INTEGER, " +
                MINUTE + " INTEGER, " +
                AMPM + " VARCHAR(255), " +
                SUN + " BOOLEAN, " +
                MON + " BOOLEAN, " +
                TUES + " BOOLEAN, " +
                WED + " BOOLEAN, " +
                THUR + " BOOLEAN, " +
                FRI + " BOOLEAN, " +
                SAT + " BOOLEAN, " +
                DESTINATION + " VARCHAR(255), " +
                START + " VARCHAR(255), " +
                PREP_TIME + " INTEGER, " +
                FAST_TRAVEL_TIME + " INTEGER, " +
                EXPECT_TIME + " INTEGER, " +
                RINGER + " VARCHAR(255), " +
                FOLLOW + " VARCHAR(255), " +
                ONOFF + " BOOLEAN);";


        /**
         * The file is not opened here, only on the first getReadableDatabase or
         * getWritableDatabase call.
         */
        RideAlarmDBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL(CREATE_TABLE);
                Log.i("BAS", "Table Created");

            } catch(SQLException e){
                Log.e("BAS", "Table not created!!!");
                e.printStackTrace();
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL(DROP_TABLE);
                Log.i("BAS", "Table dropped to be updated ");
                onCreate(db);
            } catch (SQLException e){
                e.printStackTrace();
            }
        }
    }

}
