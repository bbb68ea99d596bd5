/*
 * Drives a map object of two kinds: kind 2 is a fixed box read from the object table, and kind 3
 * is an animated piece from the effect table whose behavior is chosen by its dir value (scrolling
 * scenery, a reaction to a stage clear, or one of two timed bombs). The two bombs share static
 * fuse counters and ready flags. update fills each fuse up to 450. When flagByte is 2 and the
 * player stands in one of two zones, checkTrigger sets a bomb's ready flag once its fuse is full,
 * and that bomb's next update resets its fuse and starts its blast animation. paint and drawGauge
 * show the fuse bar and a key prompt while the player is in a zone.
 */
package act_02;

import javax.microedition.lcdui.Graphics;

public final class Hotspot extends Sprite {

	// ======== 共通ステータス ========
	short variant; // 種別

	// ======== 他関連変数 ========
	// 爆弾投下関連
	private static short fuseA;
	/**
	 * fuseA and fuseB are static fuse counters shared by all instances; update stops counting at
	 * 450, which marks a full fuse that checkTrigger accepts.
	 */
	private static short fuseB;
	/**
	 * Cycles 0 to 9 in update; drawGauge hides the full bar when it is 0 or 5.
	 */
	private byte animFrame;
	/**
	 * Set by checkTrigger and cleared by the matching bomb's next update, which then starts the
	 * blast.
	 */
	private static boolean readyB;
	private static boolean readyA;
	private byte kind;// オブジェクト種別
	private short tick;
	// 2箇所のトリガ領域
	private static int[][] zones = { { 0, 80, 310, 470 }, // 一箇所目のトリガ領域
			{ 282, 362, 310, 470 },// 二箇所目のトリガ領域
	};
	/**
	 * Index of the zone matched by the last findZone call; it only has meaning while inZone is
	 * true.
	 */
	private static int zoneIndex;
	private static boolean inZone; // 主人公がトリガ領域内にいるか

	Hotspot(int no, int obstacleNo) {

		// 未使用のパラメーター表
		final byte[] ELEMENT = { 30, 40,
				60, 50,
				90, 10,
		};
		final byte[] ELEMENT_MOVE = {
				0, 0, 0, 2, 2, 2, };

		// kind selects the table: 2 reads objectTable and 3 reads effectTable; any other value
		// leaves spec null, so the position is not set here.
		kind = (byte) obstacleNo;
		short[] spec = null;
		switch (kind) {
		// 種別ごとの初期設定
		case 2:
			// Width from the table is kept in width, which getBox reports for this kind.
			spec = DataTables.objectTable[no];
			// 幅と高さに値を上書き
			width = spec[2];
			height = spec[3];
			variant = spec[4];
			break;
		case 3:
			// Y座標設定：spec[1]、アニメパターン：spec[2]
			spec = DataTables.effectTable[no];
			stage = 4;
			dir = (byte) spec[2];
			x = spec[0];
			y = spec[1];

			// 幅・高さ
			width = DataTables.hitSize[stage][dir * 2];
			// Row 4 of hitSize holds width and height pairs per animation, so dir 27 reads columns
			// 54 and 55.
			height = DataTables.hitSize[stage][dir * 2 + 1];

			// addspd判断
			switch (dir) {
			// Values 27 and 28 start at 10, so update shifts them 5 pixels a frame; others start
			// at 4, which gives 2 pixels a frame until their first wrap.
			case 27:
			case 28:
				velX = 10;
				break;
			default:
				velX = 4;
				break;
			}

			tick = 0;

			visible = true;

			break;
		default:
			break;
		}
		// 座標をテーブルから設定
		if (spec != null) {
			// For kind 3 this repeats the assignment above; for kind 2 it is the only place the
			// position is set.
			x = spec[0];
			y = spec[1];
		}

		// 必ずtrue
		alive = true;
	}// Hotspot

	public final int[] getBox() {
		switch (kind) {
		case 2:
			break;
		default:
			return super.getBox();
		}

		// Kind 2 reports the table size instead of the sprite's own box.
		return new int[] { x, y, width, height };
	}// getBox

