/*
 * Provides static level methods that send each message to logcat and, when enabled, append it to a
 * dated file under the app's external files "log" directory. Each call goes through log, which
 * builds a "[Class # method](line)" tag from the call stack for each output. The static block
 * turns file output off and logcat on, and no method in this class changes them. File output also
 * needs init to have created the instance first.
 */
package net.galnorio.janetter.android.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {
    private final static String TAG = "f";
    private static boolean fileEnabled;
    private static boolean logcatEnabled;
    /**
     * Applied only in writeToFile; logcat receives every level.
     */
    private static final LogLevel minLevel;
    private static FileLogger instance;
    private File logFile;

    static {
        fileEnabled = false;
        logcatEnabled = true;
        minLevel = LogLevel.INFO;
    }

    /**
     * priority orders the levels for the minimum-level check; label is the text written into file
     * lines.
     */
    enum LogLevel {
        VERBOSE(1, "VERBOSE"),
        DEBUG(2, "DEBUG"),
        INFO(3, "INFO"),
        WARN(4, "WARN"),
        ERROR(5, "ERROR");

        private int priority;
        private String label;

        private LogLevel(int priority, String label) {
            this.priority = priority;
            this.label = label;
        }
    }

    private FileLogger(File logFile) {
        this.logFile = logFile;
    }

    /**
     * Fixes the file name at init time as AppLog-yyyyMMdd.log, so a process running past midnight
     * keeps writing the earlier day's file. Any exception is sent to logcat and leaves instance
     * unchanged.
     */
    public static void init(Context context) {
        try {
            File parentDir = new File(context.getExternalFilesDir(null), "log");
            if (!parentDir.exists()) {
                parentDir.mkdir();
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String filename = "AppLog-" + sdf.format(new Date()) + ".log";
            instance = new FileLogger(new File(parentDir, filename));

        } catch (Exception e) {
            Log.e(TAG, "fail to configure file logger. ", e);
        }
    }

    public static void debug(String msg) {
        log(LogLevel.DEBUG, msg);
    }

    public static void error(String msg) {
        log(LogLevel.ERROR, msg);
    }

    private static String getCallerTag() {
        // Index 5 relies on a fixed chain of frames: the frames the runtime adds for
        // getStackTrace, then getCallerTag, then log, then a public level method. Calling log or
        // getCallerTag from any other depth tags the wrong frame.
        final StackTraceElement element = Thread.currentThread().getStackTrace()[5];

        String className = element.getClassName();
        int index = className.lastIndexOf(".");
        className = className.substring(index + 1);

        return String.format("[%s # %s](%d)", className, element.getMethodName(), element.getLineNumber());
    }

    public static void info(String msg) {
        log(LogLevel.INFO, msg);
    }

    public static void infoFormat(String format, Object... args) {
        log(LogLevel.INFO, String.format(format, args));
    }

    /**
     * Computes the caller tag separately for each output; both calls sit at the same depth, so
     * they name the same frame.
     */
    private static void log(LogLevel level, String msg) {

        if (logcatEnabled) {
            writeLogcat(level, getCallerTag(), msg, null);
        }

        if (fileEnabled) {
            // Needs init to have set instance.
            instance.writeToFile(level, getCallerTag(), msg);
        }

    }

    /**
     * Appends a tab-separated line to the log file.
     */
    private void writeToFile(LogLevel logLevel, String content, String msg) {
        // null check
        if (instance == null || logFile == null) {
            // do not anything
            return;
        }

        // min logLevel check
        if (logLevel.priority < minLevel.priority) {
            return;
        }

        // Writes a tab-separated line: timestamp to the millisecond, bracketed level, caller tag,
        // message.
        String line =
                String.format("%s\t[%s]\t%s\t%s", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()), logLevel.label,
                        content, msg);

        BufferedWriter bf = null;
        try {
            // FileWriter's true flag appends; the file is opened and closed again for every line.
            bf = new BufferedWriter(new FileWriter(logFile, true));
            bf.append(line);
            bf.newLine();
        } catch (Exception ex) {
            Log.e(TAG, "save error! " + content + " " + msg);
            Log.e(TAG, "save error ex " + ex.getMessage());
        } finally {
            if (bf != null) {
                try {
                    bf.flush();
                    bf.close();
                } catch (IOException e) {
                }
            }
        }

    }


    /**
     * Maps each level to the matching android.util.Log method, passing the throwable when one is
     * given. Exceptions from logging are swallowed so a log call never breaks the caller.
     */
    private static void writeLogcat(LogLevel level, String tag, String msg, Throwable e) {
        if (!logcatEnabled) {
            return;
        }

        try {
            switch (level) {
                case VERBOSE:
                    if (e == null) {
                        Log.v(tag, msg);
                    } else {
                        Log.v(tag, msg, e);
                    }
                    break;
                case DEBUG:
                    if (e == null) {
                        Log.d(tag, msg);
                    } else {
                        Log.d(tag, msg, e);
                    }
                    break;
                case INFO:
                    if (e == null) {
                        Log.i(tag, msg);
                    } else {
                        Log.i(tag, msg, e);
                    }
                    break;
                case WARN:
                    if (e == null) {
                        Log.w(tag, msg);
                    } else {
                        Log.w(tag, msg, e);
                    }
                    break;
                case ERROR:
                    if (e == null) {
                        Log.e(tag, msg);
                    } else {
                        Log.e(tag, msg, e);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception logEx) {
        }
    }

    public static void verboseStart() {
        // Logs "start" under the caller's tag, marking entry into the calling method.
        log(LogLevel.VERBOSE, "start");
    }

    public static void verbose(String msg) {
        log(LogLevel.VERBOSE, msg);
    }

    public static void verboseFormat(String format, Object... args) {
        log(LogLevel.VERBOSE, String.format(format, args));
    }

    public static void warn(String msg) {
        log(LogLevel.WARN, msg);
    }
}
