/*
 * Runs one stage of a side-scrolling game in a 208 by 208 view. loadStage builds the map, player,
 * actors and items from the GameData tables for `stage`, and then updateGame and renderGame are
 * called each frame. Most state is static, so the player, camera, pickups, projectiles and effects
 * are shared with other classes through Game rather than through an instance. Each update ticks
 * the player and moves the camera, advances actors and items, resolves hits and pickups, checks
 * the stage exit, and moves shots. Last, it tests story triggers, and a match switches MainCanvas
 * to state 11.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Game {
    /**
     * Index of the current stage into GameData.actorSpawns, GameData.itemSpawns and column 0 of
     * the trigger table; set it before calling loadStage.
     */
    public static byte stage = 0;

    public static TileMap mapView;
    
    public static Player player;
    public static PlayerState companion;

    public static PlayerState helper;
    
    /**
     * Null when the stage has no actor spawns or after clearEntities, so every loop over it checks
     * for null first.
     */
    public PlayerState[] actors;
    public static Enemy[] items;

    public static boolean bonusEnabled;
    /**
     * This class only ever sets magnetActive and freezeActive to true, together with powerupStart,
     * when the matching pickup is touched.
     */
    public static boolean magnetActive = false;
    public static boolean freezeActive = false;
    
    /**
     * Holds System.currentTimeMillis from the most recent magnet or freeze pickup; both pickups
     * write it.
     */
    public static long powerupStart;

    public static Random random = new Random();

    /**
     * Holds short[7] entries built by addPickup; projectiles and effects hold int[11] entries
     * built by addProjectile.
     */
    public static Vector pickups = new Vector(5);
    public static Vector effects = new Vector(20);
    public static Vector projectiles = new Vector(20);

    /**
     * Written by collidesWithItem on a hit: knockback is a y taken from the item, and knockX is
     * the item's speed times its direction.
     */
    public short knockback;
    public byte knockX;

    /**
     * Temporary references to the current stage's spawn rows, used while loading and set back to
     * null afterwards.
     */
    public short[][] pickupData;
    public short[][] spawnData;

    /**
     * Pickups 5 and 6 keep this between 0 and 90, and drawHud adds it to the x of the bar marker.
     */
    public static int shieldLevel = 71;
    
    public byte reserved;

    /**
     * Each row is {stage, x, y, width, height, fired flag, bonus flag, story index}. For example,
     * the second row fires on stage 3 when the player is strictly inside x 1465 to 1563 and y 251
     * to 349, and it sets story index 1.
     */
    public static short[][] triggers = {
            {0, 20, 250, 100, 100, 0, 0, 0},
            {3, 1464, 250, 100, 100, 0, 1, 1},
            {9, 1378, 650, 100, 100, 0, 0, 2},
            {9, 1440, 650, 100, 100, 0, 1, 3}
    };

    public Game() {
        // The 208-pixel view matches the 208 used below for culling and clipping.
        mapView = new TileMap(208, 208);
        player = new Player(this, -1);
    }
    
    /**
     * Both key handlers forward to the static player, so they need the constructor to have run
     * once.
     */
    public static void handleKeyPress(int key) {
        player.handleKey(key);
    }

    public static void handleKeyRelease(int key) {
        player.releaseKey(key);
    }

    /**
     * The camera follows the player's new position before actors and shots are culled against it,
     * and triggers are tested last so this frame's movement counts.
     */
    public final void updateGame() {
        player.tick();
        mapView.moveCamera(player.x, player.y, player.onGround);

        tickActors();
        updateEnemies();
        updateActors();
        checkStageExit();

        moveProjectiles(projectiles);
        moveProjectiles(effects);

        if (checkTriggers()) {
            MainCanvas.setState((byte)11);
        }
    }

    /**
     * Ends the stage when the player reaches a fixed spot. Most stages need x of at least 1488 and
     * an exact y; stage 8 needs x of at most 48, and stages 4 and 5 need y of at least 288. A
     * match sets the player's state to 0 and MainCanvas.state to 12. Stages 3, 7 and 9 also need
     * PlayerState.skipUpdate, and stages 3 and 9 need MainCanvas.storyEnded.
     */
    private static void checkStageExit() {
        switch (stage) {
        case 3:
            // Example: x 1490 and y 288 with both flags set ends the stage and clears skipUpdate,
            // while y 287 does nothing.
            if (player.x >= 1488 && player.y == 288 && MainCanvas.storyEnded && PlayerState.skipUpdate) {
                player.state = 0;
                MainCanvas.state = 12;
                PlayerState.skipUpdate = false;
            } else {
                return;
            }
            break;
        case 7:
            if (player.x >= 1488 && player.y == 240 && PlayerState.skipUpdate) {
                player.state = 0;
                MainCanvas.state = 12;
                PlayerState.skipUpdate = false;
                return;
            } else {
                return;
            }
        case 9:
            if (player.x >= 1488 && player.y == 672 && PlayerState.skipUpdate && MainCanvas.storyEnded) {
                player.state = 0;
                MainCanvas.state = 12;
            } else {
                return;
            }
            break;
        case 8:
            if (player.x <= 48 && player.y == 672) {
                player.state = 0;
                MainCanvas.state = 12;
            } else {
                return;
            }
            return;
        case 4:
        case 5:
            if (player.x >= 1488 && player.y >= 288) {
                player.state = 0;
                MainCanvas.state = 12;
            } else {
                return;
            }
            return;
        case 1:
            if (player.x >= 1488 && player.y == 192) {
                player.state = 0;
                MainCanvas.state = 12;
            } else {
                return;
            }
            return;
        case 2:
            if (player.x >= 1488 && player.y == 288) {
                player.state = 0;
                MainCanvas.state = 12;
            } else {
                return;
            }
            return;
        case 0:
            if (player.x >= 1488 && player.y == 288) {
                player.state = 0;
                MainCanvas.state = 12;
            } else {
                return;
            }
            return;
        case 6:
            if (player.x >= 1488 && player.y == 240) {
                player.state = 0;
                MainCanvas.state = 12;
            } else {
                return;
            }
        default:
            return;
        }

        // Reached only after an exit on stage 3 or 9; every other path returns before this line.
        MainCanvas.storyEnded = false;
    }

    public final void renderGame(Graphics graphics) {
        // Shifts the origin so the map and entities draw in world coordinates; each later draw
        // covers the earlier ones, so projectiles end up on top.
        graphics.translate(-TileMap.cameraX, -TileMap.cameraY);
        mapView.render(graphics);
        player.draw();
        drawActors();
        drawPickups();
        drawItems();
        drawProjectiles();
    }
    
    /**
     * Walks backwards so that removeElementAt does not skip the next entry.
     */
    private static void updatePickups() {
        for (int i = pickups.size() - 1; i >= 0; i--) {
          short[] pickup = (short[])pickups.elementAt(i);

           // The effect is chosen by element 1, and any touched pickup is removed even when
           // element 1 matches no case.
           if (GameGraphics.rectsOverlap(player.drawX, player.drawY, player.width, player.height, pickup[3], pickup[4], pickup[5], pickup[6])) {
              switch (pickup[1]) {
                 case 0:
                    // Health is capped at 100, so 95 plus 10 gives 100.
                    player.health += 10;
                    if (player.health >= 100) {
                       player.health = 100;
                    }

                    // bonusCounter records which pickup was taken, from 1 to 7 in case order.
                    PlayerState.bonusActive = true;
                    PlayerState.bonusCounter = 1;
                    break;
                 case 1:
                    player.health += 20;
                    if (player.health >= 100) {
                       player.health = 100;
                    }

                    PlayerState.bonusActive = true;
                    PlayerState.bonusCounter = 2;
                    break;
                 case 2:
                    player.health += 50;
                    if (player.health >= 100) {
                       player.health = 100;
                    }

                    PlayerState.bonusActive = true;
                    PlayerState.bonusCounter = 3;
                    break;
                 case 3:
                    magnetActive = true;
                    powerupStart = System.currentTimeMillis();

                    PlayerState.bonusActive = true;
                    PlayerState.bonusCounter = 4;
                    break;
                 case 4:
                    freezeActive = true;
                    powerupStart = System.currentTimeMillis();
                    PlayerState.bonusActive = true;
                    PlayerState.bonusCounter = 5;
                    break;
                 case 5:
                    // Example: a shield of 85 plus 8 gives 93, which is clamped to 90.
                    shieldLevel += 8;
                    if (shieldLevel >= 90) {
                       shieldLevel = 90;
                    }

                    PlayerState.bonusActive = true;
                    PlayerState.bonusCounter = 6;
                    break;
                 case 6:
                    shieldLevel -= 4;
                    if (shieldLevel <= 0) {
                       shieldLevel = 0;
                    }

                    PlayerState.bonusActive = true;
                    PlayerState.bonusCounter = 7;
            }

            pickups.removeElementAt(i);
         }
      }
   }
