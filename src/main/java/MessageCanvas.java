/*
 * Shows a full-screen message with a logo, a centred title, word-wrapped text lines and two
 * painted command labels, and lets the user scroll the text and trigger the commands. The
 * constructor picks layout metrics from the screen height; setMessage wraps the text into the
 * lines array and resets scrolling. paint draws lines from firstVisibleLine until the bottom band
 * is reached and records endLine, which key and drag scrolling then use to decide whether more
 * lines remain below. Commands sit in the cmdleft and cmdright slots and reach the registered
 * listener through soft keys or taps near the bottom corners.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * addCommand, removeCommand and setCommandListener are overridden without calling the Canvas
 * versions, so commands stay in this class's fields and paint draws their labels itself.
 */
public final class MessageCanvas extends Canvas implements CommandListener {
    /* My controlling MIDlet. */

    mAdCall owner;

    /* My width and height. */
    private int width;

    private int height;

    private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /* Title drawn above the message. */
    String title;

    /* The message, split into lines for display. */
    private String[] lines = { null, null, null, null, null };

    /**
     * Count of used entries in lines; after setMessage it includes the final line, so it is at
     * least 1.
     */
    private int numLines;

    private int idx;

    /**
     * Offset below the logo for the next line; paint adds the logo height when drawing.
     */
    private int lineY;

    /* One past the last line drawn by the latest paint. */
    private int endLine;

    /**
     * Slot for any command whose type is not BACK, CANCEL or EXIT; drawn bottom-left.
     */
    Command cmdleft;

    /**
     * Slot for BACK, CANCEL and EXIT commands; drawn right-aligned at the bottom.
     */
    Command cmdright;

    private CommandListener listener;

    /**
     * Y position of the last press; drag direction is measured against it and it is not updated
     * while dragging.
     */
    private int prevTouch;

    /**
     * Added to the wrap width in setMessage; the constructor always replaces this value with 10 or
     * -15.
     */
    private int wrapWidthAdjust = 20;

    private int lineSpacing;

    private int indent;

    /* Line height. */
    private int lineHeight;

    /**
     * Bottom band kept free of message lines for the command labels; the constructor sets 60 in
     * both layouts.
     */
    private int Bot_Hight = 40;

    /* First visible line. */
    private int firstVisibleLine;

    /**
     * Copy of numLines taken after wrapping; scrolling down is allowed only while it exceeds
     * endLine.
     */
    private int lineCount;

    /* Commands. */
    Command yesCommand = new Command("Yes", Command.OK, 0);

    Command noCommand = new Command("No", Command.CANCEL, 1);

    private int pointerX = 0;

    private int pointerY = 0;

    /**
     * Counts drag moves so that only every second move in a direction scrolls one line.
     */
    private int dragCount = 0;

    /**
     * Gap between the logo and the first message line, added to the font image height.
     */
    private int messageGap;

    /**
     * Set by a drag so that the following release ends the scroll instead of acting as a tap.
     */
    private boolean doscroll = false;

    private boolean pause = false;

    /**
     * Arrow images are loaded in showNotify and released in hideNotify.
     */
    private Image upImage;

    private Image downImage;

    /* Constructor */
    public MessageCanvas(mAdCall midlet) {
        owner = midlet;
        // Full-screen mode is set first so that the sizes read next are taken in full-screen mode.
        setFullScreenMode(true);

        width = getWidth();
        height = getHeight();

        // Screens under 200 px high get the compact metrics; for example a 176x208 screen takes
        // the else branch.
        if (getHeight() < 200) {
            wrapWidthAdjust = 10;
            messageGap = 5;
            lineSpacing = 4;
            Bot_Hight = 60;
            indent = 10;
            lineHeight = 12;

        } else {
            wrapWidthAdjust = -15;
            messageGap = 15;
            lineSpacing = 5;
            Bot_Hight = 60;
            indent = 10;
            lineHeight = 14;

        }

    }

    /**
     * Draws an image at its top-left corner; a null image is skipped and any exception is printed
     * and swallowed so the caller's painting continues.
     */
    private static void drawImageSafe(Graphics graphics, Image image, int x, int y) {
        try {
            if (image != null) {
                graphics.drawImage(image, x, y, 0);
            }

        } catch (Exception ex) {
            System.out
                    .println("Aform  drawimage  exception  " + ex.toString());
        }
    }

