import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds the player's energy and morale, the combat rolls, and draws the status bars.
 */
public final class BattleHud {
    private GameScreen game;
    public int energy;  // 气力
    public int morale;  // 士气
    public int maxEnergy;
    public int maxMorale;
    public int element
        , crossWidth, baseline, spawnWidth, spawnHeight, resist, resistAlt;
    public int extra, maxHp, elapsed;
    public int frameCounter, stage
        , spawnRate, bonus;
    public int spawnType, spawnLevel, drain;
    public int frameTimer;
    public int score;
    private Random random;
    public Sprite playerSprites[];

    public BattleHud(GameScreen _game) {
        game = _game;
        frameCounter = 0;
        score = 0;
        spawnRate = 3;
        bonus = 0;
        extra = 0;
        energy = 20;
        morale = 20;
        crossWidth = 0;
        resist = 0;
        baseline = 0;
        maxHp = 0;
        spawnHeight = 0;
        spawnWidth = 0;
        resistAlt = 0;
        elapsed = 0;
        drain = 0;
        spawnType = -1;
        spawnLevel = -1;
        maxEnergy = 20;
        maxMorale = 20;
        element = 0;
        stage = 0;
        random = new Random();
        // A fixed seed gives the same roll sequence on every run.
        random.setSeed(10);
        try {
            Image temp = null;
            playerSprites = new Sprite[2];
            Image bf = Image.createImage("/res/boy.png"); // 男
            // Each sprite's frames are 16 by 24 pixels. If an image fails to load, the error is
            // swallowed and that slot stays null.
            playerSprites[0] = new Sprite(bf, 16, 24);
            bf = Image.createImage("/res/gril.png"); // 女
            playerSprites[1] = new Sprite(bf, 16, 24);
        } catch (Exception e) {
        }
    }

    /**
     * 产生一个玩家攻击目标的数值
     */
    public final int rollAttack(UnitManager unitmanager, int target) {
        int chance = random.nextInt();
        if (chance < 0) chance *= -1;
        chance %= 200;
        // Hits when a roll from 0 to 199 is at most 100 + elapsed - baseline. With no difference
        // that is 101 of 200, about half; each point of difference moves it by half a percent.
        if (chance > 100 + (elapsed - baseline)) {
            return 0;
        }
        int _max = spawnWidth / 2;
        chance = random.nextInt();
        if (chance < 0) chance *= -1;
        // Damage is half the width plus 0 up to half minus 1, so a width of 20 gives 10 to 19. A
        // width below 2 always gives 1.
        if ((spawnWidth / 2) > 0) {
            chance = chance % (spawnWidth / 2);
        } else {
            chance = 1;
        }
        chance += _max;
        // 受属性影响伤害值
        switch (unitmanager.monsters[target][6]) {
            case 1:
                chance *= 2;
                chance -= resist;
                break;
            case 2:
                break;
            default:
                chance -= resist;
                break;
        }

        if (chance < 0) chance = 0;
        return chance;
    }

    /**
     * 每隔30帧恢复气力与士气
     */
    public final void tick() {
        // The counter runs 0 to 30, so energy gains 1 and morale gains 2 once every 31 calls, each
        // capped at its maximum.
        if (frameCounter < 30) {
            frameCounter++;
        } else {
            frameCounter = 0;
            energy = (energy >= maxEnergy) ? maxEnergy : energy + 1;
            morale = (morale + 2 >= maxMorale) ? maxMorale : morale + 2;
        }
    }

    /**
     * 产生一个敌人攻击的数值
     */
    public final int rollEnemyAttack(UnitManager umanager, int enemy) {
        // Morale is drained on every call, hit or miss, and nothing stops it going below 0.
        morale -= drain;
        int chance = random.nextInt();
        if (chance < 0) chance *= -1;
        chance %= 200;

        if (chance > 100 + (elapsed - baseline)) {
            return 0;
        } else {
            int _max = spawnHeight / 2;
            chance = random.nextInt();
            if (chance < 0) chance *= -1;
            if ((spawnHeight / 2) > 0) {
                chance = chance % (spawnHeight / 2);
            } else {
                chance = 1;
            }
            chance += _max;

            // Elements 4 and 5 play the roles that 1 and 2 play in rollAttack.
            switch (umanager.monsters[enemy][6]) {
                case 4:
                    chance *= 2;
                    chance -= resist;
                    break;
                case 5:
                    break;
                default:
                    chance -= resist;
            }
            // 25%的机率更换属性
            if (umanager.monsters[enemy][6] == 0) {
                int roll = random.nextInt();
                if (roll < 0) roll *= -1;
                roll = roll % 20;
                if (roll < 5) {
                    umanager.monsters[enemy][6] = spawnType + 1;
                    umanager.monsters[enemy][9] = spawnLevel * 100;
                }
            }
            if (chance < 0) chance = 0;
            return chance;
        }
    }

