/*
 * Loads one level's tile grid from a resource, keeps the camera position, queues sprites for tiles
 * and layer objects through Assets.addSprite, and answers passability queries from per-tile flag
 * bits. loadLevel must run first: loadMapData fills tiles and mapSize, and initLevel loads the
 * object layer and image bank and places the camera at the level's start position. The static
 * camera and view fields are shared by the drawing, camera and query methods. render draws the
 * background straight to the Graphics, then queues objects and visible tiles; updateCamera moves
 * the camera toward a point and clamps it to the map.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
	/**
	 * Static and set by the constructor, so every instance shares the last view size given.
	 */
	public static int viewWidth;
	public static int viewHeight;
	
	/**
	 * Index 0 holds the column count and index 1 the row count, copied from mapCols and mapRows in
	 * loadMapData.
	 */
	public int[] mapSize=new int[2];
	
	public static int cameraX;
	public static int cameraY;
	
	public byte[] tiles;
	
	public byte levelIndex;
	
	public static Image[] tileImages;

	public final static int TILE_SIZE=24;
	
	public byte animFrame = 0;
	// Steps once per drawObjects call; every animated set shows frame animTick modulo its length.
	private int animTick = 0;
	
	/**
	 * Lowest cameraX allowed by updateCamera once LevelScreen.keyCollected is true; otherwise the
	 * floor is 0.
	 */
	public static int cameraMinX = 15*88;
	public static short tickCounter;

	public int mapRows;
	public int mapCols;
	
	
	public TileMap (int viewWidth,int viewHeight)
	{
		TileMap.viewWidth=viewWidth;
		TileMap.viewHeight=viewHeight;
	}

	public final void loadLevel(int idx){
		levelIndex = (byte)idx;

		loadMapData("/res/mapedit.map", levelIndex);
		
		initLevel(levelIndex);
			
		// Counts a tick and asks the canvas to repaint now that the new map is loaded.
		advanceTick();
		byte bgIdx=2;
		// The background is chosen from LevelScreen.stage, not idx. Levels above 9 return without
		// loading one.
		switch(LevelScreen.stage){
		case 0:
		case 1:
		case 2:
		case 3:
			bgIdx=2;
			break;
		case 4:
		case 5:
		case 6:
		case 7:
			bgIdx=3;
			break;
		case 8:
		case 9:
			bgIdx=4;
			break;
		default:
			return;
		}

		Assets.loadGroup(bgIdx);
	}

	private void drawScene(Graphics g)
	{
		drawBackground(g,cameraX,cameraY);
        drawObjects();
	}


	private void drawTiles()
	{
		// Index of the top-left visible cell. For example, with cameraX 50, cameraY 30 and mapRows
		// 20 this is 2*20+1 = 41.
		int rowStart=cameraX/ TILE_SIZE * mapRows + cameraY/ TILE_SIZE;
		// Two extra columns and rows cover cells only partly on screen at either edge.
		int viewCols=viewWidth/ TILE_SIZE+2;
		int viewRows=viewHeight/ TILE_SIZE+2;
		int index;
		
		// tiles are stored column by column, mapRows entries per column
		for(int i=0;i<viewCols;i++)
		{
			int colStart=rowStart+i*mapRows;
			for(index=colStart;index<colStart+viewRows;
			index++)
			{
				// Cells past the map end or before its start are skipped rather than read.
				if ((index < tiles.length) && (index>=0)){
					byte tileIdx = tiles[index];
					if (tileIdx >= 0){
						// A cell's column is index/mapRows and its row is index%mapRows; index 45
						// with 20 rows gives x 48 and y 120. Tile value t selects
						// Config.spriteIndex[2*t].
						Assets.addSprite(Config.spriteIndex[2*tileIdx],index / mapRows* TILE_SIZE , (index % mapRows)* TILE_SIZE, 0, 0, TILE_SIZE, TILE_SIZE, 20, (byte)0,10);
					}
				}
			}
		}
	}

	public final void render(Graphics g)
	{
		drawScene(g);
		// Before any level is loaded tiles is null, so only the background and objects are drawn.
		if(tiles!=null)
			drawTiles();
	}
	private void initLevel(byte levelIdx) {
		Assets.loadMapLayer("/res/mapedit.level.bin",levelIdx);
		if (tileImages == null){
			tileImages=new Image[Config.spriteRects.length ];
		}
		Assets.loadImageBank(levelIdx);
		// Start positions are stored in tiles as (column, row) pairs and converted to pixels here.
		cameraX = (short)(Config.startPositions[2*levelIndex]*TILE_SIZE);
		cameraY = (short)(Config.startPositions[2*levelIndex+1]*TILE_SIZE);
	}
	private void drawObjects(){
		animTick++;
		for (int i=0;i<Config.layerData.length;i++){
			short setIdx = Config.layerData[i][2];
			// Each layerData row holds the object's tile row, tile column and frame set index.
			int ox = Config.layerData[i][1]*TILE_SIZE;
			int oy = Config.layerData[i][0]*TILE_SIZE;

			// set -1 marks a cell with no object
			if (setIdx == -1) continue;
			if (setIdx == -1){
				for(int k=0;k<Config.frameSets[setIdx][0].length/3;k++){
					short imgIdx = (Config.frameSets[setIdx][0])[k*3];
					int offsetx = Config.frameSets[setIdx][0][k*3+1]+12;
					short imgWidth = Config.spriteRects[Config.frameSets[setIdx][0][k*3]][3];
					int offsety = Config.frameSets[setIdx][0][k*3+2]+12;
					short imgHeight = Config.spriteRects[Config.frameSets[setIdx][0][k*3]][4];
					if((ox+offsetx-Config.spriteRects[Config.frameSets[setIdx][0][k*3]][3]/2>cameraX)||((ox+offsetx+Config.spriteRects[Config.frameSets[setIdx][0][k*3]][3]/2)<cameraX+176)){				
						Assets.addSprite(imgIdx,(ox+offsetx), (oy+offsety), 0, 0, imgWidth, imgHeight, 3, (byte)0,11);
					}
				}
			}
			else{
				if ((Config.frameSets[setIdx].length > 1)){
					// the frame shown this call, the same for every object of the set
					animFrame = (byte)(animTick % Config.frameSets[setIdx].length);
					for(int k=0;k<Config.frameSets[setIdx][animFrame].length/3;k++){
						short imgIdx = (Config.frameSets[setIdx][animFrame])[k*3];
						// Frame entries are triples of image index, x offset and y offset; 12 is
						// half of TILE_SIZE, which measures the offset from the cell's middle. A
						// sprite is queued only when the test of half its width against cameraX
						// and cameraX+176 passes.
						int offsetx = Config.frameSets[setIdx][animFrame][k*3+1]+12;
						short imgWidth = Config.spriteRects[Config.frameSets[setIdx][animFrame][k*3]][3];
						int offsety = Config.frameSets[setIdx][animFrame][k*3+2]+12;
						short imgHeight = Config.spriteRects[Config.frameSets[setIdx][animFrame][k*3]][4];
						if((ox+offsetx-Config.spriteRects[Config.frameSets[setIdx][animFrame][k*3]][3]/2>cameraX)||((ox+offsetx+Config.spriteRects[Config.frameSets[setIdx][animFrame][k*3]][3]/2)<cameraX+176)){
							Assets.addSprite(imgIdx,(ox+offsetx), (oy+offsety), 0, 0, imgWidth, imgHeight, 3, (byte)0,11);
						}
					}
				}
				else{

					for(int k=0;k<Config.frameSets[setIdx][0].length/3;k++){
						short imgIdx = (Config.frameSets[setIdx][0])[k*3];
						int offsetx = Config.frameSets[setIdx][0][k*3+1]+12;
						short imgWidth = Config.spriteRects[Config.frameSets[setIdx][0][k*3]][3];
						int offsety = Config.frameSets[setIdx][0][k*3+2]+12;
						short imgHeight = Config.spriteRects[Config.frameSets[setIdx][0][k*3]][4];
						if((ox+offsetx-Config.spriteRects[Config.frameSets[setIdx][0][k*3]][3]/2>cameraX)||((ox+offsetx+Config.spriteRects[Config.frameSets[setIdx][0][k*3]][3]/2)<cameraX+176)){				
							Assets.addSprite(imgIdx,(ox+offsetx), (oy+offsety), 0, 0, imgWidth, imgHeight, 3, (byte)0,11);
						}
					}
				}
			}
		}
	}
	
	public final void updateCamera(int x, int y, boolean dir)
	{

        // The camera moves 6 pixels per call toward keeping x at edgeDistance from one screen
        // edge; dir picks the right edge, otherwise the left.
        int step = 6;
        int edgeDistance = 60;
        if (dir){
        	// Snaps once the gap is within one step. With viewWidth 176 the target is cameraX+116:
        	// x 10 pixels past it steps the camera right by 6, while x 4 pixels off snaps it.
        	if(Math.abs(x- (cameraX+viewWidth-edgeDistance))<=step){
				cameraX = (x-(viewWidth-edgeDistance));
			}else{
	        	if(x-cameraX<viewWidth-edgeDistance)
	        		cameraX-=step;
	        	if(x-cameraX > viewWidth-edgeDistance)
		        	cameraX+=step;
			}
        }else{
            if(Math.abs(x-(cameraX+edgeDistance))<=step){
                cameraX=  (x-edgeDistance);
            }else{
                if(x -cameraX>edgeDistance)
                    cameraX+=step;
                if(x-cameraX<edgeDistance)
                    cameraX-=step;
            }
        }
        cameraX =(short)Math.max(cameraX,LevelScreen.keyCollected?cameraMinX:0);
        // Clamping keeps the view inside the map; the right bound is the map width in pixels minus
        // the view width.
        cameraX =(short)Math.min(cameraX,mapSize[0]*TILE_SIZE-viewWidth);

		// Vertically the camera steps 10 pixels at a time toward y-150 and snaps when within 10.
		// For example, cameraY 0 and y 200 gives 10; cameraY 0 and y 155 snaps to 5.
		if (Math.abs(cameraY - y) > 150) {
			if (Math.abs(cameraY - y + 150) >= 10) {
				cameraY += cameraY < y ? 10 : -10;
			} else {
				cameraY = (short) (y - 150);
			}
		}
		if (Math.abs(cameraY - y) < 150) {
			if (Math.abs(y - cameraY - 150) >= 10) {
				cameraY -= 10;
			} else {
				cameraY = (short) (y - 150);
			}
		}
        cameraY =(short)Math.max(cameraY,0);
        cameraY =(short)Math.min(cameraY, mapSize[1]*TILE_SIZE-viewHeight);
	}

	

	
	public final boolean canPassUpward(int x, int y)
	{
		if (tiles == null)
			return false;

		
		// Off-map and empty cells both read as -1, so they count as passable; otherwise bit 2 of
		// the tile's flags decides.
		if ((tileIndexAt(x, y) == -1)||Assets.isBitSet(Config.tileFlags[tileIndexAt(x, y)],(byte)(2)))
		{
			return true;
		}
				
		return false;
	}
	public final boolean canFallThrough(int x,int y){
		if (tiles == null)
			return false;

		
		// Empty or off-map cells can be fallen through; otherwise flag bit 1 decides.
		if ((tileIndexAt(x, y) == -1)||Assets.isBitSet(Config.tileFlags[tileIndexAt(x, y)],(byte)(1)))
		{
			return true;
		}
				
		return false;
		
	}
	public final boolean isOpenSideways(int x,int y){
		if (tiles == null)
			return false;
		
		// Same rule as the other queries, using flag bit 0.
		if ((tileIndexAt(x, y) == -1)||Assets.isBitSet(Config.tileFlags[tileIndexAt(x, y)],(byte)(0)))
		{
			return true;
		}
				
		return false;
	}
	private byte tileIndexAt(int x,int y){
		// Uses the same column-major layout as drawTiles, with mapSize[1] rows per column.
		int index=(x/ TILE_SIZE) * mapSize[1] + (y/ TILE_SIZE);
		if((index>=0)&&(index < tiles.length))
			return tiles[index];
		else 
			return -1;
	}
	private static void drawBackground(Graphics g,int cx, int cy){
		switch(LevelScreen.stage){
		case 0:
		case 1:
		case 2:
		case 3:
			g.drawImage(Assets.images[2],cx,cy,0);
			break;
		case 4:
		case 5:
		case 6:
		case 7:
			// scrolling background tiled twice across the screen width
			int offsetX=-(cameraX%176);
			for(int i=0;i<2;i++){
				g.drawImage(Assets.images[3],cx+offsetX + i*176,cy,0);
			}
			break;
		case 8:
		case 9:
			g.drawImage(Assets.images[4],cx,cy,0);
			break;
		default:
			return;
		}
	}
	private void loadMapData(String fileName,int levelIdx){

		InputStream is;
		long offset=0;
		is = fileName.getClass().getResourceAsStream(fileName);
		// mapSizes holds (columns, rows) pairs per level.
		this.mapCols = Config.mapSizes[2*levelIdx];
		this.mapRows = Config.mapSizes[2*levelIdx+1];
		
		mapSize[0] = mapCols;
		mapSize[1] = mapRows;
		tiles = new byte[mapSize[0]*mapSize[1]];

		// skip the maps of the preceding levels and the file header
		for(int i=1;i<=levelIdx;i++)
			offset += Config.mapSizes[2*(i-1)]*Config.mapSizes[2*(i-1)+1];
		// Example: for level 2 after maps of 10x5 and 8x4 the skip is 50+32 = 82 bytes, then one
		// more plus the length of mapSizes.
		offset += 1+Config.mapSizes.length;

		try{
			is.skip(offset);
		}
		catch (IOException err) {
			System.out.println("loadMap-1"+err.toString());
		}
		
		for (int i=0; i<tiles.length; i++){
			try
			{
				// a stored value below 1 means an empty cell
				byte c = (byte)is.read();
				if(c<1){
					tiles[i] = -1;
				}else{
					// A stored 5 becomes tile 4. A read past the stream end gives -1, which also
					// lands in the empty case.
					tiles[i] = (byte)(c-1);
				}
			}
			catch (Exception err)
			{
				err.printStackTrace();
			}
		}
		try{
			is.close();
		}
		catch (IOException err) {
		}
	}
	

	public final static void advanceTick(){
		tickCounter++;
		// The counter stops at 600, so it never wraps its short range.
		if (tickCounter>600) 
			tickCounter =600;

		GameMidlet.canvas.repaint();
	}

}
