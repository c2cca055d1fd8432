/*
 * Records one test run and renders it as JSON or as an HTML report. The start time is taken at
 * construction or on reset, and testCompleted stamps the end time, stores the pass or fail state,
 * then writes toHtml output to a file under LOGFILE_PATH. Descriptive strings and TestCase results
 * are gathered through the setters and addTestCase before output. When no device is set,
 * testCompleted, toJson and toHtml each store Device.nullDevice() in the device field first, so
 * setDevice must come before them for a real device to appear.
 */
package com.dradadex;

import com.sdk.Device;
import com.sdk.Util;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;

public class TestUnit
{
    private Device device               = null;
    private long startTimestamp;
    /**
     * Zero means the run is not completed yet, and getTestDuration relies on that.
     */
    private long endTimestamp           = 0l;
    /**
     * State codes compared against TestCase.getTestCaseState() in toHtml, whose decimal value also
     * forms the tc_index_ CSS class suffix.
     */
    public final byte TEST_PASSED       = 0x00;
    public final byte TEST_FAILED       = 0x01;
    public final byte TEST_ONGOING      = 0x10;
    public final byte TEST_INIT         = 0x11;
    /**
     * The :target rules let a .hide anchor reveal the following .show and .details blocks.
     * tc_index_0 (passed) is green and tc_index_1 (failed) is red, and .sticky pins the
     * back-to-top link to the bottom right.
     */
    public final String CSS_STYLE       = ".details,.show,.hide:target {display: none;}.hide:target + .show,.hide:target ~ .details {display: block;  background-color: #eee;}.entry_1{background-color:#FFFFE0;}.entry_0{background-color:#FF6347;}.tc_index_1{background-color:#FF6347;}.tc_index_0{background-color:#98FB98;}.sticky {\n" +
            "  position: fixed;\n" +
            "  bottom: 10px;\n " +
            "  right: 10px;\n"+
            "  padding: 10px;\n" +
            "  background-color: #98FB98;\n" +
            "}\n";
    /**
     * Relative path, so it resolves against the process working directory.
     */
    public final String LOGFILE_PATH    = "./testlogs";

    private byte testState;
    private String statusDescription;
    private String purpose;
    private String testTitle;
    private String testTargets;
    /**
     * List order gives the 1-based numbers and anchors used in the HTML report.
     */
    private ArrayList<TestCase> testCaseList = new ArrayList<>();


    public TestUnit()
    {
        startTimestamp = System.currentTimeMillis();

        testState = TEST_ONGOING;
    }

    /**
     * Set params regarding the test when it has been completed/stopped;<br>
     * Will save the log in the path LOGFILE_PATH as an html file
     * @param result : true => passed; false => failed
     * @param comment : a comment of the test
     */
    public void testCompleted(boolean result, String comment)
    {
        // The end time must be set before the duration is read, because toHtml below prints
        // getTestDuration().
        endTimestamp = System.currentTimeMillis();

        testState = result ? TEST_PASSED : TEST_FAILED;

        statusDescription = comment;

        if( this.device == null )
            this.device = Device.nullDevice();

            // For device id "D1", a formatted start time T and title "boot", this gives
            // "D1_T_boot.html". A null title becomes the text "null" through string concatenation.
            String fileName = this.device.getDeviceId()+"_"+ Util.timestampToString(this.startTimestamp)+"_"+testTitle+".html";
            Path path = Paths.get(LOGFILE_PATH+"/"+fileName);

            try
            {
                // Creates missing parent folders and does not fail if the folder already exists,
                // so the write below has a target.
                Files.createDirectories(Paths.get(LOGFILE_PATH));
                // Files.write with no options creates the file or truncates an existing one of the
                // same name.
                Files.write(path, toHtml().getBytes(StandardCharsets.UTF_8));
            }
            catch (IOException e)
            {
                // The error is only printed, so the state and end time set above stay recorded
                // even when no file is written.
                System.out.println("Could not save file to specified path!!");
                System.out.println(e);
            }
    }

    /**
     *
     * @return : Date object representing the test start instant
     */
    public Date getTestStartDate()
    {
        return new Date(this.startTimestamp);
    }

    /**
     *
     * @return : Date object representing the test stop instant
     */
    public Date getTestStopDate()
    {
        // Before completion endTimestamp is 0, so this returns the epoch instant.
        return new Date(this.endTimestamp);
    }

    /**
     *
     * @return : The total test duration in ms if the test has been completed;<br>
     *           0 if not completed; Try again later...
     */
    public long getTestDuration()
    {
        // Start 1000 and end 3500 give 2500 ms, while an unfinished run gives 0.
        if( this.endTimestamp != 0 )
        {
            return this.endTimestamp - this.startTimestamp;
        }
        else
            return 0;
    }

    /**
     * Add a test-case to the list test-cases that will be logged
     * @param testCase : The test case to add
     */
    public void addTestCase(TestCase testCase)
    {
        // No null or duplicate check, and each call adds one more numbered entry to the report.
        this.testCaseList.add(testCase);
    }

    /**
     * Re-init some variables to default to perform a new test (without creating a new instance)
     */
    public void reset()
    {
        // Cleared so later output falls back to the null device unless setDevice is called again.
        this.device         = null;
        this.testState      = TEST_ONGOING;
        startTimestamp      = System.currentTimeMillis();
        endTimestamp        = 0;

        purpose = null;
        testTargets = null;
        testTitle = null;
        // A new list rather than clear(), so a list taken earlier from getTestCaseList keeps its
        // old entries.
        testCaseList = new ArrayList<>();
    }

