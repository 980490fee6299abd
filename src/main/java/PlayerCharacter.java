// PlayerCharacter: player actor with its per-frame state machine, event handling and state commands
public final class PlayerCharacter extends Actor2 {
    /**
     * Runs one frame for the player, in a fixed order: state 116 is handled first and returns,
     * then a player that is not the camera target only copies the stood-on actor's carry, then the
     * debug free-move path returns early, and only after those come the animation tick, the state
     * switch, shadow and stand-on updates, action and input timers, the per-frame flag reset and
     * the tile refresh.
     */
    public final void update() {
      this.updated = true;

      // State 116: follow the target until close enough
      if (state == 116 && this.target != null) {
        // dist is compared against two thresholds; beyond 7680 the player walks toward the target
        // and returns, otherwise it stops.
        int dist = Actor.distance(x - this.target.x, this.y - this.target.y);
        if (dist > 7680) {
          speed = 1280;
          // Beyond 25600 the speed rises by half, so 1280 becomes 1280 + 640 = 1920.
          if (dist > 25600) {
          speed += speed >> 1;
          }
          moveTo(this.target.x, this.target.y);
          setAnim(3);
          return;
        } else {
          speed = 0;
          // Within 7680 the speed is zeroed and the velocity set to (0, -1); the state is not
          // changed here, so this check repeats every frame.
          setVelocity(0, -1);
        }
        return;
      }

      // Not the camera target: only follow the height of the actor stood on
      if (GameScreen.camTarget != this) {
        // Actors of type 3 are excluded, so standing on one keeps the player's own carry.
        if (standOn != null && standOn.type != 3) {
          carry = standOn.carry;
        }
        return;
      }

      if (GameScreen.hardUnlocked && GameScreen.debugView && GameScreen.camTarget == this) {
        if (GameEngine.debugKey() != -1) {
          new StringBuffer().append(GameEngine.toCell(x)).append(",").append(GameEngine.toCell(y)).toString();
        }

        // Debug free-move
        if (GameEngine.isHeld(3)) {
          // The else-if chain moves along only one axis per frame, checking keys 3, 4, 1 and 2 in
          // that order.
          x -= GameEngine.toUnits(20);
        } else if (GameEngine.isHeld(4)) {
          x += GameEngine.toUnits(20);
        } else if (GameEngine.isHeld(1)) {
          y -= GameEngine.toUnits(20);
        } else if (GameEngine.isHeld(2)) {
          y += GameEngine.toUnits(20);
        }
        // The tile is re-read at the new position without the 0 to 15 range check used at the end
        // of update.
        tileType = GameScreen.tileAt(GameEngine.toCell(x), GameEngine.toCell(y));
        return;
      }

      tickAnim();

      switch (state) {
        case 0:
          // Idle state: wait for input
          if (isPressed(0)) {
            // Direction pressed: start moving
            setState(1);
          } else if (GameEngine.wasPressed(5)) {
            // The returned result is not used; a successful interaction changes state inside
            // tryInteract itself.
            tryInteract();
          } else if (GameEngine.wasPressed(16) && GameScreen.warpFlag) {
            GameScreen.playerActor.release();
            GameEngine.consume(16);
            // A type-26 shadow is removed by setting it to state -2, and the reference is dropped
            // so the later shadow block skips it.
            if (shadow != null && shadow.type == 26) {
              shadow.setState(-2);
              shadow = null;
            }
          }
          break;

        case 22:
          // Wait for the screen transition to finish, then change screen state
          if (GameScreen.transition == 0) {
            GameScreen.changeState(12);
          }
          break;

        case 1:
          // Moving: continue until direction is released
          int savedFacing = this.facing;
          if (isPressed(0)) {
            // Still holding direction; only re-enter movement if direction changed
            if (savedFacing != this.facing) {
              setState(1);
            }
          } else {
            // Released direction; return to idle
            setState(0);
          }
          break;
        case 52:
          // Start moving again as soon as a direction is pressed
          if (isPressed(0)) {
            setState(1);
          }
          break;
        case 51:
          // Restore speed, then leave to state 115 or 52 once allowed
          this.speed = this.maxSpeed;
          if (this.landingDone()) {
            // Tile 23 below leads to state 115; any other value leads to state 52.
            if (this.tileBelow() == 23) {
              setState(115);
            } else {
              setState(52);
            }
          }
          break;
        case 101:
          // Setting state 101 while already in it re-enters the same state after turning around.
          if (this.readyToAct()) {
            this.turnAround();
            setState(101);
          }
          // Both conditions must hold: at least 3 charges and button 5 held; the move uses mode 3
          // on the current tile.
          if (this.charges >= 3) {
            if (GameEngine.isHeld(5)) {
              beginMove(this.tileType, 3, this.tileType);
              setAnim(15);
            }
          }
          break;
        case 102:
          // Attached to the target actor
          if (GameEngine.isHeld(5)) {
            // Let go of the target
            boolean turnAway = !this.target.flipped && this.target.props[9] > 0 && this.target.props[10] - this.target.props[9] < 8192 && this.facing == 180;
            if (!turnAway) {
              turnAway = this.target.flipped && this.target.props[9] < 0 && this.target.props[10] + this.target.props[9] < 8192 && this.facing == 0;
            }
            if (turnAway) {
              this.turnAround();
            }
            // The target is cleared after the move starts, and the break skips the attach code
            // below, which reads the target.
            beginMove(this.tileType, 4, this.tileType);
            setAnim(15);
            this.target = null;
            break;
          } else if (GameEngine.isHeld(3)) {
            // Turn the target left
            this.target.face(180);
          } else if (GameEngine.isHeld(4)) {
            // Turn the target right
            this.target.face(0);
          }
          // Keep attached to the target
          int attachY = GameEngine.toUnits(10) + this.target.spot[1];
          // The same toUnits(10 + ...) offset pattern is used when attaching in handleEvent; here
          // it also adds props[3] and subtracts the target's y.
          int attachHeight = GameEngine.toUnits(10 + this.target.props[6] + this.target.props[3]) - this.target.y;
          attachTo(this.target.x, attachY, attachHeight);
          short tilt = this.target.props[9];
          // For a tilt from -0x2D00 to 0x2D00, tiltPos runs from 0 to 0x5A00, mirrored when the
          // target is not flipped.
          int tiltPos = this.target.flipped ? tilt + 0x2D00 : 0x5A00 - (tilt + 0x2D00);
          // Integer division gives 0 to 5, so frames 24 to 29: tilt 0 gives 0x2D00 * 5 / 0x5A00 =
          // 2, frame 26; an unflipped target at tilt 0x2D00 gives frame 24.
          int frame = tiltPos * 5 / 0x5A00;
          frame += 24;
          // Face the same way as the target
          if (!this.target.flipped && this.facing != 180 || this.target.flipped && this.facing != 0) {
            this.turnAround();
          }
          // Animation frame follows the target's angle
          setAnim(frame);
          break;
        case 108:
          // Charge the windup by pressing the button while it drains
          if (this.target != null) {
            if (GameEngine.wasPressed(5)) {
              // Each new press adds 500, while the drag below is subtracted on every frame, so the
              // button must be pressed faster than the charge drains.
              windup += 500;
            }
            windup -= GameEngine.dragRate;
            approach(windup, 3000);
            // Below 0 the windup is cancelled; above 3000 it completes; between the two the state
            // stays 108.
            if (windup < 0) {
              // Charge depleted: cancel state
              setState(0);
              this.target = null;
              clearPending();
            } else if (windup > 3000) {
              // Charge complete: notify the target
              setState(109);
              // Event 0 is sent to the target before the reference is cleared, so the target
              // receives this actor as the sender.
              this.target.handleEvent(this, 0, 0, 0, 0);
              this.target = null;
              clearPending();
            }
          }
          break;
        case 110:
        case 111:
          gotoRange(110, 111, 3);
          if (this.target == null) break;
          if (this.target.type == 18) {
            // Height change depends on how far carry is from windupMax
            pulse = 2048 * (Actor2.windupMax - carry + Actor.randRange(2048, 2000)) / Actor2.windupMax;
            carry += Actor.jitter(pulse);
            // Random horizontal drift
            x += Actor.randRange(256, 1200) - 128;
          }
          break;
        case 115:
          GameScreen.cameraLocked = true;
          GameScreen.setSequence(0, 0);
          speed = maxSpeed;
          // speed takes the old maxSpeed first, then maxSpeed shrinks to 7/8 on each frame, for
          // example 1024, 896, 784.
          maxSpeed = 7 * maxSpeed / 8;
          // The mask clears bit 0x10, which command 18 with subCmd 116 sets.
          flags &= 0xFFFFFFEF;
          y -= Actor.jitter(- 3072);
          if (fallFinished()) {
          setState(20);
          }
          break;
      }

      // Update shadow position if active
      if (shadow != null && shadow.type == 26) {
        // The shadow is drawn 12800 units above y at the player's carry height, and it is removed
        // once warpFlag is cleared.
        shadow.show(x, y - 12800, carry);
        if (!GameScreen.warpFlag) {
          shadow.setState(-2);
          shadow = null;
        }
      }

      // Follow the height of the actor stood on
      if (standOn != null && standOn.type != 3) {
        carry = standOn.carry;
      }

      tickActions();
      tickInputTimer();
      // These values are set by handleEvent (events 104, 108, 106 and 202) and are cleared only
      // after the state code has read them, so an event lasts until the end of the next update.
      this.pendingAction = -1;
      this.holdFlag = false;
      this.pressFlag = false;
      this.pressSource = null;
      // In states 50, 51 and 52 the tile is not refreshed, and tiles outside 0 to 15 leave the
      // previous tileType in place.
      if (this.state == 51 || this.state == 50 || this.state == 52) return;
      int currentTile = GameScreen.tileAt(GameEngine.toCell(this.x), GameEngine.toCell(this.y));
      if (currentTile < 0 || currentTile > 15) return;
      this.tileType = currentTile;
    }

