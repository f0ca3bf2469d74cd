/*
 * Walks Home or a converter screen through Settings to the manage-converters screen and its
 * manage-units screen. It then checks that drag reordering, switching converters or units on and
 * off, and row taps reach Home's grid, the search dialog and the unit picker. Robolectric does not
 * pass results between activities, so the helpers start each screen from the intent its caller
 * recorded and later feed each result back by hand, innermost screen first. Drags are raw motion
 * events sent to the list, and the main looper is idled after each step so posted layout and
 * adapter updates land before assertions.
 */
package com.fendaria.unitconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendaria.unitconverter.model.Converter;
import com.fendaria.unitconverter.model.UnitItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageConvertersTest {

    /** screen's settings icon → SettingsActivity → Manage converters row: {settings, manage converters}. */
    private static Activity[] openManageConverters(Activity screen) throws Exception {
        // Each hop asserts the request code its caller used (101 for settings, 103 for manage
        // converters), because closeSettings later returns results under those same requests.
        screen.findViewById(R.id.ivSettings).performClick();
        ShadowActivity.IntentForResult toSettings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(101, toSettings.requestCode);
        Activity settings = StartApp.start(toSettings.intent);
        settings.findViewById(R.id.tvManageConverters).performClick();
        ShadowActivity.IntentForResult toManage = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(103, toManage.requestCode);
        Activity manage = StartApp.start(toManage.intent);
        // Idling lets the manage screen lay out its rows, so callers can read them as child views.
        shadowOf(Looper.getMainLooper()).idle();
        return new Activity[]{settings, manage};
    }

    /** Closes manage converters and settings, handing each result back as Android does. */
    private static void closeSettings(Activity[] screens, Activity caller) {
        // The manage screen's result code reaches settings first, and only then is settings' own
        // code handed to the caller, because settings sets its result from what it received.
        screens[1].finish();
        // receiveResult looks up the request settings started with an intent matching this one and
        // calls onActivityResult with that request's code; no result data is passed.
        shadowOf(screens[0]).receiveResult(new Intent(screens[0], CnvReorderActivity.class),
                shadowOf(screens[1]).getResultCode(), null);
        screens[0].finish();
        shadowOf(caller).receiveResult(new Intent(caller, SettingsActivity.class),
                shadowOf(screens[0]).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Titles come from the adapter, not the child views, so cards scrolled off screen count too.
     * Idling first lets a reload posted by onActivityResult reach the adapter.
     */
    private static List<String> homeTitles(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = home.findViewById(R.id.gvConverter);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((Converter) grid.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static String rowTitle(ViewGroup list, int row) {
        // The row index is a child index, which matches the adapter position only while the list
        // is unscrolled and its rows are all laid out.
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvItemName)).getText().toString();
    }

    /** Presses row from's handle and moves the finger in small steps to row to's centre (rows are alike in height). */
    private static void drag(ViewGroup list, int from, int to) {
        View handle = list.getChildAt(from).findViewById(R.id.ivMove);
        float h = list.getChildAt(from).getHeight();
        float x = handle.getLeft() + handle.getWidth() / 2f;
        // The finger starts at the centre of row from, (from + 0.5) × h, and moves a quarter row
        // per event. For drag(list, 0, 2) it goes from 0.5h to 2.25h in seven moves, and a last
        // move lands exactly on 2.5h before lifting. When from equals to, the step is zero and the
        // loop is skipped.
        float y = (from + 0.5f) * h;
        float endY = (to + 0.5f) * h;
        // All events share one down time, which marks them as one gesture.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        float step = h / 4f * Math.signum(endY - y);
        while (Math.abs(endY - y) > Math.abs(step)) {
            y += step;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, endY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, endY, 0));
        // Idling lets the list settle the moved rows before their titles are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CompoundButton rowSwitch(ViewGroup list, int row) {
        return list.getChildAt(row).findViewById(R.id.switchEnable);
    }

    private static List<String> rowTitles(ViewGroup list, int count) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            titles.add(rowTitle(list, i));
        }
        return titles;
    }

    /** The dismiss button of the showcase overlay over the screen that shows text, or null when none shows. */
    private static Button showcaseButton(Activity activity, String text) {
        MaterialShowcaseView overlay = Helpers.showcase(activity);
        // With no overlay, the method returns null before any text search, which is how callers
        // assert that no tutorial step shows.
        if (overlay == null) {
            return null;
        }
        ArrayList<View> found = new ArrayList<>();
        overlay.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view must carry the text, and its parent's second child is taken as the
        // button, so this depends on the overlay's child order.
        assertEquals(1, found.size());
        return (Button) ((ViewGroup) found.get(0).getParent()).getChildAt(1);
    }

    @Test
    public void settingsOpensManageConvertersAndPassesOnItsResult() throws Exception {
        HomeActivity home = HomeTest.startHome();
        Activity[] screens = openManageConverters(home);
        Activity settings = screens[0];
        assertTrue(screens[1] instanceof CnvReorderActivity);

        // The Contact us and privacy policy rows are followed in WebServiceScreensTest.
        Intent manage = new Intent(settings, CnvReorderActivity.class);
        // Settings passes on whatever result manage converters returns: CANCELED in gives CANCELED
        // out, and OK gives OK.
        shadowOf(settings).receiveResult(manage, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        shadowOf(settings).receiveResult(manage, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void draggingHandlesReordersConvertersAndHomeFollows() throws Exception {
        HomeActivity home = HomeTest.startHome();
        Activity[] screens = openManageConverters(home);
        ViewGroup list = screens[1].findViewById(R.id.rvItems);
        assertEquals(26, list.getChildCount()); // all but the hidden Currency
        // Age at row 10 is the row that rowTapOpensManageUnitsButAgeShowsMessage taps.
        assertEquals("Age", rowTitle(list, 10));

        drag(list, 0, 2); // Length down below Weight
        drag(list, 3, 1); // Temperature up above Weight
        // The order starts as Length, Area, Weight, Temperature, Volume. The first drag gives
        // Area, Weight, Length, Temperature, Volume, and the second moves Temperature from row 3
        // to row 1.
        List<String> expected = Arrays.asList("Area", "Temperature", "Weight", "Length", "Volume");
        assertEquals(expected, rowTitles(list, 5));

        closeSettings(screens, home);
        // Home shows the same first five once both results are back, so the new order is kept
        // where Home reads it.
        assertEquals(expected, homeTitles(home).subList(0, 5));
    }

    @Test
    public void switchingConverterOffHidesItAndClosesItsScreenAndOnBringsItBack() throws Exception {
        HomeActivity home = HomeTest.startHome();
        ((GridView) home.findViewById(R.id.gvConverter)).getChildAt(0).findViewById(R.id.cvConverter).performClick();
        // Card 0 is Length, and the manage screens are opened from Length's own settings icon, so
        // closing them returns to Length.
        Activity length = StartApp.start(shadowOf(home).getNextStartedActivityForResult().intent);
        Activity[] screens = openManageConverters(length);
        ViewGroup list = screens[1].findViewById(R.id.rvItems);
        assertTrue(rowSwitch(list, 0).isChecked());
        // Turning off row 0, Length, is enough to set RESULT_OK on the manage screen.
        rowSwitch(list, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screens[1]).getResultCode());

        closeSettings(screens, length);
        // With its converter switched off, the Length screen finishes itself once the settings
        // result arrives.
        assertTrue(length.isFinishing());
        // Home gets Length's CANCELED result as Android would deliver it, and its grid drops from
        // 26 cards to 25.
        shadowOf(home).receiveResult(length.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(25, homeTitles(home).size());
        assertFalse(homeTitles(home).contains("Length"));
        home.findViewById(R.id.ivSearch).performClick();
        ExpandableListView search = ShadowDialog.getLatestDialog().findViewById(R.id.elvConverters);
        // No group in the search dialog may carry type 1, the type of the Length converter just
        // hidden.
        for (int i = 0; i < search.getExpandableListAdapter().getGroupCount(); i++) {
            assertNotEquals(1, ((Converter) search.getExpandableListAdapter().getGroup(i)).getType());
        }
        ShadowDialog.getLatestDialog().dismiss();

        screens = openManageConverters(home);
        list = screens[1].findViewById(R.id.rvItems);
        // The switch is still off on a fresh visit, so the hidden state outlasts the screens.
        assertFalse(rowSwitch(list, 0).isChecked());
        rowSwitch(list, 0).performClick();
        closeSettings(screens, home);
        // Switched back on, Length returns to its former first place.
        assertEquals("Length", homeTitles(home).get(0));
    }

    @Test
    public void rowTapOpensManageUnitsButAgeShowsMessage() throws Exception {
        Activity manage = openManageConverters(HomeTest.startHome())[1];
        ViewGroup list = manage.findViewById(R.id.rvItems);
        list.getChildAt(10).performClick();
        assertEquals("Age has no units to manage.", ShadowToast.getTextOfLatestToast());
        // Tapping the Age row only shows the toast and starts no screen.
        assertNull(shadowOf(manage).getNextStartedActivityForResult());

        list.getChildAt(1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(manage).getNextStartedActivityForResult();
        // 104 is the request code the manage-units screen is started with.
        assertEquals(104, started.requestCode);
        Activity units = StartApp.start(started.intent);
        assertEquals("Area", ((TextView) units.findViewById(R.id.tvTitle)).getText().toString());
        ViewGroup unitList = units.findViewById(R.id.rvItems);
        // The first row is compared with the first entry of the resource array, so the test does
        // not depend on the unit names themselves.
        assertEquals(units.getResources().getStringArray(R.array.area_units)[0], rowTitle(unitList, 0));
    }

    @Test
    public void manageUnitsReordersAndSwitchesUnitsForThePicker() throws Exception {
        HomeActivity home = HomeTest.startHome();
        Activity[] screens = openManageConverters(home);
        ((ViewGroup) screens[1].findViewById(R.id.rvItems)).getChildAt(0).performClick(); // Length
        Intent toUnits = shadowOf(screens[1]).getNextStartedActivityForResult().intent;
        Activity units = StartApp.start(toUnits);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = units.findViewById(R.id.rvItems);
        CompoundButton all = units.findViewById(R.id.switchEnableAll);
        // The count is read before any change, and all unit rows are present as children.
        int count = list.getChildCount();
        List<String> names = rowTitles(list, 3);

        drag(list, 2, 0);
        // Dragging row 2 to the top turns names [0, 1, 2] into [2, 0, 1].
        assertEquals(Arrays.asList(names.get(2), names.get(0), names.get(1)), rowTitles(list, 3));
        // The enable-all switch follows the rows: one row off unchecks it, turning that row back
        // on rechecks it, and clicking it turns every row off and then on.
        assertTrue(all.isChecked());
        rowSwitch(list, 1).performClick();
        assertFalse(all.isChecked());
        rowSwitch(list, 1).performClick();
        assertTrue(all.isChecked());
        all.performClick();
        for (int i = 0; i < count; i++) {
            assertFalse(rowSwitch(list, i).isChecked());
        }
        all.performClick();
        assertTrue(rowSwitch(list, count - 1).isChecked());
        rowSwitch(list, 1).performClick(); // the first unit off
        assertEquals(Activity.RESULT_OK, shadowOf(units).getResultCode());

        units.finish();
        // The units result goes to manage converters under the intent it was started with, and
        // closeSettings then passes the chain back to Home.
        shadowOf(screens[1]).receiveResult(toUnits, Activity.RESULT_OK, null);
        closeSettings(screens, home);
        ((GridView) home.findViewById(R.id.gvConverter)).getChildAt(0).findViewById(R.id.cvConverter).performClick();
        Activity length = StartApp.start(shadowOf(home).getNextStartedActivityForResult().intent);
        length.findViewById(R.id.tvFromUnit).performClick();
        ListAdapter picker = ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvItems)).getAdapter();
        // The from-unit picker lists only switched-on units in their saved order. With one unit
        // off it has count − 1 entries, led by names[2] and then names[1], and names[0] is gone.
        assertEquals(count - 1, picker.getCount());
        assertEquals(names.get(2), ((UnitItem) picker.getItem(0)).getLabel());
        assertEquals(names.get(1), ((UnitItem) picker.getItem(1)).getLabel());
    }

    @Test
    public void reorderTutorialShowsOnce() throws Exception {
        HomeActivity home = HomeTest.startHome();
        Activity manage = openManageConverters(home)[1];
        // The first tutorial step shows after a delay, and 250 ms of looper time lets it appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        showcaseButton(manage, manage.getString(R.string.rearrange_converters_message)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // Dismissing the message about rearranging brings the second step, about switching
        // converters on.
        showcaseButton(manage, manage.getString(R.string.enable_converter_message)).performClick();
        assertNull(showcaseButton(manage, ""));
        manage.finish();

        manage = openManageConverters(home)[1];
        // A full second on a second visit brings no overlay, so once dismissed the tutorial stays
        // away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(showcaseButton(manage, ""));
    }
}
