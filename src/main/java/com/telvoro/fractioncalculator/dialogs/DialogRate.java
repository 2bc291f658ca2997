package com.telvoro.fractioncalculator.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.telvoro.fractioncalculator.R;

public class DialogRate extends Dialog {

    public DialogRate(final Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView, because the platform refuses
        // window features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);
        Button buttonRate = this.findViewById(R.id.buttonRate);
        Button buttonCancel = this.findViewById(R.id.buttonCancel);

        // Opens the app's page in the store, which is another program.
        buttonRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                cancel();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
    }
}
