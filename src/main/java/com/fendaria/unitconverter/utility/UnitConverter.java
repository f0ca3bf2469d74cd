/*
 * Converts a number from one unit to another within one physical quantity per method, converts
 * whole numbers between bases, and formats doubles as display text. Each table-based converter
 * reads its unit names from a string array resource and maps each name to a factor on a shared
 * scale. It returns value times the source factor divided by the target factor, so the names
 * passed in must match that array's entries exactly. Temperature, and part of fuel consumption,
 * use formulas instead. convertNumberSystem relies on toBaseString for base 12, and formatDecimal
 * reads its precision from ConverterDatabase; no state is kept between calls.
 */
package com.fendaria.unitconverter.utility;

import android.content.Context;

import com.fendaria.unitconverter.R;
import com.fendaria.unitconverter.database.ConverterDatabase;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Has only static methods and no fields, so callers need no instance, and every call rebuilds the
 * tables it uses from resources.
 */
public class UnitConverter {

    /**
     * Looks both units up in a table keyed by the acceleration array's names and returns value ×
     * from factor / to factor. Example: value 2 from index 5 (0.3048) to index 6 (0.01) gives 2 ×
     * 0.3048 / 0.01 = 60.96.
     */
    public static double convertAcceleration(Context context, String fromUnit, String toUnit, double value) {
        // Equal names return value untouched, even a name absent from the array, and skip the
        // resource read and the multiply-and-divide that could round the value. A null fromUnit
        // throws NullPointerException here, as it does in every converter below.
        if (fromUnit.equals(toUnit)) {
            return value;
        }
        // A new map is built on each call. Duplicate factors, such as those at indices 1 and 4,
        // are allowed because only the keys must differ. If two array entries had the same text,
        // the later put would replace the earlier factor.
        Map<String, Double> acceleration = new HashMap<>();
        // The array must hold at least 34 entries, indices 0 to 33, or a put below throws
        // ArrayIndexOutOfBoundsException. The array's order decides which factor each name gets.
        String[] accelerationUnits = context.getResources().getStringArray(R.array.acceleration_units);
        // Only ratios between factors reach the result, so multiplying every factor in a table by
        // the same number would change no conversion.
        acceleration.put(accelerationUnits[0], 1.411111e-06);
        acceleration.put(accelerationUnits[1], 8.466667e-05);
        acceleration.put(accelerationUnits[2], 0.00508);
        acceleration.put(accelerationUnits[3], 2.351852e-08);
        acceleration.put(accelerationUnits[4], 8.466667e-05);
        acceleration.put(accelerationUnits[5], 0.3048);
        acceleration.put(accelerationUnits[6], 0.01);
        acceleration.put(accelerationUnits[7], 1e-05);
        acceleration.put(accelerationUnits[8], 0.0001);
        acceleration.put(accelerationUnits[9], 10.0);
        acceleration.put(accelerationUnits[10], 0.01);
        acceleration.put(accelerationUnits[11], 1e-05);
        acceleration.put(accelerationUnits[12], 0.0001);
        acceleration.put(accelerationUnits[13], 10.0);
        acceleration.put(accelerationUnits[14], 9.80665);
        acceleration.put(accelerationUnits[15], 9.80665);
        acceleration.put(accelerationUnits[16], 1.175926e-07);
        acceleration.put(accelerationUnits[17], 7.055556e-06);
        acceleration.put(accelerationUnits[18], 0.0004233333);
        acceleration.put(accelerationUnits[19], 1.959877e-09);
        acceleration.put(accelerationUnits[20], 7.055556e-06);
        acceleration.put(accelerationUnits[21], 0.0254);
        acceleration.put(accelerationUnits[22], 0.0001429012);
        acceleration.put(accelerationUnits[23], 0.00857407407407407);
        acceleration.put(accelerationUnits[24], 0.514444444444444);
        acceleration.put(accelerationUnits[25], 514.444444444444);
        acceleration.put(accelerationUnits[26], 7.716049e-08);
        acceleration.put(accelerationUnits[27], 7.716049e-11);
        acceleration.put(accelerationUnits[28], 7.716049e-10);
        acceleration.put(accelerationUnits[29], 7.716049e-05);
        acceleration.put(accelerationUnits[30], 0.0002777778);
        acceleration.put(accelerationUnits[31], 2.777778e-07);
        acceleration.put(accelerationUnits[32], 2.777778e-06);
        acceleration.put(accelerationUnits[33], 0.277777777777778);
        // A name missing from the table makes get() return null, and unboxing it throws
        // NullPointerException, which nothing here catches.
        return value * acceleration.get(fromUnit) / acceleration.get(toUnit);
    }

    /**
     * Uses the same factor ratio as the other table converters over 14 angle names, indices 0 to
     * 13. Example: value 0.5 from index 8 (360.0) to index 0 (1.0) gives 180.
     */
    public static double convertAngle(Context context, String fromUnit, String toUnit, double value) {
        if (fromUnit.equals(toUnit)) {
            return value;
        }
        Map<String, Double> angle = new HashMap<>();
        // The puts below read indices 0 to 13, so a shorter array throws
        // ArrayIndexOutOfBoundsException before any lookup happens.
        String[] angleUnits = context.getResources().getStringArray(R.array.angle_units);
        angle.put(angleUnits[0], 1.0);
        angle.put(angleUnits[1], 57.295779513);
        angle.put(angleUnits[2], 0.9);
        angle.put(angleUnits[3], 0.9);
        angle.put(angleUnits[4], 0.0166666666666667);
        angle.put(angleUnits[5], 0.0002777777777777778);
        angle.put(angleUnits[6], 30.0);
        angle.put(angleUnits[7], 0.05625);
        angle.put(angleUnits[8], 360.0);
        angle.put(angleUnits[9], 360.0);
        angle.put(angleUnits[10], 360.0);
        angle.put(angleUnits[11], 90.0);
        angle.put(angleUnits[12], 90.0);
        angle.put(angleUnits[13], 60.0);
        // No factor in this table is zero, so a finite value gives a finite result. Names with
        // equal factors, such as indices 2 and 3, convert one-to-one.
        return value * angle.get(fromUnit) / angle.get(toUnit);
    }

    /**
     * Uses the factor ratio over 16 names, indices 0 to 15. Example: value 5E06 from index 10
     * (1.0) to index 11 (1E06) gives 5.
     */
    public static double convertAngularAcceleration(Context context, String fromUnit, String toUnit, double value) {
        if (fromUnit.equals(toUnit)) {
            return value;
        }
        Map<String, Double> angularAcceleration = new HashMap<>();
        // The array must reach index 15. Indices 12 to 15 repeat the factors of indices 0 to 3, so
        // those pairs convert one-to-one.
        String[] angularAccelerationUnits = context.getResources().getStringArray(R.array.angular_acceleration_units);
        angularAcceleration.put(angularAccelerationUnits[0], 4.848137e-07);
        angularAcceleration.put(angularAccelerationUnits[1], 0.00174532925199433);
        angularAcceleration.put(angularAccelerationUnits[2], 6.28318530717959);
        angularAcceleration.put(angularAccelerationUnits[3], 6.283185E06);
        angularAcceleration.put(angularAccelerationUnits[4], 1.346705e-09);
        angularAcceleration.put(angularAccelerationUnits[5], 4.848137e-06);
        angularAcceleration.put(angularAccelerationUnits[6], 0.0174532925199433);
        angularAcceleration.put(angularAccelerationUnits[7], 17453.29);
        angularAcceleration.put(angularAccelerationUnits[8], 7.716049e-08);
        angularAcceleration.put(angularAccelerationUnits[9], 0.0002777778);
        angularAcceleration.put(angularAccelerationUnits[10], 1.0);
        angularAcceleration.put(angularAccelerationUnits[11], 1E06);
        angularAcceleration.put(angularAccelerationUnits[12], 4.848137e-07);
        angularAcceleration.put(angularAccelerationUnits[13], 0.00174532925199433);
        angularAcceleration.put(angularAccelerationUnits[14], 6.28318530717959);
        angularAcceleration.put(angularAccelerationUnits[15], 6.283185E06);
        // The factor is multiplied before value here; the product is the same as value × factor up
        // to rounding, so results match the other converters.
        return angularAcceleration.get(fromUnit) * value / angularAcceleration.get(toUnit);
    }

