/*
 * Opens the details screen once, with extras taken from system properties, and prints its
 * subtitle, version, name and masked Aadhaar number.
 */
package com.cyrira.chedodureverification.Activity.ChedhoduVerifcation;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts the app in its host, Robolectric: opens the details screen as the list screen does, with the extras
// given as -D properties, and prints what the screen shows. Run: see README.
@RunWith(RobolectricTestRunner.class)
public class StartDetailsScreen {
    /**
     * Has no assertions: it fails only if opening the screen or reading its views throws.
     */
    @Test
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChedoduBeneficiaryReverificationDetailsACtivity.class);
        for (String extra : new String[]{"beneficiaryName", "beneficiaryAadhaarNo", "sec_code", "spinertxt"}) {
            // An unset property gives null, so that extra is put as null and the screen opens
            // anyway.
            intent.putExtra(extra, System.getProperty(extra));
        }
        ChedoduBeneficiaryReverificationDetailsACtivity screen =
                Robolectric.buildActivity(ChedoduBeneficiaryReverificationDetailsACtivity.class, intent).setup().get();
        System.out.println(screen.subtitle.getText() + "  " + screen.versiontxt.getText());
        System.out.println("Name: " + screen.beneficiarynametxt.getText());
        // Printed through the transformation, so the output shows the masked form while the view
        // holds the full number.
        System.out.println("Aadhaar: " + screen.aadhaarnumtxt.getTransformationMethod()
                .getTransformation(screen.aadhaarnumtxt.getText(), screen.aadhaarnumtxt));
    }
}
