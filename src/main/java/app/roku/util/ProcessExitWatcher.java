package app.roku.util;

import android.text.TextUtils;

import java.util.Map;

/** Waits for the registered processes and records the first successful one. */
public final class ProcessExitWatcher implements Runnable {
    @Override public void run() {
        if (AppStatus.runningProcesses == null) return;

        for (Map.Entry<Process, String> entry : AppStatus.runningProcesses.entrySet()) {
            Process process = entry.getKey();

            if (!TextUtils.isEmpty(AppStatus.lastErrorOutput)) {
                // a result is already recorded - stop the remaining processes
                process.destroy();
                continue;
            }

            // wait for completion
            String processName = entry.getValue();
            try {
                process.waitFor();
                if (process.exitValue() == 0) {
                    AppStatus.lastErrorOutput = processName;
                }
            } catch (InterruptedException e) {
                AppStatus.lastErrorOutput = "Error runtime.waitFor: " + e.getMessage();
            }
        }
    }
}
