/*
 * Lets the user reorder the units of one converter and switch them on or off. onCreate needs a
 * Converter in the intent extra "objConverter", and without it the screen shows an error toast and
 * closes. The converter's type chooses which units ConverterDatabase loads and what state the
 * enable-all switch starts in, and it is the key under which the switch saves its state. The
 * adapter reports drag starts back through onStartDrag, which hands them to an ItemTouchHelper
 * built over that same adapter. A banner ad is loaded last, with the provider, size and retries
 * taken from AppPreferences.
 */
package com.fendaria.unitconverter;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendaria.unitconverter.adapter.UnitReorderAdapter;
import com.fendaria.unitconverter.database.ConverterDatabase;
import com.fendaria.unitconverter.model.Converter;
import com.fendaria.unitconverter.model.UnitItem;
import com.fendaria.unitconverter.utility.AnalyticsHelper;
import com.fendaria.unitconverter.utility.AppPreferences;
import com.fendaria.unitconverter.utility.AppUtils;
import com.fendaria.unitconverter.utility.ItemClickListener;
import com.fendaria.unitconverter.utility.ItemTouchCallback;
import com.fendaria.unitconverter.utility.NetworkChecker;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

/**
 * Passes itself to UnitReorderAdapter as the ItemClickListener, so drags started in the list come
 * back into onStartDrag.
 */
public class UnitReorderActivity extends AppCompatActivity implements ItemClickListener, View.OnClickListener {

    Toolbar toolbar;
    ImageView backButton;
    ImageView shareButton;
    ImageView settingsButton;
    TextView titleView;
    SwitchCompat enableAllSwitch;
    LinearLayout enableAllLayout;
    RecyclerView itemsRecycler;

    RelativeLayout adMobLayout;
    LinearLayout fbBannerLayout;
    com.facebook.ads.AdView fbAdView;

    /**
     * Reads and writes the per-type unit status, and reports whether the remove-ads purchase is
     * valid.
     */
    ConverterDatabase settingsManager;
    /**
     * Supplies the banner on/off value, the provider choice and the smart and failure attempt
     * counts that loadBannerAd compares against.
     */
    AppPreferences adConfig;
    NetworkChecker connectivityChecker;

    Converter converter;
    /**
     * Starts empty and is replaced by the database result in onCreate. The switch listener updates
     * the status of each entry here before it notifies the adapter.
     */
    ArrayList<UnitItem> units = new ArrayList<>();
    UnitReorderAdapter adapter;
    /**
     * Created only when at least one unit was loaded, which is the same condition under which the
     * adapter is created.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * Kept in a field so syncEnableAllSwitch can detach it and then attach the same instance
     * again.
     */
    CompoundButton.OnCheckedChangeListener checkedListener;