    public final int rollPlayerAttack() {
        int chance = random.nextInt();
        if (chance < 0) chance *= -1;
        chance %= 200; // 0~200之间含头不含尾
        // The time difference is reversed compared with the other two rolls: a larger elapsed
        // lowers the player's hit chance.
        if (chance > baseline - elapsed + 100) {
            return 0;   // 使用时间差增加或减少命中率的设定
        } else {
            int _max = crossWidth / 2;
            chance = random.nextInt();
            if (chance < 0) chance *= -1;
            if ((crossWidth / 2) > 0) {
                chance = chance % (crossWidth / 2);
            } else {
                chance = 1;
            }
            chance += _max;
            // 添加属性作用力
            switch (element) {
                case 1:
                case 5:
                    chance *= 2;
                    chance -= resistAlt;
                    break;
                case 2:
                case 4:
                    break;
                default:
                    chance -= resistAlt;
            }
            if (chance < 0) chance = 0;
            return chance;
        }
    }

    public final void paint(Graphics g) {
        try {
            // Regeneration runs once per paint, so its pace follows the frame rate.
            tick();
            // Bars are 25 pixels at full, so 12 of 20 energy draws 15 pixels.
            int w1 = energy * 25 / maxEnergy;
            int w2 = morale * 25 / maxMorale; // 25为进度条的宽度
            g.setColor(0xff0000);
            g.fillRect(8, 6, w1, 3);
            g.setColor(0x0033ff);
            g.fillRect(8, 11, w2, 3);
            g.setColor(0xffffff);
            g.drawRect(8, 6, 25, 3); // 进度条的长度被定义于25，与矩形相同
            g.drawRect(8, 11, 25, 3);
            g.setColor(0xff0000);
            if (game.player.element > 0) {
                switch (game.player.element) {
                    case 1: // 金
                        g.drawString("\u91D1", 36, 6, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2: // 木
                        g.drawString("\u6728", 36, 6, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 3: // 水
                        g.drawString("\u6C34", 36, 6, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 4: // 火
                        g.drawString("\u706B", 36, 6, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 5: // 土
                        g.drawString("\u571F", 36, 6, Graphics.TOP | Graphics.LEFT);
                        break;
                }
            }
            // -1 means no target. Indexes 0 to 5 read heroStats, where [4] over [5] fills the bar;
            // higher indexes read monsters[index - 6][7] over the shared maxHp.
            if (game.targetIndex == -1) return;
            if (game.targetIndex < 6) { // 目标序号小于6时使用heroStats
                int w3 = game.unitManager.heroStats[game.targetIndex][4] * 25
                    / game.unitManager.heroStats[game.targetIndex][5];
                if (game.unitManager.heroStats[game.targetIndex][6] != 0) {
                    g.setColor(0xff0000);
                    switch (game.unitManager.heroStats[game.targetIndex][6]) {
                        case 1: // 金
                            g.drawString("\u91D1", game.width - 25 - 17
                                , 6, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 2: // 木
                            g.drawString("\u6728", game.width - 25 - 17
                                , 6, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 3: // 水
                            g.drawString("\u6C34", game.width - 25 - 17
                                , 6, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 4: // 火
                            g.drawString("\u706B", game.width - 25 - 17
                                , 6, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 5: // 土
                            g.drawString("\u571F", game.width - 25 - 17
                                , 6, Graphics.TOP | Graphics.LEFT);
                            break;
                    }
                }
                g.setColor(0xff0000);
                g.fillRect(game.width - 25 - 8, 6, w3, 3);
                g.setColor(0xffffff);
                g.drawRect(game.width - 25 - 8, 6, 25, 3);
            } else { // 处理目标为怪物的情况
                int w3 = game.unitManager.monsters[game.targetIndex - 6][7] * 25
                    / maxHp;
                if (game.unitManager.monsters[game.targetIndex - 6][6] != 0) {
                    g.setColor(0xff0000);
                    switch (game.unitManager.monsters[game.targetIndex - 6][6]) {
                        case 1: //金
                            g.drawString("\u91D1", game.width - 25 - 17
                                , 6, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 2: // 木
                            g.drawString("\u6728", game.width - 25 - 17
                                , 6, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 3: // 水
                            g.drawString("\u6C34", game.width - 25 - 17
                                , 6, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 4: // 火
                            g.drawString("\u706B", game.width - 25 - 17
                                , 6, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 5: // 土
                            g.drawString("\u571F", game.width - 25 - 17
                                , 6, Graphics.TOP | Graphics.LEFT);
                            break;
                    }
                }
                g.setColor(0xff0000);
                g.fillRect(game.width - 25 - 8, 6, w3, 3);
                g.setColor(0xffffff);
                g.drawRect(game.width - 25 - 8, 6, 25, 3); // 按25为长度定义
            }
        } catch (Exception e) {
        }
    }
}
