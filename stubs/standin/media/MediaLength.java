// Part of the stand-in for the phone's media playback (see javax.microedition.media.Manager in stubs/): reads how long a
// clip plays from its data, the way a device's demuxer would before decoding.
//  - MP4/3GP (video/3gpp, video/3gp): the movie header box, moov/mvhd: duration / timescale.
//  - MPEG audio (audio/mpeg, audio/mp3): an ID3v2 tag at the start is skipped, then the MPEG audio frames are walked
//    header by header; the length is the sum of their samples over the sample rate. Bytes that are not a frame are
//    skipped until the next frame header (so a trailing ID3v1 tag costs nothing).
package standin.media;

import javax.microedition.media.MediaException;

public final class MediaLength {

    // kbit/s by [version is MPEG-1 ? 0 : 1][layer 1..3 - 1][bitrate index]
    private static final int[][][] BITRATES = {
        {
            { 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 },
            { 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 },
            { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 },
        },
        {
            { 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 },
            { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 },
            { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 },
        },
    };

    // Hz by [version bits 0 = MPEG-2.5, 2 = MPEG-2, 3 = MPEG-1][sample rate index]
    private static final int[][] SAMPLE_RATES = {
        { 11025, 12000, 8000 }, null, { 22050, 24000, 16000 }, { 44100, 48000, 32000 },
    };

    private MediaLength() {
    }

    /** The clip's length in microseconds (video/: MP4/3GP, else MPEG audio). MediaException if the data has none. */
    public static long of(String type, byte[] data) throws MediaException {
        return type.startsWith("video/") ? movieDuration(data) : mpegAudioDuration(data);
    }

    // ---- MP4 / 3GP

    private static long movieDuration(byte[] data) throws MediaException {
        int moov = findBox(data, 0, data.length, "moov");
        if (moov < 0) {
            throw new MediaException("no movie box (moov): not an MP4/3GP file");
        }
        int mvhd = findBox(data, moov + 8, moov + (int) u32(data, moov), "mvhd");
        if (mvhd < 0) {
            throw new MediaException("no movie header (mvhd)");
        }
        int p = mvhd + 8;
        int version = data[p] & 0xff;
        long timescale;
        long duration;
        if (version == 1) {
            timescale = u32(data, p + 20);
            duration = (u32(data, p + 24) << 32) | u32(data, p + 28);
        } else {
            timescale = u32(data, p + 12);
            duration = u32(data, p + 16);
            if (duration == 0xffffffffL) {
                duration = -1;
            }
        }
        if (timescale == 0 || duration < 0) {
            throw new MediaException("movie header gives no length");
        }
        return duration / timescale * 1000000L + duration % timescale * 1000000L / timescale;
    }

    // Offset of the first box of that type among the boxes in [from, to), or -1. Boxes are size(4) type(4) ...;
    // size 1 means a 64-bit size follows the type, size 0 means the box runs to the end.
    private static int findBox(byte[] data, int from, int to, String type) throws MediaException {
        if (to > data.length) {
            to = data.length;
        }
        int p = from;
        while (p + 8 <= to) {
            long size = u32(data, p);
            int header = 8;
            if (size == 1) {
                if (p + 16 > to) {
                    break;
                }
                size = (u32(data, p + 8) << 32) | u32(data, p + 12);
                header = 16;
            } else if (size == 0) {
                size = to - p;
            }
            if (size < header || p + size > to) {
                throw new MediaException("broken box at byte " + p);
            }
            if (data[p + 4] == type.charAt(0) && data[p + 5] == type.charAt(1)
                    && data[p + 6] == type.charAt(2) && data[p + 7] == type.charAt(3)) {
                return p;
            }
            p += (int) size;
        }
        return -1;
    }

    private static long u32(byte[] data, int p) {
        return ((long) (data[p] & 0xff) << 24) | ((data[p + 1] & 0xff) << 16) | ((data[p + 2] & 0xff) << 8)
                | (data[p + 3] & 0xff);
    }

    // ---- MPEG audio

    private static long mpegAudioDuration(byte[] data) throws MediaException {
        long micros = 0;
        int frames = 0;
        int p = nextFrame(data, id3Length(data));
        while (p >= 0) {
            int[] frame = frameAt(data, p);
            // frame = { length in bytes, samples, sample rate }
            micros += frame[1] * 1000000L / frame[2];
            frames++;
            p = nextFrame(data, p + frame[0]);
        }
        if (frames == 0) {
            throw new MediaException("no MPEG audio frame found");
        }
        return micros;
    }

    // Length of an ID3v2 tag at the start (10-byte header, syncsafe size, optional 10-byte footer), or 0.
    private static int id3Length(byte[] data) {
        if (data.length < 10 || data[0] != 'I' || data[1] != 'D' || data[2] != '3') {
            return 0;
        }
        int size = ((data[6] & 0x7f) << 21) | ((data[7] & 0x7f) << 14) | ((data[8] & 0x7f) << 7) | (data[9] & 0x7f);
        int footer = (data[5] & 0x10) != 0 ? 10 : 0;
        return Math.min(data.length, 10 + size + footer);
    }

    // Offset of the first whole frame at or after p, or -1.
    private static int nextFrame(byte[] data, int p) {
        for (; p + 4 <= data.length; p++) {
            int[] frame = frameAt(data, p);
            if (frame != null && p + frame[0] <= data.length) {
                return p;
            }
        }
        return -1;
    }

    // { frame length in bytes, samples in the frame, sample rate } of a valid frame header at p, or null.
    private static int[] frameAt(byte[] data, int p) {
        if (p + 4 > data.length || (data[p] & 0xff) != 0xff || (data[p + 1] & 0xe0) != 0xe0) {
            return null;
        }
        int version = (data[p + 1] >> 3) & 3;     // 0 MPEG-2.5, 1 reserved, 2 MPEG-2, 3 MPEG-1
        int layer = 4 - ((data[p + 1] >> 1) & 3); // bits 3,2,1 = layer I,II,III; 0 reserved (gives 4)
        int bitrateIndex = (data[p + 2] >> 4) & 0xf;
        int rateIndex = (data[p + 2] >> 2) & 3;
        int padding = (data[p + 2] >> 1) & 1;
        if (version == 1 || layer == 4 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return null;
        }
        boolean mpeg1 = version == 3;
        int bitrate = BITRATES[mpeg1 ? 0 : 1][layer - 1][bitrateIndex] * 1000;
        int rate = SAMPLE_RATES[version][rateIndex];
        int samples;
        int length;
        if (layer == 1) {
            samples = 384;
            length = (12 * bitrate / rate + padding) * 4;
        } else if (layer == 2 || mpeg1) {
            samples = 1152;
            length = 144 * bitrate / rate + padding;
        } else {
            samples = 576;
            length = 72 * bitrate / rate + padding;
        }
        return new int[] { length, samples, rate };
    }
}