/**
 * For each actor not in state 11, it handles the first on-screen bullet that overlaps the actor
 * and then breaks, so an actor takes at most one bullet per call. A bullet counts as off-screen
 * when it lies outside the 208-pixel view from the camera.
 */
private void checkBulletHits() {
       if (actors != null)
       for (int actorIndex = actors.length - 1; actorIndex >= 0; actorIndex--) {
           if (actors[actorIndex].state != 11) {

               for (int projIndex = projectiles.size() - 1; projIndex >= 0; projIndex--) {
                   int[] bullet = (int[]) projectiles.elementAt(projIndex);

                   if (bullet[0] < TileMap.cameraX || bullet[0] > TileMap.cameraX + 208 || bullet[1] < TileMap.cameraY || bullet[1] > TileMap.cameraY + 208) {
                       continue;
                   }

                   if (!GameGraphics.rectsOverlap(actors[actorIndex].x, actors[actorIndex].y, actors[actorIndex].width, actors[actorIndex].height, bullet[0], bullet[1], bullet[6], bullet[7]) || actors[actorIndex].state == 11) {
                       continue;
                   }

                   switch (bullet[9]) {
                       case 0:
                           // Half of the hits, where nextInt modulo 100 is below 50, deal 10
                           // damage. That bullet is removed only if it lies within 10 px of the
                           // actor's centre and the actor's type is not 3. Example: an actor at x
                           // 100 with width 20 removes bullets from x 101 to 119.
                           if (Math.abs(random.nextInt()) % 100 < 50) {
                               actors[actorIndex].health -= 10;
                               actors[actorIndex].state = (byte)16;

                               if (Math.abs(bullet[0] - actors[actorIndex].x - actors[actorIndex].width / 2) < 10 && actors[actorIndex].type != 3) {
                                   projectiles.removeElementAt(projIndex);
                               }
                               break;
                           }

                           // On the other half, the bullet is still removed near one edge. It goes
                           // near the left edge when the actor is on the ground and the player is
                           // not. It goes within 10 px of the right edge plus 5 when the actor is
                           // airborne and the player is on the ground.
                           if (actors[actorIndex].onGround && !player.onGround && Math.abs(bullet[0] - actors[actorIndex].x + 5) < 10) {
                               projectiles.removeElementAt(projIndex);
                           }

                           if (!(actors[actorIndex].onGround || !player.onGround || Math.abs(bullet[0] - actors[actorIndex].x - actors[actorIndex].width - 5) >= 10)) {
                               projectiles.removeElementAt(projIndex);
                           }
                           break;
                       default:
                           break;
                   }

                   // Any overlapping bullet sets state 16, or state 6 once health is 0 or less,
                   // even when no damage was dealt.
                   if (actors[actorIndex].health > 0) {
                       actors[actorIndex].state = (byte)16;
                   } else {
                       actors[actorIndex].state = (byte)6;
                   }

                   break;
               }
           }
       }
   }
    /**
     * Runs the player's contact checks against each actor and the companion, then pickups, then
     * bullets.
     */
    private void updateActors() {
        if (actors != null)
        for (int i = 0; i < actors.length; i++) {
            player.checkHit(player, actors[i]);
        }

        player.checkHit(player, companion);

        updatePickups();
        checkBulletHits();
    }

    /**
     * Draws the HUD at (x, y). Each triple in hudItems is {sprite index, centre x, centre y}, and
     * each hudSprites row is {sheet x, sheet y, width, height}.
     */
    public static void drawHud(Graphics graphics, int x, int y) {
        final byte[][] hudSprites = {
            {0, 0, 34, 33},
            {33, 0, 17, 17},
            {41, 0, 9, 16},
            {41, 18, 14, 16},
            {55, 19, 9, 8},
            {50, 10, 8, 8},
            {58, 10, 4, 9},
            {58, 0, 7, 10},
            {50, 0, 7, 10}
        };
        
        int[] hudItems;
          int drawX;
          int drawY;
          int spriteIndex;
          int spriteCount;

          int[] ghud = hudItems = new int[] {0, 17, 16, 1, 42, 8, 2, 55, 8, 2, 64, 8, 2, 73, 8, 2, 82, 8, 2, 91, 8, 2, 100, 8, 2, 109, 8, 2, 117, 8, 3, 129, 9};
          spriteCount = hudItems.length / 3;

          for (spriteIndex = 0; spriteIndex < spriteCount; spriteIndex++) {
             drawX = ghud[spriteIndex * 3];
             // drawX holds the sprite index and drawY holds the left edge, which is the centre
             // minus half the width. Example: the triple {0, 17, 16} uses sprite 0, which is 34 by
             // 33, so its left is 17 - 17 = 0 and its top is 16 - 16 = 0.
             drawY = ghud[spriteIndex * 3 + 1] - (hudSprites[drawX][2] >> 1);
             int drawYPos = ghud[spriteIndex * 3 + 2] - (hudSprites[drawX][3] >> 1);
             // Clips to the sprite's size and draws the whole sheet shifted back by the sprite's
             // sheet origin, so only that sprite shows.
             graphics.setClip(x + drawY, y + drawYPos, hudSprites[drawX][2], hudSprites[drawX][3]);
             graphics.drawImage(GameGraphics.imageCache[5], x + drawY - hudSprites[drawX][0], y + drawYPos - hudSprites[drawX][1], 0);
          }

          // The bar area is 101 by 7 px. Image 6 is drawn at shieldLevel + 39, so 71 places it at
          // x + 110, and the clip hides anything past x + 135.
          graphics.setClip(x + 34, y + 16, 101, 7);
          graphics.drawImage(GameGraphics.imageCache[4], x + 34, y + 16, 0);
          graphics.drawImage(GameGraphics.imageCache[6], x + shieldLevel + 39, y + 16, 0);

          // Draws one 8-px icon per full 10 health, so 100 health draws ten icons covering x + 42
          // to x + 121.
          for (spriteIndex = 0; spriteIndex < player.health / 10; spriteIndex++) {
             graphics.setClip(x + 42 + spriteIndex * hudSprites[5][2], y + 4, hudSprites[5][2], hudSprites[5][3]);
             graphics.drawImage(GameGraphics.imageCache[5], x + 42 - hudSprites[5][0] + spriteIndex * hudSprites[5][2], y + 4 - hudSprites[5][1], 0);
          }

          // Restores the full-screen clip so later drawing is not cut to the HUD.
          graphics.setClip(0, 0, 208, 208);
       }

       /**
        * Clears every trigger's fired flag so story triggers can fire again. It then loads the
        * map, spawns the player, and builds actors and items for `stage`.
        */
       public final void loadStage() {
          for (int i = 0; i < triggers.length; i++) {
             triggers[i][5] = 0;
          }

          mapView.loadLevel(stage);
          player.spawn(stage);
          loadActors();
          loadItems();
       }

       /**
        * Empties the three shared lists and drops the actors; items, companion and helper are kept
        * until the next load.
        */
       public final void clearEntities() {
          pickups.removeAllElements();
          projectiles.removeAllElements();
          effects.removeAllElements();
          actors = null;
       }

       /**
        * Also clears companion, helper and their two flags, so each stage starts without them. It
        * creates one PlayerState per row of actorSpawns[stage], and a null entry leaves actors
        * null.
        */
       private void loadActors() {
          actors = null;
          companion = null;
          helper = null;
          PlayerState.lockedOn = false;
          PlayerState.skipInput = false;
          spawnData = null;
          spawnData = GameData.actorSpawns[stage];
           if (spawnData != null) {
               actors = new PlayerState[spawnData.length];

               for (int i = 0; i < spawnData.length; i++) {
                   actors[i] = new PlayerState(this);
                   actors[i].initState(spawnData[i]);
               }
           }

          spawnData = (short[][])null;
       }

       /**
        * Creates one Enemy per row of itemSpawns[stage] into the static items array, which stays
        * null when the stage has no entry.
        */
       private void loadItems() {
          items = null;
          pickupData = (short[][])null;
          pickupData = GameData.itemSpawns[stage];
           if (pickupData != null) {
               items = new Enemy[pickupData.length];

               for (int i = 0; i < pickupData.length; i++) {
                   items[i] = new Enemy();
                   items[i].loadAttributes(pickupData[i]);
               }
           }

          pickupData = (short[][])null;
       }

       /**
        * Draws only items within 24 px beyond the view edges.
        */
       private static void drawItems() {
          if (items != null) {
             for (int i = 0; i < items.length; i++) {
                 if (items[i].x > TileMap.cameraX - 24 && items[i].x < TileMap.cameraX + TileMap.viewWidth + 24 && items[i].y < TileMap.cameraY + TileMap.viewHeight + 24 && items[i].y > TileMap.cameraY - 24) {
                     items[i].render();
                 }
             }
          }

       }

       /**
        * Actors are culled with the same 24-px margin, but the companion and helper are drawn
        * without it.
        */
       private void drawActors() {
          if (actors != null) {
             for (int i = 0; i < actors.length; i++) {
                 if (actors[i].x > TileMap.cameraX - 24 && actors[i].x < TileMap.cameraX + TileMap.viewWidth + 24 && actors[i].y < TileMap.cameraY + TileMap.viewHeight + 24 && actors[i].y > TileMap.cameraY - 24) {
                     actors[i].render();
                 }
             }
          }

           if (companion != null) {
               companion.render();
           }

           if (helper != null) {
               helper.render();
           }

       }

       private void tickActors() {
           if (actors != null) {
               for (int i = 0; i < actors.length; i++) {
                   actors[i].update();
               }
           }

           if (companion != null) {
               companion.update();
           }

       }

       /**
        * Only the item array is updated here; pickups are handled inside updateActors.
        */
       private static void updateEnemies() {
           if (items != null) {
               for (int i = 0; i < items.length; i++) {
                   items[i].update();
               }
           }

       }

       /**
        * Walks backwards, moving each entry and then dropping any that is more than 10 px outside
        * the 208-pixel view.
        */
       private static void moveProjectiles(Vector projectiles) {
          for (int i = projectiles.size() - 1; i >= 0; i--) {
             int[] projectile = (int[])projectiles.elementAt(i);

             // bullets only move horizontally; other entries also move vertically
             if (projectiles.equals(Game.projectiles)) {
                 if (projectile[9] == 0) {
                     // x changes by speed times the sign in element 3, so speed 4 facing left
                     // moves -4 per frame.
                     projectile[0] += projectile[4] * projectile[3];
                 }
             } else {
                 if (projectile[9] != 1) {
                     projectile[0] += projectile[4] * projectile[3];
                 }

                projectile[1] += projectile[5];
             }

             if (projectile[0] > TileMap.cameraX + 208 + 10 || projectile[0] < TileMap.cameraX - 10 || projectile[1] > TileMap.cameraY + 208 + 10 || projectile[1] < TileMap.cameraY - 10) {
                projectiles.removeElementAt(i);
             }
          }
       }

       private static void drawProjectiles() {
          // Draws only entries whose element 9 is 0, mirrored when element 3 is not 1, which means
          // facing left.
          for (int i = (byte)projectiles.size() - 1; i >= 0; i--) {
             int[] projectile = (int[])projectiles.elementAt(i);
              switch (projectile[9]) {
                  case 0:
                      GameGraphics.drawFrames(projectile[2], projectile[8], projectile[0], projectile[1], (byte)0, projectile[3] != 1, GameData.animations[4]);
                      break;
              }
          }
       }

       /**
        * Packs the arguments in order into an int[11]. Element 3 becomes -1 when facing left and 1
        * otherwise, so the movement code multiplies by it.
        */
       public static void addProjectile(int x, int y, int id, boolean facingLeft, int velocityX, int velocityY, int width, int height, int wait, int lifetime, int variant, Vector projectiles) {
           System.out.println("222222222222222");
           int[] projectile;
           (projectile = new int[11])[0] = x;
           projectile[1] = y;
           projectile[2] = id;
           projectile[3] = facingLeft ? -1 : 1;
           projectile[4] = velocityX;
           projectile[5] = velocityY;
           projectile[6] = width;
           projectile[7] = height;
           projectile[8] = wait;
           projectile[9] = lifetime;
           projectile[10] = variant;
           projectiles.addElement(projectile);
       }

       /**
        * Draws only pickups whose element 2 is 0, at the position held in elements 3 and 4.
        */
       private static void drawPickups() {
          for (int i = pickups.size() - 1; i >= 0; i--) {
             short[] pickup = (short[])pickups.elementAt(i);
              switch (pickup[2]) {
                  case 0:
                      GameGraphics.drawFrames(pickup[0], pickup[1], pickup[3], pickup[4], (byte)0, false, GameData.animations[2]);
              }
          }
       }

       /**
        * Layout is [type, sprite, frame, x, y, width, height], and updatePickups tests the bounds
        * in elements 3 to 6.
        */
       public static void addPickup(short type, short sprite, short frame, short x, short y, short width, short height, Vector pickups) {
          short[] pickup;
          (pickup = new short[7])[0] = type;
          pickup[1] = sprite;
          pickup[2] = frame;
          pickup[3] = x;
          pickup[4] = y;
          pickup[5] = width;
          pickup[6] = height;
          pickups.addElement(pickup);
       }

       /**
        * Returns true for the first item of kind 8 to 14 that overlaps the rectangle, and sets
        * knockback and knockX for the caller. Example: an item at y 200 with direction -1 and
        * velocityX 3 gives a knockback of 190 and a knockX of -3.
        */
       public final boolean collidesWithItem(int x, int y, int width, int height) {
           if (items != null) {
               for (int i = 0; i < items.length; i++) {
                   if ((items[i].kind == 8
                           || items[i].kind == 9
                           || items[i].kind == 13
                           || items[i].kind == 14
                           || items[i].kind == 10
                           || items[i].kind == 12
                           || items[i].kind == 11
                   ) && GameGraphics.rectsOverlap(x, y, width, height, items[i].x, items[i].y, items[i].width, items[i].height)) {
                       knockback = (short)(items[i].direction < 0 ? items[i].y - 10 : items[i].y - 5);
                       knockX = (byte)(items[i].velocityX * items[i].direction);

                       return true;
                   }
               }
           }

           return false;
       }

       /**
        * Fires at most one trigger per call: the first unfired row for this stage whose box
        * strictly contains the player while its state is 0. Rows with column 6 equal to 1 also
        * need bonusEnabled to be false. A match sets MainCanvas.storyIndex and marks the row fired
        * until the next loadStage.
        */
       public static boolean checkTriggers() {
          int triggerCount = triggers.length;

          for (int i = 0; i < triggerCount; i++) {
              if (triggers[i][0] == stage && triggers[i][5] != 1) {
                  if (player.state == 0 && player.x > triggers[i][1] && player.x < triggers[i][1] + triggers[i][3] && player.y > triggers[i][2] && player.y < triggers[i][2] + triggers[i][4] && (triggers[i][6] != 1 || !bonusEnabled)) {
                      MainCanvas.storyIndex = (byte)triggers[i][7];
                      triggers[i][5] = 1;

                      return true;
                  }
              }
          }

          return false;
       }

       /**
        * The first call creates the companion from the data; later calls while one exists ignore
        * the data and set PlayerState.lockedOn.
        */
       public final void setCompanion(short[] data) {
          if (companion != null) {
             PlayerState.lockedOn = true;
          } else {
             companion = new PlayerState(this);
             companion.initState(data);
          }
       }

       /**
        * Works like setCompanion: the first call builds the helper, and later calls only set
        * PlayerState.skipInput.
        */
       public final void setHelper(short[] data) {
          if (helper != null) {
             PlayerState.skipInput = true;
          } else {
             helper = new PlayerState(this);
             helper.initState(data);
          }
       }
    }
