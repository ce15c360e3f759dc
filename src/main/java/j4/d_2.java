/*
 * Parcelable holding int a as field 1 and boolean b as field 2, the reverse of b_2's numbering;
 * g_2 reads them back.
 */
package j4;

import android.os.Parcel;
import android.os.Parcelable;

public final class d_2 extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable {
    public static final Parcelable.Creator<d_2> CREATOR = new g_2();
    public final int a;
    public final boolean b;

    public d_2(int code, boolean flag) {
        this.a = code;
        this.b = flag;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(parcel);
        // The numbering must match g_2, which reads field 1 as an int and field 2 as a boolean.
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeInt(parcel, 1, this.a);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeBoolean(parcel, 2, this.b);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
