/*
 * Shows the player's team members as a list and sends a kick request for the selected one. The
 * caller fills it with clearMembers and addMember, which keep memberCount equal to the number of
 * entries. commandAction uses that count to treat an empty team as a plain return to the game
 * screen. Both commands end with gameState 8 and restoreCanvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

// Team members list screen -- shows current team members as an implicit list.
public final class TeamMemberList extends List implements CommandListener {

    // A back/cancel command.
    private Command cancelCommand = new Command("\u53d6\u6d88", Command.CANCEL, 99);

    // A remove/kick command.
    private Command kickCommand = new Command("\u8e22\u51fa", Command.SCREEN, 1);
    private GameScreen owner;
    /**
     * Must match the entries in the list, since clearMembers deletes indexes memberCount - 1 down
     * to 0; entries appended without addMember are not counted.
     */
    public int memberCount;

    // Creates the team member list.
    public TeamMemberList(GameScreen owner) {
        super("\u961f\u4f0d\u6210\u5458", List.IMPLICIT);
        this.owner = owner;
        memberCount = 0;
        addCommand(cancelCommand);
        addCommand(kickCommand);
        setCommandListener(this);
        memberCount = 0;
    }

    // Removes all members from the list, iterating backwards to avoid index shifting.
    public final void clearMembers() {
        for (int i = memberCount - 1; i >= 0; i--) {
            delete(i);
        }
        memberCount = 0;
    }

    // Appends a member to the end of the list and increments the count.
    public final void addMember(String memberName) {
        append(memberName, null);
        memberCount++;
    }

    // Handles the kick command. If members exist, fires a GameCommandThread "kteam" request
    // for the selected member. Returns to the game screen afterward.
    // Cancel restores the game screen.
    public final void commandAction(Command cmd, Displayable displayable) {
        // Selecting a row in this implicit list delivers List.SELECT_COMMAND, which matches
        // neither branch and does nothing.
        if (cmd == kickCommand) {
            if (memberCount == 0) {
                owner.gameState = 8;
                owner.restoreCanvas();
                return;
            }
            // A blank name sends no request, but the screen still returns to the game.
            if (!getString(getSelectedIndex()).equals("")) {
                String userInfo = new StringBuffer().append("UNAME=").append(owner.userName).append("&UPASS=").append(owner.password).append("&DATA=").toString();
                String request = new StringBuffer().append(userInfo).append(owner.charId).append(",").append(getString(getSelectedIndex())).toString();
                new GameCommandThread(owner, owner.unitManager, "kteam", request, 0);
            }
            owner.gameState = 8;
            owner.restoreCanvas();
        } else if (cmd == cancelCommand) {
            owner.gameState = 8;
            owner.restoreCanvas();
        }
    }
}
