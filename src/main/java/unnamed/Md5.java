/*
 * Computes MD5 digests incrementally. update and updateBytes pass bytes through absorb into
 * runningState, which keeps a partial 64-byte block and a running bit count, and transform mixes
 * each full block into four state words. digest pads a copy of runningState held in digestState
 * and caches the result there, so input can keep arriving after a digest and the next digest
 * covers every byte since reset. Any absorb call clears that cache flag, and workWords is scratch
 * space reused for every block.
 */
package unnamed;

/**
 * MD5 message digest.
 */
public class Md5 {
	/**
	 * Receives every update; digest never pads it, so hashing can continue after a digest.
	 */
	private DigestState runningState;
	/**
	 * Padded copy of runningState whose state words form the last digest while finished is true.
	 */
	private DigestState digestState;
	private int[] workWords;
	
	private static final byte[] padding = {
		(byte)0x80, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0
	};

	/**
	 * reset comes last because it touches both states, so both must exist first.
	 */
	public Md5()
	{
		runningState = new DigestState(this);
		digestState = new DigestState(this);
		workWords = new int[16];
		this.reset();
	}

	public byte[] digest()
	{
		if (!digestState.finished) {
			digestState.copyFrom(runningState);
			// length counts bits, so shifting by 3 gives bytes and masking with 0x3F gives the
			// bytes pending in the partial block.
			long s = digestState.length;
			int n = (int)(s >>> 3) & 0x3F;
			// Pads to 56 bytes past a block boundary, leaving room for the 8-byte length: 10
			// pending bytes take 46 padding bytes, and 60 pending take 60, reaching 120 = 64 + 56.
			n = (n < 56) ? (56 - n) : (120 - n);
			absorb(digestState, Md5.padding, 0, n);
			// The original bit count s goes in, not the padded one, and it completes the final
			// block so transform runs on it.
			absorb(digestState, longToBytes(s), 0, 8);
			digestState.finished = true;
		}
		// Four state words become 16 bytes, least significant byte of each word first.
		return Md5.wordsToBytes(digestState.state, 16);
	}

	public String hexDigest()
	{
		return toHex(digest());
	}

	/**
	 * One-shot helper on a fresh instance, so it shares no state with other callers.
	 */
	public static String hashHex(byte buffer[])
	{
		Md5 instance = new Md5();
		instance.updateBytes(buffer);
		return instance.hexDigest();
	}

	/**
	 * Starts a new message. digestState is rebuilt from runningState on the next digest.
	 */
	public void reset()
	{
		runningState.reset();
		digestState.finished = false;
	}

	/**
	 * Uses digest, which changes only digestState, so printing mid-stream leaves later updates
	 * intact.
	 */
	public String toString()
	{
		return hexDigest();
	}

	private void absorb(DigestState context, byte input[], int inOffset, int len)
	{
		// This clears digestState whatever context is, so an update to runningState invalidates
		// the cached digest.
		digestState.finished = false;
		if (len + inOffset > input.length)
			len = input.length - inOffset;
		// Bytes already waiting in context.buffer, 0 to 63.
		int buffered = (int)(context.length >>> 3 & 63);
		context.length += len << 3;
		int room = 64 - buffered;
		int pos;
		// Example: 50 bytes buffered and len 100 gives room 14; those 14 bytes finish one block,
		// the loop transforms bytes 14 to 77, stops at pos 78, and the last 22 bytes go to buffer
		// slots 0 to 21, since 150 = 2 * 64 + 22.
		if (len >= room) {
			// Complete the pending block, then process every further whole block
			System.arraycopy(input, inOffset, context.buffer, buffered, room);
			transform(context, bytesToWords(context.buffer, 64, 0));
			// Runs only while 64 whole bytes remain from pos.
			for (pos = room; pos + 63 < len; pos += 64)
				transform(context, bytesToWords(input, 64, pos + inOffset));
			buffered = 0;
		} else {
			pos = 0;
		}
		// When no block was completed, pos starts at 0 and all input is appended after the
		// buffered bytes.
		if (pos < len) {
			// Keep the remaining bytes for the next call
			int start = pos;
			for (; pos < len; pos++)
				context.buffer[(buffered + pos - start)] = input[(pos + inOffset)];
		}
	}

