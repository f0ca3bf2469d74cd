/*
 * Hosts the home screen: it builds its helpers, shows the stored converters in a one-page pager,
 * may show a one-time search tutorial, and handles a message or SQL text that arrives in the
 * launch intent or later through a local broadcast. A remote ad configuration is fetched only when
 * the stored sync time plus the sync interval has passed and a network is present. Its values go
 * into AppPreferences, which loadBannerAd and AppUpdater read. The search icon opens a filterable
 * expandable list dialog and the settings icon opens SettingsActivity. Any activity that returns a
 * result makes the pager reload from the database.
 */
package com.fendaria.unitconverter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import botX.mod.p.ProtectionHelper;

import com.fendaria.unitconverter.database.ConverterDatabase;
import com.fendaria.unitconverter.adapter.ConverterExpandableAdapter;
import com.fendaria.unitconverter.model.Converter;
import com.fendaria.unitconverter.service.ConverterApi;
import com.fendaria.unitconverter.utility.AppLogger;
import com.fendaria.unitconverter.utility.AppPreferences;
import com.fendaria.unitconverter.utility.AppUpdater;
import com.fendaria.unitconverter.utility.AppUtils;
import com.fendaria.unitconverter.utility.AnalyticsHelper;
import com.fendaria.unitconverter.utility.NetworkChecker;
import com.fendaria.unitconverter.utility.ThemeResolver;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    ImageView searchIcon;
    ImageView settingsIcon;
    TextView noItemText;
    ViewPager viewPager;

    /**
     * Holds the Google banner when the home banner type is 1, while bannerFbContainer holds the
     * Facebook banner when it is 2.
     */
    RelativeLayout bannerAmContainer;
    LinearLayout bannerFbContainer;
    /**
     * Kept as a field so onDestroy can destroy the Facebook banner created by loadBannerAd.
     */
    AdView fbAdView;

    ConverterDatabase converterRepository;
    private AnalyticsHelper analytics;
    AppPreferences preferences;
    NetworkChecker connectionChecker;

    ConverterExpandableAdapter converterAdapter;
    ConverterPagerAdapter pagerAdapter;
    /**
     * Replaced each time showSearchDialog runs, and kept so dismissSearchDialog can close it from
     * outside this class.
     */
    Dialog searchDialog;

    /**
     * Receives onResume and onDestroy forwarded from this activity's own lifecycle methods.
     */
    private AppUpdater appUpdater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ProtectionHelper.init(this);
        // Support for TRANSLUCENT status bar on above Lollipop[API 21] devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Set before super.onCreate and setContentView so the window draws under the status
            // bar, and applyStatusBarPadding later pushes the toolbar down to make up for it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The completion listener is empty, so the banner request at the end of onCreate does not
        // wait for initialization to finish.
        MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
            }
        });

        analytics = new AnalyticsHelper(this);
        converterRepository = new ConverterDatabase(this);
        preferences = new AppPreferences(this);
        connectionChecker = new NetworkChecker(this);

        // The stored update type is passed through ThemeResolver.nullToZero to the updater, and
        // onActivityResult checks the same stored value against 1.
        appUpdater = new AppUpdater(this, ThemeResolver.nullToZero(preferences.getUpdateType()));

        // Must run first, because the click listeners, the padding, the pager and the tutorial all
        // use the views it assigns.
        findViews();
        setClickListeners();
        applyStatusBarPadding();
        loadConverterPages();


        // On API 24 and later the tutorial is skipped in multi-window mode, while older devices
        // always get it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!isInMultiWindowMode())
                showTutorial();
        } else
            showTutorial();

        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to messageReceiver, and onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(this, messageReceiver, new
                IntentFilter("displayMessage"), ContextCompat.RECEIVER_NOT_EXPORTED);

        try {
            Intent intent = getIntent();
            // Extras are acted on only while the msgReceived flag is set. The dialog clears the
            // flag when dismissed and the SQL branch clears it right after the query, so the same
            // extras are then ignored until the flag is set again.
            if ((null != intent.getExtras()) && preferences.isMsgReceived()) {
                if (intent.hasExtra("message")) {
                    showMessageDialog(intent.getStringExtra("message"));
                }

                if (intent.hasExtra("sqlQuery")) {
                    String query = intent.getStringExtra("sqlQuery");
                    converterRepository.executeSql(query);
                    preferences.setMsgReceived(false);
                }
            }

        } catch (Exception exception) {
            // A failure here is only printed, so onCreate still goes on to the ad config check and
            // the banner.
            exception.printStackTrace();
        }

        // Example: last sync at time T with a sync interval of 3 days means a refetch once the
        // clock passes T + 3 × 86,400,000 ms. With an interval of 0, any launch after the last
        // sync refetches.
        if (((preferences.getAdConfigSyncMillis() + preferences.getAdConfigSyncDays() * DateUtils.DAY_IN_MILLIS) < System.currentTimeMillis()) &&
                connectionChecker.isNetworkConnected()) {
            fetchAdConfig();
        }

        // Attempt 1 starts the banner chain. The config fetch above is asynchronous, so this load
        // still uses the previously stored values.
        loadBannerAd(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        appUpdater.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every returning activity, including SettingsActivity (request 101), so the
        // pager shows whatever the database now holds.
        loadConverterPages();

        // For request 777, a result other than RESULT_OK shows a toast. If the stored update type
        // is 1, finishAffinity then closes every activity in the task.
        if (requestCode == 777) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(this, "Update failed", Toast.LENGTH_LONG).show();

                if (preferences.getUpdateType() == 1)
                    finishAffinity();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();

        if (viewID == R.id.ivSearch) {
            analytics.logEvent("search", "search_term", "Home Search");
            showSearchDialog();
        } else if (viewID == R.id.ivSettings) {
            Intent open_settings = new Intent(this, SettingsActivity.class);
            // Started for a result so that onActivityResult reloads the converter pages when the
            // user comes back.
            startActivityForResult(open_settings, 101);
        }
    }

    @Override
    protected void onDestroy() {
        // Both cleanup steps share one try, so an exception is only logged and super.onDestroy and
        // appUpdater.onDestroy still run.
        try {
            if (null != fbAdView) {
                fbAdView.destroy();
            }

            unregisterReceiver(messageReceiver);

        } catch (Exception exception) {
            AppLogger.logDebug("Error in onDestroyed: " + exception.getMessage());
        }

        super.onDestroy();
        appUpdater.onDestroy();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        // The padding is recalculated because applyStatusBarPadding uses zero top padding while in
        // multi-window mode.
        analytics.logEvent("Multi Window Mode", isInMultiWindowMode ? "Entered" : "Left", "Home");
        applyStatusBarPadding();
    }

    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        searchIcon = findViewById(R.id.ivSearch);
        settingsIcon = findViewById(R.id.ivSettings);
        noItemText = findViewById(R.id.tvNoItem);
        viewPager = findViewById(R.id.viewPager);
        bannerAmContainer = findViewById(R.id.layoutBannerAdMob);
        bannerFbContainer = findViewById(R.id.layoutBannerFB);
    }

    private void setClickListeners() {
        searchIcon.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);
    }

    /**
     * Needed because the status bar is translucent. On API 21 and later the toolbar gets top
     * padding equal to the status bar height, except on API 24 and later in multi-window mode,
     * where it gets none. Below API 21 nothing changes.
     */
    private void applyStatusBarPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && toolbar != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (isInMultiWindowMode())
                    toolbar.setPadding(0, 0, 0, 0);
                else
                    toolbar.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
            } else
                toolbar.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);

        }
    }

    /**
     * Sends the device and app details as query parameters and enqueues the call asynchronously.
     * The response only updates AppPreferences, so the screen picks up new banner settings on the
     * next loadBannerAd call, not now.
     */
    private void fetchAdConfig() {
        Map<String, String> params = new HashMap<>();
        params.put("apiKey", "YOUR_API_KEY");
        params.put("deviceType", "Android");
        params.put("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("internalVersion", "13");
        params.put("version", AppUtils.getAppVersionName(this));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppUtils.serviceUrl("http://www.unitsapp.example/webservice/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ConverterApi api = retrofit.create(ConverterApi.class);
        Call<JsonElement> jsonCall = api.getAdsConfig(params);
        jsonCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    JsonElement jsonElement = response.body();

                    // Retrofit returns a null body for an unsuccessful HTTP response. Then nothing
                    // is stored and the sync time stays old, so the next launch tries again.
                    if (null != jsonElement) {
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        // A missing "res" or "content", or a value that is not an integer, throws
                        // into the catch. Keys stored before the failure stay saved, but the sync
                        // time is not updated.
                        if (jsonObject.get("res").getAsString().equalsIgnoreCase("true")) { //success

                            JsonObject jsonContent = jsonObject.get("content").getAsJsonObject();

                            // Only this key is also checked for JSON null. A JSON null under any
                            // other key makes getAsInt throw.
                            if (jsonContent.has("force_app_update") &&
                                    !jsonContent.get("force_app_update").isJsonNull()) {
                                preferences.setUpdateType(jsonContent.get("force_app_update").getAsInt());
                            }

                            // Every key is optional, and a key that is absent leaves its
                            // previously stored value in place.
                            if (jsonContent.has("big_ad_counter_type")) {
                                preferences.setInterstitialType(jsonContent.get("big_ad_counter_type").getAsInt());
                            }

                            if (jsonContent.has("home_small_type")) {
                                preferences.setBannerTypeHome(jsonContent.get("home_small_type").getAsInt());
                            }

                            if (jsonContent.has("cnv_small_type")) {
                                preferences.setBannerTypeCnv(jsonContent.get("cnv_small_type").getAsInt());
                            }

                            if (jsonContent.has("settings_small_type")) {
                                preferences.setBannerTypeSettings(jsonContent.get("settings_small_type").getAsInt());
                            }

                            if (jsonContent.has("manage_cnv_small_type")) {
                                preferences.setBannerTypeManageCnv(jsonContent.get("manage_cnv_small_type").getAsInt());
                            }

                            if (jsonContent.has("contact_small_type")) {
                                preferences.setBannerTypeContactUs(jsonContent.get("contact_small_type").getAsInt());
                            }


                            // loadBannerAd shows the home banner only when this stored value is
                            // exactly 1.
                            if (jsonContent.has("home_small")) {
                                preferences.setBannerAdHome(jsonContent.get("home_small").getAsInt());
                            }

                            if (jsonContent.has("cnv_small")) {
                                preferences.setBannerAdCnv(jsonContent.get("cnv_small").getAsInt());
                            }

                            if (jsonContent.has("settings_small")) {
                                preferences.setBannerAdSettings(jsonContent.get("settings_small").getAsInt());
                            }

                            if (jsonContent.has("manage_cnv_small")) {
                                preferences.setBannerAdManageCnv(jsonContent.get("manage_cnv_small").getAsInt());
                            }

                            if (jsonContent.has("contact_small")) {
                                preferences.setBannerAdContactUs(jsonContent.get("contact_small").getAsInt());
                            }


                            if (jsonContent.has("big_ad_counter")) {
                                preferences.setAdIntervalInterstitial(jsonContent.get("big_ad_counter").getAsInt());
                            }

                            // Attempts numbered up to this count request SMART_BANNER, and later
                            // attempts request the fixed BANNER size.
                            if (jsonContent.has("small_ad_am_counter_try_smart")) {
                                preferences.setAdCountBannerAMTrySmart(jsonContent.get("small_ad_am_counter_try_smart").getAsInt());
                            }

                            // A failed Google banner is retried only while its attempt number is
                            // below this count.
                            if (jsonContent.has("small_ad_am_counter_try_failure")) {
                                preferences.setAdCountBannerAMTryFailure(jsonContent.get("small_ad_am_counter_try_failure").getAsInt());
                            }

                            // This interval in days feeds the expiry check in onCreate.
                            if (jsonContent.has("sync_day_interval")) {
                                preferences.setAdConfigSyncDays(jsonContent.get("sync_day_interval").getAsInt());
                            }

                            // The timestamp is written only after a response with "res" true has
                            // been parsed without error.
                            preferences.setAdConfigSyncMillis(System.currentTimeMillis());
                        }
                    }
                } catch (Exception e) {
                    AppLogger.log("Error in ad config api: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                AppLogger.log("AdConfig api onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Each call builds a new adapter holding a single HomeFragment with the whole list. An empty
     * list hides the pager and shows the no-item text instead.
     */
    private void loadConverterPages() {
        ArrayList<Converter> convertersList = converterRepository.getConverters(false);
        if (convertersList.size() > 0) {
            noItemText.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);

            pagerAdapter = new ConverterPagerAdapter(getSupportFragmentManager());
            pagerAdapter.addFragment(HomeFragment.newInstance(convertersList));
            viewPager.setAdapter(pagerAdapter);
        } else {
            noItemText.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        }
    }

    /**
     * The checks run in order: a valid remove-ads SKU, no network, or a home banner flag other
     * than 1 hides both containers. Type 1 then loads Google and type 2 loads Facebook. Example
     * with try-smart 2 and try-failure 3: attempts 1 and 2 use SMART_BANNER, attempt 3 uses
     * BANNER, and after its failure 3 < 3 is false, so it stops.
     */
    private void loadBannerAd(final int attempt) {
        if (converterRepository.isSkuValid("atoz.iap.remove_ads")) {
            bannerAmContainer.setVisibility(View.GONE);
            bannerFbContainer.setVisibility(View.GONE);
            return;
        }

        if (!connectionChecker.isNetworkConnected()) {
            bannerAmContainer.setVisibility(View.GONE);
            bannerFbContainer.setVisibility(View.GONE);
            return;
        }

        if (preferences.getBannerAdHome() != 1) {
            bannerAmContainer.setVisibility(View.GONE);
            bannerFbContainer.setVisibility(View.GONE);
            return;
        }

        if (preferences.getBannerTypeHome() == 1) {
            bannerAmContainer.setVisibility(View.VISIBLE);

            // Each attempt creates a new AdView and hands it, with the container, to
            // AppUtils.centerAdView before loading.
            com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
            if (attempt <= preferences.getAdCountBannerAMTrySmart())
                adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
            else
                adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);

            adView.setAdUnitId(getString(R.string.ad_id_banner_am_home));
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);

                    // The container is hidden on failure. A retry goes through loadBannerAd again,
                    // which repeats every check and makes the container visible again.
                    bannerAmContainer.setVisibility(View.GONE);
                    if (attempt < preferences.getAdCountBannerAMTryFailure())
                        loadBannerAd(attempt + 1);
                }
            });

            AppUtils.centerAdView(bannerAmContainer, adView);

            adView.loadAd(new AdRequest.Builder().build());
        } else if (preferences.getBannerTypeHome() == 2) {
            //Facebook Ad Code
            fbAdView = new AdView(this,
                    getString(R.string.ad_id_banner_fb_home),
                    AdSize.BANNER_HEIGHT_50);
            // The Facebook container becomes visible only in onAdLoaded and is hidden in onError.
            // This path has no retry.
            bannerFbContainer.addView(fbAdView);

            AdListener adListener = new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    bannerFbContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ad loaded callback
                    bannerFbContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };

            // Request an ad
            fbAdView.loadAd(fbAdView.buildLoadAdConfig().withAdListener(adListener).build());
        } else {
            bannerAmContainer.setVisibility(View.GONE);
            bannerFbContainer.setVisibility(View.GONE);
        }
    }

    /**
     * singleUse("search") makes the library show the showcase only once per id after a 2000 ms
     * delay. The analytics event is still logged on every call.
     */
    private void showTutorial() {
        try {
            new MaterialShowcaseView.Builder(this)
                    .setTarget(searchIcon)
                    .setDismissText(getString(R.string.got_it_))
                    .setContentText(getString(R.string.search_converter_message))
                    .setDelay(2000)
                    .singleUse("search")
                    .setMaskColour(Color.parseColor(getString(R.string.showcase_mask_color)))
                    .show();

            analytics.logEvent("tutorial_begin", "content", "Home");
        } catch (Exception ex) {
            AppLogger.log("Error in showing material showcase: " + ex.getMessage());
        }
    }

    /**
     * Does nothing when no dialog has been created yet or it is already hidden.
     */
    public void dismissSearchDialog() {
        if (null != searchDialog && searchDialog.isShowing())
            searchDialog.dismiss();
    }

    /**
     * Shown only for a non-empty message while the msgReceived flag is set. The text is parsed as
     * HTML and scrolls. Dismissing it by button or back clears the flag, but a touch outside does
     * not close it.
     */
    void showMessageDialog(String msg) {
        if ((null != msg) && !msg.equals("") && preferences.isMsgReceived()) {
            final Dialog dialog = new Dialog(this, R.style.CustomAlertDialogTheme);
            dialog.setContentView(R.layout.layout_dialog_alert);

            TextView titleText = dialog.findViewById(R.id.tvDialogTitle);
            TextView messageText = dialog.findViewById(R.id.tvDialogMessage);
            TextView positiveButton = dialog.findViewById(R.id.tvDialogPositive);
            TextView negativeButton = dialog.findViewById(R.id.tvDialogNegative);

            titleText.setText(R.string.app_name);
            negativeButton.setVisibility(View.GONE);

            messageText.setMovementMethod(new ScrollingMovementMethod());
            messageText.setText(Html.fromHtml(msg));

            positiveButton.setText(R.string.ok);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    preferences.setMsgReceived(false);
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    /**
     * Builds a new dialog on every call, replacing searchDialog and converterAdapter. It lists
     * converters with their units, with all groups expanded.
     */
    void showSearchDialog() {
        searchDialog = new Dialog(this, R.style.HomeSearchDialogTheme);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View searchView = layoutInflater.inflate(R.layout.layout_dialog_home_search, null);
        searchDialog.setContentView(searchView);

        Window window = searchDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.FILL_HORIZONTAL;
        window.setAttributes(wlp);

        final EditText search = searchDialog.findViewById(R.id.edtSearch);
        final ExpandableListView listView = searchDialog.findViewById(R.id.elvConverters);
        final TextView dialogNoItemText = searchDialog.findViewById(R.id.tvNoItem);

        final ArrayList<Converter> dialogConvertersList = converterRepository.getConvertersWithUnits();
        converterAdapter = new ConverterExpandableAdapter(this, dialogConvertersList);
        listView.setAdapter(converterAdapter);
        if (converterAdapter != null && dialogConvertersList.size() > 0) {
            for (int i = 0; i < converterAdapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
        }

        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-blank text filters the current adapter. Clearing the text instead builds a
                // new adapter over the full dialogConvertersList. Groups are expanded again after
                // either case.
                if (s.toString().trim().length() > 0) {
                    if (converterAdapter != null)
                        converterAdapter.getFilter().filter(s.toString().trim());
                } else {
                    converterAdapter = new ConverterExpandableAdapter(HomeActivity.this, dialogConvertersList);
                    listView.setAdapter(converterAdapter);
                }

                if (converterAdapter != null) {
                    for (int i = 0; i < converterAdapter.getGroupCount(); i++) {
                        listView.expandGroup(i);
                    }
                }

                // Logs on every text change, including when the field has been cleared.
                analytics.logEvent("search", "search_term", s.toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The list becomes visible when the drop-down animation starts, and the dialog's no-item
        // text is made visible when it ends.
        Animation animDropDown = AnimationUtils.loadAnimation(this, R.anim.anim_show_dropdown);
        listView.startAnimation(animDropDown);
        animDropDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                listView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialogNoItemText.setVisibility(View.VISIBLE);
            }
        });

        searchDialog.setCanceledOnTouchOutside(false);
        searchDialog.setCancelable(true);
        // Opens the soft keyboard together with the dialog so the user can type at once.
        searchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        searchDialog.show();
    }

    /**
     * Owns its page list in the order pages are added. loadConverterPages creates a new instance
     * each time and adds exactly one fragment.
     */
    public class ConverterPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();

        ConverterPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Number of pages
        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        void addFragment(Fragment fragment) {
            this.fragments.add(fragment);
        }

        // Marks every page as changed so it is recreated on refresh
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Handles the same two extras as the launch intent. The message still passes the msgReceived
     * check inside showMessageDialog, but the SQL text here runs whatever the flag's state, and
     * the flag is then cleared. Errors are only logged.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.hasExtra("message")) {
                    String msg = intent.getStringExtra("message");
                    showMessageDialog(msg);
                }

                if (intent.hasExtra("sqlQuery")) {
                    String query = intent.getStringExtra("sqlQuery");
                    converterRepository.executeSql(query);
                    preferences.setMsgReceived(false);
                }

            } catch (Exception e) {
                AppLogger.log("onReceive: " + e.getMessage());
            }
        }
    };
}
