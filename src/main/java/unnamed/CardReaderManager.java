/*
 * Drives a uniMag card reader through its lifecycle. onCreate builds the reader, copies a raw XML
 * configuration into app storage and loads it on a background thread. onResume registers the
 * listener after a delay, and onPause and onDestroy undo that. Reader messages set the shared
 * status field and notify the callback. Failure code 2 either reuses a profile stored for this
 * device model or starts auto-configuration, and a finished auto-configuration is saved and then
 * used to connect. onCreate has to run before any other lifecycle call, because each of them
 * dereferences the reader it creates.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.mivitra.rider.driver.R;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.UniMagTools.uniMagReaderToolsMsg;
import IDTech.MSR.uniMag.UniMagTools.uniMagSDKTools;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Wraps a uniMagReader, turns its listener callbacks into ReaderStatus changes and forwards them
 * to one CardReaderCallback; callers drive it with the onCreate/onResume/onPause/onDestroy calls.
 */
public class CardReaderManager implements uniMagReaderMsg, uniMagReaderToolsMsg  {

    private Context context;
    /**
     * Bound to the main looper and used only for the deferred listener registration, so that
     * registration always runs on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Reads the reader field when it runs rather than when it is created, so it sees the reader
     * built in onCreate.
     */
    private Runnable registerRunnable = () -> this.reader.registerListen();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this manager. It
     * is used only for the delayed connectWithProfile posts.
     */
    private Handler handler = new Handler();
    /**
     * Holds the last value passed to updateStatus and stays null until the first reader message
     * arrives. onReceiveMsgTimeout reads it to decide whether a timeout happened mid-read.
     */
    protected ReaderStatus status;

    private uniMagReader reader;
    /**
     * Profile used by configRunnable, taken either from the per-model database entry or from a
     * completed auto-configuration, and always set before configRunnable is posted.
     */
    private StructConfigParameters config;
    protected CardReaderCallback callbacks;

    public enum ReaderStatus {
        DISCONNECTED, DOWNLOAD, COMPLETED, CONNECTING, CONNECTED, READY_FOR_CARD, PROCESSING, ERROR
    }

    /**
     * Connects with whatever config holds when it runs. The null check matters because onDestroy
     * does not remove posts on handler, so this can fire after the reader is released.
     */
    private Runnable configRunnable = new Runnable() {

        @Override
        public void run() {
            if (reader != null) {
                reader.connectWithProfile(config);
            }
        }
    };

    public interface CardReaderCallback {
        void onStatusChange(ReaderStatus status);
        void onTimeOut(String messageId);
        void onDownloading(int progress);
        void onCardData(CardData data);
    }

    CardReaderManager(Context context) {
        this.context = context;
    }

    /**
     * Equivalent to the package-private constructor; onCreate must still be called before anything
     * else.
     */
    public static CardReaderManager with(Context context) {
        return new CardReaderManager(context);
    }



    /**
     * The reader is created first because loadConfigFile and the SDK tools proxy both use it.
     */
    public void onCreate() {
        reader = new uniMagReader(this, context, uniMagReader.ReaderType.UM_II);
        loadConfigFile();
        uniMagSDKTools setup = new uniMagSDKTools(this, context);
        setup.setUniMagReader(reader);
        reader.setSDKToolProxy(setup.getSDKToolProxy());
    }



    public void onResume() {
        // Registration is deferred 500 ms; an onPause within that window cancels the pending
        // registration.
        mainHandler.postDelayed(registerRunnable, 500);
    }



    /**
     * Removing the pending runnable means a pause within 500 ms of onResume stops registerListen
     * from ever running; unregisterListen is called either way.
     */
    public void onPause() {
        mainHandler.removeCallbacks(registerRunnable);
        reader.unregisterListen();
    }



    /**
     * The field is stored before the callback runs, so the callback and later timeout checks both
     * see the new value.
     */
    protected void updateStatus(ReaderStatus status) {
        this.status = status;

        if (callbacks != null) {
            callbacks.onStatusChange(status);
        }
    }



    public void setCallbacks(CardReaderCallback callbacks) {
        this.callbacks = callbacks;
    }



    /**
     * The pending registration is cancelled before the reader is nulled, so it cannot run against
     * null. After this call the reader is gone, which makes onDestroy the last valid lifecycle
     * call.
     */
    public void onDestroy() {
        mainHandler.removeCallbacks(registerRunnable);
        reader.stopSwipeCard();
        reader.release();
        reader = null;
    }


    /**
     * The XML copy happens synchronously on the caller's thread, and only the hand-off to the
     * reader runs on a new thread. The path may be null when the copy fails. The try covers
     * starting the thread, not exceptions thrown inside it.
     */
    private void loadConfigFile() {
        final String str = copyConfigFile();

        try {
            new Thread(() -> {
                reader.setXMLFileNameWithPath(str);
                reader.loadingConfigurationXMLFile(true);
            }).start();
        } catch (Exception ex) {
            ErrorLogger.printStackTrace(ex);
        }
    }



