/*
 * Implements the ApiMarker interface without adding any state or behavior.
 */
package unnamed;

public class EmptyImpl implements ApiMarker {
}