    /**
     * Handles yesCommand and noCommand when this object acts as a listener: Yes clears the owner's
     * terms flags and ends the MIDlet, No shows owner.messageCanvas again.
     */
    public final void commandAction(Command command, Displayable screen) {
        if (command == yesCommand) {
            owner.termsAccepted = false;
            owner.awaitingTerms = false;
            owner.notifyDestroyed();
            owner.destroyApp(true);
        } else if (command == noCommand) {
            owner.display.setCurrent(owner.messageCanvas);
        }
    }

    /**
     * Paints the background, logo, title, message lines, command labels and scroll arrows, in that
     * order; any exception stops the rest of the paint and is printed.
     */
    public final void paint(Graphics graphics) {
        try {
            lineY = 1;
            idx = 0;

            graphics.setColor(38, 2, 4);
            graphics.fillRect(0, 0, width, height);
            try {
                // The logo is reloaded on every paint and chosen by width: 128 uses the 128 image,
                // 240 or more the 240 image, 176 and 220 the 176 image, and any other width, such
                // as 160, the 320 image.
                if (getWidth() == 128) {
                    owner.operatorLogo = Image.createImage("/tata_128.png");
                } else if (getWidth() >= 240) {
                    owner.operatorLogo = Image.createImage("/tata_240.png");
                } else if (getWidth() == 176) {
                    owner.operatorLogo = Image.createImage("/tata_176.png");
                } else if (getWidth() == 220) {
                    owner.operatorLogo = Image.createImage("/tata_176.png");
                } else {
                    owner.operatorLogo = Image.createImage("/tata_320.png");
                }

            } catch (Exception e) {
                System.out.println("Aform Paint exce " + e.toString());
                // If this fallback load also fails, its exception reaches the outer catch and the
                // rest of the frame is not drawn.
                owner.operatorLogo = Image.createImage("/tata_320.png");
            }
            if (owner.operatorLogo != null) {
                graphics.drawImage(owner.operatorLogo, 0, 0, 0);
            }
            // The title is centred 4 px below the logo; with width 240 and a 100 px title it
            // starts at x = 70.
            if (title != null) {
                if (getHeight() < 200) {

                    SmallFontDrawer.drawString(graphics, owner.fontImage, title,
                            (width - SmallFontDrawer.stringWidth(title)) / 2,
                            owner.operatorLogo.getHeight() + 4);
                } else {
                    WideFontDrawer.drawString(graphics, owner.fontImage, title,
                            (width - WideFontDrawer.stringWidth(title)) / 2,
                            owner.operatorLogo.getHeight() + 4);
                }
            }
            // With the large layout and a font image h px high, the first line is drawn at logo
            // height + 15 + h.
            lineY = messageGap + owner.fontImage.getHeight();
            // A single line is drawn without the bottom-band check and leaves endLine unchanged.
            if (numLines == 1) {
                if (getHeight() < 200) {
                    SmallFontDrawer.drawString(graphics, owner.fontImage, lines[0],
                            indent, owner.operatorLogo.getHeight() + lineY);
                } else {
                    WideFontDrawer.drawString(graphics, owner.fontImage, lines[0],
                            indent, owner.operatorLogo.getHeight() + lineY);
                }
            } else {
                idx = firstVisibleLine;
                // Lines are drawn while the next one fits above the bottom band; with height 320,
                // Bot_Hight 60 and lineHeight 14, a line is drawn only while lineY + 14 < 260.
                while ((idx < numLines) && (lineY + lineHeight < height - Bot_Hight)) {
                    if (getHeight() < 200) {
                        SmallFontDrawer.drawString(graphics, owner.fontImage,
                                lines[idx], indent, owner.operatorLogo.getHeight()
                                + lineY);
                    } else {
                        WideFontDrawer.drawString(graphics, owner.fontImage,
                                lines[idx], indent, owner.operatorLogo.getHeight()
                                + lineY);
                    }
                    lineY += (lineHeight + lineSpacing);
                    idx++;
                }
                // One past the last line drawn, read by keyPressed and pointerDragged to limit
                // scrolling down.
                endLine = idx;
            }
            // Both labels are drawn 20 px above the bottom edge, the left one at x = 2 and the
            // right one ending 2 px from the right edge.
            if (getHeight() < 200) {
                if (cmdleft != null) {
                    SmallFontDrawer.drawString(graphics, owner.fontImage,
                            cmdleft.getLabel(), 2, height - 20);
                }
                if (cmdright != null) {
                    SmallFontDrawer.drawString(graphics, owner.fontImage,
                            cmdright.getLabel(),
                            width - SmallFontDrawer.stringWidth(cmdright.getLabel())
                                    - 2, height - 20);
                }
            } else {

                if (cmdleft != null) {
                    WideFontDrawer.drawString(graphics, owner.fontImage,
                            cmdleft.getLabel(), 2, height - 20);
                }
                if (cmdright != null) {
                    WideFontDrawer.drawString(graphics, owner.fontImage,
                            cmdright.getLabel(),
                            width - WideFontDrawer.stringWidth(cmdright.getLabel())
                                    - 2, height - 20);
                }
            }
            // The up arrow appears once scrolled away from the top, the down arrow while lines
            // remain below; each sits 5 px to one side of centre.
            if (firstVisibleLine > 0 && numLines > 1)
            {
                drawImageSafe(graphics, upImage, width / 2 - upImage.getWidth() / 2 - 5, height
                        - upImage.getHeight() - 1);
            }
            if (endLine < numLines && numLines > 1)
            {
                drawImageSafe(graphics, downImage, width / 2 - downImage.getWidth() / 2
                        + 5, height - downImage.getHeight() - 1);
            }

        } catch (Exception e) {
            System.out.println("ex in FORM paint==" + e);
        }
    }