    /**
     * Uses the factor ratio over 101 names, indices 0 to 100. Example: value 3 from index 7
     * (10000.0) to index 8 (100.0) gives 300.
     */
    public static double convertArea(Context context, String fromUnit, String toUnit, double value) {
        if (fromUnit.equals(toUnit)) {
            return value;
        }
        Map<String, Double> area = new HashMap<>();
        // The puts below read up to index 100, which fixes the array's minimum length.
        String[] areaUnits = context.getResources().getStringArray(R.array.area_units);
        area.put(areaUnits[0], 1.0);
        area.put(areaUnits[1], 0.83612736);
        area.put(areaUnits[2], 1E06);
        area.put(areaUnits[3], 0.0001);
        area.put(areaUnits[4], 2.589988110336E06);
        area.put(areaUnits[5], 0.09290304);
        area.put(areaUnits[6], 0.00064516);
        area.put(areaUnits[7], 10000.0);
        area.put(areaUnits[8], 100.0);
        area.put(areaUnits[9], 4046.8564224);
        area.put(areaUnits[10], 1337.8);
        area.put(areaUnits[11], 2528.8);
        area.put(areaUnits[12], 809.37);
        area.put(areaUnits[13], 1012.0);
        area.put(areaUnits[14], 2529.3);
        area.put(areaUnits[15], 1114.8);
        area.put(areaUnits[16], 2500.0);
        area.put(areaUnits[17], 2428.8);
        area.put(areaUnits[18], 800.0);
        area.put(areaUnits[19], 1333.0);
        area.put(areaUnits[20], 6772.63);
        area.put(areaUnits[21], 2312.5);
        area.put(areaUnits[22], 1618.7);
        area.put(areaUnits[23], 9.3239571972096E07);
        area.put(areaUnits[24], 2.589988110336E06);
        area.put(areaUnits[25], 1011.7141056);
        area.put(areaUnits[26], 10000.0);
        area.put(areaUnits[27], 100.0);
        area.put(areaUnits[28], 0.01);
        area.put(areaUnits[29], 1e-06);
        area.put(areaUnits[30], 404.68564224);
        area.put(areaUnits[31], 25.29285264);
        area.put(areaUnits[32], 25.29285264);
        area.put(areaUnits[33], 25.29285264);
        area.put(areaUnits[34], 0.0005067074790975);
        area.put(areaUnits[35], 647497.027584);
        area.put(areaUnits[36], 0.09290304);
        area.put(areaUnits[37], 4041.28224);
        area.put(areaUnits[38], 3930.395625);
        area.put(areaUnits[39], 6400.0);
        area.put(areaUnits[40], 2.5899984703195E06);
        area.put(areaUnits[41], 0.092903412);
        area.put(areaUnits[42], 4046.872609874);
        area.put(areaUnits[43], 25.292953812);
        area.put(areaUnits[44], 0.698737);
        area.put(areaUnits[45], 6.288633);
        area.put(areaUnits[46], 9.290304);
        area.put(areaUnits[47], 60000.0);
        area.put(areaUnits[48], 10000.0);
        area.put(areaUnits[49], 12900.0);
        area.put(areaUnits[50], 486000.0);
        area.put(areaUnits[51], 5395.8085632);
        area.put(areaUnits[52], 1.0);
        area.put(areaUnits[53], 1000.0);
        area.put(areaUnits[54], 2698.0);
        area.put(areaUnits[55], 1000.0);
        area.put(areaUnits[56], 10925.0);
        area.put(areaUnits[57], 16.929);
        area.put(areaUnits[58], 1000.0);
        area.put(areaUnits[59], 6430.0);
        area.put(areaUnits[60], 1012.0);
        area.put(areaUnits[61], 8.96E07);
        area.put(areaUnits[62], 486000.0);
        area.put(areaUnits[63], 5E07);
        area.put(areaUnits[64], 2000.0);
        area.put(areaUnits[65], 1.62);
        area.put(areaUnits[66], 154.26);
        area.put(areaUnits[67], 338.0);
        area.put(areaUnits[68], 716850.0);
        area.put(areaUnits[69], 1.792E07);
        area.put(areaUnits[70], 666.66666667);
        area.put(areaUnits[71], 400.0);
        area.put(areaUnits[72], 80937.128);
        area.put(areaUnits[73], 60000.0);
        area.put(areaUnits[74], 25.29285264);
        area.put(areaUnits[75], 34.19);
        area.put(areaUnits[76], 3.305);
        area.put(areaUnits[77], 3.306);
        area.put(areaUnits[78], 1600.0);
        area.put(areaUnits[79], 1.8E07);
        area.put(areaUnits[80], 0.20903184);
        area.put(areaUnits[81], 3.3445228);
        area.put(areaUnits[82], 40468.726);
        area.put(areaUnits[83], 3.0869136E07);
        area.put(areaUnits[84], 2.3309986E07);
        area.put(areaUnits[85], 1E12);
        area.put(areaUnits[86], 1E08);
        area.put(areaUnits[87], 0.1055);
        area.put(areaUnits[88], 51.072);
        area.put(areaUnits[89], 2709.0);
        area.put(areaUnits[90], 1000.0);
        area.put(areaUnits[91], 628.8);
        area.put(areaUnits[92], 1.62);
        area.put(areaUnits[93], 5516.0);
        area.put(areaUnits[94], 3.3058);
        area.put(areaUnits[95], 4936.4);
        area.put(areaUnits[96], 120000.0);
        area.put(areaUnits[97], 42.21);
        area.put(areaUnits[98], 3.8);
        area.put(areaUnits[99], 3418.89);
        area.put(areaUnits[100], 4221.0);
        // Several names share a factor, such as indices 0 and 52 (1.0) or 7 and 26 (10000.0). A
        // conversion between such a pair multiplies and divides by the same number.
        return area.get(fromUnit) * value / area.get(toUnit);
    }

    /**
     * Uses the factor ratio over 10 names. Example: value 1 from index 1 (1000.0) to index 2
     * (0.001) gives 1 × 1000 / 0.001 = 1E06.
     */
    public static double convertElectricCurrent(Context context, String fromUnit, String toUnit, double value) {
        if (fromUnit.equals(toUnit)) {
            return value;
        }
        Map<String, Double> electricCurrent = new HashMap<>();
        // Indices 0 to 9 are read, so the array needs at least ten entries.
        String[] electricCurrentUnits = context.getResources().getStringArray(R.array.electric_current_units);
        electricCurrent.put(electricCurrentUnits[0], 1.0);
        electricCurrent.put(electricCurrentUnits[1], 1000.0);
        electricCurrent.put(electricCurrentUnits[2], 0.001);
        electricCurrent.put(electricCurrentUnits[3], 10.0);
        electricCurrent.put(electricCurrentUnits[4], 10.0);
        electricCurrent.put(electricCurrentUnits[5], 10.0);
        electricCurrent.put(electricCurrentUnits[6], 3.335641e-10);
        electricCurrent.put(electricCurrentUnits[7], 3.335641e-10);
        electricCurrent.put(electricCurrentUnits[8], 10.0);
        electricCurrent.put(electricCurrentUnits[9], 3.335641e-10);
        // Indices 3, 4, 5 and 8 all hold 10.0, so converting between any two of them returns value
        // up to rounding.
        return value * electricCurrent.get(fromUnit) / electricCurrent.get(toUnit);
    }

    /**
     * Uses the factor ratio over 35 names, indices 0 to 34. Example: value 4 from index 3 (1000.0)
     * to index 7 (1000.0) gives 4, since the factors cancel.
     */
    public static double convertDensity(Context context, String fromUnit, String toUnit, double value) {
        if (fromUnit.equals(toUnit)) {
            return value;
        }
        Map<String, Double> density = new HashMap<>();
        // The array must reach index 34.
        String[] densityUnits = context.getResources().getStringArray(R.array.density_units);
        density.put(densityUnits[0], 1.0);
        density.put(densityUnits[1], 0.001);
        density.put(densityUnits[2], 1e6);
        density.put(densityUnits[3], 1000.0);
        density.put(densityUnits[4], 1e6);
        density.put(densityUnits[5], 0.000001);
        density.put(densityUnits[6], 1.0);
        density.put(densityUnits[7], 1000.0);
        density.put(densityUnits[8], 1000000000.0);
        density.put(densityUnits[9], 1000000.0);
        density.put(densityUnits[10], 1000.0);
        density.put(densityUnits[11], 100.0);
        density.put(densityUnits[12], 10.0);
        density.put(densityUnits[13], 1.0);
        density.put(densityUnits[14], 0.1);
        density.put(densityUnits[15], 0.01);
        density.put(densityUnits[16], 0.001);
        density.put(densityUnits[17], 0.000001);
        density.put(densityUnits[18], 27679.904710191);
        density.put(densityUnits[19], 16.018463373953);
        density.put(densityUnits[20], 0.59327642125778);
        density.put(densityUnits[21], 119.82642731672);
        density.put(densityUnits[22], 99.776372663102);
        density.put(densityUnits[23], 1729.9940443869);
        density.put(densityUnits[24], 1.001153960872);
        density.put(densityUnits[25], 7.489151707295);
        density.put(densityUnits[26], 6.2360232914439);
        density.put(densityUnits[27], 0.017118061045271);
        density.put(densityUnits[28], 0.0142537675233);
        density.put(densityUnits[29], 0.002288351910566);
        density.put(densityUnits[30], 1186.552842515);
        density.put(densityUnits[31], 1328.9391836174);
        density.put(densityUnits[32], 515.3788183932);
        density.put(densityUnits[33], 2.3066587258492);
        density.put(densityUnits[34], 5518.0);
        // Factors range from 1e-6 to 1e9, so a conversion between the extremes multiplies value by
        // 1e15.
        return density.get(fromUnit) * value / density.get(toUnit);
    }

