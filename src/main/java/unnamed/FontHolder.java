/*
 * Shares one small plain system font and the width of one Chinese character.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public interface FontHolder {
	public static final Font font = Font.getFont(0, 0, 8);
	public static int chineseCharWidth = font.stringWidth("国");
}
