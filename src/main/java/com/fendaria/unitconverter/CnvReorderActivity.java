/*
 * Shows the stored converters in a list the user can reorder by dragging, with a two-step showcase
 * tutorial and an optional banner ad. onCreate creates the helpers, binds the views and then loads
 * converters from ConverterDatabase. The adapter, the ItemTouchHelper and the tutorial are set up
 * only when that list is non-empty. The adapter reports drag starts through onStartDrag, which
 * passes the row to the shared itemTouchHelper. The banner comes from AppPreferences and network
 * state, and a failed AdMob load calls loadBannerAd again with a higher attempt number.
 */
package com.fendaria.unitconverter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendaria.unitconverter.adapter.ConverterReorderAdapter;
import com.fendaria.unitconverter.database.ConverterDatabase;
import com.fendaria.unitconverter.model.Converter;
import com.fendaria.unitconverter.utility.AnalyticsHelper;
import com.fendaria.unitconverter.utility.AppLogger;
import com.fendaria.unitconverter.utility.AppPreferences;
import com.fendaria.unitconverter.utility.AppUtils;
import com.fendaria.unitconverter.utility.ItemClickListener;
import com.fendaria.unitconverter.utility.ItemTouchCallback;
import com.fendaria.unitconverter.utility.NetworkChecker;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Acts as its own ItemClickListener, handed to the adapter, and as the click listener for the back
 * button.
 */
public class CnvReorderActivity extends AppCompatActivity implements ItemClickListener, View.OnClickListener{

    Toolbar toolbar;
    ImageView navBackButton, shareButton, settingsButton;
    TextView titleText;
    RecyclerView itemList;
    RelativeLayout adMobBannerLayout;
    LinearLayout fbBannerLayout;
    com.facebook.ads.AdView fbAdView;

    /**
     * Starts empty and is replaced in onCreate by the list returned from getConverters(true).
     */
    ArrayList<Converter> converters = new ArrayList<>();
    ConverterDatabase converterRepository;
    AppPreferences adConfig;
    NetworkChecker networkChecker;
    ConverterReorderAdapter converterAdapter;

    /**
     * Assigned in onCreate only when converters is non-empty; onStartDrag hands rows to it to
     * begin a drag.
     */
    private ItemTouchHelper itemTouchHelper;

    private AnalyticsHelper analyticsHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status flag lets content draw behind the status bar, and
        // applyStatusBarPadding then moves the toolbar down by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cnv_reorder);
        // The completion listener is empty, and loadBannerAd below is called without waiting for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        analyticsHelper = new AnalyticsHelper(this);
        converterRepository = new ConverterDatabase(this);
        adConfig =  new AppPreferences(this);
        networkChecker = new NetworkChecker(this);

        // setListeners uses navBackButton and the padding step uses toolbar, so the views have to
        // be bound first.
        findViews();
        setListeners();
        applyStatusBarPadding();

        // Only the back arrow stays on this toolbar.
        shareButton.setVisibility(View.GONE);
        settingsButton.setVisibility(View.GONE);

        titleText.setText(getString(R.string.manage_converters));

        itemList.setLayoutManager(new LinearLayoutManager(this));
        converters = converterRepository.getConverters(true);