    /**
     * Reads the whole raw resource into a buffer sized by available(), deletes any earlier copy
     * and writes the buffer to the app's private files directory. Returns the absolute path, or
     * null if any step threw or the file is not there afterwards.
     */
    private String copyConfigFile() {
        String path = null;
        try {
            InputStream inputStream = context.getResources().openRawResource(R.raw.idt_unimagcfg_default);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();

            context.deleteFile("idt_unimagcfg_default.xml");
            FileOutputStream outputStream = context.openFileOutput("idt_unimagcfg_default.xml", Context.MODE_PRIVATE);
            outputStream.write(buffer);
            outputStream.close();
            File localFile = context.getFilesDir();
            // Joining the parent path and the name rebuilds the same directory that getFilesDir
            // returns.
            String str = localFile.getParent() + File.separator + localFile.getName();
            path = str + File.separator + "idt_unimagcfg_default.xml";
        } catch (Exception ex) {
            ErrorLogger.printStackTrace(ex);
        }

        return fileExists(path) ? path : null;

    }



    private boolean fileExists(String path) {
        if (path == null) return false;
        return new File(path).exists();
    }



    /**
     * Requires onCreate to have run; status changes then arrive through the reader messages below.
     */
    public void beginSwipe() {
        reader.startSwipeCard();
    }

// -----------------------------------------------------
//     uniMagReaderMsg and uniMagReaderToolsMsg methods
// -----------------------------------------------------


    @Override
    public void onReceiveMsgToConnect() {
        updateStatus(ReaderStatus.CONNECTING);
    }

    @Override
    public void onReceiveMsgConnected() {
        updateStatus(ReaderStatus.CONNECTED);
    }

    @Override
    public void onReceiveMsgDisconnected() {
        updateStatus(ReaderStatus.DISCONNECTED);
    }

    @Override
    public void onReceiveMsgTimeout(String message) {
        // A timeout reaches the callback only while a card is being processed, and in every case
        // status goes back to CONNECTED.
        if (callbacks != null && status != null && status == ReaderStatus.PROCESSING) {
            callbacks.onTimeOut(message);
        }

        updateStatus(ReaderStatus.CONNECTED);
    }

    @Override
    public void onReceiveMsgToSwipeCard() {
        updateStatus(ReaderStatus.READY_FOR_CARD);
    }

    @Override
    public void onReceiveMsgCardData(byte particleModel, byte[] particleCardData) {
        // Status returns to CONNECTED before parsing, so the callback sees the reader as idle when
        // the card data arrives.
        updateStatus(ReaderStatus.CONNECTED);

        // The first byte is ignored. The raw bytes are wrapped and parsed into CardData only when
        // a callback is set.
        if (callbacks != null) {
            RawCardBuffer rawCardBuffer = new RawCardBuffer(particleCardData);
            CardData data = CardDataParser.from(rawCardBuffer);
            callbacks.onCardData(data);
        }
    }

    @Override
    public void onReceiveMsgProcessingCardData() {
        updateStatus(ReaderStatus.PROCESSING);
    }

    @Override
    public void onReceiveMsgFailureInfo(int param, String content) {
        // Only failure code 2 leads to configuration. With no profile stored for Build.MODEL,
        // auto-config starts from a fresh copy of the XML; with a stored profile, the reader
        // connects 500 ms later. Every other code sets ERROR.
        if (param == 2) {
            StructConfigParameters config = DatabaseManager.getInstance(context).getConfigParameters(Build.MODEL);

            if (config == null) {
                if (reader != null) {
                    reader.startAutoConfig(copyConfigFile(), true);
                }
            } else {
                this.config = config;
                handler.postDelayed(configRunnable, 500);
            }
        } else {
            updateStatus(ReaderStatus.ERROR);
        }
    }

    @Override
    public void onReceiveMsgAutoConfigProgress(int percent) {
        // Progress is forwarded only while AudioManager reports a wired headset.
        if (callbacks != null && ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn()) {
            callbacks.onDownloading(percent);
        }
    }

    @Override
    public void onReceiveMsgAutoConfigCompleted(StructConfigParameters newConfig) {
        // The new profile is saved under the device model, so the next code-2 failure reuses it
        // instead of running auto-configuration again.
        DatabaseManager.getInstance(context).addConfigParameter(Build.MODEL, newConfig);
        config = newConfig;

        updateStatus(ReaderStatus.COMPLETED);

        // Status becomes COMPLETED first, and the connection with the new profile follows 500 ms
        // later through configRunnable.
        handler.postDelayed(configRunnable, 500);
    }

    @Override
    public boolean getUserGrant(int requestType, String message) {
        boolean userGrant;

        // Request types 0, 1, 2 and 4 are granted and every other type is refused.
        switch (requestType) {
            case 0:
            case 1:
            case 2:
            case 4:
                userGrant = true;
                break;

            default:
                userGrant = false;
                break;

        }
        return userGrant;
    }

    /**
     * Command results are ignored.
     */
    @Override
    public void onReceiveMsgCommandResult(int i, byte[] bytes) {

    }

    @Override
    public void onReceiveMsgToCalibrateReader() {

    }
}
