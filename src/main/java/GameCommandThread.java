//命令请求线程
public final class GameCommandThread extends Thread {
  /**
   * Shared game object that this background thread writes to. It holds gameState, player stats,
   * dialogs and the pending flags, so reply handling happens off the caller's thread.
   */
  private GameScreen game;                                          //主类
  private String command;                                           //命令
  private String request;                                           //请求
  /**
   * Added to game.pendingLoad when the thread is built and taken back exactly once in run. The
   * dataerror branch takes it back and returns early; every other path takes it back at the end of
   * run.
   */
  private int load;                                                 //本次请求计入的负载

  /**
   * Creating the object sends the request, because start() is called at the end of the
   * constructor. The unitManager argument is accepted but not stored. Example: request_cmd "move"
   * and request_data "x=3" give the request "COMMAND=move&x=3".
   */
  public GameCommandThread(GameScreen game, UnitManager unitManager,
		  String request_cmd, String request_data, int load) {
	  //请求命令、及请求数据
    this.game = game;
    // request_data is appended unchanged after the ampersand, so it becomes the rest of the query.
    this.request ="COMMAND="+request_cmd+"&"+request_data;
    // The bare command is kept apart from the request so that run can choose the reply handler by
    // name.
    this.command =request_cmd;
    this.load = load;
    // Adding the load here and taking it back in run keeps pendingLoad equal to the total load
    // of threads still in flight.
    synchronized (game) { this.game.pendingLoad += load; }
    System.gc();
    // start() comes last so that every field is set before run can read it.
    start();
  }
  //按逗号拆分：result[1..len]为前len个字段，result[0]为剩余部分
  public final String[] splitFields(String data,int len){
	  String line = data;
	  String[] result = new String[len+1];
      for(int i = 0;i<len;i++){
        result[1+i] = line.substring(0,line.indexOf(","));
        if(line.indexOf(",")>=0)
        	line = line.substring(line.indexOf(",")+1,line.length());
      }
      // After the loop, whatever follows the last consumed comma becomes element 0. It may be
      // empty, or the final field, which needs no trailing comma.
      result[0] = line;
      return result;
  }

