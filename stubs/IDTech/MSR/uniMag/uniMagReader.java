// Stand-in for the IDTech UniMag SDK's uniMagReader: the IDTech UniMag card reader is a device these machines lack, and its SDK is not served.
package IDTech.MSR.uniMag;

import android.content.Context;

import java.io.File;

import IDTech.MSR.XMLManager.StructConfigParameters;

/**
 * A UniMag reader on the headset jack. None is plugged in here: the reader never connects, so no
 * swipe starts and no card data arrives; a configuration file is only checked for existence.
 */
public class uniMagReader {
    private final uniMagReaderMsg callback;
    private String xmlFile;
    private Object sdkToolProxy;

    public enum ReaderType {
        UM, UM_PRO, UM_II, SHUTTLE
    }

    public uniMagReader(uniMagReaderMsg callback, Context context, ReaderType type) {
        this.callback = callback;
    }

    public void setSDKToolProxy(Object proxy) {
        sdkToolProxy = proxy;
    }

    /** Watches the headset jack for a reader; the empty jack is reported as a disconnected reader. */
    public void registerListen() {
        callback.onReceiveMsgDisconnected();
    }

    public void unregisterListen() {
    }

    public boolean setXMLFileNameWithPath(String path) {
        xmlFile = path;
        return path != null && new File(path).exists();
    }

    public boolean loadingConfigurationXMLFile(boolean update) {
        return xmlFile != null && new File(xmlFile).exists();
    }

    /** There is no reader to apply the profile to. */
    public void connectWithProfile(StructConfigParameters profile) {
    }

    /** There is no reader to measure, so auto configuration does not start. */
    public boolean startAutoConfig(String xmlPath, boolean useXml) {
        return false;
    }

    /** No reader is connected, so no swipe starts. */
    public boolean startSwipeCard() {
        return false;
    }

    public void stopSwipeCard() {
    }

    public void release() {
    }
}
