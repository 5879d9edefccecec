/**
 * 地图加载线程。
 * <p>
 * 服务器返回的数据依次包含：
 * <ul>
 * <li>图块数据</li>
 * <li>角色精灵图片</li>
 * <li>2048 字节的地图数据</li>
 * <li>地图上的单位</li>
 * </ul>
 * <p>
 * 加载完成后切换游戏状态。
 */
public final class MapLoader extends Thread {

    private GameScreen owner;
    /**
     * Built once in the constructor as "COMMAND=<command>&<data>" and sent as the request body.
     */
    private String request;

    /**
     * @param command 需要发送的请求命令
     * @param data    请求参数
     */
    public MapLoader(GameScreen gs, String command, String data) {
        owner = gs;
        request = new StringBuffer()
                .append("COMMAND=").append(command).append("&").append(data).toString();
        // The constructor starts the thread itself, so creating a MapLoader sends the request at
        // once.
        start();
    }

    /**
     * Reads the response in order, using dataLen as a moving offset and calling checkRange on each
     * slice before it is used. A null response sets state 10000. Any exception, including the
     * IllegalArgumentException from checkRange, sets state 10002. Success sets login and state 8.
     */
    public synchronized void run() {
        int dataLen;
        try {
            byte dataBuffer[] = owner.pg.postForBytes("203.0.113.10:11200", request);
            try {
                sleep(100L);
            } catch (Exception e2) {
            }

            // 网络请求失败。
            if (dataBuffer == null) {
                owner.gameState = 10000;
                return;
            }

            // 前两个字节为图块数据长度
            dataLen = 2;
            checkRange(dataBuffer, 0, dataLen);
            // Two-byte length prefix read as high * 128 + low; for example, bytes 3 and 10 give
            // 394.
            int tileLength = dataBuffer[0] * 128 + dataBuffer[1];
            checkRange(dataBuffer, dataLen, tileLength);
            // Checks that the sprite length prefix exists before the tile slice is handed on.
            checkRange(dataBuffer, dataLen + tileLength, 2);
            owner.mapView.loadTileset(dataBuffer, dataLen, tileLength);
            dataLen += tileLength;
            int spriteLength = dataBuffer[dataLen] * 128 + dataBuffer[dataLen + 1];
            dataLen += 2;
            checkRange(dataBuffer, dataLen, spriteLength);
            // Covers the sprite slice and also the 2048-byte map plus the 2-byte unit count that
            // follows it.
            checkRange(dataBuffer, dataLen + spriteLength, 2048 + 2);
            owner.effects.loadMonsterSprite(dataBuffer, dataLen, spriteLength);
            dataLen += spriteLength;
            owner.mapView.loadMap(dataBuffer, dataLen);
            dataLen += 2048;
            int npcCount = dataBuffer[dataLen] * 128 + dataBuffer[dataLen + 1];
            dataLen += 2;
            // Unit entries are read only for map 0, so only there are their 3 bytes each checked;
            // for example, 4 units need 12 bytes.
            if (owner.currentMap == 0 && npcCount > 0) {
                checkRange(dataBuffer, dataLen, npcCount * 3);
            }

            // Old units are cleared and the hero repositioned before the new map's units are
            // added.
            owner.npcLayer.clear();
            owner.moveHero();

            if (owner.currentMap == 0) {
                for (int i3 = 0; i3 < npcCount; i3++) {
                    byte infoX = dataBuffer[dataLen];
                    byte infoY = dataBuffer[dataLen + 1];
                    byte infoId = dataBuffer[dataLen + 2];
                    // Each entry holds x, y and id; the unit type is (id - 1) % 2, so id 1 gives 0
                    // and id 2 gives 1.
                    owner.npcLayer.addNpc((infoId - 1) % 2, infoX, infoY, infoId);
                    dataLen += 3;
                }
            } else {
                // Other maps ignore any server units and place one fixed unit at 15,13 chosen by
                // map number; unlisted maps get none.
                switch (owner.currentMap) {
                    default:
                        break;

                    case 21:
                        owner.npcLayer.addNpc(0, 15, 13, 16);
                        break;
                    case 22:
                        owner.npcLayer.addNpc(0, 15, 13, 14);
                        break;
                    case 23:
                        owner.npcLayer.addNpc(1, 15, 13, 13);
                        break;
                    case 24:
                        owner.npcLayer.addNpc(0, 15, 13, 15);
                        break;
                    case 26:
                        owner.npcLayer.addNpc(1, 15, 13, 12);
                        break;
                }
            }
            owner.login = true;
            owner.gameState = 8;
        } catch (Exception e1) {
            request = "";
            e1.getMessage();
            owner.gameState = 10002;
        }
        System.gc();
        System.out.println("map over!!!");
    }

    private static void checkRange(byte buf[], int off, int len) {
        // Rejects negative values and slices that run past the buffer; off > buf.length - len
        // avoids the overflow that off + len could hit.
        if (off < 0 || len < 0 || off > buf.length - len) {
            throw new IllegalArgumentException();
        }
    }
}