    /**
     * Uses the factor ratio over 20 names. Example: value 3 from index 9 (8192.0) to index 8
     * (1024.0) gives 24.
     */
    public static double convertDigitalStorage(Context context, String fromUnit, String toUnit, double value) {
        if (fromUnit.equals(toUnit)) {
            return value;
        }
        Map<String, Double> digitalStorage = new HashMap<>();
        // Indices 0 to 19 are read.
        String[] digitalStorageUnits = context.getResources().getStringArray(R.array.digital_storage_units);
        digitalStorage.put(digitalStorageUnits[0], 1.0);
        digitalStorage.put(digitalStorageUnits[1], 4.0);
        digitalStorage.put(digitalStorageUnits[2], 8.0);
        digitalStorage.put(digitalStorageUnits[3], 8.0);
        digitalStorage.put(digitalStorageUnits[4], 16.0);
        digitalStorage.put(digitalStorageUnits[5], 32.0);
        digitalStorage.put(digitalStorageUnits[6], 64.0);
        digitalStorage.put(digitalStorageUnits[7], 4096.0);
        digitalStorage.put(digitalStorageUnits[8], 1024.0);
        digitalStorage.put(digitalStorageUnits[9], 8192.0);
        digitalStorage.put(digitalStorageUnits[10], 1.048576E06);
        digitalStorage.put(digitalStorageUnits[11], 8.388608E06);
        digitalStorage.put(digitalStorageUnits[12], 1.073741824E09);
        digitalStorage.put(digitalStorageUnits[13], 8.589934592E09);
        digitalStorage.put(digitalStorageUnits[14], 1.099511628E12);
        digitalStorage.put(digitalStorageUnits[15], 8.796093022E12);
        digitalStorage.put(digitalStorageUnits[16], 1.125899907E15);
        digitalStorage.put(digitalStorageUnits[17], 9.007199255E15);
        digitalStorage.put(digitalStorageUnits[18], 1.152921505E18);
        digitalStorage.put(digitalStorageUnits[19], 9.223372037E18);
        // The largest factors are of order 1e18, which a double holds only approximately. A huge
        // value times such a factor can exceed the double range and become Infinity before the
        // division.
        return value * digitalStorage.get(fromUnit) / digitalStorage.get(toUnit);
    }

    /**
     * Uses the factor ratio over 43 names, indices 0 to 42. Example: value 2 from index 10
     * (3.6E06) to index 11 (1000.0) gives 7200.
     */
    public static double convertEnergy(Context context, String fromUnit, String toUnit, double value) {
        if (fromUnit.equals(toUnit)) {
            return value;
        }
        Map<String, Double> energy = new HashMap<>();
        // The array must reach index 42.
        String[] energyUnits = context.getResources().getStringArray(R.array.energy_units);
        energy.put(energyUnits[0], 1.0);
        energy.put(energyUnits[1], 1000.0);
        energy.put(energyUnits[2], 1E09);
        energy.put(energyUnits[3], 1000000.0);
        energy.put(energyUnits[4], 0.001);
        energy.put(energyUnits[5], 1e-06);
        energy.put(energyUnits[6], 1.60217733e-13);
        energy.put(energyUnits[7], 1.60217733e-16);
        energy.put(energyUnits[8], 1.60217733e-19);
        energy.put(energyUnits[9], 1e-07);
        energy.put(energyUnits[10], 3.6E06);
        energy.put(energyUnits[11], 1000.0);
        energy.put(energyUnits[12], 3600.0);
        energy.put(energyUnits[13], 1.0);
        energy.put(energyUnits[14], 1.0);
        energy.put(energyUnits[15], 2.6845195368856E06);
        energy.put(energyUnits[16], 2.6477955E06);
        energy.put(energyUnits[17], 4186.8);
        energy.put(energyUnits[18], 4184.0);
        energy.put(energyUnits[19], 4.1868);
        energy.put(energyUnits[20], 4.184);
        energy.put(energyUnits[21], 4186.8);
        energy.put(energyUnits[22], 1055.05585262);
        energy.put(energyUnits[23], 1054.349999974);
        energy.put(energyUnits[24], 1.266067023144E07);
        energy.put(energyUnits[25], 1e-07);
        energy.put(energyUnits[26], 0.00980665);
        energy.put(energyUnits[27], 9.8066e-05);
        energy.put(energyUnits[28], 0.0980665);
        energy.put(energyUnits[29], 9.80665);
        energy.put(energyUnits[30], 9.80665);
        energy.put(energyUnits[31], 1.355817948);
        energy.put(energyUnits[32], 0.112984829);
        energy.put(energyUnits[33], 0.007061552);
        energy.put(energyUnits[34], 1.355817948);
        energy.put(energyUnits[35], 0.112984829);
        energy.put(energyUnits[36], 0.007061552);
        energy.put(energyUnits[37], 0.04214011);
        energy.put(energyUnits[38], 1.055056E08);
        energy.put(energyUnits[39], 1.055056E08);
        energy.put(energyUnits[40], 1.054804E08);
        energy.put(energyUnits[41], 4.3597482e-18);
        energy.put(energyUnits[42], 2.1798741e-18);
        // Factors span about 1e-19 to 1e8. Conversions from the smallest to the largest give
        // results near 1e-27 per input unit, still far inside the double range.
        return value * energy.get(fromUnit) / energy.get(toUnit);
    }

    /**
     * Uses the factor ratio over 23 names. Example: value 10 from index 5 (9.80665) to index 0
     * (1.0) gives 98.0665.
     */
    public static double convertForce(Context context, String fromUnit, String toUnit, double value) {
        if (fromUnit.equals(toUnit)) {
            return value;
        }
        Map<String, Double> force = new HashMap<>();
        // Indices 0 to 22 are read.
        String[] forceUnits = context.getResources().getStringArray(R.array.force_units);
        force.put(forceUnits[0], 1.0);
        force.put(forceUnits[1], 1.0e-5);
        force.put(forceUnits[2], 1.0);
        force.put(forceUnits[3], 0.01);
        force.put(forceUnits[4], 0.00980665);
        force.put(forceUnits[5], 9.80665);
        force.put(forceUnits[6], 8896.443230521);
        force.put(forceUnits[7], 9964.016418171);
        force.put(forceUnits[8], 9806.65);
        force.put(forceUnits[9], 4448.221615255);
        force.put(forceUnits[10], 4.448221615);
        force.put(forceUnits[11], 0.278013851);
        force.put(forceUnits[12], 0.1382549544);
        force.put(forceUnits[13], 0.1382549544);
        force.put(forceUnits[14], 0.00980665);
        force.put(forceUnits[15], 9.80665);
        force.put(forceUnits[16], 1000.0);
        force.put(forceUnits[17], 1E06);
        force.put(forceUnits[18], 100.0);
        force.put(forceUnits[19], 10.0);
        force.put(forceUnits[20], 0.1);
        force.put(forceUnits[21], 0.01);
        force.put(forceUnits[22], 0.001);
        // Pairs with equal factors, such as indices 4 and 14 or 5 and 15, convert one-to-one.
        return value * force.get(fromUnit) / force.get(toUnit);
    }


    /**
     * Uses the factor ratio over 17 names. Example: value 2500 from index 6 (1000.0) to index 7
     * (1E06) gives 2.5.
     */
    public static double convertFrequency(Context context, String fromUnit, String toUnit, double value) {
        if (fromUnit.equals(toUnit)) {
            return value;
        }
        Map<String, Double> frequency = new HashMap<>();
        // Indices 0 to 16 are read.
        String[] frequencyUnits = context.getResources().getStringArray(R.array.frequency_units);
        frequency.put(frequencyUnits[0], 1.0);
        frequency.put(frequencyUnits[1], 7.716049382716049e-07);
        frequency.put(frequencyUnits[2], 4.6296296296296294e-05);
        frequency.put(frequencyUnits[3], 0.002777777777777778);
        frequency.put(frequencyUnits[4], 9.999999999999999E08);
        frequency.put(frequencyUnits[5], 1.0);
        frequency.put(frequencyUnits[6], 1000.0);
        frequency.put(frequencyUnits[7], 1E06);
        frequency.put(frequencyUnits[8], 0.001);
        frequency.put(frequencyUnits[9], 4.420970662129218e-05);
        frequency.put(frequencyUnits[10], 0.002652582373823553);
        frequency.put(frequencyUnits[11], 0.15915494327122334);
        frequency.put(frequencyUnits[12], 0.0002777777777777778);
        frequency.put(frequencyUnits[13], 0.016666666666666666);
        frequency.put(frequencyUnits[14], 1.0);
        frequency.put(frequencyUnits[15], 0.016666666666666666);
        frequency.put(frequencyUnits[16], 1E12);
        // Indices 0, 5 and 14 all hold 1.0, so conversions among them return value unchanged.
        return value * frequency.get(fromUnit) / frequency.get(toUnit);
    }

