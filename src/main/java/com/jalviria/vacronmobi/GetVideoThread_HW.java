/*
 * Streams live video and audio from a server over a raw HTTP socket, decodes both for display and
 * playback, and can record the video. When the timer runs it, the task connects and sends a GET
 * request built by InitRequest_DASHCAM. It then walks a multipart reply with the state field: find
 * the boundary parameter, find each boundary line, parse the part headers with SocketRecvLine, and
 * read Content-Length bytes of payload. Video payloads go to MediaDecoder once the picture size is
 * known, and audio payloads are decoded as G.711 u-law or AAC and written to an AudioTrack.
 * startRecordingToFile and stopRecordingToFile share fos, isRecording and haveIFrame with the
 * loop, which appends frames to a raw .h264 file that is later turned into MP4. The loop runs
 * until SetRunning(false) or an HTTP 401, then releases the decoder, the socket, the audio objects
 * and the FFmpeg contexts that initAV set up in the constructor.
 */
package com.jalviria.vacronmobi;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.coremedia.iso.boxes.Container;
import com.jalviria.audio.G711UCodec;
import com.jalviria.audio.jni.nativefaadAudio;
import com.jalviria.vacronmobi.util.Util;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.H264TrackImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimerTask;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.PointerPointer;
import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.avformat;
import org.bytedeco.javacpp.avutil;
import org.bytedeco.javacpp.swscale;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.NALUnit;
import org.jcodec.codecs.h264.io.model.NALUnitType;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;

/**
 * Runs as a TimerTask, but run() blocks in a reconnecting loop, so one scheduled run covers the
 * whole viewing session and holds the timer's thread until the loop ends.
 */
public class GetVideoThread_HW extends TimerTask {

    /**
     * Target rate for frames fed to the re-encoder in UpdateFrame; FPS / REC_FPS, with integer
     * division, sets how many decoded frames pass between encodes.
     */
    public static final int REC_FPS = 15;
    private static final String TXSERVICE_TAG = "3GTX";
    private static final String TXSERVICE_VERSION = "V100";
    private static final int TXService_Type_AppLogin = 2;
    private static final int TXVideo_H264_PVOP = 3;
    private static final int TXSERVICE_SMALL_TXTSIZ = 32;
    private static final int TXSERVICE_LARGE_TXTSIZ = 64;

    /**
     * Wraps the SurfaceView holder. It is created in the constructor, gets its codec once the
     * stream size is known, and is released and nulled after the receive loop ends.
     */
    private MediaDecoder mDecoder = null;
    private SurfaceView mSurfaceView = null;
    /**
     * Checked at the top of each loop pass; SetRunning or a 401 reply clears it, which ends
     * runDASHCAM and starts cleanup.
     */
    private boolean m_running = true;
    /**
     * Initial value of state; every connect replaces it with FIND_NVR_BOUNDARY_STR before the
     * switch first runs.
     */
    private final int FIND_00dcH264_01dcH264 = 2;
    /**
     * No case in the switch matches this value, so setting state to RECONNECT lands in the default
     * branch, which closes the socket and waits before reconnecting.
     */
    private final int RECONNECT = 100;
    private final int FIND_FRAME_LEN = 101;


    final int FIND_HEADER = 201;
    final int FIND_DATA = 202;

    // IPCAM
    final int FIND_IPCAM_BOUNDARY_STR = 301;
    final int FIND_IPCAM_BOUNDARY = 302;
    final int FIND_IPCAM_FRAME_SIZE = 303;
    final int FIND_IPCAM_FRAME = 304;

    // Vacron NVR
    final int FIND_NVR_BOUNDARY_STR = 401;
    /**
     * Order of reading for each part: the boundary line (402), header lines up to a blank line
     * (403), then the payload bytes (404), then back to 402. Step 401 runs once per connection to
     * find the boundary parameter in the HTTP reply headers.
     */
    final int FIND_NVR_BOUNDARY = 402;
    final int FIND_NVR_FRAME_SIZE = 403;
    final int FIND_NVR_FRAME = 404;


    /**
     * Current step of the receive state machine; only runDASHCAM reads or writes it.
     */
    private int state = FIND_00dcH264_01dcH264;
    /**
     * A null socket tells the loop to open a new connection, so CloseConnection nulls it.
     */
    private Socket clientSocket = null;
    private InputStream is = null;
    private OutputStream os = null;
    private int frameResolution = 0;
    private String sServerIP = "";
    private String sServerAccount = "";
    private String sServerPassword = "";
    private int iChannel = 0;
    private int iServerPort = 0;
    private boolean bIsOutputImageData = false;
    private LiveActivity liveActivity = null;
    private boolean bIsStarted = false;
    /**
     * Already-encoded credentials, placed as they are after "Authorization: Basic " in the
     * request.
     */
    private String Base64AccPass = "";
    /**
     * Set by startRecordingToFile only after the output file has opened; the loop writes video
     * frames to fos only while it is true.
     */
    private boolean isRecording = false;
    /**
     * Base name shared by the .h264 file and its .mp4 conversion, without an extension.
     */
    private String h264FileName = "";
    private FileOutputStream fos = null;
    /**
     * False until the first IDR frame arrives during a recording; stopRecordingToFile resets it,
     * so each new recording starts on an IDR frame.
     */
    boolean haveIFrame = false;
    boolean is1080N = false;
    final String Resolution_1080N = "960*1080";
    /**
     * Frame rate from the X-Framerate header, 25 until one arrives. stopRecordingToFile returns it
     * for 1080N recordings, and UpdateFrame uses it for the frame-skip ratio and the encoder time
     * base.
     */
    int FPS = 25;
    /**
     * Audio codec name from the X-Codec header. "U-LAW" in any case selects G.711 directly; any
     * other value goes through AAC detection.
     */
    String Audio_Type = "";
    /**
     * FFmpeg decoder context created by initAV; its width, height and pixel format are the
     * scaler's source size and format.
     */
    private avcodec.AVCodecContext c = null;
    private avutil.AVFrame avframe = null;
    /**
     * Options argument for avcodec_open2; it stays null, so the decoder opens with default
     * options.
     */
    private PointerPointer point2 = null;
    private avcodec.AVCodec codec = null;
    private avcodec.AVPicture avPicture = null;
    /**
     * Scaler from the decoder size to 1920x1080 YUV420P, rebuilt by setupScaler.
     */
    private swscale.SwsContext img_convert_ctx = null;
    /**
     * Encoder looked up in initAV; UpdateFrame allocates and opens its context on the first
     * encode.
     */
    avcodec.AVCodec enc_codec = null;
    avcodec.AVCodecContext enc_codecCtx = null;
    avutil.AVFrame enc_frame = null;
    PointerPointer enc_point2 = null;
    long yuv_pts = 0;
    /**
     * Count of packets passed through UpdateFrame, used with FPS / REC_FPS to pick which ones are
     * re-encoded; stopRecordingToFile resets it.
     */
    long decode_count = 0;
    avcodec.AVPacket enc_pkt = null;
    int isNotNew = 0;
    /**
     * Turns true after the encoder's first packet; from then on only every (FPS / REC_FPS)th
     * decoded frame is encoded. startRecordingToFile resets it.
     */
    boolean is_Got_output = false;
    /**
     * Receives a Message with what = 1 once the first frame after each decoder creation has been
     * given to MediaDecoder.
     */
    Handler handler = null;

