/*
 * Behaves as a URL link span that keeps the link colour but draws the link text without an
 * underline.
 */
package com.dalteria.atam.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanNoUnderline extends URLSpan{

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // The superclass sets the link colour and turns the underline on, so the underline must be
        // turned off after this call.
        super.updateDrawState(tp);
        tp.setUnderlineText(false);
    }
}
