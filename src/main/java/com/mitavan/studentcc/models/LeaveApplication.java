/*
 * Immutable record of one leave application, with static parsers that map free-form leave type and
 * status text to enums by keyword search. parseLeaveType and parseStatus produce the enum values
 * the constructor takes. getLeaveTypeDisplay and getStatusDisplay turn stored values back into
 * short labels, and the type label prefers the raw type text when it is present.
 */
package com.mitavan.studentcc.models;

public class LeaveApplication {
    
    public enum LeaveType {
        HOME_LEAVE,
        ON_DUTY,
        MEDICAL,
        EMERGENCY,
        /**
         * Fallback from parseLeaveType for null text or text that matches no keyword.
         */
        OTHER
    }
    
    public enum Status {
        REQUEST_APPROVED,
        REQUEST_PENDING,
        LEAVE_CLOSED,
        REQUEST_CANCELLED,
        REJECTED,
        /**
         * Fallback from parseStatus when the input is null or no phrase matches.
         */
        UNKNOWN
    }
    
    private final String leaveId;
    /**
     * Dates are kept as the given text; nothing here parses or checks them.
     */
    private final String fromDate;
    private final String toDate;
    private final LeaveType leaveType;
    /**
     * When non-empty, getLeaveTypeDisplay title-cases this text instead of using leaveType.
     */
    private final String leaveTypeRaw; // Raw leave type string
    private final String reason;
    private final String visitPlace;
    private final Status status;
    private final String remarks;
    
    public LeaveApplication(String leaveId, String fromDate, String toDate,
                           LeaveType leaveType, String leaveTypeRaw,
                           String reason, String visitPlace,
                           Status status, String remarks
    ) {
        this.leaveId = leaveId;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.leaveType = leaveType;
        this.leaveTypeRaw = leaveTypeRaw;
        this.reason = reason;
        this.visitPlace = visitPlace;
        this.status = status;
        this.remarks = remarks;
    }
    
    /**
     * Returns OTHER for null or unmatched text. The tests run in order on the upper-cased, trimmed
     * text and the first substring hit wins, so "Home OD" gives HOME_LEAVE while "OD request"
     * gives ON_DUTY.
     */
    public static LeaveType parseLeaveType(String typeStr) {
        if (typeStr == null) return LeaveType.OTHER;
        
        String upper = typeStr.toUpperCase().trim();
        if (upper.contains("HOME")) {
            return LeaveType.HOME_LEAVE;
        } else if (upper.contains("OD") || upper.contains("ON DUTY")) {
            return LeaveType.ON_DUTY;
        } else if (upper.contains("MEDICAL")) {
            return LeaveType.MEDICAL;
        } else if (upper.contains("EMERGENCY")) {
            return LeaveType.EMERGENCY;
        }
        return LeaveType.OTHER;
    }
    
    /**
     * Returns UNKNOWN for null or unmatched text. The first matching phrase decides, so "Request
     * Approved" gives REQUEST_APPROVED, while "Cancelled by warden" only reaches the fourth test
     * and gives REQUEST_CANCELLED.
     */
    public static Status parseStatus(String statusStr) {
        if (statusStr == null) return Status.UNKNOWN;
        
        String upper = statusStr.toUpperCase().trim();
        if (upper.contains("REQUEST APPROVED")) {
            return Status.REQUEST_APPROVED;
        } else if (upper.contains("LEAVE CLOSED")) {
            return Status.LEAVE_CLOSED;
        } else if (upper.contains("REQUEST PENDING")) {
            return Status.REQUEST_PENDING;
        } else if (upper.contains("REQUEST CANCELLED") || upper.contains("CANCELLED")) {
            return Status.REQUEST_CANCELLED;
        } else if (upper.contains("REJECTED")) {
            return Status.REJECTED;
        }
        return Status.UNKNOWN;
    }
    
    // Getters
    public String getLeaveId() {
        return leaveId;
    }
    
    public String getFromDate() {
        return fromDate;
    }
    
    public String getToDate() {
        return toDate;
    }
    
    public LeaveType getLeaveType() {
        return leaveType;
    }
    
    /**
     * Splits the lower-cased raw text on single spaces, skips the empty pieces that repeated
     * spaces leave, and capitalises each word, so "HOME  LEAVE" becomes "Home Leave". It switches
     * on leaveType only when the raw text is null or empty, and leaveType must then be non-null or
     * the switch throws NullPointerException.
     */
    public String getLeaveTypeDisplay() {
        if (leaveTypeRaw != null && !leaveTypeRaw.isEmpty()) {
            // Convert raw type to Title Case
            String[] words = leaveTypeRaw.toLowerCase().split(" ");
            StringBuilder result = new StringBuilder();
            for (String word : words) {
                if (word.length() > 0) {
                    result.append(Character.toUpperCase(word.charAt(0)))
                          .append(word.substring(1)).append(" ");
                }
            }
            // trim drops the space appended after the last word.
            return result.toString().trim();
        }
        // Fallback to enum-based display
        switch (leaveType) {
            case HOME_LEAVE:
                return "Home Leave";
            case ON_DUTY:
                return "On Duty (OD)";
            case MEDICAL:
                return "Medical";
            case EMERGENCY:
                return "Emergency";
            default:
                return "Other";
        }
    }
    
    public String getReason() {
        return reason;
    }
    
    public String getVisitPlace() {
        return visitPlace;
    }
    
    public Status getStatus() {
        return status;
    }
    
    /**
     * Maps each status to a one-word label; status must be non-null, because switching on a null
     * enum throws NullPointerException.
     */
    public String getStatusDisplay() {
        switch (status) {
            case REQUEST_APPROVED:
                return "Approved";
            case REQUEST_PENDING:
                return "Pending";
            case LEAVE_CLOSED:
                return "Closed";
            case REQUEST_CANCELLED:
                return "Cancelled";
            case REJECTED:
                return "Rejected";
            default:
                return "Unknown";
        }
    }
    
    public String getRemarks() {
        return remarks;
    }
}
