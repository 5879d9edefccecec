/*
 * Shows the clan's details to its leader and asks for confirmation before disbanding it. The
 * constructor reads six comma-terminated fields from the server string in order: name, leader,
 * level, experience, member count and deputy. Disbanding sends a 'delClan' request that carries
 * only the login and charId. It then shows a 2000 ms alert, sets gameState 8 and restores the
 * canvas; back does only the last two steps.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class ClanInfoForm extends Form implements CommandListener {
    private GameScreen game;

    private Command disbandCommand = new Command("\u89e3\u6563", Command.OK, 1);

    private Command backCommand = new Command("\u8fd4\u56de", Command.BACK, 2);

    public ClanInfoForm(String data, GameScreen game) {
        super("解散帮派");
        this.game = game;
        append("帮主大人，以下是本帮的信息：\n");
        // fields[0] keeps anything after the sixth comma and is not shown.
        String[] fields = splitFields(data, 6);
        append(new StringItem("本帮帮名：", fields[1]));
        append(new StringItem("当前帮主: ", fields[2]));
        append(new StringItem("帮派等级: ", fields[3]));
        append(new StringItem("帮派经验: ", fields[4]));
        append(new StringItem("帮派人数: ", fields[5]));
        append(new StringItem("帮派副帮主: ", fields[6]));
        append("\n帮主大人，你确定要解散本帮吗？解散之后既使再建一个同名的帮派，等级和经验也不会恢复。确定吗？");
        addCommand(this.disbandCommand);
        addCommand(this.backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            this.game.gameState = 8;
            this.game.restoreCanvas();
        } else if (command == this.disbandCommand) {
            String login = (new StringBuffer("UNAME=")).append(this.game.userName).append("&UPASS=").append(this.game.password).toString();
            String request = new StringBuffer(login).append("&DATA=").append(this.game.charId).toString();
            // The request is handed off before any feedback is shown, so the alert appears
            // whatever the server later answers.
            new GameCommandThread(this.game, this.game.unitManager, "delClan", request, 0);
            Alert alert = new Alert("友情提示", "你选择了解散自己的帮派 ", null, null);
            alert.setTimeout(2000);
            this.game.display.setCurrent(alert, this);
            this.game.gameState = 8;
            this.game.restoreCanvas();
        } 
    }

    // Splits off the first count comma-separated fields into indices 1..count; index 0 holds the remainder.
    public final String[] splitFields(String data, int count) {
        String[] fields = new String[count + 1];
        for (int i = 0; i < count; i++) {
            // Throws when no comma remains, so each of the count fields must be followed by one.
            fields[i + 1] = data.substring(0, data.indexOf(","));
            if (data.indexOf(",") >= 0)
                data = data.substring(data.indexOf(",") + 1, data.length());
        } 
        fields[0] = data;
        return fields;
    }
}
