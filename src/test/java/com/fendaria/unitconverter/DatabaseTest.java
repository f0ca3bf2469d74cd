/*
 * Checks ConverterDatabase against the app's string resources, its purchase table and its upgrade
 * path. Each test opens a new helper on the Robolectric application and reads it back through the
 * helper's public methods, with raw SQL where those methods show too little. The first test
 * compares each converter's unit count with its resource array. The second writes prices and
 * purchase flags and checks which rows exist. The third writes a version-one file by hand before
 * the helper first opens it.
 */
package com.fendaria.unitconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.fendaria.unitconverter.database.ConverterDatabase;
import com.fendaria.unitconverter.model.Converter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void seedFillsEveryConverterAndUnitTable() {
        // Only constructing the helper is needed here; the calls below open the database and see
        // the seeded rows.
        ConverterDatabase database = new ConverterDatabase(RuntimeEnvironment.getApplication());
        Resources res = RuntimeEnvironment.getApplication().getResources();
        ArrayList<Converter> listed = database.getConverters(true);
        // Currency (11) is seeded hidden; the other 26 are listed in converter_list order.
        assertEquals(26, listed.size());
        assertEquals("Length", listed.get(0).getTitle());
        assertFalse(database.isConverterEnabled(11));
        // Indexed by converter id minus one: slot 10 is id 11 (currency_list), and slot 11 is id
        // 12, which holds 0 because the loop skips it.
        int[] arrays = {R.array.length_units, R.array.area_units, R.array.weight_units, R.array.temperature_units,
                R.array.volume_units, R.array.speed_units, R.array.number_systems, R.array.power_units,
                R.array.timezones, R.array.color_converter_types, R.array.currency_list, 0,
                R.array.digital_storage_units, R.array.fuel_consumption_units, R.array.time_units,
                R.array.electric_current_units, R.array.density_units, R.array.force_units, R.array.pressure_units,
                R.array.angle_units, R.array.energy_units, R.array.acceleration_units,
                R.array.angular_acceleration_units, R.array.frequency_units, R.array.torque_units,
                R.array.light_luminance_units, R.array.light_illumination_units};
        // Runs id from 1 to 27, since arrays.length is 27, so every seeded id except 12 is
        // checked.
        for (int id = 1; id <= arrays.length; id++) {
            if (id == 12) continue; // the age calculator has no unit table
            // For id 1, the length of R.array.length_units must equal the row count from
            // getUnits(1, true); the message names the id that fails.
            assertEquals("units of converter " + id, res.getStringArray(arrays[id - 1]).length, database.getUnits(id, true).size());
        }
        // Currency rows carry a code, and the first row getUnits returns for id 11 must hold USD.
        assertEquals("USD", database.getUnits(11, true).get(0).getCode());
    }

    @Test
    public void purchaseRowTakesPricesAndPurchaseForItsSkuOnly() {
        ConverterDatabase database = new ConverterDatabase(RuntimeEnvironment.getApplication());
        HashMap<String, String> prices = new HashMap<>();
        // One sku the table knows and one it does not, both passed in the same update call.
        prices.put("atoz.iap.remove_ads", "$1.99");
        prices.put("atoz.iap.unknown", "$5");
        database.updatePrices(prices);
        assertEquals("$1.99", database.getPrice("atoz.iap.remove_ads"));
        // The unknown sku gets no row from updatePrices, so getPrice gives an empty string rather
        // than "$5".
        assertEquals("", database.getPrice("atoz.iap.unknown"));

        database.setPurchased("atoz.iap.remove_ads", true);
        // setPurchased on the unknown sku adds no row either, and isSkuValid stays false for it.
        database.setPurchased("atoz.iap.unknown", true);
        assertFalse(database.isSkuValid("atoz.iap.unknown"));
        Cursor rows = database.getReadableDatabase().rawQuery("SELECT sku, isPurchased FROM atoz_iap_detail", null);
        // The table still holds exactly one row: the remove_ads sku with isPurchased set to 1.
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("atoz.iap.remove_ads", rows.getString(0));
        assertEquals(1, rows.getInt(1));
        rows.close();
    }

    @Test
    public void installOfVersionOneUpgradesToTheSeededSchema() {
        // Creates converter.db at the path the helper uses, so the helper finds an existing file
        // instead of creating one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("converter.db"), null);
        // The names are joined with spaces and split again. Each becomes a convert_<name> table
        // with only an id column, giving the upgrade the old table set to work on.
        for (String table : ("Page Item Temperature Length Mass Speed Volume Area FuelConsumption Time DigitalStorage Color"
                + " Currency Angle Density Current Energy Force Power Pressure Frequency Torque LightLuminance LightIllumination"
                + " NumberSystem TimeZone Acceleration AngularAcceleration Settings ErrorHandle CounterTracker").split(" ")) {
            old.execSQL("CREATE TABLE convert_" + table + " (id INTEGER PRIMARY KEY)");
        }
        // A stored version of 1 makes the helper treat the file as an older schema when it opens
        // it.
        old.setVersion(1);
        // Closed so the helper opens the file on its own connection.
        old.close();

        ConverterDatabase database = new ConverterDatabase(RuntimeEnvironment.getApplication());
        assertEquals(26, database.getConverters(true).size());
        assertFalse(database.isConverterEnabled(11));
        // The upgraded file holds one iap row, the same count the purchase test sees on a fresh
        // install.
        assertEquals(1, DatabaseUtils.queryNumEntries(database.getReadableDatabase(), "atoz_iap_detail"));
    }
}
