/*
 * Keeps up to ten NPC placements and draws them from one sprite sheet with 16 by 24 pixel frames.
 * Callers clear the layer, add each NPC with a frame, tile position and type, then call paint with
 * the map view and the player position. paint turns tile positions into screen pixels using the
 * map offset. It draws a name label only for NPCs near the player.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class NpcLayer {

    public Sprite sprite;
    public int count;
    /**
     * One row per NPC, holding frame, tile x, tile y and type. The constructor fills every cell
     * with -1.
     */
    public int[][] entries = new int[10][4];

    public NpcLayer() {
        for(int row = 0; row < 10; ++row) {
            for(int col = 0; col < 4; ++col) {
                entries[row][col] = -1;
            }
        }

        // If the image cannot be loaded, the exception is dropped and sprite stays null.
        try {
            Image image = Image.createImage("/res/npc.png");
            sprite = new Sprite(image, 16, 24);
        } catch (Exception e) {
        }

    }

    /**
     * Only count and the frame column are reset. Old tile and type values stay, but paint never
     * reads rows at or beyond count.
     */
    public final void clear() {
        count = 0;

        for(int row = 0; row < 10; ++row) {
            entries[row][0] = -1;
        }

    }

    public final void addNpc(int frame, int tileX, int tileY, int type) {
        // At most ten NPCs are kept. An eleventh add, and any after it, is ignored until clear.
        if(count > 9) {
        }
        else {
            entries[count][0] = frame;
            entries[count][1] = tileX;
            entries[count][2] = tileY;
            entries[count][3] = type;
            ++count;
        }
    }

    public final void paint(Graphics g, MapView map, int playerX, int playerY) {
        for(int index = 0; index < count; ++index) {
            int tileX = entries[index][1];
            int tileY = entries[index][2];
            // Tiles are 16 pixels. Example: tile (3, 2) with map offset (-10, 5) gives screen (38,
            // 37), and the sprite is set at (38, 21).
            int pixelX = tileX * 16;
            int pixelY = tileY * 16;
            int screenX = pixelX + map.offsetX;
            int screenY = pixelY + map.offsetY;
            // Raising the 24-pixel frame by 16 pixels makes it stand 16 pixels above the tile. Its
            // lower 8 pixels cover the top half of the tile.
            sprite.setPosition(screenX, screenY - 16);
            sprite.setFrame(entries[index][0]);
            int spriteX = sprite.getX();
            int spriteY = sprite.getY();
            sprite.paint(g);
            // The test uses the tile's screen corner, not the sprite. Both axis gaps must be under
            // 40 pixels, so playerX and playerY must also be screen coordinates.
            if(Math.abs(playerX - screenX) < 40 && Math.abs(playerY - screenY) < 40) {
                // Types 3 to 17 each have a fixed label in the same blue. Any other type draws
                // only the sprite.
                switch (entries[index][3]) {
                    case 3:
                        // The label is drawn 1 px left of the sprite and 15 px above it.
                        g.setColor(0x0066ff);
                        g.drawString("新手接待员", spriteX - 1, spriteY - 16 + 2 - 1, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 4:
                        g.setColor(0x0066ff);
                        g.drawString("长老", spriteX - 1, spriteY - 16 + 2 - 1, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 5:
                        g.setColor(0x0066ff);
                        g.drawString("王婆", spriteX - 1, spriteY - 16 + 2 - 1, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 6:
                        g.setColor(0x0066ff);
                        g.drawString("白小生", spriteX - 1, spriteY - 16 + 2 - 1, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 7:
                        g.setColor(0x0066ff);
                        g.drawString("李二娘", spriteX - 1, spriteY - 16 + 2 - 1, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 8:
                        g.setColor(0x0066ff);
                        g.drawString("王百万", spriteX - 1, spriteY - 16 + 2 - 1, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 9:
                        g.setColor(0x0066ff);
                        g.drawString("白眉师太", spriteX - 1, spriteY - 16 + 2 - 1, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 10:
                        g.setColor(0x0066ff);
                        g.drawString("无名", spriteX - 1, spriteY - 16 + 2 - 1, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 11:
                        g.setColor(0x0066ff);
                        g.drawString("客服", spriteX - 1, spriteY - 16 + 2 - 1, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 12:
                        g.setColor(0x0066ff);
                        g.drawString("金系使者", spriteX - 1, spriteY - 16 + 2 - 1, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 13:
                        g.setColor(0x0066ff);
                        g.drawString("木系使者", spriteX - 1, spriteY - 16 + 2 - 1, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 14:
                        g.setColor(0x0066ff);
                        g.drawString("水系使者", spriteX - 1, spriteY - 16 + 2 - 1, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 15:
                        g.setColor(0x0066ff);
                        g.drawString("火系使者", spriteX - 1, spriteY - 16 + 2 - 1, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 16:
                        g.setColor(0x0066ff);
                        g.drawString("土系使者", spriteX - 1, spriteY - 16 + 2 - 1, Graphics.LEFT | Graphics.TOP);
                        break;
                    // As the last case it needs no break.
                    case 17:
                        g.setColor(0x0066ff);
                        g.drawString("医仙", spriteX - 1, spriteY - 16 + 2 - 1, Graphics.LEFT | Graphics.TOP);

                }
            }

        }

    }
}
