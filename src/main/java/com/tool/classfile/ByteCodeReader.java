/*
 * Reads big-endian class-file values from a byte array through one cursor, current_pc, which each
 * read advances. Reads built on readByte fail through CodeException.assertThat past the end, while
 * read() returns -1 and read(b, off, len) returns a shortened count.
 */
package com.tool.classfile;

public class ByteCodeReader
{
  private int current_pc = 0;
  private final byte[] bytes;
  public ConstantPool pool = null;

  public ByteCodeReader(byte[] bytes)
  {
    this.bytes = bytes;
  }

  public int current_pc() { return current_pc; }

  public boolean eof()
  {
    return current_pc >= bytes.length;
  }

  public int readu1()
  {
    return readByte() & 0xFF;
  }

  public int readu2()
  {
    // Operands are evaluated left to right, so the first byte read is the high one: 0x01 0x02
    // gives 258.
    return (readu1()<<8)|readu1();
  }

  public int readu4()
  {
    return (readu1()<<24)|((readu1()<<16)|((readu1()<<8)|readu1()));
  }

  public int readShort()
  {
    // The cast sign-extends: 0xFF 0xFE gives -2 here, not 65534.
    return (short)readu2();
  }

  public int readByte()
  {
    CodeException.assertThat(current_pc < bytes.length);
    return bytes[current_pc++];
  }

  public int readInt()
  {
    return readu4();
  }

  public long readLong()
  {
    // Masking stops the low word's sign bit from filling the high 32 bits.
    return (((long)readInt())<<32)|((long)readu4() & 0xFFFFFFFFL);
  }

  public float readFloat()
  {
    return Float.intBitsToFloat(readu4());
  }

  public double readDouble()
  {
    return Double.longBitsToDouble(readLong());
  }

  public int read()
  {
    if(eof()) return -1;
    return bytes[current_pc++]&0xFF;
  }

  public int read(byte[] b, int off, int len)
  {
    if(len > bytes.length - current_pc) len = bytes.length - current_pc;
    System.arraycopy(bytes, current_pc, b, off, len);
    current_pc += len;
    return len;
  }

  public int read(byte[] b)
  {
    return read(b, 0, b.length);
  }

  public byte[] readBytes(int len)
  {
    byte[] b = new byte[len];
    int count = read(b);
    CodeException.assertThat(len == count);
    return b;
  }

}