    /**
     * Clears a slot only when the same Command object is held there; any other command is ignored.
     */
    public final void removeCommand(Command command) {
        if (command == cmdleft) {
            cmdleft = null;
        } else if (command == cmdright) {
            cmdright = null;
        }
    }

    /**
     * A new command replaces whatever its slot held; a null argument throws when its type is read.
     */
    public final void addCommand(Command command) {
        switch (command.getCommandType()) {
            case Command.BACK:
            case Command.CANCEL:
            case Command.EXIT:
                cmdright = command;
                break;
            default:
                cmdleft = command;
        }
    }

    /**
     * Without a listener, soft keys and taps on the labels do nothing.
     */
    public final void setCommandListener(CommandListener commandListener) {
        listener = commandListener;
    }

    /**
     * Greedy word wrap: a character's width is added to the current word, a space commits the word
     * and measures the line, and a word that would pass the limit moves to a new line or is split.
     * For example, a width of 240, an "M" 10 px wide and an adjustment of -15 give a 215 px limit.
     */
    public final void setMessage(String message) {
        try {
            int wordWidth = 0;
            int lineWidth = 0;
            int wordStart = 0;
            int maxLineWidth = (width - font.stringWidth("M")) + wrapWidthAdjust;
            firstVisibleLine = 0;
            numLines = 0;
            lines[numLines] = "";
            // The appended space makes sure the last word is committed to a line.
            char[] buf = (message + " ").toCharArray();
            boolean gotspace = false;
            for (int i = 0; i < buf.length; i++) {
                wordWidth += font.charWidth(buf[i]);
                // Each CR or LF ends the line on its own, so "a\r\nb" yields "a", an empty line,
                // then "b ".
                if ((buf[i] == 0x0d) || (buf[i] == 0x0a)) {
                    lines[numLines] = lines[numLines]
                            + (new String(buf, wordStart, i - wordStart));
                    wordStart = i;
                    wordWidth = 0;
                    lineWidth = 0;
                    wordStart++;
                    numLines++;
                    ensureLineCapacity(numLines);
                    lines[numLines] = "";
                } else if (buf[i] == ' ') {
                    lines[numLines] = lines[numLines]
                            + (new String(buf, wordStart, i - wordStart)) + " ";
                    wordStart = i + 1;
                    wordWidth = 0;
                    lineWidth = WideFontDrawer.stringWidth(lines[numLines]);
                    gotspace = true;
                } else if (lineWidth + wordWidth > maxLineWidth) {
                    if (gotspace) {
                        numLines++;
                        ensureLineCapacity(numLines);
                        lines[numLines] = (new String(buf, wordStart, i - wordStart));
                        gotspace = false;
                    } else {
                        lines[numLines] = lines[numLines]
                                + (new String(buf, wordStart, i
                                        - wordStart));
                        numLines++;
                        ensureLineCapacity(numLines);
                        lines[numLines] = "";
                    }
                    // Measuring restarts from the overflowing character, which becomes the start
                    // of the next word piece.
                    wordWidth = WideFontDrawer.charWidth(buf[i]);
                    lineWidth = WideFontDrawer.stringWidth(lines[numLines]);
                    wordStart = i;
                }
            }
            // Counts the last line, which the loop leaves open.
            numLines++;
            ensureLineCapacity(numLines);
            lineCount = numLines;
        } catch (Exception ex) {
            System.out.println("Aform setMessage exception " + ex.toString());
        }

        // Repaints even when wrapping failed partway.
        repaint();
    }

