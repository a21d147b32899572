package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

import com.jarbull.jbf.Framework;

public final class BouncingBall implements Runnable {

	/** singleton instance*/
	private static BouncingBall instance = new BouncingBall();

	/** Ball's position coordinate*/
	private static double posX, posY;

	private double verticalSpeed;
	
	private double drift;

	private static double velocityX, velocityY;

	/** how many times the ball collided with non-blue objects.*/
	private int missCount = 0;
	/**
	 * Counts misses since the last reset. A green hit or the reset in recordHit sets it back to 0.
	 */
	public int missesSinceReset = 0;

	/** how many times the ball collided with the blue objects.*/
	private int hitCount = 0;
	
	/** how many times the ball hit the green layer.*/
	private int greenHits =0;

	private static int score = 0;

	/**This is the max horizontal pixel. You can't bounce further than this*/
	int maxX;

	/** This is the max vertical pixel. You can't bounce further than this*/
	int maxY;

	/** Is bouncing ball active?*/
	private static  boolean active;

	/** Which level is in?*/
	private static int currentLevel;

	/** Should ball be reset?*/
	static boolean needsReset;
	
	boolean finished = false;

	/** actual collision layer of the current level*/
	private TiledLayer currentLayer;

	/** the ball sprite*/
	Sprite ball;

	boolean captured = false;
	int captureTimer;
	int captureIndex;

	/** size of the ball*/
	public final int ballSize;



	/** bottom side of ball sprite*/
	private int tileBottom;

	/** right side of ball sprite*/
	private int tileRight;

	/** x coordinate for the center of the ball*/
	private int centerX;

	/** y coordinate for the center of the ball*/
	private int centerY;

	/** Main thread of the ball*/
	private Thread thread;

	/** sleep time for the thread*/
	private long sleepTime;

	/** start time of the current frame*/
	private long frameStart;

	/** indicates if the ball bounced off the current tile*/
	private boolean bounced;

	/**
	 * Loads the ball sprite and sets up its reference pixel and collision rectangle.
	 */
	private BouncingBall() {
		// These static fields have no initializers, so the values set here survive class
		// initialization even though the instance is built first; a static declared later with an
		// initializer, such as score, is assigned again after this constructor runs.
		needsReset = true;
		currentLevel = 0;
		
		//get the ingame ball
		Image img = null;
		try {
			img = Image.createImage("/sprites/ball1.png");
		} catch (IOException error) {
			error.printStackTrace();
		}
		ball = new Sprite(img);
		
		//define the size of the ball
		ballSize = img.getWidth();

		finished = false;
		
		// Puts the reference pixel at the center of the sprite.
		ball.defineReferencePixel(ball.getX() + ballSize / 2,
				ball.getY() + ballSize / 2);

		bounced = false;
		ball.defineCollisionRectangle((int) posX, (int) posY, ball
				.getWidth(), ball.getHeight());
	}
	
	/**
	 * Puts the ball back at the start and restores its launch speed.
	 * @param keepCounters when false the level counters are cleared as well.
	 */
	public final void resetBall(boolean keepCounters) {

		setPosX(0);
	
		//top of the screen	
		posY=RadioActive_Sewer.getStartY();
		ball.setPosition((int) posX, (int) posY);
		// The current level number is used as the launch angle step.
		setSpeedForAngle(currentLevel);
		missesSinceReset = 0;
		verticalSpeed = 20;
		drift=0;
		// With false, the level counters are cleared but the HUD and points are kept.
		if(keepCounters==false) resetState(false);
	}
	
	
	/**
	 * Activates the bouncing ball so it can bounce.
	 */
	public static void activate() {
		needsReset = true;
		active = true;
	}
	
	public static void setActive(boolean in){
		active = in;
	}

	/**
	 * return true if bouncing ball is active.
	 * @return */
	public static boolean isActive() {
		return active;
	}
	
