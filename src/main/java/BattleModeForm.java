/*
 * Offers an exclusive list of six battle modes. Set stores the chosen index in the player's
 * battleMode. It then builds a form-encoded request from the account name, password, character id
 * and mode, switches to game state 9 and starts a GameCommandThread with the command "sfight".
 * Back only returns to state 8. Call syncModeSelection before showing the form so the list
 * reflects the current mode.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * 战斗模式选择 Form。
 * 允许玩家在 普通/队伍/战盟/善恶/师陡/屠杀 模式之间切换。
 */
public final class BattleModeForm extends Form implements CommandListener {

    private GameScreen owner;

    private ChoiceGroup battleModeChoice;

    private Command cmdBack = new Command("返回", Command.EXIT, 99);
    private Command cmdSet  = new Command("设置", Command.SCREEN, 1);

    public BattleModeForm(GameScreen gs) {
        super("设置战斗方式");
        owner = gs;
        battleModeChoice = new ChoiceGroup("战斗方式", ChoiceGroup.EXCLUSIVE);
        battleModeChoice.append("普通模式", null);
        battleModeChoice.append("队伍模式", null);
        battleModeChoice.append("战盟模式", null);
        battleModeChoice.append("善恶模式", null);
        battleModeChoice.append("师陡模式", null);
        battleModeChoice.append("屠杀模式", null);

        append(battleModeChoice);

        addCommand(cmdBack);
        addCommand(cmdSet);
        setCommandListener(this);
    }

    /**
     * 根据当前 player.battleMode 同步选择状态。
     */
    public final void syncModeSelection() {
        // Clears the entries, then marks the player's current mode; battleMode must be a valid
        // index or setSelectedIndex throws.
        for (int i = 0; i < 5; i++) {
            battleModeChoice.setSelectedIndex(i, false);
        }
        battleModeChoice.setSelectedIndex(owner.player.battleMode, true);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == cmdSet) {
            // 获取选择的模式并发起动作。
            owner.player.battleMode = battleModeChoice.getSelectedIndex();
            // DATA carries "charId,mode", for example "7,2" for character 7 in 战盟模式.
            String request = "UNAME=" + owner.userName
                    + "&UPASS=" + owner.password + "&DATA=";
            request += "" + owner.charId + ",";
            request += "" + battleModeChoice.getSelectedIndex();

            // The state is changed before restoreCanvas and before the thread starts, so the
            // canvas is already in state 9 when the request begins.
            owner.gameState = 9;
            owner.restoreCanvas();
            new GameCommandThread(owner, owner.unitManager, "sfight", request, 0);
        } else if (c == cmdBack) {
            owner.gameState = 8;
            owner.restoreCanvas();
        }
    }
}
