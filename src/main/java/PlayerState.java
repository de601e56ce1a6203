/*
 * Moves one map object through a state machine picked by the type code in its spawn record: it
 * walks, animates, checks its distance to the player and can damage the player. initState must run
 * first: readState copies the spawn record, applyConfig fills facing, health and step size from
 * GameData.configs, and the type picks the first state. On each tick, update recomputes bounds
 * from the current frame, runs the type's resolve method to choose transitions from the distance
 * to Game.player, then plays the state's animation row through advanceFrame. At the end of a row,
 * advanceFrame can switch state via setAction. Several static flags are shared by every instance
 * and read or written alongside Game and GameCanvas.
 */
import java.util.Random;

public final class PlayerState extends GameObject
{
	
	/**
	 * Set by resolveContactC in state 13 when the player's y minus this object's y is at most 12;
	 * while it is true, state 13 also moves by -5 on y.
	 */
	private boolean hitWall = false;
	/**
	 * Shared by all instances; types 18 and 20 reset it to 0 on every tick of their state 6.
	 */
	public static int bonusCounter = 0;
	/**
	 * Counts the ticks type 7 spends on the passed path of state 25; once it is above 1 when state
	 * 18 runs outside stage 3, it is cleared and passed gives way to guarded.
	 */
	private int hitCount = 0;
	
	/**
	 * Set only by the first constructor call, so later instances keep that first Game;
	 * resolveAttack uses it for setHelper and setCompanion.
	 */
	public static Game game = null;
	/**
	 * Set by types 18 and 20 during state 6; this class never clears it.
	 */
	public static boolean bonusActive = false;
	/**
	 * waiting, passed and guarded are checked in that priority order by resolveAttack's state 25
	 * to pick type 7's next action; states 26, 27 and 28 and the patrol ends of state 1 set or
	 * clear them.
	 */
	private boolean waiting = false;
	private boolean passed = false;
	private boolean guarded = false;

	/**
	 * Cleared by every initState and set when a type-7 death sequence finishes; this class only
	 * writes it.
	 */
	public static boolean skipUpdate = false;
	
	/**
	 * While true, type 7 sets passed instead of waiting at a patrol end and spawns no companion in
	 * state 27; a finished type-1 death clears it along with Game.lockedTarget.
	 */
	public static boolean lockedOn = false;
	public static boolean skipInput = false;
	/**
	 * Wall-clock time of the latest update on any instance; compared with Game.powerupStart to end
	 * magnetActive.
	 */
	public static long lastTick = 0L;

	public PlayerState( Game newgame )
	{
		if( game == null )
			game = newgame;
	}

	/**
	 * Index 0 is the type; indexes 2 and 3 are tile coordinates scaled by 24 to pixels; index 4
	 * becomes targetZ, which is the patrol half-width in the patrol branches and the trigger
	 * distance in resolveStomp. targetX and targetY keep the spawn point for the snap-back
	 * branches, and startX, the first index into GameData.frameSequences, is the type itself.
	 * Example: {6, 0, 10, 4, 48} spawns at (240, 96) and turns at x 192 and 288.
	 */
	private final void readState( short[] partdata )
	{
		type = (byte) partdata[0];
		x = (short) (24 * partdata[2]);
		y = (short) (24 * partdata[3]);
		targetZ = partdata[4];
		targetX = (short) x;
		targetY = (short) y;
		startX = (byte) partdata[0];
	}
	
	/**
	 * Scans every row without stopping, so if several rows share a type the last one wins. A
	 * column 1 of 0 makes onGround true, which in this class means moving toward smaller x; column
	 * 3 becomes direction, the step passed to move while chasing.
	 */
	private final void applyConfig( short[][] fd )
	{
		for( int i = 0; i < fd.length; i++ )
		{
			if( type == fd[i][0] )
			{
				onGround = fd[i][1] == 0;
				health = (short) fd[i][2];
				direction = (byte) fd[i][3];
			}
		}
	}

	/**
	 * applyConfig has to follow readState because it matches rows on the type that readState sets.
	 * Types not listed keep their current state. Type 1 starts on frame 6, the frame its state 22
	 * holds.
	 */
	public final void initState( short[] partdata )
	{
		skipUpdate = false;
		readState( partdata );
		applyConfig(GameData.configs);
		switch( type )
		{
			case 1:
				state = 22;
				frameTimer = 6;
				break;
			case 2:
				state = 22;
				break;
			case 5:
				state = 21;
				break;
			case 18:
			case 19:
			case 20:
			case 15:
			case 4:
			case 7:
			case 3:
			case 6:
				state = 0;
				break;

			default:
				break;
		}
	}