	public void update(byte buffer[], int offset, int length)
	{
		absorb(runningState, buffer, offset, length);
	}

	public void updateBytes(byte buffer[])
	{
		update(buffer, 0, buffer.length);
	}

	/**
	 * Each byte gives exactly two lowercase hex digits; the leading zero keeps 0x0a as "0a" rather
	 * than "a".
	 */
	private static String toHex(byte digest[])
	{
		StringBuffer hexString = new StringBuffer(digest.length * 2);
		for (int i = 0; i < digest.length; i++) {
			int n = digest[i] & 0xff;
			if (n < 16)
				hexString.append("0");
			hexString.append(Integer.toHexString(n));
		}

		return hexString.toString();
	}

	/**
	 * Each round helper adds its mixing function, message word x and constant t to a, rotates left
	 * by s and adds b; the four differ only in the mixing function.
	 */
	private static int roundF(int a, int b, int c, int d, int x, int s, int t)
	{
		int n = a + (b & c | ~b & d) + x + t;
		return ((n << s | n >>> 32 - s) + b);
	}

	private static int roundG(int a, int b, int c, int d, int x, int s, int t)
	{
		int n = a + (b & d | c & ~d) + x + t;
		return ((n << s | n >>> 32 - s) + b);
	}

	private static int roundH(int a, int b, int c, int d, int x, int s, int t)
	{
		int n = a + (b ^ c ^ d) + x + t;
		return ((n << s | n >>> 32 - s) + b);
	}

	private static int roundI(int a, int b, int c, int d, int x, int s, int t)
	{
		int n = a + (c ^ (b | ~d)) + x + t;
		return ((n << s | n >>> 32 - s) + b);
	}

	/**
	 * Little-endian, lowest byte first, as the MD5 length field requires.
	 */
	private static byte[] longToBytes(long n)
	{
		byte bytes[] = new byte[8];
		bytes[0] = (byte)(n & 255L);
		bytes[1] = (byte)(n >>> 8 & 255L);
		bytes[2] = (byte)(n >>> 16 & 255L);
		bytes[3] = (byte)(n >>> 24 & 255L);
		bytes[4] = (byte)(n >>> 32 & 255L);
		bytes[5] = (byte)(n >>> 40 & 255L);
		bytes[6] = (byte)(n >>> 48 & 255L);
		bytes[7] = (byte)(n >>> 56 & 255L);
		return bytes;
	}

	private static byte[] wordsToBytes(int words[], int bytes)
	{
		byte buffer[] = new byte[bytes];
		int j = 0;
		for (int i = 0; i < bytes; i += 4) {
			buffer[i] = (byte)(words[j] & 255);
			buffer[i + 1] = (byte)(words[j] >>> 8 & 255);
			buffer[i + 2] = (byte)(words[j] >>> 16 & 255);
			buffer[i + 3] = (byte)(words[j] >>> 24 & 255);
			j++;
		}

		return buffer;
	}

	/**
	 * Reads 16 little-endian words into workWords and returns that same array, so the next call
	 * overwrites it; transform uses it before that happens.
	 */
	private int[] bytesToWords(byte buffer[], int length, int inOffset)
	{
		int index = 0;
		for (int i = 0; i < length; i += 4) {
			workWords[index] =
				buffer[i + inOffset] & 255 |
				(buffer[i + 1 + inOffset] & 255) << 8 |
				(buffer[i + 2 + inOffset] & 255) << 16 |
				(buffer[i + 3 + inOffset] & 255) << 24;
			index++;
		}

		return workWords;
	}

