package com.selvobex.ridealarm;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TravelAlarm extends Activity implements View.OnClickListener{

	ToggleButton tbSun,tbMon,tbTue,tbWed,tbThur,tbFri,tbSat;
	EditText prep;
	int hour,min,prepTime,expectedTime,fastTime;
	String ringtone ="zx",dest,startLoc;
	TimePicker timePicker2;
	boolean formatID;
	Tracker mTracker;
	
	/*For ringtone configurations*/
	 Intent ringtonePicker;
	 RingtoneManager mRingtoneManager;
	 Cursor mcursor;
	 String title;
	 Button rtButton;
	
	/*for editing the current entry*/
	 int edit = -2;
	 long id = -2;
	 
	 /*Database handling*/
	 RideAlarmDBAdapter rideAlarmDBAdapter;
	 DataBean bean;
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_travel_alarm);
			
			/*obtain user hour format options*/
			formatID = getSharedPreferences("format", MODE_PRIVATE).getBoolean("hourFormat", false);
		
			timePicker2= (TimePicker)findViewById(R.id.timePicker2);
			timePicker2.setIs24HourView(formatID);
			
			prep =(EditText)findViewById(R.id.prepTime);
			

			mRingtoneManager = new RingtoneManager(this);
			mcursor = mRingtoneManager.getCursor();
			title ="android.intent.extra.ringtone.TITLE";
		
			/*Set onClickListeners for Buttons*/
			rtButton = (Button)findViewById(R.id.changeRingtone2);
			rtButton.setOnClickListener(this);

			tbSun=(ToggleButton)findViewById(R.id.toggle1);
			tbMon=(ToggleButton)findViewById(R.id.toggle2);
			tbTue =(ToggleButton)findViewById(R.id.toggle3);
			tbWed =(ToggleButton)findViewById(R.id.toggle4);
			tbThur =(ToggleButton)findViewById(R.id.toggle5);
			tbFri =(ToggleButton)findViewById(R.id.toggle6);
			tbSat=(ToggleButton)findViewById(R.id.toggle7);
			
			
			Button nextButton = (Button)findViewById(R.id.next2);
			
			Log.i("BAS", "onCreate for TravelAlarm called");
			
			/*check whether user is in edit mode*/
			Intent intent = getIntent();
			edit = intent.getIntExtra("edit", -2);
			
			// Only a positive "edit" extra means edit mode. The default of -2 marks a new alarm,
			// and then id also stays -2.
			if(edit > 0){/*if user is in edit mode*/
				id = intent.getLongExtra("id", -2);
				
				/*choose appropriate methods for time selection*/
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
					// When the caller sent no hour or minute, the picker shows 12:30.
					timePicker2.setHour(intent.getIntExtra("hour", 12));
					timePicker2.setMinute(intent.getIntExtra("min", 30));
				}else{
					// Before API 23 only the setCurrent* setters exist. The same split applies
					// when reading the time in nextActivity.
					timePicker2.setCurrentHour(intent.getIntExtra("hour", 12));
					timePicker2.setCurrentMinute(intent.getIntExtra("min", 30));
				}
				
				/*obtain previous configurations*/
				ringtone = intent.getStringExtra("ringtone");
				tbSun.setChecked(intent.getBooleanExtra("sun", false));
				tbMon.setChecked(intent.getBooleanExtra("mon", false));
				tbTue.setChecked(intent.getBooleanExtra("tues", false));
				tbWed.setChecked(intent.getBooleanExtra("wed", false));
				tbThur.setChecked(intent.getBooleanExtra("thur", false));
				tbFri.setChecked(intent.getBooleanExtra("fri", false));
				tbSat.setChecked(intent.getBooleanExtra("sat", false));
				
				/*collect pre-existing configurations for this alarm*/
				rideAlarmDBAdapter = new RideAlarmDBAdapter(this);
				// The stored row supplies the values this screen does not show, so they pass
				// through to the next step unchanged. For a new alarm they keep their defaults of
				// 0 and null.
				bean = rideAlarmDBAdapter.getOneRow(id);
				
				/*fill in the stored values of this entry*/
				prepTime = bean.prepTime;
				prep.setText(String.valueOf(prepTime));
				fastTime = bean.fastTime;
				expectedTime = bean.expectTime;
				dest = bean.destination;
				startLoc = bean.start;
				
		}
	
		// The cast needs the manifest's application class to be AnalyticsApplication. Otherwise it
		// throws ClassCastException.
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
	    mTracker = application.getDefaultTracker();
	
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {

			getMenuInflater().inflate(R.menu.menu_travel_alarm, menu);
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle action bar item clicks here. The action bar will
			// automatically handle clicks on the Home/Up button, so long
			// as you specify a parent activity in AndroidManifest.xml.
			int id = item.getItemId();
			if (id == R.id.action_settings) {
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
		
		@Override
		public void onClick(View v) { /*what to do for the change ringtone button click*/
			
			Log.i("BAS", "onClick running to set ringtones");
			/*tilte for the intent*/
			String selectAlarm = getResources().getString(R.string.select_alarm);
			ringtonePicker =  new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			// TYPE_ALL makes the picker list alarm, notification and ringtone sounds together.
			ringtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
			ringtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, selectAlarm);
			
			/*check if already selected and set default value*/
			if (ringtone != null) {
				ringtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ringtone));
			} else {
				ringtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri)null);
			}
			
			/*open the ringtone picker, the chosen URI arrives in onActivityResult*/
			startActivityForResult(ringtonePicker, 0); 
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data){
			/*when ringtone handler gets new URI*/
			switch (resultCode)
			{
				case RESULT_OK:
					Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					// The picker returns a null URI when no sound is chosen. In that case the
					// earlier ringtone value is kept.
					if (uri == null) {
						break;
					}
					Log.i("BAS", "uri = " + uri.toString());
					ringtone = uri.toString();
					break;
			}
		}
		public void nextActivity(View view){
			
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
					/*gather time information for alarm*/
					hour = timePicker2.getHour();
					min = timePicker2.getMinute();
				}else{
					hour = timePicker2.getCurrentHour();
					min = timePicker2.getCurrentMinute();
				}
			// An empty field keeps prepTime as it is: 0 for a new alarm, the stored minutes when editing.
			if (!TextUtils.isEmpty(prep.getText())) {
				prepTime = Integer.parseInt(prep.getText().toString());
			}
			/*days of week, Monday first*/
			boolean[] days={tbMon.isChecked(),tbTue.isChecked(),tbWed.isChecked(),
					tbThur.isChecked(),tbFri.isChecked(),tbSat.isChecked(),tbSun.isChecked()};
			
			
			/*pass collected information to 2nd step for this alarm*/
			Intent intent = new Intent(getBaseContext(), AutoComplete.class);
			// The edit flag and id are forwarded as received, so the next step sees the same mode
			// and row. Both are -2 for a new alarm.
			intent.putExtra("edit", edit);
			intent.putExtra("id", id);
			intent.putExtra("ringtone", ringtone);
			intent.putExtra("hour", hour);
			intent.putExtra("min", min);
			intent.putExtra("prepTime", prepTime);
			intent.putExtra("days", days);
			// These carry the stored row's values in edit mode. For a new alarm they are the field
			// defaults.
			intent.putExtra("fastTime", fastTime);
			intent.putExtra("expectTime", expectedTime);
			intent.putExtra("dest", dest);
			intent.putExtra("start", startLoc);
			startActivity(intent);
		}
		@Override
		protected void onStop() {
			super.onStop();
			
			/*tear down as soon as the screen is no longer visible*/
			onDestroy();
		}
		@Override
		protected void onResume() {
			super.onResume();
			String name="TravelAlarm";
		    Log.i("BAS","Setting screen name: " + name);
		    // Screen views are reported under the "Image~" prefix, so analytics reports list this
		    // screen as "Image~TravelAlarm".
		    mTracker.setScreenName("Image~" + name);
		    mTracker.send(new HitBuilders.ScreenViewBuilder().build());	
		    
		}

	}
