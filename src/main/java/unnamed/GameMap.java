/*
 * Holds the whole game state as static fields and the routines that act on it: loading a level's
 * tile bytes from the "/m.map" resource, keeping a size-by-size window of GridObject references
 * (tileGrid) plus an entity list, and persisting settings, saves and high scores in record stores.
 * launch starts a thread on a GameView, and startGame then fills the map for a new game, a manual
 * save or an auto-save. loadLevel and loadGame set tiles and call spawnTiles over the whole
 * window. tryMove clamps a step and calls scrollBy, which rotates the grid, respawns the new strip
 * and shifts entities, then animates the slide. size must be set and initArrays called before any
 * spawnTiles or scrollBy, since both copy from emptyRow.
 */
package unnamed;

import cm.EnMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Every member is static, so this class is one shared state read and written by the thread started
 * in launch and by any other caller.
 */
public class GameMap {

	//全局游戏标志
	public static boolean paused = false;       //游戏是否处于暂停状态
	public static boolean menuRequested = false;
	public static boolean stopped = false;      //游戏是否已停止
	public static boolean running = false;      //游戏主循环是否正在运行
	public static boolean playerWon = false;    //玩家是否获胜通关
	
	//难度等级
	public static byte difficulty = 0;
	
	//游戏主屏幕（视图），处理渲染和用户输入
	public static GameView screen;
	
	//全局随机数生成器
	public static Random random = new Random();
	
	// 爆炸动画
	public static int blastCol;    //爆炸动画左上角的列
	public static int blastRow;    //爆炸动画左上角的行
	/**
	 * Counts from 0 up to 7 inside explode, one step per drawn frame.
	 */
	public static int animFrame;   //爆炸动画帧计数器
	
	// 控制标志
	public static boolean resumeSaved;    //是否从自动保存恢复（而非开始新游戏）
	/**
	 * Cleared by endGame and set again by pause.
	 */
	public static boolean inputEnabled;   //是否允许处理用户输入
	public static boolean loadFromSave;   //是否从保存文件初始化游戏
	
	// 地图参数
	public static byte mapWidth = 96;   //地图宽度（默认 96，各关卡可覆盖）
	public static byte mapHeight = 96;  //地图高度（默认 96）
	public static byte[][] tiles;       //地图块的二维数组（[x][y] 索引）
	
	// 卷轴
	public static int levelIndex;              //当前关卡索引
	/**
	 * Filled by updateBounds; tryMove and startGame clamp scrollX and scrollY into these ranges.
	 */
	public static int maxScrollX, minScrollX;  //水平卷轴的最大/最小边界
	public static int maxScrollY, minScrollY;  //垂直卷轴的最大/最小边界
	
	/**
	 * Set on the first tick and never cleared here, so -34 cells spawn nothing during the initial
	 * loadLevel or loadGame spawn.
	 */
	public static boolean updating; //游戏逻辑是否已开始更新
	
	/**
	 * Sizes the scroll buffers from size. swapGrid gets only its outer array; its slots are filled
	 * by the arraycopy calls of a horizontal scroll.
	 */
	public static void initArrays()
	{
		emptyRow = new GridObject[size];
		rowBuffer = new GridObject[size];
		swapGrid = new GridObject[size][];
	}
	
	//初始化网格和实体数组
	public static void initGrid()
	{
		// Replaces the grid and entity list outright, so entities held before are dropped without
		// the onTurn call that removeEntity makes.
		tileGrid = new GridObject[size][size];
		entities = new GridObject[1000];
		entityCount = 0;
	}
	
	//更新游戏中所有有效实体
	public static void tick() throws Exception
	{
		//跟踪游戏已运行的步数
		tickCount++;
		
		//标记游戏逻辑已开始更新（此后 -34 类瓦片才会按条件生成敌人）
		updating = true;
		
		//倒序遍历实体
		for(int i = entityCount - 1; i >= 0; i--)
		{
			// The walk runs downward so that, if an update removes entries at or above i, the swap
			// from the end in removeEntity only moves an entity that has already been updated.
			entities[i].update();
		}
		
		// The player is updated after every entity, not stored in the entities array.
		player.update();
	}
	
