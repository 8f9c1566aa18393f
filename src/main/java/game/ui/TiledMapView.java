/*
 * Draws a wrapping map of 8-pixel tiles through an off-screen image used as a ring buffer, so
 * scrolling redraws only cells whose tile changed. Scroll calls update the map tile offset and the
 * ring start, then redrawDirtyTiles refreshes the buffer, and paint copies it to a Graphics in up
 * to four clipped pieces. renderedTiles records the tile index last drawn in each buffer cell.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TiledMapView{

	int spare=0;
	

	/**
	 * Row-major, one unsigned byte per tile: index is mapY*mapWidth+mapX.
	 */
	byte[] mapData;
	int mapWidth;
	int mapHeight;
	
	int tileOffsetX;
	int tileOffsetY;
	

	Image buffer;
	Graphics bufferGraphics;
	short[] renderedTiles;
	int bufferTilesW;
	int bufferTilesH;
	int bufferStartX;
	int bufferStartY;

	Image tileImage;
	int tilesPerRow;

	int scrollX;
	int scrollY;
	int viewWidth;
	int viewHeight;
	
	public void setViewSize(int w,int h){
		scrollX=0;
		scrollY=0;
		viewWidth=w;
		viewHeight=h;
		// One spare tile covers an exact multiple of 8, two cover a partial tile at each edge:
		// w=100 gives 12+2=14 tiles (112 px), w=96 gives 12+1=13.
		bufferTilesW=(w/8)+(((w%8)==0?1:2)); 
		bufferTilesH=(h/8)+(((h%8)==0?1:2));
		renderedTiles=new short[bufferTilesW*bufferTilesH];
		buffer=Image.createImage(bufferTilesW*8,bufferTilesH*8);
		bufferGraphics=buffer.getGraphics();
	}
	
	public void setMap(byte[] data,int w,int h,Image tileImage,int tilesPerRow){
		mapData=data;
		mapWidth=w;
		mapHeight=h;
		this.tileImage=tileImage;
		this.tilesPerRow=tilesPerRow;
		tileOffsetX=0;
		tileOffsetY=0;
		bufferStartX=0;
		bufferStartY=0;
		// Needs setViewSize first, which allocates renderedTiles.
		// -1 matches no tile index, so every tile is drawn.
		for (int i=0;i<renderedTiles.length;i++){
			renderedTiles[i]=-1; 
		} 
		redrawDirtyTiles();
	}
	
	public void scrollTo(int x,int y){
		// Wraps the position into [0, mapWidth*8) so the map repeats endlessly; the loops handle
		// offsets of several map widths.
		while (x<0){
			x+=mapWidth*8;
		}
		while (y<0){
			y+=mapHeight*8;
		}
		while (x>=mapWidth*8){
			x-=mapWidth*8;
		}
		while (y>=mapHeight*8){
			y-=mapHeight*8;
		}
		
		scrollX=x;
		scrollY=y;
		
		tileOffsetX=x/8;
		tileOffsetY=y/8;
		
		// the buffer is used as a ring; these mark which buffer tile is at the top-left of the view
		bufferStartX=(x/8)%bufferTilesW;
		bufferStartY=(y/8)%bufferTilesH;
		
		redrawDirtyTiles();
	}
	
	public void scrollToBounded(int x,int y){
		// Clamps so the view never shows past the map edges before wrapping is applied.
		if (x<0){
			x=0;
		}
		else if (x>=(mapWidth*8) - viewWidth){
			x=(mapWidth*8)-viewWidth;
		}
		if (y<0){
			y=0;
		}
		else if (y>=(mapHeight*8) - viewHeight){
			y=(mapHeight*8)-viewHeight;
		}
		scrollTo(x,y);
	}
	
	public void centerOn(int x,int y){
		scrollTo(x-(viewWidth/2),y-(viewHeight/2));
	}
	
	public void centerOnBounded(int x,int y){
		scrollToBounded(x-(viewWidth/2),y-(viewHeight/2));
	}
	
	// redraws only the buffer tiles whose map tile differs from what was last drawn there
	public void redrawDirtyTiles(){
		bufferGraphics.setClip(0,0,bufferTilesW*8,bufferTilesH*8);
		
		int i=0;
		
		// Buffer column 0 holds the map column just past the ring's right part. With
		// bufferTilesW=14, bufferStartX=3, tileOffsetX=17 it is 28; pass 0 draws 28..30 into
		// columns 0..2, then mapX drops by 14 to 17 for columns 3..13.
		int mapX=tileOffsetX+(bufferTilesW-bufferStartX);
		
		int mapY=tileOffsetY+(bufferTilesH-bufferStartY);
		if (mapY<0){
			mapY+=mapHeight;
		}
		if (mapY>=mapHeight){
			mapY-=mapHeight;
		}
		
		if (mapX<0){
			mapX+=mapWidth;
		}
		if (mapX>=mapWidth){
			mapX-=mapWidth;
		}
		
		for (int tileY=0;tileY<bufferTilesH;tileY++){
			// From the ring-start row down, rows show the view's top rows, so mapY steps back a
			// full buffer height.
			if (tileY==bufferStartY){
				mapY-=bufferTilesH;
				if (mapY<0){
					mapY+=mapHeight;
				}
			}
			
			int startDrawX=0;
			int endDrawX=bufferStartX; 
			// pass 0 covers buffer columns left of the ring start, pass 1 the rest
			for (int pass=0;pass<2;pass++){
				for (int tileX=startDrawX;tileX<endDrawX;tileX++){
					int mapTile=(mapY*mapWidth)+mapX;
					
					mapX++;
					
					if (mapX>=mapWidth){
						mapX-=mapWidth;
					}
					
					int tileIndex=i++;
					
					// Masking reads the byte as 0..255, so the -1 marker never matches.
					if (renderedTiles[tileIndex]!=(mapData[mapTile]&0xFF)){
						int value=mapData[mapTile];
						if (value<0){
							value+=256;
						}
						renderedTiles[tileIndex]=(short)value;
						
						int pixelX=tileX*8;
						int pixelY=tileY*8;
						
						bufferGraphics.setClip(pixelX,pixelY,8,8);
						// Shifts the whole tile sheet so the wanted cell lands in the clip:
						// tilesPerRow=16, value=35 gives column 3, row 2, drawn at pixelX-24,
						// pixelY-16.
						bufferGraphics.drawImage(tileImage,pixelX-((value%tilesPerRow)*8),pixelY-((value/tilesPerRow)*8),Graphics.LEFT|Graphics.TOP);
					}
				}
				if (pass==0){
					mapX-=bufferTilesW;
					if (mapX<0){
						mapX+=mapWidth;
					}
					
					startDrawX=bufferStartX;
					endDrawX=bufferTilesW;
				}
				else{
					mapY++;
					if (mapY>=mapHeight){
						mapY-=mapHeight;
					}
				}
			}
		}
	}
	
	public void paintInto(Image targetImage){
		paint(targetImage.getGraphics());
	}
	
	// draws the ring buffer unwrapped, in up to four clipped pieces
	public void paint(Graphics g){
		// Pixel offset within the top-left tile.
		int offX=scrollX%8;
		int offY=scrollY%8;
		
		// x1 and y1 are the screen positions where the ring wraps back to buffer column or row 0.
		int x1=((bufferTilesW-bufferStartX)*8)-offX;
		int y1=((bufferTilesH-bufferStartY)*8)-offY;
		int x2=viewWidth-x1;
		int y2=viewHeight-y1;
		
		// Places buffer column bufferStartX at screen x -offX.
		int drawX0=-(bufferStartX*8)-offX;
		int drawY0=-(bufferStartY*8)-offY;
		
		if (bufferStartY==0){
			if (bufferStartX==0){
				g.setClip(0,0,viewWidth,viewHeight);
				g.drawImage(buffer,drawX0,drawY0,Graphics.LEFT|Graphics.TOP);
			}
			else{
				g.setClip(0,0,x1,viewHeight);
				g.drawImage(buffer,drawX0,drawY0,Graphics.LEFT|Graphics.TOP);
				g.setClip(x1,0,x2,viewHeight);
				g.drawImage(buffer,x1,drawY0,Graphics.LEFT|Graphics.TOP);
			}
		}
		else{
			if (bufferStartX==0){
				g.setClip(0,0,viewWidth,y1);
				g.drawImage(buffer,drawX0,drawY0,Graphics.LEFT|Graphics.TOP);
				g.setClip(0,y1,viewWidth,y2);
				g.drawImage(buffer,drawX0,y1,Graphics.LEFT|Graphics.TOP);
			}
			else{
				
				g.setClip(0,0,x1,y1);
				g.drawImage(buffer,drawX0,drawY0,Graphics.LEFT|Graphics.TOP);
				g.setClip(x1,0,x2,y1);
				g.drawImage(buffer,x1,drawY0,Graphics.LEFT|Graphics.TOP);
				g.setClip(0,y1,x1,y2);
				g.drawImage(buffer,drawX0,y1,Graphics.LEFT|Graphics.TOP);
				g.setClip(x1,y1,x2,y2);
				g.drawImage(buffer,x1,y1,Graphics.LEFT|Graphics.TOP);
			}
		}
	}
	
	/**
	 * Afterwards setViewSize and setMap must run again before any drawing.
	 */
	public void release(){
		mapData=null;
		renderedTiles=null;
		tileImage=null;
		bufferGraphics=null;
		buffer=null;
	}
	
	public void drawSpriteInView(Image sprite,int srcX,int srcY,int spriteWidth,int spriteHeight,Graphics g,int worldX,int worldY){
		g.setClip(0,0,viewWidth,viewHeight);
		// Converts world to screen by subtracting the scroll and clips to both the view and the
		// sprite's rectangle; no map wrapping is applied.
		g.clipRect(worldX-scrollX,worldY-scrollY,spriteWidth,spriteHeight);
		g.drawImage(sprite,worldX-srcX-scrollX,worldY-srcY-scrollY,Graphics.LEFT|Graphics.TOP);
	}
	
}
