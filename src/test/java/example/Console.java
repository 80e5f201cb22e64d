/*
 * Runs a task with System.out sent to memory and restores the real stream in finally. It then
 * echoes what was printed and returns it.
 */
package example;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** What a run of the game printed (chat, command feedback, log lines), still echoed to the real output. */
public final class Console {
    private Console() { }

    public static String of(Runnable run) {
        PrintStream real = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            run.run();
        } finally {
            System.setOut(real);
        }
        // Reached only when the task returns: if it throws, the stream is restored, but the text
        // is neither echoed nor returned.
        real.print(out);
        return out.toString();
    }
}
