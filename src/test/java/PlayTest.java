/*
 * Covers entering the town from the line list, walking into walls and across map edges, and what
 * the map's reports bring. It also checks how the client reacts when the server forgets the
 * player, cuts a map short or stops answering.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Entering the game, walking and the map's reports, dropping out. */
public class PlayTest {

    @Test
    public void aLineEntersTheTownAndExitGoesBackToTheTitle() throws Exception {
        StandIn standIn = Emu.standIn();
        GameScreen game = Emu.lines(standIn, "hero");
        // 退出 on the line list returns to the title; the login form still holds its earlier fields,
        // so 登录 works at once.
        Emu.command("退出");
        Emu.awaitState(20001);

        Emu.key(-5);
        Emu.await("the login form", () -> Emu.current() == game.loginForm);
        Emu.command("登录");
        Emu.await("the line list", () -> Emu.current() == game.lineStatusForm);
        Emu.command("进入游戏");
        // In the loading state 10003 the location and player stats are already set; the map is
        // complete once state 8 comes with loadingProgress at loadingMax.
        Emu.awaitState(10003);
        assertEquals("龙城", game.location);
        assertEquals(25, game.player.skillPower);
        assertEquals(5, game.player.defense);
        Emu.awaitState(8);
        assertEquals(game.loadingMax, game.loadingProgress);
        assertEquals(0, game.currentMap);
        assertEquals(10, game.npcLayer.count);
        assertEquals(0, standIn.game.players.get("hero").line);
    }

    @Test
    public void walkingHitsWallsCrossesEdgesAndReportsBringPlayersStatsAndNews() throws Exception {
        StandIn standIn = Emu.standIn();
        GameScreen game = Emu.play(standIn, "hero");
        // 2.5 s of holding left reaches the town's left wall; another 0.5 s must not change x.
        Emu.hold(-3, 2500);
        int x = Emu.position()[0];
        Emu.hold(-3, 500);
        assertEquals(x, Emu.position()[0]);
        assertTrue(x < 32);
        assertEquals(0, game.currentMap);

        Emu.walkToMapOne();
        assertEquals("野外1", game.location);
        assertEquals(1, standIn.game.players.get("hero").map);

        Emu.peer("peer", 1, 100, 180);
        Emu.await("the other player", () -> game.unitManager.findHero("peer") != -1);
        GameServer.Player hero = standIn.game.players.get("hero");
        // A score, a message and a notice queued on the server's Player arrive with a later
        // report: the message as a dialog in state 10, the score as pkValue, and the notice as
        // news in the chat history and the popup.
        hero.score = 1500;
        hero.messages.add("2,4,欢迎来到野外,");
        hero.notices.add("0,今日有雨");
        Emu.await("the dialog", () -> game.gameState == 10);
        assertEquals(1500, game.player.pkValue);
        Emu.await("the news", () -> "今日有雨".equals(game.chatForm.history[0]));
        assertEquals("今日有雨", Emu.popup());
    }

    @Test
    public void aMapCutShortIsAFailedDownload() throws Exception {
        StandIn standIn = Emu.standIn();
        Emu.lines(standIn, "hero");
        // With mapCut 100, StandIn cuts the map download short, and the client ends the MIDlet.
        standIn.mapCut = 100;
        Emu.command("进入游戏");
        Emu.await("the MIDlet has ended", () -> !Emu.running());
    }

    @Test
    public void theServerForgettingThePlayerDropsItAndAFailedRequestGoesBackToTheMap() throws Exception {
        StandIn standIn = Emu.standIn();
        GameScreen game = Emu.play(standIn, "hero");
        // A fresh GameServer no longer knows the player, which the client shows as state 10002; -6
        // returns to login, and 注册 creates the player again.
        standIn.game = new GameServer();
        Emu.awaitState(10002);
        Emu.key(-6);
        Emu.await("the login form", () -> Emu.current() == game.loginForm);
        Emu.command("注册");
        Emu.await("the line list", () -> Emu.current() == game.lineStatusForm);
        Emu.command("进入游戏");
        Emu.awaitState(8);

        // With no game server the 自身状态 request fails, and the client goes back to the map still
        // logged in, with its hero table kept.
        standIn.game = null;
        Emu.menu("自身状态");
        Emu.await("back on the map", () -> game.gameState == 8 && Emu.current() == game);
        assertNotEquals(-1, game.unitManager.heroCount);
        assertTrue(game.login);
    }
}
