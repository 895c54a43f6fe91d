/*
 * Shows the settings preference screen, stored in the wallpaperSettings preferences file that
 * ColorPicker also opens.
 */
package com.telvitec.glclock.setting;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.telvitec.glclock.R;

public class ClockSettings extends PreferenceActivity {

	@Override
    public void onCreate(Bundle savedInstanceState)  
    {    
        super.onCreate(savedInstanceState);    
        
        PreferenceManager pm = getPreferenceManager();    
        // The name is set before addPreferencesFromResource so the preferences read and write that
        // file.
        pm.setSharedPreferencesName("wallpaperSettings");
        addPreferencesFromResource(R.xml.settings);     
    }
}
