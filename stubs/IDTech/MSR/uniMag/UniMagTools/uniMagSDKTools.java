// Stand-in for the IDTech UniMag SDK's uniMagSDKTools: the IDTech UniMag card reader is a device these machines lack, and its SDK is not served.
package IDTech.MSR.uniMag.UniMagTools;

import android.content.Context;

import IDTech.MSR.uniMag.uniMagReader;

/** The reader's firmware tools; with no reader attached they have nothing to do. */
public class uniMagSDKTools {
    private uniMagReader reader;

    public uniMagSDKTools(uniMagReaderToolsMsg callback, Context context) {
    }

    public void setUniMagReader(uniMagReader reader) {
        this.reader = reader;
    }

    /** The handle the reader reaches the tools through. */
    public Object getSDKToolProxy() {
        return this;
    }
}
