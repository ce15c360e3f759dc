/*
 * Rebuilds d_2 from a parcel: validateObjectHeader gives the end position, the loop reads one
 * header per field up to it, and ensureAtEnd checks the reads stopped exactly there.
 */
package j4;

import android.os.Parcel;
import android.os.Parcelable;

public final class g_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        // Absent fields keep these defaults, so an empty object yields code 0 and flag false.
        int code = 0;
        boolean flag = false;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps the header's low 16 bits, the field number; field 1 is the int
            // and field 2 the boolean, matching d_2's writer.
            switch ((char) header) {
                default: {
                    // Unknown field numbers are passed to skipUnknownField, so extra fields do not break
                    // reading.
                    com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                }
                case 2: {
                    flag = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readBoolean(parcel, header);
                    break;
                }
                case 1: {
                    code = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, header);
                }
            }
        }
        com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ensureAtEnd(parcel, end);
        return new d_2(code, flag);
    }

    @Override
    public final Object[] newArray(int size) {
        return new d_2[size];
    }
}
