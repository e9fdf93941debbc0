/*
 * Plays back one recording from the device over one socket and, on request, records the shown
 * frames; it also holds static helpers for the request, the HTTP and multipart parsing, SPS
 * sizing, the videos folder and MP4 wrapping, which GetDownloadThread reuses. run connects, hands
 * the streams to runPlayBack and reports its result to the handler: message 1 with "2" at the
 * start, 6 with {width, height} when an SPS is found, 10 after the first decoded frame, 2 with a
 * time pair, and a final 3, 4, 5 or 7. Video parts go to MediaDecoder, audio parts to the shared
 * queue. startRecordingToFile and stopRecordingToFile, called from another thread, share fos,
 * isRecording and haveIFrame with the playback loop, which appends frames while isRecording is
 * set.
 */
package com.jalviria.vacronmobi;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.jalviria.vacronmobi.util.Util;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.H264TrackImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.NALUnit;
import org.jcodec.codecs.h264.io.model.NALUnitType;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;

public class GetPlayBackThread extends Thread {

    /**
     * Volatile so setRunning from another thread reaches the loop; when false, run sends no final
     * message.
     */
    private volatile boolean m_running = true;
    private String sServerIP = "";
    private String sServerPort = "";
    private String sServerAccount = "";
    private String sServerPassword = "";
    private String sChannel = "0";
    private String sStartTime = "";
    private String sEndTime = "";
    private String sRecID = "";
    private Handler handler = null;
    private MediaDecoder mDecoder = null;
    /**
     * Audio parts go in as maps with DATA, SAMPLERATE and AUDIO_TYPE; offer drops a part when the
     * queue is full.
     */
    private ArrayBlockingQueue<HashMap<String, Object>> AAC_AudioQueue = null;
    private boolean isRecording = false;
    /**
     * Base name of the open recording, without extension.
     */
    private String h264FileName = "";
    private FileOutputStream fos = null;
    /**
     * True once an IDR frame has been written to the current recording; cleared by
     * stopRecordingToFile.
     */
    boolean haveIFrame = false;
    boolean is1080N = false;
    /**
     * X-Resolution value that marks a 1080N stream.
     */
    static final String Resolution_1080N = "960*1080";
    int FPS = 25;

    /**
     * pbActivity, recordStartTime and audio_q_size are not kept.
     */
    public GetPlayBackThread(PlayBackVideoActivity pbActivity, String ip, String port, String account, String password,
                             String channel, String startTime, String endTime, Handler handler, String recordStartTime,
                             MediaDecoder decoder, String recID, ArrayBlockingQueue<HashMap<String, Object>> audioQueue,
                             int audio_q_size) {
        this.sServerIP = ip;
        this.sServerPort = port;
        this.sServerAccount = account;
        this.sServerPassword = password;
        this.sChannel = channel;
        this.sStartTime = startTime;
        this.sEndTime = endTime;
        this.handler = handler;
        this.mDecoder = decoder;
        this.sRecID = (recID == null) ? "" : recID;
        this.AAC_AudioQueue = audioQueue;
    }

    public void setRunning(boolean running) {
        this.m_running = running;
    }

