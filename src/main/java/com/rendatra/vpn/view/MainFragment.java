/*
 * Drives the VPN connect screen, from the user's tap to a running tunnel and back. A tap checks
 * the network and VPN consent, shows an interstitial if one is loaded, and then asks the
 * server-link endpoint for a config URL for the chosen country or "auto". getLinkDownload passes a
 * single URL to DownloadFileFromURL, or queues several "@@@"-separated URLs in links for
 * downloadServerAuto to try one by one. DownloadFileFromURL saves vpn.ovpn, startVpn hands it to
 * OpenVpnApi, and a 20-second watchdog fetches another server and reports the failed link if no
 * connection follows. State changes come back through the local "connectionState" broadcast into
 * setStatus, which updates the UI and picks the next retry using the shared flags checkAutoSelect,
 * checkAutoDownload and checkVpnConnecting.
 */
package com.rendatra.vpn.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.rendatra.vpn.CheckInternetConnection;
import com.rendatra.vpn.R;
import com.rendatra.vpn.SharedPreference;
import com.rendatra.vpn.Utils;
import com.rendatra.vpn.databinding.FragmentMainBinding;
import com.rendatra.vpn.interfaces.ChangeServer;
import com.rendatra.vpn.model.Server;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Implements ChangeServer so the hosting activity can push a newly picked server through
 * newServer, which restarts the connection flow for it.
 */
