/*
 * Receives log messages tagged with a type string.
 */
package unnamed;

public interface Logger {
	void log(String type, String message);
}