	//移动卷轴位置（角色总是在屏幕中央，请勿直接调用）
	private static void scrollBy(int x, int y) 
	{	
		//每次只处理一个方向：x 与 y 中只有一个不为零时才会更新背景瓦片
		
		//更新滚动位置
		scrollX += x;
		// Entities and the player are shifted the opposite way below, so their window coordinates
		// keep matching the same map cells.
		scrollY += y;
		
		//更新实体位置
		for(int i = entityCount - 1; i >= 0; i--)
		{
			//更新实体坐标
			entities[i].col -= x;
			entities[i].row -= y;
			//更新上一实体坐标
			entities[i].prevCol -= x;
			entities[i].prevRow -= y;
			
			//删除滚出屏幕的实体
			if(entities[i].col + entities[i].width <= 0 || entities[i].col >= size 
					|| entities[i].row + entities[i].height <= 0 || entities[i].row >= size)
			{
				// Removing inside this downward loop is sound because removeEntity fills slot i
				// with the last entry, which this loop has already shifted.
				removeEntity(i);
			}
		}
		
		//更新角色坐标
		player.col -= x;
		player.row -= y;
		//更新上一实体坐标
		player.prevCol -= x;
		player.prevRow -= y;
		
		//更新背景（地图）瓦片
		if(x > 0)
		{
			//滚动到右侧：
			
			//复制列引用，新背景瓦片稍后写入（size - x 到 size）
			System.arraycopy(tileGrid, x, swapGrid, 0, size - x);
			// Rotates column references: with size 16 and x = 2, old columns 2..15 become 0..13
			// and old columns 0 and 1 are reused as 14 and 15, whose cells spawnTiles clears and
			// refills.
			System.arraycopy(tileGrid, 0, swapGrid, size - x, x);
			
			//交换缓冲区
			GridObject[][] tmp = tileGrid;
			tileGrid = swapGrid;
			// The old outer array becomes the next scroll's target, so no array is allocated per
			// scroll.
			swapGrid = tmp;
			
			//在新创建的列中生成瓦片实体
			spawnTiles((byte) (size - x), 0, (byte) x, (byte) size);
			
			//将相邻列的瓦片重新放到网格上
			GridObject prevTile = null;
			// Walks the last old column beside the new strip bottom to top, calling placeOnBoard
			// once per run of cells that hold the same reference.
			for(int i = size - x - 1, j = size - 1; j >= 0; j--)
			{
				GridObject currentTile = tileGrid[i][j];
				if(currentTile != prevTile && currentTile != null)
				{
					currentTile.placeOnBoard();
				}
				prevTile = currentTile;
			}
		}
		else if(x < 0)
		{
			//滚动到左侧：
			
			//复制列引用，新背景瓦片稍后写入（0 到 -x）
			System.arraycopy(tileGrid, 0, swapGrid, -x, size + x);
			// With size 16 and x = -2, old columns 0..13 move to 2..15 and old columns 14 and 15
			// are reused as 0 and 1.
			System.arraycopy(tileGrid, size + x, swapGrid, 0, -x);
			
			//交换缓冲区
			GridObject[][] tmp = tileGrid;
			tileGrid = swapGrid;
			swapGrid = tmp;
			
			//在新创建的列中生成瓦片实体
			spawnTiles(0, 0, (byte) -x, size);
			
			//将相邻列的瓦片重新放到网格上
			GridObject prevTile = null;
			// Column -x is the first old column to the right of the new strip.
			for(int i = -x, j = size - 1; j >= 0; j--)
			{
				GridObject currentTile = tileGrid[i][j];
				if(currentTile != prevTile && currentTile != null)
				{
					currentTile.placeOnBoard();
				}
				prevTile = currentTile;
			}
		}
		else if(y > 0)
		{
			//向下滚动：
			
			//复制行引用，新背景瓦片稍后写入（size - y 到 size）
			for(int i = size - 1; i >= 0; i--)
			{
				GridObject[] prevCol = tileGrid[i];
				// Within each column, rows y..size-1 move to the top and the old first y rows go
				// to the bottom, where spawnTiles will clear and refill them.
				System.arraycopy(prevCol, y, rowBuffer, 0, size - y);
				System.arraycopy(prevCol, 0, rowBuffer, size - y, y);
				
				tileGrid[i] = rowBuffer;
				// Each column's old array serves as the buffer for the next column, so after the
				// loop rowBuffer holds the last displaced array.
				rowBuffer = prevCol; //缓冲依次使用所有现有列引用
			}
			
			//清空剩下的缓冲区
			System.arraycopy(emptyRow, 0, rowBuffer, 0, size);
			
			//在新创建的行中生成瓦片实体
			spawnTiles(0, (byte) (size - y), size, (byte) y);
			
			//将相邻行的瓦片重新放到网格上
			GridObject prevTile = null;
			// Row size-y-1 is the last old row above the new strip.
			for(int i = size - 1, j = size - y - 1; i >= 0; i--)
			{
				GridObject currentTile = tileGrid[i][j];
				if(currentTile != prevTile && currentTile != null)
				{
					currentTile.placeOnBoard();
				}
				prevTile = currentTile;
			}
		}
		else if(y < 0)
		{
			//向上滚动：
			
			//复制行引用，新背景瓦片稍后写入（0 到 -y）
			for(int i = size - 1; i >= 0; i--)
			{
				GridObject[] prevCol = tileGrid[i];
				// With size 16 and y = -2, old rows 0..13 move to 2..15 and old rows 14 and 15
				// become rows 0 and 1.
				System.arraycopy(prevCol, 0, rowBuffer, -y, size + y);
				System.arraycopy(prevCol, size + y, rowBuffer, 0, -y);
				
				tileGrid[i] = rowBuffer;
				rowBuffer = prevCol; //缓冲依次使用所有现有列引用
			}
			
			//清空剩下的缓冲区
			System.arraycopy(emptyRow, 0, rowBuffer, 0, size);
			
			//在新创建的行中生成瓦片实体
			spawnTiles(0, 0, size, (byte) -y);
			
			//将相邻行的瓦片重新放到网格上
			GridObject prevTile = null;
			// Row -y is the first old row below the new strip.
			for(int i = size - 1, j = -y; i >= 0; i--)
			{
				GridObject currentTile = tileGrid[i][j];
				if(currentTile != prevTile && currentTile != null)
				{
					currentTile.placeOnBoard();
				}
				prevTile = currentTile;
			}
		}
		
		//以相反顺序重新放置所有实体
		for(int i = entityCount - 1; i >= 0; i--)
		{
			// Runs after the grid has been rotated and respawned, so every entity is placed
			// against the final grid.
			entities[i].placeOnBoard();
		}
	}