public class MainFragment extends Fragment implements ChangeServer {
    private FragmentMainBinding binding;
    private OpenVPNThread vpnThread = new OpenVPNThread();
    private OpenVPNService vpnService = new OpenVPNService();
    /**
     * Becomes true when startVpn hands the config to OpenVpnApi or a CONNECTED state arrives, and
     * false after stopVpn or DISCONNECTED; both click listeners use it to choose between the
     * disconnect dialog and a new connection.
     */
    boolean vpnStart = false;
    private SharedPreference preference;
    private MainActivity mainActivity;
    private CheckInternetConnection connection;
    private Server server;
    /**
     * Volatile because the timer thread compares itself against this field on every pass; when
     * countTime assigns a new thread, any older timer loop exits after its current tick.
     */
    private volatile Thread threadCountTime;
    /**
     * Written by the timer thread and read by the runnable it posts to the main thread to format
     * tvTime.
     */
    private int time, hour, minute, second;
    private InterstitialAd mInterstitialAd;
    /**
     * Arms the 20-second watchdog started in DownloadFileFromURL.onPostExecute; it is cleared on
     * CONNECTED, on timeout, or when a DISCONNECTED state schedules its own retry.
     */
    private boolean checkVpnConnecting;
    /**
     * Seconds counted by the watchdog since the last download finished; the watchdog gives up when
     * it reaches 20.
     */
    private int timeConnecting;
    /**
     * Queue of config URLs parsed from a multi-link response; downloadServerAuto consumes it from
     * the front. Stays null until the first such response.
     */
    private ArrayList<String> links;
    /**
     * URL of the most recent config download, sent back in the failure report when the watchdog
     * times out.
     */
    private String linkServer;
    /**
     * Position of the server last shown in the selector; -1 means none yet, and broadcasts without
     * an "index" extra read as -2 and leave the selector unchanged.
     */
    private int index = -1;
    private int url;
    private String country;
    /**
     * When true, server requests ask for country=auto instead of the current server's country; it
     * is set by a multi-link response, overwritten by every broadcast and cleared on CONNECTED.
     */
    private boolean checkAutoSelect = false;
    /**
     * True while the code works through the links queue, so a DISCONNECTED state or a new link
     * response moves on to the next queued URL.
     */
    private boolean checkAutoDownload = false;
    /**
     * Created in initializeAll on the main thread, so runnables posted from the timer and download
     * threads run where views may be touched.
     */
    private Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_main, container, false);
        View view = binding.getRoot();
        // The hosting context must be a MainActivity; the cast throws ClassCastException
        // otherwise.
        mainActivity = (MainActivity) getContext();
        // Must run before onViewCreated, whose isServiceRunning call reaches setStatus and relies
        // on the preference, handler and broadcast registration set up here.
        initializeAll();
        defaultVisible();
        //Google Native
        loadGoogleNative();
        return view;
    }

    /**
     * Idle look: ripple animating, "connect" label, off icon, timer hidden; hiding tvTime also
     * ends any countTime loop at its next check.
     */
    private void defaultVisible() {
        binding.mainRipple.startRippleAnimation();
        binding.btnConnect.setText(R.string.connect);
        binding.ivIcon.setVisibility(View.VISIBLE);
        binding.tvTime.setVisibility(View.GONE);
        binding.ivIcon.setImageResource(R.drawable.off);

    }

    /**
     * Connected look; tvTime has to be visible before countTime starts, or its loop ends at once.
     */
    private void doneVisible() {
        binding.mainRipple.setVisibility(View.VISIBLE);
        binding.tvTime.setVisibility(View.VISIBLE);
        binding.btnConnect.setText(R.string.disconnect);
        binding.ivIcon.setImageResource(R.drawable.on);
    }

    private void initializeAll() {
        //Initialize
        preference = new SharedPreference(getContext());
        // The stored server supplies the country for link requests and the credentials that
        // startVpn passes on.
        server = preference.getServer();
        // A Handler built without a Looper binds to the current thread's Looper, here the main
        // thread running onCreateView.
        mHandler = new Handler();
        //Internet connection checker
        connection = new CheckInternetConnection();

        //Register local broadcast
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("connectionState"));

        /// Load ads
        MobileAds.initialize(getContext());
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // When an interstitial is loaded, downloadServer only shows it, and the link request is
        // sent from onAdClosed, so the connection continues only after the user dismisses the ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            if (checkAutoSelect) {
                String link = Utils.getServerLink() + "?country=auto";
                new getLinkDownload().execute(link);
            } else {
                String link = Utils.getServerLink() + "?country=" + server.getCountry();
                new getLinkDownload().execute(link);
            }
            // Loads the next interstitial right away so later connection attempts can show one
            // too.
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Counts connected seconds on a background thread, starting from startTime and refreshing
     * tvTime about once a second.
     */
    private void countTime(final int startTime) {
        threadCountTime = new Thread(new Runnable() {
            @Override
            public void run() {
                time = startTime;
                // The loop ends when a newer thread replaces threadCountTime or when tvTime is no
                // longer visible, which defaultVisible causes.
                while (threadCountTime == Thread.currentThread() && (binding.tvTime.getVisibility() == View.VISIBLE)) {
                    try {
                        // For time 3725: 3725 / 3600 = 1 hour, (3725 % 3600) / 60 = 125 / 60 = 2
                        // minutes, 3725 % 60 = 5 seconds, shown as "1h 2m 5s".
                        hour = time / 3600;
                        minute = ((time % 3600) / 60);
                        second = time % 60;
                        // The sleep comes before the post, so the first text, showing startTime
                        // itself, appears about a second after the thread starts.
                        Thread.sleep(1000);
                        // Views may only change on the main thread, so the text update goes
                        // through mHandler.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                binding.tvTime.setText(hour + "h " + minute + "m " + second + "s");
                            }
                        });
                        time += 1;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        threadCountTime.start();


    }

    private void updateLlServer(int url, String country) {
        // Glide treats an Integer argument as a drawable resource id, so url here is the flag's
        // resource id, not a web address.
        Glide.with(this).load(url).into(binding.ivCountry);
        binding.tvSelectCountry.setText(country);
    }

    /**
     * Only the traffic values are shown; duration and lastPacketReceive are accepted but not
     * displayed.
     */
    private void updateConnectionStatus(String duration, String lastPacketReceive, String byteIn, String byteOut) {
        binding.tvDownload.setText(byteIn);
        binding.tvUpload.setText(byteOut);
        // A single space is the placeholder onReceive puts in for a missing extra, so when both
        // are missing the labels read "0.0 KB/s".
        if (byteIn.equals(" ") && byteOut.equals(" ")) {
            binding.tvDownload.setText("0.0 KB/s");
            binding.tvUpload.setText("0.0 KB/s");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vpnStart) {
                   confirmDisconnect();
                } else {
                    prepareVpn();
                }
            }
        });

        binding.llSelectCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.toggleDrawerSelect();
            }
        });
        // Tapping the main area behaves exactly like the connect button.
        binding.llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vpnStart) {
                    confirmDisconnect();
                } else {
                    prepareVpn();
                }
            }
        });
        // Reads the service's current status once so that a tunnel already running when the view
        // is built is shown as connected.
        isServiceRunning();
        VpnStatus.initLogCache(getActivity().getCacheDir());
    }

    /**
     * Only the "yes" button stops the VPN; cancel just closes the dialog.
     */
    public void confirmDisconnect() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_disconnect_vpn);
        TextView cancelBtn = dialog.findViewById(R.id.tv_cancel);
        TextView yesBtn = dialog.findViewById(R.id.tv_yes);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopVpn();
                dialog.dismiss();
            }
        });
        dialog.show();
        // Widens the dialog window to full width, keeping its height to the content.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Starts a connection only when none is marked as started; if vpnStart is already true it
     * disconnects instead.
     */
    private void prepareVpn() {
        if (!vpnStart) {
            if (getInternetStatus()) {
                // Checking permission for network monitor
                Intent intent = VpnService.prepare(getContext());
                // VpnService.prepare returns null once consent is granted; otherwise the consent
                // screen is launched and its answer arrives in onActivityResult.
                if (intent != null) {
                    startActivityForResult(intent, 1);
                } else downloadServer();
                // The "connecting" state is shown in both branches, including while the consent
                // screen is still open.
                status(getString(R.string.connecting));
            } else {
                showToast(getString(R.string.no_internet_toast));
            }
        } else if (stopVpn()) {
            showToast(getString(R.string.disconnect_toast));
        }
    }

    //Stop openVPN
    public boolean stopVpn() {
        // Returns true unless OpenVPNThread.stop throws; vpnStart is reset here without waiting
        // for the DISCONNECTED broadcast.
        try {
            OpenVPNThread.stop();
            status(getString(R.string.connect));
            vpnStart = false;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //Checking permission
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any result other than RESULT_OK, including a cancel,
        // shows the permission toast.
        if (resultCode == Activity.RESULT_OK) {
            downloadServer();
        } else {
            showToast(getString(R.string.permission_toast));
        }
    }

    public boolean getInternetStatus() {
        return connection.netCheck(getContext());
    }

    /**
     * Pushes the service's stored status through setStatus, which ignores a null value.
     */
    public void isServiceRunning() {
        setStatus(OpenVPNService.getStatus());
    }

    /**
     * Either shows the loaded interstitial, leaving the request to its onAdClosed, or sends the
     * link request at once, to Utils.getServerLink() + "?country=auto" in auto mode or "?country="
     * plus the server's country otherwise.
     */
    public void downloadServer() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {//check autoDownload
            if (checkAutoSelect) {
                String link = Utils.getServerLink() + "?country=auto";
                new getLinkDownload().execute(link);
            } else {
                String link = Utils.getServerLink() + "?country=" + server.getCountry();
                new getLinkDownload().execute(link);
            }
        }
    }

    //StartVpn
    private void startVpn() {
        // Runs on the DownloadFileFromURL background thread, which is why the logTv update below
        // goes through mHandler; each config line is rebuilt with a trailing "\n".
        try {
            FileInputStream fileInputStream = getContext().openFileInput("vpn.ovpn");
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String config = "";
            String line;
            while (true) {
                line = bufferedReader.readLine();
                if (line == null) break;
                config += line + "\n";
            }
            bufferedReader.close();
            // Hands the full config text to OpenVpnApi with the server's country and its OpenVPN
            // user name and password.
            OpenVpnApi.startVpn(getContext(), config, server.getCountry(), server.getOvpnUserName(), server.getOvpnUserPassword());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    binding.logTv.setText(R.string.connecting_toastt);
                }
            });
            // Marks the connection as started as soon as it is handed off, before any CONNECTED
            // state comes back.
            vpnStart = true;

        } catch (IOException | RemoteException e) {
            // On a read or remote failure vpnStart stays false, and the watchdog armed in
            // onPostExecute still runs and later fetches another server.
            e.printStackTrace();
        }

    }

    /**
     * Maps the service's state strings to UI changes and retry steps; null and unlisted states
     * change nothing.
     */
    public void setStatus(String connectionState) {
        if (connectionState != null)
            switch (connectionState) {
                case "DISCONNECTED":
                    binding.tvTime.setText("00:00:00");
                    status(getString(R.string.connect));
                    vpnStart = false;
                    OpenVPNService.setDefaultStatus();
                    binding.tvTime.setVisibility(View.VISIBLE);
                    binding.logTv.setText("");
                    // Retry order after a drop: the next queued link if one is in use, otherwise,
                    // if the watchdog was still armed, a fresh auto-server request after 2
                    // seconds.
                    if (checkAutoDownload) {
                        downloadServerAuto();
                    } else if (checkVpnConnecting) {
                        // Clearing the flag before posting stops the watchdog thread, so only this
                        // request is sent.
                        checkVpnConnecting = false;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String link = Utils.getServerLink() + "?country=auto";
                                new getLinkDownload().execute(link);
                            }
                        }, 2000);
                    }
                    defaultVisible();

                    break;
                case "CONNECTED":
                    vpnStart = true;
                    // doneVisible must run before status, because status starts countTime, whose
                    // loop needs tvTime visible.
                    doneVisible();
                    status(getString(R.string.connected));
                    //set checkAutoDown false
                    checkVpnConnecting = false;
                    checkAutoDownload = false;
                    checkAutoSelect = false;
                    binding.logTv.setText("");
                    binding.tvTime.setText("00:00:00");
                    binding.tvTime.setVisibility(View.VISIBLE);
                    break;
                case "WAIT":
                    binding.logTv.setText(getString(R.string.waiting_for_server));
                    break;
                case "AUTH":
                    binding.logTv.setText(getString(R.string.server_authen));
                    break;
                case "RECONNECTING":
                    status(getString(R.string.connecting));
                    binding.logTv.setText(getString(R.string.state_reconnecting));
                    break;
                // The view returns to its idle look, but vpnStart is not changed here.
                case "NONETWORK":
                    binding.logTv.setText(getString(R.string.no_network));
                    defaultVisible();
                    break;
            }

    }

    /**
     * Chooses its branch by comparing against the localized strings, so callers must pass exactly
     * getString of connect, connecting or connected.
     */
    public void status(String status) {
        if (status.equals(getString(R.string.connect))) {
            Toast.makeText(getContext(), R.string.disconnectioon_finish, Toast.LENGTH_SHORT).show();
            binding.btnConnect.setText(getContext().getString(R.string.connect));
            defaultVisible();
            // A saved time of 0 marks "no session running", which the connected branch reads to
            // start the counter from zero.
            preference.saveCurrentTime(0);

        } else if (status.equals(getString(R.string.connecting))) {
            binding.btnConnect.setText(getContext().getString(R.string.connecting));
            preference.saveCurrentTime(0);
            defaultVisible();

        } else if (status.equals(getString(R.string.connected))) {
            // A saved 0 means a new session: count from 0 and save the current time; otherwise
            // resume from the elapsed time, e.g. saved 1,000,000 ms and now 1,125,500 ms gives
            // 125,500 ms, 125 s, shown as "0h 2m 5s".
            if (preference.getTime() == 0) {
                countTime(0);
                preference.saveCurrentTime(System.currentTimeMillis());
            } else {
                long currentTime = System.currentTimeMillis();
                long savedTime = preference.getTime();
                long time = currentTime - savedTime;
                countTime((int) TimeUnit.MILLISECONDS.toSeconds(time));
            }
            binding.btnConnect.setText(getContext().getString(R.string.disconnect));
        }
    }

    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void newServer(Server server) {
        // The new server takes effect for the next request; after stopVpn clears vpnStart,
        // prepareVpn takes its connect branch and asks for a link for it.
        this.server = server;
        if (vpnStart) {
            stopVpn();
        }
        prepareVpn();
    }

    @Override
    public void onResume() {
        // Reloads the stored server if none is held yet, so later requests have a country to use.
        if (server == null) {
            server = preference.getServer();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initializeAll, so broadcasts stop reaching this fragment
        // once it is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    // Broadcast
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // A "connectionState" broadcast can carry state, traffic and server-selection extras; each
        // group has its own try block, so a failure in one does not skip the others.
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                setStatus(intent.getStringExtra("state"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String duration, lastPacketReceive, byteIn, byteOut;
                duration = intent.getStringExtra("duration");
                lastPacketReceive = intent.getStringExtra("lastPacketReceive");
                byteIn = intent.getStringExtra("download");
                byteOut = intent.getStringExtra("upload");
                // Missing extras get placeholders; the single spaces are what
                // updateConnectionStatus recognizes as "no traffic data".
                if (duration == null) duration = "00:00:00";
                if (lastPacketReceive == null) lastPacketReceive = "0";
                if (byteIn == null) byteIn = " ";
                if (byteOut == null) byteOut = " ";
                updateConnectionStatus(duration, lastPacketReceive, byteIn, byteOut);

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Every broadcast overwrites checkAutoSelect, and one without the extra sets it to
                // false.
                checkAutoSelect = intent.getBooleanExtra("checkAutoSelect", false);
                url = intent.getIntExtra("url", 0);
                country = intent.getStringExtra("country");
                int dialogPosition = intent.getIntExtra("index", -2);
                // With index -1 and a broadcast index of 3, the selector updates and index becomes
                // 3; a repeat 3 is skipped, and an absent extra (-2) never updates it.
                if (dialogPosition != index || index == -1) {
                    if (dialogPosition != -2) {
                        index = dialogPosition;
                        updateLlServer(url, country);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * Takes the first queued URL, enters auto-download mode and starts its download, then drops it
     * from the queue; links must hold at least one element or get(0) throws.
     */
    private void downloadServerAuto() {
        String link = links.get(0);
        checkAutoDownload = true;
        new DownloadFileFromURL().execute(link);
        links.remove(0);
    }
    //Load Google Native
    private void loadGoogleNative() {
        // Requests one native ad and puts it into nativeAdContainer once it loads; a failed load
        // leaves the container as it was.
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getContext(), "ca-app-pub-0000000000000000/1111111111");
        adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                LinearLayout nativeAdContainer = binding.nativeAdContainer;
                // Each ad gets a newly inflated layout, and the container's old views are removed
                // before it is added, so only one ad is shown.
                UnifiedNativeAdView nativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_admob_banner,null);
                populateUnifiedNativeAdView(unifiedNativeAd,nativeAdView);
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(nativeAdView);
            }
        });
        /// Enabled mute by default
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        // Native video assets start muted through these options.
        adLoaderBuilder.withNativeAdOptions(adOptions);
        AdLoader adLoader = adLoaderBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds the ad's assets to the views of the inflated layout, and then attaches the ad to the
     * view.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView nativeAdView) {

        // Get the video controller for the ad. One will always be provided, even if the ad doesn't
        // have a video asset.
        VideoController vc = unifiedNativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = nativeAdView.findViewById(R.id.ad_media);
        // Image children of the media view get adjustViewBounds so they keep their aspect ratio
        // inside it.
        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ImageView) {
                    ((ImageView) child).setAdjustViewBounds(true);
                }
            }

            @Override
            public void onChildViewRemoved(View view, View view1) {

            }
        });
        // Registering each asset view with the ad view lets the SDK track and handle taps on those
        // assets.
        nativeAdView.setMediaView(mediaView);

        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_app_icon));

        // Some assets are guaranteed to be in every UnifiedNativeAd.
        ((TextView) nativeAdView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        ((TextView) nativeAdView.getBodyView()).setText(unifiedNativeAd.getBody());
        ((Button) nativeAdView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (unifiedNativeAd.getIcon() == null) {
            // The icon view is hidden when the ad carries no icon, so no empty slot is left.
            nativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) nativeAdView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            nativeAdView.getIconView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        nativeAdView.setNativeAd(unifiedNativeAd);
    }





    //Async Class
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * show the downloading message
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so the label can be set directly here.
            binding.logTv.setText(R.string.downloading_file);

        }

        @Override
        protected String doInBackground(String... aurl) {
            // Downloads the config at aurl[0] into private storage and starts the VPN from it, all
            // on the background thread; the result is always null.
            int count;
            try {
                // Kept so the watchdog can report this URL if the connection does not follow.
                linkServer = aurl[0];
                URL url = new URL(aurl[0]);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                // file length
                urlConnection.getContentLength();
                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Output stream to write file
                FileOutputStream output = getContext().openFileOutput("vpn.ovpn", Context.MODE_PRIVATE);
                // vpn.ovpn was opened with MODE_PRIVATE, so each download replaces the previous
                // config; bytes are copied in chunks of up to 1024 until read returns -1.
                byte data[] = new byte[1024];
                while ((count = input.read(data)) != -1) {
                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();

                //start VPN connect
                startVpn();


            } catch (Exception e) {
                // Any failure, including in startVpn, is only logged; onPostExecute still runs and
                // arms the watchdog, which retries after 20 seconds.
                Log.e("Error: ", String.valueOf(e.getMessage()));
            }
            return null;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // Runs after every download attempt and starts a watchdog thread that counts seconds
            // until CONNECTED or DISCONNECTED clears checkVpnConnecting.
            checkVpnConnecting = true;
            timeConnecting = 0;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (checkVpnConnecting) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        timeConnecting++;
                        // After 20 one-second ticks with the flag still set, the watchdog gives up
                        // on this server.
                        if (timeConnecting == 20) {
                            checkVpnConnecting = false;
                            // AsyncTask.execute must be called on the main thread, so the retry
                            // and the report are posted to the activity's UI thread.
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Not connected in time: fetch another server and report this one
                                    if (checkAutoSelect) {
                                        String link = Utils.getServerLink() + "?country=auto";
                                        new getLinkDownload().execute(link);
                                    } else {
                                        String link = Utils.getServerLink() + "?country=" + server.getCountry();
                                        new getLinkDownload().execute(link);
                                    }
                                    String reportLink = Utils.getServerLink() + "?link=" + linkServer;
                                    // Turns every "&" into "@@@" so the reported URL's own
                                    // parameters stay inside the link value, e.g. "a?x=1&y=2" is
                                    // sent as "?link=a?x=1@@@y=2".
                                    reportLink = reportLink.replaceAll("&", "@@@");
                                    new requestRemoveSever().execute(reportLink);
                                }
                            });

                        }
                    }


                }
            }).start();
        }

        protected void onProgressUpdate(String... progress) {

        }

    }



    // Get Link Server
    private class getLinkDownload extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Fetches the whole response body, adding "\n" after each line; any connection or read
            // error leaves the result null.
            String link = null;
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(strings[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
                link = buffer.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection and the reader are released whether the read worked or not.
                if (urlConnection != null) urlConnection.disconnect();
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return link;
        }

        @Override
        protected void onPostExecute(String link) {
            super.onPostExecute(link);
            // Decides the next step from the response: no usable link, the next queued link, a
            // multi-link list, or a single config URL.
            if (link != null) {
                // A body without "https" counts as "no server available": a toast is shown and the
                // server drawer opens.
                if (link.indexOf("https") == -1) {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //no server available
                            Toast.makeText(getContext(), R.string.not_ready, Toast.LENGTH_SHORT).show();
                            mainActivity.toggleDrawerSelect();
                        }
                    });
                } else {
                    // While queued links remain in auto-download mode, the new response is ignored
                    // and the next queued URL is tried instead.
                    if (checkAutoDownload && links.size() > 0) {
                        downloadServerAuto();
                    } else {
                        // A body with "@@@" lists several URLs; each one is the text up to the
                        // next separator.
                        if (link.indexOf("@@@") != -1) {
                            //if many link
                            links = new ArrayList<>();
                            // From here on, requests for a new server ask for country=auto.
                            checkAutoSelect = true;
                            int i = 0;
                            // Searching from i + 3 skips the separator at i; for "A@@@B@@@" this
                            // yields "A", then "@@@B" stripped to "B", and stops when no further
                            // separator follows.
                            while (link.indexOf("@@@", i + 3) != -1) {
                                String link2 = link.substring(i, link.indexOf("@@@", i + 3));
                                link2 = link2.replaceAll("@@@", "");
                                links.add(link2);
                                i = link.indexOf("@@@", i + 3);
                            }
                            downloadServerAuto();
                        } else {
                            // A single URL is downloaded directly, without touching the queue.
                            new DownloadFileFromURL().execute(link);
                        }
                    }
                }
            } else {
                // A failed request, returned as null, gets the same toast and drawer as an empty
                // server list.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), R.string.not_ready, Toast.LENGTH_SHORT).show();
                        mainActivity.toggleDrawerSelect();
                    }
                });
            }

        }


    }
    // request Sever
    private class requestRemoveSever extends AsyncTask<String,String , String> {
        /**
         * Sends the report as a plain GET; calling getResponseCode is what makes HttpURLConnection
         * send it, and the response body is never read.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url = new URL(strings[0]);
                // Create the request to Server and send it
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.getResponseCode();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
