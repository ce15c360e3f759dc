/*
 * Captures the generic List of SemesterSummary type for Gson deserialization.
 */
package app.core;

import com.google.gson.reflect.TypeToken;

import com.mitavan.studentcc.models.SemesterSummary;

import java.util.List;

public final class SemesterSummaryListType extends TypeToken<List<SemesterSummary>> {
}
