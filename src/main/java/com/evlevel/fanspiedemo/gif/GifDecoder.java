/*
 * Decodes a whole GIF stream into full-size frames held in memory, each an ARGB bitmap with its
 * delay in milliseconds. read parses the header and the optional global color table, then loops
 * over image blocks and extensions. A graphic control extension stores the delay, disposal and
 * transparent index for the next image. Each image is LZW-decoded and painted onto a shared canvas
 * after the previous frame's disposal is applied, then copied out. Reading stops at the trailer or
 * any unknown byte, and a short stream keeps the frames already decoded.
 */
package com.evlevel.fanspiedemo.gif;

import android.graphics.Bitmap;

import com.evlevel.fanspiedemo.util.GifFrame;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF 解码：read 读入整个 GIF，把每一帧合成为一张完整大小的图片（GifFrame：图片 + 延时毫秒）。
 */
public class GifDecoder {

	private InputStream in;
	private final List<GifFrame> frames = new ArrayList<GifFrame>();
	private int width, height;
	private int[] globalTable;
	// 图形控制扩展里读到的、给下一帧用的值
	private int delay, dispose, transIndex = -1;

	public void read(InputStream is) {
		frames.clear();
		in = is;
		try {
			// A stream that does not start with GIF leaves the frame list empty. The version
			// string after it is read and ignored.
			if (!"GIF".equals(readString(3))) {
				return;
			}
			readString(3);
			width = readShort();
			height = readShort();
			int packed = read();
			read();
			read();
			// Bit 7 of the packed byte flags a global table of 2 << (packed & 7) entries, so low
			// bits of 7 give 256 entries and 0 gives 2.
			if ((packed & 0x80) != 0) {
				globalTable = readColorTable(2 << (packed & 7));
			}
			int[] canvas = new int[width * height];
			int[] previous = null;
			int lastDispose = 0, lx = 0, ly = 0, lw = 0, lh = 0;
			while (true) {
				int code = read();
				// 0x2C starts an image descriptor, as the GIF format defines; its position and
				// size are little-endian shorts.
				if (code == 0x2C) {
					int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
					int ipacked = read();
					int[] table = (ipacked & 0x80) != 0 ? readColorTable(2 << (ipacked & 7)) : globalTable;
					byte[] pixels = decodeLzw(iw * ih);
					// 按上一帧的处理方式先处理画布
					if (lastDispose == 2) {
						// Disposal 2 clears only the previous frame's rectangle to 0, clipped to
						// the canvas.
						for (int y = ly; y < ly + lh && y < height; y++) {
							for (int x = lx; x < lx + lw && x < width; x++) {
								canvas[y * width + x] = 0;
							}
						}
					} else if (lastDispose == 3 && previous != null) {
						System.arraycopy(previous, 0, canvas, 0, canvas.length);
					}
					// Disposal 3 restores the canvas to how it was before this frame, so a copy is
					// taken before painting.
					previous = dispose == 3 ? canvas.clone() : null;
					boolean interlaced = (ipacked & 0x40) != 0;
					// Interlaced rows arrive in four passes: every 8th row from 0, every 8th from
					// 4, every 4th from 2, then every 2nd from 1. With ih of 8 the order is 0, 4,
					// 2, 6, 1, 3, 5, 7.
					int pass = 0, inc = interlaced ? 8 : 1, row = 0;
					for (int i = 0; i < ih; i++) {
						int line = i;
						if (interlaced) {
							if (row >= ih) {
								pass++;
								row = pass == 1 ? 4 : pass == 2 ? 2 : 1;
								inc = pass == 1 ? 8 : pass == 2 ? 4 : 2;
							}
							line = row;
							row += inc;
						}
						int y = iy + line;
						if (y >= height) continue;
						for (int x = 0; x < iw && ix + x < width; x++) {
							int index = pixels[i * iw + x] & 0xff;
							// Transparent indexes are skipped so the canvas keeps what was beneath
							// them; out-of-range indexes and a missing table are ignored.
							if (index != transIndex && table != null && index < table.length) {
								canvas[y * width + ix + x] = table[index];
							}
						}
					}
					// Bitmap.createBitmap copies the pixel array, so later frames can keep drawing
					// on the same canvas.
					frames.add(new GifFrame(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888), delay));
					lastDispose = dispose;
					lx = ix;
					ly = iy;
					lw = iw;
					lh = ih;
					// Control values apply to one image only, so they are reset after use.
					delay = 0;
					dispose = 0;
					transIndex = -1;
				} else if (code == 0x21) {
					if (read() == 0xF9) {
						read();
						int gpacked = read();
						dispose = (gpacked >> 2) & 7;
						// The delay is stored in hundredths of a second, so a value of 5 becomes
						// 50 ms.
						delay = readShort() * 10;
						int t = read();
						// The transparent index counts only when bit 0 of the packed byte is set.
						transIndex = (gpacked & 1) != 0 ? t : -1;
						read();
					} else {
						// Other extensions are skipped one sub-block at a time.
						skipBlocks();
					}
				} else {
					// 0x3B 结束，或数据不完整
					break;
				}
			}
		} catch (IOException e) {
			// 数据不完整：保留已经解出的帧
		}
	}

	public int getFrameCount() {
		return frames.size();
	}

	public Bitmap getFrame(int n) {
		return frames.get(n).image;
	}

	/** 第 n 帧的延时（毫秒） */
	public int getDelay(int n) {
		return frames.get(n).delay;
	}

	private int read() throws IOException {
		int b = in.read();
		// A stream that ends early throws here, and read keeps the frames it already has.
		if (b < 0) throw new IOException("gif ended");
		return b;
	}

	private int readShort() throws IOException {
		// Little-endian: the bytes 0x10 and 0x02 give 0x0210, which is 528.
		return read() | (read() << 8);
	}

	private String readString(int n) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append((char) read());
		return sb.toString();
	}

	private int[] readColorTable(int size) throws IOException {
		int[] table = new int[size];
		for (int i = 0; i < size; i++) {
			// Each entry packs three bytes, red, green and blue, into an opaque ARGB int.
			table[i] = 0xff000000 | (read() << 16) | (read() << 8) | read();
		}
		return table;
	}

	private void skipBlocks() throws IOException {
		int size;
		// Sub-blocks are length-prefixed, and a zero length ends the run.
		while ((size = read()) > 0) {
			for (int i = 0; i < size; i++) read();
		}
	}

	/** 读一帧的 LZW 数据块并解出 count 个颜色索引 */
	private byte[] decodeLzw(int count) throws IOException {
		int minCodeSize = read();
		byte[] out = new byte[count];
		// Codes below clear are literal indexes, clear resets the table, end stops the data, and
		// new codes start at clear + 2. With minCodeSize 2, clear is 4, end is 5 and codes start 3
		// bits wide.
		int clear = 1 << minCodeSize, end = clear + 1;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		int available = clear + 2, codeSize = minCodeSize + 1, codeMask = (1 << codeSize) - 1;
		int oldCode = -1, first = 0, bits = 0, datum = 0, top = 0, n = 0, blockLeft = 0;
		for (int i = 0; i < clear; i++) suffix[i] = (byte) i;
		while (n < count) {
			if (top == 0) {
				// Bits are pulled from length-prefixed sub-blocks into datum, least significant
				// first. A zero-length block ends the data early and returns the indexes so far,
				// leaving the rest 0.
				while (bits < codeSize) {
					if (blockLeft == 0) {
						blockLeft = read();
						if (blockLeft == 0) return out;
					}
					datum |= read() << bits;
					bits += 8;
					blockLeft--;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				if (code == clear) {
					codeSize = minCodeSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				if (code == end) break;
				// The first code after a clear is output directly and seeds oldCode and first.
				if (oldCode == -1) {
					stack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				// A code that is not yet in the table is the previous string plus that string's
				// own first index. That index is pushed, and unwinding continues from oldCode.
				if (code >= available) {
					stack[top++] = (byte) first;
					code = oldCode;
				}
				// The string is unwound from its end through the prefix links onto the stack, so
				// popping the stack yields the indexes in order.
				while (code >= clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				stack[top++] = (byte) first;
				if (available < 4096) {
					prefix[available] = (short) oldCode;
					suffix[available] = (byte) first;
					available++;
					// When the next code no longer fits, the width grows by one bit, up to 12. For
					// example, once available reaches 8 at 3 bits, the width becomes 4 and the
					// mask becomes 7 + 8 = 15.
					if ((available & codeMask) == 0 && available < 4096) {
						codeSize++;
						codeMask += available;
					}
				}
				oldCode = inCode;
			}
			// One index is popped per pass of the loop, so a string longer than the remaining
			// count is cut off at count.
			out[n++] = stack[--top];
		}
		// 跳过这一帧剩下的数据
		while (blockLeft-- > 0) read();
		// Any bytes left in the current sub-block, and any further sub-blocks, are consumed so the
		// stream is positioned at the next block.
		skipBlocks();
		return out;
	}
}
