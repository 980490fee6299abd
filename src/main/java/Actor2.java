// Actor2: base of the actors that walk, hop and fight, with the timing of their states
public abstract class Actor2 extends Actor {
    // Frames a turn waits in 101, a hop runs in 50, a landing holds in 51, a fall runs in 115 and
    // a rest holds in 109.
    static final int TURN_FRAMES = 16, MOVE_FRAMES = 4, LAND_FRAMES = 2, FALL_FRAMES = 30, REST_FRAMES = 8;
    // Milliseconds a frame takes off hurtTimer, and how far findNear looks.
    static final int FRAME_MS = 50, REACH = 5120;
    // Facing of the direction keys 1 up, 2 down, 3 left, 4 right.
    private static final int[] KEY_FACING = {-1, 90, 270, 180, 0};
    static int windupMax;
    boolean updated, holdFlag, pressFlag, wanderOn;
    Actor target, standOn, shadow, pressSource, lastTouched, foundActor;
    int maxSpeed = 1280, speed = maxSpeed, facing, charges, windup, pulse, flags;
    int pendingAction = -1, pendingX, pendingMode, health = 100, hurtTimer = -1;
    int originX, originY, targetTile, targetY, cellIndex, idleTimer, wanderDir, wanderStep, wanderCount;
    // For the display: the animation and its frames, and the windup gauge 0..100.
    int anim, animTime, gauge;
    // Frames in the state, frames walked on a held direction, and the tile a hop lands on.
    int stateTime, inputTime, landTile;

    // The speed of a move that beginMove starts.
    abstract int speedFor(int dir);

    @Override
    void setState(int s) {
      // charges count the turns of one stay in a state; re-entering it only restarts its timing.
      if (s != state) charges = 0;
      stateTime = 0;
      super.setState(s);
    }

    // True while a direction key (base + 1..4) is held; facing turns to it.
    boolean isPressed(int base) {
      for (int key = 1; key <= 4; key++) {
        if (GameEngine.isHeld(base + key)) {
          facing = KEY_FACING[key];
          return true;
        }
      }
      return false;
    }

    void tickInputTimer() {
      inputTime = state == 1 ? inputTime + 1 : 0;
    }

    // Steps toward (tx, ty) at speed.
    void moveTo(int tx, int ty) {
      int dx = tx - x, dy = ty - y, dist = distance(dx, dy);
      if (dist <= speed) {
        x = tx;
        y = ty;
        return;
      }
      x += (int) ((long) dx * speed / dist);
      y += (int) ((long) dy * speed / dist);
    }

    // A dir below 0 keeps the facing.
    void setVelocity(int speed, int dir) {
      this.speed = speed;
      if (dir >= 0) facing = dir;
    }

    void setAnim(int n) {
      if (anim != n) animTime = 0;
      anim = n;
    }

    void tickAnim() {
      animTime++;
    }

    void turnAround() {
      facing = (facing + 180) % 360;
    }

    void attachTo(int ax, int ay, int height) {
      x = ax;
      y = ay;
      carry = height;
    }

    // Pushed a cell away from (fromX, fromY).
    void knockback(int fromX, int fromY) {
      int dx = x - fromX, dy = y - fromY, dist = Math.max(1, distance(dx, dy));
      x += dx * 256 / dist;
      y += dy * 256 / dist;
    }

    void restoreFrom(int y) {
      this.y = y;
    }

    // Every TURN_FRAMES of the state; each time counts a charge.
    boolean readyToAct() {
      if (stateTime < TURN_FRAMES) return false;
      charges++;
      return true;
    }

    boolean fallFinished() {
      return stateTime >= FALL_FRAMES;
    }

    boolean landingDone() {
      return stateTime >= LAND_FRAMES;
    }

    // The tile landed on.
    int tileBelow() {
      return GameScreen.tileAt(GameEngine.toCell(x), GameEngine.toCell(y));
    }

    // Swaps the state between from and to every frames frames.
    void gotoRange(int from, int to, int frames) {
      if (stateTime >= frames) setState(state == from ? to : from);
    }

    // Starts a hop from fromTile at speedFor(kind); it lands in 51 on the ground under the start,
    // on toTile.
    void beginMove(int fromTile, int kind, int toTile) {
      speed = speedFor(kind);
      targetY = y - carry;
      tileType = fromTile;
      landTile = toTile;
      setState(50);
    }

    // The windup's gauge.
    void approach(int value, int max) {
      gauge = Math.max(0, Math.min(value, max)) * 100 / max;
    }

    // The next charge counts from 0.
    void clearPending() {
      windup = 0;
      gauge = 0;
    }

    // The frame's motion and timers, then the pending action of events 104 and 108.
    void tickActions() {
      stateTime++;
      if (state == 1 || state == 50) {
        // Along facing: 0 right, 90 up, 180 left, 270 down.
        double angle = Math.toRadians(facing);
        int dy = (int) Math.round(-Math.sin(angle) * speed);
        x += (int) Math.round(Math.cos(angle) * speed);
        y += dy;
        if (state == 50) {
          targetY += dy;
          if (stateTime >= MOVE_FRAMES) {
            carry = 0;
            tileType = landTile;
            setState(51);
          }
        }
      }
      if (hurtTimer >= 0) {
        hurtTimer -= FRAME_MS;
        if (hurtTimer < 0 && state == 103) setState(0);
      }
      if (state == 109 && stateTime >= REST_FRAMES) setState(0);
      // The action plays at pendingX: placed there (mode 0) or stepping toward it (mode 1).
      if (pendingAction >= 0) {
        setAnim(pendingAction);
        if (pendingMode == 0) {
          x = pendingX;
        } else {
          moveTo(pendingX, y);
        }
      }
    }

    // The nearest actor within REACH whose type bit (1L << type) is in include and not in exclude.
    Actor findNear(long include, long exclude) {
      Actor nearest = null;
      int best = REACH + 1;
      for (Actor actor : GameScreen.actors) {
        long bit = actor.type < 64 ? 1L << actor.type : 0;
        int dist = distance(actor.x - x, actor.y - y);
        if (actor != this && (include & bit) != 0 && (exclude & bit) == 0 && dist < best) {
          nearest = actor;
          best = dist;
        }
      }
      return nearest;
    }
}
