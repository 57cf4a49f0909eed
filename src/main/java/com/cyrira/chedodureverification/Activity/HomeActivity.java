/*
 * An activity with no behaviour of its own; the details screen opens it when the camera result is
 * not OK.
 */
package com.cyrira.chedodureverification.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class HomeActivity extends AppCompatActivity {
}
