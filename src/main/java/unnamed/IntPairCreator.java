/*
 * Serializes and restores a PlaceInfo.PlaceRange as a tagged-field object in a Parcel.
 * writeIntPair stores start, end and versionCode under field ids 1, 2 and 1000 between beginObject
 * and endObject. readIntPair walks field headers up to the object's recorded end, fills the ids it
 * knows and skips the rest.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class IntPairCreator implements Parcelable.Creator<PlaceInfo.PlaceRange> {
    /**
     * Field ids here must match the cases in readIntPair; flags is not used.
     */
    static void writeIntPair(PlaceInfo.PlaceRange intPair, Parcel dest, int flags) {
        int objectStart = ParcelWriter.beginObject(dest);
        ParcelWriter.writeInt(dest, 1, intPair.start);
        ParcelWriter.writeInt(dest, 2, intPair.end);
        ParcelWriter.writeInt(dest, 1000, intPair.versionCode);
        ParcelWriter.endObject(dest, objectStart);
    }

    @Override
    public PlaceInfo.PlaceRange createFromParcel(Parcel source) {
        return readIntPair(source);
    }

    @Override
    public PlaceInfo.PlaceRange[] newArray(int size) {
        return newIntPairArray(size);
    }

    public PlaceInfo.PlaceRange readIntPair(Parcel source) {
        int start = 0;
        int objectEnd = ParcelReader.readObjectEnd(source);
        int versionCode = 0;
        int end = 0;
        // Fields may arrive in any order, and any id not sent leaves its value at 0.
        while(source.dataPosition() < objectEnd) {
            int header = ParcelReader.readHeader(source);
            switch (ParcelReader.getFieldId(header)) {
                case 1: {
                    start = ParcelReader.readInt(source, header);
                    break;
                }
                case 2: {
                    end = ParcelReader.readInt(source, header);
                    break;
                }
                case 1000: {
                    versionCode = ParcelReader.readInt(source, header);
                    break;
                }
                default: {
                    // Unknown ids are skipped, so data carrying extra fields still parses.
                    ParcelReader.skipField(source, header);
                }
            }
        }
        // After the loop the position is at or past objectEnd; being past it means a field ran
        // over the object's bounds, so parsing fails.
        if(source.dataPosition() != objectEnd) {
            throw new ParcelReader.ParseException(new StringBuilder(37).append("Overread allowed size end=").append(objectEnd).toString(), source);
        } else {
            return new PlaceInfo.PlaceRange(versionCode, start, end);
        }
    }

    public PlaceInfo.PlaceRange[] newIntPairArray(int size) {
        return new PlaceInfo.PlaceRange[size];
    }
}
