/*
 * Stores and reads a fleet's settings in a local SQLite database: a FleetInfo table of settings
 * plus PaymentMethod and Currencies list tables. saveFleet is the main writer: it updates or
 * creates the FleetInfo row from a Config and replaces both list tables, while saveFleetSettings
 * and savePaymentMethods rewrite subsets. Each getter runs one SELECT on its table, reads from the
 * first row, closes the cursor and returns a default when the table is empty. FleetInfo booleans
 * are stored as the text "true" or "false", while PaymentMethod flags are 1 or 0 integers, and the
 * readers decode each form accordingly.
 */
package unnamed;

import com.google.gson.Gson;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; every method works only on the database passed in, so callers decide when it is
 * opened and closed and from which thread it is used.
 */
class FleetDao {

	/**
	 * Returns null when FleetInfo has no row, whereas getUnitDistance falls back to an empty
	 * string.
	 */
	static String getPhone(SQLiteDatabase db) {
		String phone = null;
		Cursor cursor = db.rawQuery("SELECT phone FROM FleetInfo", null);
		// Only the first row is read; saveFleet and saveFleetSettings update every row with no
		// where clause, so any rows present hold the same values.
		if (cursor.moveToFirst()) {
			phone = cursor.getString(0);
		}
		cursor.close();
		return phone;
	}

	static String getUnitDistance(SQLiteDatabase db) {
		String unitDistance = "";
		Cursor cursor = db.rawQuery("SELECT unitDistance FROM FleetInfo", null);
		if (cursor.moveToFirst()) {
			unitDistance = cursor.getString(0);
		}
		cursor.close();
		return unitDistance;
	}

	static double getDriverAppAlert(SQLiteDatabase db) {
		double driverAppAlert = 0;
		Cursor cursor = db.rawQuery("SELECT driverAppAlert FROM FleetInfo", null);
		if (cursor.moveToFirst()) {
			driverAppAlert = cursor.getDouble(0);
		}
		cursor.close();
		return driverAppAlert;
	}

	static boolean isSwitchMap(SQLiteDatabase db) {
		boolean sm = false;
		Cursor cursor = db.rawQuery("SELECT switchMap FROM FleetInfo", null);
		if (cursor.moveToFirst()) {
			// "true".equals is case sensitive and accepts null: a stored "true" gives true, while
			// "TRUE", "1" or a null column all give false.
			sm = "true".equals(cursor.getString(0));
		}
		cursor.close();
		return sm;
	}

	static boolean isShowPromo(SQLiteDatabase db) {
		boolean promo = false;
		Cursor cursor = db.rawQuery("SELECT showPromo FROM FleetInfo", null);
		if (cursor.moveToFirst()) {
			promo = "true".equals(cursor.getString(0));
		}
		cursor.close();
		return promo;
	}

	static boolean isDocumentMenu(SQLiteDatabase db) {
		boolean dm = false;
		Cursor cursor = db.rawQuery("SELECT documentMenu FROM FleetInfo", null);
		if (cursor.moveToFirst()) {
			dm = "true".equals(cursor.getString(0));
		}
		cursor.close();
		return dm;
	}

	/**
	 * True when drvRating reads as 0; with no row at all it returns false, so an empty table and a
	 * nonzero rating give the same answer.
	 */
	static boolean isDrvRatingZero(SQLiteDatabase db) {
		boolean rating = false;
		Cursor cursor = db.rawQuery("SELECT drvRating FROM FleetInfo", null);
		if (cursor.moveToFirst()) {
			rating = cursor.getInt(0) == 0;
		}
		cursor.close();
		return rating;
	}

	static boolean isEditAvatar(SQLiteDatabase db) {
		boolean editAvatar = false;
		Cursor cursor = db.rawQuery("SELECT editAvatar FROM FleetInfo", null);
		if (cursor.moveToFirst()) {
			editAvatar = cursor.getString(0).equals("true");
		}

		cursor.close();
		return editAvatar;
	}

