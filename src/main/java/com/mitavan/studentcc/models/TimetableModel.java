/*
 * Immutable value for one scheduled class, holding its times, subject, faculty, room and class
 * type, all set once in the constructor and read through getters.
 */
package com.mitavan.studentcc.models;

public class TimetableModel {
    
    /**
     * There is no fallback constant, so each model carries one of these three or null.
     */
    public enum ClassType {
        THEORY,
        LAB,
        TUTORIAL
    }
    
    private final String startTime;
    private final String endTime;
    private final String subjectName;
    private final String facultyName;
    private final String room;
    private final ClassType classType;
    
    /**
     * Times stay as the given strings and no argument is checked, so any field may be null.
     */
    public TimetableModel(String startTime, String endTime, String subjectName, 
                         String facultyName, String room, ClassType classType) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.subjectName = subjectName;
        this.facultyName = facultyName;
        this.room = room;
        this.classType = classType;
    }
    
    public ClassType getClassType() {
        return classType;
    }
    
    public String getEndTime() {
        return endTime;
    }
    
    public String getFacultyName() {
        return facultyName;
    }
    
    public String getRoom() {
        return room;
    }
    
    public String getStartTime() {
        return startTime;
    }
    
    public String getSubjectName() {
        return subjectName;
    }
}
