/*
 * Measures and draws text from a smaller font strip image, a single row of glyphs for '!' to '~'
 * followed by Æ Ø Å æ ø å. Widths come from one table, and the left edge of each glyph in the
 * strip is summed from those widths on the first draw. Drawing clips a cell at the pen, shifts the
 * strip left so the wanted glyph falls inside it, and advances by the glyph width. stringWidth
 * uses the same advances as drawString, so measured text lines up with drawn text, for example
 * when right-aligning a label.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SmallFontDrawer {
    private static boolean initialized = false;
    /**
     * Pixel widths indexed by character code minus 33 for '!' to '~' (0 to 93), with Æ Ø Å æ ø å
     * at 94 to 99; the order must follow the strip image, since every glyph offset depends on all
     * earlier widths.
     */
    private static byte[] charWidths = {4, // !
    5, // "
    9, // #
    7, // $
    12, // %
    8, // &
    3, // '
    5, // (
    5, // )
    7, // *
    9, // +
    4, // ,
    5, // -
    4, // .
    5, // /

    7, // 0
    7, // 1
    7, // 2
    7, // 3
    7, // 4
    7, // 5
    7, // 6
    7, // 7
    7, // 8
    7, // 9

    5, // :
    5, // ;
    9, // <
    9, // =
    9, // >

    6, // ?
    10, // @
    8, // A
    8, // B
    9, // C
    9, // D
    7, // E
    6, // F
    9, // G
    8, // H

    5, // I
    5, // J
    8, // K
    6, // L
    9, // M
    8, // N
    9, // O
    7, // P
    9, // Q
    8, // R

    8, // S
    7, // T
    8, // U
    8, // V
    11, // W
    8, // X
    7, // Y
    8, // Z

    5, // [
    5, // '\'
    5, // ]

    9, // ^
    7, // _
    7, // `

    7, // a
    7, // b
    6, // c
    7, // d
    7, // e
    4, // f
    7, // g
    7, // h

    3, // i
    4, // j
    7, // k
    3, // l
    11, // m
    7, // n
    7, // o

    7, // p
    7, // q
    5, // r
    6, // s
    4, // t
    7, // u
    7, // v
    9, // w
    7, // x
    7, // y
    6, // z
    7, // {
    5, // |
    7, // }
    9, // ~
    10, // Æ
    7, // Ø
    6, // Å
    9, // æ
    7, // ø
    5, // å
    };

    /* Extended font */
    private static short[] charOffsets = new short[charWidths.length];
    /**
     * Space and tab have no glyph; they only advance the pen.
     */
    private static int spaceWidth = 4;
    private static int tabWidth = 8;

    /**
     * Returns the pen advance for one character: the table for '!' to '~', 4 for space, 8 for tab,
     * and for the six extended letters the same values as table entries 94 to 99.
     */
    private static int charWidth(char c) {
        if (c > 32 && c < 127)
            return charWidths[c - 33];
        else if (c == 32) // space
            return spaceWidth;
        else if (c == 9) // horizonal tab
            return tabWidth;
        /* Extended font table */
        else if (c == 'Æ') return 10;
        else if (c == 'Ø') return 7;
        else if (c == 'Å') return 6;
        else if (c == 'æ') return 9;
        else if (c == 'ø') return 7;
        else if (c == 'å') return 5;

        // Any other character, such as a newline or an unlisted accented letter, takes no width.
        return 0;
    }

    /**
     * Sums charWidth over the string; for example, "Skip Once" gives S8 + k7 + i3 + p7 + space4 +
     * O9 + n7 + c6 + e7 = 58 pixels.
     */
    static int stringWidth(java.lang.String str) {
        int w = 0,
            n = str.length();

        for (int i = 0; i < n; ++i)
            w += charWidth(str.charAt(i));

        return w;
    }

    static void drawString(Graphics g, Image fontPic,
        String text, int xi, int yi) {
        int i = 0,
            len = 0,
            x, y;

        // Builds the offsets once: each is the running total of earlier widths, so '!', '"', '#'
        // start at 0, 4 and 9 in the strip.
        if (!initialized) {
            charOffsets[0] = 0;

            for (x = 1; x < charWidths.length; ++x)
                charOffsets[x] = (short)(charOffsets[x - 1] +
                    charWidths[x - 1]);

            initialized = true;

        }

        y = yi;
        x = xi;
        len = text.length();

        for (i = 0; i < len; ++i) {
            char c = text.charAt(i);

            if (c > 32 && c < 127) {
                // For '!' the clip height is fixed at 11 rows rather than the image height; every
                // other printable glyph is clipped to the full image height.
                if (c == '!')
                    g.setClip(x, y, charWidths[c - 33], 11);
                else
                    g.setClip(x, y, charWidths[c - 33], fontPic.getHeight());
                g.drawImage(fontPic, x - charOffsets[c - 33], y, 0);
                x += charWidths[c - 33];
            } else if (c == 'Æ') {
                // The extended letters use entries 94 to 99 with the same clip, shift and advance
                // as the printable range.
                g.setClip(x, y, charWidths[94], charOffsets[94]);
                g.drawImage(fontPic, x - charOffsets[94], y, 0);
                x += charWidths[94];
            } else if (c == 'Ø') {
                g.setClip(x, y, charWidths[95], charOffsets[95]);
                g.drawImage(fontPic, x - charOffsets[95], y, 0);
                x += charWidths[95];
            } else if (c == 'Å') {
                g.setClip(x, y, charWidths[96], charOffsets[96]);
                g.drawImage(fontPic, x - charOffsets[96], y, 0);
                x += charWidths[96];
            } else if (c == 'æ') {
                g.setClip(x, y, charWidths[97], charOffsets[97]);
                g.drawImage(fontPic, x - charOffsets[97], y, 0);
                x += charWidths[97];
            } else if (c == 'ø') {
                g.setClip(x, y, charWidths[98], charOffsets[98]);
                g.drawImage(fontPic, x - charOffsets[98], y, 0);
                x += charWidths[98];
            } else if (c == 'å') {
                g.setClip(x, y, charWidths[99], charOffsets[99]);
                g.drawImage(fontPic, x - charOffsets[99], y, 0);
                x += charWidths[99];
            } else
                x += charWidth(c);
        }

        // Widens the clip to 1000 by 1000 from the origin so that later drawing on this Graphics
        // is not limited to the last glyph cell.
        g.setClip(0, 0, 1000, 1000);
    }
}
