import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * paint both draws and advances the game, and state picks the screen. 10 is loading, 6 loads
 * images, -1 is the front page and 0 the weapon chooser. 1 announces the next enemy, 2 sets up the
 * stage and 3 is play. 4 is game over and 11 means all stages are cleared. Most fields are static,
 * so they are shared by every instance.
 */
public class GameCanvas extends Canvas {
 // Infrastructure so this game can run as a timer-driven, repeating process
    RepaintTimer loop;  // The thread that triggers repaint
    Thread thread;      // The thread that executes the RepaintTimer
    private static Random random; //Provides a random number
    SoundEffects sound= new SoundEffects(); //For the soundeffects

    // Fields that manage the state of the game
    private static int stage = 1; // What stage the player is at
    private static int roll = 0; // Random roll that picks the enemy's next action
    private static int spareCount = 0;  // Unused
    private static int attackRange = 0; // Amount of variety in enemy attack
    static int state = 10;  // Think of this as the method to go to next
    /**
     * Raised on each full clear and set back to 0 on game over. Each clear adds 15 to the enemy's
     * starting life.
     */
    private int clears = 0;      // How many times the player cleared the stage
    // These are location fields
    private static int enemyX = 0;   // the x location of the enemy
    /**
     * Moves in 6-pixel steps only while above 6 or below 120, so from 70 it stays within 4..124.
     */
    static int playerX = 0; // the x location of the player
    // Even simpler state fields
    private static int enemyAction = 0; // 0 = stand, 1 = move right, 2 = move left, 3 = defend
    private static int spareFlag = 0;    // Unused
    private static int attackFlag = 0;    // Set to 1 when the player has just attacked
    private static int enemyHit = 0;
    private static int playerHit = 0;
    private static int enemyLife = 55;
    private static int playerLife = 55;
    // How many enemy and player projectiles can be active
    private static int enemySpriteCount = 2;
    private static int playerSpriteCount = 2;
    // These are y limits used by the sprites
    static int upperLimit = 30; // Where enemy projectiles start and player projectiles reset
    static int lowerLimit = 65; // Lowest the sprites can get before resetting
    // These are for the assessment of damage taking when you are hit
    static int attackDamage = 0;
    static int spellDamage = 0;
    private static int stageIndex = 0;
    private static int selection = 0;
    private static int moveInput = 0;   // Last keys pressed to move the player
    // -------- Declare images and sprites used in game ---------
    Image[][] frameImages = new Image[4][3]; // Frames for animation
    Sprite[] playerSprites = new Sprite[3]; // Projectiles thrown by the player
    Sprite[] enemySprites = new Sprite[2]; // Projectiles thrown by the enemy
    Image[] enemyImages = new Image[6];
    Image[] playerImages = new Image[6];
    Image nextStageImage; // Entice the player to next stage
    Image playerHitCloud; // Illustrate getting hit
    Image enemyHitCloud; // Illustrate getting hit
    Image loadingImage; //For the Loading screen
    Image background; // The background for the current stage
    Image gameOverImage; // Image that says game over
    Image frontPage; //For the first screen of the game
    Image bigBamboo;
    Image tree;
    Image waterfall;
    Image lifeBar;
    Image caveRock;
    Image fire;
    Image titleImage;
    Image chooserImage;
    /**
     * Indexed by both stageIndex and selection, so it needs an entry for each value 0..3.
     */
    static int[] damageTable = {6, 3, 2, 4};
    Image[] boxImages =new Image[3];
    Image[] titleImages =new Image[4];
    //---------------------------------------------------
    //These are for the controlling of sounds
    void soundOn(){
        sound.enabled =true;
    }

