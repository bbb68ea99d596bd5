package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Non-player character whose spawn data comes from a GameData.npcs row and whose scripted moves
 * come from GameData.actions[stance], stepped by advance() and checked by isAnimationDone().
 */
public final class Npc extends Creature {

	public boolean hovered = false;
	private short layer;
	private int waitLimit;

	private int frameWidth;
	private int frameHeight;
	private int idleCount = 0;
	private int baseY;
	private int stepCount = 0;
	private int param;
	private int frameIndex3;
	/**
	 * Pairs passed to paintSnapshot, one per frameIndex3. Action 't' shows each pair for 5 ticks,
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

	Npc(int i) {
		// The row needs at least 9 entries (indices 0 to 8).
		short data[] = GameData.npcs[i];
		x = data[0];
		y = data[1];
		state = (byte)data[2];
		pose = data[3];
		stance = (byte)data[4];
		facing2 = (byte)data[5];
		kind = (byte)data[6];
		type = (byte)data[7];
		layer = (byte)data[8];
		// Starts at -1 so the first advance() below selects action 0.
		moveStep = -1;
		if (Engine.scene == 25 || Engine.scene == 22)
			visible = false;
		active = true;
		active2 = true;
		// Velocities are zeroed first, so the first action read by advance() can still override
		// them.
		setState((byte)0);
		advance();
		onPlatform = false;
	}

	public final void update() {
		
		// One-shot states end when the frame list runs out: 2 and 3 go back to idle, and 4
		// deactivates the NPC. On this tick frame keeps its previous value.
		if (frameIndex >= frames.length) {
			frameIndex = 0;
			switch (state) {
			case 2: // '\002'
				setState((byte)0);
				break;

			case 3: // '\003'
				setState((byte)0);
				break;

			case 4: // '\004'
				active = false;
				break;

			default:
				break;
			}
		} else {
			frame = frames[frameIndex];
		}
		tick();
		int debugStep = 0;
		try{
			nextX = x + velX;
			nextY = y + velY;
			prevX = x;
			prevY = y;
			debugStep = 4;
			// A zero result means ground was found. The NPC snaps to groundY only while not rising
			// (velY >= 0), and never in state 4, so a launch in state 4 is not cancelled.
			int onP = findPlatform();
			if(onP == 0)
			{
				if((state == 5 || state == 4 || state == 5 || state == 21) && velY >= 0)
					setState((byte)0);
				if(state != 4 && velY >= 0)
				{
					nextY = groundY;
					baseY = nextY;
				}
			} else
			{
				platformIndex = -1;
				onPlatform = false;
			}
			//检查与玩家的交互
			if((Actor.game.player.state == 0 || Actor.game.player.state == 8) && Actor.game.popup == null)
			{
				switch(kind)
				{
					case 6: // '\006'
			            // Clearing hovered makes one key-16 press fire only once.
			            if(hovered && Engine.key == 16)
			            {
			                hovered = false;
			                System.out.println("ga.task.getNewTaskId()=  " +Tasks.currentId());
			                if(Actor.game.task.isStarted(Tasks.currentId()) == false)
			                {
			                	//如果没有开启任务
			                    int i1 = Tasks.dialogs[Tasks.currentId()][0] - 1;
			                    Actor.game.setMode((byte)3);
			                    Actor.game.player.setState((byte)0);
			                    Engine.flags[0] = 1;
			                    Actor.game.runScript(i1);
			                    Tasks.setStatus(Tasks.currentId(), (byte)0);
			                } else
			                {
			                    // idleCount only grows on a press made while talkState is 0, so a
			                    // repeat dialog cannot start while one is still showing.
			                    if(Actor.game.talkState == 0) //如果对话框已经消失的情况下进行循环对话
			                        idleCount++;
			                    if(Actor.game.task.isDone(Tasks.currentId()))//如果任务结束，则查看是否脚本对话完成，如果没有，则继续说话;
			                    {
			                        if(idleCount > 0)
			                        {
			                            int j1 = Tasks.dialogs[Tasks.currentId()][4] - 1;
			                            Actor.game.setMode((byte)3);
			                            Actor.game.player.setState((byte)0);
			                            Actor.game.runScript(j1);
			                            idleCount = 0;
			                        }
			                    } else
			                    {
			                        if(idleCount > 0) //只有在对话框消失之后才能继续对话
			                        {
			                            int k1 = Tasks.dialogs[Tasks.currentId()][2] - 1;
			                            Actor.game.setMode((byte)3);
			                            Actor.game.player.setState((byte)0);
			                            Actor.game.runScript(k1);
			                            idleCount = 0;
			                        }
			                    }
			                }
			            }						
						break;
					case 7: // '\007'
						if(hovered && Engine.key == 16)
						{
			                // The last script in Engine.scripts.
			                int k = Engine.scripts.length - 1; //获取一个闲聊的索引
			                Actor.game.setMode((byte)3);
			                Actor.game.runScript(k);
			                Actor.game.player.setState((byte)0);
			            }
						break;
	                case 9: // '\t'
	                	if(hovered)
	                    {
	                        boolean a1 = Actor.game.task.isDone(0);//检查0任务是否完成
	                        if( a1&& Engine.key == 16)
	                        {
	                            int l = Engine.scripts.length - 4;
	                            Actor.game.setMode((byte)3);
	                            Actor.game.runScript(l);
	                            Actor.game.player.setState((byte)0);
	                        }
	                        a1 = Actor.game.task.isStarted(0);//任务是否开启
	                        // Task 0 cannot be both done and not done, so only one of the two
	                        // branches runs per press.
	                        if(a1  && Actor.game.task.isDone(0) == false && Engine.key == 16)
	                        {
	                            Actor.game.setMode((byte)3);
	                            Actor.game.runScript(3);
	                            Actor.game.player.setState((byte)0);
	                            Actor.game.task.progress++;
	                            Actor.game.task.refresh();
	                        }
	                    }	
	                	break;
	                case 10: // '\n'
	                	if(hovered)
	                    {
	                        boolean a2 = Actor.game.task.isStarted(2);
	                        if(a2  && Engine.key == 16)
	                        {
	                            int i1 = Engine.scripts.length - 3;
	                            Actor.game.setMode((byte)3);
	                            Actor.game.runScript(i1);
	                            Actor.game.player.setState((byte)0);
	                        }
	                        a2 = Actor.game.task.isStarted(2);
	                        if(a2 && Actor.game.task.isDone(2) == false  && Engine.key == 16)
	                        {
	                            Actor.game.setMode((byte)3);
	                            Actor.game.runScript(6);
	                            Actor.game.player.setState((byte)0);
	                            Actor.game.task.progress++;
	                            Actor.game.task.refresh();
	                        }
	                    }
	                	break;
	                case 11: // '\013'
	                	if(hovered)
	                	{
	                		if((Actor.game.task.isStarted(1) && Actor.game.task.isDone(1) == false)) 
	                		{
	                			//如果任务开始，但是没有做完
	                			if(Engine.key == 16)
	                			{
		                			
		                			Actor.game.task.progress++;
		                			Actor.game.task.refresh();
	                			}
	                		}else if(Engine.key == 16 && Actor.game.task.isDone(1) )
	                		{
	                			// statsDirty is raised only when a refill of stats 0 or 1 actually
	                			// changes a value.
	                			if(Actor.game.player.stats[0].value != Actor.game.player.stats[0].max || Actor.game.player.stats[1].value != Actor.game.player.stats[1].max)
	                			{
		                			Actor.game.player.stats[0].value = Actor.game.player.stats[0].max;
		                			Actor.game.player.stats[1].value = Actor.game.player.stats[1].max;
		                			Engine.statsDirty = true;
	                			}
	                			
	                		}
	                	}	
	                	break;
	                default:
	                	break;
					}
			}

			// baseY is the ground line used by the shadow in draw().
			baseY = nextY;
		} catch(Exception e) {
			System.out.println("checkOthers ERROR=  " + e + "debug=  " + debugStep);
		}
		// Outside mode 9 the computed nextX and nextY are thrown away and the NPC stays put.
		if(Actor.game.mode == 9)
		{
			x = nextX;
			y = nextY;
		}
		frameIndex++;
	}

	final void setState(byte by) {
		switch (by) {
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
			// param is shared with setPriority/getPriority, so entering state 4 overwrites the
			// priority with 2.
			param = 2;
			velX = -directional(4);
			// computeDelay(2, 40) returns -12: sums 2, 6, 12, 20, 30, 42 pass 40 on the sixth
			// step, when the increment is 12.
			velY = computeDelay(param, 40);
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
		setFacing(by, GameData.facings[kind]);
	}

	public final void draw(Graphics g) {
		if (!visible)
			return;
		switch(kind) { //原地晃动
		case 6: // '\006'
	        if(state == 0)
	        {
	        	y = y + Util.wave(5,5);
	        }
			break;
		};
		
		super.draw(g);
		if(clipRect != null && frameIndex3< offsets.length && drawBox )
		{
			paintSnapshot(g, clipRect, offsets[frameIndex3][0], offsets[frameIndex3][1]);
		}

		if(Engine.scene == 0)
		{
		    	frameWidth = Actor.game.sheets[17].getWidth();
		        // Sheet 17 holds 6 frames stacked vertically. Rows used: 0 for kind 9, 1 for kind
		        // 10, 2 for kind 7, 4 for kind 6 (frameHeight << 2) and 5 for kind 11.
		        frameHeight = Actor.game.sheets[17].getHeight() / 6;
		        Util.resetClip(g);
		        int box[] = getBox(false);
		        // Icons 66 and 67 are strips of 29x29 cells, and wave(7, 7) * 29 picks the cell
		        // for this moment.
		        if(kind == 6 && (Tasks.status(Tasks.currentId()) == 1 && Tasks.currentId() != 6 || Tasks.status(Tasks.currentId()) == -1) && Actor.game.talkState != 4 && Actor.game.talkState != 5 && state == 0)
			        if(hovered)
			        	drawFrame(g, Util.wave(7, 7) * 29, 0, 29, 29,
			        			x - box[2] / 2 + 4,
			        			y - box[3] - 30 + Util.wave(6, 6), 
			        			Actor.game.icons[66]);
	        		else 
			        	g.drawRegion(Actor.game.icons[67], Util.wave(7, 7)*29, 0, 29, 29, 0,
			        			   (x - Actor.game.cameraX - box[2] / 2 + 3),
			        			   (y - Actor.game.cameraY - box[3] - 30 + Util.wave(15, 6)),
			        			   20);
           
		        if(kind != 8 && state == 0)
		        {
		            switch(kind)
		            {
		            case 6: // '\006'
		                if(hovered)
		            	{ //画提示圈
		            		drawFrame(g, Util.wave(7, 7) * 29, 0, 29, 29, x - box[2] / 2 + 1 + 3, y - box[3] - 30 + Util.wave(6, 6), Actor.game.icons[66]);
		            	}
		                else{
		                    int f1 = 0;
		                    if(Tasks.status(Tasks.currentId()) == -1 && Actor.game.talkState != 4 && Actor.game.talkState != 5)
		                        f1 = 20;
		                    drawFrame(g, 0, frameHeight << 2, frameWidth, frameHeight, x - frameWidth / 2, y - f1 - 70 - 20, Actor.game.sheets[17]);
		                }
		                break;
		            case 7: // '\007'
		               	if(hovered)
		            	{ //画提示圈
		            		drawFrame(g, Util.wave(7, 7) * 29, 0, 29, 29,x - box[2] / 2 + 1,  y - box[3] - 30 + Util.wave(6, 6), Actor.game.icons[66]);
		            	} else
		            	{
		            	
		            		drawFrame(g, 0, frameHeight << 1, frameWidth, frameHeight,x - frameWidth / 2 + 5 ,y - 50 + Util.wave(12, 6), Actor.game.sheets[17]);
		            		
		            	}           		
		                    
		                break;
		            case 9: // '\t'
		                if(hovered){
		                    if(Actor.game.task.isStarted(0))
		                    {
		                        drawFrame(g, Util.wave(7, 7) * 29, 0, 29, 29,x - box[2] / 2 + 1,  y - box[3] -16-30 + Util.wave(6, 6), Actor.game.icons[66]);
		                        //画一个提示圈
		                    } else
			                {
			                    //畫一個不需要提示
			                    drawFrame(g, 0, 0, frameWidth, frameHeight, x - frameWidth / 2 + 2, y - 90 + Util.wave(14, 6), Actor.game.sheets[17]);
			                }
		                }
		                else{
		                    drawFrame(g, 0, 0, frameWidth, frameHeight, x - frameWidth / 2 + 2, y - 90 + Util.wave(14, 6), Actor.game.sheets[17]);
		                }
		                break;
		            case 10: 
		            	if(hovered){
		                    if(Actor.game.task.isStarted(2))
		                    {
		                        drawFrame(g, Util.wave(7, 7) * 29, 0, 29, 29,x - box[2] / 2 + 1 -1,  y - box[3] -  30 +Util.wave(6, 6), Actor.game.icons[66]);
		                        //画一个提示圈
		                    } else
			                {
			                    //畫一個不需要提示
			                    drawFrame(g, 0, frameHeight, frameWidth, frameHeight,x - frameWidth / 2 + 2 ,y - 80 + Util.wave(13, 6) , Actor.game.sheets[17]);
			                }
		                }
		                else{
		                    drawFrame(g, 0, frameHeight, frameWidth, frameHeight,x - frameWidth / 2 + 2 ,y - 80 + Util.wave(13, 6) , Actor.game.sheets[17]);
		                }
		                break;
		            case 11: // '\013'
		                if(hovered){
		                    if(Actor.game.task.isStarted(1)){
		                        drawFrame(g, Util.wave(7, 7) * 29, 0, 29, 29, x - box[2] / 2 + 1 + 40, y - box[3] - 30 + Util.wave(6, 6), Actor.game.icons[66]);
		                    } else{ //畫一個不需要提示 
		                    	drawFrame(g, 0, frameHeight*5, frameWidth, frameHeight,x - frameWidth / 2  ,y - 30 - 70, Actor.game.sheets[17]);
		                	}
		                } else{
		                    drawFrame(g, 0, frameHeight*5, frameWidth, frameHeight,x - frameWidth / 2  ,y - 30 - 70, Actor.game.sheets[17]);
		                }
		            }
		        }
		       //画影子
		       if(Engine.scene == 0 && kind != 11)
		       {
		    	   int yoffset = 0; //阴影位置微调，根据不同对象进行位置调整
		    	   //阴影尺寸微调
		    	   int widthDiff = 0;
		    	   switch(kind)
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
		    	   // The shadow is hidden while the NPC moves vertically.
		    	   if(velY == 0)
		    	   {
		    		   Util.resetClip(g);
		    		   g.setColor(0x00404040);
		    		   // A flat ellipse 4 px tall, 3 px above baseY, made box[2] - 12 wide for
		    		   // kind 7 and 15 px higher for kind 9.
		    		   g.fillArc(x - shadowWidth / 2 - Actor.game.cameraX, (baseY- 3) - Actor.game.cameraY + yoffset, shadowWidth, 4, 0, 360);
		    	   }
		    		   
		       }
		}
	}

	/**
	 * Converts world coordinates to screen by subtracting the camera. Anchor 20 is Graphics.TOP |
	 * Graphics.LEFT, and transform 0 is no rotation.
	 */
	private static void drawFrame(Graphics g, int i, int j, int k, int l,
			int destX, int destY, Image image) {
		g.drawRegion(image, i, j, k, l, 0, destX - Actor.game.cameraX, destY - Actor.game.cameraY, 20);
	}

