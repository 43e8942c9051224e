package com.valdaren.stationsderadiodusenegal;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.util.DebugTextViewHelper;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saschpe.exoplayer2.ext.icy.IcyHttpDataSource;
import saschpe.exoplayer2.ext.icy.IcyHttpDataSourceFactory;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class AlphaPlayActivity extends AppCompatActivity implements
        PlaybackPreparer, View.OnClickListener, IcyHttpDataSource.IcyHeadersListener, IcyHttpDataSource.IcyMetadataListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 1500;

    private Handler genreHandler;
    private Handler titleHandler;
    private static IcyHttpDataSourceFactory factory;
    private Handler mainHandler;

    private static final String USER_AGENT = "com.valdaren";
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    private static final DefaultBandwidthMeter BANDWIDTH_METER;
    private boolean shouldAutoPlay;
    private static LinearLayout c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14, c15, c16;
    public TextView bitrate;
    public TextView sleeptimer, flipsleeptimer, stationDisplayName;
    static String colorGen = "#ffffff";
    private static long resumePosition;
    private static int resumeWindow;
    static ImageView cropImage, vinyl;
    private InterstitialAd mInterstitialAd;
    private static AudioManager audio;
    private CountDownTimer countDownTimer;
    static String timeId = "";
    ProgressBar progressBar;

    private DebugTextViewHelper debugViewHelper;
    private SimpleExoPlayer player;
    private boolean inErrorState;
    private TrackGroupArray lastSeenTrackGroupArray;
    private EventLogger eventLogger;
    private DefaultTrackSelector trackSelector;
    private long maxTime, curTime, currentTime;
    private static int counter = 0;
    static int checkitem = 0;
    static final Integer RECORD_AUDIO = 0x1;
    public  static String app_name = "";
    Boolean nonPersonalizedAds = false;
    public static int changer = 0;
    private static String APP_PNAME = "";
    private static ArrayList<ItemInterface> SectionDataList;
    private static List<Integer> numList = new ArrayList<>();
    public static LinearLayout swipe_surface;
    public static AdRequest adRequest;
    public static AdRequest request;
    public AudioManager audioManager;
    static String RadioName, versionJson;
    private static LinearLayout linearLayout;
    public static ProgressDialog progressDialog;
    static boolean future = false;
    private static final String TAG_VERSION_INFO = "version";
    private static final String TAG_NEW_VER = "new_ver";
    private static final String TAG_OLD_VER = "old_ver";
    private static final String TAG_COUNTRY_CODE = "sg";
    private static String countryCode = TAG_COUNTRY_CODE;
    private static final int VERSION_NUMBER = 1;
    static int nr = 0, nt = 3,newT = 3;
    static JSONArray versionInfo = null;
    private static String url = "http://radio-catalog.example/radiodjs/appversionthreee.json";
    SharedPreferences.OnSharedPreferenceChangeListener myPrefListner = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            ApplySettings();
        }
    };
    private final long interval = 500;
    private MediaRouteSelector mSelector;
    private MediaRouter.Callback mMediaRouterCallback;
    private MediaRouteButton mMediaRouteButton;
    private int mRouteCount = 0;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            new GetDataJSON().execute();
        }
    };
    Handler handler = new Handler();
    Handler uiHandler = new Handler();
    int uiStartTime = 5000;
    private Runnable uirunnable = new Runnable() {
        @Override
        public void run() {
            // Every 3 s a fresh 5 s countdown is started unless one still runs, and its finish
            // hides the swipe hint.
            if (!isUicountDown) {
                uiCountDown = new UitickTack(uiStartTime, 500);
                uiCountDown.start();
            }
            uiHandler.postDelayed(this, 3000);
        }
    };
    public long startTime = 0;
    private CountDownTimer uiCountDown;
    static AlphaPlayActivity ma;
    static SharedPreferences Echopref, Newstationamepref, EGYpreferences;
    SharedPreferences prefscreen, app_launch_count, flyingtextpref, favpref, prefuganda, checkIfGranted, tracker;
    private static final String Myprefrence = "Myprefs";
    ImageView screenImg;
    private AdView madView;
    private final List<AdView> sectionAdViews = new ArrayList<>();
    public int AdsCounter;
    static int count = 0;
    String RadioIcon, streamlink;
    protected String userAgent;
    XPanel drawingPanel;
    /**
     * Connected and available are both required. A false result also shows the connection toast,
     * so callers need not warn the user.
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) ma.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
            return true;
        } else {

            Toast.makeText(ma, R.string.connection, Toast.LENGTH_LONG).show();
            return false;

        }
    }

    /**
     * The dialog is dismissed through the static progressDialog, not the dialog parameter. It must
     * therefore be set before the delay expires.
     */
    public static void DelayDialog(long time, Dialog dialog) {
       String loading = ma.getResources().getString(R.string.loading);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setTitle(loading);
                progressDialog.dismiss();
            }
        }, time);
    }
    
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch shows the swipe hint again and stops the current hide countdown.
        swipe.setVisibility(View.VISIBLE);
        if (isUicountDown) {
            uiCountDown.cancel();
            isUicountDown = false;
        }
    }

    String newurl = "1", oldurl = "1";
    public static final String MyheartPref = "nheartpref";
    boolean isUicountDown = false;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        BANDWIDTH_METER = new DefaultBandwidthMeter();
    }

    private static final DefaultHttpDataSourceFactory DATA_SOURCE_FACTORY = new DefaultHttpDataSourceFactory(USER_AGENT);
    private PlayerView playerView;

    ArrayList<dataModel> data = new ArrayList<>();
    RecyclerView MyRecyclerView;
    boolean isCountdownRunning = false;
    boolean dothis = true;
    boolean isPlayingIcon = true;
    public static Animation slide_in_left, slide_in_right, slide_out_left, slide_out_right;
    dataModelXtra dataModelXtra;
    ImageView alarmImage, swipe;
    boolean switchIcon = true;
    CheckBox fivecheckbox, tencheckbox, fifteencheckbox, thirtycheckbox, sixtycheckbox;
    TextView sname;
    int cb = 0, swipeCounter = 0;
    private static String TAG = "AlphaPlayActivity";
    MyAdapter adapter;
    RelativeLayout relativeLayout, recyclerlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userAgent = Util.getUserAgent(this, getApplication().getResources().getString(R.string.applicationname));
        clearResumePosition();
        ma = this;
        shouldAutoPlay = true;
        factory = new IcyHttpDataSourceFactory.Builder(Util.getUserAgent(this, getResources().getString(R.string.app_name)))
                .setIcyHeadersListener(this)
                .setIcyMetadataChangeListener(this)
                .build();
        mainHandler = new Handler();
        // The cookie manager is installed process-wide only if it is not already the default. It
        // accepts cookies only from the original server.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        setContentView(R.layout.visualizer_activity_play);

        APP_PNAME = getApplication().getResources().getString(R.string.applicationname);

        playerView = findViewById(R.id.player_view);
        madView = findViewById(R.id.adView);
        checkConsent();
        Echopref = getApplicationContext().getSharedPreferences("ECHO_PREFS", Context.MODE_PRIVATE);
        prefscreen = PreferenceManager.getDefaultSharedPreferences(this);
        screenImg = findViewById(R.id.screenon);
        app_launch_count = PreferenceManager.getDefaultSharedPreferences(this);
        prefuganda = getApplicationContext().getSharedPreferences("UGA_PREFS", Context.MODE_PRIVATE);
        EGYpreferences = getApplicationContext().getSharedPreferences("EGY_PREFS", Context.MODE_PRIVATE);
        Newstationamepref = getApplicationContext().getSharedPreferences("STATION_PREFS", Context.MODE_PRIVATE);
        checkIfGranted = getApplicationContext().getSharedPreferences(Myprefrence, Context.MODE_PRIVATE);
        tracker = getApplicationContext().getSharedPreferences("MY_FIRST_LAUNCH", Context.MODE_PRIVATE);
        prefscreen = PreferenceManager.getDefaultSharedPreferences(this);
        screenImg = findViewById(R.id.screenon);
        favpref = getApplicationContext().getSharedPreferences(MyheartPref, Context.MODE_PRIVATE);
        SharedPreferences appData = getSharedPreferences("appData", Context.MODE_PRIVATE);
        // Cached catalogue data is wiped on every start, so GetRadioStations always refills
        // "dateupdate" from the server.
        appData.edit().clear().apply();
        // The version check is scheduled 6 s after start, and only if a network was up at
        // creation. isOnline also shows a toast when offline.
        if (isOnline()) {
            handler.postDelayed(runnable, 6000);
        }
        // The UI loop starts 5 s after creation.
        uiHandler.postDelayed(uirunnable, 5000);
        slide_in_left = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_left);
        slide_in_right = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_right);
        slide_out_left = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_left);
        slide_out_right = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_right);
        String screenSetting = prefscreen.getString("screen", "");

        if (screenSetting.equals("on") || screenSetting.equals("")) {
            screenImg.setImageResource(R.drawable.screenon);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (screenSetting.equals("off")) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            screenImg.setImageResource(R.drawable.screenoff);
        }
        ma.getResources().getString(R.string.nofavourites);
        swipe = findViewById(R.id.swipe);


        progressBar = findViewById(R.id.progress_bar);
        Newstationamepref = ma.getSharedPreferences("STATION_PREFS", MODE_PRIVATE);
        oldurl = Newstationamepref.getString("vers", "");
        newurl = Newstationamepref.getString("newvers", "");
        String countrycode = Newstationamepref.getString("country_code", "");
        // Both values are absent only before the first successful version download. GetDataJSON
        // later stores "vers" and "newvers".
        if (oldurl == "" && newurl == "") {
            oldurl = "1";
            newurl = "1";
        } else {
            // The stored versions must be decimal integers. Otherwise Integer.valueOf throws
            // during onCreate.
            int n = Integer.valueOf(newurl);
            int o = Integer.valueOf(oldurl);

            // The launch prompt runs only when the server's new version is above its old version
            // and above this build's VERSION_NUMBER, and the stored country code equals "sg".
            if (n > o && VERSION_NUMBER < n && countrycode.equals(countryCode)) {

                Songs.app_launched(this);

            }
        }


        alarmImage = findViewById(R.id.alarm);
        alarmImage.setImageResource(R.drawable.alarm_white);
        alarmImage.setTag(R.drawable.alarm_white);
        stationDisplayName = findViewById(R.id.station);
        SharedPreferences.Editor alarmTime = Newstationamepref.edit();
        alarmTime.putString("alarmtime", timeId);
        alarmTime.commit();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

            makeRequest();
        }

        counter = 0;
        SharedPreferences.Editor idOfViews = Newstationamepref.edit();
        idOfViews.putInt("colorID", counter);
        idOfViews.apply();
        sname = ma.findViewById(R.id.station);
        sname.setSelected(true);
        sname.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        sname.setSingleLine(true);
        bitrate = findViewById(R.id.bitrate);
        bitrate.setSelected(true);
        bitrate.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        bitrate.setSingleLine(true);
        titleHandler = new Handler();
        genreHandler = new Handler();

        try {
            // A URLStreamHandlerFactory can be set only once per JVM, and a second call throws an
            // Error. That is why Throwable is caught, which covers activity re-creation. Returning
            // null keeps the built-in handlers for every protocol.
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    return null;
                }
            });
        } catch (Throwable ignored) {

        }
        SectionDataList = new ArrayList<>();
        new GetRadioStations().execute();

        swipe_surface = findViewById(R.id.swipe_surface);
        swipe_surface.setOnTouchListener(new OnSwipeTouchListener(ma) {
            @Override
            public void onSwipeRight() {
                // Every third swipe in either direction shows the interstitial. changer cycles
                // through 0 to 6.
                swipeCounter++;
                if (swipeCounter == 3) {
                    swipeCounter = 0;
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show();
                    }

                }


                changer = changer + 1;
                if (changer > 6) {
                    changer = 0;
                }

            }

            @Override
            public void onSwipeLeft() {
                swipeCounter++;
                if (swipeCounter == 3) {
                    swipeCounter = 0;
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show();
                    }
                }

                changer = changer + 1;
                if (changer > 6) {
                    changer = 0;
                }


            }
        });
    }

    public void PlayStarter(String urls, String snames, String icons) {
        Newstationamepref = ma.getSharedPreferences("STATION_PREFS", MODE_PRIVATE);
       String loading = ma.getResources().getString(R.string.loading);
       ma.getResources().getString(R.string.station_off);
        SharedPreferences.Editor namePref = Newstationamepref.edit();
        namePref.putString("radionames", snames);
        namePref.putString("radioicon", icons);
        namePref.putString("streamlink", urls);
        namePref.commit();
        ImageView playpause = ma.findViewById(R.id.playbt);

        getIntent();
        // A player and its progress dialog are built only on the first start. Later calls reuse
        // the existing player and only prepare the new source.
        boolean needNewPlayer = player == null;
        if (needNewPlayer) {
            progressDialog = new ProgressDialog(ma);
            playpause.setImageResource(R.drawable.stop_play);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(snames);
            progressDialog.setMessage(loading);
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);

            // icons is either an http URL or a drawable resource id written as decimal text. In
            // the second case parseInt throws on anything non-numeric.
            if (icons.contains("http")) {

                progressDialog.show();
            } else {

                progressDialog.setIcon(Integer.parseInt(icons));
            }
            progressDialog.show();
            // The loading dialog is dismissed after 5.5 s even if the stream never becomes ready.
            // The STATE_READY handler may dismiss it earlier.
            DelayDialog(5500, progressDialog);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            lastSeenTrackGroupArray = null;

            eventLogger = new EventLogger(trackSelector);

            player = new SimpleExoPlayer.Builder(ma.getApplicationContext()).setTrackSelector(trackSelector).build();
            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(new EventLogger(trackSelector));

            AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.CONTENT_TYPE_MUSIC);
            // Passing true lets ExoPlayer handle audio focus for media/music usage, so other apps
            // taking focus will pause this stream.
            player.setAudioAttributes(audioAttributesBuilder.build(), true);
            player.setPlayWhenReady(shouldAutoPlay);
            playerView.setPlayer(player);
            playerView.setPlaybackPreparer(this);
        }

        Uri mediaUri = Uri.parse(urls);
        MediaSource mediaSource = buildMediaSource(mediaUri,null,mainHandler,null);
        playerView.setPlayer(player);

        // clearResumePosition sets resumeWindow to C.INDEX_UNSET, so normally no seek happens and
        // prepare resets the position. A seek happens only if a window was stored.
        boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
        if (haveResumePosition) {
            player.seekTo(resumeWindow, resumePosition);
        }
        // resetPosition is true only when no resume position was applied, so a seek done just
        // before is kept.
        player.prepare(mediaSource,!haveResumePosition ,false);
    }

    @Override
    public void onClick(View v) {

    }

    public static void clearResumePosition() {
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    /**
     * The stream type comes from the URI's extension unless overrideExtension is given. DASH
     * (.mpd) and HLS (.m3u8) get their own sources. Everything else goes through the ICY factory,
     * and only that path fires onIcyHeaders and onIcyMetaData. Any other inferred type throws.
     */
    private static MediaSource buildMediaSource(Uri uri, String overrideExtension, @Nullable Handler handler, @Nullable MediaSourceEventListener listener) {
        @C.ContentType int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri)
                : Util.inferContentType("." + overrideExtension);
        DefaultDataSourceFactory dataSourceFactory;
        DefaultHttpDataSourceFactory dataSourceFactory2;
        dataSourceFactory = new DefaultDataSourceFactory(ma, Util.getUserAgent( ma,
                ma.getApplication().getResources().getString(R.string.applicationname)));
        dataSourceFactory2 = new DefaultHttpDataSourceFactory("ua");
        switch (type) {

            case C.TYPE_DASH:
                DefaultDashChunkSource.Factory chunkSourceFactory = new DefaultDashChunkSource.Factory(
                        new DefaultHttpDataSourceFactory("ua", BANDWIDTH_METER));
                return new DashMediaSource.Factory(chunkSourceFactory, dataSourceFactory2 )
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(DATA_SOURCE_FACTORY)
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(factory)
                        .createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);

        }
    }

    @Override
    public void onIcyHeaders(IcyHttpDataSource.IcyHeaders icyHeaders) {
        Newstationamepref = ma.getSharedPreferences("STATION_PREFS", MODE_PRIVATE);
        // ICY headers arrive from the loading thread. The write is posted to the handler created
        // on the main thread in onCreate.
        genreHandler.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor getGenre = Newstationamepref.edit();
                // String.valueOf turns a missing genre into the text "null". STATE_READY handling
                // checks for that text.
                getGenre.putString("genre", String.valueOf(icyHeaders.getGenre()));
                getGenre.apply();
            }
        });
    }

    @Override
    public void onIcyMetaData(IcyHttpDataSource.IcyMetadata icyMetadata) {
        // Metadata callbacks come off the main thread, so the TextView update is posted to the
        // main-thread handler.
        titleHandler.post(new Runnable() {
            @Override
            public void run() {
                sname.setText(String.valueOf(icyMetadata.getStreamTitle()));
                Newstationamepref = ma.getSharedPreferences("STATION_PREFS", MODE_PRIVATE);
                SharedPreferences.Editor songTitle = Newstationamepref.edit();
                // An empty or missing stream title is stored as "???". String.valueOf(null) yields
                // "null", so that text is treated as missing too.
                if (String.valueOf(icyMetadata.getStreamTitle()).equals("") ||
                        String.valueOf(icyMetadata.getStreamTitle()).equals("null")) {
                    songTitle.putString("songtitle", "???");
                } else {
                    songTitle.putString("songtitle", String.valueOf(icyMetadata.getStreamTitle()));
                }
                songTitle.apply();
                // The service is started again on every title change so it can pick up the new
                // "songtitle".
                startService(new Intent(getBaseContext(), Xtramedia.class));
            }
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Newstationamepref = ma.getSharedPreferences("STATION_PREFS", MODE_PRIVATE);
    }

    /**
     * Adapter for the mixed list: dataModelXtra items are ad sections (SECTION_VIEW) and dataModel
     * items are station cards (CONTENT_VIEW). The context is held weakly so the adapter does not
     * keep the activity alive.
     */
    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public static final int CONTENT_VIEW = 1;
        public static final int SECTION_VIEW = 0;
        boolean test = true;
        ArrayList<ItemInterface> SectionDataList;

        WeakReference<Context> mContextWeakReference;

        public MyAdapter(ArrayList<ItemInterface> SectionDataList, Context context) {
            this.SectionDataList = SectionDataList;
            mContextWeakReference = new WeakReference<>(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh;
            Context context = mContextWeakReference.get();
            if (viewType == SECTION_VIEW) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_xtra, parent, false);
                vh = new SectionViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycle_items, parent, false);
                vh = new MyViewHolder(view, context);
            }
            return vh;
        }

        @Override
        public int getItemViewType(int position) {
            // The item's own isSection flag decides the view type. onBindViewHolder casts content
            // items to dataModel on that basis.
            if (SectionDataList.get(position).isSection()) {
                return SECTION_VIEW;
            } else {
                return CONTENT_VIEW;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            Context context = mContextWeakReference.get();
            // make sure context is not null, just in case.
            if (context == null) {
                // We can't do much without a context
                return;
            }

            if (getItemViewType(position) == SECTION_VIEW) {
                // adRequest stays null until consent handling calls showADS. Until then section
                // rows load no ad.
                if (adRequest != null) {
                    ((SectionViewHolder) holder).adView.loadAd(adRequest);
                }

            } else {
                MyViewHolder mh = (MyViewHolder) holder;

                dataModel obj= (dataModel) SectionDataList.get(position);
                Map<String,?> keys = favpref.getAll();
                mh.titleTextView.setText(obj.getCardName());
                mh.streamTextView.setText(obj.getStreamLink());

                String getRadioIcon = obj.getImageResourceId();

                // An icon containing "http" is loaded from the network. Anything else is treated
                // as a drawable name.
                if (getRadioIcon.contains("http")) {
                    Picasso.with(ma).load(getRadioIcon).error(R.mipmap.ic_launcher).into(mh.coverImageView);
                    mh.coverImageView.setTag(getRadioIcon);
                }else {
                    // "res/drawable/" and the file extension are stripped to get a resource name.
                    // replaceAll takes a regex, so "." matches any character. An unknown name
                    // gives id 0, and the launcher icon is loaded instead.
                    String cleanImageResource = getRadioIcon.replaceAll("res/drawable/", "");
                    cleanImageResource = cleanImageResource.replaceAll(".png", "");
                    cleanImageResource = cleanImageResource.replaceAll(".jpg", "");
                    int resID = ma.getResources().getIdentifier(cleanImageResource, "drawable", ma.getPackageName());
                    Picasso.with(ma).load(resID != 0 ? resID : R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(mh.coverImageView);
                    // The tag holds either the URL or the int resource id. Favourites and playback
                    // read it back as text through String.valueOf.
                    mh.coverImageView.setTag(resID);
                }
                // Favourites are keyed by station name, so two stations with the same name share
                // one heart state.
                if (keys.containsKey(String.valueOf(((dataModel) SectionDataList.get(position)).cardName))) {

                    mh.likeImageView.setTag(R.drawable.addfav_l);
                    mh.likeImageView.setImageResource(R.drawable.addfav_l);
                } else {
                    mh.likeImageView.setTag(R.drawable.addfav_w);
                    mh.likeImageView.setImageResource(R.drawable.addfav_w);
                }
                Newstationamepref = ma.getSharedPreferences("STATION_PREFS", MODE_PRIVATE);
                SharedPreferences.Editor itemID = Newstationamepref.edit();
                itemID.putString("itemID", String.valueOf(holder.getItemId()));
                itemID.apply();
            }
        }

        @Override
        public int getItemCount() {

            return SectionDataList.size();
        }

        public class SectionViewHolder extends RecyclerView.ViewHolder {
            TextView header;
            AdView adView;

            public SectionViewHolder(View itemView) {
                super(itemView);
                adView = itemView.findViewById(R.id.adView);
                sectionAdViews.add(adView);
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements SharedPreferences.OnSharedPreferenceChangeListener {
            final String added = ma.getResources().getString(R.string.addfavourite);
            final String removed = ma.getResources().getString(R.string.removefavourite);
            public TextView titleTextView, streamTextView;
            public ImageView coverImageView;
            public  ImageView likeImageView;

            public MyViewHolder(View view, Context context) {
                super(view);
                titleTextView = view.findViewById(R.id.titleTextView);
                streamTextView = view.findViewById(R.id.streamlink);
                coverImageView = view.findViewById(R.id.coverImageView);
                likeImageView = view.findViewById(R.id.likeImageView);
                titleTextView.setSelected(true);
                titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleTextView.setSingleLine(true);

                likeImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {


                        Map<String,?> keys = favpref.getAll();
                        String stationname = String.valueOf(titleTextView.getText());
                        String icon = String.valueOf(coverImageView.getTag());
                        String link = String.valueOf(streamTextView.getText());


                        // Toggle rule: an absent name is added, and a present name is removed.
                        // Both checks use the same snapshot taken before the edit, so exactly one
                        // branch runs per tap.
                        if (!keys.containsKey(stationname)) {

                            likeImageView.setTag(R.drawable.addfav_l);
                            likeImageView.setImageResource(R.drawable.addfav_l);

                            SharedPreferences.Editor addFavourite = favpref.edit();
                            // The stored value is name, link, then the icon written three times,
                            // joined by commas. Any reader splitting on commas depends on this
                            // order.
                            addFavourite.putString(stationname, stationname +","+ link +","+ icon+","+ icon+","+ icon);
                            addFavourite.commit();

                            Toast.makeText(ma, stationname + " " + added, Toast.LENGTH_SHORT).show();

                            test = false;
                        }
                        if (keys.containsKey(stationname)) {

                            likeImageView.setTag(R.drawable.addfav_w);
                            likeImageView.setImageResource(R.drawable.addfav_w);
                            favpref = getSharedPreferences(MyheartPref, Context.MODE_PRIVATE);
                            SharedPreferences.Editor removeFavourite = favpref.edit();
                            removeFavourite.remove(stationname);
                            removeFavourite.commit();

                            Toast.makeText(ma, stationname + " " + removed, Toast.LENGTH_SHORT).show();
                            test = true;
                        }
                    }
                });
                coverImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String stationname = String.valueOf(titleTextView.getText());
                        String icon = String.valueOf(coverImageView.getTag());
                        String link = String.valueOf(streamTextView.getText());
                        Newstationamepref = ma.getSharedPreferences("STATION_PREFS", MODE_PRIVATE);
                        SharedPreferences.Editor namePref = Newstationamepref.edit();
                        namePref.putString("radionames", stationname);
                        namePref.putString("radioicon", icon);
                        namePref.putString("streamlink", link);
                        namePref.apply();
                        // Every third cover tap shows the interstitial, if one exists, before
                        // playback starts.
                        AdsCounter++;
                        if (AdsCounter == 3) {
                            AdsCounter = 0;
                            if (mInterstitialAd != null) {
                                mInterstitialAd.show();
                            }
                        }

                        PlayStarter(link,stationname,icon);
                    }
                });
            }

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            }
        }
    }

    private static class GetDataJSON extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            return sh.makeServiceCall(url);
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            versionJson = result;
            if (versionJson != null) {
                try {
                    JSONObject jsonObj = new JSONObject(versionJson);
                    // Getting JSON Array node
                    versionInfo = jsonObj.getJSONArray(TAG_VERSION_INFO);

                    // Only the first object of the "version" array is read. An empty array throws
                    // JSONException, which is logged.
                    JSONObject c = versionInfo.getJSONObject(0);
                    String oldVersion = c.getString(TAG_OLD_VER);
                    String newVersion = c.getString(TAG_NEW_VER);
                    // Newstationamepref is set in onCreate before this task runs 6 s later.
                    SharedPreferences.Editor vers = Newstationamepref.edit();
                    vers.putString("vers", oldVersion);
                    vers.putString("newvers", newVersion);
                    vers.putString("country_code", c.optString("country_code"));
                    vers.apply();


                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());

                }
            } else {
                Log.e(TAG, "Couldn't get json from server.");

            }

        }

    }


    private class GetRadioStations extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);

        }
        @Override
        protected Void doInBackground(Void... arg0) {
            int i = 0;
            HttpHandler sh = new HttpHandler();
            SharedPreferences appData = getSharedPreferences("appData", Context.MODE_PRIVATE);
            SharedPreferences.Editor appDataEditor = appData.edit();

            // Making a request to url and getting response
            String url = "http://radio-catalog.example/radiodjs/stationurl/senegal.json";
            String jsonStr = sh.makeServiceCall(url);

            data = new ArrayList<dataModel>();

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    JSONArray ghana = jsonObj.getJSONArray("ghana");
                    // Each entry needs station_name, stream_link, pro_cover and date. A missing
                    // key aborts the rest of the list through the JSONException, but stations
                    // already parsed are kept.
                    for (i = 0; i < ghana.length(); i++) {
                        JSONObject c = ghana.getJSONObject(i);

                        dataModel station = new dataModel();
                        String stationName = c.getString("station_name");
                        String streamer = c.getString("stream_link");
                        String icon = c.getString("pro_cover");
                        station.setCardName(stationName);
                        station.setStreamLink(streamer);
                        station.setImageResourceId(icon);
                        String dateup = c.getString("date");
                        // Only a non-empty date overwrites "dateupdate", so the last dated station
                        // wins.
                        if (!dateup.equals("")) {
                            appDataEditor.putString("dateupdate", c.getString("date"));
                        }

                        appDataEditor.apply();
                        data.add(station);
                    }
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                }
            } else {
                Log.e(TAG, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // Integer division gives the number of ad slots after the first one. For example, 10
            // stations with nt = 3 gives adSlots = 3. Math.round has nothing to round here.
            int adSlots = Math.round(data.size()/nt);
            // This adds one multiple of nt per station: 3, 6, 9 and so on. nr and numList are
            // static, so a second load in the same process continues from the last nr and appends
            // after the old entries.
            for (int f = 0; f < data.size(); f++) {
                nr = nr+1;
                int adPosition = nt * nr;
                numList.add(adPosition);
            }


            // Ad sections go first and at the positions listed in numList
            for (int j = 0; j < data.size(); j++) {

                if (j == 0) {
                    dataModelXtra = new dataModelXtra();
                    dataModelXtra.setCardName("Ads Section");
                    SectionDataList.add(dataModelXtra);
                }
                     // Only the first adSlots entries of numList are checked, so no ad slot is added
                     // past data.size()/nt multiples.
                     for (int i = 0; i < adSlots; i++) {

                         if (j == numList.get(i)) {
                             dataModelXtra = new dataModelXtra();
                             dataModelXtra.setCardName("Ads Section");
                             SectionDataList.add(dataModelXtra);
                         }
                     }

                    dataModel stationCard = new dataModel();
                    stationCard.setCardName(data.get(j).cardName);

                    stationCard.setStreamLink(data.get(j).StreamLink);

                    stationCard.setImageResourceId(data.get(j).imageResourceId);
                    //Finally add Model in DataList
                    SectionDataList.add(stationCard);


            }
            MyRecyclerView = findViewById(R.id.cardView);

            adapter = new MyAdapter(SectionDataList, ma);

            MyRecyclerView.setHasFixedSize(true);
            final GridLayoutManager manager = new GridLayoutManager(ma, 3);

            final int spacing = ma.getResources().getDimensionPixelSize(R.dimen.recycler_spacing) / 2;

            MyRecyclerView.setPadding(spacing, spacing, spacing, spacing);
            MyRecyclerView.setClipToPadding(false);


            MyRecyclerView.setClipChildren(false);
            MyRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.set(spacing, spacing, spacing, spacing);
                }
            });
            // Section items fill all 3 grid columns so the ad row spans the full width. Station
            // cards take one column each.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (adapter.getItemViewType(position) == MyAdapter.SECTION_VIEW) {
                        return 3;
                    } else {
                        return 1;
                    }
                }
            });
            MyRecyclerView.setLayoutManager(manager);
            MyRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // With no stations and no sections, the adapter is never attached and the grid stays
            // empty.
            if (SectionDataList.size() > 0) {
                MyRecyclerView.setAdapter(adapter);
            }
        }

    }

    private Runnable runsong;
    private TrackSelectionHelper trackSelectionHelper;

    @Override
    public void onBackPressed() {
        handler.removeCallbacks(runnable);
        uiHandler.removeCallbacks(uirunnable);
        if (isOnline()) {
            stopService(new Intent(getBaseContext(), Xtramedia.class));
            releasePlayer();
        }
        finish();

    }

