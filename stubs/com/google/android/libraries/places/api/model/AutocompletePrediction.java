// Stand-in for the Places SDK for Android (com.google.android.libraries.places:places), which no
// registry serves: one autocomplete suggestion. The primary text is the place's name, the secondary
// text its address, and the style given is laid over the parts that match the query's words.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.List;
import java.util.Locale;

public final class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final List<String> queryWords;

    public AutocompletePrediction(String placeId, String primaryText, String secondaryText, List<String> queryWords) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.queryWords = queryWords;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return styled(primaryText, matchStyle);
    }

    public SpannableString getSecondaryText(CharacterStyle matchStyle) {
        return styled(secondaryText, matchStyle);
    }

    private SpannableString styled(String text, CharacterStyle matchStyle) {
        SpannableString spannable = new SpannableString(text);
        if (matchStyle == null) return spannable;
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : queryWords) {
            int start = lower.indexOf(word);
            while (start >= 0) {
                spannable.setSpan(CharacterStyle.wrap(matchStyle), start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = lower.indexOf(word, start + word.length());
            }
        }
        return spannable;
    }
}
