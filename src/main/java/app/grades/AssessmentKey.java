/*
 * Builds a checked identity for one class's assessment stage and turns it into a delimited key
 * string or a JSON object. The constructor normalizes and validates every part, and fromCourse
 * derives the campus before calling it, so every instance has already passed those checks.
 */
package app.grades;

import com.mitavan.studentcc.models.Course;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class AssessmentKey {
    public final String campus;
    public final String semesterId;
    public final String classId;
    public final String stage;
    public final int marksBasis;

    public AssessmentKey(int marksBasis, String campus, String id, String classId) {
        if (marksBasis != 60 && marksBasis != 100) throw new IllegalArgumentException("Unsupported assessment basis");
        this.marksBasis = marksBasis;
        // Only 60 and 100 get past the check above, so the stage follows from the basis and is
        // never passed in.
        this.stage = marksBasis == 60 ? "INTERNAL_60" : "FINAL_100";
        this.campus = campus == null ? "" : campus.trim().toUpperCase(Locale.ROOT);
        this.semesterId = id == null ? "" : id.trim();
        this.classId = classId == null ? "" : classId.trim();
        boolean valid = this.campus.matches("[A-Z]{2}") && semesterId != null
                && semesterId.matches("[A-Za-z0-9][A-Za-z0-9_-]{0,79}")
                && this.classId != null && this.classId.matches("[A-Za-z0-9][A-Za-z0-9_-]{0,79}");
        // Both ids must start with the upper-cased campus: campus " vl " becomes "VL", and class
        // "VL0042" passes while "CH0042" throws.
        if (!valid || !semesterId.toUpperCase(Locale.ROOT).startsWith(this.campus)
                || !this.classId.toUpperCase(Locale.ROOT).startsWith(this.campus))
            throw new IllegalArgumentException("Missing or inconsistent class and semester identifiers");
    }

    public static AssessmentKey fromCourse(Course.AllData course, int marksBasis) {
        if (course == null || course.semesterId == null || course.semesterId.length() < 2)
            throw new IllegalArgumentException("Refresh VTOP course information first");
        // The campus is the semester id's first two characters, so the semester prefix rule holds
        // whenever that campus passes the two-letter pattern; a null vtopClassId becomes empty and
        // fails.
        return new AssessmentKey(marksBasis, course.semesterId.substring(0, 2),
                course.semesterId, course.vtopClassId);
    }

    public final String toKeyString() {
        // Semester "VLSEM01" with class "VL0042" at basis 60 gives
        // "VL:7:VLSEM01:VL0042:INTERNAL_60".
        return campus + ":" + semesterId.length() + ":" + semesterId + ":" + classId + ":" + stage;
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("campus", campus);
        json.put("semesterId", semesterId);
        json.put("classId", classId);
        json.put("stage", stage);
        json.put("marksBasis", marksBasis);
        return json;
    }
}
