/*
 * Drives the title's login form against StandIn. Whether login, register and create-character are
 * accepted depends on portal.markPaid, and swapping in a GameServer built with "1.7" makes the
 * client's version outdated.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** 登录, 注册 and 创键角色, behind the subscription check. */
public class LoginTest {

    @Test
    public void unpaidLoginExpiresAndAPaidOneListsTheLinesAndSavesTheAccount() throws Exception {
        StandIn standIn = Emu.standIn();
        // The account is registered on the server directly with 0 as the last data field, so only
        // the portal's paid check stands in the way.
        Emu.request("reg", "hero", "1.6,id-hero,0");
        GameScreen game = Emu.toTitle();
        Emu.loginForm("id-hero", "hero", "pw");
        Emu.command("登录");
        // An unpaid login ends in state 30001; -6 returns to the form, which keeps its fields for
        // the next try.
        Emu.awaitState(30001);
        Emu.key(-6);
        Emu.await("the login form", () -> Emu.current() == game.loginForm);

        standIn.portal.markPaid("id-hero");
        Emu.command("登录");
        Emu.await("the line list", () -> Emu.current() == game.lineStatusForm);
        assertEquals("1线：在线0人", ((ChoiceGroup) game.lineStatusForm.get(0)).getString(0));
        // The paid login stores uid, nickname, password and a 0 as a single comma-separated record
        // 1 in the gjinfo record store.
        RecordStore accounts = RecordStore.openRecordStore("gjinfo", false);
        assertEquals("id-hero,hero,pw,0,", new String(accounts.getRecord(1), "UTF-8"));
    }

    @Test
    public void anUnknownAccountIsInvalidAndAnOldClientIsToldToUpdate() throws Exception {
        StandIn standIn = Emu.standIn();
        standIn.portal.markPaid("id-x");
        GameScreen game = Emu.toTitle();
        Emu.loginForm("id-x", "nobody", "pw");
        Emu.command("登录");
        // An account the server does not know ends in state 2.
        Emu.awaitState(2);
        Emu.key(-6);
        Emu.await("the login form", () -> Emu.current() == game.loginForm);

        standIn.game = new GameServer("1.7");
        // Against the "1.7" server, registering ends in state 3, and -6 there ends the MIDlet.
        Emu.command("注册");
        Emu.awaitState(3);
        Emu.key(-6);
        Emu.await("the MIDlet has ended", () -> !Emu.running());
    }

    @Test
    public void registeringIsRefusedUnpaidAndCreatingACharacterSendsTheChosenSex() throws Exception {
        StandIn standIn = Emu.standIn();
        GameScreen game = Emu.toTitle();
        Emu.loginForm("id-her", "her", "pw");
        Emu.command("注册");
        Emu.awaitState(30001);
        Emu.key(-6);
        Emu.await("the login form", () -> Emu.current() == game.loginForm);

        standIn.portal.markPaid("id-her");
        ((ChoiceGroup) ((Form) Emu.current()).get(3)).setSelectedIndex(1, true);
        Emu.command("创键角色");
        Emu.await("the line list", () -> Emu.current() == game.lineStatusForm);
        assertEquals(1, standIn.game.players.get("her").sprite);
    }
}
