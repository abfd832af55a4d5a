/*
 * Shows a route on a Google map and passes the alarm settings on to the next screen. onCreate
 * reads the alarm fields and the route geometry from the launching intent. It turns the parallel
 * polyLat/polyLng arrays into a LatLng list, the startGPS/endGPS pairs into marker positions and
 * the four-value bounds array into a LatLngBounds, then asks for the map asynchronously.
 * onMapReady draws the polyline and both markers and registers onMapLoaded, which fits the camera
 * to the bounds once the map has loaded. next copies the alarm fields, but none of the geometry,
 * into an intent for DriveTime.
 */
package com.selvobex.ridealarm;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.DirectionsApi;
import com.google.maps.GeoApiContext;
import com.google.maps.model.Bounds;
import com.google.maps.model.DirectionsRoute;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class NewMapsActivity extends FragmentActivity
        implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {
    GoogleMap mMap;
    LatLng[] path;
    List<com.google.maps.model.LatLng> turns;
    double[][] turnMod;
    int traffic;
    int fastTime;
    int expectTime;
    int prepTime;
    int k=0;

    Iterable<LatLng> polyLine;
    SupportMapFragment mapFragment;
    String dest;
    String startLoc;
    LatLng gmsLatLng;
    GeoApiContext geoApiContext;
    DirectionsApi directionsApi;
    String ringtone;
    DateTime depart;
    DateTime now;
    DateTime arrivalTime;
    Bounds bound;
    LatLngBounds latLngBounds;
    int hour;
    int min;
    boolean[] days;
    long id;
    int edit;
    int today;
    int driveTime;
    DirectionsRoute[] routes;

    private Marker mMarkerA;
    private Marker mMarkerB;

    LatLng startLatLng;
    LatLng endLatLng;

    double[] polyLat;
    double[] polyLng;
    double[] startDouble;
    double[] endDouble;
    double[] boundDouble;
    ArrayList<LatLng> arrayList;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_maps);

        // PlacesAutoCompleteAdapter reads the same google_maps_key resource for its Places
        // requests.
        String key = getString(R.string.google_maps_key);

        //set up GoogleApiContext

        geoApiContext = new GeoApiContext().setApiKey(key);



        Intent intent = getIntent();

        // -2 marks edit and id as absent; hour and min fall back to 12:30, and prepTime, fastTime
        // and expectTime fall back to 45 when their extras are missing.
        edit = intent.getIntExtra("edit", -2);
        id = intent.getLongExtra("id", -2);
        hour = intent.getIntExtra("hour", 12);
        min = intent.getIntExtra("min", 30);

        ringtone = intent.getStringExtra("ringtone");
        prepTime = intent.getIntExtra("prepTime", 45);
        days = intent.getBooleanArrayExtra("days");
        fastTime = intent.getIntExtra("fastTime", 45);
        expectTime = intent.getIntExtra("expectTime", 45);
        dest = intent.getStringExtra("dest");
        startLoc = intent.getStringExtra("start");
        polyLat = intent.getDoubleArrayExtra("polyLat");
        polyLng = intent.getDoubleArrayExtra("polyLng");
        startDouble = intent.getDoubleArrayExtra("startGPS");
        endDouble = intent.getDoubleArrayExtra("endGPS");
        boundDouble = intent.getDoubleArrayExtra("bounds");



        arrayList= new ArrayList<>();


    int i= 0;

        // The do-while reads index 0 before its test, so polyLat needs at least one entry and
        // polyLng at least as many entries as polyLat.
        do {
            LatLng next  = new LatLng(polyLat[i], polyLng[i]);
            Log.i("BAS","i, LatLang ="+ i + " , " +next.toString());
            // Index i always equals the list's current size here, so this inserts at the end;
            // points keep the order of the incoming arrays.
            arrayList.add(i,next);
            i++;
        } while (i < polyLat.length);

        // Each GPS array holds latitude at index 0 and longitude at index 1.
        startLatLng= new LatLng(startDouble[0],startDouble[1]);
        endLatLng = new LatLng(endDouble[0],endDouble[1]);
        // Indexes 0 and 1 of bounds form the first corner (southwest for LatLngBounds) and indexes
        // 2 and 3 the second (northeast).
        latLngBounds = new LatLngBounds(
                new LatLng(boundDouble[0], boundDouble[1]),
                new LatLng(boundDouble[2], boundDouble[3]));


        //now using mapfragment class to get map
        try {
            // If the layout has no R.id.map fragment, findFragmentById returns null, getMapAsync
            // throws and the catch prints it; onMapReady and onMapLoaded then never run.
            mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void firstDirectionCall() {

    }

    public void secondDirectionCall (){

    }


    public void setUpRoute()
    {
        Log.i("BAS", "setUpRoute called");
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        Log.i("BAS", "onMapReady called");
        // onMapLoaded needs this field, so it must be set before the load callback is registered
        // below.
        mMap = googleMap;

        //add polyline and markers

        try {
            mMap.getUiSettings().setZoomControlsEnabled(true);
            // geodesic(true) draws each segment between consecutive points as a great-circle arc
            // instead of a straight screen line.
            mMap.addPolyline(new PolylineOptions()
                    .geodesic(true)
                    .addAll(arrayList));


            mMap.addMarker(new MarkerOptions()
                    .position(startLatLng));
            mMap.addMarker(new MarkerOptions()
                    .position(endLatLng));

            // Registered only after the polyline and markers are added, so the camera moves once
            // the drawn map has a size to fit bounds into.
            mMap.setOnMapLoadedCallback(this);

        }
        catch (Exception e) {
            e.printStackTrace();

        }


    }
    public void next(View v){

        Intent intent = new Intent(getBaseContext(), DriveTime.class);
        // Only alarm settings travel on; DriveTime gets no polyline, GPS or bounds extras.
        intent.putExtra("edit", edit);
        intent.putExtra("id", id);
        intent.putExtra("ringtone",ringtone);
        intent.putExtra("hour", hour);
        intent.putExtra("min", min);
        intent.putExtra("prepTime",prepTime);
        intent.putExtra("days", days);
        intent.putExtra("fastTime", fastTime);
        intent.putExtra("expectTime", expectTime);
        intent.putExtra("dest",dest);
        intent.putExtra("start",startLoc);
        startActivity(intent);

    }








    @Override
    public void onMapLoaded() {

        Log.i("BAS","onMapLoaded 1 called");
        Log.i("BAS","latLngBounds "+ latLngBounds.toString());
        // 200 is the padding in pixels kept between the bounds and the map edges.
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds,200));

    }
}