	/**
	 * Draws rnd in 0..79; taking the absolute value keeps negative remainders in range. Buckets:
	 * 0..5 gives 0, 6..8 gives 1, 9 gives 2, 10..13 gives 3, 14..16 gives 4, 17 gives 5, 18..21
	 * gives 6, and 22..79 gives 7. Bucket 7 adds nothing, so a pickup appears in 22 of 80 draws,
	 * at this object's position and size. The local type shadows the field, so the object's own
	 * type is unchanged.
	 */
	private void showResult()
	{
		Random _rnd = new Random();
		int rnd = Math.abs( _rnd.nextInt() % 80 );
		int type = 0;
		System.out.println( "type1======" + rnd );
		if( rnd <= 5 )
			type = 0;
		else if( rnd <= 8 )
			type = 1;
		else if( rnd <= 9 )
			type = 2;
		else if( rnd <= 13 )
			type = 3;
		else if( rnd <= 16 )
			type = 4;
		else if( rnd <= 17 )
			type = 5;
		else if( rnd <= 21 )
			type = 6;
		else
			type = 7;
		switch( type )
		{
			case 7:
				break;
			default:
				Game.addPickup( (short) 21, (short) type, (short) 0, x, y, width,
						height, Game.pickups );
				break;
		}
	}

	/**
	 * Resets animIndex, the sequence index hitCooldown and frameTimer so the new state starts its
	 * row from the beginning; a negative intState keeps the current row startY.
	 */
	private void setAction( int newstate, int intState )
	{
		animIndex = 0;
		hitCooldown = 0;
		frameTimer = 0;
		if( intState >= 0 )
			startY = intState;
		state = (byte) newstate;
	}

	/**
	 * Reads the current frame: s[0] into speedX, s[2] and s[3] into width and height, and the
	 * negated s[4] into speedY. The overlap tests add timers[2] to x. When onGround is true all
	 * three timers equal speedX. Otherwise they are speedY plus half the width, speedY plus the
	 * width, and speedY; for example, speedY -10 and width 20 give 0, 10 and -10.
	 */
	private void updateBounds()
	{
		short[] s = GameGraphics.getFrameData( startX, startY, frameTimer );
		
		
		speedX = s[0];
		width = s[2];
		height = s[3];
		speedY = (short) ( -s[4] );
		timers[0] = (short) ( onGround ? speedX : speedY + width / 2 );
		timers[1] = (short) ( onGround ? speedX : speedY + width );
		timers[2] = (short) ( onGround ? speedX : speedY );
	}
	
	private void refreshFrame()
	{
		GameGraphics.getFrameData( startX, startY, frameTimer );		
	}

