/*
 * Shows the message from a local notification as an alert dialog over a layout without a title
 * bar, and closes the activity when the dialog's button is pressed or the dialog is cancelled.
 */
package com.dalteria.atam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.dalteria.atam.R;

public class LocalNotificationReceiveActivity extends Activity {

    private String message;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_push_receive);

        getDataFromExtras();

        // With a missing or empty message, no dialog is shown and the activity stays open.
        if(message != null && message.length() > 0){
            ShowDialog(getString(R.string.app_name), message);
        }
    }

    private void getDataFromExtras(){
        Intent intent = getIntent();

        if(intent.getExtras().containsKey("com.posytron.atam.notification_message")){
            message = intent.getExtras().getString("com.posytron.atam.notification_message");
        }
    }

    private void ShowDialog(String title, String message){
        // Applied before the builder is created so the dialog takes its look from the app theme.
        setTheme(R.style.AppTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(LocalNotificationReceiveActivity.this);

        builder.setMessage(message).setTitle(title);
        // Both this button and cancellation finish the activity, so dismissing the dialog also
        // closes the screen.
        builder.setPositiveButton(R.string.positive_notification_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }
}
