package j4;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for d_2. Here field 1 is the code and field 2 the flag, unlike creator e.
 */
public final class g_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = g4.b_2.p(parcel);
        int code = 0;
        boolean flag = false;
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
                    flag = g4.b_2.h(header, parcel);
                    break;
                }
                case 1: {
                    code = g4.b_2.k(header, parcel);
                }
            }
        }
        g4.b_2.g(end, parcel);
        return new d_2(code, flag);
    }

    @Override
    public final Object[] newArray(int size) {
        return new d_2[size];
    }
}