	//在指定格子处播放爆炸（6x6 格的动画以该格为中心）
	public static void explode(int col, int row) throws Exception 
	{
		// The flags are set before anything else, so the game stops whether or not the animation
		// plays.
		stopped = true;
		running = false;
		
		// When paused there is no vibration, sound or blast, only a final redraw.
		if(!paused)
		{
			screen.vibrate();
			GameCanvas.stopMusic();
			
			//爆炸位置
			GameView.showBlast = true;
			blastCol = col - 2;
			blastRow = row - 2;
			animFrame = 0;
			GameCanvas.playSound(2, GameCanvas.tone9, 1, 255);
			animFrame = 0;
			//播放爆炸帧
			while(animFrame < 7)
			{
				GameCanvas.flushScreen();
				try { Thread.sleep(100); } catch(Exception e) { }
				animFrame++;
			}
			GameView.showBlast = false;
		}
		
		GameCanvas.flushScreen();
	}
	
	public static void endGame(boolean finished) throws Exception 
	{
		if(!finished)
		{
			// Shows the message for 2000 ms; the later sleep gives the same pause before the
			// splash.
			GameView.showMessage("You are dead", 2000);
		}
		else
		{
			GameView.showMessage("You win", 2000);
		}
		
		GameCanvas.stopMusic();
		
		stopped = true;
		running = false;
		inputEnabled = false;
		playerWon = finished;
		
		// readHighScore returns the score in the last stored record, or 0, so a new record is
		// appended only when this run beats it.
		int highScore = readHighScore();
		if(player.getPoints() > highScore)
		{
			writeHighScore(player.getPoints());
		}
		
		//稍作暂停
		try {Thread.sleep(2000);} catch(Exception ex) { }
		
		// One-element list handed to SplashScreen, 15 on a win and 11 on a loss.
		byte[] graphicsToLoad = new byte[1];
		if(playerWon)
		{
			GameCanvas.playSound(4, GameCanvas.tone1GameStart, 0, 255);
			graphicsToLoad[0] = 15;
		}
		else
		{
			GameCanvas.playSound(4, GameCanvas.tone4, 1, 255);
			graphicsToLoad[0] = 11;
		}
		
		Display.getDisplay(EnMidlet.midlet).setCurrent(
				new SplashScreen(graphicsToLoad, false, 50L));
		
		//退出
		throw new Exception();
	}
	
	//尝试移动角色，背景可能被移动
	public static boolean tryMove(int xMov, int yMov) 
	{	
		//在地图边界处检查屏幕移动
		
		//水平方向
		if(xMov > 0)
		{
			int xMax = (maxScrollX - scrollX);
			// Clamps the step to the scroll range, for example maxScrollX 40, scrollX 38 and xMov
			// 5 gives xMov 2.
			if(xMov > xMax) xMov = xMax;
		}
		else if(xMov < 0)
		{
			int xMin = (minScrollX - scrollX);
			if(xMov < xMin) xMov = xMin;
		}
		
		//垂直方向
		if(yMov > 0)
		{
			int yMax = (maxScrollY - scrollY);
			if(yMov > yMax) yMov = yMax;
		}
		else if(yMov < 0)
		{
			int yMin = (minScrollY - scrollY);
			if(yMov < yMin) yMov = yMin;
		}
		
		int absX, absY;
		if(xMov >= 0) absX = xMov;
		else absX = -xMov;
		if(yMov >= 0) absY = yMov;
		else absY = -yMov;
		
		//只允许一个方向（水平或垂直）移动
		if(xMov * yMov != 0 || (xMov == 0 && yMov == 0))
		{
			return false;
		}
		
		GameView.playerX = GameView.playerY = (byte) GameMap.border;
		player.dirty = true;
		
		GameCanvas.flushScreen();

		//实际移动屏幕（瓦片实体）
		scrollBy(xMov, yMov);
		
		// The drawn player is first pushed back by the step, so it appears in its old place over
		// the already scrolled view.
		if(absX > absY) GameView.playerX -= xMov;
		else GameView.playerY -= yMov;

		GameCanvas.allocPixelBuffer(xMov, yMov);
		int delay = absX > absY ? absX : absY;
		// The sign of the single moving axis gives the direction each frame moves the player.
		int multiplier = xMov + yMov > 0 ? 1 : -1;
		if(absX > absY)
		{
			GameView.playerX -= delay * multiplier - xMov;
			
			GameCanvas.offsetX = (delay * multiplier - xMov) * 6;
			GameCanvas.offsetY = 0;
		}
		else
		{
			GameView.playerY -= delay * multiplier - yMov;
			
			GameCanvas.offsetX = 0;
			GameCanvas.offsetY = (delay * multiplier - yMov) * 6;
		}
		
		//有偏移时先绘制一帧
		if(GameCanvas.offsetX + GameCanvas.offsetY != 0)
		{
			GameCanvas.flushScreen();
		}
		
		//每步的滑动偏移
		if(absX > absY)
		{
			// Each frame slides the view by 6 pixels against the motion, the same factor of 6 that
			// updateBounds divides the half view size by.
			GameCanvas.offsetX = -multiplier * 6;
			GameCanvas.offsetY = 0;
		}
		else
		{
			GameCanvas.offsetX = 0;
			GameCanvas.offsetY = -multiplier * 6;
		}
		
		//每步移动角色并绘制帧
		for(; delay > 0; delay--)
		{
			// One frame per cell: for xMov = 3 playerX goes from border-3 up to border over three
			// frames.
			if(absX > absY)
			{
				GameView.playerX += multiplier;
			}
			else
			{
				GameView.playerY += multiplier;
			}
			
			GameCanvas.flushScreen();
		}
		
		//清除滑动
		GameCanvas.pixelBuffer = null;
		GameCanvas.freePixelBuffer();
		
		//保持角色在中央
		GameView.playerX = GameView.playerY = (byte) GameMap.border;
		
		return true;
	}

