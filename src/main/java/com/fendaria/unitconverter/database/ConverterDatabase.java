/*
 * Stores the unit converter's catalog and the user's choices in a local SQLite database through
 * Android's SQLiteOpenHelper. The database holds one table listing converters, one unit table per
 * converter kind, a single-row settings table and a table of in-app purchase rows. On first open,
 * onCreate builds every table and seedData fills them from string-array resources in one
 * transaction, and onUpgrade brings older schema versions up to 4. The readers filter on a status
 * column (1 enabled, 0 disabled through the setters, -1 left out of both converter list queries)
 * and sort by itemOrder, while the setters and the two reorder methods write those same columns
 * back. tableForUnit ties converter ids to unit table names and is shared by every per-converter
 * query and update.
 */
package com.fendaria.unitconverter.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fendaria.unitconverter.R;
import com.fendaria.unitconverter.model.Converter;
import com.fendaria.unitconverter.model.UnitItem;
import com.fendaria.unitconverter.utility.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class ConverterDatabase extends SQLiteOpenHelper {
    /**
     * Kept from the constructor and read only by seedData, which pulls every unit name and code
     * from its string-array resources.
     */
    private Context context;

    /**
     * Opens converter.db at schema version 4 with the default cursor factory. On the first
     * getReadableDatabase or getWritableDatabase call, SQLiteOpenHelper compares this number with
     * the version stored in the file: a new file runs onCreate and a lower stored version runs
     * onUpgrade. A schema change therefore needs this number raised and a matching step in
     * onUpgrade.
     */
    public ConverterDatabase(Context context) {
        super(context, "converter.db", null, 4);
        this.context = context;
    }

    /**
     * Builds the current schema: the converter list, 26 unit tables, settings and purchase rows,
     * and then seeds them. Every unit table has id, name, itemOrder and status. Only currency and
     * timezone add a code column, and getUnits depends on exactly those two having it. New rows
     * default to status 1, so seeded units and converters show until a setter changes them.
     * SQLiteOpenHelper runs this method inside its own transaction, so the transaction in seedData
     * nests within it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Table: atoz_converter
        db.execSQL("CREATE TABLE atoz_converter (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "icon TEXT DEFAULT NULL, itemOrder INTEGER DEFAULT NULL, fromUnitId INTEGER DEFAULT 1, " +
                "toUnitId INTEGER DEFAULT 2, status INTEGER DEFAULT 1)");

        // Table: atoz_units_temperature
        db.execSQL("CREATE TABLE atoz_units_temperature (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_length
        db.execSQL("CREATE TABLE atoz_units_length (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_weight
        db.execSQL("CREATE TABLE atoz_units_weight (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_speed
        db.execSQL("CREATE TABLE atoz_units_speed (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_volume
        db.execSQL("CREATE TABLE atoz_units_volume (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_area
        db.execSQL("CREATE TABLE atoz_units_area (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_color
        db.execSQL("CREATE TABLE atoz_units_color (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_currency
        db.execSQL("CREATE TABLE atoz_units_currency (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "code TEXT DEFAULT NULL, itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_force
        db.execSQL("CREATE TABLE atoz_units_force (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_power
        db.execSQL("CREATE TABLE atoz_units_power (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_pressure
        db.execSQL("CREATE TABLE atoz_units_pressure (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_timezone
        db.execSQL("CREATE TABLE atoz_units_timezone (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "code TEXT DEFAULT NULL, itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_fuel_consumption
        db.execSQL("CREATE TABLE atoz_units_fuel_consumption (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_time
        db.execSQL("CREATE TABLE atoz_units_time (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_digital_storage
        db.execSQL("CREATE TABLE atoz_units_digital_storage (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_angle
        db.execSQL("CREATE TABLE atoz_units_angle (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_density
        db.execSQL("CREATE TABLE atoz_units_density (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_electric_current
        db.execSQL("CREATE TABLE atoz_units_electric_current (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_energy
        db.execSQL("CREATE TABLE atoz_units_energy (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_frequency
        db.execSQL("CREATE TABLE atoz_units_frequency (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_torque
        db.execSQL("CREATE TABLE atoz_units_torque (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_light_luminance
        db.execSQL("CREATE TABLE atoz_units_light_luminance (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_light_illumination
        db.execSQL("CREATE TABLE atoz_units_light_illumination (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_number
        db.execSQL("CREATE TABLE atoz_units_number (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_acceleration
        db.execSQL("CREATE TABLE atoz_units_acceleration (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_units_angular_acceleration
        db.execSQL("CREATE TABLE atoz_units_angular_acceleration (id INTEGER PRIMARY KEY NOT NULL, name TEXT DEFAULT NULL, " +
                "itemOrder INTEGER DEFAULT NULL, status INTEGER DEFAULT 1)");

        // Table: atoz_settings
        db.execSQL(" CREATE TABLE atoz_settings (id INTEGER PRIMARY KEY NOT NULL, accuracyId INTEGER DEFAULT NULL, " +
                "currencyId INTEGER DEFAULT 1, languageId INTEGER DEFAULT 1)");

        // Table: atoz_iap_detail
        db.execSQL(" CREATE TABLE atoz_iap_detail (id INTEGER PRIMARY KEY NOT NULL, sku TEXT, price TEXT, isPurchased INTEGER DEFAULT 0)");

        // Seeding must follow the CREATE statements because every insert targets a table made
        // above; onUpgrade also reaches this point through its call to onCreate.
        seedData(db);
    }

    /**
     * Runs when the stored version is below 4. A file at version 1 empties its old convert_
     * tables, builds and seeds the atoz_ schema, then resets the currency and hides converter 11.
     * A file at version 2 takes that reset and then gains the purchase table and its row. A file
     * at version 3 only gains the purchase table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are separate ifs, not else-if, so an install at version 1 runs the first two in
        // turn; its onCreate already makes the IAP table of the third. Old convert_ tables are
        // only emptied here, not dropped.
        if (oldVersion < 2) {
            // A null where clause removes all rows. These deletes run before onCreate, so they
            // touch only the old tables and never the new atoz_ rows.
            db.delete("convert_Page", null, null);
            db.delete("convert_Item", null, null);
            db.delete("convert_Temperature", null, null);
            db.delete("convert_Length", null, null);
            db.delete("convert_Mass", null, null);
            db.delete("convert_Speed", null, null);
            db.delete("convert_Volume", null, null);
            db.delete("convert_Area", null, null);
            db.delete("convert_FuelConsumption", null, null);
            db.delete("convert_Time", null, null);
            db.delete("convert_DigitalStorage", null, null);
            db.delete("convert_Color", null, null);
            db.delete("convert_Currency", null, null);
            db.delete("convert_Angle", null, null);
            db.delete("convert_Density", null, null);
            db.delete("convert_Current", null, null);
            db.delete("convert_Energy", null, null);
            db.delete("convert_Force", null, null);
            db.delete("convert_Power", null, null);
            db.delete("convert_Pressure", null, null);
            db.delete("convert_Frequency", null, null);
            db.delete("convert_Torque", null, null);
            db.delete("convert_LightLuminance", null, null);
            db.delete("convert_LightIllumination", null, null);
            db.delete("convert_NumberSystem", null, null);
            db.delete("convert_TimeZone", null, null);
            db.delete("convert_Acceleration", null, null);
            db.delete("convert_AngularAcceleration", null, null);
            db.delete("convert_Settings", null, null);
            db.delete("convert_ErrorHandle", null, null);
            db.delete("convert_CounterTracker", null, null);

            // Seeding here already sets converter 11 to -1 and the currency setting to 1, so the
            // version-3 step that follows repeats both without changing the result.
            onCreate(db);
        }
        if (oldVersion < 3) {
            // No where clause, so currencyId becomes 1 in every settings row whatever currency was
            // stored before.
            db.execSQL("UPDATE atoz_settings SET currencyId = ?", new String[]{"1"});
            // Status -1 keeps converter 11 out of both getConverters lists and out of
            // getConvertersWithUnits, because those queries require status 1 or exclude -1.
            db.execSQL("UPDATE atoz_converter SET status = ? WHERE id = ?", new String[]{"-1", "11"});
        }
        // Versions 2 and 3 lack the purchase table. Creating it here and inserting its single row
        // gives them the same purchase state as a fresh seed. Version 1 is left out because
        // onCreate above has just created that table, and a second CREATE TABLE of it would fail.
        if (oldVersion >= 2 && oldVersion < 4) {
            //Table in-App-purchase
            db.execSQL(" CREATE TABLE atoz_iap_detail (id INTEGER PRIMARY KEY NOT NULL, sku TEXT, price TEXT, isPurchased INTEGER DEFAULT 0)");
            // Must come after the CREATE statement just above, since the insert targets that
            // table.
            insertIapDetail(db);
        }
    }

    /**
     * Fills every table that onCreate creates. Each loop gives entry i of its array id i + 1 and
     * itemOrder i + 1, so a three-entry array yields ids 1, 2, 3 in display order 1, 2, 3. The
     * readers sort on itemOrder, and the reorder methods map list index i to itemOrder i + 1,
     * which matches these contiguous 1-based orders. Names are placed inside single quotes in the
     * SQL text, so each resource string becomes part of its statement.
     */
    private void seedData(SQLiteDatabase db) {
        try {
            // The whole seed runs in one transaction. An exception anywhere rolls back every
            // insert, including the settings and IAP rows, and is thrown on, so onCreate fails and
            // the next open seeds again.
            db.beginTransaction();

            // Ids and item order start at 1 in every table
            int counterId = 0;

            //Converter List Array
            String[] converterArray = context.getResources().getStringArray(R.array.converter_list);
            // Read by the same index as converterArray, so this array needs at least as many
            // entries. A shorter one throws ArrayIndexOutOfBoundsException, which the catch logs
            // and rethrows; the transaction then ends without success.
            String[] converterIconArray = context.getResources().getStringArray(R.array.converter_icon_list);
            for (int i = 0; i < converterArray.length; i++) {
                // Converter ids come from array positions, so the first resource entry is id 1.
                // tableForUnit and the special cases for ids 9, 11 and 12 all key on these
                // numbers.
                counterId = i + 1;
                String converterString = converterArray[i];
                String converterIconString = converterIconArray[i];
                db.execSQL("INSERT INTO atoz_converter (id, name, icon, itemOrder) values(" + counterId + ", '" + converterString + "', '" + converterIconString + "', " + counterId + ");");
            }
            // Marks converter 11 with status -1 right after the inserts, so a fresh database hides
            // it the same way the version-3 upgrade step does.
            db.execSQL("UPDATE atoz_converter SET status = ? WHERE id = ?", new String[]{"-1", "11"});

            //Temperature Units
            String[] temperatureArray = context.getResources().getStringArray(R.array.temperature_units);
            // Every unit loop reassigns counterId from its own loop index. Each table therefore
            // restarts at id 1 instead of continuing from the converter loop's last value.
            for (int i = 0; i < temperatureArray.length; i++) {
                counterId = i + 1;
                String temperatureString = temperatureArray[i];
                db.execSQL("INSERT INTO atoz_units_temperature (id, name, itemOrder) values(" + counterId + ", '" + temperatureString + "', " + counterId + ");");
            }

            //Length Units
            String[] lengthArray = context.getResources().getStringArray(R.array.length_units);
            for (int i = 0; i < lengthArray.length; i++) {
                counterId = i + 1;
                String lengthString = lengthArray[i];
                db.execSQL("INSERT INTO atoz_units_length (id, name, itemOrder) values(" + counterId + ", '" + lengthString + "', " + counterId + ");");
            }

            //Mass Units
            String[] weightArray = context.getResources().getStringArray(R.array.weight_units);
            for (int i = 0; i < weightArray.length; i++) {
                counterId = i + 1;
                String weightString = weightArray[i];
                db.execSQL("INSERT INTO atoz_units_weight (id, name, itemOrder) values(" + counterId + ", '" + weightString + "', " + counterId + ");");
            }

            //Speed Units
            String[] speedArray = context.getResources().getStringArray(R.array.speed_units);
            for (int i = 0; i < speedArray.length; i++) {
                counterId = i + 1;
                String speedString = speedArray[i];
                db.execSQL("INSERT INTO atoz_units_speed (id, name, itemOrder) values(" + counterId + ", '" + speedString + "', " + counterId + ");");
            }

            //Volume Units
            String[] volumeArray = context.getResources().getStringArray(R.array.volume_units);
            for (int i = 0; i < volumeArray.length; i++) {
                counterId = i + 1;
                String volumeString = volumeArray[i];
                db.execSQL("INSERT INTO atoz_units_volume (id, name, itemOrder) values(" + counterId + ", '" + volumeString + "', " + counterId + ");");
            }

            //Area Units
            String[] areaArray = context.getResources().getStringArray(R.array.area_units);
            for (int i = 0; i < areaArray.length; i++) {
                counterId = i + 1;
                String areaString = areaArray[i];
                db.execSQL("INSERT INTO atoz_units_area (id, name, itemOrder) values(" + counterId + ", '" + areaString + "', " + counterId + ");");
            }

            //Color Units
            String[] colorArray = context.getResources().getStringArray(R.array.color_converter_types);
            for (int i = 0; i < colorArray.length; i++) {
                counterId = i + 1;
                String colorString = colorArray[i];
                db.execSQL("INSERT INTO atoz_units_color (id, name, itemOrder) values(" + counterId + ", '" + colorString + "', " + counterId + ");");
            }

            //Currency Units
            String[] currencyArray = context.getResources().getStringArray(R.array.currency_list);
            // Codes pair with names by index, so currency_code_list must be at least as long as
            // currency_list. getUnits reads this code column back for converter 11.
            String[] currencyCodeArray = context.getResources().getStringArray(R.array.currency_code_list);
            for (int i = 0; i < currencyArray.length; i++) {
                counterId = i + 1;
                String currencyString = currencyArray[i];
                String currencyCodeString = currencyCodeArray[i];
                db.execSQL("INSERT INTO atoz_units_currency (id, name, code, itemOrder) values(" + counterId + ", '" + currencyString + "', '" + currencyCodeString + "', " + counterId + ");");
            }

            //Force Units
            String[] forceArray = context.getResources().getStringArray(R.array.force_units);
            for (int i = 0; i < forceArray.length; i++) {
                counterId = i + 1;
                String forceString = forceArray[i];
                db.execSQL("INSERT INTO atoz_units_force (id, name, itemOrder) values(" + counterId + ", '" + forceString + "', " + counterId + ");");
            }

            //Power Units
            String[] powerArray = context.getResources().getStringArray(R.array.power_units);
            for (int i = 0; i < powerArray.length; i++) {
                counterId = i + 1;
                String powerString = powerArray[i];
                db.execSQL("INSERT INTO atoz_units_power (id, name, itemOrder) values(" + counterId + ", '" + powerString + "', " + counterId + ");");
            }

            //Pressure Units
            String[] pressureArray = context.getResources().getStringArray(R.array.pressure_units);
            for (int i = 0; i < pressureArray.length; i++) {
                counterId = i + 1;
                String pressureString = pressureArray[i];
                db.execSQL("INSERT INTO atoz_units_pressure (id, name, itemOrder) values(" + counterId + ", '" + pressureString + "', " + counterId + ");");
            }

            //Time Zone Units
            String[] timeZoneArray = context.getResources().getStringArray(R.array.timezones);
            // Timezone tags pair with timezone names by index in the same way, and getUnits reads
            // them back as the code for converter 9.
            String[] timeZoneCodeArray = context.getResources().getStringArray(R.array.timezone_tags);
            for (int i = 0; i < timeZoneArray.length; i++) {
                counterId = i + 1;
                String timeZoneString = timeZoneArray[i];
                String timeZoneCodeString = timeZoneCodeArray[i];
                db.execSQL("INSERT INTO atoz_units_timezone (id, name, code, itemOrder) values(" + counterId + ", '" + timeZoneString + "', '" + timeZoneCodeString + "', " + counterId + ");");
            }

            //Fuel Consumption Units
            String[] fuelArray = context.getResources().getStringArray(R.array.fuel_consumption_units);
            for (int i = 0; i < fuelArray.length; i++) {
                counterId = i + 1;
                String fuelString = fuelArray[i];
                db.execSQL("INSERT INTO atoz_units_fuel_consumption (id, name, itemOrder) values(" + counterId + ", '" + fuelString + "', " + counterId + ");");
            }

            //Time Units
            String[] timeArray = context.getResources().getStringArray(R.array.time_units);
            for (int i = 0; i < timeArray.length; i++) {
                counterId = i + 1;
                String timeString = timeArray[i];
                db.execSQL("INSERT INTO atoz_units_time (id, name, itemOrder) values(" + counterId + ", '" + timeString + "', " + counterId + ");");
            }

            //Digital Storage Units
            String[] digitalStorageArray = context.getResources().getStringArray(R.array.digital_storage_units);
            for (int i = 0; i < digitalStorageArray.length; i++) {
                counterId = i + 1;
                String digitalStorageString = digitalStorageArray[i];
                db.execSQL("INSERT INTO atoz_units_digital_storage (id, name, itemOrder) values(" + counterId + ", '" + digitalStorageString + "', " + counterId + ");");
            }

            //Angle Units
            String[] angleArray = context.getResources().getStringArray(R.array.angle_units);
            for (int i = 0; i < angleArray.length; i++) {
                counterId = i + 1;
                String angleString = angleArray[i];
                db.execSQL("INSERT INTO atoz_units_angle (id, name, itemOrder) values(" + counterId + ", '" + angleString + "', " + counterId + ");");
            }

            //Density Units
            String[] densityArray = context.getResources().getStringArray(R.array.density_units);
            for (int i = 0; i < densityArray.length; i++) {
                counterId = i + 1;
                String densityString = densityArray[i];
                db.execSQL("INSERT INTO atoz_units_density (id, name, itemOrder) values(" + counterId + ", '" + densityString + "', " + counterId + ");");
            }

            //Current Units
            String[] currentArray = context.getResources().getStringArray(R.array.electric_current_units);
            for (int i = 0; i < currentArray.length; i++) {
                counterId = i + 1;
                String currentString = currentArray[i];
                db.execSQL("INSERT INTO atoz_units_electric_current (id, name, itemOrder) values(" + counterId + ", '" + currentString + "', " + counterId + ");");
            }

            //Energy Units
            String[] energyArray = context.getResources().getStringArray(R.array.energy_units);
            for (int i = 0; i < energyArray.length; i++) {
                counterId = i + 1;
                String energyString = energyArray[i];
                db.execSQL("INSERT INTO atoz_units_energy (id, name, itemOrder) values(" + counterId + ", '" + energyString + "', " + counterId + ");");
            }

            //Frequency Units
            String[] frequencyArray = context.getResources().getStringArray(R.array.frequency_units);
            for (int i = 0; i < frequencyArray.length; i++) {
                counterId = i + 1;
                String frequencyString = frequencyArray[i];
                db.execSQL("INSERT INTO atoz_units_frequency (id, name, itemOrder) values(" + counterId + ", '" + frequencyString + "', " + counterId + ");");
            }

            //Torque Units
            String[] torqueArray = context.getResources().getStringArray(R.array.torque_units);
            for (int i = 0; i < torqueArray.length; i++) {
                counterId = i + 1;
                String torqueString = torqueArray[i];
                db.execSQL("INSERT INTO atoz_units_torque (id, name, itemOrder) values(" + counterId + ", '" + torqueString + "', " + counterId + ");");
            }

            //Light Luminance Units
            String[] luminanceArray = context.getResources().getStringArray(R.array.light_luminance_units);
            for (int i = 0; i < luminanceArray.length; i++) {
                counterId = i + 1;
                String luminanceString = luminanceArray[i];
                db.execSQL("INSERT INTO atoz_units_light_luminance (id, name, itemOrder) values(" + counterId + ", '" + luminanceString + "', " + counterId + ");");
            }

            //Light Illumination Units
            String[] illuminationArray = context.getResources().getStringArray(R.array.light_illumination_units);
            for (int i = 0; i < illuminationArray.length; i++) {
                counterId = i + 1;
                String illuminationString = illuminationArray[i];
                db.execSQL("INSERT INTO atoz_units_light_illumination (id, name, itemOrder) values(" + counterId + ", '" + illuminationString + "', " + counterId + ");");
            }

            //Number Systems Units
            String[] numberArray = context.getResources().getStringArray(R.array.number_systems);
            for (int i = 0; i < numberArray.length; i++) {
                counterId = i + 1;
                String numberString = numberArray[i];
                db.execSQL("INSERT INTO atoz_units_number (id, name, itemOrder) values(" + counterId + ", '" + numberString + "', " + counterId + ");");
            }

            //Acceleration Units
            String[] accelerationArray = context.getResources().getStringArray(R.array.acceleration_units);
            for (int i = 0; i < accelerationArray.length; i++) {
                counterId = i + 1;
                String accelerationString = accelerationArray[i];
                db.execSQL("INSERT INTO atoz_units_acceleration (id, name, itemOrder) values(" + counterId + ", '" + accelerationString + "', " + counterId + ");");
            }

            //Angular Acceleration Units
            String[] angularAccelerationArray = context.getResources().getStringArray(R.array.angular_acceleration_units);
            for (int i = 0; i < angularAccelerationArray.length; i++) {
                counterId = i + 1;
                String angularAccelerationString = angularAccelerationArray[i];
                db.execSQL("INSERT INTO atoz_units_angular_acceleration (id, name, itemOrder) values(" + counterId + ", '" + angularAccelerationString + "', " + counterId + ");");
            }

            // The only settings row: id 1, with accuracy, currency and language all set to 1. The
            // getters take the first row a query returns, and the setters update all rows without
            // a where clause.
            db.execSQL("INSERT INTO atoz_settings (id, accuracyId, currencyId, languageId) values(1, 1, 1, 1);");
            //Inserting IAP details
            insertIapDetail(db);
            //Set success and end transaction
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Logs only the message, then rethrows the same exception. The rethrow compiles
            // without a throws clause because the try block throws only unchecked exceptions.
            AppLogger.log("Error in bulkInsert: " + e.getMessage());
            throw e;
        } finally {
            // Runs on both success and failure. Because this transaction is nested in the one
            // SQLiteOpenHelper opens for onCreate, ending it does not commit by itself; the rows
            // become permanent only when that outer transaction ends successfully.
            db.endTransaction();
        }
    }

    // Maps a converter id to its unit table; unknown ids give an empty name
    private String tableForUnit(int converterId) {
        // Id 12 and any id outside 1 to 27 fall to the default and give an empty name. A query or
        // update built with that name is invalid SQL and throws. getUnits catches that error and
        // returns an empty list, while areAllUnitsEnabled and the setters let it propagate.
        switch (converterId) {
            case 1:
                return "atoz_units_length";
            case 2:
                return "atoz_units_area";
            case 3:
                return "atoz_units_weight";
            case 4:
                return "atoz_units_temperature";
            case 5:
                return "atoz_units_volume";
            case 6:
                return "atoz_units_speed";
            case 7:
                return "atoz_units_number";
            case 8:
                return "atoz_units_power";
            case 9:
                return "atoz_units_timezone";
            case 10:
                return "atoz_units_color";
            case 11:
                return "atoz_units_currency";
            case 13:
                return "atoz_units_digital_storage";
            case 14:
                return "atoz_units_fuel_consumption";
            case 15:
                return "atoz_units_time";
            case 16:
                return "atoz_units_electric_current";
            case 17:
                return "atoz_units_density";
            case 18:
                return "atoz_units_force";
            case 19:
                return "atoz_units_pressure";
            case 20:
                return "atoz_units_angle";
            case 21:
                return "atoz_units_energy";
            case 22:
                return "atoz_units_acceleration";
            case 23:
                return "atoz_units_angular_acceleration";
            case 24:
                return "atoz_units_frequency";
            case 25:
                return "atoz_units_torque";
            case 26:
                return "atoz_units_light_luminance";
            case 27:
                return "atoz_units_light_illumination";
            default:
                return "";
        }
    }

    /**
     * Seeds the single purchase row: id 1, the remove-ads sku, an empty price that updatePrices
     * later fills, and isPurchased 0. SQLiteDatabase.insert reports a failed insert, such as a
     * second row with id 1, by returning -1 rather than throwing, and that result is not checked
     * here.
     */
    private void insertIapDetail(SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", 1);
        contentValues.put("sku", "atoz.iap.remove_ads");
        contentValues.put("price", "");
        contentValues.put("isPurchased", 0);
        db.insert("atoz_iap_detail", null, contentValues);
    }

    /**
     * Lists converters with status 1 in itemOrder order, each carrying its enabled units from
     * getUnits with forSetting false. This method opens one cursor and getUnits opens another for
     * each converter except 12, so n converters cost up to n + 1 queries.
     */
    public ArrayList<Converter> getConvertersWithUnits() {
        ArrayList<Converter> converters = new ArrayList<>();
        // The bound string "1" matches the INTEGER status column because SQLite applies the
        // column's numeric affinity to the text value before comparing. The same holds for every
        // bound number in this class.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id,name,icon,status FROM atoz_converter WHERE status = ? ORDER BY itemOrder", new String[]{"1"});

        // moveToFirst returns false on an empty result, which leaves the list empty. The same
        // check guards every loop and single-row read in this class.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // Converter 12 has no unit table
                if (cursor.getInt(cursor.getColumnIndex("id")) == 12) {
                    converters.add(new Converter(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("name")), new ArrayList<UnitItem>()));
                } else {
                    // With forSetting false only status 1 units are passed in, so a converter
                    // whose units are all disabled still appears, with an empty unit list.
                    converters.add(new Converter(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("name")), getUnits(cursor.getInt(cursor.getColumnIndex("id")), false)));
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return converters;
    }

    /**
     * Reads one converter's unit table sorted by itemOrder. With forSetting true it returns every
     * row, including disabled units at status 0; with false it returns only status 1 rows.
     * Converters 11 and 9 get the four-argument UnitItem with the code column, and all other
     * converters get the three-argument form. Any exception is logged rather than passed to the
     * caller, who receives whatever units were read before it.
     */
    public ArrayList<UnitItem> getUnits(int type, boolean forSetting) {
        ArrayList<UnitItem> units = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor;
            // In tableForUnit, ids 11 and 9 map to the currency and timezone tables, the only unit
            // tables that onCreate gives a code column. Selecting code from any other table would
            // fail.
            if (type == 11 || type == 9) {
                if (forSetting) {
                    cursor = db.rawQuery("SELECT id,name,code,status FROM " + tableForUnit(type) + " ORDER BY itemOrder", null);
                } else {
                    cursor = db.rawQuery("SELECT id,name,code,status FROM " + tableForUnit(type) + " WHERE status = ? ORDER BY itemOrder", new String[]{"1"});
                }
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        units.add(new UnitItem(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("code")), cursor.getInt(cursor.getColumnIndex("status"))));
                        cursor.moveToNext();
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                if (forSetting) {
                    cursor = db.rawQuery("SELECT id,name,status FROM " + tableForUnit(type) + " ORDER BY itemOrder", null);
                } else {
                    cursor = db.rawQuery("SELECT id,name,status FROM " + tableForUnit(type) + " WHERE status = ? ORDER BY itemOrder", new String[]{"1"});
                }
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        units.add(new UnitItem(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("name")), cursor.getInt(cursor.getColumnIndex("status"))));
                        cursor.moveToNext();
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            AppLogger.log("Error in getting units: " + e.getMessage());
        }

        return units;
    }

    /**
     * Returns the stored pair as {fromUnitId, toUnitId}. Seeding never sets these columns, so
     * until setConverterUnits runs they hold the schema defaults 1 and 2. An id with no row leaves
     * the array at {0, 0}.
     */
    public int[] getConverterUnitIds(int converterId) {
        int[] unitIds = new int[2];
        Cursor cursor = getReadableDatabase().rawQuery("SELECT fromUnitId,toUnitId FROM atoz_converter WHERE id = ?", new String[]{converterId + ""});

        if (cursor != null && cursor.moveToFirst()) {
            unitIds[0] = cursor.getInt(cursor.getColumnIndex("fromUnitId"));
            unitIds[1] = cursor.getInt(cursor.getColumnIndex("toUnitId"));
            cursor.close();
        }
        return unitIds;
    }

    /**
     * Reads accuracyId from the first row the query returns. The initial value 1 is returned only
     * when the settings table has no row.
     */
    public int getAccuracyId() {
        int value = 1;
        Cursor cursor = getReadableDatabase().rawQuery("SELECT accuracyId FROM atoz_settings", null);
        if (cursor != null && cursor.moveToFirst()) {
            value = cursor.getInt(cursor.getColumnIndex("accuracyId"));
            cursor.close();
        }
        return value;
    }

    /**
     * Has the same shape as getAccuracyId. The version-3 upgrade step resets this stored value to
     * 1.
     */
    public int getCurrencyId() {
        int value = 1;
        Cursor cursor = getReadableDatabase().rawQuery("SELECT currencyId FROM atoz_settings", null);
        if (cursor != null && cursor.moveToFirst()) {
            value = cursor.getInt(cursor.getColumnIndex("currencyId"));
            cursor.close();
        }
        return value;
    }

    /**
     * True only when the status is exactly 1, so both 0 and -1 read as disabled. An id with no row
     * counts as enabled, because the flag starts true and is never read from a cursor.
     */
    public boolean isConverterEnabled(int converterId) {
        boolean isEnable = true;
        Cursor cursor = getReadableDatabase().rawQuery("SELECT status FROM atoz_converter WHERE id = ?", new String[]{String.valueOf(converterId)});
        if (cursor != null && cursor.moveToFirst()) {
            isEnable = cursor.getInt(cursor.getColumnIndex("status")) == 1;
            cursor.close();
        }
        return isEnable;
    }

    /**
     * Counts rows with status 0 in the converter's unit table and returns true when there are
     * none. For example, a table where setUnitStatus has disabled two units gives a count of 2 and
     * returns false. Converter 12 or an unmapped id makes queryNumEntries throw instead of
     * returning.
     */
    public boolean areAllUnitsEnabled(int converterId) {
        long count = DatabaseUtils.queryNumEntries(getReadableDatabase(), tableForUnit(converterId), "status = ?", new String[]{"0"});
        return count <= 0;
    }

    /**
     * True only when the sku's row holds isPurchased 1, the value setPurchased writes for true.
     */
    public boolean isSkuValid(String sku) {
        // An sku with no row is not bought.
        boolean isPurchased = false;
        Cursor cursor = getReadableDatabase().rawQuery("SELECT isPurchased FROM atoz_iap_detail WHERE sku = ?", new String[]{sku});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                isPurchased = cursor.getInt(cursor.getColumnIndex("isPurchased")) == 1;
            }
            cursor.close();
        }
        return isPurchased;
    }

    /**
     * With showDisabled true it lists every converter except those at -1, so disabled ones at 0
     * appear with their status; with false it lists only status 1. Either way converter 11, set to
     * -1 by the seed and the upgrade, is left out unless its status has been rewritten. Each
     * Converter here carries its icon and status but no units.
     */
    public ArrayList<Converter> getConverters(boolean showDisabled) {
        ArrayList<Converter> converters = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor;
        if (showDisabled) {
            cursor = db.rawQuery("SELECT id,name,icon,status FROM atoz_converter WHERE status != ? ORDER BY itemOrder", new String[]{"-1"});
        } else {
            cursor = db.rawQuery("SELECT id,name,icon,status FROM atoz_converter WHERE status = ? ORDER BY itemOrder", new String[]{"1"});
        }

        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                converters.add(new Converter(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("icon")), cursor.getInt(cursor.getColumnIndex("status"))));
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return converters;
    }

    // Returns null when no converter has that id.
    public Converter getConverterById(int id) {
        // There is no status filter, so converters at 0 or -1 are returned as well.
        Converter converter = null;
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id,name,icon,status FROM atoz_converter WHERE id = ?", new String[]{String.valueOf(id)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                converter = new Converter(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("icon")), cursor.getInt(cursor.getColumnIndex("status")));
            }
            cursor.close();
        }
        return converter;
    }

    /**
     * Runs the given statement on the writable database. Any exception is logged with its type and
     * message and then dropped, so the caller cannot tell whether the statement ran.
     */
    public void executeSql(String sql) {
        try {
            getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
            AppLogger.log("Error: " + e.toString());
        }
    }

    /**
     * Writes each sku's price from the map, and a key with no matching row updates nothing. There
     * is no transaction, so if one update throws, rows already updated keep their new prices and
     * the remaining keys are skipped. The inner catch covers the update loop and the outer one
     * covers opening the database; both only print the stack trace.
     */
    public void updatePrices(HashMap<String, String> skuAndPriceList) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            try {
                for (String key : skuAndPriceList.keySet()) {
                    ContentValues values = new ContentValues();
                    values.put("price", skuAndPriceList.get(key));
                    db.update("atoz_iap_detail", values, "sku = ?", new String[]{key});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" for an unknown sku and also for a row whose price updatePrices has not yet
     * filled, since the seed stores an empty price.
     */
    public String getPrice(String sku) {
        String price = "";
        Cursor cursor = getReadableDatabase().rawQuery("SELECT price FROM atoz_iap_detail WHERE sku = ?", new String[]{sku});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                price = cursor.getString(cursor.getColumnIndex("price"));
            }
            cursor.close();
        }
        return price;
    }


    //Update
    public void setConverterUnits(int converterId, int fromUnitId, int toUnitId) {
        // Stores the pair that getConverterUnitIds later returns. The ids are not checked against
        // the unit table.
        getWritableDatabase().execSQL("UPDATE atoz_converter SET fromUnitId = ?,toUnitId = ? WHERE id = ?", new String[]{fromUnitId + "", toUnitId + "", converterId + ""});
    }

    /**
     * No where clause, so every settings row takes the new accuracy; onCreate seeds exactly one.
     */
    public void setAccuracyId(int accuracyId) {
        getWritableDatabase().execSQL("UPDATE atoz_settings SET accuracyId = ?", new String[]{accuracyId + ""});
    }

    /**
     * Stores 1 or 0, and isSkuValid compares against 1. An sku with no row is left as it is,
     * because update never inserts.
     */
    public void setPurchased(String sku, boolean isPurchased) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("isPurchased", isPurchased ? 1 : 0);
        db.update("atoz_iap_detail", contentValues, "sku = ?", new String[]{sku});
    }

    /**
     * Writes only 1 or 0, the two values that getUnits and areAllUnitsEnabled distinguish. The
     * table comes from tableForUnit, so itemId matches a unit within that converter's table only.
     */
    public void setUnitStatus(int converterId, int itemId, boolean isEnable) {
        getWritableDatabase().execSQL("UPDATE " + tableForUnit(converterId) + " SET status = ? WHERE id = ?", new String[]{(isEnable ? "1" : "0"), itemId + ""});
    }

    /**
     * Also overwrites a -1 status, so calling this for converter 11 brings it back into
     * getConverters.
     */
    public void setConverterStatus(int converterId, boolean isEnable) {
        getWritableDatabase().execSQL("UPDATE atoz_converter SET status = ? WHERE id = ?", new String[]{(isEnable ? "1" : "0"), converterId + ""});
    }

    /**
     * No where clause, so every unit of the converter changes at once; after an enable,
     * areAllUnitsEnabled returns true for that converter.
     */
    public void setUnitTableStatus(int converterId, boolean isEnable) {
        getWritableDatabase().execSQL("UPDATE " + tableForUnit(converterId) + " SET status = ?", new String[]{(isEnable ? "1" : "0")});
    }

    /**
     * Rewrites itemOrder for the list entries between the two positions inside one transaction.
     * Each entry's getType() serves as its converter id, and list index i stands for itemOrder i +
     * 1. Entries from fromPosition through toPosition receive their orders in reverse, starting
     * with toPosition + 1 at fromPosition. For a one-step move from 1 to 2, the entry at index 1
     * gets itemOrder 3 and the one at index 2 gets 2, so the two rows trade places.
     */
    public void reorderConverters(ArrayList<Converter> converters, int fromPosition, int toPosition) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            if (fromPosition < toPosition) {
                // counter walks down from toPosition while i walks up. Moving from 0 to 2 gives
                // index 0 itemOrder 3, index 1 itemOrder 2 and index 2 itemOrder 1.
                for (int i = fromPosition, counter = toPosition; i <= toPosition; i++, counter--) {
                    db.execSQL("UPDATE atoz_converter SET itemOrder = ? WHERE id = ?", new String[]{(counter + 1) + "", converters.get(i).getType() + ""});
                }
            } else {
                // Mirror case, with i walking down from fromPosition while counter walks up from
                // toPosition. Moving from 2 to 1 gives index 2 itemOrder 2 and index 1 itemOrder
                // 3. Equal positions also land here and rewrite that entry with its own order.
                for (int i = fromPosition, counter = toPosition; i >= toPosition; i--, counter++) {
                    db.execSQL("UPDATE atoz_converter SET itemOrder = ? WHERE id = ?", new String[]{(counter + 1) + "", converters.get(i).getType() + ""});
                }
            }
            // Reached only when every update ran. An exception, such as an index past the list's
            // end, skips this line and is logged by the catch, and endTransaction then undoes
            // every order change of the call. The exception does not reach the caller.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.log("Error in reordering Cnv: " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Uses the same reversal scheme as reorderConverters, applied to the converter's unit table
     * from tableForUnit and keyed by getUnitId(). List indices are taken as each unit's itemOrder
     * minus one. An unmapped converter id makes the first update throw; the catch logs it and the
     * transaction rolls back. The log text is the same one reorderConverters uses.
     */
    public void reorderUnits(int converterId, ArrayList<UnitItem> units, int fromPosition, int toPosition) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            if (fromPosition < toPosition) {
                for (int i = fromPosition, counter = toPosition; i <= toPosition; i++, counter--) {
                    db.execSQL("UPDATE " + tableForUnit(converterId) + " SET itemOrder = ? WHERE id = ?", new String[]{(counter + 1) + "", units.get(i).getUnitId() + ""});
                }
            } else {
                for (int i = fromPosition, counter = toPosition; i >= toPosition; i--, counter++) {
                    db.execSQL("UPDATE " + tableForUnit(converterId) + " SET itemOrder = ? WHERE id = ?", new String[]{(counter + 1) + "", units.get(i).getUnitId() + ""});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.log("Error in reordering Cnv: " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    //Setter End
}
