/*
 * Runs three independent root checks, each returning a boolean and catching its own failures: an
 * su file on common paths, su found by which, and an su shell that starts and exits with status 0.
 * The checks share no state, so a caller may run any one of them, in any order.
 */
package app.download;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Root checks: su binaries on the usual paths, su found by which, and a shell that su grants.
 */
public final class RootChecker {
    public final String tag = "RootChecker";

    public boolean checkSuPaths() {
        // Stops at the first path that exists and logs it.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                Log.i(tag, path + " exist");
                return true;
            }
        }
        return false;
    }

    public boolean checkSuCommand() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Any line of output from which counts as su being present; no output, or a missing
            // which binary (the exec throws), gives false.
            return reader.readLine() != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null) {
                // destroy in finally ends the child process on every path, including after an
                // exception.
                process.destroy();
            }
        }
    }

    public boolean checkGetRootAuth() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            OutputStream os = process.getOutputStream();
            // Sends exit to the shell and closes its input, so the su process can end and waitFor
            // can return.
            os.write("exit\n".getBytes());
            os.flush();
            os.close();
            // Exit status 0 means su granted a shell; a refusal, or an exec that throws when there
            // is no su, gives false.
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
