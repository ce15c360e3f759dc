/*
 * Static helpers for an Android app, grouped around four jobs: deciding whether a published
 * release should replace the installed app, matching freshly fetched marks against stored ones to
 * carry their read state forward, argument and index checks that build messages through
 * lenientFormat, and low-level byte, hash-table and MAC routines. Release handling is a chain.
 * buildReleaseMetadata turns a release JSON object (tag_name, assets, browser_download_url) into
 * camelCase metadata (tagName, downloadUrl, versionCode, minimumSupportedVersionCode).
 * isUpdateNewer and isApkNewerThanMinimum then read that metadata, and both accept a download only
 * when isGithubReleaseUrl passes. The hash-table helpers share one layout: a bucket table from
 * createHashTable, read and written through getEntry and setEntry, plus an entries array whose low
 * bits, under the given mask, link to the next entry.
 */
package app.util;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.interfaces.AssignmentsDao;
import com.mitavan.studentcc.interfaces.ClassStatsDao;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Mark;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppUtils implements ClassStatsDao, AssignmentsDao {
    public static FirebaseCrashlytics crashlytics;

    /**
     * Takes the larger of the release's minimum supported code and versionCode clamped to
     * 0..Integer.MAX_VALUE, and answers false unless that exceeds the fixed threshold 22. For
     * example, with versionCode 25 and a valid release whose versionCode is 20, max is 25 and 20 <
     * 25 and 20 <= 22, so the result is false. With versionCode 30 and a null release, the result
     * is 30 > 22, which is true.
     */
    public static boolean isUpdateNewer(JSONObject release, long versionCode) {
        int minimumSupportedVersionCode = getMinimumSupportedVersionCode(release);
        int clampedVersionCode = versionCode <= 0 ? 0 : versionCode > 2147483647L ? Integer.MAX_VALUE : (int) versionCode;
        int max = Math.max(minimumSupportedVersionCode, clampedVersionCode);
        // max > 0 is implied by 22 < max.
        if (max > 0 && 22 < max) {
            if (release != null && isGithubReleaseUrl(release.optString("downloadUrl"), ".apk")) {
                int releaseVersionCode = release.optInt("versionCode", 0);
                if (releaseVersionCode > 0 && releaseVersionCode < max && releaseVersionCode <= 22) {
                    return false;
                }
                return isApkNewerThanMinimum(release);
            }
            // Reached when the release is null or its download URL fails the host and path check.
            return versionCode > 22;
        }
        return false;
    }

    /**
     * Prefers a positive versionCode field, compared against 22. Otherwise it compares dotted
     * version numbers part by part against the fixed string 1.7.0. For example, "v1.8" splits to
     * [1, 8] against [1, 7, 0]: part 0 differs by 0 and part 1 by +1, so the result is true. "1.7"
     * against "1.7.0" is equal in every part, so the result is false.
     */
    public static boolean isApkNewerThanMinimum(JSONObject release) {
        String[] releaseParts;
        String[] currentParts;
        if (!isGithubReleaseUrl(release.optString("downloadUrl"), ".apk")) {
            return false;
        }
        int versionCode = release.optInt("versionCode", 0);
        if (versionCode > 0) {
            return versionCode > 22;
        }
        // versionName falls back to tagName, and a single leading v or V is dropped before
        // matching.
        String releaseVersion = release.optString("versionName", release.optString("tagName")).replaceFirst("^[vV]", "").trim();
        // Two to four numeric parts of at most nine digits each. The digit limit keeps every part
        // within Long.parseLong, and any suffix such as "-beta" makes the release count as not
        // newer.
        if (!releaseVersion.matches("[0-9]{1,9}(\\.[0-9]{1,9}){1,3}")) {
            releaseParts = null;
        } else {
            releaseParts = releaseVersion.split("\\.");
        }
        String currentVersion = "1.7.0".replaceFirst("^[vV]", "").trim();
        if (!currentVersion.matches("[0-9]{1,9}(\\.[0-9]{1,9}){1,3}")) {
            currentParts = null;
        } else {
            currentParts = currentVersion.split("\\.");
        }
        if (releaseParts != null && currentParts != null) {
            for (int i = 0; i < Math.max(releaseParts.length, currentParts.length); i++) {
                // A missing trailing part counts as 0, so lists of different lengths still
                // compare.
                long difference = (i >= releaseParts.length ? 0L : Long.parseLong(releaseParts[i])) - (i < currentParts.length ? Long.parseLong(currentParts[i]) : 0L);
                if (difference != 0) {
                    return difference > 0;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Replaces each %s in order with the next argument and appends any unused arguments in
     * brackets. For example, ("x %s", 1, 2) gives "x 1 [2]" and ("%s is %s", "a") gives "a is %s".
     * A null template becomes "null". The caller's args array is overwritten in place with the
     * strings that were substituted.
     */
    public static String lenientFormat(String template, Object... args) {
        String text = String.valueOf(template);
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                arg = "null";
            } else {
                try {
                    arg = arg.toString();
                } catch (Exception e) {
                    String className = arg.getClass().getName();
                    String hashHex = Integer.toHexString(System.identityHashCode(arg));
                    StringBuilder identityBuilder = new StringBuilder(className.length() + 1 + String.valueOf(hashHex).length());
                    identityBuilder.append(className);
                    identityBuilder.append('@');
                    identityBuilder.append(hashHex);
                    String identity = identityBuilder.toString();
                    Logger.getLogger("com.google.common.base.Strings").log(Level.WARNING, "Exception during lenientFormat for ".concat(identity), e);
                    String exceptionName = e.getClass().getName();
                    StringBuilder replacementBuilder = new StringBuilder(exceptionName.length() + 9 + String.valueOf(identity).length());
                    replacementBuilder.append("<");
                    replacementBuilder.append(identity);
                    replacementBuilder.append(" threw ");
                    replacementBuilder.append(exceptionName);
                    replacementBuilder.append(">");
                    arg = replacementBuilder.toString();
                }
            }
            args[i] = arg;
        }
        // The initial capacity is only an estimate, 16 characters per argument plus the template;
        // StringBuilder grows if needed.
        StringBuilder builder = new StringBuilder((args.length * 16) + text.length());
        int start = 0;
        int argIndex = 0;
        while (true) {
            if (argIndex >= args.length) {
                break;
            }
            int placeholder = text.indexOf("%s", start);
            if (placeholder == -1) {
                break;
            }
            builder.append((CharSequence) text, start, placeholder);
            builder.append(args[argIndex]);
            start = placeholder + 2;
            argIndex++;
        }
        builder.append((CharSequence) text, start, text.length());
        // Leftover arguments are listed rather than dropped, so a template with too few %s still
        // shows every value.
        if (argIndex < args.length) {
            builder.append(" [");
            builder.append(args[argIndex]);
            for (int rest = argIndex + 1; rest < args.length; rest++) {
                builder.append(", ");
                builder.append(args[rest]);
            }
            builder.append(']');
        }
        return builder.toString();
    }

    // Reads four bytes at the offset as a little-endian unsigned 32-bit value.
    public static long readUnsignedInt(int offset, byte[] bytes) {
        return ((bytes[offset] & 255) | ((bytes[offset + 1] & 255) << 8) | ((bytes[offset + 2] & 255) << 16) | ((255 & bytes[offset + 3]) << 24)) & 0xffffffffL;
    }

    /**
     * Takes bits inside mask from newBits and the rest from bits. For example, selectBits(0xF0,
     * 0x0A, 0x0F) is 0xFA. removeEntry uses it to rewrite only the next-link part of an entry.
     */
    public static int selectBits(int bits, int newBits, int mask) {
        return (bits & (~mask)) | (newBits & mask);
    }

    /**
     * Returns 0 for a null release, a missing field or any value <= 0, and caps larger values at
     * Integer.MAX_VALUE, so callers always get a non-negative int.
     */
    public static int getMinimumSupportedVersionCode(JSONObject release) {
        if (release == null) {
            return 0;
        }
        long optLong = release.optLong("minimumSupportedVersionCode", 0L);
        if (optLong <= 0) {
            return 0;
        }
        return optLong > 2147483647L ? Integer.MAX_VALUE : (int) optLong;
    }

    // A mark stays read only when exactly one stored mark matches it and that one was read with unchanged values.
    public static void updateMarkReadState(List marks, List storedMarks, List courses, ArrayList storedCourses) {
        // Courses are looked up by id so that two marks can be matched on course code, type,
        // semester and class id even when their course ids differ.
        HashMap coursesById = indexCoursesById(courses);
        HashMap storedCoursesById = indexCoursesById(storedCourses);
        for (Mark mark : (List<Mark>) marks) {
            Mark match = null;
            boolean ambiguous = false;
            Iterator it = storedMarks.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Mark candidate = (Mark) it.next();
                // Titles are compared after normalizeText, so case and runs of whitespace do not
                // matter. Marks with a null courseId never match.
                if (normalizeText(mark.title).equals(normalizeText(candidate.title)) && mark.courseId != null && candidate.courseId != null) {
                    Course course = (Course) coursesById.get(mark.courseId);
                    Course storedCourse = (Course) storedCoursesById.get(candidate.courseId);
                    // When either course is unknown, the ids must be equal. Otherwise code and
                    // type class must agree, and semester and class ids must not conflict when
                    // both are set. Differing course ids are allowed only if both courses have a
                    // class id.
                    boolean sameCourse = (course == null || storedCourse == null) ? mark.courseId.equals(candidate.courseId) : normalizeText(course.code).equals(normalizeText(storedCourse.code)) && classifyCourseType(course.type).equals(classifyCourseType(storedCourse.type)) && !isDifferentNonEmpty(course.semesterId, storedCourse.semesterId) && !isDifferentNonEmpty(course.vtopClassId, storedCourse.vtopClassId) && (mark.courseId.equals(candidate.courseId) || !(normalizeText(course.vtopClassId).isEmpty() || normalizeText(storedCourse.vtopClassId).isEmpty()));
                    if (sameCourse) {
                        // A second matching candidate makes the match ambiguous, and the loop
                        // stops early.
                        if (match != null) {
                            ambiguous = true;
                            break;
                        }
                        match = candidate;
                    }
                }
            }
            // Scores are compared with doubleObjectsEqual, so 0.0 and -0.0 count as equal, and a
            // change in any score, weight or normalized status clears the read flag.
            mark.isRead = (ambiguous || match == null || !Boolean.TRUE.equals(match.isRead) || !doubleObjectsEqual(mark.score, match.score) || !doubleObjectsEqual(mark.maxScore, match.maxScore) || !doubleObjectsEqual(mark.weightage, match.weightage) || !doubleObjectsEqual(mark.maxWeightage, match.maxWeightage) || !normalizeText(mark.status).equals(normalizeText(match.status))) ? false : true;
        }
    }

    /**
     * Unlinks the entry for key from its bucket chain and returns its index, or -1 if absent.
     * Table slots and entry links hold index + 1, so 0 means end of chain. The high bits of each
     * entry, outside mask, hold the hash prefix that is checked before equals. Passing null values
     * matches on key alone.
     */
    public static int removeEntry(Object key, Object value, int mask, Object table, int[] entries, Object[] keys, Object[] values) {
        int hash = hashKey(key);
        int tableIndex = mask & hash;
        int next = getEntry(tableIndex, table);
        if (next == 0) {
            return -1;
        }
        int hashPrefix = (~mask) & hash;
        int lastIndex = -1;
        while (true) {
            int index = next - 1;
            int entry = entries[index];
            if ((entry & ~mask) == hashPrefix && equalsOrNull(key, keys[index]) && (values == null || equalsOrNull(value, values[index]))) {
                int newNext = entry & mask;
                // The head of the chain is stored in the table, and later links are stored in the
                // previous entry, so the two cases write to different places.
                if (lastIndex == -1) {
                    setEntry(tableIndex, newNext, table);
                    return index;
                }
                entries[lastIndex] = selectBits(entries[lastIndex], newNext, mask);
                return index;
            }
            next = entry & mask;
            if (next == 0) {
                return -1;
            }
            lastIndex = index;
        }
    }

    /**
     * A code already shaped like two letters, a digit and up to 76 further letters, digits, _ or -
     * is returned trimmed. For example, "CS101" is returned as it is. Otherwise mappingJson is
     * consulted, and "Maths" with {"Maths":"MA101"} yields "MA101".
     */
    public static String resolveCourseCode(String code, String mappingJson, String fallback) {
        String trimmedCode = code == null ? "" : code.trim();
        if (trimmedCode.matches("[A-Za-z]{2}[0-9][A-Za-z0-9_-]{0,76}")) {
            return trimmedCode;
        }
        String trimmedMapping = mappingJson == null ? "" : mappingJson.trim();
        if (!trimmedMapping.isEmpty()) {
            try {
                JSONObject mapping = new JSONObject(trimmedMapping);
                Object mapped = mapping.opt(trimmedCode);
                if ((mapped instanceof String) && (mapped == null ? "" : ((String) mapped).trim()).matches("[A-Za-z]{2}[0-9][A-Za-z0-9_-]{0,76}")) {
                    return mapped != null ? ((String) mapped).trim() : "";
                } else if (!trimmedCode.isEmpty() || mapping.length() > 0) {
                    return "";
                }
            } catch (JSONException e) {
                return "";
            }
        }
        String trimmedFallback = fallback == null ? "" : fallback.trim();
        // The fallback is used only when the code was empty and the fallback itself has the
        // course-code shape.
        return (!trimmedCode.isEmpty() || !trimmedFallback.matches("[A-Za-z]{2}[0-9][A-Za-z0-9_-]{0,76}")) ? "" : trimmedFallback;
    }

    /**
     * Objects.equals treats two NaNs as equal but 0.0 and -0.0 as different. The == test adds the
     * latter pair, so both count as equal.
     */
    public static boolean doubleObjectsEqual(Double first, Double second) {
        return Objects.equals(first, second) || (first != null && second != null && first.doubleValue() == second.doubleValue());
    }

    /**
     * Multiplies, rotates left by 15 and multiplies again in 32-bit arithmetic, so hash codes that
     * differ only in high bits still spread over the low bits that the bucket mask keeps.
     */
    public static int smearHash(int hashCode) {
        return (int) (Integer.rotateLeft((int) (hashCode * -862048943L), 15) * 461845907L);
    }

    public static int hashKey(Object key) {
        return smearHash(key == null ? 0 : key.hashCode());
    }

    /**
     * The bucket table is a byte[], short[] or int[] chosen by createHashTable. Byte and short
     * slots are read as unsigned so that links up to 255 or 65535 survive.
     */
    public static int getEntry(int index, Object table) {
        return table instanceof byte[] ? ((byte[]) table)[index] & 255 : table instanceof short[] ? ((short[]) table)[index] & 65535 : ((int[]) table)[index];
    }

    /**
     * Values are truncated to the slot width, so callers must keep entries within the range of the
     * table's type.
     */
    public static void setEntry(int index, int entry, Object table) {
        if (table instanceof byte[]) {
            ((byte[]) table)[index] = (byte) entry;
        } else if (table instanceof short[]) {
            ((short[]) table)[index] = (short) entry;
        } else {
            ((int[]) table)[index] = entry;
        }
    }

    /**
     * Returns null for a missing, non-finite or out-of-range grade, outside 0 to 10. Otherwise it
     * returns whether the grade is at least 9: 9.0 gives true, 8.99 false and 10.5 null.
     */
    public static Boolean toPassingFlag(Double grade) {
        if (grade == null || !Double.isFinite(grade.doubleValue()) || grade.doubleValue() < 0.0d || grade.doubleValue() > 10.0d) {
            return null;
        }
        return Boolean.valueOf(grade.doubleValue() >= 9.0d);
    }

    /**
     * Writes the low 32 bits of value as four little-endian bytes. It is the inverse of
     * readUnsignedInt; higher bits are dropped.
     */
    public static void writeUnsignedIntLE(byte[] bytes, long value, int offset) {
        long remaining = value;
        for (int i = 0; i < 4; i++) {
            bytes[offset + i] = (byte) (255 & remaining);
            remaining >>= 8;
        }
    }

    /**
     * The path is lowercased before checking, so suffix must be given in lowercase, as ".apk" is.
     * A null url, an opaque URI with no path, or a malformed host string throws inside the try and
     * yields false.
     */
    public static boolean isGithubReleaseUrl(String url, String suffix) {
        try {
            URI uri = new URI(url);
            String path = uri.getPath().toLowerCase(Locale.ROOT);
            // The scheme, host and port must be the release host's (AppHelper.releaseHost: by
            // default https, github.com and none). User info, a query and a fragment are all
            // rejected, and so are paths with a /../ segment.
            URI host = new URI(AppHelper.releaseHost());
            return host.getScheme().equalsIgnoreCase(uri.getScheme()) && host.getHost().equalsIgnoreCase(uri.getHost()) && uri.getUserInfo() == null && uri.getPort() == host.getPort() && uri.getQuery() == null && uri.getFragment() == null && (path.startsWith("/example-owner/studentcc/releases/download/") || path.startsWith("/example-owner/studentcc/releases/latest/download/")) && path.endsWith(suffix) && !path.contains("/../");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Computes the integer bounds of the points, maps that box through matrix when one is given,
     * then rounds to a Rect. For a rotation, mapRect returns the axis-aligned box around the
     * rotated corners, not around the rotated points. An empty list leaves the box inverted, with
     * left at Integer.MAX_VALUE and right at Integer.MIN_VALUE.
     */
    public static Rect getTransformedBoundingRect(List points, Matrix matrix) {
        Iterator it = points.iterator();
        int left = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int top = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        while (it.hasNext()) {
            Point point = (Point) it.next();
            left = Math.min(left, point.x);
            right = Math.max(right, point.x);
            top = Math.min(top, point.y);
            bottom = Math.max(bottom, point.y);
        }
        RectF rectF = new RectF(left, top, right, bottom);
        if (matrix != null) {
            matrix.mapRect(rectF);
        }
        Rect rect = new Rect();
        rectF.round(rect);
        return rect;
    }

    /**
     * Same bounds as above without a transform. An empty list gives an inverted Rect, with left
     * greater than right.
     */
    public static Rect getBoundingRect(List points) {
        Iterator it = points.iterator();
        int left = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int top = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        while (it.hasNext()) {
            Point point = (Point) it.next();
            left = Math.min(left, point.x);
            right = Math.max(right, point.x);
            top = Math.min(top, point.y);
            bottom = Math.max(bottom, point.y);
        }
        return new Rect(left, top, right, bottom);
    }

    /**
     * Builds the message for an out-of-range position. A negative index is reported before
     * anything else, and a negative size throws IllegalArgumentException instead of returning.
     */
    public static String getIndexErrorMessage(int index, int size, String description) {
        if (index >= 0) {
            if (size >= 0) {
                return lenientFormat("%s (%s) must not be greater than size (%s)", description, Integer.valueOf(index), Integer.valueOf(size));
            }
            StringBuilder sb = new StringBuilder(26);
            sb.append("negative size: ");
            sb.append(size);
            throw new IllegalArgumentException(sb.toString());
        }
        return lenientFormat("%s (%s) must not be negative", description, Integer.valueOf(index));
    }

    /**
     * A null list gives an empty map. When ids repeat, the last course wins.
     */
    public static HashMap indexCoursesById(List courses) {
        HashMap hashMap = new HashMap<>();
        if (courses != null) {
            for (Course course : (List<Course>) courses) {
                hashMap.put(course.id, course);
            }
        }
        return hashMap;
    }

    /**
     * The message is formatted only on failure, so a passing check never builds the string.
     */
    public static void checkArgumentInt(int value, String message, boolean valid) {
        if (!valid) {
            throw new IllegalArgumentException(lenientFormat(message, Integer.valueOf(value)));
        }
    }

    public static void checkArgumentLong(long value, boolean valid, String message) {
        if (!valid) {
            throw new IllegalArgumentException(lenientFormat(message, Long.valueOf(value)));
        }
    }

    public static void checkArgumentObject(Object value, String message, boolean valid) {
        if (!valid) {
            throw new IllegalArgumentException(lenientFormat(message, value));
        }
    }

    public static void checkArgumentMessage(String message, boolean valid) {
        if (!valid) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkArgument(boolean valid) {
        if (!valid) {
            throw new IllegalArgumentException();
        }
    }

    public static void requireTrue(boolean valid) {
        if (!valid) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Unlike checkPositionIndex, index == size is rejected here. The message is chosen first so
     * that a negative size throws IllegalArgumentException instead.
     */
    public static void checkElementIndex(int index, int size) {
        if (index < 0 || index >= size) {
            String message;
            if (index < 0) {
                message = lenientFormat("%s (%s) must not be negative", "index", Integer.valueOf(index));
            } else if (size < 0) {
                throw new IllegalArgumentException(new StringBuilder(26).append("negative size: ").append(size).toString());
            } else {
                message = lenientFormat("%s (%s) must be less than size (%s)", "index", Integer.valueOf(index), Integer.valueOf(size));
            }
            throw new IndexOutOfBoundsException(message);
        }
    }

    /**
     * Only the first count elements are checked, so count must not exceed elements.length.
     */
    public static void checkElementsNotNull(int count, Object[] elements) {
        for (int i = 0; i < count; i++) {
            if (elements[i] == null) {
                throw new NullPointerException(new StringBuilder(20).append("at index ").append(i).toString());
            }
        }
    }

    public static void checkNonNegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(new StringBuilder(name.length() + 40).append(name).append(" cannot be negative but was: ").append(value).toString());
        }
    }

    public static void checkNotNull(Object reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
    }

    public static void checkPositionIndex(int index, int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(getIndexErrorMessage(index, size, "index"));
        }
    }

    /**
     * Reports the first violated rule: a bad start, then a bad end, then end < start. For example,
     * (3, 2, 5) gives "end index (2) must not be less than start index (3)".
     */
    public static void checkPositionIndexes(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException(start >= 0 && start <= size ? end >= 0 && end <= size ? lenientFormat("end index (%s) must not be less than start index (%s)", Integer.valueOf(end), Integer.valueOf(start)) : getIndexErrorMessage(end, size, "end index") : getIndexErrorMessage(start, size, "start index"));
        }
    }

    public static void checkStateObject(Object value, String message, boolean valid) {
        if (!valid) {
            throw new IllegalStateException(lenientFormat(message, value));
        }
    }

    public static void checkState(String message, boolean valid) {
        if (!valid) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    /**
     * Null becomes "", outer whitespace is trimmed, inner runs collapse to one space, and the
     * result is uppercased with the root locale: " cse  1001 " gives "CSE 1001".
     */
    public static String normalizeText(String text) {
        return text == null ? "" : text.trim().replaceAll("\\s+", " ").toUpperCase(Locale.ROOT);
    }

    /**
     * LAB is checked first, so "Lab Project" is classed as lab. A null or unmatched type is
     * classed as theory.
     */
    public static String classifyCourseType(String type) {
        return normalizeText(type).contains("LAB") ? "lab" : normalizeText(type).contains("PROJECT") ? "project" : "theory";
    }

    // Poly1305 with 26-bit limbs: r is clamped from the first key half, s is the second key half.
    public static byte[] computePoly1305Tag(byte[] key, byte[] message) {
        // Only a 32-byte key is accepted: bytes 0 to 15 give r and bytes 16 to 31 give s.
        if (key.length == 32) {
            // Each limb is read at a byte offset shifted down to a 26-bit boundary. The masks
            // clear the bits that Poly1305 requires cleared in r.
            long r0 = 67108863 & readUnsignedInt(0, key);
            long r1 = (readUnsignedInt(3, key) >> 2) & 67108611;
            long r2 = (readUnsignedInt(6, key) >> 4) & 67092735;
            long r3 = (readUnsignedInt(9, key) >> 6) & 66076671;
            long r4 = (readUnsignedInt(12, key) >> 8) & 1048575;
            // Because 2^130 is 5 more than the prime p = 2^130 - 5, products that reach past limb
            // 4 fold back multiplied by 5. These premultiplied values save that step in each
            // block.
            long s1 = r1 * 5;
            long s2 = r2 * 5;
            long s3 = r3 * 5;
            long s4 = r4 * 5;
            // The 17th byte holds the 2^128 pad bit of a full block. A short final block instead
            // puts the 1 right after its data and zeroes the rest.
            byte[] block = new byte[17];
            long h0 = 0;
            long h1 = 0;
            long h2 = 0;
            long h3 = 0;
            long h4 = 0;
            int i = 0;
            while (i < message.length) {
                int min = Math.min(16, message.length - i);
                System.arraycopy(message, i, block, 0, min);
                block[min] = 1;
                if (min != 16) {
                    Arrays.fill(block, min + 1, 17, (byte) 0);
                }
                long t0 = h0 + (readUnsignedInt(0, block) & 67108863);
                long t1 = h1 + ((readUnsignedInt(3, block) >> 2) & 67108863);
                long t2 = h2 + ((readUnsignedInt(6, block) >> 4) & 67108863);
                long t3 = h3 + ((readUnsignedInt(9, block) >> 6) & 67108863);
                // block[16] << 24 places the 2^128 bit at the top of limb 4, since 4 × 26 + 24 =
                // 128.
                long t4 = h4 + (((readUnsignedInt(12, block) >> 8) & 67108863) | (block[16] << 24));
                // Schoolbook multiply of h + block by r modulo p, with each d carrying its
                // overflow above 26 bits into the next.
                long d0 = t4 * s1 + (t3 * s2 + (t2 * s3 + (t1 * s4 + t0 * r0)));
                long d1 = t4 * s2 + (t3 * s3 + (t2 * s4 + (t1 * r0 + t0 * r1))) + (d0 >> 26);
                long d2 = t4 * s3 + (t3 * s4 + (t2 * r0 + (t1 * r1 + t0 * r2))) + (d1 >> 26);
                long d3 = t4 * s4 + (t3 * r0 + (t2 * r1 + (t1 * r2 + t0 * r3))) + (d2 >> 26);
                long d4 = t4 * r0 + (t3 * r1 + (t2 * r2 + (t1 * r3 + t0 * r4))) + (d3 >> 26);
                h4 = d4 & 67108863;
                // The carry out of limb 4 re-enters at limb 0 times 5, keeping the accumulator
                // reduced.
                long carry = (d4 >> 26) * 5 + (d0 & 67108863);
                h1 = (d1 & 67108863) + (carry >> 26);
                i += 16;
                h2 = d2 & 67108863;
                h3 = d3 & 67108863;
                h0 = carry & 67108863;
            }
            // Full carry propagation, so every limb fits in 26 bits before the final comparison
            // with p.
            long c2 = h2 + (h1 >> 26);
            long g2 = c2 & 67108863;
            long c3 = h3 + (c2 >> 26);
            long g3 = c3 & 67108863;
            long c4 = h4 + (c3 >> 26);
            long g4 = c4 & 67108863;
            long c0 = (c4 >> 26) * 5 + h0;
            long g0 = c0 & 67108863;
            long g1 = (h1 & 67108863) + (c0 >> 26);
            // h - p, used when h >= p
            long p0 = g0 + 5;
            long p1 = g1 + (p0 >> 26);
            long p2 = g2 + (p1 >> 26);
            long p3 = g3 + (p2 >> 26);
            long p4 = g4 + (p3 >> 26) - 67108864L;
            // keepH is all ones when h + 5 - 2^130 is negative, that is when h < p, and all zeros
            // otherwise. The masks select h or h - p without a branch.
            long keepH = p4 >> 63;
            long keepP = ~keepH;
            long f1 = (g1 & keepH) | (p1 & 67108863 & keepP);
            long f2 = (g2 & keepH) | (p2 & 67108863 & keepP);
            long f3 = (g3 & keepH) | (p3 & 67108863 & keepP);
            // The five limbs are repacked into four 32-bit words and added to s with carries. The
            // final & drops the carry above 2^128, as the tag is taken mod 2^128.
            long w0 = readUnsignedInt(16, key) + (((g0 & keepH) | (p0 & 67108863 & keepP) | (f1 << 26)) & 0xffffffffL);
            long w1 = readUnsignedInt(20, key) + (((f1 >> 6) | (f2 << 20)) & 0xffffffffL) + (w0 >> 32);
            long w2 = readUnsignedInt(24, key) + (((f2 >> 12) | (f3 << 14)) & 0xffffffffL) + (w1 >> 32);
            long w3 = (readUnsignedInt(28, key) + (((((p4 & keepP) | (g4 & keepH)) << 8) | (f3 >> 18)) & 0xffffffffL) + (w2 >> 32)) & 0xffffffffL;
            byte[] tag = new byte[16];
            writeUnsignedIntLE(tag, w0 & 0xffffffffL, 0);
            writeUnsignedIntLE(tag, w1 & 0xffffffffL, 4);
            writeUnsignedIntLE(tag, w2 & 0xffffffffL, 8);
            writeUnsignedIntLE(tag, w3, 12);
            return tag;
        }
        throw new IllegalArgumentException("The key length in bytes must be 32.");
    }

    /**
     * Clamps value into [min, 2^30 - 1]. For example, (5, 10) gives 10. A min above that upper
     * limit is rejected.
     */
    public static int clampCapacity(int value, int min) {
        if (min <= 1073741823) {
            return Math.min(Math.max(value, min), 1073741823);
        }
        throw new IllegalArgumentException(lenientFormat("min (%s) must be less than or equal to max (%s)", Integer.valueOf(min), Integer.valueOf(1073741823)));
    }

    /**
     * Requires a power of two from 2 to 2^30. For example, 256 gives a byte[], 1024 a short[] and
     * 131072 an int[], with the narrowest type chosen for the size.
     */
    public static Object createHashTable(int size) {
        if (size >= 2 && size <= 1073741824 && Integer.highestOneBit(size) == size) {
            return size <= 256 ? new byte[size] : size <= 65536 ? new short[size] : new int[size];
        }
        StringBuilder sb = new StringBuilder(52);
        sb.append("must be power of 2 between 2^1 and 2^30: ");
        sb.append(size);
        throw new IllegalArgumentException(sb.toString());
    }

    /**
     * Doubles a 16-byte big-endian block in GF(2^128): a one-bit left shift across the bytes, then
     * XOR of 0x87 into the last byte when the top bit of byte 0 was set.
     */
    public static byte[] doubleBlock(byte[] value) {
        if (value.length == 16) {
            byte[] result = new byte[16];
            for (int i = 0; i < 16; i++) {
                result[i] = (byte) ((value[i] << 1) & 254);
                if (i < 15) {
                    result[i] = (byte) (((byte) ((value[i + 1] >> 7) & 1)) | result[i]);
                }
            }
            // value[0] >> 7 is -1 or 0 after sign extension, so the & 135 yields 135 or 0 without
            // a branch.
            result[15] = (byte) (result[15] ^ ((value[0] >> 7) & 135));
            return result;
        }
        throw new IllegalArgumentException("value must be a block.");
    }

    /**
     * Only two non-empty values that still differ after normalization count as different; a blank
     * on either side is treated as no conflict.
     */
    public static boolean isDifferentNonEmpty(String first, String second) {
        return (normalizeText(first).isEmpty() || normalizeText(second).isEmpty() || normalizeText(first).equals(normalizeText(second))) ? false : true;
    }

    public static boolean equalsOrNull(Object first, Object second) {
        return first == second || (first != null && first.equals(second));
    }

    /**
     * Orders NaN above every number and equal to itself. For example, (1.0, NaN) gives -1 and
     * (NaN, 1.0) gives 1. 0.0 and -0.0 compare as 0 because they are ==.
     */
    public static int compareDoubles(double first, double second) {
        if (first < second) {
            return -1;
        }
        if (first > second) {
            return 1;
        }
        if (first == second) {
            return 0;
        }
        if (Double.isNaN(second)) {
            return Double.isNaN(first) ? 0 : -1;
        }
        return 1;
    }

    /**
     * Rejects drafts and prereleases. It then picks the asset named StudentCC.apk, compared
     * case-insensitively, if present, and otherwise requires exactly one other qualifying .apk:
     * two unnamed APKs throw. Fields are merged into a copy of existingMetadata, so the argument
     * is not modified.
     */
    public static JSONObject buildReleaseMetadata(JSONObject release, JSONObject existingMetadata) throws JSONException {
        if (release.optBoolean("draft") || release.optBoolean("prerelease")) {
            throw new JSONException("Only published stable releases can update the app");
        }
        JSONObject apkAsset = null;
        int apkCount = 0;
        boolean namedApkFound = false;
        JSONArray assets = release.optJSONArray("assets");
        if (assets != null) {
            JSONObject lastApk = null;
            int index = 0;
            int count = 0;
            while (true) {
                if (index >= assets.length()) {
                    apkAsset = lastApk;
                    apkCount = count;
                    break;
                }
                JSONObject asset = assets.optJSONObject(index);
                // An asset qualifies only when both its name ends in .apk and its download URL
                // passes isGithubReleaseUrl.
                if (asset != null && asset.optString("name").toLowerCase(Locale.ROOT).endsWith(".apk") && isGithubReleaseUrl(asset.optString("browser_download_url"), ".apk")) {
                    if ("StudentCC.apk".equalsIgnoreCase(asset.optString("name"))) {
                        apkAsset = asset;
                        namedApkFound = true;
                        break;
                    }
                    count++;
                    lastApk = asset;
                }
                index++;
            }
        }
        if (!namedApkFound && apkCount != 1) {
            throw new JSONException("Release needs an unambiguous StudentCC APK");
        }
        String tagName = release.optString("tag_name").trim();
        if (tagName.isEmpty()) {
            throw new JSONException("Release tag is missing");
        }
        // Copying through toString keeps the caller's existing JSON object unchanged.
        JSONObject metadata = existingMetadata == null ? new JSONObject() : new JSONObject(existingMetadata.toString());
        // Existing metadata for another tag is rejected, not overwritten.
        if (metadata.has("tagName") && !tagName.equals(metadata.optString("tagName"))) {
            throw new JSONException("Release metadata belongs to a different tag");
        }
        metadata.put("tagName", tagName);
        // A versionName already present is kept; otherwise the tag without a leading v or V is
        // used.
        metadata.put("versionName", metadata.optString("versionName", tagName.replaceFirst("^[vV]", "")));
        metadata.put("downloadUrl", apkAsset.getString("browser_download_url"));
        // Rewrites any stored minimumSupportedVersionCode into the 0 to Integer.MAX_VALUE range
        // that isUpdateNewer expects.
        metadata.put("minimumSupportedVersionCode", getMinimumSupportedVersionCode(metadata));
        String body = release.optString("body").trim();
        if (!body.isEmpty()) {
            metadata.put("releaseNotes", body);
        } else if (!metadata.has("releaseNotes")) {
            metadata.put("releaseNotes", "StudentCC " + tagName);
        }
        String digest = apkAsset.optString("digest");
        // Only a sha256: prefix followed by 64 hex digits is kept, stored without its 7-character
        // prefix. Other digests are ignored.
        if (digest.matches("sha256:[a-fA-F0-9]{64}")) {
            metadata.put("sha256", digest.substring(7));
        }
        return metadata;
    }
}
