/*
 * Checks that URLSpanNoUnderline switches off underlining in the TextPaint it updates.
 */
package com.dalteria.atam.utils;

import static org.junit.Assert.assertFalse;

import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class URLSpanNoUnderlineTest {

    @Test
    public void linkIsDrawnWithoutUnderline() {
        TextPaint paint = new TextPaint();
        // Underlining is switched on first, so the assertion passes only if the span clears it.
        paint.setUnderlineText(true);
        new URLSpanNoUnderline("mailto:info@example.com").updateDrawState(paint);
        assertFalse(paint.isUnderlineText());
    }
}