    /**
     * Indices 0 to 5 convert by the factor ratio. Indices 6 and 7 vary inversely with the others,
     * so they go through 235.214583 / x or 378.541178 / x instead of a factor, with index 1's
     * factor linking them to the table.
     */
    public static double convertFuelConsumption(Context context, String fromUnit, String toUnit, double value) {
        if (fromUnit.equals(toUnit)) {
            return value;
        }
        Map<String, Double> fuelConsumption = new HashMap<>();
        // Indices 6 and 7 of this array are compared below without being put in the map, so the
        // array needs at least eight entries.
        String[] fuelConsumptionUnits = context.getResources().getStringArray(R.array.fuel_consumption_units);
        // Index 4 has factor 1.0, so each other factor is that unit's size measured in the unit at
        // index 4.
        fuelConsumption.put(fuelConsumptionUnits[0], 4.546091893581763);
        fuelConsumption.put(fuelConsumptionUnits[1], 1.9327423600000002);
        fuelConsumption.put(fuelConsumptionUnits[2], 1.6093440060581352);
        fuelConsumption.put(fuelConsumptionUnits[3], 1.2009504245207985);
        fuelConsumption.put(fuelConsumptionUnits[4], 1.0);
        fuelConsumption.put(fuelConsumptionUnits[5], 7.316225714898866);
        // units 6 and 7 are not in the table and are converted by reciprocal formulas
        if (fromUnit.equals(fuelConsumptionUnits[6]) && toUnit.equals(fuelConsumptionUnits[7])) {
            // The 6-and-7 pair has to be tested before the single-sided branches below. Otherwise
            // the fromUnit == index 6 branch would look up index 7 in the table, find no entry and
            // throw on unboxing. 1.609344 is the reciprocal of the 0.621371192 used next, so
            // converting there and back returns the input.
            return 1.609344 * value;
        } else if (fromUnit.equals(fuelConsumptionUnits[7]) && toUnit.equals(fuelConsumptionUnits[6])) {
            // Example: value 10 gives 6.21371192, and 6.21371192 fed to the branch above gives
            // back about 10.
            return 0.621371192 * value;
        } else {
            // From index 6, 235.214583 / value is read as an amount in the unit at index 1 and
            // then moved into toUnit by the factor ratio. Example: value 10 to index 1 gives
            // 23.5214583 × 1.93274236 / 1.93274236 = 23.5214583. A value of 0 gives Infinity,
            // because double division by zero does not throw.
            if (fromUnit.equals(fuelConsumptionUnits[6])) {
                return (235.214583 / value) * fuelConsumption.get(fuelConsumptionUnits[1]) / fuelConsumption.get(toUnit);
            } else if (toUnit.equals(fuelConsumptionUnits[6])) {
                // Undoes the branch above: value is first expressed in the unit at index 1, and
                // 235.214583 is then divided by that amount. Example: value 23.5214583 from index
                // 1 gives 235.214583 / 23.5214583 = 10.
                return (235.214583) / ((value * fuelConsumption.get(fromUnit)) / fuelConsumption.get(fuelConsumptionUnits[1]));
            } else if (fromUnit.equals(fuelConsumptionUnits[7])) {
                // Index 7 follows the same scheme with 378.541178. Example: value 10 to index 1
                // gives 37.8541178.
                return (378.541178 / value) * fuelConsumption.get(fuelConsumptionUnits[1]) / fuelConsumption.get(toUnit);
            } else if (toUnit.equals(fuelConsumptionUnits[7])) {
                // Example: value 37.8541178 from index 1 gives 378.541178 / 37.8541178 = 10. A
                // value of 0 makes the divisor 0 and the result Infinity.
                return 378.541178 / ((value * fuelConsumption.get(fromUnit)) / fuelConsumption.get(fuelConsumptionUnits[1]));
            } else {
                // Reached only when neither unit is index 6 or 7. Example: value 4.546091893581763
                // from index 4 (1.0) to index 0 (4.546091893581763) gives 1.
                return value * fuelConsumption.get(fromUnit) / fuelConsumption.get(toUnit);
            }
        }
    }

    /**
     * Uses the factor ratio over 69 names, indices 0 to 68. Example: value 1.5 from index 0
     * (1000.0) to index 2 (1.0) gives 1500, and value 1 from index 1 (1609.344) to index 0 gives
     * 1.609344.
     */
    public static double convertLength(Context context, String fromUnit, String toUnit, double value) {
        if (fromUnit.equals(toUnit)) {
            return value;
        }
        Map<String, Double> length = new HashMap<>();
        // The array must reach index 68.
        String[] lengthUnits = context.getResources().getStringArray(R.array.length_units);
        length.put(lengthUnits[0], 1000.0);
        length.put(lengthUnits[1], 1609.344);
        length.put(lengthUnits[2], 1.0);
        length.put(lengthUnits[3], 0.9144);
        length.put(lengthUnits[4], 0.3048);
        length.put(lengthUnits[5], 0.01);
        length.put(lengthUnits[6], 0.0254);
        length.put(lengthUnits[7], 0.001);
        length.put(lengthUnits[8], 100.0);
        length.put(lengthUnits[9], 10.0);
        length.put(lengthUnits[10], 0.1);
        length.put(lengthUnits[11], 0.000001);
        length.put(lengthUnits[12], 4828.032);
        length.put(lengthUnits[13], 5559.552);
        length.put(lengthUnits[14], 5556.0);
        length.put(lengthUnits[15], 4828.041656083);
        length.put(lengthUnits[16], 1853.184);
        length.put(lengthUnits[17], 1852.0);
        length.put(lengthUnits[18], 914.4);
        length.put(lengthUnits[19], 201.168);
        length.put(lengthUnits[20], 20.1168);
        length.put(lengthUnits[21], 6.096);
        length.put(lengthUnits[22], 5.0292);
        length.put(lengthUnits[23], 5.0292);
        length.put(lengthUnits[24], 5.0292);
        length.put(lengthUnits[25], 1.8288);
        length.put(lengthUnits[26], 1.143);
        length.put(lengthUnits[27], 0.201168);
        length.put(lengthUnits[28], 0.4572);
        length.put(lengthUnits[29], 1609.347218694);
        length.put(lengthUnits[30], 1609.347218694);
        length.put(lengthUnits[31], 1479.804);
        length.put(lengthUnits[32], 201.168402337);
        length.put(lengthUnits[33], 20.116840234);
        length.put(lengthUnits[34], 5.029210058);
        length.put(lengthUnits[35], 1.8288036576073);
        length.put(lengthUnits[36], 0.30480060960122);
        length.put(lengthUnits[37], 0.20116844023368);
        length.put(lengthUnits[38], 0.025400050800102);
        length.put(lengthUnits[39], 0.1016);
        length.put(lengthUnits[40], 0.2286);
        length.put(lengthUnits[41], 0.1143);
        length.put(lengthUnits[42], 0.05715);
        length.put(lengthUnits[43], 0.0084666666666667);
        length.put(lengthUnits[44], 2.54e-05);
        length.put(lengthUnits[45], 2.54e-08);
        length.put(lengthUnits[46], 1e-10);
        length.put(lengthUnits[47], 58.5216);
        length.put(lengthUnits[48], 0.0042333333333333);
        length.put(lengthUnits[49], 0.00035277777777778);
        length.put(lengthUnits[50], 1.7638888888889e-05);
        length.put(lengthUnits[51], 0.59377777777778);
        length.put(lengthUnits[52], 1.7813333333333);
        length.put(lengthUnits[53], 0.000254);
        length.put(lengthUnits[54], 0.000254);
        length.put(lengthUnits[55], 2.11836);
        length.put(lengthUnits[56], 0.7112);
        length.put(lengthUnits[57], 35.47872);
        length.put(lengthUnits[58], 2.505456);
        length.put(lengthUnits[59], 2.505456);
        length.put(lengthUnits[60], 0.835152);
        length.put(lengthUnits[61], 0.462788);
        length.put(lengthUnits[62], 3.2004);
        length.put(lengthUnits[63], 2.7432);
        length.put(lengthUnits[64], 0.5334);
        length.put(lengthUnits[65], 0.0762);
        length.put(lengthUnits[66], 0.01905);
        length.put(lengthUnits[67], 1.495978707E11);
        length.put(lengthUnits[68], 9.460730473E15);
        // Factors span 1e-10 to about 9.46E15, a range of about 1e26, which doubles carry with
        // relative rounding of about 1e-16.
        return value * length.get(fromUnit) / length.get(toUnit);
    }

    /**
     * Uses the factor ratio over 12 names. Example: value 2 from index 3 (10000.0) to index 0
     * (1.0) gives 20000.
     */
    public static double convertLightIlluminance(Context context, String fromUnit, String toUnit, double value) {
        if (fromUnit.equals(toUnit)) {
            return value;
        }
        Map<String, Double> lightIlluminance = new HashMap<>();
        // The names come from the light_illumination_units array, which needs indices 0 to 11.
        String[] lightIlluminanceUnits = context.getResources().getStringArray(R.array.light_illumination_units);
        lightIlluminance.put(lightIlluminanceUnits[0], 1.0);
        lightIlluminance.put(lightIlluminanceUnits[1], 10.763910417);
        lightIlluminance.put(lightIlluminanceUnits[2], 1.0);
        lightIlluminance.put(lightIlluminanceUnits[3], 10000.0);
        lightIlluminance.put(lightIlluminanceUnits[4], 43.055641667);
        lightIlluminance.put(lightIlluminanceUnits[5], 10000.0);
        lightIlluminance.put(lightIlluminanceUnits[6], 0.001);
        lightIlluminance.put(lightIlluminanceUnits[7], 1.0);
        lightIlluminance.put(lightIlluminanceUnits[8], 1.0);
        lightIlluminance.put(lightIlluminanceUnits[9], 10000.0);
        lightIlluminance.put(lightIlluminanceUnits[10], 10.763910417);
        lightIlluminance.put(lightIlluminanceUnits[11], 6.83E06);
        // Indices 3, 5 and 9 share 10000.0 and indices 0, 2, 7 and 8 share 1.0, so each of those
        // pairs converts one-to-one.
        return value * lightIlluminance.get(fromUnit) / lightIlluminance.get(toUnit);
    }