    /**
     * Grows the array by 5 when the index reaches its length, so a 5-slot array becomes 10 at
     * index 5; every index increment is followed by this call, so an index never skips past the
     * length.
     */
    private void ensureLineCapacity(int lineIndex) {
        if (lineIndex == lines.length) {
            String[] newArray = new String[lines.length + 5];
            System.arraycopy(lines, 0, newArray, 0, lines.length);
            lines = newArray;

            System.gc();
        }
    }

    /**
     * After a drag the release only clears doscroll. Otherwise a tap in the bottom 90 px fires a
     * command: on a 240 px screen with a 30 px right label, x above 170 fires cmdright, and with a
     * 30 px left label, x below 72 fires cmdleft.
     */
    public final void pointerReleased(int x, int y) {
        try {
            if (hasPointerEvents()) {
                if (doscroll) {
                    doscroll = false;
                } else {
                    pointerX = x;
                    pointerY = y;
                    if (cmdleft != null && pointerX > 0
                            && pointerX < 2
                                    + WideFontDrawer.stringWidth(cmdleft
                                            .getLabel()) + 40
                            && pointerY > height - 90 && pointerY <= height) {
                        if ((cmdleft != null) && (listener != null)) {
                            listener.commandAction(cmdleft, this);
                        }
                    } else if (cmdright != null && pointerX > width - WideFontDrawer.stringWidth(cmdright.getLabel()) - 40 && pointerX <= width
                            && pointerY > height - 90 && pointerY <= height) {
                        if ((cmdright != null) && (listener != null)) {
                            listener.commandAction(cmdright, this);
                        }
                    }
                    repaint();
                }
            }
        } catch (Exception exp) {
        }
        // Cleared on every path, so the next release is treated as a tap unless a new drag occurs.
        doscroll = false;
    }

    /*
     * Remembers where the touch started; only the y position is used, for
     * drag scrolling.
     */
    public final void pointerPressed(int x, int y) {
        try {
            prevTouch = y;
            doscroll = false;
            return;
        } catch (Exception e) {

        }
    }

    /**
     * Drags count only inside the band between y = 30 and 50 px above the bottom. Moving below the
     * press point scrolls back toward earlier lines, moving above it scrolls forward, and each
     * direction moves one line on every second qualifying event.
     */
    public final void pointerDragged(int x, int y) {
        try {
            if (x > 0 && x < width && y > 30
                    && y < height - 50) {

                pointerX = x;
                pointerY = y;
                doscroll = true;
                if (prevTouch < pointerY) {
                    if (dragCount < 1) {
                        dragCount++;
                    } else {
                        if (firstVisibleLine > 0) {
                            firstVisibleLine--;
                        }
                        dragCount = 0;
                    }
                } else if (prevTouch > pointerY) {
                    if (dragCount < 1) {
                        dragCount++;
                    } else {
                        if (lineCount > endLine) {
                            firstVisibleLine++;
                        }
                        dragCount = 0;
                    }
                }
                repaint();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Key -2 scrolls forward one line while lines remain below, -1 scrolls back, -3 and -4 toggle
     * pause, -5 and -6 fire cmdleft, and -7 fires cmdright; any other key only repaints.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == -2) {
            if (lineCount > endLine) {
                firstVisibleLine++;
            }
        } else if (keyCode == -1) {
            if (firstVisibleLine > 0) {
                firstVisibleLine--;
            }
        } else if (keyCode == -3) {
            if (pause) {
                pause = false;
            } else if (!pause) {
                pause = true;
            }
        } else if (keyCode == -4) {
            if (pause) {
                pause = false;
            } else if (!pause) {
                pause = true;
            }
        } else if (keyCode == -6 || keyCode == -5) {
            if ((cmdleft != null) && (listener != null)) {
                listener.commandAction(cmdleft, this);
            }
        } else if (keyCode == -7) {
            if ((cmdright != null) && (listener != null)) {
                listener.commandAction(cmdright, this);
            }
        }

        repaint();
    }

    /**
     * Called when the canvas is shown.
     */
    public final void showNotify() {
        // Images already loaded are kept; a load failure is printed and leaves that image null.
        try {
            if (upImage == null)
                upImage = Image.createImage("/up.png");
            if (downImage == null)
                downImage = Image.createImage("/down.png");
        } catch (Exception e) {
            System.out.println("AForm  createImages  == " + e.toString());
        }
    }

    /**
     * Called when the canvas is no longer shown.
     */
    public final void hideNotify() {
        // Drops both images so that showNotify loads them again the next time the canvas is shown.
        try {
            if (upImage != null)
                upImage = null;
            if (downImage != null)
                downImage = null;
        } catch (Exception exception) {
            System.out.println("Aform  exce " + exception.toString());
        }
    }
}
