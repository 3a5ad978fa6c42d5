/*
 * Hosts MainFragment alongside two drawers: a navigation menu on the left and a server list on the
 * right. getServerList builds a fixed twelve-entry list whose order gives each server its index.
 * Choosing a server, either from the list or by auto select, saves the index and the Server
 * through SharedPreference and hands the Server to the fragment through ChangeServer. It then
 * sends a local "connectionState" broadcast with the flag, country and index. onPostResume rereads
 * the saved server and broadcasts it again with index 0, and the menu items open Play Store pages,
 * a web page or a share chooser.
 */
package com.rendatra.vpn.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rendatra.vpn.R;
import com.rendatra.vpn.SharedPreference;
import com.rendatra.vpn.Utils;
import com.rendatra.vpn.adapter.ServerListRVAdapter;
import com.rendatra.vpn.interfaces.ChangeServer;
import com.rendatra.vpn.interfaces.NavItemClickListener;
import com.rendatra.vpn.model.Server;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements NavItemClickListener, NavigationView.OnNavigationItemSelectedListener {
    private ImageView imageView;
    private TextView textView;
    private DrawerLayout drawer;
    private Toolbar toolbar, toolbar2;
    private ArrayList<Server> serverLists;
    private Fragment fragment;
    /**
     * Opened when the activity object is built and committed once in onCreate; a
     * FragmentTransaction cannot be committed twice.
     */
    private FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    private RecyclerView serverListRv;
    private ServerListRVAdapter serverListRVAdapter;
    /**
     * The same object as fragment, cast in initializeAll; MainFragment must implement ChangeServer
     * or that cast throws ClassCastException.
     */
    private ChangeServer changeServer;
    /**
     * preference and server are only set in onPostResume, which runs after onCreate on every
     * resume; the click handlers read both.
     */
    private SharedPreference preference;
    private Server server;
    private RelativeLayout rlAutoSelect;
    NavigationView navLeft;
    RelativeLayout rlLocation, rlMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initializeAll();
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(actionBarDrawerToggle);
        rlLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LocationActivity.class);
                // The flag's int resource id; LocationActivity reads it back with getIntExtra and
                // loads it with Glide.
                intent.putExtra("linkImage", server.getFlagUrl());
                startActivity(intent);
            }
        });
        rlAutoSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks a random server index between 1 and 10
                Random random = new Random();
                // nextInt(10) yields 0 to 9, so a draw of 0 gives index 1 (Japan) and a draw of 9
                // gives index 10 (HongKong).
                int randomServer = random.nextInt(10) + 1;
                // Same steps as clickedItem, except that the broadcast also carries
                // checkAutoSelect set to true.
                preference.saveCurrentServer(randomServer);
                toggleDrawerSelect();
                changeServer.newServer(serverLists.get(randomServer));
                preference.saveServer(serverLists.get(randomServer));
                sendMessage(serverLists.get(randomServer).getFlagUrl(), serverLists.get(randomServer).getCountry(), randomServer, true);
            }
        });
        rlMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawerMenu();
            }
        });
        // Puts the fragment created in initializeAll in the container, in place of one restored
        // from a saved state. The transaction is the one opened when the field was initialised.
        transaction.replace(R.id.container, fragment);
        transaction.commit();
        if (serverLists != null) {
            serverListRVAdapter = new ServerListRVAdapter(serverLists, this);
            serverListRv.setAdapter(serverListRVAdapter);
        }
    }

    /**
     * Same "connectionState" broadcast as the three-argument overload, plus the "checkAutoSelect"
     * flag. Only the auto-select path sends this extra.
     */
    private void sendMessage(int flagUrl, String country, int currentServer, boolean choseAutoSelect) {
        // Receivers must register for this exact action string with LocalBroadcastManager, which
        // delivers only within this app's process.
        Intent intent = new Intent("connectionState");
        intent.putExtra("url", flagUrl);
        intent.putExtra("country", country);
        intent.putExtra("index", currentServer);
        intent.putExtra("checkAutoSelect", choseAutoSelect);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is not checked; an empty result, as when the request is interrupted, or a
        // denial finishes the activity.
        if (grantResults.length <= 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish();
        }
    }

    public boolean isStoragePermissionGranted() {
        // Below Android 6.0 permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                // false means the answer is still pending and will arrive later in
                // onRequestPermissionsResult.
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // The server drawer closes first, then the menu drawer; only with both closed does back
        // leave the activity.
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);

        } else if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else super.onBackPressed();

    }

    private void initializeAll() {
        imageView = findViewById(R.id.iv_country);
        textView = findViewById(R.id.tv_select_country);
        drawer = findViewById(R.id.drawer_layout);
        navLeft = findViewById(R.id.nav_view_left);
        navLeft.setNavigationItemSelectedListener(this);
        // Created here so that the ChangeServer cast below and the transaction in onCreate use one
        // instance.
        fragment = new MainFragment();
        serverListRv = findViewById(R.id.serverListRv);
        rlLocation = findViewById(R.id.rl_location);
        rlMenu = findViewById(R.id.rl_menu);
        serverListRv.setHasFixedSize(true);
        serverListRv.setLayoutManager(new LinearLayoutManager(this));
        // Filled before onCreate builds the adapter from it.
        serverLists = getServerList();
        changeServer = (ChangeServer) fragment;
        toolbar = findViewById(R.id.toolbar);
        toolbar2 = findViewById(R.id.toolbar2);
        rlAutoSelect = findViewById(R.id.rl_auto_select_sever);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        preference = new SharedPreference(this);
        server = preference.getServer();
        // Always sends index 0 and no checkAutoSelect, whatever index saveCurrentServer stored.
        sendMessage(server.getFlagUrl(), server.getCountry(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home button is the back arrow that toggleDrawerSelect puts on toolbar2, so pressing
        // it closes the server drawer.
        if (item.getItemId() == android.R.id.home) {
            toggleDrawerSelect();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the right-hand drawer. Closing restores toolbar. Opening switches to toolbar2 with a
     * back arrow, whose home press comes back here through onOptionsItemSelected.
     */
    public void toggleDrawerSelect() {
        // Needs the adapter set in onCreate; the list is redrawn on every open and close.
        serverListRVAdapter.notifyDataSetChanged();
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
            // Each toggle swaps which toolbar is the action bar, so the title and home settings
            // are applied again each time.
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } else {
            drawer.openDrawer(GravityCompat.END);
            setSupportActionBar(toolbar2);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar2.setNavigationIcon(R.drawable.ic_baseline_arrow_back_ios_24);
        }
    }

    public void toggleDrawerMenu() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    private ArrayList<Server> getServerList() {
        ArrayList<Server> servers = new ArrayList<>();
        // List order sets each server's index. clickedItem, auto select and saveCurrentServer all
        // refer to servers by position, from 0 for United States to 11 for Australia.
        servers.add(new Server(
                "United States",
                Utils.getImgURL(R.drawable.flag_united_states)
                , "us.ovpn",
                "freeopenvpn",
                "VPN_PASSWORD_PLACEHOLDER",
                8
        ));


        servers.add(new Server(
                "Japan"
                , Utils.getImgURL(R.drawable.flag_japan),
                "japan.ovpn",
                "vpn",
                "vpn",
                18
        ));

        servers.add(new Server(
                "Russia",
                Utils.getImgURL(R.drawable.russia),
                "rusian.ovpn",
                "vpn",
                "vpn",
                7
        ));

        servers.add(new Server(
                "Korea",
                Utils.getImgURL(R.drawable.flag_south_korea),
                "korea.ovpn",
                "vpn",
                "vpn",
                15
        ));

        servers.add(new Server(
                "Venezuela",
                Utils.getImgURL(R.drawable.flag_venezuela),
                "venezuela.ovpn",
                "vpn",
                "vpn",
                12
        ));

        servers.add(new Server(
                "Canada",
                Utils.getImgURL(R.drawable.flag_canada),
                "canada.ovpn",
                "vpn",
                "vpn",
                13
        ));

        servers.add(new Server(
                "Malaysia",
                Utils.getImgURL(R.drawable.flag_malaysia),
                "malaysia.ovpn",
                "vpn",
                "vpn",
                10
        ));

        servers.add(new Server(
                "ThaiLand",
                Utils.getImgURL(R.drawable.flag_thailand),
                "thailand.ovpn",
                "vpn",
                "vpn",
                8
        ));

        servers.add(new Server(
                "Singapore",
                Utils.getImgURL(R.drawable.flag_singapore),
                "singapore.ovpn",
                "vpn",
                "vpn",
                14
        ));

        servers.add(new Server(
                "VietNam",
                Utils.getImgURL(R.drawable.flag_vietnam),
                "vietnam.ovpn",
                "vpn",
                "vpn",
                17
        ));

        servers.add(new Server(
                "HongKong",
                Utils.getImgURL(R.drawable.flag_hong_kong),
                "hongkong.ovpn",
                "vpn",
                "vpn",
                6
        ));

        servers.add(new Server(
                "Australia",
                Utils.getImgURL(R.drawable.australia),
                "australia.ovpn",
                "vpn",
                "vpn",
                22
        ));
        return servers;
    }

    @Override
    public void clickedItem(int pos) {
        // pos indexes serverLists; the index is saved before the drawer toggles and before the
        // fragment is told.
        preference.saveCurrentServer(pos);
        toggleDrawerSelect();
        changeServer.newServer(serverLists.get(pos));
        preference.saveServer(serverLists.get(pos));
        // The three-argument overload, so no checkAutoSelect extra is sent.
        sendMessage(serverLists.get(pos).getFlagUrl(), serverLists.get(pos).getCountry(), pos);
    }

    /**
     * Receivers of "connectionState" see no "checkAutoSelect" extra from this overload, so they
     * get whatever default they read it with.
     */
    private void sendMessage(int flagUrl, String country, int currentServer) {
        Intent intent = new Intent("connectionState");
        intent.putExtra("url", flagUrl);
        intent.putExtra("country", country);
        intent.putExtra("index", currentServer);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning true for every item, the default included, marks it as selected.
        switch (item.getItemId()) {
            case R.id.select_server_menu:
                toggleDrawerMenu();
                // Closes the menu drawer and toggles the server drawer, which also swaps the
                // toolbar.
                toggleDrawerSelect();
                break;
            case R.id.nav_app_barcode:
                // The Play Store items leave the menu drawer open, unlike the items below.
                openPlayStoreDownloadApp("com.rendatra.barcodescanner");
                break;
            case R.id.nav_app_antivirus:
                openPlayStoreDownloadApp("com.rendatra.antivirus");
                break;
            case R.id.nav_clear_the_trash:
                openPlayStoreDownloadApp("com.rendatra.applock");
                break;
            case R.id.nav_weather:
                openPlayStoreDownloadApp("com.weatherlike");
                break;
            case R.id.nav_tutorial:
                // Opens the same page as the policy item.
                openWebsite("https://vpn-app.example/vpn/privacy.html");
                toggleDrawerMenu();
                break;
            case R.id.nav_share:
                shareApplication();
                toggleDrawerMenu();
                break;
            case R.id.nav_policy:
                openWebsite("https://vpn-app.example/vpn/privacy.html");
                toggleDrawerMenu();
                break;
            case R.id.rate:
                openPlayStore(this);
                toggleDrawerMenu();
                break;
            default:
        }
        return true;
    }

    public void openWebsite(String url) {
        // Hands the URL to whatever activity views it, usually a browser.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openPlayStore(Context context) {
        Intent goToPlayStoreIntent = new Intent(Intent.ACTION_VIEW, Utils.getAppUri());

        // Nothing starts when Utils.isIntentAvailable returns false.
        if (Utils.isIntentAvailable(context, goToPlayStoreIntent))
            context.startActivity(goToPlayStoreIntent);
    }

    public void openPlayStoreDownloadApp(String data) {
        Uri uri = Uri.parse("market://details?id=" + data);
        Intent goToPlayStoreIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Needed because the activity is started from the application context, which has no task
        // of its own.
        goToPlayStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Utils.isIntentAvailable(getApplicationContext(), goToPlayStoreIntent))
            getApplication().startActivity(goToPlayStoreIntent);
    }

    public void shareApplication() {
        // The link from Utils.getLinkShare is appended straight to the share text, with no
        // separator added.
        String shareBody = getString(R.string.share_text) + Utils.getLinkShare();
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, shareBody);
        // The chooser, titled "Sharing Option", asks for a target app each time.
        startActivity(Intent.createChooser(i, "Sharing Option"));
    }

}
