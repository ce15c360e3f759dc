/*
 * Carries an assignment through an Android Parcel. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order, and CREATOR rebuilds instances from a Parcel. Nullable
 * dates travel as 0.
 */
package com.mitavan.studentcc.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Assignment implements Parcelable {
    public static final Parcelable.Creator<Assignment> CREATOR = new Parcelable.Creator<Assignment>() {
        @Override
        public Assignment createFromParcel(Parcel in) {
            return new Assignment(in);
        }

        @Override
        public Assignment[] newArray(int size) {
            return new Assignment[size];
        }
    };
    public int id;
    public String course;
    public String title;
    public String intro;
    public Long dueDate;
    public Long cutoffDate;
    public List<Attachment> introAttachments;

    public Assignment(Parcel in) {
        id = in.readInt();
        course = in.readString();
        title = in.readString();
        intro = in.readString();
        // A Parcel cannot hold a null long, so the 0 that writeToParcel writes for a null date is
        // read back here and turned into null below; a real date of 0 also comes back as null.
        dueDate = in.readLong();
        cutoffDate = in.readLong();
        if (dueDate == (long)0) {
            dueDate = null;
        }
        if (cutoffDate == (long)0) {
            cutoffDate = null;
        }
        introAttachments = new ArrayList<>();
        // readList fills the new list with Attachment items, loaded through Attachment's class
        // loader.
        in.readList(introAttachments, Attachment.class.getClassLoader());
    }

    public Assignment() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(course);
        parcel.writeString(title);
        parcel.writeString(intro);
        if (dueDate != null) {
            parcel.writeLong(dueDate);
        } else {
            // 0 stands for a null due date; the Parcel constructor turns it back into null.
            parcel.writeLong((long)0);
        }
        if (cutoffDate != null) {
            parcel.writeLong(cutoffDate);
        } else {
            parcel.writeLong((long)0);
        }
        // Written last, so it must stay the last read in the Parcel constructor.
        parcel.writeList(introAttachments);
    }
}
