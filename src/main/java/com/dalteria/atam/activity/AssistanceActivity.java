/*
 * Shows the assistance screen: a text view with the intro text, then the support email address as
 * a tappable, accent-coloured, non-underlined link, then closing text. Tapping the address opens a
 * mail composer addressed to it. The up arrow closes the screen, and each resume logs an analytics
 * screen view.
 */
package com.dalteria.atam.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dalteria.atam.R;
import com.dalteria.atam.utils.ActivitiesUtils;
import com.dalteria.atam.utils.AnalyticsUtils;

public class AssistanceActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.trackAnalyticsScreen(this,getString(R.string.assistance_tracker));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assistance);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        TextView mainTitleTxt = findViewById(R.id.main_title);
        TextView contentTxt = findViewById(R.id.content);
        mainTitleTxt.setText(getString(R.string.title_activity_assistance));

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String contentText1 = getString(R.string.assistance_text_1) + "\n";
        String emailTxt = getString(R.string.email_assistance);
        // The closing text starts with a period and a line break, so the address ends a sentence
        // and the rest starts on its own line.
        String contentText3 = "." + "\n" + getString(R.string.assistance_text_2);
        ssb.append(contentText1);
        ssb.append(emailTxt);
        // End offset of the address, taken before the closing text is appended; the span runs from
        // this minus the address length to this. For example, an intro of 30 characters plus the
        // newline, followed by an 18-character address, gives 31 to 49.
        int indexEmail = ssb.length();
        ssb.append(contentText3);

        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // If no email app can handle the mailto intent, the exception is swallowed and the
                // tap has no effect.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",getString(R.string.email_assistance), null));
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    // No mail app on the device.
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Not calling super drops the underline the default link style would draw.
                ds.setUnderlineText(false);
            }
        }, indexEmail-(emailTxt.length()), indexEmail, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The colour span uses the same range as the clickable span so the address looks like a
        // link.
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)) , indexEmail-(emailTxt.length()), indexEmail, 0);
        contentTxt.setText(ssb);
        // Needed so taps inside the TextView reach the ClickableSpan.
        contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
        ActivitiesUtils.stripUnderlinesCredits(this,contentTxt);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow finishes this screen instead of navigating to a parent.
        if(id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
