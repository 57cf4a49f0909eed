/*
 * An activity with no behaviour of its own; the details screen returns here.
 */
package com.cyrira.chedodureverification.Activity.ChedhoduVerifcation;

import androidx.appcompat.app.AppCompatActivity;

public class ChedhoduoldBeneficiaryReverificationListActivity extends AppCompatActivity {
}
