/*
 * Background download of recordings within a time window. run first runs GetPBListThread and waits
 * for it, then, for each chosen channel and each listed recording, clips the recording to the
 * window and calls downloadFile, which calls fetch to pull the stream over a raw socket into work
 * files, optionally converts 1080N, and wraps the result as MP4. The handler gets message 3 with a
 * progress step, 4 before a 1080N conversion, 6 before each file after the first, and finally 5 or
 * 7. fetch sets the per-file fields is1080N and FPS, which downloadFile reads afterwards;
 * setRunning(false) stops the thread between recordings or frames without sending a final message.
 */
package com.jalviria.vacronmobi;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalviria.vacronmobi.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class GetDownloadThread extends Thread {

    private static final String DOWNLOAD_TMP = ".dltmp";
    // share of a file's progress bar for fetching it; the rest is for the conversion
    private static final int FETCH_PROGRESS = 90;

    /**
     * Cleared by setRunning; checked before each recording, in the fetch loop and before
     * conversion steps.
     */
    private boolean m_running = true;
    private String sServerIP = "";
    private String sServerPort = "";
    private String sServerAccount = "";
    private String sServerPassword = "";
    private String sChannel = "0";
    private String sStartTime = "";
    private String sEndTime = "";
    private Handler handler = null;
    private boolean isAllChannels = false;
    /**
     * Percentage already reported for the current file; sendProgress sends only increases beyond
     * it.
     */
    private int progress = 0;
    /**
     * Set by fetch once the stream reports the 1080N resolution; reset for each file in
     * downloadFile.
     */
    boolean is1080N = false;
    /**
     * Updated from each video part's X-Framerate and never reset, so a file without that header
     * keeps the previous file's rate.
     */
    int FPS = 25;

    /**
     * downloadActivity is not kept.
     */
    public GetDownloadThread(DownloadActivity downloadActivity, String ip, String port, String account, String password,
                             String channel, String startTime, String endTime, Handler handler, boolean allChannels) {
        this.sServerIP = ip;
        this.sServerPort = port;
        this.sServerAccount = account;
        this.sServerPassword = password;
        this.sChannel = channel;
        this.sStartTime = startTime;
        this.sEndTime = endTime;
        this.handler = handler;
        this.isAllChannels = allChannels;
    }

    public void setRunning(boolean running) {
        this.m_running = running;
    }

    @Override
    public void run() {
        // the list thread reports to a handler as well; nothing here needs its message
        GetPBListThread listThread = new GetPBListThread(sStartTime, sEndTime, sServerIP, sServerPort, sChannel,
                sServerAccount, sServerPassword, new Handler(Looper.getMainLooper()));
        listThread.start();
        try {
            // Waiting makes the list fetch synchronous; an interrupt while waiting ends the thread
            // without any message.
            listThread.join();
        } catch (InterruptedException e) {
            return;
        }
        ArrayList<HashMap<String, Object>> list = listThread.getList();
        // With all channels, every recording of the list is downloaded once for channel 0 and once
        // for channel 1, although the list was fetched for sChannel.
        String[] channels = isAllChannels ? new String[]{"0", "1"} : new String[]{sChannel};
        File videoPath = GetPlayBackThread.getVideosFolder();
        if (!videoPath.exists()) {
            videoPath.mkdirs();
        }

        int savedCount = 0;
        boolean isFirstFile = true;
        for (String channel : channels) {
            for (HashMap<String, Object> rec : list) {
                if (!m_running) {
                    return;
                }
                String recStart = (String) rec.get("START_UTC");
                String recEnd = (String) rec.get("END_UTC");
                // Clips the recording to the requested window by string comparison, which orders
                // correctly because both use the fixed-width "yyyy-MM-dd+HH:mm:ss" form that fetch
                // parses. Example: recording 10:00 to 11:00, window 10:30 to 12:00 gives 10:30 to
                // 11:00.
                String start = (recStart.compareTo(sStartTime) > 0) ? recStart : sStartTime;
                String end = (recEnd.compareTo(sEndTime) < 0) ? recEnd : sEndTime;
                // Gives names of the form yyyy-MM-dd_HH-mm-ss_chN_D with a 1-based channel number.
                String fileName = start.replace('+', '_').replace(':', '-') + "_ch" + (Integer.valueOf(channel) + 1) + "_D";

                if (!isFirstFile) {
                    handler.obtainMessage(6).sendToTarget();
                }
                isFirstFile = false;
                // A new file starts a new bar, so increments count from zero again.
                progress = 0;
                if (downloadFile(videoPath, fileName, channel, start, end, (String) rec.get("ID"))) {
                    savedCount++;
                }
                // The bar is filled even when the file failed, unless stopped.
                if (m_running) {
                    sendProgress(100);
                }
            }
        }
        if (m_running) {
            // 5 when at least one MP4 was saved, 7 otherwise.
            handler.obtainMessage(savedCount > 0 ? 5 : 7).sendToTarget();
        }
    }

    /**
     * Fetches one recording of one channel into fileName.h264.dltmp (for 1080N also the frame
     * sizes into fileName.size.dltmp, as Trans_1080N_to_1080P reads them) and converts it to
     * fileName.mp4. Work files are removed whatever happens.
     */
    private boolean downloadFile(File videoPath, String fileName, String channel, String start, String end, String recID) {
        // All work names end in .dltmp, so they never clash with finished files of the same base
        // name.
        File h264File = new File(videoPath, fileName + ".h264" + DOWNLOAD_TMP);
        File sizeFile = new File(videoPath, fileName + ".size" + DOWNLOAD_TMP);
        File mp4File = new File(videoPath, fileName + ".mp4" + DOWNLOAD_TMP);
        boolean isSaved = false;
        // fetch only ever sets it to true, so it must be cleared before each file.
        is1080N = false;
        try {
            if (fetch(h264File, sizeFile, channel, start, end, recID) && m_running) {
                int fps = FPS;
                if (is1080N) {
                    handler.obtainMessage(4).sendToTarget();
                    File transFile = new File(videoPath, fileName + ".h264");
                    File transSizeFile = new File(videoPath, fileName + ".size");
                    // The converter gets only the folder and fileName, so the work files are
                    // renamed to the plain .h264 and .size names; the local references follow, so
                    // the MP4 step and the cleanup use the new names.
                    h264File.renameTo(transFile);
                    sizeFile.renameTo(transSizeFile);
                    h264File = transFile;
                    sizeFile = transSizeFile;
                    try {
                        new Trans_1080N_to_1080P(videoPath.getAbsolutePath(), fileName, FPS).process();
                        if (!sizeFile.exists()) { // re-encoded; else the original frames stay
                            fps = Trans_1080N_to_1080P.REC_FPS;
                        }
                    } catch (Throwable t) {
                        Log.e("TAG", "Trans_1080N_to_1080P:" + t);
                    }
                }
                // The MP4 is written under its .dltmp name and renamed only after saveToMP4
                // succeeds, so a final .mp4 is never half written; isSaved is the rename's result.
                if (m_running && GetPlayBackThread.saveToMP4(videoPath, h264File.getName(), mp4File.getName(), fps)) {
                    isSaved = mp4File.renameTo(new File(videoPath, fileName + ".mp4"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs after success, failure or exception; a fileName.h264.tmp, if any, is removed too.
        h264File.delete();
        sizeFile.delete();
        mp4File.delete();
        new File(videoPath, fileName + ".h264.tmp").delete();
        return isSaved;
    }

    /**
     * Asks for the recording with "&download=1" and writes its video frames. False when the
     * device has nothing, refuses, the stream breaks or the download is stopped.
     */
    private boolean fetch(File h264File, File sizeFile, String channel, String start, String end, String recID) throws Exception {
        byte[] buffer = new byte[1024];
        FileOutputStream fos = null;
        FileOutputStream fosSize = null;
        // Must match start and end; a ParseException propagates to downloadFile's catch.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd+HH:mm:ss");
        long startMs = sdf.parse(start).getTime();
        // A zero or negative duration turns off progress reports below.
        long duration = sdf.parse(end).getTime() - startMs;
        Socket clientSocket = new Socket();
        try {
            clientSocket.connect(new InetSocketAddress(sServerIP, Integer.valueOf(sServerPort)), 3000);
            // 3 s to connect, 5 s per read; a stalled stream throws SocketTimeoutException, which
            // reaches downloadFile's catch.
            clientSocket.setSoTimeout(5000);
            InputStream is = clientSocket.getInputStream();
            clientSocket.getOutputStream().write(GetPlayBackThread.InitRequest_PlayBack(channel, sServerIP,
                    GetPlayBackThread.getBase64AccPass(sServerAccount, sServerPassword),
                    Util.dateToUTCDate(start), Util.dateToUTCDate(end), recID, true));
            String[] boundary = new String[1];
            // Any status other than 200, or a response without a multipart boundary, fails the
            // file.
            if (GetPlayBackThread.readResponse(is, buffer, boundary) != 200 || boundary[0].equals("")) {
                return false;
            }

            fos = new FileOutputStream(h264File);
            HashMap<String, String> headers = new HashMap<String, String>();
            while (m_running) {
                byte[] frame = GetPlayBackThread.readPart(is, buffer, boundary[0], headers);
                if (frame == null) {
                    // A null part counts as success only when readPart saw the closing boundary.
                    return headers.containsKey("END");
                }
                String type = headers.containsKey("Content-Type") ? headers.get("Content-Type") : "";
                if (type.indexOf("video") < 0) {
                    continue;
                }
                if (headers.containsKey("X-Framerate")) {
                    FPS = Integer.parseInt(headers.get("X-Framerate"));
                }
                // The size file is opened once, at the first 1080N frame; earlier frames are in
                // the .h264 file without size lines.
                if (GetPlayBackThread.Resolution_1080N.equals(headers.get("X-Resolution")) && fosSize == null) {
                    is1080N = true;
                    fosSize = new FileOutputStream(sizeFile);
                }
                fos.write(frame);
                if (fosSize != null) {
                    // One decimal byte count per frame, one per line.
                    fosSize.write((frame.length + "\n").getBytes());
                }
                String xTime = headers.get("X-Time");
                if (xTime != null && duration > 0) {
                    long done = sdf.parse(Util.UTCdateToDate(xTime)).getTime() - startMs;
                    // Scales the time reached into 0..FETCH_PROGRESS: duration 600000 ms with
                    // 300000 done gives 45.
                    sendProgress((int) (Math.min(done, duration) * FETCH_PROGRESS / duration));
                }
            }
            // Reached only when stopped.
            return false;
        } finally {
            // Closes both files and the socket on every exit path, returns and exceptions alike.
            if (fos != null) {
                fos.close();
            }
            if (fosSize != null) {
                fosSize.close();
            }
            clientSocket.close();
        }
    }

    /**
     * Moves the bar of the current file up to value (of 100).
     */
    private void sendProgress(int value) {
        if (value > progress) {
            // Sends the increase as a string: progress 45 and value 60 send "15".
            handler.obtainMessage(3, String.valueOf(value - progress)).sendToTarget();
            progress = value;
        }
    }
}