	public final void update()
	{
		// In state 11 an object neither updates nor draws, which is how every death and removal
		// branch below ends it.
		if( state == 11 )
			return;
		lastTick = System.currentTimeMillis();
		// Bounds are refreshed before any resolve call because the overlap tests read width,
		// height and timers.
		updateBounds();
		refreshFrame();
		// Clears magnetActive for every object once more than 10 000 ms have passed since
		// Game.powerupStart; while it is set, every damage branch skips hurting the player.
		if( lastTick - Game.powerupStart  > 10 * 1000 )
			Game.magnetActive = false;
		
		switch( type )
		{
			case 19:
				switch( state )
				{
					case 0:
						startY = 0;
						onGround = true;
						advanceFrame( -1, 0 );
						break;
				}
				break;
			case 6:
				// For each type the resolve call runs before the state switch, so a transition it
				// makes is animated in the same tick.
				resolvePatrol(this, Game.player);
				switch( state )
				{
					case 0:
						startY = 0;
						advanceFrame( -1, 0 );
						break;

					case 1:
						startY = 1;
						move( onGround ? -5 : 5, 0 );
						advanceFrame( -1, -1 );
						break;

					// Death plays the row until frame 4, then holds frame 4 while kind counts
					// ticks; on the ninth held tick showResult may drop a pickup and the object
					// enters state 11.
					case 6:
						startY = 5;
						if( frameTimer < 4 )
						{
							advanceFrame( -1, -1 );
							break;
						}
						frameTimer = 4;
						kind++;
						if( kind > 8 )
						{
							if( kind == 9 )
								showResult();
							kind = 0;
							state = 11;
						}
						break;

					// Hit reaction: frames up to 2 step one way and frames 3 to 5 step back. The
					// health check follows advanceFrame, so a killing hit replaces the row-end
					// switch to 17 with death (state 6, row 5).
					case 16:
						startY = 4;
						if( frameTimer <= 2 )
							move( onGround ? 5 : -5, 0 );
						else if( frameTimer > 2 && frameTimer <= 5 )
							move( onGround ? -5 : 5, 0 );
						advanceFrame( 17, 1 );
						if( health <= 0 )
							setAction( 6, 5 );
						break;

					case 17:
						startY = 1;
						advanceFrame( 0, 0 );
						break;

					case 18:
						startY = 2;
						advanceFrame( 17, 1 );
						break;

					case 20:
						startY = 3;
						if( frameTimer <= 2 )
							move( onGround ? 5 : -5, 0 );
						else if( frameTimer > 2 && frameTimer <= 5 )
							move( onGround ? -5 : 5, 0 );
						advanceFrame( 1, 1 );
						if( health <= 0 )
							setAction( 6, 5 );
						break;
				}
				break;

			case 5:
				// resolveJump can set state 2 or 18 or remove the object before this switch
				// animates it.
				resolveJump(this, Game.player);
				switch( state )
				{
					case 0:
						startY = 0;
						advanceFrame( 1, 3 );
						break;

					case 1:
						startY = 3;
						move( onGround ? -5 : 5, 0 );
						advanceFrame( -1, 3 );
						break;

					// Each tick moves 5 toward the facing side and -10 on y; resolveJump resets y
					// to the player's y whenever the player's y is not smaller.
					case 2:
						startY = 2;
						move( onGround ? -5 : 5, -10 );
						advanceFrame( 0, 0 );
						break;

					// The death row loops (nextState -1) while the object drifts 2 sideways and 10
					// on y per tick.
					case 6:
						startY = 5;
						move( onGround ? 2 : -2, 10 );
						advanceFrame( -1, -1 );
						break;

					case 16:
						startY = 4;
						advanceFrame( 6, 5 );
						break;

					case 18:
						startY = 6;
						move( onGround ? -1 : 1, 0 );
						advanceFrame( 0, 0 );
						break;

					case 21:
						startY = 1;
						advanceFrame( -1, 1 );
						break;
				}
				break;

			case 20:
				switch( state )
				{
					case 0:
						startY = 0;
						onGround = true;
						advanceFrame( -1, 0 );
						break;

					// Nine ticks with bonusActive forced on, then Game.shieldLevel drops by 2 and
					// the object enters state 11; this type rolls no pickup.
					case 6:
						startY = 0;
						bonusActive = true;
						bonusCounter = 0;
						kind++;
						if( kind > 8 )
						{
							kind = 0;
							Game.shieldLevel -= 2;
							state = 11;
						}
						break;

					case 16:
						startY = 0;
						advanceFrame( 6, 0 );
						break;
				}
				break;

			case 3:
				// resolveContactC receives this object as its first argument, so inside it the
				// parameter named player is this object and pd is Game.player.
				resolveContactC(this, Game.player);
				switch( state )
				{
					case 0:
						startY = 0;
						advanceFrame( -1, -1 );
						break;

					case 6:
						startY = 2;
						move( onGround ? 5 : -5, 10 );
						advanceFrame( -1, -1 );
						break;

					// Advances toward the player; a hitWall set by resolveContactC adds -5 on y to
					// each step.
					case 13:
						startY = 3;
						if( hitWall )
							move( onGround ? -5 : 5, -5 );
						else
							move( onGround ? -5 : 5, 0 );
						advanceFrame( -1, 3 );
						break;

					// States 15 and 18 move 8 per tick; 15 runs its row into 18, and 18 runs back
					// into 13.
					case 15:
						startY = 4;
						move( onGround ? -8 : 8, 0 );
						advanceFrame( 18, 5 );
						break;

					case 16:
						startY = 2;
						advanceFrame( 6, 2 );
						break;

					case 18:
						startY = 5;
						move( onGround ? -8 : 8, 0 );
						advanceFrame( 13, 3 );
						break;

					case 19:
						startY = 1;
						advanceFrame( -1, -1 );
						break;
				}
				break;

			case 2:
				resolveContactB(this, Game.player);
				switch( state )
				{
					case 1:
						startY = 4;
						move( onGround ? -5 : 5, 0 );
						advanceFrame( -1, -1 );
						break;

					// Same death sequence as type 6 on row 6, holding frame 4 for nine ticks
					// before the pickup roll.
					case 6:
						startY = 6;
						if( frameTimer < 4 )
						{
							advanceFrame( -1, -1 );
							break;
						}
						frameTimer = 4;
						kind++;
						if( kind > 8 )
						{
							if( kind == 9 )
								showResult();
							kind = 0;
							state = 11;
						}
						break;

					case 16:
						startY = 5;
						if( frameTimer <= 2 )
							move( onGround ? 5 : -5, 0 );
						else
							move( onGround ? -5 : 5, 0 );
						advanceFrame( 1, 4 );
						if( health <= 0 )
							setAction( 6, 6 );
						break;

					case 17:
						startY = 4;
						advanceFrame( 1, 4 );
						break;

					case 18:
						startY = 3;
						advanceFrame( 17, 4 );
						break;

					case 19:
						startY = 1;
						advanceFrame( 1, 4 );
						break;

					case 22:
						startY = 2;
						advanceFrame( -1, -1 );
						break;
				}
				break;

			case 1:
				resolveContactA(this, Game.player);
				switch( state )
				{
					// animIndex throttles the idle row: the frame advances only on every fifth
					// tick, and a row end switches to state 1.
					case 0:
						startY = 0;
						animIndex++;
						if( animIndex > 4 )
						{
							animIndex = 0;
							advanceFrame( 1, 4 );
						}
						break;

					case 1:
						startY = 4;
						move( onGround ? -6 : 6, 0 );
						advanceFrame( -1, -1 );
						break;

					// Holds frame 6 for nine ticks; the finish also clears lockedOn and
					// Game.lockedTarget before the object enters state 11.
					case 6:
						startY = 3;
						if( frameTimer < 6 )
						{
							advanceFrame( -1, 3 );
							break;
						}
						frameTimer = 6;
						kind++;
						if( kind > 8 )
						{
							if( kind == 9 )
								showResult();
							lockedOn = false;
							Game.lockedTarget = null;
							kind = 0;
							state = 11;
						}
						break;

					case 16:
						startY = 1;
						if( frameTimer <= 1 )
							move( onGround ? 5 : -5, 0 );
						else if( frameTimer > 1 && frameTimer <= 3 )
							move( onGround ? -5 : 5, 0 );
						advanceFrame( 1, 4 );
						if( health <= 0 )
							setAction( 6, 3 );
						break;

					case 17:
						startY = 4;
						advanceFrame( 1, 4 );
						// falls through to state 18
					case 18:
						startY = 5;
						advanceFrame( 0, 0 );
						break;

					case 19:
						startY = 6;
						advanceFrame( 0, 0 );
						break;

					case 20:
						startY = 2;
						if( frameTimer <= 1 )
							move( onGround ? 5 : -5, 0 );
						else
							move( onGround ? -5 : 5, 0 );
						advanceFrame( 1, 4 );
						if( health <= 0 )
							setAction( 6, 3 );
						break;

					// Forces frame 6 after each advance, keeping the frame initState set.
					case 22:
						startY = 3;
						advanceFrame( -1, -1 );
						frameTimer = 6;
						break;
				}
				break;

			case 18:
				switch( state )
				{
					case 0:
						startY = 0;
						onGround = true;
						advanceFrame( -1, 0 );
						break;

					case 6:
						startY = 0;
						bonusActive = true;
						bonusCounter = 0;
						kind++;
						if( kind > 8 )
						{
							Game.shieldLevel -= 2;
							kind = 0;
							state = 11;
						}
						break;

					case 16:
						startY = 0;
						advanceFrame( 6, 0 );
						break;
				}
				break;
			case 4:
				resolveWait(this, Game.player);
				switch( state )
				{
					case 0:
						startY = 0;
						advanceFrame( -1, -1 );
						break;

					case 1:
						startY = 1;
						advanceFrame( 0, 0 );
						break;

					case 6:
						startY = 3;
						if( frameTimer < 5 )
						{
							advanceFrame( -1, -1 );
							break;
						}
						frameTimer = 5;
						kind++;
						if( kind > 8 )
						{
							if( kind == 9 )
								showResult();
							kind = 0;
							state = 11;
						}
						break;

					// Only frame 0 steps forward by 3; every later frame steps back by 3.
					case 16:
						startY = 2;
						if( frameTimer == 0 )
							move( onGround ? 3 : -3, 0 );
						else
							move( onGround ? -3 : 3, 0 );
						advanceFrame( 0, 0 );
						if( health <= 0 )
							setAction( 6, 3 );
						break;

					case 18:
						startY = 4;
						advanceFrame( 1, 0 );
						break;

					case 19:
						startY = 1;
						advanceFrame( 0, 0 );
						break;
				}
				break;

			case 7:
				resolveAttack(this, Game.player);
				switch( state )
				{
					case 0:
						startY = 0;
						advanceFrame( -1, 0 );
						break;

					case 1:
						startY = 3;
						move( onGround ? -5 : 5, 0 );
						advanceFrame( -1, -1 );
						break;

					// Holds frame 6 and counts past 10 instead of 8, and rolls no pickup. The
					// finish clears Game.bonusEnabled and GameCanvas.bossActive and sets
					// skipUpdate.
					case 6:
						startY = 4;
						if( frameTimer < 6 )
						{
							advanceFrame( -1, 4 );
							break;
						}
						frameTimer = 6;
						kind++;
						if( kind > 10 )
						{
							kind = 0;
							Game.bonusEnabled = false;
							skipUpdate = true;
							GameCanvas.bossActive = false;
							state = 11;
						}
						break;

					case 16:
						startY = 5;
						if( frameTimer <= 2 )
							move( onGround ? 5 : -5, 0 );
						else if( frameTimer > 2 && frameTimer <= 5 )
							move( onGround ? -5 : 5, 0 );
						advanceFrame( 1, 3 );
						if( health <= 0 )
							setAction( 6, 4 );
						break;

					case 18:
						// After more than one passed tick outside stage 3, the next decision in
						// state 25 takes the guarded branch instead of attacking again.
						if( Game.stage != 3 && hitCount > 1 )
						{
							hitCount = 0;
							passed = false;
							guarded = true;
						}
						startY = 8;
						advanceFrame( 25, 2 );
						break;

					case 20:
						startY = 6;
						if( frameTimer <= 2 )
							move( onGround ? 5 : -5, 0 );
						else if( frameTimer > 2 && frameTimer <= 5 )
							move( onGround ? -5 : 5, 0 );
						advanceFrame( 1, 3 );
						if( health <= 0 )
							setAction( 6, 4 );
						break;

					case 25:
						startY = 2;
						if( animIndex > 10 )
						{
							animIndex = 0;
							advanceFrame( -1, 2 );
						}
						break;

					// waiting is set only outside stage 3, so stage 3 goes from 25 straight to
					// chasing.
					case 26:
						startY = 1;
						if( Game.stage != 3 )
							waiting = true;
						advanceFrame( 25, 2 );
						break;

					case 27:
						waiting = false;
						passed = true;
						startY = 7;
						advanceFrame( 25, 2 );
						break;

					case 28:
						startY = 9;
						guarded = false;
						advanceFrame( 25, 2 );
						break;
				}
				break;

			case 15:
				resolveStomp(this, Game.player);
				switch( state )
				{
					case 0:
						startY = 0;
						advanceFrame( -1, 0 );
						break;

					case 18:
						startY = 2;
						advanceFrame( 0, 0 );
						break;

					case 19:
						startY = 1;
						advanceFrame( -1, 1 );
						break;
				}
				break;
		}
	}
	
