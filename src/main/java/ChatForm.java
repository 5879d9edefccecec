/*
 * Chat screen where the player types a message, picks a public channel or a named recipient, and
 * sees recent messages. Sending checks the text, returns to the game canvas with gameState 8, and
 * hands a form-encoded 'speak' request to a new GameCommandThread. appendHistory adds a line and
 * redraws the history item. Cancel returns to the canvas without sending anything.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ChatForm extends Form implements CommandListener {
    private Command backCommand = new Command("取消", Command.EXIT, 99);

    private Command sendCommand = new Command("发送", Command.SCREEN, 1);

    private GameScreen game;

    private StringItem historyItem;

    private ChoiceGroup channelGroup;

    private TextField recipientField;

    private TextField messageField;

    /**
     * Number of history entries shown; appendHistory lets it grow to 9 and no further.
     */
    public int historyCount;

    /**
     * Holds the newest message at index 0 in ten slots, and every append shifts the entries down
     * one place.
     */
    public String[] history;

    public ChatForm(GameScreen game) {
        super("聊天");
        this.game = game;
        this.history = new String[10];
        this.historyCount = 0;
        this.messageField = new TextField("内容", "", 30, TextField.ANY);
        this.recipientField = new TextField("接收方", "", 20, TextField.ANY);
        this.historyItem = new StringItem("", "");
        this.channelGroup = new ChoiceGroup("聊天方式：", ChoiceGroup.EXCLUSIVE);
        this.channelGroup.append("全体", null);
        this.channelGroup.append("队伍", null);
        this.channelGroup.append("战盟", null);
        append(this.messageField);
        append(this.recipientField);
        append(this.channelGroup);
        append(this.historyItem);
        addCommand(this.backCommand);
        addCommand(this.sendCommand);
        setCommandListener(this);
    }

    /**
     * Shifts every entry down one slot, dropping whatever was in slot 9, and stores message at
     * slot 0. It then rebuilds the whole text newest first, one line per entry, each ending in
     * CRLF. Example: after 'a', 'b', 'c' the history starts c, b, a and historyCount is 3. Once
     * the count reaches 9 it stays there, so only the nine newest appear.
     */
    public final void appendHistory(String message) {
        if (this.historyCount < 9) {
            for (int j = 9; j > 0; j--)
                this.history[j] = this.history[j - 1];
            this.history[0] = message;
            this.historyCount++;
        } else {
            for (int j = 9; j > 0; j--)
                this.history[j] = this.history[j - 1];
            this.history[0] = message;
        } 
        String text = "";
        for (int i = 0; i < this.historyCount; i++)
            text = text + this.history[i] + "\r\n";
        this.historyItem.setText(text);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.sendCommand) {
            String recipient = this.recipientField.getString();
            // A '|' in either field, a '-' in the message, or an empty message sends nothing and
            // just returns to the canvas; the message field is still cleared below.
            if (recipient.indexOf("|") >= 0 || this.messageField.getString().indexOf("|") >= 0 || this.messageField.getString().equals("") || this.messageField.getString().indexOf("-") >= 0) {
                this.game.gameState = 8;
                this.game.restoreCanvas();
            } else if (recipient.equals("")) {
                if (this.channelGroup.getSelectedIndex() == 0) {
                    String login = (new StringBuffer("UNAME=")).append(this.game.userName).append("&UPASS=").append(this.game.password).toString();
                    String str = new StringBuffer(String.valueOf(login)).append("&DATA=").append(this.game.charId).toString();
                    // The body has the shape UNAME=..&UPASS=..&DATA=charId,code,message; for
                    // charId 5, channel code 2 and message hi, the DATA part is 5,2,hi.
                    String request = (new StringBuffer(String.valueOf(str))).append(",1,").append(this.messageField.getString()).toString();
                    this.game.gameState = 8;
                    this.game.restoreCanvas();
                    new GameCommandThread(this.game, this.game.unitManager, "speak", request, 0);
                } else if (this.channelGroup.getSelectedIndex() == 1) {
                    String login = (new StringBuffer("UNAME=")).append(this.game.userName).append("&UPASS=").append(this.game.password).toString();
                    String str = new StringBuffer(String.valueOf(login)).append("&DATA=").append(this.game.charId).toString();
                    String request = (new StringBuffer(String.valueOf(str))).append(",2,").append(this.messageField.getString()).toString();
                    this.game.gameState = 8;
                    this.game.restoreCanvas();
                    new GameCommandThread(this.game, this.game.unitManager, "speak", request, 0);
                } else {
                    String login = (new StringBuffer("UNAME=")).append(this.game.userName).append("&UPASS=").append(this.game.password).toString();
                    String str = new StringBuffer(String.valueOf(login)).append("&DATA=").append(this.game.charId).toString();
                    String request = (new StringBuffer(String.valueOf(str))).append(",3,").append(this.messageField.getString()).toString();
                    this.game.gameState = 8;
                    this.game.restoreCanvas();
                    new GameCommandThread(this.game, this.game.unitManager, "speak", request, 0);
                } 
            } else {
                // A recipient overrides the channel choice and uses code 4, with the recipient
                // placed before the text, e.g. DATA=5,4,bob,hi.
                String login = (new StringBuffer("UNAME=")).append(this.game.userName).append("&UPASS=").append(this.game.password).toString();
                String str = new StringBuffer(String.valueOf(login)).append("&DATA=").append(this.game.charId).toString();
                String request = (new StringBuffer(String.valueOf(str))).append(",4,").append(this.recipientField.getString()).append(",").append(this.messageField.getString()).toString();
                this.game.gameState = 8;
                this.game.restoreCanvas();
                new GameCommandThread(this.game, this.game.unitManager, "speak", request, 0);
            } 
            // Runs after every send attempt, rejected or not, so the next message starts empty
            // while the recipient and channel stay as they were.
            this.messageField.setString("");
        } else if (command == this.backCommand) {
            this.game.gameState = 8;
            this.game.restoreCanvas();
        } 
    }
}
