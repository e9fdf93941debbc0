package stubs;

/*
 * DashcamStub: a stand-in for the car dashcam the app talks to over Wi-Fi. Plain Java 17, JDK only.
 * Run on its own:  java stubs/DashcamStub.java [mediaDir] [port3351 port3318 port80]
 * (mediaDir defaults to stubs/media). Tests and the start use it in-process:
 *   DashcamStub cam = new DashcamStub(new File("stubs/media"));   // or (mediaDir, p3351, p3318, p80)
 *   cam.start(); ... cam.get("lpn"); cam.images(); cam.setLogin("u", "p"); ... cam.stop();
 * It listens on 127.0.0.1 only and serves the same handler on every port it binds.
 *
 * Media (stubs/media): ch0.h264 / ch1.h264 (H.264 Annex-B, 640x360, 15 fps, 2 s, GOP 15, every key frame
 * SPS+PPS+IDR, no SEI), ch0.ulaw (8 kHz mono G.711 u-law), ch1.aac (8 kHz mono AAC, ADTS), test.jpg.
 * The stub splits the H.264 into access units (each NAL written with a 4-byte start code) and the AAC
 * into ADTS frames; audio is interleaved by time (u-law: 1/15 s per video frame; AAC: one ADTS frame
 * per part).
 *
 * ---- Protocol ----
 *
 * Ports: the stub listens on 127.0.0.1 ports 3351, 3318 and 80, and serves the SAME handler on all
 * three. A connection whose first 3 bytes are "JPG" is a binary image command (JPGU/JPGQ/JPGD, exactly
 * as UploadImage/QueryImageList/DeleteImage write them); anything else is HTTP/1.1 (request line +
 * headers, the app pads some requests with NUL bytes up to 500 bytes: ignore them).
 *
 * Util.setDeviceIp(ip, port): port 3318 or 3351 -> DEVICE_PORT = 3351, DEVICE_PORT_LIVE = 3318;
 * port 80 -> DEVICE_PORT = 80, DEVICE_PORT_LIVE = 80. ("" ip is recorded as "" and ISREGET_DEVICE_IP
 * stays true.)
 *
 * Auth: every HTTP request carries `Authorization: Basic base64(acc:pwd)`; the stub checks it against
 * its own login (admin/admin at start, changeable through the command the app uses to change
 * account/password) and answers `HTTP/1.1 401 Unauthorized` otherwise.
 *
 * Time forms:
 * - app-local form: "yyyy-MM-dd+HH:mm:ss" (phone's local time zone)
 * - device UTC form (Util.dateToUTCDate / UTCdateToDate / UTCDateToTime): "yyyy-MM-ddTHH:mm:ssZ",
 *   e.g. 2026-12-12T08:00:00Z (UTC, no white space).
 *
 * Record list: `GET /recordlist.cgi?starttime=UTC&endtime=UTC&maxcount=30` ->
 * `HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: N\r\nConnection: close\r\n\r\n`
 * then, in a write of its own, `{"recordlist":[{"start":"UTC","end":"UTC","id":"<string id>"},...]}`,
 * then the stub closes. "id" is a JSON string (PlaybackQueryActivity casts it to String).
 * Recordings held: for the stub's current LOCAL day, one recording at the start of every hour,
 * HH:00:00 to HH:00:08 local (8 seconds), each playable on channel 0 and 1; id = "REC" + yyyyMMddHH
 * (local). A window overlapping none -> empty list `{"recordlist":[]}`.
 *
 * Multipart stream framing (live, playback and download alike), exactly what GetVideoThread_HW parses:
 *   HTTP/1.1 200 OK\r\n
 *   Content-Type: multipart/x-mixed-replace;boundary=myboundary\r\n
 *   \r\n
 *   --myboundary\r\n
 *   Content-Type: video/h264\r\n          (video part)
 *   X-Resolution: 640*360\r\n
 *   X-Framerate: 15\r\n
 *   X-Time: 2026-12-12T08:00:01Z\r\n       (playback/download parts only: recording time of this frame, UTC form)
 *   Content-Length: N\r\n
 *   \r\n
 *   <N bytes: one H.264 access unit, Annex-B, 4-byte start code first; every key frame part starts with
 *    00 00 00 01 67 (SPS), then PPS, then the IDR slice, so the first part of every stream starts with SPS>
 *   \r\n
 *   --myboundary\r\n
 *   Content-Type: audio/basic\r\n          (audio part; channel 0 carries U-LAW, channel 1 carries AAC)
 *   SampleRate: 8000\r\n
 *   X-Codec: U-LAW\r\n                     (or AAC, whose data is ADTS frames)
 *   X-Time: ...\r\n                        (playback/download only)
 *   Content-Length: N\r\n
 *   \r\n
 *   <N bytes>\r\n
 * Live: `GET /video{ch}.m4v?t=... HTTP/1.1` (ch 0 or 1; `/videocif{ch}.m4v` same) loops that channel's
 * clip forever in real time (one video part per 1/15 s, audio interleaved) until the client closes.
 *
 * Playback: `GET /playback.m4v?channel={0|1}&starttime=UTC&endtime=UTC&id={id} HTTP/1.1`
 * (+ Authorization), sent to Util.DEVICE_PORT (the STREAMPORT the query stored). The stub finds the
 * recording by id (or, without id / unknown id, the one containing starttime), starts at the frame of
 * starttime (playback may resume from the middle), streams in real time up to min(endtime, recording
 * end), then writes `--myboundary--\r\n` and closes. No recording for that time ->
 * `HTTP/1.1 404 Not Found\r\n\r\n` and close.
 * Download: the same request with `&download=1` streams the same parts without pacing (as fast as
 * possible).
 *
 * ---- Additions ----
 *
 * Device commands: `GET /vb.htm?<query>` (+ Authorization) -> 200 text/plain. The query is a list of
 * items joined by '&'; values are URL-encoded (UTF-8):
 *   key=value  sets a setting        -> "OK" when every set in the request was taken,
 *                                        else "NG <key>" for the first refused one (nothing is kept)
 *   key        reads a setting        -> one line "OK key=value" per key read ("NG key" if unknown)
 *   action     ipcamrestartcmd, setoffset: performed -> "OK action" (the stub counts them; get(action))
 * Lines end with "\r\n". Settings (initial value):
 *   read only : devicetype (dashcam), productname (StubCam), deviceinfo (type=Android;model=StubCam;ver=1.0.0),
 *               uid (STUBCAM-000001), mac (02:00:00:00:00:01), deviceid (100001)
 *   read/write: audio (1; 0|1), lpn (""), lsenable (0; 0|1), lshost (""), lskey (""),
 *               datetime (device clock, UTC form; setting it sets the clock, reading it gives the clock now;
 *               the "current local day" of the record list follows it),
 *               viewerid, CmsAddr, CmsPort, apply, WlanMode, WlanSsid, WlanWpaPsk (all "" at start)
 * Util's use: probe GetInfo_DeviceType = `devicetype` (a reply containing "OK" is the dashcam),
 * GetInfo_DeviceType_2 = `productname`, getDeviceInfo = `deviceinfo`, GetInfo_Ary = `uid&mac`,
 * getInfo_DeviceInfo = `deviceid` (-> "ID"), getAudio/setAudio = `audio`/`audio=0|1`,
 * getLPN/setLPN = `lpn`/`lpn=..`, getLSEnabled = `lsenable`, setLSEnabled = `lsenable=0` or
 * `lsenable=1&lshost=..&lskey=..`, setOffSet = `setoffset`, isSetDate = `datetime=<UTC form>`.
 * Setters are true only on a reply starting "OK".
 * Login: the app sends no command that changes the device's account/password (SettingActivity only
 * saves the phone-side login); the stub's login is changed by setLogin(acc, pwd).
 *
 * Image commands (binary, on any port; numbers are ASCII decimal, fields NUL-padded):
 *   JPGU: "JPGU" "001" length[8] name[128] <length bytes of JPEG>
 *         -> "JPGU" "001" result[1] ("0" stored, "1" refused: empty name, bad length or not a JPEG;
 *         data shorter than length gets no reply).
 *         Stored as "IMG_<nnn>_<name>.jpg" (nnn: upload number); an upload with the same name replaces it.
 *   JPGQ: "JPGQ" "001" names[256] ("ALL" or names joined by ';', each matched against the uploaded name
 *         or the stored name) -> "JPGQ" "001" count[5] then per image: name[128] length[8] <JPEG bytes>.
 *   JPGD: "JPGD" "001" name[256] (stored name) -> "JPGD" "001" result[1] ("0" deleted, "1" not found).
 */

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DashcamStub {

    static final int FPS = 15;
    static final String RESOLUTION = "640*360";
    static final int REC_SECONDS = 8;
    static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter REC_ID = DateTimeFormatter.ofPattern("'REC'yyyyMMddHH");
    static final Set<String> READ_ONLY = Set.of("devicetype", "productname", "deviceinfo", "uid", "mac", "deviceid");
    static final Set<String> ACTIONS = Set.of("ipcamrestartcmd", "setoffset");

    private final int[] ports;
    private final Clip[] clips = new Clip[2];
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<String, Image> images = new LinkedHashMap<>();
    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<Thread> acceptors = new ArrayList<>();
    private final Set<Socket> open = Collections.synchronizedSet(new HashSet<>());
    private volatile String login = "admin:admin";
    private volatile long clockOffsetMs = 0;
    private int uploads = 0;

    public DashcamStub(File mediaDir) throws IOException {
        this(mediaDir, 3351, 3318, 80);
    }

    public DashcamStub(File mediaDir, int... ports) throws IOException {
        this.ports = ports;
        clips[0] = new Clip(new File(mediaDir, "ch0.h264"), new File(mediaDir, "ch0.ulaw"), false);
        clips[1] = new Clip(new File(mediaDir, "ch1.h264"), new File(mediaDir, "ch1.aac"), true);
        String[][] init = {
                {"devicetype", "dashcam"}, {"productname", "StubCam"},
                {"deviceinfo", "type=Android;model=StubCam;ver=1.0.0"},
                {"uid", "STUBCAM-000001"}, {"mac", "02:00:00:00:00:01"}, {"deviceid", "100001"},
                {"audio", "1"}, {"lpn", ""}, {"lsenable", "0"}, {"lshost", ""}, {"lskey", ""}, {"datetime", ""},
                {"viewerid", ""}, {"CmsAddr", ""}, {"CmsPort", ""}, {"apply", ""}, {"WlanMode", ""},
                {"WlanSsid", ""}, {"WlanWpaPsk", ""}, {"ipcamrestartcmd", "0"}, {"setoffset", "0"}};
        for (String[] kv : init) {
            settings.put(kv[0], kv[1]);
        }
    }

    public void start() throws IOException {
        for (int port : ports) {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            servers.add(ss);
            Thread t = new Thread(() -> acceptLoop(ss), "dashcam-" + port);
            t.setDaemon(true);
            t.start();
            acceptors.add(t);
        }
    }

    public void stop() {
        for (ServerSocket ss : servers) {
            closeQuietly(ss);
        }
        servers.clear();
        for (Thread t : acceptors) {
            try {
                t.join(); // a connection accepted just before the close is in `open` once its acceptor ends
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        acceptors.clear();
        synchronized (open) {
            for (Socket s : open) {
                closeQuietly(s);
            }
            open.clear();
        }
    }

    /**
     * A setting, the number of times an action (ipcamrestartcmd, setoffset) was performed, or the
     * number of authorized HTTP requests for a path (e.g. get("/video1.m4v"); null before the first).
     */
    public synchronized String get(String key) {
        return settings.get(key);
    }

    public void setLogin(String acc, String pwd) {
        login = acc + ":" + pwd;
    }

    /** The image store: stored name -> JPEG bytes, in upload order. */
    public synchronized Map<String, byte[]> images() {
        Map<String, byte[]> copy = new LinkedHashMap<>();
        for (Image img : images.values()) {
            copy.put(img.stored, img.data);
        }
        return copy;
    }

    public static void main(String[] args) throws Exception {
        File media = new File(args.length > 0 ? args[0] : "stubs/media");
        int[] ports = args.length >= 4
                ? new int[]{Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3])}
                : new int[]{3351, 3318, 80};
        DashcamStub stub = new DashcamStub(media, ports);
        stub.start();
        System.out.println("DashcamStub on 127.0.0.1 ports " + Arrays.toString(ports) + ", media " + media);
        Thread.currentThread().join();
    }

    private void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                open.add(s);
                Thread t = new Thread(() -> handle(s), "dashcam-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket s) {
        try {
            s.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            in.mark(4);
            byte[] magic = readFully(in, 3);
            if (new String(magic, StandardCharsets.ISO_8859_1).equals("JPG")) {
                imageCommand(in, out);
            } else {
                in.reset();
                http(in, out);
            }
            out.flush();
            s.shutdownOutput();
            s.setSoTimeout(2000);
            byte[] drain = new byte[1024];
            while (in.read(drain) >= 0) {
                // the app pads requests with NUL bytes; read them so closing does not reset the reply
            }
        } catch (IOException e) {
            // client went away
        } finally {
            open.remove(s);
            closeQuietly(s);
        }
    }

    // ---------------------------------------------------------------- image commands

    private static final class Image {
        final String name;
        final String stored;
        final byte[] data;

        Image(String name, String stored, byte[] data) {
            this.name = name;
            this.stored = stored;
            this.data = data;
        }
    }

    private void imageCommand(InputStream in, OutputStream out) throws IOException {
        String type = field(readFully(in, 1));
        readFully(in, 3); // version "001"
        if (type.equals("U")) {
            String lengthField = field(readFully(in, 8));
            String name = field(readFully(in, 128));
            String result = "1";
            int length = -1;
            try {
                length = Integer.parseInt(lengthField);
            } catch (NumberFormatException e) {
                // refused below
            }
            if (length >= 2 && length <= 64 * 1024 * 1024) {
                byte[] data = readFully(in, length);
                if (!name.isEmpty() && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8) {
                    synchronized (this) {
                        images.remove(name);
                        uploads++;
                        images.put(name, new Image(name, String.format("IMG_%03d_%s.jpg", uploads, name), data));
                    }
                    result = "0";
                }
            }
            out.write(("JPGU001" + result).getBytes(StandardCharsets.ISO_8859_1));
        } else if (type.equals("Q")) {
            String names = field(readFully(in, 256));
            List<Image> found = new ArrayList<>();
            synchronized (this) {
                List<String> wanted = Arrays.asList(names.split(";"));
                for (Image img : images.values()) {
                    if (names.equals("ALL") || wanted.contains(img.name) || wanted.contains(img.stored)) {
                        found.add(img);
                    }
                }
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            reply.write(String.format("JPGQ001%05d", found.size()).getBytes(StandardCharsets.ISO_8859_1));
            for (Image img : found) {
                reply.write(padded(img.stored, 128));
                reply.write(padded(String.valueOf(img.data.length), 8));
                reply.write(img.data);
            }
            out.write(reply.toByteArray());
        } else if (type.equals("D")) {
            String stored = field(readFully(in, 256));
            boolean deleted;
            synchronized (this) {
                deleted = images.values().removeIf(img -> img.stored.equals(stored));
            }
            out.write(("JPGD001" + (deleted ? "0" : "1")).getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    private static String field(byte[] b) {
        int n = 0;
        while (n < b.length && b[n] != 0) {
            n++;
        }
        return new String(b, 0, n, StandardCharsets.UTF_8).trim();
    }

    private static byte[] padded(String s, int size) {
        return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), size);
    }

    // ---------------------------------------------------------------- HTTP

    private void http(InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && head.size() < 16384) {
            if (c == 0 && head.size() == 0) {
                continue;
            }
            head.write(c);
            byte[] h = head.toByteArray();
            int n = h.length;
            if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') {
                break;
            }
        }
        String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
        String[] request = lines[0].split(" ");
        if (request.length < 2) {
            return;
        }
        String auth = "";
        for (String line : lines) {
            if (line.toLowerCase().startsWith("authorization:")) {
                auth = line.substring("authorization:".length()).trim();
            }
        }
        if (!authorized(auth)) {
            out.write(("HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"dashcam\"\r\n"
                    + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        String target = request[1];
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        String query = q < 0 ? "" : target.substring(q + 1);
        synchronized (this) {
            settings.merge(path, "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
        }
        if (path.equals("/vb.htm")) {
            byte[] body = command(query).getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
        } else if (path.matches("/video(cif)?[01]\\.m4v")) {
            live(out, path.charAt(path.length() - 5) - '0');
        } else if (path.equals("/recordlist.cgi")) {
            recordList(out, params(query));
        } else if (path.equals("/playback.m4v")) {
            playback(out, params(query));
        } else {
            notFound(out);
        }
    }

    private boolean authorized(String header) {
        if (!header.startsWith("Basic ")) {
            return false;
        }
        try {
            String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            return decoded.equals(login);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static void notFound(OutputStream out) throws IOException {
        out.write("HTTP/1.1 404 Not Found\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        for (String item : query.split("&")) {
            int eq = item.indexOf('=');
            if (eq > 0) {
                map.put(item.substring(0, eq), URLDecoder.decode(item.substring(eq + 1), StandardCharsets.UTF_8));
            } else if (!item.isEmpty()) {
                map.put(item, null);
            }
        }
        return map;
    }

    private synchronized String command(String query) {
        StringBuilder reply = new StringBuilder();
        Map<String, String> sets = new LinkedHashMap<>();
        for (String item : query.split("&")) {
            int eq = item.indexOf('=');
            String key = eq < 0 ? item : item.substring(0, eq);
            if (eq >= 0) {
                String value = URLDecoder.decode(item.substring(eq + 1), StandardCharsets.UTF_8);
                if (!settings.containsKey(key) || READ_ONLY.contains(key) || ACTIONS.contains(key) || !valid(key, value)) {
                    return "NG " + key + "\r\n";
                }
                sets.put(key, value);
            } else if (ACTIONS.contains(key)) {
                settings.put(key, String.valueOf(Integer.parseInt(settings.get(key)) + 1));
                reply.append("OK ").append(key).append("\r\n");
            } else if (settings.containsKey(key)) {
                String value = key.equals("datetime") ? UTC.format(now()) : settings.get(key);
                reply.append("OK ").append(key).append('=').append(value).append("\r\n");
            } else {
                reply.append("NG ").append(key).append("\r\n");
            }
        }
        if (!sets.isEmpty()) {
            settings.putAll(sets);
            if (sets.containsKey("datetime")) {
                clockOffsetMs = Instant.from(UTC.parse(sets.get("datetime"))).toEpochMilli() - System.currentTimeMillis();
            }
            reply.append("OK\r\n");
        }
        return reply.toString();
    }

    private static boolean valid(String key, String value) {
        switch (key) {
            case "audio":
            case "lsenable":
                return value.equals("0") || value.equals("1");
            case "datetime":
                try {
                    UTC.parse(value);
                    return true;
                } catch (RuntimeException e) {
                    return false;
                }
            default:
                return true;
        }
    }

    private Instant now() {
        return Instant.ofEpochMilli(System.currentTimeMillis() + clockOffsetMs);
    }

    // ---------------------------------------------------------------- recordings

    /** Recordings of the device's current local day: start of every hour, REC_SECONDS long. */
    private List<Instant> recordings() {
        LocalDate today = LocalDateTime.ofInstant(now(), ZoneId.systemDefault()).toLocalDate();
        List<Instant> list = new ArrayList<>();
        for (int h = 0; h < 24; h++) {
            list.add(today.atTime(h, 0).atZone(ZoneId.systemDefault()).toInstant());
        }
        return list;
    }

    private static String recId(Instant start) {
        return REC_ID.format(LocalDateTime.ofInstant(start, ZoneId.systemDefault()));
    }

    private static Instant parseUtc(String s) {
        try {
            return s == null ? null : Instant.from(UTC.parse(s));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void recordList(OutputStream out, Map<String, String> p) throws IOException {
        Instant from = parseUtc(p.get("starttime"));
        Instant to = parseUtc(p.get("endtime"));
        int max = 30;
        try {
            max = Integer.parseInt(p.get("maxcount"));
        } catch (RuntimeException e) {
            // default
        }
        StringBuilder json = new StringBuilder("{\"recordlist\":[");
        int count = 0;
        if (from != null && to != null) {
            for (Instant start : recordings()) {
                Instant end = start.plusSeconds(REC_SECONDS);
                if (count < max && !start.isAfter(to) && !end.isBefore(from)) {
                    json.append(count++ > 0 ? "," : "").append("{\"start\":\"").append(UTC.format(start))
                            .append("\",\"end\":\"").append(UTC.format(end)).append("\",\"id\":\"")
                            .append(recId(start)).append("\"}");
                }
            }
        }
        json.append("]}");
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
    }

    // ---------------------------------------------------------------- streams

    private static void streamHead(OutputStream out) throws IOException {
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: multipart/x-mixed-replace;boundary=myboundary\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void part(OutputStream out, String headers, String time, byte[] data) throws IOException {
        String head = "--myboundary\r\n" + headers + (time != null ? "X-Time: " + time + "\r\n" : "")
                + "Content-Length: " + data.length + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(data);
        out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Writes video frame f of the clip (and the audio due with it); time is the X-Time value or null. */
    private static void frame(OutputStream out, Clip clip, int f, String time) throws IOException {
        part(out, "Content-Type: video/h264\r\nX-Resolution: " + RESOLUTION + "\r\nX-Framerate: " + FPS + "\r\n",
                time, clip.video.get(f));
        for (byte[] audio : clip.audioAfter.get(f)) {
            part(out, "Content-Type: audio/basic\r\nSampleRate: 8000\r\nX-Codec: " + (clip.aac ? "AAC" : "U-LAW") + "\r\n",
                    time, audio);
        }
        out.flush();
    }

    private static void pace(long t0, int n) {
        long wait = t0 + n * 1000L / FPS - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void live(OutputStream out, int ch) throws IOException {
        Clip clip = clips[ch];
        streamHead(out);
        long t0 = System.currentTimeMillis();
        for (int n = 0; ; n++) {
            frame(out, clip, n % clip.video.size(), null);
            pace(t0, n + 1);
        }
    }

    private void playback(OutputStream out, Map<String, String> p) throws IOException {
        int ch = "1".equals(p.get("channel")) ? 1 : "0".equals(p.get("channel")) || !p.containsKey("channel") ? 0 : -1;
        Instant from = parseUtc(p.get("starttime"));
        Instant to = parseUtc(p.get("endtime"));
        Instant rec = null;
        for (Instant start : recordings()) {
            if (recId(start).equals(p.get("id"))) {
                rec = start;
            }
        }
        if (rec == null && from != null) {
            for (Instant start : recordings()) {
                if (!from.isBefore(start) && from.isBefore(start.plusSeconds(REC_SECONDS))) {
                    rec = start;
                }
            }
        }
        if (ch < 0 || rec == null) {
            notFound(out);
            return;
        }
        Clip clip = clips[ch];
        int total = REC_SECONDS * FPS;
        int first = from == null ? 0 : (int) Math.max(0, Math.min(total, (from.getEpochSecond() - rec.getEpochSecond()) * FPS));
        int last = to == null ? total : (int) Math.max(0, Math.min(total, (to.getEpochSecond() - rec.getEpochSecond()) * FPS));
        boolean paced = !"1".equals(p.get("download"));
        streamHead(out);
        long t0 = System.currentTimeMillis();
        for (int f = first; f < last; f++) {
            frame(out, clip, f % clip.video.size(), UTC.format(rec.plusSeconds(f / FPS)));
            if (paced) {
                pace(t0, f - first + 1);
            }
        }
        out.write("--myboundary--\r\n".getBytes(StandardCharsets.ISO_8859_1));
    }

    // ---------------------------------------------------------------- media

    /** One channel's clip: H.264 access units and, per video frame, the audio parts sent after it. */
    static final class Clip {
        final List<byte[]> video = new ArrayList<>();
        final List<List<byte[]>> audioAfter = new ArrayList<>();
        final boolean aac;

        Clip(File h264, File audio, boolean aac) throws IOException {
            this.aac = aac;
            splitAccessUnits(Files.readAllBytes(h264.toPath()));
            for (int i = 0; i < video.size(); i++) {
                audioAfter.add(new ArrayList<>());
            }
            byte[] a = Files.readAllBytes(audio.toPath());
            int frames = video.size();
            if (aac) {
                int pos = 0;
                for (int k = 0; pos + 7 <= a.length; k++) {
                    int len = ((a[pos + 3] & 0x03) << 11) | ((a[pos + 4] & 0xFF) << 3) | ((a[pos + 5] & 0xE0) >> 5);
                    if ((a[pos] & 0xFF) != 0xFF || len < 7 || pos + len > a.length) {
                        break;
                    }
                    int f = (int) Math.min(frames - 1, (long) k * 1024 * FPS / 8000);
                    audioAfter.get(f).add(Arrays.copyOfRange(a, pos, pos + len));
                    pos += len;
                }
            } else {
                for (int f = 0; f < frames; f++) {
                    int from = (int) Math.min(a.length, (long) f * 8000 / FPS);
                    int to = (int) Math.min(a.length, (long) (f + 1) * 8000 / FPS);
                    if (to > from) {
                        audioAfter.get(f).add(Arrays.copyOfRange(a, from, to));
                    }
                }
            }
        }

        /** Groups NAL units into access units; every NAL is written with a 4-byte start code. */
        private void splitAccessUnits(byte[] d) {
            List<int[]> nals = new ArrayList<>();
            int start = -1;
            for (int i = 0; i + 3 <= d.length; i++) {
                if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1) {
                    if (start >= 0) {
                        nals.add(new int[]{start, i});
                    }
                    start = i + 3;
                    i += 2;
                }
            }
            if (start >= 0) {
                nals.add(new int[]{start, d.length});
            }
            ByteArrayOutputStream au = new ByteArrayOutputStream();
            boolean hasSlice = false;
            for (int[] n : nals) {
                int end = n[1];
                while (end > n[0] && d[end - 1] == 0) {
                    end--;
                }
                if (end <= n[0]) {
                    continue;
                }
                int type = d[n[0]] & 0x1F;
                boolean slice = type == 1 || type == 5;
                boolean firstSlice = slice && n[0] + 1 < end && (d[n[0] + 1] & 0x80) != 0;
                if (hasSlice && (type == 7 || type == 8 || type == 9 || firstSlice)) {
                    video.add(au.toByteArray());
                    au.reset();
                    hasSlice = false;
                }
                au.write(0);
                au.write(0);
                au.write(0);
                au.write(1);
                au.write(d, n[0], end - n[0]);
                hasSlice |= slice;
            }
            if (au.size() > 0) {
                video.add(au.toByteArray());
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int got = 0;
        while (got < n) {
            int r = in.read(b, got, n - got);
            if (r < 0) {
                throw new IOException("short read");
            }
            got += r;
        }
        return b;
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // closing anyway
        }
    }
}