  /**
   * Posts the request and blocks until the reply arrives. It then picks one handler by command.
   * Exceptions from the post or from inline parsing go to the outer catch, which resets the
   * pending flags.
   */
  public final synchronized void run() {

    try {

    	// The reply body is handled as one comma-separated string whose layout depends on the
    	// command.
    	String data=game.pg.postString("203.0.113.10:11200",this.request);
	      System.out.println(data);

	      System.out.println("-----------------------------------"+this.command);

      try {
        // Waits 100 ms after the reply arrives and before acting on it. An interruption is
        // ignored.
        sleep(100);
      } catch (Exception e) {
      }

      // "dataerror" is a protocol-level failure. This branch takes back the load itself and
      // returns early, skipping the subtraction at the end of run so the load is not removed
      // twice.
      if (data.equals("dataerror")) { //分析应用层数据协议确保连接顺畅
    	  synchronized (game) { game.pendingLoad -= load; }
    	    if (game.gameState != 8) {
    	            game.gameState = 8;
    	          }
    	    return;

      } else {

        // The branches are tested in order and only the first match runs, so a later branch with
        // the same name is never reached.
        if(command.equals("reg")){ //登录成功处理
        	handleLogin(data);
        	command = "";
        }else if(command.equals("npc")){ //与NPC通话
        	handleNpc(data);
        	command = "";
        }else if(command.equals("login")){ //登录成功处理
        	handleLogin(data);
        	command = "";
        }else if(command.equals("dogame")){ //登录副本过程
          loadPlayerStats(data);
          command = "";
        }else if(command.equals("quit")){ //退出副本
          handleQuit(data);
          command = "";
        }else if (command.equals("move")) { //移动数据解析
          handleMoveResult(data);
          command = "";
        }else if (command.equals("dofight")){ //释放技能
          // fightPending is cleared before parsing, and the reply is read with the same layout as
          // a move reply.
          game.fightPending = false;
          handleMoveResult(data);
        }else if (command.equals("fight")){ //释放技能
          command = "";
          // A "fight" reply only switches gameState to 11; the reply body is not read.
          game.gameState = 11;
        }else if (command.equals("pnpc")){ //NPC及其对话
          handleNpcData(data);
          command = "";
        }else if (command.equals("sale")){ //交易成功处理
          game.gameState = 8;
          command ="";
        }else if (command.equals("setdata")){ //用药成功处理
          handleNpcData(data);
          command = "";
        }else if (command.equals("state")){  //玩家信息处理
        	handleState(data);
        	command = "";
        }else if (command.equals("sfight")){  //技能结果解析
        	game.gameState = 8;
        	command = "";
	    }else if (command.equals("fight")){  //战斗处理
	        	handleMoveResult(data);
	        	command = "";
	    }else if (command.equals("speak")){ //发送信息处理
        	command = "";
        }else if (command.equals("map")){  //地图生成处理
        	loadMap(data);
        	command = "";
        }else if (command.equals("setvalue")){  //用药结果处理
	        	// "error" means the chosen potion has run out. Both outcomes clear potionPending
	        	// and end in state 8.
	        	if(data.equals("error")){
	        		game.potionPending = false;
	        		game.hintPanel.show(5, "所选药品已经用光！");
	        	}else{
		        	// The reply is "hp,mp,". A value of 0 or less leaves that stat unchanged.
		        	// Example: "120,0," sets hp to 120 and keeps mp.
		        	String array[] = splitFields(data,2);
		        	int hp = Integer.parseInt(array[1]);
		        	int mp = Integer.parseInt(array[2]);
		        	if(hp>0)game.player.hp = hp;
		        	if(mp>0)game.player.mp = mp;
		        	game.potionPending = false;
		        	game.hintPanel.show(5, "HP或MP得到恢复！！！");
	        	}
	        	game.gameState = 8;
		}else if (command.equals("getskill")){  //技能处理
	        	if(!data.equals("error")){
		        	// The layout is "skillId,level,mp", and mp is the remainder, so it needs no
		        	// trailing comma. Example: "7,3,25" gives skillId 7, skillLevel 3 and skillMp
		        	// 25.
		        	String array[] = splitFields(data,2);
		        	System.out.println("skill:"+array[1]);
		        	System.out.println("skill level:"+array[2]);
		        	System.out.println("skill mp:"+array[0]);
		        	game.player.skillLevel = Integer.parseInt(array[2]);
		        	game.player.skillMp = Integer.parseInt(array[0]);
		        	game.player.skillId = Integer.parseInt(array[1]);
	        	}
	        	game.gameState = 8;
		}else if (command.equals("gtask")){ //任务处理
	        	// No task leads to state 10. Otherwise the reply text itself is shown and the
	        	// state becomes 40000.
	        	if(data.equals("error")){
	        		game.messageDialog.show(0, "系统提示员", "您没有接到任务！");
	        		game.gameState = 10;
	        	}else{
		        	game.messageDialog.show(0, "系统提示员", data);
		        	game.gameState = 40000;
	        	}

		}else if (command.equals("dotask")){ //任务处理
        	// "error0" means no task was taken and "error1" means the task is unfinished. Any
        	// other reply is shown as the message. All three cases end in state 10.
        	if(data.equals("error0")){
        		game.messageDialog.show(0, "系统提示员", "您没有接到任务！");
        		}else if(data.equals("error1")){
        		game.messageDialog.show(0, "系统提示员", "您的任务还没有做完，不能提交！");
        	}else{
        		game.messageDialog.show(0, "系统提示员", data);
	        }
        		game.gameState = 10;
	}else if (command.equals("killm")){  //击杀怪物
        	// Resetting killReported lets another kill be reported, and attackFrame is set to 10.
        	game.attackFrame = 10;
        	game.killReported = false;
	}else if (command.equals("killpp")){  //击杀玩家
        	// Heroes with a pkValue of 2000 or more respawn on map 45, and all others on map 0. In
        	// both cases hp and mp are refilled.
        	if(game.player.pkValue>=2000){
        	game.currentMap = 45;
        	}else{
        	game.currentMap = 0;
        	}
        	game.player.hp = game.player.maxHp;
        	game.player.mp = game.player.maxMp;
        	game.gameState = 7;
        	game.attackFrame = 10;
	}else if (command.equals("killp")){  //击杀玩家
        	// Same respawn handling as killpp, chosen by pkValue.
        	if(game.player.pkValue>=2000){
        	game.currentMap = 45;
        	}else{
        	game.currentMap = 0;
        	}
        	game.player.hp = game.player.maxHp;
        	game.player.mp = game.player.maxMp;
        	game.gameState = 7;
        	game.attackFrame = 10;
	}else if (command.equals("newstart")){  //重生
		// Unlike killp, this always respawns on map 0 whatever the pkValue, and hp and mp are left
		// as they are.
		game.currentMap = 0;
    	game.attackFrame = 10;
    	game.gameState = 7;
	}else if (command.equals("rteam")){  //组队处理
		    game.gameState = 8;
	        	if(data.equals("error")){
	        		game.hintPanel.show(5, "申请加入队伍失败！");
	        	}else{
	        		game.hintPanel.show(5, "申请加入队伍成功，组长同意后你就可以入队了！");
	        	}
	}else if (command.equals("dteam")){  //处理队伍
	        	game.gameState = 8;
	        	game.hintPanel.show(5, "你已经退出队伍！");
	}else if (command.equals("cteam")){  //处理队伍
			    game.gameState = 8;
			    game.hintPanel.show(5, "创建队伍成功！");
	}else if (command.equals("lteam")){  //处理队伍列表
	        	if(data.equals("error")){
	        		game.gameState = 8;
	        		game.hintPanel.show(5, "没有队伍或队伍中没有成员！");
	        	}else{
	                // The reply is "n,m1,m2,...". Example: "2,m1,m2," gives n 2 and adds m1 and
	                // m2. Each name needs a trailing comma or splitFields throws.
	                String[] array = splitFields(data, 1);
	                int n = Integer.parseInt(array[1]);
	                String[] tarray = splitFields(array[0], n);
	                // The list is cleared first so that listing again does not duplicate members.
	                game.teamMemberList.clearMembers();//清除列表
	                for(int i = 0; i < n; i++){
	                	game.teamMemberList.addMember(tarray[i+1]);
	                }
	                game.gameState = 70000;
	        	}
	} else if(command.equals("createClan")){ //处理创建门派
		// The creation form is dropped whether or not creation succeeded.
		game.clanCreateForm = null;
		if(data.equals("error")){
			game.gameState = 8;
			game.hintPanel.show(5, "门派创建失败");
		}else{
			game.messageDialog.show(0, "系统", "门派建立成功");
			game.gameState = 10;

		}

	} else if(command.equals("joinClanWarMap")){ //进入门派战地图
		game.currentMap = 47;
		game.attackFrame = 10;
		game.gameState = 7;
	} else if(command.equals("getList")){ //处理成员列表
		// The form parses the raw reply itself and is then shown.
		ClanMemberList list = new ClanMemberList(data,game);
		game.showForm(list);
	} else if(command.equals("app")){ //处理门派申请
		if(data.equals("OK")){
			game.gameState = 8;
		}else{
			// Any reply other than "OK" is "type,x,title,body". Field 2 is not used. Example:
			// "0,x,T,Failed" calls show(0, "T", "Failed"). Both outcomes end in state 8.
			String[] array = splitFields(data,3);
			game.messageDialog.show(Integer.parseInt(array[1]), array[3], array[0]);
			game.gameState = 8;
	    }
	} else if(command.equals("delClanUser")){ //删除门派成员
		if(data.equals("OK")){
			game.gameState = 8;
		}else{
			// Same reply layout and outcome as the "app" branch.
			String[] array = splitFields(data,3);
			game.messageDialog.show(Integer.parseInt(array[1]), array[3], array[0]);
			game.gameState = 8;
	    }
	} else if(command.equals("kickClanUser")){ //踢出门派成员
		if(data.equals("OK")){
			game.gameState = 8;
		}else{
			// Same reply layout and outcome as the "app" branch.
			String[] array = splitFields(data,3);
			game.messageDialog.show(Integer.parseInt(array[1]), array[3], array[0]);
			game.gameState = 8;
	    }
	} else if(command.equals("getClan")){ //门派列表
		ClanRecruitList clanList = new ClanRecruitList(data,game);
		game.showForm(clanList);

	} else if(command.equals("applyClan")){ //申请加入门派
		if(data.equals("OK")){
			game.gameState = 8;
		}else{
			// Same reply layout and outcome as the "app" branch.
			String[] array = splitFields(data,3);
			game.messageDialog.show(Integer.parseInt(array[1]), array[3], array[0]);
			game.gameState = 8;
	    }
	} else if(command.equals("getClanInfo")){ //门派信息
		ClanInfoForm qForm= new ClanInfoForm(data,game);
		game.showForm(qForm);
	} else if(command.equals("delClan")){ //解散门派
		if(data.equals("OK")){
			game.gameState = 8;
		}else{
			// Same reply layout and outcome as the "app" branch.
			String[] array = splitFields(data,3);
			game.messageDialog.show(Integer.parseInt(array[1]), array[3], array[0]);
			game.gameState = 8;
	    }
	} else if(command.equals("getAppList")){ //申请列表
		ClanApplyList list = new ClanApplyList(data,game);
		game.showForm(list);
	} else if(command.equals("applyUser")){ //处理入派申请
		if(data.equals("OK")){
			game.gameState = 8;
		}else{
			// Same reply layout and outcome as the "app" branch.
			String[] array = splitFields(data,3);
			game.messageDialog.show(Integer.parseInt(array[1]), array[3], array[0]);
			game.gameState = 8;
	    }
	} else if(command.equals("app")){ //处理门派申请
		if(data.equals("OK")){
			game.gameState = 8;
		}else{
			String[] array = splitFields(data,3);
			game.messageDialog.show(Integer.parseInt(array[1]), array[3], array[0]);
			game.gameState = 8;
	    }
	} else if(command.equals("exitClan")){ //退出门派
		if(data.equals("OK")){
			game.gameState = 8;
		}else{
			// Same reply layout and outcome as the "app" branch.
			String[] array = splitFields(data,3);
			game.messageDialog.show(Integer.parseInt(array[1]), array[3], array[0]);
			game.gameState = 8;
	    }
	}
    }

    } catch (Exception e) {
    	// On a network or parse exception, all three pending flags are cleared so that the game
    	// does not keep waiting for a reply. The exception message is then shown in the hint
    	// panel.
    	if(game.killReported){
    		game.killReported = false;
    	}
    	if(game.fightPending){
    		game.fightPending = false;
    	}
    	if(game.potionPending){
    		game.potionPending = false;
    	}
    	command = "";
      e.getMessage();
      game.hintPanel.show(5, e.getMessage());
    }
    // Takes back the load on the normal path, including after an exception caught above.
    synchronized (game) { game.pendingLoad -= load; }
  }
  /**
   * The reply is "map,fightFlag,hp,attack,defense,speed,location", where location is the
   * remainder. On success the game moves to state 10001 with loading progress 0 of 10000. Any
   * parse failure sends it to state 10000.
   */
  public final void loadMap(String data) {
	try {
		String array[] = splitFields(data, 6);
		game.currentMap = Integer.parseInt(array[1]);
		game.fightFlag = Integer.parseInt(array[2]);
		game.player.monsterMaxHp = Integer.parseInt(array[3]);
		System.out.println("EHP="+Integer.parseInt(array[3]));
		game.player.monsterAttack = Integer.parseInt(array[4]);
		System.out.println("EATT="+Integer.parseInt(array[4]));
		game.player.monsterDefense = Integer.parseInt(array[5]);
		System.out.println("EDEF="+Integer.parseInt(array[5]));
		game.player.monsterSpeed = Integer.parseInt(array[6]);
		System.out.println("EMIN="+Integer.parseInt(array[6]));
		// Units from the previous map are reset before the new location and state are set.
		game.unitManager.reset();
		game.location = array[0];
		game.gameState = 10001;
		game.loadingMax = 10000;
		game.loadingProgress = 0;
		return;
	} catch (Exception e) {
		game.gameState = 10000;
		return;
	}
  }
  //处理登录
  public final void handleLogin(String data) {
	// The first field is a status. "error" goes to state 2, "old" goes to state 3, and anything
	// else must be followed by six line statuses, each with a trailing comma. Example:
	// "ok,a,b,c,d,e,f," adds the labels "1线：a" through "6线：f" and moves to state 4. A parse
	// failure also goes to state 2.
	try {
	    String line = data;
	    String[] array = splitFields(line,1);
	    line = array[0];
	    if(array[1].equals("error")){
	   		 game.gameState = 2;
	   	}else if(array[1].equals("old")){
	   		game.gameState = 3;
	   	}else{
	        array = splitFields(line,6);
	        game.lineStatusForm.deleteLines();//清除列表
	        for(int i = 0; i < 6; i++){
	        	game.lineStatusForm.addLine(""+(i+1)+"线："+array[i+1]);
	        }
	        game.gameState = 4;
	   	}
	    return;
	} catch (Exception e) {
		  game.gameState = 2;
		return;
	}

  }
  //处理玩家状态列表
  public final void handleState(String data) {
		try {
			String line=data;
			String[] array = null;
			// The reply is "n,f1,...,fn,". The n fields are passed to mainMenu.showStatus, and the
			// state becomes 9998. Parse errors return without changing gameState.
			if(line.equals("error")){
				game.gameState = 8;
				return ;
			}
		    array = splitFields(line,1);
		    line = array[0];
			int n = Integer.parseInt(array[1]);
            String[] tarray = splitFields(line, n);
            game.mainMenu.showStatus(tarray, n);
            game.gameState = 9998;
            game.showForm(game.mainMenu);
			return;
		} catch (Exception e) {
			return;
		}

  	}
  //处理交易
  public final void handleNpcData(String data) {
	try {
	    String line = data;
	    String[] array = null;
        if(line.equals("error")){
        		game.gameState = 8;
        	}else{//处理数组
        	  // If the first field is "ok", the whole original reply, since line still equals data
        	  // here, is passed to handleNpc. Otherwise the first field is the NPC id.
        	  array = splitFields(line,3);
        	  if(array[1].equals("ok")){
        		  handleNpc(line);
        		  return ;
        	  }
        		int flag = 0;//NPC编号
        	    line = array[0];
        	    flag = Integer.parseInt(array[1]);
        	    System.out.println("npc id:"+flag);
        	    // Ids 50 to 99 are shops, with the reply "id,c,m," followed by c*3 item fields.
        	    // Ids 50 to 57, 76 and 77 each pick a goods mode. Any other id in this range keeps
        	    // the current mode and still loads items into state 21.
        	    if(flag>49&&flag<100){
        	    int c = Integer.parseInt(array[2]);
        	    int m = Integer.parseInt(array[3]);
        	    System.out.println("c:"+c+"m:"+m);
        	    array = splitFields(line, c*3);
        	    if(flag==50){
        	    	game.goodsMenu.setModeClearAll(1,flag);
        	    }else if(flag==51||flag==52){
        	    	game.goodsMenu.setModeClearAll(2,flag);
        	    }else if(flag==53||flag==54){
        	    	game.goodsMenu.setModeClearAll(3,flag);
        	    }else if(flag==55){
        	    	game.goodsMenu.setModeClearAll(4,flag);
        	    }else if(flag==56){
        	    	game.goodsMenu.setModeClearAll(5,flag);
        	    }else if(flag==57){
        	    	game.goodsMenu.setModeClearAll(7,flag);
        	    }else if(flag==76||flag==77){
        	    	game.goodsMenu.setModeClearAll(6,flag);
        	    }
        	    game.goodsMenu.loadItems(m,c,array);
               	game.gameState = 21;//跳到商店专用gamestate
                System.out.println("over");
                return ;
        	    }else if(flag>99&&flag<200){
            	    // array[1] is the same field as flag, so ins equals the NPC id. Ids 100 to 103
            	    // become gameStates of the same value. Any other id falls through to the
            	    // dialog below.
            	    int ins = Integer.parseInt(array[1]);
            	    if(ins==100){
            	    	game.gameState = 100;
                        System.out.println("over");
                        return ;
            	    }else if(ins==101){
            	    	game.gameState = 101;
                        System.out.println("over");
                        return ;
            	    }else if(ins==102){
            	    	game.gameState = 102;
                        System.out.println("over");
                        return ;
            	    }else if(ins==103){
            	    	game.gameState = 103;
                        System.out.println("over");
                        return ;
            	    }
        	    }
                // For all other ids, a dialog is shown with the id as its type, field 3 as its
                // title and the remainder as its text, and the state becomes 10.
                game.messageDialog.show(Integer.parseInt(array[1]), array[3], line);
                game.gameState = 10;
                System.out.println("print state string");
        	}
		} catch (Exception e) {
			game.gameState = 8;
			return ;
		}
  }
  public final void handleNpc(String data) {
	try {
	    String line=data;
	    String[] array=null;
        	// The reply is "status,flag,id,rest". "error" goes to state 8. Otherwise the goods
        	// menu is set to mode 0 for that flag, options are loaded from id and rest, and the
        	// state becomes 20. Example: "ok,3,12,..." calls setMode(0,3) and loadOptions(12,
        	// "...").
        	array=splitFields(line,2);
        	line = array[0];
			if(array[1].equals("error"))
				game.gameState = 8;
			else{
				System.out.println(line);
				int flag = Integer.parseInt(array[2]);
				System.out.println(line);
				array = splitFields(line, 1);
				line = array[0];
				int id = Integer.parseInt(array[1]);
				System.out.println(line);
				game.goodsMenu.setMode(0, flag);
			   	System.out.println(""+id);
				game.goodsMenu.loadOptions(id, line);
				System.out.println(line);
			   	game.gameState = 20;
			}
		return ;
	    } catch (Exception e) {
		game.gameState = 8;
		return ;
		}
  }

