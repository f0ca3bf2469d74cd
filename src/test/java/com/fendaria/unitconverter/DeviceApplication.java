/*
 * Supplies, for Robolectric runs, device state that a JVM lacks. The static block runs once, when
 * the class loads. onCreate runs whenever an application is created, and it sets the Android id
 * and a default web-service host. Helpers.startWebService replaces that host, and stopWebService
 * clears it again.
 */
package com.fendaria.unitconverter;

import android.app.Application;
import android.provider.Settings;

/**
 * The application Robolectric runs the app in (robolectric.properties). The app declares no
 * application class, so this is the platform's Application plus the device's part that the JVM
 * lacks: an Android id (sent with each web-service call), and a VM that Retrofit sees as Android,
 * so that it posts its callbacks to the main looper as on a device (it decides by the VM name,
 * once; the name is restored right after).
 */
public class DeviceApplication extends Application {

    static {
        // The real name is saved first, so the finally can restore it even when loading fails.
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Class.forName initialises the class, so its one reading of the VM name happens
            // inside this swapped window.
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            // Without Retrofit on the test class path, class initialisation fails and no test
            // runs.
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Written through the platform's secure settings, so app code that reads ANDROID_ID gets
        // this fixed value.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // No run reaches the app's outside service addresses: unless a test points them at its
        // stand-in, they lead to a closed port on this machine.
        if (System.getProperty("webservice.host") == null) {
            // Set only when absent, so a host chosen before the application is created is kept;
            // once stopWebService clears it, the next application falls back to this.
            System.setProperty("webservice.host", "http://127.0.0.1:1");
        }
    }
}
