/*
 * Starts real shell processes registered in AppStatus.runningProcesses and runs ProcessExitWatcher
 * on the test thread. It then checks the name the watcher records in AppStatus.lastErrorOutput and
 * that every other process has ended.
 */
package app.roku.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class ProcessExitWatcherTest {

    /**
     * Registers each started process under a name in the shared static map the watcher reads.
     */
    private static Process sh(String script, String name) throws Exception {
        Process process = new ProcessBuilder("sh", "-c", script).start();
        AppStatus.runningProcesses.put(process, name);
        return process;
    }

    /**
     * The map and lastErrorOutput are static, so leftovers are killed and both reset, or the next
     * test would see stale processes.
     */
    @After
    public void tearDown() {
        for (Process process : AppStatus.runningProcesses.keySet()) {
            process.destroyForcibly();
        }
        AppStatus.runningProcesses.clear();
        AppStatus.lastErrorOutput = "";
    }

    @Test
    public void recordsFirstSuccessfulProcessAndStopsTheRest() throws Exception {
        Process failing = sh("exit 1", "failing");
        Process first = sh("exit 0", "first");
        Process sleeper = sh("sleep 30", "sleeper");
        Process late = sh("exit 0", "late");
        new ProcessExitWatcher().run();
        // Both "first" and "late" exit with 0, yet only "first" is recorded.
        assertEquals("first", AppStatus.lastErrorOutput);
        // sleep 30 would outlast this 10-second wait unless the watcher stopped it.
        assertTrue(sleeper.waitFor(10, TimeUnit.SECONDS));
        assertTrue(late.waitFor(10, TimeUnit.SECONDS));
        assertFalse(failing.isAlive() || first.isAlive());
    }
}
