/*
 * Plays the skill, potion, shop, points and item lists, and checks both the client's player fields
 * and the server's Player record after each step. Each test starts its own StandIn and a paid hero
 * in town through Emu.play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The skill key, the potion keys, the shop and the item lists. */
public class ItemsTest {

    @Test
    public void theSkillKeyWantsASkillAndEnoughMpThenHitsForMp() throws Exception {
        StandIn standIn = Emu.standIn();
        GameScreen game = Emu.play(standIn, "hero");
        Emu.walkToMapOne();
        // '7' is the skill key; with no skill set, the game only answers with a popup.
        Emu.key('7');
        assertEquals("请在菜单中设置技能快捷键！", Emu.popup());

        Emu.itemList("设置技能");
        Emu.actAndSend();
        // Sending the first row of the skill list sets skillId 0, and the list closes back to the
        // map.
        Emu.await("the skill is set", () -> game.player.skillId == 0 && game.gameState == 8);
        assertEquals(10, game.player.skillMp);
        // mp 5 is below the skill's cost of 10, so the key is refused.
        game.player.mp = 5;
        Emu.key('7');
        assertEquals("没有足够的内力值，无法使用技能！", Emu.popup());

        int monster = Emu.approachMonster();
        game.player.mp = game.player.maxMp;
        Emu.key('7');
        // One use takes at least 8 mp off a full bar.
        assertTrue(game.player.mp <= game.player.maxMp - 8);
        // Refills mp and presses the skill key again until the monster's hp in column 7 drops
        // below full, or the server counts a kill, which also ends the loop if the hits killed it
        // outright.
        Emu.await("a skill hits", () -> {
            game.player.mp = game.player.maxMp;
            Emu.key('7');
            return game.unitManager.monsters[monster][7] < game.player.monsterMaxHp || standIn.game.players.get("hero").kills > 0;
        });
    }

    @Test
    public void potionsArePickedUsedUpAndDigested() throws Exception {
        StandIn standIn = Emu.standIn();
        GameScreen game = Emu.play(standIn, "hero");
        Emu.itemList("设置药品");
        // -2 moves to the second potion row before sending.
        Emu.key(-2);
        Emu.actAndSend();
        Emu.awaitState(8);
        assertEquals(1, game.player.starPotion);
        assertEquals(3, game.player.poundPotion);
        Emu.key('*');
        // Once the chosen potion is used up, the '*' key only reports it.
        Emu.await("the potion is used up", () -> "所选药品已经用光！".equals(Emu.popup()));

        Emu.itemList("设置药品");
        // Sending without moving the selection sets the first row, which brings starPotion to 0.
        Emu.actAndSend();
        Emu.awaitState(8);
        assertEquals(0, game.player.starPotion);
        game.player.hp = 10;
        // Holding the GameServer's monitor keeps any server code that synchronizes on it waiting
        // while both presses go in; the second press then meets the first potion still undigested.
        synchronized (standIn.game) {
            Emu.key('*');
            Emu.key('*');
            assertEquals("药品未消化！！！！", Emu.popup());
        }
        Emu.await("hp comes back", () -> "HP或MP得到恢复！！！".equals(Emu.popup()));
        assertTrue(game.player.hp >= 60);
        assertEquals(2, (int) standIn.game.players.get("hero").bag.get(0));
    }

    @Test
    public void aPurchaseShowsInThePotionListAndPointsAreSpentWithTheNumberPad() throws Exception {
        StandIn standIn = Emu.standIn();
        GameScreen game = Emu.play(standIn, "hero");
        GameServer.Player hero = standIn.game.players.get("hero");
        // NPC 17 is the shop; -6 opens its goods list in state 21.
        Emu.talkTo(17);
        Emu.key(-6);
        Emu.awaitState(21);
        // -2 then -6 pick the second item, after which the menu shows 70 money; -4 then -6 send
        // the purchase, which puts item 1 into the server's bag.
        Emu.key(-2);
        Emu.key(-6);
        assertEquals(70, game.goodsMenu.money);
        Emu.key(-4);
        Emu.key(-6);
        Emu.await("the purchase", () -> hero.bag.containsKey(1));
        assertEquals(70, hero.money);
        Emu.itemList("设置药品");
        // The bought item shows in the potion list as row 1 with a count of 1; -7 leaves the list.
        assertEquals("止血散", game.goodsMenu.itemNames[1]);
        assertEquals(1, game.goodsMenu.itemData[1][0]);
        Emu.key(-7);

        // The points screen reuses goodsMenu.money for unspent points, 5 here.
        Emu.menu("点数分配");
        Emu.awaitState(21);
        assertEquals(5, game.goodsMenu.money);
        // -6 opens the number pad (state 22), '3' enters 3, and -6 returns to the list with 5 - 3
        // = 2 left; -4 and -6 then send it.
        Emu.key(-6);
        Emu.awaitState(22);
        Emu.key('3');
        Emu.key(-6);
        Emu.awaitState(21);
        assertEquals(2, game.goodsMenu.money);
        Emu.key(-4);
        Emu.key(-6);
        Emu.await("the points are spent", () -> hero.points == 2);
        assertEquals(8, hero.stats[0]);
        Emu.await("the hero's attack", () -> game.player.attack == 26);
    }

    @Test
    public void theOtherListsSellDiscardEquipStoreAndWithdraw() throws Exception {
        StandIn standIn = Emu.standIn();
        GameScreen game = Emu.play(standIn, "hero");
        GameServer.Player hero = standIn.game.players.get("hero");
        // Equipping the first row wears item 7 on the server and raises the client's attack to 25.
        Emu.itemList("装备物品");
        Emu.key(-6);
        Emu.actAndSend();
        Emu.await("the sword is worn", () -> game.player.attack == 25);
        assertTrue(hero.equipped.contains(7));

        // Discarding and then selling each take one from bag slot 0, bringing it to 2 and then 1;
        // the sale raises money to 105.
        Emu.itemList("丢弃物品");
        Emu.actAndSend();
        Emu.await("a potion is thrown away", () -> hero.bag.get(0) == 2);

        // NPC 5's second choice (-2, -6) opens the sell list; NPC 8's first choice stores a potion
        // and its second choice withdraws it.
        Emu.talkTo(5);
        Emu.key(-2);
        Emu.key(-6);
        Emu.awaitState(21);
        Emu.actAndSend();
        Emu.await("a potion is sold", () -> hero.bag.get(0) == 1);
        assertEquals(105, hero.money);

        Emu.talkTo(8);
        Emu.key(-6);
        Emu.awaitState(21);
        Emu.actAndSend();
        Emu.await("the potion is stored", () -> hero.store.containsKey(0) && !hero.bag.containsKey(0));
        Emu.talkTo(8);
        Emu.key(-2);
        Emu.key(-6);
        Emu.awaitState(21);
        Emu.actAndSend();
        Emu.await("the potion is back", () -> hero.bag.containsKey(0) && hero.store.isEmpty());
    }
}
