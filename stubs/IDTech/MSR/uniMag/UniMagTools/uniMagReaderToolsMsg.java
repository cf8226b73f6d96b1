// Stand-in for the IDTech UniMag SDK's uniMagReaderToolsMsg: the IDTech UniMag card reader is a device these machines lack, and its SDK is not served.
package IDTech.MSR.uniMag.UniMagTools;

/** The tools' callbacks (firmware updates); the app implements none of them. */
public interface uniMagReaderToolsMsg {
}
