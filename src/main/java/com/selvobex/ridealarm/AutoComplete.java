/*
 * Collects a destination and an optional start point through place-suggestion fields, works out
 * the travel time for the next alarm, and passes it with a sampled route to NewMapsActivity.
 * Pressing next runs a chain: nextMap picks the origin, prepArrivalTime finds the next selected
 * weekday, getDirections and getDirections2 query the directions service through asynchronous
 * callbacks, getPolyline samples the route, and next starts the map screen. Most alarm settings
 * from the launch intent are kept in fields and sent on unchanged. A location client built on each
 * resume and disconnected on pause supplies the device position used when no start is typed.
 */
package com.selvobex.ridealarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.maps.DirectionsApi;
import com.google.maps.GeoApiContext;
import com.google.maps.PendingResult;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.LatLng;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class AutoComplete extends Activity implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,
        LocationListener,AdapterView.OnItemClickListener{

    AutoCompleteTextView autoCompView;
    AutoCompleteTextView autoCompView2;
    Intent intent;
    String dest;
    String startLoc;
    /**
     * edit and id are -2 when the caller passes none; edit above zero means an existing alarm is
     * being edited.
     */
    int edit=-2;
    long id=-2;
    CheckBox cb;
    /**
     * Travel time with traffic in whole minutes, overwritten by each directions callback.
     */
    long traffic;
    int fastTime;
    int hour;
    int min;
    AdView mAdView;
    DirectionsRoute[] routes;
    DateTime arrivalTime;
    /**
     * Seven weekday flags, Monday at index 0 through Sunday at index 6, so Joda's getDayOfWeek()
     * minus one indexes today.
     */
    boolean[] days;
    int today;
    String ringtone;
    int prepTime;
    int expectTime;
    GeoApiContext geoApiContext;
    DateTime depart;
    DateTime now;
    /**
     * Route box as southwest lat, lng, then northeast lat, lng.
     */
    double[] bounds;
    double[] polyLat2;
    double[] polyLng2;
    double[] startDouble;
    double[] endDouble;
    List<Double> polyLat;
    List<Double> polyLng;
    LatLng startLatLng;
    LatLng endLatLng;
    Location mCurrentLocation;
    String mLastUpdateTime;
    Location mLastLocation;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_complete);
        String API_KEY= getString(R.string.google_maps_key);
        geoApiContext=new GeoApiContext().setApiKey(API_KEY);
        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        mAdView = (AdView) findViewById(R.id.auto_complete_ad);
        mAdView.loadAd(mAdRequest);
        autoCompView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
        autoCompView.setAdapter(new PlacesAutoCompleteAdapter(this, R.layout.list_item));
        // Suggestions appear only after three typed characters.
        autoCompView.setThreshold(3);
        autoCompView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String place = (String) parent.getItemAtPosition(position);
                autoCompView.setText(place);
            }
        });
        autoCompView2 = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView2);
        autoCompView2.setAdapter(new PlacesAutoCompleteAdapter(this, R.layout.list_item));
        // The start field uses this activity's onItemClick, which also shows the picked text in a
        // toast.
        autoCompView2.setOnItemClickListener(this);
        autoCompView2.setThreshold(3);
        cb=(CheckBox)findViewById(R.id.checkBox);
        Intent i=getIntent();
        edit=i.getIntExtra("edit",-2);
        id=i.getLongExtra("id",-2);
        hour=i.getIntExtra("hour",12);
        min=i.getIntExtra("min",30);
        ringtone=i.getStringExtra("ringtone");
        prepTime=i.getIntExtra("prepTime",45);
        days=i.getBooleanArrayExtra("days");
        fastTime=i.getIntExtra("fastTime",45);
        expectTime=i.getIntExtra("expectTime",45);
        dest=i.getStringExtra("dest");
        startLoc=i.getStringExtra("start");
        // When editing, the destination is filled in; the start field is shown and the box
        // unchecked only for a non-empty stored start.
        if (edit>0){
            autoCompView.setText(dest);
            if (startLoc!=null&&!startLoc.equals("")){
                cb.setChecked(false);
                autoCompView2.setVisibility(View.VISIBLE);
                autoCompView2.setText(startLoc);
            }
            else {
                Log.i("BAS", "starting local is null or empty ");
            }
        }

    }

    /**
     * Runs on every onResume, so each resume replaces mGoogleApiClient with a new client;
     * connect() is asynchronous, and location work starts in onConnected.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        Log.i("BAS", "mGoogleApiClient " + mGoogleApiClient);
        mGoogleApiClient.connect();
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Log.i("BAS","onItemClick called");
        // Get data associated with the specified position
        // in the list (AdapterView)
        String description = (String) adapterView.getItemAtPosition(position);
        Toast.makeText(this, description, Toast.LENGTH_SHORT).show();
        autoCompView2.setText(description);

    }


    /**
     * Unchecked shows the start field; checked hides it and clears its text, so nextMap sends an
     * empty start and falls back to the device location.
     */
    public void showStart(View v){
        if (!cb.isChecked()){
            autoCompView2.setVisibility(View.VISIBLE);
        }
        else {
            autoCompView2.setVisibility(View.INVISIBLE);
            autoCompView2.setText("");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_auto_complete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the directions chain; next(), a directions failure or the no-network branch dismisses
     * the progress dialog opened here.
     */
    public void nextMap(View v){
        progress = new ProgressDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Please wait while loading...");
        progress.setCancelable(true);
        progress.show();
        dest=autoCompView.getText().toString();
        startLoc=autoCompView2.getText().toString();
        // A blank start with a known location becomes "lat,lng" of the latest fused fix, for
        // example "51.5,-0.12"; a blank start with no fix goes on as an empty origin.
        if (startLoc.equals("")&&mLastLocation!=null){
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            String lat=""+mLastLocation.getLatitude();
            String lng=""+mLastLocation.getLongitude();
            startLoc=lat+","+lng;
        }
        prepArrivalTime();
    }

    /**
     * Moves arrivalTime to the nearest selected weekday at hour:min, then starts the directions
     * requests if a network is connected.
     */
    public void prepArrivalTime(){
        now=new DateTime();
        int sYear=now.getYear();
        int sMonth=now.getMonthOfYear();
        int sDay=now.getDayOfMonth();
        arrivalTime=new DateTime(sYear,sMonth,sDay,hour,min);
        today=now.getDayOfWeek();
        // If the time is still ahead today, offsets 0 to 6 are tried starting with today. On a
        // Wednesday (getDayOfWeek 3, i=2) with only Thursday set, a match comes at add=1, so
        // arrival is tomorrow, and add=8 ends the loop. With no day set, the date stays today.
        if (arrivalTime.isAfter(now)){
            int add=0;
            int i=today-1;
            do{
                if(days[i]==true){
                    arrivalTime=arrivalTime.plusDays(add);
                    add=8;
                }else{
                    i=(i+1)%7;
                    add++;
                }
            }while(add<7);
        }else{
            int add=1;
            int i=((today-1)+1)%7;
            do{
                if(days[i]==true){
                    arrivalTime=arrivalTime.plusDays(add);
                    add=9;
                }else{
                    i = (i+1)%7;
                    add++;
                }
            }while(add<8);
            // add ends at 8 only when no weekday matched; the alarm then falls on tomorrow.
            if (add==8){arrivalTime=arrivalTime.plusDays(1);}
        }

        if  (isNetworkAvailable()){
            getDirections();
        }else{
            String title="Error: make sure you have the Internet and GPS turned ON.";
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AutoComplete.this);
            alertDialog.setMessage(title);
            AlertDialog alert = alertDialog.create();
            alert.show();
            progress.dismiss();
        }
    }

    /**
     * True only when an active network exists and reports connected; GPS is not checked.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * First pass: requests the route as if leaving at the arrival time, only to estimate the
     * traffic duration; its callback continues the chain.
     */
    public void getDirections(){
        depart=arrivalTime;
        DirectionsApi.newRequest(geoApiContext).destination(dest).origin(startLoc)
                .departureTime(depart)
                .setCallback(new PendingResult.Callback<DirectionsRoute[]>() {
                    @Override
                    public void onResult(DirectionsRoute[] result) {
                        Log.i("BAS","onResults called in getDirections()");
                        routes=result;
                        //leg[0].durationInTraffic==traffic time
                        int trafficS=(int)routes[0].legs[0].durationInTraffic.inSeconds;
                        // Integer division truncates; 1799 s becomes 29 minutes. Only the first
                        // route's first leg is read.
                        traffic=trafficS/60;
                        getDirections2();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        e.printStackTrace();
                        Log.e("BAS","onFailure called in getDirections()");
                        progress.dismiss();
                        finish();
                    }
                });
    }

    public void getDirections2(){
        Log.i("BAS","getDirections2 called");
        Log.i("BAS","arrival time = "+arrivalTime);
        Log.i("BAS","traffic time = "+traffic);
        // The second pass leaves earlier by the first estimate: with traffic=30, depart is arrival
        // minus 1,800,000 ms, and the traffic time for that departure replaces traffic.
        depart=arrivalTime.plus(-traffic*60000);
        Log.i("BAS","depart ="+depart);
        try {
            DirectionsApi.newRequest(geoApiContext).destination(dest).origin(startLoc)
                    .departureTime(depart)
                    .setCallback(new PendingResult.Callback<DirectionsRoute[]>() {
                        @Override
                        public void onResult(DirectionsRoute[] result) {
                            Log.i("BAS", "onResult called for getDirections2");
                            routes=result;
                            //legs[0].durationInTraffic==traffic time
                            int trafficS=(int)routes[0].legs[0].durationInTraffic.inSeconds;
                            traffic=trafficS/60;
                            getPolyline();
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            Log.e("BAS", "onFailure called in getDirections2");
                            progress.dismiss();
                            finish();
                        }
                    });
        }catch(Error e){
            e.printStackTrace();
        }
    }

    public void getPolyline(){
        // Start and end are stored as {lat, lng} pairs for the map screen.
        startDouble=new double[]{routes[0].legs[0].startLocation.lat,routes[0].legs[0].startLocation.lng};
        endDouble=new double[]{routes[0].legs[0].endLocation.lat,routes[0].legs[0].endLocation.lng};
        bounds=new double[]{routes[0].bounds.southwest.lat,routes[0].bounds.southwest.lng,
                routes[0].bounds.northeast.lat,routes[0].bounds.northeast.lng};
        //find all of the polylines out there, keeping every fifth point of each step
        int step=0;
        int q=routes[0].legs[0].steps.length;
        int i=0;
        int qi=0;
        polyLat=new ArrayList<Double>();
        polyLng=new ArrayList<Double>();
        // Indices 0, 5, 10 and so on of each step's decoded path are taken; a 12-point step gives
        // points 0, 5 and 10, and both loops read one item before checking any size.
        do {
            int j=0;
            do {
                double lat = routes[0].legs[0].steps[step].polyline.decodePath().get(j).lat;
                double lng = routes[0].legs[0].steps[step].polyline.decodePath().get(j).lng;
                polyLat.add(i, lat);
                polyLng.add(i, lng);
                i++;
                j += 5;
            } while (j < routes[0].legs[0].steps[step].polyline.decodePath().size());
            // qi feeds only the log line below.
            qi = routes[0].legs[0].steps[step].polyline.decodePath().size();
            Log.i("BAS","SIZE " + qi);
        } while (++step<q);

        //convert to array
        polyLat2= new double[polyLat.size()];
        polyLng2=new double[polyLng.size()];
        int m=0;
        // Copies the lists into primitive arrays because the extras are sent as double[].
        do{
            polyLat2[m]=polyLat.get(m);
            polyLng2[m]=polyLng.get(m);
            m++;
        }while(m<polyLat.size());
        // fastTime is the travel time without traffic, in whole minutes. traffic holds the time
        // with traffic, which goes on as the expected travel time.
        fastTime=(int)routes[0].legs[0].duration.inSeconds/60;
        expectTime=(int)traffic;
        next();
    }


    /**
     * Sends the received alarm settings and the computed route data to NewMapsActivity; this
     * screen is not finished, so it stays on the back stack.
     */
    public void next(){
        intent= new Intent(getBaseContext(), NewMapsActivity.class);
        intent.putExtra("edit",edit);
        intent.putExtra("id",id);
        intent.putExtra("ringtone", ringtone);
        intent.putExtra("hour",hour);
        intent.putExtra("min",min);
        intent.putExtra("prepTime",prepTime);
        intent.putExtra("days",days);
        intent.putExtra("fastTime",fastTime);
        intent.putExtra("expectTime",expectTime);
        intent.putExtra("dest",dest);
        intent.putExtra("start",startLoc);
        intent.putExtra("arrivalTime",arrivalTime);
        intent.putExtra("bounds",bounds);
        intent.putExtra("polyLat",polyLat2);
        intent.putExtra("polyLng",polyLng2);
        intent.putExtra("startGPS",startDouble);
        intent.putExtra("endGPS",endDouble);
        progress.dismiss();
        startActivity(intent);
    }


    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // While connected, updates are requested every 500 ms at high accuracy.
        mLocationRequest.setInterval(500);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        createLocationRequest();
        // The last location may be null here; a blank start in nextMap then stays empty.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        Log.i("BAS", "mLastLocation " + mLastLocation);
        if (mLastLocation != null) {
        }
        startLocationUpdates();
    }

    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {}

    @Override
    public void onConnectionFailed(ConnectionResult result) {}

    @Override
    public void onLocationChanged(Location location) {
            // Each fix and its local arrival time are stored; nextMap asks getLastLocation instead
            // of reading these fields.
            mCurrentLocation = location;
            mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
            Log.i("BAS", "mCurrentLocation " + mCurrentLocation);
    }

    @Override
    public void onResume() {
        super.onResume();
        buildGoogleApiClient();
        // Right after it is built, the client is normally still connecting, so updates usually
        // start from onConnected instead.
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates can only be removed through a connected client.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);

        }
        //also a client still connecting, which would otherwise start updates that nothing removes
        mGoogleApiClient.disconnect();
    }
}
