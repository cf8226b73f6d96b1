// Stand-in for the IDTech UniMag SDK's uniMagReaderMsg: the IDTech UniMag card reader is a device these machines lack, and its SDK is not served.
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

/** The reader's callbacks. */
public interface uniMagReaderMsg {
    void onReceiveMsgToConnect();

    void onReceiveMsgConnected();

    void onReceiveMsgDisconnected();

    void onReceiveMsgTimeout(String message);

    void onReceiveMsgToSwipeCard();

    void onReceiveMsgCardData(byte flag, byte[] cardData);

    void onReceiveMsgProcessingCardData();

    void onReceiveMsgFailureInfo(int index, String message);

    void onReceiveMsgAutoConfigProgress(int percent);

    void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile);

    boolean getUserGrant(int type, String message);

    void onReceiveMsgCommandResult(int commandId, byte[] result);

    void onReceiveMsgToCalibrateReader();
}
