/*
 * Holds the game's display texts and draws or measures them with the shared font from FontHolder.
 * loadFontTable must run first: it fills fontCodes and charIndex from /font.str and copies strings
 * into labels, which the label methods index into. Every public method first compares one of its
 * int fields with a slot of SplashCanvas.keys, and returns early (or gives 0 or null) when they
 * differ.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import dalbelio.snowy.Midlet;

public final class GameText implements FontHolder {
	/**
	 * After loading, an entry's position here is its label index, so reordering entries changes
	 * which text each index shows.
	 */
	public static final String[] strings = { "经典卡通人物史努伊最新PC游戏官方授权手机版本,史努伊的经典造型深入人心!这次它要面对重重难关,在工厂,峡谷和平原的奇幻世界冒险.这是一款有趣的冒险益智游戏，游戏中你要借用一些会移动的木头平台，收取钥匙、解开锁，然后移动至冰封的出口处，才能顺利过关。^^游戏控制：^4-左移^6-右移^2-上移^8-下移^5-确定^0-复位",
			"游戏中提供各式各样的地板平台。^^普通地板 - 任何时候都可在上面行走。^^传送台 - 它们既能自己移动又可传送史努伊。它们跟普通地板很相像，不同的是上面印有绿色小箭头，指示它可移动的方向。使用传送台的方法是，选取它后再点击红色的方向箭头即可^^还有些地板很不牢固，走过后就会塌陷，要小心！",
			"游戏中还提供了许多独特的物品：^^钥匙和锁 - 某些关卡，史努伊不能通过放置锁的地方，需要拿到钥匙后选择锁，然后按5键即可打开。注意，钥匙和锁都有颜色，开锁时要保持颜色一致。^^还有一些封闭的出口，你需要收集齐所有水果才能开启它。", "PC正版史努伊的冒险岛II",
			"冒险岛II", "版本", "V1.1.0", "示例软件", "版权所有", "客服邮箱:",
			"help@ \n mobile-games.example", "客服电话:", "010-55501234", "制作人", "张明", "_",
			"项目经理", "李华", "_", "程序", "赵强", "_", "图像", "陈东", "_", "_",
			"@_2007_NORTHBAY.", "@_2007_EASTFIELD.", "@_2007_GREENLEAF.", "真的要",
			"退出?", " ", "开启声音？", "_", "菜单", "否", "是", "返回", "退出",
			"确定", "新尝试", "提示", "停止", "继续", "新游戏", "帮助", "关于", "退出",
			"继续", "重新开始", "主菜单", "设置", "声音 开", "声音 关", "震动 开",
			"震动 关", "控制", "平台", "物品", "关卡1", "关卡2", "关卡3", "关卡4",
			"关卡5", "关卡6", "关卡7", "关卡8", "关卡9", "关卡10", "通过", "本关", "世界1",
			"工厂", "世界2", "峡谷", "世界3", "平原",

			"欢迎进入史努伊之冒险岛。你要帮助史努伊找到出口 - 小冰窖。使用数字键控制光标 - 移动到要行进之处点5键。^^如果我们的小熊不见了，按0键可复位光标。^^更多信息 - 请查看帮助，祝你好运！",
			"史努伊能通过传送台移动。开启传送台只需要移动到上面，然后点击相应的红色箭头即可。",
			"开启锁的方法只需要找到相同颜色的钥匙后，在锁上按5键。", "某些不牢固的地板，一旦经过就会塌陷。要小心！",
			"现在出口被封闭了。你需要收集齐所有水果才能打开它。", " ", " ", "PC正版史努伊",
			"的冒险岛 II", "V1.0.0　", " ", "示例软件", "版权所有", " ", "客服邮箱:",
			"help@", "mobile-games", ".example", "客服电话:", "010-", "55501234", "游戏授权:",
			"EASTFIELD LTD　", "GREENLEAF LTD　", " ", "游戏开发:", "NORTHBAY", " ",
			"制作人", "张明", " ", "项目经理", "李华", " ", "程序", "赵强", "周平", "吴亮",
			" ", "美术", "李华", "张明", "孙杰", " ", "测试", "陈东", "孙杰", " " };
	/**
	 * Stays null until loadFontTable reaches its copy of strings; label lookups depend on that.
	 */
	public static Vector labels = null;
	/**
	 * Holds every byte of /font.str in read order, boxed as Integer; it is never cleared, so a
	 * second load appends to it.
	 */
	public static Vector fontCodes = new Vector();
	public static int[][] itemStates = new int[0][];
	/**
	 * Maps each byte value 0..255 to its first position in fontCodes, or to -1 when that value is
	 * absent.
	 */
	public static byte[] charIndex;
	private static final int[] extraChineseWidth = { 5, 3, 5, 5, 6, 5, 5, 5, 5,
			5, 2, 3, 6, 2, 5, 2, 6, 5, 5, 4, 8, 4, 6, 4, 5, 5, 5, 6, 6, 5, 5, 5,
			5, 4, 6, 5, 8, 6, 6, 5, 6, 7, 6, 7, 5, 4, 7, 5, 6, 5, 4, 5, 4, 4, 5,
			5, 2, 5, 5, 5, 6, 5, 5, 5, 6, 5, 4, 6, 5, 6, 6, 6, 6, 6, 2, 11, 7,
			0, 0, 0, 3 };
	/**
	 * Each check is compared with a fixed slot of SplashCanvas.keys: measureCheck with 8,
	 * textWidthCheck with 10, loadCheck with 11, drawCheck with 12, labelCheck with 13; spareCheck
	 * is compared nowhere here.
	 */
	public static int measureCheck = 0xD0B6;
	public static int spareCheck = 0x1EF8;
	public static int textWidthCheck = 0xC98D;
	public static int loadCheck = 0xF597;
	public static int drawCheck = 0xAB05;
	public static int labelCheck = 0xA232;

	 /* 
	  * load a font table which is used to write Chinese Characters.
	  * 
	  */
	public static void loadFontTable(String frompackage) {
		if (loadCheck != SplashCanvas.keys[11]) {
			return;
		}
		// Cleared first, so a load that fails before the copy step leaves labels null rather than
		// stale.
		labels = null;
		InputStream fontInputStream = null;
		// Any exception, such as a missing resource, is swallowed, and the fields keep whatever
		// state the load had reached.
		try {
			// getClass() on the String argument gives String's class, and the leading slash makes
			// the path absolute, so the argument's value does not matter.
			fontInputStream = frompackage.getClass().getResourceAsStream(
					"/font.str");
			DataInputStream src = new DataInputStream(fontInputStream);
			int charNum;
			while ((charNum = src.read()) != -1)
				fontCodes.addElement(new Integer(charNum));
			charIndex = new byte[256];
			for (int index = 0; index < charIndex.length; index++) {
				// indexOf returns the earliest match. The byte cast wraps positions above 127, so
				// position 200 becomes -56, and absent values stay -1.
				charIndex[index] = (byte) fontCodes.indexOf(new Integer(index));
			}
			labels = new Vector();
			int varArrayLength = strings.length;
			for (int i = 0; i < varArrayLength; i++)
				labels.addElement(strings[i]);
			itemStates = new int[varArrayLength][];
			for (int i = 0; i < varArrayLength; i++) {
				itemStates[i] = new int[1];
				for (int s = 0; s < itemStates[i].length; s++)
					itemStates[i][s] = 0;
			}
			src.close();
		} catch (Exception ex) {
		}
	}

	// Draw a string using system font , Pos(x , y ) is its left top point
	private static void drawTextWithFont(Graphics graphics, int x, int y,
			String text) {
		if (drawCheck != SplashCanvas.keys[12]) {
			return;
		}
		graphics.setFont(font);
		// Resets the clip so that clipping left by the caller cannot cut the text, then draws in
		// white.
		graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		graphics.setColor(0xffffff);
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawText(Graphics graphics, int x, int y, String text) {
		if (labelCheck != SplashCanvas.keys[13]) {
			return;
		}
		// Passes through drawTextWithFont, so both labelCheck and drawCheck must match before
		// anything is drawn.
		drawTextWithFont(graphics, x, y, text);
	}

	public static void drawLabelColored(Graphics graphics, int x, int y,
			int index, int color) {
		if (loadCheck != SplashCanvas.keys[11]) {
			return;
		}

		// Throws if labels is null or if index lies outside 0..strings.length-1.
		String label = (String) labels.elementAt(index);
		graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		graphics.setColor(color);

		graphics.setFont(font);
		graphics.drawString(label, x, y, Graphics.TOP | Graphics.LEFT);
	}

	// Pos(x , y ) is its left top point
	public static void drawLabel(Graphics graphics, int x, int y, int index) {
		if (drawCheck != SplashCanvas.keys[12]) {
			return;
		}
		String label = (String) labels.elementAt(index);
		drawTextWithFont(graphics, x, y, label);
	}

 
	private static int measureText(String text) {
		if (measureCheck != SplashCanvas.keys[8]) {
			return 0;
		}
		// Adds a two-pixel margin, so text 24 pixels wide measures 26.
		return font.stringWidth(text) + 2;
	}

	public static int labelWidth(int index) {
		if(measureCheck != SplashCanvas.keys[8]){
			return 0;
		}
		String label = (String) labels.elementAt(index);
		return measureText(label);
	}

	public static int textWidth(String text) {
		if(textWidthCheck != SplashCanvas.keys[10]){
			return 0;
		}
		// measureText also tests measureCheck, so both checks must match; otherwise the result is
		// 0.
		return measureText(text);
	}
 

	public static Image loadImage(String url) {
		if(drawCheck != SplashCanvas.keys[12]){
			return null;
		}
		Image image = null;
		try {
			// Gives null when the check fails or the image cannot be created, so callers must test
			// for null.
			image = Image.createImage(url);
		} catch (Exception e) {

		}
		return image;
	}

	public static final void showAlert(String text) {
		if(drawCheck != SplashCanvas.keys[12]){
			return;
		}
		Alert alert = new Alert("ex");
		alert.setString(text);
		alert.setType(AlertType.CONFIRMATION);
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(Midlet.instance).setCurrent(alert);
	}

}
