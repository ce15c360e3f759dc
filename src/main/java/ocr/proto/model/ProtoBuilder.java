/*
 * Provides a single builder type shared by most messages in this package. Each constructor passes
 * one message's default instance to the zbue superclass constructor. Overloads are told apart by
 * parameter types, and for three of them also by an int selector; the argument values are
 * otherwise never read. Message classes call these constructors from their zbb builder case,
 * usually with a typed null.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbue;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;
import fc.ErrorLogger;

// Shared builder; the constructor parameters only select which message it builds.
public final class ProtoBuilder extends zbue implements zbvy {
    /**
     * A selector of 5 gives SyncTaskType, 6 gives SyncResult, and any other value falls back to
     * OptionsProto. The second int is never used.
     */
    public ProtoBuilder(int i, int ignored) {
        super(i == 5 ? SyncTaskType.getDefaultInstance() : (i == 6 ? SyncResult.getDefaultInstance() : OptionsProto.getDefaultInstance()));
    }

    /**
     * A selector of 18 picks ValueHolderProto, 19 TimingProto and 20 ItemListOwnerProto. Anything
     * else, for example the 17 used by EntryListProto, ends in the final branch and yields
     * EntryListProto.
     */
    public ProtoBuilder(int i, Object marker) {
        super(i == 18 ? ValueHolderProto.getDefaultInstance() : (i == 19 ? TimingProto.getDefaultInstance() : (i == 20 ? ItemListOwnerProto.getDefaultInstance() : EntryListProto.getDefaultInstance())));
    }

    /**
     * A selector of 27 picks ResultProto; every other value gives ResultSummaryProto. The
     * ErrorLogger argument only serves to tell this overload apart from the others.
     */
    public ProtoBuilder(int i, ErrorLogger errorLogger) {
        super(i == 27 ? ResultProto.getDefaultInstance() : ResultSummaryProto.getDefaultInstance());
    }

    public ProtoBuilder(ErrorLogger errorLogger) {
        super(RecognitionOptionsProto.getDefaultInstance());
    }

    /**
     * The int is ignored, so every call of this overload builds ConfidenceProto regardless of the
     * number passed.
     */
    public ProtoBuilder(int i) {
        super(ConfidenceProto.getDefaultInstance());
    }

    /**
     * Callers must cast null to Object to reach this LabelProto overload. An untyped null would be
     * ambiguous among the many reference-typed constructors and fail to compile.
     */
    public ProtoBuilder(Object marker) {
        super(LabelProto.getDefaultInstance());
    }

    public ProtoBuilder(RequestKey requestKey) {
        super(RequestProto.getDefaultInstance());
    }

    public ProtoBuilder(ResponseKey responseKey) {
        super(ResponseProto.getDefaultInstance());
    }

    public ProtoBuilder(ConfigKey configKey) {
        super(ConfigProto.getDefaultInstance());
    }

    public ProtoBuilder(CourseLinker courseLinker) {
        super(StatusProto.getDefaultInstance());
    }

    public ProtoBuilder(AttendanceDao2 attendanceDao2) {
        super(ModelInfoProto.getDefaultInstance());
    }

    public ProtoBuilder(TextDetectorOptionsKey textDetectorOptionsKey) {
        super(TextDetectorOptions.getDefaultInstance());
    }

    public ProtoBuilder(AttendanceFragment2 attendanceFragment2) {
        super(ImageSettings.getDefaultInstance());
    }

    public ProtoBuilder(ScriptCodeKey scriptCodeKey) {
        super(ScriptCodeProto.getDefaultInstance());
    }

    public ProtoBuilder(HttpClientKey httpClientKey) {
        super(HttpClient.getDefaultInstance());
    }

    public ProtoBuilder(ModelListKey modelListKey) {
        super(ModelList.getDefaultInstance());
    }

    public ProtoBuilder(CalendarEventsFlowFactory calendarEventsFlowFactory) {
        super(AttendanceParser.getDefaultInstance());
    }

    public ProtoBuilder(EventKey eventKey) {
        super(EventProto.getDefaultInstance());
    }

    public ProtoBuilder(MetricsKey metricsKey) {
        super(MetricsProto.getDefaultInstance());
    }

    public ProtoBuilder(FlagKey flagKey) {
        super(FlagProto.getDefaultInstance());
    }

    public ProtoBuilder(AttendanceFragment attendanceFragment) {
        super(SessionProto.getDefaultInstance());
    }

    public ProtoBuilder(DeviceInfoKey deviceInfoKey) {
        super(DeviceInfoProto.getDefaultInstance());
    }

    public ProtoBuilder(CalendarFragment calendarFragment) {
        super(ImageHintProto.getDefaultInstance());
    }

    /**
     * Here the parameter type is the same message class whose default instance is used; this also
     * applies to the PipelineOptions overload below.
     */
    public ProtoBuilder(ScoreOptions scoreOptions) {
        super(ScoreOptions.getDefaultInstance());
    }

    public ProtoBuilder(PipelineOptions pipelineOptions) {
        super(PipelineOptions.getDefaultInstance());
    }

    /**
     * The no-argument form is the only one that yields ContainerProto.
     */
    public ProtoBuilder() {
        super(ContainerProto.getDefaultInstance());
    }
}
