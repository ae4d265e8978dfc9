/*
 * Drives a guard enemy that, on every other update, moves toward the player, costs it one hit
 * point when in range, and fires a flame when the player is first in line along its facing. Once
 * onTouch has run delay down, mode starts a death animation that update advances every other tick
 * until the guard is solid and render stops drawing it. render picks frame and angle from mode,
 * fireTimer and direction, using Player.frames and Player.angle as shared scratch values.
 */
package unnamed;

/**
 * Patrolling attacking guard.
 */
public class PatrolGuard extends Enemy {

	/**
	 * Counts active updates: at 10 the line-of-sight check runs, 11 marks a shot for the firing
	 * frame, and the next update reaches 12 and resets it.
	 */
	private int fireTimer;

	/**
	 * Constructor.
	 */
	public PatrolGuard(byte col, byte row) {
		super(col, row);
	}

	public void render() {
		dirty = false;

		if (solid) {
			return;
		}

		paint();

		// Modes 1, 2 and 3 draw frames 2, 3 and 4; at mode 4 the guard is solid and render returns
		// early. Player.angle is set only in this branch.
		if (mode != 0) {
			Player.frames = 1 + mode;

			if (dirX > 0) {
				Player.angle = 270;
			} else if (dirX < 0) {
				Player.angle = 90;
			} else if (dirY > 0) {
				Player.angle = 180;
			} else if (dirY < 0) {
				Player.angle = 0;
			}

		} else if (fireTimer == 11) {
			Player.frames = 4;
		} else {
			Player.frames = Player.frames > 1 ? 1 : 0;
		}

		GameCanvas
				.drawSprite(GameCanvas.enemySheet, col, row, width,
						height, Player.frames * width, 6, Player.angle);

		prevCol = col;
		prevRow = row;
	}

	/**
	 * Attack.
	 */
	public void attack() throws Exception {
		GameMap.player.changeHealth(-1);
	}

	public void update() throws Exception {

		// onTouch sets phase false, so mode reaches 2, 3 and 4 on the 2nd, 4th and 6th calls.
		if (mode > 0) {

			if (phase) {
				++mode;

				// dirty
				dirty = true;

				if (mode > 3) {
					solid = true;
				}
			}

			phase = !phase;
			return;
		}

		if (phase) {

			// get direction to player
			measureToPlayer();

			// absolute distances
			int absDx = dx < 0 ? -dx : dx;
			int absDy = dy < 0 ? -dy : dy;

			// in attack range
			if (absDx <= width) {
				if (absDy <= height) {
					attack();
				}
			}

			moveX = 0;
			moveY = 0;

			// Both axes can be chosen, giving diagonal steps: dx 6, dy -5 sets moveX 1 and moveY
			// -1, while dx 6, dy 2 moves along x only, since 6 is not above 12.
			if ((absDx * 3) > (absDy * 2)) {
				if (dx > 0) {
					moveX = 1;
				} else {
					moveX = -1;
				}
			}
			if ((absDy * 3) > (absDx * 2)) {
				if (dy > 0) {
					moveY = 1;
				} else {
					moveY = -1;
				}
			}

			if ((moveX != dirX) || (moveY != dirY)) {
				move(moveX, moveY);
			}

			++fireTimer;

			if (fireTimer > 10) {
				dirty = true;
				fireTimer = 0;
			}
			if (fireTimer == 10) {

				fireTimer = 0;

				int dx = 0;
				int dy = 0;

				int targetCol = col;
				int targetRow = row;

				// Scans from the first cell past the facing edge to the first non-null entry;
				// leaving the grid throws, and no flame is fired.
				try {
					if (dirX > 0) {
						dx = width;
						dy = height - 1;

						targetCol = col + dx;
						targetRow = row + dy;
						while (GameMap.tileGrid[targetCol][targetRow] == null) {
							++targetCol;
						}
					} else if (dirX < 0) {
						dx = -1;
						dy = 0;

						targetCol = col + dx;
						targetRow = row + dy;
						while (GameMap.tileGrid[targetCol][targetRow] == null) {
							--targetCol;
						}
					} else if (dirY > 0) {
						dx = 0;
						dy = height;

						targetCol = col + dx;
						targetRow = row + dy;
						while (GameMap.tileGrid[targetCol][targetRow] == null) {
							++targetRow;
						}
					} else if (dirY < 0) {
						dx = width - 1;
						dy = -1;

						targetCol = col + dx;
						targetRow = row + dy;
						while (GameMap.tileGrid[targetCol][targetRow] == null) {
							--targetRow;
						}
					}

					if (GameMap.player == GameMap.tileGrid[targetCol][targetRow]) {
						int flameCol = col + dx;
						int flameRow = row + dy;

						fireTimer = 11;

						// dirty
						dirty = true;

						// fire flame
						GameMap.addEntity(new Flame((byte) (flameCol
								+ GameMap.scrollX), (byte) (flameRow
								+ GameMap.scrollY), dirX, dirY, true));
					}
				} catch (ArrayIndexOutOfBoundsException ex) {
					// search ran off the grid, ignore
				}
			}
		}

		phase = !phase;

	}

	public void onHit() {
		GameMap.tiles[col + GameMap.scrollX][row + GameMap.scrollY] = 46;
	}

	public void onTurn() {
		if (delay > 0) {
			GameMap.tiles[col + GameMap.scrollX][row + GameMap.scrollY] = -33;
		}
	}

	/**
	 * Always returns true; the death start runs once, since mode is then non-zero.
	 */
	public boolean onTouch() {
		--delay;
		if (delay <= 0 && mode == 0) {

			phase = false;

			GameMap.player.addPoints(5);

			// dirty
			dirty = true;

			// mode
			mode = 1;
		}
		return true;
	}

}
