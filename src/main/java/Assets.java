/*
 * Queues draw records in parallel 800-slot arrays and replays them, and loads the images and short
 * tables those records point into. addSprite, called directly or once per part by drawFrame, culls
 * against the 176x208 camera window, fills the slot at nextSlot and calls recordSlot, which
 * appends the slot to renderOrder. drawSprite later draws one slot by its kind and sends kind 6 to
 * drawMapPart, which cuts a rectangle out of a mapImages sheet. loadFile, loadMapLayer and
 * loadImageBank fill Config tables and mapImages from resource streams, and these must be loaded
 * before kind 6 slots can draw. resetObjects rewinds the queue counters, and releaseBuffers and
 * clearCache drop loaded data.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing helpers. Sprites are recorded into parallel 800-slot arrays at nextSlot, and
 * renderOrder lists the slots in the order they were written.
 */
public final class Assets {
   /**
    * Small plain system font kept as a constant; the text helpers below fetch the same face and
    * size again themselves.
    */
   public static final Font font =Font.getFont(Font.FACE_SYSTEM,
           Font.STYLE_PLAIN, Font.SIZE_SMALL);

   static {
      // fonts requested once at startup, results unused
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
   }

   /**
    * 0 splash, 1 menu, 2-4 stage group backgrounds, 5 menu border, 6 help decoration, 7 arrow,
    * 8 frame corner, 9 good/evil bar, 10 HUD sheet, 11 bar marker, 12 loading icon, 13 ending
    * picture, 14 ending mark, 15 ok, 16 cancel.
    */
   public static final String[] imagePaths = new String[]{

           "/images/logo",
           "/images/menu",
           "/images/bg1",
           "/images/bg2",
           "/images/bg3",
           "/images/bian",
           "/images/help",
           "/images/jt",
           "/images/kuang",
           "/images/shane",
           "/images/UI",
           "/images/tiao",
           "/images/load",
           "/images/wan",
           "/images/yin",
           "/images/ok",
           "/images/cancel"
   };

   /**
    * Indexed like imagePaths; an entry stays null until loadGroup succeeds for it and goes back to
    * null after unloadGroup.
    */
   public static Image[] images = new Image[imagePaths.length];

   /**
    * Slot that the next addSprite writes, always kept within 0..799 by recordSlot.
    */
   public static int nextSlot = 0;
   /**
    * Sized to match the 800 sprite slots. recordSlot never wraps renderCount, so it must be reset
    * before it reaches 800.
    */
   public static int[] renderOrder = new int[800];
   /**
    * Number of valid entries at the front of renderOrder; only resetObjects sets it back to 0.
    */
   public static short renderCount = 0;

   public static short[] spriteOriginX = new short[800];
   public static short[] spriteOriginY = new short[800];
   public static short[] spriteWidth = new short[800];
   public static short[] spriteHeight = new short[800];
   /**
    * Position as passed to addSprite; drawSprite hands these straight to Graphics, so they share
    * the coordinate space of whatever clip and translation the caller has set.
    */
   public static short[] spriteX = new short[800];
   public static short[] spriteY = new short[800];
   /**
    * Box size for kinds 0 to 2; for kind 3 this pair is the end point of the line instead.
    */
   public static short[] shapeWidth = new short[800];
   public static short[] shapeHeight = new short[800];
   /**
    * Corner arc sizes for kind 0; for kind 2 this pair is the start angle and arc angle given to
    * drawArc or fillArc.
    */
   public static short[] arcWidth = new short[800];
   public static short[] arcHeight = new short[800];
   /**
    * Depth value passed to addSprite, one per slot.
    */
   public static short[] renderKeys = new short[800];
   /**
    * For kind 6, the row index into Config.spriteRects, not an index into images.
    */
   public static short[] spriteImage = new short[800];
   /**
    * Graphics anchor; for shape kinds only 20 (TOP|LEFT) keeps y as the top edge, while any other
    * value makes drawSprite treat y as the bottom edge.
    */
   public static int[] spriteAnchor = new int[800];
   /**
    * A value of 1 makes drawMapPart swap the part's transform for its horizontally mirrored form.
    */
   public static byte[] spriteFlip = new byte[800];

   /**
    * Chooses the fill call over the outline call for kinds 0 to 2.
    */
   public static boolean[] spriteFilled = new boolean[800];

   public static int[] spriteColor = new int[800];