	/**
	 * Finds the first n where i + 2i + ... + n*i >= j and returns -n*i. stepCount ends at 2n. With
	 * j <= 0 the loop does not run and 0 is returned.
	 */
	protected final int computeDelay(int i, int j) {
		int k = 0;
		int l = 0;
		for (stepCount = 0; k < j; stepCount += 2) {
			l += i;
			k += l;
		}

		return -l;
	}

	public final void setPriority(int i) {
		param = i;
	}

	public final int getPriority() {
		return param;
	}

	final boolean isAnimationDone() {
		try {
			// frameData[0] selects the action type. A non-negative default is a state change that
			// finishes on the last animation frame. A negative one is a dialog script, which
			// finishes at once.
			switch (frameData[0]) {
			default:
				if (frameData[0] < 0)
					return true;
				if (frameIndex < frames.length - 1)
					return false;
				break;

			case 100: // 'd'
				if (delay > delayLimit)
					return true;
				return false;

			// Walks to x = frameData[1]. If a third entry exists, it then rises at 5 px per tick
			// until y reaches frameData[2].
			case 1: // '\001' 左右移动
				int i = frameData[1];
				if (x == i) {
					if (frameData.length <= 2) {
						setState((byte)0);
						return true;
					}
					velY = -5;
					velX = 0;
					if (y <= frameData[2]) {
						y = frameData[2];
						setState((byte)0);
						return true;
					}
				}
				if (prevX < i && getFacing((byte)0) != 1)
					setFacing((byte)0, (byte)1);
				else if (prevX > i && getFacing((byte)0) != 0)
					setFacing((byte)0, (byte)0);
				velX = directional(velX);
				if (state == 0)
					setState((byte)1);
				// A negative product means x crossed the target between ticks, so it snaps to the
				// target. Example: prevX 98, x 104, target 100 gives (-2)(4) = -8.
				if ((prevX - i) * (x - i) < 0) {
					x = frameData[1];
					if (frameData.length > 2) {
						velY = -5;
						velX = 0;
						if (y <= frameData[2]) {
							y = frameData[2];
							setState((byte)0);
							return true;
						}
						return false;
					}
					setState((byte)0);
					return true;
				}
				return false;

			case 115: // 's'
				// Hiding this NPC shows the player in its place.
				if (frameData[1] == 0) {
					visible = false;
					Actor.game.player.visible = true;
					return true;
				}
				visible = true;
				return true;

			case 116: // 't'
				if (delay > 0) {
					if (delay == 2)
						Effects.spawn(x, y + 20, 1, 13, 2, 0, 0, 0);
					// Each offsets entry lasts 5 delay ticks. Effects spawn at delay 2 and when
					// the last entry begins (delay 35 for 8 entries).
					frameIndex3 = delay / 5;
					drawBox = true;
					if (delay == (offsets.length -1) * 5)
						Effects.spawn(x, y + 20, 1, 13, 1, 0, 0, 0);
				}
				if(frameIndex3 > offsets.length)
				{
					drawBox = false;
					frameIndex3 = 0;
					return true;
				}
				return false;

			case 5: // '\005' y从指定位置掉落
				// Holds the NPC 63 px below the top of view 0 until prevY reaches waitLimit, then
				// drops it onto frameData[1].
				if (prevY >= waitLimit) {
					y = nextY = frameData[1];
					setState((byte)0);
					return true;
				}
				i = Actor.game.views[0].top() + 63;
				prevY = i;
				nextY = i;
				y = i;
				return false;

			case 7: // '\007'
				// Target point (j, k), where -1 leaves that axis alone. Both -1 just stops.
				// Arrival means within 5 px on each used axis. Vertical direction follows the
				// partner's prevY.
				int j = frameData[1];
				int k = frameData[2];
				if(j ==  -1 && k == -1 )
				{
					setState((byte)8);//将动画的自己的速度变为0	
					return true;
				}
				if(j == -1)
				{
					velY = prevY > Actor.game.partner.prevY ? -5 : 5;
		            if(Math.abs(prevY - k) <= 5)
		            {
		            	setState((byte)8);//将动画的自己的速度变为0	
		                return true;
		            }
				} else if(k == -1)
				{
					//前进和后退
					if(prevX < j && getFacing((byte)0) != 1)
		                setFacing((byte)0, (byte)1);
		            else
		            if(prevX > j && getFacing((byte)0) != 0)
		                setFacing((byte)0, (byte)0);
					velX = directional(5);
		            if(Math.abs(prevX- j)<= 5)
		            {
		            	setState((byte)8);//将动画的自己的速度变为0	
		                return true;
		            }
				}else
				{
					velY = prevY > Actor.game.partner.prevY ? -5 : 5;
		            if(prevX <= j)
		            {
		                facing2 = 0;
		                velX = 5;
		            } else
		            {
		                facing2 = 1;
		                velX = -5;
		            }
					boolean suc1 = false;
		            boolean suc2 = false;
		            if(Math.abs(prevY - k) <= 5)
		            {
		            	velY = 0;
		            	suc1 = true;
		            }
		            if(Math.abs(prevX - j)<= 5)
		            {
		            	velX = 0;
		            	suc2 = true;
		            }

		            if(suc1 && suc2)
		            {
		                setState((byte)8);//将动画的自己的速度变为0
		                return true;
		            }
				}
				return false;
			}
			return true;
		} catch (Exception e) {
			System.out.println("npc demoActionFinish ex = " + e);
		}
		return false;
	}

