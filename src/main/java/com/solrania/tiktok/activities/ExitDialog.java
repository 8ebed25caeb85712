/*
 * Shows two buttons in a dialog-styled activity and reports the choice to the caller only through
 * the result code.
 */
package com.solrania.tiktok.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.solrania.tiktok.R;

/**
 * Dialog-themed exit confirmation opened by MainActivity. Yes returns RESULT_OK so MainActivity
 * finishes; No just closes the dialog.
 */
public class ExitDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_dialog);

        findViewById(R.id.exit_yes_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setResult has to come before finish for the caller to receive this code.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        findViewById(R.id.exit_no_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set, so the caller receives the default RESULT_CANCELED, which it
                // handles like No.
                finish();
            }
        });
    }
}