@Override
    protected void onDestroy() {
        if (madView != null) {
            madView.destroy();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (uiCountDown != null) {
            uiCountDown.cancel();
        }
        for (AdView adView : sectionAdViews) {
            adView.destroy();
        }
        stopService(new Intent(getBaseContext(), Xtramedia.class));
        titleHandler.removeCallbacks(runsong);
        handler.removeCallbacks(runnable);

        uiHandler.removeCallbacks(uirunnable);

        cleanUp();
        finish();
        releasePlayer();
        super.onDestroy();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        // Item id 3 is the exit entry handled in onOptionsItemSelected.
        menu.add(Menu.NONE, 3, 3, menuIconWithText(getResources().getDrawable(android.R.drawable.ic_lock_power_off),
                getResources().getString(R.string.action_exit)));
        return true;
    }

    private CharSequence menuIconWithText(Drawable r, String title) {

        r.setBounds(0, 0, r.getIntrinsicWidth(), r.getIntrinsicHeight());
        // Five leading spaces give the icon a character to cover. The ImageSpan replaces the first
        // one and the rest pad the title.
        SpannableString sb = new SpannableString("     " + title);
        ImageSpan imageSpan = new ImageSpan(r, ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_share) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
            return true;
        }
        // Exit runs the same path as Back: callbacks are removed, the service stops and the player
        // is released.
        if (id == 3) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void share(View view) {
        String subjectText = getResources().getString(R.string.app_name);
        String titleText = getResources().getString(R.string.share_body);
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // Plain format text
        emailIntent.setType("text/plain");
        String shareBody = "https://play.google.com/store/apps/details?id=" + APP_PNAME + "&hl=en_GB";
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, titleText + "\n" + subjectText + "\n" + shareBody);
        startActivity(Intent.createChooser(emailIntent, "Share via"));

    }

    public void change(View view) {
        final WindowManager.LayoutParams lp;
        ImageView imageButton = findViewById(R.id.screenon);
        String screenSetting = prefscreen.getString("screen", "on");

        if (switchIcon && screenSetting.equals("on")) {
            lp = getWindow().getAttributes();
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            SharedPreferences.Editor screen = prefscreen.edit();
            screen.putString("screen", "off");
            screen.commit();
            Toast.makeText(ma, "Screen off", Toast.LENGTH_SHORT).show();
            switchIcon = false;

            imageButton.setImageResource(R.drawable.screenoff);
        } else {
            lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            lp.screenBrightness = 1;
            getWindow().addFlags(lp.flags);
            SharedPreferences.Editor screen = prefscreen.edit();
            screen.putString("screen", "on");
            screen.commit();
            Toast.makeText(ma, "Screen on", Toast.LENGTH_SHORT).show();
            switchIcon = true;
            imageButton.setImageResource(R.drawable.screenon);

        }

    }

    public void RateApp(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));

    }

    @Override
    public void onPause() {
        super.onPause();
        ImageView playpause = ma.findViewById(R.id.playbt);
        // On API 17 and above, leaving the screen keeps the stream playing instead of pausing it.
        if (Util.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (player != null) {
                player.setPlayWhenReady(true);
                playpause.setImageResource(R.drawable.new_player);
            } else {

                releasePlayer();
            }

        }
        if (madView != null) {
            madView.pause();
        }
        for (AdView adView : sectionAdViews) {
            adView.pause();
        }
    }



    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (player != null) {
                player.setPlayWhenReady(true);
            } else {

                releasePlayer();
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    protected void onResume() {
        if (madView != null) {
            madView.resume();
        }
        for (AdView adView : sectionAdViews) {
            adView.resume();
        }
        ImageView playpause = ma.findViewById(R.id.playbt);
        if (player != null) {
            player.setPlayWhenReady(true);
            playpause.setImageResource(R.drawable.stop_play);
        }

        super.onResume();

    }

    private void releasePlayer() {
        if (player != null) {
            // The play-when-ready state is saved so a later new player starts the same way.
            shouldAutoPlay = player.getPlayWhenReady();
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
        }
    }

    @Override
    public void preparePlayback() {
    }

    public void ApplySettings() {
    }

    public void sleepTimer() {
       String set = ma.getResources().getString(R.string.set);
       String cancel = ma.getResources().getString(R.string.cancel);
        LayoutInflater inflater = LayoutInflater.from(ma);
        View subView = inflater.inflate(R.layout.customdailogcheckbox, null);

        AlertDialog.Builder timerDialog = new AlertDialog.Builder(ma);
        timerDialog.setView(subView);

        timerDialog.setPositiveButton(set, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                Newstationamepref = ma.getSharedPreferences("STATION_PREFS", Context.MODE_PRIVATE);
                String str = Newstationamepref.getString("alarmtime", "");
                // The choice made with the checkboxes was saved to "alarmtime" and is read back
                // here.
                checkTime(str);
                alarmImage.setImageResource(R.drawable.alarm_red);
            }
        });

        timerDialog.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // if this button is clicked, just close
                // the dialog box and do nothing
                dialog.cancel();

            }
        });

        timerDialog.show();
    }


    public void startAlarm(View view) {
        SharedPreferences wifiOnOff = ma.getSharedPreferences("WIFI_ON_OFF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = wifiOnOff.edit();
        Newstationamepref = ma.getSharedPreferences("STATION_PREFS", MODE_PRIVATE);
        RadioName = Newstationamepref.getString("radionames", "");
        // This toggles the timer. A tap while a timer runs cancels it, restores the station name
        // and resets the Wi-Fi choice to "light". Otherwise the selection dialog opens.
        if (isCountdownRunning && dothis) {
            stationDisplayName.setText(RadioName);

            alarmImage.setImageResource(R.drawable.alarm_white);

            countDownTimer.cancel();
            editor.putString("wifi_state", "light");
            editor.commit();
            dothis = false;
        } else {
            sleepTimer();
            dothis = true;
        }
    }

    public void onCheckboxClicked(View view) {
        fivecheckbox = findViewById(R.id.fivecheckbox);
        tencheckbox = findViewById(R.id.tencheckbox);
        fifteencheckbox = findViewById(R.id.fifteencheckbox);
        thirtycheckbox = findViewById(R.id.thirtycheckbox);
        sixtycheckbox = findViewById(R.id.sixtycheckbox);
        Newstationamepref = ma.getSharedPreferences("STATION_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor ctime = Newstationamepref.edit();
        boolean checked = ((CheckBox) view).isChecked();
        SharedPreferences wifiOnOff = ma.getSharedPreferences("WIFI_ON_OFF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = wifiOnOff.edit();
        switch (view.getId()) {
            case R.id.fivecheckbox:
                // Unchecking a box keeps the previous timeId, so the last checked duration stays
                // stored.
                if (checked) {
                    timeId = "5";
                }
                ctime.putString("alarmtime", timeId);
                ctime.commit();
                break;
            case R.id.tencheckbox:
                if (checked) {
                    timeId = "10";
                }
                ctime.putString("alarmtime", timeId);
                ctime.commit();
                break;
            case R.id.fifteencheckbox:
                if (checked) {
                    timeId = "15";
                }
                ctime.putString("alarmtime", timeId);
                ctime.commit();
                break;
            case R.id.thirtycheckbox:
                if (checked) {
                    timeId = "30";
                }
                ctime.putString("alarmtime", timeId);
                ctime.commit();
                break;
            case R.id.sixtycheckbox:
                if (checked) {
                    timeId = "60";
                }
                ctime.putString("alarmtime", timeId);
                ctime.commit();
                break;
            case R.id.wificheckbox:
                // "off" means Wi-Fi is turned off when the sleep timer finishes, and "light"
                // leaves it alone.
                if (checked) {
                    editor.putString("wifi_state", "off");
                }
                editor.commit();
                if (!checked) {
                    editor.putString("wifi_state", "light");
                    editor.commit();
                }

                break;
        }
    }

    /**
     * The stored minute choice maps to milliseconds: "5" is 300000, "10" is 600000, "15" is
     * 900000, "30" is 1800000 and "60" is 3600000. Any other string, including "", starts no
     * timer.
     */
    public void checkTime(String str) {

        if (str.equals("5")) {
            startTime = 300000;
            // A running timer is cancelled before a new one replaces it. Otherwise both would tick
            // and both would reach onFinish.
            if (isCountdownRunning) {
                countDownTimer.cancel();
            }
            countDownTimer = new tickTack(startTime, interval);
            countDownTimer.start();

        }
        if (str.equals("10")) {
            startTime = 600000;
            if (isCountdownRunning) {
                countDownTimer.cancel();
            }
            countDownTimer = new tickTack(startTime, interval);
            countDownTimer.start();
        }
        if (str.equals("15")) {
            startTime = 900000;
            if (isCountdownRunning) {
                countDownTimer.cancel();
            }
            countDownTimer = new tickTack(startTime, interval);
            countDownTimer.start();
        }
        if (str.equals("30")) {
            startTime = 1800000;
            if (isCountdownRunning) {
                countDownTimer.cancel();
            }
            countDownTimer = new tickTack(startTime, interval);
            countDownTimer.start();
        }
        if (str.equals("60")) {
            startTime = 3600000;
            if (isCountdownRunning) {
                countDownTimer.cancel();
            }
            countDownTimer = new tickTack(startTime, interval);
            countDownTimer.start();
        }
    }


    public void playSwitchDevice(View view) {


        Newstationamepref = ma.getSharedPreferences("STATION_PREFS", MODE_PRIVATE);
        RadioName = Newstationamepref.getString("radionames", "");

        RadioIcon = Newstationamepref.getString("radioicon", "");
        streamlink = Newstationamepref.getString("streamlink", "");
        ImageView playpause = ma.findViewById(R.id.playbt);
        if (isOnline()) {
            // With no player, a new one is built only if a station was stored earlier.
            if (player == null && !RadioName.equals("")) {
                PlayStarter(streamlink,RadioName,RadioIcon);
            } else {
                // This toggle relies on isPlayingIcon matching the actual player state. It starts
                // true after a new player is built.
                if (player != null && isPlayingIcon) {

                    player.setPlayWhenReady(false);
                    playpause.setImageResource(R.drawable.new_player);
                    isPlayingIcon = false;
                } else if (!isPlayingIcon) {
                    player.setPlayWhenReady(true);
                    playpause.setImageResource(R.drawable.stop_play);
                    isPlayingIcon = true;
                }

            }
        }
    }


    private class PlayerEventListener implements Player.EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {


            Newstationamepref = ma.getSharedPreferences("STATION_PREFS", MODE_PRIVATE);
            RadioName = Newstationamepref.getString("radionames", "");
            String genre = Newstationamepref.getString("genre", "");
            String songTitle = Newstationamepref.getString("songtitle", "");
            ma.getResources().getString(R.string.loading);
            ma.getResources().getString(R.string.station_off);
            ImageView playpause = ma.findViewById(R.id.playbt);

            // At STATE_READY the genre, or the station name when no genre is known, goes to the
            // bitrate line, and the stored song title or "???" goes to the station line.
            if (playbackState == Player.STATE_READY) {
                if (genre.equals("null") || genre.equals("")) {
                    bitrate.setText(RadioName);
                } else {
                    bitrate.setText(genre);
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                playpause.setImageResource(R.drawable.stop_play);
                sname.setText(RadioName);
                if (songTitle.equals("") || songTitle.equals("null")) {
                    sname.setText("???");
                } else {
                    sname.setText(songTitle);
                }
                startService(new Intent(getBaseContext(), Xtramedia.class));
                shouldAutoPlay = true;
            }
            if (playbackState == Player.STATE_ENDED) {
                playpause.setImageResource(R.drawable.stop_play);
            }
            if (playbackState == Player.STATE_IDLE) {
                playpause.setImageResource(R.drawable.stop_play);
            }

        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
        }
    }

    private class tickTack extends CountDownTimer {
        WifiManager wifiManager = (WifiManager) ma.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        SharedPreferences wifiOnOff = ma.getSharedPreferences("WIFI_ON_OFF", Context.MODE_PRIVATE);

        public tickTack(long startTime, long interval) {
            super(startTime, interval);
            isCountdownRunning = true;
        }

        @Override
        public void onFinish() {
            isCountdownRunning = false;

            String wifi = wifiOnOff.getString("wifi_state", "");
            if (isOnline()) {
                Newstationamepref = getApplicationContext().getSharedPreferences("STATION_PREFS", Context.MODE_PRIVATE);
                RadioName = Newstationamepref.getString("radionames", "");
                RadioIcon = Newstationamepref.getString("radioicon", "");
                streamlink = Newstationamepref.getString("streamlink", "");
                SharedPreferences.Editor getID = Newstationamepref.edit();

                getID.putString("radionames", RadioName);
                getID.putString("radioicon", RadioIcon);
                getID.putString("streamlink", streamlink);
                getID.commit();
            }
            // Disabling Wi-Fi happens only when the user ticked the Wi-Fi box.
            if (wifi.equals("off")) {
                wifiManager.setWifiEnabled(false);
            }
            cleanUp();
            finish();
            stopService(new Intent(getBaseContext(), Xtramedia.class));
            releasePlayer();
            cleanUp();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            maxTime = 5000;
            curTime = System.currentTimeMillis();
            currentTime = curTime;
            // Milliseconds become whole seconds and are shown as hh:mm:ss. For example, 3599000 ms
            // is 3599 s, which shows as 00:59:59.
            long time = millisUntilFinished / 1000;
            currentTime = System.currentTimeMillis();
            stationDisplayName.setText(String.format("%02d:%02d:%02d",
                    time / 60 / 60,
                    (time / 60) % 60,
                    time % 60
            ));

        }
    }

    private class UitickTack extends CountDownTimer {

        public UitickTack(long startTime, long interval) {
            super(startTime, interval);
            isUicountDown = true;
        }

        @Override
        public void onFinish() {
            swipe.setVisibility(View.INVISIBLE);
             isUicountDown = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * The current station fields are rewritten to the same prefs with commit, so they are on disk
     * before the process may end.
     */
    private void cleanUp() {
        stopService(new Intent(getBaseContext(), Xtramedia.class));

        finish();
        if (isOnline()) {
            if (mInterstitialAd != null) {
                mInterstitialAd.setAdListener(null);
            }
        }
        Newstationamepref = ma.getSharedPreferences("STATION_PREFS", Context.MODE_PRIVATE);
        RadioName = Newstationamepref.getString("radionames", "");
        RadioIcon = Newstationamepref.getString("radioicon", "");
        streamlink = Newstationamepref.getString("streamlink", "");
        SharedPreferences.Editor getID = Newstationamepref.edit();

        getID.putString("radionames", RadioName);
        getID.putString("radioicon", RadioIcon);
        getID.putString("streamlink", streamlink);
        getID.commit();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request answers with empty arrays.
        if (permissions.length == 0) {
            return;
        }
        String granted = ma.getResources().getString(R.string.granted);
        String denied = ma.getResources().getString(R.string.denied);
        // Only the first requested permission is checked. On the first grant (counter 0) the
        // activity restarts and the counter is raised, so later grants only show the toast.
        if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            count = checkIfGranted.getInt("if_granted", count);
            if (count == 0) {
                finish();
                startActivity(getIntent());
                checkIfGranted.edit().putInt("if_granted", checkIfGranted.getInt("if_granted", count) + 1).commit();
            }
            Toast.makeText(this, granted, Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(this, denied, Toast.LENGTH_SHORT).show();
        }
    }

    protected void makeRequest() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.RECORD_AUDIO},
                RECORD_AUDIO);
    }

    public static NotificationManager getNotificationManager() {
        return (NotificationManager) ma.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ConsentForm form;

    public void resetConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);

        consentInformation.reset();
    }

    public void checkConsent() {
        madView = findViewById(R.id.adView);
       String app_id = getResources().getString(R.string.app_id);

        final ConsentInformation consentInformation = ConsentInformation.getInstance(ma);
        consentInformation.requestConsentInfoUpdate(new String[]{app_id}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                Log.d("ok", consentInformation.toString());
                boolean inEEA = ConsentInformation.getInstance(getApplicationContext()).isRequestLocationInEeaOrUnknown();
                // Inside the EEA, or when the location is unknown, an UNKNOWN status shows the
                // consent form first. Personalized or non-personalized consent loads ads directly.
                // Outside the EEA, ads load at once.
                if (inEEA) {


                    if (consentStatus.equals(ConsentStatus.UNKNOWN)) {
                        showConsentForm();
                    }


                    if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                        showADS();
                    } else if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
                        nonPersonalizedAds = true;
                        showADS();
                    }
                } else {

                    showADS();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });
    }

    public void showConsentForm() {
        URL privacyUrl;
        try {
            privacyUrl = new URL("https://privacy-policy.example/radios");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            privacyUrl = null;
        }
        ConsentForm.Builder builder = new ConsentForm.Builder(ma,privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.

                        if (ConsentInformation.getInstance(ma).getConsentStatus().equals(ConsentStatus.PERSONALIZED)) {
                            nonPersonalizedAds = false;
                            showADS();

                        } else {
                            nonPersonalizedAds = true;
                            showADS();
                        }

                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption();

        form = builder.build();
        form.load();
    }

    public void showADS() {
        // A non-personalized choice adds the npa extra to both requests.
        if (nonPersonalizedAds) {
            Bundle extras = new Bundle();
            // "npa" = "1" asks AdMob for non-personalized ads.
            extras.putString("npa", "1");
            request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            request = new AdRequest.Builder().build();
            adRequest = new AdRequest.Builder().build();
        }

        String interstitialUnitId = ma.getResources().getString(R.string.interstitialads);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(interstitialUnitId);
        mInterstitialAd.loadAd(request);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // After a close, the next interstitial is requested with the same consent choice.
                mInterstitialAd.loadAd(request);
                ImageView playpause = ma.findViewById(R.id.playbt);
                if (player != null) {
                    playpause.setImageResource(R.drawable.stop_play);
                }
            }
        });

    }
}