	private void resolveContactA(GameObject pd, GameObject player)
	{
		switch( pd.state )
		{
			// The chase window is 100 horizontally and 5 vertically. Inside it the object faces
			// the player and steps by direction while more than 33 away, and attacks (state 18) at
			// 33 or closer. Outside it, it patrols, turning at targetX - targetZ while facing
			// smaller x and at targetX + targetZ otherwise. Example: 50 away steps; 20 away
			// attacks.
			case 1:
				{
					if( Math.abs( pd.x - player.x ) <= 100 
							&& Math.abs( pd.y - player.y ) <= 5 )
					{
						pd.onGround = ( pd.x >= player.x );
						if( Math.abs( pd.x - player.x ) < 100
								&& Math.abs( pd.x - player.x ) > 33 )
						{	
							move(onGround ? -direction : direction, 0);
						}
						else
						{
							onGround = ( pd.x > player.x );
							pd.state = 18;
						}
					}
					else
					{
						if( pd.onGround )
						{
							if( pd.x <= targetX - targetZ )
							{
								pd.onGround = !pd.onGround;								
							}
						}
						else
						{
							if( pd.x >= targetX + targetZ )
							{
								pd.onGround = !pd.onGround;								
							}
						}
					}
				}
				break;
			case 19:
				break;
			// A hit costs the player 2 and puts it in state 16; this object then moves to state
			// 17, row 4, so one attack lands once.
			case 18:
				if( GameGraphics.rectsOverlap( player.x
						+ player.timers[2], player.y, player.width,
						player.height, pd.x + pd.timers[2], pd.y,
						pd.width, pd.height ) )
				{
					// Returning here keeps this object in state 18 while the magnet lasts.
					if( Game.magnetActive )
					{
						player.state = player.state;
						return;
					}
					player.state = 16;
					player.health -= 2;
					setAction( 17, 4 );
				}
				break;
			// More than 100 away, the object is put back at its spawn point every tick; within 100
			// horizontally and 60 vertically it wakes into state 19, row 6.
			case 22:
				pd.onGround = pd.x >= player.x;
				if( Math.abs( pd.x - player.x ) > 100 )
				{
					pd.x = targetX;
					pd.y = targetY;
				}
				else if( Math.abs( pd.y - player.y ) <= 60 )
				{
					setAction( 19, 6 );
				}
				break;
		}			
	}
	
