/*
 * Fills an AutoCompleteTextView-style dropdown with place suggestions from the Google Places
 * autocomplete web service. getFilter returns a Filter whose performFiltering calls autocomplete
 * on a worker thread. autocomplete builds the request URL, reads the whole HTTP response into a
 * string and pulls each prediction's description out of the JSON. publishResults then swaps the
 * list into the resultList field that getCount and getItem read, and tells the view to redraw or
 * to clear.
 */
package com.selvobex.ridealarm;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {


    private static final String LOG_TAG = "BAS";

    private static final String Address = "";
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String OUT_JSON = "/json";

    private ArrayList<String> resultList;

    public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public int getCount() {
        // no results yet, or the last lookup failed
        return resultList == null ? 0 : resultList.size();
    }

    @Override
    public String getItem(int index) {
        // Reads the list set by publishResults directly; the adapter's own ArrayAdapter storage is
        // never filled.
        return resultList.get(index);
    }

    @Override
    public Filter getFilter() {
        Log.i("BAS","getFilter called");
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Log.i("BAS","FilterResults called");
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    // Retrieve the autocomplete results on this worker thread; publishResults
                    // hands them to the adapter on the UI thread, which reads them.
                    ArrayList<String> list = autocomplete(constraint.toString());


                    filterResults.values = list;
                    // If autocomplete returned null after a network or JSON error, size() throws
                    // here, and the published results hold no list.
                    filterResults.count = list.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                Log.i("BAS","publishResults called");
                // A null constraint leaves the previous suggestions in place, but the notify call
                // below still runs.
                if (constraint != null) {
                    resultList = (ArrayList<String>) results.values;
                }
                // A positive count redraws with the new items; zero or missing results invalidate
                // the dropdown so it empties.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    private ArrayList<String> autocomplete(String input) {
        Log.i("BAS","autocomplete called");
        // This local list shadows the field; it stays null on every error path, so callers get
        // null instead of an empty list.
        ArrayList<String> resultList = null;

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {

            String key = getContext().getString(R.string.google_maps_key);
            StringBuilder sb = new StringBuilder(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON);
            sb.append("?key=" + key);
            // URLEncoder uses form encoding, so an input such as Main St, 5 becomes Main+St%2C+5.
            sb.append("&input=" + URLEncoder.encode(input, "utf8"));


            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // Reads up to 1024 chars per call until read returns -1 at end of stream.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Error processing Places API URL", e);
            return resultList;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error connecting to Places API", e);
            return resultList;
        } finally {
            // The finally runs before either early return above, so the connection is released on
            // success and on failure.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            // A response without a predictions array throws before the list is created, so null
            // comes back.
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions from the results
            resultList = new ArrayList<String>(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {
                // If a later prediction lacks description, the JSONException stops the loop and
                // the list returns with only the entries read so far.
                resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
            }

        } catch (JSONException e) {
            Log.e(LOG_TAG, "Cannot process JSON results", e);
        }

        return resultList;
    }
}