    public boolean isbIsOutputImageData() {
        return bIsOutputImageData;
    }

    public void setbIsOutputImageData(boolean bIsOutputImageData) {
        this.bIsOutputImageData = bIsOutputImageData;
    }

    /**
     * Only stores settings and prepares decoders; no network work happens until run(). The
     * SurfaceView must already be non-null, since its holder is read here.
     */
    public GetVideoThread_HW(LiveActivity liveActivity, int channel, String serverip, int serverport, String strAccount, String strPassword, String base64AccPass, SurfaceView mSurfaceView, Handler handler) {
        this.sServerIP = serverip;
        this.sServerAccount = strAccount;
        this.sServerPassword = strPassword;
        this.iChannel = channel;
        this.iServerPort = serverport;
        this.liveActivity = liveActivity;
        Base64AccPass = base64AccPass;

        this.mSurfaceView = mSurfaceView;
        this.handler = handler;

        // Created with a 0x0 size; the real size arrives later through createDecoder or
        // createDecoderH265, once the first SPS or X-Resolution header is seen.
        mDecoder = new MediaDecoder(this.mSurfaceView.getHolder(), 0, 0);
        Log.i("TAG","GetVideoThread_HW init");

        // Sets up the FFmpeg H.264 decoder context and looks up the encoder now, before the stream
        // shows whether it is H.265.
        initAV(false);

    }

    /**
     * The flag is read only between steps of the loop, so a thread blocked in a socket read stops
     * only after that read returns or fails.
     */
    public void SetRunning(boolean running) {
        this.m_running = running;
    }

    @Override
    public void run() {
        // Uses the port, channel and credentials given to the constructor.
        runDASHCAM(iServerPort, iChannel, Base64AccPass);
    }

