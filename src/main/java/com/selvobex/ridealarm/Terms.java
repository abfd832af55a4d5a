package com.selvobex.ridealarm;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import org.joda.time.DateTime;

/**
 * Shows the terms of use. MainActivity opens it until they are accepted; accepting stores the
 * choice and the time in the "terms" preferences that MainActivity reads, then returns there.
 */
public class Terms extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
    }

    public void accept(View v) {
        Log.i("BAS", "terms accepted");
        SharedPreferences.Editor terms = getSharedPreferences("terms", MODE_PRIVATE).edit();
        terms.putBoolean("acceptedTerms", true);
        // Stored in epoch milliseconds next to the flag.
        terms.putLong("acceptedTime", (new DateTime()).getMillis());
        // commit writes synchronously, so MainActivity reads the choice on its next start.
        terms.commit();
        // Back on MainActivity, acceptedTerms is now true, so this screen is not opened again.
        finish();
    }
}