    /**
     * Uses the factor ratio over 19 names. Example: value 1 from index 4 (1000.0) to index 11
     * (0.001) gives 1E06.
     */
    public static double convertLightLuminance(Context context, String fromUnit, String toUnit, double value) {
        if (fromUnit.equals(toUnit)) {
            return value;
        }
        Map<String, Double> lightLuminance = new HashMap<>();
        // Indices 0 to 18 are read.
        String[] lightLuminanceUnits = context.getResources().getStringArray(R.array.light_luminance_units);
        lightLuminance.put(lightLuminanceUnits[0], 1.0);
        lightLuminance.put(lightLuminanceUnits[1], 10000.0);
        lightLuminance.put(lightLuminanceUnits[2], 10.763910417);
        lightLuminance.put(lightLuminanceUnits[3], 1550.003100006);
        lightLuminance.put(lightLuminanceUnits[4], 1000.0);
        lightLuminance.put(lightLuminanceUnits[5], 10000.0);
        lightLuminance.put(lightLuminanceUnits[6], 1.0);
        lightLuminance.put(lightLuminanceUnits[7], 10000.0);
        lightLuminance.put(lightLuminanceUnits[8], 10.7639104167);
        lightLuminance.put(lightLuminanceUnits[9], 6830000.0);
        lightLuminance.put(lightLuminanceUnits[10], 1.0);
        lightLuminance.put(lightLuminanceUnits[11], 0.001);
        lightLuminance.put(lightLuminanceUnits[12], 3183.098861838);
        lightLuminance.put(lightLuminanceUnits[13], 3.183098862);
        lightLuminance.put(lightLuminanceUnits[14], 3.4262591);
        lightLuminance.put(lightLuminanceUnits[15], 0.318309886);
        lightLuminance.put(lightLuminanceUnits[16], 0.318309886);
        lightLuminance.put(lightLuminanceUnits[17], 3.183098862e-08);
        lightLuminance.put(lightLuminanceUnits[18], 0.000318309886);
        // Indices 2 and 8 differ only in their last digits (10.763910417 and 10.7639104167), so
        // converting between them gives a result that differs from value only far past the decimal
        // point.
        return value * lightLuminance.get(fromUnit) / lightLuminance.get(toUnit);
    }

    /**
     * Parses value in the source base into a long and writes it in the target base. Any failure is
     * logged and yields an empty string instead of an exception. Example: "ff" from index 4 (16)
     * to index 0 gives 255, written as "11111111".
     */
    public static String convertNumberSystem(Context context, String fromUnit, String toUnit, String value) {
        // The try covers the resource read, the array indexing and the parse, so none of their
        // exceptions reach the caller.
        try {
            String[] numberSystems = context.getResources().getStringArray(R.array.number_systems);
            Map<String, Integer> numbersBase = new HashMap<>();
            numbersBase.put(numberSystems[0], 2); // Binary
            numbersBase.put(numberSystems[1], 8); // Octal
            numbersBase.put(numberSystems[2], 10); // Decimal
            numbersBase.put(numberSystems[3], 12); // Dozenal
            numbersBase.put(numberSystems[4], 16); // Hex

            // An unknown fromUnit makes get return null, and unboxing it for the radix throws
            // NullPointerException. Long.parseLong accepts one leading sign and letter digits in
            // either case. It throws NumberFormatException for an empty or null string, a digit
            // not valid in the base, or a number outside the long range.
            long valueInDecimal = Long.parseLong(value, numbersBase.get(fromUnit));

            // toUnit is compared against indices 0 to 3 only; any other name, listed or not, falls
            // through to the hex branch.
            if (toUnit.equals(numberSystems[0])) {
                // Long.toBinaryString writes a negative number as its 64-bit two's-complement
                // bits, so -1 becomes sixty-four 1s. The octal and hex branches behave the same
                // way, while the decimal and dozenal branches keep the minus sign.
                return Long.toBinaryString(valueInDecimal); // Binary
            } else if (toUnit.equals(numberSystems[1])) { // Octal
                return Long.toOctalString(valueInDecimal);
            } else if (toUnit.equals(numberSystems[2])) { // Decimal
                // Concatenation gives the signed base-10 form, so -5 stays "-5".
                return valueInDecimal + "";
            } else if (toUnit.equals(numberSystems[3])) { // Dozenal
                // toBaseString keeps the sign and writes digits 10 and 11 as A and B. Example: 144
                // gives "100" and 23 gives "1B".
                return toBaseString(12L, valueInDecimal);
            } else {
                // Long.toHexString writes lowercase letters, so 255 gives "ff".
                return Long.toHexString(valueInDecimal); // Hex
            }
        } catch (Exception e) {
            // Exception catches NumberFormatException, the NullPointerException from an unknown
            // source unit and any resource or index error alike. Callers can only detect failure
            // through the empty result, because a valid input always yields at least one digit.
            AppLogger.log("Error: " + e.toString());
            return "";
        }
    }

    /**
     * Uses the factor ratio over 57 names, indices 0 to 56. Example: value 2500 from index 1
     * (1000.0) to index 4 (1000000.0) gives 2.5.
     */
    public static double convertPower(Context context, String fromUnit, String toUnit, double value) {
        if (fromUnit.equals(toUnit)) {
            return value;
        }
        Map<String, Double> power = new HashMap<>();
        // The array must reach index 56.
        String[] powerUnits = context.getResources().getStringArray(R.array.power_units);
        power.put(powerUnits[0], 1.0);
        power.put(powerUnits[1], 1000.0);
        power.put(powerUnits[2], 745.699871582);
        power.put(powerUnits[3], 1000000000.0);
        power.put(powerUnits[4], 1000000.0);
        power.put(powerUnits[5], 100.0);
        power.put(powerUnits[6], 10.0);
        power.put(powerUnits[7], 0.1);
        power.put(powerUnits[8], 0.01);
        power.put(powerUnits[9], 0.001);
        power.put(powerUnits[10], 1e-06);
        power.put(powerUnits[11], 735.49875);
        power.put(powerUnits[12], 9809.5);
        power.put(powerUnits[13], 746.0);
        power.put(powerUnits[14], 746.043);
        power.put(powerUnits[15], 735.49875);
        power.put(powerUnits[16], 0.29307107);
        power.put(powerUnits[17], 17.58426421);
        power.put(powerUnits[18], 1055.05585262);
        power.put(powerUnits[19], 0.292875);
        power.put(powerUnits[20], 17.5725);
        power.put(powerUnits[21], 1054.349999974);
        power.put(powerUnits[22], 293071.07017222);
        power.put(powerUnits[23], 3516.852842067);
        power.put(powerUnits[24], 1.163);
        power.put(powerUnits[25], 69.78);
        power.put(powerUnits[26], 4186.8);
        power.put(powerUnits[27], 1.162222222);
        power.put(powerUnits[28], 69.733333333);
        power.put(powerUnits[29], 4184.0);
        power.put(powerUnits[30], 0.001163);
        power.put(powerUnits[31], 0.06978);
        power.put(powerUnits[32], 4.1868);
        power.put(powerUnits[33], 0.001162222222);
        power.put(powerUnits[34], 0.069733333);
        power.put(powerUnits[35], 4.184);
        power.put(powerUnits[36], 0.0003766160968);
        power.put(powerUnits[37], 0.022596966);
        power.put(powerUnits[38], 1.355817948);
        power.put(powerUnits[39], 1e-07);
        power.put(powerUnits[40], 1000.0);
        power.put(powerUnits[41], 1.0);
        power.put(powerUnits[42], 1.0);
        power.put(powerUnits[43], 1.0);
        power.put(powerUnits[44], 0.000277777778);
        power.put(powerUnits[45], 0.016666667);
        power.put(powerUnits[46], 0.277777778);
        power.put(powerUnits[47], 16.666666667);
        power.put(powerUnits[48], 1000.0);
        power.put(powerUnits[49], 1E09);
        power.put(powerUnits[50], 1E06);
        power.put(powerUnits[51], 100.0);
        power.put(powerUnits[52], 10.0);
        power.put(powerUnits[53], 0.1);
        power.put(powerUnits[54], 0.01);
        power.put(powerUnits[55], 0.001);
        power.put(powerUnits[56], 1e-06);

        // Indices 0, 41, 42 and 43 all hold 1.0, and indices 1, 40 and 48 hold 1000.0, so those
        // groups convert one-to-one.
        return power.get(fromUnit) * value / power.get(toUnit);
    }

