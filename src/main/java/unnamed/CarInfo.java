/*
 * Holds the latest state read from a hardware meter line. updateData drops a fixed-length prefix,
 * splits the rest on commas and fills the timestamp, status, engine flag, position, speeds, fare,
 * distance and waiting fields. Setters let callers override money, distance, extra and status
 * afterwards, and the class is Serializable so the whole object can be passed along.
 */
package unnamed;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CarInfo implements Serializable {
	// CONSTANTS
	public static final int AVALABLE = 1;
	public static final int STAT_TRIP = 2;
	public static final int IN_TRIP = 3;
	public static final int STOP_TRIP = 4;
	public static final int END_TRIP = 5;
	/**
	 * The first DATA_PREFIX.length() characters of each line are dropped whatever they contain;
	 * updateData does not compare them with this text.
	 */
	protected final static String DATA_PREFIX = "$DTXG,1,";

	// MEMBERS
	protected boolean _isEngineOn;
	protected Date _datetime;
	protected double _latitude, _longitude;
	protected int _carStatus, _gpsSpeed, _speedometer, _waitingTime;
	protected double _distance, _money, _waitingFare, _extra;
	protected String _hwData;

	public String get_hwData() {
		return _hwData;
	}

	public void set_hwData(String _hwData) {
		this._hwData = _hwData;
	}

	public Date getDatetime() {
		return _datetime;
	}

	public int getCarStatus() {
		return _carStatus;
	}

	public boolean isEngineOn() {
		return _isEngineOn;
	}

	public double getLongitude() {
		return _longitude;
	}

	public double getLatitude() {
		return _latitude;
	}

	public int getGpsSpeedValue() {
		return _gpsSpeed;
	}

	public int getSpeedometerValue() {
		return _speedometer;
	}

	public double getDistance() {
		return _distance;
	}

	public double getMoney() {
		return _money;
	}

	public int getWaitingTime() {
		return _waitingTime;
	}

	public double getWaitingFare() {
		return _waitingFare;
	}

	public void setMoney(double amount) {
		_money = amount;
	}

	public void setDistance(double dis) {
		_distance = dis;
	}

	public void setCarStatus(int carStatus){
		this._carStatus = carStatus;
	}
	public double getExtra() {
		return _extra;
	}

	public void setExtra(double amount) {
		this._extra = amount;
	}

	/**
	 * The raw line is stored before parsing, so get_hwData returns it even when parsing fails. A
	 * line shorter than the prefix makes substring throw, and that call sits outside the try.
	 */
	public boolean updateData(String hardwareData) {
		_hwData = hardwareData;
		hardwareData = hardwareData.substring(DATA_PREFIX.length());
		String[]arr = hardwareData.split(",");
		StringBuilder builder = new StringBuilder();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			// Needs at least 12 comma fields after the prefix; only fields 0 to 10 are read. A
			// line with 11 fields returns false with nothing but _hwData changed.
			if(arr.length > 11) {
				// Fields are assigned in order, so a parse error part-way leaves the earlier
				// fields updated and the method returns false.
				_datetime = formatter.parse(arr[0]);

				builder.append(arr[1]).append(',');
				_carStatus = Integer.parseInt(arr[1]);

				builder.append(arr[2]).append(',');
				// Only the exact text "1" counts as engine on; any other value, including "01",
				// means off.
				_isEngineOn = arr[2].equals("1");

				builder.append(arr[3]).append(',');
				_longitude = Double.parseDouble(arr[3]);

				builder.append(arr[4]).append(',');
				_latitude = Double.parseDouble(arr[4]);

				builder.append(arr[5]).append(',');
				_gpsSpeed = Integer.parseInt(arr[5]);

				builder.append(arr[6]).append(',');
				_speedometer = Integer.parseInt(arr[6]);

				builder.append(arr[7]).append(',');
				_money = Double.parseDouble(arr[7]);

				builder.append(arr[8]).append(',');
				_distance = checkDistance(Double.parseDouble(arr[8]));

				builder.append(arr[9]).append(',');
				_waitingTime = Integer.parseInt(arr[9]);

				builder.append(arr[10]).append(',');
				_waitingFare = Double.parseDouble(arr[10]);

                return true;
			}
		} catch (Exception e) {
			ErrorLogger.printStackTrace(e);
		}

        return false;
	}

	@Override
	public String toString() {
		// Shows "null" as time if no datetime has been parsed yet.
		return "CarInfo: Amount " + _money + ", Distance " + _distance + ", status " + _carStatus + ", time " + (_datetime == null ? "null" : _datetime.toGMTString());
	}

	// Distances below 500 are scaled by 1000
	private double checkDistance(double distance_){
		// For example 2.5 becomes 2500.0, while 500 and 750 are returned unchanged.
		if (distance_ < 500){
			return (distance_ * 1000);
		}
		return distance_;
	}

	public String getDataPrefix() {
		return DATA_PREFIX;
	}
}
