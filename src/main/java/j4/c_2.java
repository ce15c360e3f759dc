/*
 * Parcelable wrapping one PendingIntent as field 1, which f_2 reads back.
 */
package j4;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class c_2 extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable {
    public static final Parcelable.Creator<c_2> CREATOR = new f_2();
    public final PendingIntent a;

    public c_2(PendingIntent pendingIntent) {
        this.a = pendingIntent;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(parcel);
        // With the final argument false, a null PendingIntent writes no field, and f_2 then leaves
        // its value null.
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeParcelable(parcel, 1, this.a, flags, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
