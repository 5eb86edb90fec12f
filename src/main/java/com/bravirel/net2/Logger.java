/*
 * Provides leveled logging in which each level is one bit of an int mask, with one logger cached
 * per class name and configured from system properties. The static block reads the root level and
 * output stream from properties, builds the root logger and, if a flag property is set, starts
 * asynchronous mode. Every public logging call ends in writeEntry, which filters by the mask,
 * formats a line with date, level label and thread name, and then prints it or queues it. In
 * asynchronous mode a worker thread runs the root logger's run method and prints the queued lines
 * to the root logger's stream.
 */
package com.bravirel.net2;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Hashtable;

public class Logger implements Runnable {
    // These are the values which can be used to set the levels.
    // Levels can be OR-ed together
    public static final int NONE = 0x0000;
    /**
     * ALL covers the low ten bits (0x03FF); writeEntry treats a requested level exactly equal to
     * ALL as forced output that ignores the logger's mask.
     */
    public static final int ALL = 0x03FF;
    /**
     * Each named level is a single bit, so a levelCode of ERROR|WARNING = 0x0003 enables just
     * those two; the unnamed bits 0x0008 to 0x0020, 0x0100 and 0x0200 can carry custom levels
     * added with registerLevelName.
     */
    public static final int ERROR = 0x0001;
    public static final int WARNING = 0x0002;
    public static final int INFO = 0x0004;
    public static final int DEBUG = 0x0040;
    public static final int TRACE = 0x0080;

    /**
     * Appended to a class name to form the per-class property key that streamFor reads.
     */
    public static final String LOGGER_NAME_SUFIX =
            decodeXor(stringToXorChars(""));

    /**
     * Appended to a class name to form the per-class property key that levelFor reads.
     */
    public static final String LOGGER_LEVEL_SUFIX =
            decodeXor(stringToXorChars(""));

    private static final String LOGGER_ASYNC_FLAG =
            decodeXor(stringToXorChars(""));

    private static final String LOGGER_ROOT_LEVEL_PROP =
            decodeXor(stringToXorChars(""));

    private static final String LOGGER_ROOT_OUT_PROP =
            decodeXor(stringToXorChars(""));

    /**
     * Text table read by fixed index throughout the class for level labels, separators, the date
     * pattern and console messages; each entry is built at class load through the two char helpers
     * at the end of the class.
     */
    private static final String[] STRINGZ = new String[]{
            decodeXor(stringToXorChars("")),
            decodeXor(stringToXorChars("")),
            decodeXor(stringToXorChars("")),
            decodeXor(stringToXorChars("")),
            decodeXor(stringToXorChars("")),
            decodeXor(stringToXorChars("")),
            decodeXor(stringToXorChars("")),
            decodeXor(stringToXorChars("")),
            decodeXor(stringToXorChars("")),
            decodeXor(stringToXorChars("")),
            decodeXor(stringToXorChars("")),
            decodeXor(stringToXorChars("")),
            decodeXor(stringToXorChars("")),
            decodeXor(stringToXorChars("")),
            decodeXor(stringToXorChars("")),
            decodeXor(stringToXorChars("")),
            decodeXor(stringToXorChars("")),
            decodeXor(stringToXorChars("")),
            decodeXor(stringToXorChars("")),
            decodeXor(stringToXorChars("")),
            decodeXor(stringToXorChars("")),
            decodeXor(stringToXorChars("")),
            decodeXor(stringToXorChars("")),
    };
    /**
     * Overwritten by the static block with the parsed root level property, or NONE if parsing
     * fails.
     */
    private static int ROOT_LEVEL = 0;
    private static String ROOT_LEVEL_VALUE = ROOT_LEVEL + "";
    private static String ROOT_STREAM_VALUE;
    private static PrintStream ROOT_OUTPUT_STREAM;
    /**
     * Created in the static block; it also serves as the Runnable of the asynchronous worker, so
     * queued lines end up on its stream.
     */
    private static Logger root = null;

    /**
     * Read by writeEntry to choose between queueing and direct printing, and by run to decide when
     * to stop draining.
     */
    private static boolean logAsynchronously = false;