    /**
     * Uses the factor ratio over 109 names, indices 0 to 108. Example: value 1 from index 8
     * (100000.0) to index 7 (1000.0) gives 100.
     */
    public static double convertPressure(Context context, String fromUnit, String toUnit, double value) {
        if (fromUnit.equals(toUnit)) {
            return value;
        }
        Map<String, Double> pressure = new HashMap<>();
        // The array must reach index 108.
        String[] pressureUnits = context.getResources().getStringArray(R.array.pressure_units);
        // Factors here run from 1e-24 to 1e29, so value 1 from index 103 to index 102 gives 1e53.
        // Any value above roughly 1e255 would overflow to Infinity on that path.
        pressure.put(pressureUnits[0], 1e-13);
        pressure.put(pressureUnits[1], 1e-18);
        pressure.put(pressureUnits[2], 1e+23);
        pressure.put(pressureUnits[3], 1e+18);
        pressure.put(pressureUnits[4], 1e-10);
        pressure.put(pressureUnits[5], 1e-15);
        pressure.put(pressureUnits[6], 1.0);
        pressure.put(pressureUnits[7], 1000.0);
        pressure.put(pressureUnits[8], 100000.0);
        pressure.put(pressureUnits[9], 6894.757293178);
        pressure.put(pressureUnits[10], 133.322368421);
        pressure.put(pressureUnits[11], 101325.0);
        pressure.put(pressureUnits[12], 98066.500000003);
        pressure.put(pressureUnits[13], 1.0);
        pressure.put(pressureUnits[14], 10000.0);
        pressure.put(pressureUnits[15], 1000000.0);
        pressure.put(pressureUnits[16], 1000.0);
        pressure.put(pressureUnits[17], 100.0);
        pressure.put(pressureUnits[18], 0.10);
        pressure.put(pressureUnits[19], 0.10);
        pressure.put(pressureUnits[20], 9.80665);
        pressure.put(pressureUnits[21], 98066.5);
        pressure.put(pressureUnits[22], 9.80665E06);
        pressure.put(pressureUnits[23], 98.0665);
        pressure.put(pressureUnits[24], 95760.517960678);
        pressure.put(pressureUnits[25], 1.3789514586338E07);
        pressure.put(pressureUnits[26], 107251.78011595);
        pressure.put(pressureUnits[27], 1.5444256336697E07);
        pressure.put(pressureUnits[28], 6.8947572931783E06);
        pressure.put(pressureUnits[29], 6.8947572931783E06);
        pressure.put(pressureUnits[30], 47.880258980405);
        pressure.put(pressureUnits[31], 6894.757293178);
        pressure.put(pressureUnits[32], 1.4881639435695);
        pressure.put(pressureUnits[33], 1333.22);
        pressure.put(pressureUnits[34], 133.322);
        pressure.put(pressureUnits[35], 3386.3886667);
        pressure.put(pressureUnits[36], 3386.38);
        pressure.put(pressureUnits[37], 3376.85);
        pressure.put(pressureUnits[38], 0.3220074);
        pressure.put(pressureUnits[39], 0.30519109167);
        pressure.put(pressureUnits[40], 98.0638);
        pressure.put(pressureUnits[41], 9.80638);
        pressure.put(pressureUnits[42], 249.082);
        pressure.put(pressureUnits[43], 2988.98);
        pressure.put(pressureUnits[44], 248.843);
        pressure.put(pressureUnits[45], 2986.116);
        pressure.put(pressureUnits[46], 100.0);
        pressure.put(pressureUnits[47], 10.0);
        pressure.put(pressureUnits[48], 0.1);
        pressure.put(pressureUnits[49], 0.01);
        pressure.put(pressureUnits[50], 0.001);
        pressure.put(pressureUnits[51], 0.1);
        pressure.put(pressureUnits[52], 0.1);
        pressure.put(pressureUnits[53], 1000.0);
        pressure.put(pressureUnits[54], 1333.2239);
        pressure.put(pressureUnits[55], 1.3332237);
        pressure.put(pressureUnits[56], 10000.0);
        pressure.put(pressureUnits[57], 13.332237);
        pressure.put(pressureUnits[58], 1000000.0);
        pressure.put(pressureUnits[59], 3.8640888);
        pressure.put(pressureUnits[60], 3.6622931);
        pressure.put(pressureUnits[61], 2989.0669);
        pressure.put(pressureUnits[62], 40636.664);
        pressure.put(pressureUnits[63], 1E14);
        pressure.put(pressureUnits[64], 1E09);
        pressure.put(pressureUnits[65], 1E07);
        pressure.put(pressureUnits[66], 1E06);
        pressure.put(pressureUnits[67], 1E08);
        pressure.put(pressureUnits[68], 98066.5);
        pressure.put(pressureUnits[69], 9.80665);
        pressure.put(pressureUnits[70], 9.80665E06);
        pressure.put(pressureUnits[71], 47880.258889);
        pressure.put(pressureUnits[72], 6.89475728E06);
        pressure.put(pressureUnits[73], 1E11);
        pressure.put(pressureUnits[74], 1E06);
        pressure.put(pressureUnits[75], 12.677457);
        pressure.put(pressureUnits[76], 12.015397);
        pressure.put(pressureUnits[77], 9804.139432);
        pressure.put(pressureUnits[78], 0.13332239);
        pressure.put(pressureUnits[79], 0.00980665);
        pressure.put(pressureUnits[80], 0.13332239);
        pressure.put(pressureUnits[81], 1e-06);
        pressure.put(pressureUnits[82], 133.32239);
        pressure.put(pressureUnits[83], 0.13332237);
        pressure.put(pressureUnits[84], 0.0001);
        pressure.put(pressureUnits[85], 1e-09);
        pressure.put(pressureUnits[86], 430.92233);
        pressure.put(pressureUnits[87], 1E20);
        pressure.put(pressureUnits[88], 1E15);
        pressure.put(pressureUnits[89], 1e-07);
        pressure.put(pressureUnits[90], 1e-12);
        pressure.put(pressureUnits[91], 1000.0);
        pressure.put(pressureUnits[92], 47.880258889);
        pressure.put(pressureUnits[93], 6894.75728);
        pressure.put(pressureUnits[94], 1000.0);
        pressure.put(pressureUnits[95], 1E17);
        pressure.put(pressureUnits[96], 1E12);
        pressure.put(pressureUnits[97], 9806.65);
        pressure.put(pressureUnits[98], 98.0665);
        pressure.put(pressureUnits[99], 249.08890833);
        pressure.put(pressureUnits[100], 9.80665);
        pressure.put(pressureUnits[101], 1.0e-19);
        pressure.put(pressureUnits[102], 1.0e-24);
        pressure.put(pressureUnits[103], 1.0e29);
        pressure.put(pressureUnits[104], 1.0e24);
        pressure.put(pressureUnits[105], 1.0e-16);
        pressure.put(pressureUnits[106], 1.0e-21);
        pressure.put(pressureUnits[107], 1.0e26);
        pressure.put(pressureUnits[108], 1.0e21);

        // The source factor is multiplied first; for tiny factors such as 1e-24 this keeps the
        // product small before dividing, and the result equals value × from / to up to rounding.
        return pressure.get(fromUnit) * value / pressure.get(toUnit);
    }

    /**
     * Uses the factor ratio over 39 names. Example: value 36 from index 0 (0.27777777777778) to
     * index 1 (1.0) gives about 10.
     */
    public static double convertSpeed(Context context, String fromUnit, String toUnit, double value) {
        if (fromUnit.equals(toUnit)) {
            return value;
        }
        Map<String, Double> speed = new HashMap<>();
        // Indices 0 to 38 are read.
        String[] speedUnits = context.getResources().getStringArray(R.array.speed_units);
        speed.put(speedUnits[0], 0.27777777777778);
        speed.put(speedUnits[1], 1.0);
        speed.put(speedUnits[2], 1.15740741e-05);
        speed.put(speedUnits[3], 0.0002777777777777778);
        speed.put(speedUnits[4], 0.016666666666667);
        speed.put(speedUnits[5], 16.666666666667);
        speed.put(speedUnits[6], 1000.0);
        speed.put(speedUnits[7], 0.0115740741);
        speed.put(speedUnits[8], 0.0186266667);
        speed.put(speedUnits[9], 0.44704);
        speed.put(speedUnits[10], 26.8224);
        speed.put(speedUnits[11], 1609.344);
        speed.put(speedUnits[12], 2.777777777777778e-06);
        speed.put(speedUnits[13], 0.000166666666666667);
        speed.put(speedUnits[14], 0.01);
        speed.put(speedUnits[15], 2.777777777777778e-07);
        speed.put(speedUnits[16], 1.66666666666667e-05);
        speed.put(speedUnits[17], 0.001);
        speed.put(speedUnits[18], 3.52777778e-06);
        speed.put(speedUnits[19], 8.46666666667e-05);
        speed.put(speedUnits[20], 0.00508);
        speed.put(speedUnits[21], 0.3048);
        speed.put(speedUnits[22], 0.000254);
        speed.put(speedUnits[23], 0.01524);
        speed.put(speedUnits[24], 0.9144);
        speed.put(speedUnits[25], 0.0254);
        speed.put(speedUnits[26], 0.000423333333);
        speed.put(speedUnits[27], 7.05555556e-06);
        speed.put(speedUnits[28], 0.51444444444);
        speed.put(speedUnits[29], 0.514773333333);
        speed.put(speedUnits[30], 2.99792458E08);
        speed.put(speedUnits[31], 7900.0);
        speed.put(speedUnits[32], 11200.0);
        speed.put(speedUnits[33], 16670.0);
        speed.put(speedUnits[34], 29765.0);
        speed.put(speedUnits[35], 1482.7);
        speed.put(speedUnits[36], 1521.6);
        speed.put(speedUnits[37], 343.6);
        speed.put(speedUnits[38], 295.0464);

        // Factors span about 7.1e-6 to 3E08, so results between the extremes can reach about 4e13
        // times value, well within the double range.
        return value * speed.get(fromUnit) / speed.get(toUnit);
    }

