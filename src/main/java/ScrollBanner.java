/*
 * Runs two independent text animations that advance one step each time draw is called. Three
 * colored lines rise 6 pixels per call, and a one-line ticker in a black strip at the bottom moves
 * left 12 pixels per call. showSpeech and show start them, and the done flags stop them once the
 * text has left the screen. setGraphics must be called before show, because show measures the
 * message with that context's font.
 */
import javax.microedition.lcdui.Graphics;

// Manages a reusable scrolling banner overlay. Supports two display modes:
// (1) vertical three-line scroll, and (2) a horizontal pop-up message
// overlaid at the bottom of the screen.
public final class ScrollBanner {
    private String firstLine;
    private String secondLine;
    private String thirdLine; // Third line for the three-line scroll display.
    private int screenWidth;
    private int screenHeight;
    private String popupText;
    private int scrollY;
    private int popupX;
    private int popupWidth;
    private int popupColor; // Popup text color -- 0=white, 1=red, 2=green, 3=blue, 4=magenta, 5=cyan.
    /**
     * True while no scroll is running; the constructor starts both flags as true so nothing is
     * drawn until a show method is called.
     */
    private boolean scrollDone;
    private boolean popupDone;
    private Graphics graphics = null;

    public ScrollBanner(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        scrollDone = true;
        popupDone = true;
        scrollY = 0;
        popupX = 0;
        popupWidth = 0;
        popupColor = 0;
    }

    // Sets the graphics context used for drawing and font measurement.
    public final void setGraphics(Graphics g) {
        graphics = g;
    }

    // Starts a three-line vertical scroll. Lines: line1 (green), line2 (yellow),
    // line3 (red). Begins at startY and moves upward.
    public final void showSpeech(String line1, String line2, int startX, int startY, String line3) {
        firstLine = line1;
        secondLine = line2;
        thirdLine = line3;
        scrollY = startY;
        scrollDone = false;
    }

    // Starts a horizontal pop-up message that scrolls from right to left.
    // Colors: 0=white, 1=red, 2=green, 3=blue, 4=magenta, 5=cyan.
    public final void show(int color, String message) {
        popupText = message;
        // The stored width decides when the ticker has fully passed the left edge.
        popupWidth = graphics.getFont().stringWidth(popupText);
        popupX = screenWidth;
        popupDone = false;
        popupColor = color;
    }

    // Draws both the vertical scroll and the horizontal pop-up text.
    public final void draw(Graphics g) {
        // Vertical three-line scroll.
        if (!scrollDone) {
            g.setColor(0x00FF00); // Green first line
            g.drawString(firstLine, 10, scrollY, Graphics.LEFT | Graphics.TOP);

            g.setColor(0xFFFF00); // Yellow second line
            g.drawString(secondLine, 10, scrollY + 16, Graphics.LEFT | Graphics.TOP);

            g.setColor(0xFF0000); // Red third line
            g.drawString(thirdLine, 10, scrollY + 32, Graphics.LEFT | Graphics.TOP);

            scrollY -= 6;
            // With startY 100 the block is drawn at 100, 94 and so on and stops after 25 calls at
            // -50. By then the third line, drawn 32 below scrollY, is above the top edge.
            if (scrollY <= -48) {
                scrollDone = true;
            }
        }

        // Horizontal pop-up message at the bottom of the screen.
        if (!popupDone) {
            g.setColor(0x000000);
            g.fillRect(0, screenHeight - 16, screenWidth, screenHeight);

            // Any value outside 0 to 5 leaves the black fill color set, so the text is drawn black
            // on the strip.
            if (popupColor == 0) {
                g.setColor(0xFFFFFF);
            } else if (popupColor == 1) {
                g.setColor(0xFF0000);
            } else if (popupColor == 2) {
                g.setColor(0x00FF00);
            } else if (popupColor == 3) {
                g.setColor(0x0000FF);
            } else if (popupColor == 4) {
                g.setColor(0xFF00FF);
            } else if (popupColor == 5) {
                g.setColor(0x00FFFF);
            }

            g.drawString(popupText, popupX, screenHeight - 15, Graphics.LEFT | Graphics.TOP);

            popupX -= 12;
            // Example: with screen width 176 and a 60-pixel message the ticker stops after 20
            // calls, when popupX reaches -64.
            if (popupX <= -popupWidth) {
                popupDone = true;
            }
        }
    }
}
