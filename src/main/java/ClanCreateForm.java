/*
 * Builds a one-field form for naming a new clan. On the create command it checks the typed name
 * and, if the name is accepted, starts a GameCommandThread with the "createClan" action and
 * returns to the game canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ClanCreateForm extends Form implements CommandListener {

    private GameScreen game;
    private TextField nameField;
    private Command cancelCommand;
    private Command createCommand;

    public ClanCreateForm(GameScreen screen) {
        super("\u521b\u5efa\u95e8\u6d3e");
        cancelCommand = new Command("\u53d6\u6d88", Command.EXIT, 99);
        createCommand = new Command("\u521b\u5efa", Command.SCREEN, 1);
        game = screen;
        // The name is limited to 7 characters.
        nameField = new TextField("\u5e2e\u6d3e\u540d\u79f0", "", 7, TextField.ANY);
        append(nameField);
        addCommand(cancelCommand);
        addCommand(createCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command == createCommand) {
            // A name that holds a space, "|", ",", "^" or "-" is rejected with no message, and the
            // form stays up. The comma matters because the name is sent after a comma in DATA, as
            // "charId,name".
            if(nameField.getString().indexOf(" ") < 0 && nameField.getString().indexOf("|") < 0
                    && nameField.getString().indexOf(",") < 0 && nameField.getString().indexOf("^") < 0
                    && nameField.getString().indexOf("-") < 0) {
                // An empty name is also ignored without feedback.
                if(nameField.getString().equals("")) {
                    return;
                }

                String query = "UNAME=" + game.userName + "&UPASS=" + game.password;
                query += "&DATA=" + game.charId + "," + nameField.getString();
                // The query carries the user name, the password and DATA=charId,name.
                new GameCommandThread(game, game.unitManager, "createClan", query, 0);
                game.restoreCanvas();
            }
        }
        else if(command == cancelCommand) {
            // Cancel makes no server call and returns to game state 8.
            game.gameState = 8;
            game.restoreCanvas();
        }
    }
}
