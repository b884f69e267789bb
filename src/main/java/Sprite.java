// This class describes the projectiles thrown by the player and the enemy.
// They move vertically, turn around, and reset once they come back to
// their limit.
public class Sprite {
    int spare;	 // ignore this field
    int x;	 // x location
    int y;	 // y location
    int active;	 // 1 if visible, 0 otherwise
    int period;  // move once every this many frames
    int tick;    // frame counter
    int direction = 1;	// 1 = moving up, -1 = moving down
    int homeY; 	// Home y position (stored only)
    int maxY; 	// Steps are only used up while y is below this
    int limitY; // Reset when reaching this y on the way down
    int steps = 2;	// Remaining steps below maxY
    int startFrame = 1; // Animation frame to start from when launched
    /**
     * Together with startFrame this keeps frame within 0..2. A player sprite goes 0, then 1 at
     * y 40 going up, then 2 on turning. An enemy sprite goes 2, then 1 on turning, then 0 at y 40
     * going down.
     */
    int frameStep;  // change the frame by this much when turning around
    int stepSign;
    int frame; // Look at this frame in the animation arrays

    // Constructor - homeY is only stored.  The limit is the y level at which
    // a sprite on its way down is reset
    public Sprite(int owner, int homeY, int limit) {
        this.homeY = homeY;
        this.limitY = limit; // The y level that tells it to go home
        if (owner == 1) { // Player sprites count frames up, enemy sprites down
            this.startFrame = 0;
            this.frameStep = 1;
        } else {
            this.startFrame = 2;
            this.frameStep = -1;
        }
    }

    // This method adjusts the rate of vertical movement
    public void setPeriod(int stage) {
        // Stages outside 0..3 leave period unchanged. Period must be non-zero before update runs,
        // since tick % period divides by it.
        switch (stage) {
            case 0:
                this.period = 2;
                break;
            case 1:
                this.period = 1;
                break;
            case 2:
                this.period = 1;
                break;
            case 3:
                this.period = 1;
                break;
        }
    }	
	
    // Launch this object from the indicated position
    public void launch(int xpos, int ypos) {
        // reset clears only tick and active, so position, steps, direction and frame must all be
        // set again here.
        steps = 2;
        x = xpos;
        y = ypos;
        active = 1; // Make the sprite visible if it wasn't before
        direction = 1;  // Always move up at first
        frame = startFrame;
        stepSign = frameStep;
    }

    // Move a step in the current direction
    public void update() {
    tick++;
    // With period 2 the sprite moves on every other call; with period 1 it moves on every call.
    if (tick%period == 0) { // Only move sometimes
        if (y < maxY && steps != 0) {
            steps--; // Count the number of steps
            // While the sprite moves up, the switch below takes these 5 pixels back off, so y
            // holds still while a step is counted.
            y += 5;	 // but always move the y down
        }
        // Reverse direction when no steps left
        if (steps == 0 && direction != -1) {
            direction *= -1;
            frame += stepSign;
        }

        // Advance the animation frame at this height, or reset once back at the limit
        if (y == 40 && stepSign*direction == 1) {
            frame += direction;
        } else if (y >= limitY && direction == -1) reset();

        // Now actually adjust the y value
        switch (direction) {
            case -1:
                y += 5;
                break;
            case  1:
                y -= 5;
                break;
        }
    }
    }

    // Return to the invisible, waiting state
    public void reset() {
        tick = 0;
        active = 0;
    }
}