  /** 处理进入游戏返回的玩家数据 */
  public final void loadPlayerStats(String data) {
	try {
	    String line=data;
        if(line.equals("error")){
        	game.gameState = 10000;
        	return ;
        }else{//处理数组
            	    // The fields are sprite, map, hp, mp, maxHp, maxMp, pk, map, attack, defense
            	    // and skillPower, and the remainder is ignored. currentMap is written from
            	    // field 2 and then from field 8, so field 8 is kept. On success the state
            	    // becomes 7; on "error" or a parse failure it becomes 10000.
            	    String[] array = splitFields(line, 11);
                	game.player.spriteIndex = Integer.parseInt(array[1]);
                	game.currentMap = Integer.parseInt(array[2]);
                	game.player.hp=Integer.parseInt(array[3]);
                	game.player.mp=Integer.parseInt(array[4]);
                	game.player.maxHp=Integer.parseInt(array[5]);
                	game.player.maxMp=Integer.parseInt(array[6]);
                	game.player.pkValue = Integer.parseInt(array[7]);
                	game.currentMap = Integer.parseInt(array[8]);
                	game.player.attack =Integer.parseInt(array[9]);
                	System.out.println("my att:"+game.player.attack);
                	game.player.defense = Integer.parseInt(array[10]);
                	System.out.println("my att:"+game.player.defense);
                	game.player.skillPower = Integer.parseInt(array[11]);
                	System.out.println("my att:"+game.player.skillPower);
                	game.gameState = 7;

        	}
		} catch (Exception e) {
			game.gameState = 10000;
			return ;
		}
  }

