/*
 * Drives the launcher splash and the Home grid under Robolectric. The first test checks that the
 * splash hands over to Home after three seconds. The second checks that tapping a grid card starts
 * the converter screen for a result, with that converter attached. startHome is also how the other
 * screen tests get a resumed Home whose posted main-looper work has already run.
 */
package com.fendaria.unitconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.fendaria.unitconverter.model.Converter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static HomeActivity startHome() {
        // setup() takes the activity through create, start, resume and visible.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling the paused main looper runs whatever Home posted while starting, so the grid's
        // children exist before callers look them up.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void launcherSplashOpensHomeAfterThreeSeconds() throws Exception {
        // The package manager's launch intent names the manifest's launcher activity, so the test
        // follows the manifest rather than naming SplashActivity itself.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = StartApp.start(launch);
        assertTrue(splash instanceof SplashActivity);
        // Looper time only moves when idled, and three seconds of it let the splash's delayed
        // hand-over run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity home = StartApp.start(next);
        GridView grid = home.findViewById(R.id.gvConverter);
        assertEquals(26, grid.getAdapter().getCount());
        // Index 25 is the last of the 26 cards.
        assertEquals("Light Illuminance", ((Converter) grid.getAdapter().getItem(25)).getTitle());
    }

    @Test
    public void tapOnGridCardOpensThatConverter() {
        HomeActivity home = startHome();
        GridView grid = home.findViewById(R.id.gvConverter);
        // Child 1 is the second card because the grid is unscrolled, so child index equals adapter
        // position.
        grid.getChildAt(1).findViewById(R.id.cvConverter).performClick();

        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(102, started.requestCode);
        assertEquals(CommonCnvActivity.class.getName(), started.intent.getComponent().getClassName());
        Converter converter = started.intent.getParcelableExtra("objConverter");
        assertEquals(2, converter.getType());
        assertEquals("Area", converter.getTitle());
    }
}
