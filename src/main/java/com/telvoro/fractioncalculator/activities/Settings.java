/*
 * Settings screen that saves the theme, accent colour and language to the private "Settings"
 * preferences file and restyles itself from those values. onCreate reads the stored theme before
 * inflating the layout, then wires the theme switch, fifteen colour swatches and a language
 * dialog, each of which writes its preference with commit(). A swatch tap repaints the open screen
 * in place through updateColorAccent. A theme or language change instead finishes the activity and
 * restarts it with its own intent, so the new value is read during creation. updateColorAccent
 * also leaves colorAccentHEX as a "#RRGGBB" string, which the language dialog parses, so it has to
 * run before that dialog can open.
 */
package com.telvoro.fractioncalculator.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.os.ConfigurationCompat;

import com.telvoro.fractioncalculator.LocaleChange;
import com.telvoro.fractioncalculator.R;
import com.telvoro.fractioncalculator.SquareButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Settings extends AppCompatActivity {

    /**
     * Colour swatches: buttonN is paired with accent key "N" in both its click handler and
     * updateColorAccent.
     */
    SquareButton button1, button2, button3, button4, button5, button6, button7, button8, button9, button10, button11, button12, button13, button14, button15;
    Button buttonLang;
    TextView ColorAccent, Theme, Language;
    SwitchCompat switchTheme;
    /**
     * colorAccent holds a key from "1" to "15". lang is the language code picked in the dialog.
     * colorAccentHEX is "#RRGGBB" once updateColorAccent returns.
     */
    String colorAccent, lang, colorAccentHEX;
    SharedPreferences sharedPref;
    /**
     * Style resource id read from the "Theme" preference; it is compared against R.style.AppDark
     * to set the switch.
     */
    int theme;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // With no stored value the light style is used. setTheme has to come before
        // setContentView, or the inflated views would not take on the stored theme.
        theme = sharedPref.getInt("Theme", R.style.AppLight);
        setTheme(theme);
        setContentView(R.layout.activity_settings);

        ColorAccent = findViewById(R.id.ColorAccent);
        Theme = findViewById(R.id.Theme);
        Language = findViewById(R.id.Language);
        switchTheme = findViewById(R.id.switchTheme);
        button1 = findViewById(R.id.button1);
        button2 = findViewById(R.id.button2);
        button3 = findViewById(R.id.button3);
        button4 = findViewById(R.id.button4);
        button5 = findViewById(R.id.button5);
        button6 = findViewById(R.id.button6);
        button7 = findViewById(R.id.button7);
        button8 = findViewById(R.id.button8);
        button9 = findViewById(R.id.button9);
        button10 = findViewById(R.id.button10);
        button11 = findViewById(R.id.button11);
        button12 = findViewById(R.id.button12);
        button13 = findViewById(R.id.button13);
        button14 = findViewById(R.id.button14);
        button15 = findViewById(R.id.button15);
        buttonLang = findViewById(R.id.buttonLang);

        // A missing or unknown key falls to the default branch of updateColorAccent, which is
        // colour 1.
        colorAccent = sharedPref.getString("ColorAccent", "1");
        // Must run after every findViewById above, because it writes to the swatches, the switch
        // drawables and the three headings.
        updateColorAccent();

        // The switch state is set before its listener is attached at the line below. Setting it
        // afterwards would fire the listener, which writes the theme and restarts the activity on
        // every open.
        if (theme == R.style.AppDark) {
            switchTheme.setChecked(true);
        } else {
            switchTheme.setChecked(false);
        }

        if (switchTheme != null) {
            switchTheme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // The handler writes the new style id and restarts the screen so onCreate
                    // applies it through setTheme.
                    sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    if (isChecked) {
                        editor.putInt("Theme", R.style.AppDark);
                    } else {
                        editor.putInt("Theme", R.style.AppLight);
                    }
                    // commit() writes synchronously, so the restarted instance is sure to read the
                    // new value when it reaches getInt in onCreate.
                    editor.commit();
                    // Reusing the current intent and calling finish() before startActivity
                    // replaces this instance instead of stacking a second copy.
                    Intent intent2 = getIntent();
                    finish();
                    startActivity(intent2);
                }
            });
        }

        // Every swatch handler follows the same pattern: set the key, persist it, then repaint in
        // place with no restart. Only the key string differs.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // The field is assigned before updateColorAccent runs, because that method reads
                // the field and not the preference.
                colorAccent = "1";
                editor.putString("ColorAccent", colorAccent);
                editor.commit();
                updateColorAccent();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                colorAccent = "2";
                editor.putString("ColorAccent", colorAccent);
                editor.commit();
                updateColorAccent();
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                colorAccent = "3";
                editor.putString("ColorAccent", colorAccent);
                editor.commit();
                updateColorAccent();
            }
        });
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                colorAccent = "4";
                editor.putString("ColorAccent", colorAccent);
                editor.commit();
                updateColorAccent();
            }
        });
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                colorAccent = "5";
                editor.putString("ColorAccent", colorAccent);
                editor.commit();
                updateColorAccent();
            }
        });
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                colorAccent = "6";
                editor.putString("ColorAccent", colorAccent);
                editor.commit();
                updateColorAccent();
            }
        });
        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                colorAccent = "7";
                editor.putString("ColorAccent", colorAccent);
                editor.commit();
                updateColorAccent();
            }
        });
        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                colorAccent = "8";
                editor.putString("ColorAccent", colorAccent);
                editor.commit();
                updateColorAccent();
            }
        });
        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                colorAccent = "9";
                editor.putString("ColorAccent", colorAccent);
                editor.commit();
                updateColorAccent();
            }
        });
        button10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                colorAccent = "10";
                editor.putString("ColorAccent", colorAccent);
                editor.commit();
                updateColorAccent();
            }
        });
        button11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                colorAccent = "11";
                editor.putString("ColorAccent", colorAccent);
                editor.commit();
                updateColorAccent();
            }
        });
        button12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                colorAccent = "12";
                editor.putString("ColorAccent", colorAccent);
                editor.commit();
                updateColorAccent();
            }
        });
        button13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                colorAccent = "13";
                editor.putString("ColorAccent", colorAccent);
                editor.commit();
                updateColorAccent();
            }
        });
        button14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                colorAccent = "14";
                editor.putString("ColorAccent", colorAccent);
                editor.commit();
                updateColorAccent();
            }
        });
        button15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                colorAccent = "15";
                editor.putString("ColorAccent", colorAccent);
                editor.commit();
                updateColorAccent();
            }
        });

        buttonLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh dialog is built on each tap, so its radio buttons are inflated again
                // from the current preference every time.
                final Dialog dialog = new Dialog(Settings.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog);

                // Entries in the Languages array are shown in order, and their positions have to
                // match the cases of the switch further down.
                String[] language = getResources().getStringArray(R.array.Languages);
                List<String> elements = new ArrayList<>(Arrays.asList(language));
                RadioGroup rg = dialog.findViewById(R.id.radio_group);
                TextView tvLanguage = dialog.findViewById(R.id.Language);
                Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                // Color.parseColor needs the leading '#', which updateColorAccent restores at its
                // last line.
                tvLanguage.setTextColor(Color.parseColor(colorAccentHEX));
                // The first state (the minus sign means "not enabled") gives gray. Enabled buttons
                // get the accent. ColorStateList picks the first spec that matches.
                int[][] colorStates = new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_enabled}
                };
                int[] colors = new int[]{getResources().getColor(R.color.GrayColor), Color.parseColor(colorAccentHEX)};
                ColorStateList buttonTint = new ColorStateList(colorStates, colors);
                sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                // A default of 0 selects the first entry, which the switch below maps to the
                // device's own language.
                int languageId = sharedPref.getInt("LanguageId", 0);
                for (int i = 0; i < elements.size(); i++) {
                    RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.radio_button, rg, false);
                    rb.setText(elements.get(i));
                    rb.setButtonTintList(buttonTint);
                    // Each view id is the array index, so the checkedId passed to the listener is
                    // the position in the list. For example, the third entry has id 2, which maps
                    // to "en".
                    rb.setId(i);
                    // The stored choice is checked here, before the listener is attached at the
                    // line after show(), so restoring it does not trigger a save and restart.
                    if (languageId == i) {
                        rb.setChecked(true);
                    }
                    rg.addView(rb);
                }
                dialog.show();


                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // An id with no matching case leaves lang at whatever it last held in this
                        // instance.
                        switch (checkedId) {
                            case 0:
                                // Resources.getSystem() reports the device configuration, not the
                                // app's, so case 0 follows the phone's language.
                                Locale def = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
                                lang = def.getLanguage();
                                break;
                            case 1:
                                lang = "de";
                                break;
                            case 2:
                                lang = "en";
                                break;
                            case 3:
                                lang = "es";
                                break;
                            case 4:
                                lang = "fr";
                                break;
                            case 5:
                                lang = "it";
                                break;
                            case 6:
                                lang = "pt";
                                break;
                            case 7:
                                lang = "be";
                                break;
                            case 8:
                                lang = "kk";
                                break;
                            case 9:
                                lang = "ru";
                                break;
                            case 10:
                                lang = "uk";
                                break;
                            case 11:
                                lang = "bn";
                                break;
                            case 12:
                                lang = "hi";
                                break;
                        }

                        sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // Both the code and the index are stored. The code is the language to
                        // apply, and the index restores the checked radio button the next time the
                        // dialog opens.
                        editor.putString("Language", lang);
                        editor.putInt("LanguageId", checkedId);
                        editor.commit();
                        // The dialog is cancelled before finish() so its window is closed before
                        // the activity goes away. The restart then reloads the resources.
                        dialog.cancel();
                        Intent intent2 = getIntent();
                        finish();
                        startActivity(intent2);
                    }
                });
            }
        });
    }

    /**
     * Resolves colorAccent to a colour resource, puts the "done" drawable on the matching swatch,
     * and tints the theme switch and the three headings with that colour. For example, key "3"
     * gives R.color.color3 and a check mark on button3.
     */
    void updateColorAccent() {
        int color;
        // All check marks are cleared first, so at most one swatch shows one after a repeated
        // selection.
        removeForeground();
        switch (colorAccent) {
            case "2":
                color = getResources().getColor(R.color.color2);
                button2.setForeground(getDrawable(R.drawable.done));
                break;
            case "3":
                color = getResources().getColor(R.color.color3);
                button3.setForeground(getDrawable(R.drawable.done));
                break;
            case "4":
                color = getResources().getColor(R.color.color4);
                button4.setForeground(getDrawable(R.drawable.done));
                break;
            case "5":
                color = getResources().getColor(R.color.color5);
                button5.setForeground(getDrawable(R.drawable.done));
                break;
            case "6":
                color = getResources().getColor(R.color.color6);
                button6.setForeground(getDrawable(R.drawable.done));
                break;
            case "7":
                color = getResources().getColor(R.color.color7);
                button7.setForeground(getDrawable(R.drawable.done));
                break;
            case "8":
                color = getResources().getColor(R.color.color8);
                button8.setForeground(getDrawable(R.drawable.done));
                break;
            case "9":
                color = getResources().getColor(R.color.color9);
                button9.setForeground(getDrawable(R.drawable.done));
                break;
            case "10":
                color = getResources().getColor(R.color.color10);
                button10.setForeground(getDrawable(R.drawable.done));
                break;
            case "11":
                color = getResources().getColor(R.color.color11);
                button11.setForeground(getDrawable(R.drawable.done));
                break;
            case "12":
                color = getResources().getColor(R.color.color12);
                button12.setForeground(getDrawable(R.drawable.done));
                break;
            case "13":
                color = getResources().getColor(R.color.color13);
                button13.setForeground(getDrawable(R.drawable.done));
                break;
            case "14":
                color = getResources().getColor(R.color.color14);
                button14.setForeground(getDrawable(R.drawable.done));
                break;
            case "15":
                color = getResources().getColor(R.color.color15);
                button15.setForeground(getDrawable(R.drawable.done));
                break;
            default:
                color = getResources().getColor(R.color.color1);
                button1.setForeground(getDrawable(R.drawable.done));
                break;
        }
        // The mask drops the alpha byte. For example, 0xFF2196F3 becomes "#2196F3".
        colorAccentHEX = String.format("#%06X", (0xFFFFFF & color));
        // With the '#' removed, the value here is "2196F3". This lets the track colour below
        // prepend "#80" to get "#802196F3", the accent at about half opacity.
        colorAccentHEX = colorAccentHEX.substring(1);
        // Unchecked comes first and checked second, matching the order of the colour arrays below.
        // The thumb is gray when off and the accent when on; the track uses the same colours with
        // 0x80 alpha.
        int[][] colorStates = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };
        int[] colors = new int[]{getResources().getColor(R.color.GrayColor), color};
        int[] colorsTrack = new int[]{Color.parseColor("#80b2b2b2"), Color.parseColor("#80" + colorAccentHEX)};
        ColorStateList thumbTint = new ColorStateList(colorStates, colors);
        ColorStateList trackTint = new ColorStateList(colorStates, colorsTrack);
        // DrawableCompat.wrap makes setTintList work on the switch's thumb and track across API
        // levels.
        Drawable thumbDrawable = DrawableCompat.wrap(switchTheme.getThumbDrawable());
        Drawable trackDrawable = DrawableCompat.wrap(switchTheme.getTrackDrawable());
        DrawableCompat.setTintList(thumbDrawable, thumbTint);
        DrawableCompat.setTintList(trackDrawable, trackTint);
        // Colours are applied to the views directly, so no restart is needed for an accent change.
        ColorAccent.setTextColor(color);
        Language.setTextColor(color);
        Theme.setTextColor(color);
        // The "#RRGGBB" form is restored for Color.parseColor in the language dialog.
        colorAccentHEX = String.format("#%06X", (0xFFFFFF & color));
    }

    /**
     * Clears the foreground from all fifteen swatches, so only the one set afterwards by
     * updateColorAccent carries a mark.
     */
    void removeForeground() {
        button1.setForeground(null);
        button2.setForeground(null);
        button3.setForeground(null);
        button4.setForeground(null);
        button5.setForeground(null);
        button6.setForeground(null);
        button7.setForeground(null);
        button8.setForeground(null);
        button9.setForeground(null);
        button10.setForeground(null);
        button11.setForeground(null);
        button12.setForeground(null);
        button13.setForeground(null);
        button14.setForeground(null);
        button15.setForeground(null);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language passed on is the first locale of the device configuration, not the
        // "Language" preference written by the dialog.
        Locale def = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        String language = def.getLanguage();
        super.attachBaseContext(LocaleChange.onAttach(newBase, language));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
