/*
 * Shows a map of 32 by 32 cells, each 16 pixels, so 512 pixels square, in a view of the given
 * size. One tileset image backs a drawn ground layer and a collision layer that paint never draws.
 * loadTileset must run before loadMap, the camera methods, the moves or paint, because all of them
 * use the layers it creates. Each move shifts a small probe sprite by the step and tests it
 * against the collision layer and every NpcLayer entry, then puts it back. Afterwards either the
 * hero sprite moves or the map scrolls, clamped so the view never shows past the map.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class MapView {
    private Image tileImage;
    private TiledLayer groundLayer;   // 显示层
    private TiledLayer collisionLayer;// 碰撞检测层
    /**
     * The map's screen position: 0 or negative, from view size minus 512 up to 0.
     */
    public int offsetX;
    public int offsetY;
    private int viewWidth;            // 显示区域宽度，高度
    private int viewHeight;
    /**
     * probe stands in for the hero's feet: the camera methods place it 3 right of and 14 below the
     * hero sprite.
     */
    public Sprite probe;
    private NpcLayer npcLayer;

    public MapView(int w, int h, NpcLayer layer) {
        viewWidth = w;
        viewHeight = h;
        npcLayer = layer;
        offsetX = 0;
        offsetY = 0;

        try {
            // A mutable image is fully opaque, so pixel-level tests treat the whole 10 by 8 black
            // box as solid.
            Image img = Image.createImage(10, 8);
            Graphics mg = img.getGraphics();
            mg.setColor(0x000000);
            mg.fillRect(0, 0, 10, 8);  // 绘制一个10*8的黑色图片
            probe = null;
            probe = new Sprite(img, 10, 8);
        } catch (Exception e) {
        }
    }

    /**
     * 加载指定的瓦片图片
     */
    public final void loadTileset(byte[] data, int offset, int length) {
        try {
            tileImage = null;
            tileImage = Image.createImage(data, offset, length);
            groundLayer = null;
            // Both layers are 32 by 32 cells of 16 by 16 pixels and share the same tileset.
            groundLayer = new TiledLayer(32, 32, tileImage, 16, 16);   // 大小以格子为单位
            collisionLayer = null;
            collisionLayer = new TiledLayer(32, 32, tileImage, 16, 16);
            // The layers are placed at the current offsets, so loading a tileset keeps the camera
            // where it was.
            groundLayer.setPosition(offsetX, offsetY);  // 定位于屏幕绘制
            collisionLayer.setPosition(offsetX, offsetY);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * 载入地图。前1024byte为图块，后1024byte中2为障碍
     */
    public final boolean loadMap(byte[] data, int offset) {
        try {
            for (int i = 0; i < 32; i++) {
                for (int j = 0; j < 32; j++) {
                    // The first 1024 bytes are tile indexes in row order: row i, column j. A 0
                    // leaves the cell empty.
                    groundLayer.setCell(j, i, data[j + i * 32 + offset]);
                }
            }
            // The collision block starts 1024 bytes after offset.
            int _size = 32 * 32;
            for (int i = 0; i < 32; i++) {
                for (int j = 0; j < 32; j++) {
                    // A value of 2 leaves the collision cell empty, so the probe passes it. Every
                    // other value fills the cell with tile 1, where the probe can collide.
                    if (data[j + i * 32 + _size + offset] == 2) {
                        collisionLayer.setCell(j, i, 0);
                    } else {
                        collisionLayer.setCell(j, i, 1);
                    }
                }
            }
            System.out.println("load map OK!");
            return true;
        } catch (Exception e) {
            System.out.println("load map ERROR!");
            // If data has fewer than offset + 2048 bytes, the index error lands here and the
            // method returns false.
            return false;
        }
    }

    /**
     * 将摄像机焦点放在一个指定的瓦片地图位置
     */
    public final void centerCamera(int x, int y, Sprite spr) {
        offsetX = x * 16 + viewWidth / 2 - 8;
        offsetY = y * 16 + viewHeight / 2 - 8;
        // The clamps keep offsetX between viewWidth - 512 and 0. For a 176-wide view, anything
        // above 0 becomes 0 and anything below -336 becomes -336.
        if (offsetX > 0) {     // 不能显示比瓦片地图还大的空间
            offsetX = 0;
        }
        if (offsetY > 0) {
            offsetY = 0;
        }
        if (offsetX + 512 < viewWidth) {
            offsetX = viewWidth - 512;
        }
        if (offsetY + 512 < viewHeight) {
            offsetY = viewHeight - 512;
        }
        System.out.println("X:" + offsetX + " Y:" + offsetY);
        groundLayer.setPosition(offsetX, offsetY);
        collisionLayer.setPosition(offsetX, offsetY);
        probe.setPosition(spr.getX() + 3, spr.getY() + 14);
    }

    /**
     * setCamera takes pixel offsets directly rather than tile coordinates, with the same clamps.
     */
    public final void setCamera(int x, int y, Sprite spr) {
        offsetX = x;
        offsetY = y;
        if (offsetX > 0) {     // 不能显示比瓦片地图还大的空间
            offsetX = 0;
        }
        if (offsetY > 0) {
            offsetY = 0;
        }
        if (offsetX + 512 <= viewWidth) {
            offsetX = viewWidth - 512;
        }
        if (offsetY + 512 <= viewHeight) {
            offsetY = viewHeight - 512;
        }
        groundLayer.setPosition(offsetX, offsetY);
        collisionLayer.setPosition(offsetX, offsetY);
        probe.setPosition(spr.getX() + 3, spr.getY() + 14);
    }

    /**
     * dx is how far the map scrolls; the sprite moves by -dx. Returns 0 when moved or blocked, an
     * NPC's type plus 10 when one is hit, 1 when the sprite has left past the left edge, 3 past
     * the right.
     */
    public final int moveHorizontally(int dx, Sprite spr) {
        int relative_pos, z;
        if (dx == 0)
            return 0;
        // Scrolling the map by dx moves the hero by -dx on screen, so the probe tests that spot.
        probe.move(-dx, 0); // 为解决主角碰撞计算使用
        if (probe.collidesWith(collisionLayer, true)) {
            // Moving the probe back keeps it aligned with the hero whenever the step is refused.
            probe.move(dx, 0);
            return 0;
        }
        // One shared sprite is moved onto each NPC in turn. Column [1] and row [2] are in
        // tiles, [0] is the frame, [3] the type returned; the sprite is drawn one tile above its
        // row.
        for (int i = 0; i < npcLayer.count; i++) { // 与图层中的对象碰撞计算
            relative_pos = npcLayer.entries[i][1];
            z = npcLayer.entries[i][2];
            int x_pos = relative_pos * 16 + offsetX;
            int y_pos = z * 16 + offsetY;
            npcLayer.sprite.setPosition(x_pos, y_pos - 16);
            npcLayer.sprite.setFrame(npcLayer.entries[i][0]);
            // The first entry that collides wins, and the hero does not move.
            if (probe.collidesWith(npcLayer.sprite, true)) {
                probe.move(dx, 0);
                return npcLayer.entries[i][3] + 10;
            }
        }
        // The probe is restored before the real move, which then shifts it together with the hero.
        probe.move(dx, 0);
        /* 地图上不需要滚动计算，直接与屏幕大小对比 */
        int hx = spr.getX();
        // For a 176-wide view the threshold is 76. With dx > 0 the hero walks left by itself until
        // x reaches 76, and after that the map scrolls.
        z = viewWidth / 2 - 12; // -12是因为考虑到角色绘制时，实际上是位于宽度與高度的中央点上
        if (dx > 0) {
            if (hx > z) { // 角色尚未到达中央，只移动角色
                spr.move(-dx, 0);
                probe.move(-dx, 0);
                return 0;
            }
        } else {
            if (hx < z) {
                spr.move(-dx, 0);
                probe.move(-dx, 0);
                return 0;
            }
        }
        offsetX += dx;
        z = 0;
        int result = 0;
        // When a clamp hits the map edge, z becomes -dx so the hero walks instead. For example,
        // offsetX 0 with dx 4 clamps back to 0, and the hero moves 4 pixels left.
        if (offsetX > 0) {      // 不能显示比瓦片地图还大的空间
            z = -dx;
            offsetX = 0;
        }
        if (offsetX + 512 <= viewWidth) {
            z = -dx;
            offsetX = viewWidth - 512;
        }
        spr.move(z, 0);
        probe.move(z, 0);
        collisionLayer.setPosition(offsetX, offsetY);
        groundLayer.setPosition(offsetX, offsetY);
        // Edge exits are only reported once the hero has been walked off screen after the map
        // could scroll no further.
        if (spr.getX() + 16 < 0) {
            return 1;
        }
        if (spr.getX() >= viewWidth) {
            return 3;
        }
        return result;
    }

    /**
     * Mirrors moveHorizontally on the y axis. It returns 2 when the hero has left past the top and
     * 4 past the bottom, otherwise 0 or an NPC code.
     */
    public final int moveVertically(int dy, Sprite spr) {
        int relative_pos, z;
        if (dy == 0)
            return 0;
        probe.move(0, -dy); // 为解决主角碰撞计算使用
        if (probe.collidesWith(collisionLayer, true)) {
            probe.move(0, dy);
            return 0;
        }
        for (int i = 0; i < npcLayer.count; i++) { // 与图层中的对象碰撞计算
            relative_pos = npcLayer.entries[i][1];
            z = npcLayer.entries[i][2];
            int x_pos = relative_pos * 16 + offsetX;
            int y_pos = z * 16 + offsetY;
            npcLayer.sprite.setPosition(x_pos, y_pos - 16);
            npcLayer.sprite.setFrame(npcLayer.entries[i][0]);
            if (probe.collidesWith(npcLayer.sprite, true)) {
                probe.move(0, dy);
                return npcLayer.entries[i][3] + 10;
            }
        }
        probe.move(0, dy);
        /* 地图上不需要滚动计算，直接与屏幕大小对比 */
        int hy = spr.getY();
        z = viewHeight / 2 - 12; // -12是因为考虑到角色绘制时，实际上是位于宽度與高度的中央点上
        if (dy > 0) {
            if (hy > z) { // 角色尚未到达中央，只移动角色
                spr.move(0, -dy);
                probe.move(0, -dy);
                return 0;
            }
        } else {
            if (hy < z) {
                spr.move(0, -dy);
                probe.move(0, -dy);
                return 0;
            }
        }
        offsetY += dy;
        z = 0;
        int result = 0;
        if (offsetY > 0) {     // 不能显示比瓦片地图还大的空间
            z = -dy;
            offsetY = 0;
        }
        if (offsetY + 512 <= viewHeight) {
            z = -dy;
            offsetY = viewHeight - 512;
        }
        spr.move(0, z);
        probe.move(0, z);
        collisionLayer.setPosition(offsetX, offsetY);
        groundLayer.setPosition(offsetX, offsetY);
        // The top exit waits until y + 32 < 0 and the bottom exit triggers at y + 16 ≥ viewHeight,
        // so the two edges use different margins.
        if (spr.getY() + 32 < 0) {
            return 2;
        }
        if (spr.getY() + 16 >= viewHeight) {
            return 4;
        }
        return result;
    }

    /**
     * 绘制游戏地图
     */
    public final void paint(Graphics g) {
        // Only the ground layer is drawn; the collision layer stays invisible.
        groundLayer.paint(g);
    }
}
