/*
 * Buffers log lines in memory per target file and writes them from a timer thread into numbered
 * files inside directories that createDirectory supplies. The level methods and ICON_LOG build a
 * line and pass it to append_to_buffer, keyed "app/subdir/file", with a running byte count. Every
 * 100 ms flush_buffer takes all buffers once a second has passed since the last write, otherwise
 * only buffers past a fifth of the per-file limit. log_data_to_file then appends each buffer after
 * validateFileSize picks its number. One initializeLogger overload must run first to start the
 * timer.
 */
package com.lanrelin.aplilogger;

import com.lanrelin.utils.CreateDirResponse;
import com.lanrelin.utils.LocalFileManager;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.nio.file.FileSystems;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ApliLogger
{
    /**
     * Static, so every logger instance shares one directory and file helper.
     */
    private static final LocalFileManager localFileMgr = new LocalFileManager();

    /**
     * Ordinals run from FATAL 0 to DEBUG 4. A level is written when its ordinal is at most
     * LOG_LEVEL.
     */
    public enum LoggerLevel
    {
        FATAL,
        ERROR,
        BRIEF,
        NORMAL,
        DEBUG
    }
    /**
     * Ordinal of the most verbose level that is written. The default 2 admits FATAL, ERROR and
     * BRIEF.
     */
    public int LOG_LEVEL                                          = 2;
    /**
     * Together with ENABLE_DAILY_LOGS, this picks the date part of file names. Both on gives
     * yyyyMMdd_HH, daily only gives yyyyMMdd, and otherwise there is no date. Both flags are also
     * passed to createDirectory.
     */
    public boolean ENABLE_HOURLY_LOGS                             = false;
    public boolean ENABLE_DAILY_LOGS                             = true;
    public boolean ENABLE_CONSOLE_LOGS                             = false;

    private       ScheduledExecutorService        logBufferTimer;
    /**
     * Period of the flush timer in milliseconds.
     */
    private final int                             allowedIdleTimeBeforeFlush = 100;
    /**
     * Byte limit of the dump. Zero or less keeps the dump off entirely.
     */
    public        int                             ErrorBufferSize            = 0;
    private final boolean                         immediateFlush             = false;
    private       String                          extension                  = "log";
    /**
     * Pending text per key "app/subdir/file" or "app/file". Its lock also covers the
     * CurrentBufferSize and CurrentFileNumber updates made in append_to_buffer and flush_buffer.
     */
    private final Map<String, StringBuffer>       bufferedLog                = Collections.synchronizedMap(new HashMap<>());
    /**
     * Recent formatted level lines, oldest first, each ending in "\n". Filled only while
     * ErrorBufferSize is positive.
     */
    private final LinkedList<String>              dump                       = new LinkedList<>();
    /**
     * Byte total of the dump, keyed by "app/file" whatever the subdirectory.
     */
    private final Map<String, Integer>            ErrorCurrentFileSize       = Collections.synchronizedMap(new HashMap<>());
    /**
     * Current rotation number per buffer key. It starts at 1 and is advanced or reset by
     * validateFileSize.
     */
    private final Map<String, Integer>            CurrentFileNumber          = Collections.synchronizedMap(new HashMap<>());
    /**
     * Bytes appended to each pending buffer since its last flush. It drives early flushing and the
     * size check before writing.
     */
    private final Map<String, Integer>            CurrentBufferSize          = Collections.synchronizedMap(new HashMap<>());
    /**
     * Time the timer started or last wrote something. flush_buffer measures the one-second full
     * flush from here.
     */
    private       long                            initialTime;
    /**
     * Per-file size limit in megabytes, multiplied by 1024 * 1024 wherever it is compared.
     */
    private       int                             logRootDirMaxSize          = 1;
    /**
     * Highest rotation number. Numbering wraps back to 1 after it.
     */
    private       int                             logRootDirMaxFiles         = 150;
    private       String                          serverID                   = "";
    private       String                          applicationName            = "";
    private       String                          fileName                   = "";
    /**
     * Defaults to the current working directory until a non-blank root path is set.
     */
    private       String                          logRootPath                = FileSystems.getDefault().getPath(".").toAbsolutePath().toString();
    private final boolean                         byPassLog                  = true;

    /**
     * Serializes every file write, both timer flushes and dump flushes made on caller threads.
     */
    private final Lock                      writeToFileLock  = new ReentrantLock();
    private final SimpleDateFormat          dtFormat         = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss.S");
    private final SimpleDateFormat          dtFormatDaily    = new SimpleDateFormat("yyyyMMdd");
    private final SimpleDateFormat          dtFormatHourly   = new SimpleDateFormat("yyyyMMdd_HH");

    /**
     * Sets the level, hourly naming, dump size, root path, names and limits, then restarts the
     * flush timer. Empty strings and non-positive limits keep the current values. An empty appName
     * falls back to "Logger" for both folder and file name. Exceptions are printed, not thrown.
     */
    public synchronized void initializeLogger(LoggerLevel logLevel,
                                              int errorBufferSize,
                                              boolean enableHourlyLog,
                                              String logRootPath,
                                              String appName,
                                              int logRootDirSize,
                                              int logRootDirFiles)
    {
        try
        {
            // Stores the ordinal, so later comparisons are plain ints.
            this.LOG_LEVEL = logLevel.ordinal();
            this.ENABLE_HOURLY_LOGS = enableHourlyLog;
            // The dump's limit in bytes. Example: 1000 gives 1000 * 1024 / 2 = 512000. Zero or less
            // disables the dump buffer.
            this.ErrorBufferSize = Math.round((errorBufferSize * 1024L) / 2);

            if (!logRootPath.equals(""))
            {
                setApplicationRootPath(logRootPath);
            }

            if (!appName.equals(""))
            {
                setApplicationName(appName);
                setFileName(appName);
            }
            else
            {
                setApplicationName("Logger");
                setFileName("Logger");
            }

            if (logRootDirSize > 0)
            {
                this.logRootDirMaxSize = logRootDirSize;
            }

            if (logRootDirFiles > 0)
            {
                this.logRootDirMaxFiles = logRootDirFiles;
            }
            // Restarting replaces any earlier timer, so calling an initializer twice does not
            // leave two timers flushing.
            start_log_buffer_timer();
        }
        catch (Exception ex)
        {
            System.out.print("Initialize Exception: " + ex);
        }
    }

    /**
     * Second setup form. Type 1 gives daily names only, 2 gives daily plus hourly, and any other
     * value turns both off, so names carry no date. Empty strings and non-positive limits keep
     * current values. Here the file name and folder name are set separately, and the level and
     * dump size are left as they were.
     */
    public synchronized void initializeLogger(int type,
                                              String logRootPath,
                                              int logRootDirSize,
                                              int logRootDirFiles,
                                              String extension,
                                              String fileName,
                                              String appName,
                                              String serverID)
    {
        try
        {
            switch (type)
            {
                case 1:
                    this.ENABLE_HOURLY_LOGS = false;
                    this.ENABLE_DAILY_LOGS = true;
                    break;
                case 2:
                    this.ENABLE_HOURLY_LOGS = true;
                    this.ENABLE_DAILY_LOGS = true;
                    break;
                default:
                    this.ENABLE_HOURLY_LOGS = false;
                    this.ENABLE_DAILY_LOGS = false;
                    break;
            }

            if (!logRootPath.equals(""))
            {
                setApplicationRootPath(logRootPath);
            }

            if (!extension.equals(""))
            {
                this.extension = extension;
            }

            if (!fileName.equals(""))
            {
                setFileName(fileName);
            }

            if (!appName.equals(""))
            {
                setApplicationName(appName);
            }

            if (logRootDirSize > 0)
            {
                this.logRootDirMaxSize = logRootDirSize;
            }

            if (logRootDirFiles > 0)
            {
                this.logRootDirMaxFiles = logRootDirFiles;
            }

            // Taken as given. An empty ID is left out of file names.
            this.serverID = serverID;

            start_log_buffer_timer();
        }
        catch (Exception ex)
        {
            System.out.print("Initialize Exception: " + ex);
        }
    }

    public synchronized boolean changeLogLevel(LoggerLevel logLevel)
    {
        // Takes effect on the next log call, since writeLogData reads LOG_LEVEL once per call.
        this.LOG_LEVEL = logLevel.ordinal();
        return true;
    }

    /**
     * Creates the root directory and stores the trimmed path with one trailing "/" removed, so
     * later joins with "/" don't double it. A blank path changes nothing.
     */
    private void setApplicationRootPath(String logRootPath)
    {
        logRootPath = logRootPath.trim();
        if (!logRootPath.equals(""))
        {
            localFileMgr.createDirectory(logRootPath, "", "", false, false);
            if (logRootPath.endsWith("/"))
                logRootPath = logRootPath.substring(0, logRootPath.length() - 1);

            this.logRootPath = logRootPath;
        }
    }

    /**
     * Both setters trim the input. The trimmed values become the first and last parts of every
     * buffer key.
     */
    private void setApplicationName(String input)
    {
        input = input.trim();
        this.applicationName = input;
    }

    private void setFileName(String input)
    {
        input = input.trim();
        this.fileName = input;
    }

    /**
     * Writes data without the level filter, the class and method header, or the dump. With
     * enableTimestamp, the dtFormat time and " ==> " are prefixed. Returns 0, or -1 if building
     * the line throws.
     */
    public int ICON_LOG(String data, String subDirectory, boolean enableTimestamp)
    {
        try
        {
            String dateTime = enableTimestamp ? getFormattedDateAsString(dtFormat) + " ==> " : "";

            String path = "";
            // An empty subdirectory gives the two-part key "app/file". log_data_to_file tells the
            // forms apart by splitting on "/".
            if (!subDirectory.equals(""))
                path = this.applicationName + "/" + subDirectory;
            else
                path = this.applicationName;

            path += "/" + this.fileName;

            data = dateTime + data;

            append_to_buffer(path, data);
        }
        catch (Exception ex)
        {
            System.out.print("Exception writeLogData: " + ex.getMessage() + "\n");
            return -1;
        }

        return 0;
    }

    /**
     * Each level method passes its ordinal to writeLogData. The two-argument forms log the data as
     * input with an empty output message.
     */
    public int ERROR(Object outputMessage,
                     Object inputData,
                     String subDirectory)
    {
        return writeLogData(outputMessage,
                inputData,
                ApliLogger.LoggerLevel.ERROR.ordinal(),
                subDirectory);
    }

    public int ERROR(Object data,
                     String subDirectory)
    {
        return writeLogData("",
                data,
                ApliLogger.LoggerLevel.ERROR.ordinal(),
                subDirectory);
    }

    public int DEBUG(Object outputMessage,
                     Object inputData,
                     String subDirectory)
    {
        return writeLogData(outputMessage,
                inputData,
                ApliLogger.LoggerLevel.DEBUG.ordinal(),
                subDirectory);
    }

    public int DEBUG(Object data,
                     String subDirectory)
    {
        return writeLogData("",
                data,
                ApliLogger.LoggerLevel.DEBUG.ordinal(),
                subDirectory);
    }

    public int BRIEF(Object outputMessage,
                     Object inputData,
                     String subDirectory)
    {
        return writeLogData(outputMessage,
                inputData,
                ApliLogger.LoggerLevel.BRIEF.ordinal(),
                subDirectory);
    }

    public int BRIEF(Object data,
                     String subDirectory)
    {
        return writeLogData("",
                data,
                ApliLogger.LoggerLevel.BRIEF.ordinal(),
                subDirectory);
    }

    public int NORMAL(Object outputMessage,
                      Object inputData,
                      String subDirectory)
    {
        return writeLogData(outputMessage,
                inputData,
                ApliLogger.LoggerLevel.NORMAL.ordinal(),
                subDirectory);
    }
    public int NORMAL(Object data,
                      String subDirectory)
    {
        return writeLogData("",
                data,
                ApliLogger.LoggerLevel.NORMAL.ordinal(),
                subDirectory);
    }

    /**
     * Besides writing at its level, FATAL writes out and empties the dump when the dump is
     * enabled.
     */
    public int FATAL(Object outputMessage,
                     Object inputData,
                     String subDirectory)
    {
        return writeLogData(outputMessage,
                inputData,
                ApliLogger.LoggerLevel.FATAL.ordinal(),
                subDirectory);
    }
    public int FATAL(Object data,
                     String subDirectory)
    {
        return writeLogData("",
                data,
                ApliLogger.LoggerLevel.FATAL.ordinal(),
                subDirectory);
    }

    /**
     * Maps logType to a five-letter tag and decides whether it passes the level filter. It then
     * formats one line with the time, tag, calling class and method, input and output. The line
     * goes to the file buffer if it passes, and to the dump whenever the dump is on, even when
     * filtered out. Returns 0, or -1 if anything throws.
     */
    private int writeLogData(Object outputMessage,
                             Object inputData,
                             int logType,
                             String subDirectory)
    {
        try
        {
            // Read once, so a concurrent changeLogLevel cannot change the decision partway
            // through.
            int logLevel = this.LOG_LEVEL;
            String fileLogType = "";
            boolean writeLog = false;

            if (logType == ApliLogger.LoggerLevel.DEBUG.ordinal())
            {
                fileLogType = "DEBUG";
                // Example: with LOG_LEVEL 2, DEBUG (4) fails 4 <= 2 and is not written, while
                // ERROR (1) passes.
                if (logType <= logLevel)
                    writeLog = true;
            }
            else if (logType == ApliLogger.LoggerLevel.NORMAL.ordinal())
            {
                fileLogType = "NORML";
                if (logType <= logLevel)
                    writeLog = true;
            }
            else if (logType == ApliLogger.LoggerLevel.BRIEF.ordinal())
            {
                fileLogType = "BRIEF";
                if (logType <= logLevel)
                    writeLog = true;
            }
            else if (logType == ApliLogger.LoggerLevel.ERROR.ordinal())
            {
                fileLogType = "ERROR";
                if (logType <= logLevel)
                    writeLog = true;
            }
            else if (logType == ApliLogger.LoggerLevel.FATAL.ordinal())
            {
                fileLogType = "FATAL";
                if (logType <= logLevel)
                    writeLog = true;
            }

            // Skips all formatting when the line is neither written nor dumped.
            if (writeLog || this.ErrorBufferSize > 0)
            {
                // In the trace, index 0 is getStackTrace, 1 is writeLogData, 2 is the public level
                // method and 3 is its caller. Adding another call layer in between would shift
                // this.
                StackTraceElement[] functions = Thread.currentThread().getStackTrace();
                String errorDateTime = getFormattedDateAsString(dtFormat);
                String path = "";

                if (!subDirectory.equals(""))
                    path = this.applicationName + "/" + subDirectory;
                else
                    path = this.applicationName;

                path += "/" + this.fileName;

                String data = "";

                // Nulls print as "null" instead of throwing on toString.
                if (inputData == null)
                    inputData = "null";

                if (outputMessage == null)
                    outputMessage = "null";

                // Shape: "<dtFormat time> ERROR ==> Class: <caller class> ==> Method: <caller
                // method> ==> InputData [in] ==> OutputData [ out]".
                data = errorDateTime + " " + fileLogType + " ==> Class: " + functions[3].getClassName() + " ==> Method: " + functions[3].getMethodName() + " ==> InputData [" + inputData.toString() + "] ==> OutputData [ " + outputMessage.toString() + "]";

                if (writeLog)
                    append_to_buffer(path, data);

                if (this.ErrorBufferSize > 0)
                {
                    // The dump key leaves out the subdirectory, so lines from all subdirectories
                    // share one dump and one byte total.
                    append_to_error_dump_buffer(this.applicationName + "/" + this.fileName, data);
                    if (logType == ApliLogger.LoggerLevel.FATAL.ordinal())
                    {
                        // A FATAL line writes the whole dump, itself included, to a file named
                        // from the error time, then empties it. This happens on the calling
                        // thread, not the timer.
                        flush_error_dump_buffer(this.applicationName + "/" + this.fileName, errorDateTime, path);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            System.out.print("Exception writeLogData: " + ex.getMessage() + "\n");
            return -1;
        }

        return 0;
    }


    /**
     * Appends the line to the dump and adds its byte length to the total for file_path. Once the
     * total reaches ErrorBufferSize, the oldest entry is removed and its length subtracted. Only
     * one entry goes per call. Example: with a limit of 512000 and a total of 511900, a 300-byte
     * line makes 512200, so the first entry is dropped.
     */
    private void append_to_error_dump_buffer(String file_path, String data)
    {
        try
        {
            // The locks are taken in the order dump, then ErrorCurrentFileSize.
            // flush_error_dump_buffer takes only dump.
            synchronized (dump)
            {
                synchronized (ErrorCurrentFileSize)
                {
                    this.dump.add(data + "\n");
                    ErrorCurrentFileSize.put(file_path, ErrorCurrentFileSize.getOrDefault(file_path, 0) + data.getBytes().length);

                    // Drop the oldest entry once the dump exceeds its size limit
                    if (ErrorCurrentFileSize.get(file_path) >= ErrorBufferSize)
                    {
                        int firstLen = this.dump.get(0).getBytes().length;
                        this.dump.remove(0);
                        ErrorCurrentFileSize.put(file_path, ErrorCurrentFileSize.getOrDefault(file_path, 0) - firstLen);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            System.out.print("Exception append_to_buffer: " + ex.getMessage() + "\n");
        }
    }

    /**
     * Copies and clears the dump and its byte totals under its lock, then builds and writes the
     * text outside it so other threads can keep logging during the write.
     */
    private void flush_error_dump_buffer(String file_path, String errorDate, String MainDirectory)
    {
        try
        {
            LinkedList<String> temp = new LinkedList<>();
            synchronized (dump)
            {
                temp.addAll(this.dump);
                this.dump.clear();
                this.ErrorCurrentFileSize.clear();
            }
            StringBuffer tempBuff = new StringBuffer();
            for (String entry : temp)
            {
                tempBuff.append(entry);
            }
            log_data_to_file(file_path + "_" + errorDate + "_DUMP", tempBuff, -1);
        }
        catch (Exception ex)
        {
            System.out.print("Exception flush_error_dump_buffer: " + ex.getMessage() + "\n");
        }
    }

    /**
     * Shuts down any earlier timer, letting a run already in progress finish, and schedules
     * flush_buffer every 100 ms on a fresh single-thread scheduler, with the first run after 100
     * ms. Resetting initialTime makes the first full flush wait one second.
     */
    private void start_log_buffer_timer()
    {
        try
        {
            if (this.logBufferTimer != null)
            {
                if (!this.logBufferTimer.isShutdown())
                    this.logBufferTimer.shutdown();

                logBufferTimer = null;
            }

            this.initialTime = System.currentTimeMillis();
            this.logBufferTimer = Executors.newSingleThreadScheduledExecutor();
            this.logBufferTimer.scheduleAtFixedRate(() -> flush_buffer(),
                    this.allowedIdleTimeBeforeFlush,
                    this.allowedIdleTimeBeforeFlush,
                    TimeUnit.MILLISECONDS);
        }
        catch (Exception ex)
        {
            System.out.print("Exception start_log_buffer_timer: " + ex.getMessage() + "\n");
        }
    }

    /**
     * Before 1000 ms have passed since initialTime, only buffers whose byte count reached a fifth
     * of the size limit are taken. Example: 5 MB gives 5 * 1024 * 1024 / 5 = 1048576 bytes. After
     * that, every pending buffer is taken. Buffers are removed under the bufferedLog lock and
     * written outside it, so callers keep appending to fresh buffers meanwhile.
     */
    private void flush_buffer()
    {
        try
        {
            HashMap<String, StringBuffer> flushedBufferedLog = new HashMap<>();
            HashMap<String, Integer> WrittenBufferSize = new HashMap<>();
            long currentTime = System.currentTimeMillis();
            if ((currentTime - this.initialTime) >= 1000)
            {
                synchronized (bufferedLog)
                {
                    if (this.bufferedLog.size() > 0)
                    {
                        // The StringBuffer objects are moved, not copied, and clearing the maps
                        // means later appends start new buffers.
                        flushedBufferedLog.putAll(this.bufferedLog);
                        WrittenBufferSize.putAll(this.CurrentBufferSize);
                        this.CurrentBufferSize.clear();
                        this.bufferedLog.clear();
                    }
                }
            }
            else
            {
                List<String> names = new ArrayList<>();
                synchronized (bufferedLog)
                {
                    for (Map.Entry<String, Integer> entry : this.CurrentBufferSize.entrySet())
                    {
                        if (entry.getValue() >= ((logRootDirMaxSize * 1024 * 1024) / 5))
                            names.add(entry.getKey());
                    }
                    for (String entry : names)
                    {
                        // Removes the buffer together with its byte count, so size and text stay
                        // paired for the write.
                        flushedBufferedLog.put(entry, this.bufferedLog.get(entry));
                        this.bufferedLog.remove(entry);
                        WrittenBufferSize.put(entry, this.CurrentBufferSize.get(entry));
                        this.CurrentBufferSize.remove(entry);
                    }
                }
            }

            for (Map.Entry<String, StringBuffer> entry : flushedBufferedLog.entrySet())
            {
                // The byte count lets validateFileSize check whether appending would push the file
                // past its limit.
                log_data_to_file(entry.getKey(), entry.getValue(), WrittenBufferSize.get(entry.getKey()));
            }

            // initialTime moves only after something is written. After an idle second, the next
            // tick that finds data flushes everything.
            if (flushedBufferedLog.size() > 0)
                this.initialTime = System.currentTimeMillis();

            flushedBufferedLog.clear();
            WrittenBufferSize.clear();
        }
        catch (Exception ex)
        {
            System.out.print("Exception flush_buffer: " + ex.getMessage() + "\n");
        }
    }

    /**
     * Registers file number 1 the first time a key is seen. It then appends the line, with a
     * leading "\n" unless the line starts a new buffer, and adds the line's byte length (newline
     * not counted) to CurrentBufferSize.
     */
    private void append_to_buffer(String file_path, String data)
    {
        try
        {
            synchronized (bufferedLog)
            {
                int count = CurrentFileNumber.getOrDefault(file_path, -1);
                if (count == -1)
                {
                    this.CurrentFileNumber.put(file_path, 1);
                }

                StringBuffer temp = bufferedLog.get(file_path);
                if (temp != null)
                {
                    temp.append("\n" + data);
                    this.CurrentBufferSize.put(file_path, this.CurrentBufferSize.get(file_path) + data.getBytes().length);
                }
                else
                {
                    temp = new StringBuffer().append(data);
                    this.bufferedLog.put(file_path, temp);
                    this.CurrentBufferSize.put(file_path, data.getBytes().length);
                }
            }
        }
        catch (Exception ex)
        {
            System.out.print("Exception append_to_buffer: " + ex.getMessage() + "\n");
        }
    }

    /**
     * Picks the rotation number for the next write. The name built here matches log_data_to_file's;
     * keep both in step so the size is read from the file about to be written.
     */
    private int validateFileSize(String fullDir, String internalPath, String fileName, int bufferSize, boolean newDir)
    {
        synchronized (CurrentFileNumber)
        {
            try
            {
                // append_to_buffer registers the key with 1 before any flush, so a value is
                // present for any buffer key.
                int count = CurrentFileNumber.get(internalPath);
                String localServerId = "";
                if (!this.serverID.equals(""))
                {
                    localServerId = this.serverID + "_";
                }

                String dateTime = "";

                // Same date choice as in log_data_to_file, so both build the same name.
                if (this.ENABLE_HOURLY_LOGS && this.ENABLE_DAILY_LOGS)
                    dateTime = getFormattedDateAsString(dtFormatHourly);
                else
                    if (!this.ENABLE_HOURLY_LOGS && this.ENABLE_DAILY_LOGS)
                        dateTime = getFormattedDateAsString(dtFormatDaily);

                // With no date, log_data_to_file puts no separator of its own before the number.
                String numberSeparator = dateTime.equals("") ? "" : "_";
                String fileN = fullDir + "/" + fileName + "_" + localServerId + dateTime + numberSeparator + count + "." + this.extension;

                long fileSize = localFileMgr.getFileSize(fileN);
                // When createDirectory reports a new directory, numbering restarts at 1 without a
                // size check.
                if (newDir)
                {
                    CurrentFileNumber.put(internalPath, 1);
                    return 1;
                }
                else
                {
                    // Example: the limit of 5 MB is 5242880 bytes. A 1048576-byte buffer plus a
                    // 4500000-byte file exceeds it, so the number advances.
                    if ((bufferSize + fileSize) < (this.logRootDirMaxSize * 1024 * 1024))
                        return count;
                    else
                    {
                        // Rotate to the next file number, wrapping around and overwriting the oldest file
                        if (count >= this.logRootDirMaxFiles)
                            count = 1;
                        else
                            count++;
                        // The next file is deleted first, so the write starts it empty instead of
                        // appending to old content of that number.
                        localFileMgr.deleteFile(fullDir + "/" + fileName + "_" + localServerId + dateTime + numberSeparator + count + "." + this.extension);
                        CurrentFileNumber.put(internalPath, count);
                        return count;
                    }
                }
            }
            catch (Exception ex)
            {
                System.out.print("Validate File Size:" + ex + "\n");
                // log_data_to_file puts the returned number into the file name as is.
                return -1;
            }
        }
    }

    /**
     * Splits the key into an optional subdirectory and a file name, and gets the target directory
     * from createDirectory. It picks a rotation number unless bufferSize is -1, then appends the
     * text plus a line break. The whole write runs under writeToFileLock, which is released in
     * finally. Returns 1 on every path.
     */
    private long log_data_to_file(String path, StringBuffer data, int bufferSize)
    {
        FileWriter fstream = null;
        BufferedWriter out = null;

        try
        {
            writeToFileLock.lock();
            String fileNumber = "";
            String subDir = "";
            String fileName = "";

            String[] subPath = path.split("/");
            // "app/sub/file" splits into three parts and "app/file" into two. Part 0 is not used;
            // createDirectory gets applicationName instead.
            if (subPath.length == 3)
            {
                subDir = subPath[1];
                fileName = subPath[2];
            }
            else
                fileName = subPath[1];

            //Create New Directory if Needed AND Returns Root Path
            CreateDirResponse resp = localFileMgr.createDirectory(this.logRootPath,
                    this.applicationName,
                    subDir,
                    this.ENABLE_DAILY_LOGS,
                    this.ENABLE_HOURLY_LOGS);

            // The number comes back as "_3", ready to follow the date.
            if (bufferSize != -1)
                fileNumber = "_" + validateFileSize(resp.getMainDir(), path, fileName, bufferSize, resp.isNewDir());

            String localServerId = "";
            if (!this.serverID.equals(""))
            {
                localServerId = this.serverID + "_";
            }

            String dateTime = "";
            if (this.ENABLE_HOURLY_LOGS && this.ENABLE_DAILY_LOGS)
                dateTime = getFormattedDateAsString(dtFormatHourly);
            else if (!this.ENABLE_HOURLY_LOGS && this.ENABLE_DAILY_LOGS)
                dateTime = getFormattedDateAsString(dtFormatDaily);
            else
            {
                // With no date, one underscore is dropped so parts don't double up. ID "S" and
                // number 3 give "file_S_3.log"; with no ID, "file_3.log". With daily naming, the
                // same case gives "file_S_<yyyyMMdd>_3.log".
                if (!localServerId.equals(""))
                    localServerId = localServerId.substring(0, localServerId.length() - 1);
                else if (!fileNumber.equals(""))
                    fileNumber = fileNumber.substring(1, fileNumber.length());
            }

            String fileN = resp.getMainDir() + "/" + fileName + "_" + localServerId + dateTime + fileNumber + "." + this.extension;
            // Opened in append mode, so each flush adds to existing content.
            fstream = new FileWriter(fileN, true);
            out = new BufferedWriter(fstream);
            out.append(data);
            // Buffered lines are joined with "\n" but the last has none, so this ends the block
            // before the next flush appends.
            out.newLine();
        }
        catch (Exception ex)
        {
            System.out.println("Exception log_data_to_file: " + ex.getMessage());
            return 1;
        }
        finally
        {
            try
            {
                if (out != null)
                    out.close();

                if (fstream != null)
                    fstream.close();
            }
            catch (Exception ex)
            {
                System.out.println("Exception log_data_to_file (Closing file): " + ex.getMessage());
            }
            this.writeToFileLock.unlock();
        }
        return 1;
    }

    /**
     * Formats the current time with the given pattern. For example, dtFormatDaily gives the eight
     * digits yyyyMMdd used in daily names.
     */
    private String getFormattedDateAsString(SimpleDateFormat format)
    {
        // SimpleDateFormat is not thread-safe, and logging threads share each formatter.
        synchronized (format)
        {
            return format.format(new Date());
        }
    }
}
