/*
 * Shows clan join applicants in a multiple-choice list and lets the leader approve a selection.
 * The constructor parses the server string with splitFields into list rows of name and level. It
 * keeps the names in memberNames at the same indices as the rows. Approving joins the chosen names
 * into an 'applyUser' request for a new GameCommandThread.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class ClanApplyList extends List implements CommandListener {
    private String[] memberNames;
    private Command approveCommand = new Command("\u6279\u51c6", Command.OK, 1);
    private Command backCommand = new Command("\u8fd4\u56de", Command.BACK, 2);
    private GameScreen game;

    public ClanApplyList(String data, GameScreen game) {
        super("以下人士要加入", List.MULTIPLE);
        this.game = game;
        // Expected data is a count, then a name and a level per applicant, with every field
        // followed by a comma; e.g. 2,alice,10,bob,12, gives rows alice·10級 and bob·12級.
        String[] fields = splitFields(data, 1);
        data = fields[0];
        short count = (short)Integer.parseInt(fields[1]);
        this.memberNames = new String[count];
        short index = 0;
        short slot = 0;
        while (index < count) {
            fields = splitFields(data, 2);
            data = fields[0];
            append((new StringBuffer(String.valueOf(fields[1]))).append("·").append(fields[2]).append("級").toString(), null);
            this.memberNames[slot] = fields[1];
            index++;
            slot++;
        }
        addCommand(this.approveCommand);
        addCommand(this.backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            this.game.gameState = 8;
            this.game.restoreCanvas();
        } else if (command == this.approveCommand) {
            String names = "";
            boolean anySelected = false;
            // getSelectedFlags fills one flag per row, and row s maps to memberNames[s] because
            // both were filled in the same order.
            boolean[] selected = new boolean[size()];
            getSelectedFlags(selected);
            short s = 0;
            while (s < selected.length) {
                if (selected[s]) {
                    // Each name gets a leading comma, so alice and bob give ,alice,bob, which is
                    // appended straight after charId in the DATA field.
                    names = (new StringBuffer(String.valueOf(names))).append(",").append(this.memberNames[s]).toString();
                    if (!anySelected)
                        anySelected = true;
                } 
                s++;
            } 
            Alert alert = new Alert("友情提示", "", null, null);
            if (anySelected) {
                alert.setString((new StringBuffer("帮主大人，你批准了")).append(names).append("加入本帮。").toString());
                String login = (new StringBuffer("UNAME=")).append(this.game.userName).append("&UPASS=").append(this.game.password).append("&DATA=").toString();
                String request = (new StringBuffer(String.valueOf(new StringBuffer(String.valueOf(login)).append("").append(this.game.charId).toString()))).append(names).toString();
                new GameCommandThread(this.game, this.game.unitManager, "applyUser", request, 0);
                this.game.gameState = 8;
                this.game.restoreCanvas();
            } else {
                alert.setString("你一个也没选，这样发给我又有什么用呢？");
            } 
            alert.setTimeout(2000);
            // After the 2000 ms alert, the game canvas follows when something was approved. With
            // nothing selected the list comes back with its selections kept, ready for another
            // try.
            this.game.display.setCurrent(alert, anySelected ? (Displayable)this.game : this);
        } 
    }

    // Splits off the first count comma-separated fields into indices 1..count; index 0 holds the remainder.
    public final String[] splitFields(String data, int count) {
        String[] fields = new String[count + 1];
        for (int i = 0; i < count; i++) {
            // Requires a comma after each field read; whatever is left after the last field taken
            // ends up in fields[0].
            fields[i + 1] = data.substring(0, data.indexOf(","));
            if (data.indexOf(",") >= 0)
                data = data.substring(data.indexOf(",") + 1, data.length());
        } 
        fields[0] = data;
        return fields;
    }
}
