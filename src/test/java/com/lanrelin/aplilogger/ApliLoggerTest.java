/*
 * Drives ApliLogger end to end against a temporary folder and reads back the files it writes. Each
 * test sets up a logger, logs entries, waits for the writes to land, then checks the expected
 * paths and lines. Those paths are built from the current date through Utils, so the date or hour
 * read after logging must match the one the logger used. The helpers extract the InputData value
 * of each line, collect dump files by content and list rotated file names, so most asserts compare
 * short lists rather than whole lines.
 */
package com.lanrelin.aplilogger;

import com.lanrelin.utils.Utils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ApliLoggerTest
{
    /**
     * Prefix of each entry: date with dashes, then time with dots; the fraction allows one to
     * three digits.
     */
    private static final String  DATE_TIME = "\\d{4}-\\d{2}-\\d{2} \\d{2}\\.\\d{2}\\.\\d{2}\\.\\d{1,3}";
    /**
     * The lazy group stops at the first closing bracket, so it captures only inputs without "]",
     * as all inputs here are.
     */
    private static final Pattern INPUT     = Pattern.compile("InputData \\[(.*?)\\]");

    /**
     * JUnit gives each test a fresh folder, so directory listings see only that test's files.
     */
    @TempDir
    Path root;

    @Test
    void levelFilterAndEntryForm() throws Exception
    {
        ApliLogger logger = new ApliLogger();
        // With the BRIEF threshold the asserts expect FATAL, ERROR and BRIEF kept and NORMAL and
        // DEBUG dropped until changeLogLevel, hence the indices 0, 1, 2 and 5 below.
        logger.initializeLogger(ApliLogger.LoggerLevel.BRIEF, 0, false, root.toString(), "App", 1, 2);
        logger.FATAL("out0", "in0", "");
        logger.ERROR("out1", "in1", "");
        logger.BRIEF("out2", "in2", "");
        logger.NORMAL("out3", "in3", "");
        logger.DEBUG("out4", "in4", "");
        logger.changeLogLevel(ApliLogger.LoggerLevel.DEBUG);
        logger.DEBUG("out5", "in5", "");

        String day = Utils.getFormattedDateAsString("yyyyMMdd");
        List<String> lines = readAfterFlush(root.resolve("App/" + day + "/App_" + day + "_1.log"));
        String[][] expected = { { "FATAL", "0" }, { "ERROR", "1" }, { "BRIEF", "2" }, { "DEBUG", "5" } };
        assertEquals(expected.length, lines.size());
        for (int i = 0; i < expected.length; i++)
        {
            // Pattern.quote makes the dots in the class name literal; only the timestamp is
            // matched as a regex.
            String rest = " " + expected[i][0] + " ==> Class: " + getClass().getName() + " ==> Method: levelFilterAndEntryForm"
                    + " ==> InputData [in" + expected[i][1] + "] ==> OutputData [ out" + expected[i][1] + "]";
            assertTrue(lines.get(i).matches(DATE_TIME + Pattern.quote(rest)), lines.get(i));
        }
    }

    @Test
    void iconLogWithUndatedNamesAndServerId() throws Exception
    {
        ApliLogger logger = new ApliLogger();
        // The undated form with a server ID is expected to write Icons_S1_1.txt straight under
        // App, with the given extension.
        logger.initializeLogger(0, root.toString(), 1, 2, "txt", "Icons", "App", "S1");
        logger.ICON_LOG("plain text", "", false);
        logger.ICON_LOG("stamped", "", true);

        List<String> lines = readAfterFlush(root.resolve("App/Icons_S1_1.txt"));
        assertEquals(2, lines.size());
        assertEquals("plain text", lines.get(0));
        assertTrue(lines.get(1).matches(DATE_TIME + " ==> stamped"), lines.get(1));
    }

    @Test
    void hourlyNamesAndSubdirectories() throws Exception
    {
        ApliLogger logger = new ApliLogger();
        // Mode 2 gives hourly folders; the non-empty subdirectory goes between App and the hour
        // folder, and an empty one is left out.
        logger.initializeLogger(2, root.toString(), 1, 2, "log", "Main", "App", "");
        logger.ERROR("order", "o1", "Orders");
        logger.ERROR("plain", "p1", "");

        String hour = Utils.getFormattedDateAsString("yyyyMMdd_HH");
        String name = "/" + hour + "/Main_" + hour + "_1.log";
        assertEquals(List.of("o1"), inputs(readAfterFlush(root.resolve("App/Orders" + name))));
        // No second wait, since readAfterFlush already slept for both files.
        assertEquals(List.of("p1"), inputs(Files.readAllLines(root.resolve("App" + name))));
    }

    @Test
    void rotationWrapsOverTheFileCountWithAndWithoutDate() throws Exception
    {
        ApliLogger daily = new ApliLogger();
        daily.initializeLogger(ApliLogger.LoggerLevel.ERROR, 0, false, root.toString(), "Daily", 1, 2);
        ApliLogger undated = new ApliLogger();
        undated.initializeLogger(0, root.toString(), 1, 2, "log", "Plain", "Plain", "");

        // Eight entries of 300 KB, each flushed on its own, against a 1 MB limit over 2 files.
        String padding = "x".repeat(300 * 1024);
        // The asserts expect an entry that would pass 1 MB to move on: E1–E3 fill file 1, E4–E6
        // file 2, then E7 wraps to file 1, which ends holding E7 and E8.
        for (int i = 1; i <= 8; i++)
        {
            daily.ICON_LOG("E" + i + " " + padding, "", false);
            undated.ICON_LOG("E" + i + " " + padding, "", false);
            Thread.sleep(250);
        }
        Thread.sleep(1500);

        String day = Utils.getFormattedDateAsString("yyyyMMdd");
        assertRotated(root.resolve("Daily/" + day), "Daily_" + day + "_");
        assertRotated(root.resolve("Plain"), "Plain_");
    }

    @Test
    void fatalWritesTheDumpOfEveryLevel() throws Exception
    {
        ApliLogger logger = new ApliLogger();
        // errorBufferSize 1 keeps 512 bytes, the last three entries of this length.
        logger.initializeLogger(ApliLogger.LoggerLevel.ERROR, 1, false, root.toString(), "Pay", 1, 3);
        // DEBUG, NORMAL and the Sub entries are below ERROR or elsewhere, yet the dump is expected
        // to hold them; in1 falls out of the three-entry buffer.
        logger.DEBUG("d", "in1", "Sub");
        logger.NORMAL("n", "in2", "");
        logger.ERROR("e", "in3", "");
        logger.FATAL("f", "in4", "");
        // Dump files are named to the millisecond.
        Thread.sleep(5);
        // The buffer starts over after the first dump, so the second is expected to hold only in5
        // and in6.
        logger.BRIEF("b", "in5", "Sub");
        logger.FATAL("f", "in6", "");

        // With no date and no server ID the dump still has a file.
        ApliLogger undated = new ApliLogger();
        undated.initializeLogger(ApliLogger.LoggerLevel.ERROR, 1, false, root.toString(), "Flat", 1, 3);
        // Re-initializing with empty values is expected to switch to the undated form, so the dump
        // lands directly in Flat.
        undated.initializeLogger(0, "", 0, 0, "", "", "", "");
        undated.FATAL("f", "in7", "");

        String day = Utils.getFormattedDateAsString("yyyyMMdd");
        Path dir = root.resolve("Pay/" + day);
        // Compared as a set because Files.list order is not fixed.
        assertEquals(Set.of(List.of("in2", "in3", "in4"), List.of("in5", "in6")), dumps(dir, "_DUMP_" + day + ".log"));
        assertEquals(Set.of(List.of("in7")), dumps(root.resolve("Flat"), "_DUMP_.log"));
        // The main file keeps only ERROR and FATAL, while dumps keep every level.
        assertEquals(List.of("in3", "in4", "in6"), inputs(readAfterFlush(dir.resolve("Pay_" + day + "_1.log"))));
    }

    /**
     * A set, so two dumps with equal inputs would count once.
     */
    private static Set<List<String>> dumps(Path dir, String suffix) throws Exception
    {
        Set<List<String>> dumps = new HashSet<>();
        try (Stream<Path> files = Files.list(dir))
        {
            for (Path dump : files.filter(p -> p.getFileName().toString().endsWith(suffix)).collect(Collectors.toList()))
                dumps.add(inputs(Files.readAllLines(dump)));
        }
        return dumps;
    }

    private static void assertRotated(Path dir, String prefix) throws Exception
    {
        try (Stream<Path> files = Files.list(dir))
        {
            // Sorting and comparing the whole list means the folder must hold exactly these two
            // files.
            assertEquals(List.of(prefix + "1.log", prefix + "2.log"),
                    files.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList()));
        }
        List<String> first = new ArrayList<>();
        for (String line : Files.readAllLines(dir.resolve(prefix + "1.log")))
            first.add(line.substring(0, 2));
        // The newest entries overwrote the oldest file.
        assertEquals(List.of("E7", "E8"), first);
    }

    private static List<String> readAfterFlush(Path file) throws Exception
    {
        // Gives the logger time to flush its buffered writes before the file is read.
        Thread.sleep(1500);
        return Files.readAllLines(file);
    }

    private static List<String> inputs(List<String> lines)
    {
        List<String> found = new ArrayList<>();
        for (String line : lines)
        {
            Matcher m = INPUT.matcher(line);
            // find rather than matches, so lines without InputData, such as ICON_LOG text, are
            // skipped.
            if (m.find())
                found.add(m.group(1));
        }
        return found;
    }
}
