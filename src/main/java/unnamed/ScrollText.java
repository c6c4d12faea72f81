/*
 * Word-wraps a text, given directly or as an index into GameText.labels, into lines that fit a
 * pixel width, then draws the visible lines with left, right or centred alignment, a scroll offset
 * and a scrollbar thumb. Text is split at '^' as a forced break and at '_' as a soft break point.
 * Drawn lines step 21 pixels and visibleLines is height / 21, while contentHeight counts 22 per
 * line minus the last gap. Each method is gated on one of guard14 to guard17 matching
 * SplashCanvas.keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollText
  implements FontHolder
{
  public String[] lines;
  public String text;
  public int index;
  private int scrollOffset = 0;
  private int visibleLines = 0;
  private int align;
  public int contentHeight; public int gap = 2;
  public static int guard14 = 30612; public static int guard15 = 36359; 
  public static int guard16 = 46582; public static int guard17 = 22468;
  public ScrollText(int index, int width, int height, int align)
  {
    setItem(index, width, align);
    // If the wrapped text is taller than the box it is wrapped again 4 pixels narrower for the
    // scrollbar; wrapText takes 4 more, so width 100 wraps at 96 and then at 92.
    if (height < this.contentHeight) {
      wrapText(width - 2 - 2);
    }

    this.visibleLines = (height / 21);
  }

  public ScrollText(String text, int width, int height, int align) {
    this.align = align;
    this.text = text;
    wrapText(width);
    if (height < this.contentHeight) {
      wrapText(width - 2 - 2);
    }
    this.visibleLines = (height / 21);
  }
  private void setItem(int index, int width, int align) {
    if (guard14 != SplashCanvas.keys[14]) return; 
    this.index = index;
    this.align = align;
    this.text = ((String)GameText.labels.elementAt(this.index));
    wrapText(width);
  }

  public final void scrollDown()
  {
    if (guard15 != SplashCanvas.keys[15]) return; 
    // Scrolls only when more lines exist than fit; the offset stops at lines.length -
    // visibleLines, so 10 lines with 4 visible stop at 6.
    if (this.lines.length > this.visibleLines) {
      this.scrollOffset += 1;
      if (this.lines.length - this.visibleLines < this.scrollOffset)
        this.scrollOffset = (this.lines.length - this.visibleLines);
    }
  }

  public final void scrollUp() {
    if (guard14 != SplashCanvas.keys[14]) return; 
    this.scrollOffset -= 1;
    if (this.scrollOffset < 0)
      this.scrollOffset = 0;
  }

  private void drawScrollbar(Graphics g, int x, int y, int width, int areaHeight)
  {
    if (guard17 != SplashCanvas.keys[17]) return;

    // With exactly as many lines as fit there is nothing to scroll, and this return keeps the
    // division below from dividing by zero.
    if (this.lines.length - this.visibleLines == 0) {
      return;
    }

    // Track height is the area rounded down to whole 21-pixel lines, minus the 10-pixel thumb and
    // 1; an area of 100 gives 84 - 11 = 73, so offset 3 of a maximum 6 puts the thumb 36 pixels
    // down.
    int totalHeight = areaHeight / 21 * 21 - 10 - 1;
    int yPos = this.scrollOffset * totalHeight / (this.lines.length - this.visibleLines);
    g.setColor(16756435);
    g.setClip(x + width - 2, y + yPos, 2, 10);
    g.fillRect(x + width - 2, y + yPos, 2, 10);
  }

  public final void paintAt(int left, int top, int right, int height, Graphics g)
  {
    if (guard16 != SplashCanvas.keys[16]) return; 
    // Content shorter than the area is centred vertically and gets no scrollbar.
    if (this.contentHeight < height)
      top += (height - this.contentHeight) / 2;
    else {
      drawScrollbar(g, left, top, right - left, height);
    }
    drawLines(left, top, right, g, this.scrollOffset, this.visibleLines);
  }

  private int drawLines(int left, int startY, int right, Graphics g, int firstLine, int maxVisible)
  {
    if (guard17 != SplashCanvas.keys[17]) return 0; 
    int last = Math.min(this.lines.length, firstLine + maxVisible);

    for (int i = firstLine; i < last; i++) {
      String line = this.lines[i];
      int textWidth = GameText.textWidth(line);
      int startX = left;

      // align 0 right-aligns against right, 1 centres between left and right, any other value
      // draws from left.
      if (this.align == 0)
        startX = right - textWidth;
      else if (this.align == 1) {
        startX = left + (right - left - textWidth) / 2;
      }

      GameText.drawText(g, startX, startY, line);
      startY += 21;
    }

    return last;
  }


  private void wrapText(int width)
  {
    if (guard17 != SplashCanvas.keys[17]) return; 
    String[] wrappedLines = splitText(this.text, width - 4);
    // Lines are taken as 20 pixels with gap pixels between them, so 3 lines with gap 2 give 64.
    this.contentHeight = (wrappedLines.length * (20 + this.gap) - this.gap);
    this.lines = wrappedLines;
  }

  private static String[] splitText(String text, int maxWidth) {
    if (guard17 != SplashCanvas.keys[17]) return null;

    String source = text;
    boolean foundDelimiter = source.indexOf('^') != -1;

    int textDisplayWidth = GameText.textWidth(source);
    char[] chars = source.toCharArray();

    // When the whole text fits, it is split only at '^', each caret dropped; text without a caret
    // comes back as one line.
    if (textDisplayWidth <= maxWidth)
    {
      if (!foundDelimiter) {
        return new String[] { source };
      }
      ObjectList resultVector = null;
      int segmentStart = 0;
      for (int i = 0; i < chars.length; i++) {
        char c = chars[i];
        if (c == '^') {
          if (resultVector == null) {
            resultVector = new ObjectList();
          }
          String segment = new String(chars, segmentStart, i - segmentStart);
          resultVector.add(segment);
          segmentStart = i + 1;
        }
      }
      if (resultVector == null) {
        return new String[] { source };
      }
      String segment = new String(chars, segmentStart, chars.length - segmentStart);
      resultVector.add(segment);
      return (String[])resultVector.toArray(new String[resultVector.size]);
    }

    ObjectList resultVector = new ObjectList();
    if (!foundDelimiter)
    {
      // Width becomes an average character width in hundredths of a pixel, and a line gets
      // maxWidth / average characters; 50 characters 400 pixels wide average 800, so 96 pixels
      // give 12 characters. Real line widths can differ from this estimate.
      textDisplayWidth = textDisplayWidth * 100 / chars.length;
      for (int segmentStart = 0; ; ) {
        int charsInLine = maxWidth * 100 / textDisplayWidth;
        int end = segmentStart + charsInLine;
        if (end >= chars.length) {
          String segment = new String(chars, segmentStart, chars.length - segmentStart);
          resultVector.add(segment);
          break;
        }

        // Backs up from the estimated end to the nearest '_' in the line; if there is none the
        // line is cut hard at the estimated length.
        while (chars[end] != '_') {
          end--;
          if (end < segmentStart)
          {
            end = segmentStart + charsInLine;
            break;
          }
        }
        String segment = new String(chars, segmentStart, end - segmentStart);
        resultVector.add(segment);
        // A '_' at the break is dropped; after a hard cut the character at end starts the next
        // line.
        if (chars[end] == '_')
          segmentStart = end + 1;
        else {
          segmentStart = end;
        }
      }
    }
    else
    {
      int segmentStart = 0;
      for (int i = 0; i < chars.length; i++) {
        char c = chars[i];
        // The last character also closes a segment, so text after the last caret is kept; a
        // segment wider than maxWidth is wrapped with the same estimate as above.
        if ((c == '^') || (i == chars.length - 1)) {
          String segment;
          if (i == chars.length - 1)
            segment = new String(chars, segmentStart, i + 1 - segmentStart);
          else {
            segment = new String(chars, segmentStart, i - segmentStart);
          }
          int segmentWidth;
          if ((segmentWidth = GameText.textWidth(segment)) > maxWidth) {
            char[] segmentChars = segment.toCharArray();
            segmentWidth = segmentWidth * 100 / segmentChars.length;
            for (int winStart = 0; ; ) {
              int charsInLine = maxWidth * 100 / segmentWidth;
              int end = winStart + charsInLine;
              if (end >= segmentChars.length) {
                String part = new String(segmentChars, winStart, segmentChars.length - winStart);
                resultVector.add(part);
                break;
              }

              while (segmentChars[end] != '_') {
                end--;
                if (end < winStart)
                {
                  end = winStart + charsInLine;
                  break;
                }
              }
              String part = new String(segmentChars, winStart, end - winStart);
              resultVector.add(part);
              if (segmentChars[end] == '_')
                winStart = end + 1;
              else
                winStart = end;
            }
          }
          else {
            resultVector.add(segment);
          }
          segmentStart = i + 1;
        }
      }
    }
    return (String[])resultVector.toArray(new String[resultVector.size]);
  }
}
