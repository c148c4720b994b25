// Stand-in for JAI's codec stream (javax.media:jai_core has no jar in any registry): the bytes to decode.
package com.sun.media.jai.codec;

public class ByteArraySeekableStream {
  final byte[] data;

  public ByteArraySeekableStream(byte[] data) {
    this.data = data;
  }
}
