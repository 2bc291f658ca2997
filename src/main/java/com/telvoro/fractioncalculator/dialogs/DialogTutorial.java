/*
 * Shows a tutorial prompt whose checkbox mirrors the "Tutorial" boolean in the private "Settings"
 * preferences. The constructor loads that flag into the checkbox, creating it as false when
 * absent. Each checkbox click writes the new state back. Watch schedules a Tutorial task on a
 * Timer and closes the dialog, while Cancel only closes it.
 */
package com.telvoro.fractioncalculator.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.telvoro.fractioncalculator.R;
import com.telvoro.fractioncalculator.Tutorial;

import java.util.Timer;

public class DialogTutorial extends Dialog {
    private Tutorial tutorial;
    private Timer TutorialTimer;
    SharedPreferences sharedPref;
    boolean tut;

    public DialogTutorial(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tutorial);
        Button buttonWatch = this.findViewById(R.id.buttonWatch);
        Button buttonCancel = this.findViewById(R.id.buttonCancel);
        final CheckBox showOnLaunch = this.findViewById(R.id.showOnLaunch);

        // The cast needs the context to be an Activity; any other Context throws
        // ClassCastException here.
        sharedPref = ((Activity) context).getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (sharedPref.contains("Tutorial")) {
            tut = sharedPref.getBoolean("Tutorial", true);
            if (tut) showOnLaunch.setChecked(true);
            else showOnLaunch.setChecked(false);
        } else {
            // On first use the key is stored as false, so later launches take the branch above and
            // the box starts unticked.
            SharedPreferences.Editor editor = sharedPref.edit();
            tut = false;
            editor.putBoolean("Tutorial", tut);
            editor.apply();

            showOnLaunch.setChecked(false);
        }


        showOnLaunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPref.edit();
                if (showOnLaunch.isChecked()) {
                    tut = true;
                    editor.putBoolean("Tutorial", tut);
                } else {
                    tut = false;
                    editor.putBoolean("Tutorial", tut);
                }
                // apply() saves in the background without blocking the click.
                editor.apply();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        buttonWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TutorialTimer = new Timer();
                tutorial = new Tutorial((Activity) (context));
                // The task first runs after 500 ms, then every 500 ms on the Timer's own thread,
                // which keeps going after the dialog closes.
                TutorialTimer.schedule(tutorial, 500L, 500L);
                cancel();
            }
        });
    }
}
