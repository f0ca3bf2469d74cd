/*
 * Robolectric tests that drive the currency converter, the Contact us form and the in-app web page
 * against a local HTTP web service started before each test and stopped after it. Each test opens
 * a screen through real intents, types or taps, and then waits on the main thread until background
 * requests update the views or raise a toast. Some tests change the service's answers by
 * registering extra handlers on the shared server. Database rows are changed before a screen
 * opens, so the screen reads them when it starts. Network loss is simulated by clearing the active
 * network on the shadow connectivity manager.
 */
package com.fendaria.unitconverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendaria.unitconverter.database.ConverterDatabase;
import com.fendaria.unitconverter.utility.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Currency converter, Contact us and the web page against the web-service stand-in (stubs/webservice). */
@RunWith(RobolectricTestRunner.class)
public class WebServiceScreensTest {

    /**
     * Started fresh for every test, so handlers a test adds with createContext do not carry over
     * to the next test.
     */
    private HttpServer server;
    /**
     * Temporary file the service is told about through the webservice.messages system property;
     * the Contact us test reads the posted message back from it.
     */
    private File messages;
    /**
     * The Robolectric application, used for databases, resources and the package manager, so
     * database changes made here are seen by the activities the tests start.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startService() throws Exception {
        // The property is set after the server starts, so nothing the service does at startup can
        // rely on it.
        server = Helpers.startWebService(null);
        messages = File.createTempFile("messages", ".log");
        System.setProperty("webservice.messages", messages.getPath());
    }

    @After
    public void stopService() {
        // Clears the property too, so a later test cannot write into a file that has already been
        // deleted.
        Helpers.stopWebService(server);
        System.clearProperty("webservice.messages");
        messages.delete();
    }

    /** Waits until the condition holds (background HTTP), at most 10 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Fails the test when the condition never becomes true, instead of letting the assertions
        // after it run against stale views.
        assertTrue(Helpers.waitFor(condition));
    }

    private static void offline() {
        // A null active network makes the app's connectivity check report no connection; it lasts
        // only until the next test's fresh environment.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Shows the hidden currency converter as the server's sqlQuery does, then opens it as Home's card does. */
    private CurrencyCnvActivity openCurrency() throws Exception {
        ConverterDatabase db = new ConverterDatabase(context);
        // Status 1 makes converter 11 visible before the intent is built; the intent comes from
        // the same row read back by id.
        db.executeSql("UPDATE atoz_converter SET status = 1 WHERE id = 11");
        return (CurrencyCnvActivity) StartApp.start(AppUtils.createConverterIntent(context, db.getConverterById(11)));
    }

    /** A currency the service does not know (e.g. added by a server sqlQuery): XBT, unit 13. */
    private ConverterDatabase addUnknownCurrency() {
        ConverterDatabase db = new ConverterDatabase(context);
        // Unit 13 is only added here; tests that use it must call this before opening the screen
        // so the picker and conversion see it.
        db.executeSql("INSERT INTO atoz_units_currency (id, name, code, itemOrder) VALUES (13, 'Bitcoin', 'XBT', 13)");
        return db;
    }