    /**
     * Uses fixed offset-and-scale formulas between four names instead of a factor table. Unmatched
     * names fall into the last branch of each level, so no input throws for a missing map entry.
     */
    public static double convertTemperature(Context context, String fromUnit, String toUnit, double value) {
        // The array is read before the equality test, so even a same-unit call touches resources.
        // The branches below compare against indices 0 to 3.
        String[] temperatureUnits = context.getResources().getStringArray(R.array.temperature_units);
        if (fromUnit.equals(toUnit)) {
            return value;
        } else if (fromUnit.equals(temperatureUnits[0])) {
            // From index 0, index 1 subtracts 32 and scales by 5/9, so 212 gives 100, and index 3
            // adds 459.67, giving 671.67. Any other toUnit, including an unknown one, adds 273.15
            // to the index-1 result, giving 373.15.
            if (toUnit.equals(temperatureUnits[1])) {
                return (value - 32.0) * (5.0 / 9.0);
            } else if (toUnit.equals(temperatureUnits[3])) {
                return value + 459.67;
            } else {
                return (value - 32.0) * (5.0 / 9.0) + 273.15;
            }
        } else if (fromUnit.equals(temperatureUnits[1])) {
            // From index 1, value 100 goes to 212 at index 0 and to 212 + 459.67 = 671.67 at index
            // 3. Any other target gets 100 + 273.15 = 373.15.
            if (toUnit.equals(temperatureUnits[0])) {
                return value * 1.8 + 32.0;
            } else if (toUnit.equals(temperatureUnits[3])) {
                return value * 1.8 + 32.0 + 459.67;
            } else {
                return value + 273.15;
            }
        } else if (fromUnit.equals(temperatureUnits[2])) {
            // From index 2, 373.15 gives 100 at index 1 and 373.15 × 1.8 = 671.67 at index 3. Any
            // other target gets (373.15 − 273.15) × 1.8 + 32 = 212.
            if (toUnit.equals(temperatureUnits[1])) {
                return value - 273.15;
            } else if (toUnit.equals(temperatureUnits[3])) {
                return value * 1.8;
            } else {
                return (value - 273.15) * 1.8 + 32.0;
            }
        } else {
            // Every other fromUnit, including a name not in the array, is treated as index 3. Thus
            // 671.67 gives (671.67 − 491.67) / 1.8 = 100 at index 1, 212 at index 0, and 671.67 /
            // 1.8 = 373.15 otherwise.
            if (toUnit.equals(temperatureUnits[1])) {
                return (value - 32.0 - 459.67) / 1.8;
            } else if (toUnit.equals(temperatureUnits[0])) {
                return (value - 459.67);
            } else {
                return value / 1.8;
            }
        }
    }

    /**
     * Uses the factor ratio over 32 names. Example: value 2 from index 4 (3600.0) to index 5
     * (60.0) gives 120.
     */
    public static double convertTime(Context context, String fromUnit, String toUnit, double value) {
        if (fromUnit.equals(toUnit)) {
            return value;
        }
        Map<String, Double> time = new HashMap<>();
        // Indices 0 to 31 are read.
        String[] timeUnits = context.getResources().getStringArray(R.array.time_units);
        time.put(timeUnits[0], 3.1536E07);
        time.put(timeUnits[1], 2.628E06);
        time.put(timeUnits[2], 604800.0);
        time.put(timeUnits[3], 86400.0);
        time.put(timeUnits[4], 3600.0);
        time.put(timeUnits[5], 60.0);
        time.put(timeUnits[6], 1.0);
        time.put(timeUnits[7], 0.001);
        time.put(timeUnits[8], 1.2096E06);
        time.put(timeUnits[9], 3.1536E08);
        time.put(timeUnits[10], 3.1536E09);
        time.put(timeUnits[11], 3.1536E10);
        time.put(timeUnits[12], 2.55144384E06);
        time.put(timeUnits[13], 3.15576E07);
        time.put(timeUnits[14], 3.16224E07);
        time.put(timeUnits[15], 3.155693E07);
        time.put(timeUnits[16], 3.155814954E07);
        time.put(timeUnits[17], 86164.09);
        time.put(timeUnits[18], 3590.170416667);
        time.put(timeUnits[19], 59.836173611111);
        time.put(timeUnits[20], 0.99726956018518);
        time.put(timeUnits[21], 2.20752E08);
        time.put(timeUnits[22], 2.52288E08);
        time.put(timeUnits[23], 2.83824E08);
        time.put(timeUnits[24], 4.7304E08);
        time.put(timeUnits[25], 1.5768E08);
        time.put(timeUnits[26], 1e-06);
        time.put(timeUnits[27], 1e-09);
        time.put(timeUnits[28], 1e-12);
        time.put(timeUnits[29], 1e-15);
        time.put(timeUnits[30], 1e-18);
        time.put(timeUnits[31], 1e-08);

        // Index 0's factor is 365 × 86400, index 3's factor, so value 1 from index 0 to index 3
        // gives 365.
        return value * time.get(fromUnit) / time.get(toUnit);
    }

    /**
     * Uses the factor ratio over 17 names. Example: value 0.5 from index 3 (1000.0) to index 0
     * (1.0) gives 500.
     */
    public static double convertTorque(Context context, String fromUnit, String toUnit, double value) {
        if (fromUnit.equals(toUnit)) {
            return value;
        }
        Map<String, Double> torque = new HashMap<>();
        // Indices 0 to 16 are read.
        String[] torqueUnits = context.getResources().getStringArray(R.array.torque_units);
        torque.put(torqueUnits[0], 1.0);
        torque.put(torqueUnits[1], 0.01);
        torque.put(torqueUnits[2], 1e-3);
        torque.put(torqueUnits[3], 1000.0);
        torque.put(torqueUnits[4], 1e-5);
        torque.put(torqueUnits[5], 1e-7);
        torque.put(torqueUnits[6], 1e-8);
        torque.put(torqueUnits[7], 9.80665);
        torque.put(torqueUnits[8], 0.0980665);
        torque.put(torqueUnits[9], 0.00980665);
        torque.put(torqueUnits[10], 0.00980665);
        torque.put(torqueUnits[11], 9.80665e-05);
        torque.put(torqueUnits[12], 9.80665e-06);
        torque.put(torqueUnits[13], 0.084738624);
        torque.put(torqueUnits[14], 0.007061552);
        torque.put(torqueUnits[15], 1.355818);
        torque.put(torqueUnits[16], 0.112984833);

        // Indices 9 and 10 share 0.00980665 and convert one-to-one.
        return value * torque.get(fromUnit) / torque.get(toUnit);
    }

    /**
     * Uses the factor ratio over 68 names, indices 0 to 67. Example: value 2 from index 6 (1.0e6)
     * to index 7 (1.0e3) gives 2000.
     */
    public static double convertVolume(Context context, String fromUnit, String toUnit, double value) {
        if (fromUnit.equals(toUnit)) {
            return value;
        }
        Map<String, Double> volume = new HashMap<>();
        // The array must reach index 67.
        String[] volumeUnits = context.getResources().getStringArray(R.array.volume_units);
        volume.put(volumeUnits[0], 1.0);
        volume.put(volumeUnits[1], 1.0e-3);
        volume.put(volumeUnits[2], 1.0e+9);
        volume.put(volumeUnits[3], 1.0e-3);
        volume.put(volumeUnits[4], 1.0e-6);
        volume.put(volumeUnits[5], 1.0e-9);
        volume.put(volumeUnits[6], 1.0e6);
        volume.put(volumeUnits[7], 1.0e3);
        volume.put(volumeUnits[8], 1.0);
        volume.put(volumeUnits[9], 0.1);
        volume.put(volumeUnits[10], 0.01);
        volume.put(volumeUnits[11], 0.0001);
        volume.put(volumeUnits[12], 1e-05);
        volume.put(volumeUnits[13], 1e-06);
        volume.put(volumeUnits[14], 1.0e-9);
        volume.put(volumeUnits[15], 1.0e-6);
        volume.put(volumeUnits[16], 5e-08);
        volume.put(volumeUnits[17], 0.158987294928);
        volume.put(volumeUnits[18], 0.119240471196);
        volume.put(volumeUnits[19], 0.16365924);
        volume.put(volumeUnits[20], 0.003785411784);
        volume.put(volumeUnits[21], 0.00454609);
        volume.put(volumeUnits[22], 0.000946352946);
        volume.put(volumeUnits[23], 0.0011365225);
        volume.put(volumeUnits[24], 0.000473176473);
        volume.put(volumeUnits[25], 0.00056826125);
        volume.put(volumeUnits[26], 0.0002365882365);
        volume.put(volumeUnits[27], 0.00025);
        volume.put(volumeUnits[28], 0.000284130625);
        volume.put(volumeUnits[29], 2.95735295625e-05);
        volume.put(volumeUnits[30], 2.84130625e-05);
        volume.put(volumeUnits[31], 1.478676478125e-05);
        volume.put(volumeUnits[32], 1.5e-05);
        volume.put(volumeUnits[33], 1.77581640625e-05);
        volume.put(volumeUnits[34], 9.8578431875e-06);
        volume.put(volumeUnits[35], 1.183877604e-05);
        volume.put(volumeUnits[36], 4.92892159375e-06);
        volume.put(volumeUnits[37], 5e-06);
        volume.put(volumeUnits[38], 5.9193880208333e-06);
        volume.put(volumeUnits[39], 0.00011829411825);
        volume.put(volumeUnits[40], 0.0001420653125);
        volume.put(volumeUnits[41], 6.1611519921875e-08);
        volume.put(volumeUnits[42], 5.9193880208333e-08);
        volume.put(volumeUnits[43], 4.1681818254406E09);
        volume.put(volumeUnits[44], 0.764554858);
        volume.put(volumeUnits[45], 0.028316846592);
        volume.put(volumeUnits[46], 1.6387064e-05);
        volume.put(volumeUnits[47], 2.831684659);
        volume.put(volumeUnits[48], 2.831684659);
        volume.put(volumeUnits[49], 2.831684659);
        volume.put(volumeUnits[50], 1233.481837548);
        volume.put(volumeUnits[51], 1233.489238468);
        volume.put(volumeUnits[52], 102.790153129);
        volume.put(volumeUnits[53], 10.0);
        volume.put(volumeUnits[54], 1.0);
        volume.put(volumeUnits[55], 0.1);
        volume.put(volumeUnits[56], 3.624556364);
        volume.put(volumeUnits[57], 0.95392377);
        volume.put(volumeUnits[58], 0.238480942392);
        volume.put(volumeUnits[59], 0.002359737216);
        volume.put(volumeUnits[60], 3.6966911953125e-06);
        volume.put(volumeUnits[61], 0.22);
        volume.put(volumeUnits[62], 0.22);
        volume.put(volumeUnits[63], 0.022);
        volume.put(volumeUnits[64], 0.0036666666666667);
        volume.put(volumeUnits[65], 0.001222222222);
        volume.put(volumeUnits[66], 0.00030555555555556);
        volume.put(volumeUnits[67], 0.0002365882365);

        // Groups with equal factors, such as indices 0, 8 and 54 (1.0) or 47 to 49 (2.831684659),
        // convert one-to-one.
        return volume.get(fromUnit) * value / volume.get(toUnit);
    }

