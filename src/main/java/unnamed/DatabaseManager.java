/*
 * Acts as a process-wide facade over one local database helper. Apart from getInstance and reset,
 * each public method asks the helper for a readable or writable database, hands it to one DAO
 * (UserDao, BannerDao, BookDao, OperationDao, ReceiptDao, RvsSettingDao, FleetDao or
 * ConfigParameterDao) and returns that DAO's result unchanged. Callers reach the shared instance
 * through getInstance, so every screen works through the same helper. Only getBook adds locking of
 * its own; for the rest, concurrent use depends on the DAOs and the database.
 */
package unnamed;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatabaseManager {
    /**
     * Shared singleton, assigned by the constructor and read by getInstance.
     */
    private static DatabaseManager instance;
    /**
     * Monitor taken only by getBook; no other method here synchronizes on it.
     */
    private final Object lock = new Object();
    /**
     * Single helper owned by this manager; every DAO call gets its database handle from it.
     */
    private final LocalDatabaseHelper helper;

    /**
     * Private, so instances come only from getInstance.
     */
    private DatabaseManager(Context context) {
        helper = new LocalDatabaseHelper(context);
        // Asks for the writable database once during construction, before any DAO call, so a
        // failure to open surfaces when the manager is created.
        helper.getWritableDatabase();
        instance = this ;
    }

    /**
     * Lazily creates the instance under the class lock; the context matters only on the first
     * call, and later calls return the existing instance whatever context they pass.
     */
    public synchronized static DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    /**
     * Closes the helper and then has it delete the database; the singleton and its helper are
     * kept, so later calls on this manager still go through the same helper.
     */
    public void reset(Context context) {
        helper.close();
        helper.deleteDatabase(context);
    }

    //<editor-fold desc="USER">
    public UserInfo getUserInfo() {
        // Null when the User table has no row; otherwise built from its first row.
        return UserDao.getUser(helper.getReadableDatabase());
    }

    public boolean isForceMeter() {
        // False when no User row exists; true when the stored forceMeter integer is above zero.
        return UserDao.isForceMeter2(helper.getReadableDatabase());
    }

    public boolean isHaveUserData(){
        // True as soon as the User table has any row, even one whose userId is null.
        return UserDao.hasUser(helper.getReadableDatabase());
    }

    public HashMap<String, String> getUserIdAndFleetId(){
        // Map keyed "userId" and "fleetId" from the first User row, or null when the table is
        // empty, so callers must null-check before reading it.
        return UserDao.getUserIdAndFleetId(helper.getReadableDatabase());
    }

    public void addDriverInfo(UserInfo user) {
        // Works as an upsert: every User row is updated, and a row is inserted only when the
        // update changed nothing; the user's phone format, driver profile and company must be
        // non-null.
        UserDao.updateUser(helper.getWritableDatabase(), user);
    }

    public void updateAvatar(String avatar) {
        // Stores the avatar with a current-time suffix; when no User row exists nothing is
        // written.
        UserDao.updateAvatar(helper.getWritableDatabase(), avatar);
    }

    public String getUserId(){
        // Null when no User row exists.
        return UserDao.getUserId(helper.getReadableDatabase());
    }

    public String getFullPhone(){
        // Null when no User row exists.
        return UserDao.getFullPhone(helper.getReadableDatabase());
    }

    public String getDeviceToken() {
        // Returns an empty string when no User row exists, but null when that row's token column
        // is null.
        return UserDao.getDeviceToken(helper.getReadableDatabase());
    }

    public void updateToken(String token) {
        // Overwrites the token on every User row and never inserts, so it has no effect before
        // addDriverInfo has created the row.
        UserDao.updateDeviceToken(helper.getWritableDatabase(), token);
    }
    //</editor-fold>

    //<editor-fold desc="BANNER">
    public void addBanners(BannerResponse bannerResponse) {
        BannerDao.addBanners(helper.getWritableDatabase(), bannerResponse);
    }

    public List<Banner> getBanners() {
        return BannerDao.getBanners(helper.getReadableDatabase());
    }
    //</editor-fold>

    //<editor-fold desc="BOOK">
    public void updateStatusAndCancel(String bookId, int status, int reason) {
        BookDao.updateStatusAndCancel(helper.getWritableDatabase(), bookId, status, reason);
    }


    /**
     * The only call wrapped in the instance lock, so two getBook calls never overlap; writers to
     * the same data do not take this lock and are not excluded by it.
     */
    public List<RideBooking> getBook() {
        synchronized (lock) {
            return BookDao.getBook(helper.getReadableDatabase());
        }
    }
    public RideBooking getBookingForPayment() {
        return BookDao.getBookingForPayment(helper.getReadableDatabase());
    }

    public void deleteBook(String bookId) {
        BookDao.deleteBook(helper.getWritableDatabase(), bookId);
    }

    public String getVehicleType() {
        return BookDao.getVehicleType(helper.getReadableDatabase());
    }

    public long getLastTimeDuration(String bookId) {
        return BookDao.getLastTimeDuration(helper.getReadableDatabase(), bookId);
    }

    public long getDuration(String bookId) {
        return BookDao.getDuration(helper.getReadableDatabase(), bookId);
    }

    public RideBooking getBooking(String bookId) {
        return BookDao.getBooking(helper.getReadableDatabase(), bookId);
    }

    public double getTip(String bookId) {
        return BookDao.getTip(helper.getReadableDatabase(), bookId);
    }

    public void addListBooking(List<RideBooking> list) {
        BookDao.addListBooking(helper.getWritableDatabase(), list);
    }

    /**
     * skip and limit are forwarded unchanged for paging; for example skip 20 with limit 10 asks
     * BookDao for the third page of ten.
     */
    public List<RideBooking> getListBooking(int skip, int limit) {
        return BookDao.getListBooking(helper.getReadableDatabase(), skip, limit);
    }

    public boolean isNotEmpty() {
        return BookDao.isNotEmpty(helper.getReadableDatabase());
    }

    public boolean hasBook(String bookId) {
        return BookDao.hasBook(helper.getReadableDatabase(), bookId);
    }

    public void addBook(RideBooking book) {
        BookDao.addBook(helper.getWritableDatabase(), book);
    }

    public void updateDestination(String bookId, Location2 destination) {
        BookDao.updateDestination(helper.getWritableDatabase(), bookId, destination);
    }

    public void updateDestinationAndDistanceHardware(Location2 destination) {
        BookDao.updateDestinationAndDistanceHardware(helper.getWritableDatabase(), destination);
    }

    public void updateBook(RideBooking book) {
        BookDao.updateBook(helper.getWritableDatabase(), book);
    }

    /**
     * Three updateStatus overloads exist: (int, String) and (String, int) reach differently
     * ordered BookDao overloads, and (String, boolean) passes a cancel flag instead of a status,
     * so argument order decides which DAO method runs.
     */
    public void updateStatus(int status, String bookId) {
        BookDao.updateStatus(helper.getWritableDatabase(), status, bookId);
    }

    public void updateStatusAndStartTrip(String bookId, int status) {
        BookDao.updateStatusAndStartTrip(helper.getWritableDatabase(), bookId, status);
    }

    public void updateStatus(String bookId, int status) {
        BookDao.updateStatus(helper.getWritableDatabase(), bookId, status);
    }

    public void updateStatus(String bookId, boolean cancel) {
        BookDao.updateStatus(helper.getWritableDatabase(), bookId, cancel);
    }

    public boolean isCancelTripOnWay() {
        return BookDao.isCancelTripOnWay(helper.getWritableDatabase());
    }

    /**
     * Per-booking duration written through BookDao; the two-argument updateDuration further down
     * writes through OperationDao instead and touches no booking.
     */
    public void updateDuration(long duration, long total, String bookId) {
        BookDao.updateDuration(helper.getWritableDatabase(), duration, total, bookId);
    }

    public void clearBook() {
        BookDao.clearBook(helper.getWritableDatabase());
    }

    public void cleanTrackingAndMessage(String bookId) {
        BookDao.cleanTrackingAndMessage(helper.getWritableDatabase(), bookId);
    }

    //tracking
    public boolean addTrackingLocation(double lat, double lng, String coordinate) {
        // Takes no booking id, unlike getWayPoints, and forwards BookDao's boolean result as is.
        return BookDao.addTrackingLocation(helper.getWritableDatabase(), lat, lng, coordinate);
    }

    public WayPoints getWayPoints(String bookId) {
        return BookDao.getWayPoints(helper.getReadableDatabase(), bookId);
    }

    public void updatePickUpLocation(double lat, double lng) {
        // Also takes no booking id; BookDao alone decides which stored pickup location changes.
        BookDao.updatePickUpLocation(helper.getWritableDatabase(), lat, lng);
    }

    //message
    public ArrayList<ChatMessage> getMessages(String bookId) {
        return BookDao.getMessages(helper.getReadableDatabase(), bookId);
    }

    /**
     * Received and sent messages go through separate BookDao methods, both keyed by the same
     * bookId.
     */
    public void addMessageReceiver(ChatMessage msg, String bookId) {
        BookDao.addMessageReceiver(helper.getWritableDatabase(), msg, bookId);
    }

    public void addMessageSend(ChatMessage msg, String bookId) {
        BookDao.addMessageSend(helper.getWritableDatabase(), msg, bookId);
    }

    /**
     * Addressed by message id only, not by booking.
     */
    public void updateMessageStatus(String msgId, int status) {
        BookDao.updateMessageStatus(helper.getWritableDatabase(), msgId, status);
    }

    public void updateNote(String bookId, String note) {
        BookDao.updateNote(helper.getWritableDatabase(), bookId, note);
    }
    //</editor-fold>

    //<editor-fold desc="OPERATION">
    public DriverStatus getOperation() {
        return OperationDao.getOperation(helper.getReadableDatabase());
    }

    public int getStatusDriver() {
        return OperationDao.getStatus(helper.getReadableDatabase());
    }

    public void updateStatusDriver(int status) {
        OperationDao.setStatus(helper.getWritableDatabase(), status);
    }

    public void updateStar(int star) {
        OperationDao.addRating(helper.getReadableDatabase(), star);
    }

    public void addVehicleType(List<ServiceFlags> list) {
        OperationDao.updateVehicles(helper.getWritableDatabase(), list);
    }

    public boolean isHideDesRV(String bookId) {
        return OperationDao.isHideDesRV(helper.getReadableDatabase(), bookId);
    }
    public boolean isEa(String bookId) {
        return OperationDao.isEtaAfterAccept(helper.getReadableDatabase(), bookId);
    }
    public boolean isEb(String bookId) {
        return OperationDao.isEtaBeforeAccept(helper.getReadableDatabase(), bookId);
    }

    public boolean isHideDesOD(String bookId) {
        return OperationDao.isHideDesOD(helper.getReadableDatabase(), bookId);
    }

    public boolean isHidePrice() {
        return OperationDao.isHp(helper.getReadableDatabase());
    }

    public void updateLike(boolean isLike) {
        OperationDao.recordVote(helper.getWritableDatabase(), isLike);
    }

    public VehicleDetail getVehicle() {
        return OperationDao.getVehicleInfo(helper.getReadableDatabase());
    }

    public boolean getCarHailing() {
        return OperationDao.isCarHailing(helper.getReadableDatabase());
    }

    public boolean isShowDocMenu() {
        return FleetDao.isDocumentMenu(helper.getReadableDatabase());
    }

    public String getPlateNumber() {
        return OperationDao.getPlateNumber(helper.getReadableDatabase());
    }

    public Shift getShift() {
        return OperationDao.getShift(helper.getReadableDatabase());
    }

    public void addOperation(DriverStatus operation) {
        OperationDao.saveOperation(helper.getWritableDatabase(), operation);
    }

    public void addVehicle(VehicleDetail vehicle) {
        OperationDao.saveVehicleInfo(helper.getWritableDatabase(), vehicle);
    }

    public String getQueueId(){
        return OperationDao.getQueueId(helper.getReadableDatabase());
    }

    public boolean isJoinedQueue(){
        return OperationDao.isJoinedQueue(helper.getReadableDatabase());
    }

    public void setJoinQueue(boolean isJoin){
        // Passes only the joined flag; updateOperation below writes the flag together with the
        // queue id and position in one call.
        OperationDao.setJoinedQueue(helper.getWritableDatabase(), isJoin);
    }

    public long getTime(){
        return OperationDao.getElapsedTime(helper.getReadableDatabase());
    }

    /**
     * Two-argument overload that goes to OperationDao.setTime rather than BookDao, so it changes
     * no booking row.
     */
    public void updateDuration(long duration, long total) {
        OperationDao.setTime(helper.getWritableDatabase(), duration, total);
    }

    public String getPosition(){
        return OperationDao.getPosition(helper.getReadableDatabase());
    }

    public void updateOperation(boolean joinedQueue, String queueId, String position){
        OperationDao.saveQueue(helper.getWritableDatabase(), joinedQueue, queueId, position);
    }
    //</editor-fold>

    //<editor-fold desc="RECEIPT">
    public Receipt getReceipt(String bookId) {
        return ReceiptDao.getReceipt(helper.getWritableDatabase(), bookId);
    }

    public void addReceipt(Receipt receipt) {
        ReceiptDao.addReceipt(helper.getWritableDatabase(), receipt);
    }
    //</editor-fold>

    //<editor-fold desc="RVS">
    public ConfigVersion getRVSSetting() {
        return RvsSettingDao.getRVSSetting(helper.getReadableDatabase());
    }

    public int getInboxNumber() {
        // MenuAdapter calls this on every bind of its id-5 row, so the query runs on the UI thread
        // each time that row is drawn.
        return RvsSettingDao.getInboxNumber(helper.getReadableDatabase());
    }

    public void updateInboxNumber(boolean isIncrease) {
        // The boolean goes to RvsSettingDao unchanged; the resulting count is what getInboxNumber
        // and the menu badge read back.
        RvsSettingDao.updateInboxNumber(helper.getWritableDatabase(), isIncrease);
    }

    public void addRVSSetting(ConfigVersion config) {
        RvsSettingDao.addRVSSetting(helper.getWritableDatabase(), config);
    }
    //</editor-fold>

    //<editor-fold desc="FLEET">
    public String getPhone() {
        return FleetDao.getPhone(helper.getReadableDatabase());
    }

    public String getUnitDistance(){
        return FleetDao.getUnitDistance(helper.getReadableDatabase());
    }

    public double getDriverAppAlert(){
        return FleetDao.getDriverAppAlert(helper.getReadableDatabase());
    }

    public boolean isSwitchMap(){
        return FleetDao.isSwitchMap(helper.getReadableDatabase());
    }

    public boolean getAvatarEditable(){
        return FleetDao.isEditAvatar(helper.getReadableDatabase());
    }

    public boolean getPlateNumberClickable(){
        return FleetDao.isLicensePlate(helper.getReadableDatabase());
    }

    public boolean getStandInQueue(){
        return FleetDao.isStandInQueue(helper.getReadableDatabase());
    }

    public int getGoogleAddressFormat(){
        return FleetDao.getGoogleAddress(helper.getReadableDatabase());
    }

    public boolean getHardwareMeter(){
        return FleetDao.isHardwareMeter(helper.getReadableDatabase());
    }

    public boolean getConfigEnterCard(){
        return FleetDao.isShowEnterCard(helper.getReadableDatabase());
    }

    public boolean isShowSettlementHistory() {
        return FleetDao.isDriverSettlement(helper.getReadableDatabase());
    }

    public boolean isShowTransactionFee() {
        return FleetDao.isEnableTransactionFee(helper.getReadableDatabase());
    }

    public boolean isShowDriverDeduc() {
        return FleetDao.isEnableDriverDeduc(helper.getReadableDatabase());
    }

    public boolean isRequireHardwareMeter() {
        return FleetDao.isHardwareMeterActive(helper.getReadableDatabase());
    }

    public int checkMultiNavigation() {
        return FleetDao.getMultipleOptions(helper.getReadableDatabase());
    }

    /**
     * All ten arguments are forwarded positionally in the same order, so adding or reordering a
     * parameter here must be matched in FleetDao.saveFleetSettings; neighbouring ints and booleans
     * mean some swaps would still compile.
     */
    public void updateConfigDrv(boolean receiptRider, boolean tripHistoryRider,
                                boolean changeTime, boolean showPickUpLocation,
                                int unitDistance, int isActivePromo, boolean driverAppAlert, int googleAddress, boolean hardwareMeter, boolean isAutoActive){
        FleetDao.saveFleetSettings(helper.getWritableDatabase(), receiptRider,
                tripHistoryRider, changeTime, showPickUpLocation,
                unitDistance, isActivePromo, driverAppAlert, googleAddress, hardwareMeter, isAutoActive);
    }

    public List<Currency> getCurrencies(){
        return FleetDao.getCurrencies(helper.getReadableDatabase());
    }

    public int getArriveValue() {
        return FleetDao.getArriveValue(helper.getReadableDatabase());
    }

    public boolean isArriveLimit(){
        return FleetDao.isArriveLimited(helper.getReadableDatabase());
    }

    public boolean is24h(){
        return FleetDao.isFormat24Hour(helper.getReadableDatabase());
    }

    public void addFleetInfo(Config config){
        FleetDao.saveFleet(helper.getWritableDatabase(), config);
    }

    public void addPaymentMethods(List<PaymentMethod> list){
        FleetDao.savePaymentMethods(helper.getWritableDatabase(), list);
    }

    public List<PaymentMethod> getListPaymentMethod(){
        return FleetDao.getActivePaymentMethods(helper.getReadableDatabase());
    }

    public PaymentMethod getPaymentMethods(String paymentMethod){
        return FleetDao.getPaymentMethodByType(helper.getReadableDatabase(), paymentMethod);
    }

    public String getPublicKey(boolean isPaypalKey) {
        // The boolean is passed through unchanged and selects which stored key FleetDao returns.
        return FleetDao.getStaticKey(helper.getReadableDatabase(), isPaypalKey);
    }
    //</editor-fold>

    //<editor-fold desc="PARAMETER">
    public StructConfigParameters getConfigParameters(String lang){
        return ConfigParameterDao.getConfigParameters(helper.getReadableDatabase(), lang);
    }

    public void addConfigParameter(String lang, StructConfigParameters config){
        ConfigParameterDao.addConfigParameter(helper.getWritableDatabase(), lang, config);
    }

    //</editor-fold>

    public DriverProfile getDriverInfo() {
        // Null when no User row exists; UserDao reads these four driver columns by position.
        return UserDao.getDriverInfo(helper.getWritableDatabase());
    }

    public void clearReceipt() {
        ReceiptDao.clearReceipt(helper.getWritableDatabase());
    }

    public void deleteReceipt(String bookId) {
        ReceiptDao.deleteReceipt(helper.getWritableDatabase(), bookId);
    }

    public boolean isShowPromo() {
        return FleetDao.isShowPromo(helper.getReadableDatabase());
    }

    public Config.About getAboutSetting(){
        return FleetDao.getAboutSetting(helper.getReadableDatabase());
    }

    public void updateExDestination(String bookId, Location2 detail) {
        BookDao.updateExDestination(helper.getWritableDatabase(), bookId, detail);
    }

    public String getDriverType() {
        // Null when no User row exists.
        return UserDao.getDriverType2(helper.getReadableDatabase());
    }

    public boolean isMultiGateway() {
        return FleetDao.isMultiGateway(helper.getReadableDatabase());
    }

    public boolean isNotCompleteBook() {
        return BookDao.isNotCompleteBook(helper.getReadableDatabase());
    }

    public boolean isStarRating() {
        return FleetDao.isDrvRatingZero(helper.getReadableDatabase());
    }
}
