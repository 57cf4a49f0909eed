/*
 * An AppCompatTextView with nothing added; it has only the attribute constructor that XML
 * inflation uses.
 */
package com.cyrira.chedodureverification.Utility;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class Textview extends AppCompatTextView {

    public Textview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
