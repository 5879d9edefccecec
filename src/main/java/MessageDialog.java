/*
 * Holds one message and its speaker name and lays the text out in lines of lineWidth characters,
 * showing two lines at a time with a scroll bar. show must be called after setGraphics, because it
 * measures text with that Graphics' font. paint then draws from the layout fields that show
 * computed, and handleKey moves scrollIndex between 0 and maxPages - 2. After clear, name and
 * message are null, so paint needs another show first.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 对话框组件。
 * 支持显示说话人头像、对话文本，并提供确定和取消操作。
 * 绘制到调用方提供的 {@link Graphics} 上。
 */
public final class MessageDialog {

    private Graphics g;
    private Sprite headSprite;

    private int cellWidth, lineHeight;
    private int canvasWidth, canvasHeight;
    private int lineWidth;

    private int left, top;
    private int maxPages = 0;
    private int total;

    private String name;
    private String message;

    /**
     * Public and neither read nor written in this class.
     */
    public int requestId;

    /**
     * @param canvasWidth  画布宽
     * @param canvasHeight 画布高
     */
    public MessageDialog(int canvasWidth, int canvasHeight) {
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        g = null;
        try {
            Image npcIcon = null;
            npcIcon = Image.createImage("/res/npchead.png");
            headSprite = new Sprite(npcIcon, 16, 16);
        } catch (Exception e) {
        }
    }

    /**
     * 设置当前的 Graphics 对象。
     */
    public final void setGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * 显示一个由 NPC 发出的说话内容。
     *
     * @param npc  NPC 头像帧
     * @param from 说话者名称
     * @param text 内容
     */
    public final void show(int npc, String from, String text) {
        try {
            name = from;
            message = text;

            // 计算平均字符宽度与行高。
            Font f = g.getFont();
            // Average character width is the total text width divided by the character count; for
            // example, 100 px over 10 characters gives 10. Empty text divides by zero here, the
            // catch below handles it, and the previous layout remains.
            cellWidth = f.stringWidth(text) / message.length();
            lineHeight = f.getHeight() + 2;

            // 根据视觉宽度计算一行可容纳的字数。
            lineWidth = (canvasWidth - 20) / cellWidth;
            maxPages = text.length() / lineWidth;
            if (text.length() % lineWidth > 0) {
                maxPages++;
            }
            left = 4;
            // Leaves room for three text lines plus 24 px for the button row at the bottom.
            top = canvasHeight - lineHeight * 3 - 24;

            headSprite.setFrame(npc % 2);
            // Moving back to the origin and then by left and top places the head at left, top,
            // whatever its earlier position.
            headSprite.move(-headSprite.getX(), -headSprite.getY());
            headSprite.move(left, top);

            // ---- 重置滚动条 ----
            total = maxPages - 2;
            total++;
            if (total < 1) {
                total = 1;
            }
            scrollBarHeight = lineHeight * 2;
            scrollIndex = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空内容（隐藏对话框）。
     */
    public final void clear() {
        name = null;
        message = null;
    }

    /**
     * 将对话框渲染到调用方提供的 {@code Graphics}。
     */
    public final void paint(Graphics g, int target) {
        // 渲染 NPC 头像。
        headSprite.paint(g);
        g.setColor(0xeeeeee);
        g.fillRect(left - 3, top, canvasWidth - 3, canvasHeight - 4 - top);
        g.setColor(0);
        g.drawRect(left - 3, top, canvasWidth - 3, canvasHeight - 4 - top);
        g.setColor(0xaa);
        g.drawString(name + ":", left + 2, top + 2, Graphics.TOP | Graphics.LEFT);

        // 渲染滚动条。
        int h = (scrollBarHeight - 2) / total;
        if ((scrollBarHeight - 2) % (total + 1) > 0) {
            h++;
        }
        int indexh = (scrollBarHeight - 2) * scrollIndex / total;
        // The track and thumb are drawn only when there is more than one scroll position.
        if (total > 1) {
            g.setColor(0);
            g.drawRect(canvasWidth - 7, top + 18, 3, scrollBarHeight);
            g.setColor(0xffff00);
            g.fillRect(canvasWidth - 6, top + indexh + 19, 2, h);
        }

        // 渲染文字。
        int s = lineWidth * scrollIndex;
        String line = message.substring(s);
        if (line.length() > lineWidth) {
            line = line.substring(0, lineWidth);
        }
        g.setColor(0);
        g.drawString(line, left + 2, top + 19, Graphics.TOP | Graphics.LEFT);

        // 仅当第一行写满时才有第二行。
        if (line.length() >= lineWidth) {
            line = message.substring(s + lineWidth);
            if (line.length() > 0) {
                if (line.length() > lineWidth) {
                    line = line.substring(0, lineWidth);
                }
                g.setColor(0);
                g.drawString(line, left + 2, top + 19 + lineHeight, Graphics.TOP | Graphics.LEFT);
            }
        }

        // 绘制按钮。
        g.setColor(0xff);
        // target 0 labels the left action 确定 and any other value 提交任务; handleKey returns 1 for
        // either.
        if (target == 0) {
            g.drawString("确定", 5, canvasHeight - 18, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString("提交任务", 5, canvasHeight - 18, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0);
        g.drawString("取消", canvasWidth - 29, canvasHeight - 18, Graphics.TOP | Graphics.LEFT);
    }

    /** 滚动条参数 */
    private int scrollBarHeight, scrollIndex;

    /**
     * 处理按键。
     *
     * @return -1 表示未处理； 1 表示确定/提交任务； 2 表示取消。
     */
    public final int handleKey(int keyCode) {
        switch (keyCode) {
            case -2:
            case Canvas.KEY_NUM8:
                // Scrolling down stops at maxPages - 2, then clamps to 0, so a one-line message
                // stays at 0.
                scrollIndex = scrollIndex < maxPages - 2 ? scrollIndex + 1 : maxPages - 2;
                if (scrollIndex < 0) {
                    scrollIndex = 0;
                }
                break;

            case -1:
            case Canvas.KEY_NUM2:
                scrollIndex = scrollIndex > 0 ? scrollIndex - 1 : 0;
                break;

            case -7: // 右软键（取消）
                return 2;

            case -6: // 左软键
            case -5: // 确认键
            case Canvas.KEY_NUM5:
                return 1;
        }
        return -1;
    }
}