    /**
     * Dispatches on eventType; any type not listed is ignored, and several cases change state or
     * position only under guards.
     */
    public final void handleEvent(Actor triggerActor, int eventType, int arg2, int arg3, int arg4) {
      switch (eventType) {
        case 4:
          // Collision event
          if (triggerActor != null) {
            switch (triggerActor.type) {
              case 55:
                // Step onto a type-55 actor
                if (state != 1 && state != 104) break;
                // When both heights are 0, the player snaps to the position given in arg2 and
                // arg3.
                if (carry == 0 && triggerActor.carry == 0) {
                  // Both at zero height: stand on it at the given position
                  carry = triggerActor.carry;
                  standOn = triggerActor;
                  x = arg2;
                  y = arg3;
                  setState(0);
                  break;
                }
                // Actor at its full height
                if (carry == 0 && triggerActor.carry == GameEngine.toUnits(triggerActor.props[8] * 20)) {
                  if (holdFlag) {
                    carry = triggerActor.carry;
                    y += carry; // Stand on top
                    standOn = triggerActor;
                    setState(0);
                  }
                }
                break;
              case 3:
                return;
            }
          }
          break;
        case 104:
          this.pendingAction = arg4;
          this.pendingX = arg2;
          // Events 104 and 108 store the same values and differ only in pendingMode, 0 or 1.
          this.pendingMode = 0;
          break;
        case 108:
          this.pendingAction = arg4;
          this.pendingX = arg2;
          this.pendingMode = 1;
          break;
        case 0:
          // Taken damage
          if (this.state == 51) break;
          if (GameScreen.camTarget != this) break;
          // Damage is ignored in states 20 to 22 and whenever hurtTimer is 0 or more; command 10
          // with subCmd 103 sets it to 1500.
          if (this.state <= 22 && this.state >= 20 || this.hurtTimer >= 0) break;
          // Apply knockback then damage
          this.knockback(triggerActor.x, triggerActor.y);
          health -= arg4;
          // Health at 0 or below leads to state 20 instead of the hurt state 103.
          if (health > 0) {
            setState(103);
          } else {
            setState(20);
          }
          GameScreen.redrawFlag = true;
          break;
        case 106:
          // Allows standing on a type-55 actor at full height this frame
          this.holdFlag = true;
          break;
        case 202:
          // Remember the actor that sent this event for this frame
          this.pressFlag = true;
          this.pressSource = triggerActor;
          break;
        case 200:
          // Attach to the actor when close enough in height
          if (this.state == 101) break;
          // lastTouched blocks attaching to the same actor again until command 10 clears it with
          // subCmd 0 or 52.
          if (this.lastTouched == triggerActor) break;
          // The gap is measured in cells: carry at 30 cells and props[6] at 15 gives 15, which is
          // under 20, so the player attaches.
          int hGap = Math.abs(GameEngine.toCell(carry) - triggerActor.props[6]);
          if (hGap >= 20) break;
          this.setState(101);
          int height = triggerActor.props[6];
          // The same offset is used both to raise y and as the attach height.
          int offset = GameEngine.toUnits(height + 10);
          this.attachTo(triggerActor.x, triggerActor.y + offset, offset);
          this.lastTouched = triggerActor;
          break;
        case 201:
          // Attach to the actor and make it the target
          if (this.state == 102) break;
          if (this.lastTouched == triggerActor) break;
          int targetGap = Math.abs(GameEngine.toCell(carry) - triggerActor.props[6]);
          if (targetGap >= 20) break;
          this.setState(102);
          int targetHeight = triggerActor.props[6];
          int targetOffset = GameEngine.toUnits(targetHeight + 10);
          this.attachTo(triggerActor.x, triggerActor.y + targetOffset, targetOffset);
          this.lastTouched = triggerActor;
          this.target = triggerActor;
          // The target is told the player's facing when grabbed.
          this.target.grab(this.facing);
          break;
        case 100:
          // Start state 110 with a type-18 target
          if (triggerActor.type != 18) break;
          this.target = triggerActor;
          // For example, arg4 of 2 gives toUnits(40) + toUnits(4); this static value is the
          // divisor in the pulse formula in update.
          Actor2.windupMax = GameEngine.toUnits(arg4 * 20);
          Actor2.windupMax += GameEngine.toUnits(4);
          this.setState(110);
          // The tile is taken from originX and originY, not from the current position.
          this.tileType = GameScreen.tileAt(GameEngine.toCell(originX), GameEngine.toCell(originY));
          break;
        case 101:
          // Move to the tile of the type-18 actor
          if (triggerActor.type != 18) break;
          this.targetTile = GameScreen.tileAt(GameEngine.toCell(triggerActor.x), GameEngine.toCell(triggerActor.y));
          beginMove(this.targetTile, 2, this.targetTile);
          this.target = null;
          break;
        case 5:
          // Leaving a type-55 actor
          if (triggerActor.type != 55) break;
          if (triggerActor.carry != 0) {
            this.targetTile = GameScreen.tileAt(GameEngine.toCell(x), GameEngine.toCell(y));
            // If the player is still on the actor's own tile, it moves off with mode 1; otherwise
            // it drops by carry.
            if (targetTile == triggerActor.tileType) {
              beginMove(this.tileType, 1, this.tileType);
              standOn = null;
              break;
            }
            // Drop down from the actor's height
            y -= carry;
            // The tile index rises by whole 20-cell steps of the dropped height: 40 cells adds 2,
            // and 39 adds 1.
            this.tileType += GameEngine.toCell(carry)/20;
            carry = 0;
            standOn = null;
            break;
          }
          carry = 0;
          standOn = null;
          break;
      }
    }

