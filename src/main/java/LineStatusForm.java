import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class LineStatusForm extends Form implements CommandListener {
    private ChoiceGroup lineGroup;

    private Command exitCommand = new Command("退出", Command.EXIT, 99);

    private Command enterGameCommand = new Command("进入游戏", Command.SCREEN, 1);

    private GameScreen midlet;

    public LineStatusForm(GameScreen midlet) {
        super("线路状况");
        this.midlet = midlet;
        this.lineGroup = new ChoiceGroup("1服", 1);
        this.lineGroup.append("1线", null);
        this.lineGroup.append("2线", null);
        this.lineGroup.append("3线", null);
        this.lineGroup.append("4线", null);
        this.lineGroup.append("5线", null);
        this.lineGroup.append("6线", null);
        append(this.lineGroup);
        addCommand(this.exitCommand);
        addCommand(this.enterGameCommand);
        setCommandListener(this);
    }

    public final void deleteLines() {
        try {
            for (int i = this.lineGroup.size() - 1; i >= 0; i--)
                this.lineGroup.delete(i);
        } catch (Exception exception) {
        }
    }

    public final void addLine(String line) {
        this.lineGroup.append(line, null);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.enterGameCommand) {
            this.midlet.charId = this.lineGroup.getSelectedIndex();
            String login = (new StringBuffer("UNAME=")).append(this.midlet.userName).append("&UPASS=").append(this.midlet.password).append("&DATA=").toString();
            String request = new StringBuffer(login).append("").append(this.midlet.charId).toString();
            this.midlet.pressCache = 0;
            this.midlet.gameState = 1;
            this.midlet.restoreCanvas();
            new GameCommandThread(this.midlet, this.midlet.unitManager, "dogame", request, 0);
        } else if (command == this.exitCommand) {
            this.midlet.gameState = 20000;
            this.midlet.restoreCanvas();
        } 
    }
}