    @Override
    public void run() {
        handler.obtainMessage(1, "2").sendToTarget();
        Socket clientSocket = new Socket();
        // Stays 3 when runPlayBack throws, so errors after connecting report a stream failure; 4
        // means connect failure.
        int result = 3;
        try {
            clientSocket.connect(new InetSocketAddress(sServerIP, Integer.valueOf(sServerPort)), 3000);
        } catch (Exception ex) {
            Log.e("TAG", "GetPlayBackThread connect:" + ex.getMessage());
            result = 4;
        }
        if (result != 4) {
            try {
                clientSocket.setSoTimeout(5000);
                result = runPlayBack(clientSocket.getInputStream(), clientSocket.getOutputStream());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        try {
            clientSocket.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // A stopped thread sends no final message.
        if (m_running) {
            handler.obtainMessage(result).sendToTarget();
        }
    }

    /**
     * Returns the message that ends the playback: 5 at the end of the recording, 7 when the device
     * has nothing for that time, 3 when the stream fails.
     */
    private int runPlayBack(InputStream is, OutputStream os) throws Exception {
        byte[] buffer = new byte[1024];
        // A 4-byte start code followed by an SPS NAL header byte; a frame beginning with it
        // enables decoding.
        byte[] sps = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x67};
        byte[] checkHead = new byte[5];
        boolean bInitDone = false;
        // Frames before the first one that begins with an SPS are neither decoded nor recorded.
        boolean bGotExtraVideo = false;
        boolean isFirstFrame = true;
        String lastTime = "";

        os.write(InitRequest_PlayBack(sChannel, sServerIP, getBase64AccPass(sServerAccount, sServerPassword),
                Util.dateToUTCDate(sStartTime), Util.dateToUTCDate(sEndTime), sRecID, false));
        String[] boundary = new String[1];
        int status = readResponse(is, buffer, boundary);
        if (status == 404) {
            // 404 means nothing recorded there (7); any other failure, or no boundary, is a stream
            // failure (3).
            return 7;
        } else if (status != 200 || boundary[0].equals("")) {
            return 3;
        }

        HashMap<String, String> headers = new HashMap<String, String>();
        while (m_running) {
            byte[] frame = readPart(is, buffer, boundary[0], headers);
            if (frame == null) {
                return headers.containsKey("END") ? 5 : 3;
            }
            String type = headers.containsKey("Content-Type") ? headers.get("Content-Type") : "";
            if (type.indexOf("video") >= 0) {
                if (headers.containsKey("X-Framerate")) {
                    FPS = Integer.parseInt(headers.get("X-Framerate"));
                }
                // Resolution is only checked until the first SPS size is read.
                if (!bInitDone && Resolution_1080N.equals(headers.get("X-Resolution"))) {
                    is1080N = true;
                }
                System.arraycopy(frame, 0, checkHead, 0, Math.min(5, frame.length));
                if (Arrays.equals(sps, checkHead)) {
                    bGotExtraVideo = true;
                }
                if (!bInitDone) {
                    // Each frame is tried until one yields a size; message 6 then carries {width,
                    // height}, and the loop pauses 1.2 s, leaving the socket unread, before any
                    // frame is decoded.
                    int[] wh = getSPSSize(frame);
                    if (wh != null) {
                        bInitDone = true;
                        handler.obtainMessage(6, wh).sendToTarget();
                        Thread.sleep(1200);
                    }
                }
                if (bGotExtraVideo && bInitDone && m_running) {
                    // The first frame is retried up to 10000 times until doDecode returns true or
                    // playback stops, then message 10 follows; later frames are decoded once,
                    // whatever the result.
                    if (isFirstFrame) {
                        for (int i = 0; i < 10000 && m_running; i++) {
                            if (mDecoder.doDecode(frame, frame.length)) {
                                break;
                            }
                        }
                        handler.obtainMessage(10).sendToTarget();
                        isFirstFrame = false;
                    } else {
                        mDecoder.doDecode(frame, frame.length);
                    }
                    // Only frames that passed the decode gate are recorded, so a recording can
                    // only start once playback is decoding.
                    if (isRecording) {
                        // recording starts at the first IDR frame
                        if (haveIFrame) {
                            wirteToH264File(frame, frame.length);
                        } else if (H264Utils.idrSlice(ByteBuffer.wrap(frame))) {
                            wirteToH264File(frame, frame.length);
                            haveIFrame = true;
                        }
                    }
                    String xTime = headers.get("X-Time");
                    // Message 2 only when X-Time changes; its payload is {local time, sEndTime}.
                    if (xTime != null && !xTime.equals(lastTime)) {
                        lastTime = xTime;
                        handler.obtainMessage(2, new String[]{Util.UTCdateToDate(xTime), sEndTime}).sendToTarget();
                    }
                }
            } else if (type.indexOf("audio") >= 0 && m_running) {
                // Audio is queued regardless of video state.
                HashMap<String, Object> audio = new HashMap<String, Object>();
                audio.put("DATA", frame);
                audio.put("SAMPLERATE", headers.containsKey("SampleRate") ? headers.get("SampleRate") : "");
                audio.put("AUDIO_TYPE", headers.containsKey("X-Codec") ? headers.get("X-Codec") : "");
                AAC_AudioQueue.offer(audio);
            }
        }
        // Reached only after setRunning(false), so run sends nothing for it.
        return 3;
    }

    static String getBase64AccPass(String account, String password) {
        // Basic authorization value: "account:password" in Base64 without line breaks.
        return new String(Base64.encode((account + ":" + password).getBytes(), Base64.NO_WRAP));
    }

    /**
     * The request for a recording from startUTC to endUTC; with download the device sends it
     * as fast as it can instead of in real time.
     */
    static byte[] InitRequest_PlayBack(String channel, String ip, String Base64AccPass, String startUTC, String endUTC,
                                       String recID, boolean download) {
        // The channel, times and id go into the query unencoded.
        String strRequest = "GET /playback.m4v?channel=" + channel
                + "&starttime=" + startUTC
                + "&endtime=" + endUTC
                + "&id=" + recID
                + (download ? "&download=1" : "")
                + " HTTP/1.1\r\n"
                + "Authorization: Basic " + Base64AccPass + "\r\n"
                + "User-Agent: VacronViewer for Android\r\n"
                + "Accept: */*\r\n"
                + "Host: " + ip + "\r\n"
                + "Connection: close\r\n"
                + "\r\n";
        return strRequest.getBytes();
    }

    /**
     * Reads the response head. Returns the HTTP status (-1 when the connection closes first) and
     * puts the multipart boundary in boundary[0] ("" when there is none).
     */
    static int readResponse(InputStream is, byte[] buffer, String[] boundary) {
        int status = -1;
        boundary[0] = "";
        // Lines are read through GetVideoThread_HW.SocketRecvLine; the loops here treat 0 as the
        // blank line and a negative count as a closed connection.
        int nCount = GetVideoThread_HW.SocketRecvLine(is, buffer, buffer.length);
        if (nCount <= 0) {
            return status;
        }
        String str = new String(buffer, 0, nCount);
        // "HTTP/1.1 200 OK" gives 200; a non-numeric code gives 0, which every caller treats as
        // failure.
        String[] statusLine = str.split(" ");
        if (statusLine.length > 1) {
            try {
                status = Integer.parseInt(statusLine[1]);
            } catch (NumberFormatException ex) {
                status = 0;
            }
        }
        // Reads the rest of the head up to the blank line; the last line with "boundary=" wins,
        // e.g. "...; boundary=abc" gives "abc".
        while ((nCount = GetVideoThread_HW.SocketRecvLine(is, buffer, buffer.length)) > 0) {
            str = new String(buffer, 0, nCount);
            int bIndex = str.indexOf("boundary=");
            if (bIndex >= 0) {
                boundary[0] = str.substring(bIndex + "boundary=".length()).trim();
            }
        }
        return status;
    }

    /**
     * Reads the next part: skips to the boundary line, fills headers with the part's header lines
     * ("Content-Type", "X-Resolution", "X-Framerate", "SampleRate", "X-Codec", "X-Time",
     * "Content-Length") and returns its Content-Length bytes. Returns null when the connection
     * closes, or when the stream ends with "--boundary--" (headers then holds "END").
     */
    static byte[] readPart(InputStream is, byte[] buffer, String boundary, HashMap<String, String> headers) throws IOException {
        // Cleared on every call, so END is present only when this call read the closing line.
        headers.clear();
        int nCount;
        while (true) {
            nCount = GetVideoThread_HW.SocketRecvLine(is, buffer, buffer.length);
            if (nCount < 0) {
                return null;
            }
            String str = new String(buffer, 0, nCount);
            // Checked before the plain boundary test, because the closing line also contains the
            // boundary.
            if (str.indexOf("--" + boundary + "--") >= 0) {
                headers.put("END", "");
                return null;
            }
            // Lines before the boundary, such as the line ending after the previous body, are
            // skipped.
            if (str.indexOf(boundary) >= 0) {
                break;
            }
        }
        while ((nCount = GetVideoThread_HW.SocketRecvLine(is, buffer, buffer.length)) > 0) {
            String str = new String(buffer, 0, nCount);
            // Splits at the first ": "; lines without it are ignored and a repeated header keeps
            // its last value.
            int colonIndex = str.indexOf(": ");
            if (colonIndex > 0) {
                headers.put(str.substring(0, colonIndex), str.substring(colonIndex + 2).trim());
            }
        }
        // A connection closed during the headers, or a part without Content-Length, gives null
        // without END, which callers treat as a failure.
        if (nCount < 0 || !headers.containsKey("Content-Length")) {
            return null;
        }
        // A non-numeric length throws NumberFormatException to the caller.
        int _size = Integer.parseInt(headers.get("Content-Length"));
        ByteArrayOutputStream frameStream = new ByteArrayOutputStream();
        // read may return fewer bytes than asked, so the loop reads in chunks of up to
        // buffer.length until the length is met; length 0 gives an empty array.
        while (_size > 0) {
            nCount = is.read(buffer, 0, Math.min(_size, buffer.length));
            if (nCount < 0) {
                return null;
            }
            frameStream.write(buffer, 0, nCount);
            _size -= nCount;
        }
        return frameStream.toByteArray();
    }

    /**
     * {width, height} from the SPS the frame starts with, or null when it starts with none.
     */
    static int[] getSPSSize(byte[] frame) {
        // Only the first NAL unit after a start code is examined.
        ByteBuffer dup = H264Utils.nextNALUnit(ByteBuffer.wrap(frame));
        if (dup != null) {
            NALUnit nu = NALUnit.read(dup);
            if (nu.type.getValue() == NALUnitType.SPS.getValue()) {
                SeqParameterSet s = SeqParameterSet.read(dup);
                // Sizes come in 16-pixel macroblocks, with no cropping applied: width value 119
                // gives 1920, height value 67 gives 1088.
                int width = (s.pic_width_in_mbs_minus1 + 1) << 4;
                int height = (s.pic_height_in_map_units_minus1 + 1) << 4;
                if (width > 0 && height > 0) {
                    return new int[]{width, height};
                }
            }
        }
        return null;
    }

    static File getVideosFolder() {
        String save_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VacronMobi/videos";
        // Above API level 29 the folder is under the public Downloads directory; otherwise under
        // the external storage root.
        if (Build.VERSION.SDK_INT > 29) {
            save_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/VacronMobi/videos";
        }
        return new File(save_path);
    }

    /**
     * Names the file after the current time, as yyyy-MM-dd_HH-mm-ss_chN_PB.h264; on an exception
     * it returns false and isRecording stays unchanged.
     */
    public boolean startRecordingToFile() {
        boolean bRet = false;
        try {
            File mkFile = getVideosFolder();
            if (!mkFile.exists()) {
                mkFile.mkdirs();
            }
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String filename = String.format("%s_ch%d_PB", sdf.format(cal.getTime()), Integer.valueOf(sChannel) + 1);
            // With a file already open, createH264File keeps it and its name, so a second start
            // continues the same file.
            createH264File(filename, new File(mkFile, filename + ".h264"));
            isRecording = true;
            bRet = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bRet;
    }

    public boolean is1080N() {
        return is1080N;
    }

    /**
     * For 1080N it returns {fps, .h264 path, .mp4 path, base name} and keeps the .h264 for the
     * caller to convert; otherwise it wraps the file as MP4, deletes the .h264 when that succeeds
     * and returns null.
     */
    public String[] stopRecordingToFile() {
        String[] result = null;
        // Cleared so the next recording again waits for an IDR frame.
        haveIFrame = false;
        isRecording = false;
        try {
            if (fos != null) {
                fos.flush();
                fos.close();
                fos = null;
            }
            File videoPath = getVideosFolder();
            if (is1080N) {
                result = new String[4];
                result[0] = String.valueOf(FPS);
                result[1] = new File(videoPath, h264FileName + ".h264").getAbsolutePath();
                result[2] = new File(videoPath, h264FileName + ".mp4").getAbsolutePath();
                result[3] = h264FileName;
            } else {
                if (saveToMP4(videoPath, h264FileName + ".h264", h264FileName + ".mp4", FPS)) {
                    new File(videoPath, h264FileName + ".h264").delete();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public boolean isRecording() {
        return isRecording;
    }

    private void createH264File(String filename, File saveFile) throws Exception {
        if (fos == null) {
            h264FileName = filename;
            Log.i("TAG", "Create H264 File:" + h264FileName + ".h264");
            fos = new FileOutputStream(saveFile);
        }
    }

    private void wirteToH264File(byte[] data, int len) {
        try {
            if (fos != null) {
                fos.write(data, 0, len);
                // Flushed per frame, so the file holds every frame written so far.
                fos.flush();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("TAG", "wirteToH264File:" + ex.getMessage());
        }
    }

    /**
     * Wraps the raw H.264 file in an MP4 (fps frames a second); the target is left only when
     * the conversion succeeds.
     */
    static boolean saveToMP4(File videoPath, String sourceFilename, String convertFileName, int fps) {
        File source = new File(videoPath, sourceFilename);
        File target = new File(videoPath, convertFileName);
        try {
            if (source.exists()) {
                FileDataSourceImpl fs = new FileDataSourceImpl(source);
                // Timescale fps and frame tick 1 give each frame 1/fps s, e.g. 40 ms at 25.
                H264TrackImpl h264Track = new H264TrackImpl(fs, "eng", fps, 1);
                Movie movie = new Movie();
                movie.addTrack(h264Track);
                Container out = new DefaultMp4Builder().build(movie);
                FileOutputStream fos = new FileOutputStream(target);
                out.writeContainer(fos.getChannel());
                fos.close();
                fs.close();
                Log.i("TAG", "saveToMP4 Success!!");
                return true;
            } else {
                Log.i("TAG", "saveToMP4 filename:" + sourceFilename + " Not Found!!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("TAG", "saveToMP4:" + ex.getMessage());
            // A partial MP4 is removed after a failure.
            target.delete();
        }
        return false;
    }
}
