/*
 * Parcelable holding boolean a and int b, written with SafeParcelWriter as fields 1 and 2; e reads
 * them back.
 */
package j4;

import android.os.Parcel;
import android.os.Parcelable;

public final class b_2 extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable {
    public static final Parcelable.Creator<b_2> CREATOR = new e();
    public final boolean a;
    public final int b;

    /**
     * The int comes first here, but the boolean is field 1; e's switch follows field numbers, not
     * this order.
     */
    public b_2(int code, boolean flag) {
        this.a = flag;
        this.b = code;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(parcel);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeBoolean(parcel, 1, this.a);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeInt(parcel, 2, this.b);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
