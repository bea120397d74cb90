/*
 * Shows the advertising contact screen: one text view holds the intro text followed by a phone
 * number and an email address, each turned into a tappable, accent-coloured, non-underlined link.
 * Tapping the phone asks for CALL_PHONE if it is missing, and the permission result callback
 * places the call once it is granted. Tapping the email opens a mail composer. The toolbar's up
 * arrow closes the screen, and each resume logs an analytics screen view.
 */
package com.dalteria.atam.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalteria.atam.R;
import com.dalteria.atam.utils.ActivitiesUtils;
import com.dalteria.atam.utils.AnalyticsUtils;

public class AdvertisingActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so returning to the screen is counted again.
        AnalyticsUtils.trackAnalyticsScreen(this,getString(R.string.advertising_tracker));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertising);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        TextView mainTitleTxt = findViewById(R.id.main_title);
        TextView contentTxt = findViewById(R.id.content);
        mainTitleTxt.setText(getString(R.string.title_activity_advertising));

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The text is built in order: intro, phone, text before email, email. Each span below is
        // located from the length recorded right after its value is appended.
        String textBeforePhone = getString(R.string.advertising_text_1)+"\n"+ getString(R.string.advertising_text_2);
        String phoneaddress = getString(R.string.telephone_advertising);
        String textBeforeEmail = getString(R.string.advertising_text_3);
        String emailaddress = getString(R.string.email_advertising);
        ssb.append(textBeforePhone);
        ssb.append(phoneaddress);
        // End offset of the phone number; its span starts at indexPhone minus the phone length.
        // For example, a 40-character intro and a 12-character number give a span from 40 to 52.
        int indexPhone = ssb.length();
        ssb.append(textBeforeEmail);
        ssb.append(emailaddress);
        int indexEmail = ssb.length();
        ssb.setSpan(new ClickableSpan(){
            @Override
            public void onClick(View view) {

                // Request code 2 must match the case in onRequestPermissionsResult, which starts
                // the call once the user grants the permission.
                if (ActivityCompat.checkSelfPermission(AdvertisingActivity.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{
                            Manifest.permission.CALL_PHONE}, 2);

                }else{
                    startCallIntent();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding this without calling super keeps the link from being underlined,
                // while the colour comes from the separate ForegroundColorSpan.
                ds.setUnderlineText(false);
            }
        }, indexPhone-(phoneaddress.length()), indexPhone, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // ACTION_SENDTO with a mailto URI only offers email apps; if none is installed,
                // the exception is swallowed and the tap does nothing.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",getString(R.string.email_advertising), null));
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    // No mail app on the device.
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, indexEmail-(emailaddress.length()), indexEmail, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The colour spans cover the same ranges as the clickable spans, because ClickableSpan
        // alone would use the default link colour.
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)) , indexEmail-(emailaddress.length()), indexEmail, 0);
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)) , indexPhone-(phoneaddress.length()), indexPhone, 0);
        contentTxt.setText(ssb);
        // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpans.
        contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
        ActivitiesUtils.stripUnderlinesCredits(this,contentTxt);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each returned permission is checked; an empty array, as when the request is cancelled,
        // does nothing, and request codes other than 2 are ignored.
        for(int i = 0; i < permissions.length; i++){

            switch (requestCode){
                case 2:
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        startCallIntent();
                    } else {
                        // A denial only shows a toast; the user can tap the number again to be
                        // asked again.
                        Toast.makeText(this, R.string.call_permission_deny_message,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * ACTION_CALL places the call directly and needs CALL_PHONE, so it is only reached after the
     * check in the click handler or a grant in onRequestPermissionsResult.
     */
    private void startCallIntent(){

        Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +
                getString(R.string.telephone_advertising)));
        try {
            startActivity(intentCall);
        } catch (ActivityNotFoundException e) {
            // No phone app on the device.
        }
    }

    private void showDialog(String message){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AdvertisingActivity.this);
        dialogBuilder.setTitle(R.string.app_name);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                paramDialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }
}