    /**
     *
     * @return : a JSON string of the test in its context; <br>
     */
    public String toJson()
    {
        // State is serialized as its numeric byte, for example 0 for passed, and duration is 0 for
        // an unfinished run.
        if( this.device == null )
            this.device = Device.nullDevice();

        // A null value leaves its key out.
        JSONObject result = new JSONObject()
                .put("deviceId", this.device.getDeviceId())
                .put("title", testTitle)
                .put("purpose", purpose)
                .put("targets", testTargets)
                .put("state", testState)
                .put("statusDescription", statusDescription)
                .put("startTimestamp", startTimestamp)
                .put("endTimestamp", endTimestamp)
                .put("duration", getTestDuration());
        // Each case contributes only title, state and duration here, while toHtml also includes
        // the case's own HTML.
        JSONArray testCases = new JSONArray();
        for (TestCase item : this.testCaseList)
        {
            testCases.put(new JSONObject()
                    .put("title", item.getCaseTitle())
                    .put("state", item.getTestCaseState())
                    .put("duration", item.getCaseDuration()));
        }

        return result.put("testCases", testCases).toString();
    }

    /**
     * Generates an HTML document of all the test datas and test cases details
     * @return : the document in "string" of the test with an "index" of test cases in the <div class='index'>
     */
    public String toHtml()
    {
        StringBuilder ret = new StringBuilder();
        if( this.device == null )
            this.device = Device.nullDevice();

        String deviceDetail = this.device.toString();
        // Uses Date.toString() of the start time, and a null title prints as "null".
        String title = this.testTitle+" - "+getTestStartDate();

        String header = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\"\n" +
                "        \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
                "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                "<head><title>"+title+"</title>\n" +
                "    <style type=\"\">\n" +
                CSS_STYLE +
                "    </style>\n" +
                "</head>";

        ret.append(header+"\n<body>\n");
        ret.append("<div class='summary'>\n");
            ret.append("<h1>"+title+"</h1>\n");
            ret.append("<h3>Total duration (ms) : "+Util.msToTime(this.getTestDuration())+"</h3>\n");
            ret.append("<pre class='device'>\n");
            ret.append(deviceDetail);
            ret.append("</pre>\n");
            // the index after the device details and the test title
            ret.append("<div class='index'>\n");
                // Counts from 1 so the numbers match the "#tc" + i anchors given to the h2
                // headings in the second loop.
                for (int i = 1; i <= this.testCaseList.size(); i++)
                {
                    TestCase item = this.testCaseList.get(i-1);
                    // The class is built from the raw state value, so 0 gives tc_index_0 (green),
                    // 1 gives tc_index_1 (red), and other values match no rule in CSS_STYLE.
                    ret.append("<a href='#tc"+i+"' class='tc_index_"+item.getTestCaseState()+"'>");
                        // TEST_ONGOING, TEST_INIT and any unknown value all fall to the default
                        // branch and show UNFINISHED.
                        switch( item.getTestCaseState() )
                        {
                            case TEST_PASSED:
                                ret.append("PASSED - ");
                                break;
                            case TEST_FAILED:
                                ret.append("FAILED - ");
                                break;
                            case TEST_ONGOING:
                            default:
                                ret.append("UNFINISHED - ");
                                break;
                        }
                        ret.append("#"+i+" '"+item.getCaseTitle()+"' - time elapsed: "+Util.msToTime(item.getCaseDuration()));
                    ret.append("</a>\n</br>\n");
                }
            ret.append("</div>\n");

        ret.append("</div>\n");

        // href '#' jumps to the top of the page, and the sticky class keeps this link visible
        // while scrolling.
        ret.append("<a href='#' class='sticky'> ^^ BACK TO TOP ^^ </a></br>\n");

        // Repeats the index numbering, so the h2 with id tc i is the target of index link i.
        for (int i = 1; i <= this.testCaseList.size(); i++)
        {
            TestCase item = this.testCaseList.get(i-1);
            ret.append("<h2 id='tc"+i+"'>");
                switch( item.getTestCaseState() )
                {
                    case TEST_PASSED:
                        ret.append("PASSED - ");
                        break;
                    case TEST_FAILED:
                        ret.append("FAILED - ");
                        break;
                    case TEST_ONGOING:
                    default:
                        ret.append("UNFINISHED - ");
                        break;
                }
                ret.append("#"+i+" '"+item.getCaseTitle()+"'");
            ret.append("</h2>\n");
            ret.append("<h3>Time elapsed : "+Util.msToTime(item.getCaseDuration())+"</h3>\n");

            // The case's own HTML is appended after its heading and elapsed-time line.
            ret.append(item.toHtml());
        }
        ret.append("\n</body>\n");
        return ret.toString();
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getTestTitle() {
        return testTitle;
    }

    public String getTestTargets() {
        return testTargets;
    }

    public ArrayList<TestCase> getTestCaseList() {
        // Returns the internal list itself, so changes made by callers alter what gets reported.
        return testCaseList;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void setTestTitle(String testTitle) {
        this.testTitle = testTitle;
    }

    public void setTestTargets(String testTargets) {
        this.testTargets = testTargets;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public Device getDevice() {
        return device;
    }

    /**
     * Must be set before testCompleted, toJson or toHtml, otherwise those calls substitute the
     * null device.
     */
    public void setDevice(Device device) {
        this.device = device;
    }

    public byte getTestState() {
        return testState;
    }

    private void setTestState(byte testState)
    {
        this.testState = testState;
    }
}
