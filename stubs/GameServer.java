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
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import javax.imageio.ImageIO;

public final class GameServer {
    static final int COLUMNS = 8;
    static final int ROWS = 6;
    static final int TOWN = 0;
    static final int PRISON = 45;
    static final int CLAN_WAR = 47;

    static final String[] NPCS = {"新手接待员", "长老", "王婆", "白小生", "李二娘", "王百万", "白眉师太", "无名", "客服",
        "金系使者", "木系使者", "水系使者", "火系使者", "土系使者", "医仙"};
    static final String[] ITEMS = {"金创药", "止血散", "大还丹", "清心丹", "回气丹", "九转丹", "万灵丹", "铁剑", "青铜剑", "布衣",
        "皮甲", "皮帽"};
    static final int[] PRICES = {10, 30, 80, 10, 30, 80, 150, 100, 300, 80, 200, 60};
    /** The first seven items are potions: what each gives back. */
    static final int[] HP_GAIN = {50, 150, 400, 0, 0, 0, 9999};
    static final int[] MP_GAIN = {0, 0, 0, 30, 100, 300, 9999};
    static final int POTIONS = 7;
    /** The equipment after them: its slot (0 weapon, 1 armour, 2 hat) and what it adds to attack or defence. */
    static final int[] SLOTS = {0, 0, 1, 1, 2};
    static final int[] BONUSES = {5, 12, 3, 8, 2};
    static final String[] SKILLS = {"烈火掌", "寒冰诀", "惊雷剑", "毒龙爪", "回春术"};
    static final String[] STATS = {"力量", "体质", "敏捷", "智力"};
    static final int TASK_KILLS = 5;

