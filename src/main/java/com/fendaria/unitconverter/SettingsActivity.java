/*
 * Shows the settings screen, which has four tappable rows: back, manage converters, contact us and
 * the privacy policy. onCreate makes the status bar translucent before the content is set.
 * applyStatusBarPadding runs at creation and again on every multi-window change, and keeps the
 * toolbar clear of the status bar. Manage converters is started for a result, and onActivityResult
 * copies an OK result into this screen's own result, so the screen that opened settings learns
 * that the converter list changed.
 */
package com.fendaria.unitconverter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fendaria.unitconverter.utility.AppUtils;

/**
 * Settings: Manage converters (its RESULT_OK is passed on so the caller reloads), Contact us and
 * the privacy policy page.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code checked in onActivityResult, so only the manage-converters screen's result is
     * forwarded.
     */
    private static final int REQUEST_MANAGE_CONVERTERS = 103;

    Toolbar toolbar;
    TextView privacyPolicyRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content draws under the translucent status bar; applyStatusBarPadding makes up for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The window flag is added before super.onCreate and setContentView, so the first layout
        // already draws under a translucent status bar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        toolbar = findViewById(R.id.toolbar);
        privacyPolicyRow = findViewById(R.id.tvPrivacyPolicy);
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.settings_title));

        findViewById(R.id.ivNavBack).setOnClickListener(this);
        findViewById(R.id.tvManageConverters).setOnClickListener(this);
        findViewById(R.id.tvContactUs).setOnClickListener(this);
        privacyPolicyRow.setOnClickListener(this);

        // Runs after the toolbar is looked up, because applyStatusBarPadding does nothing while
        // toolbar is null.
        applyStatusBarPadding();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // The toolbar needs room for the status bar only outside a split window, so the padding is
        // worked out again on every switch.
        applyStatusBarPadding();
    }

    // Pushes the toolbar below the translucent status bar, except in multi-window mode
    private void applyStatusBarPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && toolbar != null) {
            // isInMultiWindowMode exists only from API 24, hence the nested version check; in a
            // split window the top padding is removed again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
                toolbar.setPadding(0, 0, 0, 0);
            } else {
                // getStatusBarHeight gives 0 when the system dimension is not found, and then the
                // toolbar simply gets no top padding.
                toolbar.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.ivNavBack) {
            finish();
        } else if (viewId == R.id.tvManageConverters) {
            // Started for a result so that a reorder or an enable change made there reaches
            // onActivityResult.
            startActivityForResult(new Intent(this, CnvReorderActivity.class), REQUEST_MANAGE_CONVERTERS);
        } else if (viewId == R.id.tvContactUs) {
            startActivity(new Intent(this, ContactUsActivity.class));
        } else if (viewId == R.id.tvPrivacyPolicy) {
            Intent webIntent = new Intent(this, WebViewActivity.class);
            webIntent.putExtra("url", "http://www.appsite.example/privacy-policy");
            // The row's own text becomes the web page title, so the title follows the row's
            // localised label.
            webIntent.putExtra("title", privacyPolicyRow.getText().toString());
            startActivity(webIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request or a cancelled result leaves this screen's result as it was; RESULT_OK
        // is forwarded without the data intent.
        if (requestCode == REQUEST_MANAGE_CONVERTERS && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }
}
