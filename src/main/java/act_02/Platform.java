/*
 * Drives level objects built from data-table rows. Type 0 objects read triggerTable and run one of
 * several modes: a settling animation, an elliptical orbit, a looping point path, a vanishing
 * transporter or a falling trap. Type 100 objects read skillTable, draw a row of tiles and push a
 * standing actor sideways. update passes each tick's displacement to the actor set by setListener
 * so it rides along. The static reverse, restart, pathKind and tickCount are shared by every
 * instance.
 */
package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Key path actor record + non-game object logic. */
 public final class Platform extends Sprite {//short key path

 	/**
 	 * Current mode 3 segment: its start point and end point.
 	 */
 	private int[] startPos = new int[2];
	private int[] endPos = new int[2];

	private int originX, originY, step;
	int triggerState, subState;
	private byte pathIndex;
	byte direction;

	public short[] path;
 	private short[] points;
	private short hits;
 	/**
 	 * Index into the 40-step sine table: the heading of the path segment, or the phase of an
 	 * orbit.
 	 */
 	private short angle = 0;
 	private short moveStep;
 	private short prevIdx, kind, nextIdx, radiusX, radiusY;
 	short startIdx,mode;
	boolean reached;
	int timer;
 
	private Actor mover;
 	public static boolean reverse = false;
 	private static int tickCount;

//	 CareTransport
	private int stepCount=0;//must not static
	/**
	 * Laid out like a triggerTable row: the restart code reads the start from [3] and [4], the
	 * speed from [5] and point pairs from [8].
	 */
	private short[] defaultPath={54, 3, 0, 175, 799, 5, 1, -1, 175, 799, 175, 482 };
	public static boolean restart;

	private static byte pathKind;

	Platform(int pathId, int type) {
		kind = (short) type;
		switch (kind) {
		case 0:
			startIdx = (short) pathId;
			// Row layout: [0] animation, [1] mode, [3] and [4] position, [5] speed, with -1 hiding
			// the object, [6] non-zero to start frozen, and mode data from [8].
			short[] data = DataTables.triggerTable[startIdx];
			mode = data[1];
			switch (mode) {
			case 1:// special

				velY = 0;
				velX = 0;
				break;
			case 2:
				velX = data[5];
				originX = data[3];
				originY = data[4];
				radiusX = data[8];
				radiusY = data[9];
				break;
			case 3:
				// Points follow the eight header shorts as x,y pairs, so at least two are needed;
				// the first segment runs from point 0 to point 1.
				path = new short[data.length - 8];
				System.arraycopy(data, 8, path, 0, path.length);
				prevIdx = 0;
				nextIdx = (short) (prevIdx + 1);
				angle = (short) Draw.angleTo(path[nextIdx << 1] - path[prevIdx << 1],
						path[(nextIdx << 1) + 1] - path[(prevIdx << 1) + 1]);
				startPos[0] = path[prevIdx << 1];
				startPos[1] = path[(prevIdx << 1) + 1];
				endPos[0] = path[nextIdx << 1];
				endPos[1] = path[(nextIdx << 1) + 1];
				System.out.println("   beginPos  = " + startPos[1]
						+ "     endPos[1]   = " + endPos[1]);
				velX = data[5];
				velY = 0;
				pathKind=1;
				break;
			case 4:
				path = new short[data.length - 8];
				System.arraycopy(data, 8, path, 0, path.length);
				break;

			case 10:
				triggerState = 1;
				tickCount = 0;
				break;
			case 11:
				triggerState = 1;
				step = 12;// number trap static
				subState = 0;
				hits = 0;
				break;

			default:
				break;
			}
			x = data[3];
			y = data[4];
			reached = data[6] != 0;

			stage = 0;
			dir = (byte) data[0];
			mover = null;
			alive = true;
			visible = (data[5] == -1 ? false : true);
			break;

		case 100:// static path
			// Row layout: x, y, width, height, push direction, push step, then one tile kind per
			// drawn tile.
			short[] key = DataTables.skillTable[pathId];
			x = key[0];
			y = key[1];
			width = key[2];
			height = (short) (key[3] + 1);
			direction = (byte) key[4];
			moveStep = key[5];
  //			 separate the key path
			points = new short[key.length - 6];
			System.arraycopy(key, 6, points, 0, points.length);
			pathIndex = (byte) pathId;//this is key path index
			stage = 8;
			break;
		}
	}

	public final int[] getBox() {
		switch (kind) {
		case 0:
			if (visible)
				return super.getBox();
			return null;

		case 100:
			// Paired with the stored height+1, the box reaches one pixel above y and keeps its
			// bottom edge.
			return new int[] { x, y - 1, width, height };
		}

		return null;
	}

	public final void update() {
		int beginX, beginY;
		try {

			// A reached object is frozen: no animation or movement.
			if (reached == true)
				return;

			nextFrame();

			// The old position is kept so the displacement can be passed to the rider.
			beginX = x;
			beginY = y;

			switch (kind) {
			case 0:
				switch (mode) {
				case 1:
					// Each listed animation, once played past its last frame, switches to the
					// animation one below it.
					if (dir >= 13 && dir < 42) {
						if (frameIndex > DataTables.frameSeq[stage][dir].length - 1)
							setAnimation(dir - 1);
						return;
					} else if (dir >= 43 && dir < 44) {
						if (frameIndex > DataTables.frameSeq[stage][dir].length - 1)
							setAnimation(dir - 1);
						return;
					} else if (dir >= 45 && dir < 48) {
						if (frameIndex > DataTables.frameSeq[stage][dir].length - 1)
							setAnimation(dir - 1);
						return;
					} else if (dir >= 49 && dir < 50) {
						if (frameIndex > DataTables.frameSeq[stage][dir].length - 1)
							setAnimation(dir - 1);
						return;
					} else if (dir >= 51 && dir < 52) {
						if (frameIndex > DataTables.frameSeq[stage][dir].length - 1)
							setAnimation(dir - 1);
						return;
					}
					break;

				case 2:
					// Half the radius times the table entry, shifted right by 6 (divided by 64),
					// gives the offset. y reads the entry a quarter turn (10 steps) ahead, so the
					// object traces an ellipse.
					x = originX
							+ ((radiusX / 2) * DataTables.sinTable[angle] >> 6);
					y = originY
							+ ((radiusY / 2) * DataTables.sinTable[(angle + (40 / 4)) % 40] >> 6);

					if (reverse) {
						if (angle <= 0)
							angle = 40 - 1;
						else
							angle--;
					} else {
						angle++;
						if (angle > DataTables.sinTable.length - 1)
							angle = 0;
					}

					// dragging the actors
					if (mover != null) {
						mover.shift(x - beginX, y - beginY);
					}
					return;

				case 3://------------> Key Path
					if (dir == 54) {
						// restart reloads the ride from defaultPath, sets the game's eventState to
						// 14 and switches the stop test to pathKind 2, then clears itself.
						if(restart) {
							game.eventState=14;
	                        path = new short[defaultPath.length - 8];
							System.arraycopy(defaultPath, 8, path, 0, path.length);
							prevIdx = 0;
							nextIdx = (short) (prevIdx + 1);
							angle = (short) Draw.angleTo(path[nextIdx << 1] - path[prevIdx << 1],
									path[(nextIdx << 1) + 1] - path[(prevIdx << 1) + 1]);
							startPos[0] = path[prevIdx << 1];
							startPos[1] = path[(prevIdx << 1) + 1];
							endPos[0] = path[nextIdx << 1];
							endPos[1] = path[(nextIdx << 1) + 1];
							velX = defaultPath[5];
							velY = 0;
							x = defaultPath[3];
							y = defaultPath[4];
							pathKind=2;
							restart=false;
						}
						 // The ride freezes once it rises to y 800 on the table path, or 482 on
						 // the reloaded one, while the player is carried with controller animation
						 // 54.
						 switch(pathKind){
						 case 1:
							 if (y <= 800 && game.player.isCarried() && game.player.controller.dir == 54) {
									reached = true;
								}
						 break;
						 case 2:
							 	if (y <= 482 && game.player.isCarried() && game.player.controller.dir == 54) {
									reached = true;

								}
						 }

						// velY accumulates velX as distance along the segment; the position is the
						// start point plus that distance along the heading.
						velY += velX;
						x = startPos[0]
								+ (velY * DataTables.sinTable[angle] >> 6);
						y = startPos[1]
								+ (velY * DataTables.sinTable[(angle + (40 / 4)) % 40] >> 6);

						// Unless dir is 37, the object holds at the end point until stepCount
						// reaches 30 on page 0 (29 waiting updates) or 10 otherwise. It then
						// starts the next segment, wrapping to point 0 after the last point so the
						// path loops.
						if (isPastEnd(angle)) {
							if (dir != 37
									&& ((stepCount + 1) < (GameState2.currentPage == 0 ? 30
											: 10))) {
								stepCount++;
								x = endPos[0];
								y = endPos[1];
								return;
							}
							stepCount=0;

							x = endPos[0];
							y = endPos[1];

							prevIdx = nextIdx;
							nextIdx = (short) (nextIdx >= (path.length / 2) - 1 ? 0
									: nextIdx + 1);
							angle = (short) Draw.angleTo(path[nextIdx << 1]
									- path[prevIdx << 1], path[(nextIdx << 1) + 1]
									- path[(prevIdx << 1) + 1]);
							startPos[0] = endPos[0];
							startPos[1] = endPos[1];
							endPos[0] = path[nextIdx << 1];
							endPos[1] = path[(nextIdx << 1) + 1];
							velY = 0;
						}
						// dragging the actors
						if (mover != null) {
							mover.shift(x - beginX, y - beginY);
						}
						return;
					}

					velY += velX;
					x = startPos[0] + (velY * DataTables.sinTable[angle] >> 6);
					y = startPos[1]
							+ (velY * DataTables.sinTable[(angle + (40 / 4)) % 40] >> 6);

					if (isPastEnd(angle)) {
						if (dir != 37
								&& ((stepCount + 1) < (GameState2.currentPage == 0 ? 30
										: 10))) {
							stepCount++;
							x = endPos[0];
							y = endPos[1];
							return;
						}
						stepCount=0;

						x = endPos[0];
						y = endPos[1];

						prevIdx = nextIdx;
						nextIdx = (short) (nextIdx >= (path.length / 2) - 1 ? 0
								: nextIdx + 1);
						angle = (short) Draw.angleTo(path[nextIdx << 1]
								- path[prevIdx << 1], path[(nextIdx << 1) + 1]
								- path[(prevIdx << 1) + 1]);
						startPos[0] = endPos[0];
						startPos[1] = endPos[1];
						endPos[0] = path[nextIdx << 1];
						endPos[1] = path[(nextIdx << 1) + 1];
						velY = 0;
					}
					// dragging the actors
					if (mover != null) {
						mover.shift(x - beginX, y - beginY);
					}

					return;

				case 10:// trans porter
					// In state 2 with animation 47, it hides when the animation ends. In state 3
					// it reappears after 11 updates of the shared tickCount, in state 1 with
					// animation 46.
					switch (triggerState) {
					case 2:
						if (dir == 47)
							if (frameIndex > DataTables.frameSeq[stage][dir].length - 1) {
								this.visible = false;
								triggerState = 3;
								return;
							}
						return;
					case 3:
						if (tickCount++ >= 10) {
							visible = true;
							tickCount = 0;
							triggerState = 1;
							setAnimation(46);
						}
						return;
					}
					return;

				case 11:
					// falling the trap
					if (triggerState == 2)
						if (game.passiveSkills[startIdx].timer++ >= 10)
							triggerState = 3;
					if (triggerState == 3) {
						game.passiveSkills[startIdx].y += step;
						if (!Sprite.intersects(game.passiveSkills[startIdx].getBox(),
								game.getViewRect()))
							game.passiveSkills[startIdx].alive = false;
					}

					if (triggerState != 3 && mover != null) {
						mover.shift(x - beginX, y - beginY);
					}
					return;
				}
				return;

			case 100:// static path
				if (mover != null) {
					// The object stays put and pushes its rider moveStep px left for direction 0,
					// or right for 1.
					switch (direction) {
					case 0:
						mover.shift(-moveStep, 0);
						return;
					case 1:
						mover.shift(moveStep, 0);
						return;
					}
				}
				return;
			}

		} catch (Exception ep) {
			// The exception is logged and this update ends; later updates run as usual.
			System.out.println("    trans update er =" + ep);
			return;
		}
	}

	 /**
	  * Overshoot is judged by the heading's quarter (10 steps each), testing the two bounds motion
	  * in that quarter can cross; an angle outside 0 to 39 never counts.
	  */
	 private boolean isPastEnd(int angle) {

		if (angle >= 0 && angle < 10) {
			if (x > endPos[0] || y < endPos[1])
				return true;
		} else if (angle >= 10 && angle < 20) {
			if (x < endPos[0] || y < endPos[1])
				return true;
		} else if (angle >= 20 && angle < 30) {
			if (x < endPos[0] || y > endPos[1])
				return true;
		} else if (angle >= 30 && angle < 40) {
			if (x > endPos[0] || y > endPos[1])
				return true;
		}
		return false;
	}

	public final void paint(Graphics g) {
		int drawX, drawY,base;
		switch (kind) {

		case 0:
			if (visible)
				super.paint(g);
			return;
		case 100:
			for (int k = 0; k < points.length; k++) {
				// The tile animation frame stays at 0 or 1.
				frameIndex = frameIndex >= 2 ? 0 : frameIndex;

				currentFrame = getFrameIndex(points[k]);

				drawX = DataTables.objectTilesC[pathIndex][k << 1];
				drawY = DataTables.objectTilesC[pathIndex][(k << 1) + 1];

				// Tiles outside the 240x320 camera view are skipped; kind 5 tiles count as 80 px
				// wide, others 16.
				if (!intersectsRect((short) drawX, (short) drawY,
						(points[k] == 5 ? 80 : 16), 16, game.cameraX2, game.cameraY2, 240,
						320))
					continue;

				short[] data = DataTables.drawLayerB[stage][currentFrame];
				// Each part takes four shorts: image index, 1-based frame part, x offset and y
				// offset. The first two also go to Sprite.quadrant for the transform.
				for (int n = 0; n < (data.length) / 4; n++) {
					base = n << 2;
					short[] tiles = DataTables.frames[stage][Math
							.abs(data[base + 1]) - 1];// the bodyParts

					int partX = drawX + data[base + 2] - game.cameraX2;
					int partY = drawY + data[base + 3] - game.cameraY2;

					byte transform = Sprite.quadrant(
							data[base],
							data[base + 1]);
					Image img;
					if ((img = game.tileImages[Math.abs(data[base])]) != null)
						Draw.drawFrame(g, tiles, partX, partY, transform,
								img);
				}
			}
		}

	}

	// frame of a path tile kind in the current direction, 0 for unknown kinds
	private short getFrameIndex(short tileKind) {
		// Kinds 20, 5, 1 and 10 map to columns 0 to 3 within four animations per direction, so
		// direction 1 with kind 1 reads animation 6.
		byte[] kinds = {20, 5, 1, 10};
		for (int i = 0; i < kinds.length; i++) {
			if (tileKind == kinds[i]) {
				return DataTables.frameSeq[stage][4 * direction + i][frameIndex];
			}
		}
		return 0;
	}

	/**
	 * Sets the actor that update drags; null stops the dragging.
	 */
	final void setListener(Actor mover) {
		this.mover = mover;
	}
}
