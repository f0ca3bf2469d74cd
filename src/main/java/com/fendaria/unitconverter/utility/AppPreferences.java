/*
 * Wraps one private SharedPreferences file with a typed getter and setter for each setting. Each
 * key is hard-coded in its own method, and each getter gives its own default while the key has
 * never been written. Setters use apply, so the disk write happens in the background while later
 * reads in the same process already see the new value. The two ad unit ids are read from string
 * resources and not from the file, and preloadInterstitialAd only writes a log line.
 */
package com.fendaria.unitconverter.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.fendaria.unitconverter.R;

/**
 * The app's stored settings: the ad configuration from the web service, the interstitial and
 * rate-dialog counters, the update type, the server-message flag and the contact form's name and
 * email. BannerAd* is a screen's banner on/off flag (1 = show), BannerType* and InterstitialType
 * the ad network (1 = AdMob, 2 = Facebook).
 */
public class AppPreferences {

    private final Context context;
    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        // The application context is kept when there is one, so this object does not hold on to an
        // activity; every instance opens the same file name and therefore sees the same values.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = this.context.getSharedPreferences("unit_converter_prefs", Context.MODE_PRIVATE);
    }

    private int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    private void putInt(String key, int value) {
        // Each call makes and applies its own editor, so several setters in a row make several
        // small commits, each of which updates the in-memory values at once.
        preferences.edit().putInt(key, value).apply();
    }

    // Ad networks
    public int getInterstitialType() { return getInt("interstitial_type", 1); }
    public void setInterstitialType(int value) { putInt("interstitial_type", value); }

    public int getBannerTypeHome() { return getInt("banner_type_home", 1); }
    public void setBannerTypeHome(int value) { putInt("banner_type_home", value); }

    public int getBannerTypeCnv() { return getInt("banner_type_cnv", 1); }
    public void setBannerTypeCnv(int value) { putInt("banner_type_cnv", value); }

    public void setBannerTypeSettings(int value) { putInt("banner_type_settings", value); }

    public int getBannerTypeManageCnv() { return getInt("banner_type_manage_cnv", 1); }
    public void setBannerTypeManageCnv(int value) { putInt("banner_type_manage_cnv", value); }

    public int getBannerTypeContactUs() { return getInt("banner_type_contact_us", 1); }
    public void setBannerTypeContactUs(int value) { putInt("banner_type_contact_us", value); }

    // Banner on/off flags
    public int getBannerAdHome() { return getInt("banner_ad_home", 1); }
    public void setBannerAdHome(int value) { putInt("banner_ad_home", value); }

    public int getBannerAdCnv() { return getInt("banner_ad_cnv", 1); }
    public void setBannerAdCnv(int value) { putInt("banner_ad_cnv", value); }

    public void setBannerAdSettings(int value) { putInt("banner_ad_settings", value); }

    public int getBannerAdManageCnv() { return getInt("banner_ad_manage_cnv", 1); }
    public void setBannerAdManageCnv(int value) { putInt("banner_ad_manage_cnv", value); }

    public int getBannerAdContactUs() { return getInt("banner_ad_contact_us", 1); }
    public void setBannerAdContactUs(int value) { putInt("banner_ad_contact_us", value); }

    // Banner retries: smart size for the first attempts, give up after the failure count
    public int getAdCountBannerAMTrySmart() { return getInt("ad_count_banner_am_try_smart", 2); }
    public void setAdCountBannerAMTrySmart(int value) { putInt("ad_count_banner_am_try_smart", value); }

    public int getAdCountBannerAMTryFailure() { return getInt("ad_count_banner_am_try_failure", 4); }
    public void setAdCountBannerAMTryFailure(int value) { putInt("ad_count_banner_am_try_failure", value); }

    // Interstitial: running counter and the interval at which one is shown
    public int getAdCountInterstitial() { return getInt("ad_count_interstitial", 0); }
    public void setAdCountInterstitial(int value) { putInt("ad_count_interstitial", value); }

    public int getAdIntervalInterstitial() { return getInt("ad_interval_interstitial", 5); }
    public void setAdIntervalInterstitial(int value) { putInt("ad_interval_interstitial", value); }

    /**
     * Both ad unit ids come from string resources every time, so the stored configuration never
     * changes them.
     */
    public String getInterstitialAdUnitId() { return context.getString(R.string.ad_id_interstitial_am); }

    public String getBannerAdUnitId() { return context.getString(R.string.ad_id_banner_am_cnv); }

    // The ad service is not part of this build: the screen's own load does all there is to do.
    public void preloadInterstitialAd() {
        AppLogger.logDebug("preloadInterstitialAd: no ad service");
    }

    // Exit ad (other-version screens)
    public boolean isExitAdEnabled() { return preferences.getBoolean("exit_ad_enabled", false); }
    public int getBackPressCount() { return getInt("back_press_count", 0); }
    public int getBackPressLimit() { return getInt("back_press_limit", 5); }

    // Rate dialog
    public boolean isShowRateNow() { return preferences.getBoolean("show_rate_now", true); }
    public void setShowRateNow(boolean value) { preferences.edit().putBoolean("show_rate_now", value).apply(); }

    /**
     * The counter starts at 0; RateDialog's Later puts it back to 0, so the asking starts over
     * toward getRateNowInterval.
     */
    public int getRateNowCounter() { return getInt("rate_now_counter", 0); }
    public void setRateNowCounter(int value) { putInt("rate_now_counter", value); }

    /**
     * No setter here, so the interval is 5 unless the key is written some other way.
     */
    public int getRateNowInterval() { return getInt("rate_now_interval", 5); }

    // Ad configuration sync
    public int getAdConfigSyncDays() { return getInt("ad_config_sync_days", 1); }
    public void setAdConfigSyncDays(int value) { putInt("ad_config_sync_days", value); }

    /**
     * Epoch milliseconds of the last stored sync, 0 until the first one; the day count defaults to
     * 1.
     */
    public long getAdConfigSyncMillis() { return preferences.getLong("ad_config_sync_millis", 0L); }
    public void setAdConfigSyncMillis(long value) { preferences.edit().putLong("ad_config_sync_millis", value).apply(); }

    // Update type: 0 none, 1 force update, 2 under maintenance; null when never stored
    public Integer getUpdateType() {
        // contains is checked first because getInt cannot tell a stored 0 from a missing key; null
        // lets a caller tell "never stored" apart from "no update".
        return preferences.contains("update_type") ? Integer.valueOf(preferences.getInt("update_type", 0)) : null;
    }
    public void setUpdateType(int value) { putInt("update_type", value); }

    // Server message
    public boolean isMsgReceived() { return preferences.getBoolean("msg_received", false); }
    public void setMsgReceived(boolean value) { preferences.edit().putBoolean("msg_received", value).apply(); }

    // Contact form
    public String getName() { return preferences.getString("name", ""); }
    public void setName(String value) { preferences.edit().putString("name", value).apply(); }

    public String getEmail() { return preferences.getString("email", ""); }
    public void setEmail(String value) { preferences.edit().putString("email", value).apply(); }
}