	public final void launch() {
		// The thread starts idle and polls until activate() is called. LevelMap must already hold
		// the column and row counts.
		active = false;
		setBounds(LevelMap.getInstance().columns * 10, LevelMap.getInstance().rows * 10);
		thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * Deactivates the bouncing ball so it can't bounce anymore.
	 */
	public static void deactivate() {
		active = false;
	}

	/**
	 * Set the boundries of the location where the bouncing ball can move.
	 * @param xx the max x limit;
	 * @param yy the max y limit;
	 */
	public final void setBounds(int xx, int yy) {
		// The positions are the top-left of the sprite, so the ball size is taken off to keep it
		// inside. For example, 24 columns give 240 pixels and an 8 pixel ball gives maxX 232.
		maxX = xx - ballSize;
		maxY = yy - ballSize;
	}


	/**
	 * Counts a hit on a blue tile or a miss on anything else.
	 * After 20 misses the ball is put back at the start.
	 * @param blue true when ball hit to a blue tile.
	 */
	private void recordHit(boolean blue) {
		// The check runs before counting, so the reset happens on the first call after the count
		// reaches 20, whether or not that call is a hit.
		if(missesSinceReset==20) {
			missesSinceReset=0;
			active = false;
			Runtime.getRuntime().gc();
	 
		setPosX(0);
		setPosY(RadioActive_Sewer.getStartY());
		ball.setPosition((int) posX, (int) posY);

		needsReset = true;
		}
		if (!blue) {
			missCount++;
			missesSinceReset++;
		} else {
			hitCount++;
		}
	}

	/**
	 * Return the total number of miss collisions.
	 * @return
	 */
	public final int getMissCount() {
		return missCount;
	}

	/**
	 * Return the total number of successful collisions.
	 * @return
	 */
	public final int getHitCount() {
		return hitCount;
	}
	
	public final int getGreenHits() {
		return greenHits;
	}

	/**
	 * Reset the state of the current level after level is completed or re-started.
	 */
	public final void resetState(boolean newLevel) {
		missCount = 0;
		hitCount = 0;
		greenHits = 0;
		missesSinceReset = 0;
		finished = false;
		if(newLevel==true) {
			RadioActive_Sewer.hud.reset();
			RadioActive_Sewer.setInitialPoints();
		}
	}

	/**
	 * Compute the game score.
	 * @return
	 */
	public final int computeScore() {
		// Example: 2 attempts, 5 misses, 1 green hit and 10 hits give 1000 - 20 - 50 - 50 + 70 =
		// 950. Negative results are reported as 0.
		score = 1000 - (GameState.attempts*10) - (this.missCount*10) - (greenHits*50)
		+ (this.hitCount*7); 
		if (score<=0) return 0;
		return score;

	}

	/**
	 * Clean the blue tiles when the ball hits.
	 * @param i
	 * @param j
	 * @param b
	 * @param currentTile value of the hit tile, telling which corner of a 2x2 block it is
	 */
	private void clearBlueTiles(int i, int j, int b, int currentTile) {

		getLayer("blue").setCell(i, j, 0);
		if (currentTile == 1) {
			getLayer("blue").setCell(i + 1, j, 0);
			getLayer("blue").setCell(i, j + 1, 0);
			getLayer("blue").setCell(i + 1, j + 1, 0);

		} else if (currentTile == 2) {
			getLayer("blue").setCell(i - 1, j, 0);
			getLayer("blue").setCell(i, j + 1, 0);
			getLayer("blue").setCell(i - 1, j + 1, 0);

		} else if (currentTile == 3) {
			getLayer("blue").setCell(i + 1, j, 0);
			getLayer("blue").setCell(i, j - 1, 0);
			getLayer("blue").setCell(i + 1, j - 1, 0);

		} else if (currentTile == 4) {
			getLayer("blue").setCell(i - 1, j, 0);
			getLayer("blue").setCell(i, j - 1, 0);
			getLayer("blue").setCell(i - 1, j - 1, 0);
		}



	}

	/**
	 * Bounces the ball when it hits to some kind of the tiles.
	 * @param horizontal true if its bounce off horizontally.
	 * @param layerName name of the layer that was hit.
	 */
	private void bounceOff(boolean horizontal, String layerName) {
		if (horizontal) {
			// Takes back this frame's step and one more before reversing, e.g. posX 50 with
			// velocityX 2.8 becomes 44.4.
			posX -= 2 * velocityX;
			velocityX = -velocityX;
			bounced = true;

		} else if (!horizontal) {

			posY -= 2 * velocityY;
			velocityY = -velocityY;
			bounced = true;
		}

		if (layerName.equals("blue")) {
			recordHit(true);
		} else
			recordHit(false);
	}

	/**
	 * Checks the tiles next to the ball on the given layer and bounces it off a solid one.
	 * @param layerName name of the layer to check
	 */
	private void checkCollision(String layerName) {
		// Tile values counted as solid: red only 9, pipe 15 to 23, blue 1 to 4, any other layer
		// such as "empty" 1 to 23.
		int startTile = 1;
		int endTile = 23;

		if (layerName.equals("red")) {
			endTile = 9;
			startTile = 9;
		} else if (layerName.equals("pipe")) {
			startTile = 15;
			endTile = 23;
		} else if (layerName.equals("blue")) {
			startTile = 1;
			endTile = 4;
		}

		// At most one bounce happens per call: once the horizontal probe bounces, the vertical
		// probe is skipped.
		bounced = false;

		// Moving right probes the cell under the right edge; moving left probes the cell one tile
		// to its left. Both use the center row.
		if (getLayer(layerName).getCell(tileRight / 10, centerY / 10) >= startTile
				&& getLayer(layerName).getCell(tileRight / 10, centerY / 10) <= endTile
				&& velocityX > 0 && !bounced) {
			bounceOff(true, layerName);
			if (layerName.equals("blue"))
				clearBlueTiles(tileRight / 10, centerY / 10, 0,
						getLayer("blue").getCell(tileRight / 10, centerY / 10));

		} else if (getLayer(layerName).getCell((tileRight - 10) / 10,
				centerY / 10) >= startTile
				&& getLayer(layerName).getCell((tileRight - 10) / 10,
						centerY / 10) <= endTile && velocityX < 0 && !bounced) {

			bounceOff(true, layerName);
			if (layerName.equals("blue"))
				clearBlueTiles((tileRight - 10) / 10, centerY / 10, 0,
						getLayer("blue").getCell((tileRight - 10) / 10,
								centerY / 10));
		}

		if (getLayer(layerName).getCell(centerX / 10, tileBottom / 10) >= startTile
				&& getLayer(layerName).getCell(centerX / 10, tileBottom / 10) <= endTile
				&& velocityY > 0 && !bounced) {
			bounceOff(false, layerName);
			if (layerName.equals("blue"))
				clearBlueTiles(centerX / 10, tileBottom / 10, 0,
						getLayer("blue").getCell(centerX / 10, tileBottom / 10));

		} else if (getLayer(layerName).getCell(centerX / 10,
				(tileBottom - 10) / 10) >= startTile
				&& getLayer(layerName).getCell(centerX / 10,
						(tileBottom - 10) / 10) <= endTile && velocityY < 0
				&& !bounced) {
			bounceOff(false, layerName);
			if (layerName.equals("blue"))
				clearBlueTiles(centerX / 10, tileBottom / 10 - 1, 0,
						getLayer("blue").getCell(centerX / 10, tileBottom / 10 - 1));
		}

	}

	public static double getPosX() {
		return posX;
	}

	public static double getPosY() {
		return posY;
	}

	public final double getVerticalSpeed() {
		return verticalSpeed;
	}

	public final double getDrift() {
		return drift;
	}

	public final void setVerticalSpeed(double verticalSpeed) {
		this.verticalSpeed = verticalSpeed;
	}

	public final void setDrift(double drift) {
		this.drift = drift;
	}

	public final void setPosX(double posX) {
		this.posX = posX;
		ball.setPosition((int) posX, (int) posY);
	}

	public final void setPosY(double posY) {
		this.posY = posY;
		ball.setPosition((int) posX, (int) posY);
	}

	public static int getLevel() {
		return currentLevel;
	}

	public static int setLevel(int level) {
	return currentLevel = level;
	}

	/**
	 * Returns the tile layer with the given name.
	 */
	private TiledLayer getLayer(String layerName) {
		// The result is kept in currentLayer. An unknown name returns whatever layer was fetched
		// last, and "mov" returns null.
		if (layerName.equals("red")) {
			currentLayer = LevelMap.getInstance().redLayer;
		} else if (layerName.equals("blue")) {
			currentLayer = LevelMap.getInstance().blueLayer;
		} 
		else if (layerName.equals("green")) {
			currentLayer = LevelMap.getInstance().greenLayer;
		}
		else if (layerName.equals("pipe")) {
			currentLayer = LevelMap.getInstance().pipeLayer;
		} else if (layerName.equals("mov")) {
			currentLayer = null;
		}else if (layerName.equals("exit")) {
			currentLayer = LevelMap.getInstance().exitLayer;
		} else if (layerName.equals("empty")) {
			currentLayer = LevelMap.getInstance().emptyLayer;
		}
		return currentLayer;
	}

	/**
	 * Starting point for the angle of bounced balls .
	 * @param max angle step from -10 to 10; 0 moves almost straight across
	 */

	public final void setSpeedForAngle(int max){
		double vCurrentSpeed = 0;
		
		// Speed is 2.8 pixels per frame. Step 0 adds a small vertical component so the ball does
		// not travel perfectly flat.
		if(max==0 ) {
		    velocityY = 0.05;
		    velocityX = 2.8;
		    return;
		  }
		// Values outside -10 to 10 leave the previous velocity unchanged.
		if(((max>0) && (max<=10)) || ((max>=-10) && (max<0))) {
		double vGrade = 0;
			// each step tilts the direction by about 7 degrees: vCurrentSpeed is the
			// cosine, vGrade the sine, and the sign of max picks the vertical direction
			if(max==1 || max==-1) {
				vGrade = 0.12;
				 if(max==-1) vGrade=-0.12;
				vCurrentSpeed =0.99; }
			else if(max==2 || max==-2) {
				vGrade = 0.24;
				 if(max==-2) vGrade=-0.24;
				vCurrentSpeed =0.97; }
			else if(max==3 || max==-3) {
				vGrade = 0.36;
				 if(max==-3) vGrade=-0.36;
				vCurrentSpeed =0.93; }
			else if(max==4 || max==-4) {
				vGrade = 0.47;
				 if(max==-4) vGrade=-0.47;
				vCurrentSpeed =0.88; }
			else if(max==5 || max==-5) {
				vGrade = 0.57;
				 if(max==-5) vGrade=-0.57;
				vCurrentSpeed =0.82; }
			else if(max==6 || max==-6) {
				vGrade = 0.67;
				 if(max==-6) vGrade=-0.67;
				vCurrentSpeed =0.74; }
			else if(max==7 || max==-7) {
				vGrade = 0.75;
				 if(max==-7) vGrade=-0.75;
				vCurrentSpeed =0.66; }
			else if(max==8 || max==-8) {
				vGrade = 0.83;
				 if(max==-8) vGrade=-0.83;
				vCurrentSpeed =0.56; }
			else if(max==9 || max==-9) {
				vGrade = 0.89;
				 if(max==-9) vGrade=-0.89;
				vCurrentSpeed =0.45; }
			else if(max==10 || max==-10) {
				vGrade = 0.94;
				 if(max==-10) vGrade=-0.94;
				vCurrentSpeed =0.34; }
			
			// Example: step 3 gives velocityX 0.93 * 2.8 = 2.604 and velocityY 0.36 * 2.8 = 1.008.
			velocityX = vCurrentSpeed*2.8;
			velocityY = vGrade*2.8;
			
			
		}

	}


	public static BouncingBall getInstance() {
		return instance;
	}

	public static void setNeedsReset(boolean b) {
		needsReset=b;
		
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		while (RadioActive_Sewer.running) {
			while (!active && RadioActive_Sewer.running) {
				try {
					// While inactive, the loop polls every 30 ms and still ends when the game
					// stops running.
					Thread.sleep(30);
				} catch (Exception e) {
				}
			}
			frameStart = System.currentTimeMillis();
			try {
				
				if (RadioActive_Sewer.running) {
					bounced = false;

					// Rounds to two decimals by adding half a hundredth and truncating, e.g. 3.456
					// becomes (int)(346.1) / 100 = 3.46.
					posX = ((int) ((posX + 0.005) * 100)) / 100d;
					posY = ((int) ((posY + 0.005) * 100)) / 100d;
	
	
					// Rounds to the nearest whole pixel by the hundredths, e.g. 3.46 gives 3 and
					// 3.51 gives 4. It is taken before this frame's move, so the tile probes below
					// use the previous position.
					double bXTmp = ((posX * 100) % 100) > 50 ? Math.ceil(posX): Math.floor(posX);
					
					double bYTmp = ((posY * 100) % 100) > 50 ? Math.ceil(posY): Math.floor(posY);
	
					
					
					// Check ball visible in order to not move the ball in
					// stopped mode of the game-play.
					if (ball.isVisible()) {
						posX += velocityX;
						posY += velocityY;
						ball.setPosition((int) posX, (int) posY);
					} 
	
					// Tiles are 10 pixels, so cell indices come from dividing these by 10.
					tileBottom = (int) (Math.ceil(bYTmp)+ballSize);
					tileRight = (int) (Math.ceil(bXTmp)+ballSize);
	
					centerX = (int) (bXTmp + ballSize /2);
					centerY = (int) (bYTmp + ballSize /2);
	
					// collision into level walls
					if (posX <= 0) {
						posX = 0;
						velocityX=-velocityX;
						recordHit(false);
					} else if (posX >= maxX) {
						posX = maxX;
						velocityX=-velocityX;
						recordHit(false);
					}
					
					if (posY <= 0) {
						posY = 0;
						velocityY=-velocityY;
						recordHit(false);
					} else if (posY > maxY) {
						posY = maxY;
						velocityY=-velocityY;
						recordHit(false);
					}
					
					// Check the collision of the moving objects with the ball
					for(int i=0;i<LevelMap.getInstance().moverCount;i++){
					if (ball.collidesWith(Movers.getInstance().movers[i].sprite, true)) {
						
						int corrected =0;
						
						// Vertical movers correct the y position first and horizontal movers the x
						// position first. corrected stops a second correction on the other axis in the
						// same frame.
						if (Movers.getInstance().movers[i].vertical) {
							recordHit(false);
							 // Looking back two steps tells which side of the mover the ball
							 // entered from.
							 if(velocityY <0 && (posY - 2*velocityY + ballSize >= Movers.getInstance().movers[i].sprite.getY() + Movers.getInstance().movers[i].sprite.getHeight())  ){
								posY = Movers.getInstance().movers[i].sprite.getY() + Movers.getInstance().movers[i].sprite.getHeight();
								velocityY=-velocityY;
								corrected =1;
							}
							else if(velocityY >0 && (posY - 2*velocityY <= Movers.getInstance().movers[i].sprite.getY() ) ){
								posY = Movers.getInstance().movers[i].sprite.getY() - ballSize;
								velocityY=-velocityY;
								corrected =1;
							}
							
							if(velocityX<0 && (posX -  velocityX +ballSize >= Movers.getInstance().movers[i].sprite.getX() + Movers.getInstance().movers[i].sprite.getWidth())  && corrected ==0){
								posX = Movers.getInstance().movers[i].sprite.getX() + Movers.getInstance().movers[i].sprite.getWidth();
								velocityX=-velocityX;
							}
							else if(velocityX>0 && (posX - velocityX -ballSize <= Movers.getInstance().movers[i].sprite.getX() ) && corrected ==0){
								posX = Movers.getInstance().movers[i].sprite.getX() - ballSize;
								velocityX=-velocityX; 
							}
							
						}else{
						
							recordHit(false);
							if(velocityX<0 && (posX - 2*velocityX  +ballSize >= Movers.getInstance().movers[i].sprite.getX() + Movers.getInstance().movers[i].sprite.getWidth() )){
								posX = Movers.getInstance().movers[i].sprite.getX() + Movers.getInstance().movers[i].sprite.getWidth();
								velocityX=-velocityX;
								corrected =1;
							}
							else if(velocityX>0 && (posX - 2*velocityX  <= Movers.getInstance().movers[i].sprite.getX() ) ){
								posX = Movers.getInstance().movers[i].sprite.getX() - ballSize -velocityX ;
								velocityX=-velocityX;
								corrected=1;
							}
							
							if(velocityY <0 && (posY -  velocityY  +ballSize >= Movers.getInstance().movers[i].sprite.getY() + Movers.getInstance().movers[i].sprite.getHeight()) && corrected == 0){
								 posY =  ((Movers.getInstance().movers[i].sprite.getY() + Movers.getInstance().movers[i].sprite.getHeight()))-velocityY;
								 
								 velocityY=-velocityY; 
							}
							else if(velocityY >0 && (posY - velocityY  <= Movers.getInstance().movers[i].sprite.getY())  && corrected == 0){
								 posY = Movers.getInstance().movers[i].sprite.getY() - ballSize;
								velocityY=-velocityY; 
							}
						}
					}
					}
					
					if (ball.collidesWith(getLayer("blue"), true)) {
						try/* Check the collision with parameters(abstract) */{ 	
							checkCollision("blue");
						} catch (IndexOutOfBoundsException z) {
							System.out.println("AHAAAA INDEX OUT OF BOUNDS");
							bounceOff(true, "blue");
							checkCollision("empty");
						}
					}
					
					
					else if (ball.collidesWith(getLayer("green"), true)) {
						//check which door we triggered on
						for (int i=0; i<LevelMap.getInstance().doorCount; i++){
							// If several doors overlap the ball, the last one in the list is kept.
							if (ball.collidesWith(Movers.doors[i] , true)) {
								captured =true;
								captureIndex = i;
						   }
						}
						// A green hit hides the ball, puts it back at the start and stops it until
						// it is reset.
						missesSinceReset = 0;
						ball.setVisible(false);
						captured =true;
						captureTimer = 0;
						greenHits++;
						Runtime.getRuntime().gc();
						setPosX(0); 
						setPosY(RadioActive_Sewer.getStartY());
						ball.setPosition((int) posX, (int) posY);
						active = false;
						needsReset = true;
						
					}
					
					else if (ball.collidesWith(getLayer("red"), true)) {
						try /* Check the collision with parameters(abstract) */{
							checkCollision("red");
						} catch (IndexOutOfBoundsException z) {
							System.out.println("AHAAAA INDEX OUT OF BOUNDS");
							checkCollision("empty");
						}
					}
					else if (ball.collidesWith(getLayer("pipe"), true)) {
						try /* Check the collision with parameters(abstract) */{
							checkCollision("pipe");
						} catch (IndexOutOfBoundsException z) {
							System.out.println("AHAAAA INDEX OUT OF BOUNDS");
							checkCollision("empty");
						}
					}
					
					else if (ball.collidesWith(getLayer("exit"), true)) {
						Runtime.getRuntime().gc();
						active = false;
						PlayScreen.active = false;
						finished =true;
						RadioActive_Sewer.setInitialPoints();
						setPosX(RadioActive_Sewer.getStartX());
						setPosY(RadioActive_Sewer.getStartY());
						ball.setPosition((int) posX, (int) posY);

						needsReset = true;
						GameState.totalScore += computeScore();
						GameState.levelDone=true;
						if (GameState.getLevel()==20) {
							GameState.setLevel(21);
							GameState.gameOver=true;
							System.out.println("    GAME OVER.  ");
							
							Framework.getInstance().storage.put	("score:mylast", Integer.toString(GameState.totalScore));
							try {
								// A missing or unreadable top score is replaced by the current
								// total.
								if(Integer.parseInt( Framework.getInstance().storage.get	("score:mytop"))<GameState.totalScore)
									Framework.getInstance().storage.put("score:mytop", Integer.toString(GameState.totalScore));
							} catch (Exception e) {
								Framework.getInstance().storage.put("score:mytop", Integer.toString(GameState.totalScore));
							}
							
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				// keep each frame about 35 milliseconds long
				sleepTime = 35 - System.currentTimeMillis()  + frameStart;
				Thread.sleep (sleepTime < 0 ? 0 : sleepTime);
	              
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}


}