	static boolean isLicensePlate(SQLiteDatabase db) {
		boolean licensePlate = false;
		Cursor cursor = db.rawQuery("SELECT licensePlate FROM FleetInfo", null);
		if (cursor.moveToFirst()) {
			// The column is looked up by name, but as the only selected column it sits at index 0,
			// like the other getters.
			licensePlate = cursor.getString(cursor.getColumnIndex("licensePlate")).equals("true");
		}

		cursor.close();
		return licensePlate;
	}

	static boolean isStandInQueue(SQLiteDatabase db) {
		boolean standInQueue = false;

		Cursor cursor = db.rawQuery("SELECT standInQueue FROM FleetInfo", null);
		if (cursor.moveToFirst()) {
			standInQueue = "true".equals(cursor.getString(0));
		}

		cursor.close();
		return standInQueue;
	}

	/**
	 * Returns the stored integer as is, or 0 when there is no row.
	 */
	static int getGoogleAddress(SQLiteDatabase db) {
		int googleAddress = 0;

		Cursor cursor = db.rawQuery("SELECT googleAddress FROM FleetInfo", null);
		if (cursor.moveToFirst()) {
			googleAddress = cursor.getInt(0);
		}
		cursor.close();
		return googleAddress;
	}

	static boolean isHardwareMeter(SQLiteDatabase db) {
		boolean hardwareMeter = false;

		Cursor cursor = db.rawQuery("SELECT hardwareMeter FROM FleetInfo", null);
		if (cursor.moveToFirst()) {
			hardwareMeter = "true".equals(cursor.getString(0));
		}
		cursor.close();

		return hardwareMeter;
	}

	static boolean isShowEnterCard(SQLiteDatabase db) {
		boolean enterCard = false;

		Cursor cursor = db.rawQuery("SELECT showEnterCard FROM FleetInfo", null);
		if (cursor.moveToFirst()) {
			enterCard = "true".equals(cursor.getString(0));
		}
		cursor.close();

		return enterCard;
	}

	static boolean isDriverSettlement(SQLiteDatabase db) {
		boolean driverSettlement = false;

		Cursor cursor = db.rawQuery("SELECT driverSettlement FROM FleetInfo", null);
		if (cursor.moveToFirst()) {
			driverSettlement = "true".equals(cursor.getString(0));
		}
		cursor.close();

		return driverSettlement;
	}

	static boolean isEnableTransactionFee(SQLiteDatabase db) {
		boolean transactionFee = false;

		Cursor cursor = db.rawQuery("SELECT enableTransactionFee FROM FleetInfo", null);
		if (cursor.moveToFirst()) {
			transactionFee = "true".equals(cursor.getString(0));
		}
		cursor.close();

		return transactionFee;
	}

	static boolean isEnableDriverDeduc(SQLiteDatabase db) {
		boolean enableDriverDeduc = false;

		Cursor cursor = db.rawQuery("SELECT enableDriverDeduc FROM FleetInfo", null);
		if (cursor.moveToFirst()) {
			enableDriverDeduc = "true".equals(cursor.getString(0));
		}

		cursor.close();
		return enableDriverDeduc;
	}

	/**
	 * Reads the same hardwareMeter column as isHardwareMeter, so both return the same value.
	 */
	static boolean isHardwareMeterActive(SQLiteDatabase db) {
		boolean hardwareMeter = false;

		Cursor cursor = db.rawQuery("SELECT hardwareMeter FROM FleetInfo", null);
		if (cursor.moveToFirst()) {
			hardwareMeter = "true".equals(cursor.getString(0));
		}

		cursor.close();
		return hardwareMeter;
	}

	static int getMultipleOptions(SQLiteDatabase db) {
		int multipleOptions = 0;

		Cursor cursor = db.rawQuery("SELECT multipleOptions FROM FleetInfo", null);
		if (cursor.moveToFirst()) {
			multipleOptions = cursor.getInt(0);
		}

		cursor.close();
		return multipleOptions;
	}

