package j4;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holding a code as field 1 and a flag as field 2, the reverse of b_2.
 */
public final class d_2 extends g4.a_2 {
    public static final Parcelable.Creator<d_2> CREATOR = new g_2();
    public final int a;
    public final boolean b;

    public d_2(int code, boolean flag) {
        this.a = code;
        this.b = flag;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = o4.a_2.W(20293, parcel);
        // Field numbers must stay in step with the cases in creator g_2.
        o4.a_2.N(parcel, 1, this.a);
        o4.a_2.J(parcel, 2, this.b);
        o4.a_2.e0(header, parcel);
    }
}