    final String clientVersion;
    final Map<String, Player> players = new LinkedHashMap<>();
    final Map<String, Clan> clans = new LinkedHashMap<>();
    int requests;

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
        int points = 5;
        int task = -1;
        int mode;
        /** 力量, 体质, 敏捷, 智力. */
        final int[] stats = {5, 5, 5, 5};
        final Map<Integer, Integer> bag = new TreeMap<>(Map.of(0, 3, 3, 2, 7, 1, 9, 1));
        final Map<Integer, Integer> store = new TreeMap<>();
        final Set<Integer> equipped = new TreeSet<>();
        /** Each skill learnt: its id and level. */
        final List<int[]> skills = new ArrayList<>(List.of(new int[] {0, 1}, new int[] {1, 1}));
        /** The items of the last list shown, in its order, for the list sent back. */
        List<Integer> shown = new ArrayList<>();
        /** The last attack: whom, its effect (skill * 11 + level), its damage, and a number new for each. */
        String target = "-";
        int effect;
        int damage;
        int seq;
        Team team;
        Clan clan;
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
            return 50 + 10 * stats[1];
        }

        int maxMp() {
            return 25 + 5 * stats[3];
        }

        int attack() {
            return 10 + 2 * stats[0] + bonus(true);
        }

        int defense() {
            return stats[1] + bonus(false);
        }

        int power() {
            return 15 + 2 * stats[3];
        }

        int speed() {
            return 2 * stats[2];
        }

        int level() {
            return 1 + kills / 10;
        }

        private int bonus(boolean weapon) {
            int bonus = 0;
            for (int item : equipped) {
                if ((SLOTS[item - POTIONS] == 0) == weapon) {
                    bonus += BONUSES[item - POTIONS];
                }
            }
            return bonus;
        }

        void take(Map<Integer, Integer> from, Map<Integer, Integer> to, int item, int count) {
            from.merge(item, -count, Integer::sum);
            from.remove(item, 0);
            to.merge(item, count, Integer::sum);
            to.remove(item, 0);
            if (!bag.containsKey(item)) {
                equipped.remove(item);
            }
        }
    }

    static final class Team {
        final Player leader;
        final List<Player> members = new ArrayList<>();
        /** Who asked to join, by the id that the leader's answer names. */
        final Map<Integer, Player> asking = new LinkedHashMap<>();

        Team(Player leader) {
            this.leader = leader;
            members.add(leader);
            leader.team = this;
        }
    }

    static final class Clan {
        final String name;
        final Player leader;
        Player deputy;
        final List<Player> members = new ArrayList<>();
        final List<Player> applicants = new ArrayList<>();

        Clan(String name, Player leader) {
            this.name = name;
            this.leader = leader;
            members.add(leader);
            leader.clan = this;
        }

        boolean manager(Player p) {
            return p == leader || p == deputy;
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
                int level = p.level();
                p.kills += kills;
                p.money += 5 * kills;
                if (p.task >= 0) {
                    p.task += kills;
                }
                if (p.level() > level) {
                    p.points += 5 * (p.level() - level);
                    p.notices.add("2,恭喜你升到" + p.level() + "级");
                }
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
            case "dofight":
                Player target = players.get(data[2]);
                if (target != null && target != p && target.line == p.line && target.map == p.map) {
                    int skillNo = Integer.parseInt(data[1]);
                    int skillLevel = 0;
                    for (int[] known : p.skills) {
                        skillLevel = known[0] == skillNo - 1 ? known[1] : skillLevel;
                    }
                    p.target = target.name;
                    p.effect = skillNo * 11 + skillLevel;
                    p.damage = Math.max(1, p.attack() - target.defense() / 2 + p.power() * skillLevel / 2);
                    p.seq++;
                }
                return moveReply(p);
            case "cteam":
                if (p.team == null) {
                    new Team(p);
                }
                return "OK";
            case "dteam":
                leaveTeam(p);
                return "OK";
            case "rteam":
                Player member = players.get(data[1]);
                if (member == null || member.team == null || p.team != null) {
                    return "error";
                }
                member.team.asking.put(++requests, p);
                member.team.leader.messages.add("4," + requests + "," + p.name + "申请加入队伍,");
                return "OK";
            case "ateam":
                Player asker = p.team != null && p.team.leader == p ? p.team.asking.remove(Integer.parseInt(data[1])) : null;
                if (asker != null && asker.team == null && p.team.members.size() < 5) {
                    p.team.members.add(asker);
                    asker.team = p.team;
                    asker.messages.add("5,0,你已加入" + p.name + "的队伍,");
                }
                return "OK";
            case "lteam":
                if (p.team == null || p.team.members.size() < 2) {
                    return "error";
                }
                StringBuilder names = new StringBuilder().append(p.team.members.size() - 1).append(',');
                for (Player other : p.team.members) {
                    names.append(other == p ? "" : other.name + ",");
                }
                return names.toString();
            case "kteam":
                Player out = players.get(data[1]);
                if (p.team != null && p.team.leader == p && out != null && out != p && out.team == p.team) {
                    p.team.members.remove(out);
                    out.team = null;
                    out.messages.add("5,0,你被请出了队伍,");
                }
                return "OK";
            case "speak":
                speak(p, data);
                return "OK";
            case "createClan":
                if (p.clan != null || data[1].isEmpty() || clans.containsKey(data[1])) {
                    return "error";
                }
                clans.put(data[1], new Clan(data[1], p));
                return "OK";
            case "getClan":
                StringBuilder list = new StringBuilder().append(clans.size()).append(',');
                for (Clan clan : clans.values()) {
                    list.append(clan.name).append(',').append(clan.leader.name).append(',');
                }
                return list.toString();
            case "getClanInfo":
                if (p.clan == null) {
                    return "error";
                }
                return p.clan.name + "," + p.clan.leader.name + ",1,0," + p.clan.members.size() + ","
                        + (p.clan.deputy == null ? "无" : p.clan.deputy.name) + ",";
            case "getList":
                return members(p);
            case "getAppList":
                StringBuilder applicants = new StringBuilder();
                int count = 0;
                for (Player applicant : p.clan != null && p.clan.manager(p) ? p.clan.applicants : new ArrayList<Player>()) {
                    applicants.append(applicant.name).append(',').append(applicant.level()).append(',');
                    count++;
                }
                return count + "," + applicants;
            case "applyClan":
            case "applyUser":
            case "app":
            case "delClanUser":
            case "kickClanUser":
            case "exitClan":
            case "delClan":
                return clanAction(p, command, data);
            case "joinClanWarMap":
                if (p.clan != null) {
                    p.map = CLAN_WAR;
                }
                return "OK";
            case "npc":
                int type = Integer.parseInt(data[0]) + 3;
                String[] options = options(type);
                return "ok," + type + "," + options.length + "," + String.join(",", options) + ",";
            case "pnpc":
                return talk(p, Integer.parseInt(data[0]), Integer.parseInt(data[2]));
            case "setdata":
                return list(p, Integer.parseInt(data[0]));
            case "sale":
                sale(p, Integer.parseInt(data[0]), data);
                return "OK";
            case "getskill":
                int index = Integer.parseInt(data[1]);
                if (index < 0 || index >= p.skills.size()) {
                    return "error";
                }
                int[] skill = p.skills.get(index);
                return skill[0] + "," + skill[1] + "," + 10 * (skill[0] + 1) * skill[1];
            case "setvalue":
                int potion = Integer.parseInt(data[1]);
                if (potion < 0 || potion >= POTIONS || !p.bag.containsKey(potion)) {
                    return "error";
                }
                p.take(p.bag, new TreeMap<>(), potion, 1);
                int hp = HP_GAIN[potion] > 0 ? Math.min(p.maxHp(), p.hp + HP_GAIN[potion]) : 0;
                int mp = MP_GAIN[potion] > 0 ? Math.min(p.maxMp(), p.mp + MP_GAIN[potion]) : 0;
                p.hp = hp > 0 ? hp : p.hp;
                p.mp = mp > 0 ? mp : p.mp;
                return hp + "," + mp + ",";
            case "state":
                String[] rows = {"名字：" + p.name, "等级：" + p.level(), "气血：" + p.hp + "/" + p.maxHp(),
                    "内力：" + p.mp + "/" + p.maxMp(), "攻击：" + p.attack(), "防御：" + p.defense(),
                    "速度：" + p.speed(), "金钱：" + p.money, "罪恶：" + p.score, "剩余点数：" + p.points};
                return rows.length + "," + String.join(",", rows) + ",";
            case "gtask":
                return p.task < 0 ? "error" : "消灭" + TASK_KILLS + "只怪物（已消灭" + Math.min(p.task, TASK_KILLS) + "只）";
            case "dotask":
                if (p.task < 0) {
                    return "error0";
                }
                if (p.task < TASK_KILLS) {
                    return "error1";
                }
                p.task = -1;
                p.money += 50;
                return "任务完成，获得50金钱！";
            case "sfight":
                p.mode = Integer.parseInt(data[1]);
                return "OK";
            case "quit":
                p.line = -1;
                return "OK";
            default:
                return "error";
        }
    }

    /** What an NPC offers; the town's NPCs are types 3 to 11 and 17, the envoys 12 to 16 stand on maps 21 to 26. */
    private static String[] options(int type) {
        switch (type) {
            case 3:
                return new String[] {"领取任务", "新手指引"};
            case 4:
                return new String[] {"创建门派", "加入门派", "解散门派", "门派战"};
            case 5:
                return new String[] {"购买装备", "出售物品"};
            case 8:
                return new String[] {"存入物品", "取出物品"};
            case 17:
                return new String[] {"购买药品", "出售物品"};
            default:
                return new String[] {"交谈"};
        }
    }

    private static String dialog(int type, String text) {
        return (type - 1) % 2 + ",0," + NPCS[type - 3] + "," + text;
    }

    private String talk(Player p, int type, int choice) {
        if (type == 3 && choice == 0) {
            if (p.task >= 0) {
                return dialog(type, "你的任务还没有完成。");
            }
            p.task = 0;
            return dialog(type, "请到野外消灭" + TASK_KILLS + "只怪物，然后回来提交任务。");
        } else if (type == 3) {
            return dialog(type, "方向键行走，5键攻击，7键使用技能，*键和#键用药，0键聊天。");
        } else if (type == 4) {
            return clan(p, choice);
        } else if (type == 5 && choice == 0) {
            return shop(p, 50, List.of(7, 8, 9, 10, 11));
        } else if (type == 17 && choice == 0) {
            return shop(p, 50, List.of(0, 1, 2, 3, 4, 5, 6));
        } else if (type == 5 || type == 17) {
            return shop(p, 51, new ArrayList<>(p.bag.keySet()));
        } else if (type == 8) {
            Map<Integer, Integer> from = choice == 0 ? p.bag : p.store;
            p.shown = new ArrayList<>(from.keySet());
            StringBuilder list = new StringBuilder(choice == 0 ? "76," : "77,").append(p.shown.size()).append(',')
                    .append(choice == 0 ? 10 - p.store.size() : 20 - p.bag.size()).append(',');
            for (int item : p.shown) {
                list.append(ITEMS[item]).append(",0,").append(from.get(item)).append(',');
            }
            return list.toString();
        }
        return dialog(type, NPCS[type - 3] + "向你点了点头。");
    }

    /** A list to buy from (50: the price and none bought yet) or to sell to (51: half the price and the count). */
    private String shop(Player p, int code, List<Integer> items) {
        p.shown = items;
        StringBuilder list = new StringBuilder().append(code).append(',').append(items.size()).append(',')
                .append(p.money).append(',');
        for (int item : items) {
            list.append(ITEMS[item]).append(',').append(code == 50 ? PRICES[item] : PRICES[item] / 2).append(',')
                    .append(code == 50 ? 0 : p.bag.get(item)).append(',');
        }
        return list.toString();
    }

    private String list(Player p, int code) {
        StringBuilder items = new StringBuilder();
        int count = 0;
        int value = p.money;
        p.shown = new ArrayList<>();
        if (code == 53) {
            for (int potion = 0; potion < POTIONS; potion++, count++) {
                items.append(ITEMS[potion]).append(',').append(p.bag.getOrDefault(potion, 0)).append(',')
                        .append(potion == 0 || potion == 3 ? 1 : 0).append(',');
            }
        } else if (code == 54) {
            for (int[] skill : p.skills) {
                items.append(SKILLS[skill[0]]).append(',').append(skill[1]).append(',').append(count++).append(',');
            }
        } else if (code == 55 || code == 56) {
            for (int item : p.bag.keySet()) {
                if (code == 55) {
                    items.append(ITEMS[item]).append(',').append(PRICES[item]).append(',').append(p.bag.get(item));
                } else if (item >= POTIONS) {
                    items.append(ITEMS[item]).append(',').append(SLOTS[item - POTIONS]).append(',')
                            .append(item + (p.equipped.contains(item) ? 30 : 0));
                } else {
                    continue;
                }
                items.append(',');
                p.shown.add(item);
                count++;
            }
        } else if (code == 57) {
            for (; count < STATS.length; count++) {
                items.append(STATS[count]).append(',').append(p.stats[count]).append(",0,");
            }
            value = p.points;
        } else {
            return "error";
        }
        return code + "," + count + "," + value + "," + items;
    }

    /** Applies a list sent back: DATA=<code>,<charId>,<count>,<v1>,.. */
    private void sale(Player p, int code, String[] data) {
        int count = Integer.parseInt(data[2]);
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = Integer.parseInt(data[3 + i]);
        }
        if (code == 57) {
            int used = 0;
            for (int i = 0; i < STATS.length; i++) {
                used += values[i] - p.stats[i];
                if (values[i] < p.stats[i]) {
                    return;
                }
            }
            if (used <= p.points) {
                System.arraycopy(values, 0, p.stats, 0, STATS.length);
                p.points -= used;
            }
        } else if (code == 56) {
            p.equipped.clear();
            for (int item : values) {
                if (p.bag.containsKey(item) && item >= POTIONS) {
                    p.equipped.add(item);
                }
            }
        } else if (code == 50) {
            int cost = 0;
            for (int i = 0; i < count; i++) {
                cost += values[i] * PRICES[p.shown.get(i)];
            }
            if (cost <= p.money && count == p.shown.size()) {
                p.money -= cost;
                for (int i = 0; i < count; i++) {
                    p.take(new TreeMap<>(), p.bag, p.shown.get(i), values[i]);
                }
            }
        } else {
            for (int i = 0; i < Math.min(count, p.shown.size()); i++) {
                int item = p.shown.get(i);
                int has = (code == 77 ? p.store : p.bag).getOrDefault(item, 0);
                if (code == 76 && values[i] == 0 && p.store.size() < 10) {
                    p.take(p.bag, p.store, item, has);
                } else if (code == 77 && values[i] == 0 && p.bag.size() < 20) {
                    p.take(p.store, p.bag, item, has);
                } else if ((code == 51 || code == 52 || code == 55) && values[i] >= 0 && values[i] < has) {
                    p.take(p.bag, new TreeMap<>(), item, has - values[i]);
                    p.money += code == 55 ? 0 : (has - values[i]) * (PRICES[item] / 2);
                }
            }
        }
    }

    /** The clan NPC's choices: 100 create, 101 join, 102 own clan, 103 clan war map. */
    private String clan(Player p, int choice) {
        if (choice < 2 && p.clan != null) {
            return dialog(4, "你已经是" + p.clan.name + "的人了。");
        } else if (choice == 2 && (p.clan == null || p.clan.leader != p)) {
            return dialog(4, "只有帮主才能管理本帮。");
        } else if (choice == 3 && p.clan == null) {
            return dialog(4, "你没有门派，不能参加门派战。");
        }
        return (100 + choice) + ",0,0,";
    }

    private String clanAction(Player p, String command, String[] data) {
        Clan clan = command.equals("applyClan") ? clans.get(data[1]) : p.clan;
        Player other = data.length > 1 ? players.get(data[1]) : null;
        if (command.equals("applyClan") && (p.clan != null || clan == null)) {
            return refuse(p.clan != null ? "你已经有门派了。" : "没有这个门派。");
        } else if (clan == null) {
            return refuse("你没有门派。");
        } else if (command.equals("applyClan")) {
            if (!clan.applicants.contains(p)) {
                clan.applicants.add(p);
                clan.leader.messages.add("5,0," + p.name + "申请加入" + clan.name + ",");
            }
        } else if (command.equals("exitClan")) {
            if (p == clan.leader) {
                return refuse("帮主不能脱离帮派，请先解散。");
            }
            leaveClan(p, "");
        } else if (command.equals("applyUser") ? !clan.manager(p) : p != clan.leader) {
            return refuse("只有帮主才能这样做。");
        } else if (command.equals("applyUser")) {
            for (int i = 1; i < data.length; i++) {
                Player applicant = players.get(data[i]);
                if (applicant != null && clan.applicants.remove(applicant) && applicant.clan == null) {
                    clan.members.add(applicant);
                    applicant.clan = clan;
                    applicant.messages.add("5,0,你已加入" + clan.name + ",");
                }
            }
        } else if (command.equals("delClan")) {
            clans.remove(clan.name);
            for (Player member : new ArrayList<>(clan.members)) {
                leaveClan(member, clan.name + "已经解散了");
            }
        } else if (other == null || other.clan != clan || other == clan.leader) {
            return refuse("他不是本帮的帮众。");
        } else if (command.equals("app")) {
            clan.deputy = other;
        } else if (command.equals("delClanUser")) {
            if (clan.deputy != other) {
                return refuse(other.name + "不是副帮主。");
            }
            clan.deputy = null;
        } else {
            leaveClan(other, "你被遣散出了" + clan.name);
        }
        return "OK";
    }

    private static String refuse(String text) {
        return "0,0,门派," + text;
    }

    private static void leaveClan(Player p, String news) {
        p.clan.members.remove(p);
        if (p.clan.deputy == p) {
            p.clan.deputy = null;
        }
        p.clan = null;
        if (!news.isEmpty()) {
            p.messages.add("5,0," + news + ",");
        }
    }

    /** The members, leader first and the deputy next: manage,flag,leader,deputy,count, then name,level, each. */
    private static String members(Player p) {
        if (p.clan == null) {
            return "0,1,0,-1,0,";
        }
        List<Player> order = new ArrayList<>(p.clan.members);
        order.remove(p.clan.deputy);
        order.remove(p.clan.leader);
        if (p.clan.deputy != null) {
            order.add(0, p.clan.deputy);
        }
        order.add(0, p.clan.leader);
        StringBuilder list = new StringBuilder().append(p == p.clan.leader ? 1 : 0).append(",1,0,")
                .append(p.clan.deputy == null ? -1 : 1).append(',').append(order.size()).append(',');
        for (Player member : order) {
            list.append(member.name).append(',').append(member.level()).append(',');
        }
        return list.toString();
    }

    private static void leaveTeam(Player p) {
        Team team = p.team;
        if (team == null) {
            return;
        }
        for (Player member : new ArrayList<>(team.members)) {
            if (member == p || p == team.leader) {
                team.members.remove(member);
                member.team = null;
            }
            if (member != p && (p == team.leader || member == team.leader)) {
                member.messages.add(p == team.leader ? "5,0,队伍已经解散," : "5,0," + p.name + "退出了队伍,");
            }
        }
    }

    /** DATA=<charId>,<1 all|2 team|3 clan>,<text> or <charId>,4,<to>,<text>: a notice to each who hears it. */
    private void speak(Player p, String[] data) {
        int channel = Integer.parseInt(data[1]);
        String text = String.join(",", java.util.Arrays.copyOfRange(data, channel == 4 ? 3 : 2, data.length));
        List<Player> hearers = new ArrayList<>();
        if (channel == 1) {
            for (Player other : players.values()) {
                if (other.line == p.line) {
                    hearers.add(other);
                }
            }
        } else if (channel == 2 && p.team != null) {
            hearers.addAll(p.team.members);
        } else if (channel == 3 && p.clan != null) {
            hearers.addAll(p.clan.members);
        } else if (channel == 4 && players.containsKey(data[2]) && players.get(data[2]).line >= 0) {
            hearers.add(players.get(data[2]));
            hearers.add(p);
        }
        if (hearers.isEmpty()) {
            p.notices.add("1," + (channel == 2 ? "你没有队伍" : channel == 3 ? "你没有门派" : data[2] + "不在线"));
        }
        String[] names = {"全体", "队伍", "战盟", "私聊"};
        int[] colours = {0, 2, 4, 5};
        for (Player hearer : hearers) {
            hearer.notices.add(colours[channel - 1] + "," + p.name + "(" + names[channel - 1] + ")：" + text);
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
                int friend = p.team != null && other.team == p.team ? 1 : 0;
                reply.append(other.name).append(',').append(other.sprite).append(',').append(other.x).append(',')
                        .append(other.y).append(',').append(other.dir).append(',').append(Math.max(other.hp, 0))
                        .append(',').append(other.maxHp()).append(",0,").append(other.target).append(',')
                        .append(other.effect).append(',').append(other.damage).append(',').append(other.seq)
                        .append(',').append(friend).append(',').append(other.score).append(',').append(friend)
                        .append(',');
            }
        }
        reply.append("---,").append(p.maxHp()).append(',').append(p.maxMp()).append(',').append(p.attack())
                .append(',').append(p.defense()).append(',').append(p.power()).append(',').append(p.score)
                .append(',').append(p.speed()).append(',').append(p.map).append(",-,-,-,-,")
                .append(p.team == null ? 0 : 1).append(',');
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
