/*
 * Runs one scripted non-player character. The constructor loads its spawn row and the first script
 * command. Each tick, update() steps the animation, resolves ground through findPlatform(), reacts
 * to key code 16 on hovered NPCs by starting scripts or advancing missions by subState, and
 * commits nextX/nextY only when game.hintC is 9. advanceScript() loads a command and applies its
 * start-up effect, and isAnimationDone() later reports whether that command has finished, steering
 * velX and velY on the way. paint() draws the body, the 't' snapshot box and, on page 0, marker
 * icons and a shadow, using fields that update() and the script methods keep current.
 */
package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Non-player character whose spawn data comes from a DataTables.npcTable row and whose scripted moves
 * come from DataTables.demoScripts[scriptIndex], stepped by advanceScript() and checked by isAnimationDone().
 */
public final class Npc extends Actor {

	/**
	 * Read by update() to gate key 16 interactions and by paint() to choose between the hint icon
	 * and the plain marker; update() clears it when it handles a subState 6 press.
	 */
	public boolean hovered = false;
	private short layer;
	/**
	 * Vertical threshold for command 5. advanceScript() sets it from command[1], and
	 * isAnimationDone() compares it with prevY.
	 */
	private int waitY;

	/**
	 * Size of one of the six equal rows in images[17], recomputed on every page 0 paint.
	 */
	private int frameWidth;
	private int frameHeight;
	/**
	 * Counts key presses made on a subState 6 NPC while no dialog shows; reset to 0 once a repeat
	 * script runs.
	 */
	private int idleCount = 0;
	/**
	 * Ground line for the shadow: set from floorY when ground is found and from nextY at the end
	 * of every error-free update.
	 */
	private int baseY;
	private int stepCount = 0;
	/**
	 * Holds the gravity and also the step that jumpVelocity() receives in action 4.
	 */
	private int param;
	/**
	 * Index into offsets for the 't' snapshot box, derived from waitCount / 5.
	 */
	private int snapshotIndex;
	/**
	 * Pairs passed to paintSnapshot, one per snapshotIndex. Action 't' shows each pair for 5 ticks,
	 * so the 8 pairs run for about 40 ticks.
	 */
	private int[][] offsets ={
			{14, 30},
		    {17, 34},
		    {14, 30},
		    {20, 38},
		    {14, 30},
		    {23, 45},
		    {14, 30},
		    {27, 55}};

	/**
	 * Slots 0 to 8 of the row fill position, dir, stage, scriptIndex, facing, subState, animSet
	 * and layer in that order.
	 */
	Npc(int row) {
		short data[] = DataTables.npcTable[row];
		x = data[0];
		y = data[1];
		dir = (byte)data[2];
		stage = data[3];
		scriptIndex = (byte)data[4];
		facing = (byte)data[5];
		subState = (byte)data[6];
		animSet = (byte)data[7];
		layer = (byte)data[8];
		// Starting at -1 lets the increment in advanceScript() load action 0 first.
		scriptStep = -1;
		if (GameState2.currentPage == 25 || GameState2.currentPage == 22)
			visible = false;
		alive = true;
		active = true;
		// Gives zero speed and the idle frame set before the first script command can replace
		// them.
		setAction((byte)0);
		advanceScript();
		onPlatform = false;
	}