    /**
     * Closes the input, the output, then the socket, nulling each, so the next loop pass
     * reconnects and a repeated call does nothing.
     */
    private void CloseConnection() {
        try {
            if (is != null) {
                is.close();
                is = null;
            }

            if (os != null) {
                os.close();
                os = null;
            }

            if (clientSocket != null) {
                clientSocket.close();
                clientSocket = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Holds the receive loop and all work done per connection. Locals such as the codecs, the
     * AudioTrack, isH265, isAAC, width and height survive reconnects, while boundary, bInitDone
     * and bGotExtraVideo are reset on each connect. A reconnect therefore recreates the video
     * decoder but reuses the audio objects. Any exception closes the socket and waits 2 s before
     * retrying.
     */
    private void runDASHCAM(int port, int ch, String Base64AccPass) {
        // SocketRecvLine splits header lines longer than 1024 bytes into several lines.
        byte[] buffer = new byte[1024];
        int nCount = -1;
        int FRAME_SIZE = 0;
        // Compared with the first five bytes of each complete frame; 00 00 00 01 is the Annex B
        // start code and 0x67 is the H.264 SPS NAL header byte.
        byte[] sps = {(byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x01,
                (byte) 0x67};
        byte[] checkHead = new byte[5];
        // Compared the same way as sps; a frame that starts with either pattern marks
        // parameter-set data as received.
        byte[] pps = {(byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x01,
                (byte) 0x40};
        String boundary = "";
        // Default used only when an H.265 stream sends no X-Resolution header before its first
        // frame.
        String resolution = "640*320";
        // Reset on each connect, so the video decoder is created again for every new connection.
        boolean bInitDone = false;
        int width = 0;
        int height = 0;
        int bHaveVideo = 0;
        int bHaveAudio = 0;
        // Video frames are ignored until a frame starting with sps or pps arrives, so decoding
        // begins at parameter sets.
        int bGotExtraVideo = 0;
        // Default audio rate, replaced by any SampleRate header. It is read only when the
        // AudioTrack is first created, so a later change does not affect an existing track.
        int sampleRate = 8000;
        AudioTrack audioTrack = null;
        nativefaadAudio naac = null;
        G711UCodec g711 = null;
        // Turns true once an ADTS sync word is found, and stays true for the session unless the
        // AAC decoder fails to initialize.
        boolean isAAC = false;
        boolean isH265 = false;
        // Marks the next decoded frame as the first after decoder creation; that frame gets the
        // retry loop and the handler notice.
        boolean isFirstFrame = true;
        while (m_running) {
            try {
                if (clientSocket == null) {
                    if (sServerIP != null && !sServerIP.equals("") && !sServerIP.equals("0.0.0.0")) {
                        // Each connect restarts parsing at the HTTP reply headers and drops the
                        // previous boundary and decoder setup.
                        state = FIND_NVR_BOUNDARY_STR;
                        boundary = "";
                        bInitDone = false;
                        bGotExtraVideo = 0;
                        clientSocket = new Socket();
                        // Waits at most 3000 ms for the connection; a timeout throws into the
                        // outer catch, which sleeps 2 s before the next try.
                        clientSocket.connect(new InetSocketAddress(sServerIP, port), 3000);
                        is = clientSocket.getInputStream();
                        os = clientSocket.getOutputStream();

                        // live = 0 requests the "/video" path for this channel.
                        byte[] initReq = InitRequest_DASHCAM(ch, sServerIP, Base64AccPass,0);
                        // Sends the whole 500-byte buffer, including the zero padding after the
                        // request text.
                        os.write(initReq);
                    } else {
                        // With no usable address, takes the one from Util.getDefaultGateway and
                        // checks again after 100 ms, without connecting in this pass.
                        sServerIP = Util.getDefaultGateway(liveActivity);
                        Thread.sleep(100);
                        continue;
                    }
                }

                switch (state) {
                    case FIND_NVR_BOUNDARY_STR:
                        // Reads one HTTP reply header line per pass; a line with neither
                        // "boundary=" nor a 401 status leaves the state unchanged.
                        nCount = SocketRecvLine(is, buffer, buffer.length);
                        if (nCount > 0) {
                            String str = new String(buffer);
                            int bIndex = str.indexOf("boundary=");
                            // A 401 reply ends the session: with m_running false the loop exits
                            // after this pass, and the cleanup after the loop closes the socket.
                            if (str.indexOf("HTTP/1.1 401 Unauthorized") >= 0) {
                                state = RECONNECT;
                                m_running = false;
                            } else if (bIndex >= 0) {
                                // The boundary is everything after "boundary=" to the end of the
                                // 1024-character string built from the whole buffer; an empty
                                // value forces a reconnect.
                                boundary = str.substring(bIndex + "boundary=".length());
                                if (boundary.length() > 0) {
                                    state = FIND_NVR_BOUNDARY;
                                } else {
                                    state = RECONNECT;
                                }
                            }
                        } else if (nCount < 0) {
                            // A read error or end of stream (-1) moves to RECONNECT; an empty line
                            // (0) just leads to reading the next one.
                            state = RECONNECT;
                        }
                        break;
                    case FIND_NVR_BOUNDARY:
                        // Skips lines until one contains the boundary, which also consumes the
                        // blank line after each payload.
                        nCount = SocketRecvLine(is, buffer, buffer.length);
                        if (nCount > 0) {
                            String str = new String(buffer);
                            if (str.indexOf(boundary) >= 0) {
                                state = FIND_NVR_FRAME_SIZE;
                            }
                        } else if (nCount < 0) {
                            state = RECONNECT;
                        }
                        break;
                    case FIND_NVR_FRAME_SIZE:
                        // Reset for each part so values from the previous part do not carry over;
                        // FPS, Audio_Type, sampleRate and isH265 are not reset and keep their last
                        // values.
                        FRAME_SIZE = 0;
                        bHaveVideo = 0;
                        bHaveAudio = 0;

                        // Reads every header line of one part in this pass, leaving only on a
                        // blank line or a read failure.
                        while (true) {
                            nCount = SocketRecvLine(is, buffer, buffer.length);
                            if (nCount > 0) {
                                // Cuts the string at the line length, dropping the zero padding.
                                String str = new String(buffer).substring(0, nCount);
                                int bIndex = str.indexOf("Content-Type: ");
                                // A Content-Type containing "image" or "video" marks the part as
                                // video; "h265" anywhere in that line switches the session to
                                // H.265 for good.
                                if (bIndex >= 0 && (str.indexOf("image") >= 0 || str.indexOf("video") >= 0)) {
                                    if (str.indexOf("Content-Type: ") >= 0 && str.indexOf("h265") >= 0) {
                                        if (!isH265) {
                                            isH265 = true;
                                        }
                                    }
                                    bHaveVideo = 1;
                                } else if (str.indexOf("audio") >= 0) {
                                    bHaveAudio = 1;
                                } else if (str.indexOf("Bitrate:") >= 0) {
                                } else if (str.indexOf("X-Resolution: ") >= 0) {
                                    // Resolution is taken only before the decoder is created;
                                    // later values are ignored until a reconnect.
                                    if (!bInitDone) {
                                        bIndex = str.indexOf("X-Resolution: ") + "X-Resolution: ".length();
                                        resolution = str.substring(bIndex).trim();
                                        if (resolution.trim().equals(Resolution_1080N)) {
                                            is1080N = true;
                                        }
                                    }
                                }

                                // Header values are parsed with Integer.parseInt after trimming; a
                                // malformed number throws into the outer catch and causes a
                                // reconnect.
                                if (str.indexOf("SampleRate: ") >= 0) {
                                    bIndex = str.indexOf("SampleRate: ");
                                    if (bIndex >= 0) {
                                        String sampleRate_str = str.substring(bIndex + "SampleRate: ".length());
                                        sampleRate = Integer.parseInt(sampleRate_str.trim());
                                    }
                                }
                                if (str.indexOf("X-Framerate: ") >= 0) {
                                    bIndex = str.indexOf("X-Framerate: ");
                                    if (bIndex >= 0) {
                                        String fps_str = str.substring(bIndex + "X-Framerate: ".length());
                                        FPS = Integer.parseInt(fps_str.trim());
                                    }
                                }
                                if (str.indexOf("X-Codec: ") >= 0) {
                                    bIndex = str.indexOf("X-Codec: ");
                                    if (bIndex >= 0) {
                                        Audio_Type = str.substring(bIndex + "X-Codec: ".length()).trim();
                                    }
                                }
                                // For example, "Content-Length: 4096" gives FRAME_SIZE 4096, the
                                // number of payload bytes read in FIND_NVR_FRAME.
                                if ((bIndex = str.indexOf("Content-Length: ")) >= 0) {
                                    String FrameSize = str.substring(bIndex + "Content-Length: ".length());
                                    FRAME_SIZE = Integer.parseInt(FrameSize.trim());
                                }
                            } else if (nCount <= 0) {
                                // A blank line (0) or a read failure (-1) ends the headers; a part
                                // without a positive Content-Length is skipped by looking for the
                                // next boundary.
                                if (FRAME_SIZE <= 0) {
                                    state = FIND_NVR_BOUNDARY;
                                } else {
                                    state = FIND_NVR_FRAME;
                                }
                                break;
                            }
                        }
                        break;
                    case FIND_NVR_FRAME:
                        ByteArrayOutputStream frameStream = new ByteArrayOutputStream();
                        int _size = FRAME_SIZE;
                        int pos = 0;
                        // nCount is 0 from the blank header line on entry, so the loop runs. It
                        // reads at most 1024 bytes per call until FRAME_SIZE bytes have arrived or
                        // read returns -1. With FRAME_SIZE 2500 it reads 1024, 1024 and 452 bytes,
                        // leaving pos at 2500.
                        while (_size > 0 && nCount >= 0) {
                            nCount = is.read(buffer, 0, Math.min(_size, buffer.length));
                            if (nCount > 0) {
                                frameStream.write(buffer, 0, nCount);
                            }
                            // On -1, _size grows and pos shrinks by one, and the loop ends because
                            // nCount is negative; the frame is then not used, since nCount < 0
                            // selects RECONNECT below.
                            _size -= nCount;
                            pos += nCount;
                        }
                        byte[] frame = frameStream.toByteArray();
                        // Takes the first five payload bytes for the comparison with sps and pps.
                        for (int i = 0; i < 5; i++) {
                            checkHead[i] = frame[i];
                        }
                        if (nCount >= 0) {
                            // The payload is used only when exactly FRAME_SIZE bytes were
                            // received.
                            if (pos > 0 && pos == FRAME_SIZE) {
                                if (Arrays.equals(sps, checkHead) ||
                                        Arrays.equals(pps, checkHead)) {
                                    bGotExtraVideo = 1;
                                }
                                // Creates the decoder on the first complete frame for which a size
                                // is known.
                                if (!bInitDone) {
                                    if (isH265) {
                                        // X-Resolution "960*1080" splits on the literal '*' into
                                        // width 960 and height 1080; a missing or non-numeric part
                                        // causes a reconnect.
                                        String[] res = resolution.split("\\*");

                                        try {
                                            width = Integer.valueOf(res[0]);
                                            height = Integer.valueOf(res[1]);
                                        } catch (Exception e) {
                                            state = RECONNECT;
                                            // continue skips the state reset at the end of this
                                            // case, so the next pass runs the default branch and
                                            // reconnects.
                                            continue;
                                        }
                                    } else {
                                        // For H.264, reads the first NAL unit of the payload; the
                                        // size is taken from it only when it is an SPS.
                                        ByteBuffer bb = ByteBuffer.wrap(frame);
                                        ByteBuffer dup = H264Utils.nextNALUnit(bb);
                                        if (dup != null) {
                                            NALUnit nu = NALUnit.read(dup);
                                            if (nu.type.getValue() == NALUnitType.SPS.getValue()) {
                                                SeqParameterSet s = SeqParameterSet.read(dup);
                                                // The size is counted in whole 16-pixel macroblocks:
                                                // pic_width_in_mbs_minus1 119 gives (119 + 1) << 4 =
                                                // 1920, and pic_height_in_map_units_minus1 67 gives
                                                // 1088. Cropping is not applied.
                                                width = (s.pic_width_in_mbs_minus1 + 1) << 4;
                                                height = (s.pic_height_in_map_units_minus1 + 1) << 4;
                                                if (width == 0 || height == 0) {
                                                    state = RECONNECT;
                                                    continue;
                                                }
                                            }
                                        }
                                    }
                                    // width and height are locals kept across reconnects, so after
                                    // a reconnect the decoder can be created from the previous
                                    // size before a new SPS arrives.
                                    if (width > 0 && height > 0) {
                                        bInitDone = true;
                                        if (isH265) {
                                            // The sticky isH265 flag chooses which MediaDecoder
                                            // setup is called.
                                            mDecoder.createDecoderH265(width, height);
                                        } else {
                                            mDecoder.createDecoder(width, height);
                                        }

                                        bIsStarted = true;
                                        isFirstFrame = true;
                                        // Pauses this thread for 1.2 s after creating the decoder;
                                        // no socket data is read during that time.
                                        Thread.sleep(1200);
                                        // For 1080N streams, the FFmpeg context takes the stream
                                        // size and the scaler to 1920x1080 is rebuilt.
                                        if (is1080N) setAvCodecContextWH(width, height);
                                    }
                                }

                                // Video is decoded only after parameter sets have arrived and the
                                // decoder exists; parts that fail these tests and are not audio
                                // are dropped.
                                if (bHaveVideo == 1 && bGotExtraVideo == 1 && bInitDone && m_running) {
                                    if (isFirstFrame) {
                                        // Retries the first frame up to 10000 times until doDecode
                                        // returns true, then notifies the handler once, whatever
                                        // the outcome.
                                        for (int i = 0; i < 10000; i++) {
                                            if (mDecoder.doDecode(frame, pos)) {
                                                break;
                                            }
                                        }

                                        Message message = new Message();
                                        message.what = 1;
                                        handler.sendMessage(message);
                                        isFirstFrame = false;
                                    } else {
                                        mDecoder.doDecode(frame, pos);
                                    }
                                    if (isRecording) {
                                        // recording starts at the first IDR frame
                                        if (haveIFrame) {
                                            // After the first IDR frame, every video frame is
                                            // appended, whether or not it is an IDR frame.
                                            wirteToH264File(frame, pos);
                                        } else {
                                            ByteBuffer bb = ByteBuffer.wrap(frame);
                                            // Frames before the first IDR slice are not written,
                                            // so the file starts at a point a decoder can begin
                                            // from.
                                            if (H264Utils.idrSlice(bb)) {
                                                wirteToH264File(frame, pos);
                                                haveIFrame = true;
                                            }
                                        }
                                    }
                                } else if (bHaveAudio == 1) {
                                    if (m_running) {
                                        // The payload is exactly FRAME_SIZE bytes here, so the
                                        // copy holds the whole frame.
                                        byte[] audioData = new byte[FRAME_SIZE];
                                        System.arraycopy(frame, 0, audioData, 0, FRAME_SIZE);
                                        // An X-Codec of "U-LAW" in any case goes straight to
                                        // G.711; any other or missing value runs AAC detection
                                        // until a sync word is found.
                                        if (!Audio_Type.equalsIgnoreCase("U-LAW")) {
                                            if (!isAAC) {
                                                // look for an ADTS sync word
                                                int i = 0;
                                                for (i = 0; i < audioData.length; i++) {
                                                    if (i < audioData.length - 1) {
                                                        if (audioData[i] == (byte) 0xFF) {
                                                            // Matches 0xFF followed by a byte whose top four
                                                            // bits are all set, the 12-bit ADTS sync pattern
                                                            // 0xFFF. The byte mask works on sign-extended
                                                            // values, so for 0xF1 the masked result still equals
                                                            // 0xF0.
                                                            if ((audioData[i + 1] & (byte) 0xF0) == (byte) 0xF0) {
                                                                isAAC = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                                // With no sync word in this packet, the packet is
                                                // played as G.711 u-law and the next packet is
                                                // scanned again.
                                                if (!isAAC) {
                                                    if (g711 == null) {
                                                        g711 = new G711UCodec();
                                                    }

                                                    if (audioTrack == null) {
                                                        // Mono 16-bit PCM at sampleRate, with twice the
                                                        // minimum buffer; created once and reused for later
                                                        // packets, including after reconnects.
                                                        int audio_track_size = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
                                                        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                                                                sampleRate,
                                                                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                                                AudioFormat.ENCODING_PCM_16BIT,
                                                                audio_track_size * 2,
                                                                AudioTrack.MODE_STREAM);
                                                        audioTrack.setStereoVolume(3, 3);
                                                        audioTrack.play();
                                                        Log.i("TAG", "004 G711 audio_track_size:" + audio_track_size);
                                                    }
                                                    if (g711 != null) {
                                                        // G.711 expands each input byte to one 16-bit
                                                        // sample, so 160 bytes become 160 shorts, or 320
                                                        // bytes of PCM.
                                                        short[] at = new short[audioData.length];
                                                        g711.decode(at, audioData, audioData.length, 0);
                                                        audioTrack.write(at, 0, at.length);
                                                    }
                                                } else {
                                                    if (audioTrack == null) {
                                                        // The AAC track is stereo at twice the header rate,
                                                        // so SampleRate 8000 gives a 16000 Hz track.
                                                        int sample = (sampleRate) * 2;
                                                        int audio_track_size = AudioTrack.getMinBufferSize(sample, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                                                        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                                                                sample,
                                                                AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                                                                AudioFormat.ENCODING_PCM_16BIT,
                                                                audio_track_size * 2,
                                                                AudioTrack.MODE_STREAM);
                                                        audioTrack.setStereoVolume(3, 3);
                                                        audioTrack.play();
                                                        Log.i("TAG", "004 AAC audio_track_size:" + audio_track_size);
                                                    }
                                                    if (naac == null) {
                                                        naac = new nativefaadAudio();
                                                        // The AAC decoder is set up from the first packet. A
                                                        // negative result closes it and clears isAAC, so the
                                                        // current packet is not played and the next one is
                                                        // scanned again.
                                                        if (naac.nativeAACInit(audioData, audioData.length) < 0) {
                                                            naac.nativeAACClose();
                                                            naac = null;
                                                            isAAC = false;
                                                        }
                                                    }

                                                    if (naac != null) {
                                                        // Decoded PCM bytes go to the track only when the
                                                        // decoder produced output.
                                                        byte[] dec = naac.nativeAACDecode(audioData, audioData.length);
                                                        if (dec != null && dec.length > 0) {
                                                            audioTrack.write(dec, 0, dec.length);
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Same setup for a session already known to be AAC;
                                                // if it fails here, the following packets go back
                                                // through detection.
                                                if (naac == null) {
                                                    naac = new nativefaadAudio();
                                                    if (naac.nativeAACInit(audioData, audioData.length) < 0) {
                                                        naac.nativeAACClose();
                                                        naac = null;
                                                        isAAC = false;
                                                    }
                                                }

                                                if (naac != null) {
                                                    byte[] dec = naac.nativeAACDecode(audioData, audioData.length);
                                                    if (dec != null && dec.length > 0) {
                                                        audioTrack.write(dec, 0, dec.length);
                                                    }
                                                }
                                            }
                                        } else {
                                            // Same mono G.711 path as above, without scanning for
                                            // a sync word.
                                            if (g711 == null) {
                                                g711 = new G711UCodec();
                                            }
                                            if (audioTrack == null) {
                                                int audio_track_size = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
                                                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                                                        sampleRate,
                                                        AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                                        AudioFormat.ENCODING_PCM_16BIT,
                                                        audio_track_size * 2,
                                                        AudioTrack.MODE_STREAM);
                                                audioTrack.setStereoVolume(3, 3);
                                                audioTrack.play();
                                                Log.i("TAG", "004 G711 audio_track_size:" + audio_track_size);
                                            }
                                            if (g711 != null) {
                                                short[] at = new short[audioData.length];
                                                g711.decode(at, audioData, audioData.length, 0);
                                                audioTrack.write(at, 0, at.length);
                                            }
                                        }
                                    }
                                }
                            }
                            // After any complete payload, used or not, the next step looks for the
                            // next boundary.
                            state = FIND_NVR_BOUNDARY;
                        } else if (nCount < 0) {
                            state = RECONNECT;
                            continue;
                        }
                        break;

                    // Reached for RECONNECT and any other unmatched state: it closes the socket
                    // and waits 2 s, and the next pass reconnects because clientSocket is null.
                    default:
                        try {
                            CloseConnection();
                            Thread.sleep(2000);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        continue;

                }
            } catch (Exception ex2) {
                // Any exception in the pass, such as a connect timeout, a bad header number or a
                // decoder error, closes the connection and waits 2 s; the next connect resets
                // state.
                ex2.printStackTrace();
                CloseConnection();
                try {
                    Thread.sleep(2000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } //end while

        // Teardown after the loop: the decoder, the socket, the audio track, the AAC decoder, then
        // the FFmpeg contexts.
        if (mDecoder != null) {
            mDecoder.release();
            mDecoder = null;
        }
        CloseConnection();

        // flush discards queued audio before stop and release.
        if (audioTrack != null) {
            audioTrack.flush();
            audioTrack.stop();
            audioTrack.release();
        }

        if (naac != null) {
            naac.nativeAACClose();
        }
        freeAV();
    }

    /**
     * Builds the GET request for a channel, with Basic authorization and "Connection: close",
     * inside a 500-byte zero-filled array. live 1 uses "/videocif" and 0 uses "/video"; any other
     * value leaves the request empty and returns 500 zero bytes. A request longer than 500 bytes
     * makes System.arraycopy throw IndexOutOfBoundsException.
     */
    public static byte[] InitRequest_DASHCAM(int channel, String ip, String Base64AccPass, int live) {
        byte[] body_buffer = null;
        String strRequest = "";
        if (live == 1) {
            strRequest = String.format(
                    "%s%d%s%s%s%s%s%s%s%s%s%s%s%s",
                    "GET /videocif",
                    channel,
                    ".m4v?t=1341462333 HTTP/1.1\r\n",
                    "Authorization: Basic ",
                    Base64AccPass,
                    "\r\n",
                    "User-Agent: VacronViewer for Android\r\n",
                    "Accept: */*\r\n",
                    "Range: bytes=0-\r\n",
                    "Host: ",
                    ip,
                    "\r\n",
                    "Connection: close\r\n",
                    "\r\n");
        } else if (live == 0) {
            strRequest = String.format(
                    "%s%d%s%s%s%s%s%s%s%s%s%s%s%s",
                    "GET /video",
                    channel,
                    ".m4v?t=1341462333 HTTP/1.1\r\n",
                    "Authorization: Basic ",
                    Base64AccPass,
                    "\r\n",
                    "User-Agent: VacronViewer for Android\r\n",
                    "Accept: */*\r\n",
                    "Range: bytes=0-\r\n",
                    "Host: ",
                    ip,
                    "\r\n",
                    "Connection: close\r\n",
                    "\r\n");
        }

        body_buffer = new byte[500];

        for (int i = 0; i < body_buffer.length; i++) {
            body_buffer[i] = (byte) 0x00;
        }

        // getBytes uses the platform default charset; the bytes after the request text stay zero.
        System.arraycopy(strRequest.getBytes(), 0, body_buffer, 0, strRequest.getBytes().length);

        return body_buffer;
    }

    /**
     * Reads one line a byte at a time into objData, zeroing the buffer first, and returns its
     * length without CR or LF. For "OK\r\n", 'O' and 'K' land at 0 and 1; CR lands at index 2
     * without advancing len, then LF overwrites it with 0 and 2 is returned. A blank "\r\n"
     * returns 0; end of stream, a zero-byte read or an exception returns -1. A line that fills
     * maxLength without an LF returns maxLength, and its rest is read as the next line.
     */
    static int SocketRecvLine(InputStream is, byte[] objData, int maxLength) {
        for (int i = 0; i < maxLength; i++) {
            objData[i] = 0;
        }
        int len = 0;
        while (len < maxLength) {
            try {
                if (is.read(objData, len, 1) <= 0) {
                    return -1; // ERROR
                }
                if (objData[len] == 0x0A) { // LF
                    objData[len] = 0x00;
                    return len;
                }
                if (objData[len] != 0x0D) { // CR is overwritten by the next byte
                    len++;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return -1;
            }
        }
        return len;
    }

    /**
     * Opens a new raw .h264 file and sets isRecording; the receive loop then appends video frames
     * from the next IDR frame on. Returns false if creating the file throws, leaving recording
     * off.
     */
    public boolean startRecordingToFile() {
        boolean bRet = false;
        is_Got_output = false;
        try {
            File mkFile = null;
            String save_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VacronMobi/videos";
            // Above API 29 the folder is under the public Downloads directory, otherwise under the
            // external storage root; stopRecordingToFile and saveToMP4 make the same choice.
            if (Build.VERSION.SDK_INT > 29) {
                String publicDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/VacronMobi/videos";
                mkFile = new File(publicDirPath);
            } else {
                mkFile = new File(save_path);
            }

            if (!mkFile.exists()) {
                mkFile.mkdirs();
            }
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // The name is the local time plus the 1-based channel; iChannel 0 gives
            // "yyyy-MM-dd_HH-mm-ss_ch1_L.h264".
            String filename = String.format("%s_ch%d_L.h264", sdf.format(cal.getTime()), iChannel + 1);
            File saveFile = new File(mkFile, filename);
            // The base name without ".h264" is stored in h264FileName for the later MP4
            // conversion; if a file is already open, no new one is created.
            createH264File(String.format("%s_ch%d_L", sdf.format(cal.getTime()), iChannel + 1), saveFile);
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
     * Stops writing, closes the .h264 file and finishes the recording. For 1080N streams nothing
     * is converted here: it returns {FPS as text, .h264 path, .mp4 path}, such as {"25",
     * ".../name.h264", ".../name.mp4"}, for the caller to convert. Otherwise it converts to MP4
     * with saveToMP4, deletes the raw file and returns null. Errors are printed and give null.
     */
    public String[] stopRecordingToFile() {
        String []result = null;
        // Clearing haveIFrame makes the next recording wait for an IDR frame again.
        haveIFrame = false;
        isRecording = false;
        decode_count = 0;
        try {
            if (fos != null) {
                fos.flush();
                fos.close();
                fos = null;
            }
            if (is1080N) {
                String save_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VacronMobi/videos";
                if (Build.VERSION.SDK_INT > 29) {
                    save_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/VacronMobi/videos";
                }
                File videoPath = new File(save_path);
                String savedVideoPath = save_path + "/" + h264FileName + ".h264";
                String convertedVideoPath = save_path + "/" + h264FileName + ".mp4";

                result = new String[3];
                result[0] = String.valueOf(FPS);
                result[1] = savedVideoPath;
                result[2] = convertedVideoPath;
            } else {
                saveToMP4(h264FileName + ".h264", h264FileName + ".mp4");
                String save_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VacronMobi/videos";
                if (Build.VERSION.SDK_INT > 29) {
                    save_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/VacronMobi/videos";
                }
                File videoPath = new File(save_path);
                File source = new File(videoPath, h264FileName + ".h264");
                source.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Opens the output stream only when none is open; a failure is printed and rethrown, so
     * startRecordingToFile returns false.
     */
    private void createH264File(String filename, File saveFile) throws Exception {
        if (fos == null) {
            h264FileName = filename;

            Log.i("TAG", "Create H264 File:" + h264FileName + ".h264");
            try {
                if (fos != null) {
                    fos.close();
                    fos = null;
                }

                fos = new FileOutputStream(saveFile);

            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Closes the recording stream, wraps the raw Annex B file in an mp4parser H264TrackImpl and
     * adds it to a Movie. It then builds the container with DefaultMp4Builder, writes it to the
     * target file and deletes the source on success. A missing source is only logged; other errors
     * are logged and rethrown.
     */
    private void saveToMP4(String sourceFilename, String convertFileName) throws Exception {
        try {
            if (fos != null) {
                fos.flush();
                fos.close();
                fos = null;
            }
            H264TrackImpl h264Track = null;
            String save_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VacronMobi/videos";
            if (Build.VERSION.SDK_INT > 29) {
                save_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/VacronMobi/videos";
            }
            File videoPath = new File(save_path);
            File source = new File(videoPath, sourceFilename);
            File target = new File(videoPath, convertFileName);

            if (source.exists()) {
                FileDataSourceImpl fs = new FileDataSourceImpl(source);
                if (is1080N) {
                    h264Track = new H264TrackImpl(fs);
                    // The four-argument constructor sets language "eng", timescale 15 and frame
                    // tick 1, so the MP4 timing is 15 / 1 = 15 frames per second.
                    h264Track = new H264TrackImpl(fs, "eng", 15, 1);
                } else {
                    h264Track = new H264TrackImpl(fs);
                }
                Movie movie = new Movie();
                movie.addTrack(h264Track);
                Container out = new DefaultMp4Builder().build(movie);
                // This local fos shadows the field, which was already closed and nulled above.
                FileOutputStream fos = new FileOutputStream(target);
                out.writeContainer(fos.getChannel());
                fos.close();
                fs.close();
                source.delete();
                Log.i("TAG", "saveToMP4 Success!!");
            } else {
                Log.i("TAG", "saveToMP4 filename:" + sourceFilename + " Not Found!!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("TAG", "saveToMP4:" + ex.getMessage());
            throw ex;
        }
    }

    /**
     * Appends one frame and flushes; it does nothing when no file is open, and write errors are
     * logged without stopping the stream.
     */
    private void wirteToH264File(byte[] data, int len) {
        try {
            if (fos != null) {
                fos.write(data, 0, len);
                fos.flush();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("TAG", "wirteToH264File:" + ex.getMessage());
        }

    }

    /**
     * Registers the FFmpeg components, opens a decoder for H.264 or HEVC, and allocates the decode
     * frame and the picture holder; the matching encoder is only looked up. Returns false at the
     * first missing piece, leaving the later fields unset.
     */
    private boolean initAV(boolean isH265) {
        avformat.av_register_all();
        avcodec.avcodec_register_all();

        // decoder
        if (isH265) {
            codec = avcodec.avcodec_find_decoder(avcodec.AV_CODEC_ID_HEVC);
        } else {
            codec = avcodec.avcodec_find_decoder(avcodec.AV_CODEC_ID_H264);
        }

        if (codec == null) {
            return false;
        }

        c = avcodec.avcodec_alloc_context3(codec);

        if (c == null) {
            return false;
        }
        if ((codec.capabilities() & avcodec.CODEC_CAP_TRUNCATED) != 0) {
            // we do not send complete frames
            c.flags(c.flags() | avcodec.CODEC_FLAG_TRUNCATED);
        }
        if (avcodec.avcodec_open2(c, codec, point2) < 0) {
            return false;
        }
        // Set after opening; these values are the scaler's source format and size, 352x288 until
        // setAvCodecContextWH changes them.
        c.pix_fmt(avutil.AV_PIX_FMT_YUV420P);
        c.width(352);
        c.height(288);

        avframe = avutil.av_frame_alloc();
        avPicture = new avcodec.AVPicture();
        if (avframe == null) {
            return false;
        }

        if (isH265) {
            enc_codec = avcodec.avcodec_find_encoder(avcodec.AV_CODEC_ID_HEVC);
        } else {
            enc_codec = avcodec.avcodec_find_encoder(avcodec.AV_CODEC_ID_H264);
        }

        return true;
    }

    /**
     * Used for 1080N streams: 960x1080 becomes the scaler source and is scaled to 1920x1080,
     * doubling the width.
     */
    private void setAvCodecContextWH(int width, int height) {
        c.width(width);
        c.height(height);
        setupScaler();
    }

    /**
     * Frees any previous picture and scaler before allocating new ones, so it can run again when
     * the size changes.
     */
    private void setupScaler() {
        if (avPicture != null) {
            avcodec.avpicture_free(avPicture);
        }
        if (img_convert_ctx != null) {
            swscale.sws_freeContext(img_convert_ctx);
        }
        avcodec.avpicture_alloc(avPicture, avutil.AV_PIX_FMT_YUV420P, 1920, 1080);
        // Source size and format come from c; the destination is fixed at 1920x1080 with pixel
        // format 0 (AV_PIX_FMT_YUV420P) and flag 1 (SWS_FAST_BILINEAR).
        img_convert_ctx = swscale.sws_getContext(c.width(), c.height(), c.pix_fmt(), 1920, 1080, 0, 1, (swscale.SwsFilter) null, (swscale.SwsFilter) null, (double[]) null);
    }

    /**
     * Decodes one packet with the FFmpeg context, then scales the result to 1920x1080 and
     * re-encodes it when the frame-skip rule picks it. Returns the encoded packet bytes, or null
     * when no frame was encoded, the encoder has not produced output yet, or an exception was
     * caught.
     */
    private byte[] UpdateFrame(byte[] data, int datalen) {
        int offset = 0;
        byte[] output = null;
        try {
            try {
                BytePointer dataPointer = new BytePointer(data);
                avcodec.AVPacket packet = new avcodec.AVPacket();

                avcodec.av_init_packet(packet);

                packet.data(dataPointer);
                packet.size(datalen);

                // decode
                int[] got_frame = new int[]{0};

                // Feeds the packet until the decoder has consumed all bytes or makes no progress
                // (len <= 0).
                while (packet.size() > 0) {
                    int len = avcodec.avcodec_decode_video2(c, avframe, got_frame, packet);
                    if (len > 0) {
                        // how much bytes decoded
                        offset += len;
                        // pkt size is decrementing
                        packet.size(packet.size() - len);
                        // pkt data is incrementing
                        packet.data(dataPointer.position(offset));
                    } else {
                        break;
                    }
                }
                // Until the first encoded output, every frame is encoded; after that, only frames
                // where decode_count is a multiple of FPS / REC_FPS. With FPS 25 that is 25 / 15 =
                // 1, every frame; with FPS 30 it is 2. An FPS below 15 gives a divisor of 0, whose
                // ArithmeticException is caught below and yields null.
                if (!is_Got_output || decode_count % (FPS / REC_FPS) == 0) {
                    // The encoder context is created once and keeps the FPS seen at that time for
                    // its time base and GOP length.
                    if (enc_codecCtx == null) {
                        enc_codecCtx = avcodec.avcodec_alloc_context3(enc_codec);
                        // Settings: 4 * 1024 * 1024 = 4194304 bits per second, 1920x1080 YUV420P,
                        // time base 1/FPS, a keyframe every FPS frames and at most one B-frame.
                        enc_codecCtx.bit_rate(4 * 1024 * 1024);
                        enc_codecCtx.width(1920);
                        enc_codecCtx.height(1080);
                        enc_codecCtx.time_base().num(1);
                        enc_codecCtx.time_base().den(FPS);
                        enc_codecCtx.gop_size(FPS);
                        enc_codecCtx.max_b_frames(1);
                        enc_codecCtx.pix_fmt(avutil.AV_PIX_FMT_YUV420P);
                        avcodec.avcodec_open2(enc_codecCtx, enc_codec, enc_point2);
                    }

                    {
                        // A new encode frame is allocated for each encode and freed at its end.
                        enc_frame = avutil.av_frame_alloc();
                        enc_frame.format(enc_codecCtx.pix_fmt());//AV_PIX_FMT_YUV420P
                        enc_frame.width(enc_codecCtx.width());
                        enc_frame.height(enc_codecCtx.height());
                        avutil.av_frame_get_buffer(enc_frame, 0);
                        avutil.av_frame_make_writable(enc_frame);

                        // Scales all source rows, as many as the decoder context height, into the
                        // 1920x1080 frame.
                        int h = c.height();
                        {
                            swscale.sws_scale(img_convert_ctx, avframe.data(), avframe.linesize(), 0, h, enc_frame.data(), enc_frame.linesize());
                        }
                        if (enc_pkt == null) {
                            enc_pkt = new avcodec.AVPacket();
                        }
                        avcodec.av_init_packet(enc_pkt);
                        enc_pkt.data(null);
                        enc_pkt.size(0);

                        // The presentation time is the encoder's count of frames so far.
                        enc_frame.pts(enc_codecCtx.frame_number());

                        int[] enc_got_output = new int[]{0};
                        // With B-frames the encoder may hold frames back, so output can lag input
                        // and early calls return no packet.
                        int ret = avcodec.avcodec_encode_video2(enc_codecCtx, enc_pkt, enc_frame, enc_got_output);
                        if (ret < 0) {
                            Log.i("TAG", "UpdateFrame avcodec_encode_video2 error:" + ret);
                        } else {
                            if (enc_got_output[0] != 0) {
                                BytePointer src_pointer = enc_pkt.data();
                                output = new byte[enc_pkt.size()];
                                // Copies enc_pkt.size() bytes from native memory into the Java
                                // array.
                                src_pointer.get(output);
                                is_Got_output = true;
                                Log.i("TAG", "enc_frame.linesize 003:" + enc_got_output[0] + "," + output.length);
                            } else {
                                Log.i("TAG", "enc_frame.linesize 004:" + enc_got_output[0]);
                            }
                        }
                        avutil.av_frame_free(enc_frame);
                    }
                }
                // Counted only when no exception occurred earlier in this call.
                decode_count++;
            } catch (Exception ex) {
                ex.getStackTrace();
            }
        } finally {
            try {
                // Requests a garbage collection after every call.
                System.gc();
            } catch (Exception e) {

            }
        }
        return output;
    }

    /**
     * Releases the FFmpeg decoder, frame, picture, scaler and encoder context, nulling each so a
     * repeated call skips them.
     */
    private void freeAV() {
        if (c != null) {
            avcodec.avcodec_close(c);
            avutil.av_free(c);
            c = null;
        }

        if (avframe != null) {
            avutil.av_frame_free(avframe);
            avframe = null;
        }

        if (avPicture != null) {
            avcodec.avpicture_free(avPicture);
            avPicture = null;
        }

        if (img_convert_ctx != null) {
            swscale.sws_freeContext(img_convert_ctx);
            img_convert_ctx = null;
        }
        if (enc_codecCtx != null) {
            avcodec.avcodec_close(enc_codecCtx);
            avutil.av_free(enc_codecCtx);
            enc_codecCtx = null;
        }
        if (enc_point2 != null) {
            enc_point2 = null;
        }
    }
}
