package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animated water strip drawn only on page 0; all state is static.
 */
public final class WaveBackground {
	
	private static Image img;
	private static Image wave;
	private static Graphics waveG;
	
	private static int waveWidth;
	private static int waveHeight;
	private static int frameCount = 0;
	private static int stripe;
	private static int offset;
	
	private static GameState2 gameState;
	private static int column = 0;
	
	public WaveBackground() {
		gameState = GameState2.getInstance();
	}
	
	/**
	 * The image is copied into a mutable buffer so rows can be redrawn; a failure is only printed.
	 */
	static void initWave( Image imageData ) {
		try {
			if ( isEnabled() ) {
                            img = imageData;
                            wave = Image.createImage( waveWidth = imageData.getWidth(), waveHeight = img.getHeight() );
                            waveG = wave.getGraphics();
                            waveG.drawImage( img, 0, 0, 0 );
			}
		} catch ( Exception e ) {
			System.out.println( " image wave init bug " + e );
		}
	}
	
	static void drawWave( Graphics g ) {
		int drop;
		
		if ( !isEnabled() ) {
			return;
		}
		
		Draw.resetClip( g );
		stripe = Draw.randomRange( 11, 16 );
		
		/**
		 * Update wave animation by adjusting the column offset and copying appropriate scanlines
		 */
		++column;
		if ( column > 5 ) {
			column = 0;
		}
		
		// Each frame shifts every fifth row, starting at column, down by an offset from a randomly
		// chosen stripe.
		for( int i = column; i < waveHeight; i += 5 ) {
			offset = DataTables.personBytesB[stripe][i];
			waveG.drawRegion( img, 0, i, waveWidth, 1, 0, 0, i + offset, 0 );
		}
		
		/**
		 * Advance internal frame counter
		 */
		frameCount = ++frameCount % 12;
		
		/**
		 * Draw the wave image twice side by side, lowered by the camera offset on page 0
		 */
		switch ( GameState2.currentPage ) {
		case 0:
			// Half the camera's distance above 160, capped at 74: cameraY 60 puts the strip at y
			// 208, and cameraY 12 or less at y 232.
			drop = ( 160 - gameState.cameraY2 ) / 2;
			if ( drop >= 74 ) {
				drop = 74;
			}
			// Transform 1 is TRANS_MIRROR_ROT180, a vertical flip; the second copy sits one image
			// width to the right.
			g.drawRegion( wave, 0, 0, waveWidth, waveHeight, 1, 0, 158 + drop, 0 );
			g.drawRegion( wave, 0, 0, waveWidth, waveHeight, 1, waveWidth, 158 + drop, 0 );
			break;
		default:
			g.drawRegion( wave, 0, 0, waveWidth, waveHeight, 1, 0, 158, 0 );
			g.drawRegion( wave, 0, 0, waveWidth, waveHeight, 1, waveWidth, 158, 0 );
			break;
		}
		
	}
	
	static boolean isEnabled() {
		if ( GameState2.currentPage != 0 ) {
			return false;
		}
		return true;
	}
}
