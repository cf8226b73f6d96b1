/*
 * Opens the app's local SQLite database, QUp.db, and defines its schema: thirteen cache tables
 * built by createTables, plus User and LocationTrack. On first creation all fifteen tables are
 * made. On any version change, up or down alike, the thirteen cache tables are dropped and rebuilt
 * empty, while User and LocationTrack are rebuilt in place so rows keep the values of columns both
 * schemas share. Constructing the helper also deletes a fixed set of other database files by name.
 * The two getters reopen the file by its path when the inherited handle comes back closed.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * Callers obtain handles through the overridden getters and pass them to the static DAO methods,
 * which never close them.
 */
class LocalDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Each construction repeats the file deletions below, not only the first one.
     */
    LocalDatabaseHelper(Context context) {
        // Opens QUp.db with the default cursor factory; when the stored schema version differs
        // from the number given here, the framework calls onUpgrade or onDowngrade on first
        // access.
        super(context, "QUp.db", null, 462103);

        // Context.deleteDatabase just returns false when a file is absent, so these calls leave
        // later constructions unaffected once the files are gone.
        context.deleteDatabase("booking.db");
        context.deleteDatabase("banner.db");
        context.deleteDatabase("driver_info.db");
        context.deleteDatabase("fleet_info.db");
        context.deleteDatabase("revision_setting.db");
        context.deleteDatabase("fare_location.db");
        context.deleteDatabase("fare_normal.db");
        context.deleteDatabase("fleet_fare.db");
        context.deleteDatabase("recentlocation.db");
        context.deleteDatabase("receipt.db");
        context.deleteDatabase("autoConfig.db");
        context.deleteDatabase("operation.db");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs first so the cache tables exist before the two tables that are preserved across
        // version changes.
        createTables(db);
        // The column text comes from UserDao.columns, the same string recreateTable receives, so a
        // fresh install and an upgraded one end with the same User schema.
        db.execSQL("CREATE TABLE User(" + UserDao.columns + ")");
        // This column list is repeated in onUpgrade and onDowngrade; all three copies must match
        // or fresh and migrated databases will differ.
        db.execSQL("CREATE TABLE LocationTrack(trackingBookId TEXT, trackingLocationLat DOUBLE, trackingLocationLon DOUBLE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping must come before createTables, because every table there except SwipeConfig
        // uses a plain CREATE TABLE that fails when the table already exists.
        dropTables(db);
        createTables(db);
        recreateTable(db, "User", UserDao.columns);
        recreateTable(db, "LocationTrack", "trackingBookId TEXT, trackingLocationLat DOUBLE, trackingLocationLon DOUBLE");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Mirrors onUpgrade so that moving to a lower version rebuilds the schema instead of
        // raising the exception the default SQLiteOpenHelper.onDowngrade throws.
        dropTables(db);
        createTables(db);
        recreateTable(db, "User", UserDao.columns);
        recreateTable(db, "LocationTrack", "trackingBookId TEXT, trackingLocationLat DOUBLE, trackingLocationLon DOUBLE");
    }

    // Rebuilds the table with the new columns, copying over the data of the columns both versions share
    private void recreateTable(SQLiteDatabase db,String tableName, String columns){
        // The shared column list is built while the old table still has its own name, before the
        // rename below. The rename is unguarded, so the table must already exist.
        String columnList = TextUtils.join(", ", TableColumns.getCommonColumns(db, tableName, columns));
        // Renaming, rather than dropping, keeps the old rows available for the copy step.
        db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_backup");
        db.execSQL("CREATE TABLE " + tableName + "(" + columns + ")");
        // Only shared columns are copied: with old columns a, b, c and new columns b, c, d, rows
        // gain their b and c values and d is left at its default.
        db.execSQL("INSERT INTO " + tableName + "(" + columnList + ") SELECT " + columnList + " FROM " + tableName + "_backup");
        // Dropping the backup last means a failure in the copy leaves the old rows in the renamed
        // table.
        db.execSQL("DROP TABLE " + tableName + "_backup");
    }

    /**
     * Builds the thirteen cache tables. Only SwipeConfig is guarded with IF NOT EXISTS, so this
     * runs only on an empty database or after dropTables.
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS SwipeConfig( model TEXT, direction_output_wave INTEGER, input_frequency INTEGER, output_frequency INTEGER, record_buffer_size INTEGER, read_buffer_size INTEGER, wave_direction INTEGER, high_threshold INTEGER, low_threshold INTEGER, min INTEGER, max INTEGER, baud_rate INTEGER, preamble_factor INTEGER, set_default INTEGER, shuttle_channel INTEGER, headset_force_plug INTEGER, use_voice_recognizition INTEGER, volumeLevelAdjust INTEGER, strModel TEXT)");
        db.execSQL("CREATE TABLE Banner(applyTo TEXT,banners TEXT)");
        db.execSQL("CREATE TABLE Book(bookId TEXT,fleetId TEXT,psgFleetId TEXT,isArrived TEXT,pickUpTime TEXT,duration LONG,time_update_duration LONG,canceled INTEGER,rank INTEGER,vehicleType TEXT,note TEXT,offerInterval TEXT,p_address TEXT,p_lat DOUBLE,basicFare DOUBLE,dispatchRideSharing INTEGER,p_lng DOUBLE,p_zip_code TEXT,p_timezone TEXT,psgName TEXT,psgPhone TEXT,currencyISO TEXT,hourly INTEGER,tip DOUBLE,type INTEGER,typeMode INTEGER,pricingType INTEGER,psgAvatar TEXT,status TEXT,packageRateName TEXT,bookFrom TEXT,isStartTrip TEXT,reservation TEXT,airline TEXT,flightNumber TEXT,departuretime LONG,arrivaltime LONG,d_address TEXT,d_lat DOUBLE,d_lng DOUBLE,d_zip_code TEXT,psgUserId TEXT,ident TEXT,extraDestination TEXT,distance DOUBLE,h_address TEXT,h_lat DOUBLE,h_lng DOUBLE,h_zip_code TEXT,h_city TEXT,service_active INTEGER,additional_services TEXT,latPickUp DOUBLE,lonPickUp DOUBLE,promoValue TEXT)");
        db.execSQL("CREATE TABLE Message(bookId TEXT,messageID TEXT,message TEXT,isSender INTEGER,m_status INTEGER,time TEXT)");
        db.execSQL("CREATE TABLE FleetInfo(fleetId TEXT,name TEXT,unitDistance TEXT,driverAppAlert DOUBLE,staticKeyQUp TEXT,phone TEXT,maskedPhoneNumber TEXT,licensePlate TEXT,format24Hour TEXT,staticKey TEXT,multiGateway TEXT,carHailing TEXT,hardwareMeter TEXT,standInQueue TEXT,editAvatar TEXT,multipleOptions INTEGER,A_value INTEGER,A_isLimited TEXT,googleAddress INTEGER,switchMap INTEGER,showEnterCard TEXT,driverSettlement TEXT,documentMenu INTEGER,drvRating INTEGER,aboutSetting TEXT,enableTransactionFee TEXT,enableDriverDeduc TEXT,showPromo INTEGER)");
        db.execSQL("CREATE TABLE PaymentMethod(P_type TEXT,P_gateway TEXT,p_require_email INTEGER,p_require_name INTEGER,p_zipCode INTEGER,P_isActive INTEGER)");
        db.execSQL("CREATE TABLE Currencies(C_symbol TEXT,C_iso TEXT)");
        db.execSQL("CREATE TABLE Operation(TIME_ZONE TEXT,STATUS INTEGER,LIKED INTEGER,DISLIKED INTEGER,V_TYPE TEXT,V_VEHICLE_ID TEXT,V_PLATE_NUMBER TEXT,V_HW_METER TEXT, s_shiftId TEXT,s_name TEXT,s_full INTEGER,s_Mon TEXT,s_Tue TEXT,s_Wed TEXT,rating TEXT,s_Thu TEXT,s_Fri TEXT,s_Sat TEXT,s_Sun TEXT,queueId TEXT,joined_queue TEXT,position TEXT,time LONG,time_update_duration LONG,V_VEHICLE_NUMBER TEXT)");
        db.execSQL("CREATE TABLE Vehicle(ty TEXT, hideDesRV TEXT, carHailing TEXT, etaBeforeAccept TEXT, etaAfterAccept TEXT, hideDesOD TEXT, hp TEXT)");
        db.execSQL("CREATE TABLE VehiclePlate(vp_id TEXT, vp_plate_number TEXT, vp_type TEXT,VP_VEHICLE_NUMBER TEXT)");
        db.execSQL("CREATE TABLE FleetSetting(fleetId TEXT,vehicleType INTEGER,fareFlat INTEGER,fleetFare INTEGER,fleetInfo INTEGER,fareLocation INTEGER,fareNormal INTEGER)");
        db.execSQL("CREATE TABLE UserSetting(userInfo INTEGER,operation INTEGER,maskedPhoneNumber INTEGER,version TEXT,inbox INTEGER)");
        db.execSQL("CREATE TABLE Receipt(bookId TEXT,completedTime TEXT,total DOUBLE,distanceTour DOUBLE,fare DOUBLE,tip DOUBLE,taxValue DOUBLE,techFeeType TEXT,techFeeValue DOUBLE,airportSurcharge DOUBLE,rushHour DOUBLE,heavyTraffic DOUBLE,partnerCommissionType TEXT,partnerCommissionValue DOUBLE,promoCode TEXT,couponType TEXT,promoAmount DOUBLE,couponValue DOUBLE,paidBy TEXT,bookFrom TEXT, TEXT,createdTime TEXT,customerName TEXT,receiptComment TEXT,token TEXT,pickup TEXT,destination TEXT,currencyISO TEXT,paymentType INTEGER,airportActive INTEGER,taxActive INTEGER,bookingFeeActive INTEGER,heavyTrafficActive INTEGER,travellerSignature INTEGER,rating INTEGER,trackingLog INTEGER,editBasicFare INTEGER,editTip INTEGER,editOtherFees INTEGER,pricingType INTEGER,otherFeeActive INTEGER,otherFee DOUBLE,rushHourActive INTEGER,minimum DOUBLE,psgEmail TEXT,approvalCode TEXT,techFeeActive INTEGER,meetDriverActive INTEGER,meetDriverFee DOUBLE,tipActive INTEGER,bookingFee DOUBLE,taxFee DOUBLE,tipFee DOUBLE,actualFare INTEGER,surchargeFee DOUBLE,surchargeType TEXT,editTax INTEGER,addNote INTEGER,tollFeeActive INTEGER,tollFee DOUBLE,qrImage TEXT,qrName TEXT)");
    }

    /**
     * Each drop uses IF EXISTS, so this succeeds whatever subset of the tables is present.
     */
    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS SwipeConfig");
        db.execSQL("DROP TABLE IF EXISTS Banner");
        db.execSQL("DROP TABLE IF EXISTS Book");
        db.execSQL("DROP TABLE IF EXISTS Message");
        db.execSQL("DROP TABLE IF EXISTS FleetInfo");
        db.execSQL("DROP TABLE IF EXISTS PaymentMethod");
        db.execSQL("DROP TABLE IF EXISTS Currencies");
        db.execSQL("DROP TABLE IF EXISTS Operation");
        db.execSQL("DROP TABLE IF EXISTS Vehicle");
        db.execSQL("DROP TABLE IF EXISTS VehiclePlate");
        db.execSQL("DROP TABLE IF EXISTS FleetSetting");
        db.execSQL("DROP TABLE IF EXISTS UserSetting");
        db.execSQL("DROP TABLE IF EXISTS Receipt");
    }

    /**
     * Removes the whole QUp.db file, including User and LocationTrack, which version changes
     * otherwise keep.
     */
    void deleteDatabase(Context context) {
        context.deleteDatabase("QUp.db");
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // If the handle from the base class is already closed, a new one is opened directly on the
        // same path. That direct open runs no onCreate or version handling.
        SQLiteDatabase db = super.getReadableDatabase();
        if(!db.isOpen()){
            db = SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        return db;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Same reopen-by-path fallback as the readable getter, applied to the writable handle.
        SQLiteDatabase db = super.getWritableDatabase();
        if(!db.isOpen()){
            db = SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        return db;
    }
}
