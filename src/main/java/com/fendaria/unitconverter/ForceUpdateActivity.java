/*
 * Shows a blocking screen whose content is chosen by the integer "maintenanceType" intent extra.
 * onCreate inflates the view binding and then calls setupViews, which closes the screen at once
 * when the extra is absent. Value 1 shows the update texts with the update button, value 2 shows
 * the maintenance texts and hides the button, and any other value leaves the layout's own texts.
 * Tapping the button opens this app's own Play Store page.
 */
package com.fendaria.unitconverter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fendaria.unitconverter.databinding.ForceUpdateBinding;

public final class ForceUpdateActivity extends AppCompatActivity implements View.OnClickListener {

    private ForceUpdateBinding binding;

    private void setupViews() {
        binding.btnUpdate.setOnClickListener(this);

        // With no extra there is nothing to show, so the activity finishes before any text is set.
        if (getIntent() == null || !getIntent().hasExtra("maintenanceType")) {

            finish();
            return;
        }

        int maintenanceType = getIntent().getIntExtra("maintenanceType", 1);

        switch (maintenanceType) {
            case 1: // Force Update

                binding.tvTitle.setText(getString(R.string.update_a_to_z_convertor));
                binding.tvMessage.setText(getString(R.string.update_a_to_z_convertor_message));
                binding.btnUpdate.setVisibility(View.VISIBLE);
                break;

            case 2: // Under Maintenance

                binding.tvTitle.setText(getString(R.string.under_maintenance));
                binding.tvMessage.setText(getString(R.string.under_maintenance_message));
                binding.btnUpdate.setVisibility(View.GONE);
                break;
        }
    }

    private void openStoreUrl(final String storeUrl) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
        // NEW_TASK lets the store page start in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        if (v.equals(binding.btnUpdate)) {
            // The store link is built from the running package name, so it always points at this
            // app's listing.
            openStoreUrl("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ForceUpdateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupViews();
    }

}
