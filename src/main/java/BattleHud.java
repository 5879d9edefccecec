/*
 * Keeps the player's hp and mp with their maxima, the combat stats that callers set on public
 * fields, and one seeded Random shared by the three roll methods. Each roll first draws 0 to 199
 * against a hit threshold of 100 shifted by the speed difference. It then draws damage as half an
 * attack value plus a random remainder, adjusted by an element code and a defense, and floored at
 * 0. paint calls tick once per drawn frame, so regeneration runs at the drawing rate. It then
 * draws the hp and mp bars, the element glyph of game.player and, when game.targetIndex is not -1,
 * the target's bar and glyph.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds the player's hp and mp, the combat rolls, and draws the status bars.
 */
public final class BattleHud {
    /**
     * Read only by paint, for game.player, targetIndex, unitManager and width.
     */
    private GameScreen game;
    public int hp;  // 气力
    public int mp;  // 士气
    public int maxHp;
    public int maxMp;
    /**
     * element picks the damage rule in rollMonsterAttack; the monster* fields and attack, defense
     * and speed feed the rolls.
     */
    public int element
        , monsterAttack, monsterSpeed, attack, skillPower, monsterDefense, defense;
    /**
     * monsterMaxHp is the single divisor for every monster target's bar, whichever monster is
     * selected.
     */
    public int spriteIndex, monsterMaxHp, speed;
    /**
     * frameCounter is advanced by tick; poundPotion starts at 3.
     */
    public int frameCounter, teamFlag
        , poundPotion, battleMode;
    /**
     * skillMp is drained by each rollSkillAttack; skillId + 1 and skillLevel * 100 are written
     * into a monster when its element changes.
     */
    public int skillId, skillLevel, skillMp;
    public int starPotion;
    public int pkValue;
    private Random random;
    public Sprite playerSprites[];