    // this is the queue of strings which is used to asynchronously discharge
    // the log entries to the writer of the root logger
    private static MessageQueue dischargableQueue = null;

    public static boolean debugFlag;

    // Instances referenced here can be retrieved by class name.
    private static Hashtable loggers;

    // Only if you manually add additional logging levels
    private Hashtable customLevelNames = null;
    // destination
    private volatile PrintStream outputStream = ROOT_OUTPUT_STREAM;

    // Logging level. Only zeros from the levelCode will cause filtering out
    // the corresponding logging levels.
    private volatile int levelCode = ROOT_LEVEL;
    // formatter for dates
    private DateFormatter df;
    // the name it is known by: the name of its class, unless set
    private String name = "";

    /**
     * Uses the root stream and root level as they were fixed at class load.
     */
    public Logger() {
        this(ROOT_OUTPUT_STREAM, ROOT_LEVEL);
    }

    public Logger(int levelCode) {
        this(ROOT_OUTPUT_STREAM, levelCode);
    }

    /**
     * Each logger gets its own custom level table and its own date formatter built from the
     * pattern in STRINGZ[22].
     */
    public Logger(PrintStream os, int levelCode) {
        outputStream = os;
        this.levelCode = levelCode;
        customLevelNames = new Hashtable();
        df = new DateFormatter(STRINGZ[22]);
    }

    /**
     * The worker loop continues while asynchronous mode is on or entries remain, so lines queued
     * before stopAsync are still printed; it then prints one closing line with date and thread
     * name, and any interruption or other exception is reported on System.err instead.
     */
    public void run() {
        // startAsync sets the flag before starting this thread, so this startup line is itself
        // queued and printed by the loop below.
        root.log(STRINGZ[19]);
        try {
            // keeps draining the queue until asynchronous logging is stopped
            // and no entries are left
            while (logAsynchronously || !dischargableQueue.isEmpty()) {
                synchronized (dischargableQueue) {
                    // blocks here until a new message arrives or logging stops
                    if (logAsynchronously && dischargableQueue.isEmpty()) {
                        dischargableQueue.wait();
                    }
                }
                // Polled outside the lock; a wake-up from stopAsync with nothing queued gives
                // null, and the loop condition is tested again.
                String entry = (String) dischargableQueue.poll();
                if (entry != null) {
                    outputStream.println(entry);
                }
            }
            String msg = df.format(new Date()) + // date
                    STRINGZ[21] +
                    Thread.currentThread().getName() + // thread name
                    STRINGZ[20];
            outputStream.println(msg);
        }
        catch (InterruptedException ex) {
            System.err.println(new Date() + " " +
                    // date
                    Thread.currentThread().getName() +
                    // thread name
                    STRINGZ[18]);
        }
        catch (Exception ex) {
            System.err.println(new Date() + " " +
                    // date
                    Thread.currentThread().getName() +
                    // thread name
                    STRINGZ[17] + ex);
        }
    }

    /**
     * Synchronized so that two concurrent callers cannot start two workers. The flag is set before
     * the thread starts so that run does not exit at once. The worker is not a daemon, so the JVM
     * keeps running until stopAsync lets it finish draining.
     */
    public static synchronized void startAsync() {
        if (logAsynchronously) {
            return;
        }
        dischargableQueue = new MessageQueue(200);
        logAsynchronously = true;
        worker = new Thread(getRoot());
        worker.setDaemon(false);
        worker.setName(STRINGZ[16] + worker.getName());
        worker.start();
    }

    public static void stopAsync() {
        if (!logAsynchronously) {
            // Only reached when asynchronous mode was not running; the notice goes out through the
            // root logger.
            root.log(STRINGZ[15]);
        }
        try {
            // Clearing the flag and notifying under the queue monitor wakes a worker blocked in
            // wait; the worker then drains the queue and ends. Any exception here is ignored.
            synchronized (dischargableQueue) {
                logAsynchronously = false;
                dischargableQueue.notify();
            }
        }
        catch (Exception ex) {}
    }

