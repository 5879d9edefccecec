/*
 * Builds a selectable clan list from a comma-separated server reply and, when the join command is
 * used, sends an application for the chosen clan. The constructor reads a count, then that many
 * two-field records. The first field of each record is both shown and kept in clanIds, so list
 * index i maps straight to clanIds[i] in commandAction. Leaving and joining both end by setting
 * the owner's gameState to 8 and calling restoreCanvas.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

// Screen that displays clans available for the player to join.
// Each entry shows two fields joined by an arrow; selecting a clan submits an application and shows a confirmation alert.
public final class ClanRecruitList extends List implements CommandListener {
    private GameScreen owner;
    private Command joinCommand = new Command("\u52a0\u5165", Command.OK, 1);
    private Command backCommand = new Command("\u8fd4\u56de", Command.BACK, 2);
    private String[] clanIds;

    // Constructor. Parses the given string to populate the clan list.
    public ClanRecruitList(String response, GameScreen owner) {
        super("\u5e2e\u6d3e\u5217\u8868", List.IMPLICIT);
        this.owner = owner;

        String[] fields;
        // The reply starts with the record count. For "2,A,x,B,y," this gives count 2 and leaves
        // "A,x,B,y,"; the loop then shows "A→x" and "B→y" and stores ids A and B.
        String remaining = (fields = splitFields(response, 1))[0];
        short count = (short) Integer.parseInt(fields[1]);
        clanIds = new String[count];

        short i = 0;
        for (short index = 0; i < count; i++, index++) {
            remaining = (fields = splitFields(remaining, 2))[0];
            append(new StringBuffer().append(fields[1]).append("\u2192").append(fields[2]).toString(), null);
            clanIds[index] = fields[1];
        }
        addCommand(joinCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        // A selection in an implicit list delivers List.SELECT_COMMAND, which matches neither
        // branch, so only the join and back commands act.
        if (cmd == backCommand || size() == 0) {
            owner.gameState = 8;
            owner.restoreCanvas();
            return;
        }
        if (cmd == joinCommand) {
            short idx = (short) ((List) displayable).getSelectedIndex();
            String userInfo = new StringBuffer().append("UNAME=").append(owner.userName).append("&UPASS=").append(owner.password).toString();
            String request = new StringBuffer().append(userInfo).append("&DATA=").append(owner.charId).append(",").append(clanIds[idx]).toString();
            // The request carries the owner's name, password and character id together with the
            // clan id. The alert is then shown with this list as the screen to return to after its
            // 2000 ms timeout.
            new GameCommandThread(owner, owner.unitManager, "applyClan", request, 0);

            Alert alert = new Alert("\u53cb\u60c5\u63d0\u793a", new StringBuffer().append("\u4f60\u9009\u62e9\u4e86\u52a0\u5165 ").append(clanIds[idx]).append(" \u5e2e\u6d3e").toString(), null, null);
            alert.setTimeout(2000);
            owner.display.setCurrent(alert, this);
            owner.gameState = 8;
            owner.restoreCanvas();
            return;
        }
    }

    // Splits the first fieldCount comma-separated fields off s.
    // The returned array has fieldCount+1 entries; index 0 holds the remainder.
    public final String[] splitFields(String s, int fieldCount) {
        String remaining = s;
        String[] result = new String[fieldCount + 1];

        for (int i = 0; i < fieldCount; i++) {
            // Each pass needs a comma in the remainder; without one, indexOf returns -1 and
            // substring throws StringIndexOutOfBoundsException before the guard below is reached.
            result[i + 1] = remaining.substring(0, remaining.indexOf(","));
            if (remaining.indexOf(",") >= 0) {
                remaining = remaining.substring(remaining.indexOf(",") + 1, remaining.length());
            }
        }
        result[0] = remaining;
        return result;
    }
}