	/**
	 * Same chase and attack pattern as resolveContactA, with a 4-pixel vertical window and a
	 * 25-pixel attack distance; in state 22 only horizontal range is needed to wake.
	 */
	private void resolveContactB( GameObject pd, GameObject player )
	{
		switch( pd.state )
		{
		case 18:
		if( GameGraphics.rectsOverlap( player.x
			+ player.timers[2], player.y, player.width,
			player.height, pd.x + pd.timers[2], pd.y,
			pd.width, pd.height ) )
		{
			if( Game.magnetActive )
			{
				player.state = player.state;
				return;
			}
			player.state = 16;
			player.health -= 2;
			setAction( 17, 4 );
		}
		break;
	case 19:
		break;
	case 1:
		if( Math.abs( pd.x - player.x ) <= 100
				&& Math.abs( pd.y - player.y ) <= 4 )
		{
			pd.onGround = ( pd.x >= player.x );
			if( Math.abs( pd.x - player.x ) < 100
					&& Math.abs( pd.x - player.x ) > 25 )
			{					
				move(onGround ? -direction : direction, 0);
			}
			else
			{
				onGround = ( pd.x > player.x );
				pd.state = 18;
			}
		}
		else
		{
			if( pd.onGround )
			{
				if( pd.x <= targetX - targetZ )
				{
					pd.onGround = !pd.onGround;
					
				}
			}
			else
			{
				if( pd.x >= targetX + targetZ )
				{
					pd.onGround = !pd.onGround;
					
				}
			}
		}
		break;
	case 22:
		pd.onGround = pd.x >= player.x;
		if( Math.abs( pd.x - player.x ) > 100 )
		{
			pd.x = targetX;
			pd.y = targetY;
		}
		else
			setAction( 19, 2 );
		break;
	
	}
		
	}
	
