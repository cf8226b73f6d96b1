// Stand-in for Google Play services' Places AutocompleteFilter: the Places client is not served.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    private AutocompleteFilter() {
    }
}