	public final void update() {
		
		// Once the sequence is used up the frame wraps to 0: dir 2 and 3 go back to action 0, and
		// dir 4 clears alive. On that tick currentFrame keeps its previous value.
		if (frameIndex >= sequence.length) {
			frameIndex = 0;
			switch (dir) {
			case 2: // '\002'
				setAction((byte)0);
				break;

			case 3: // '\003'
				setAction((byte)0);
				break;

			case 4: // '\004'
				alive = false;
				break;

			default:
				break;
			}
		} else {
			currentFrame = sequence[frameIndex];
		}
		tick();
		int debugStep = 0;
		try{
			// prevX/prevY keep the position from before this tick, and isAnimationDone() uses them
			// for its crossing and distance tests.
			nextX = x + velX;
			nextY = y + velY;
			prevX = x;
			prevY = y;
			debugStep = 4;
			// A zero result means ground was found. The NPC snaps to floorY only while not rising
			// (velY >= 0), and never in state 4, so a launch in state 4 is not cancelled.
			int onP = findPlatform();
			if(onP == 0)
			{
				if((dir == 5 || dir == 4 || dir == 5 || dir == 21) && velY >= 0)
					setAction((byte)0);
				if(dir != 4 && velY >= 0)
				{
					nextY = floorY;
					baseY = nextY;
				}
			} else
			{
				// With no ground under the NPC, its platform link is dropped.
				platformIndex = -1;
				onPlatform = false;
			}
			//检查与玩家的交互
			if((Actor.game.player.dir == 0 || Actor.game.player.dir == 8) && Actor.game.dialog == null)
			{
				switch(subState)
				{
					case 6: // '\006'
			            // A key 16 press on a hovered mission giver picks a missionTable column
			            // for the current mission: column 0 when the mission has not started,
			            // column 4 once it is finished, column 2 while it is in progress. The
			            // entries are 1-based, so 1 is subtracted.
			            if(hovered && GameState2.pressedKey == 16)
			            {
			                hovered = false;
			                System.out.println("ga.task.getNewTaskId()=  " +Inventory.getCurrentMission());
			                if(Actor.game.missions.isStarted(Inventory.getCurrentMission()) == false)
			                {
			                	//如果没有开启任务
			                    int script = Inventory.missionTable[Inventory.getCurrentMission()][0] - 1;
			                    Actor.game.setState((byte)3);
			                    Actor.game.player.setAction((byte)0);
			                    Actor.game.counters[0] = 1;
			                    Actor.game.runScript(script);
			                    // After the start script is launched, the mission's state is reset
			                    // to 0 through Inventory.
			                    Inventory.resetMission(Inventory.getCurrentMission(), (byte)0);
			                } else
			                {
			                    // idleCount only grows on a press made while dialogState is 0, so a
			                    // repeat dialog cannot start while one is still showing.
			                    if(Actor.game.dialogState == 0) //如果对话框已经消失的情况下进行循环对话
			                        idleCount++;
			                    if(Actor.game.missions.isFinished(Inventory.getCurrentMission()))//如果任务结束，则查看是否脚本对话完成，如果没有，则继续说话;
			                    {
			                        if(idleCount > 0)
			                        {
			                            int script = Inventory.missionTable[Inventory.getCurrentMission()][4] - 1;
			                            Actor.game.setState((byte)3);
			                            Actor.game.player.setAction((byte)0);
			                            Actor.game.runScript(script);
			                            idleCount = 0;
			                        }
			                    } else
			                    {
			                        if(idleCount > 0) //只有在对话框消失之后才能继续对话
			                        {
			                            int script = Inventory.missionTable[Inventory.getCurrentMission()][2] - 1;
			                            Actor.game.setState((byte)3);
			                            Actor.game.player.setAction((byte)0);
			                            Actor.game.runScript(script);
			                            idleCount = 0;
			                        }
			                    }
			                }
			            }						
						break;
					case 7: // '\007'
						if(hovered && GameState2.pressedKey == 16)
						{
			                // The last script in GameState2.labels.
			                int script = GameState2.labels.length - 1; //获取一个闲聊的索引
			                Actor.game.setState((byte)3);
			                Actor.game.runScript(script);
			                Actor.game.player.setAction((byte)0);
			            }
						break;
	                // Mission 0 NPC: once the mission is finished a press plays the fourth label
	                // from the end. While it is started but unfinished, a press plays script 3 and
	                // adds one to goodsCount before checkProgress(). The two conditions exclude
	                // each other.
	                case 9: // '\t'
	                	if(hovered)
	                    {
	                        boolean taskState = Actor.game.missions.isFinished(0);//检查0任务是否完成
	                        if( taskState&& GameState2.pressedKey == 16)
	                        {
	                            int script = GameState2.labels.length - 4;
	                            Actor.game.setState((byte)3);
	                            Actor.game.runScript(script);
	                            Actor.game.player.setAction((byte)0);
	                        }
	                        taskState = Actor.game.missions.isStarted(0);//任务是否开启
	                        if(taskState  && Actor.game.missions.isFinished(0) == false && GameState2.pressedKey == 16)
	                        {
	                            Actor.game.setState((byte)3);
	                            Actor.game.runScript(3);
	                            Actor.game.player.setAction((byte)0);
	                            Actor.game.missions.goodsCount++;
	                            Actor.game.missions.checkProgress();
	                        }
	                    }	
	                	break;
	                // Same pattern for mission 2, using the third label from the end and script 6.
	                case 10: // '\n'
	                	if(hovered)
	                    {
	                        boolean taskState = Actor.game.missions.isFinished(2);
	                        if(taskState  && GameState2.pressedKey == 16)
	                        {
	                            int script = GameState2.labels.length - 3;
	                            Actor.game.setState((byte)3);
	                            Actor.game.runScript(script);
	                            Actor.game.player.setAction((byte)0);
	                        }
	                        taskState = Actor.game.missions.isStarted(2);
	                        if(taskState && Actor.game.missions.isFinished(2) == false  && GameState2.pressedKey == 16)
	                        {
	                            Actor.game.setState((byte)3);
	                            Actor.game.runScript(6);
	                            Actor.game.player.setAction((byte)0);
	                            Actor.game.missions.goodsCount++;
	                            Actor.game.missions.checkProgress();
	                        }
	                    }
	                	break;
	                // Mission 1 NPC: while the mission is in progress each press counts one more
	                // item. Once it is finished, a press refills stats 0 and 1 to their max.
	                case 11: // '\013'
	                	if(hovered)
	                	{
	                		if((Actor.game.missions.isStarted(1) && Actor.game.missions.isFinished(1) == false)) 
	                		{
	                			//如果任务开始，但是没有做完
	                			if(GameState2.pressedKey == 16)
	                			{
		                			
		                			Actor.game.missions.goodsCount++;
		                			Actor.game.missions.checkProgress();
	                			}
	                		}else if(GameState2.pressedKey == 16 && Actor.game.missions.isFinished(1) )
	                		{
	                			// isAutoBattle is raised only when a refill of stats 0 or 1 actually
	                			// changes a value.
	                			if(Actor.game.player.stats[0].value != Actor.game.player.stats[0].max || Actor.game.player.stats[1].value != Actor.game.player.stats[1].max)
	                			{
		                			Actor.game.player.stats[0].value = Actor.game.player.stats[0].max;
		                			Actor.game.player.stats[1].value = Actor.game.player.stats[1].max;
		                			GameState2.isAutoBattle = true;
	                			}
	                			
	                		}
	                	}	
	                	break;
	                default:
	                	break;
					}
			}

			// baseY is the ground line used by the shadow in paint().
			baseY = nextY;
		} catch(Exception e) {
			// The exception is printed with debugStep and not rethrown, so the position commit and
			// the frame step below still run.
			System.out.println("checkOthers ERROR=  " + e + "debug=  " + debugStep);
		}
		// Unless hintC is 9, nextX/nextY are computed but x and y stay where they are.
		if(Actor.game.hintC == 9)
		{
			x = nextX;
			y = nextY;
		}
		// The frame index moves only at the end, so the next update sees whether the sequence has
		// run out.
		frameIndex++;
	}

