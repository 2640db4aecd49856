// The run command's entry point: starts the host and feeds it lines from standard input (see README.md).
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws Exception {
        Host.start(Path.of(args.length > 0 ? args[0] : "target/world"));
        // The client starts at the title screen, as the game does.
        Host.line("title");
        Host.line("screen");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; Minecraft.getInstance().isRunning() && (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            Host.line(line);
        }
        Host.stop();
    }
}
