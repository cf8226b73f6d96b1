package unnamed;

/**
 * The same reporter under the name DropOffFragment uses.
 */
public class Analytics extends AnalyticsReporter {
}
