// The host's output: every message a player or the console receives, and the host's own lines, printed and
// kept for tests.
package host;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Log {
    private static final List<String> LINES = new CopyOnWriteArrayList<>();

    private Log() {
    }

    public static void message(String recipient, String text) {
        info("[" + recipient + "] " + text);
    }

    public static void info(String line) {
        LINES.add(line);
        System.out.println(line);
    }

    public static void error(String line, Throwable e) {
        info(line + ": " + e);
        e.printStackTrace(System.out);
    }

    public static List<String> lines() {
        return List.copyOf(LINES);
    }

    public static void clear() {
        LINES.clear();
    }
}