    void soundOff(){
        sound.enabled=false;
    }
    //---------------------------------------------------
    // Initialize the infrastructure and some objects
    public GameCanvas() {
        // Needed to loop
        loop = new RepaintTimer(this);
        // The timer starts before this constructor finishes. Its first repaint comes only after
        // its first 100 ms sleep.
        thread = new Thread(loop);
        thread.start();

        // A good idea to get random numbers for moving things
        random = new Random();

        // Make sure sprites are ready to go
        playerSprites[0] = new Sprite(1, lowerLimit, upperLimit);
        playerSprites[1] = new Sprite(1, lowerLimit, upperLimit);
        playerSprites[2] = new Sprite(1, lowerLimit, upperLimit);
        enemySprites[0] = new Sprite(2, upperLimit, lowerLimit);
        enemySprites[1] = new Sprite(2, upperLimit, lowerLimit);
        // Load the first screen cover for game
        try {
            loadingImage = Image.createImage("/image/mbounce.png");
        } catch (Exception e) {
        }
    }

    // Resets the game to the beginning
    void resetGame() {
        // clears is left as it is, so restarting from the menu keeps the extra enemy life earned
        // by earlier clears.
        stage = 1;
        selection = 0;
        try {
            nextStageImage = Image.createImage("/image/rnormal01.png");
        } catch (Exception e) {
        }
        state = -1; // Back to the front page
    }

    // Load all the images used by the game
    private void loadImages() {
        playerX = 70; // place the Kongfu master exactly in the middle
        enemyX = 70; // place the enemy exactly at the top middle position
        try {
            chooserImage = Image.createImage("/image/chooser.png");
            titleImage =Image.createImage("/image/title.png");
            titleImages[0] =Image.createImage("/image/title01.png");
            titleImages[1] =Image.createImage("/image/title02.png");
            titleImages[2] =Image.createImage("/image/title03.png");
            titleImages[3] =Image.createImage("/image/title04.png");
            boxImages[0] = Image.createImage("/image/box01.png");
            boxImages[1] = Image.createImage("/image/box02.png");
            boxImages[2] = Image.createImage("/image/box03.png");
            gameOverImage = Image.createImage("/image/gameover.png");
            // This shows the current stage's enemy on the first "Next Enemy" screen. setupStage
            // replaces it afterwards.
            nextStageImage = Image.createImage("/image/rnormal0" + stage + ".png");
            frontPage =Image.createImage("/image/frontpage.png");
            playerHitCloud = Image.createImage("/image/hitcloud.png");
            enemyHitCloud = Image.createImage("/image/hitcloud.png");
            lifeBar = Image.createImage("/image/lifebar.png");
            playerImages[0] = Image.createImage("/image/lattack.png");
            playerImages[1] = Image.createImage("/image/left.png");
            playerImages[2] = Image.createImage("/image/lnormal.png");
            playerImages[3] = Image.createImage("/image/rnormal.png");
            playerImages[4] = Image.createImage("/image/right.png");
            playerImages[5] = Image.createImage("/image/rattack.png");
            // Set up the array of images used to animate the projectiles
            for (int i = 0; i<4; i++) {
                for (int j = 0; j<3; j++) {
                    // File names run w11..w43. The first digit is the weapon row and the second
                    // the frame.
                    frameImages[i][j] = Image.createImage("/image/w" + (i+1) + (j+1) + ".png");
                }            
            } 
        } catch (Exception e) {
        }
    }

