/*
 * Appends big-endian values to a growable byte array, mirroring ByteCodeReader. Every write passes
 * through growsize before copying, current_pc marks the end of valid data, and toByteArray returns
 * a copy of exactly that length.
 */
package com.tool.classfile;

public class ByteCodeWriter
{
  private byte[] bytes;
  private int current_pc = 0;

  public ByteCodeWriter()
  {
    this(512);
  }

  public ByteCodeWriter(int size)
  {
    bytes = new byte[size];
  }

  private void growsize(int size)
  {
    // Grows only when the array is not strictly longer than requested, to 1.5 times the request:
    // with 512 bytes and current_pc 511, writeu1 requests 512 and gets 768.
    if(bytes.length > size) return;
    byte[] b = new byte[size * 3 / 2];
    System.arraycopy(bytes, 0, b, 0, current_pc);
    bytes = b;
  }

  public int current_pc() { return current_pc; }

  public void writeu1(int v)
  {
    growsize(current_pc + 1);
    bytes[current_pc++] = (byte)(v & 0xFF);
  }

  public void writeu2(int v)
  {
    writeu1((v & 0xFF00) >> 8);
    writeu1(v);
  }

  public void writeu4(int v)
  {
    // The arithmetic shift leaves sign bits set for a negative v, but writeu1 keeps only the low 8
    // bits.
    writeu1((v & 0xFF000000) >> 24);
    writeu1((v & 0x00FF0000) >> 16);
    writeu1((v & 0x0000FF00) >> 8);
    writeu1(v);
  }

  public void writeInt(int v)
  {
    writeu4(v);
  }

  public void writeLong(long v)
  {
    writeu4((int)((v & 0xFFFFFFFF00000000L) >> 32));
    writeu4((int)(v & 0x00000000FFFFFFFFL));
  }

  public void writeFloat(float v)
  {
    writeInt(Float.floatToIntBits(v));
  }

  public void writeDouble(double v)
  {
    writeLong(Double.doubleToLongBits(v));
  }

  public void write(byte[] b)
  {
    write(b, 0, b.length);
  }

  public void write(byte[] b, int off, int len)
  {
    growsize(current_pc + len);
    System.arraycopy(b, off, bytes, current_pc, len);
    current_pc += len;
  }

  public byte[] toByteArray()
  {
    byte[] b = new byte[current_pc];
    System.arraycopy(bytes, 0, b, 0, current_pc);
    return b;
  }

  public void write(ByteCodeWriter out)
  {
    // Copies only the other writer's filled part, up to its current_pc.
    write(out.bytes, 0, out.current_pc());
  }

}