    /**
     * typeCmd 10 handles subCmd values that match state numbers used in update, typeCmd 3 resets
     * the wander fields, and typeCmd 18 with subCmd 116 sets flag bit 0x10; other values do
     * nothing.
     */
    public final void handleCommand(int typeCmd, int arg1, int arg2, int subCmd) {
      if (typeCmd == 10) {
        switch (subCmd) {
          case 51:
            this.restoreFrom(this.targetY);
            standOn = null;
            break;
          case 0:
            // Rounds facing to the nearest multiple of 90 by integer division: 130 becomes 90 and
            // 136 becomes 180.
            facing = (facing + 45) / 90 * 90;
            lastTouched = null;
            break;
          case 1:
            break;
          case 52:
            this.lastTouched = null;
            break;
          case 116:
            flags &= 0xFFFFFFEF;
            break;
          case 22:
            GameScreen.setSequence(18, this.cellIndex);
            break;
          case 103:
            // Start hurt timer
            hurtTimer = 1500;
            break;
        }
        return;
      }
      if (typeCmd == 3) {
        // The idle timer starts from Actor.randomInt(8) and the wander counters are reset.
        idleTimer = Actor.randomInt(8);
        wanderOn = false;
        wanderDir = -1;
        wanderStep = 1;
        wanderCount = 4;
        return;
      }
      if (typeCmd == 18) {
        switch (subCmd) {
          case 116:
            flags |= 0x10;
            break;
          case 1:
            break;
        }
        return;
      }
    }