    // Prepare the current stage
    private void setupStage() {
        // Reset the positions and movement parameters for all sprites
        playerSprites[0].reset();
        playerSprites[1].reset();
        playerSprites[2].reset();
        enemySprites[0].reset();
        enemySprites[1].reset();
        
        //Life increases as enemies gets harder
        enemyLife = 55 + 15*clears;
        playerLife = 55;

        // Change speed and other parameters depending on the stage
        switch (stage) {
            case 1:
                attackRange = 30;
                // Stages 1 and 4 allow one enemy projectile, so enemySprites[1] is never updated
                // or drawn there.
                enemySpriteCount = 1;
                stageIndex = 0;
                break;
            case 2:
                attackRange = 18;
                enemySpriteCount = 2;
                stageIndex = 1;
                break;
            case 3:
                attackRange = 15;
                enemySpriteCount = 2;
                stageIndex = 2;
                break;
            case 4:
                attackRange = 8 ;
                enemySpriteCount = 1;
                stageIndex = 3;
                break;
        }
        attackDamage = damageTable[stageIndex];

        // Set the movement rate for the enemy projectiles
        for (int i = 0; i<enemySpriteCount; i++) {
            enemySprites[i].setPeriod(stageIndex);
        }
        // Now load the enemy image files for this stage
        try {
            // The left and right stand poses are each loaded twice, so slots 0 and 5 show the same
            // images as 2 and 3.
            enemyImages[0] = Image.createImage("/image/lnormal0" + stage + ".png");
            enemyImages[1] = Image.createImage("/image/left0" + stage + ".png");
            enemyImages[2] = Image.createImage("/image/lnormal0" + stage + ".png");
            enemyImages[3] = Image.createImage("/image/rnormal0" + stage + ".png");
            enemyImages[4] = Image.createImage("/image/right0" + stage + ".png");
            enemyImages[5] = Image.createImage("/image/rnormal0" + stage + ".png");
            // Preview of the enemy of the next stage
            if (stage < 4) {
                nextStageImage = Image.createImage("/image/rnormal0" + (stage+1) + ".png");
            } else {
                nextStageImage = Image.createImage("/image/rnormal01.png");
            }
            // Get the right background for the current stage
            switch (stage) {
                case 1:
                    background = Image.createImage("/image/valley.png");
                    break;
                case 2:
                    background = Image.createImage("/image/waterfallbg.png");
                    this.waterfall =Image.createImage("/image/waterfall.png");
                    this.tree =Image.createImage("/image/tree.png");
                    break;
                case 3:
                    background = Image.createImage("/image/bamboobg.png");
                    this.bigBamboo =Image.createImage("/image/bigbamboo.png");
                    break;
                case 4:
                    background = Image.createImage("/image/cave.png");
                    this.caveRock =Image.createImage("/image/caverock.png");
                    this.fire =Image.createImage("/image/fire.png");
                    break;
            } 
        } catch (Exception e) {
        }
    } // End of setupStage

