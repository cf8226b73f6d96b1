// Stand-in for Google Play services' Places AutocompletePrediction: the Places client is not served.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {
    String getPlaceId();

    CharSequence getFullText(CharacterStyle matchStyle);
}