	//初始化游戏和用户数据
	public static void startGame() throws IOException 
	{	
		// Four cleared flags, set on every start path.
		detonators = new boolean[4];
		
		//不从自动保存恢复
		if(!resumeSaved)
		{
			//开始新游戏
			if(!loadFromSave)
			{
				// Cleared so that spawnTiles, run inside loadLevel, skips placing a player of an
				// earlier game.
				player = null;
				
				int startLevel = 0;
				int startX = 10;
				int startY = 33;
				
				// Level 0's size is set before the clamping below, since loadLevel has not run
				// yet.
				updateBounds(56, 40);
				
				//将角色居中在屏幕上（见 GameMap.scrollBy）
				scrollX = (byte) (startX - border);
				scrollY = (byte) (startY - border);
				//但确保不超出边界
				if(scrollY > maxScrollY) scrollY = maxScrollY;
				if(scrollY < minScrollY) scrollY = minScrollY;
				if(scrollX > maxScrollX) scrollX = maxScrollX;
				if(scrollX < minScrollX) scrollX = minScrollX;
				
				// Must follow the scroll setup, because spawnTiles inside loadLevel converts map
				// cells to window cells through scrollX and scrollY.
				loadLevel(startLevel);
				player = new Creature((byte)startX, (byte)startY);
			}
			else
			{
				//清除输入状态
				GameView.heldKey = 0;
				GameView.pressedKey = 0;
				GameView.needsRedraw = true;
				
				//清除现有瓦片数组
				tiles = null;
				
				initGrid();
				
				//加载游戏
				try
				{
					// Any failure while loading is swallowed, leaving what was loaded up to that
					// point.
					loadGame(false);
				}
				catch(Exception ex)
				{
				}
			}
		}
		else
		{
			//从自动保存恢复游戏
			try
			{
				// The auto-save holds only the player record, so the map is reloaded from the
				// resource using levelIndex as it stands after loadGame.
				loadGame(true);
				//加载关卡
				loadLevel(levelIndex);
			}
			catch(Exception ex)
			{
			}
			//避免再次尝试加载
			resumeSaved = false;
		}
		
		// Clears the auto-save flag and player record on every start, so an auto-save can be
		// resumed only once.
		deleteSaves(true);
	}
	
	//初始化游戏并启动游戏线程
	public static void launch(byte startLevel, boolean resume) throws IOException
	{
		stopped = false;
		running = true;
		paused = false;
		
		resumeSaved = resume;
		if(!resumeSaved)
		{
			// A resumed game keeps its current difficulty.
			difficulty = startLevel;
		}
		
		screen = new GameView();
		
		screen.prepare();
		
		GameView.showBlast = false;
		GameView.playerX = GameView.playerY = (byte) border;
		
		// Only the count is reset here; startGame fills the arrays later on the game thread.
		entityCount = 0;
		
		//启动游戏线程
		new Thread(screen).start();
	}
	
	//将实体添加到全局实体数组
	public static void addEntity(GridObject e)
	{
		// onHit runs even when the list is full and the entity is then dropped.
		e.onHit();
		
		// Beyond 1000 entries the entity is silently not stored.
		if(entityCount < 1000)
		{
			entities[entityCount++] = e;
		}
	}
	
	//从全局实体数组中移除指定索引的实体
	public static void removeEntity(int i) 
	{
		// Swap-remove keeps the list packed without shifting: with 5 entities, removing index 1
		// moves entry 4 into slot 1 and nulls slot 4.
		entityCount--;
		
		// onTurn runs while the entry is still in place.
		entities[i].onTurn();
		
		entities[i] = null;
		
		//将最后一个实体移到已删除实体的位置
		if(entityCount != i)
		{
			entities[i] = entities[entityCount];
			entities[entityCount] = null;
		}
	}
	
	//恢复游戏循环
	public static void resume() throws IOException
	{
		// A live screen is just prepared again and given a new thread; with no screen the game is
		// launched as a resume, which sets resumeSaved.
		if(screen != null)
		{
			screen.prepare();
			new Thread(screen).start();
		}
		else
		{
			try
			{
				launch(difficulty, true);
			}
			catch(Exception ex)
			{
			}
		}
	}
	
