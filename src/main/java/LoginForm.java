import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * 登录表单。收集用户 ID、用户名、密码、性别、网络方式，并触发连接。
 */
public final class LoginForm extends Form implements CommandListener {

    private GameScreen owner;
    private TextField userName;
    private TextField userNickName;
    private TextField userPassword;
    private ChoiceGroup battleSex;
    private ChoiceGroup battleMode;

    private Command cmdBack = new Command("返回", Command.EXIT, 99);
    private Command cmdlogin = new Command("登录", Command.SCREEN, 1);
    private Command cmdregister = new Command("注册", Command.SCREEN, 2);
    private Command cmdPay = new Command("支付", Command.SCREEN, 3);
    private Command cmdcreate = new Command("创键角色", Command.SCREEN, 4);

    public LoginForm(GameScreen gs) {
        super("登录");
        owner = gs;
        userName = new TextField("用户ID", "", 10, TextField.ANY);
        userNickName = new TextField("用户匿称", "", 12, TextField.ANY);
        userPassword = new TextField("密码", "", 8, TextField.PASSWORD);

        // 性别选择：男女。
        battleSex = new ChoiceGroup("性别:", ChoiceGroup.EXCLUSIVE);
        battleSex.append("男", null);
        battleSex.append("女", null);

        // 网络连接方式：代理、直联、直联(socket)。
        battleMode = new ChoiceGroup("网络连接:", ChoiceGroup.EXCLUSIVE);
        battleMode.append("代理", null);
        battleMode.append("直联", null);
        battleMode.append("直联(socket)", null);
        append(userName);
        append(userNickName);
        append(userPassword);
        append(battleSex);
        append(battleMode);
        addCommand(cmdBack);
        addCommand(cmdPay);
        addCommand(cmdlogin);
        addCommand(cmdregister);
        addCommand(cmdcreate);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        // 创建角色。
        if (c == cmdcreate) {
            String temp = userName.getString();
            String temp2 = userPassword.getString();
            owner.uid = temp;
            owner.password = temp2;
            owner.userName = userNickName.getString().trim();
            owner.player.spriteIndex = battleSex.getSelectedIndex();   //性别
            owner.actionIndex = battleMode.getSelectedIndex(); //网络
            owner.pressCache = 0;
            saveAccount(userName.getString(), userNickName.getString(), userPassword.getString(), battleMode.getSelectedIndex());
            owner.gameState = 30004;
            owner.restoreCanvas();
        }
        // 注册。
        if (c == cmdregister) {
            String temp = userName.getString();
            String temp2 = userPassword.getString();
            owner.uid = temp;
            owner.password = temp2;
            owner.userName = userNickName.getString().trim();
            owner.player.spriteIndex = battleSex.getSelectedIndex();   //性别
            owner.actionIndex = battleMode.getSelectedIndex(); //网络
            owner.pressCache = 0;
            saveAccount(userName.getString(), userNickName.getString(), userPassword.getString(), battleMode.getSelectedIndex());
            owner.gameState = 30002;
            owner.restoreCanvas();
            return;
        }
        // 登录。
        if (c == cmdlogin) {
            String temp = userName.getString();
            String temp2 = userPassword.getString();
            owner.uid = temp;
            owner.password = temp2;
            owner.userName = userNickName.getString();
            owner.actionIndex = battleMode.getSelectedIndex(); //网络
            owner.pressCache = 0;
            saveAccount(userName.getString(), userNickName.getString(), userPassword.getString(), battleMode.getSelectedIndex());
            owner.gameState = 30003;
            owner.restoreCanvas();
            return;
        }
        // 支付。
        if (c == cmdPay) {
            String temp = userName.getString();
            owner.uid = temp;
            owner.gameState = 120000;
            owner.pressCache = 0;
            owner.restoreCanvas();
            return;
        }
        // 返回主菜单。
        if (c == cmdBack) {
            owner.pressCache = 0;
            owner.gameState = 20000;
            owner.restoreCanvas();
            return;
        }
    }

    /** 保存账号信息到 RMS */
    public final void saveAccount(String n1, String n2, String n3, int n4) {
        String temp = n1 + "," + n2 + "," + n3 + "," + n4 + ",";
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("gjinfo", true);
            int num = rs.getNumRecords();
            System.out.println("" + num);
            if (num < 1) {
                rs.addRecord(temp.getBytes("UTF-8"), 0, temp.getBytes("UTF-8").length);
            } else {
                rs.setRecord(1, temp.getBytes("UTF-8"), 0, temp.getBytes("UTF-8").length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("rerror");
            try {
                rs.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }
}
