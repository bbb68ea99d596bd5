package act_02;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState2 extends Canvas  implements Runnable{
	public static int sceneCounter;
	public static int battleIndex;
	private int cameraX;                                //距离最左边的偏移 
	private int cameraY;
	private int mapHeight; 
	private int cursorX;
	private int heroMp;
	public int cameraX2;                                //距离最左边的偏移
	public int cameraY2;			                    //距离最顶的距离
	public int animTick3;
	static int[] scores={0,0,0,0,0};
	private short lastMapCode = -1;
	private short nextMapCode = -1;
	private short battleSpeed; 
	static short lastSceneId=-1;
	static short pendingAction=-1;
	short[] itemLevels; 
	short[] mapData; 
	short[] cooldowns2;                                 //偏移 
	byte[] byteBuffer;
	private short battleTurn; 
	short mapHeight2;									//高度
	short mapWidth2;  									// 宽度
	private byte messageTimer;
	private byte fadeLevel;
	private byte lastInput = -1;
	private byte weather; 
	private byte chapter;
	private static byte menuMode;
	static byte flagByte;
	private static byte currentIndex;
	byte[] layerSpeeds;
	byte currentAnim = -1;
	byte delayedFlag = -1;
	public static byte currentPage = -1;
	byte dialogState;
	byte critCount;
	byte dampingTimer;
	private boolean paused3 = false;
	public boolean active = true;
	static boolean dataLoaded = false;
	static boolean fastLoading = false;
	static boolean awardPending;
	boolean paused = false;
	private boolean battleOver = false;
	Actor[] actors;
	public Actor player;
	Actor focusActor;
	public Controller controller;
	Overlay assetLoader = new Overlay();
	Overlay helper = new Overlay();
	private Boss[] enemies;
	public Npc[] npcs;
	DataTables levelData;
	Inventory background = null;
	Effect[] effects = new Effect[20];
	Bullet[] bullets = new Bullet[60];
	Bullet[] effects2 = new Bullet[40];
	private Animation[] animList;
	GameState[] buildings;
	GameState[] passiveSkills;
	public ui.Widget[] sprites;
	private HitBox[] hitBoxPool = new HitBox[20];
	HitBox[] hitBoxes;
	Image[] hudImages = new Image[2];
	Image[] titleImages = new Image[1];
	Image[] tileImages = new Image[123];
	Image[] backgrounds;
	static byte musicIndex;
	static boolean isSoundEnabled = false;
	// camera x thresholds at which the fly level speeds up
	private static short[] panelSizes = {432, 1744};
	private int sceneTimer;
	static int[] slotIds = new int[5];
	private static int lastSaveSlot;
	private int nextScore; 
	private int bDisplayIndex;
	private int bDisplayIndex2;
	static boolean bonusFlag = false;
	private static int coinTimer;
	static byte[] doorOpen;
	static boolean isDebug ;
	private static int coinTotal;
	private static int[] colorStops;
	boolean isRunning;
	private int extraTimer;
	
	
	/**
	 * Each step runs in its own try so that one failure does not stop the frame. debugLine and
	 * step record how far the update got, for the log line.
	 */
	private void updateGaming(){
		int debugLine=0;
		try{
			debugLine = 1;
			updateSprites(effects);
			debugLine = 2;
			GameState2 gs = this;
			int step = 0;
			try{
				step = 1; 
				if (gs.sprites != null){
					for(int k =0;k<gs.sprites.length;k++){
						if(gs.sprites[k].isShown() == false){
							if(intersects(gs.sprites[k].getBounds(), gs.getViewRect()))//判定范围
								gs.sprites[k].setShown(true);
						}
					}
				}
				if (gs.passiveSkills != null) {
					for (int i7 = 0; i7 < gs.passiveSkills.length; i7++) {

						if (gs.passiveSkills[i7].active == false) {

							if (intersects(gs.passiveSkills[i7].getBounds(), gs
									.getViewRect())) {

								gs.passiveSkills[i7].active = true;
							}
						}
					}
				}
				if (gs.passiveSkills!=null)
				{
					for (int i5 = 0; i5 < gs.passiveSkills.length; i5++)
					{

						if (!gs.passiveSkills[i5].active )
						{
							// An inactive type 11 skill is rebuilt as a new GameState after about
							// 36 ticks.
							if(gs.passiveSkills[i5].type==11 )
							{
								if(gs.passiveSkills[i5].timer++>=35)
								{
									gs.passiveSkills[i5]= new GameState(i5,0);
								}
							}
							
						}
					}
				}
				if (gs.buildings != null) {
					for (int i7 = 0; i7 < gs.buildings.length; i7++) {

						if (gs.buildings[i7].active == false) {
							int[] rect = gs.buildings[i7].getBounds();
							// The view rectangle is the 240x320 screen at the camera position.
							if (Sprite.intersectsRect(rect[0], rect[1],rect[2], rect[3], gs.cameraX2, gs.cameraY2, 240, 320))
							{

								gs.buildings[i7].active = true;
							}
						}
					}
				}
				step = 2;
				gs.updateGene();
				step = 3;
				gs = this;
				// A queued auto state is applied only while the player is grounded. On page 2 it
				// also waits about 26 ticks.
				if (gs.lastInput != -1){
					if (gs.player.jumpState == 0){
						if(currentPage==2)//第二页
						{
							if(gs.sceneTimer++>=25)
							{
								gs.applyAutoState(gs.weather,gs.chapter);
								gs.lastInput = -1;
								gs.sceneTimer=0;
								
							}
						}
						else//不是第二页
						{
							gs.applyAutoState(gs.weather,gs.chapter);
							gs.lastInput = -1;
						}
					}
				}
				
					if(gs.currentAnim != -1)
					{
			        	// animShown keeps each story animation from being shown more than once.
			        	if(Draw.animShown[gs.currentAnim] == 0){
							System.out.println("changeGameState<Demo>"); 
							Draw.animShown[gs.currentAnim] = 1;//不重复显示的标志位，防止显示多次的动画剧情
							gs.setState((byte)4);
							gs.currentAnim = -1;
						}
					}

				
				
				
				if (gs.dialogState == 0) 
				{
					if (bonusFlag)
					{

						if(coinTimer++>=5)
						{
							gs.setState((byte)23);

							System.out.println("升级了!!!!!!!!!!!!!!!!!!!!!!!!!!");

						}
					}
					if (isDebug)
					{
						if(coinTotal++>=6)
						{
							gs.setState((byte)24);

							System.out.println("获得宠物!!!!!!!!!!!!!!!!!!!!!!!!!!");

						}
					}
					if(awardPending)
					{
						if(battleIndex++>=5)
						{
							gs.setState((byte)25);
						}
					}
					// slotIds[0] becomes 1 when a dormant Boss is found on page 2 and 2 after
					// about 21 ticks. colorStops[4] = 55 marks the full-stat case that clearFlag
					// checks.
					if (slotIds[0]==1) 
					{
						if(lastSaveSlot++>=20)
						{
							if(gs.player.stats[1].current>=gs.player.stats[1].max)
							{
								slotIds[1]=1;
								gs.isRunning=true;
								colorStops[4]=55;
								gs.extraTimer=0;
								lastSaveSlot=0;
								slotIds[0]=2;
							}else
							{
								slotIds[1]=1;
								slotIds[0]=2;
								gs.extraTimer=0;
								lastSaveSlot=0;
							}
						}				
					}
					if (doorOpen[1] == 1) 
					{
						if(gs.player.action==0)
						{
							switch(Inventory.getCurrent()){
							
							case 3:
								gs.currentAnim = 22;
						        gs.player.startAnim(gs.currentAnim);
								gs.background.stage++;
								gs.background.refresh();
								break;
								
							}
							
						}
					}
					if (doorOpen[2] == 1) 
					{
						if(gs.player.action==0)
						{
							if(Inventory.getCurrent()==4)
							{
								gs.currentAnim = 4;
								gs.background.stage++;
								gs.background.refresh();
							}
						}
					}
				}
				} 
			catch (Exception ex) {
				 
				System.out.println("gameControlUpdate error ex = " + ex + " debug = "+step);
			}
            debugLine = 3;
            updateSprites(bullets);
            updateSprites(effects2);
            updateSprites(npcs);
            debugLine = 4;
            updateSprites(actors);
            updateLayer();
            debugLine = 5;
            updateSprites(hitBoxPool);
            debugLine = 6;
            updateSprites(enemies);
            debugLine = 7;
            updateInterface();
            debugLine = 8;
            updateSprites(animList);
            debugLine = 9;
            updateSprites(hitBoxes);
            debugLine = 10;
            if (helper != null && helper.active){
            	
            	helper.update();
            }
            advanceTick();
            debugLine = 11;
            updateSprites(passiveSkills);
            debugLine = 12;
            updateSprites(buildings);
            debugLine = 13;
            updateScreen();
            debugLine = 14;
            updateDelayed();
		}catch (Exception ex) {
			 
			System.out.println("updateGaming error " + ex + "   debug   = " + debugLine);
        }
	}
	private void updateLayer(){
		// The asset loader does not advance while the controller is visible.
		if(assetLoader != null && assetLoader.active && !controller.visible){
			assetLoader.update();
		}
	}
	private void updateDelayed(){
		// setScreenMode is called on every tick for as long as delayedFlag is not -1.
		if(delayedFlag != -1){
			setScreenMode((byte)0x0,(byte)15);
		}
		return;
	}
	/**
	 * Null arrays, null slots and inactive sprites are skipped. An exception stops the rest of
	 * that array for this tick only.
	 */
	private static void updateSprites(Sprite[] objs){
		try{
			if (objs != null){
				for (int i = 0;i < objs.length;i++){
					if (objs[i] != null &&  objs[i].active){ 
						objs[i].update();
					}
				}
			}
		} catch (Exception ex) {
			 
			ex.printStackTrace();
		}
	}
	private void updateInterface(){
		GameState2 gs = this;

		try{
			if (gs.sprites != null){
				for (int k = 0;k < gs.sprites.length;k++){
					if (gs.sprites[k].isShown()){ 
						gs.sprites[k].update();
					}
				}
			}
		} catch (Exception ex) {
			 
			System.out.println("      updateInterFace er = " + ex);
        }
	}

	/**
	 * Mirrors the look-ahead across the 240 px screen width, so 160 becomes 80.
	 */
	final void mirrorX(){ 
        battleSpeed =(short) (240 - battleSpeed);
	}
	/**
	 * Finds the first geneTable row for the current page whose rectangle (columns 1-4) contains
	 * the point. A row triggers only while its Draw.geneStates entry is -1; it is then set to 0,
	 * so each trigger fires once.
	 */
	final void checkHit(int[] point){
		byte dRou = -1;
		int dNum = 0;
		while(true){ 
			if(dNum >= DataTables.geneTable.length){
				break;
			}else if(DataTables.geneTable[dNum][0] == currentPage){
				int[] Gene = new int[] {
					DataTables.geneTable[dNum][1],
					DataTables.geneTable[dNum][2], 
					DataTables.geneTable[dNum][3], 
					DataTables.geneTable[dNum][4] 
				};
				if (Sprite.intersects(point, Gene)){ 
					dRou = (byte)dNum;
					break;
				}
			}
			dNum++;
		}
		if (dRou != -1 && Draw.geneStates[dRou] == -1){
			menuMode = (byte)DataTables.geneTable[dRou][6];
			flagByte = (byte)DataTables.geneTable[dRou][9];
			currentIndex = (byte)dRou;
			Draw.geneStates[dRou] = 0;
			// Locks the horizontal camera to the current 240 px screen, from cameraX2 to
			// cameraX2+240, until the waves are cleared.
			lastSceneId=(short)this.cameraX2;
			pendingAction=(short)(this.cameraX2+240);
			battleOver = true;
		}
	}
	/**
	 * Page 3 is the auto-scrolling fly level. Other pages follow focusActor, unless dataLoaded is
	 * set or the controller is busy.
	 */
	private void updateScreen(){
		 
		GameState2 gs = this;
		try{
			if(currentPage==3){ 
				int step = 0;
				try {
					if(currentPage == 3){
						if(gs.dialogState != 4)
						{
							if(gs.player.action==14||gs.player.action==22)//水面 飞天横移
							{  
								return;
							}
							step = 1;
							// The scroll speed is 2 px/tick before panelSizes[0]. Between the two
							// thresholds it rises by 1 every 10 ticks up to 6, and past the second
							// threshold up to 10.
							if(gs.cameraX2<panelSizes[0]){
								step = 2;
								musicIndex=2;
							}
							else if(gs.cameraX2<panelSizes[1])
							{
								step = 3;
								if(gs.heroMp++%10==0 && musicIndex<6)
								{
									step = 4;
									musicIndex++;
								}
								step = 5;
							}
							else if(gs.heroMp++%10==0 && musicIndex<10)
							{
								step = 6;
								musicIndex++;
							}
					        gs.cameraX2+=musicIndex;

					        // Keeps the controller at least 16 px inside whichever screen edge the
					        // player reaches.
					        if(gs.player.centerX-16<=gs.cameraX2){
					        	if(isSoundEnabled==false){
					        		step = 7;
					        		gs.controller.centerX=gs.cameraX2+16;
					        	}
					        	else if(gs.cameraX2>=gs.player.centerX+16){
					        		step = 8;
					        		gs.player.setMotion(0,0,3);
					        		step = 9;
					        		gs.player.setAction((byte)14);
					        	}
					        }else if(gs.player.centerX+16>=gs.cameraX2+240){
					        	step = 10;
					        	gs.controller.centerX=gs.cameraX2+240-16;
					        }
						}
				        if(gs.cameraX2 < 0){
					        gs.cameraX2 = 0;
				        }
				        // Map sizes are in 16 px tiles. For example, mapWidth2 = 100 gives 1600
				        // px, so cameraX2 is at most 1360.
				        if(gs.cameraX2 + 240 > gs.mapWidth2<< 4){
				        	step = 11;
					        gs.cameraX2 = (gs.mapWidth2<< 4) - 240;
				        }
				        if(gs.player.jumpState!=0)
				        {
				        	step = 12;
				        	gs.cameraY2=gs.focusActor.centerY-100;
				        }
				        if(gs.cameraY2<0)
				        	gs.cameraY2=0;
				        if(gs.cameraY2 + 320 > gs.mapHeight2<< 4){
				        	step = 13;
					        gs.cameraY2 = (gs.mapHeight2<< 4) - 320;
				        }
				        step = 14;
						gs.applyScroll();
					}
				} catch (Exception ex) {
					System.out.println("    updateFlyLevel = " + ex + "   debug = " + step);
					return;
				}
			}else if(dataLoaded!=true){ 
				if(controller.isBusy()) 
					return;
				
				// The look-ahead grows 8 px per tick up to 160. Facing 1 puts the actor 80 px from
				// the left edge, and facing the other way puts it 160 px from the left.
				battleSpeed += 8;
				if (battleSpeed >= 160){
					battleSpeed = 160;
				}
				int i3 = 0;
				// After a lock is lifted, the offset moves 4 px per tick from cameraX toward the
				// follow position instead of snapping there.
				if (paused3){
					int move;
					if (focusActor.facing == 1){
						move = focusActor.centerX + battleSpeed - 240 - cameraX;
					}else{
						move = focusActor.centerX - battleSpeed - cameraX;
					}
					if (move > 0){
						if (mapHeight < move){
							mapHeight += 4;
							
						}else{
							paused3 = false;
							mapHeight = move;
						}
					}else if (mapHeight > move){
						mapHeight -= 4;//移动速度
						
					}else{
						paused3 = false;
						mapHeight = move;
					}
					cameraX2  = cameraX + mapHeight;
				} else{ 
					if (focusActor.facing == 1 ){
						i3 = focusActor.centerX + battleSpeed - 240;
					}else{ 
						i3 = focusActor.centerX - battleSpeed  ;
					}
					cameraX2 = i3;
				}
				 //左边界
				 
				if(lastSceneId != -1 || pendingAction != -1){
					// Keeps the view 16 px right of the lock start and no further right than the
					// lock end.
					if(cameraX2 < lastSceneId + 16){
						cameraX = lastSceneId + 16;
						cameraX2 = lastSceneId + 16;
					}else{
						cameraX = cameraX2; 
					}
					if(cameraX2 + 240 >= pendingAction){
						cameraX = pendingAction - 240;
						cameraX2 = pendingAction - 240;
					}else{
						cameraX = cameraX2; 
					}
				}

				if (cameraX2 < 0){ 
					cameraX2 = 0;
				}
				if (cameraX2 + 240 > mapWidth2 << 4){ 
					cameraX2 = (mapWidth2 << 4) - 240;
				}
				// Page 2 keeps the actor 260 px below the top of the screen; other pages keep it
				// 120 px below.
				if(currentPage==2){//第二页
					gs.cameraY2 =gs.focusActor.centerY - 260;
				}else{	
                    gs.cameraY2 =gs.focusActor.centerY - 120;
				}
				if (gs.cameraY2 < 0){
					gs.cameraY2 = 0;
				}
				
				if (gs.cameraY2 + 320 > gs.mapHeight2 << 4){
					gs.cameraY2 = (gs.mapHeight2 << 4) - 320;
				}
				applyScroll();
			}
		} catch (Exception ex) {
			 
			System.out.println("     screenUpdate er = " + ex);
        }
		return;
	}final void resetScreen()//摄像机重置
	{
		if(currentPage==3){
			cameraX2 =0;
			musicIndex=2;
			isSoundEnabled=false;
		}
	}
	/**
	 * Layers with a nonzero byteBuffer entry scroll by themselves and wrap to 0 at itemLevels.
	 * Other layers use parallax: with a speed of 2, cameraX2 400 gives an offset of 100.
	 */
	private void updateOffsets(){
		if (backgrounds != null){ 
			for(int i = 0;i < backgrounds.length;i++){
				if (byteBuffer[i] != 0){
					cooldowns2[i] += layerSpeeds[i];
					if (cooldowns2[i] >= itemLevels[i]){
						cooldowns2[i] = 0;
					}
				}else{
					cooldowns2[i] = (short)(cameraX2 >> (int)layerSpeeds[i]);
				}
			}
		}else{
			return;
		}
	}
	
	/**
	 * The first two values pick the table rows, and the last two are the starting step indexes; -1
	 * means no scroll.
	 */
	public final void setScrollSteps(int ikx, int iky, int iks, int iss){
		messageTimer  = (byte)ikx;
		fadeLevel  = (byte)iky;
		lastMapCode = (short)iks;
		nextMapCode = (short)iss;
	}
	
	/**
	 * Each tick uses one table step, counting down to -1. The same amount is subtracted from both
	 * the camera and the player, so the player keeps its screen position.
	 */
	private void applyScroll(){
		if (nextMapCode >= 0){
			cameraY2         -= Draw.scrollStepsY[fadeLevel][nextMapCode];
			player.posY -= Draw.scrollStepsY[fadeLevel][nextMapCode];
			nextMapCode--;
		}
		if (lastMapCode >= 0){
			cameraX2 -= Draw.scrollStepsX[messageTimer][lastMapCode];
			player.posX -= Draw.scrollStepsX[messageTimer][lastMapCode];
			lastMapCode--;
		}
	}
	
	public final void setTimers(int ikx, int iky, int iks){
		lastInput = (byte)ikx;
		weather  = (byte)iky; 
		chapter = (byte)iks;
	}

	final void clearFlag()
	{
		if(colorStops[4]==55)
		{
			isRunning=false;
		    extraTimer=0;
		}

	}
	/**
	 * Wave handling: battleOver spawns the wave in menuMode's row, and paused activates it.
	 * cameraY is reused here as the count of living enemies.
	 */
	private void updateGene(){
		int debugLine = 0;
		try{
			debugLine = 1;
			if(this.battleOver==true){
				short[][][] waves = DataTables.enemyWaves;
				debugLine = 2;
				short[][] teamIds = waves[menuMode];
				debugLine = 20;
				for(int z = 0;z < teamIds.length;z++){
					if(enemies[z] != null){
					debugLine = 3;
					enemies[z].respawn(teamIds,z);
					
				    }
				}
				this.battleOver = false;
			}
			debugLine = 4;
			if (DataTables.enemyWaves != null){
				if (paused == true){
					short[][] teamIds = DataTables.enemyWaves[menuMode];
					for(int z = 0;z < teamIds.length;z++){
						if(enemies[z] != null){
						enemies[z].activate(teamIds,z);
						battleTurn++;
					    }
					}
					paused = false;
				}
			
			}else{ 
				enemies = null;
			}
			debugLine = 5;
			cameraY = 0;
			if(enemies != null){
				for (int i3 = 0;i3 < enemies.length;i3++){   
					if(enemies[i3] != null && enemies[i3].alive){
						cameraY ++;
					}
				}
			}
			debugLine = 6;//战斗的开始
			GameState2 gs = this;

			try{
				if(gs.battleTurn > 0){ 
					if(gs.cameraY <= 0){
						// Column 7 is the number of extra waves. After the last one, the gene is
						// marked 2, the camera lock is lifted and paused3 eases the camera back to
						// the actor.
						if(gs.cursorX >= DataTables.geneTable[currentIndex][7]){
							 gs.cursorX = 0;
							 gs.battleTurn = 0;
							 Draw.geneStates[currentIndex] = 2;
							 pendingAction=-1;
							 lastSceneId=-1;
							 gs.paused3 = true;
							 gs.mapHeight = 0;
							if(DataTables.geneTable[currentIndex][10] != -1){
								 gs.setTimers(DataTables.geneTable[currentIndex][10],DataTables.geneTable[currentIndex][11], DataTables.geneTable[currentIndex][12]);
							}
						}else if(gs.nextScore++ >= 20){
							 gs.cursorX++;
							 gs.nextScore = 0;
	                         gs.battleOver=true;//出下一波敌人
							 gs.battleTurn  = 0; 
							
						}
					
				    }
				}else{
					gs.battleTurn = 0;
				}
			} catch (Exception ex) {
				 
				System.out.println("judgeGeneEnemy  errro =  " + ex );
	        }
			if(currentPage==2){
				if(slotIds[0]!=2){
					for (int j = 0; j < actors.length; j++) {
						if (actors[j] != null) {
						    if (actors[j] instanceof Boss) {
								Boss boss=(Boss) actors[j];
								if (boss.isDormant()) {
									slotIds[0]=1;
								}
							}
						}
						}
					}
				}
		} catch (Exception ex) {
			 
			System.out.println("generror=   " + ex  +"debug  " + debugLine) ;
        }
	}

	/**
	 * The keycode minus 0x30 picks the frame row, so Canvas.KEY_NUM0 maps to row 0. The frame
	 * index wraps before use and advances on every call.
	 */
	private void drawKey(Graphics g,int x,int y,int keycode){
		short[] clip;
		int i5;
		GameState2 gs = this;

		if(bDisplayIndex > Draw.keyFrames[keycode - 0x30].length - 1){
				 gs.bDisplayIndex = 0;
		}
		 gs.bDisplayIndex2 = Draw.keyFrames[keycode - 0x30][ gs.bDisplayIndex];
		try{
				short[] arrs1 = Draw.frameParts[ gs.bDisplayIndex2]; 
			// Each part uses 4 shorts: two values that pick the flip quadrant, where the absolute
			// value of the second minus 1 is the clip index, followed by the x and y offsets.
			for(int z = 0;z < arrs1.length/4;z++){
				i5 = z << 2;
				clip = Draw.clipData[Math.abs((int)arrs1[i5 + 1]) - 1]; 
				byte drawType = Sprite.quadrant(arrs1[i5],arrs1[i5 + 1]);
				Draw.drawClip(g,clip,x - gs.cameraX2 + (int)arrs1[i5 + 2],y + (int)arrs1[i5 + 3] - gs.cameraY2,drawType,gs.tileImages[28]);
			}
		}catch (Exception ex) {
			 
			System.out.println(" drawKey paint = " + ex + " pic = " + 0);
        }
		 gs.bDisplayIndex++;
		return;
	}

}