	// 主人公位置に応じて2箇所を判断、別々のトリガ領域にて2連爆弾を投下させる。
	public static boolean checkTrigger() {
		// Returns true only when a bomb was armed: zone 0 arms bomb B and zone 1 arms bomb A, each
		// only with a full fuse.
		if (GameState2.flagByte == 2 && findZone()) {
			switch (zoneIndex) {
			case 0:
				if (fuseB < 450) {
					return false;
				}
				// 爆弾は連動させない
				readyB = true;
				break;
			case 1:
				// 爆弾は連動させない
				if (fuseA < 450) {
					return false;
				}
				readyA = true;
				break;
			}
			return true;
		}
		return false;
	}// checkTrigger

	static boolean findZone() {
		// 主人公がどのトリガ領域にいるかを判定
		for (int zi = 0; zi < zones.length; zi++) {
			// Bounds are exclusive, so a player at x 80 is outside the first zone (x 0 to 80, y
			// 310 to 470).
			if (game.player.x > zones[zi][0] && game.player.x < zones[zi][1] && game.player.y > zones[zi][2] && game.player.y < zones[zi][3]) {
				zoneIndex = zi;
				return inZone = true;
			}

			// inZone is cleared after each missed zone, so with no match it ends false; the key
			// prompt in drawGauge reads it.
			inZone = false;

		}
		return false;
	}// findZone

	// =======================================================================
	// ===== 描画・更新 =====
	// =======================================================================

	public final void paint(Graphics g) {

		if (GameState2.flagByte == 2) {
			// state 20 のときは画面全体を塗りつぶす。

			switch (dir) {
			case 20:
				final int COLOR = 0x80E0F0;
				g.setColor(COLOR);
				// Camera offsets are subtracted so the 352 by 272 fill stays fixed in world space;
				// the early return skips the sprite image and the gauge.
				g.fillRect(0 - game.cameraX2, 0 - game.cameraY2, 352, 272);
				return;
			default:
				break;
			}

			super.paint(g);
			drawGauge(g);
			return;

		}

		super.paint(g);
		drawGauge(g);

	}// paint

	private void drawGauge(Graphics g) {
		// ゲージ描画
		if (kind == 3) {
			switch (dir) {
			case 47:// A爆弾
				if (true) {
					int px = x - game.cameraX2;
					int py = y - game.cameraY2;
					py -= 110;
					if (fuseA < 450) {
						Draw.resetClip(g);
						g.setColor(0x000000);// 輪郭
						g.drawRect(px - 20, py + 20, 45, 5);
						g.drawRect(px - 1 - 20, py + 19, 47, 7);

						g.setColor(0xF55347);// 中身
						// Bar width is 1 + fuse/10: fuse 0 gives 1 pixel and fuse 449 gives 45,
						// matching the 45-wide outline.
						g.fillRect(px + (0 - 20), py + (20), 1 + fuseA / 10, 2);
						g.setColor(0xF14235);
						g.fillRect(px + (0 - 20), py + (20 + 2), 1 + fuseA / 10, 2);
						g.setColor(0xff0000);
						g.fillRect(px + (0 - 20), py + (20 + 2 * 2), 1 + fuseA / 10, 2);

						// Leaving the switch while charging skips the key prompt and the blinking
						// full bar.
						break;
					}

					// トリガ領域内なら表示
					if (inZone)
						game.drawKey(g, px + game.cameraX2, py + game.cameraY2, 53);

					Draw.resetClip(g);
					// Frames 0 and 5 skip the fill, so the full bar is hidden for 2 of every 10
					// updates.
					if (animFrame % 5 != 0) {
						g.setColor(0xD5FACA);// 枠
						g.fillRect(px - 1 - 20, py + 19, 47, 7);
						g.setColor(0xC4FBAE);// 中身内部
						g.fillRect(px - 20, py + 20, 46, 6);
					}
				}
				break;
			case 49:// B爆弾
				if (true) {
					int px = x - game.cameraX2;
					int py = y - game.cameraY2;
					py -= 110;
					if (fuseB < 450) {
						Draw.resetClip(g);
						g.setColor(0x000000);// 輪郭
						g.drawRect(px - 15, py + 20, 45, 5);
						g.drawRect(px - 1 - 15, py + 19, 47, 7);

						g.setColor(0xF55347);// 中身
						g.fillRect(px + (0 - 15), py + (20), 1 + fuseB / 10, 2);
						g.setColor(0xF14235);
						g.fillRect(px + (0 - 15), py + (20 + 2), 1 + fuseB / 10, 2);
						g.setColor(0xff0000);
						g.fillRect(px + (0 - 15), py + (20 + 4), 1 + fuseB / 10, 2);
						break;
					}

					// トリガ領域内なら表示
					if (inZone)
						game.drawKey(g, px + game.cameraX2, py + game.cameraY2, 53);

					Draw.resetClip(g);
					if (animFrame % 5 != 0) {
						g.setColor(0xD5FACA);// 枠
						g.fillRect(px - 1 - 15, py + 19, 47, 7);
						g.setColor(0xC4FBAE);// 中身内部
						g.fillRect(px - 15, py + 20, 46, 6);

					}
				}
				break;
			}
		}

	}// drawGauge

