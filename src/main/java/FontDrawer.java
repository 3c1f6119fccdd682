/*
 * Draws text from a font strip image, which holds one row of glyphs for '!' through '~' followed
 * by Æ Ø Å æ ø å, each as wide as its entry in the width table. A lazily built offset table gives
 * each glyph's left edge in the strip. Each character is drawn by clipping a cell at the pen
 * position and drawing the whole image shifted left by that offset, and then the pen moves right
 * by the glyph width. Space and tab only move the pen, and the clip is widened again once the text
 * is drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontDrawer {
    private static boolean initialized = false;
    /**
     * Advance widths in pixels, indexed by character code minus 33 for '!' to '~' (entries 0 to
     * 93), then Æ Ø Å æ ø å at 94 to 99; the order must match the glyph order in the strip image,
     * because the offsets are summed from these widths.
     */
    private static byte[] charWidths = {5, // !
    5, // "
    7, // #
    7, // $
    11, // %
    7, // &
    3, // '
    4, // (
    4, // )
    7, // *
    7, // +
    3, // ,
    5, // -
    3, // .
    4, // /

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

    4, // :
    4, // ;
    7, // <
    7, // =
    7, // >

    6, // ?
    10, // @
    8, // A
    7, // B
    8, // C
    8, // D
    7, // E
    6, // F
    8, // G
    8, // H

    5, // I
    5, // J
    7, // K
    6, // L
    9, // M
    8, // N
    9, // O
    7, // P
    9, // Q
    7, // R

    7, // S
    7, // T
    8, // U
    8, // V
    9, // W
    7, // X
    7, // Y
    7, // Z

    4, // [
    4, // \
    4, // ]

    7, // ^
    6, // _
    6, // `

    6, // a
    6, // b
    6, // c
    6, // d
    6, // e
    3, // f
    6, // g
    6, // h
    3, // i
    3, // j
    6, // k
    3, // l
    9, // m
    6, // n
    6, // o

    6, // p
    6, // q
    4, // r
    6, // s
    4, // t
    6, // u
    6, // v
    7, // w
    6, // x
    6, // y
    5, // z
    6, // {
    5, // |
    6, // }
    7, // ~
    9, // Æ
    7, // Ø
    6, // Å
    7, // æ
    6, // ø
    4, // å
    };
    
    /* Extended font */
    private static short[] charOffsets = new short[charWidths.length];
    /**
     * Space and tab have no glyph in the strip; they only move the pen by these pixel counts.
     */
    private static int spaceWidth = 4;
    private static int tabWidth = 8;

    /**
     * Draws text with its top-left corner at (xi, yi); the pen moves only to the right and y never
     * changes, so a newline draws nothing and does not start a new line.
     */
    static void drawString(Graphics g, Image fontPic,
        String text, int xi, int yi) {
        int i = 0,
            len = 0,
            x, y;

        // Runs once per class; each offset is the sum of all earlier widths, so '!', '"', '#' and
        // '$' start at 0, 5, 10 and 17.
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
            
            /* Extended font implementation */
            if (c > 32 && c < 127) {
                g.setClip(x, y, charWidths[c - 33], fontPic.getHeight());
                // MIDP treats anchor 0 as top-left; drawing the image at x minus the glyph offset
                // places that glyph in the clip cell, and the clip hides its neighbours. For
                // example, '$' draws the image at x - 17 through a 7-pixel-wide clip.
                g.drawImage(fontPic, x - charOffsets[c - 33], y, 0);
                x += charWidths[c - 33];
            } else if (c == 'Æ') {
                // The six extended letters use the last table entries, 94 to 99, and are drawn
                // with the same clip-and-shift step as the printable range.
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
            } else {
                // Reached for characters that are neither printable ASCII nor one of the six
                // letters: space adds 4, tab adds 8, and any other character adds nothing and
                // draws nothing.
                if (c > 32 && c < 127)
                    x += charWidths[c - 33];
                else if (c == 32) // space
                    x += spaceWidth;
                else if (c == 9) // horizonal tab
                    x += tabWidth;
                /* Extended font table */
                else if (c == 'Æ') x += 9;
                else if (c == 'Ø') x += 7;
                else if (c == 'Å') x += 6;
                else if (c == 'æ') x += 7;
                else if (c == 'ø') x += 6;
                else if (c == 'å') x += 4;
                /* End extended font table */
            }
        }
        
        // Leaves a 1000 by 1000 clip from the origin so that later painting on the same Graphics
        // is not cut to the last glyph cell.
        g.setClip(0, 0, 1000, 1000);

    }
}
