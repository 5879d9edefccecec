/*
 * Draws a centred background with either 登录 or 退出 highlighted in yellow over a black copy offset
 * by one pixel. load must run before paint; unload drops the image, and paint fails until load is
 * called again. handleKey moves choose left or right and, on select, returns 1 for login or 2 for
 * exit, and -1 for anything else.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 标题界面：显示背景图及“登录/退出”选项。
 */
public final class TitleScreen {

    private Image bkImg;
    /**
     * load resets choose to 0, so the screen always reopens on 登录.
     */
    private int choose;  // 0=登录，1=退出
    private int w, h;

    public TitleScreen(int canvasWidth, int canvasHeight) {
        w = canvasWidth;
        h = canvasHeight;
        bkImg = null;
    }

    public final void load() {
        choose = 0;
        try {
            bkImg = Image.createImage("/res/bk.png");
        } catch (Exception e) {
        }
    }

    public final void unload() {
        bkImg = null;
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        // Centres the image; if the image is larger than the canvas, the offset turns negative and
        // the edges are clipped.
        int x = (w - bkImg.getWidth()) / 2;
        int y = (h - bkImg.getHeight()) / 2;
        g.drawImage(bkImg, x, y, Graphics.TOP | Graphics.LEFT);
        switch (choose) {
            case 0:
                g.setColor(0);
                g.drawString("登录", x + 14, y + 100, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffff00);
                g.drawString("登录", x + 13, y + 99, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                g.setColor(0);
                g.drawString("退出", x + 14, y + 100, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffff00);
                g.drawString("退出", x + 13, y + 99, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    public final int handleKey(int key) {
        switch (key) {
            case -3:
            case Canvas.KEY_NUM4:
                if (choose > 0) {
                    choose--;
                }
                break;
            case -4:
            case Canvas.KEY_NUM6:
                // Keeps choose within 0..1, so repeated presses at either end have no effect.
                if (choose < 1) {
                    choose++;
                }
                break;
            case -5:
            case -6:
            case Canvas.KEY_NUM5:
                // Returns 1 or 2, which never clashes with the -1 used for keys that are not
                // handled.
                return choose + 1;
        }
        return -1;
    }
}
