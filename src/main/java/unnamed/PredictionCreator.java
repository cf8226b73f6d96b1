/*
 * Converts a PredictionParcel to and from the tagged-field Parcel format. writePrediction stores
 * each field under a numeric id. readPrediction loops over field headers until the object's
 * recorded end, assigns each known id to a local and then builds the PredictionParcel from them.
 * The id-to-field mapping in the two methods must stay identical, and the match ranges in fields
 * 4, 7 and 9 are read back through MatchRange.CREATOR.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PredictionCreator implements Parcelable.Creator<PredictionParcel> {
    static void writePrediction(PredictionParcel prediction, Parcel dest, int flags) {
        int objectStart = ParcelWriter.beginObject(dest);
        ParcelWriter.writeString(dest, 1, prediction.placeId, false);
        ParcelWriter.writeString(dest, 2, prediction.description, false);
        ParcelWriter.writeIntegerList(dest, 3, prediction.types, false);
        ParcelWriter.writeTypedList(dest, 4, prediction.matchedSubstrings, false);
        ParcelWriter.writeInt(dest, 5, prediction.scoreType);
        ParcelWriter.writeString(dest, 6, prediction.secondaryText, false);
        ParcelWriter.writeTypedList(dest, 7, prediction.secondaryMatches, false);
        // versionCode is written between fields 7 and 8; the reader matches fields by id, not
        // position, so this order does not matter to it.
        ParcelWriter.writeInt(dest, 1000, prediction.versionCode);
        ParcelWriter.writeString(dest, 8, prediction.mainText, false);
        ParcelWriter.writeTypedList(dest, 9, prediction.mainMatches, false);
        ParcelWriter.endObject(dest, objectStart);
    }

    @Override
    public PredictionParcel createFromParcel(Parcel source) {
        return readPrediction(source);
    }

    @Override
    public PredictionParcel[] newArray(int size) {
        return newPredictionArray(size);
    }

    /**
     * Every field starts as null or 0, so an id missing from the parcel leaves that default in the
     * result, and a repeated id keeps the last value read.
     */
    public PredictionParcel readPrediction(Parcel source) {
        int versionCode = 0;
        int objectEnd = ParcelReader.readObjectEnd(source);
        ArrayList<Integer> types = null;
        ArrayList<PredictionParcel.MatchRange> mainMatches = null;
        String mainText = null;
        ArrayList<PredictionParcel.MatchRange> secondaryMatches = null;
        String secondaryText = null;
        ArrayList<PredictionParcel.MatchRange> matchedSubstrings = null;
        int scoreType = 0;
        String description = null;
        String placeId = null;
        while(source.dataPosition() < objectEnd) {
            int header = ParcelReader.readHeader(source);
            // getFieldId extracts the field id from the header, and that id selects the local to
            // fill.
            switch (ParcelReader.getFieldId(header)) {
                case 1: {
                    placeId = ParcelReader.readString(source, header);
                    break;
                }
                case 2: {
                    description = ParcelReader.readString(source, header);
                    break;
                }
                case 3: {
                    types = ParcelReader.readIntegerList(source, header);
                    break;
                }
                case 4: {
                    matchedSubstrings = ParcelReader.readTypedList(source, header, PredictionParcel.MatchRange.CREATOR);
                    break;
                }
                case 5: {
                    scoreType = ParcelReader.readInt(source, header);
                    break;
                }
                case 6: {
                    secondaryText = ParcelReader.readString(source, header);
                    break;
                }
                case 7: {
                    secondaryMatches = ParcelReader.readTypedList(source, header, PredictionParcel.MatchRange.CREATOR);
                    break;
                }
                case 8: {
                    mainText = ParcelReader.readString(source, header);
                    break;
                }
                case 9: {
                    mainMatches = ParcelReader.readTypedList(source, header, PredictionParcel.MatchRange.CREATOR);
                    break;
                }
                case 1000: {
                    versionCode = ParcelReader.readInt(source, header);
                    break;
                }
                default: {
                    // Unknown ids are skipped, so data with extra fields still reads.
                    ParcelReader.skipField(source, header);
                }
            }
        }
        // After the loop the position is at or past objectEnd; being past it means a field overran
        // the object, which is reported as a ParseException.
        if(source.dataPosition() != objectEnd) {
            throw new ParcelReader.ParseException(new StringBuilder(37).append("Overread allowed size end=").append(objectEnd).toString(), source);
        } else {
            // The constructor's argument order differs from the field ids: description, types and
            // scoreType come before placeId.
            return new PredictionParcel(versionCode, description, types, scoreType, placeId, matchedSubstrings, secondaryText, secondaryMatches, mainText, mainMatches);
        }
    }

    public PredictionParcel[] newPredictionArray(int size) {
        return new PredictionParcel[size];
    }
}
