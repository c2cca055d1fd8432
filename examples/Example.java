/*
 * Builds a run for one device with three cases: one passes, one fails and one is left unfinished.
 * It then completes the run as failed, so its page is written under testlogs, and prints where it
 * was saved and the run as JSON.
 */
import com.dradadex.TestCase;
import com.dradadex.TestUnit;
import com.sdk.Device;

/**
 * A run on one device with three cases, completed so that its page is saved under ./testlogs.
 */
public class Example
{
    public static void main(String[] args) throws InterruptedException
    {
        TestUnit unit = new TestUnit();
        unit.setTestTitle("Example run");
        unit.setPurpose("Show what a saved log looks like");
        unit.setTestTargets("Screen, network");
        unit.setDevice(new Device("DEVICE-0001"));

        TestCase screen = new TestCase("Screen turns on");
        screen.addEntry(true, "Backlight on");
        screen.addEntry(true, "Test pattern shown");
        // The sleep gives the case a measurable duration, since its clock runs from construction
        // to caseCompleted.
        Thread.sleep(120);
        screen.caseCompleted(true);
        unit.addTestCase(screen);

        TestCase network = new TestCase("Network answers");
        network.addEntry(true, "Link up");
        network.addEntry(false, "No answer from the gateway");
        Thread.sleep(80);
        network.caseCompleted(false);
        unit.addTestCase(network);

        // This case is never completed, so its state stays ongoing and getCaseDuration returns 0.
        TestCase storage = new TestCase("Storage check");
        storage.addEntry(true, "Mounted");
        unit.addTestCase(storage);

        unit.testCompleted(false, "Network case failed");
        System.out.println("Saved " + unit.getDevice().getDeviceId() + " log in " + unit.LOGFILE_PATH);
        System.out.println(unit.toJson());
    }
}
