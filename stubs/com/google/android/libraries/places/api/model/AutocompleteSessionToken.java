// Stand-in for the Places SDK for Android (com.google.android.libraries.places:places), which no
// registry serves: the token that groups the requests of one autocomplete session. The stand-in
// bills nothing, so it only has to exist.
package com.google.android.libraries.places.api.model;

public final class AutocompleteSessionToken {

    private AutocompleteSessionToken() {
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
