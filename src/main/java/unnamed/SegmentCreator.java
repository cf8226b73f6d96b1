/*
 * Writes and reads a PredictionParcel.MatchRange, an offset and length pair, in the tagged-field
 * Parcel format. writeSegment puts offset at id 1, length at id 2 and versionCode at id 1000, and
 * readSegment maps those ids back and passes the values to the MatchRange constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class SegmentCreator implements Parcelable.Creator<PredictionParcel.MatchRange> {
    static void writeSegment(PredictionParcel.MatchRange segment, Parcel dest, int flags) {
        int objectStart = ParcelWriter.beginObject(dest);
        ParcelWriter.writeInt(dest, 1, segment.mOffset);
        ParcelWriter.writeInt(dest, 2, segment.mLength);
        ParcelWriter.writeInt(dest, 1000, segment.versionCode);
        ParcelWriter.endObject(dest, objectStart);
    }

    @Override
    public PredictionParcel.MatchRange createFromParcel(Parcel source) {
        return readSegment(source);
    }

    @Override
    public PredictionParcel.MatchRange[] newArray(int size) {
        return newSegmentArray(size);
    }

    public PredictionParcel.MatchRange readSegment(Parcel source) {
        int offset = 0;
        int objectEnd = ParcelReader.readObjectEnd(source);
        int versionCode = 0;
        int length = 0;
        // Ids may come in any order; missing ones default to 0, so a parcel sending neither id
        // gives an empty range at offset 0.
        while(source.dataPosition() < objectEnd) {
            int header = ParcelReader.readHeader(source);
            switch (ParcelReader.getFieldId(header)) {
                case 1: {
                    offset = ParcelReader.readInt(source, header);
                    break;
                }
                case 2: {
                    length = ParcelReader.readInt(source, header);
                    break;
                }
                case 1000: {
                    versionCode = ParcelReader.readInt(source, header);
                    break;
                }
                default: {
                    // Unknown ids are skipped rather than rejected.
                    ParcelReader.skipField(source, header);
                }
            }
        }
        // Ending past objectEnd means the last field overran the object, so a ParseException is
        // thrown instead of returning a range.
        if(source.dataPosition() != objectEnd) {
            throw new ParcelReader.ParseException(new StringBuilder(37).append("Overread allowed size end=").append(objectEnd).toString(), source);
        } else {
            return new PredictionParcel.MatchRange(versionCode, offset, length);
        }
    }

    public PredictionParcel.MatchRange[] newSegmentArray(int size) {
        return new PredictionParcel.MatchRange[size];
    }
}