	public final void update() {
		nextFrame();

		// Only kind 3 objects act here; other kinds just advance their frame.
		switch (kind) {
		case 3:

			if (dir == 0) {
				// 敵の状態確認。
				if (Effect2.stageCleared) {
					setAnimation(1);
					return;
				}

			} else if (dir == 22 || dir == 23) {
				// 左へ流し、画面外に出たら右側へ戻す。
				if (x < -width) {
					// Once past the left edge, the object stops and moves to width + 260, then
					// waits until tick passes 10 (11 updates) before moving again.
					velX = 0;
					x = width + 260;
				}

				if (velX == 0) {
					if (tick++ >= 10) {
						tick = 0;
						if (dir == 23) {
							velX = 3;
						} else {
							velX = 5;
						}
					}
				}

				// Integer halving: velX 3 moves 1 pixel and velX 5 moves 2.
				x -= velX / 2;

			} else if (dir == 24) {

				if (x < -width) {
					velX = 0;
					x = width + 260;
				}

				if (velX == 0) {
					if (tick++ >= 10) {
						tick = 0;
						velX = 7;

					}
				}

				// velX 7 moves 3 pixels per update.
				x -= velX / 2;
			} else if (dir == 27 || dir == 28) {

				// The wrap uses a fixed 352 instead of width and respawns at x 260.
				if (x < -352) {
					velX = 0;
					x = 260;
				}

				if (velX == 0) {
					if (tick++ >= 10) {
						tick = 0;
						velX = 10;
					}
				}

				x -= velX / 2;
			} else if (dir == 49 || dir == 47) {

				// ゲージと爆発アニメーションの動き
				if (fuseA < 450)
					fuseA++;
				// Both fuses advance in every update of either bomb, not only the bomb's own fuse.
				if (fuseB < 450)
					fuseB++;

				if (animFrame >= 9) {
					animFrame = 0;
				} else {
					animFrame++;
				}

				switch (dir) {
				case 47:// A爆弾

					// 独立に発動させる。
					if (readyA) {
						// Resetting the fuse restarts the charge bar, and clearing readyA makes
						// one trigger fire only once.
						fuseA = 0;
						setAnimation(48);
						readyA = false;
					}

					break;
				case 49:// B爆弾

					// 独立に発動させる。
					if (readyB) {
						fuseB = 0;
						setAnimation(50);
						readyB = false;
						break;
					}

					break;
				}

			} else if (dir == 48 || dir == 50) {
				// 爆発アニメーション処理
				switch (dir) {
				case 48:// A爆弾
					// Once frameIndex passes the last frame of the blast sequence, dir goes back
					// to the idle bomb value and the gauge shows again.
					if (frameIndex > DataTables.frameSeq[stage][dir].length - 1) {
						dir = 47;
						return;
					}

					// 爆発エフェクト
					if (frameIndex == 22) {
						// At frame 22 an effect spawns 110 pixels left of and 120 above the bomb;
						// bomb B uses 120 to the right instead.
						Effect2.spawnEffect(x - 110, y - 120, 1, 12, 9, 10, 0, 30);
					}

					break;

				case 50:// B爆弾
					if (frameIndex > DataTables.frameSeq[stage][dir].length - 1) {
						dir = 49;
						return;
					}

					// 爆発エフェクト
					if (frameIndex == 22) {
						Effect2.spawnEffect(x + 120, y - 120, 1, 12, 9, 10, 0, 30);
					}
					break;
				}
			}
			break;
		}
	}// update

}
