/*
 * Converts a PlaceInfo.PlaceSummary to and from the tagged-field Parcel format: six int fields
 * under ids 1 to 6, a list of PlaceRange values under id 7 and versionCode under id 1000. The
 * reader loops over headers until the object's end, stores each known id in a local and skips the
 * others. It builds the summary only once the position lands exactly on that end.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SummaryCreator implements Parcelable.Creator<PlaceInfo.PlaceSummary> {
    /**
     * flags is not used, and the field order here does not need to match the read, which
     * dispatches by id.
     */
    static void writeSummary(PlaceInfo.PlaceSummary summary, Parcel dest, int flags) {
        int objectStart = ParcelWriter.beginObject(dest);
        ParcelWriter.writeInt(dest, 1, summary.type);
        ParcelWriter.writeInt(dest, 2, summary.count);
        ParcelWriter.writeInt(dest, 3, summary.min);
        ParcelWriter.writeInt(dest, 4, summary.max);
        ParcelWriter.writeInt(dest, 5, summary.first);
        ParcelWriter.writeInt(dest, 6, summary.last);
        // The nested ranges are read back through PlaceInfo.PlaceRange.CREATOR, so each element
        // must be in the form that creator parses.
        ParcelWriter.writeTypedList(dest, 7, summary.ranges, false);
        ParcelWriter.writeInt(dest, 1000, summary.versionCode);
        ParcelWriter.endObject(dest, objectStart);
    }

    @Override
    public PlaceInfo.PlaceSummary createFromParcel(Parcel source) {
        return readSummary(source);
    }

    @Override
    public PlaceInfo.PlaceSummary[] newArray(int size) {
        return newSummaryArray(size);
    }

    public PlaceInfo.PlaceSummary readSummary(Parcel source) {
        int versionCode = 0;
        int objectEnd = ParcelReader.readObjectEnd(source);
        // ranges stays null, not empty, when id 7 is absent, and the int fields default to 0.
        ArrayList<PlaceInfo.PlaceRange> ranges = null;
        int first = 0;
        int max = 0;
        int min = 0;
        int count = 0;
        int type = 0;
        int last = 0;
        while(source.dataPosition() < objectEnd) {
            int header = ParcelReader.readHeader(source);
            switch (ParcelReader.getFieldId(header)) {
                case 1: {
                    type = ParcelReader.readInt(source, header);
                    break;
                }
                case 2: {
                    count = ParcelReader.readInt(source, header);
                    break;
                }
                case 3: {
                    min = ParcelReader.readInt(source, header);
                    break;
                }
                case 4: {
                    max = ParcelReader.readInt(source, header);
                    break;
                }
                case 5: {
                    first = ParcelReader.readInt(source, header);
                    break;
                }
                case 6: {
                    last = ParcelReader.readInt(source, header);
                    break;
                }
                case 7: {
                    ranges = ParcelReader.readTypedList(source, header, PlaceInfo.PlaceRange.CREATOR);
                    break;
                }
                case 1000: {
                    versionCode = ParcelReader.readInt(source, header);
                    break;
                }
                default: {
                    // Unrecognized ids are skipped, so extra fields do not stop parsing.
                    ParcelReader.skipField(source, header);
                }
            }
        }
        // A position past objectEnd means a field read ran over the object, which is reported as a
        // ParseException.
        if(source.dataPosition() != objectEnd) {
            throw new ParcelReader.ParseException(new StringBuilder(37).append("Overread allowed size end=").append(objectEnd).toString(), source);
        } else {
            // Argument order is versionCode first, then ids 1 through 7 in order.
            return new PlaceInfo.PlaceSummary(versionCode, type, count, min, max, first, last, ranges);
        }
    }

    public PlaceInfo.PlaceSummary[] newSummaryArray(int size) {
        return new PlaceInfo.PlaceSummary[size];
    }
}
