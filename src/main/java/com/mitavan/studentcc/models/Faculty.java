/*
 * Faculty directory entry built from eight strings, with a getter and setter for each and
 * matchesSearch filtering entries by name.
 */
package com.mitavan.studentcc.models;

public class Faculty {

    /**
     * All eight fields are Strings, including the serial number.
     */
    private String empSno;
    private String empName;
    private String empId;
    private String empDesignation;
    private String empSchoolAbbr;
    private String empSchool;
    private String empLocationBuilding;
    private String empLocationCabin;

    /**
     * Arguments set the fields in declaration order; swapping two string arguments compiles but
     * mislabels the data.
     */
    public Faculty(String empSno, String empName, String empId, String empDesignation, String empSchoolAbbr, String empSchool, String empLocationBuilding, String empLocationCabin) {
        this.empSno = empSno;
        this.empName = empName;
        this.empId = empId;
        this.empDesignation = empDesignation;
        this.empSchoolAbbr = empSchoolAbbr;
        this.empSchool = empSchool;
        this.empLocationBuilding = empLocationBuilding;
        this.empLocationCabin = empLocationCabin;
    }

    public String getEmpDesignation() {
        return empDesignation;
    }

    public String getEmpId() {
        return empId;
    }

    public String getEmpLocationBuilding() {
        return empLocationBuilding;
    }

    public String getEmpLocationCabin() {
        return empLocationCabin;
    }

    public String getEmpName() {
        return empName;
    }

    public String getEmpSchool() {
        return empSchool;
    }

    public String getEmpSchoolAbbr() {
        return empSchoolAbbr;
    }

    /**
     * Returned as stored; the serial number is a String, so any ordering on it is textual.
     */
    public String getEmpSno() {
        return empSno;
    }

    /**
     * Checks if this faculty member matches the given search query.
     * Matching is case-insensitive and checks name.
     *
     * @param query The search query to match against
     * @return true if the faculty matches the search query, false otherwise
     */
    public boolean matchesSearch(String query) {
        // Only the name is searched, so a query holding an id or school matches nothing unless the
        // name contains it; query "DR" becomes "dr" and matches a name containing "Dr". A null
        // name never matches a non-empty query.
        if (query == null || query.isEmpty()) {
            return true; // No query means all faculty match
        }

        // Convert query to lowercase for case-insensitive search
        query = query.toLowerCase();

        // Check name
        return empName != null && empName.toLowerCase().contains(query);
    }

    /**
     * No setter validates or rejects null, so a later matchesSearch or toString sees whatever was
     * set.
     */
    public void setEmpDesignation(String empDesignation) {
        this.empDesignation = empDesignation;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public void setEmpLocationBuilding(String empLocationBuilding) {
        this.empLocationBuilding = empLocationBuilding;
    }

    public void setEmpLocationCabin(String empLocationCabin) {
        this.empLocationCabin = empLocationCabin;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public void setEmpSchool(String empSchool) {
        this.empSchool = empSchool;
    }

    public void setEmpSchoolAbbr(String empSchoolAbbr) {
        this.empSchoolAbbr = empSchoolAbbr;
    }

    public void setEmpSno(String empSno) {
        this.empSno = empSno;
    }

    @Override
    public String toString() {
            // The text shows only name, id, designation and school; serial number, school
            // abbreviation, building and cabin are left out.
            return "Faculty{" + "name='" + empName + '\'' +
                ", id='" + empId + '\'' +
                ", designation='" + empDesignation + '\'' +
                ", school='" + empSchool+ '\'' + '}';

    }

}
