package app.core;

import app.typetoken.TypeToken;

import com.mitavan.studentcc.models.SemesterSummary;

import java.util.List;

public final class SemesterSummaryListType extends TypeToken<List<SemesterSummary>> {
}