    private static void type(Activity activity, int fieldId, String text) {
        EditText field = activity.findViewById(fieldId);
        // Focus matters: the focused field decides which side is reconverted when the rate or a
        // unit changes.
        field.requestFocus();
        field.setText(text);
        // Runs main-looper tasks that fall due within 250 ms of simulated time, so work the text
        // change posts runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the unit picker from the given unit view, searches and taps the first row. */
    private static void pick(Activity activity, int unitViewId, String search) {
        activity.findViewById(unitViewId).performClick();
        // Reads the dialog opened by the click just above; the search only filters after the
        // looper is idled.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtSearch)).setText(search);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = dialog.findViewById(R.id.lvItems);
        // Each search term must match exactly one unit, or the tap at row 0 could pick the wrong
        // currency.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void currencyConvertsBothWaysReconvertsOnPickAndShares() throws Exception {
        final CurrencyCnvActivity screen = openCurrency();
        assertEquals("USD", text(screen, R.id.tvFromUnit));
        assertEquals("EUR", text(screen, R.id.tvToUnit));

        type(screen, R.id.edtFromValue, "2");
        // A rate of 0.92 from the service: 2 USD × 0.92 = 1.84 EUR.
        await(() -> text(screen, R.id.edtToValue).equals("1.84"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cvInfo).getVisibility());
        assertEquals("USD 0.92 EUR", text(screen, R.id.tvFromCurrStr) + " " + text(screen, R.id.tvToCurr) + " " + text(screen, R.id.tvToCurrStr));

        type(screen, R.id.edtToValue, "10");
        // Typing into the "to" field converts backwards: 10 ÷ 0.92 = 10.869565…, shown as 10.8696;
        // the inverse rate 1.0869565… shows as 1.08696 below.
        await(() -> text(screen, R.id.edtFromValue).equals("10.8696"));
        assertEquals("EUR 1.08696 USD", text(screen, R.id.tvFromCurrStr) + " " + text(screen, R.id.tvToCurr) + " " + text(screen, R.id.tvToCurrStr));

        // GBP, searched by its code, for the "from" side: reconverted from the focused "to" field.
        pick(screen, R.id.tvFromUnit, "gb");
        assertEquals("GBP", text(screen, R.id.tvFromUnit));
        // The focused field is still "to" (10 EUR), so only the "from" value is recomputed, using
        // the GBP rate from the service.
        await(() -> text(screen, R.id.edtFromValue).equals("8.58696"));

        screen.findViewById(R.id.ivShare).performClick();
        // The share is wrapped in a chooser, so the ACTION_SEND intent is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Currency\n8.58696 British Pound = 10 Euro\n"));
    }

    @Test
    public void currencyPickerSearchesByNameAndSwapsSides() throws Exception {
        CurrencyCnvActivity screen = openCurrency();
        screen.findViewById(R.id.ivShare).performClick();
        // With no value entered, sharing only shows a toast and starts no activity.
        assertEquals(context.getString(R.string.nothing_to_share_message), ShadowToast.getTextOfLatestToast());

        pick(screen, R.id.tvToUnit, "yen");
        assertEquals("JPY", text(screen, R.id.tvToUnit));
        // The unit already on the other side: the sides swap, and the pair is kept for next time.
        pick(screen, R.id.tvFromUnit, "japanese");
        assertEquals("JPY USD", text(screen, R.id.tvFromUnit) + " " + text(screen, R.id.tvToUnit));
        // Picking JPY for "from" while it sits on "to" swaps the pair; the stored unit ids become
        // JPY (5) first and USD (1) second.
        assertArrayEquals(new int[]{5, 1}, new ConverterDatabase(context).getConverterUnitIds(11));
    }

    @Test
    public void currencyShowsServiceAndNetworkErrors() throws Exception {
        // Sets converter 11 to convert from unit 1 (USD) to the added XBT, which the service
        // rejects.
        addUnknownCurrency().setConverterUnits(11, 1, 13);
        final CurrencyCnvActivity screen = openCurrency();

        type(screen, R.id.edtFromValue, "5");
        await(() -> "Currency not supported: XBT".equals(ShadowToast.getTextOfLatestToast()));
        // On a service error the "to" field stays empty and the rate card is hidden.
        assertEquals("", text(screen, R.id.edtToValue));
        assertEquals(View.GONE, screen.findViewById(R.id.cvInfo).getVisibility());

        offline();
        type(screen, R.id.edtFromValue, "6");
        // Asserted without waiting: the connectivity check shows its toast straight away, before
        // any request is sent.
        assertEquals(context.getString(R.string.no_internet_message), ShadowToast.getTextOfLatestToast());
    }

    // Under a language that writes decimals with a comma, rounded to two places (accuracy 3).
    @Test
    @Config(qualifiers = "fr-rFR")
    public void currencyCsvQuoteSource() throws Exception {
        // currencyId 2 selects the CSV quote source shown in tvAPI, and accuracyId 3 gives two
        // decimal places; the assertions expect a dot separator even under the French locale.
        addUnknownCurrency().executeSql("UPDATE atoz_settings SET currencyId = 2, accuracyId = 3");
        final CurrencyCnvActivity screen = openCurrency();
        assertEquals("Yahoo Finance quotes (CSV)", text(screen, R.id.tvAPI));

        type(screen, R.id.edtFromValue, "3");
        await(() -> text(screen, R.id.edtToValue).equals("2.76"));
        assertEquals("0.92", text(screen, R.id.tvToCurr));
        type(screen, R.id.edtFromValue, "3.333");
        // 3.333 × 0.92 = 3.06636, which rounds to 3.07 at two places.
        await(() -> text(screen, R.id.edtToValue).equals("3.07"));

        // An empty answer is an error.
        server.createContext("/d/quotes.csv", exchange -> {
            // A length of -1 sends status 200 with no body at all, which the app must treat as a
            // failed quote.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        type(screen, R.id.edtFromValue, "4");
        await(() -> context.getString(R.string.yahoo_api_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(screen, R.id.edtToValue));
        // Removing the handler lets later requests on this path reach the service's normal answers
        // again.
        server.removeContext("/d/quotes.csv");
        // Clearing toasts keeps the next wait from passing on the error toast that is already
        // showing.
        ShadowToast.reset();

        // An unknown symbol answers a line with the symbol only.
        pick(screen, R.id.tvToUnit, "xbt");
        await(() -> context.getString(R.string.yahoo_api_error).equals(ShadowToast.getTextOfLatestToast()));
        // The failed lookup leaves the "to" field empty rather than showing the old value.
        assertEquals("", text(screen, R.id.edtToValue));
    }

    private ContactUsActivity openContactUs() throws Exception {
        Activity settings = StartApp.start(new Intent(context, SettingsActivity.class));
        settings.findViewById(R.id.tvContactUs).performClick();
        // Starts the activity from the intent the Settings item fired, so the test follows the
        // same route a user takes.
        return (ContactUsActivity) StartApp.start(shadowOf(settings).getNextStartedActivity());
    }

    private static void fill(Activity screen, String name, String email, String subject, String message) {
        ((EditText) screen.findViewById(R.id.edtName)).setText(name);
        ((EditText) screen.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.edtSubject)).setText(subject);
        ((EditText) screen.findViewById(R.id.edtMessage)).setText(message);
    }

    private static CharSequence error(Activity screen, int id) {
        // Returns null when the field carries no validation error.
        return ((EditText) screen.findViewById(id)).getError();
    }

    @Test
    public void contactValidatesSendsAndKeepsNameAndEmail() throws Exception {
        final ContactUsActivity screen = openContactUs();
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals("Name is required", error(screen, R.id.edtName).toString());
        assertEquals("Email is required", error(screen, R.id.edtEmail).toString());
        assertEquals("Subject is required", error(screen, R.id.edtSubject).toString());
        assertEquals("Message is required", error(screen, R.id.edtMessage).toString());

        fill(screen, "Ann", "ann@example", "Hi", "Hello");
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals("Invalid email address", error(screen, R.id.edtEmail).toString());
        // An empty file shows that a form which fails validation never reaches the service.
        assertEquals(0, messages.length());

        fill(screen, "Ann", "ann@example.com", "Rates", "Please add XBT");
        screen.findViewById(R.id.btnSend).performClick();
        await(() -> context.getString(R.string.contact_us_success_message).equals(ShadowToast.getTextOfLatestToast()));
        String stored = new String(Files.readAllBytes(messages.toPath()), StandardCharsets.UTF_8);
        assertTrue(stored, stored.startsWith("{\"name\":\"Ann\",\"email\":\"ann@example.com\",\"subject\":\"Rates\",\"comment\":\"Please add XBT\""));
        // After a successful send, subject and message are cleared while name and email stay
        // filled.
        assertEquals("Ann ann@example.com  ", text(screen, R.id.edtName) + " " + text(screen, R.id.edtEmail) + " "
                + text(screen, R.id.edtSubject) + " " + text(screen, R.id.edtMessage));

        ContactUsActivity again = openContactUs();
        // A newly opened screen shows the same name and email, so they outlive the activity.
        assertEquals("Ann ann@example.com", text(again, R.id.edtName) + " " + text(again, R.id.edtEmail));
    }

    @Test
    public void contactShowsErrorOnResFalseAndResetClears() throws Exception {
        // Overrides the contact endpoint so that it reports failure with res "false" inside a
        // normal 200 answer.
        server.createContext("/webservice/contactUs", ex -> {
            byte[] body = "{\"res\":\"false\",\"content\":\"Missing field: name\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        final ContactUsActivity screen = openContactUs();
        // The first click on the empty form sets errors on every field, so the reset below has
        // errors to clear.
        screen.findViewById(R.id.btnSend).performClick();
        fill(screen, "Ann", "ann@example.com", "Rates", "Please add XBT");
        screen.findViewById(R.id.btnSend).performClick();
        await(() -> context.getString(R.string.error_occurred).equals(ShadowToast.getTextOfLatestToast()));
        // A failed send keeps the user's input, unlike a successful one.
        assertEquals("Rates", text(screen, R.id.edtSubject));

        screen.findViewById(R.id.btnReset).performClick();
        for (int id : new int[]{R.id.edtName, R.id.edtEmail, R.id.edtSubject, R.id.edtMessage}) {
            assertEquals("", text(screen, id));
            // Reset clears both the text and the error markers of all four fields.
            assertNull(error(screen, id));
        }
    }

    @Test
    public void contactIconsHandIntentsToAndroid() throws Exception {
        ContactUsActivity screen = openContactUs();
        int[] icons = {R.id.ivFacebook, R.id.ivTwitter, R.id.ivGooglePlus};
        String[] urls = {"https://www.facebook.com/sampleapp", "https://twitter.com/sampleapp", "https://plus.google.com/+SampleApp"};
        for (int i = 0; i < icons.length; i++) {
            screen.findViewById(icons[i]).performClick();
            Intent view = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + " " + urls[i], view.getAction() + " " + view.getDataString());
        }

        screen.findViewById(R.id.ivMail).performClick();
        // With no app that handles mailto: links, no activity starts and a toast is shown instead.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(context.getString(R.string.no_email_app_message), ShadowToast.getTextOfLatestToast());

        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        // Registering a handler for SENDTO mailto: lets the app's lookup find a mail app, so the
        // click now starts a mail intent.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:")), mailApp);
        screen.findViewById(R.id.ivMail).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"contact@sample-app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // The proxy answers only getUrl and isForMainFrame and returns null for every other
        // method, so the client under test may call only those two.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : method.getName().equals("isForMainFrame") ? mainFrame : null);
    }

    @Test
    public void settingsOpensWebPageThatKeepsSiteLinks() throws Exception {
        Activity settings = StartApp.start(new Intent(context, SettingsActivity.class));
        settings.findViewById(R.id.tvPrivacyPolicy).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        WebViewActivity page = (WebViewActivity) StartApp.start(open);
        assertEquals("Privacy policy", text(page, R.id.tvTitle));
        WebView webView = page.findViewById(R.id.webView);
        // The Privacy policy item opens this URL directly in the WebView.
        assertEquals("http://www.appsite.example/privacy-policy", shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A link on the same site returns false, so the WebView loads it itself and no activity
        // starts.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://www.appsite.example/terms"));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+15550100"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());
        // The encoded %40 in the mailto: link is decoded, so the address in the intent has a plain
        // "@".
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:info%40appsite.example"));
        Intent mail = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"info@appsite.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Links to other hosts are handed to Android as ACTION_VIEW and kept out of the WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/page"));
        Intent other = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://other.example/page", other.getAction() + " " + other.getDataString());
        // with no app that dials, a phone link leaves the page as it is
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+15550100"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // An image that fails keeps the page; a page that fails gives way to a blank one.
        WebResourceError failed = new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // The failed request is not for the main frame, so the last loaded URL stays on the page.
        client.onReceivedError(webView, request("http://cdn.example/logo.png", false), failed);
        assertEquals("http://www.appsite.example/privacy-policy", shadowOf(webView).getLastLoadedUrl());
        client.onReceivedError(webView, request("http://www.appsite.example/privacy-policy", true), failed);
        // A failure of the main page replaces it with about:blank.
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());

        // Back goes through the page's history (the web engine's part), then leaves.
        shadowOf(webView).pushEntryToHistory("http://www.appsite.example/privacy-policy");
        shadowOf(webView).pushEntryToHistory("http://www.appsite.example/terms");
        // With two history entries, the first back press returns to the earlier page and leaves
        // the activity open.
        page.onBackPressed();
        assertEquals("http://www.appsite.example/privacy-policy", webView.getUrl());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        // With no history left, back finishes the activity.
        assertTrue(page.isFinishing());

        offline();
        // Restarting the same intent while offline loads no URL and shows the no-internet toast.
        WebViewActivity offlinePage = (WebViewActivity) StartApp.start(open);
        assertNull(shadowOf((WebView) offlinePage.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(context.getString(R.string.no_internet_message), ShadowToast.getTextOfLatestToast());
    }
}
