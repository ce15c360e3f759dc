package j4;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for b_2. Fields absent from the parcel keep the defaults false and 0.
 */
public final class e implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = g4.b_2.p(parcel);
        boolean flag = false;
        int code = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps only the low 16 bits of the header, which carry the field
            // number.
            switch ((char) header) {
                default: {
                    // Unknown field numbers are passed to g4.b_2.o, so extra fields do not break
                    // reading.
                    g4.b_2.o(header, parcel);
                    break;
                }
                case 2: {
                    code = g4.b_2.k(header, parcel);
                    break;
                }
                case 1: {
                    flag = g4.b_2.h(header, parcel);
                }
            }
        }
        g4.b_2.g(end, parcel);
        return new b_2(code, flag);
    }

    @Override
    public final Object[] newArray(int size) {
        return new b_2[size];
    }
}
