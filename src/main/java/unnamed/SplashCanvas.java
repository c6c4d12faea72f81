/*
 * Shows a logo centred on black for a timed splash, then calls Midlet.startGame and resumeLoading.
 * The logo resource is decrypted: SHA-1 over a salt from the file and a 16-byte key built from two
 * stored strings keys RC4, and a second SHA-1 checks the plaintext before the image is created.
 * Each shown frame calls fillKeys to decode one entry of keys, which the guarded methods of Midlet
 * and ScrollText compare against. SHA-1 and RC4 state live in instance fields, so one hash must
 * finish before the next starts.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import dalbelio.snowy.Midlet;

public class SplashCanvas extends Canvas implements Runnable {
  /**
   * Milliseconds of splash counted so far; run stops once it passes duration, and delayMs is the
   * frame period.
   */
  private long elapsed;
  private long duration;
  private int delayMs;
  public static MIDlet midlet;
  private Image logoImage;
  private byte magic;
  private final byte[] rc4State;
  private int h0;
  private int h1;
  private int h2;
  private int h3;
  private int h4;
  /**
   * Counts bits, not bytes: shaProcessBlock adds 512 per block and shaFinish adds the buffered
   * bytes times 8.
   */
  private long byteCount;
  private int blockLength;
  private byte[] block;
  private int[] schedule;
  public static int[] keys;
  private int keyIndex;
  /**
   * The three strings built by the static block; each is passed through decodeString again before
   * use.
   */
  private static String[] strings;
  private int rc4I;
  private int rc4J;

  private final void rc4KeySetup(byte[] key) {
    int i;
    for (i = 0; i < 256; i++)
      this.rc4State[i] = ((byte)i);
    int j = 0;
    i = 0;
    for (i = 0; i < 256; i++) {
      // RC4 key schedule over the 20-byte SHA-1 digest; the & 0xFF applies to the whole sum, which
      // also cancels the sign of the byte values.
      j = j + this.rc4State[i] + key[(i % key.length)] & 0xFF;
      byte tmp = this.rc4State[i];
      this.rc4State[i] = this.rc4State[j];
      this.rc4State[j] = tmp;
    }
    this.rc4I = (this.rc4J = 0);
  }

  private final void rc4Apply(byte[] data, int offset, int len)
  {
    rc4Transform(data, offset, data, offset, len);
  }

  private final void rc4Transform(byte[] src, int srcOffset, byte[] dst, int dstOffset, int len)
  {
    // i and j are stored back after the loop, so consecutive calls continue one keystream rather
    // than restarting it.
    int i = this.rc4I;
    int j = this.rc4J;
    for (int k = 0; k < len; k++) {
      i = i + 1 & 0xFF;
      j = j + this.rc4State[i] & 0xFF;
      byte tmp = this.rc4State[i];
      this.rc4State[i] = this.rc4State[j];
      this.rc4State[j] = tmp;
      dst[(dstOffset + k)] = ((byte)(src[(srcOffset + k)] ^ this.rc4State[(this.rc4State[i] + this.rc4State[j] & 0xFF)]));
    }
    this.rc4I = i;
    this.rc4J = j;
  }

  private final void resetSha1()
  {
    // Standard SHA-1 initial values; fresh buffers are needed because shaFinish discards them.
    this.h0 = 1732584193;
    this.h1 = -271733879;
    this.h2 = -1732584194;
    this.h3 = 271733878;
    this.h4 = -1009589776;
    this.byteCount = 0L;
    this.blockLength = 0;
    this.block = new byte[64];
    this.schedule = new int[80];
  }

  private final void shaUpdate(byte[] data, int offset, int len) {
    // Tops up a partly filled block first, then hashes whole 64-byte blocks straight from data and
    // buffers the remainder.
    if (this.blockLength > 0) {
      int space = 64 - this.blockLength;
      if (len >= space) {
        System.arraycopy(data, offset, this.block, this.blockLength, space);
        shaProcessBlock(this.block, 0);
        this.blockLength = 0;
        offset += space;
        len -= space;
      }
    }
    while (len >= 64) {
      shaProcessBlock(data, offset);
      offset += 64;
      len -= 64;
    }
    System.arraycopy(data, offset, this.block, this.blockLength, len);
    this.blockLength += len;
  }

  private final byte[] shaDigest() {
    byte[] digest = new byte[20];
    shaFinish(digest, 0);
    return digest;
  }

  private final void shaFinish(byte[] out, int offset) {
    byte[] block = this.block;
    if (block != null) {
      int pos = this.blockLength;
      long bitLength = this.byteCount + (pos << 3);
      block[(pos++)] = -128;
      // Padding is 0x80, zeros, then the 64-bit length in bytes 56 to 63. With 55 bytes buffered
      // the 0x80 lands at 55 and one block suffices; with 56 it pushes pos to 57, so the block is
      // zero-filled and hashed, and a second block carries zeros and the length.
      while (pos > 56) {
        if (pos >= 64) {
          shaProcessBlock(block, 0);
          pos = 0;
          break;
        }
        block[(pos++)] = 0;
      }
      while (pos < 56)
        block[(pos++)] = 0;
      writeInt(block, 56, (int)(bitLength >> 32));
      writeInt(block, 60, (int)bitLength);
      shaProcessBlock(block, 0);
      // With the buffers gone a repeated shaFinish only writes the final values again; resetSha1
      // must precede any further hashing.
      this.block = null;
      this.schedule = null;
    }
    writeInt(out, offset, this.h0);
    writeInt(out, offset + 4, this.h1);
    writeInt(out, offset + 8, this.h2);
    writeInt(out, offset + 12, this.h3);
    writeInt(out, offset + 16, this.h4);
  }

  private final void shaProcessBlock(byte[] data, int offset) {
    int[] schedule = this.schedule;
    int i = 0;
    for (i = 0; i < 16; i++) {
      // Bytes are read as big-endian words; the int arithmetic below wraps modulo 2^32 as SHA-1
      // requires.
      schedule[i] = (data[offset] << 24 | (data[(offset + 1)] & 0xFF) << 16 | (data[(offset + 2)] & 0xFF) << 8 | data[(offset + 3)] & 0xFF);
      offset += 4;
    }
    for (i = 16; i < 80; i++) {
      int w = schedule[(i - 3)] ^ schedule[(i - 8)] ^ schedule[(i - 14)] ^ schedule[(i - 16)];
      schedule[i] = (w << 1 | w >>> 31);
    }
    int a = this.h0;
    int b = this.h1;
    int c = this.h2;
    int d = this.h3;
    int e = this.h4;
    // Four groups of 20 rounds with the standard SHA-1 functions and constants: choose, parity,
    // majority, parity.
    for (i = 0; i < 20; i++) {
      int temp = (a << 5 | a >>> 27) + (b & c | (b ^ 0xFFFFFFFF) & d) + e + schedule[i] + 1518500249;
      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = temp;
    }
    for (i = 20; i < 40; i++) {
      int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + schedule[i] + 1859775393;
      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = temp;
    }
    for (i = 40; i < 60; i++) {
      int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + schedule[i] - 1894007588;
      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = temp;
    }
    for (i = 60; i < 80; i++) {
      int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + schedule[i] - 899497514;
      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = temp;
    }
    this.h0 += a;
    this.h1 += b;
    this.h2 += c;
    this.h3 += d;
    this.h4 += e;
    this.byteCount += 512L;
  }

  private static void writeInt(byte[] buf, int off, int v) {
    buf[off] = ((byte)(v >>> 24));
    buf[(off + 1)] = ((byte)(v >>> 16));
    buf[(off + 2)] = ((byte)(v >>> 8));
    buf[(off + 3)] = ((byte)v);
  }

  static
  {
    keys = new int[20];
    keys[0] = -3650142;
    keys[1] = 1472545165;
    keys[2] = -789525688;
    keys[3] = -202780309;
    keys[4] = 1967004593;
    keys[5] = -793266794;
    keys[6] = -686786667;
    keys[7] = -255113129;
    keys[8] = 519688375;
    keys[9] = -1823924487;
    keys[10] = 1979238798;
    keys[11] = -145885800;
    keys[12] = 567061254;
    keys[13] = -934436301;
    keys[14] = -686786667;
    keys[15] = -121008632;
    keys[16] = -1202997769;
    keys[17] = -884451387;
    keys[18] = -1425640130;
    keys[19] = 108346907;

    // Each literal is XORed character by character with a key cycling through five values by
    // position.
    String[] decoded = new String[3];
    char[] ca = "\000\007\1345Y\033\037J5\134J\015\021:EL".toCharArray();
    int len = ca.length;
    for (int i = 0; i < len; i++) {
      char c = ca[i];
      int key;
      switch (i % 5) {
      case 0:
        key = 48; break;
      case 1:
        key = 105; break;
      case 2:
        key = 50; break;
      case 3:
        key = 80; break;
      default:
        key = 53;
      }
      c = (char)(c ^ key);
      ca[i] = c;
    }
    decoded[0] = new String(ca); Object unusedRef = null;
    System.out.println("good");
    ca = "e\010Bb\000\006[u".toCharArray();
    len = ca.length;
    for (int i = 0; i < len; i++) {
      char c = ca[i];
      int key;
      switch (i % 5) {
      case 0:
        key = 48; break;
      case 1:
        key = 105; break;
      case 2:
        key = 50; break;
      case 3:
        key = 80; break;
      default:
        key = 53;
      }
      c = (char)(c ^ key);
      ca[i] = c;
    }
    decoded[1] = new String(ca); unusedRef = null;
    System.out.println("good");
    ca = "d\031\134%K}\037^".toCharArray();
    len = ca.length;
    for (int i = 0; i < len; i++) {
      char c = ca[i];
      int key;
      switch (i % 5) {
      case 0:
        key = 48; break;
      case 1:
        key = 105; break;
      case 2:
        key = 50; break;
      case 3:
        key = 80; break;
      default:
        key = 53;
      }
      c = (char)(c ^ key);
      ca[i] = c;
    }
    decoded[2] = new String(ca); unusedRef = null;
    System.out.println("good");

    strings = decoded;
  }

  public SplashCanvas()
  {
    this.magic = 2;
    this.rc4State = new byte[256];
    this.keyIndex = 0;
  }

  public SplashCanvas(MIDlet midlet)
  {
    this.magic = 2;

    this.rc4State = new byte[256];
    this.keyIndex = 0;

    this.delayMs = 50;
    this.duration = 2000L;
    this.elapsed = 0L;
    SplashCanvas.midlet = midlet;

    loadLogo();
    setFullScreenMode(true);
    Display.getDisplay(midlet).setCurrent(this);
  }

  public static Displayable currentOtherScreen()
  {
    if (Display.getDisplay(midlet).getCurrent() == null)
      return null;
    if ((Display.getDisplay(midlet).getCurrent() instanceof SplashCanvas))
      return null;
    return Display.getDisplay(midlet).getCurrent();
  }
  public final void startSplash() {
    Thread t = new Thread(this);
    t.start();
  }

  public final void run()
  {
    // Time advances only on frames where the canvas is shown. Each frame adds at most delayMs, so
    // the loop runs at least 41 times for 2000 ms and fillKeys reaches all 20 entries before
    // launchGame.
    while (this.elapsed <= this.duration) {
      if (!isShown()) {
        Thread.yield();
        continue;
      }
      long start = System.currentTimeMillis();
      fillKeys();
      repaint();
      serviceRepaints();
      // A frame that ends early counts only its sleep time; one taking delayMs or longer counts
      // exactly delayMs.
      int diff = (int)(System.currentTimeMillis() - start);
      if (diff < this.delayMs) {
        try {
          Thread.sleep(this.delayMs - diff);
        }
        catch (Exception e){}

        this.elapsed += this.delayMs - diff;
      }
      else {
        this.elapsed += this.delayMs;
      }
    }
    onFinished();
    try {
      // startGame is guarded by keys[19] and resumeLoading by keys[18], so both must be decoded by
      // now.
      launchGame();
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
  }

  private final void onFinished() {
  }

  private final void loadLogo() {
    try {
      // decodeString("").getClass() is String.class, used to reach getResourceAsStream. A missing
      // or undecryptable resource gives a null buffer, whose length throws, and the MIDlet is
      // destroyed.
      byte[] buffer = readEncryptedResource(decodeString("").getClass().getResourceAsStream(decodeString(strings[0])));
      this.logoImage = Image.createImage(buffer, 0, buffer.length);
    } catch (Exception e) {
      e.printStackTrace();
      midlet.notifyDestroyed();
    }
  }

  public final byte[] readEncryptedResource(InputStream stream) {
    byte[] result = null;
    int eof = -1;
    try {
      byte[] buffer = new byte[1024];
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      int read = 0;
      while ((read = stream.read(buffer)) > 0) {
        out.write(buffer, 0, read);
      }

      // The first 8 key bytes come from the decoded third string, the last 8 from the second;
      // fewer than 8 bytes makes the copy throw, and every exception here yields null.
      byte[] key = new byte[16];
      System.arraycopy(decodeString(strings[2]).getBytes(), 0, key, 0, 8);
      System.arraycopy(decodeString(strings[1]).getBytes(), 0, key, 8, 8);
      result = decryptPayload(key, out.toByteArray());
    }
    catch (Exception e)
    {
    }

    return result;
  }

  // decodes one guard value per frame; the guarded methods stay inert until their entry matches
  private final void fillKeys() {
    if (this.keyIndex < 20) {
      // The int is narrowed to its low 16 bits; for a one-character string decodeString's mask is
      // 0, so this stores that char minus one.
      keys[this.keyIndex] = ((char)decodeString(new StringBuffer().append("").append((char)keys[this.keyIndex]).toString()).charAt(0));
    }

    this.keyIndex += 1;
  }

  public final void launchGame() throws Exception {
    ((Midlet)midlet).startGame();
    ((Midlet)midlet).resumeLoading();
  }

  protected final void paint(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, getWidth(), getHeight());

    g.setColor(16777215);
    if (this.logoImage != null) {
      g.drawImage(logoImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
    }
  }

  // layout: magic byte, 7 salt bytes, then RC4 data keyed by SHA-1(salt + key) and ending in a SHA-1 check value
  private final byte[] decryptPayload(byte[] key, byte[] data) {
    int i = data.length;
    // data[0] must equal magic, 2; 36 bytes is the minimum: 8 header bytes, 8 bytes of size and
    // marker, and the 20-byte check.
    if ((i < 36) || (data[0] != this.magic)) {
      throw new IllegalArgumentException();
    }

    resetSha1();
    shaUpdate(data, 1, 7);
    shaUpdate(key, 0, key.length);
    // The stream key is SHA-1 of the 7 salt bytes followed by the 16-byte key.
    rc4KeySetup(shaDigest());

    byte[] plain = new byte[i - 8];
    rc4Transform(data, 8, plain, 0, i - 8);

    resetSha1();
    shaUpdate(data, 0, 8);
    // The check covers the header and the plaintext except its last 20 bytes, which must equal the
    // digest; for 1000 input bytes plain has 992, 972 are hashed and bytes 972 to 991 compared.
    shaUpdate(plain, 0, i - 28);
    byte[] check = shaDigest();
    for (int k = 0; k < 20; k++) {
      if (check[k] != plain[(i - 28 + k)]) {
        throw new IllegalArgumentException();
      }
    }

    // Plaintext starts with a big-endian size and a marker that must be -1, then i - 36 data
    // bytes; size below that makes the copy throw, and any extra bytes stay zero.
    int size = readInt(plain, 0);
    int marker = readInt(plain, 4);
    byte[] result = new byte[size];
    if (marker == -1) {
      System.arraycopy(plain, 8, result, 0, i - 36);
      return result;
    }
    throw new IllegalArgumentException();
  }

  private static int readInt(byte[] buf, int off) {
    return (buf[off] & 0xFF) << 24 | (buf[(off + 1)] & 0xFF) << 16 | (buf[(off + 2)] & 0xFF) << 8 | buf[(off + 3)] & 0xFF;
  }

  public static String decodeString(String input) {
    char[] chars = new char[input.length()];
    input.getChars(0, input.length(), chars, 0);
    char mask = '\000';
    for (int i = 0; i < chars.length; i++) {
      // Each char has 1 subtracted and is XORed with its position, kept to 16 bits; codes 66 and
      // 67 become 65 and 66 ^ 1 = 67.
      chars[i] = (char)((chars[i] - '\001' ^ mask++));
    }
    return new String(chars);
  }
}
