// Stand-in for the Google Mobile Ads SDK (no ad service can be had here): the banner is a plain
// solid box, and no ad ever loads into it.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xB0, 0xBE, 0xC5));
    }

    public void setAdListener(AdListener listener) {}

    public void loadAd(AdRequest request) {}

    public void destroy() {}
}
