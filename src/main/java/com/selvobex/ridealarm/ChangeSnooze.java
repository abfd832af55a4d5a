/*
 * Lets the user set the snooze length. saveSnooze is a click handler that takes a View: it reads
 * the number field, stores the value as the int "snoozeTime" in the "snooze" preferences file,
 * then opens MainActivity and finishes this screen.
 */
package com.selvobex.ridealarm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

public class ChangeSnooze extends AppCompatActivity {

    int snoozeTime;
    public static final String SNOOZE = "snooze";
    SharedPreferences.Editor editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_snooze);
    }


    public void saveSnooze(View view){
        EditText et = (EditText) findViewById(R.id.snoozeTime);
        String myEditValue = et.getText().toString();
        // A blank field saves 8. Text that is not a whole number makes parseInt throw before
        // anything is written.
        if(TextUtils.isEmpty(myEditValue)){
            myEditValue = "8";
        }
        snoozeTime = Integer.parseInt(myEditValue);
        SharedPreferences prefs;
        // From API 24 (N) the file lives in device-protected storage, which stays readable before
        // the user first unlocks after a reboot. Older versions use the normal app storage.
        if  (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
            prefs = createDeviceProtectedStorageContext().getSharedPreferences(SNOOZE, Context.MODE_PRIVATE);
        }else {
            prefs = getSharedPreferences(SNOOZE, Context.MODE_PRIVATE);
        }
        editor =  prefs.edit();
        editor.putInt("snoozeTime", snoozeTime);
        // commit writes synchronously, so the value is on disk before MainActivity starts.
        editor.commit();
        startActivity(new Intent(ChangeSnooze.this, MainActivity.class));
        finish();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_change_snooze, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