	/**
	 * Sets the velocities for an action code, then loads that action's frames from actionTable row
	 * subState. Codes 0, 2, 3 and 8 stop the NPC, 1 moves it at velX 8, and 5 falls at velY 8. Any
	 * other code keeps the current speed but still changes the frames.
	 */
	final void setAction(byte action) {
		switch (action) {
		case 2: // '\002'
			velY = 0;
			velX = 0;
			break;

		case 0: // '\0'
		case 8: // '\b'
			velY = 0;
			velX = 0;
			break;

		case 4: // '\004'
			// param is shared with setGravity/getGravity, so entering state 4 overwrites the
			// gravity with 2.
			param = 2;
			// The horizontal launch is the negation of facedValue(4).
			velX = -facedValue(4);
			// jumpVelocity(2, 40) returns -12: sums 2, 6, 12, 20, 30, 42 pass 40 on the sixth
			// step, when the increment is 12.
			velY = jumpVelocity(param, 40);
			break;

		case 1: // '\001'
			velX = 8;
			velY = 0;
			break;

		case 5: // '\005'
			velX = 0;
			velY = 8;
			break;

		case 3: // '\003'
			velY = 0;
			velX = 0;
			break;
		}
		setFrame(action, DataTables.actionTable[subState]);
	}

	public final void paint(Graphics g) {
		// Hidden NPCs draw nothing at all, not even markers or a shadow.
		if (!visible)
			return;
		switch(subState) { //原地晃动
		case 6: // '\006'
	        // An idle subState 6 NPC has Draw.cycle(5, 5) added to y before the body is drawn.
	        if(dir == 0)
	        {
	        	y = y + Draw.cycle(5,5);
	        }
			break;
		};
		
		super.paint(g);
		// The box appears only while action 't' has set drawBox. The bound check stops at index 8,
		// the first value past the table.
		if(clipRect != null && snapshotIndex< offsets.length && drawBox )
		{
			paintSnapshot(g, clipRect, offsets[snapshotIndex][0], offsets[snapshotIndex][1]);
		}

		// Marker icons and shadows appear only on page 0.
		if(GameState2.currentPage == 0)
		{
		    	frameWidth = Actor.game.images[17].getWidth();
		        // Rows of images[17] in use: row 0 for subState 9, 1 for 10, 2 for 7, 4 for 6 and
		        // 5 for 11, selected by multiplying frameHeight.
		        frameHeight = Actor.game.images[17].getHeight() / 6;
		        Draw.resetClip(g);
		        // box[2] and box[3] serve as the width and height that place icons above the NPC
		        // and size its shadow.
		        int box[] = getHitBox(false);
		        // Icons 66 and 67 are strips of 29x29 cells, and cycle(7, 7) * 29 picks the cell
		        // for this moment.
		        if(subState == 6 && (Inventory.getMissionState(Inventory.getCurrentMission()) == 1 && Inventory.getCurrentMission() != 6 || Inventory.getMissionState(Inventory.getCurrentMission()) == -1) && Actor.game.dialogState != 4 && Actor.game.dialogState != 5 && dir == 0)
			        if(hovered)
			        	drawFrame(g, Draw.cycle(7, 7) * 29, 0, 29, 29,
			        			x - box[2] / 2 + 4,
			        			y - box[3] - 30 + Draw.cycle(6, 6), 
			        			Actor.game.tileImages[66]);
	        		else 
			        	g.drawRegion(Actor.game.tileImages[67], Draw.cycle(7, 7)*29, 0, 29, 29, 0,
			        			   (x - Actor.game.cameraX2 - box[2] / 2 + 3),
			        			   (y - Actor.game.cameraY2 - box[3] - 30 + Draw.cycle(15, 6)),
			        			   20);
           
		        // Idle NPCs other than subState 8 get a marker. When hovered it is the animated
		        // hint icon 66 with a bob, otherwise a fixed row of images[17].
		        if(subState != 8 && dir == 0)
		        {
		            switch(subState)
		            {
		            case 6: // '\006'
		                if(hovered)
		            	{ //画提示圈
		            		drawFrame(g, Draw.cycle(7, 7) * 29, 0, 29, 29, x - box[2] / 2 + 1 + 3, y - box[3] - 30 + Draw.cycle(6, 6), Actor.game.tileImages[66]);
		            	}
		                else{
		                    // Lifts the row 4 marker by 20 px when the mission state is -1 outside
		                    // dialog states 4 and 5. For example, with y 200 the marker is drawn
		                    // at 110 instead of 90 plus 20 (130).
		                    int lift = 0;
		                    if(Inventory.getMissionState(Inventory.getCurrentMission()) == -1 && Actor.game.dialogState != 4 && Actor.game.dialogState != 5)
		                        lift = 20;
		                    drawFrame(g, 0, frameHeight << 2, frameWidth, frameHeight, x - frameWidth / 2, y - lift - 70 - 20, Actor.game.images[17]);
		                }
		                break;
		            case 7: // '\007'
		               	if(hovered)
		            	{ //画提示圈
		            		drawFrame(g, Draw.cycle(7, 7) * 29, 0, 29, 29,x - box[2] / 2 + 1,  y - box[3] - 30 + Draw.cycle(6, 6), Actor.game.tileImages[66]);
		            	} else
		            	{
		            	
		            		drawFrame(g, 0, frameHeight << 1, frameWidth, frameHeight,x - frameWidth / 2 + 5 ,y - 50 + Draw.cycle(12, 6), Actor.game.images[17]);
		            		
		            	}           		
		                    
		                break;
		            // A hovered NPC shows the hint icon only after mission 0 has started; before
		            // that it shows the same row 0 marker as when it is not hovered.
		            case 9: // '\t'
		                if(hovered){
		                    if(Actor.game.missions.isStarted(0))
		                    {
		                        drawFrame(g, Draw.cycle(7, 7) * 29, 0, 29, 29,x - box[2] / 2 + 1,  y - box[3] -16-30 + Draw.cycle(6, 6), Actor.game.tileImages[66]);
		                        //画一个提示圈
		                    } else
			                {
			                    //畫一個不需要提示
			                    drawFrame(g, 0, 0, frameWidth, frameHeight, x - frameWidth / 2 + 2, y - 90 + Draw.cycle(14, 6), Actor.game.images[17]);
			                }
		                }
		                else{
		                    drawFrame(g, 0, 0, frameWidth, frameHeight, x - frameWidth / 2 + 2, y - 90 + Draw.cycle(14, 6), Actor.game.images[17]);
		                }
		                break;
		            case 10: 
		            	if(hovered){
		                    if(Actor.game.missions.isStarted(2))
		                    {
		                        drawFrame(g, Draw.cycle(7, 7) * 29, 0, 29, 29,x - box[2] / 2 + 1 -1,  y - box[3] -  30 +Draw.cycle(6, 6), Actor.game.tileImages[66]);
		                        //画一个提示圈
		                    } else
			                {
			                    //畫一個不需要提示
			                    drawFrame(g, 0, frameHeight, frameWidth, frameHeight,x - frameWidth / 2 + 2 ,y - 80 + Draw.cycle(13, 6) , Actor.game.images[17]);
			                }
		                }
		                else{
		                    drawFrame(g, 0, frameHeight, frameWidth, frameHeight,x - frameWidth / 2 + 2 ,y - 80 + Draw.cycle(13, 6) , Actor.game.images[17]);
		                }
		                break;
		            // Mission 1 NPC: its hint icon sits 40 px further right, and its row 5 marker
		            // has no bob.
		            case 11: // '\013'
		                if(hovered){
		                    if(Actor.game.missions.isStarted(1)){
		                        drawFrame(g, Draw.cycle(7, 7) * 29, 0, 29, 29, x - box[2] / 2 + 1 + 40, y - box[3] - 30 + Draw.cycle(6, 6), Actor.game.tileImages[66]);
		                    } else{ //畫一個不需要提示 
		                    	drawFrame(g, 0, frameHeight*5, frameWidth, frameHeight,x - frameWidth / 2  ,y - 30 - 70, Actor.game.images[17]);
		                	}
		                } else{
		                    drawFrame(g, 0, frameHeight*5, frameWidth, frameHeight,x - frameWidth / 2  ,y - 30 - 70, Actor.game.images[17]);
		                }
		            }
		        }
		       //画影子
		       if(GameState2.currentPage == 0 && subState != 11)
		       {
		    	   // The shadow is skipped for subState 11. Its width is the hit box width minus
		    	   // widthDiff, so a subState 7 box 40 px wide gives a 28 px shadow.
		    	   int yoffset = 0; //阴影位置微调，根据不同对象进行位置调整
		    	   //阴影尺寸微调
		    	   int widthDiff = 0;
		    	   switch(subState)
		    	   {
		    	   case 7:                                                                                                                                                                                                
		    		   widthDiff = 6*2;
		    		   break;
		    	   case 9:
		    		   yoffset = -15;
		    		   break;
		    	   default:
		    		   break;
		    	   }
		    	   int shadowWidth = box[2] - widthDiff;
		    	   // Drawn only while velY is 0, so a rising or falling NPC has no shadow.
		    	   if(velY == 0)
		    	   {
		    		   Draw.resetClip(g);
		    		   g.setColor(0x00404040);
		    		   // A flat ellipse 4 px tall, centred on x, with its top 3 px above baseY,
		    		   // converted to screen coordinates by subtracting the camera.
		    		   g.fillArc(x - shadowWidth / 2 - Actor.game.cameraX2, (baseY- 3) - Actor.game.cameraY2 + yoffset, shadowWidth, 4, 0, 360);
		    	   }
		    		   
		       }
		}
	}