    public final boolean tryInteract() {
      // When carry is nonzero the XOR clears the only set bit, so the search runs with mask 0.
      long searchMask = 1073741824L;
      if (carry != 0) {
        searchMask ^= 1073741824L;
      }
      Actor found = findNear(searchMask, 0L);
      if (found != null && found.type == 30) {
        // Interaction is refused only when found is in state 161 and the actor whose id is in
        // props[7] is of type 67 in state 102 or 103; foundActor is assigned only when state 161
        // is checked.
        if (found.state != 161 || (foundActor = GameScreen.findActorById(found.props[7])).type != 67 || foundActor.state != 102 && foundActor.state != 103) {
          // State 107 is set and immediately replaced by 109, and target holds found only while
          // event 0 is delivered.
          setState(107);
          target = found;
          setState(109);
          target.handleEvent(this, 0, 0, 0, 0);
          target = null;
          // This branch needs found to be in state 162 after the event and a type-202 event
          // received since the last update.
          if (found.state == 162 && pressFlag) {
            GameScreen.npcActor.setState(0);
            GameScreen.playerActor.release();
            GameEngine.consume(16);
            if (shadow != null && shadow.type == 26) {
              shadow.setState(-2);
              shadow = null;
            }
            if (pressSource != null) {
              pressSource.setState(-2);
            }
          }
          return true;
        } else {
          return false;
        }
      }
      return false;
    }

    /**
     * Returns 1792 for dir 0, 768 for dir 3 and the current speed otherwise; as a side effect it
     * also refreshes targetTile from the current position.
     */
    public final int speedFor(int dir) {
      int result = speed;
      targetTile = GameScreen.tileAt(GameEngine.toCell(x), GameEngine.toCell(y));
      if (dir == 0) {
        result = 1792;
      } else if (dir == 3) {
        result = 768;
      }
      return result;
    }
}
