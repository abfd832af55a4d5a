package com.selvobex.ridealarm;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

public class DayOfWeek {

    /**
     * The fields below are filled in the constructor, from the context it is given.
     */
    public Context context;
    TextView textView;
    Resources res;
    String[] daysOfWeek;

    public DayOfWeek(Context context){
        this.context = context;
        textView = new TextView(context);
        res = context.getResources();
        daysOfWeek = res.getStringArray(R.array.day_of_week);
    }
}
