package com.lanvevio.master.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;




/** Shared set-up of the wallet, deposit and payment-binding tests: apps on the phone. */
public abstract class PaymentJobBase extends AccountJobBase {

    /** Puts an app with this package name on the phone; its signature is not the payment company's. */
    protected void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{new Signature(new byte[]{1})};
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
