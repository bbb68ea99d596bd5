/*
 * Shows a text box that grows open, stays up, then shrinks and clears active, all driven by
 * repeated paint calls. The constructor sets the growth rate and lifetime from the line count and
 * takes tile sizes from the owner's borderImages, which must hold two images. After a short delay,
 * each paint advances one frame, recomputes the box height and draws a translucent backdrop,
 * border tiles, corners and clipped text. wrap splits a string into lines that fit a pixel width.
 */
package act_02;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Dialog {

	boolean active=false;
	private int lifeFrames = -1;
	private int fadeFrames = 30;

	private int frame = 0;
	private int tick = 0;
	private String[] lines;
	private GameState2 owner;
	private int arrowWidth, cornerWidth, cornerHeight;
	private static int marginX = 40, marginY = 60;
	 static int width=240 - (marginX << 1), displayWidth = 240 - (marginX << 1) - 20;
	private int lineStep, boxHeight;

	public Dialog(String[] lines, GameState2 game) {
		active=true;
		this.lines = lines;
		owner = game;
		// Height gained per frame is 5 px per line, so a 3-line dialog grows 15 px a frame toward
		// its 60 px of text.
		lineStep = lines.length * (20 >> 2);
		// Lifetime is 10 frames per line. With one or two lines this is under fadeFrames, so paint
		// ends the dialog at fadeFrames instead.
		lifeFrames = (lines.length * 10);
		tick = 0;
		frame = 0;
		arrowWidth = owner.borderImages[1].getWidth();
		owner.borderImages[1].getHeight();
		cornerWidth = owner.borderImages[0].getWidth();
		cornerHeight = owner.borderImages[0].getHeight();
	}

	public final void paint(Graphics g) {
		// The first 11 calls only count ticks; frames advance from the 12th call on.
		if (tick++ > 10) {
			frame++;

			// The text area is the smaller of lines*20 and frame*lineStep, plus 20 px of padding;
			// 3 lines reach the full 80 px at frame 4.
			boxHeight = lines.length * 20 < frame * lineStep ? lines.length
					* 20 + 10 * 2 : frame * lineStep + 10 * 2;
			if (lifeFrames < fadeFrames) {
				if (frame > fadeFrames - 4)
					boxHeight = lines.length * 20 < (fadeFrames - frame)
							* lineStep ? lines.length * 20 + 10 * 2
							: (fadeFrames - frame) * lineStep + 10 * 2;
				if (frame >= fadeFrames)
					active=false;
			} else {
				// Over the last three frames the height drops by lineStep each frame: 3 lines
				// ending at frame 30 give 65, 50 and 35 at frames 27 to 29.
				if (frame > lifeFrames - 4)
					boxHeight = lines.length * 20 < (lifeFrames - frame)
							* lineStep ? lines.length * 20 + 10 * 2
							: (lifeFrames - frame) * lineStep + 10 * 2;
				if (frame >= lifeFrames)
					active=false;
			}

			Draw.resetClip(g);
			// The backdrop is a buffer filled with black at alpha 0xAA, drawn with alpha
			// processing so the scene shows through.
			GameState2.fillScreenBuffer(0xAA000000);
			g.drawRGB(GameState2.pixelBuffer, 0, 240, marginX, marginY + 8, width,
					boxHeight, true);

			// The top edge has tiles across the width less 15 px at each side, plus one tile set
			// against the right end.
			for (int i = 0; i < (width - 15 * 2) / arrowWidth; i++)
				g.drawImage(owner.borderImages[1], marginX + 15 + i * arrowWidth,
						((marginY + 12) - 9), Graphics.TOP | Graphics.LEFT);
			g.drawImage(owner.borderImages[1], 225 - marginX - arrowWidth, ((marginY + 12) - 9),
					Graphics.TOP | Graphics.LEFT);

			for (int i = 0; i < width / arrowWidth; i++)
				g.drawImage(owner.borderImages[1], marginX + i * arrowWidth, ((marginY + 12) - 10
						+ boxHeight + 5), Graphics.TOP | Graphics.LEFT);
			g.drawImage(owner.borderImages[1], 240 - marginX - arrowWidth, ((marginY
					+ 12 - 10 + boxHeight + 5)),
					Graphics.TOP | Graphics.LEFT);

			g.drawImage(owner.borderImages[0], marginX, marginY - 10, Graphics.TOP
					| Graphics.LEFT);
			Draw.drawRegion(g, 0, 0, cornerWidth, cornerHeight, (240 - cornerWidth
					- marginX), marginY - 10, 1, owner.borderImages[0]);

			g.setColor(0xFFFFFF);
			// Clipping text to the current box height hides lines the box has not yet opened to,
			// or has already closed over.
			g.setClip(marginX, ((marginY + 12) - 9) + 5, 240 - (marginX << 1),
					boxHeight - (10 / 10));
			for (int i = 0; i < lines.length; i++)
				g.drawString(lines[i], marginX + 10, marginY + 10 + i * 20,
						Graphics.TOP | Graphics.LEFT);
		}
	}

	public static String[] wrap(final String defaultText, final Font defaultFont,
			final int maxWidth) {
		// wrap text at \n
		// calculate how many lines and set data in array of strings
		String rest = defaultText;
		Vector lineList = new Vector();
		String line;
		// pos carries the previous break as the start of the next search, so lines of similar
		// length need few steps; gap counts braces passed.
		int pos = 1,breakPos;
		int gap = 0;
		while (!rest.equals("")) {
			breakPos = rest.indexOf(
					"\n");
			// A newline is used only if the text before it fits; otherwise the line breaks by
			// width. A newline at index 0 gives an empty line.
			if (breakPos > 0
					&& defaultFont.stringWidth(rest.substring(0,
							breakPos)) > maxWidth)
				breakPos = -1;
			if (breakPos == -1) {// no \n
				// If the remaining text is shorter than the last line, it is taken whole.
				if (pos > rest.length())
					breakPos = rest.length();
				else {
					breakPos = pos;
					// The search walks backward if the prefix already overflows, and forward
					// otherwise. With a font where 10 characters fit, "abcdefghijklmno" walks from
					// 1 to 10, giving "abcdefghij" and then "klmno".
					int dir = defaultFont.stringWidth(rest.substring(0, breakPos - gap)) > maxWidth ? -1 : 1;
					wrap: if (breakPos < rest.length()) {
						do {
							// stop where the next character would overflow
							if (defaultFont.stringWidth(rest.substring(
									0, breakPos - gap)) <= maxWidth
									&& defaultFont.stringWidth(rest
											.substring(0, breakPos + 1 - gap)) > maxWidth)
								break wrap;
							// Each '{' or '}' passed shortens the measured prefix by one more
							// character.
							if (rest.charAt(breakPos) == '{'||rest.charAt(breakPos) == '}')
								gap++;
							breakPos += dir;
						} while (breakPos != rest.length());
					}
					gap = 0;
				}

			}

			pos = breakPos;
			line = rest.substring(0, breakPos);
			lineList.addElement(line);
			if (breakPos == rest.length()) {
				rest = "";
				gap = 0;
			} else {
				rest = rest.substring(breakPos);
				// The newline that ended this line is dropped so the next line does not start with
				// it.
				if (rest.substring(0, 1).equals("\n")) {
					rest = rest.substring(1);
					gap = 0;
				}
			}
		}
		String[] result = new String[lineList.size()];
		lineList.copyInto(result);
		return result;
	}

}
