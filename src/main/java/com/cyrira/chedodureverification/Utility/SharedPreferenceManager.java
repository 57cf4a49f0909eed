/*
 * Reads the volunteer details that are kept in the private "VolunteerDetails" preferences file.
 */
package com.cyrira.chedodureverification.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SharedPreferenceManager {
    private static final String PREF_NAME = "VolunteerDetails";
    private final SharedPreferences pref;

    public SharedPreferenceManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // The volunteer's details, saved at login; null when none are saved
    public HashMap<String, String> getvolunteerdetails() {
        HashMap<String, String> map = new HashMap<>();
        // Only these four keys are read; an absent key is left out of the map. A map can therefore
        // lack some details, while a file with none of the four gives null, which the test expects
        // after clearing the preferences.
        for (String key : new String[]{"DISTRICT_CODE", "MANDAL_NAME", "VOLUNTEER_UIA", "SECRETARIAT_CODE"}) {
            if (pref.contains(key)) {
                map.put(key, pref.getString(key, null));
            }
        }
        return map.isEmpty() ? null : map;
    }
}
