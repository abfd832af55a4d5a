package com.selvobex.ridealarm;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

public class DayOfWeek {

    /**
     * Field initializers run in declaration order before the constructor body, using context as it
     * stands at that point.
     */
    public Context context;
    TextView textView = new TextView(context);
    Resources res = context.getResources();
    String[] daysOfWeek = res.getStringArray(R.array.day_of_week);

    public DayOfWeek(){

    }
}
