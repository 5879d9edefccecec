/*
 * Plays a second player, peer, entirely through Emu.request while the hero is driven through the
 * emulator, so each step can check both the server's Player records and the client's screens. peer
 * joins by Emu.peer, which waits for the client's entry popup. Its move requests return a reply
 * that tests search for events the hero caused. Server collections that server code also touches
 * are read under the GameServer's monitor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** Players fighting, teams, chat and clans; the second player is played by requests. */
public class PlayersTest {

    @Test
    public void playersHitEachOtherAndADeathNamesTheKiller() throws Exception {
        StandIn standIn = Emu.standIn();
        GameScreen game = Emu.play(standIn, "hero");
        Emu.walkToMapOne();
        int[] at = Emu.position();
        // The peer stands 20 px right of the hero on the same map, close enough to become the key
        // target.
        Emu.peer("peer", 1, at[0] + 20, at[1]);
        GameServer.Player hero = standIn.game.players.get("hero");
        GameServer.Player peer = standIn.game.players.get("peer");
        Emu.target("peer");
        Emu.key('5');
        // One '5' press makes the server record an attack on peer as the hero's first action, seq
        // 1, and the peer's next move reply carries it.
        Emu.await("the attack", () -> "peer".equals(hero.target) && hero.seq == 1);
        assertTrue(Emu.request("move", "peer", "0," + at[0] + "," + at[1] + ",0,100,50").contains(",peer,0,18,1,"));

        int hp = game.player.hp;
        // Each dofight from peer at the hero lands a hit; the first must take more than 10 hp.
        Emu.request("dofight", "peer", "0,0,hero");
        Emu.await("the hit", () -> game.player.hp < hp - 10);
        // With hp 5 the second hit kills: the server credits peer's score with 1000, and the hero
        // respawns in town.
        game.player.hp = 5;
        Emu.request("dofight", "peer", "0,0,hero");
        Emu.await("the death names the killer", () -> peer.score == 1000);
        Emu.await("the respawn in town", () -> game.currentMap == 0 && game.gameState == 8);
    }

    @Test
    public void theLeaderAcceptsAJoinListsTheTeamAgainAndAgainKicksAndLeaves() throws Exception {
        StandIn standIn = Emu.standIn();
        GameScreen game = Emu.play(standIn, "hero");
        Emu.peer("peer", 0, 100, 100);
        GameServer.Player hero = standIn.game.players.get("hero");
        GameServer.Player peer = standIn.game.players.get("peer");
        Emu.menu("创建队伍");
        Emu.await("the team", () -> hero.team != null && "创建队伍成功！".equals(Emu.popup()));
        // The server accepts peer's join request at once; it reaches the hero as a dialog in state
        // 80000, and -6 accepts it.
        assertEquals("OK", Emu.request("rteam", "peer", "0,hero"));
        Emu.awaitState(80000);
        assertEquals("peer申请加入队伍", Emu.dialog());
        Emu.key(-6);
        Emu.await("the join", () -> peer.team == hero.team);

        // The member list is opened three times, and each time must list peer once; the first two
        // are cancelled, and the third stays open for 踢出.
        for (int i = 0; i < 3; i++) {
            Emu.menu("队伍成员");
            Emu.await("the team list", () -> Emu.current() == game.teamMemberList);
            assertEquals(1, game.teamMemberList.size());
            assertEquals("peer", game.teamMemberList.getString(0));
            if (i < 2) {
                Emu.command("取消");
            }
        }
        Emu.command("踢出");
        Emu.await("the kick", () -> peer.team == null);
        Emu.menu("退出队伍");
        Emu.await("the team is left", () -> hero.team == null && "你已经退出队伍！".equals(Emu.popup()));
    }

