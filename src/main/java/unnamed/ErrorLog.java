/*
 * Prints every error report and forwards it to the system layer as an error action, up to a
 * limited rate. errorCount and windowStart are static and shared by all callers. All three logging
 * methods build a report with type byte 1 and differ only in whether a cause and a place are
 * given.
 */
package unnamed;

public abstract class ErrorLog
{
  public static boolean enabled = false;
  private static int errorCount = 0;
  private static long windowStart = System.currentTimeMillis();

  // prints the report and forwards at most 5 reports, one slot freed per elapsed hour
  private static void throttledReport(DebugReport report) {
    report.printReport();
    long currentTime;
    long elapsed = (currentTime = System.currentTimeMillis()) - windowStart;
    // Each full hour past windowStart frees one slot; for example, count 5 after 2.5 hours drops
    // to 3, and this report makes it 4.
    while (errorCount > 0 && elapsed > 3600000L) {
      errorCount--;
      elapsed -= 3600000L;
      windowStart = currentTime;
    }
    if (errorCount < 5) {
      errorCount++;
      Action.systemLayer.handle(new Action(Opcodes.SYSTEM, Opcodes.ERROR_REPORT, report));
    }
  }

  public static void logError(Object cObj, String cPlace) {
    throttledReport(new DebugReport((byte) 1, cObj, null, cPlace));
  }

  public static void logErrorWithCause(Object cObj, Exception cCause, String cPlace) {
    throttledReport(new DebugReport((byte) 1, cObj, cCause, cPlace));
  }

  public static void logException(Object cObj, Exception cCause) {
    throttledReport(new DebugReport((byte) 1, cObj, cCause, null));
  }

  /**
   * Formats the object's class and toString text for a report; null gives "[null]".
   */
  public static String describe(Object cObj) {
    if (cObj == null) {
      return "[null]";
    }
    return new StringBuffer().append("[cObj.getClass()=\"")
      .append(cObj.getClass()).append("\",cObj.toString()=\"")
      .append(cObj.toString()).append("\"]").toString();
  }
}