    // The paint method draws the current state of the game to the screen and
    // also advances the game.  It is called by each repaint() request.
    public void paint(Graphics g) {
        // Every state draws over this white fill; the dark screens refill the whole area
        // themselves.
        g.setColor(255, 255, 255); // Clear the whole canvas
        g.fillRect(0, 0, 176, 144);
        g.setColor(0, 0, 0);
        switch (state) {
            case -1: // Front page
                g.setColor(0, 0, 0); // Clear the background
                g.fillRect(0, 0, 176, 144);
                g.drawImage(frontPage, 88, 30, Graphics.HCENTER|Graphics.TOP);
                g.setColor(255, 0, 0);
                g.drawString("Press 1 to start", 88, 100, Graphics.HCENTER|Graphics.TOP);
                break;
            case 0:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, 144);
                g.drawImage(playerImages[0], 11, 80, Graphics.TOP|Graphics.LEFT);
                g.drawImage(titleImage, 12 , 8, Graphics.TOP|Graphics.LEFT);
                g.drawImage(chooserImage, 12 , selection*13+41, Graphics.TOP|Graphics.LEFT);
                g.drawImage(frameImages[selection][0], 111 , 39, Graphics.TOP|Graphics.LEFT); 
                g.drawImage(titleImages[0] , 26, 41, Graphics.TOP|Graphics.LEFT);
                g.drawImage(titleImages[1] , 26, 54, Graphics.TOP|Graphics.LEFT);
                g.drawImage(titleImages[2] , 26, 67, Graphics.TOP|Graphics.LEFT);
                g.drawImage(titleImages[3] , 26, 80, Graphics.TOP|Graphics.LEFT);
                g.drawImage(boxImages[0], 108, 34, Graphics.TOP|Graphics.LEFT);
                g.drawImage(boxImages[1], 108, 37, Graphics.TOP|Graphics.LEFT);
                g.drawImage(boxImages[1], 167, 37, Graphics.TOP|Graphics.LEFT);
                g.drawImage(boxImages[2], 108, 98, Graphics.TOP|Graphics.LEFT);
                break;
            // Announce the next enemy
            case 1:
                g.setColor(0, 0, 0); // Clear the background
                g.fillRect(0, 0, 176, 144);
                g.setColor(255,255,255);
                g.drawString("Next Enemy", 88, 35, Graphics.HCENTER|Graphics.TOP);
                g.drawImage(nextStageImage, 88, 55, Graphics.HCENTER|Graphics.TOP);
                g.drawString("Loading...", 88, 110, Graphics.HCENTER|Graphics.TOP);
                // The notice is drawn this frame. The slow setupStage runs on the next repaint, so
                // the notice stays on screen while images load.
                state = 2; // Go on to the next state unconditionally
                break;

            case 2:
                // Launch the stage: Do this by getting stuff ready, then moving
                // to state 3, where the real work will happen.
                setupStage();
                state = 3; 
                break;

            case 3: // Prepare the backgrounds, images, and move sprites about
                // Remember when the player wants to move
                if (moveInput == 1 ) { //moving to the left
                    if (playerX > 6) {
                        playerX -=6;
                    }
                } else if (moveInput == 2 ) { //moving to the right
                    if (playerX < 120) {
                        playerX +=6;
                    }
                }
                // Draw background from the top of the screen
                if (stage == 1){ //Background for stage 1
                    g.setColor(255, 196, 188); // Clear the background
                    g.fillRect(0, 0, 176, 144);
                    g.drawImage(background, 0, 57, Graphics.TOP|Graphics.LEFT); 
                } else{
                    g.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT); 
                }           
                // Draw the background decorations for the stage
                switch(stage) { 
                    case 2:
                        // For the waterfall stage only!!
                        g.drawImage(tree, 70, -18 , Graphics.TOP|Graphics.LEFT);
                        g.drawImage(tree, 30, -15 , Graphics.TOP|Graphics.LEFT);
                        g.drawImage(tree, 130, -15 , Graphics.TOP|Graphics.LEFT);
                        g.drawImage(tree, 28, -15 , Graphics.TOP|Graphics.LEFT);
                        g.drawImage(tree, 100, -10 , Graphics.TOP|Graphics.LEFT);
                        g.drawImage(tree, 35, -10 , Graphics.TOP|Graphics.LEFT);
                        g.drawImage(tree, 80, -10 , Graphics.TOP|Graphics.LEFT);
                        g.drawImage(tree, 50, -8 , Graphics.TOP|Graphics.LEFT);
                        g.drawImage(tree, 150, -8 , Graphics.TOP|Graphics.LEFT);
                        g.drawImage(tree, 170, -8 , Graphics.TOP|Graphics.LEFT);
                        break;
                        
                    case 3:
                        // For the bamboo stage only!!
                        g.drawImage(bigBamboo, 30, -20 , Graphics.TOP|Graphics.LEFT);
                        g.drawImage(bigBamboo, 50, -22 , Graphics.TOP|Graphics.LEFT);
                        g.drawImage(bigBamboo, 90, -20 , Graphics.TOP|Graphics.LEFT);
                        g.drawImage(bigBamboo, 110, -20 , Graphics.TOP|Graphics.LEFT);
                        g.drawImage(bigBamboo, 140, -22 , Graphics.TOP|Graphics.LEFT);
                        g.drawImage(bigBamboo, -20, 50 , Graphics.TOP|Graphics.LEFT);
                        break;

                    case 4:
                        // For the cave stage only!!
                        g.drawImage(fire, 84, 24, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(fire, 138, 22, Graphics.TOP|Graphics.LEFT);
                        break;
                }
                // Easier to get a single next action here, and fold it out
                // later in the computations below
                roll = Math.abs(random.nextInt() % attackRange);
                switch (roll) {
                    case 3: // move right
                        enemyAction = 1;
                        break;
                    case 2: // move left
                        enemyAction = 2;
                        break;
                    case 5: //stand still
                        enemyAction = 0;
                        break;
                    case 7: //Attack frame
                    // Each branch breaks on its own, and the first free projectile is launched.
                    if (enemySprites[0].active == 0) { //For the first projectile
                        enemySprites[0].launch(enemyX, upperLimit);
                        break;
                    } else if (enemySpriteCount > 1 && enemySprites[1].active == 0) { //For the second projectile
                        if (stageIndex == 1){ //Slows down the second projectile (waterfall stage)
                            // launch leaves period alone, so it stays 2 until setupStage calls
                            // setPeriod again.
                            enemySprites[1].period = 2;
                        }
                        enemySprites[1].launch(enemyX, upperLimit);
                        break;
                    } else if (stageIndex == 3){// Only for the enemy in the cave stage
                        // With both projectiles out, the cave enemy steers the first one 5 pixels
                        // toward the player.
                        if (enemySprites[0].x > playerX){
                            enemySprites[0].x -= 5;
                        } else {
                            enemySprites[0].x += 5;
                        }
                        break;
                    } else { 
                        if (stageIndex == 0){// Only for the enemy in the valley stage: jump the projectile ahead
                            // Period 1 makes each of the three updates move, so the projectile
                            // jumps 15 pixels. 2 restores the stage 1 value from setPeriod(0).
                            enemySprites[0].period = 1;
                            enemySprites[0].update();
                            enemySprites[0].update();
                            enemySprites[0].update();
                            enemySprites[0].period = 2;
                        }
                        break;
                    }
                    case 6: //Defence mode
                        // Defending turns into a move as soon as the loop below finds an active
                        // player projectile.
                        enemyAction = 3;
                        if (stageIndex == 3){ //Only for the enemy in the cave stage
                            // In the cave the first projectile is steered 7 pixels toward the
                            // player, even when it is not active.
                            if (enemySprites[0].x > playerX){
                                enemySprites[0].x -= 7;
                            } else {
                                enemySprites[0].x += 7;
                            }
                        }
                        break;
                }
                // Draw the enemy, depending on which half of the screen it is in
                if (enemyX < 90 ) {
                    if (enemyAction == 0) { 
                        g.drawImage(enemyImages[2], enemyX, 22, Graphics.TOP|Graphics.LEFT);
                    } else if (enemyAction == 1) { 
                        g.drawImage(enemyImages[4], enemyX, 22, Graphics.TOP|Graphics.LEFT);
                    } else if (enemyAction == 2) {
                        g.drawImage(enemyImages[1], enemyX, 22, Graphics.TOP|Graphics.LEFT);                
                    } else if (enemyAction == 3) { //When the enemy is defending
                        g.drawImage(enemyImages[2], enemyX, 22, Graphics.TOP|Graphics.LEFT);
                    } else { //For attacking mode
                        g.drawImage(enemyImages[0], enemyX, 22, Graphics.TOP|Graphics.LEFT);   
                    }
                } else { //when enemy is facing right
                    if (enemyAction == 0) { 
                        g.drawImage(enemyImages[3], enemyX, 22, Graphics.TOP|Graphics.LEFT);                
                    } else if (enemyAction == 1) { 
                        g.drawImage(enemyImages[4], enemyX, 22, Graphics.TOP|Graphics.LEFT);                
                    } else if (enemyAction == 2) {
                        g.drawImage(enemyImages[1], enemyX, 22, Graphics.TOP|Graphics.LEFT);                
                    } else if (enemyAction == 3) { 
                        g.drawImage(enemyImages[3], enemyX, 22, Graphics.TOP|Graphics.LEFT);
                    } else {  
                        g.drawImage(enemyImages[5], enemyX, 22, Graphics.TOP|Graphics.LEFT);
                    }
                }  
                // Drawn after the enemy, so these pieces cover it.
                if (stage == 4){ //The rocks in front for the cave stage
                    g.drawImage(caveRock, 0, 44, Graphics.TOP|Graphics.LEFT);
                } else if (stage == 3) { //The big bamboo for the bamboo stage
                    g.drawImage(bigBamboo, 148, 30, Graphics.TOP|Graphics.LEFT);
                } else if (stage == 2) { //waterfall and trees for the waterfall stage
                    g.drawImage(waterfall, 0, 10, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(tree, 0, 55, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(tree, -10, 65, Graphics.TOP|Graphics.LEFT);
                }   
                
                // Now show the sprites, deciding whether to reset and advance
                // the individual frames
                for (int i = 0; i<playerSpriteCount; i++) {
                    if (playerSprites[i].active == 1) {
                        playerSprites[i].update();
                        // The defending enemy sidesteps away from the projectile. It moves left
                        // when the projectile is at or right of enemyX, and right otherwise.
                        if (enemyAction == 3){
                            if (playerSprites[i].x >= enemyX){
                                enemyAction = 2;
                            }else if (playerSprites[i].x <= enemyX){
                                enemyAction = 1;
                            }
                        }
                        // Now check for a hit on the enemy
                        if (playerSprites[i].x+20 >= enemyX && playerSprites[i].x <= enemyX+20)
                            if (playerSprites[i].direction == -1 && playerSprites[i].y >= upperLimit ) enemyHit = 1;
                        // Draw the current image with the right action, and at the right position
                        g.drawImage(frameImages[selection][playerSprites[i].frame], playerSprites[i].x, playerSprites[i].y, Graphics.TOP|Graphics.LEFT);
                    }
                }

                for (int i = 0; i<enemySpriteCount; i++) {
                    if (enemySprites[i].active == 1) {
                        enemySprites[i].update();
                        // Now check for a hit on the player
                        if (enemySprites[i].x+28 >= playerX && enemySprites[i].x <= playerX+28)
                        if (enemySprites[i].direction == -1 && enemySprites[i].y >= lowerLimit) playerHit = 1;
                        // Draw the current image with the right action, and at the right position
                        g.drawImage(frameImages[stageIndex][enemySprites[i].frame], enemySprites[i].x, enemySprites[i].y, Graphics.TOP|Graphics.LEFT);
                    }
                }

                // Change the enemy action if necessary
                switch (enemyAction) {
                    case 1: // Move right, for real
                        // At an edge the action flips instead of moving. Moving 4 pixels at a time
                        // from 70, enemyX stays within 30..130.
                        if (enemyX < 128) {
                            enemyX += 4; } else enemyAction = 2; 
                        break;
                    case 2: // Move left, for real
                        if (enemyX > 32) { enemyX -= 4; } else enemyAction = 1; 
                        break;
                }
                // Check for an attack flag
                if (attackFlag == 1) {
                    // Cleared at once, so the attack pose shows for one frame per press.
                    attackFlag = 0;
                    if (playerX < 80) {
                        g.drawImage(playerImages[0], playerX, 74, Graphics.TOP|Graphics.LEFT);
                    } else {
                        g.drawImage(playerImages[5], playerX, 74, Graphics.TOP|Graphics.LEFT);
                    }
                } else {
                    if (playerX < 80 ) {
                        if (moveInput == 0) {
                            g.drawImage(playerImages[2], playerX, 74, Graphics.TOP|Graphics.LEFT);
                        } else if (moveInput == 1) {
                            g.drawImage(playerImages[1], playerX, 74, Graphics.TOP|Graphics.LEFT);                
                        } else if (moveInput == 2) {
                            g.drawImage(playerImages[4], playerX, 74, Graphics.TOP|Graphics.LEFT);                
                        }
                    } else {
                        if (moveInput == 0) {
                            g.drawImage(playerImages[3], playerX, 74, Graphics.TOP|Graphics.LEFT);                
                        } else if (moveInput == 1) {
                            g.drawImage(playerImages[1], playerX, 74, Graphics.TOP|Graphics.LEFT);                
                        } else if (moveInput == 2) {
                            g.drawImage(playerImages[4], playerX, 74, Graphics.TOP|Graphics.LEFT);                
                        }
                    }
                }
                // Show hits if any
                if (enemyHit == 1) {
                    // This is a flag, not a count, so several projectiles landing in one frame
                    // cost one hit.
                    enemyHit = 0;
                    enemyLife -= spellDamage;
                    g.drawImage(enemyHitCloud, enemyX -3, 22, Graphics.TOP|Graphics.LEFT);
                    sound.play();
                }
                if (playerHit == 1) {
                    playerHit = 0;
                    playerLife -= attackDamage;
                    g.drawImage(playerHitCloud, playerX, 74, Graphics.TOP|Graphics.LEFT);
                    sound.play();
                }
                // Each hit takes life from either player or enemy
                // If the player has 0 life, then state = 4 and the game is over
                // If the enemy has 0 life, then state = 1 and the player gets ready 
                // to take on harder enemy, or state = 11 after the last stage.
                if (playerLife <= 0) {
                // Loss is checked before win, so when both lives reach 0 in the same frame the
                // player loses.
                stage = 1;
                try {
                    nextStageImage = Image.createImage("/image/rnormal01.png");
                } catch (Exception e) { }
                state = 4;
                } else if (enemyLife <= 0) {
                    if (stage < 4) {
                        stage++;
                        state = 1;
                    } else {
                        stage = 1;
                        try {
                            nextStageImage = Image.createImage("/image/rnormal01.png");
                        } catch (Exception e) { }
                        state = 11;
                        }
                }
                // Basic life meters for the player and the enemy
                g.drawImage(lifeBar, 0, 131, Graphics.TOP|Graphics.LEFT);
                g.setColor(255, 0, 0);
                g.fillRect(19, 135, playerLife, 7);
                g.fillRect(151-enemyLife, 135, enemyLife, 7);
                g.setColor(0, 0, 0);
                break;  // End of case 3 that moves the game along

            case 4: // The player has lost: game over
                // Set to 0 on every game-over frame, so the next run starts the enemy at 55 life.
                this.clears = 0;
                g.setColor(0, 0, 0); // Clear the background
                g.fillRect(0, 0, 176, 144);
                g.drawImage(gameOverImage, 88, 52, Graphics.HCENTER|Graphics.TOP);
                g.setColor(255, 0, 0);
                g.drawString("Press 1 to restart", 88, 100, Graphics.HCENTER|Graphics.TOP);
                break;

            case 6:// Load all the images, then show the front page
                // Runs on the frame after the loading screen was drawn, so that screen stays up
                // while every image loads.
                loadImages();
                state = -1;
                break;
                
            case 10: // Show the loading screen
                g.drawImage(loadingImage, 88, 50, Graphics.HCENTER|Graphics.TOP);
                g.drawString("Loading.....", 88, 80, Graphics.HCENTER|Graphics.TOP);
                state = 6; 
                break;
            
            case 11:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, 144);
                g.setColor(255, 0, 0);
                g.drawString("All stage clear!", 88, 70, Graphics.HCENTER|Graphics.TOP);
                g.drawString("Press 1 to restart", 88, 90, Graphics.HCENTER|Graphics.TOP);
                break;
        } // End of switch statement for state
    } // End of paint