    @Test
    public void keyThreeAsksToJoinThePlayersTeam() throws Exception {
        StandIn standIn = Emu.standIn();
        GameScreen game = Emu.play(standIn, "hero");
        int[] at = Emu.position();
        Emu.peer("peer", 0, at[0] + 20, at[1]);
        // peer leads a team, so '3' with peer as the target sends the hero's join request, which
        // shows in peer's next move reply; ateam with 1 then accepts it.
        Emu.request("cteam", "peer", "0");
        Emu.target("peer");
        Emu.key('3');
        Emu.await("the request", () -> "申请加入队伍成功，组长同意后你就可以入队了！".equals(Emu.popup()));
        assertTrue(Emu.request("move", "peer", "0," + at[0] + "," + at[1] + ",0,100,50").contains(",4,1,hero申请加入队伍,"));
        Emu.request("ateam", "peer", "0,1");
        Emu.await("the team", () -> game.player.teamFlag == 1 && "你已加入peer的队伍".equals(Emu.popup()));
        assertSame(standIn.game.players.get("peer").team, standIn.game.players.get("hero").team);
    }

    @Test
    public void chatWithABarDashOrNothingIsNotSentAndTheRestArrives() throws Exception {
        StandIn standIn = Emu.standIn();
        GameScreen game = Emu.play(standIn, "hero");
        Emu.peer("peer", 0, 100, 100);
        GameServer.Player peer = standIn.game.players.get("peer");
        // Server code also touches notices, so it is cleared here, and later copied, under the
        // GameServer's monitor.
        synchronized (standIn.game) {
            peer.notices.clear();
        }
        // Empty text and text containing | or - are not sent, so only 你好 reaches peer, as the
        // hero's line to all; the form's second text field is left empty each time.
        for (String text : new String[] {"", "a|b", "a-b", "你好"}) {
            Emu.key('0');
            Emu.await("the chat form", () -> Emu.current() == game.chatForm);
            Emu.type(text, "");
            Emu.command("发送");
            Emu.awaitState(8);
        }
        Emu.await("the chat line", () -> "hero(全体)：你好".equals(game.chatForm.history[0]));
        synchronized (standIn.game) {
            assertEquals(java.util.List.of("0,hero(全体)：你好"), new ArrayList<>(peer.notices));
        }
        // A private message from peer, addressed to hero, shows both in the chat history and in
        // the popup.
        Emu.request("speak", "peer", "0,4,hero,悄悄话");
        Emu.await("the whisper", () -> "peer(私聊)：悄悄话".equals(game.chatForm.history[0]));
        assertEquals("peer(私聊)：悄悄话", Emu.popup());
    }

    @Test
    public void aClanNameIsRefusedThenTheClanIsCreatedJoinedGetsADeputyAndExpelsAMember() throws Exception {
        StandIn standIn = Emu.standIn();
        GameScreen game = Emu.play(standIn, "hero");
        Emu.peer("peer", 0, 100, 100);
        GameServer.Player hero = standIn.game.players.get("hero");
        GameServer.Player peer = standIn.game.players.get("peer");
        Emu.talkTo(4);
        Emu.key(-6);
        Emu.await("the clan form", () -> Emu.current() instanceof ClanCreateForm);
        // Names with a space, |, a comma, ^ or - are refused and leave the form showing, which is
        // checked 300 ms later.
        for (String refused : new String[] {"青 龙", "青|龙", "青,龙", "青^龙", "青-龙"}) {
            Emu.type(refused);
            Emu.command("创建");
        }
        Emu.sleep(300);
        assertTrue(Emu.current() instanceof ClanCreateForm);
        Emu.type("青龙");
        Emu.command("创建");
        Emu.awaitState(10);
        assertEquals("门派建立成功", Emu.dialog());
        Emu.key(-6);

        // The server answers peer's application with OK; the hero approves it from the list under
        // 加入成员, where it is row 0.
        assertEquals("OK", Emu.request("applyClan", "peer", "0,青龙"));
        Emu.menu("帮派管理");
        Emu.choose("加入成员");
        Emu.await("the applications", () -> Emu.current() instanceof ClanApplyList);
        ((List) Emu.current()).setSelectedIndex(0, true);
        Emu.command("批准");
        Emu.await("the member", () -> peer.clan == hero.clan);

        Emu.menu("帮派管理");
        Emu.choose("成员管理");
        Emu.await("the members", () -> Emu.current() instanceof ClanMemberList);
        // Row 1 of the member list is peer, at level 1.
        assertEquals("peer·1级", ((List) Emu.current()).getString(1));
        ((List) Emu.current()).setSelectedIndex(1, true);
        Emu.command("委任副帮主");
        Emu.await("the deputy", () -> hero.clan.deputy == peer);
        Emu.sleep(500);
        if (Emu.current() instanceof ClanMemberList) {
            Emu.command("返回"); // the alert's timeout races the list's own return to the map
        }
        Emu.menu("帮派管理");
        Emu.choose("成员管理");
        Emu.await("the members", () -> Emu.current() instanceof ClanMemberList);
        ((List) Emu.current()).setSelectedIndex(1, true);
        // Expelling the deputy also clears the deputy post on the server.
        Emu.command("遣散此人");
        Emu.await("the expulsion", () -> peer.clan == null && hero.clan.deputy == null);
    }