	final void advance() {
		try {
			moveStep++;
			// After the last action, moveStep returns to -1, so the next call restarts the list at
			// action 0.
			if (moveStep >= GameData.actions[stance].length) {
				moveStep = -1;
				return;
			}
			frameData = GameData.actions[stance][moveStep];
			switch (frameData[0]) {
			default:
				if (frameData[0] >= 0)
					setState((byte)frameData[0]);
				else {
					// A negative code -n runs script n - 1. For example, -3 runs script 2, with
					// frameData[1] as the dialog box index.
					int i = Math.abs(frameData[0]) - 1;
					Actor.game.dialogIndex = (byte)frameData[1];//对话框的索引
					Actor.game.setMode((byte)5);
					Actor.game.runScript(i);
				}
				break;

			case 100: // 'd'
				// Codes 'd' and 't' both start a delay counter at 1, with frameData[1] as the
				// limit used by isAnimationDone().
				delay = 1;
				delayLimit = frameData[1];
				break;

			case 116: // 't'
				delay = 1;
				delayLimit = frameData[1];
				break;

			case 101: // 'e'
				setFacing((byte)0, (byte)frameData[1]);
				break;

			case 106: // 'j'
				break;

			case 115:
				break;

			case 5: // '\005'
				waitLimit = frameData[1];
				break;

			case 6: // '\006'
				visible = frameData[1] != 0;
				break;

			case 117: // 'u'
				// Ends this NPC and hands over to the partner with action 23.
				active = false;
				Actor.game.partner.perform(23);
				break;
			}
		} catch (Exception e) {
			System.out.println("nextDemoAction error = " + e);
		}
	}

	final void setAction(int i) {
	}

}
