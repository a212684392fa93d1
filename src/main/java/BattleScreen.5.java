/*
 * Draws one frame of a tile-table battle screen on the shared graphics object each time paintBoard
 * is called, and advances its animation counters while drawing. The phase comes from idle and
 * attempts: a banded wipe while idle, a dealing animation while attempts is 2, then the full table
 * with both hands, discards, claimed tiles and claim effects. Tile codes are ints where code/10
 * picks one of four 23-pixel sprite-sheet rows and code%10-1 picks the frame, and -1 marks an
 * empty slot. The counters frame and hostSprite.spare only advance when not paused, ended or
 * busyNow, so those flags freeze every animation.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 对战界面类
 */
public class BattleScreen{
	/**
	 * Pair of half-banners for a claim effect, built at the start of the effect and set back to
	 * null when it finishes; being null is what lets the build step run again.
	 */
	private Sprite[] effectSprites;
	private Image effect1Image;
	private Image effect2Image;
	private Image effect3Image;
	private Image chiImage;
	private Image blinkImage;
	private Image aimImage;

	/**
	 * Per seat, index 0 is the first tile drawn and index 1 the count drawn so far; seat 0 is the
	 * bottom row and seat 1 the row at y 125.
	 */
	private int[][] blockShapes;	/*每次摸牌座位的起始拍*/
	/**
	 * Becomes true when the bottom seat's count goes from 13 to 14 in mode 1.
	 */
	private boolean discarded = false;
	
	
	/**
	 * Shared tick counter whose meaning depends on the phase: steps of 4 up to 60 while idle,
	 * single ticks during the deal, and 39999 as the value that ends the deal.
	 */
	private int frame = 0;
	private Image arrowImage; 
	
	/**
	 * Repaints the whole screen from black every call, so later draws overlay earlier ones and the
	 * order of the blocks below sets what appears on top.
	 */
	private void paintBoard(){
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0,0,screenWidth, screenHeight);
		
		drawBackground();
		if(arrowImage == null)
			arrowImage = loadImage("allarrow");
		if(backgroundImage != null)
		{
			// Centers the background horizontally and anchors it to the bottom, for example a
			// 200-pixel image on a 240-pixel screen lands at x 20.
			int tmpCorX = (screenWidth-backgroundImage.getWidth())/2;
			int tmpCorY = screenHeight-backgroundImage.getHeight();
			graphics.drawImage(backgroundImage, tmpCorX, tmpCorY, 0);
		}

