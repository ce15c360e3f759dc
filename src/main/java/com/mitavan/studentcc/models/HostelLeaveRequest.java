/*
 * Holds one hostel leave request as text fields, with dates kept as strings rather than parsed
 * values, plus two flags that both constructors set to false. The accessors read and write the
 * fields directly, and the from/to dates have a second pair of names. isValidDateRange parses the
 * two date strings only when it is called, to check their order.
 */
package com.mitavan.studentcc.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HostelLeaveRequest {

    public String leaveId;
    public String vtopRequestId;
    public String visitPlace;
    public String reason;
    public String leaveType;
    public String fromDate;
    public String toDate;
    public String status;
    public String remarks;
    public String contactNumber;
    public String requestDate;
    public String lastUpdated;
    public String approvalComments;
    public boolean isSynced;
    public boolean isEmergency;

    /**
     * leaveId starts as an empty string rather than null; every other string field, including
     * fromDate and toDate, stays null until it is set.
     */
    public HostelLeaveRequest() {
        this.leaveId = "";
        this.isSynced = false;
        this.isEmergency = false;
    }

    /**
     * contactNumber, requestDate, lastUpdated, approvalComments and vtopRequestId are not
     * parameters and stay null; the dates are stored as given, with no check.
     */
    public HostelLeaveRequest(String leaveId, String visitPlace, String reason, String leaveType,
                              String fromDate, String toDate, String status, String remarks) {
        this.leaveId = leaveId;
        this.visitPlace = visitPlace;
        this.reason = reason;
        this.leaveType = leaveType;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.status = status;
        this.remarks = remarks;
        this.isSynced = false;
        this.isEmergency = false;
    }

    // Getters and Setters
    public String getLeaveId() {
        return leaveId;
    }

    public void setLeaveId(String leaveId) {
        this.leaveId = leaveId;
    }

    public String getVtopRequestId() {
        return vtopRequestId;
    }

    public void setVtopRequestId(String vtopRequestId) {
        this.vtopRequestId = vtopRequestId;
    }

    public String getVisitPlace() {
        return visitPlace;
    }

    public void setVisitPlace(String visitPlace) {
        this.visitPlace = visitPlace;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getApprovalComments() {
        return approvalComments;
    }

    public void setApprovalComments(String approvalComments) {
        this.approvalComments = approvalComments;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }
    
    public boolean isEmergency() {
        return isEmergency;
    }
    
    public void setEmergency(boolean emergency) {
        isEmergency = emergency;
    }
    
    // Aliases for the from/to date accessors
    public String getLeaveFromDate() {
        return fromDate;
    }
    
    public String getLeaveToDate() {
        return toDate;
    }
    
    public void setLeaveFromDate(String leaveFromDate) {
        this.fromDate = leaveFromDate;
    }
    
    public void setLeaveToDate(String leaveToDate) {
        this.toDate = leaveToDate;
    }
    
    /**
     * Returns false for a null or empty date, for text that neither pattern can parse, or when
     * toDate falls before fromDate. It never throws, because ParseException is caught inside the
     * loop.
     */
    public boolean isValidDateRange() {
        if (fromDate == null || toDate == null || fromDate.isEmpty() || toDate.isEmpty()) {
            return false;
        }
        
        // Try with time first, then date only
        SimpleDateFormat[] formats = {
            new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH),
            new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH)
        };
        
        Date fromDateObj = null;
        Date toDateObj = null;
        
        // Try parsing with each format
        for (SimpleDateFormat format : formats) {
            try {
                fromDateObj = format.parse(fromDate);
                toDateObj = format.parse(toDate);
                if (fromDateObj != null && toDateObj != null) {
                    break; // Successfully parsed both dates
                }
            } catch (ParseException e) {
                // Try next format
                continue;
            }
        }
        
        // A date is still null here only when no pattern parsed both strings.
        if (fromDateObj == null || toDateObj == null) {
            return false; // Could not parse dates with any format
        }
        
        // toDate should be same or after fromDate (inclusive)
        return !toDateObj.before(fromDateObj);
    }
}