        // With no converters, no adapter or drag helper is attached and no tutorial runs, but the
        // banner is still requested.
        if(converters.size() > 0){
            converterAdapter = new ConverterReorderAdapter(this, converters, this);
            itemList.setAdapter(converterAdapter);

            // The callback is given the adapter, and the helper attached to itemList drives drags
            // through it.
            ItemTouchCallback callback = new ItemTouchCallback(converterAdapter);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(itemList);

            // isInMultiWindowMode exists only from API 24 (N). Below that the tutorial always
            // runs; from N on it runs only outside multi-window mode.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                showTutorial();
            } else {
                if(!isInMultiWindowMode()) {
                    showTutorial();
                }
            }
        }


        // Attempt numbers start at 1 and are compared with the try counts read from AppPreferences
        // in loadBannerAd.
        loadBannerAd(1);
    }

    /**
     * Reached through the ItemClickListener given to the adapter. It starts a manual drag of that
     * row and logs the item string as the event value.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder, String item){
        itemTouchHelper.startDrag(viewHolder);
        analyticsHelper.logEvent("Manage Converter", "item_name", item);
    }

    @Override
    protected void onDestroy() {
        // fbAdView is created only for banner type 2, so it can be null here.
        if(fbAdView != null)
        {
            fbAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // The toolbar padding is recomputed because multi-window mode uses zero top padding.
        analyticsHelper.logEvent("Multi Window Mode", isInMultiWindowMode ? "Entered" : "Left", "Manage Converters");
        applyStatusBarPadding();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK for request 104 is passed on, so this activity also reports RESULT_OK to its
        // own caller.
        if(requestCode == 104){
            if(resultCode == RESULT_OK){
                setResult(RESULT_OK);

            }
        }
    }


    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener, so no other id is handled.
        if(v.getId() == R.id.ivNavBack){
            finish();
        }
    }

    private void setListeners() {
        navBackButton.setOnClickListener(this);
    }

    // Pushes the toolbar below the translucent status bar, except in multi-window mode
    private void applyStatusBarPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(toolbar != null){
                // The multi-window check needs API 24. On Lollipop through M the status bar height
                // is always applied as top padding.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    if(isInMultiWindowMode()){
                        toolbar.setPadding(0 , 0 , 0, 0);
                    } else {
                        toolbar.setPadding(0 , AppUtils.getStatusBarHeight(this) , 0, 0);
                    }
                }
                else {
                    toolbar.setPadding(0 , AppUtils.getStatusBarHeight(this) , 0, 0);
                }
            }
        }
    }

    /**
     * The Facebook AdView is not looked up here; loadBannerAd creates it and adds it to
     * fbBannerLayout.
     */
    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        navBackButton = findViewById(R.id.ivNavBack);
        shareButton = findViewById(R.id.ivShare);
        settingsButton = findViewById(R.id.ivSettings);
        titleText = findViewById(R.id.tvTitle);
        itemList = findViewById(R.id.rvItems);
        adMobBannerLayout = findViewById(R.id.layoutBannerAdMob);
        fbBannerLayout = findViewById(R.id.layoutBannerFB);
    }

    /**
     * Shows a banner only when the remove-ads SKU is not valid, the network is connected and the
     * banner for this screen is set to 1. Type 1 is AdMob and type 2 is Facebook. Any other
     * setting hides both layouts. The attempt number is 1-based.
     */
    private void loadBannerAd(final int attempt) {
        // If any of these four checks fails (SKU valid, offline, screen banner not 1, unknown
        // type), both banner layouts are hidden.
        if(!converterRepository.isSkuValid("atoz.iap.remove_ads")) {
            if(networkChecker.isNetworkConnected()) {
                if (adConfig.getBannerAdManageCnv() == 1) {

                    if (adConfig.getBannerTypeManageCnv() == 1) {

                        // The layout is shown before the request starts, and onAdFailedToLoad
                        // hides it again.
                        adMobBannerLayout.setVisibility(View.VISIBLE);
                        com.google.android.gms.ads.AdView amAdView = new com.google.android.gms.ads.AdView(this);
                        // Smart banner for the first attempts, standard banner afterwards
                        if (attempt <= adConfig.getAdCountBannerAMTrySmart()) {
                            // For example, with a smart-try count of 2, attempts 1 and 2 request
                            // SMART_BANNER and attempt 3 falls back to BANNER.
                            amAdView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                        } else {
                            amAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                        }

                        amAdView.setAdUnitId(getString(R.string.ad_id_banner_am_manage_cnv));

                        amAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                adMobBannerLayout.setVisibility(View.GONE);
                                // Each failure calls loadBannerAd again, which builds a new
                                // AdView. With a failure count of 3, attempts 1 and 2 retry and
                                // attempt 3 stops, so at most three requests are made.
                                if (attempt < adConfig.getAdCountBannerAMTryFailure()) {
                                    loadBannerAd(attempt + 1);
                                }
                            }
                        });

                        AppUtils.centerAdView(adMobBannerLayout, amAdView);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        amAdView.loadAd(adRequest);


                    } else if (adConfig.getBannerTypeManageCnv() == 2) {


                        // The Facebook branch has no retry. Its layout keeps its current
                        // visibility until onAdLoaded or onError changes it.
                        fbAdView = new com.facebook.ads.AdView(this, getString(R.string.ad_id_banner_fb_manage_cnv), AdSize.BANNER_HEIGHT_50);
                        // One view is added per call, and this branch runs once because only the
                        // AdMob path calls loadBannerAd again.
                        fbBannerLayout.addView(fbAdView);

                        com.facebook.ads.AdListener fbAdListener = new com.facebook.ads.AdListener() {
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

                        // The listener is attached through the load config built from this same
                        // view.
                        fbAdView.loadAd(fbAdView.buildLoadAdConfig().withAdListener(fbAdListener).build());

                    } else {

                        adMobBannerLayout.setVisibility(View.GONE);
                        fbBannerLayout.setVisibility(View.GONE);
                    }
                } else {
                    adMobBannerLayout.setVisibility(View.GONE);
                    fbBannerLayout.setVisibility(View.GONE);
                }
            }
            else {
                adMobBannerLayout.setVisibility(View.GONE);
                fbBannerLayout.setVisibility(View.GONE);
            }
        }
        else {
            adMobBannerLayout.setVisibility(View.GONE);
            fbBannerLayout.setVisibility(View.GONE);
        }
    }

    private void showTutorial() {
        try
        {
            // Waits for a layout pass so that the first row exists before the showcase targets its
            // child views.
            ViewTreeObserver vto = itemList.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Targets the drag handle and the enable switch of the first child row of
                        // the list.
                        View itemDrag = itemList.getChildAt(0).findViewById(R.id.ivMove);
                        View itemDisable = itemList.getChildAt(0).findViewById(R.id.switchEnable);

                        // If either view is missing, the listener stays registered and runs again
                        // on the next layout pass.
                        if(itemDrag != null && itemDisable != null) {
                            ShowcaseConfig showcaseConfig = new ShowcaseConfig();
                            showcaseConfig.setDelay(250);
                            showcaseConfig.setMaskColor(Color.parseColor(getString(R.string.showcase_mask_color)));

                            // Giving the sequence an id makes it single-use for that id, so the
                            // library shows it only once across launches.
                            MaterialShowcaseSequence sequenceShowcaseView =
                                    new MaterialShowcaseSequence(CnvReorderActivity.this, "arrange");

                            sequenceShowcaseView.setConfig(showcaseConfig);

                            sequenceShowcaseView.addSequenceItem(itemDrag, getString(R.string.rearrange_converters_message), getString(R.string.next));
                            sequenceShowcaseView.addSequenceItem(itemDisable, getString(R.string.enable_converter_message), getString(R.string.got_it_));
                            sequenceShowcaseView.start();

                            // The listener removes itself after starting the sequence so that
                            // later layout passes don't start it again.
                            // removeGlobalOnLayoutListener is the name used before API 16.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                itemList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                itemList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
                });
            }
            // Logged when the listener is registered, not when the showcase appears.
            analyticsHelper.logEvent("tutorial_begin", "content", "Manage Converters");
        }
        catch (Exception ex)
        {
            // Any exception raised while registering the listener is logged here and not rethrown,
            // so onCreate continues and the banner still loads.
            AppLogger.log("error"+ex.getMessage());
        }
    }

}