	private void resolveContactC( GameObject player, GameObject pd )
	{
		switch( player.state )
		{
			// State flow for type 3: 0 wakes into 19, 19 starts the approach (13) between 26 and
			// 100 away, 13 charges (15) within 15, and 15 and 18 return to 13 through update.
			case 0:
				onGround = player.x > pd.x;
				if( Math.abs( player.x - pd.x ) > 100 )
				{
					player.x = targetX;
					player.y = targetY;
				}
				else
					setAction( 19, 1 );
				break;
	
			case 19:
				if( Math.abs( player.x - pd.x ) <= 100
				&& Math.abs( player.x - pd.x ) > 25  ){
				
					player.state = 13;}
				break;
	
			// The overlap boxes are the same as in the other resolvers once the swapped parameter
			// names are read correctly; a hit costs the player 2 and sends this object back to 13.
			case 18:
				if( GameGraphics.rectsOverlap( pd.x
				+ pd.timers[2], pd.y, pd.width, pd.height,
				player.x + player.timers[2], player.y,
				player.width, player.height ) )
				{
				if( Game.magnetActive )
					pd.state = pd.state;
				else
				{
					pd.state = 16;
					pd.health -= 2;
					player.state = 13;
				}
			}
			break;
	
			case 13:
				if( Math.abs( player.x - pd.x ) <= 100 )
				{
					hitWall = ( pd.y - player.y <= 12 );
					if( Math.abs( player.x - pd.x ) <= 15  ){
					player.state = 15;}
				}
				// Falling more than 150 behind or ahead of the player removes the object by
				// setting state 11.
				if( Math.abs( player.x - pd.x ) > 150  ){
				
					state = 11;}
				break;
		}
	
	}

	private void resolveWait(GameObject pd, GameObject player)
	{
		// Type 4 never walks here: beyond 100 it snaps home, between 61 and 100 it wakes into 19,
		// and at 60 or closer it attacks (18, row 4). The attack damages on every overlapping tick
		// without changing this object's state.
		switch( pd.state )
		{
		case 0:
			if( Math.abs( pd.x - player.x ) > 100 )
			{
				pd.x = targetX;
				pd.y = targetY;
			}
			else if( Math.abs( pd.x - player.x ) <= 100
					&& Math.abs( pd.x - player.x ) > 60 )
			{
				pd.onGround = ( pd.x >= player.x );
				setAction( 19, 1 );
			}
			else
			{
				onGround = ( pd.x > player.x );
				setAction( 18, 4 );
			}
			break;
		case 19:
			break;
		case 18:
			if( GameGraphics.rectsOverlap( player.x
					+ player.timers[2], player.y, player.width,
					player.height, pd.x + pd.timers[2], pd.y,
					pd.width, pd.height ) )
			{
				if( Game.magnetActive )
				{
					player.state = player.state;
					return;
				}
				player.state = 16;
				player.health -= 2;
			}
			break;
		}
		
	}
	
	private void resolveJump(GameObject pd, GameObject player)
	{
		switch( pd.state )
		{
		// While the player's y is at or beyond this object's y, this object's y is set to the
		// player's.
		case 2:
			if( player.y - pd.y >=  0 )
			{	
				pd.x = (short) (  pd.x );
				pd.y = (short) ( + player.y );			
			}			
			break;
		case 21:
			pd.onGround = pd.x >= player.x;
			if( Math.abs( pd.x - player.x ) > 100 )
			{
				pd.x = targetX;
				pd.y = targetY;
			}
			else
			{
				pd.state = 2;
			}
			break;
		case 18:
			if( GameGraphics.rectsOverlap( player.x
					+ player.timers[2], player.y, player.width,
					player.height, pd.x + pd.timers[2], pd.y,
					pd.width, pd.height ) )
			{
				if( Game.magnetActive )
				{
					player.state = player.state;
					return;
				}
				player.state = 16;
				player.health -= 2;
			}
			break;
		// With d = pd.x - player.x: d of -150 or less removes the object; d in (-150, 20] or [30,
		// 100) steps; d in (20, 30) attacks. Examples: d = 25 gives state 18, d = 50 gives a step,
		// d = 120 does nothing.
		case 1:
			if( pd.x - player.x <= -150 )
				pd.state = 11;
			if( ( pd.x - player.x > -150 && pd.x - player.x <= 20 ) 
				|| ( pd.x - player.x >= 30 && pd.x - player.x < 100 ) )
			{
				move(onGround ? -direction : direction, 0);
			}
			if( pd.x - player.x > 20 && pd.x - player.x < 30 )
				pd.state = 18;
			break;
		}
	}