   /**
    * Text drawn by kind 4 slots.
    */
   public static String[] spriteText = new String[800];

   /**
    * 0 round rect, 1 rect, 2 arc, 3 line, 4 text, 6 map part; drawSprite draws nothing for any
    * other value.
    */
   public static byte[] spriteKind= new byte[800];

   /**
    * One sheet per gap between consecutive Config.imageOffsets entries, so the table holds one
    * more offset than there are sheets.
    */
   public static Image[] mapImages = new Image[Config.imageOffsets.length - 1];


   /**
    * Sets the colour and draws the string at the given anchor, using whatever font g already has.
    */
   public static void drawText(Graphics g, String text, int x, int y,
                               int anchor, int color) {
      g.setColor(color);

      g.drawString(text, x, y,anchor);

      // Leaves the clip at the 176x208 screen area from the origin, not at the camera window.
      g.setClip(0, 0, 176, 208);
   }

   /**
    * Stacks the characters top to bottom, 16 pixels apart, each at the same x and anchor.
    */
   public static final void drawVerticalText(Graphics g, String text, int x, int y, int anchor, int color)
   {
      g.setColor(color);

      g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));

      int l = text.length();

      for (int i=0 ; i<l ; ++i)
      {

         // A digit is drawn with a space in front of it, which changes that row's width and so
         // moves it by a space width relative to the other rows.
         g.drawString(((text.charAt(i) >= '0' && text.charAt(i) <= '9') ? " " : "") + text.charAt(i), x, y + i*16, anchor);

      }

   }

   /**
    * Decodes /images/<name>.png only if the slot is empty, so repeated calls cost nothing once
    * loaded; on failure the slot stays null and the index is printed.
    */
   public static final void loadGroup(byte fileIndex) {
      if (images[fileIndex] == null) {
         try {
            images[fileIndex] = Image.createImage(imagePaths[fileIndex] +
               ".png");
         }catch (Exception ex) {

            System.out.println("loadImage error ---" + fileIndex);

         }
      }
   }

   /**
    * Dropping the reference lets the image be collected; a later loadGroup decodes it again.
    */
   public static final void unloadGroup(byte fileIndex) {
      if (images[fileIndex] != null) {
         images[fileIndex] = null;
      }
   }


   /**
    * Culled sprites return before recordSlot, so they use no slot. The anchor is stored in
    * spriteAnchor and the kind is always 6.
    */
   public static void addSprite(int imageId, int x, int y,
                                int originX, int originY, int spriteWidth, int spriteHeight, int anchor, byte flip, int depth) {
      // Culled sprites take no slot, so nextSlot and renderCount only count sprites that passed
      // isOnScreen for the given anchor.
      if (!isOnScreen(x, y, spriteWidth, spriteHeight, anchor)) return;
      spriteImage[nextSlot] = (short) imageId;
      Assets.spriteX[nextSlot] = (short) x;
      Assets.spriteY[nextSlot] = (short) y;
      spriteOriginX[nextSlot] = (short) originX;
      spriteOriginY[nextSlot] = (short) originY;
      Assets.spriteWidth[nextSlot] = (short) spriteWidth;
      Assets.spriteHeight[nextSlot] = (short) spriteHeight;
      Assets.spriteAnchor[nextSlot] = anchor;
      spriteFlip[nextSlot] = flip;

      Assets.renderKeys[nextSlot] = (short) depth;
      // Kind 6 routes this slot to drawMapPart in drawSprite.
      spriteKind[nextSlot] = 6;

      // Must follow the field writes, because recordSlot advances nextSlot past the slot just
      // filled.
      recordSlot();
   }

   public static void drawFrame(int animSet, int animRow, int xPos, int yPos,
      byte frameValue, boolean turnLeft, int depth) {
      int fw = 0, fh = 0, ox = 0, oy = 0, partRight = 0;

      // The frame's part list is a flat run of triples: spriteRects row, x offset, y offset.
      int subCount = Config.layerTiles[animSet][animRow][frameValue].length / 3;

      // A list with fewer than three entries still yields one sprite, which uses entry 0 as its
      // row.
      if (subCount == 0) {
         subCount = 1;
      }

      for (int j = 0; j < subCount; j++) {
         // A single-entry list has no offsets, so the part sits at xPos and gets zero width and
         // height.
         if (Config.layerTiles[animSet][animRow][frameValue].length == 1) {
            fw = fh = ox = oy = partRight = 0;
         } 
         else {
            fw = Config.spriteRects[Config.layerTiles[animSet][animRow][frameValue][j * 3]][3];
            fh = Config.spriteRects[Config.layerTiles[animSet][animRow][frameValue][j * 3]][4];

            // Transforms 1 and 3 turn the part by 90 or 270 degrees, so its horizontal extent is
            // the stored height: a 10x20 part at offset 5 gives partRight 25 rather than 15.
            if (Config.spriteRects[Config.layerTiles[animSet][animRow][frameValue][j * 3]].length == 6
            && (Config.spriteRects[Config.layerTiles[animSet][animRow][frameValue][j * 3 + 0]][5] == 1
               || Config.spriteRects[Config.layerTiles[animSet][animRow][frameValue][j * 3 + 0]][5] == 3)) {
               ox = Config.layerTiles[animSet][animRow][frameValue][j * 3 + 1];
               partRight = Config.layerTiles[animSet][animRow][frameValue][j * 3 + 1] + fh;
            } 
            else {
               ox = Config.layerTiles[animSet][animRow][frameValue][j * 3 + 1];
               partRight = Config.layerTiles[animSet][animRow][frameValue][j * 3 + 1] + fw;
            }
            oy = Config.layerTiles[animSet][animRow][frameValue][j * 3 + 2];
         }

         // Facing left, the part goes at xPos plus its offset with no flip; otherwise it is
         // mirrored about xPos. With xPos 100, offset 5 and width 10 that gives x=105 versus x=85,
         // which is the span 85..95 mirroring 105..115. Every part is moved down 12 pixels and
         // queued with anchor 20.
         addSprite(
            Config.layerTiles[animSet][animRow][frameValue][j * 3],

            turnLeft ? (xPos + ox) : (xPos - partRight), yPos

            + oy

            + 12, 0, 0, 0 + fw, 0 + fh, (byte)20, turnLeft ? (byte)0 : (byte)1, depth);
      }
   }

   /**
    * A spriteRects row is image, x, y, w, h and an optional transform from 0 to 7. When flip is 1,
    * the transform becomes its horizontally mirrored form: 0↔4, 1→6, 2→5, 3→7, 5→2. Transforms 6
    * and 7 stay as they are.
    */
   private static void drawMapPart(Graphics g, short rect, short x, short y,
                                   byte flip) {

      short transform = 0;

      // Rows with only five entries have no transform column and draw untransformed.
      if (Config.spriteRects[rect].length > 5) {

         transform = Config.spriteRects[rect][5];

      }

      if (flip == 1) {
         if (transform == 0) {
            transform = 4;
         }else if (transform == 1) {
            transform = 6;
         }else if (transform == 2) {
            transform = 5;
         }else if (transform == 3) {
            transform = 7;
         }else if (transform == 4) {
            transform = 0;
         }else if (transform == 5) {
            transform = 2;
         }

      }

      // The full sheet size is needed because a transformed source rectangle is measured from the
      // opposite edge of the turned or mirrored sheet.
      int imgw = mapImages[Config.spriteRects[rect][0]].getWidth();
      int imgh = mapImages[Config.spriteRects[rect][0]].getHeight();
      int srcX = Config.spriteRects[rect][1];
      int srcY = Config.spriteRects[rect][2];
      int srcW = Config.spriteRects[rect][3];
      int srcH = Config.spriteRects[rect][4];

      int trans = 0;

      // The whole sheet is drawn and clipped to the part, so the source rect is mapped into
      // transformed sheet coordinates. With a 180 turn, imgw=100, x=10 and w=20, srcX=70.
      if (transform != 0) {
         // For a 90 degree turn, x and y swap and y counts back from the width. With imgw=100,
         // x=10, y=30, w=20 and h=40 this gives srcX=30, srcY=70 and a 40x20 box.
         if (transform == 1) {
            trans = 90;
            srcX = Config.spriteRects[rect][2];
            srcY = imgw - Config.spriteRects[rect][1] - Config.spriteRects[rect][3];
            srcW = Config.spriteRects[rect][4];
            srcH = Config.spriteRects[rect][3];
         }
         else if (transform == 2) {
            trans = 180;
            srcX = imgw - Config.spriteRects[rect][1] - Config.spriteRects[rect][3];
            srcY = imgh - Config.spriteRects[rect][2] - Config.spriteRects[rect][4];
         }
         else if (transform == 3) {
            trans = 270;
            srcX = imgh - Config.spriteRects[rect][2] - Config.spriteRects[rect][4];
            srcY = Config.spriteRects[rect][1];
            srcW = Config.spriteRects[rect][4];
            srcH = Config.spriteRects[rect][3];
         }
         else if (transform == 4) {
            trans = 8192; // flip horizontal
            srcX = imgw - Config.spriteRects[rect][1] - Config.spriteRects[rect][3];
         }
         else if (transform == 5) {
            trans = 16384; // flip vertical
            srcY = imgh - Config.spriteRects[rect][2] - Config.spriteRects[rect][4];
         }
         else if (transform == 6) {
            trans = 8282; // flip horizontal + rotate 90
            srcX = imgh - Config.spriteRects[rect][2] - Config.spriteRects[rect][4];
            srcY = imgw - Config.spriteRects[rect][1] - Config.spriteRects[rect][3];
            srcW = Config.spriteRects[rect][4];
            srcH = Config.spriteRects[rect][3];
         }
         else if (transform == 7) {
            trans = 8462; // flip horizontal + rotate 270
            srcX = Config.spriteRects[rect][2];
            srcY = Config.spriteRects[rect][1];
            srcW = Config.spriteRects[rect][4];
            srcH = Config.spriteRects[rect][3];
         }

      }

      // The clip limits the drawn sheet to the part's box. The sheet is offset by (-srcX, -srcY) so
      // the part lands at (x, y).
      g.setClip(x, y, srcW, srcH);
      // Anchor 0 is treated by MIDP as TOP|LEFT, so the sheet's corner lands at (x - srcX, y -
      // srcY).
      if (trans == 0) {
         g.drawImage(mapImages[Config.spriteRects[rect][0]], x - srcX, y - srcY, 0);
      }
      else {
         // Nokia's DirectGraphics is needed here because plain Graphics.drawImage cannot rotate or
         // flip.
         DirectGraphics dg = DirectUtils.getDirectGraphics(g);
         dg.drawImage(mapImages[Config.spriteRects[rect][0]], x - srcX, y - srcY, 0, trans);
      }

      // Ends with the clip at the 176x208 window at the camera position, whatever the caller had
      // set.
      g.setClip(TileMap.cameraX, TileMap.cameraY, 176,
         208);

   }

   /**
    * Tests against the 176x208 window whose top-left is (TileMap.cameraX, TileMap.cameraY),
    * reading x and y according to the MIDP anchor.
    */
   private static boolean isOnScreen(int x, int y, int width, int height,
                                   int anchor) {

      switch (anchor) {
         // TOP|LEFT: visible when any pixel overlaps the window; a 16-wide sprite at cameraX-15
         // passes, because -15 > -16.
         case 20:
            if ((x - TileMap.cameraX > -width) &&
               (x - TileMap.cameraX < 176) &&
               (y - TileMap.cameraY > -height) &&
               (y - TileMap.cameraY < 208)) {
               return true;
            }

            break;
         // BOTTOM|LEFT: y is the bottom edge, which must be below the window top and less than 208
         // plus the height below it.
         case 36:
            if ((x - TileMap.cameraX > -width) &&
               (x - TileMap.cameraX < 176) &&
               (y - TileMap.cameraY > 0) &&
               (y - TileMap.cameraY < 208 + height)) {
               return true;
            }

            break;
         // HCENTER|VCENTER: x and y are the centre, and half extents are compared with both window
         // edges.
         case 3:
            if ((x + (width >> 1) + 1 > TileMap.cameraX) &&
               (x - (width >> 1) < TileMap.cameraX + 176) &&
               (y + (height >> 1) + 1 > TileMap.cameraY) &&
               (y - (height >> 1) < TileMap.cameraY + 208)) {
               return true;
            }

            break;
      }

      // Anchors other than 20, 36 and 3 always count as off screen, so addSprite never queues
      // them.
      return false;
   }

   /**
    * Overlap test that first moves each y up by half its height. It then reports no overlap when
    * either box's coordinate is past the other's coordinate plus half the other's extent. With
    * x1=0, w1=20, w2=20, x2=10 passes on x (10 > 10 is false) and x2=11 fails.
    */
   public static boolean checkBoundaries(int x1, int y1, int w1, int h1,
                                      int x2, int y2, int w2, int h2) {

      y1 -= h1 / 2;
      y2 -= h2 / 2;

      if ((x1 > x2 + w2 / 2) || (x2 > x1 + w1 / 2) ||
         (y1 > y2 + h2 / 2) || (y2 > y1 + h1 / 2)
         ) {

         return false;
      }else {
         return true;
      }
   }

   /**
    * Like drawText but leaves the clip as it was; drawSprite uses this one for kind 4.
    */
   public static void drawPlainText(Graphics g, String text, int x, int y,
                               int anchor, int color) {

      g.setColor(color);

      g.drawString(text, x, y, anchor);

   }

   /**
    * The four copies offset by one pixel in outlineColor are drawn first, so the text in color stays
    * on top.
    */
   public static final void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor)
   {
      // The outline copies and the final copy all use the small system font, whatever font g had
      // before.
      g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
      g.setColor(outlineColor);
      g.drawString(text, x, y-1    , anchor);
      g.drawString(text, x-1, y   , anchor);
      g.drawString(text, x   , y+1, anchor);
      g.drawString(text, x+1, y   , anchor);
      g.setColor(color);
      g.drawString(text, x, y    , anchor);
   }

   /**
    * nextSlot wraps after 799, so the 801st record reuses slot 0, while renderCount keeps rising.
    */
   private static void recordSlot() {
      // renderOrder keeps the slots in write order.
      renderOrder[renderCount++] = nextSlot;
      if (++nextSlot == 800)
         nextSlot = 0;
   }



   /**
    * Draws one slot, such as an entry of renderOrder, and dispatches on spriteKind.
    */
   public static final void drawSprite(Graphics graphics, int spriteIdx)
   {
      int adjustedY = 0;

      switch (spriteKind[spriteIdx])
      {
         case 0:

            adjustedY = spriteY[spriteIdx];

            // For a shape whose anchor is not 20, y is the bottom edge: y=100 with height 20 draws
            // from top 80.
            if (spriteAnchor[spriteIdx] != 20)
            {
               adjustedY -= shapeHeight[spriteIdx];
            }

            graphics.setColor(spriteColor[spriteIdx]);

            if (spriteFilled[spriteIdx])
            {
               graphics.fillRoundRect(spriteX[spriteIdx], adjustedY, shapeWidth[spriteIdx], shapeHeight[spriteIdx], arcWidth[spriteIdx], arcHeight[spriteIdx]);
            }
            else
            {
               graphics.drawRoundRect(spriteX[spriteIdx], adjustedY, shapeWidth[spriteIdx], shapeHeight[spriteIdx], arcWidth[spriteIdx], arcHeight[spriteIdx]);

            }
            break;


         case 1:


            adjustedY = spriteY[spriteIdx];

            if (spriteAnchor[spriteIdx] != 20)
            {
               adjustedY -= shapeHeight[spriteIdx];
            }

            graphics.setColor(spriteColor[spriteIdx]);

            if (spriteFilled[spriteIdx])
            {
               graphics.fillRect(spriteX[spriteIdx], adjustedY, shapeWidth[spriteIdx], shapeHeight[spriteIdx]);
            }
            else
            {
               graphics.drawRect(spriteX[spriteIdx], adjustedY, shapeWidth[spriteIdx], shapeHeight[spriteIdx]);
            }
            break;


         case 2:


            adjustedY = spriteY[spriteIdx];

            if (spriteAnchor[spriteIdx] != 20)
            {
               adjustedY -= shapeHeight[spriteIdx];
            }

            graphics.setColor(spriteColor[spriteIdx]);

            if (spriteFilled[spriteIdx])
            {
               graphics.fillArc(spriteX[spriteIdx], adjustedY, shapeWidth[spriteIdx], shapeHeight[spriteIdx], arcWidth[spriteIdx], arcHeight[spriteIdx]);
            }
            else
            {
               graphics.drawArc(spriteX[spriteIdx], adjustedY, shapeWidth[spriteIdx], shapeHeight[spriteIdx], arcWidth[spriteIdx], arcHeight[spriteIdx]);
            }
            break;


         case 3:

            graphics.setColor(spriteColor[spriteIdx]);

            // A line runs from (spriteX, spriteY) to (shapeWidth, shapeHeight), treated as
            // absolute coordinates.
            graphics.drawLine(spriteX[spriteIdx], spriteY[spriteIdx], shapeWidth[spriteIdx], shapeHeight[spriteIdx]);

            break;


         case 4:

            drawPlainText(graphics, spriteText[spriteIdx], spriteX[spriteIdx], spriteY[spriteIdx], spriteAnchor[spriteIdx], spriteColor[spriteIdx]);

            break;


         case 6:

            // If the sheet in mapImages is still null, getWidth throws; the catch prints the row
            // index and this slot is skipped while the rest still draw.
            try
            {
               drawMapPart(graphics, spriteImage[spriteIdx], spriteX[spriteIdx], spriteY[spriteIdx], spriteFlip[spriteIdx]);
            }
            catch (Exception e)
            {

               System.out.println("Tools.imgIndex[index]===" + spriteImage[spriteIdx]);

            }

            break;
      }
   }

   /**
    * Tests one bit of value: 5 (binary 101) gives true for bit 2 and false for bit 1.
    */
   public static boolean isBitSet(short value, byte bitPosition) {

      if (((value >> bitPosition) & 1) == 1) return true;
      else return false;
   }

   /**
    * Returns a new five-element array: the four shorts of the frame's record, plus element 4 =
    * element 0 + element 2.
    */
   public static short[] getFrameData(int animSet, int animRow,
                                     int frameValue) {

      // A frame index past the end of frameIndices falls back to frame 0 rather than throwing.
      if (frameValue >= Config.frameIndices[animSet][animRow].length) {
         frameValue = 0;
      }

      byte dataOffset = Config.frameIndices[animSet][animRow][frameValue];

      // Records are four shorts long, so record 2 reads entries 8..11. A record index that would
      // start past the end falls back to record 0.
      if (4 * dataOffset >= Config.frameData[animSet][animRow].length) {
         dataOffset = 0;
      }

      short[] frameInfo = new short[5];

      frameInfo[0] = Config.frameData[animSet][animRow][4 * dataOffset];
      frameInfo[1] = Config.frameData[animSet][animRow][4 * dataOffset + 1];
      frameInfo[2] = Config.frameData[animSet][animRow][4 * dataOffset + 2];
      frameInfo[3] = Config.frameData[animSet][animRow][4 * dataOffset + 3];
      // With record values 3, _, 7, _ element 4 becomes 10.
      frameInfo[4] = (short) (frameInfo[0] + frameInfo[2]);

      return frameInfo;
   }

   /**
    * Reads five length-prefixed tables from one stream into Config. The read order must match the
    * file layout, because each reader consumes exactly the shorts of its table.
    */
   public static void loadFile(String filePath) {

      DataInputStream mapStream = null;

      try {

         mapStream = new DataInputStream("".getClass().
            getResourceAsStream(filePath));

         Config.spriteRects = readShortMatrix(mapStream);

         Config.spriteIndex = readShortArray(mapStream);

         Config.frameSets = readShortCube(mapStream);

         Config.frameData = readShortCube(mapStream);

         Config.layerTiles = readShortTensor(mapStream);
      }
      catch (IOException e) {

         // On an IOException the tables read before the failure keep their new values and the
         // later ones keep their old ones.
         e.printStackTrace();

      }
      finally {

         try {

            mapStream.close();
         }
         catch (Exception ex) {

         }
      }
   }


   /**
    * Replaces Config.layerData with one matrix from the file. Layer 0 starts at byte 0 and layer n
    * starts at byte offset Config.layerOffsets[n-1].
    */
   public static void loadMapLayer(String filePath, byte layerNum) {

      DataInputStream mapStream = null;

      long skipBytes = 0L;

      if (layerNum == 0) {

         skipBytes = 0L;

      }else {

         skipBytes = Config.layerOffsets[layerNum-1];

      }

      try {

         mapStream = new DataInputStream("".getClass().getResourceAsStream(filePath));

         mapStream.skip(skipBytes);

         Config.layerData = readShortMatrix(mapStream);
      }
      catch(IOException e){

         e.printStackTrace();

      }
      finally {

         try {mapStream.close();}
         catch (Exception ex) {

         }

      }
   }


   /**
    * Format: a row count, then for each row its length followed by that many shorts, all
    * big-endian as DataInputStream reads them. A count of 0 gives an empty matrix.
    */
   private static short[][] readShortMatrix(DataInputStream stream) throws
            IOException {

      short[][] matrix = new short[stream.readShort()][];
      for (int i = 0; i < matrix.length; i++) {
         matrix[i] = new short[stream.readShort()];
         for (int j = 0; j < matrix[i].length; j++) {
            matrix[i][j] = stream.readShort();
         }
      }
      return matrix;
   }

   /**
    * Format: a count followed by that many big-endian shorts.
    */
   private static short[] readShortArray(DataInputStream stream) throws
            IOException {

      short[] array = new short[stream.readShort()];
      for (int i = 0; i < array.length; i++) {
         array[i] = stream.readShort();
      }
      return array;
   }

   /**
    * Same length-prefixed layout one level deeper: an outer count, then each plane's row count,
    * then each row's length and values.
    */
   private static short[][][] readShortCube(DataInputStream stream) throws
           IOException {

      short[][][] cube = new short[stream.readShort()][][];
      for (int i = 0; i < cube.length; i++) {
         cube[i] = new short[stream.readShort()][];
         for (int j = 0; j < cube[i].length; j++) {
            cube[i][j] = new short[stream.readShort()];
            for (int k = 0; k < cube[i][j].length; k++) {
               cube[i][j][k] = stream.readShort();
            }
         }
      }
      return cube;
   }

   /**
    * Four levels of the same layout; count is reused for each level's length before that level is
    * allocated.
    */
   private static short[][][][] readShortTensor(DataInputStream stream) throws
      IOException {

   int count = stream.readShort();
   short tensor[][][][] = new short[count][][][];

   for(int i = 0; i < tensor.length; i++) {
      count = stream.readShort();
      tensor[i] = new short[count][][];
      for(int j = 0; j < tensor[i].length; j++) {
         count = stream.readShort();
         tensor[i][j] = new short[count][];
         for(int k = 0; k < tensor[i][j].length; k++) {
            count = stream.readShort();
            tensor[i][j][k] = new short[count];

            for(int m = 0; m < tensor[i][j][k].length; m++) {
               tensor[i][j][k][m] = stream.readShort();
            }

         }

      }

   }

   return tensor;

}

   /**
    * Sheet numbers read from picFile.bin whose sheets loadImageBank decodes whenever
    * loadSharedImages is true.
    */
   public static short sharedImages[] = null;
   /**
    * Sheet numbers for the requested level; each listed sheet that is still empty gets decoded.
    */
   public static short levelImages[] = null;

   /**
    * When false, loadImageBank neither reads the shared list nor decodes the sheets it names.
    */
   public static boolean loadSharedImages = true;

   /**
    * picFile.bin holds pairs of a short array and a short matrix. Both sharedImages and levelImages
    * are used below as lists of image numbers to decode.
    */
   public static void loadImageBank(byte level)
   {
      DataInputStream in = null;

      try
      {

         in = new DataInputStream("".getClass().getResourceAsStream("/res/picFile.bin"));

         // For level 0 the shared pair and the level-0 pair sit next to each other at the start of
         // the file.
         if (level == 0)
         {

            sharedImages = readShortArray(in);
            readShortMatrix(in); // table not used here

            levelImages = readShortArray(in);
            readShortMatrix(in); // table not used here

         }
         else
         {

            if (loadSharedImages)
            {
               sharedImages = readShortArray(in);
               readShortMatrix(in); // table not used here

               // The skip is the distance from pictureOffsets[1] to pictureOffsets[level*2+1]. The
               // stream therefore lands on the level's pair when the shared pair ends at
               // pictureOffsets[1].
               in.skip(Config.pictureOffsets[level * 2 + 1] - Config.pictureOffsets[1]);
            }
            else
            {
               // Without the shared pair the stream is still at byte 0, so the full offset is
               // skipped.
               in.skip(Config.pictureOffsets[level * 2 + 1]);
            }

            levelImages = readShortArray(in);
            readShortMatrix(in); // table not used here
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      finally
      {

         try
         {in.close();}
         catch (IOException ex)
         {}
      }

      DataInputStream mapStream = null;

      try
      {
         // mapedit.spg is read strictly in order, so every sheet must be either read whole or
         // skipped whole to keep later sheets aligned.
         mapStream = new DataInputStream("".getClass().getResourceAsStream("/res/mapedit.spg"));

         boolean imageFound = false;

         for (int i = 0; i < mapImages.length; i++)
         {

            // The sheet's byte length is the gap between consecutive offsets: with offsets 0,
            // 1200, 3000 sheet 1 is 1800 bytes.
            int imageSize = (int) (Config.imageOffsets[i + 1] - Config.imageOffsets[i]);

            if (loadSharedImages)
            {

               for (int j = 0; j < sharedImages.length; j++)
               {

                  if (i == sharedImages[j])
                  {

                     // The null check stops a second read of the same sheet. If a number appears
                     // twice in the list, or in both lists, only the first match reads bytes.
                     if (mapImages[i] == null)
                     {

                        byte[] imageData = new byte[imageSize];

                        for (int k = 0; k < imageData.length; k++)
                        {
                           imageData[k] = mapStream.readByte();
                        }

                        mapImages[i] = Image.createImage(imageData, 0, imageData.length);
                        imageFound = true;
                     }
                  }
               }
            }

            for (int m = 0; m < levelImages.length; m++)
            {

               if (i != levelImages[m]) continue;

               if (mapImages[i] == null)
               {

                  byte[] imageData = new byte[imageSize];

                  for (int k = 0; k < imageData.length; k++)
                  {
                     imageData[k] = mapStream.readByte();
                  }

                  mapImages[i] = Image.createImage(imageData, 0, imageData.length);
                  imageFound = true;
               }

               // Only the first match in levelImages is considered for this sheet.
               break;
            }

            // image data not read (not needed, or already loaded): skip over it in the file
            if (!imageFound)
            {
               mapStream.skip(imageSize);
            }

            // Reset for the next sheet, so the skip decision is made separately for each sheet.
            imageFound = false;

            // Collection runs after every sheet, so one sheet's byte buffer can be freed before
            // the next is read.
            System.gc();
         }

      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      finally
      {
         try
         {
            mapStream.close();
         }
         catch (IOException ex1)
         {}
      }
   }


   /**
    * Empties every sheet; kind 6 slots then print and skip until loadImageBank decodes them again.
    */
   public static void releaseBuffers()
   {
      for (int i = 0; i < mapImages.length; i++)
      {
         mapImages[i] = null;
         System.gc();
      }
   }

   /**
    * Drops what only the last level used: its object table and sheet lists. The images and the
    * tables that loadFile read at start stay, since the next state may draw with them.
    */
   public static void clearCache()
   {
      // loadMapLayer and loadImageBank fill these again for the next level.
      Config.layerData = null;
      sharedImages = null;
      levelImages = null;
      System.gc();
   }

   /**
    * Empties the sprite queue when a level is torn down.
    */
   public static void resetObjects()
   {
      // Rewinding both counters together keeps renderOrder and the slot arrays in step.
      renderCount = 0;
      nextSlot = 0;
   }

   /**
    * Nearest-neighbour resize of an image to w x h ARGB pixels, row by row.
    */
   public static int[] getScaledPixels(Image img, int w, int h)
   {
      int iw = img.getWidth(), ih = img.getHeight();
      int[] src = new int[iw * ih];
      // Reads the whole image as ARGB ints, one row of iw pixels after another.
      img.getRGB(src, 0, iw, 0, 0, iw, ih);
      int[] out = new int[w * h];
      for (int y = 0; y < h; y++)
      {
         for (int x = 0; x < w; x++)
         {
            // Each output pixel takes the source pixel at the scaled-down position, rounded toward
            // zero: with iw=100 and w=50, output x=3 reads source x=6. A zero w or h gives an
            // empty array.
            out[y * w + x] = src[(y * ih / h) * iw + x * iw / w];
         }
      }
      return out;
   }

   /**
    * Lays t out one character at a time in white, in 16-pixel lines inside a w-wide, h-high box,
    * and draws only the characters that fall on the 0-based page. Every earlier page is still
    * measured, so each page breaks in the same places on every call.
    */
   public static final void drawWrapped(Graphics g, String t, int x, int y, int w, int h, int page)
   {
      g.setColor(0xFFFFFF);

      int t_x = 0, t_y = 0, t_page = 0;

      int cw = 0;

      Font baseFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

      g.setFont(baseFont);

      for (int ch = 0; ch < t.length(); ch += 1)
      {
         cw = baseFont.stringWidth(t.substring(ch, ch + 1));

         // Lines break at any character that would overflow w; there is no word wrapping.
         if (t_x + cw > w)
         {
            t_y += 1; t_x = 0;
         }

         // A new page starts when the next line would pass h: with h=50 a page holds 3 lines,
         // because 3*16=48 fits and 4*16=64 does not.
         if ((t_y + 1) * 16> h)
         {
            t_page += 1; t_y = 0; t_x = 0;
         }

         if (t_page == page)
            g.drawSubstring(t, ch, 1, x + t_x, y + t_y * 16, 0);

         t_x += cw;
      }
   }

}
