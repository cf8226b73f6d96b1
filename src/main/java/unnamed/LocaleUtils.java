/*
 * Chooses which locale the app should use and builds a sorted list of country names. The two
 * getSupportLocale overloads check the device's default language against a fixed table and fall
 * back to US English. getCountries turns every ISO country code into a Country record and sorts
 * the records with a locale-aware collator. It returns only the display names.
 */
package unnamed;

import android.content.Context;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LocaleUtils {

    /**
     * Only the language part of these entries is compared, so the country parts and the duplicate
     * languages (two "en", two "zh") change nothing in matching.
     */
    private final static Locale[] supportedLocales = new Locale[]{
            Locale.US, //EN
            new Locale("es", "ES"), //ES
            new Locale("en", "GR"), //EN
            new Locale("pt", "BR"), //PT
            Locale.FRANCE, //FR
            new Locale("in", "ID"), //IN
            Locale.GERMANY, //DE
            new Locale("vi", "VN"), //VI
            new Locale("el", "GR"), //EL
            new Locale("ar", ""), //AR
            new Locale("ru", ""), //RU
            new Locale("zh", "CN"), // ZH-CN
            new Locale("zh", "TW"), // ZH-TW
            new Locale("ka", ""), //KA
            new Locale("ms", "") //MS

    };

    /**
     * On a match it returns the device default itself, country included. For example, default
     * de_AT matches GERMANY on "de" and returns de_AT. A language not in the table, such as "ja",
     * gives Locale.US.
     */
    public static Locale getSupportLocale(){
        for (Locale locale : supportedLocales) {
            if(locale.getLanguage().equals(Locale.getDefault().getLanguage())){
                return Locale.getDefault();
            }
        }
        return Locale.US;
    }

    public static Locale getSupportLocale(Context context) {
        for (Locale locale : supportedLocales) {
            // This test does not use the loop variable, so it decides on the first iteration. An
            // English device whose DeviceUtils country is "GR" gets en_GR even if the default is
            // en_US.
            if(Locale.getDefault().getLanguage().equals("en") && "GR".equals(DeviceUtils.getCountry(context))){
                return new Locale("en", "GR");
            }
            if(locale.getLanguage().equals(Locale.getDefault().getLanguage())){
                return Locale.getDefault();
            }
        }
        return Locale.US;
    }

    public static List<String> getCountries() {
        List<String> sampleList = new ArrayList<>();
        List<Country> countryList = new ArrayList<>();
        for (String iso : Locale.getISOCountries()) {
            Locale locale = new Locale("en", iso);
            // getDisplayCountry below uses the default display locale, not the "en" given here, so
            // the names come out in the device's language.
            String iso3 = locale.getISO3Country();
            String code = locale.getCountry();
            String name = locale.getDisplayCountry();
            // Entries with any empty ISO3 code, country code or name are dropped.
            if (!"".equals(iso3) && !"".equals(code) && !"".equals(name)) {
                countryList.add(new Country(iso3, code, name));
            }
        }
        Collections.sort(countryList, new CountryComparator());
        for (Country country : countryList) {
            sampleList.add(country.displayName);
        }
        return sampleList;
    }

    static class Country {
        private String iso3;
        private String countryCode;
        private String displayName;

        Country(String iso3, String countryCode, String displayName) {
            this.iso3 = iso3;
            this.countryCode = countryCode;
            this.displayName = displayName;
        }

        @Override
        public String toString() {
            return iso3 + " - " + countryCode + " - " + displayName;
        }
    }

    /**
     * Collator.getInstance uses the default locale, so names sort by that language's rules rather
     * than by raw char codes.
     */
    static class CountryComparator implements Comparator<Country> {

        private Comparator collator = Collator.getInstance();

        @Override
        public int compare(Country o1, Country o2) {
            return collator.compare(o1.displayName, o2.displayName);
        }
    }

}
