/*
 * Loads the attack, effect and skill images once, then draws one frame of an attack animation per
 * call, moving an effect from a start point towards an end point in quarter steps. Callers pass
 * step 0 to 3 to draw the effect; with step 4 or more, drawAttack draws only the attacker and
 * drawMonsterAttack draws nothing. loadMonsterSprite must run before drawMonsterAttack, because
 * monsterSprite stays null until then. The shared Random uses a fixed seed, so the skill jitter
 * follows the same sequence on every run.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 战斗效果精灵容器。
 */
public final class BattleEffects {

    /**
     * Seeded with 1000 in the constructor, so the jitter values repeat identically on each launch.
     */
    public Random random;
    public Image effectImg;
    /**
     * Frames are cut at 24x24 for the attack and monster sprites and at 16x16 for skills;
     * monsterSprite is set only by loadMonsterSprite.
     */
    public Sprite attackSprite, monsterSprite, skillSprite;

    public BattleEffects(int width, int height) {
        try {
            Image img = null;
            img = Image.createImage("/res/pt.png");
            attackSprite = new Sprite(img, 24, 24);
            effectImg = Image.createImage("/res/ps.png");
            img = Image.createImage("/res/skill.png");
            skillSprite = new Sprite(img, 16, 16);
            System.out.println("init");
            random = new Random();
            random.setSeed(1000L);
        } catch (Exception e) {
            System.out.println("fighterror");
        }
    }

    /** 加载战斗精灵资源 */
    public final void loadMonsterSprite(byte tile[], int pos, int length) {
        try {
            Image img = Image.createImage(tile, pos, length);
            monsterSprite = new Sprite(img, 24, 24);
            System.out.println("png ok!");
        } catch (Exception e) {
            System.out.println("png error!");
        }
    }

    /**
     * The attacker is flipped to face a target on its right and shifted 16 px left. The projectile
     * then sits at sX + (eX - sX) / 4 * step; with sX 10, eX 50 and step 2 that is 10 + 10 * 2 =
     * 30. The division happens before the multiply, so a distance under 4 px never moves the
     * effect.
     */
    public final void drawAttack(Graphics g, int sX, int sY,
            int eX, int eY, int step, int skill, int skillLevel, int frame) {
        int dx;
        int dy;
        if (sX < eX) {
            attackSprite.setTransform(Sprite.TRANS_MIRROR);
            attackSprite.setPosition(sX - 16, sY);
        } else {
            attackSprite.setTransform(Sprite.TRANS_NONE);
            attackSprite.setPosition(sX, sY);
        }
        attackSprite.setFrame(frame);
        attackSprite.paint(g);
        if (step < 4) {
            // 从 A 点绘制一个帧动画移动到 B 点（结束位置）。
            dx = sX + (eX - sX) / 4 * step;
            dy = sY + (eY - sY) / 4 * step;
            // Draws the effect 5 px below the straight line between the two points.
            dy += 5;
            if (skill == 0) {
                g.drawImage(effectImg, dx, dy, Graphics.TOP | Graphics.LEFT);
            } else {
                System.out.println("user skill");
                // Draws skillLevel rings. Ring i puts four copies i * step * 2 px left, right,
                // above and below the centre, plus one at the centre, so higher levels and later
                // steps spread wider.
                for (int i = 0; i < skillLevel; i++) {
                    System.out.println("X:" + dx);
                    System.out.println("Y:" + dy);
                    int jitter = random.nextInt();
                    // Folds the random int into -8..7 by taking its absolute value, then mod 16,
                    // then minus 8; even Integer.MIN_VALUE ends at -8.
                    if (jitter < 0) {
                        jitter *= -1;
                    }
                    jitter %= 16;
                    jitter -= 8;
                    // skill is 1-based here, because 0 selects the plain effect image, so frame
                    // skill - 1 is used.
                    skillSprite.setFrame(skill - 1);
                    skillSprite.setPosition(dx - i * (step * 2), dy + jitter);
                    skillSprite.paint(g);
                    skillSprite.setPosition(dx + i * (step * 2), dy + jitter);
                    skillSprite.paint(g);
                    skillSprite.setPosition(dx + jitter, dy - i * (step * 2));
                    skillSprite.paint(g);
                    skillSprite.setPosition(dx + jitter, dy + i * (step * 2));
                    skillSprite.paint(g);
                    skillSprite.setPosition(dx, dy);
                    skillSprite.paint(g);
                }
            }
        }
    }

    /**
     * While the target is to the right, the shared monster sprite is mirrored, and it is set back
     * to TRANS_NONE at the end. Steps 0 to 3 show frames 4 to 7, moving by the same quarter-step
     * formula as drawAttack.
     */
    public final void drawMonsterAttack(Graphics g, int sX, int sY,
            int eX, int eY, int step, int damage) {
        boolean mirrored = false;
        int dx;
        int dy;
        if (sX < eX) {
            mirrored = true;
            monsterSprite.setTransform(Sprite.TRANS_MIRROR);
        }
        if (step < 4) {
            // 从 A 点绘制一个帧动画移动到 B 点（结束位置）。
            if (sX == eX) {
                sX = eX - 1;
            }
            if (sY == eY) {
                sY = eY - 1;
            }
            dx = sX + (eX - sX) / 4 * step;
            dy = sY + (eY - sY) / 4 * step;
            monsterSprite.setFrame(4 + step);
            monsterSprite.setPosition(dx, dy);
            monsterSprite.paint(g);
        }
        if (mirrored == true) {
            monsterSprite.setTransform(Sprite.TRANS_NONE);
        }
    }
}