	private void resolvePatrol(GameObject pd, GameObject player)
	{
		switch( pd.state )
		{
		case 0:
			pd.onGround = ( pd.x >= player.x );
			if( Math.abs( pd.x - player.x ) > 100 )
			{
				pd.x = targetX;
				pd.y = targetY;
			}
			else
				pd.state = 1;
			break;	
	
		case 1:
			if( Math.abs( pd.x - player.x ) <= 100
					&& Math.abs( pd.y - player.y ) <= 5 )
			{
				pd.onGround = ( pd.x >= player.x );
				if( Math.abs( pd.x - player.x ) <= 30 )
				{
					pd.state = 18;
				}
				else
				{
					move(onGround ? -direction : direction, 0);
				}
			}
			else
			{
				if( pd.onGround )
				{
					if( pd.x <= targetX - targetZ )
					{
						pd.onGround = !pd.onGround;
						
					}
				}
				else
				{
					if( pd.x >= targetX + targetZ )
					{
						pd.onGround = !pd.onGround;
						
					}
				}
			}
			break;
		// Damage of 5 lands only on frames 8 to 10 of the attack row, so an overlap on other
		// frames does nothing.
		case 18:
			if( GameGraphics.rectsOverlap( player.x
					+ player.timers[2], player.y, player.width,
					player.height, pd.x + pd.timers[2], pd.y,
					pd.width, pd.height ) )
			{
				if( Game.magnetActive )
				{
					player.state = player.state;
					return;
				}
				if( ( frameTimer == 8 ) || ( frameTimer == 9 )
						|| ( frameTimer == 10 ) )
				{
					player.state = 16;
					player.health -= 5;
				}
			}
			break;
		}
	}
	
	private void resolveAttack( GameObject pd, GameObject player )
	{
		switch( pd.state )
		{
		case 0:
			pd.onGround = ( pd.x >= player.x );
			if( Math.abs( pd.x - player.x ) <= 120 )
			{
				// Checks that the spans [y - height, y] of both objects overlap.
				if( ( player.y - player.height < pd.y )
						&& ( player.y > pd.y - pd.height ) )
				{
					// bonusEnabled turns on the first time an object at x 1392 or beyond sees the
					// player.
					if( !Game.bonusEnabled && x >= 1392 )
						Game.bonusEnabled = true;
					setAction( 26, 1 );
				}
			}
			break;
		case 1:
			if( Math.abs( pd.x - player.x ) <= 120
					&& ( player.y - player.height < pd.y )
					&& ( player.y > pd.y - pd.height ) )
			{
				// In stage 3 the object chases until within 33, then waits eight ticks (animIndex
				// past 7) before attacking.
				if( Game.stage == 3 )
				{
					if( Math.abs( pd.x - player.x ) <= 120
							&& Math.abs( pd.x - player.x ) >= 33 )
					{
						move(onGround ? -direction : direction, 0);
					}
					else
					{
						animIndex++;
						if( animIndex > 7 )
						{
							animIndex = 0;							
							setAction( 18, 8 );
						}
					}
					break;
				}
				
				// Outside stage 3 the object walks only while strictly inside its patrol range.
				// Landing exactly on either end stops it, with lockedOn choosing passed and
				// otherwise waiting, and state 25 then decides what follows.
				if( pd.x != targetX - targetZ && pd.x != targetX + targetZ
						&& pd.state != 16 && pd.state != 20 )
				{
					if( pd.x > targetX - targetZ && pd.x < targetX + targetZ )
						{
							move(onGround ? -direction : direction, 0);
						}
				}
				else
				{
					if( lockedOn )
						passed = true;
					else
						waiting = true;
					setAction( 25, 2 );
				}
				break;
			}
			else
			{
				if( pd.onGround )
				{
					if( pd.x <= targetX - targetZ )
					{
						pd.onGround = !pd.onGround;						
					}
				}
				else
				{
					if( pd.x >= targetX + targetZ )
					{
						pd.onGround = !pd.onGround;
						
					}
				}
			}
			break;
	
		case 6:
				// Runs on every tick of the death state unless the stage is 7 or skipInput is set.
				if( Game.stage == 7 ){
				break;}
				
				if( skipInput )
				break;
				
				// The helper record follows the layout readState reads (type, tile x at index 2,
				// tile y at index 3, range at index 4); stages other than 3 and 9 pass null to
				// setHelper.
				short[] main = null;
				if( Game.stage == 3 )
					{
					main = new short[] {
					19, 6, 63, 12, 0 };
					}
					else
					if( Game.stage == 9 )
					{
					main = new short[] {
					19, 14, 63, 28, 0 };
					}
				game.setHelper( main );
				break;
	
				
			case 25:
				pd.onGround = ( pd.x >= player.x );
				if( Math.abs( pd.x - player.x ) <= 100 )
					{
						if( Game.stage == 3 )
						{
							setAction( 1, 3 );
							break;
						}
					// When Game.checkTriggers returns false, priority is waiting (27), then passed
					// (an attack every third tick), then guarded (28), then chasing again (state
					// 1).
					if( !Game.checkTriggers() )
					{
						if( waiting )
							setAction( 27, 7 );
						else if( passed )
						{
							hitCount++;
							animIndex++;
							if( animIndex > 2 )
							{
								animIndex = 0;
								setAction( 18, 8 );
							}
						}
						else if( guarded )
							setAction( 28, 9 );
						else
							setAction( 1, 3 );
					}
				}
				break;
	
			case 18:
				if( !Game.magnetActive && GameGraphics.rectsOverlap( player.x
					+ player.timers[2], player.y, player.width,
						player.height, pd.x + pd.timers[2], pd.y,
						pd.width, pd.height ) )
				{
					player.state = 16;
					player.health -= 2;
				}
				break;
	
			// The guarded attack costs the player 4 instead of the 2 of state 18.
			case 28:
				
				if( !Game.magnetActive && GameGraphics.rectsOverlap( player.x
							+ player.timers[2], player.y, player.width,
							player.height, pd.x + pd.timers[2], pd.y,
							pd.width, pd.height ) )
				{
					player.state = 16;
					player.health -= 4;
				}
				break;
	
			case 27:
				{
					if( lockedOn )
					break;
	
					// Places a type-1 record three tiles (72 px) toward the facing side; example
					// pd.x 480 facing smaller x gives tile (480 - 72) / 24 = 17. This runs on
					// every tick of state 27 unless lockedOn is set.
					short[] companion = new short[] {
					1, 7, (short) (   ( onGround ? pd.x - 72
					: pd.x + 72 ) /24 ), (short) ( pd.y/24 ), 50};
					game.setCompanion( companion );
				}
				break;
		}
		
	}
	