    // Extracts the configured stream for the given class.
    static PrintStream streamFor(Class classForLog) {
        if (classForLog == null) {
            return ROOT_OUTPUT_STREAM;
        }
        // each class can have its own configured logging stream
        PrintStream ps = ROOT_OUTPUT_STREAM;
        String key = classForLog.getName() +
                LOGGER_NAME_SUFIX;
        try {
            String streamName = System.getProperty(key,
                    System.getProperty(
                            Logger.LOGGER_ROOT_OUT_PROP,
                            ROOT_STREAM_VALUE));
            if (STRINGZ[11].equalsIgnoreCase(streamName)) {
                ps = System.out;
            }
            else if (STRINGZ[12].equalsIgnoreCase(streamName)) {
                ps = System.err;
            }
            else {
                ps = new PrintStream(new FileOutputStream(streamName, true));
            }
        }
        catch (Exception ex) {
            // ps still holds the root stream here, so a bad path falls back to it after the
            // warning.
            Logger.getRoot().warn(STRINGZ[14] + key +
                    STRINGZ[13] + ROOT_STREAM_VALUE);
        }
        return ps;
    }

    // Set a new stream to log to.
    void swapStream(PrintStream newStream) {
        // The old stream is flushed so that buffered lines reach it before the swap; it is not
        // closed.
        if (outputStream != null) {
            outputStream.flush();
        }
        outputStream = newStream;
    }

    // Extracts the configured logging level (numeric value) for the given class.
    public static int levelFor(Class classForLog) {

        // A null class maps to NONE, so a logger built with it would drop every entry except
        // forced ALL entries.
        if (classForLog == null) {
            return NONE;
        }
        int level = ROOT_LEVEL;
        String key = classForLog.getName() + LOGGER_LEVEL_SUFIX;
        try {
            // Same fallback order as streamFor; a non-numeric value goes to the catch, which warns
            // and keeps ROOT_LEVEL.
            level = Integer.parseInt(System.getProperty(key, System.getProperty(LOGGER_ROOT_LEVEL_PROP, ROOT_LEVEL_VALUE)));
        }
        catch (Exception ex) {
            Logger.getRoot().warn(STRINGZ[9] +
                    key +
                    STRINGZ[10] +
                    level);
        }
        return level;
    }

    public int getLevel() {
        return this.levelCode;
    }

    public void setLevel(int lev) {
        this.levelCode = lev;
    }

    public void registerLevelName(int val, String desc) {
        // writeEntry consults this table only in its default branch. For example, after
        // registerLevelName(0x0008, "X") and setLevel(0x0008), a write at 0x0008 masks to 0x0008,
        // matches no named case and takes the label "X", padded to 10.
        customLevelNames.put(new Integer(val), desc);
    }

    /**
     * Sets the level to lev OR-ed with all of its successive halvings,
     * so every lower level is turned on too.
     */
    public void setLevelUpTo(int lev) {
        // Example: lev = DEBUG (0x40) ORs 0x40, 0x20, 0x10, 8, 4, 2 and 1 into 0x7F; lev = 6 ORs
        // 6, 3 and 1 into 7; lev at or below 0 skips the loop and leaves 0.
        int llev = 0;
        for (int i = lev; i >= 1; i /= 2) {
            llev |= i;
        }
        this.levelCode = llev;
    }

    /**
     * Returns the log stream.
     */
    public PrintStream getStream() {
        return outputStream;
    }

    /**
     * Sets the log stream.
     */
    public void setStream(PrintStream newValue) {
        outputStream = newValue;
    }

    public void log(String message) {
        // ALL bypasses the mask, so these entries are printed at any level setting.
        writeEntry(ALL, message);
    }

    /**
     * Logs the string returned by obj.toString().
     */
    public void logObject(Object obj) {
        logWithLevel(Logger.ALL, obj);
    }

