/*
 * Shows the splash layout, then after three seconds opens HomeActivity with a fade and finishes
 * itself. Tapping the developer layout opens a web page through ACTION_VIEW. Leaving the screen
 * before then also finishes it.
 */
package com.fendaria.unitconverter;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fendaria.unitconverter.utility.AppLogger;

public class SplashActivity extends AppCompatActivity {

    LinearLayout developerLayout;
    /**
     * Created with the main thread's looper, since fields are set while the activity is built.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Support for TRANSLUCENT status bar on above Lollipop[API 21] devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        developerLayout = findViewById(R.id.layoutPavansGroup);

        developerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no app can handle the web intent, the exception is logged and the splash
                    // carries on.
                    Intent visitDeveloperSite = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.devstudio.example/"));
                    startActivity(visitDeveloperSite);
                } catch (Exception e) {
                    AppLogger.log("Error in opening URL: " + e.getMessage());
                }
            }
        });

        // After 3000 ms it starts HomeActivity. The transition is overridden after finish so both
        // screens fade.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                finish();
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        }, 3000);
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            handler.removeMessages(0);
            // Finishing in onStop keeps the splash from staying on the back stack, for example
            // while the browser opened from the developer layout is in front.
            finish();
        } catch (Exception exception) {
            AppLogger.log("Error in Splash Screen: " + exception.getMessage());
        }
    }
}