	private void resolveStomp(GameObject pd, GameObject player)
	{
		switch( pd.state )
		{
		// Distances scale with targetZ; example targetZ 40 wakes within 60, starts the stomp
		// within 20, and damages by 5 only on frames 2 and 3 at 10 to 20 away.
		case 0:
			if( Math.abs( pd.x - player.x ) <= 3 * targetZ / 2 )
				setAction( 19, 1 );
			else
			{
				pd.x = targetX;
				pd.y = targetY;
			}
			break;
	
		case 19:
			if( Math.abs( pd.x - player.x ) <= targetZ / 2 )
			{
				setAction( 18, 2 );
			}
			break;
	
		case 18:
			if( !Game.magnetActive && ( frameTimer == 2 || frameTimer == 3 )
					&& Math.abs( pd.x - player.x ) <= targetZ / 2
					&& Math.abs( pd.x - player.x ) >= targetZ / 4 )
			{
				player.state = 16;
				player.health -= 5;
			}
			break;
		}
		
	}

	public final void render()
	{
		// while dying, blink every other tick after the fourth
		if( state != 11 && ( state != 6 || kind <= 4 || kind % 2 == 0 ) )
			GameGraphics.drawFrames( startX, startY, x, y, frameTimer, onGround,
					GameData.drawParams[3] );
	}

	private void move(int dx, int dy)
	{
		// Bounds are refreshed first so the wall probe uses the current width.
		updateBounds();
		refreshFrame();		
		
		// Types 3, 4 and 5 move freely on both axes; types 1, 2, 6 and 7 move only on x; other
		// types do not move here.
		switch( type )
			{
			case 3:
			case 4:
			case 5:
				x += dx;
				y += dy;
				break;
			case 1:
			case 2:
			case 6:
			case 7:
				// The probe point sits 10 ahead of the leading edge: x + dx - 10 when facing
				// smaller x, else x + dx + 10 + width. Example x 100, width 20: dx -5 probes 85,
				// dx 5 probes 135. When the map reports it passable, the facing flips so later
				// steps go the other way.
				if( Game.mapView.isPassable1( x + dx
						+ ( onGround ? -10 : 10 + width ), y + 2 ) )
					onGround = !onGround;
				
				x += dx;
				break;
			}
	}

	private void advanceFrame(int nextState, int nextAnim)
	{
		// hitCooldown indexes the current row of GameData.frameSequences and frameTimer receives
		// the frame number. Past the end it wraps to index 0 and, unless nextState is -1, switches
		// state. Example: a row of length 3 shows indexes 0, 1 and 2, then the fourth call shows
		// index 0 again.
		if( hitCooldown >= GameData.frameSequences[startX][startY].length )
		{
			hitCooldown = 0;
			frameTimer = GameData.frameSequences[startX][startY][hitCooldown];
			if( nextState != -1 )
				setAction( nextState, nextAnim );
		}
		else
		{
			frameTimer = GameData.frameSequences[startX][startY][hitCooldown];
		}
		hitCooldown++;
	}



}