	/**
	 * Writes only these columns, booleans as text and integers as numbers. The update has no where
	 * clause, so it changes every existing row, and on an empty table nothing is written because
	 * no insert follows; saveFleet must have created the row first. aValue and isLimited go to
	 * A_value and A_isLimited, which getArriveValue and isArriveLimited read back.
	 */
	static void saveFleetSettings(SQLiteDatabase db, boolean carHailing, boolean licensePlate, boolean standInQueue,
	                              boolean hardwareMeter, int multipleOptions, int aValue, boolean isLimited,
	                              int googleAddress, boolean format24Hour, boolean showEnterCard) {
		ContentValues cv = new ContentValues();
		cv.put("carHailing", carHailing ? "true" : "false");
		cv.put("licensePlate", licensePlate ? "true" : "false");
		cv.put("standInQueue", standInQueue ? "true" : "false");
		cv.put("hardwareMeter", hardwareMeter ? "true" : "false");
		cv.put("format24Hour", format24Hour ? "true" : "false");

		cv.put("multipleOptions", multipleOptions);
		cv.put("A_isLimited", isLimited ? "true" : "false");
		cv.put("A_value", aValue);
		cv.put("googleAddress", googleAddress);

		cv.put("showEnterCard", showEnterCard ? "true" : "false");

		db.update("FleetInfo", cv, null, null);
	}

	/**
	 * Returns null rather than an empty list when Currencies has no rows, so callers must check
	 * for null; rows come back in no set order since there is no ORDER BY.
	 */
	static List<Currency> getCurrencies(SQLiteDatabase db) {
		List<Currency> currencies = null;
		Cursor cursor = db.rawQuery("SELECT C_iso,C_symbol FROM Currencies", null);
		if (cursor.moveToFirst()) {
			currencies = new ArrayList<>();
			while (!cursor.isAfterLast()) {
				Currency c = new Currency();
				// Columns are found by name, so the order in the SELECT list does not matter.
				c.setIso(cursor.getString(cursor.getColumnIndex("C_iso")));
				c.setSymbol(cursor.getString(cursor.getColumnIndex("C_symbol")));
				currencies.add(c);
				cursor.moveToNext();
			}
		}
		cursor.close();

		return currencies;
	}

	static int getArriveValue(SQLiteDatabase db) {
		int arriveValue = 0;
		Cursor cursor = db.rawQuery("SELECT A_value FROM FleetInfo", null);
		if (cursor.moveToFirst()) {
			arriveValue = cursor.getInt(0);
		}
		cursor.close();

		return arriveValue;
	}

	/**
	 * Defaults to true when there is no row, unlike the other boolean getters here; once a row
	 * exists, anything other than "true" gives false.
	 */
	static boolean isArriveLimited(SQLiteDatabase db) {
		boolean isArrive = true;
		Cursor cursor = db.rawQuery("SELECT A_isLimited FROM FleetInfo", null);
		if (cursor.moveToFirst()) {
			isArrive = "true".equals(cursor.getString(0));
		}
		cursor.close();

		return isArrive;
	}

	static boolean isFormat24Hour(SQLiteDatabase db) {
		boolean format24Hour = false;
		Cursor cursor = db.rawQuery("SELECT format24Hour FROM FleetInfo", null);
		if (cursor.moveToFirst()) {
			format24Hour = "true".equals(cursor.getString(0));
		}
		cursor.close();

		return format24Hour;
	}

	static boolean isMultiGateway(SQLiteDatabase db) {
		boolean multiGateway = false;
		Cursor cursor = db.rawQuery("SELECT multiGateway FROM FleetInfo", null);
		if (cursor.moveToFirst()) {
			multiGateway = "true".equals(cursor.getString(0));
		}
		cursor.close();

		return multiGateway;
	}

