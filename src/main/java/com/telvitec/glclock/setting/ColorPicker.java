/*
 * Lets the user pick one color: either a stored preference named by the key extra or, without a
 * key, a color passed in and handed back as the activity result. onCreate loads the current color
 * and whether it counts as default, ticks sameAsThemeBox when it does, and fills the picker view.
 * saveColor writes the outcome back, where a ticked box means the default rather than the picker's
 * color.
 */
package com.telvitec.glclock.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.telvitec.glclock.R;

public class ColorPicker extends Activity {
    
    private final OnColorSelectedListener colorChangedListener = new ColorSelectListener(this);
    
    final View.OnClickListener customColorListener = new PickerResetListener(this);
    
    private final View.OnClickListener sameAsThemeListener = new PickerToggleListener(this);
    ImageView customColorView;
    CheckBox sameAsThemeBox;
    ColorPickerView colorPickerView;
    SharedPreferences prefs;
    String key;
    int themeColor;

    // Stores the chosen color in the preferences, or returns it to the caller when no key was given.
    boolean saveColor() {
        boolean commit;
        if ("theme".equals(key)) {
            // For the theme key the default is stored as Color.GREEN, the same value onCreate
            // treats as default.
            int color = sameAsThemeBox.isChecked() ? Color.GREEN : colorPickerView.getColor();
            commit = prefs.edit().putInt(key, color).commit();
        } else if (key != null) {
            // Removing the key makes later reads fall back to the theme color, and onCreate then
            // sees it as default.
            commit = sameAsThemeBox.isChecked() ? prefs.edit().remove(key).commit()
                    : prefs.edit().putInt(key, colorPickerView.getColor()).commit();
        } else {
            Intent intent = new Intent();
            intent.putExtra("color", sameAsThemeBox.isChecked() ? themeColor : colorPickerView.getColor());
            intent.putExtra("default", sameAsThemeBox.isChecked());
            setResult(RESULT_OK, intent);
            commit = true;
        }
        return commit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_picker);
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras, or getExtras returns null here.
        setTitle(bundle.getString("title"));

        sameAsThemeBox = (CheckBox) findViewById(R.id.sameAsTheme);
        sameAsThemeBox.setOnClickListener(sameAsThemeListener);
        customColorView = (ImageView) findViewById(R.id.customColorView);
        customColorView.setOnClickListener(customColorListener);

        boolean isDefault;
        key = bundle.getString("key");
        prefs = getSharedPreferences("wallpaperSettings", MODE_PRIVATE);
        themeColor = prefs.getInt("theme", Color.GREEN);
        int color;
        if ("theme".equals(key)) {
            sameAsThemeBox.setText(R.string.cp_defaultTheme);
            color = themeColor;
            // A theme color of exactly green counts as default, even when it was picked by hand.
            isDefault = color == Color.GREEN;
        } else if (key != null) {
            color = prefs.getInt(key, themeColor);
            isDefault = !prefs.contains(key);
        } else {
            color = bundle.getInt("color");
            isDefault = bundle.getBoolean("default");
        }
        
        if (isDefault) {
            sameAsThemeBox.setChecked(true);
        } else {
            // The handler gets a null view and runs before colorPickerView is assigned below.
            customColorListener.onClick(null);
        }

        customColorView.setBackgroundColor(color);

        findViewById(R.id.cancel).setOnClickListener(new FinishClickListener(this));
        findViewById(R.id.done).setOnClickListener(new ApplyColorListener(this));

        colorPickerView = (ColorPickerView) findViewById(R.id.color_picker);
        colorPickerView.setColor(color);
        colorPickerView.setOnColorChangedListener(colorChangedListener);
    }
}