	private static void drawFrame(Graphics g, int srcX, int srcY, int width, int height,
			int destX, int destY, Image image) {
		// World coordinates become screen coordinates by subtracting cameraX2/cameraY2. Transform
		// 0 is none, and anchor 20 is Graphics.TOP | Graphics.LEFT.
		g.drawRegion(image, srcX, srcY, width, height, 0, destX - Actor.game.cameraX2, destY - Actor.game.cameraY2, 20);
	}

	/**
	 * Finds the first n where step + 2*step + ... + n*step >= height and returns -n*step. stepCount
	 * ends at 2n. With height <= 0 the loop does not run and 0 is returned.
	 */
	protected final int jumpVelocity(int step, int height) {
		int rise = 0;
		int speed = 0;
		// stepCount is a field, so each call overwrites it with twice the number of steps taken.
		for (stepCount = 0; rise < height; stepCount += 2) {
			speed += step;
			rise += speed;
		}

		return -speed;
	}

	public final void setGravity(int gravity) {
		param = gravity;
	}

	public final int getGravity() {
		return param;
	}

	/**
	 * Besides returning completion, several cases steer velX, velY and facing every call. If an
	 * exception occurs, it is printed and false is returned, so the same command is tested again.
	 */
	final boolean isAnimationDone() {
		try {
			// command[0] selects the action type. A non-negative default is a state change that
			// finishes on the last animation frame. A negative one is a dialog script, which
			// finishes at once.
			switch (command[0]) {
			default:
				if (command[0] < 0)
					return true;
				if (frameIndex < sequence.length - 1)
					return false;
				break;

			case 100: // 'd'
				// The command finishes only once waitCount passes waitLimit, so a limit of 3 needs
				// waitCount 4.
				if (waitCount > waitLimit)
					return true;
				return false;

			// Walks to x = command[1]. If a third entry exists, it then rises at 5 px per tick
			// until y reaches command[2].
			case 1: // '\001' 左右移动
				int target = command[1];
				// When already on the target x: with no third entry the NPC stops and the command
				// is done. Otherwise it climbs 5 px per tick until y <= command[2], then y snaps
				// to that value.
				if (x == target) {
					if (command.length <= 2) {
						setAction((byte)0);
						return true;
					}
					velY = -5;
					velX = 0;
					if (y <= command[2]) {
						y = command[2];
						setAction((byte)0);
						return true;
					}
				}
				// Turns toward the target based on where the NPC was before this tick.
				if (prevX < target && getDirection((byte)0) != 1)
					setActionDir((byte)0, (byte)1);
				else if (prevX > target && getDirection((byte)0) != 0)
					setActionDir((byte)0, (byte)0);
				velX = facedValue(velX);
				if (dir == 0)
					setAction((byte)1);
				// A sign change between (prevX - target) and (x - target) means the last move
				// passed the target. For example, prevX 90, x 102 and target 100 give -10 * 2 =
				// -20, so x snaps to 100.
				if ((prevX - target) * (x - target) < 0) {
					x = command[1];
					if (command.length > 2) {
						velY = -5;
						velX = 0;
						if (y <= command[2]) {
							y = command[2];
							setAction((byte)0);
							return true;
						}
						return false;
					}
					setAction((byte)0);
					return true;
				}
				return false;

			case 115: // 's'
				// A command[1] of 0 hides this NPC and shows the player; any other value shows the
				// NPC. Either way the command ends at once.
				if (command[1] == 0) {
					visible = false;
					Actor.game.player.visible = true;
					return true;
				}
				visible = true;
				return true;

			case 116: // 't'
				// The snapshot index moves on only while waitCount is positive. For example,
				// waitCount 12 selects offsets[2].
				if (waitCount > 0) {
					if (waitCount == 2)
						Effect2.spawnEffect(x, y + 20, 1, 13, 2, 0, 0, 0);
					// Each offsets entry lasts 5 waitCount ticks. Effects spawn at delay 2 and when
					// the last entry begins (delay 35 for 8 entries).
					snapshotIndex = waitCount / 5;
					drawBox = true;
					if (waitCount == (offsets.length -1) * 5)
						Effect2.spawnEffect(x, y + 20, 1, 13, 1, 0, 0, 0);
				}
				// At waitCount 40, index 8 is past the table: the command ends and the box and
				// index are reset for the next 't'.
				if(snapshotIndex >= offsets.length)
				{
					drawBox = false;
					snapshotIndex = 0;
					return true;
				}
				return false;

			case 5: // '\005' y从指定位置掉落
				// Holds the NPC 63 px below the camera top until prevY reaches waitY, then
				// drops it onto command[1].
				if (prevY >= waitY) {
					// Setting y and nextY together keeps update's move from shifting the landing
					// point.
					y = nextY = command[1];
					setAction((byte)0);
					return true;
				}
				// Because prevY is pinned to cameraY2 + 63, the drop fires once that value reaches
				// waitY. For example, waitY 300 needs cameraY2 >= 237.
				target = Actor.game.cameraY2 + 63;
				prevY = target;
				nextY = target;
				y = target;
				return false;

			case 7: // '\007'
				// Target point (targetX, targetY), where -1 leaves that axis alone. Both -1 just stops.
				// Arrival means within 5 px on each used axis. Vertical direction follows the
				// partner's prevY.
				int targetX = command[1];
				int targetY = command[2];
				if(targetX ==  -1 && targetY == -1 )
				{
					setAction((byte)8);//将动画的自己的速度变为0	
					return true;
				}
				if(targetX == -1)
				{
					velY = prevY > Actor.game.focusActor.prevY ? -5 : 5;
		            if(Math.abs(prevY - targetY) <= 5)
		            {
		            	setAction((byte)8);//将动画的自己的速度变为0	
		                return true;
		            }
				} else if(targetY == -1)
				{
					//前进和后退
					if(prevX < targetX && getDirection((byte)0) != 1)
		                setActionDir((byte)0, (byte)1);
		            else
		            if(prevX > targetX && getDirection((byte)0) != 0)
		                setActionDir((byte)0, (byte)0);
					// Speed 5 in the direction facedValue gives; the command finishes within 5 px
					// of targetX.
					velX = facedValue(5);
		            if(Math.abs(prevX- targetX)<= 5)
		            {
		            	setAction((byte)8);//将动画的自己的速度变为0	
		                return true;
		            }
				}else
				{
					velY = prevY > Actor.game.focusActor.prevY ? -5 : 5;
		            // When both axes are used, the NPC faces targetX and moves 5 px per tick
		            // toward it. Each axis zeroes its speed once within 5 px, and the command
		            // finishes only when both have.
		            if(prevX <= targetX)
		            {
		                facing = 0;
		                velX = 5;
		            } else
		            {
		                facing = 1;
		                velX = -5;
		            }
					boolean reachedY = false;
		            boolean reachedX = false;
		            if(Math.abs(prevY - targetY) <= 5)
		            {
		            	velY = 0;
		            	reachedY = true;
		            }
		            if(Math.abs(prevX - targetX)<= 5)
		            {
		            	velX = 0;
		            	reachedX = true;
		            }

		            if(reachedY && reachedX)
		            {
		                setAction((byte)8);//将动画的自己的速度变为0
		                return true;
		            }
				}
				return false;
			}
			// Reached only from the default case, once the frame index sits at or past the last
			// frame. This includes codes such as 'e', 'j' and 6, which wait for the animation.
			return true;
		} catch (Exception e) {
			System.out.println("npc demoActionFinish ex = " + e);
		}
		return false;
	}

