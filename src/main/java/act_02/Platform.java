package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Key path actor record + non-game object logic. */
 public final class Platform extends Sprite {//short key path

 	private int[] startPos = new int[2];
	private int[] endPos = new int[2];

	private int originX, originY, step;
	int state2, subState;
	private byte pathIndex;
	byte direction;

	public short[] path;
 	private short[] points;
	private short hits;
 	private short angle = 0;
 	private short moveStep;
 	private short prevIdx, kind, nextIdx, radiusX, radiusY;
 	short startIdx,mode;
	boolean reached;
 
	private Character mover;
 	public static boolean reverse = false;
 	private static int tickCount;

//	 CareTransport
	private int stepCount=0;//must not static
	private short[] defaultPath={54, 3, 0, 175, 799, 5, 1, -1, 175, 799, 175, 482 };
	public static boolean restart;

	private static byte pathKind;

	Platform(int pathId, int type) {
		kind = (short) type;
		switch (kind) {
		case 0:
			startIdx = (short) pathId;
			short[] data = SceneLoader.objectTilesE[startIdx];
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
				// Waypoints are (x, y) pairs taken from index 8 on, so the path holds path.length
				// / 2 points.
				path = new short[data.length - 8];
				System.arraycopy(data, 8, path, 0, path.length);
				prevIdx = 0;
				nextIdx = (short) (prevIdx + 1);
				// angle is the heading from waypoint prevIdx to nextIdx. Later code wraps it
				// modulo 40, so it is kept in 0..39.
				angle = (short) Renderer.angleOf(path[nextIdx << 1] - path[prevIdx << 1],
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
				state2 = 1;
				tickCount = 0;
				break;
			case 11:
				state2 = 1;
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

			pose = 0;
			state = (byte) data[0];
			mover = null;
			active = true;
			visible = (data[5] == -1 ? false : true);
			break;

		case 100:// static path
			short[] key = SceneLoader.personTilesA[pathId];
			x = (short) key[0];
			y = (short) key[1];
			spare = (short) key[2];
			height = (short) (key[3] + 1);
			direction = (byte) key[4];
  //			 separate the key path
			points = new short[key.length - 6];
			System.arraycopy(key, 6, points, 0, points.length);
			pathIndex = (byte) pathId;//this is key path index
			pose = 8;
			break;
		}
	}

	public final int[] getBounds() {
		switch (kind) {
		case 0:
			if (visible)
				return super.getBounds();
			return null;

		case 100:
			return new int[] { x, y - 1, spare, height };
		}

		return null;
	}

	public final void update() {
		int beginX, beginY;
		try {

			// A reached actor is frozen completely and skips even step().
			if (reached == true)
				return;

			step();

			beginX = x;
			beginY = y;

			switch (kind) {
			case 0:
				switch (mode) {
				case 1:
					if (state >= 13 && state < 42) {
						if (frameIndex > SceneLoader.drawShortList[pose][state].length - 1)
							setAnimation(state - 1);
						return;
					} else if (state >= 43 && state < 44) {
						if (frameIndex > SceneLoader.drawShortList[pose][state].length - 1)
							setAnimation(state - 1);
						return;
					} else if (state >= 45 && state < 48) {
						if (frameIndex > SceneLoader.drawShortList[pose][state].length - 1)
							setAnimation(state - 1);
						return;
					} else if (state >= 49 && state < 50) {
						if (frameIndex > SceneLoader.drawShortList[pose][state].length - 1)
							setAnimation(state - 1);
						return;
					} else if (state >= 51 && state < 52) {
						if (frameIndex > SceneLoader.drawShortList[pose][state].length - 1)
							setAnimation(state - 1);
						return;
					}
					break;

				case 2:
					x = originX
							+ ((radiusX / 2) * SceneLoader.otherByteArray[angle] >> 6);
					y = originY
							+ ((radiusY / 2) * SceneLoader.otherByteArray[(angle + (40 / 4)) % 40] >> 6);

					// reverse is static and shared, so it flips every mode-2 actor at once. Going
					// backward wraps 0 to 39.
					if (reverse) {
						if (angle <= 0)
							angle = 40 - 1;
						else
							angle--;
					} else {
						angle++;
						if (angle > SceneLoader.otherByteArray.length - 1)
							angle = 0;
					}

					// dragging the actors
					if (mover != null) {
						// The rider is moved by the same delta so it stays on the platform.
						mover.shift(x - beginX, y - beginY);
					}
					return;

				case 3://------------> Key Path
					if (state == 54) {
						// restart and pathKind are static. One request swaps this actor onto
						// defaultPath from index 8 and is then cleared.
						if(restart) {
							game.eventState=14;
	                        path = new short[defaultPath.length - 8];
							System.arraycopy(defaultPath, 8, path, 0, path.length);
							prevIdx = 0;
							nextIdx = (short) (prevIdx + 1);
							angle = (short) Renderer.angleOf(path[nextIdx << 1] - path[prevIdx << 1],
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
						 // pathKind 1 stops at y <= 800 and pathKind 2 at y <= 482, but only while
						 // the player stands on a platform whose state is 54.
						 switch(pathKind){
						 case 1:
							 if (y <= 800 && game.player.isOnPlatform() && game.player.platform.state == 54) {
									reached = true;
								}
						 break;
						 case 2:
							 	if (y <= 482 && game.player.isOnPlatform() && game.player.platform.state == 54) {
									reached = true;

								}
						 }

						// velY is used as the distance along the current segment and grows by velX
						// each tick.
						velY += velX;
						x = startPos[0]
								+ (velY * SceneLoader.otherByteArray[angle] >> 6);
						y = startPos[1]
								+ (velY * SceneLoader.otherByteArray[(angle + (40 / 4)) % 40] >> 6);

						// After overshooting, the actor sits on endPos for 10 ticks (30 on level
						// 0) before taking the next segment. State 37 never waits.
						if (isPastEnd(angle)) {
							if (state != 37
									&& ((stepCount + 1) < 10)) {
								stepCount++;
								x = endPos[0];
								y = endPos[1];
								return;
							}
							stepCount=0;

							x = endPos[0];
							y = endPos[1];

							prevIdx = nextIdx;
							// After the last waypoint the path loops back to waypoint 0.
							nextIdx = (short) (nextIdx >= (path.length / 2) - 1 ? 0
									: nextIdx + 1);
							angle = (short) Renderer.angleOf(path[nextIdx << 1]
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
					x = startPos[0] + (velY * SceneLoader.otherByteArray[angle] >> 6);
					y = startPos[1]
							+ (velY * SceneLoader.otherByteArray[(angle + (40 / 4)) % 40] >> 6);

					if (isPastEnd(angle)) {
						if (state != 37
								&& ((stepCount + 1) < (GameState.level == 0 ? 30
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
						angle = (short) Renderer.angleOf(path[nextIdx << 1]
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
					switch (state2) {
					case 2:
						if (state == 47)
							if (frameIndex > SceneLoader.drawShortList[pose][state].length - 1) {
								this.visible = false;
								state2 = 3;
								return;
							}
						return;
					case 3:
						// The post-increment hides the transporter for 11 ticks. tickCount is
						// static and shared.
						if (tickCount++ >= 10) {
							visible = true;
							tickCount = 0;
							state2 = 1;
							setAnimation(46);
						}
						return;
					}
					return;

				case 11:
					// falling the trap
					if (state2 == 2)
						if (game.objects[startIdx].holdTicks++ >= 10)
							state2 = 3;
					if (state2 == 3) {
						game.objects[startIdx].y += step;
						if (!GameState.intersects(game.objects[startIdx].getBounds(),
								game.getViewRect()))
							game.objects[startIdx].active = false;
					}

					if (state2 != 3 && mover != null) {
						mover.shift(x - beginX, y - beginY);
					}
					return;
				}
				return;

			case 100:// static path
				if (mover != null) {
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
			System.out.println("    trans update er =" + ep);
			return;
		}
	}

	 /**
	  * The angle is split into four 10-step quadrants. Each quadrant tests the axis directions
	  * that point past endPos. An angle outside 0..39 never reports past.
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

	public final void draw(Graphics g) {
		int drawX, drawY,trigLevel;
		switch (kind) {

		case 0:
			if (visible)
				super.draw(g);
			return;
		case 100:
			for (int k = 0; k < points.length; k++) {
				// Keeps the frame index at 0 or 1 for these tiles.
				frameIndex = frameIndex >= 2 ? 0 : frameIndex;

				frame = getFrameIndex(points[k]);

				drawX = SceneLoader.objectTilesC[pathIndex][k << 1];
				drawY = SceneLoader.objectTilesC[pathIndex][(k << 1) + 1];

				// Tiles outside the 240x320 camera view are skipped. Kind 5 tiles are 80 wide, the
				// others 16.
				if (!overlapsBox((short) drawX, (short) drawY,
						(points[k] == 5 ? 80 : 16), 16, game.cameraX, game.cameraY, 240,
						320))
					continue;

				short[] data = SceneLoader.drawLayerB[pose][frame];
				// Each part uses 4 shorts: signed image index, signed 1-based part index, x offset
				// and y offset. The signs feed Sprite.quadrant.
				for (int n = 0; n < (data.length) / 4; n++) {
					trigLevel = n << 2;
					short[] tiles = SceneLoader.drawLayerA[pose][Math
							.abs(data[trigLevel + 1]) - 1];// the bodyParts

					int partX = drawX + data[trigLevel + 2] - game.cameraX;
					int partY = drawY + data[trigLevel + 3] - game.cameraY;

					byte byte1 = Sprite.quadrant(
							data[trigLevel],
							data[trigLevel + 1]);
					Image img;
					if ((img = game.images[Math.abs(data[trigLevel])]) != null)
						Renderer.drawTile(g, tiles, partX, partY, byte1,
								img);
				}
			}
		}

	}

	// frame of a path tile kind in the current direction, 0 for unknown kinds
	private short getFrameIndex(short tileKind) {
		// Position i in this list selects row 4 * direction + i of the frame table.
		byte[] kinds = {20, 5, 1, 10};
		for (int i = 0; i < kinds.length; i++) {
			if (tileKind == kinds[i]) {
				return SceneLoader.drawShortList[pose][4 * direction + i][frameIndex];
			}
		}
		return 0;
	}

	final void setListener(Character mover) {
		this.mover = mover;
	}
}
