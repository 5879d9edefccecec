import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 战斗效果精灵容器。
 */
public final class BattleEffects {

    public Random random;
    public Image effectImg;
    public Sprite attackSpr, moveSpr, attackSpr2;

    public BattleEffects(int charType, int charImg) {
        try {
            Image img = null;
            img = Image.createImage("/res/pt.png");
            attackSpr = new Sprite(img, 24, 24);
            effectImg = Image.createImage("/res/ps.png");
            img = Image.createImage("/res/skill.png");
            attackSpr2 = new Sprite(img, 16, 16);
            System.out.println("init");
            random = new Random();
            random.setSeed(1000L);
        } catch (Exception e) {
            System.out.println("fighterror");
        }
    }

    /** 加载战斗精灵资源 */
    public final void loadCustomSprite(byte tile[], int pos, int length) {
        try {
            Image img = Image.createImage(tile, pos, length);
            moveSpr = new Sprite(img, 24, 24);
            System.out.println("png ok!");
        } catch (Exception e) {
            System.out.println("png error!");
        }
    }

    public final void drawAttack(Graphics g, int sX, int sY,
            int eX, int eY, int num, int effectNum, int hp, int sz) {
        int tmp = hp;
        int dx;
        int dy;
        if (sX < eX) {
            attackSpr.setTransform(2);
            attackSpr.setPosition(sX - 16, sY);
        } else {
            attackSpr.setTransform(0);
            attackSpr.setPosition(sX, sY);
        }
        attackSpr.setFrame(sz);
        attackSpr.paint(g);
        if (num < 4) {
            // 从 A 点绘制一个帧动画移动到 B 点（结束位置）。
            dx = sX + (eX - sX) / 4 * num;
            dy = sY + (eY - sY) / 4 * num;
            dy += 5;
            if (effectNum == 0) {
                g.drawImage(effectImg, dx, dy, Graphics.TOP | Graphics.LEFT);
            } else {
                System.out.println("user skill");
                for (int i = 0; i < tmp; i++) {
                    System.out.println("X:" + dx);
                    System.out.println("Y:" + dy);
                    int ss = random.nextInt();
                    if (ss < 0) {
                        ss *= -1;
                    }
                    ss %= 16;
                    ss -= 8;
                    attackSpr2.setFrame(effectNum - 1);
                    attackSpr2.setPosition(dx - i * (num * 2), dy + ss);
                    attackSpr2.paint(g);
                    attackSpr2.setPosition(dx + i * (num * 2), dy + ss);
                    attackSpr2.paint(g);
                    attackSpr2.setPosition(dx + ss, dy - i * (num * 2));
                    attackSpr2.paint(g);
                    attackSpr2.setPosition(dx + ss, dy + i * (num * 2));
                    attackSpr2.paint(g);
                    attackSpr2.setPosition(dx, dy);
                    attackSpr2.paint(g);
                }
            }
        }
    }

    public final void drawMoving(Graphics g, int sX, int sY,
            int eX, int eY, int num, int sz) {
        boolean flag = false;
        int dx;
        int dy;
        if (sX < eX) {
            flag = true;
            moveSpr.setTransform(2);
        }
        if (num < 4) {
            // 从 A 点绘制一个帧动画移动到 B 点（结束位置）。
            if (sX == eX) {
                sX = eX - 1;
            }
            if (sY == eY) {
                sY = eY - 1;
            }
            dx = sX + (eX - sX) / 4 * num;
            dy = sY + (eY - sY) / 4 * num;
            moveSpr.setFrame(4 + num);
            moveSpr.setPosition(dx, dy);
            moveSpr.paint(g);
        }
        if (flag == true) {
            moveSpr.setTransform(0);
        }
    }
}
