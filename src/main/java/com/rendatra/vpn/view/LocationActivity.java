/*
 * Shows where the device appears to be, using a JSON document fetched from the URL in a string
 * resource, and marks that point on a Google map. onCreate binds the views, wires the back and
 * reload buttons, then starts a JsonTask. The task shows a blocking progress dialog and reads the
 * response off the UI thread. Back on the UI thread it fills the text views and stores latitude
 * and longitude. Only then does it ask the map fragment for its map, so onMapReady reads
 * coordinates that are already set; a failed download shows a toast and closes the screen.
 */
package com.rendatra.vpn.view;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.rendatra.vpn.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivity extends AppCompatActivity implements OnMapReadyCallback {
    private SupportMapFragment mapFragment;
    private TextView tvIp, tvLat, tvLng, tvCity, tvCountry, tvPostal, tvContinents, tvType;
    private ImageView ivImageCountry;
    /**
     * Replaced by each JsonTask in onPreExecute, so it points at the latest run's dialog. It is
     * set before any back press can arrive, because onCreate starts the first task and
     * onPreExecute runs inside execute().
     */
    private ProgressDialog pd;
    private RelativeLayout rlBack, rlReload;
    private String linkGetInfor;
    /**
     * Written by onPostExecute just before getMapAsync and read by onMapReady; both stay 0.0 until
     * a download succeeds.
     */
    private double latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        // init must run first, because event and preview use the views and linkGetInfor it sets.
        init();
        event();
        preview();
    }

    @Override
    public void onBackPressed() {
        if (pd.isShowing()) {
            pd.dismiss();
        }
        super.onBackPressed();
    }

    private void preview() {
        // Looked up before the task starts, since onPostExecute calls getMapAsync on it.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        new JsonTask().execute(linkGetInfor);
    }

    private void event() {
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rlReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An AsyncTask instance runs only once, so each reload builds a new one, which
                // also replaces pd.
                new JsonTask().execute(linkGetInfor);
            }
        });
    }

    private void init() {
        tvIp = findViewById(R.id.tv_ip);
        tvLat = findViewById(R.id.tv_lat);
        tvLng = findViewById(R.id.tv_lng);
        tvCity = findViewById(R.id.tv_city);
        tvCountry = findViewById(R.id.tv_country);
        tvPostal = findViewById(R.id.tv_postal);
        tvContinents = findViewById(R.id.tv_continents);
        tvType = findViewById(R.id.tv_type);
        ivImageCountry = findViewById(R.id.im_country);
        rlBack = findViewById(R.id.rl_Back);
        rlReload = findViewById(R.id.rl_reload);
        // An int drawable id, the flag MainActivity passes; 0 when the extra is missing.
        int linkImage = getIntent().getIntExtra("linkImage", 0);
        Glide.with(this).load(linkImage).into(ivImageCountry);
        linkGetInfor = getString(R.string.link_get_infor);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng myLocation = new LatLng(latitude, longitude);
        // Clearing first keeps a reload from stacking a second marker on the map.
        googleMap.clear();
        googleMap.addMarker(new MarkerOptions().position(myLocation).title(getString(R.string.my_location)));
        // Centres the camera on the marker at zoom level 12.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 12));
    }

    private class JsonTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(LocationActivity.this);
            pd.setMessage(getString(R.string.wait));
            // Not cancelable, so the user waits for onPostExecute to dismiss it.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    // readLine strips line endings, so each one is put back as "\n".
                    buffer.append(line + "\n");
                }
                // The finally block still disconnects and closes the reader after this return.
                return buffer.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached on any URL or I/O error; onPostExecute treats null as server not found.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            final JSONObject jsonObject;
            try {
                if (result != null) {
                    // Field names come from string resources. A missing key throws JSONException,
                    // caught below, which leaves the views filled so far as they are and skips the
                    // map update.
                    jsonObject = new JSONObject(result);
                    tvIp.setText(jsonObject.get(getString(R.string.ip_location)).toString());
                    // Coordinates are shown cut to at most five characters
                    String latText = jsonObject.get(getString(R.string.latitude_location)).toString();
                    // Math.min keeps short values in range: "21.0285" becomes "21.02", while "7.5"
                    // stays whole.
                    tvLat.setText(getString(R.string.lat_location) + latText.substring(0, Math.min(5, latText.length())));
                    String lngText = jsonObject.get(getString(R.string.longitude_location)).toString();
                    tvLng.setText(getString(R.string.lng_location) + lngText.substring(0, Math.min(5, lngText.length())));
                    tvCity.setText(jsonObject.get(getString(R.string.city_location)).toString());
                    tvCountry.setText(jsonObject.get(getString(R.string.country_name_location)).toString());
                    tvPostal.setText(jsonObject.get(getString(R.string.zip_location)).toString());
                    tvContinents.setText(jsonObject.get(getString(R.string.continent_name_location)).toString());
                    tvType.setText(jsonObject.get(getString(R.string.type_location)).toString());
                    // The map gets the full-precision values, not the cut text shown above.
                    latitude = jsonObject.getDouble(getString(R.string.latitude_location));
                    longitude = jsonObject.getDouble(getString(R.string.longitude_location));
                    // Requested only after latitude and longitude are set, because onMapReady
                    // reads them.
                    mapFragment.getMapAsync(LocationActivity.this);
                } else {
                    // onPostExecute already runs on the UI thread, so this Runnable runs at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LocationActivity.this, R.string.server_not_found, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
