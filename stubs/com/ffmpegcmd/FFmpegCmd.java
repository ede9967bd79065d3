/*
 * run blocks until ffmpeg exits while static volatile fields hold its process and progress, so
 * nativeGetCurrTime and nativeStopSave act on the current run from other threads.
 */
package com.ffmpegcmd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the app's native ffmpeg library: runs the system's ffmpeg with the same arguments
 * (argv[0] is "ffmpeg") and reads the processed time from its -progress output. The Android
 * hardware decoder "-vcodec h264_mediacodec" before "-i" does not exist here, so that pair is
 * dropped and the input is decoded in software.
 */
public class FFmpegCmd {
    private static volatile Process process;
    private static volatile boolean stopped;
    private static volatile int currTime;

    //100 成功, 1 失败或取消
    public static int run(String[] argv) {
        List<String> cmd = new ArrayList<>(Arrays.asList(argv));
        int hw = cmd.indexOf("h264_mediacodec");
        if (hw > 0 && hw < cmd.indexOf("-i") && cmd.get(hw - 1).equals("-vcodec")) {
            cmd.subList(hw - 1, hw + 1).clear();
        }
        cmd.addAll(1, Arrays.asList("-nostdin", "-loglevel", "error", "-progress", "pipe:1"));
        currTime = 0;
        stopped = false;
        try {
            process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("out_time_us=") && !line.endsWith("N/A")) {
                    currTime = (int) (Long.parseLong(line.substring(12)) / 1000);
                }
            }
            return process.waitFor() == 0 && !stopped ? 100 : 1;
        } catch (IOException | InterruptedException e) {
            return 1;
        } finally {
            process = null;
        }
    }

    //已处理的时间(毫秒)
    public static int nativeGetCurrTime() {
        return currTime;
    }

    public static void nativeStopSave() {
        stopped = true;
        Process p = process;
        if (p != null) {
            p.destroy();
        }
    }
}