    public BattleHud(GameScreen _game) {
        game = _game;
        frameCounter = 0;
        pkValue = 0;
        poundPotion = 3;
        battleMode = 0;
        spriteIndex = 0;
        hp = 20;
        mp = 20;
        monsterAttack = 0;
        monsterDefense = 0;
        monsterSpeed = 0;
        monsterMaxHp = 0;
        skillPower = 0;
        attack = 0;
        defense = 0;
        speed = 0;
        skillMp = 0;
        skillId = -1;
        skillLevel = -1;
        maxHp = 20;
        maxMp = 20;
        element = 0;
        teamFlag = 0;
        random = new Random();
        // A fixed seed makes the sequence of rolls the same on every run.
        random.setSeed(10);
        // If either image fails to load, the exception is swallowed and the missing slot stays
        // null.
        try {
            playerSprites = new Sprite[2];
            Image bf = Image.createImage("/res/boy.png"); // 男
            // Each sheet is cut into 16 by 24 frames.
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
        // Folding the sign and taking the remainder gives a roll from 0 to 199.
        if (chance < 0) chance *= -1;
        chance %= 200;
        // Hits when a roll from 0 to 199 is at most 100 + speed - monsterSpeed. With no difference
        // that is 101 of 200, about half; each point of difference moves it by half a percent.
        if (chance > 100 + (speed - monsterSpeed)) {
            return 0;
        }
        int minDamage = attack / 2;
        chance = random.nextInt();
        if (chance < 0) chance *= -1;
        // Damage is half the attack plus 0 up to half minus 1, so an attack of 20 gives 10 to 19.
        // An attack below 2 always gives 1.
        if ((attack / 2) > 0) {
            chance = chance % (attack / 2);
        } else {
            chance = 1;
        }
        chance += minDamage;
        // 受属性影响伤害值
        switch (unitmanager.monsters[target][6]) {
            case 1:
                chance *= 2;
                chance -= monsterDefense;
                break;
            case 2:
                break;
            default:
                chance -= monsterDefense;
                break;
        }

        // When defense exceeds the damage, the result is 0, the same value a miss returns.
        if (chance < 0) chance = 0;
        return chance;
    }

    /**
     * 每隔30帧恢复气力与士气
     */
    public final void tick() {
        // The counter runs 0 to 30, so hp gains 1 and mp gains 2 once every 31 calls, each
        // capped at its maximum.
        if (frameCounter < 30) {
            frameCounter++;
        } else {
            frameCounter = 0;
            // hp rises by 1 and never passes maxHp.
            hp = (hp >= maxHp) ? maxHp : hp + 1;
            // mp rises by 2, but lands exactly on maxMp when 2 would reach or pass it, so 19 of 20
            // becomes 20.
            mp = (mp + 2 >= maxMp) ? maxMp : mp + 2;
        }
    }

    /**
     * 产生一个玩家用技能攻击目标的数值
     */
    public final int rollSkillAttack(UnitManager umanager, int enemy) {
        // Mp is drained on every call, hit or miss, and nothing stops it going below 0.
        mp -= skillMp;
        int chance = random.nextInt();
        if (chance < 0) chance *= -1;
        chance %= 200;

        if (chance > 100 + (speed - monsterSpeed)) {
            return 0;
        } else {
            int minDamage = skillPower / 2;
            chance = random.nextInt();
            if (chance < 0) chance *= -1;
            // Damage is drawn as in rollAttack, but from skillPower, so a skillPower of 30 gives
            // 15 to 29.
            if ((skillPower / 2) > 0) {
                chance = chance % (skillPower / 2);
            } else {
                chance = 1;
            }
            chance += minDamage;

            // For skills the codes differ: 4 doubles before defense, 5 ignores defense, and others
            // subtract it.
            switch (umanager.monsters[enemy][6]) {
                case 4:
                    chance *= 2;
                    chance -= monsterDefense;
                    break;
                case 5:
                    break;
                default:
                    chance -= monsterDefense;
            }
            // 25%的机率更换属性
            if (umanager.monsters[enemy][6] == 0) {
                // The roll is 0 to 19, and values below 5 succeed, which is 5 chances in 20. The
                // check only runs on a monster whose element is still 0, and after this hit's
                // damage was already computed by the default case.
                int roll = random.nextInt();
                if (roll < 0) roll *= -1;
                roll = roll % 20;
                if (roll < 5) {
                    // With skillId 2 and skillLevel 3, the monster gets element 3 and column 9
                    // becomes 300.
                    umanager.monsters[enemy][6] = skillId + 1;
                    umanager.monsters[enemy][9] = skillLevel * 100;
                }
            }
            if (chance < 0) chance = 0;
            return chance;
        }
    }

    public final int rollMonsterAttack() {
        int chance = random.nextInt();
        if (chance < 0) chance *= -1;
        chance %= 200; // 0~200之间含头不含尾
        // The speed difference is reversed compared with the other two rolls: a larger speed
        // lowers the monster's hit chance.
        if (chance > monsterSpeed - speed + 100) {
            return 0;   // 使用时间差增加或减少命中率的设定
        } else {
            // Damage is drawn from monsterAttack and reduced by the player's defense rather than
            // the monster's.
            int minDamage = monsterAttack / 2;
            chance = random.nextInt();
            if (chance < 0) chance *= -1;
            if ((monsterAttack / 2) > 0) {
                chance = chance % (monsterAttack / 2);
            } else {
                chance = 1;
            }
            chance += minDamage;
            // 添加属性作用力
            switch (element) {
                // Codes 1 and 5 double before defense, 2 and 4 ignore it, and the rest subtract
                // it.
                case 1:
                case 5:
                    chance *= 2;
                    chance -= defense;
                    break;
                case 2:
                case 4:
                    break;
                default:
                    chance -= defense;
            }
            if (chance < 0) chance = 0;
            return chance;
        }
    }

    public final void paint(Graphics g) {
        try {
            // Regeneration happens here, so hp and mp only recover while the hud is being painted.
            tick();
            // Bars are 25 pixels at full, so 12 of 20 hp draws 15 pixels.
            int w1 = hp * 25 / maxHp;
            int w2 = mp * 25 / maxMp; // 25为进度条的宽度
            // Red fills hp and blue fills mp, each inside a white 25 by 3 outline at x 8.
            g.setColor(0xff0000);
            g.fillRect(8, 6, w1, 3);
            g.setColor(0x0033ff);
            g.fillRect(8, 11, w2, 3);
            g.setColor(0xffffff);
            g.drawRect(8, 6, 25, 3); // 进度条的长度被定义于25，与矩形相同
            g.drawRect(8, 11, 25, 3);
            g.setColor(0xff0000);
            // A glyph is drawn at x 36, just right of the bars, only for element codes 1 to 5.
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
            // higher indexes read monsters[index - 6][7] over the shared monsterMaxHp.
            if (game.targetIndex == -1) return;
            if (game.targetIndex < 6) { // 目标序号小于6时使用heroStats
                // For heroes, column 4 over column 5 sets the fill, so 6 of 12 gives 12 pixels.
                int w3 = game.unitManager.heroStats[game.targetIndex][4] * 25
                    / game.unitManager.heroStats[game.targetIndex][5];
                if (game.unitManager.heroStats[game.targetIndex][6] != 0) {
                    g.setColor(0xff0000);
                    switch (game.unitManager.heroStats[game.targetIndex][6]) {
                        case 1: // 金
                            // Glyphs sit at width - 42, left of the target bar.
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
                // The target bar starts at width - 33 so its 25 pixels end 8 pixels from the right
                // edge, mirroring the left bars.
                g.fillRect(game.width - 25 - 8, 6, w3, 3);
                g.setColor(0xffffff);
                g.drawRect(game.width - 25 - 8, 6, 25, 3);
            } else { // 处理目标为怪物的情况
                // Monster rows are offset by 6, so targetIndex 7 reads monsters[1]; the current hp
                // is in column 7.
                int w3 = game.unitManager.monsters[game.targetIndex - 6][7] * 25
                    / monsterMaxHp;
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
