package com.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small working replacement of the device SDK's Util, which no registry serves: only the two
 * helpers TestUnit calls, on the JDK alone.
 */
public class Util
{
    /**
     * @param ms : a timestamp in ms since the epoch
     * @return : the local date and time as yyyyMMdd_HHmmss, safe in a file name
     */
    public static String timestampToString(long ms)
    {
        return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(ms));
    }

    /**
     * @param ms : a duration in ms
     * @return : the duration as hours:minutes:seconds.milliseconds
     */
    public static String msToTime(long ms)
    {
        return String.format("%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }
}
