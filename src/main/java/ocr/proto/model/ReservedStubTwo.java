/*
 * Declares an empty final class with no fields or methods beyond the implicit constructor.
 */
package ocr.proto.model;

public final class ReservedStubTwo {
}