	/**
	 * Copies the whole Config into FleetInfo, then replaces the PaymentMethod and Currencies
	 * tables with the config's lists. getArrive(), getPassenger() and both list getters are
	 * dereferenced directly, so they must not return null.
	 */
	static void saveFleet(SQLiteDatabase db, Config config) {

		ContentValues cv = new ContentValues();
		cv.put("fleetId", config.getFleetId());
		cv.put("unitDistance", config.getUnitDistance());
		cv.put("name", config.getName());
		cv.put("phone", config.getPhone());
		cv.put("driverAppAlert", config.getDriverAppAlert());
		cv.put("maskedPhoneNumber", config.getMaskedPhoneNumber());
		// The config's public keys are stored under staticKey and staticKeyQUp, which getStaticKey
		// chooses between.
		cv.put("staticKey", config.getPublicKey());
		cv.put("staticKeyQUp", config.getPublicKeyQUp());

		cv.put("googleAddress", config.getGoogleAddress());
		cv.put("multipleOptions", config.getMultipleOptions());
		cv.put("A_value", config.getArrive().getValue());

		cv.put("carHailing", config.isCarHailing() ? "true" : "false");
		cv.put("standInQueue", config.isStandInQueue() ? "true" : "false");
		cv.put("hardwareMeter", config.isHardwareMeter() ? "true" : "false");
		cv.put("licensePlate", config.isLicensePlate() ? "true" : "false");
		cv.put("editAvatar", config.isEditAvatar() ? "true" : "false");
		cv.put("A_isLimited", config.getArrive().isLimited() ? "true" : "false");
		cv.put("format24Hour", config.isFormat24Hour() ? "true" : "false");
		cv.put("showEnterCard", config.isShowEnterCard() ? "true" : "false");
		cv.put("driverSettlement", config.isDriverSettlement() ? "true" : "false");
		cv.put("enableTransactionFee", config.isEnableTransactionFee() ? "true" : "false");
		// The config's driver-deposit flag goes into the enableDriverDeduc column, which
		// isEnableDriverDeduc reads back.
		cv.put("enableDriverDeduc", config.isDriverDeposit() ? "true" : "false");
		cv.put("switchMap", config.isSwitchMap() ? "true" : "false");
		cv.put("showPromo", config.isShowPromo() ? "true" : "false");
		cv.put("documentMenu", config.isDocumentMenu() ? "true" : "false");
		cv.put("multiGateway", config.isMultiGateway() ? "true" : "false");
		cv.put("drvRating", config.getPassenger().getDrvRating());
		// The About object is stored as a JSON string and parsed back with Gson by
		// getAboutSetting.
		cv.put("aboutSetting", new Gson().toJson(config.getAbout()));

		// Update-then-insert keeps FleetInfo to one row: the first save on an empty table inserts
		// it, and each later save overwrites it in place.
		if (db.update("FleetInfo", cv, null, null) == 0) {
			db.insert("FleetInfo", null, cv);
		}

		//Save Payment Methods
		db.delete("PaymentMethod", "1", null);
		// The "1" where clause above matches every row, so after clearing and re-inserting, the
		// table matches the config's list exactly and a method absent from the config is gone.
		for (PaymentMethod method : config.getPaymentClearanceHouses()) {
			db.insert("PaymentMethod", null, toContentValues(method));
		}

		//currencies
		db.delete("Currencies", "1", null);
		// Currencies are replaced the same way; duplicates in the config list are each inserted as
		// separate rows.
		for (Currency currency : config.getCurrency()) {
			ContentValues cv2 = new ContentValues();
			cv2.put("C_symbol", currency.getSymbol());
			cv2.put("C_iso", currency.getIso());
			db.insert("Currencies", null, cv2);
		}
	}

	/**
	 * Returns null when there is no row or the stored JSON is null or empty. Otherwise it parses
	 * the value that saveFleet wrote with the same Gson.
	 */
	static Config.About getAboutSetting(SQLiteDatabase db) {
		Config.About aboutSettings = null;

		Cursor cursor = db.rawQuery("SELECT aboutSetting FROM FleetInfo", null);

		if (cursor.moveToFirst()) {
			String aboutStr = cursor.getString(0);
			if (!TextUtils.isEmpty(aboutStr)) {
				aboutSettings = new Gson().fromJson(aboutStr, Config.About.class);
			}
		}
		cursor.close();
		return aboutSettings;
	}