	public static void pause()
	{	
		// Only a game that has a screen can be paused; before one, there is nothing to return to.
		if(!paused && screen != null)
		{
			paused = true;
			screen.pauseGame();
			
			// Input stays enabled while paused.
			inputEnabled = true;
		}
	}

	public static int tickCount = 0;  //游戏已运行的步数
	
	/**
	 * Window cell at which the player is drawn when centred; tryMove and launch reset playerX and
	 * playerY to it.
	 */
	public static int border;
	
	public static void loadLevel(int level) throws IOException
	{
		// Old grid and entity references are dropped before the level is rebuilt.
		tileGrid = null;
		entities = null;
		
		//清除输入状态
		GameView.heldKey = 0;
		GameView.pressedKey = 0;
		
		levelIndex = level;
		GameView.needsRedraw = true;
		
		tiles = null;

		//读取地图资源
		DataInputStream map = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/m.map"));

		//读取地图大小
		mapWidth = (byte) EnMidlet.readIntLE(map, 4);
		mapHeight = (byte) EnMidlet.readIntLE(map, 4);

		byte[] currentRow = new byte[mapWidth];

		//跳到当前关卡的数据
		map.skipBytes((mapWidth * mapHeight + 8) * level);

		tiles = new byte[mapWidth][mapHeight];

		for (int y = 0; y < mapHeight; y += 1)
		{
			// The resource is row by row; each row is transposed into tiles[x][y].
			map.readFully(currentRow, 0, mapWidth);

			for (int x = 0; x < mapWidth; x++)
			{
				// For a negative byte, 128 + (b & 0x7f) cast back to byte gives b again; -45 gives
				// 128 + 83 = 211, which is -45 as a byte.
				tiles[x][y] = currentRow[x] < 0 ? (byte) (128 + (currentRow[x] & 0x7f)) : currentRow[x];
			}
		}

		map.close();
		map = null;
		currentRow = null;
		
		//默认值
		mapWidth = 96;
		mapHeight = 96;
		
		//根据关卡重新设置地图尺寸
		switch (levelIndex)
		{
			case 0:
				mapWidth = 56;
				mapHeight = 40;
				break;
			case 1:
				mapHeight = 64;
				break;
			default:
				break;
		}
		
		updateBounds(mapWidth, mapHeight);
		
		if (levelIndex == 0)
		{
			// Level 0 always gets a -45 code here, which spawnTiles turns into the 18 by 2 tile.
			tiles[8][38] = -45;
		}

		// Both grid and entity list are fresh before the full-window spawn.
		initGrid();
		
		//生成瓦片对象
		spawnTiles(0, 0, size, size);
	}
	
	//使用新地图尺寸更新所有卷轴边界
	public static void updateBounds(int ww, int wh)
	{
		//设置尺寸
		mapWidth = (byte) ww;
		mapHeight = (byte) wh;

		//水平卷轴
		maxScrollX = mapWidth - border - (GameView.halfViewWidth / 6);
		if (GameView.halfViewWidth % 6 != 0)
			maxScrollX -= 1;

		minScrollX = -border + (GameView.halfViewWidth / 6);
		if (GameView.halfViewWidth % 6 != 0)
			minScrollX += 1;

		//垂直卷轴
		maxScrollY = mapHeight - border - (GameView.halfViewHeight / 6);

		if (GameView.halfViewHeight % 6 != 0)
			maxScrollY -= 1;

		minScrollY = -border + (GameView.halfViewHeight / 6);
		if (GameView.halfViewHeight % 6 != 0)
			minScrollY += 1;
	}
	
	/**
	 * 将地图瓦片转换为可保存的格式
	 * @return 按行排列的地图字节数组
	 */
	public static byte[] packTiles()
	{
		for (int i = 0; i < entityCount; i++)
		{
			// The copy is bracketed by the same calls that removeEntity and addEntity make, onTurn
			// before and onHit after.
			entities[i].onTurn();
		}
		
		//将二维数组转换为字节数组
		byte[] temp = new byte[mapWidth * mapHeight];

		for (int i = 0; i < mapHeight; i++)
		{
			for (int j = 0; j < mapWidth; j++)
			{
				// Row-major layout: with width 56, cell (3,2) goes to index 2*56+3 = 115.
				temp[i * mapWidth + j] = tiles[j][i];
			}
		}

		for (int i = 0; i < entityCount; i++)
		{
			entities[i].onHit();
		}
		
		return temp;
	}
	
	//将字节数组转换为二维数组
	public static void unpackTiles(byte[] packed)
	{
		// mapWidth and mapHeight must already match the packed layout; loadGame sets them through
		// updateBounds first.
		tiles = new byte[mapWidth][mapHeight];

		for (int i = 0; i < mapHeight; i++)
		{
			for (int j = 0; j < mapWidth; j++)
			{
				byte temp = packed[j + i * mapWidth];
				tiles[j][i] = temp < 0 ? (byte) (128 + (temp & 0x7F)) : temp;
			}
		}
	}
	
	//其他游戏变量
	
	//存储实体
	public static GridObject[] entities;
	//实体数量
	public static int entityCount;

	//玩家角色
	public static Creature player;
	
	public static Player turningPlayer;
	
