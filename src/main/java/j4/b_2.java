package j4;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holding a flag as field 1 and a code as field 2; creator e reads these field numbers
 * back.
 */
public final class b_2 extends g4.a_2 {
    public static final Parcelable.Creator<b_2> CREATOR = new e();
    public final boolean a;
    public final int b;

    public b_2(int code, boolean flag) {
        this.a = flag;
        this.b = code;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = o4.a_2.W(20293, parcel);
        // Field numbers must stay in step with the cases in creator e.
        o4.a_2.J(parcel, 1, this.a);
        o4.a_2.N(parcel, 2, this.b);
        o4.a_2.e0(header, parcel);
    }
}
