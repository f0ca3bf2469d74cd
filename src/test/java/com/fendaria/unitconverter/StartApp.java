/*
 * Its start(Intent) helper, reused by every screen test, turns a recorded intent into a fully
 * set-up activity of the class that intent names.
 */
package com.fendaria.unitconverter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;


import com.fendaria.unitconverter.model.Converter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does the host's part only. It starts the manifest's launcher activity as Android
 * would, lets the splash time pass, opens the activity the splash asks for, prints the converters
 * that Home's grid shows and writes a picture of the screen to target/home.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent from the package manager names the manifest's launcher, which is the
        // splash.
        Activity splash = start(launch);
        // Three seconds of looper time let the splash's delayed start of the next screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The splash's recorded intent is started by hand, because Robolectric records started
        // activities without launching them.
        Activity home = start(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = home.findViewById(R.id.gvConverter);
        System.out.println(home.getClass().getSimpleName() + " shows " + grid.getAdapter().getCount() + " converters:");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            System.out.println("  " + ((Converter) grid.getAdapter().getItem(i)).getTitle());
        }

        View root = home.getWindow().getDecorView();
        // NATIVE graphics mode makes drawing produce real pixels. The decor view must already be
        // laid out, because createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path is resolved against the working directory, and FileOutputStream fails
        // if the target directory does not exist there.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: " + png.getAbsolutePath());
    }

    /** Starts the activity an intent names, as the system would. */
    static Activity start(Intent intent) throws Exception {
        // The intent must name an explicit component. Its class is loaded by name and must extend
        // Activity, or asSubclass throws ClassCastException. Passing the intent on makes getIntent
        // in the new activity return it.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
