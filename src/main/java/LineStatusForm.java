/*
 * Lets the player pick a server line before entering the game. The choice group starts with six
 * lines and can be rebuilt with deleteLines and addLine. Entering stores the chosen index in
 * game.charId and sends a 'dogame' request, while exit moves to gameState 20000.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class LineStatusForm extends Form implements CommandListener {
    private ChoiceGroup lineGroup;

    private Command exitCommand = new Command("退出", Command.EXIT, 99);

    private Command enterGameCommand = new Command("进入游戏", Command.SCREEN, 1);

    private GameScreen game;

    public LineStatusForm(GameScreen game) {
        super("线路状况");
        this.game = game;
        this.lineGroup = new ChoiceGroup("1服", ChoiceGroup.EXCLUSIVE);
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
            // Deletes from the last index down so the remaining indices stay valid; any exception
            // ends the loop silently and leaves the rest in place.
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
            // The index is zero-based, so choosing the third line sends DATA=2; with an empty
            // group getSelectedIndex gives -1.
            this.game.charId = this.lineGroup.getSelectedIndex();
            String login = (new StringBuffer("UNAME=")).append(this.game.userName).append("&UPASS=").append(this.game.password).append("&DATA=").toString();
            String request = new StringBuffer(login).append("").append(this.game.charId).toString();
            // pressCache is cleared and gameState set to 1 before the request thread is created.
            this.game.pressCache = 0;
            this.game.gameState = 1;
            this.game.restoreCanvas();
            new GameCommandThread(this.game, this.game.unitManager, "dogame", request, 0);
        } else if (command == this.exitCommand) {
            this.game.gameState = 20000;
            this.game.restoreCanvas();
        } 
    }
}