	/**
	 * Four rounds of 16 steps each, each round taking the block words in its own order, with a, b,
	 * c and d rotating roles from step to step.
	 */
	private static void transform(DigestState context, int block[])
	{
		int a = context.state[0];
		int b = context.state[1];
		int c = context.state[2];
		int d = context.state[3];
		a = roundF(a, b, c, d, block[0], 7, -680876936);
		d = roundF(d, a, b, c, block[1], 12, -389564586);
		c = roundF(c, d, a, b, block[2], 17, 606105819);
		b = roundF(b, c, d, a, block[3], 22, -1044525330);
		a = roundF(a, b, c, d, block[4], 7, -176418897);
		d = roundF(d, a, b, c, block[5], 12, 1200080426);
		c = roundF(c, d, a, b, block[6], 17, -1473231341);
		b = roundF(b, c, d, a, block[7], 22, -45705983);
		a = roundF(a, b, c, d, block[8], 7, 1770035416);
		d = roundF(d, a, b, c, block[9], 12, -1958414417);
		c = roundF(c, d, a, b, block[10], 17, -42063);
		b = roundF(b, c, d, a, block[11], 22, -1990404162);
		a = roundF(a, b, c, d, block[12], 7, 1804603682);
		d = roundF(d, a, b, c, block[13], 12, -40341101);
		c = roundF(c, d, a, b, block[14], 17, -1502002290);
		b = roundF(b, c, d, a, block[15], 22, 1236535329);
		a = roundG(a, b, c, d, block[1], 5, -165796510);
		d = roundG(d, a, b, c, block[6], 9, -1069501632);
		c = roundG(c, d, a, b, block[11], 14, 643717713);
		b = roundG(b, c, d, a, block[0], 20, -373897302);
		a = roundG(a, b, c, d, block[5], 5, -701558691);
		d = roundG(d, a, b, c, block[10], 9, 38016083);
		c = roundG(c, d, a, b, block[15], 14, -660478335);
		b = roundG(b, c, d, a, block[4], 20, -405537848);
		a = roundG(a, b, c, d, block[9], 5, 568446438);
		d = roundG(d, a, b, c, block[14], 9, -1019803690);
		c = roundG(c, d, a, b, block[3], 14, -187363961);
		b = roundG(b, c, d, a, block[8], 20, 1163531501);
		a = roundG(a, b, c, d, block[13], 5, -1444681467);
		d = roundG(d, a, b, c, block[2], 9, -51403784);
		c = roundG(c, d, a, b, block[7], 14, 1735328473);
		b = roundG(b, c, d, a, block[12], 20, -1926607734);
		a = roundH(a, b, c, d, block[5], 4, -378558);
		d = roundH(d, a, b, c, block[8], 11, -2022574463);
		c = roundH(c, d, a, b, block[11], 16, 1839030562);
		b = roundH(b, c, d, a, block[14], 23, -35309556);
		a = roundH(a, b, c, d, block[1], 4, -1530992060);
		d = roundH(d, a, b, c, block[4], 11, 1272893353);
		c = roundH(c, d, a, b, block[7], 16, -155497632);
		b = roundH(b, c, d, a, block[10], 23, -1094730640);
		a = roundH(a, b, c, d, block[13], 4, 681279174);
		d = roundH(d, a, b, c, block[0], 11, -358537222);
		c = roundH(c, d, a, b, block[3], 16, -722521979);
		b = roundH(b, c, d, a, block[6], 23, 76029189);
		a = roundH(a, b, c, d, block[9], 4, -640364487);
		d = roundH(d, a, b, c, block[12], 11, -421815835);
		c = roundH(c, d, a, b, block[15], 16, 530742520);
		b = roundH(b, c, d, a, block[2], 23, -995338651);
		a = roundI(a, b, c, d, block[0], 6, -198630844);
		d = roundI(d, a, b, c, block[7], 10, 1126891415);
		c = roundI(c, d, a, b, block[14], 15, -1416354905);
		b = roundI(b, c, d, a, block[5], 21, -57434055);
		a = roundI(a, b, c, d, block[12], 6, 1700485571);
		d = roundI(d, a, b, c, block[3], 10, -1894986606);
		c = roundI(c, d, a, b, block[10], 15, -1051523);
		b = roundI(b, c, d, a, block[1], 21, -2054922799);
		a = roundI(a, b, c, d, block[8], 6, 1873313359);
		d = roundI(d, a, b, c, block[15], 10, -30611744);
		c = roundI(c, d, a, b, block[6], 15, -1560198380);
		b = roundI(b, c, d, a, block[13], 21, 1309151649);
		a = roundI(a, b, c, d, block[4], 6, -145523070);
		d = roundI(d, a, b, c, block[11], 10, -1120210379);
		c = roundI(c, d, a, b, block[2], 15, 718787259);
		b = roundI(b, c, d, a, block[9], 21, -343485551);
		// Adds the block's result to the state from before the block rather than replacing it.
		context.state[0] += a;
		context.state[1] += b;
		context.state[2] += c;
		context.state[3] += d;
	}
}
