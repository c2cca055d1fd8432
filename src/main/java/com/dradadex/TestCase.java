package com.dradadex;

/**
 * One test case of a run: its title, state and duration, and the entries logged while it ran.
 */
public class TestCase
{
    private static int caseCount        = 0;
    private final int caseId            = ++caseCount;
    private long startTimestamp;
    private long endTimestamp           = 0l;
    public final byte TEST_PASSED       = 0x00;
    public final byte TEST_FAILED       = 0x01;
    public final byte TEST_ONGOING      = 0x10;

    private byte testCaseState;
    private String caseTitle;
    private StringBuilder entries       = new StringBuilder();

    /**
     * Starts the case's clock, with the state ongoing
     * @param caseTitle : the title of the case
     */
    public TestCase(String caseTitle)
    {
        startTimestamp = System.currentTimeMillis();

        testCaseState = TEST_ONGOING;
        this.caseTitle = caseTitle;
    }

    /**
     * Log one line of the case
     * @param result : true => passed; false => failed
     * @param comment : the text of the line
     */
    public void addEntry(boolean result, String comment)
    {
        entries.append("<div class='entry_"+(result ? 1 : 0)+"'>"+comment+"</div>\n");
    }

    /**
     * Stops the case's clock and sets its state
     * @param result : true => passed; false => failed
     */
    public void caseCompleted(boolean result)
    {
        endTimestamp = System.currentTimeMillis();

        testCaseState = result ? TEST_PASSED : TEST_FAILED;
    }

    /**
     *
     * @return : The case duration in ms if the case has been completed;<br>
     *           0 if not completed
     */
    public long getCaseDuration()
    {
        if( this.endTimestamp != 0 )
        {
            return this.endTimestamp - this.startTimestamp;
        }
        else
            return 0;
    }

    /**
     * The .hide link shows the details when it is the :target, the .show link hides them again;
     * the outer div keeps the details of the next cases out of reach of the .hide:target ~ .details rule
     * @return : the entries of the case in a <div class='details'>, with the links that show and hide it
     */
    public String toHtml()
    {
        return "<div>\n<a href='#hide"+caseId+"' class='hide' id='hide"+caseId+"'>Show details</a>\n"
                + "<a href='#show"+caseId+"' class='show' id='show"+caseId+"'>Hide details</a>\n"
                + "<div class='details'>\n"+entries+"</div>\n</div>\n";
    }

    public String getCaseTitle() {
        return caseTitle;
    }

    public byte getTestCaseState() {
        return testCaseState;
    }
}