    // After they key is released, just stop moving
    protected void keyReleased(int keyCode) {
        // Releasing any key stops movement.
        moveInput = 0;
    }

    // Keystroke dispatching
    public void keyPressed(int keyStroke) {
        // Checked alongside the raw key codes, so both the number keys and the device's direction
        // keys work.
        int action = getGameAction(keyStroke);
        switch (state) {
            case -1:
                if (keyStroke == Canvas.KEY_NUM1) {
                    state = 0; } 
                break;    

            case 0:
                if (keyStroke == Canvas.KEY_NUM2 || action == Canvas.UP){
                    if (selection != 0){
                        selection--;
                    }
                } else if (keyStroke == Canvas.KEY_NUM8 || action == Canvas.DOWN){
                    // selection stays within 0..3, which matches the frameImages rows and the
                    // damageTable entries.
                    if (selection != 3){
                        selection++;
                    }
                } else if (keyStroke == Canvas.KEY_NUM5 || action == Canvas.FIRE){
                    // This is how many projectiles the chosen weapon may have out at once.
                    if (selection == 0){
                        playerSpriteCount = 1;
                    } else if (selection == 1){
                        playerSpriteCount= 2;
                    } else if (selection == 2){
                        playerSpriteCount = 3;
                    } else if (selection == 3){
                        playerSpriteCount = 1;
                    }
                    spellDamage = damageTable[selection];
                // Only the sprites this weapon uses get a period; the rest keep their earlier
                // values.
                for (int i = 0; i<playerSpriteCount; i++) {
                    playerSprites[i].setPeriod(selection);
                }
                    state = 1; }
                break;
            
            // Main driving switches
            /* For the playing game, which is on only when state = _3_, are
            binded to the keys below and to the game action buttons*/
            case 3: // Running game
                if (keyStroke == Canvas.KEY_NUM4 || action == Canvas.LEFT) {
                    moveInput = 1;
                    } else if (keyStroke == Canvas.KEY_NUM6 || action == Canvas.RIGHT) {
                    moveInput = 2;
                    } else if (keyStroke == Canvas.KEY_NUM5 || action == Canvas.FIRE) {
                    attackFlag = 1;
                    // With selection 1, fire never launches the second projectile; that one comes
                    // only from key 2, at period 2. Only selection 2 uses the third projectile.
                    if (playerSprites[0].active == 0) {
                        playerSprites[0].launch(playerX, lowerLimit);
                    } else if (playerSpriteCount > 1 && playerSprites[1].active == 0 && selection != 1) {
                        playerSprites[1].launch(playerX, lowerLimit);
                    } else if (playerSpriteCount > 2 && selection == 2 && playerSprites[2].active == 0) {
                        playerSprites[2].launch(playerX, lowerLimit);
                    }
                }  else if (keyStroke == Canvas.KEY_NUM1) {
                     if (selection == 3){
                        // Steers the first projectile sideways after launch. It moves even when
                        // the projectile is inactive.
                        playerSprites[0].x -= 5;
                     }
                } else if (keyStroke == Canvas.KEY_NUM3) {
                    if (selection == 3){
                        playerSprites[0].x += 5;
                     }
                } else if (keyStroke == Canvas.KEY_NUM2) {
                    if (selection == 0){
                        // This is the same jump as the stage 1 enemy's: three moves at period 1,
                        // then period goes back to 2.
                        playerSprites[0].period = 1;
                        playerSprites[0].update();
                        playerSprites[0].update();
                        playerSprites[0].update();
                        playerSprites[0].period = 2;
                    }
                    if (selection == 1){
                        if (playerSprites[1].active == 0) {
                            playerSprites[1].period = 2;
                            playerSprites[1].launch(playerX, lowerLimit);
                        }
                    }
                }
                break;
            
            case 4:
                if (keyStroke == Canvas.KEY_NUM1) {
                    state = -1; } 
                break;  

            case 11:
                if (keyStroke == Canvas.KEY_NUM1) {
                    // Restarting after a full clear goes to the weapon chooser, not the front
                    // page, and keeps the higher enemy life.
                    clears++;
                    state = 0; } 
                break;  

        } // End of switch statement for state in keyPressed
    } // End of keyPressed
}
