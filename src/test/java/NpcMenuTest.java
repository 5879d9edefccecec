/*
 * Walks to town NPCs with Emu.talkTo and opens system menu rows with Emu.menu, checking which
 * screen or dialog each choice brings up and what the server keeps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** The NPCs' dialogs and the system menu. */
public class NpcMenuTest {

    @Test
    public void anNpcsChoicesLeadToAMessageAShopOrAClanScreen() throws Exception {
        StandIn standIn = Emu.standIn();
        GameScreen game = Emu.play(standIn, "hero");
        // NPC 6's dialog has goodsMenu.subMode 6, and its first choice shows a message dialog in
        // state 10.
        Emu.talkTo(6);
        assertEquals(6, game.goodsMenu.subMode);
        Emu.key(-6);
        Emu.awaitState(10);
        assertEquals("白小生向你点了点头。", Emu.dialog());
        Emu.key(-6);
        Emu.awaitState(8);

        // NPC 17's first choice opens a goods list in mode 1, which -7 leaves.
        Emu.talkTo(17);
        Emu.key(-6);
        Emu.awaitState(21);
        assertEquals(1, game.goodsMenu.mode);
        Emu.key(-7);
        Emu.awaitState(8);

        // NPC 4's first choice opens the clan creation form, which 取消 closes.
        Emu.talkTo(4);
        Emu.key(-6);
        Emu.await("the clan form", () -> Emu.current() instanceof ClanCreateForm);
        Emu.command("取消");
        Emu.awaitState(8);
    }

    @Test
    public void theMenuShowsTheStateTheTaskAndTheBattleMode() throws Exception {
        StandIn standIn = Emu.standIn();
        GameScreen game = Emu.play(standIn, "hero");
        Emu.menu("自身状态");
        // Choosing the name row of the status list closes it back to the map.
        Emu.choose("名字：hero");
        Emu.awaitState(8);

        Emu.menu("当前任务");
        Emu.awaitState(10);
        assertEquals("您没有接到任务！", Emu.dialog());
        Emu.key(-6);
        // NPC 3's first choice gives a task. After its dialog, 当前任务 shows the task in state 40000,
        // and -6 then brings a dialog refusing to hand it in.
        Emu.talkTo(3);
        Emu.key(-6);
        Emu.awaitState(10);
        Emu.key(-6);
        Emu.menu("当前任务");
        Emu.awaitState(40000);
        assertEquals("消灭5只怪物（已消灭0只）", Emu.dialog());
        Emu.key(-6);
        Emu.awaitState(10);
        assertEquals("您的任务还没有做完，不能提交！", Emu.dialog());
        Emu.key(-6);

        Emu.menu("战斗模式");
        Emu.await("the battle mode form", () -> Emu.current() == game.battleModeForm);
        ((ChoiceGroup) game.battleModeForm.get(0)).setSelectedIndex(2, true);
        Emu.command("设置");
        Emu.await("the mode is kept", () -> standIn.game.players.get("hero").mode == 2 && game.gameState == 8);
        Emu.menu("战斗模式");
        Emu.await("the battle mode form", () -> Emu.current() == game.battleModeForm);
        assertEquals(2, ((ChoiceGroup) ((Form) game.battleModeForm).get(0)).getSelectedIndex());
        Emu.command("返回");
    }

    @Test
    public void returningToTownIsRefusedToTheEvilAndQuitEnds() throws Exception {
        StandIn standIn = Emu.standIn();
        GameScreen game = Emu.play(standIn, "hero");
        Emu.walkToMapOne();
        Emu.menu("申请回城");
        Emu.await("back in town", () -> game.currentMap == 0 && game.gameState == 8);

        standIn.game.players.get("hero").score = 2000;
        Emu.await("the score", () -> game.player.pkValue == 2000);
        Emu.menu("申请回城");
        Emu.awaitState(8);
        assertEquals("你做的坏事太多，我不能帮你回城！", Emu.popup());

        // 安全退出 ends the MIDlet and takes the player off its line on the server.
        Emu.menu("安全退出");
        Emu.await("the MIDlet has ended", () -> !Emu.running());
        assertTrue(standIn.game.players.get("hero").line < 0);
    }
}