  public final void handleQuit(String data) {
	  try {
		    String line=data;
	        // "error" shows a busy message and returns to state 10. Any other reply leaves the
	        // instance by moving to state 10000.
	        if(line.equals("error")){
	        	game.messageDialog.show(0, "系统提示员", "服务器正忙，请稍后再试！");
	    		game.gameState = 10;
	    	}else{
	    		game.gameState = 10000;
	        }
			return ;
		} catch (Exception e) {
			game.gameState = 8;
			return ;
		}
  }
  /** 处理移动 */
  public final void handleMoveResult(String data) {
	try {
	  String line = data;
      // "===,0" sets state 10002, but parsing still continues. The status code below can then
      // replace that state.
      if(line.equals("===,0")){
    	  game.gameState = 10002;
      }

      // Existing units are advanced before the new unit records are loaded.
      game.unitManager.advanceStates();
      String array[] = splitFields(line, 1);
      //逐行读取单位数据，直到遇到"---"
      while (!(array[1].equals("---"))) {
      // The first split only looked at the leading field. Each record is re-split as 15 fields
      // from the same position, so loadHero receives the whole record. The reply must contain the
      // "---," marker, or splitFields eventually throws.
      array = splitFields(line, 15);
      game.unitManager.loadHero(array);
      line = array[0];
      array = splitFields(line, 1);
}

	  line = array[0] ;
      // After the marker come 13 player fields. Field 8 is the server's map, fields 9 and 10 are
      // speech texts where "-" means none, 11 and 12 go with field 9, and 13 is teamFlag.
      array = splitFields(line, 13);

      line = array[0];
      game.player.maxHp = Integer.parseInt(array[1]);
  	  game.player.maxMp = Integer.parseInt(array[2]);
  	  game.player.attack = Integer.parseInt(array[3]);
  	  game.player.defense = Integer.parseInt(array[4]);
  	  game.player.skillPower = Integer.parseInt(array[5]);
  	  game.player.pkValue = Integer.parseInt(array[6]);
  	  game.player.speed = Integer.parseInt(array[7]);
  	  if(!array[9].equals("-")||!array[10].equals("-")){
  	  if(!array[9].equals("-")){
  	    // Field 9 takes priority. Field 10 is shown only when field 9 is "-". Both appear at the
  	    // current player sprite's position.
  	    game.hintPanel.showSpeech(array[9] ,array[11], game.player.playerSprites[game.player.spriteIndex].getX(),game.player.playerSprites[game.player.spriteIndex].getY(),array[12]);
  	  }else{
  		 game.hintPanel.showSpeech(array[10] ,"", game.player.playerSprites[game.player.spriteIndex].getX(),game.player.playerSprites[game.player.spriteIndex].getY(),"");
  	  }
  	  }
  	  // The server's map number is only compared with currentMap at the end and is not assigned to
  	  // it.
  	  int cmap = Integer.parseInt(array[8]);
  	  game.player.teamFlag = Integer.parseInt(array[13]);
      line = array[0];

      array = splitFields(line, 1);
      line = array[0];
      // Status codes: 1 goes to state 7, 2 and 3 show field 2 and go to state 10, 4 stores
      // requestId and goes to state 80000, and 5 shows a hint without changing the state. Each of
      // these consumes two more fields. Any other code consumes nothing further.
      if(Integer.parseInt(array[1]) == 1){
    	    line = array[0];
    	    array = splitFields(line, 2);
    	    line = array[0];
    		game.gameState = 7;

    	}else if(Integer.parseInt(array[1]) == 2){
			line = array[0];
    	    array = splitFields(line, 2);
    	    line = array[0];
    		game.messageDialog.show(0, "系统提示员", array[2]);
    		game.gameState = 10;
    	}else if(Integer.parseInt(array[1]) == 3){
				line = array[0];
    	    array = splitFields(line, 2);
    	    line = array[0];
    		game.messageDialog.show(0, "系统提示员", array[2]);
    		game.gameState = 10;
    	}else if(Integer.parseInt(array[1]) == 4){
			line = array[0];
    	    array = splitFields(line, 2);
    	    line = array[0];
    	    game.messageDialog.requestId = Integer.parseInt(array[1]);
    		game.messageDialog.show(0, "系统提示员", array[2]);
    		game.gameState = 80000;
    	}else if(Integer.parseInt(array[1]) == 5){
			line = array[0];
    	    array = splitFields(line, 2);
    	    line = array[0];
    	    game.hintPanel.show(5, array[2]);
    	}
      System.out.println(line);
      // A remainder of "-" means there is no announcement. Otherwise it is "type,text". Example:
      // "5,hi" adds "hi" to the chat history and calls show(5, "hi").
      if(!line.equals("-")){
      //解析公告框
      array = splitFields(line,1);
      System.out.println(array[1]);
      System.out.println(array[0]);
      game.chatForm.appendHistory(array[0]);
      game.hintPanel.show(Integer.parseInt(array[1]),array[0]);
      }
      //地图切换回0号地图时重置效果计数
      if(cmap != game.currentMap){
    	  if(cmap == 0){
    		  game.attackFrame = 0;
    	  }
      }
      return ;

	} catch (Exception e) {
		// A parse error is only logged. gameState keeps whatever was set before the failure.
		System.out.println("data error!");
		return ;
	}
 }
}