	public static boolean[] detonators;

	//背景（地图）瓦片网格
	public static GridObject[][] tileGrid;
	
	//网格大小
	public static int size;
	//空背景瓦片
	private static final GridObject emptyTile = new GridObject((byte) 0, 
			(byte) 0, (byte) 0, (byte) 0);
	
	//滚动时使用的行缓冲区
	private static GridObject[] rowBuffer;
	//用于清空行缓冲区的空行
	private static GridObject[] emptyRow;
	//背景网格的交换缓冲区
	private static GridObject[][] swapGrid;

	//滚动位置
	public static int scrollX, scrollY;

	//设置记录的值：第一个字节表示开启，第二个字节表示关闭
	private static final byte[] flagRecord = { 0x54, 0x46 };
	/**
	 * These run at class load, after flagRecord is set, and fall back to false on any failure. The
	 * later settingsStore initialiser sets null again, which matches the closed state readSetting
	 * leaves.
	 */
	public static boolean soundEnabled = isSoundEnabled();   //音效开关（设置记录 1）
	public static boolean musicEnabled = isMusicEnabled();   //音乐开关（设置记录 2）

	private static RecordStore settingsStore = null;			// 设置存储

	public static boolean isSoundEnabled()
	{
		try
		{
			return readSetting(1);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static boolean isMusicEnabled()
	{
		try
		{
			return readSetting(2);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * The field changes only when the write succeeds; failures are swallowed.
	 */
	public static void setSoundEnabled(boolean enable)
	{
		try
		{
			writeSetting(1, enable);
			soundEnabled = enable;
		}
		catch (Exception e)
		{
		}
	}

	public static void setMusicEnabled(boolean enable)
	{
		try
		{
			writeSetting(2, enable);
			musicEnabled = enable;
		}
		catch (Exception e)
		{
		}
	}

	private static void openSettingsStore() throws RecordStoreException
	{
		if (settingsStore == null)
			settingsStore = RecordStore.openRecordStore("EnSettings", true);
		// A new store gets record ids 1 and 2, both seeded with the on byte, so both settings
		// default to on.
		if (settingsStore.getNumRecords() == 0)
		{
			// 添加两条记录
			settingsStore.addRecord(flagRecord, 0, 1);
			settingsStore.addRecord(flagRecord, 0, 1);
		}
	}

	private static void closeSettingsStore() throws RecordStoreException
	{
		if (settingsStore != null)
		{
			settingsStore.closeRecordStore();
			settingsStore = null;
		}
	}

	/**
	 * true stores flagRecord[0] and false stores flagRecord[1], one byte each, and the store is
	 * closed after each write.
	 */
	private static void writeSetting(int id, boolean value) throws RecordStoreException
	{
		openSettingsStore(); // 确保存储已打开
		switch (id)
		{
			case 1:
			case 2:
				if(value)
					settingsStore.setRecord(id, flagRecord, 0, 1);
				else
					settingsStore.setRecord(id, flagRecord, 1, 1);

				break;
			default:
				throw new IllegalArgumentException("set - invalid id: " + id);
		}
		closeSettingsStore(); // 完成后关闭
	}

	/**
	 * Only a one-byte record equal to the on byte counts as true; any other content reads as
	 * false.
	 */
	private static boolean readSetting(int id) throws RecordStoreException
	{
		openSettingsStore();
		boolean value = false;
		switch (id)
		{
			case 1:
			case 2:
				byte[] readValue = settingsStore.getRecord(id);
				if ((readValue != null) && (readValue.length == 1))
				{
					value = (readValue[0] == flagRecord[0]);
				}
				break;
			default:
				closeSettingsStore();
				throw new IllegalArgumentException("get - invalid id: " + id);
		}
		closeSettingsStore();
		return value;
	}

	public static void saveGame(boolean resume) throws RecordStoreException
	{	
		// A manual save first clears its old records, while an auto-save appends to whatever
		// EnSave holds.
		if(!resume)
		{
			//先删除旧的保存文件
			deleteSaves(resume);
		}
		
		String[] names = new String[3];
		if(resume)
		{
			names[0] = "EnSave";
			names[1] = "EnMap";
			names[2] = "EnFlag";
		}
		else
		{
			names[0] = "ESave";
			names[1] = "EMap";
			names[2] = "EFlag";
		}
		
		//角色数据
		RecordStore rs = RecordStore.openRecordStore(names[0], true);
		
		byte[] temp = player.serialize();
		// Appended as a new record; loadGame reads them all and keeps the last.
		rs.addRecord(temp, 0, temp.length);
		
		rs.closeRecordStore();
		
		//手动保存时也保存地图
		if(!resume)
		{
			rs = RecordStore.openRecordStore(names[1], true);
			temp = packTiles();
			rs.addRecord(temp, 0, temp.length);
			
			rs.closeRecordStore();
		}
		
		//写入存档标志
		rs = RecordStore.openRecordStore(names[2], true);
		byte[] flag = new byte[] {1};
		// setRecord fails when the store has no record 1, and addRecord then creates it, so the
		// flag always sits in record 1.
		try {
			rs.setRecord(1, flag, 0, flag.length);
		} catch (Exception e) {
			rs.addRecord(flag, 0, flag.length);
		}
		rs.closeRecordStore();
	}
	
	public static void loadGame(boolean resume) throws RecordStoreException
	{
		String[] names = new String[3];
		if(resume)
		{
			names[0] = "EnSave";
			names[1] = "EnMap";
			names[2] = "EnFlag";
		}
		else
		{
			names[0] = "ESave";
			names[1] = "EMap";
			names[2] = "EFlag";
		}
		
		//清除输入状态
		GameView.heldKey = 0;
		GameView.pressedKey = 0;
		GameView.needsRedraw = true;
		
		initGrid();
		
		try
		{
			//角色数据
			player = new Creature((byte)10, (byte)20);
			byte[] data = new byte[200];
			
			RecordStore rs = RecordStore.openRecordStore(names[0], false);
			for(int i = 1; i <= rs.getNumRecords(); i++)
			{
				// Every record is read into the same 200-byte buffer, so the last one wins; a
				// longer record throws and the whole load is abandoned.
				rs.getRecord(i, data, 0);
			}
			rs.closeRecordStore();

			player.restoreState(data, resume);
			data = null;
			
			//恢复地图
			byte[] temp = null;
			
			//从关卡获取地图尺寸
			int ww = 96;
			int wh = 96;
			// Dimensions come from levelIndex as it is before the map is read.
			switch (levelIndex)
			{
				case 0:
					ww = 56;
					wh = 40;
					break;
				case 1:
					wh = 64;
					break;
				default:
					break;
			}
			updateBounds(ww, wh);
			
			//手动保存的存档包含地图
			if(!resume)
			{
				temp = new byte[ww * wh];
				rs = RecordStore.openRecordStore(names[1], false);
				for(int i = 1; i <= rs.getNumRecords(); i++)
				{
					rs.getRecord(i, temp, 0);
				}
				rs.closeRecordStore();
				
				//解析成二维数组
				unpackTiles(temp);
				temp = null;
			}

			// Rebuilds the window from tiles; any failure above is swallowed, leaving a partial
			// load.
			spawnTiles(0, 0, size, size);
		}
		catch (Exception ex)
		{
		}
	}

	public static int readHighScore()
	{
		byte[] data = new byte[100];
		int points = 0;
		try
		{
			// Opened with create set, so a first call makes an empty store and returns 0.
			RecordStore rs = RecordStore.openRecordStore("EnHS", true);
	
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);

			//取最后一条记录的分数
			for(int i = 1; i <= rs.getNumRecords(); i++)
			{
				rs.getRecord(i, data, 0);
				points = dis.readInt();
				// Rewinds to the start of the buffer so the next record's readInt again reads its
				// first four bytes; the score returned is that of the last record.
				bais.reset();
			}
			bais.close();
			dis.close();
			rs.closeRecordStore();
			return points;
		}
		catch (Exception ex)
		{
		}
		return points;
	}
	
	public static void writeHighScore(int score)
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore("EnHS", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			dos.writeInt(score);
			dos.flush();
			byte[] toStore = baos.toByteArray();
			
			//追加新记录
			rs.addRecord(toStore, 0, toStore.length);
			
			baos.reset();
			baos.close();
			dos.close();
			rs.closeRecordStore();
		}
		catch (Exception ex)
		{
		}
	}
	
	//删除保存文件
	public static void deleteSaves(boolean resume)
	{	
		String[] names = new String[3];
		if(resume)
		{
			names[0] = "EnSave";
			names[1] = "EnMap";
			names[2] = "EnFlag";
		}
		else
		{
			names[0] = "ESave";
			names[1] = "EMap";
			names[2] = "EFlag";
		}
		
		//清除存档标志
		try
		{
			RecordStore rs = RecordStore.openRecordStore(names[2], true);
			byte[] flag = new byte[] {0};
			// A new store has no record 1 and so no flag to clear; it is closed all the same.
			try { rs.setRecord(1, flag, 0, flag.length); } catch (Exception e) { }
			rs.closeRecordStore();
		}
		catch (Exception ex)
		{
		}

		//删除保存文件
		try
		{
			// listRecordStores gives null when no stores exist, and then nothing is deleted.
			if(RecordStore.listRecordStores() != null)
		 	{
				try
				{
					RecordStore.deleteRecordStore(names[0]);
				} catch (Exception ex) { }
				
				// The map store is deleted only for manual saves, and the flag store is cleared,
				// never deleted.
				if(!resume)
				{
					try
					{	
						RecordStore.deleteRecordStore(names[1]);
					} catch (Exception ex1) { }
				}
			}
		}
		catch (Exception ex2) { }
	}

	//返回是否有手动保存的存档
	public static boolean hasSavedGame()
	{
		try
		{
			byte[] byteBuff1 = new byte[1];
			
			RecordStore rs = RecordStore.openRecordStore("EFlag", true);
			// A store with no records reads as a flag of 0, so the result is false.
			byte[] temp = rs.getNumRecords() == 0 ? byteBuff1 : rs.getRecord(1);
			
			rs.closeRecordStore();
			byteBuff1 = null;
			
			if(temp[0] != 1) return false;
			
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	//返回是否有自动保存的存档
	public static boolean hasAutoSavedGame()
	{
		try
		{
			byte[] byteBuff1 = new byte[1];
			
			RecordStore rs = RecordStore.openRecordStore("EnFlag", true);
			byte[] temp = rs.getNumRecords() == 0 ? byteBuff1 : rs.getRecord(1);
			
			rs.closeRecordStore();
			byteBuff1 = null;
			
			if(temp[0] != 1) return false;
			
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	//根据网格位置生成适当的瓦片实体
	public static void spawnTiles(int i, int j, int ww, int wh)
	{	
		//清除背景瓦片（在生成更多之前）
		for(int r = 0; r < ww; r++)
		{
			// Clears the region in window coordinates, so i+ww and j+wh must not pass size.
			System.arraycopy(emptyRow, 0, tileGrid[i + r], j, wh);
		}
		
		//增加边距以允许瓦片部分位于屏幕上
		i -= 8;
		j -= 8;
		ww += 8; 
		wh += 8;
		
		int minCol = i + scrollX;
		int maxCol = minCol + ww;
		if(minCol < 0) minCol = 0;
		// Window cells map to map cells through scrollX, clipped to the level's used width.
		if(maxCol > mapWidth) maxCol = mapWidth; 
		
		//区域为空时跳过
		if(maxCol <= minCol) return;
		
		int minRow = j + scrollY;
		int maxRow = minRow + wh;
		if(minRow < 0) minRow = 0;
		if(maxRow > mapHeight) maxRow = mapHeight;
		if(maxRow <= minRow) return;
		
		for(int p = minCol; p < maxCol; p++) 
		{
			byte[] tileCol = tiles[p];
			
			for(int m = minRow; m < maxRow; m++)
			{	
				byte currentTile = tileCol[m];
				
				// Each group of negative codes becomes a Tile with its own pair of size numbers;
				// -34, -33 and -32 spawn creatures instead.
				switch (currentTile)
				{
					case -45:
						addEntity(new Tile(
								(byte) p, (byte) m, (byte) 18, (byte) 2, currentTile
						));
						break;
					case -44:
					case -43:
					case -42:
					case -19:
					case -18:
					case -17:
					case -14:
					case -6:
					case -5:
					case -4:
					case -3:
						addEntity(new Tile(
								(byte) p, (byte) m, (byte) 2, (byte) 2, currentTile
						));
						break;
					case -41:
					case -40:
					case -16:
					case -15:
						addEntity(new Tile(
								(byte) p, (byte) m, (byte) 3, (byte) 2, currentTile
						));
						break;
					case -34:
						//游戏开始更新后，按计数且周围无其他敌人时生成敌人
						if(updating)
						{
							// The shared counter rises on each visit until it equals Enemy.step.
							// With step 3, three visits raise it to 3 and the fourth may spawn. If
							// blocked, it stays equal and the next -34 visit tries again.
							if(Enemy.totalCount == Enemy.step)
							{
								boolean ok = true;
								for (int q = p; q < p + 3; q++)
								{
									for (int w = m; w < m + 3; w++)
									{
										// Checks the 3 by 3 block starting at this cell and
										// extending right and down, ignoring the cell itself.
										if ((tiles[q][w] == -34 || tiles[q][w] == -32) && (q != p || w != m))
										{
											ok = false;
										}
									}
								}
								if (ok)
								{
									addEntity(new Enemy(
											(byte)p, (byte)m
									));
									Enemy.totalCount = 0;
								}
							}
							else Enemy.totalCount++;
						}
						break;
					case -33:
						addEntity(new PatrolGuard(
								(byte)p, (byte)m
						));
						break;
					case -32:
						addEntity(new Enemy(
								(byte)p, (byte)m
						));
						break;
					case -31:
					case -30:
						addEntity(new Tile(
								(byte) p, (byte) m, (byte) 2, (byte) 4, currentTile
						));
						break;
					case -29:
					case -28:
						addEntity(new Tile(
								(byte) p, (byte) m, (byte) 4, (byte) 2, currentTile
						));
						break;
					case -26:
						addEntity(new Tile(
								(byte) p, (byte) m, (byte) 8, (byte) 6, currentTile
						));
						break;
					case -23:
					case -22:
					case -12:
					case -7:
						addEntity(new Tile(
								(byte) p, (byte) m, (byte) 4, (byte) 1, currentTile
						));
						break;
					case -13:
					case -8:
						addEntity(new Tile(
								(byte) p, (byte) m, (byte) 1, (byte) 4, currentTile
						));
						break;
					case -9:
					case -2:
						addEntity(new Tile(
								(byte) p, (byte) m, (byte) 2, (byte) 1, currentTile
						));
						break;
					case -1:
						addEntity(new Tile(
								(byte) p, (byte) m, (byte) 4, (byte) 4, currentTile
						));
						break;
					default:
						//值为 46 的瓦片不放入网格
						if(46 == currentTile) continue;
						
						//不要在网格之外放置背景瓦片
						if(p - scrollX < 0 || m - scrollY < 0 || p - scrollX >= size 
								|| m - scrollY >= size) continue;
						
						//存储为对静态 emptyTile 的引用
						tileGrid[p - scrollX][m - scrollY] = emptyTile;
						break;
				}
				
			}
		}

		//重新放置角色
		if(player != null) player.placeOnBoard();
	}
}
