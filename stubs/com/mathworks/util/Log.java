// Stands in for the host's log.
package com.mathworks.util;

public class Log {
    public static void logException(Exception exception) {
        exception.printStackTrace();
    }
}
