/*
 * Tracks the units around the player and draws them each frame, depth-sorted by Y together with
 * the player: up to three heroes built from string rows and eight monsters spawned here. loadHero
 * fills or refreshes hero rows and advanceStates ages them, so a hero not reloaded between two
 * advanceStates calls drops out. drawAll spawns missing monsters, orders every active unit and
 * hands each to drawHero, drawMonster, drawEnemy or drawPlayer. Those methods step each unit
 * toward its goal, run a four-frame attack phase, and compete to pick the nearest unit in reach as
 * the marked target. Damage that brings the player's hp to zero sends a kill command, clears all
 * units and switches the game state.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class UnitManager {
    /**
     * Number of hero slots ever filled; loadHero stops appending at 3 even though the arrays hold
     * 5, and reset returns it to 0.
     */
    public int heroCount;
    /**
     * Eight rows of ten ints: [0] active flag, [1],[2] map position, [4] attack phase (10 idle,
     * 0–3 animating, 4 hit), [5] walk frame 0–3, [6] a mode where 3 blocks chasing and hitting,
     * [7] hp taken from monsterMaxHp, [8] rolled damage, [9] a countdown that clears [6] when it
     * reaches zero.
     */
    public int[][] monsters;
    /**
     * Sixteen ints per hero: [0] index into the player's sprite set (above 2 the row is drawn as a
     * monster, 4 adds a BOSS label), [1],[2] goal map position, [3] idle facing, [7] effect code,
     * [8] damage, [9] a value whose change restarts the attack, [10] 1 colours the name green and
     * excludes the hero from targeting, [11] colour level, [12] attack phase as in monsters,
     * [13],[14] current map position, [15] walk frame 0–3.
     */
    public int[][] heroStats;
    public String[] heroNames;
    /**
     * Name of the unit each hero aims at, "-" when empty; resolved through findHero or compared
     * with the game's userName.
     */
    public String[] heroTargets;
    private int[] heroStates; // 0=空, 1=刚更新, 2=已过一帧
    /**
     * A non-zero flag puts the bracketed team prefix before the hero's name.
     */
    public int[] teamFlags;
    /**
     * Target chosen during the last drawAll: 0–4 a hero row, 6–13 a monster row plus 6, -1 none;
     * copied to the game after drawing.
     */
    public int targetIndex;
    /**
     * Smaller of |dx| and |dy| for the current target; -1 within a frame until the first unit
     * comes into reach.
     */
    private int nearestDist = 0;
    private GameScreen game;
    private Image marker;
    private Random random;
    private int tick = 0;
    /**
     * Shared by every drawEnemy call, so the hit chance rotates across all monsters instead of
     * being per monster.
     */
    private int attackCounter = 0;

    /**
     * Sizes every array before reset clears them; if the marker image fails to load the exception
     * is swallowed and marker stays null.
     */
    public UnitManager(GameScreen game) {
        this.game = game;
        this.heroCount = 0;
        this.teamFlags = new int[5];
        this.heroNames = new String[5];
        this.heroStats = new int[5][16];
        this.heroTargets = new String[5];
        this.heroStates = new int[5];
        this.random = new Random();
        // A fixed seed makes monster spawn positions follow the same sequence on every run.
        this.random.setSeed(50L);
        this.monsters = new int[8][10];
        for (int i = 0; i < 8; i++) {
            this.monsters[i][0] = 0; // inactive
        }
        this.targetIndex = -1;
        this.nearestDist = 0;
        this.reset();
        try {
            this.marker = Image.createImage("/res/zt.png");
        } catch (Exception ex) {}
    }

    /**
     * Empties every hero slot (name "", target "-", state 0, stats 0) and deactivates all
     * monsters; the death paths call it so no unit keeps attacking.
     */
    public final void reset() {
        this.heroCount = 0;
        for (int i = 0; i < 5; i++) {
            this.heroNames[i] = "";
            this.heroTargets[i] = "-";
            this.heroStates[i] = 0;
            this.teamFlags[i] = 0;
            for (int j = 0; j < 16; j++) {
                this.heroStats[i][j] = 0;
            }
        }
        for (int i = 0; i < 8; i++) {
            this.monsters[i][0] = 0;
        }
    }

    /**
     * Called every frame from drawAll: with fightFlag 0 or fightFlag % 10 equal to 4 all monsters
     * are removed; otherwise every inactive row is respawned at once, so a monster cleared
     * elsewhere returns on the next frame.
     */
    public final void spawnMonsters() {
        if (this.game.fightFlag == 0 || this.game.fightFlag % 10 == 4) {
            for (int i = 0; i < 8; i++) {
                this.monsters[i][0] = 0; // inactive
            }
            return;
        }
        for (int i = 0; i < 8; i++) {
            if (this.monsters[i][0] == 1) continue;
            // Each coordinate is (|n| mod 24 + 4) * 16, a multiple of 16 from 64 to 432; for
            // example n = -100 gives 100 mod 24 = 4, then 8, then 128.
            int cx = this.random.nextInt();
            if (cx < 0) cx *= -1;
            cx %= 24;
            cx += 4;
            cx *= 16;
            int cy = this.random.nextInt();
            if (cy < 0) cy *= -1;
            cy %= 24;
            cy += 4;
            cy *= 16;
            this.monsters[i][0] = 1;
            this.monsters[i][1] = cx;
            this.monsters[i][2] = cy;
            this.monsters[i][3] = 0;
            // Phase 10 makes a new monster idle until drawEnemy grants a hit.
            this.monsters[i][4] = 10;
            this.monsters[i][5] = 0;
            this.monsters[i][6] = 0;
            this.monsters[i][7] = this.game.player.monsterMaxHp;
            this.monsters[i][8] = 0;
            this.monsters[i][9] = 0;
        }
    }

    /**
     * Searches only the filled slots, and a name matches only while its state is non-zero, so
     * heroes aged out by advanceStates return -1.
     */
    public final int findHero(String name) {
        for (int i = 0; i < this.heroCount; i++) {
            if (this.heroNames[i].equals(name) && this.heroStates[i] != 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Expects at least 16 strings: data[1] name, data[9] target name, the other fields from
     * data[2] to data[15] numeric. A non-numeric field throws NumberFormatException partway,
     * leaving the slot half written. The paths are: refresh a live hero with the same name, reuse
     * a slot whose state fell to 0, or append while fewer than 3 exist.
     */
    public final void loadHero(String[] data) {
        int idx;
        // Refreshing keeps the current position [13],[14] and walk frame, so the hero walks on
        // from where it is toward the new goal.
        if ((idx = this.findHero(data[1])) != -1) {
            this.heroStates[idx] = 1;
            this.heroNames[idx] = data[1];
            this.heroStats[idx][0] = Integer.parseInt(data[2]);
            this.heroStats[idx][1] = Integer.parseInt(data[3]);
            this.heroStats[idx][2] = Integer.parseInt(data[4]);
            this.heroStats[idx][3] = Integer.parseInt(data[5]);
            this.heroStats[idx][4] = Integer.parseInt(data[6]);
            this.heroStats[idx][5] = Integer.parseInt(data[7]);
            this.heroStats[idx][6] = Integer.parseInt(data[8]);
            this.heroTargets[idx] = data[9];
            this.heroStats[idx][7] = Integer.parseInt(data[10]);
            this.heroStats[idx][8] = Integer.parseInt(data[11]);
            this.heroStats[idx][10] = Integer.parseInt(data[13]);
            this.heroStats[idx][11] = Integer.parseInt(data[14]);
            // Only a changed [9] restarts the attack at phase 0; resending the same value leaves
            // an ongoing or finished attack alone.
            if (this.heroStats[idx][9] != Integer.parseInt(data[12])) {
                this.heroStats[idx][9] = Integer.parseInt(data[12]);
                this.heroStats[idx][12] = 0;
            }
            this.teamFlags[idx] = Integer.parseInt(data[15]);
            return;
        }
        // Reused and appended slots start idle at phase 10 with their current position equal to
        // the goal, so the hero appears in place instead of walking in.
        for (idx = 0; idx < this.heroCount; idx++) {
            if (this.heroStates[idx] != 0) continue;
            this.heroStates[idx] = 1;
            this.heroNames[idx] = data[1];
            this.heroStats[idx][0] = Integer.parseInt(data[2]);
            this.heroStats[idx][1] = Integer.parseInt(data[3]);
            this.heroStats[idx][2] = Integer.parseInt(data[4]);
            this.heroStats[idx][3] = Integer.parseInt(data[5]);
            this.heroStats[idx][4] = Integer.parseInt(data[6]);
            this.heroStats[idx][5] = Integer.parseInt(data[7]);
            this.heroStats[idx][6] = Integer.parseInt(data[8]);
            this.heroTargets[idx] = data[9];
            this.heroStats[idx][7] = Integer.parseInt(data[10]);
            this.heroStats[idx][8] = Integer.parseInt(data[11]);
            this.heroStats[idx][9] = Integer.parseInt(data[12]);
            this.heroStats[idx][10] = Integer.parseInt(data[13]);
            this.heroStats[idx][11] = Integer.parseInt(data[14]);
            this.heroStats[idx][12] = 10;
            this.heroStats[idx][13] = this.heroStats[idx][1];
            this.heroStats[idx][14] = this.heroStats[idx][2];
            this.heroStats[idx][15] = 0;
            this.teamFlags[idx] = Integer.parseInt(data[15]);
            return;
        }
        // With three heroes present a new name is dropped until some slot's state returns to 0.
        if (this.heroCount >= 3) return;
        this.heroStates[this.heroCount] = 1;
        this.heroNames[this.heroCount] = data[1];
        this.heroStats[this.heroCount][0] = Integer.parseInt(data[2]);
        this.heroStats[this.heroCount][1] = Integer.parseInt(data[3]);
        this.heroStats[this.heroCount][2] = Integer.parseInt(data[4]);
        this.heroStats[this.heroCount][3] = Integer.parseInt(data[5]);
        this.heroStats[this.heroCount][4] = Integer.parseInt(data[6]);
        this.heroStats[this.heroCount][5] = Integer.parseInt(data[7]);
        this.heroStats[this.heroCount][6] = Integer.parseInt(data[8]);
        this.heroTargets[this.heroCount] = data[9];
        this.heroStats[this.heroCount][7] = Integer.parseInt(data[10]);
        this.heroStats[this.heroCount][8] = Integer.parseInt(data[11]);
        this.heroStats[this.heroCount][9] = Integer.parseInt(data[12]);
        this.heroStats[this.heroCount][10] = Integer.parseInt(data[13]);
        this.heroStats[this.heroCount][11] = Integer.parseInt(data[14]);
        this.heroStats[this.heroCount][12] = 10;
        this.heroStats[this.heroCount][13] = this.heroStats[this.heroCount][1];
        this.heroStats[this.heroCount][14] = this.heroStats[this.heroCount][2];
        this.heroStats[this.heroCount][15] = 0;
        this.teamFlags[this.heroCount] = Integer.parseInt(data[15]);
        this.heroCount++;
    }

    /**
     * Ages every slot one step: state 1 becomes 2 and survives, anything else ends at 0. A hero
     * loaded once stays through one call; without a new loadHero before the next it goes 2 to 3 to
     * 0 and is neither drawn nor found.
     */
    public final void advanceStates() {
        for (int i = 0; i < 5; i++) {
            if (this.heroStates[i] > 0) {
                this.heroStates[i]++;
            } else {
                this.heroStates[i] = 0;
            }
            if (this.heroStates[i] != 2) {
                this.heroStates[i] = 0;
            }
        }
    }

    /**
     * Resets targetIndex and nearestDist first because the draw methods compete to set them during
     * this pass.
     */
    public final void drawAll(Graphics g) {
        this.targetIndex = -1;
        this.nearestDist = -1;
        int drawCount = 0;
        if (this.tick < 5) {
            ++this.tick;
        } else {
            this.tick = 0;
        }
        this.spawnMonsters();
        // Slots 0–4 are heroes, 5 the player, 6–13 monsters; each row holds Y, an active flag and
        // a picked mark.
        int[][] sortBuf = new int[14][3];
        int[] order = new int[14];
        int i = 0;
        for (i = 0; i < 5; i++) {
            sortBuf[i][0] = this.heroStats[i][14];
            sortBuf[i][1] = this.heroStates[i];
            sortBuf[i][2] = -1;
        }
        // The player's Y is converted to map coordinates like the stored unit positions, so all
        // fourteen compare on one scale.
        sortBuf[5][0] = this.game.player.playerSprites[this.game.player.spriteIndex].getY() - this.game.mapView.offsetY;
        sortBuf[5][1] = 1;
        sortBuf[5][2] = -1;
        for (i = 6; i < 14; i++) {
            sortBuf[i][0] = this.monsters[i - 6][2];
            sortBuf[i][1] = this.monsters[i - 6][0];
            sortBuf[i][2] = -1;
        }
        // Sort active units by Y so lower ones are drawn on top
        while (true) {
            // Repeated minimum search: each pass takes the smallest unpicked Y among active slots,
            // so units lower on screen paint later and over the others. On equal Y the later slot
            // wins, since only strictly greater values are skipped; a Y above 10000 is never
            // picked, so that unit is not drawn.
            int minY = 10000;
            int minIdx = -1;
            for (i = 0; i < 14; i++) {
                if (sortBuf[i][1] == 0 || sortBuf[i][2] != -1 || minY < sortBuf[i][0]) continue;
                minY = sortBuf[i][0];
                minIdx = i;
            }
            if (minIdx == -1) break;
            sortBuf[minIdx][2] = 1;
            order[drawCount++] = minIdx;
        }
        for (i = 0; i < drawCount; i++) {
            // Hero rows whose sprite index is above 2 go to drawMonster; slot 5 is the player.
            if (order[i] >= 6) {
                this.drawEnemy(g, order[i]);
                continue;
            }
            if (order[i] < 5) {
                if (this.heroStats[order[i]][0] > 2) {
                    this.drawMonster(g, order[i]);
                    continue;
                }
                this.drawHero(g, order[i]);
                continue;
            }
            if (order[i] != 5) continue;
            this.drawPlayer(g);
        }
        // The game receives the target even when it is -1; the marker is drawn only for a real
        // target, at its map position shifted to the screen plus (1, 4).
        this.game.targetIndex = this.targetIndex;
        if (this.targetIndex == -1) {
            return;
        }
        // Hero targets read [13],[14], monster targets read monsters[index - 6]; slot 5 is never
        // assigned as a target, so it cannot reach this line.
        int tx = this.targetIndex < 6 ? this.heroStats[this.targetIndex][13] : this.monsters[this.targetIndex - 6][1];
        int ty = this.targetIndex < 6 ? this.heroStats[this.targetIndex][14] : this.monsters[this.targetIndex - 6][2];
        tx += this.game.mapView.offsetX;
        ty += this.game.mapView.offsetY;
        g.drawImage(this.marker, tx + 1, ty + 4, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Hides the player sprite while attackFrame is 1–7. The name is drawn twice: a dark copy one
     * pixel down and right as a shadow, then the coloured name, white for pkValue below 1000,
     * yellow below 2000, otherwise red.
     */
    public final void drawPlayer(Graphics g) {
        if (this.game.attackFrame >= 1 && this.game.attackFrame < 8) {
            return;
        }
        this.game.player.playerSprites[this.game.player.spriteIndex].paint(g);
        if (!this.game.showNames) return;
        g.setColor(0x333333);
        if (this.game.player.teamFlag == 0) {
            g.drawString(this.game.userName, this.game.player.playerSprites[this.game.player.spriteIndex].getX() + 1, this.game.player.playerSprites[this.game.player.spriteIndex].getY() - 15 + 1, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString("[\u961f]" + this.game.userName, this.game.player.playerSprites[this.game.player.spriteIndex].getX() + 1, this.game.player.playerSprites[this.game.player.spriteIndex].getY() - 15 + 1, Graphics.TOP | Graphics.LEFT);
        }
        if (this.game.player.pkValue < 1000) {
            g.setColor(0xffffff);
        } else if (this.game.player.pkValue < 2000) {
            g.setColor(0xffff00);
        } else {
            g.setColor(0xff0000);
        }
        if (this.game.player.teamFlag == 0) {
            g.drawString(this.game.userName, this.game.player.playerSprites[this.game.player.spriteIndex].getX(), this.game.player.playerSprites[this.game.player.spriteIndex].getY() - 15, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString("[\u961f]" + this.game.userName, this.game.player.playerSprites[this.game.player.spriteIndex].getX(), this.game.player.playerSprites[this.game.player.spriteIndex].getY() - 15, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Borrows the player's sprite at index [0], moves it to the hero, paints it, then restores its
     * frame and position, because that sprite set also draws the player and must be left as found.
     */
    public final void drawHero(Graphics g, int i) {
        // Reach for targeting is 32 plus speed/10, capped at 64: speed 150 gives 47, speed 400
        // gives 72, which is cut to 64.
        int seekRange = 32 + this.game.player.speed / 10;
        if (seekRange > 64) {
            seekRange = 64;
        }
        // An index outside the sprite set skips the hero entirely, including its attack.
        if (this.heroStats[i][0] < 0 || this.heroStats[i][0] >= this.game.player.playerSprites.length) {
            return;
        }
        int pX = this.game.player.playerSprites[this.heroStats[i][0]].getX();
        int pY = this.game.player.playerSprites[this.heroStats[i][0]].getY();
        int pFrame = this.game.player.playerSprites[this.heroStats[i][0]].getFrame();
        int targetX = this.heroStats[i][1];
        int targetY = this.heroStats[i][2];
        targetX += this.game.mapView.offsetX;
        targetY += this.game.mapView.offsetY;
        int curX = this.heroStats[i][13];
        int curY = this.heroStats[i][14];
        curX += this.game.mapView.offsetX;
        curY += this.game.mapView.offsetY;
        // Moves up to 6 pixels per frame and finishes X before Y; frames are 8 right, 4 left, 0
        // down, 12 up plus the walk step, and idle uses facing * 4.
        if (curX < targetX) {
            curX = curX + 6 < targetX ? curX + 6 : targetX;
            this.game.player.playerSprites[this.heroStats[i][0]].setFrame(8 + this.heroStats[i][15]);
        } else if (curX > targetX) {
            curX = curX - 6 > targetX ? curX - 6 : targetX;
            this.game.player.playerSprites[this.heroStats[i][0]].setFrame(4 + this.heroStats[i][15]);
        } else if (curY < targetY) {
            curY = curY + 6 < targetY ? curY + 6 : targetY;
            this.game.player.playerSprites[this.heroStats[i][0]].setFrame(this.heroStats[i][15]);
        } else if (curY > targetY) {
            curY = curY - 6 > targetY ? curY - 6 : targetY;
            this.game.player.playerSprites[this.heroStats[i][0]].setFrame(12 + this.heroStats[i][15]);
        } else {
            this.game.player.playerSprites[this.heroStats[i][0]].setFrame(this.heroStats[i][3] * 4);
        }
        this.heroStats[i][15] = this.heroStats[i][15] < 3 ? this.heroStats[i][15] + 1 : 0;
        this.game.player.playerSprites[this.heroStats[i][0]].setPosition(curX, curY);
        // Phases 1–3 hide the hero and its name while the attack effect plays; phases 0, 4 and the
        // idle 10 show them.
        if (this.heroStats[i][12] == 0 || this.heroStats[i][12] >= 4) {
            this.game.player.playerSprites[this.heroStats[i][0]].paint(g);
        }
        g.setColor(0x333333);
        if ((this.heroStats[i][12] == 0 || this.heroStats[i][12] >= 4) && this.game.showNames) {
            if (this.teamFlags[i] == 0) {
                g.drawString(this.heroNames[i], curX + 1, curY - 15 + 1, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString("[\u961f]" + this.heroNames[i], curX + 1, curY - 15 + 1, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (this.heroStats[i][12] == 0 || this.heroStats[i][12] >= 4) {
            if (this.heroStats[i][10] == 1) {
                g.setColor(0x00ff00);
            } else if (this.heroStats[i][11] < 1000) {
                g.setColor(0xffffff);
            } else if (this.heroStats[i][11] < 2000) {
                g.setColor(0xffff00);
            } else {
                g.setColor(0xff0000);
            }
        }
        if ((this.heroStats[i][12] == 0 || this.heroStats[i][12] >= 4) && this.game.showNames) {
            if (this.teamFlags[i] == 0) {
                g.drawString(this.heroNames[i], curX, curY - 15, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString("[\u961f]" + this.heroNames[i], curX, curY - 15, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Stored back as map coordinates so scrolling the map does not move the hero.
        this.heroStats[i][13] = curX - this.game.mapView.offsetX;
        this.heroStats[i][14] = curY - this.game.mapView.offsetY;
        this.game.player.playerSprites[this.heroStats[i][0]].setFrame(pFrame);
        this.game.player.playerSprites[this.heroStats[i][0]].setPosition(pX, pY);
        // A candidate replaces the current target only when both |dx| and |dy| are below
        // nearestDist: with a target at dx 10, dy 20 (nearestDist 10), a unit at dx 8, dy 12 is
        // rejected.
        if (this.heroStats[i][10] != 1) {
            int w = curX - this.game.player.playerSprites[this.game.player.spriteIndex].getX();
            int h = curY - this.game.player.playerSprites[this.game.player.spriteIndex].getY();
            if (w < 0) w *= -1;
            if (h < 0) h *= -1;
            if (w < seekRange && h < seekRange) {
                if (this.nearestDist == -1) {
                    this.nearestDist = w;
                    if (this.nearestDist > h) {
                        this.nearestDist = h;
                    }
                    this.targetIndex = i;
                } else if (w < this.nearestDist && h < this.nearestDist) {
                    this.nearestDist = w;
                    if (this.nearestDist > h) {
                        this.nearestDist = h;
                    }
                    this.targetIndex = i;
                }
            }
        }
        // Phases 0–3 draw one attack step per frame, aimed at a hero target or at the player when
        // the target is the user's name; an unknown target ends the attack at phase 10. The effect
        // receives [7] split into [7] / 11 and [7] % 11.
        if (this.heroStats[i][12] < 4) {
            int targetIdx;
            if ((targetIdx = this.findHero(this.heroTargets[i])) == -1) {
                if (this.heroTargets[i].equals(this.game.userName)) {
                    this.game.effects.drawAttack(g, curX, curY, this.game.player.playerSprites[this.game.player.spriteIndex].getX(), this.game.player.playerSprites[this.game.player.spriteIndex].getY(), this.heroStats[i][12], this.heroStats[i][7] / 11, this.heroStats[i][7] % 11, this.heroStats[i][0]);
                    this.heroStats[i][12] = this.heroStats[i][12] + 1;
                    return;
                }
                this.heroStats[i][12] = 10;
                return;
            }
            int tx = this.heroStats[targetIdx][13] + this.game.mapView.offsetX;
            int ty = this.heroStats[targetIdx][14] + this.game.mapView.offsetY;
            this.game.effects.drawAttack(g, curX, curY, tx, ty, this.heroStats[i][12], this.heroStats[i][7] / 11, this.heroStats[i][7] % 11, this.heroStats[i][0]);
            this.heroStats[i][12] = this.heroStats[i][12] + 1;
            return;
        }
        // Phase 4 subtracts the damage once and moves to 10; if the target is not the user the
        // phase stays at 4 until [9] changes.
        if (this.heroStats[i][12] == 4 && this.heroTargets[i].equals(this.game.userName)) {
            this.game.player.hp -= this.heroStats[i][8];
            if (this.game.player.hp <= 0) {
                // The kill request carries the session fields with the attacker's name after a
                // comma; reset then clears every unit before the state becomes 9 and the death
                // hint shows.
                String request = "UNAME=" + this.game.userName + "&UPASS=" + this.game.password + "&DATA=" + this.game.charId + ",";
                String data = request + this.heroNames[i];
                new GameCommandThread(this.game, this, "killpp", data, 0);
                this.reset();
                this.game.gameState = 9;
                this.game.hintPanel.show(5, "您已经死亡！");
            }
            this.heroStats[i][12] = 10;
        }
    }

    /**
     * Same walk and attack cycle as drawHero, but with the shared monster sprite, 3-pixel steps,
     * mirroring when moving right, and idle frame 2 mirrored by [3]; nothing happens while
     * fightFlag is 0.
     */
    public final void drawMonster(Graphics g, int i) {
        if (this.game.fightFlag == 0) return;
        int seekRange = 32 + this.game.player.speed / 10;
        if (seekRange > 64) {
            seekRange = 64;
        }
        int targetX = this.heroStats[i][1];
        int targetY = this.heroStats[i][2];
        targetX += this.game.mapView.offsetX;
        targetY += this.game.mapView.offsetY;
        int curX = this.heroStats[i][13];
        int curY = this.heroStats[i][14];
        curX += this.game.mapView.offsetX;
        curY += this.game.mapView.offsetY;
        if (curX < targetX) {
            curX = curX + 3 < targetX ? curX + 3 : targetX;
            this.game.effects.monsterSprite.setTransform(Sprite.TRANS_MIRROR);
            this.heroStats[i][15] = this.heroStats[i][15] < 3 ? this.heroStats[i][15] + 1 : 0;
            this.game.effects.monsterSprite.setFrame(this.heroStats[i][15]);
        } else if (curX > targetX) {
            curX = curX - 3 > targetX ? curX - 3 : targetX;
            this.game.effects.monsterSprite.setTransform(Sprite.TRANS_NONE);
            this.heroStats[i][15] = this.heroStats[i][15] < 3 ? this.heroStats[i][15] + 1 : 0;
            this.game.effects.monsterSprite.setFrame(this.heroStats[i][15]);
        } else if (curY < targetY) {
            curY = curY + 3 < targetY ? curY + 3 : targetY;
            this.heroStats[i][15] = this.heroStats[i][15] < 3 ? this.heroStats[i][15] + 1 : 0;
            this.game.effects.monsterSprite.setFrame(this.heroStats[i][15]);
        } else if (curY > targetY) {
            curY = curY - 3 > targetY ? curY - 3 : targetY;
            this.heroStats[i][15] = this.heroStats[i][15] < 3 ? this.heroStats[i][15] + 1 : 0;
            this.game.effects.monsterSprite.setFrame(this.heroStats[i][15]);
        } else {
            if (this.heroStats[i][3] == 0) {
                this.game.effects.monsterSprite.setTransform(Sprite.TRANS_NONE);
            } else {
                this.game.effects.monsterSprite.setTransform(Sprite.TRANS_MIRROR);
            }
            this.game.effects.monsterSprite.setFrame(2);
        }
        this.game.effects.monsterSprite.setPosition(curX, curY);
        if (this.heroStats[i][12] == 0 || this.heroStats[i][12] >= 4) {
            this.game.effects.monsterSprite.paint(g);
        }
        if ((this.heroStats[i][12] == 0 || this.heroStats[i][12] >= 4) && this.heroStats[i][0] == 4) {
            g.setColor(0);
            g.drawString("BOSS", curX, curY - 14, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xffff00);
            g.drawString("BOSS", curX - 1, curY - 13, Graphics.TOP | Graphics.LEFT);
        }
        curX -= this.game.mapView.offsetX;
        curY -= this.game.mapView.offsetY;
        this.heroStats[i][13] = curX;
        this.heroStats[i][14] = curY;
        // Distance is measured in screen space, and the same reach rule as in drawHero decides the
        // target.
        int w = Math.abs(curX + this.game.mapView.offsetX - this.game.player.playerSprites[this.game.player.spriteIndex].getX());
        int h = Math.abs(curY + this.game.mapView.offsetY - this.game.player.playerSprites[this.game.player.spriteIndex].getY());
        if (w < seekRange && h < seekRange) {
            if (this.nearestDist == -1) {
                this.nearestDist = w;
                if (this.nearestDist > h) {
                    this.nearestDist = h;
                }
                this.targetIndex = i;
            } else if (w < this.nearestDist && h < this.nearestDist) {
                this.nearestDist = w;
                if (this.nearestDist > h) {
                    this.nearestDist = h;
                }
                this.targetIndex = i;
            }
        }
        // The attack cycle advances only while the unit is within 64 pixels of the player on both
        // axes; farther away its phase is frozen, even for hero targets.
        if (w < 64 && h < 64) {
            if (this.heroStats[i][12] < 4) {
                int targetIdx2;
                if ((targetIdx2 = this.findHero(this.heroTargets[i])) == -1) {
                    if (this.heroTargets[i].equals(this.game.userName)) {
                        this.game.effects.drawMonsterAttack(g, curX + this.game.mapView.offsetX, curY + this.game.mapView.offsetY, this.game.player.playerSprites[this.game.player.spriteIndex].getX(), this.game.player.playerSprites[this.game.player.spriteIndex].getY(), this.heroStats[i][12], this.heroStats[i][8]);
                        this.heroStats[i][12] = this.heroStats[i][12] + 1;
                        return;
                    }
                    this.heroStats[i][12] = 10;
                    return;
                }
                int tx = this.heroStats[targetIdx2][13] + this.game.mapView.offsetX;
                int ty = this.heroStats[targetIdx2][14] + this.game.mapView.offsetY;
                this.game.effects.drawMonsterAttack(g, curX + this.game.mapView.offsetX, curY + this.game.mapView.offsetY, tx, ty, this.heroStats[i][12], this.heroStats[i][8]);
                this.heroStats[i][12] = this.heroStats[i][12] + 1;
                return;
            }
            if (this.heroStats[i][12] == 4 && this.heroTargets[i].equals(this.game.userName)) {
                this.game.player.hp -= this.heroStats[i][8];
                if (this.game.player.hp <= 0) {
                    // Unlike the hero path, this kill request carries no attacker name.
                    String request = "UNAME=" + this.game.userName + "&UPASS=" + this.game.password + "&DATA=" + this.game.charId;
                    new GameCommandThread(this.game, this, "killp", request, 0);
                    this.reset();
                    this.game.gameState = 9;
                    this.game.hintPanel.show(5, "您已经死亡！");
                }
                this.heroStats[i][12] = 10;
                return;
            }
        }
    }

    /**
     * Receives the sort slot 6–13 and works on monsters[i - 6]; monsters chase the player one
     * pixel per axis per frame and hit through the phase counter in [4].
     */
    public final void drawEnemy(Graphics g, int i) {
        if (this.game.fightFlag == 0) return;
        int seekRange = 32 + this.game.player.speed / 10;
        if (seekRange > 64) {
            seekRange = 64;
        }
        i -= 6;
        int monsterX = this.monsters[i][1];
        int monsterY = this.monsters[i][2];
        // Once the countdown [9] is zero, mode [6] is cleared, lifting any block on chasing and
        // hitting.
        if (this.monsters[i][9] > 0) {
            this.monsters[i][9]--;
        } else {
            this.monsters[i][9] = 0;
            this.monsters[i][6] = 0;
        }
        monsterX += this.game.mapView.offsetX;
        monsterY += this.game.mapView.offsetY;
        // Chases only while in reach and not in mode 3. X stops in a band from 26 pixels left to
        // 18 right of the player, so the monster halts beside it, while Y follows until equal. Out
        // of reach it shows frame 2 with whatever mirroring the shared sprite last had.
        if (Math.abs(monsterX - this.game.player.playerSprites[this.game.player.spriteIndex].getX()) < seekRange && Math.abs(monsterY - this.game.player.playerSprites[this.game.player.spriteIndex].getY()) < seekRange && this.monsters[i][6] != 3) {
            if (monsterX < this.game.player.playerSprites[this.game.player.spriteIndex].getX() - 26) {
                ++monsterX;
                this.game.effects.monsterSprite.setTransform(Sprite.TRANS_MIRROR);
                this.game.effects.monsterSprite.setFrame(this.monsters[i][5]);
            }
            if (monsterX > this.game.player.playerSprites[this.game.player.spriteIndex].getX() + 18) {
                --monsterX;
                this.game.effects.monsterSprite.setTransform(Sprite.TRANS_NONE);
                this.game.effects.monsterSprite.setFrame(this.monsters[i][5]);
            }
            if (monsterY < this.game.player.playerSprites[this.game.player.spriteIndex].getY()) {
                ++monsterY;
                this.game.effects.monsterSprite.setFrame(this.monsters[i][5]);
            }
            if (monsterY > this.game.player.playerSprites[this.game.player.spriteIndex].getY()) {
                --monsterY;
                this.game.effects.monsterSprite.setFrame(this.monsters[i][5]);
            }
        } else {
            this.game.effects.monsterSprite.setFrame(2);
        }
        this.monsters[i][5] = this.monsters[i][5] < 3 ? this.monsters[i][5] + 1 : 0;
        this.game.effects.monsterSprite.setPosition(monsterX, monsterY);
        if (this.monsters[i][4] == 0 || this.monsters[i][4] >= 4) {
            this.game.effects.monsterSprite.paint(g);
        }
        this.monsters[i][1] = monsterX - this.game.mapView.offsetX;
        this.monsters[i][2] = monsterY - this.game.mapView.offsetY;
        // If the distance check throws, this frame ends here without any attack processing.
        try {
            int w = Math.abs(monsterX - this.game.player.playerSprites[this.game.player.spriteIndex].getX());
            int h = Math.abs(monsterY - this.game.player.playerSprites[this.game.player.spriteIndex].getY());
            if (w < seekRange && h < seekRange) {
                if (this.nearestDist == -1) {
                    this.nearestDist = w;
                    if (this.nearestDist > h) {
                        this.nearestDist = h;
                    }
                    this.targetIndex = i + 6;
                } else if (w < this.nearestDist && h < this.nearestDist) {
                    this.nearestDist = w;
                    if (this.nearestDist > h) {
                        this.nearestDist = h;
                    }
                    this.targetIndex = i + 6;
                }
            }
        }
        catch (Exception ex) {
            return;
        }
        // attackCounter runs 0, 1, 2 across all monsters, granting a hit chance on every third
        // call.
        int canHit = 0;
        if (this.attackCounter < 2) {
            ++this.attackCounter;
        } else {
            canHit = 1;
            this.attackCounter = 0;
        }
        // Hit range is uneven: up to 28 pixels when the monster is left of the player, 20 when at
        // or right of it, and within 4 vertically; outside it the chance is withdrawn.
        if (monsterX < this.game.player.playerSprites[this.game.player.spriteIndex].getX()) {
            if (Math.abs(monsterX - this.game.player.playerSprites[this.game.player.spriteIndex].getX()) > 28 || Math.abs(monsterY - this.game.player.playerSprites[this.game.player.spriteIndex].getY()) > 4) {
                canHit = 0;
            }
        } else if (Math.abs(monsterX - this.game.player.playerSprites[this.game.player.spriteIndex].getX()) > 20 || Math.abs(monsterY - this.game.player.playerSprites[this.game.player.spriteIndex].getY()) > 4) {
            canHit = 0;
        }
        // A new attack starts only from idle (phase above 8); its damage is rolled here and
        // subtracted at phase 4.
        if (this.monsters[i][4] > 8 && this.monsters[i][6] != 3 && canHit == 1) {
            this.monsters[i][4] = 0;
            this.monsters[i][8] = this.game.player.rollMonsterAttack();
        }
        if (this.monsters[i][4] < 4) {
            this.game.effects.drawMonsterAttack(g, monsterX, monsterY, this.game.player.playerSprites[this.game.player.spriteIndex].getX(), this.game.player.playerSprites[this.game.player.spriteIndex].getY(), this.monsters[i][4], this.monsters[i][8]);
            this.monsters[i][4] = this.monsters[i][4] + 1;
            return;
        }
        if (this.monsters[i][4] == 4) {
            this.game.player.hp -= this.monsters[i][8];
            if (this.game.player.hp <= 0) {
                String request = "UNAME=" + this.game.userName + "&UPASS=" + this.game.password + "&DATA=" + this.game.charId;
                new GameCommandThread(this.game, this, "killp", request, 0);
                this.reset();
                this.game.gameState = 9;
                this.game.hintPanel.show(5, "您已经死亡！");
            }
            // Returning to 10 makes the monster wait for the next granted hit chance.
            this.monsters[i][4] = 10;
        }
    }
}