	final void advanceScript() {
		try {
			// Each call moves to the next command in demoScripts[scriptIndex].
			scriptStep++;
			// After the last action, scriptStep returns to -1, so the next call restarts the list at
			// action 0.
			if (scriptStep >= DataTables.demoScripts[scriptIndex].length) {
				scriptStep = -1;
				return;
			}
			command = DataTables.demoScripts[scriptIndex][scriptStep];
			switch (command[0]) {
			default:
				if (command[0] >= 0)
					setAction((byte)command[0]);
				else {
					// A negative code -n runs script n - 1. For example, -3 runs script 2, with
					// command[1] as the dialog box index.
					int script = Math.abs(command[0]) - 1;
					Actor.game.dialogIndex = (byte)command[1];//对话框的索引
					Actor.game.setState((byte)5);
					Actor.game.runScript(script);
				}
				break;

			case 100: // 'd'
				// Codes 'd' and 't' both start a delay counter at 1, with command[1] as the
				// limit used by isAnimationDone().
				waitCount = 1;
				// isAnimationDone() reads waitLimit to decide when the delay has run out.
				waitLimit = command[1];
				break;

			case 116: // 't'
				waitCount = 1;
				waitLimit = command[1];
				break;

			case 101: // 'e'
				// 'e' changes direction through setActionDir, using command[1] as the direction.
				setActionDir((byte)0, (byte)command[1]);
				break;

			// 'j' and 's' need no start-up work; 's' does all of its work in isAnimationDone().
			case 106: // 'j'
				break;

			case 115:
				break;

			case 5: // '\005'
				// Stores the height threshold that the hold in isAnimationDone() waits for.
				waitY = command[1];
				break;

			case 6: // '\006'
				// Code 6 shows the NPC for any non-zero command[1] and hides it for 0.
				visible = command[1] != 0;
				break;

			case 117: // 'u'
				// 'u' ends the NPC and schedules state 23 on the focus actor.
				alive = false;
				Actor.game.focusActor.scheduleState(23);
				break;
			}
		} catch (Exception e) {
			// The exception is printed and not rethrown, so scriptStep has already advanced but
			// command may still hold the previous entry.
			System.out.println("nextDemoAction error = " + e);
		}
	}

	/**
	 * Accepts action events and does nothing with them.
	 */
	final void onActionEvent(int event) {
	}

}
