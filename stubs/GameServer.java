/*
 * Stand-in for the game server (203.0.113.10:11200): a plain in-memory server that answers the
 * client's commands in the formats of shared/SERVER.md. It keeps each account (line, map,
 * position, hp/mp, stats, money, items, skills, equipment, points, task, team, clan, battle mode,
 * score) and, through them, who is on each map; every reply is computed from the requests it was
 * sent. The maps are a grid of 8 by 6; map 0 is the town with its NPCs and no fighting.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public final class GameServer {
    static final int COLUMNS = 8;
    static final int ROWS = 6;
    static final int TOWN = 0;
    static final int PRISON = 45;
    static final int CLAN_WAR = 47;

    final String clientVersion;
    final Map<String, Player> players = new LinkedHashMap<>();

    public GameServer() {
        this("1.6");
    }

    /** A server that wants clients of this version; older ones are told to update. */
    public GameServer(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    static final class Player {
        final String name;
        final String password;
        final String uid;
        final int sprite;
        int line = -1;
        int map = TOWN;
        int x;
        int y;
        int dir;
        int hp;
        int mp;
        int score;
        int money = 100;
        int kills;
        final Deque<String> messages = new ArrayDeque<>();
        final Deque<String> notices = new ArrayDeque<>();

        Player(String name, String password, String uid, int sprite) {
            this.name = name;
            this.password = password;
            this.uid = uid;
            this.sprite = sprite;
            hp = maxHp();
            mp = maxMp();
        }

        int maxHp() {
            return 100;
        }

        int maxMp() {
            return 50;
        }

        int attack() {
            return 20;
        }

        int defense() {
            return 5;
        }

        int power() {
            return 25;
        }

        int speed() {
            return 10;
        }
    }

    /** Answers one request body, COMMAND=<cmd>&UNAME=<name>&UPASS=<password>&DATA=<data>. */
    public synchronized String handle(String body) {
        String command = between(body, "COMMAND=", "&UNAME=");
        String name = between(body, "&UNAME=", "&UPASS=");
        String password = between(body, "&UPASS=", "&DATA=");
        String[] data = between(body, "&DATA=", null).split(",", -1);
        if (command.equals("login") || command.equals("reg")) {
            return enter(command, name, password, data);
        }
        Player p = players.get(name);
        if (p == null || !p.password.equals(password)) {
            return command.equals("move") || command.equals("dofight") ? "===,0" : "error";
        }
        switch (command) {
            case "dogame":
                return play(p, Integer.parseInt(data[0]));
            case "map":
                return map(p, Integer.parseInt(data[1]) - 1, Integer.parseInt(data[2]));
            case "move":
                p.x = Integer.parseInt(data[1]);
                p.y = Integer.parseInt(data[2]);
                p.dir = Integer.parseInt(data[3]);
                p.hp = Integer.parseInt(data[4]);
                p.mp = Integer.parseInt(data[5]);
                return moveReply(p);
            case "killm":
                int kills = 1 + Integer.parseInt(data[1]);
                p.kills += kills;
                p.money += 5 * kills;
                return "OK";
            case "killpp":
                Player killer = players.get(data[1]);
                if (killer != null) {
                    killer.score += 1000;
                    killer.notices.add("1,你杀死了" + p.name);
                }
                respawn(p);
                return "OK";
            case "killp":
                respawn(p);
                return "OK";
            case "newstart":
                if (p.score < 2000) {
                    p.map = TOWN;
                }
                return "OK";
            default:
                return "error";
        }
    }

    private String enter(String command, String name, String password, String[] data) {
        if (!data[0].equals(clientVersion)) {
            return "old,";
        }
        Player p = players.get(name);
        if (command.equals("reg")) {
            if (p != null || name.isEmpty() || data.length < 3) {
                return "error,";
            }
            p = new Player(name, password, data[1], Integer.parseInt(data[2]));
            players.put(name, p);
        } else if (p == null || !p.password.equals(password) || !p.uid.equals(data[1])) {
            return "error,";
        }
        StringBuilder lines = new StringBuilder("ok,");
        for (int line = 0; line < 6; line++) {
            int count = 0;
            for (Player other : players.values()) {
                if (other.line == line) {
                    count++;
                }
            }
            lines.append("在线").append(count).append("人,");
        }
        return lines.toString();
    }

    private String play(Player p, int line) {
        if (line < 0 || line > 5) {
            return "error";
        }
        p.line = line;
        for (Player other : players.values()) {
            if (other.line == line) {
                other.notices.add("2," + p.name + "进入了游戏");
            }
        }
        return p.sprite + "," + p.map + "," + p.hp + "," + p.mp + "," + p.maxHp() + "," + p.maxMp() + ","
                + p.score + "," + p.map + "," + p.attack() + "," + p.defense() + "," + p.power() + ",";
    }

    private void respawn(Player p) {
        p.hp = p.maxHp();
        p.mp = p.maxMp();
        p.map = p.score >= 2000 ? PRISON : TOWN;
    }

    /** The map across a side (0 left, 1 top, 2 right, 3 bottom), or -1 where the grid ends. */
    static int neighbour(int map, int side) {
        int column = map % COLUMNS + (side == 0 ? -1 : side == 2 ? 1 : 0);
        int row = map / COLUMNS + (side == 1 ? -1 : side == 3 ? 1 : 0);
        return column < 0 || column >= COLUMNS || row < 0 || row >= ROWS ? -1 : row * COLUMNS + column;
    }

    private String map(Player p, int current, int side) {
        int next = side < 0 ? current : neighbour(current, side);
        p.map = next < 0 ? current : next;
        int level = p.map % COLUMNS + p.map / COLUMNS;
        int fight = p.map == TOWN ? 0 : p.map == CLAN_WAR ? 4 : 1;
        String title = p.map == TOWN ? "龙城" : p.map == PRISON ? "罪恶谷" : p.map == CLAN_WAR ? "门派战场" : "野外" + p.map;
        return p.map + "," + fight + "," + (20 + 10 * level) + "," + (8 + 4 * level) + "," + (2 + level) + ","
                + (5 + level) + "," + title;
    }

    private String moveReply(Player p) {
        StringBuilder reply = new StringBuilder();
        for (Player other : players.values()) {
            if (other != p && other.line == p.line && other.line >= 0 && other.map == p.map) {
                reply.append(other.name).append(',').append(other.sprite).append(',').append(other.x).append(',')
                        .append(other.y).append(',').append(other.dir).append(',').append(Math.max(other.hp, 0))
                        .append(',').append(other.maxHp()).append(",0,-,0,0,0,0,").append(other.score)
                        .append(",0,");
            }
        }
        reply.append("---,").append(p.maxHp()).append(',').append(p.maxMp()).append(',').append(p.attack())
                .append(',').append(p.defense()).append(',').append(p.power()).append(',').append(p.score)
                .append(',').append(p.speed()).append(',').append(p.map).append(",-,-,-,-,0,");
        reply.append(p.messages.isEmpty() ? "0," : p.messages.poll());
        reply.append(p.notices.isEmpty() ? "-" : p.notices.poll());
        return reply.toString();
    }

    /** The bytes of one map, for DATA=<map+1>.map: tileset, monster frames, tiles, NPCs. */
    public synchronized byte[] map(String body) {
        String data = between(body, "&DATA=", null);
        int map = Integer.parseInt(data.substring(0, data.indexOf('.'))) - 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int colour = 0x206020 + 0x181008 * (map % 7);
        byte[] tiles = png(16, 3, 16, new int[] {0x404040, colour, 0xa08050});
        byte[] monster = png(24, 8, 24, new int[] {0xc03030 + 0x001010 * (map % 8)});
        for (byte[] image : new byte[][] {tiles, monster}) {
            out.write(image.length / 128);
            out.write(image.length % 128);
            out.write(image, 0, image.length);
        }
        byte[] walkable = new byte[1024];
        for (int row = 0; row < 32; row++) {
            for (int column = 0; column < 32; column++) {
                boolean border = row == 0 || column == 0 || row == 31 || column == 31;
                boolean gapRow = row >= 10 && row <= 21;
                boolean gapColumn = column >= 10 && column <= 21;
                boolean exit = column == 0 && gapRow && neighbour(map, 0) >= 0
                        || row == 0 && gapColumn && neighbour(map, 1) >= 0
                        || column == 31 && gapRow && neighbour(map, 2) >= 0
                        || row == 31 && gapColumn && neighbour(map, 3) >= 0;
                boolean road = gapRow && gapColumn || exit;
                out.write(border && !exit ? 1 : road ? 3 : 2);
                walkable[row * 32 + column] = (byte) (border && !exit ? 1 : 2);
            }
        }
        out.write(walkable, 0, walkable.length);
        int[] npcs = map == TOWN ? new int[] {3, 4, 5, 6, 7, 8, 9, 10, 11, 17} : new int[0];
        out.write(0);
        out.write(npcs.length);
        for (int i = 0; i < npcs.length; i++) {
            out.write(3 + 3 * i);
            out.write(6);
            out.write(npcs[i]);
        }
        return out.toByteArray();
    }

    /** A strip of plain-coloured frames, each size by height, one colour each (the last repeats). */
    private static byte[] png(int size, int frames, int height, int[] colours) {
        BufferedImage image = new BufferedImage(size * frames, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size * frames; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, colours[Math.min(x / size, colours.length - 1)]);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String between(String text, String start, String end) {
        int from = text.indexOf(start);
        if (from < 0) {
            return "";
        }
        from += start.length();
        int to = end == null ? -1 : text.indexOf(end, from);
        return to < 0 ? text.substring(from) : text.substring(from, to);
    }
}