    private AnalyticsHelper analytics;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivNavBack) {
            finish();
        }
    }

    private void bindClickListeners() {
        // Only the back button is registered, so onClick only has to handle ivNavBack.
        backButton.setOnClickListener(this);
    }

    /**
     * From Lollipop on, onCreate makes the status bar translucent, so the toolbar is drawn under
     * it and is pushed down by the status bar height. In multi-window mode (Android N and later)
     * the padding is set to zero. onMultiWindowModeChanged calls this again so the padding follows
     * mode changes.
     */
    private void applyStatusBarPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (toolbar != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (isInMultiWindowMode()) {
                        toolbar.setPadding(0, 0, 0, 0);
                    } else {
                        toolbar.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
                    }
                } else {
                    toolbar.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
                }
            }
        }
    }

    /**
     * Has to run after setContentView, otherwise every lookup returns null.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.ivNavBack);
        shareButton = findViewById(R.id.ivShare);
        settingsButton = findViewById(R.id.ivSettings);
        titleView = findViewById(R.id.tvTitle);
        enableAllSwitch = findViewById(R.id.switchEnableAll);
        enableAllLayout = findViewById(R.id.layoutEnableAll);
        itemsRecycler = findViewById(R.id.rvItems);

        adMobLayout = findViewById(R.id.layoutBannerAdMob);
        fbBannerLayout = findViewById(R.id.layoutBannerFB);
    }

    /**
     * The attempt number is 1-based. Both banner layouts stay hidden when ads were
     * removed by purchase, when there is no connection, when banners are switched off, or when the
     * provider is neither 1 nor 2. With 2 smart attempts and a maximum of 3, attempts 1 and 2 are
     * smart banners, attempt 3 is a standard banner, and nothing is retried after attempt 3.
     */
    private void loadBannerAd(final int attempt) {
        if (!settingsManager.isSkuValid("atoz.iap.remove_ads")) {
            if (connectivityChecker.isNetworkConnected()) {
                if (adConfig.getBannerAdManageCnv() == 1) {
                    if (adConfig.getBannerTypeManageCnv() == 1) {
                        adMobLayout.setVisibility(View.VISIBLE);

                        // A new AdView is built on every attempt, so each retry gets its own size
                        // and listener. It is handed to centerAdView with adMobLayout before the
                        // request is sent.
                        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
                        // The first attempts use a smart banner, later ones a standard banner
                        if (attempt <= adConfig.getAdCountBannerAMTrySmart()) {
                            adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                        } else {
                            adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                        }
                        adView.setAdUnitId(getString(R.string.ad_id_banner_am_manage_cnv));
                        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                // A retry calls this method again, which makes the layout visible
                                // once more at the start of the next attempt.
                                adMobLayout.setVisibility(View.GONE);
                                // Retry until the configured number of attempts is reached
                                if (attempt < adConfig.getAdCountBannerAMTryFailure()) {
                                    loadBannerAd(attempt + 1);
                                }
                            }
                        });
                        AppUtils.centerAdView(adMobLayout, adView);
                        adView.loadAd(new AdRequest.Builder().build());
                    } else if (adConfig.getBannerTypeManageCnv() == 2) {
                        // The Facebook banner is added to its layout before it loads, and the
                        // layout's visibility is left to the listener: shown on load, hidden on
                        // error. Unlike the AdMob path, this path has no retry.
                        fbAdView = new com.facebook.ads.AdView(this, getString(R.string.ad_id_banner_fb_manage_cnv), AdSize.BANNER_HEIGHT_50);
                        fbBannerLayout.addView(fbAdView);
                        AdListener adListener = new AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                fbBannerLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                fbBannerLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        };
                        fbAdView.loadAd(fbAdView.buildLoadAdConfig().withAdListener(adListener).build());
                    } else {
                        adMobLayout.setVisibility(View.GONE);
                        fbBannerLayout.setVisibility(View.GONE);
                    }
                } else {
                    adMobLayout.setVisibility(View.GONE);
                    fbBannerLayout.setVisibility(View.GONE);
                }
            } else {
                adMobLayout.setVisibility(View.GONE);
                fbBannerLayout.setVisibility(View.GONE);
            }
        } else {
            adMobLayout.setVisibility(View.GONE);
            fbBannerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent flag is set before super.onCreate and setContentView so the window
        // starts with it. applyStatusBarPadding makes room for the status bar that now overlaps
        // the toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cnv_reorder);
        // The initialization callback does nothing, and the banner request is only made at the end
        // of onCreate.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        analytics = new AnalyticsHelper(this);
        settingsManager = new ConverterDatabase(this);
        adConfig = new AppPreferences(this);
        connectivityChecker = new NetworkChecker(this);
        bindViews();
        bindClickListeners();
        applyStatusBarPadding();

        //Hide some views
        shareButton.setVisibility(View.GONE);
        settingsButton.setVisibility(View.GONE);

        //Set visible for current view
        enableAllLayout.setVisibility(View.VISIBLE);

        // A missing intent and a missing extra both end the activity. The return stops onCreate
        // before the null converter is used below.
        if (getIntent() != null) {
            if (getIntent().hasExtra("objConverter")) {
                converter = getIntent().getParcelableExtra("objConverter");
            } else {
                Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        } else {
            Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The switch gets its state before its listener is attached further down, so this initial
        // state is not written back to the database.
        if (settingsManager.areAllUnitsEnabled(converter.getType())) {
            enableAllSwitch.setChecked(true);
        } else {
            enableAllSwitch.setChecked(false);
        }

        titleView.setText(converter.getTitle());

        itemsRecycler.setLayoutManager(new LinearLayoutManager(this));
        // An empty result leaves adapter and itemTouchHelper null, and the switch listener checks
        // the adapter for that case.
        units = settingsManager.getUnits(converter.getType(), true);
        if (units.size() > 0) {
            adapter = new UnitReorderAdapter(this, converter.getType(), units, this);
            itemsRecycler.setAdapter(adapter);
            ItemTouchCallback callback = new ItemTouchCallback(adapter);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(itemsRecycler);
        }

        checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                //Save the state and apply it to all units
                settingsManager.setUnitTableStatus(converter.getType(), b);
                for (int i = 0; i < units.size(); i++) {
                    // The switch state is copied onto every loaded unit as status 1 for enabled
                    // and 0 for disabled.
                    units.get(i).setStatus(b ? 1 : 0);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // RESULT_OK tells the calling screen that unit states changed, and it is set again
                // on each toggle.
                setResult(RESULT_OK);
            }
        };
        enableAllSwitch.setOnCheckedChangeListener(checkedListener);

        // The first banner attempt is number 1, matching the 1-based attempt counting in
        // loadBannerAd.
        loadBannerAd(1);
    }

    /**
     * Re-reads the stored all-enabled state with the listener detached. Otherwise setChecked would
     * fire it, save the state again and overwrite every unit's status.
     */
    public void syncEnableAllSwitch() {
        enableAllSwitch.setOnCheckedChangeListener(null);
        if (settingsManager.areAllUnitsEnabled(converter.getType())) {
            enableAllSwitch.setChecked(true);
        } else {
            enableAllSwitch.setChecked(false);
        }
        enableAllSwitch.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    protected void onDestroy() {
        // Only the Facebook banner view is kept in a field, so it is the only ad view destroyed
        // here. fbAdView stays null unless that provider was chosen.
        if (fbAdView != null) {
            fbAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Logs the mode change with this screen's label, then recomputes the toolbar padding for
        // the new mode.
        analytics.logEvent("Multi Window Mode", isInMultiWindowMode ? "Entered" : "Left", "Manage Units");
        applyStatusBarPadding();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder, String itemName) {
        // The adapter that reports drags is created together with itemTouchHelper in onCreate, so
        // the helper is set up before drags can come from it. The item name is only used for the
        // analytics event.
        itemTouchHelper.startDrag(holder);
        analytics.logEvent("Manage Converter", "item_name", itemName);
    }

}
