package j4;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class f_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = g4.b_2.p(parcel);
        PendingIntent pendingIntent = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            if ((char) header != '\u0001') {
                g4.b_2.o(header, parcel);
                continue;
            }
            pendingIntent = g4.b_2.b(parcel, header, PendingIntent.CREATOR);
        }
        g4.b_2.g(end, parcel);
        return new c_2(pendingIntent);
    }

    @Override
    public final Object[] newArray(int size) {
        return new c_2[size];
    }
}
