/*
 * On creation it either redisplays a forecast list saved in the instance state or, after checking
 * the saved location and the network, starts ForecastTask. That task downloads and parses on a
 * background thread and hands a list or null back on the main thread. The days field holds the
 * list on screen so it can be saved across recreation. showMessage and showDays each leave exactly
 * one of the message and the list visible.
 */
package com.galnelia.persiancalendar.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galnelia.persiancalendar.R;
import com.galnelia.persiancalendar.adapter.DayAdapter;
import com.galnelia.persiancalendar.model.Day;
import com.galnelia.persiancalendar.util.Utils;
import com.galnelia.persiancalendar.view.database.DatabaseCopier;
import com.galnelia.persiancalendar.weather.WeatherParser;
import com.geo.location.Coordinate;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The daily forecast for the location saved in the settings, fetched from the address in
 * R.string.weather_url, one card a day; a tap on a card shows that day's details.
 */
public class Main_weath extends AppCompatActivity {
    private RecyclerView recyclerView;
    private TextView messageView;
    private ArrayList<Day> days;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_weath);
        recyclerView = (RecyclerView) findViewById(R.id.weather_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        messageView = (TextView) findViewById(R.id.weather_message);

        // A saved bundle without "days", as after a failed fetch, falls through to a fresh fetch.
        if (savedInstanceState != null && savedInstanceState.containsKey("days")) {
            showDays(savedInstanceState.<Day>getParcelableArrayList("days"));
            return;
        }
        Coordinate coordinate = Utils.getInstance(this).getCoordinate();
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // The location check comes first, so with neither a location nor a network the no-location
        // message shows.
        if (coordinate == null) {
            showMessage(R.string.weather_no_location);
        } else if (network == null || !network.isConnected()) {
            showMessage(R.string.weather_no_network);
        } else {
            // Locale.US keeps a dot as the decimal separator in the coordinates; weather_url must
            // take latitude, then longitude, as its two format arguments.
            new ForecastTask().execute(String.format(Locale.US, getString(R.string.weather_url),
                    coordinate.getLatitude(), coordinate.getLongitude()));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before a forecast arrives, so the next creation fetches again.
        if (days != null) {
            outState.putParcelableArrayList("days", days);
        }
    }

    private void showMessage(int message) {
        recyclerView.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    private void showDays(final ArrayList<Day> days) {
        this.days = days;
        messageView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(new DayAdapter(this, days, new View.OnClickListener() {
            @Override
            public void onClick(View card) {
                // The tapped card's adapter position indexes the same list the adapter shows.
                Day day = days.get(recyclerView.getChildAdapterPosition(card));
                new AlertDialog.Builder(Main_weath.this)
                        .setTitle(day.getDescription())
                        .setMessage(getString(R.string.weather_details,
                                day.getHumidity(), day.getPressure(), day.getWindSpeed()))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }));
    }

    /** Fetches and parses the forecast off the main thread; null when either fails. */
    private class ForecastTask extends AsyncTask<String, Void, ArrayList<Day>> {
        @Override
        protected ArrayList<Day> doInBackground(String... address) {
            // Any failure, whether from the connection, an error status, the copy or the parser,
            // returns null, which onPostExecute turns into the failure message.
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(address[0]).openConnection();
                try {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    DatabaseCopier.copyStream(connection.getInputStream(), body);
                    // The whole body is decoded as UTF-8 before parsing.
                    return WeatherParser.parseForecast(body.toString("UTF-8"));
                } finally {
                    // Runs after a return or an exception alike, so the connection is released
                    // either way.
                    connection.disconnect();
                }
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Day> result) {
            // Runs on the main thread, so it may touch the views.
            if (result == null) {
                showMessage(R.string.weather_failed);
            } else {
                showDays(result);
            }
        }
    }
}
