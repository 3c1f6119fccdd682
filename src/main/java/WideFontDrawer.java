/*
 * Measures and draws text from a wide font strip image, one row of glyphs for '!' to '~' followed
 * by Æ Ø Å æ ø å. Per-glyph widths drive both the pen advance and, summed on first use, each
 * glyph's left edge in the strip. Each glyph is shown by clipping a cell at the pen and drawing
 * the strip shifted left by that edge. charWidth and stringWidth use the same advances as
 * drawString, so text can be measured before it is placed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WideFontDrawer {
    private static boolean initialized = false;
    /**
     * Widths in pixels indexed by character code minus 33 for '!' to '~' (0 to 93), then Æ Ø Å æ ø
     * å at 94 to 99; the entries must follow the strip's glyph order, because every offset is
     * summed from the widths before it.
     */
    private static byte[] charWidths = {6, // !
    8, // "
    12, // #
    10, // $
    18, // %
    12, // &
    5, // '
    8, // (
    8, // )
    10, // *
    12, // +
    5, // ,
    7, // -
    5, // .
    10, // /

    10, // 0
    10, // 1
    10, // 2
    10, // 3
    10, // 4
    10, // 5
    10, // 6
    10, // 7
    10, // 8
    10, // 9

    6, // :
    6, // ;
    12, // <
    12, // =
    12, // >

    9, // ?
    14, // @
    11, // A
    11, // B
    11, // C
    11, // D
    10, // E
    9, // F
    11, // G
    11, // H

    8, // I
    8, // J
    11, // K
    9, // L
    13, // M
    11, // N
    12, // O
    10, // P
    12, // Q
    11, // R

    10, // S
    10, // T
    11, // U
    11, // V
    16, // W
    11, // X
    10, // Y
    10, // Z

    8, // [
    10, // '\'
    8, // ]

    12, // ^
    10, // _
    10, // `

    9, // a
    10, // b
    8, // c
    10, // d
    9, // e
    6, // f
    10, // g
    10, // h

    4, // i
    6, // j
    9, // k
    4, // l
    14, // m
    10, // n
    10, // o

    10, // p
    10, // q
    7, // r
    8, // s
    6, // t
    10, // u
    9, // v
    14, // w
    9, // x
    9, // y
    8, // z
    10, // {
    8, // |
    10, // }
    12, // ~
    17, // Æ
    12, // Ø
    11, // Å
    14, // æ
    10, // ø
    9, // å
    };

    /* Extended font */
    private static short[] charOffsets = new short[charWidths.length];
    /**
     * Space and tab have no glyph in the strip and keep the same 4 and 8 pixel advances as the
     * smaller fonts.
     */
    private static int spaceWidth = 4;
    private static int tabWidth = 8;

    /**
     * Returns one character's advance: the table value for '!' to '~', 4 for space, 8 for tab, and
     * for the six extended letters 17, 12, 11, 14, 10 and 9, which equal table entries 94 to 99.
     */
    static int charWidth(char c) {
        if (c > 32 && c < 127)
            return charWidths[c - 33];
        else if (c == 32) // space
            return spaceWidth;
        else if (c == 9) // horizonal tab
            return tabWidth;
        /* Extended font table */
        else if (c == 'Æ') return 17;
        else if (c == 'Ø') return 12;
        else if (c == 'Å') return 11;
        else if (c == 'æ') return 14;
        else if (c == 'ø') return 10;
        else if (c == 'å') return 9;

        // Any other character, such as a newline, has zero width.
        return 0;

    }

    /**
     * Adds charWidth for each character; "Skip Once" gives 10 + 9 + 4 + 10 + 4 + 12 + 10 + 8 + 9 =
     * 76 pixels.
     */
    static int stringWidth(String str) {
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

        // Computed once per class: each offset is the running sum of earlier widths, so '!', '"',
        // '#' start at 0, 6 and 14.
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

        // The pen moves only rightwards from xi while y stays at yi, so a newline starts no new
        // line.
        for (i = 0; i < len; ++i) {
            char c = text.charAt(i);

            /* Extended font implementation */
            if (c > 32 && c < 127) {
                // '!' is clipped to 14 rows instead of the full image height; other printable
                // glyphs show the whole strip height.
                if (c == '!')
                    g.setClip(x, y, charWidths[c - 33], 14);
                else
                    g.setClip(x, y, charWidths[c - 33], fontPic.getHeight());
                // MIDP treats anchor 0 as top-left; the strip is drawn at x minus the glyph offset
                // so that only that glyph shows through the clip cell.
                g.drawImage(fontPic, x - charOffsets[c - 33], y, 0);
                x += charWidths[c - 33];
            } else if (c == 'Æ') {
                // The extended letters reuse entries 94 to 99 with the same clip, shift and
                // advance as the printable range.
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

        // Resets the clip to a 1000 by 1000 area from the origin so that later drawing is not
        // confined to the last glyph cell.
        g.setClip(0, 0, 1000, 1000);

    }

}
