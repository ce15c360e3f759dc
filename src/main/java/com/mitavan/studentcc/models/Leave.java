/*
 * Maps one row of the leave table for Room, keyed by the portal's request id, with the request's
 * dates, type, reason, place, status and remarks kept as text and read through plain getters.
 */
package com.mitavan.studentcc.models;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A hostel leave request as stored. Dates are kept as the portal's text; leaveId is the portal's
 * request id.
 */
@Entity(tableName = "leave")
public class Leave {

    /**
     * Must not be null: it is the primary key, and Room makes the column NOT NULL.
     */
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "leave_id")
    public String leaveId;
    @ColumnInfo(name = "from_date")
    public String fromDate;
    @ColumnInfo(name = "to_date")
    public String toDate;
    @ColumnInfo(name = "leave_type")
    public String leaveType;
    @ColumnInfo(name = "reason")
    public String reason;
    @ColumnInfo(name = "visit_place")
    public String visitPlace;
    @ColumnInfo(name = "status")
    public String status;
    @ColumnInfo(name = "remarks")
    public String remarks;
    @ColumnInfo(name = "applied_date")
    public String appliedDate;
    /**
     * A primitive long, so it reads 0 until set; like appliedDate it has no getter below.
     */
    @ColumnInfo(name = "last_updated")
    public long lastUpdated;

    public String getLeaveId() { return leaveId; }
    public String getFromDate() { return fromDate; }
    public String getToDate() { return toDate; }
    public String getLeaveType() { return leaveType; }
    public String getReason() { return reason; }
    public String getVisitPlace() { return visitPlace; }
    public String getStatus() { return status; }
    public String getRemarks() { return remarks; }
}