    /**
     * Uses the factor ratio over 36 names. Example: value 10 from index 1 (0.45359237) to index 0
     * (1.0) gives 4.5359237.
     */
    public static double convertWeight(Context context, String fromUnit, String toUnit, double value) {
        if (fromUnit.equals(toUnit)) {
            return value;
        }
        Map<String, Double> weight = new HashMap<>();
        // Indices 0 to 35 are read.
        String[] weightUnits = context.getResources().getStringArray(R.array.weight_units);
        weight.put(weightUnits[0], 1.0);
        weight.put(weightUnits[1], 0.45359237);
        weight.put(weightUnits[2], 1.0e-3);
        weight.put(weightUnits[3], 0.028349523125);
        weight.put(weightUnits[4], 1.0e3);
        weight.put(weightUnits[5], 907.18474);
        weight.put(weightUnits[6], 1016.0469088);
        weight.put(weightUnits[7], 0.02916667);
        weight.put(weightUnits[8], 0.032666666666666);
        weight.put(weightUnits[9], 5.669904625);
        weight.put(weightUnits[10], 6.35029318);
        weight.put(weightUnits[11], 1000.0);
        weight.put(weightUnits[12], 0.0015551738400042);
        weight.put(weightUnits[13], 0.0012959782000035);
        weight.put(weightUnits[14], 0.0002);
        weight.put(weightUnits[15], 6.4798910000174e-05);
        weight.put(weightUnits[16], 1e-09);
        weight.put(weightUnits[17], 453.59237);
        weight.put(weightUnits[18], 14.593902937);
        weight.put(weightUnits[19], 0.3732417216);
        weight.put(weightUnits[20], 0.0311034768);
        weight.put(weightUnits[21], 0.014086719565204);
        weight.put(weightUnits[22], 1e6);
        weight.put(weightUnits[23], 100.0);
        weight.put(weightUnits[24], 100.0);
        weight.put(weightUnits[25], 50.80234544);
        weight.put(weightUnits[26], 11.33980925);
        weight.put(weightUnits[27], 12.70058636);
        weight.put(weightUnits[28], 1e6);
        weight.put(weightUnits[29], 1000.0);
        weight.put(weightUnits[30], 0.1);
        weight.put(weightUnits[31], 0.01);
        weight.put(weightUnits[32], 0.0001);
        weight.put(weightUnits[33], 1e-05);
        weight.put(weightUnits[34], 1e-06);
        weight.put(weightUnits[35], 1e-09);

        // Indices 22 and 28 share 1e6 and indices 23 and 24 share 100.0, so each such pair
        // converts one-to-one.
        return value * weight.get(fromUnit) / weight.get(toUnit);
    }


    /**
     * Builds the digits of a value in the given base, least significant first, by prepending each
     * remainder. Example: base 12 and 26 give 26 % 12 = 2 → "2", then 26 / 12 = 2 → "22", then 0
     * ends the loop. The remainder's size is used as an index into the digit table, so the base
     * runs from 2 to 62. A negative value keeps its minus sign, as in the decimal system.
     */
    private static String toBaseString(Long base, Long value) {
        // Digits are prepended, so the string grows from the least significant end.
        String digits = "";
        // The sign is taken before the loop, which drives value to zero. Both parameters are boxed
        // Long, so a null argument throws NullPointerException at the first comparison.
        String sign = value < 0 ? "-" : "";
        // Without this case the loop would not run for zero and the method would return an empty
        // string.
        if (value == 0) {
            digits = "0";
        }
        // Runs once per output digit. Example: 144 in base 12 runs three times, yielding
        // remainders 0, 0 and 1.
        while (value != 0) {
            // Java's remainder takes the sign of the dividend, so -26 % 12 is -2. Math.abs turns
            // it into index 2, and -26 therefore becomes "-22" once the sign is added. The
            // remainder is always smaller than the base, so abs cannot overflow here.
            digits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".substring((int) Math.abs(value % base), (int) Math.abs(value % base) + 1) + digits;
            // Long division truncates toward zero, so negative values also shrink toward zero and
            // the loop ends.
            value = value / base;
        }

        return sign + digits;
    }

    /**
     * Formats a double as plain decimal text with at most as many fraction digits as the stored
     * accuracy setting allows, then drops trailing zeros. Any failure is logged and yields an
     * empty string.
     */
    public static String formatDecimal(Context context, double value){
        try {
            // This no-argument formatter, whose pattern comes from the default locale, stays in
            // use when the accuracy id falls outside 1 to 11.
            DecimalFormat decimalFormat = new DecimalFormat();
            // A new ConverterDatabase is created on every call to read the setting; an exception
            // from it is caught below.
            int accuracyId = new ConverterDatabase(context).getAccuracyId();
            // accuracy identifier minus one selects the pattern
            switch(accuracyId - 1){
                // Accuracy id 1 selects this pattern, the one with the most optional fraction
                // digits of all the cases.
                case 0:
                    decimalFormat = new DecimalFormat("0.#####################################################");
                    break;
                // Cases 1 to 10 allow exactly that many fraction digits, rounding half-even, the
                // DecimalFormat default. Example: id 3 selects case 2 and "0.##", so 1/3 formats
                // as "0.33" and 2.0 as "2".
                case 1:
                    decimalFormat = new DecimalFormat("0.#");
                    break;
                case 2:
                    decimalFormat = new DecimalFormat("0.##");
                    break;
                case 3:
                    decimalFormat = new DecimalFormat("0.###");
                    break;
                case 4:
                    decimalFormat = new DecimalFormat("0.####");
                    break;
                case 5:
                    decimalFormat = new DecimalFormat("0.#####");
                    break;
                case 6:
                    decimalFormat = new DecimalFormat("0.######");
                    break;
                case 7:
                    decimalFormat = new DecimalFormat("0.#######");
                    break;
                case 8:
                    decimalFormat = new DecimalFormat("0.########");
                    break;
                case 9:
                    decimalFormat = new DecimalFormat("0.#########");
                    break;
                case 10:
                    decimalFormat = new DecimalFormat("0.##########");
                    break;
                // Ids below 1 or above 11 arrive here and keep the formatter created before the
                // switch.
                default:
                    break;
            }
            // BigDecimal and the screens read the text back with a point, whatever the language
            decimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
            // remove zero digit after point
            BigDecimal decimalValue = new BigDecimal(decimalFormat.format(value));
            // Formatted text such as "100" would become 1E+2 here, which is why the return uses
            // toPlainString.
            decimalValue = decimalValue.stripTrailingZeros();

            // toPlainString never writes an exponent, so 1E+2 becomes "100" and 0.50 stripped to
            // 0.5 becomes "0.5".
            return decimalValue.toPlainString();
        }catch(Exception ex){
            // Any exception lands here, whether from the database read or from parsing the
            // formatted text. Parsing fails for infinite or NaN input, whose symbols are not
            // digits. The exception is logged and control falls through to the empty return.
            AppLogger.log("Error: " + ex.toString());
        }
        // Reached only after an exception, because the try block returns on success.
        return "";
    }
}
