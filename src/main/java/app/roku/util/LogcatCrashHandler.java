package app.roku.util;

import de.zallarex.screen.mirroring.app.roku.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Custom Logcat crash handler
 */
public final class LogcatCrashHandler implements Thread.UncaughtExceptionHandler
{
    public final Thread.UncaughtExceptionHandler defaultHandler;
    public final int delayMs;
    // number of recent log lines saved
    public static final int LOG_LINES = 500;

    /**
     * @param delayMs how many milliseconds to wait before passing the crash to the default handler.
     */
    public LogcatCrashHandler(int delayMs, Thread.UncaughtExceptionHandler defaultHandler) {
        this.delayMs = delayMs;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        FileOutputStream fLog=null;
        OutputStreamWriter logWriter = null;
        // save the recent log lines to a file in the app's files directory
        Process process = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        StringBuilder log=new StringBuilder();
        try {
            try {
                process = Runtime.getRuntime().exec("logcat -t "+LOG_LINES+" -v threadtime");
                inputStream = process.getInputStream();
                bufferedReader= new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    log.append(line + "\n");
                }
            } catch (IOException e2) {
                // logcat can't run here: the file is saved all the same
            }

            fLog=new FileOutputStream(new File(MainActivity.appContext.getFilesDir(), "com.example.screen.mirroring.app.roku.pro.log"));
            logWriter= new OutputStreamWriter(fLog);
            logWriter.write(log.toString());
            logWriter.close();
        } catch (IOException e2) {
        } catch (Throwable e3) {
        } finally {
            if(inputStream!=null)
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

            if(logWriter!=null)
                try {
                    logWriter.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
        }

        // hand the crash on to the previous handler
        try { Thread.sleep(this.delayMs); } catch (Throwable t2) { /* nop */ }
        this.defaultHandler.uncaughtException(t, e);
    }
}