    // Converts the object (or a throwable's stack trace) to text and logs it
    private void logWithLevel(int lev,
                              Object obj) {
        String msg;
        // A throwable is logged as its full stack trace text rather than its toString.
        if (obj instanceof Throwable) {
            Throwable t = (Throwable) obj;
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            pw.flush();
            msg = sw.toString();
        }
        else {
            if (obj == null) {
                // A null object is logged as the fixed text STRINGZ[8].
                msg = STRINGZ[8];
            }
            else {
                msg = obj.toString();
            }
        }
        writeEntry(lev, msg);
    }

    private void writeEntry(int lev,
                            String msg) {
        String levN;
        int maskedLev = ALL;
        // With NONE level no entry is possible to be logged
        if (lev <= Logger.NONE) {
            return;
        }
        // With ALL you force the entry to be logged
        if (lev != ALL) {
            // Example: with levelCode 3 (ERROR|WARNING), info gives 3 & 4 = 0 and is dropped,
            // while warn gives 3 & 2 = 2 and is printed with the WARNING label.
            maskedLev = this.levelCode & lev;
            if (maskedLev == Logger.NONE) {
                return;
            }
        }
        // Build the first part - the level name
        switch (maskedLev) {
            case Logger.ERROR:
                levN = STRINGZ[4];
                break;
            case Logger.WARNING:
                levN = STRINGZ[1];
                break;
            case Logger.DEBUG:
                levN = STRINGZ[3];
                break;
            case Logger.INFO:
                levN = STRINGZ[0];
                break;
            case Logger.ALL:
                levN = STRINGZ[6];
                break;
            case Logger.TRACE:
                levN = STRINGZ[5];
                break;
            default:
                // The lookup uses the raw requested level rather than the masked one; if nothing
                // is registered, the label is STRINGZ[7] followed by the number, and only labels
                // from this branch are padded to 10 characters.
                levN = (String) customLevelNames.get(new Integer(lev));
                if (levN == null) {
                    levN = STRINGZ[7]
                            + lev;
                }
                levN = TextUtil.pad(levN, 10);
        }

        // Line layout: date, space, level label, space, thread name, the separator STRINGZ[2],
        // then the message.
        String msgf = df.format(new Date()) + // date
                " " +
                levN + // log level
                " " +
                Thread.currentThread().getName() + // thread name
                STRINGZ[2] +
                // now finally place the message itself
                msg;
        if (logAsynchronously) {
            // the logging operation will be done asynchronously
            synchronized (dischargableQueue) {
                dischargableQueue.put(msgf);
                dischargableQueue.notify();
            }
        }
        else {
            // the logging operation will be done right here synchronously
            // on this thread
            outputStream.println(msgf);
        }
    }