	/**
	 * Replaces every payment method row with the given list without touching FleetInfo; an empty
	 * list leaves the table empty.
	 */
	static void savePaymentMethods(SQLiteDatabase db, List<PaymentMethod> paymentMethods) {
		//Update Payment Methods
		db.delete("PaymentMethod", "1", null);
		for (PaymentMethod method : paymentMethods) {
			db.insert("PaymentMethod", null, toContentValues(method));
		}
	}

	/**
	 * Flags are stored as 1 or 0 integers, not text, so the WHERE P_isActive = 1 filter in
	 * getActivePaymentMethods matches active methods; readPaymentMethod turns any value above 0
	 * back into true.
	 */
	@NonNull
	private static ContentValues toContentValues(PaymentMethod paymentMethod) {
		ContentValues cv = new ContentValues();
		cv.put("P_type", paymentMethod.getType());
		cv.put("P_isActive", paymentMethod.isActive() ? 1 : 0);
		cv.put("p_zipCode", paymentMethod.isZipCodeShow() ? 1 : 0);
		cv.put("p_require_email", paymentMethod.isRequireEmail() ? 1 : 0);
		cv.put("p_require_name", paymentMethod.isRequireName() ? 1 : 0);
		cv.put("P_gateway", paymentMethod.getGateway());
		return cv;
	}

	/**
	 * Only rows with P_isActive = 1 are returned; when none match, the result is null rather than
	 * an empty list.
	 */
	static List<PaymentMethod> getActivePaymentMethods(SQLiteDatabase db) {
		List<PaymentMethod> paymentMethods = null;
		Cursor cursor = db.rawQuery("SELECT * FROM PaymentMethod WHERE P_isActive = 1", null);
		if (cursor.moveToFirst()) {
			paymentMethods = new ArrayList<>();
			while (!cursor.isAfterLast()) {
				PaymentMethod paymentMethod = readPaymentMethod(cursor);
				paymentMethods.add(paymentMethod);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return paymentMethods;
	}

	/**
	 * Reads by column name because its callers use SELECT *, so the table's column order does not
	 * matter; the cursor must already be on a row and is neither moved nor closed here.
	 */
	@NonNull
	private static PaymentMethod readPaymentMethod(Cursor cursor) {
		PaymentMethod pm = new PaymentMethod();
		pm.setType(cursor.getString(cursor.getColumnIndex("P_type")));
		pm.setGateway(cursor.getString(cursor.getColumnIndex("P_gateway")));
		pm.setActive(cursor.getInt(cursor.getColumnIndex("P_isActive")) > 0);
		pm.setRequireEmail(cursor.getInt(cursor.getColumnIndex("p_require_email")) > 0);
		pm.setZipCode(cursor.getInt(cursor.getColumnIndex("p_zipCode")) > 0);
		pm.setRequireName(cursor.getInt(cursor.getColumnIndex("p_require_name")) > 0);
		return pm;
	}

	static PaymentMethod getPaymentMethodByType(SQLiteDatabase db, String type) {
		// String.valueOf turns a null type into the text "null", so the bound argument is never
		// null. If several rows share the type, only the first one found is returned; with none,
		// the result is null.
		Cursor cursor = db.rawQuery("SELECT * FROM PaymentMethod WHERE P_type = ?", new String[]{String.valueOf(type)});

		if (cursor.moveToFirst()) {
			PaymentMethod paymentMethod = readPaymentMethod(cursor);
			cursor.close();
			return paymentMethod;
		}
		cursor.close();
		return null;
	}

	static String getStaticKey(SQLiteDatabase db, boolean qup) {
		String staticKey = null;
		// qup only picks between two fixed column names, so no caller text enters the SQL; for
		// example qup true runs SELECT staticKeyQUp FROM FleetInfo. Returns null when there is no
		// row.
		Cursor cursor = db.rawQuery("SELECT " + (qup ? "staticKeyQUp" : "staticKey") + " FROM FleetInfo", null);
		if (cursor.moveToFirst()) {
			staticKey = cursor.getString(0);
		}
		cursor.close();
		return staticKey;
	}
}
