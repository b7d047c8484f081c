/*
 * Extends the app's Application so that, after its normal onCreate, Robolectric's shadow routes
 * the billing bind intent to a StandInBillingService set up by Robolectric. The app's bindService
 * call then receives the binder from that service's onBind.
 */
package com.veltania.birdseye;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StandInBillingService;
import com.veltania.birdseye.helper.BirdsEyeApplication;

import org.robolectric.Robolectric;

/**
 * The app as the Robolectric host runs it: the device has the store's billing service installed
 * (the stand-in, as a phone has the Play Store), so the app's own bindService reaches it.
 */
public class StoreInstalledApplication extends BirdsEyeApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // The action and the package must match the app's bind intent exactly, or the shadow does
        // not route it.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(this, StandInBillingService.class),
                Robolectric.setupService(StandInBillingService.class).onBind(bind));
    }
}