    /**
     * Synchronized so that each class name maps to one cached logger. A null class returns null. A
     * cached logger has its level and stream read again from system properties on each call, so
     * property changes take effect on the next lookup.
     */
    public static synchronized Logger getLogger(Class forClass) {
        if (forClass == null) {
            return null;
        }
        if (loggers == null) {
            loggers = new Hashtable();
        }
        String className = forClass.getName();
        Logger logger = (Logger) loggers.get(className);
        if (logger == null) {
            logger = new Logger(streamFor(forClass), levelFor(forClass));
            logger.name = className;
            loggers.put(className, logger);
        }
        else {
            logger.setLevel(levelFor(forClass));
            logger.swapStream(streamFor(forClass));
        }
        return logger;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static Logger getRoot() {
        return root;
    }

    /**
     * Same effect as setLevel.
     */
    public void setLevelCode(int levelCode) {
        setLevel(levelCode);
    }

    public void trace(Object stringOrObject) {
        logWithLevel(Logger.TRACE, stringOrObject);
    }

    public void debug(Object stringOrObject) {
        logWithLevel(Logger.DEBUG, stringOrObject);
    }

    public void info(Object stringOrObject) {
        logWithLevel(Logger.INFO, stringOrObject);
    }

    public void error(Object stringOrObject) {
        logWithLevel(Logger.ERROR, stringOrObject);
    }

    public void logException(Exception e) {
        // The exception is logged as a stack trace at WARNING, not ERROR.
        logWithLevel(Logger.WARNING, e);
    }

    public void warn(String msg) {
        // Skips logWithLevel, so a null message is concatenated as the text "null" rather than
        // given STRINGZ[8].
        writeEntry(Logger.WARNING, msg);
    }

    public void logError(Object stringOrObject) {
        logWithLevel(Logger.ERROR, stringOrObject);
    }

    // Strings of two or more characters are returned unchanged;
    // a single character is masked with 0x37.
    private static char[] stringToXorChars(final String cypherStr)
    {
        // An empty array is returned as it is, length two or more is returned unchanged, and only
        // a one-character array has its char XORed with 0x37; the do-while loop body runs once.
        char[] cypherChars = cypherStr.toCharArray();
        if (cypherChars.length == 0) {
            return cypherChars;
        }
        int length;
        do {
            length = cypherChars.length;
            if (length >= 2) {
                return cypherChars;
            }
        } while (length == 0);
        cypherChars[0] ^= 0x37;
        return cypherChars;
    }

    // XORs every character with a five-value repeating key and interns the result
    private static String decodeXor(char[] chars)
    {
        // The array is changed in place; each char is XORed with a key chosen by index mod 5 from
        // 77, 54, 58, 88, 55, so index 7 uses 58. The resulting string is interned.
        int l = chars.length;
        if (l == 0) {
            return "";
        }
        int i = 0;
        do {
            int c;
            switch (i % 5)
            {
                case 0:
                    c = 77;
                    break;
                case 1:
                    c = 54;
                    break;
                case 2:
                    c = 58;
                    break;
                case 3:
                    c = 88;
                    break;
                default:
                    c = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ c);
            i++;
        } while (i < l);
        return new String(chars).intern();
    }

    static {

        // Root level: the property value is parsed; on failure two lines go to System.err and the
        // level becomes NONE.
        ROOT_LEVEL_VALUE = ROOT_LEVEL + "";
        // The default stream value is the same text that is matched as standard output below.
        ROOT_STREAM_VALUE = STRINGZ[11];
        try {
            ROOT_LEVEL_VALUE = System.getProperty(LOGGER_ROOT_LEVEL_PROP, ROOT_LEVEL_VALUE);

            ROOT_LEVEL = Integer.parseInt(ROOT_LEVEL_VALUE);
        }
        catch (Exception ex) {
            System.err.println(decodeXor(stringToXorChars("")));
            System.err.println(decodeXor(stringToXorChars("")));
            ROOT_LEVEL = NONE;
        }

        try {
            // Root stream: standard output, standard error or an appended file; if opening fails,
            // it falls back to System.out after two lines are printed on System.err.
            ROOT_STREAM_VALUE = System.getProperty(LOGGER_ROOT_OUT_PROP, ROOT_STREAM_VALUE);

            if (STRINGZ[11].equalsIgnoreCase(ROOT_STREAM_VALUE))
            {
                ROOT_OUTPUT_STREAM = System.out;
            }
            else if (STRINGZ[12].equalsIgnoreCase(ROOT_STREAM_VALUE)) {
                ROOT_OUTPUT_STREAM = System.err;
            }
            else {
                ROOT_OUTPUT_STREAM = new PrintStream(new FileOutputStream(ROOT_STREAM_VALUE, true));
            }
        }
        catch (Exception ex) {
            System.err.println(decodeXor(stringToXorChars("")));
            System.err.println(decodeXor(stringToXorChars("")));
            ROOT_OUTPUT_STREAM = System.out;
        }
        // Must come before the async check, because startAsync hands getRoot() to the worker
        // thread.
        root = new Logger(ROOT_LEVEL);
        // we check here if asynchronous logging was requested
        try {
            // Boolean.getBoolean is true only when the flag property exists and equals "true",
            // ignoring case.
            boolean async = Boolean.getBoolean(Logger.LOGGER_ASYNC_FLAG);
            if (async) {
                Logger.startAsync();
            }
        }
        catch (Exception ex) {
            System.err.println(decodeXor(stringToXorChars("")));
        }
    }

    /**
     * Assigned only by startAsync. It has no initializer, so declaring it after the static block
     * does not reset the value set when the block starts asynchronous mode.
     */
    private static Thread worker;
}
