package com.dalteria.atam.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.widget.TextView;

public class ActivitiesUtils {

    /**
     * Uses the display density of the device, so no Context is needed. For example 16 dp gives
     * 32 px on a 2.0 density screen.
     */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Swaps every URLSpan of the text for a URLSpanNoUnderline on the same range. The other spans
     * are copied unchanged, and setText keeps the movement method already set on the view.
     */
    public static void stripUnderlinesCredits(Context context, TextView textView) {
        Spannable text = new SpannableString(textView.getText());
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, flags);
        }
        textView.setText(text);
    }
}