    @Test
    public void aClanIsAppliedToFromTheListAndLeftAndAnOwnOneGoesToWarAndIsDisbanded() throws Exception {
        StandIn standIn = Emu.standIn();
        GameScreen game = Emu.play(standIn, "hero");
        Emu.peer("peer", 0, 100, 100);
        GameServer.Player hero = standIn.game.players.get("hero");
        Emu.talkTo(4);
        // NPC 4's second choice opens the recruitment list; with no clans on it, 加入 just returns
        // to the map.
        Emu.key(-2);
        Emu.key(-6);
        Emu.await("no clans", () -> Emu.current() instanceof ClanRecruitList);
        Emu.command("加入");
        Emu.await("back on the map", () -> Emu.current() == game && game.gameState == 8);
        Emu.request("createClan", "peer", "0,白虎");
        Emu.talkTo(4);
        Emu.key(-2);
        Emu.key(-6);
        // Once peer's clan exists, the list shows it with its leader, and 加入 files the hero as an
        // applicant, whom peer's applyUser then accepts.
        Emu.await("the clans", () -> Emu.current() instanceof ClanRecruitList);
        assertEquals("白虎→peer", ((List) Emu.current()).getString(0));
        Emu.command("加入");
        Emu.await("the application", () -> standIn.game.clans.get("白虎").applicants.contains(hero));
        Emu.request("applyUser", "peer", "0,hero");
        Emu.await("the member", () -> hero.clan != null);
        Emu.menu("帮派管理");
        Emu.choose("脱离帮派");
        Emu.await("the clan is left", () -> hero.clan == null);

        // After leaving, the hero founds its own clan. NPC 4's fourth choice then takes it to the
        // clan war map 47, and its third opens the clan's information, where 解散 disbands the clan
        // on the server.
        Emu.talkTo(4);
        Emu.key(-6);
        Emu.await("the clan form", () -> Emu.current() instanceof ClanCreateForm);
        Emu.type("朱雀");
        Emu.command("创建");
        Emu.awaitState(10);
        Emu.key(-6);
        Emu.talkTo(4);
        Emu.key(-2);
        Emu.key(-2);
        Emu.key(-2);
        Emu.key(-6);
        Emu.await("the clan war map", () -> game.currentMap == 47 && game.gameState == 8);
        assertEquals("门派战场", game.location);
        Emu.menu("申请回城");
        Emu.await("back in town", () -> game.currentMap == 0 && game.gameState == 8);
        Emu.talkTo(4);
        Emu.key(-2);
        Emu.key(-2);
        Emu.key(-6);
        Emu.await("the clan's information", () -> Emu.current() instanceof ClanInfoForm);
        Emu.command("解散");
        Emu.await("the clan is disbanded", () -> hero.clan == null && !standIn.game.clans.containsKey("朱雀"));
    }
}
