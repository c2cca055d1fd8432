/*
 * Checks TestUnit from the outside: the HTML page it builds from its cases, the file testCompleted
 * writes under testlogs, how a failed write is reported, the JSON form, and what reset clears.
 * Each test builds its own objects. Tests that write a log delete it afterwards, and the others
 * use a title with a folder in it so nothing is left on disk.
 */
package com.dradadex;

import com.sdk.Device;
import com.sdk.Util;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

class TestUnitTest
{
    @Test
    void pageListsCasesInOrderWithTheirStatesAndEntries()
    {
        TestUnit unit = new TestUnit();
        unit.setTestTitle("page");
        TestCase passed = new TestCase("first");
        passed.addEntry(true, "ok line");
        passed.caseCompleted(true);
        TestCase failed = new TestCase("second");
        failed.addEntry(false, "bad line");
        failed.caseCompleted(false);
        TestCase unfinished = new TestCase("third");
        unit.addTestCase(passed);
        unit.addTestCase(failed);
        unit.addTestCase(unfinished);

        String html = unit.toHtml();

        // The class suffix is the case's state byte: passed 0x00 gives tc_index_0, failed 0x01
        // gives tc_index_1, and ongoing 0x10 gives tc_index_16, which is listed as UNFINISHED.
        int first = html.indexOf("<a href='#tc1' class='tc_index_0'>PASSED - #1 'first'");
        int second = html.indexOf("<a href='#tc2' class='tc_index_1'>FAILED - #2 'second'");
        int third = html.indexOf("<a href='#tc3' class='tc_index_16'>UNFINISHED - #3 'third'");
        // The index links must come in the order the cases were added, and before any case
        // heading.
        assertTrue(first >= 0 && first < second && second < third, html);
        int h1 = html.indexOf("<h2 id='tc1'>PASSED - #1 'first'</h2>");
        int h2 = html.indexOf("<h2 id='tc2'>FAILED - #2 'second'</h2>");
        int h3 = html.indexOf("<h2 id='tc3'>UNFINISHED - #3 'third'</h2>");
        assertTrue(third < h1 && h1 < h2 && h2 < h3, html);
        // Entries carry entry_1 for a true result and entry_0 for false, and each must sit between
        // its own case heading and the next one.
        int ok = html.indexOf("<div class='entry_1'>ok line</div>");
        int bad = html.indexOf("<div class='entry_0'>bad line</div>");
        assertTrue(h1 < ok && ok < h2 && h2 < bad && bad < h3, html);
        // each case's .hide link needs an id of its own, or one link would open another case's details
        assertEquals(3, Pattern.compile("class='hide' id='([^']+)'").matcher(html).results()
                .map(m -> m.group(1)).distinct().count());
    }

    @Test
    void completingSavesThePageUnderTheDeviceIdOrThePlaceholder() throws Exception
    {
        TestUnit unit = new TestUnit();
        unit.setTestTitle("saved");
        unit.setDevice(new Device("dev42"));
        unit.testCompleted(false, "broken");

        assertEquals(unit.TEST_FAILED, unit.getTestState());
        // The expected name joins the device id, the start time as yyyyMMdd_HHmmss and the title
        // with underscores, and the file must equal toHtml exactly.
        Path path = Paths.get("testlogs", "dev42_"+Util.timestampToString(unit.getStartTimestamp())+"_saved.html");
        assertEquals(unit.toHtml(), Files.readString(path, StandardCharsets.UTF_8));
        Files.delete(path);

        TestUnit noDevice = new TestUnit();
        noDevice.setTestTitle("nodevice");
        // A null comment is accepted, and without a device the file name falls back to the
        // nullDevice placeholder id.
        noDevice.testCompleted(true, null);

        assertEquals(noDevice.TEST_PASSED, noDevice.getTestState());
        path = Paths.get("testlogs", Device.nullDevice().getDeviceId()+"_"
                +Util.timestampToString(noDevice.getStartTimestamp())+"_nodevice.html");
        assertTrue(Files.exists(path));
        Files.delete(path);
    }

    @Test
    void anUnwritablePathIsReportedAndNotThrown()
    {
        TestUnit unit = new TestUnit();
        // The slash puts the file in a subfolder of testlogs that this test never creates, so the
        // save fails.
        unit.setTestTitle("no_such_folder/log");
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // System.out is swapped for a buffer so the printed message can be checked; the finally
        // block restores it for the tests that follow.
        System.setOut(new PrintStream(captured, true));
        try
        {
            assertDoesNotThrow(() -> unit.testCompleted(true, "ok"));
        }
        finally
        {
            System.setOut(out);
        }
        assertTrue(captured.toString().contains("Could not save file to specified path!!"));
    }

    @Test
    void jsonHoldsTheRunAndItsCasesInOrder()
    {
        TestUnit unit = new TestUnit();
        // The quotes and backslash in the title must survive a round trip through a JSON parser,
        // so toJson has to escape them.
        unit.setTestTitle("say \"hi\" \\ bye");
        TestCase passed = new TestCase("first");
        passed.caseCompleted(true);
        TestCase failed = new TestCase("second");
        failed.caseCompleted(false);
        unit.addTestCase(passed);
        unit.addTestCase(failed);

        JSONObject json = new JSONObject(unit.toJson());

        assertEquals("say \"hi\" \\ bye", json.getString("title"));
        // The run itself was never completed, so it stays ongoing while its cases report their own
        // states.
        assertEquals(unit.TEST_ONGOING, json.getInt("state"));
        JSONArray cases = json.getJSONArray("testCases");
        assertEquals(2, cases.length());
        assertEquals("first", cases.getJSONObject(0).getString("title"));
        assertEquals(unit.TEST_PASSED, cases.getJSONObject(0).getInt("state"));
        assertEquals("second", cases.getJSONObject(1).getString("title"));
        assertEquals(unit.TEST_FAILED, cases.getJSONObject(1).getInt("state"));
    }

    @Test
    void resetStartsANewRunWithItsOwnClock()
    {
        TestUnit unit = new TestUnit();
        unit.setTestTitle("no_such_folder/first"); // unwritable, so no log is left behind
        unit.setDevice(new Device("dev42"));
        unit.addTestCase(new TestCase("case"));
        unit.testCompleted(true, "done");

        // This time is taken before reset, so a start timestamp at or after it shows that reset
        // restarted the clock.
        long before = System.currentTimeMillis();
        unit.reset();

        assertTrue(unit.getStartTimestamp() >= before);
        assertEquals(0, unit.getTestDuration());
        assertTrue(unit.getTestCaseList().isEmpty());
        assertNull(unit.getTestTitle());
        assertNull(unit.getDevice());
    }
}
