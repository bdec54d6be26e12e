/*
 * Builds ffmpeg argument arrays by joining one command string and splitting it, so no path may
 * contain the split text: four methods split on spaces, while mergeAudioVideo splits on "@#",
 * which lets its paths hold spaces.
 */
package com.lanrimex.photo.video.maker.media;

public class FfmpegCommands {

    public static String[] imageToVideo(String pathInput, String pathOutput, float duration, int size) {
        return ("-loop 1 -i " + pathInput + " -r 20 -t " + duration + " -vcodec mpeg4 -q:v 3 -vf scale=" + size + ":" + size + " " + pathOutput).split(" ");
    }

    public static String[] concatFiles(String path, String output) {
        return ("-f concat -safe 0 -i " + path + " -c copy -y " + output).split(" ");
    }

    public static String[] framesToVideo(float time, String pathInput, String pathOutput, int size) {
        // -framerate 1/time holds each input image for time seconds, e.g. time 2.5 gives 0.4 input
        // frames per second, while -r 20 sets the output frame rate.
        return ("-framerate 1/" + time + " -start_number 0 -i " + pathInput + " -vcodec mpeg4 -q:v 3 -r 20 -vf scale=" + size + ":" + size + " " + pathOutput).split(" ");
    }

    public static String[] mergeAudioVideo(String pathVideo, String pathAudio, String pathOutput) {
        return ("-i@#" + pathVideo + "@#-i@#" + pathAudio + "@#-vcodec@#mpeg4@#-q:v@#3@#-c:v@#copy@#-c:a@#aac@#-strict@#experimental@#-shortest@#" + pathOutput).split("@#");
    }

    public static String[] overlayVideos(String pathVideo, String pathOverlay, String pathOutput) {
        return ("-i " + pathVideo + " -i " + pathOverlay + " -filter_complex [0:v][1:v]overlay=0:0 -vcodec mpeg4 -q:v 3 -acodec copy " + pathOutput).split(" ");
    }
}
