package unnamed;

import android.content.res.Resources;

import com.mivitra.rider.driver.R;

import java.util.Locale;

/**
 * A country of the phone-number picker, read from a line of assets/countries.dat:
 * "name,ISO,dialCode[,priority]", for example "United States,US,1,0". The name holds no comma.
 * priority 0 marks the country preferred for a dial code that several countries share (it is 0
 * when the line has no fourth field). num is the line's index in the file.
 */
public class Country {
    private String name;
    private String countryISO;
    private int countryCode;
    private int priority;
    private int num;

    public Country(String line, int num) {
        String[] parts = line.split(",");
        this.name = parts[0].trim();
        this.countryISO = parts[1].trim();
        this.countryCode = Integer.parseInt(parts[2].trim());
        this.priority = parts.length > 3 ? Integer.parseInt(parts[3].trim()) : 0;
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public int getCountryCode() {
        return countryCode;
    }

    /**
     * The dial code as shown, e.g. "+1".
     */
    public String getCountryCodeStr() {
        return "+" + countryCode;
    }

    public int getPriority() {
        return priority;
    }

    public int getNum() {
        return num;
    }

    /**
     * The flag drawable "flag_<iso in lower case>", or the generic flag when there is none.
     */
    public int getResId(Resources resources) {
        int resId = resources.getIdentifier("flag_" + countryISO.toLowerCase(Locale.US), "drawable",
                R.class.getPackage().getName());
        return resId != 0 ? resId : R.drawable.flag;
    }
}
