/*
 * Main screen of the alarm app. On creation it may send the user to the Terms screen, asks for
 * location (and on older releases storage) permissions, loads the stored alarms from
 * RideAlarmDBAdapter into a RecyclerView, and routes the new-alarm button through an interstitial
 * ad before opening NewAlarm. Menu selections delete or edit an alarm by list position, store the
 * 12/24 hour choice, open the snooze screen, or run the default-ringtone flow. That flow first
 * secures the write-settings permission, then opens the system picker and handles its result in
 * onActivityResult. onResume stores the activity in a static Context that getContext and alarmType
 * read, and reloads the banner ad that onPause destroys.
 */
package com.selvobex.ridealarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class MainActivity extends Activity {

    /**
     * Request code for the ringtone picker; onActivityResult matches it to store the picked sound
     * as the default alarm sound.
     */
    private static final int CHANGE_DEFAULT_RINGTONE = 333;
    /**
     * Alarm rows from getAllData; this list is handed to dataBeanAdapter and cleared in onDestroy.
     */
    List<DataBean> data;
    DataBeanAdapter dataBeanAdapter;
    RideAlarmDBAdapter rideAlarmDBAdapter;
    boolean acceptedTerms;
    long acceptedTime;
    /**
     * Request code for the location and storage permission request made by
     * requestMultiplePermissions.
     */
    private static final int MY_PERMISSION_CODE = 123;
    /**
     * Request code for the system write-settings screen; onActivityResult and
     * onRequestPermissionsResult both open the ringtone picker under this code when permission is
     * granted.
     */
    private static final int PERMISSION_TO_CHANGE_SETTINGS = 222;
    /**
     * Set in onResume and read by getContext and alarmType; it stays null until some MainActivity
     * has resumed, so alarmType must not run before then.
     */
    private static Context mContext = null;
    RecyclerView mRecyclerView;
    Cursor cursor;
    /**
     * Name of the preferences file holding the boolean hourFormat: true for 24 hour, false for 12
     * hour.
     */
    public static final String HOUR_FORMAT = "format";
    AdView mAdView;
    InterstitialAd mInterstitialAd;
    Tracker mTracker;
    Intent ringtone;
    RingtoneManager ringtoneManager;
    TextView rtText;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("BAS", "onCreate called in MainActivity");
        setContentView(R.layout.activity_main);

        //for interstitial ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.new_int_ad));
        // Closing the ad continues to NewAlarm, so the button's ad path ends at the same screen as
        // its no-ad path, and a fresh ad is preloaded for the next tap.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                MainActivity.this.startActivity(new Intent (MainActivity.this,NewAlarm.class));
                requestNewInterstitial();
            }
        });
        // Preloaded so a later button tap can show an ad; until loading finishes the button opens
        // NewAlarm directly.
        requestNewInterstitial();


        //Device id, currently unused
        Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        //if terms not accepted go to Terms page
        Log.i("BAS", "MainActivity onCreate running");
        // Terms state lives in the terms preferences file: the acceptedTerms flag and acceptedTime
        // in epoch milliseconds.
        SharedPreferences terms = getSharedPreferences("terms", MODE_PRIVATE);
        acceptedTerms = terms.getBoolean("acceptedTerms", false);
        // With no stored time the default is now, so on a first launch the elapsed time is about
        // zero and the Terms screen opens.
        acceptedTime = terms.getLong("acceptedTime", (new DateTime()).getMillis());

        if (acceptedTerms == false) {
            // Terms open only while under 31536000 seconds (365 days) have passed since
            // acceptedTime; for example a stored time 400 days old gives 34560000 seconds and
            // skips the screen.
            if ((((new DateTime()).getMillis() - acceptedTime) / 1000) < 31536000)
            {
                Intent intent = new Intent(this, Terms.class);
                startActivity(intent);
            }
        }

        // The permission request is asynchronous and does not block the setup below; a denial
        // later closes the activity from onRequestPermissionsResult.
        requestMultiplePermissions();
        rideAlarmDBAdapter = new RideAlarmDBAdapter(this);
        data = rideAlarmDBAdapter.getAllData();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        dataBeanAdapter = new DataBeanAdapter(data, R.layout.fragment_simple_alarm);
        mRecyclerView.setAdapter(dataBeanAdapter);

        Button newAlarmButton = (Button) findViewById(R.id.buttonFirst);
        newAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLoaded is false while the ad is still loading or after it failed, so the user
                // can still reach NewAlarm without an ad.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    MainActivity.this.startActivity(new Intent (MainActivity.this,NewAlarm.class));
                }
            }
        });

        //Google Analytics code
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
    }

    //Request for a new Interstitial ad
    private void requestNewInterstitial() {
        // Requests from the emulator are marked as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Dialog shown when the application is not licensed
    protected Dialog onCreateDialog(Bundle savedInstantState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the user must pick Buy App or Exit, and both buttons
        // finish this activity.
        return builder
                .setTitle("Application Not Licensed")
                .setCancelable(false)
                .setMessage("This application is not licensed. Please purchase it from the Android Market")
                .setPositiveButton("Buy App",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://market.android.com/details?id =" + getPackageName()));

                                startActivity(marketIntent);
                                finish();
                            }
                        })
                .setNegativeButton("Exit",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                .create();
    }

    //Function used to get the permissions required before starting app
    private void requestMultiplePermissions() {
        Context context = this;
        String fineloc = android.Manifest.permission.ACCESS_FINE_LOCATION;
        String writeEx = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // On Android N and later the permission checks go through a device-protected storage
        // context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = context.createDeviceProtectedStorageContext();
            context.moveDatabaseFrom(this, fineloc);
            context.moveDatabaseFrom(this, writeEx);
        }
        int hasReadLocationPermission = ContextCompat.checkSelfPermission(context,
                fineloc);
        int hasWriteExPermission = ContextCompat.checkSelfPermission(context,
                writeEx);
        List<String> permissions = new ArrayList<String>();
        // Fine location is added to the request whenever it is not granted.
        if (hasReadLocationPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(fineloc);
        }
        // The storage permission is considered only up to Lollipop MR1 (API 22); on newer releases
        // it is never added to the request.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
        if (hasWriteExPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(writeEx);
        }
        }
        // Nothing is requested when the list is empty; otherwise the answer arrives in
        // onRequestPermissionsResult under MY_PERMISSION_CODE.
        if (!permissions.isEmpty()) {
            String[] params = permissions.toArray(new String[permissions.size()]);
            ActivityCompat.requestPermissions(this,params,MY_PERMISSION_CODE);
        }
        else {
            Log.i("BAS","All permissions granted ");
        }
    }

    //Callback used for onResponse to permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_CODE:
                // Each answer is matched to its permission by index; a denied location permission,
                // or a denied storage permission on API 22 and below, shows a toast and closes the
                // screen.
                for (int i=0;i<grantResults.length;i++) {
                    if (permissions[i].equals(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (grantResults.length <= 0 || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            Log.i("BAS", "ACCESS_FINE_LOCATION permission denied");
                            Toast loc_error_toast = Toast.makeText(this, R.string.permissions, Toast.LENGTH_LONG);
                            loc_error_toast.show();
                            finish();
                        }
                    }
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (permissions[i].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResults.length <= 0 || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                Log.i("BAS", "WRITE_EXTERNAL_STORAGE permission denied");
                                Toast loc_error_toast = Toast.makeText(this, R.string.permissions, Toast.LENGTH_LONG);
                                loc_error_toast.show();
                                finish();
                            }
                        }
                    }
                }
                break;

            case PERMISSION_TO_CHANGE_SETTINGS :
                // Only the first result is checked; on a grant the ringtone picker opens at once.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Log.i("BAS", "WRITE_SETTINGS permission denied");
                    Toast loc_error_toast = Toast.makeText(this, R.string.permissions_change_settings, Toast.LENGTH_LONG);
                    loc_error_toast.show();
                }
                else {
                    defaultAlarmPicker();
                }
                break;
            default:
                break;
        }
    }

    //Load ad banner each time activity resumes
    protected void onResume () {
        super.onResume();
        Log.i("BAS","onResume called in MainActivity");
        // Refreshed on every resume so the static helpers use the most recently resumed activity.
        mContext = this;

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        // The banner is looked up and loaded again on each resume because onPause destroys it.
        mAdView = (AdView) findViewById(R.id.main_adview);
        mAdView.loadAd(adRequest);

        //Google Analytics - send screen view details
        String name = MainActivity.class.getSimpleName();
        Log.i("BAS","Setting screen name: " + name);
        // The screen name sent to the tracker is prefixed with Image~.
        mTracker.setScreenName("Image~" + name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    protected void onPause () {
        super.onPause();
        // Paired with the reload in onResume, so the banner is destroyed whenever the screen
        // leaves the foreground.
        mAdView.destroy();
    }

    protected void onDestroy () {
        super.onDestroy();
        Log.i("BAS","onDestroy called in MainActivity");
        // Empties the alarm list loaded in onCreate.
        data.clear();
        mRecyclerView = null;
        dataBeanAdapter = null;
    }

    //Handles the alarm context menu (1 = delete, 2 = edit) and the options menu:
    //changing the default alarm (after checking write settings permission), snooze time
    //and the 12 / 24 hour preference
    public boolean onMenuItemSelected(int featuredID, MenuItem item) {
        Log.i("BAS","onMenuItemSelected featuredID " + featuredID + " menu item " + item);
        boolean completed = true;
        // The item's order serves as the alarm's position in the list, which getSQLID turns into a
        // database ID.
        int row = item.getOrder();
        SharedPreferences hourFormat = getSharedPreferences(HOUR_FORMAT,MODE_PRIVATE);
        SharedPreferences.Editor editHF = hourFormat.edit();
        switch (item.getItemId()) {
            case 1:
                // The ID is resolved while the database row still exists; then the list entry, its
                // scheduled alarm and the database row are removed, and deleteRow's result becomes
                // the return value.
                long ID = rideAlarmDBAdapter.getSQLID(row);
                DataBean dataBean = rideAlarmDBAdapter.getOneRow(ID);
                Log.i("BAS","wanting to delete row " + row);
                dataBeanAdapter.delete(row);
                dataBeanAdapter.cancelAlarm(ID);
                Log.i("BAS", "wanting to delete ID " + ID);
                completed = rideAlarmDBAdapter.deleteRow(ID);
                break;
            case 2:
                Log.i("BAS","wanting to edit row" + row);
                long eID = rideAlarmDBAdapter.getSQLID(row);
                DataBean eDataBean = rideAlarmDBAdapter.getOneRow(eID);
                int hour = eDataBean.getHour();
                // alarmType true means a simple alarm, matching alarmType() which labels true as
                // the simple alarm; otherwise the travel editor opens.
                if (eDataBean.alarmType) {
                    Intent intent = new Intent(this, SimpleAlarm.class);
                    // edit set to 1 together with the database id tells the editor to update this
                    // alarm; hour, minute, the seven day flags and the ringtone prefill its form.
                    intent.putExtra("edit", 1);
                    intent.putExtra("id", eID);
                    intent.putExtra("hour", hour);
                    intent.putExtra("min", eDataBean.getMins());
                    intent.putExtra("sun", eDataBean.getSun());
                    intent.putExtra("mon", eDataBean.getMon());
                    intent.putExtra("tues", eDataBean.getTues());
                    intent.putExtra("wed", eDataBean.getWed());
                    intent.putExtra("thur", eDataBean.getThurs());
                    intent.putExtra("fri", eDataBean.getFri());
                    intent.putExtra("sat", eDataBean.getSat());
                    intent.putExtra("ringtone", eDataBean.getRinger());
                    startActivity(intent);
                    Log.i("BAS", "starting activity from MainActivity");
                    break;
                } else {
                    Intent intent = new Intent(this, TravelAlarm.class);
                    intent.putExtra("edit", 1);
                    intent.putExtra("id", eID);
                    intent.putExtra("hour", hour);
                    intent.putExtra("min", eDataBean.getMins());
                    intent.putExtra("sun", eDataBean.getSun());
                    intent.putExtra("mon", eDataBean.getMon());
                    intent.putExtra("tues", eDataBean.getTues());
                    intent.putExtra("wed", eDataBean.getWed());
                    intent.putExtra("thur", eDataBean.getThurs());
                    intent.putExtra("fri", eDataBean.getFri());
                    intent.putExtra("sat", eDataBean.getSat());
                    intent.putExtra("ringtone", eDataBean.getRinger());
                    // Travel alarms also carry their destination and start.
                    intent.putExtra("dest", eDataBean.getDestination());
                    intent.putExtra("start", eDataBean.getStart());
                    startActivity(intent);
                    break;
                }
            case R.id.action_settings:
                Log.i("BAS","Settings selected");
                break;
            case R.id.twelve:
                Log.i("BAS"," 12 hour format selected");
                // false stores the 12 hour format in the HOUR_FORMAT preferences.
                editHF.putBoolean("hourFormat", false);
                editHF.commit();
                break;
            case R.id.twentyfour:
                Log.i("BAS"," 24 hour format selected");
                editHF.putBoolean("hourFormat", true);
                editHF.commit();
                break;
            case R.id.set_default_alarm:
                Log.i("BAS"," id set_default_alarm selected");
                // From Android M the write-settings permission is granted on a system settings
                // screen instead of a runtime dialog, so the picker opens only after
                // onActivityResult confirms canWrite.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(this)) {
                        Intent intent = new Intent(
                                android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The settings screen is opened for this app's own package.
                        Uri uri = Uri.fromParts("package", "com.selvobex.ridealarm", null);
                        intent.setData(uri);
                        startActivityForResult(intent, PERMISSION_TO_CHANGE_SETTINGS);
                    } else {
                        defaultAlarmPicker();
                    }
                } else {
                    defaultAlarmPicker();
                }
                break;
            case R.id.set_24:
                Log.i("BAS", "id set_24 selected");
                break;
            case R.id.change_snooze_time:
                Intent intent = new Intent(this,ChangeSnooze.class);
                startActivity(intent);
            default:
                break;
        }

        // Returns false only when deleting an alarm fails; every other selection returns true.
        return completed;
    }

    //Opens selection menu for choosing a new default ringtone / change default ringtone
    public void defaultAlarmPicker () {

        String title = getResources().getString(R.string.select_alarm);

        // Kept in a field; the picker's answer returns to onActivityResult under
        // CHANGE_DEFAULT_RINGTONE.
        ringtone = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        ringtone
                .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                        RingtoneManager.TYPE_ALL);
        ringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
                title);
        String previouslySetUri = null;
        if (previouslySetUri != null) {
            Uri setAlarm = Uri.parse(previouslySetUri);
            ringtone.putExtra(
                    RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                    setAlarm);
        } else {
            // A null existing URI opens the picker with nothing preselected.
            ringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
        }
        startActivityForResult(ringtone, CHANGE_DEFAULT_RINGTONE);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("BAS","onActivityResult requestCode " + requestCode + " data " + data + " resultCode " + resultCode);
        switch (requestCode) {
            case PERMISSION_TO_CHANGE_SETTINGS :
                // Below Android M nothing happens here, since the settings screen is launched only
                // on M and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(this)) {
                        Log.i("BAS", "RideAlarm can write settings");
                        defaultAlarmPicker();
                    } else {
                        Log.i("BAS", "WRITE_SETTINGS permission denied");
                        Toast loc_error_toast = Toast.makeText(this, R.string.permissions_change_settings, Toast.LENGTH_LONG);
                        loc_error_toast.show();
                    }
                }
                break;

            case CHANGE_DEFAULT_RINGTONE:
                // Cancelled picks are ignored, leaving the default sound unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    Log.i("BAS","uri = " + uri);
                    try {
                        // Writing the default alarm sound changes a system setting, which is why
                        // the write-settings flow runs first; any failure here shows an error
                        // toast instead of crashing.
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, uri);
                        Log.i("BAS","default ringtone set");
                        Toast set_alarm_toast = Toast.makeText(this, R.string.defaultAlarmSet, Toast.LENGTH_LONG);
                        set_alarm_toast.show();

                    } catch (Exception ex) {
                        Log.e("BAS", "default ringtone not set");
                        Toast set_alarm_toast_error = Toast.makeText(this, R.string.defaultAlarmError, Toast.LENGTH_LONG);
                        set_alarm_toast_error.show();
                    }
                }
                break;
        }
    }

    public static Context getContext () {
        Log.i("BAS","getContext called in MainActivity");
        return mContext;
    }

    /**
     * Short label for an alarm's kind: true gives the simple-alarm text and false the travel-alarm
     * text; it relies on mContext having been set by onResume.
     */
    public static String alarmType (boolean alarmType) {
        String alarmText;

        if (alarmType) {
            alarmText = mContext.getString(R.string.simple_alarm_short);
        }
        else {
            alarmText = mContext.getString(R.string.travel_alarm_short);
        }

        return alarmText;
    }

    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        Log.i("BAS","onCreatePanelMenu called");
        return super.onCreatePanelMenu(featureId,menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.i("BAS","onCreateContextMenu called");
        super.onCreateContextMenu( menu,  v,  menuInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i("BAS","onCreateOptionsMenu called");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i("BAS","onOptionsItemSelected called");
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement

        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onRestoreInstanceState (Bundle bundle, PersistableBundle persistableBundle) {
        super.onRestoreInstanceState(bundle,persistableBundle);
        Log.i("BAS","onRestoreInstanceState in MainActivity called savedInstanceState " + bundle.toString());
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i("BAS","onRestoreInstanceState in MainActivity called");
    }
}
