/*
 * Exercises HomeActivity's dialogs and background work: the search dialog and its filter rules,
 * the displayMessage broadcast and launch extras, the configuration sync against the local web
 * service, the update and maintenance screen, the one-time search hint, the home banner and the
 * splash link. Each test sets preferences or database rows first, because Home acts on them as it
 * starts. It then drives the main looper by hand, since work posted there runs only when idled.
 * setUp stamps the sync time, so Home makes no request unless a test resets the stamp.
 */
package com.fendaria.unitconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.fendaria.unitconverter.database.ConverterDatabase;
import com.fendaria.unitconverter.model.Converter;
import com.fendaria.unitconverter.utility.AppPreferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Makes converter 11 listed; after it, the tests expect 27 converters and
     * isConverterEnabled(11) to be true.
     */
    private static final String SHOW_CURRENCY = "UPDATE atoz_converter SET status = 1 WHERE id = 11";
    private AppPreferences prefs;

    @Before
    public void setUp() {
        // A new AppPreferences on the Robolectric application, shared by setUp and the tests that
        // write flags before Home starts.
        prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // The configuration sync is not due, so Home calls no web service unless a test asks it to.
        prefs.setAdConfigSyncMillis(System.currentTimeMillis());
    }

    /** Types text into the search field and waits until the list shows the expected groups. */
    private static void search(ExpandableListView list, EditText field, String text, String expected) throws InterruptedException {
        // The filter result is polled for, since it can land after setText returns. The assert
        // that follows reports the last text seen if the wait times out.
        field.setText(text);
        Helpers.waitFor(() -> groupsText(list).equals(expected));
        assertEquals(expected, groupsText(list));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** "Title:children,..." of what the search list holds. */
    private static String groupsText(ExpandableListView list) {
        // Reads the adapter rather than the row views, so rows not laid out still count.
        ExpandableListAdapter a = list.getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // A list holding only Temperature with one unit gives "Temperature:1"; an empty list
            // gives an empty string.
            sb.append(g == 0 ? "" : ",").append(((Converter) a.getGroup(g)).getTitle()).append(':').append(a.getChildrenCount(g));
        }
        return sb.toString();
    }

    @Test
    public void searchOpensConverterOrUnitAndClearingBringsAllBack() throws Exception {
        HomeActivity home = HomeTest.startHome();
        home.findViewById(R.id.ivSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ExpandableListView list = dialog.findViewById(R.id.elvConverters);
        EditText field = dialog.findViewById(R.id.edtSearch);
        // All 26 listed converters appear as groups, and the first, Length, holds 69 units.
        assertEquals(26, list.getExpandableListAdapter().getGroupCount());
        assertEquals(69, list.getExpandableListAdapter().getChildrenCount(0));
        // The dialog opens with every group expanded.
        for (int g = 0; g < 26; g++) assertTrue(list.isGroupExpanded(g));

        // The unfiltered text is kept, so clearing the field can be compared with it.
        String all = groupsText(list);
        search(list, field, "rank", "Temperature:1");
        search(list, field, "", all);
        // Searching again after the clear shows the filter starts from the full list and not from
        // the last result.
        search(list, field, "rank", "Temperature:1");
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0 is the Temperature group row, so child 1 is its only unit row.
        View unitRow = list.getChildAt(1);
        assertEquals("Rankine", text(unitRow.findViewById(R.id.tvUnitName)));
        // Tapping a unit row closes the dialog and starts CommonCnvActivity for result with
        // request code 102 and unitId 4.
        unitRow.findViewById(R.id.layoutUnit).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(102, started.requestCode);
        assertEquals(CommonCnvActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(4, started.intent.getIntExtra("unitId", 0));
        // Launching the captured intent shows the unit preselected as the from unit.
        Activity converter = StartApp.start(started.intent);
        assertEquals("Rankine", text(converter.findViewById(R.id.tvFromUnit)));

        home.findViewById(R.id.ivSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = ShadowDialog.getLatestDialog().findViewById(R.id.elvConverters);
        // Tapping a group title opens that converter with the Converter parcel and no unitId
        // extra.
        list.getChildAt(0).findViewById(R.id.tvCnvName).performClick();
        started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(102, started.requestCode);
        assertEquals("Length", ((Converter) started.intent.getParcelableExtra("objConverter")).getTitle());
        assertFalse(started.intent.hasExtra("unitId"));
    }

    @Test
    public void searchFilterRulesPerConverterType() throws Exception {
        new ConverterDatabase(RuntimeEnvironment.getApplication())
                .executeSql(SHOW_CURRENCY);
        HomeActivity home = HomeTest.startHome();
        home.findViewById(R.id.ivSearch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ExpandableListView list = dialog.findViewById(R.id.elvConverters);
        EditText field = dialog.findViewById(R.id.edtSearch);
        search(list, field, "temp", "Temperature:4");        // a title match keeps every unit
        search(list, field, "per liter", "");                // other types: unit names start with the text
        search(list, field, "cmyk", "Color:2");              // 10: the name contains it
        search(list, field, "standard time", "Time Zone:10"); // 9: the name or the description contains it
        search(list, field, "dollar", "Currency:4");         // 11: the name contains it
        search(list, field, "inr", "Currency:1");            // 11: or the code starts with it
        shadowOf(Looper.getMainLooper()).idle();
        // The row after the Currency group row is the single unit that matched by code.
        assertEquals("Indian Rupee (INR)", text(list.getChildAt(1).findViewById(R.id.tvUnitName)));
    }

    @Test
    public void serverMessageBroadcastShowsMessageAndRunsSql() {
        // The received-message flag must be set, or the message is ignored.
        prefs.setMsgReceived(true);
        HomeActivity home = HomeTest.startHome();
        home.sendBroadcast(new Intent("displayMessage").putExtra("message", "<b>Hello</b> there"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.tvDialogMessage);
        assertEquals("Hello there", message.getText().toString());
        // One StyleSpan over the first five characters shows the markup was parsed, not shown as
        // text.
        assertEquals(1, ((Spanned) message.getText()).getSpans(0, 5, android.text.style.StyleSpan.class).length);
        // The positive button closes the dialog and clears the received-message flag.
        dialog.findViewById(R.id.tvDialogPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(prefs.isMsgReceived());

        // The SQL runs at once, but the grid shows it only after Home reloads. Returning from the
        // settings screen with RESULT_CANCELED triggers that reload, giving 27 items with Currency
        // at position 10.
        home.sendBroadcast(new Intent("displayMessage").putExtra("sqlQuery", SHOW_CURRENCY));
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.ivSettings).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = home.findViewById(R.id.gvConverter);
        assertEquals(27, grid.getAdapter().getCount());
        assertEquals("Currency", ((Converter) grid.getAdapter().getItem(10)).getTitle());
    }

    @Test
    public void launchExtrasActOnlyWhenMessageFlagIsSetAndEmptyMessageShowsNothing() throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("message", "Hi").putExtra("sqlQuery", SHOW_CURRENCY);
        ConverterDatabase database = new ConverterDatabase(RuntimeEnvironment.getApplication());
        // Without the flag, neither extra acts: no dialog appears and Currency stays hidden.
        StartApp.start(launch);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(database.isConverterEnabled(11));

        prefs.setMsgReceived(true);
        // With the flag set, the same launch shows the message and runs the SQL.
        Activity home = StartApp.start(launch);
        assertEquals("Hi", text(ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessage)));
        assertTrue(database.isConverterEnabled(11));

        // The earlier dialog is cleared, so the final assert sees only what the empty message
        // produced.
        ShadowDialog.reset();
        prefs.setMsgReceived(true);
        // An empty message shows no dialog, even with the flag set.
        home.sendBroadcast(new Intent("displayMessage").putExtra("message", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void dueSyncStoresServerConfigurationAndNotDueSyncFetchesNothing() throws Exception {
        File config = File.createTempFile("ads_config", ".json");
        Files.write(config.toPath(), ("{\"res\":\"true\",\"content\":{\"force_app_update\":2,\"big_ad_counter\":7,"
                + "\"home_small\":0,\"cnv_small_type\":2,\"sync_day_interval\":3}}").getBytes(StandardCharsets.UTF_8));
        AtomicInteger calls = new AtomicInteger();
        HttpServer server = Helpers.startWebService(calls);
        // The prepared JSON reaches the web service through the webservice.config property.
        System.setProperty("webservice.config", config.getPath());
        try {
            // An hour-old stamp is not due, so the first start makes no request. The zero stamp
            // below is due, so the second start makes the only request counted.
            long notDue = System.currentTimeMillis() - 60 * 60 * 1000L;
            prefs.setAdConfigSyncMillis(notDue);
            HomeTest.startHome();
            prefs.setAdConfigSyncMillis(0);
            HomeTest.startHome();
            // The stamp moving off 0 marks the stored response.
            Helpers.waitFor(() -> prefs.getAdConfigSyncMillis() != 0);
            assertEquals(1, calls.get());
            assertTrue(prefs.getAdConfigSyncMillis() > notDue);
            // big_ad_counter 7 becomes the interstitial interval and resets the interstitial count
            // to 0. force_app_update, home_small, cnv_small_type and sync_day_interval land in the
            // getters below.
            assertEquals(7, prefs.getAdIntervalInterstitial());
            assertEquals(0, prefs.getAdCountInterstitial());
            assertEquals(Integer.valueOf(2), prefs.getUpdateType());
            assertEquals(0, prefs.getBannerAdHome());
            assertEquals(2, prefs.getBannerTypeCnv());
            assertEquals(3, prefs.getAdConfigSyncDays());
        } finally {
            // Properties are undone even on failure, so later tests get the default host.
            System.clearProperty("webservice.config");
            Helpers.stopWebService(server);
            config.delete();
        }
    }

    @Test
    public void forceUpdateOpensUpdateScreenAndFailedUpdateClosesApp() {
        // Update type 1 makes Home open ForceUpdateActivity for result with request code 777 and
        // maintenanceType 1.
        prefs.setUpdateType(1);
        HomeActivity home = HomeTest.startHome();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(777, started.requestCode);
        assertEquals(ForceUpdateActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.intent.getIntExtra("maintenanceType", 0));

        Activity screen = Robolectric.buildActivity(ForceUpdateActivity.class, started.intent).setup().get();
        assertEquals(screen.getString(R.string.update_a_to_z_convertor), text(screen.findViewById(R.id.tvTitle)));
        assertEquals(screen.getString(R.string.update_a_to_z_convertor_message), text(screen.findViewById(R.id.tvMessage)));
        // The update button opens the app's store page with ACTION_VIEW.
        screen.findViewById(R.id.btnUpdate).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.fendaria.unitconverter"), store.getData());

        // Back finishes the screen, and its result code is handed to Home. For type 1, Home shows
        // "Update failed" and finishes itself.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        shadowOf(home).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
        assertEquals("Update failed", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }

    @Test
    public void maintenanceShowsNoUpdateButtonAndOtherTypesOpenNothing() {
        prefs.setUpdateType(0);
        // Type 0 starts no activity.
        assertNull(shadowOf(HomeTest.startHome()).getNextStartedActivity());
        prefs.setUpdateType(2);
        HomeActivity home = HomeTest.startHome();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(2, started.intent.getIntExtra("maintenanceType", 0));
        Activity screen = Robolectric.buildActivity(ForceUpdateActivity.class, started.intent).setup().get();
        assertEquals(screen.getString(R.string.under_maintenance), text(screen.findViewById(R.id.tvTitle)));
        assertEquals(screen.getString(R.string.under_maintenance_message), text(screen.findViewById(R.id.tvMessage)));
        assertEquals(View.GONE, screen.findViewById(R.id.btnUpdate).getVisibility());
        // For type 2, a cancelled result still shows the toast, but Home stays open.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Update failed", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // Started without a maintenanceType extra, the screen finishes at once.
        assertTrue(Robolectric.buildActivity(ForceUpdateActivity.class).setup().get().isFinishing());
    }

    @Test
    public void searchHintShowsOnceOverHome() {
        HomeActivity home = HomeTest.startHome();
        // The hint appears after a delay; idling two seconds of looper time lets it be added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MaterialShowcaseView hint = Helpers.showcase(home);
        // Inside the hint box, the first child is the message and the second is the dismiss
        // button.
        ViewGroup box = (ViewGroup) hint.getChildAt(0);
        assertEquals(home.getString(R.string.search_converter_message), text(box.getChildAt(0)));
        assertEquals(home.getString(R.string.got_it_), text(box.getChildAt(1)));
        box.getChildAt(1).performClick();
        assertNull(Helpers.showcase(home));

        // A second Home start shows no hint, so the first dismissal is remembered across
        // activities.
        HomeActivity again = HomeTest.startHome();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(Helpers.showcase(again));
    }

    @Test
    public void homeRequestsBannerUntilRemoveAdsIsPurchased() {
        ConverterDatabase database = new ConverterDatabase(RuntimeEnvironment.getApplication());
        // Both banner preferences set to 1 make Home request a home banner.
        prefs.setBannerAdHome(1);
        prefs.setBannerTypeHome(1);
        // remove_ads starts unpurchased, so the first Home adds an AdView.
        assertFalse(database.isSkuValid("atoz.iap.remove_ads"));
        ViewGroup banner = HomeTest.startHome().findViewById(R.id.layoutBannerAdMob);
        assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertEquals(View.GONE, banner.getVisibility()); // the stand-in answers "no ad"

        // After the purchase, Home adds no AdView, and the layout stays hidden.
        database.setPurchased("atoz.iap.remove_ads", true);
        assertTrue(database.isSkuValid("atoz.iap.remove_ads"));
        banner = HomeTest.startHome().findViewById(R.id.layoutBannerAdMob);
        assertEquals(0, banner.getChildCount());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void splashTapAsksToViewDeveloperSite() throws Exception {
        // The launcher intent opens the splash screen, whose layoutPavansGroup tap starts an
        // ACTION_VIEW intent for the site address.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = StartApp.start(launch);
        splash.findViewById(R.id.layoutPavansGroup).performClick();
        Intent site = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Uri.parse("http://www.devstudio.example/"), site.getData());
    }
}
