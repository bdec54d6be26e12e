// Stand-in for nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler, written for this project:
// the callbacks of FFmpeg.execute, each empty until overridden.
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    /** One line of ffmpeg's output. */
    public void onProgress(String message) {
    }

    /** The whole output of a run that exited with 0. */
    public void onSuccess(String message) {
    }

    /** The whole output of a run that failed (or the error that stopped it from starting). */
    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
