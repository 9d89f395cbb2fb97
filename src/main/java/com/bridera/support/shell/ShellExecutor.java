package com.bridera.support.shell;

import com.bridera.support.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * Runs shell commands as real processes: as root through `su -c`, or as the app through `sh -c`.
 * A timeout of -1 (or any value <= 0) waits for the command to end.
 */
public class ShellExecutor {

    /**
     * Exit status given when the program cannot be started, as a shell reports a missing command.
     */
    public static final int EXIT_NOT_FOUND = 127;

    /**
     * Runs the command as root. Returns its output (stdout and stderr); empty when su is missing.
     */
    public static String execute(int timeout, String command) {
        StringBuilder out = new StringBuilder();
        run(timeout, null, out, "su", "-c", command);
        return out.toString();
    }

    /**
     * Runs the command as the app through sh; env holds extra "NAME=value" entries or is null.
     */
    public static String executeInShell(int timeout, String[] env, String command) {
        StringBuilder out = new StringBuilder();
        run(timeout, env, out, "sh", "-c", command);
        return out.toString();
    }

    /**
     * Runs the program and appends its output lines to out (when not null). Returns the exit
     * status, EXIT_NOT_FOUND when the program cannot be started, -1 when the wait is interrupted.
     * A command still running at the timeout is destroyed.
     */
    public static int run(int timeout, String[] env, StringBuilder out, String... argv) {
        ProcessBuilder builder = new ProcessBuilder(argv);
        builder.redirectErrorStream(true);
        if (env != null) {
            Map<String, String> environment = builder.environment();
            for (String entry : env) {
                int eq = entry.indexOf('=');
                if (eq > 0) {
                    environment.put(entry.substring(0, eq), entry.substring(eq + 1));
                }
            }
        }
        final Process process;
        try {
            process = builder.start();
        } catch (IOException e) {
            Logger.debug("ShellExecutor", "cannot run " + argv[0] + ": " + e.getMessage());
            return EXIT_NOT_FOUND;
        }
        Thread killer = null;
        if (timeout > 0) {
            final long millis = timeout;
            killer = new Thread("T-shell-timeout") {
                @Override
                public void run() {
                    try {
                        Thread.sleep(millis);
                        process.destroy();
                    } catch (InterruptedException e) {
                        // the command ended in time
                    }
                }
            };
            killer.start();
        }
        try {
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (out != null) {
                    out.append(line).append('\n');
                }
            }
            reader.close();
            return process.waitFor();
        } catch (IOException e) {
            Logger.debug("ShellExecutor", "read failed: " + e.getMessage());
            return waitQuietly(process);
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            return -1;
        } finally {
            if (killer != null) {
                killer.interrupt();
            }
        }
    }

    private static int waitQuietly(Process process) {
        try {
            return process.waitFor();
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
