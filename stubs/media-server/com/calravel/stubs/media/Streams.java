/*
 * Part of the media stand-in (MediaServer): the stations' audio and video, made here, not read from files.
 *
 *   GET /live/{name}.mp3 | .aac      a live stream without end (MP3 128 kbit/s or AAC 64 kbit/s, silent frames),
 *                                    paced in real time after a first burst; asked with "Icy-MetaData: 1", it
 *                                    interleaves ICY metadata (header icy-metaint): StreamTitle='Artist - Title';
 *                                    cycling through TITLES, now and then an AdsWizz cue instead
 *   GET /hls/{name}.m3u8             a live HLS playlist of AAC segments, GET /hls/{name}/{n}.aac
 *   GET /ondemand/{name}.mp3 | .aac  an on-demand file of ONDEMAND_SECONDS (of N seconds for a name ending
 *                                    in -Ns), with Range requests (206)
 *   GET /media/{name}.mp4            a video file (H.264 track and AAC track), with Range requests
 *   GET /media/{name}.png            an image (thumbnails, ad visuals)
 *
 * Live streams stay open, so every exchange is handled on a thread of its own.
 */
package com.calravel.stubs.media;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Streams {

    /** The now-playing titles of the live streams, in turn; null stands for an AdsWizz ad break. */
    static final String[] TITLES = {
            "Miles Davis - So What", "John Coltrane - Giant Steps", null,
            "Bill Evans - Peace Piece", "Thelonious Monk - Round Midnight"};
    static final String ADSWIZZ_CUE =
            "adw_ad='true';durationMilliseconds='30000';metadata='adswizzContext=cz1qYXp6JmM9NDI';";
    /** Each title (or cue) lasts this long in the stream. */
    static final int TITLE_MS = 3000;
    static final int ICY_METAINT = 8192;
    /**
     * Stream time runs this far ahead of the clock, so the first 2 s of audio (about 83 MP3
     * frames) go out at once.
     */
    static final int BURST_MS = 2000;
    static final int ONDEMAND_SECONDS = 120;
    static final int HLS_SEGMENT_FRAMES = 90;

    private Streams() {
    }

    static void register(HttpServer http) {
        http.createContext("/live/", Streams::live);
        http.createContext("/hls/", Streams::hls);
        http.createContext("/ondemand/", Streams::onDemand);
        http.createContext("/media/", Streams::video);
    }

    // ------------------------------------------------------------------------------------------------ formats

    /** An audio format of silent frames: MPEG-1 Layer III or AAC-LC in ADTS, 48 kHz stereo. */
    enum Codec {
        MP3("audio/mpeg", 384, 24.0),        // 128 kbit/s: 1152 samples a frame
        /**
         * 1024 samples at 48 kHz last 21.33 ms, and 171 bytes in that time is about 64 kbit/s.
         */
        AAC("audio/aac", 171, 64.0 / 3);     // about 64 kbit/s: 1024 samples a frame

        final String mime;
        final int frameSize;
        final double frameMs;

        Codec(String mime, int frameSize, double frameMs) {
            this.mime = mime;
            this.frameSize = frameSize;
            this.frameMs = frameMs;
        }

        static Codec of(String extension) {
            return extension.equals("mp3") ? MP3 : AAC;
        }

        byte[] frame() {
            final byte[] f = new byte[frameSize];
            if (this == MP3) {
                // sync, MPEG-1, layer III, no CRC; 128 kbit/s, 48 kHz; joint stereo, original
                f[0] = (byte) 0xFF; f[1] = (byte) 0xFB; f[2] = (byte) 0x94; f[3] = (byte) 0x44;
            } else {
                // ADTS: sync, MPEG-4, no CRC; AAC LC, 48 kHz, 2 channels; frame length; buffer fullness 0x7FF
                f[0] = (byte) 0xFF; f[1] = (byte) 0xF1; f[2] = (byte) 0x4C;
                f[3] = (byte) (0x80 | (frameSize >> 11));
                f[4] = (byte) (frameSize >> 3);
                f[5] = (byte) (((frameSize & 7) << 5) | 0x1F);
                f[6] = (byte) 0xFC;
            }
            return f;
        }

        byte[] frames(int count) {
            final byte[] frame = frame();
            final byte[] all = new byte[count * frameSize];
            for (int i = 0; i < count; i++) {
                System.arraycopy(frame, 0, all, i * frameSize, frameSize);
            }
            return all;
        }
    }

    // ------------------------------------------------------------------------------------------------ live

    private static void live(HttpExchange ex) throws IOException {
        final Matcher m = match("/live/([-\\w]+)\\.(mp3|aac)", ex);
        if (m != null) {
            live(ex, Codec.of(m.group(2)));
        }
    }

    /** Answers with a live stream (with ICY metadata when asked) until the client goes away. */
    static void live(HttpExchange ex, Codec codec) throws IOException {
        final boolean icy = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        ex.getResponseHeaders().set("Content-Type", codec.mime);
        ex.getResponseHeaders().set("icy-name", "WBGO stand-in " + ex.getRequestURI().getPath());
        if (icy) {
            ex.getResponseHeaders().set("icy-metaint", String.valueOf(ICY_METAINT));
        }
        // Length 0 makes the JDK server send the body chunked, with no end.
        ex.sendResponseHeaders(200, 0);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.close();
            return;
        }
        stream(ex.getResponseBody(), codec, icy);
    }

    /** Writes frames until the client goes away: a burst first, then as fast as they play. */
    static void stream(OutputStream body, Codec codec, boolean icy) {
        final byte[] frame = codec.frame();
        final long start = System.currentTimeMillis();
        final Icy out = new Icy(body, icy ? ICY_METAINT : 0);
        try (OutputStream closing = body) {
            for (long n = 0; ; n++) {
                final long due = start + (long) (n * codec.frameMs) - BURST_MS;
                final long wait = due - System.currentTimeMillis();
                if (wait > 0) {
                    out.flush();
                    Thread.sleep(wait);
                }
                out.title(title((long) (n * codec.frameMs)));
                out.write(frame);
            }
        } catch (IOException | InterruptedException gone) {
            // the client closed the stream
        }
    }

    /** The metadata in the stream at that time of it. */
    static String title(long streamMs) {
        final String title = TITLES[(int) (streamMs / TITLE_MS % TITLES.length)];
        return title == null ? ADSWIZZ_CUE : "StreamTitle='" + title + "';";
    }

    /** Interleaves ICY metadata into an audio stream: every metaint bytes a length byte (16-byte blocks) and text. */
    static final class Icy {
        private final OutputStream out;
        private final int metaint;
        private int untilMeta;
        private String text;
        private String sent;

        Icy(OutputStream out, int metaint) {
            this.out = out;
            this.metaint = metaint;
            this.untilMeta = metaint;
        }

        void title(String text) {
            this.text = text;
        }

        void write(byte[] audio) throws IOException {
            int off = 0;
            // With metaint 0 (no "Icy-MetaData: 1") audio passes straight through. With 8192, a
            // metadata block falls inside about every 48th AAC frame and splits it.
            while (metaint > 0 && audio.length - off >= untilMeta) {
                out.write(audio, off, untilMeta);
                off += untilMeta;
                untilMeta = metaint;
                // the text is sent when it changes; an empty block (length 0) otherwise
                final byte[] raw = text.equals(sent) ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
                final int blocks = (raw.length + 15) / 16;
                out.write(blocks);
                // The text is padded with zeros to whole 16-byte blocks: a 40-byte title takes 3
                // blocks, 48 bytes.
                out.write(Arrays.copyOf(raw, blocks * 16));
                sent = text;
            }
            out.write(audio, off, audio.length - off);
            untilMeta -= audio.length - off;
        }

        void flush() throws IOException {
            out.flush();
        }
    }

    // ------------------------------------------------------------------------------------------------ HLS

    private static void hls(HttpExchange ex) throws IOException {
        final double segmentMs = HLS_SEGMENT_FRAMES * Codec.AAC.frameMs;
        final String path = ex.getRequestURI().getPath();
        final Matcher m = Pattern.compile("/hls/([-\\w]+)\\.m3u8").matcher(path);
        if (m.matches()) {
            // a sliding window of the last six segments, numbered by the time they started
            final long last = (long) (System.currentTimeMillis() / segmentMs);
            final StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n")
                    .append("#EXT-X-MEDIA-SEQUENCE:").append(last - 5).append('\n');
            for (long n = last - 5; n <= last; n++) {
                playlist.append(String.format(java.util.Locale.US, "#EXTINF:%.3f,\n", segmentMs / 1000))
                        .append(m.group(1)).append('/').append(n).append(".aac\n");
            }
            send(ex, 200, "application/vnd.apple.mpegurl", playlist.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.matches("/hls/[-\\w]+/\\d+\\.aac")) {
            send(ex, 200, Codec.AAC.mime, Codec.AAC.frames(HLS_SEGMENT_FRAMES));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    // ------------------------------------------------------------------------------------------------ files

    private static void onDemand(HttpExchange ex) throws IOException {
        final Matcher m = match("/ondemand/([-\\w]+?)(?:-(\\d+)s)?\\.(mp3|aac)", ex);
        if (m != null) {
            final Codec codec = Codec.of(m.group(3));
            final int seconds = m.group(2) == null ? ONDEMAND_SECONDS : Integer.parseInt(m.group(2));
            // 120 s of MP3 is 5000 frames (1,920,000 bytes), and of AAC about 5625 frames.
            sendRange(ex, codec.mime, codec.frames((int) (seconds * 1000 / codec.frameMs)));
        }
    }

    private static void video(HttpExchange ex) throws IOException {
        final Matcher m = match("/media/([-\\w]+)\\.(mp4|png)", ex);
        if (m != null && m.group(2).equals("mp4")) {
            sendRange(ex, "video/mp4", Mp4.sample());
        } else if (m != null) {
            final BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            final Graphics2D g = image.createGraphics();
            g.setColor(new Color(0x1B3A5C));
            g.fillRect(0, 0, 320, 180);
            g.setColor(new Color(0xE8B33A));
            g.fillOval(120, 50, 80, 80);
            g.dispose();
            final ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
        }
    }

    /** The whole file, or the part a Range header asks for (206). */
    static void sendRange(HttpExchange ex, String mime, byte[] file) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        final String range = ex.getRequestHeaders().getFirst("Range");
        // Only a single bytes=a- or bytes=a-b is honoured. A suffix range (bytes=-500) or a list
        // of ranges gets the whole file with 200. For example, 1000 bytes with bytes=990-2000
        // gives 990-999/1000, ten bytes.
        final Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m == null || !m.matches()) {
            send(ex, 200, mime, file);
            return;
        }
        final int from = Integer.parseInt(m.group(1));
        final int to = m.group(2).isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(m.group(2)), file.length - 1);
        if (from >= file.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
            send(ex, 416, mime, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        send(ex, 206, mime, Arrays.copyOfRange(file, from, to + 1));
    }

    static void send(HttpExchange ex, int status, String mime, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", mime);
        final boolean head = ex.getRequestMethod().equals("HEAD");
        // -1 tells the JDK server that no body follows, so HEAD and empty answers send none.
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        } catch (IOException gone) {
            // the client read no further (a player probing the file)
        }
    }

    /** The path's parts, or null after answering 404. */
    static Matcher match(String regex, HttpExchange ex) throws IOException {
        final Matcher m = Pattern.compile(regex).matcher(ex.getRequestURI().getPath());
        if (m.matches()) {
            return m;
        }
        send(ex, 404, "text/plain", new byte[0]);
        return null;
    }

    // ------------------------------------------------------------------------------------------------ MP4

    /** A small MP4 file: a 64x64 H.264 track at 2 frames a second and an AAC track, 10 seconds long. */
    static final class Mp4 {
        private static final int SECONDS = 10;
        private static final int FPS = 2;
        // baseline profile, level 1.0, 64x64 (4x4 macroblocks), frame_mbs_only
        private static final byte[] SPS = {0x67, 0x42, (byte) 0xC0, 0x0A, (byte) 0xF4, 0x21, 0x32};
        private static final byte[] PPS = {0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
        private static byte[] sample;

        static synchronized byte[] sample() throws IOException {
            if (sample == null) {
                sample = build();
            }
            return sample;
        }

        private static byte[] build() throws IOException {
            final int videoCount = SECONDS * FPS;
            final byte[] videoSample = {0, 0, 0, 12, 0x65, (byte) 0x88, (byte) 0x84, 0, 0x21, (byte) 0xFF, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
            final int audioCount = SECONDS * 48000 / 1024;
            final int audioSize = Codec.AAC.frameSize - 7; // raw AAC frames, without their ADTS header
            final byte[] ftyp = box("ftyp", ascii("isom"), u32(512), ascii("isomiso2avc1mp41"));
            // The 8 is mdat's own header. ftyp is 32 bytes, so video starts at 40 and audio at 40
            // + 20 x 16 = 360.
            final int mdatStart = ftyp.length + 8;
            final int audioStart = mdatStart + videoCount * videoSample.length;
            final byte[] moov = box("moov",
                    fullBox("mvhd", 0, 0, u32(0), u32(0), u32(1000), u32(SECONDS * 1000), u32(0x00010000),
                            u16(0x0100), new byte[10], matrix(), new byte[24], u32(3)),
                    track(1, "vide", 1000, 1000 / FPS, videoCount, videoSample.length, 64, 64, mdatStart,
                            fullBox("vmhd", 0, 1, new byte[8]),
                            box("avc1", new byte[6], u16(1), new byte[16], u16(64), u16(64), u32(0x00480000),
                                    u32(0x00480000), u32(0), u16(1), new byte[32], u16(0x18), u16(0xFFFF),
                                    box("avcC", new byte[]{1, 0x42, (byte) 0xC0, 0x0A, (byte) 0xFF, (byte) 0xE1},
                                            u16(SPS.length), SPS, new byte[]{1}, u16(PPS.length), PPS))),
                    track(2, "soun", 48000, 1024, audioCount, audioSize, 0, 0, audioStart,
                            fullBox("smhd", 0, 0, new byte[4]),
                            box("mp4a", new byte[6], u16(1), new byte[8], u16(2), u16(16), new byte[4],
                                    u32(48000 << 16),
                                    fullBox("esds", 0, 0, esds()))));
            // mdat comes before moov, so the chunk offsets are known before moov is made
            final ByteArrayOutputStream mdat = new ByteArrayOutputStream();
            for (int i = 0; i < videoCount; i++) {
                mdat.write(videoSample);
            }
            mdat.write(new byte[audioCount * audioSize]);
            return concat(ftyp, box("mdat", mdat.toByteArray()), moov);
        }

        private static byte[] track(int id, String handler, int timescale, int delta, int count, int size,
                                    int width, int height, int offset, byte[] mediaHeader, byte[] sampleEntry)
                throws IOException {
            final long duration = (long) count * delta;
            final byte[] sizes = new byte[4 * count];
            for (int i = 0; i < count; i++) {
                System.arraycopy(u32(size), 0, sizes, 4 * i, 4);
            }
            return box("trak",
                    fullBox("tkhd", 0, 3, u32(0), u32(0), u32(id), u32(0), u32(SECONDS * 1000), new byte[8],
                            u16(0), u16(0), u16(handler.equals("soun") ? 0x0100 : 0), u16(0), matrix(),
                            u32(width << 16), u32(height << 16)),
                    box("mdia",
                            fullBox("mdhd", 0, 0, u32(0), u32(0), u32(timescale), u32((int) duration), u16(0x55C4), u16(0)),
                            fullBox("hdlr", 0, 0, u32(0), ascii(handler), new byte[12], ascii(handler + "\0")),
                            box("minf", mediaHeader,
                                    box("dinf", fullBox("dref", 0, 0, u32(1), fullBox("url ", 0, 1))),
                                    box("stbl",
                                            fullBox("stsd", 0, 0, u32(1), sampleEntry),
                                            fullBox("stts", 0, 0, u32(1), u32(count), u32(delta)),
                                            fullBox("stsc", 0, 0, u32(1), u32(1), u32(count), u32(1)),
                                            fullBox("stsz", 0, 0, u32(0), u32(count), sizes),
                                            fullBox("stco", 0, 0, u32(1), u32(offset))))));
        }

        /** ES descriptor: AAC LC (object type 0x40, audio stream), 48 kHz, 2 channels. */
        private static byte[] esds() throws IOException {
            final byte[] asc = {0x11, (byte) 0x90};
            final byte[] decoderSpecific = concat(new byte[]{5, (byte) asc.length}, asc);
            final byte[] decoderConfig = concat(new byte[]{4, (byte) (13 + decoderSpecific.length), 0x40, 0x15, 0, 0, 0},
                    u32(64000), u32(64000), decoderSpecific);
            final byte[] slConfig = {6, 1, 2};
            final byte[] body = concat(u16(2), new byte[]{0}, decoderConfig, slConfig);
            return concat(new byte[]{3, (byte) body.length}, body);
        }

        private static byte[] matrix() throws IOException {
            return concat(u32(0x00010000), u32(0), u32(0), u32(0), u32(0x00010000), u32(0), u32(0), u32(0), u32(0x40000000));
        }

        private static byte[] box(String type, byte[]... parts) throws IOException {
            final byte[] body = concat(parts);
            return concat(u32(body.length + 8), ascii(type), body);
        }

        private static byte[] fullBox(String type, int version, int flags, byte[]... parts) throws IOException {
            return box(type, concat(u32((version << 24) | flags), concat(parts)));
        }

        private static byte[] concat(byte[]... parts) throws IOException {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] part : parts) {
                out.write(part);
            }
            return out.toByteArray();
        }

        private static byte[] u32(int v) {
            return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
        }

        private static byte[] u16(int v) {
            return new byte[]{(byte) (v >>> 8), (byte) v};
        }

        private static byte[] ascii(String s) {
            return s.getBytes(StandardCharsets.US_ASCII);
        }
    }
}
