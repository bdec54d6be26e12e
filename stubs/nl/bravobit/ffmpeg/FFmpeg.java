// Stand-in for nl.bravobit.ffmpeg.FFmpeg (Android FFmpeg wrapper), written for this project:
// it runs the machine's ffmpeg, named by the system property "ffmpeg.binary" (default "ffmpeg").
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class FFmpeg {
    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** True when "ffmpeg -version" runs and exits with 0. */
    public boolean isSupported() {
        try {
            Process process = start(new String[]{"-version"});
            drain(process, null);
            return process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    /**
     * Runs ffmpeg with exactly the given arguments on a worker thread. Each output line (stderr
     * merged into stdout) goes to onProgress, then onSuccess or onFailure by the exit code with the
     * whole output; onStart comes first and onFinish last, all on the main thread.
     */
    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler) {
        mainHandler.post(handler::onStart);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean success;
            try {
                Process process = start(cmd);
                drain(process, line -> {
                    output.append(line).append('\n');
                    mainHandler.post(() -> handler.onProgress(line));
                });
                success = process.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                output.append(e);
                success = false;
            }
            final String result = output.toString();
            final boolean ok = success;
            mainHandler.post(() -> {
                if (ok) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            });
        }, "ffmpeg").start();
    }

    /** Starts the binary with the arguments, stdin from nothing so it never waits for input. */
    private static Process start(String[] args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("ffmpeg.binary", "ffmpeg"));
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command)
                .redirectErrorStream(true)
                .redirectInput(new File("/dev/null"))
                .start();
    }

    /** Reads the process output to its end, handing each line (split at \n or \r) to the sink. */
    private static void drain(Process process, Consumer<String> sink) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (sink != null) {
                    sink.accept(line);
                }
            }
        }
    }
}
