package com.mitavan.studentcc.models;

public class ClassStats {

    public int id;

    public String courseCode; // Used to identify the course in the mark analysis

    public String examTitle; // The title of the exam

    public Double classAverage; // Average marks of the class

    public Double maxScore; // Maximum score achieved

    public Double standardDeviation; // Standard deviation of marks

    /**
     * Both timestamps default to construction time in millis, whichever constructor is used.
     */
    public Long createdAt = System.currentTimeMillis();

    public Long updatedAt = System.currentTimeMillis();

    // Constructors
    public ClassStats() {
    }

    public ClassStats(String courseCode, String examTitle, Double classAverage, 
                     Double maxScore, Double standardDeviation) {
        this.courseCode = courseCode;
        this.examTitle = examTitle;
        this.classAverage = classAverage;
        this.maxScore = maxScore;
        this.standardDeviation = standardDeviation;
    }
    
    /**
     * Calculate how many marks ahead or behind of average
     * @param studentMark the student's mark
     * @return the difference between student's mark and class average
     */
    public Double calculateMarksAheadBehind(Double studentMark) {
        // Returns null if either input is missing.
        if (studentMark == null || classAverage == null) {
            return null;
        }
        return studentMark - classAverage;
    }
    
    /**
     * Calculate normalized score on a scale from -100 to 100
     * @param studentMark the student's mark
     * @return normalized score
     * 
     * Scale: -100: Zero marks
     *         0  : Average score
     *         100: Maximum score achieved in test
     */
    public Double calculateNormalizedScore(Double studentMark) {
        if (studentMark == null || classAverage == null || maxScore == null) {
            return null;
        }
        
        double marksAheadBehind = calculateMarksAheadBehind(studentMark);
        double positiveRange = maxScore - classAverage;
        // Treats 0 as the lowest possible mark. For example, with average 40 and max 80, a mark of
        // 60 gives 20/40*100 = 50, and a mark of 20 gives -20/40*100 = -50.
        double negativeRange = classAverage; // Since min is 0
        
        // Marks above maxScore give more than 100, and negative marks give less than -100. The
        // result is not clamped.
        if (marksAheadBehind >= 0) {
            // score >= mean: scale from 0 to 100
            return (positiveRange > 0) ? (marksAheadBehind / positiveRange) * 100 : 100.0;
        } else {
            // score < mean: scale from -100 to 0
            return (negativeRange > 0) ? (marksAheadBehind / negativeRange) * 100 : -100.0;
        }
    }
}