		//空闲调度
		if(idle){
			graphics.setColor(0, 0, 0);
			// Black bars start every 20 pixels and shrink by 2 each call, so gaps open between
			// them as the wipe runs; this shrinking happens even while paused.
			bandHeight -= 2;
			for(int i=0; i<screenHeight/20+1; i++)
				graphics.fillRect(0, i*20, screenWidth, bandHeight);
			
			if(!paused && !ended && !busyNow)
				frame+=4;

			// Equality works only because frame starts at 0 and rises by 4, reaching 60 after 15
			// unpaused calls; bandHeight is reset to 20 for the next wipe.
			if(frame==20*3)//预留延迟时间
			{
				idle = false;
				frame = 0;
				bandHeight = 20;
			}
		}
		else{
			//开始游戏
			if(attempts==2 && boardPanel != null)
			{
				// Passing 40000 ends the deal: attempts becomes 3 so the table branch below takes
				// over, in this same call.
				if(frame>40000)
				{
					holdTimer = 6000;
					++attempts;
					frame = 0;
				}
				// On ticks 7, 15, 23 and so on, a seat holding 14 ends the deal: the counts are
				// cleared and frame jumps to 39999, so the next increment gives 40000 (not above
				// 40000), one more gives 40001, and the call after that moves on to attempts 3.
				if(frame%8==7)
				{
					if((blockShapes[0][1] == 14 || blockShapes[1][1] == 14) && !paused && !ended && !busyNow)
					{
						shuffleDeck();
						dealCards();
						frame = 0;
						blockShapes[0][0] = 0;
						blockShapes[0][1] = 0;
						blockShapes[1][0] = 0;
						blockShapes[1][1] = 0;
						frame=39999;
					}
				}
				// Deal schedule in mode 1: ticks 0,2,4,6,8,10 alternately add 4 per seat up to 12,
				// tick 16 takes seat 0 to 13, tick 20 seat 1 to 13, tick 24 seat 0 to 14, and the
				// check on tick 31 ends the deal; in mode 2 seat 1 gets the 14th on tick 28
				// instead.
				if(frame<30000 && attempts==2)
				{
					if(!paused && !ended && !busyNow)
					{
						if(frame%8==0 && mode==1 && blockShapes[0][1]==13)
						{
							discarded=true;
							blockShapes[0][1] += 1;
						}
						else if(frame%8==4 && blockShapes[1][1]==13 && mode==2)
						{
							blockShapes[1][1] += 1;
						}
						if(frame%8==0 && blockShapes[0][1]==12)
							blockShapes[0][1] += 1;
						else if(frame%8==4 && blockShapes[1][1]==12)
							blockShapes[1][1] += 1;
						if(blockShapes[0][1]<12 || blockShapes[1][1]<12)
						{
							if(frame%4==0)
								blockShapes[0][1] += 4;
							else if(frame%4==2)
								blockShapes[1][1] += 4;
						}
					}
					// Bottom row of tile backs starts at x 4 with a step of frame width minus 1 so
					// neighbours overlap by a pixel; with width 16, tile 3 sits at x 49, and the
					// 14th tile is pushed 6 pixels further to set it apart.
					for(int i=blockShapes[0][0]; i<blockShapes[0][1]; ++i)
					{
						boardPanel.currentFrame = 1;
						boardPanel.y = screenHeight-30;
						boardPanel.x = 4 + i*(boardPanel.frames[0][2]-1);
						if(i==13)
							boardPanel.x = 4 + i*(boardPanel.frames[0][2]-1) + 6;
						boardPanel.paint(graphics);
					}
					// Top row runs right to left from x 222, and its 14th tile moves 3 extra
					// pixels left.
					for(int i=blockShapes[1][0]; i<blockShapes[1][1]; ++i)
					{
						boardPanel.currentFrame = 1;
						boardPanel.y = 125;
						boardPanel.x = 222 - (i+1)*(boardPanel.frames[0][2]-1);
						if(i==13)
							boardPanel.x = 222 - (i+1)*(boardPanel.frames[0][2]-1) - 3;
						boardPanel.paint(graphics);
					}
				}

				if(!paused && !ended && !busyNow)
					++frame;
			}
			// The table is also drawn during the first 30 ticks of attempts 4.
			if((attempts == 3 || (attempts == 4 && frame<30)))
			{
				// All four sprites must be loaded; otherwise nothing in the table is drawn.
				if(boardPanel != null && hostSprite!= null && discardSprite != null && hostFangSprite != null)
				{
					// barCount is overwritten with the running count of melded cells, so the
					// hidden-tile test compares an index against the count reached so far in this
					// pass, or the previous frame's total before the first melded cell is met.
					int j = 0;
					// Opponent row starts at index 1; kinds below 10 are drawn face down, and
					// kinds above 10 are drawn face up at the same x.
					for(int i=1; i<boardCells.length; ++i){
						if(cellKinds[i]<10)
						{
							boardPanel.currentFrame = 0;
							boardPanel.y = 125;
							boardPanel.x = 222 - i*(boardPanel.frames[0][2]-1);
							if(i==14)
								boardPanel.x = 222 - i*(boardPanel.frames[0][2]-1) - 3;
							if(boardCells[i] != -1 && i>barCount)
								boardPanel.paint(graphics);
						}
						if(cellKinds[i]>10)
						{
							++j;
							barCount = j;
							if(boardCells[i] != -1)
							{
								// Decodes the row of the tile code into the frame's source y; for
								// example code 23 sets frame 2 to y 46 with height 23. A tens
								// digit above 3 leaves whatever y that frame last had.
								switch(boardCells[i]/10)
								{
								case 0:
									discardSprite.frames[boardCells[i]%10 - 1][1] =0;break;
								case 1:
									discardSprite.frames[boardCells[i]%10 - 1][1] =23;break;
								case 2:
									discardSprite.frames[boardCells[i]%10 - 1][1] =46;break;
								case 3:
									discardSprite.frames[boardCells[i]%10 - 1][1] =69;break;
								}
								discardSprite.currentFrame = boardCells[i] % 10 - 1;
								discardSprite.frames[discardSprite.currentFrame][3] = 23;
								discardSprite.y = 125;
								discardSprite.x = 222 - i*(discardSprite.frames[0][2]-1);

								discardSprite.paint(graphics);
								
								// Kind 24 draws the middle tile of each group of three a second
								// time 3 pixels higher.
								if(cellKinds[i]==24 && i%3==2)
								{
									discardSprite.y -= 3;
									discardSprite.paint(graphics);
								}
								// Kind 23 covers the tile with a back (frame 1), and adds a second
								// back 3 pixels up on the middle tile of each group of three.
								if(cellKinds[i]==23)
								{
									boardPanel.currentFrame = 1;
									boardPanel.x = discardSprite.x;
									boardPanel.y = discardSprite.y;
									boardPanel.paint(graphics);
									if(i%3==2)
									{
										boardPanel.y -= 3;
										boardPanel.paint(graphics);
									}
								}
							}
						}
					}

					//自己发牌区作图
					sortCells(cellValues, cellTypes, 1);
					for(int i=1; i<cellTypes.length; ++i)
					{
						if(paused == false)
							;;
						
						// The frame-index test also skips empty slots, since -1 % 10 - 1 is -2 in
						// Java.
						if(cellTypes[i]<10 && cellValues[i]%10 - 1 >= 0)
						{
							switch(cellValues[i]/10)
							{
							case 0:
								hostSprite.frames[cellValues[i]%10 - 1][1] =0;break;
							case 1:
								hostSprite.frames[cellValues[i]%10 - 1][1] =23;break;
							case 2:
								hostSprite.frames[cellValues[i]%10 - 1][1] =46;break;
							case 3:
								hostSprite.frames[cellValues[i]%10 - 1][1] =69;break;
							}
							hostSprite.currentFrame = cellValues[i]%10 - 1;
							hostSprite.frames[hostSprite.currentFrame][3] = 23;
							hostSprite.y = screenHeight-30;
							// Player tiles start at x 6, and the 14th slot gets 6 extra pixels of
							// gap.
							hostSprite.x =6+ (i-1)*(hostSprite.frames[hostSprite.currentFrame][2]-1);
							if(i==14)
								hostSprite.x =6+ (i-1)*(hostSprite.frames[hostSprite.currentFrame][2]-1)+6;

							if(cellValues[i]!=-1)
								hostSprite.paint(graphics);
						}
						// Melded tiles use the second sprite, drawn 3 pixels higher and starting
						// at x 3.
						if(cellTypes[i]>10 && cellValues[i]%10 - 1 >= 0)
						{
							switch(cellValues[i]/10)
							{
							case 0:
								hostFangSprite.frames[cellValues[i]%10 - 1][1] =0;break;
							case 1:
								hostFangSprite.frames[cellValues[i]%10 - 1][1] =23;break;
							case 2:
								hostFangSprite.frames[cellValues[i]%10 - 1][1] =46;break;
							case 3:
								hostFangSprite.frames[cellValues[i]%10 - 1][1] =69;break;
							}
							hostFangSprite.currentFrame = cellValues[i]%10 - 1;
							hostFangSprite.frames[hostFangSprite.currentFrame][3] = 23;
							hostFangSprite.y = screenHeight-30-3;
							hostFangSprite.x =3+ (i-1)*(hostFangSprite.frames[hostFangSprite.currentFrame][2]-1);
							if(i==14)
								hostFangSprite.y = screenHeight - 30 - 3;
							if(cellValues[i]!=-1)
								hostFangSprite.paint(graphics);
							if(cellValues[i]!=-1 && cellTypes[i]==50){
							}
								
							// Kind 24 draws the middle tile of each group of three again, 3 pixels
							// higher.
							if(cellTypes[i]==24 && i%3==2)
							{
								hostFangSprite.y -= 3;
								hostFangSprite.paint(graphics);
							}
							// For kind 23, a back (frame 2) is drawn 2 pixels above the middle
							// tile of each group of three.
							if(cellTypes[i]==23 && i%3==2)
							{
								boardPanel.currentFrame = 2;
								boardPanel.x = hostFangSprite.x;
								boardPanel.y = hostFangSprite.y - 2;
								boardPanel.paint(graphics);
							}
						}
					}
					//左边
					for(int i=discardTiles.length-1; i>=0; --i)
					{
						if(discardTiles[i] != -1)
						{
							switch(discardTiles[i]/10)
							{
							case 0:
								discardSprite.frames[discardTiles[i]%10 - 1][1] =0;break;
							case 1:
								discardSprite.frames[discardTiles[i]%10 - 1][1] =23;break;
							case 2:
								discardSprite.frames[discardTiles[i]%10 - 1][1] =46;break;
							case 3:
								discardSprite.frames[discardTiles[i]%10 - 1][1] =69;break;
							}
							discardSprite.currentFrame = discardTiles[i] % 10 - 1;
							discardSprite.frames[discardSprite.currentFrame][3] = 23;
							if(i<=10){
								discardSprite.y = 200;
								discardSprite.x = 40 + (i-1)*(discardSprite.frames[discardSprite.currentFrame][2]-1);
							}
							else if(i<=20){
								discardSprite.y = 180;
								discardSprite.x = 40 + (i-10-1)*(discardSprite.frames[discardSprite.currentFrame][2]-1);
							}
							else if(i<=30){
								discardSprite.y = 160;
								discardSprite.x = 40 + (i-20-1)*(discardSprite.frames[discardSprite.currentFrame][2]-1);
							}
							// Slot 0 is the latest discard, shown inside chupaiImage centered at y
							// 148 with the tile inset 9 pixels right and 7 down.
							if(i==0)
							{
								graphics.drawImage(chupaiImage, (screenWidth-chupaiImage.getWidth())/2,148, 0);
								discardSprite.x = (screenWidth-chupaiImage.getWidth())/2+9;
								discardSprite.y = 155;
							}
							discardSprite.paint(graphics);
						}
					}
					//右边
					for(int i=1; i<claimedTiles.length; ++i)
					{
						if(claimedTiles[i]!=-1)
						{
							switch(claimedTiles[i]/10)
							{
							case 0:
								hostFangSprite.frames[claimedTiles[i]%10 - 1][1] =0;break;
							case 1:
								hostFangSprite.frames[claimedTiles[i]%10 - 1][1] =23;break;
							case 2:
								hostFangSprite.frames[claimedTiles[i]%10 - 1][1] =46;break;
							case 3:
								hostFangSprite.frames[claimedTiles[i]%10 - 1][1] =69;break;
							}
							hostFangSprite.currentFrame = claimedTiles[i] % 10 - 1;
							hostFangSprite.frames[hostFangSprite.currentFrame][3] = 23;
							if(i<=10){
								hostFangSprite.y = 223;
								hostFangSprite.x = 40 + (i-1)*(hostFangSprite.frames[hostFangSprite.currentFrame][2]-1);
							}
							else if(i<=20){
								hostFangSprite.y = 243;
								hostFangSprite.x = 40 + (i-10-1)*(hostFangSprite.frames[hostFangSprite.currentFrame][2]-1);
							}
							else if(i<=30){
								hostFangSprite.y = 263;
								hostFangSprite.x = 40 + (i-20-1)*(hostFangSprite.frames[hostFangSprite.currentFrame][2]-1);
							}
							hostFangSprite.paint(graphics);
						} else if (i > 0 && claimedTiles[i] == -1) {
							break;
						}
					}
					//中间
					if(claimedTiles[0]!=-1)
					{
						switch(claimedTiles[0]/10)
						{
						case 0:
							hostFangSprite.frames[claimedTiles[0]%10 - 1][1] =0;break;
						case 1:
							hostFangSprite.frames[claimedTiles[0]%10 - 1][1] =23;break;
						case 2:
							hostFangSprite.frames[claimedTiles[0]%10 - 1][1] =46;break;
						case 3:
							hostFangSprite.frames[claimedTiles[0]%10 - 1][1] =69;break;
						}
						hostFangSprite.currentFrame = claimedTiles[0] % 10 - 1;
						hostFangSprite.frames[hostFangSprite.currentFrame][3] = 23;
						graphics.drawImage(chupaiImage, (screenWidth-chupaiImage.getWidth())/2,screenHeight-80, 0);
						hostFangSprite.x = (screenWidth-chupaiImage.getWidth())/2+9;
						hostFangSprite.y = screenHeight-80+7;
						hostFangSprite.paint(graphics);
					}
					//显示动作效果动画
					//吃的效果
					if(nextAction==1 && hostSprite.spare!=14)
					{
						// The spare below 2 guard keeps the halves from being rebuilt after tick 4
						// has cleared them; building resets the clock to 0.
						if(effectSprites==null && hostSprite.spare<2)
						{
							effect1Image = loadImage("xiaoguo1");
							hostSprite.spare = 0;
							effectSprites = new Sprite[2];
							try{
							effectSprites[0] = new Sprite(effect1Image, 2);
							effectSprites[0].frames[0][0] = 0;
							effectSprites[0].frames[0][1] = 17+21;
							effectSprites[0].frames[0][2] = 60;
							effectSprites[0].frames[0][3] = 17;
							effectSprites[0].frames[1][0] = 0;
							effectSprites[0].frames[1][1] = 0;
							effectSprites[0].frames[1][2] = 120;
							effectSprites[0].frames[1][3] = 17+21;
							effectSprites[0].y = screenHeight-120;
							effectSprites[0].x = -120;
							effectSprites[0].dx = 40;
							effectSprites[0].currentFrame = 0;
							effectSprites[1] = new Sprite(effect1Image, 2);
							effectSprites[1].frames[0][0] = 0;
							effectSprites[1].frames[0][1] = 17+21;
							effectSprites[1].frames[0][2] = 60;
							effectSprites[1].frames[0][3] = 17;
							effectSprites[1].frames[1][0] = 0;
							effectSprites[1].frames[1][1] = 0;
							effectSprites[1].frames[1][2] = 120;
							effectSprites[1].frames[1][3] = 17+21;
							effectSprites[1].y = screenHeight-120;
							effectSprites[1].x = screenWidth;
							effectSprites[1].dx = -40;
							effectSprites[1].currentFrame = 0;
							} catch(Exception e){}
						}
						if(!paused && !ended && !busyNow)
							hostSprite.spare++;
						if(effectSprites!=null)
						{
							effectSprites[0].advance();
							effectSprites[1].advance();
							if(hostSprite.spare>1 && hostSprite.spare<=3)
							{
								effectSprites[0].currentFrame = 1;
								effectSprites[1].currentFrame = 1;

								effectSprites[0].x = 0;
								effectSprites[1].x = 120;
							}
							effectSprites[0].paint(graphics);
							effectSprites[1].paintFrame(graphics, 3);
							if(hostSprite.spare == 4)
							{
								effectSprites[0] = null;
								effectSprites[1] = null;
								effectSprites = null;
								effect1Image = null;
								if(effect2Image == null)
									effect2Image = loadImage("xiaoguo2");
							}
						}

						if(effect2Image!=null && hostSprite.spare<5)
						{
							graphics.drawImage(effect2Image, (screenWidth-effect2Image.getWidth())/2, screenHeight-120-20, 0);
						}

						if(hostSprite.spare == 5)
						{
							effect2Image = null;
							if(effect3Image==null)
								effect3Image = loadImage("xiaoguo3");
						}
						switch(hostSprite.spare)
						{
						case 6:
							graphics.drawImage(effect3Image, (screenWidth-effect3Image.getWidth())/2, screenHeight-60-80, 0);
							break;
						case 7:
							graphics.drawImage(effect3Image, (screenWidth-effect3Image.getWidth())/2, screenHeight-60-80, 0);
							break;
						case 8:
							graphics.drawImage(effect3Image, (screenWidth-effect3Image.getWidth())/2, screenHeight-60-80, 0);
							break;
						case 9:
							graphics.drawImage(effect3Image, (screenWidth-effect3Image.getWidth())/2, screenHeight-60-20-60, 0);
							break;
						case 10:
						case 11:
							effect3Image = null;
							if(chiImage==null)
								chiImage = loadImage("chi");
							// Each label region is centered by subtracting half its own width, for
							// example 42 pixels wide drawn at half the screen width minus 21.
							graphics.drawRegion(chiImage, 0, 0, 42, 67, 0, screenWidth/2 - 21, screenHeight-100-67, 0);
							break;
						case 12:
							graphics.drawRegion(chiImage, 42, 0, 42, 67, 0, screenWidth/2 - 21, screenHeight-100-67, 0);
							break;
						case 13:
							graphics.drawRegion(chiImage, 84, 0, 46, 67, 0, screenWidth/2 - 23, screenHeight-100-67, 0);
							break;
						}

					}
					//碰的效果
					else if(nextAction==2 && hostSprite.spare!=14)
					{
						if(effectSprites==null && hostSprite.spare<2)
						{
							effect1Image = loadImage("xiaoguo1");
							hostSprite.spare = 0;
							effectSprites = new Sprite[2];
							try{
							effectSprites[0] = new Sprite(effect1Image, 2);
							effectSprites[0].frames[0][0] = 0;
							effectSprites[0].frames[0][1] = 17+21;
							effectSprites[0].frames[0][2] = 60;
							effectSprites[0].frames[0][3] = 17;
							effectSprites[0].frames[1][0] = 0;
							effectSprites[0].frames[1][1] = 0;
							effectSprites[0].frames[1][2] = 120;
							effectSprites[0].frames[1][3] = 17+21;
							effectSprites[0].y = screenHeight-120;
							effectSprites[0].x = -120;
							effectSprites[0].dx = 40;
							effectSprites[0].currentFrame = 0;
							effectSprites[1] = new Sprite(effect1Image, 2);
							effectSprites[1].frames[0][0] = 0;
							effectSprites[1].frames[0][1] = 17+21;
							effectSprites[1].frames[0][2] = 60;
							effectSprites[1].frames[0][3] = 17;
							effectSprites[1].frames[1][0] = 0;
							effectSprites[1].frames[1][1] = 0;
							effectSprites[1].frames[1][2] = 120;
							effectSprites[1].frames[1][3] = 17+21;
							effectSprites[1].y = screenHeight-120;
							effectSprites[1].x = screenWidth;
							effectSprites[1].dx = -40;
							effectSprites[1].currentFrame = 0;
							} catch(Exception e){}
						}
						if(!paused && !ended && !busyNow)
							hostSprite.spare++;
						if(effectSprites!=null)
						{
							effectSprites[0].advance();
							effectSprites[1].advance();
							if(hostSprite.spare>1 && hostSprite.spare<=3)
							{
								effectSprites[0].currentFrame = 1;
								effectSprites[1].currentFrame = 1;

								effectSprites[0].x = 0;
								effectSprites[1].x = 120;
							}
							effectSprites[0].paint(graphics);
							effectSprites[1].paintFrame(graphics, 3);
							if(hostSprite.spare == 4)
							{
								effectSprites[0] = null;
								effectSprites[1] = null;
								effectSprites = null;
								effect1Image = null;
								if(effect2Image == null)
									effect2Image = loadImage("xiaoguo2");
								// In mode 1 this effect sets lastResult to 1 at tick 4.
								if(mode==1)
									lastResult=1;
							}
						}
						if(effect2Image!=null && hostSprite.spare<5)
						{
							graphics.drawImage(effect2Image, (screenWidth-effect2Image.getWidth())/2, screenHeight-120-20, 0);
						}

						if(hostSprite.spare == 5)
						{
							effect2Image = null;
							if(effect3Image==null)
								effect3Image = loadImage("xiaoguo3");
						}
						switch(hostSprite.spare)
						{
						case 6:
							graphics.drawImage(effect3Image, (screenWidth-effect3Image.getWidth())/2, screenHeight-60-80, 0);
							break;
						case 7:
							graphics.drawImage(effect3Image, (screenWidth-effect3Image.getWidth())/2, screenHeight-60-80, 0);
							break;
						case 8:
							graphics.drawImage(effect3Image, (screenWidth-effect3Image.getWidth())/2, screenHeight-60-80, 0);
							break;
						case 9:
							graphics.drawImage(effect3Image, (screenWidth-effect3Image.getWidth())/2, screenHeight-60-20-60, 0);
							break;
						case 10:
						case 11:
							effect3Image = null;
							if(aimImage==null)
								aimImage = loadImage("peng");
							graphics.drawRegion(aimImage, 0, 0, 42, 64, 0, screenWidth/2 - 21, screenHeight-100-64, 0);

							break;
						case 12:
							graphics.drawRegion(aimImage, 42, 0, 44, 64, 0, screenWidth/2 - 22, screenHeight-100-64, 0);
							break;
						case 13:
							graphics.drawRegion(aimImage, 86, 0, 51, 64, 0, screenWidth/2 - 25, screenHeight-100-64, 0);
							break;
						}
					}
					//杠的效果
					else if(nextAction==3 && hostSprite.spare!=14)
					{
						if(effectSprites==null && hostSprite.spare<2)
						{
							effect1Image = loadImage("xiaoguo1");
							hostSprite.spare = 0;
							effectSprites = new Sprite[2];
							try{
							effectSprites[0] = new Sprite(effect1Image, 2);
							effectSprites[0].frames[0][0] = 0;
							effectSprites[0].frames[0][1] = 17+21;
							effectSprites[0].frames[0][2] = 60;
							effectSprites[0].frames[0][3] = 17;
							effectSprites[0].frames[1][0] = 0;
							effectSprites[0].frames[1][1] = 0;
							effectSprites[0].frames[1][2] = 120;
							effectSprites[0].frames[1][3] = 17+21;
							effectSprites[0].y = screenHeight-120;
							effectSprites[0].x = -120;
							effectSprites[0].dx = 40;
							effectSprites[0].currentFrame = 0;
							effectSprites[1] = new Sprite(effect1Image, 2);
							effectSprites[1].frames[0][0] = 0;
							effectSprites[1].frames[0][1] = 17+21;
							effectSprites[1].frames[0][2] = 60;
							effectSprites[1].frames[0][3] = 17;
							effectSprites[1].frames[1][0] = 0;
							effectSprites[1].frames[1][1] = 0;
							effectSprites[1].frames[1][2] = 120;
							effectSprites[1].frames[1][3] = 17+21;
							effectSprites[1].y = screenHeight-120;
							effectSprites[1].x = screenWidth;
							effectSprites[1].dx = -40;
							effectSprites[1].currentFrame = 0;
							} catch(Exception e){}
						}
						if(!paused && !ended && !busyNow)
							hostSprite.spare++;
						if(effectSprites!=null)
						{
							effectSprites[0].advance();
							effectSprites[1].advance();
							if(hostSprite.spare>1 && hostSprite.spare<=3)
							{
								effectSprites[0].currentFrame = 1;
								effectSprites[1].currentFrame = 1;

								effectSprites[0].x = 0;
								effectSprites[1].x = 120;
							}
							effectSprites[0].paint(graphics);
							effectSprites[1].paintFrame(graphics, 3);
							if(hostSprite.spare == 4)
							{
								effectSprites[0] = null;
								effectSprites[1] = null;
								effectSprites = null;
								effect1Image = null;
								if(effect2Image == null)
									effect2Image = loadImage("xiaoguo2");
								// In mode 1 this effect sets lastResult to 4 at tick 4.
								if(mode==1)
									lastResult=4;
							}
						}
						if(effect2Image!=null && hostSprite.spare<5)
						{
							graphics.drawImage(effect2Image, (screenWidth-effect2Image.getWidth())/2, screenHeight-120-20, 0);
						}

						if(hostSprite.spare == 5)
						{
							effect2Image = null;
							if(effect3Image==null)
								effect3Image = loadImage("xiaoguo3");
						}
						switch(hostSprite.spare)
						{
						case 6:
							graphics.drawImage(effect3Image, (screenWidth-effect3Image.getWidth())/2, screenHeight-60-80, 0);
							break;
						case 7:
							graphics.drawImage(effect3Image, (screenWidth-effect3Image.getWidth())/2, screenHeight-60-80, 0);
							break;
						case 8:
							graphics.drawImage(effect3Image, (screenWidth-effect3Image.getWidth())/2, screenHeight-60-80, 0);
							break;
						case 9:
							graphics.drawImage(effect3Image, (screenWidth-effect3Image.getWidth())/2, screenHeight-60-20-60, 0);
							break;
						case 10:
						case 11:
							effect3Image = null;
							if(blinkImage==null)
								blinkImage = loadImage("gang");
							graphics.drawRegion(blinkImage, 0, 0, 40, 72, 0, screenWidth/2 - 20, screenHeight-100-63, 0);
							break;
						case 12:
							graphics.drawRegion(blinkImage, 40, 0, 41, 72, 0, screenWidth/2 - 20, screenHeight-100-63, 0);
							break;
						case 13:
							graphics.drawRegion(blinkImage, 81, 0, 42, 72, 0, screenWidth/2 - 21, screenHeight-100-63, 0);
							break;
						}
					}
					//动画结束后释放资源
					else if(hostSprite.spare==14 || (nextAction<=1 && (blinkImage!=null || aimImage!=null || chiImage!=null)))
					{
						chiImage = null;
						aimImage = null;
						blinkImage = null;
						effect1Image = null;
						effect2Image = null;
						effect3Image = null;
						chiImage = null;
						aimImage = null;
						blinkImage = null;
						effectSprites = null;
						nextAction = -1;
						hostSprite.spare = 0;
						nextAction = -1;
						hostSprite.spare = 0;
					}
					return;
				}
				return;
			}
		}
	}

	/**
	 * Chooses the claim effect: 1, 2 or 3 start one of the three sequences, and -1 means none;
	 * static, so it is shared by every instance.
	 */
	static int nextAction = -1;
	/**
	 * Count of melded cells in the opponent row, carried between frames.
	 */
	private int barCount;
	private int highestRun;

	private Image backgroundImage;
	/**
	 * Starts true, so the first frames show the band wipe before any dealing.
	 */
	private boolean idle = true;
	private Sprite hostSprite;
	private Sprite hostFangSprite;
	private Sprite discardSprite;
	private Sprite boardPanel;
	private int[] cellTypes;
	private int[] cellValues;
	private Image chupaiImage;
	/**
	 * Starts equal to the 20-pixel band spacing, so the first wipe frame is almost fully black.
	 */
	private int bandHeight = 20;

	public int[] cursorPos2;
	
	/**
	 * Discard slots: index 0 is the highlighted latest tile, and indices 1–30 fill rows of ten.
	 */
	private int[] discardTiles;
	/**
	 * Claimed-tile slots, laid out like discardTiles but in rows that grow downward.
	 */
	private int[] claimedTiles;
	private int[] boardCells;
	private int[] cellKinds;
	private Graphics graphics;
	private int[] columnState;
	private int holdTimer = 0;

	private int level = 1;
	/**
	 * Phase selector: 2 runs the deal, 3 draws the table, and 4 draws the table for 30 ticks.
	 */
	public int attempts = 0;
	
	private int screenWidth;
	private int screenHeight;
	/**
	 * Mode 1 or 2 decides which seat gets the 14th tile in the deal and whether claim effects set
	 * lastResult.
	 */
	private int mode = 1;
	
	
	public boolean visible;
	public boolean paused = false;//标志是否暂停
	public boolean selected = false;
	private boolean ended;//标志游戏是否结束
	/**
	 * While set, it stops frame and the effect clock from advancing, as paused and ended do.
	 */
	private boolean busyNow;//标志是否至忙碌状态
	/**
	 * Static result code written during claim effects: 1 or 4 in mode 1.
	 */
	static int lastResult;
}
