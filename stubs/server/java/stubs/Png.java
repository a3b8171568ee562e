// Stands in for the pictures the image search names (https://encrypted-tbn0.example/img?q=...) and
// for each host's /favicon.ico: small PNGs drawn here, their colours derived from the query or the
// host, so different queries give different pictures.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {
  private Png() {}

  /**
   * A 96x96 picture for a key: a background of one hue with a disc of the opposite hue, placed and
   * sized by the key's hash.
   */
  static byte[] picture(String key) {
    int hash = mix(key.hashCode());
    float hue = (hash & 0xFFFF) / 65536f;
    int back = hsv(hue, 0.55f, 0.9f);
    int disc = hsv((hue + 0.5f) % 1f, 0.7f, 0.75f);
    int size = 96;
    int cx = 28 + ((hash >>> 16) & 0x1F);
    int cy = 28 + ((hash >>> 21) & 0x1F);
    int radius = 14 + ((hash >>> 26) & 0xF);
    int[] rgb = new int[size * size];
    for (int y = 0; y < size; y++) {
      for (int x = 0; x < size; x++) {
        int dx = x - cx;
        int dy = y - cy;
        rgb[y * size + x] = dx * dx + dy * dy <= radius * radius ? disc : shade(back, y, size);
      }
    }
    return encode(size, size, rgb);
  }

  /** A 16x16 icon for a host: a square of the host's hue with a darker border. */
  static byte[] favicon(String host) {
    float hue = (mix(host.hashCode()) & 0xFFFF) / 65536f;
    int fill = hsv(hue, 0.6f, 0.95f);
    int border = hsv(hue, 0.8f, 0.5f);
    int[] rgb = new int[16 * 16];
    for (int y = 0; y < 16; y++) {
      for (int x = 0; x < 16; x++) {
        rgb[y * 16 + x] = x == 0 || y == 0 || x == 15 || y == 15 ? border : fill;
      }
    }
    return encode(16, 16, rgb);
  }

  private static int mix(int hash) {
    hash ^= hash >>> 16;
    hash *= 0x45d9f3b;
    return hash ^ (hash >>> 16);
  }

  /** Darkens the colour a little towards the bottom. */
  private static int shade(int rgb, int y, int height) {
    float f = 1f - 0.3f * y / height;
    int r = (int) (((rgb >> 16) & 0xFF) * f);
    int g = (int) (((rgb >> 8) & 0xFF) * f);
    int b = (int) ((rgb & 0xFF) * f);
    return (r << 16) | (g << 8) | b;
  }

  private static int hsv(float h, float s, float v) {
    int sector = (int) (h * 6) % 6;
    float f = h * 6 - (int) (h * 6);
    float p = v * (1 - s);
    float q = v * (1 - f * s);
    float t = v * (1 - (1 - f) * s);
    float[][] table = {{v, t, p}, {q, v, p}, {p, v, t}, {p, q, v}, {t, p, v}, {v, p, q}};
    float[] c = table[sector];
    return ((int) (c[0] * 255) << 16) | ((int) (c[1] * 255) << 8) | (int) (c[2] * 255);
  }

  /** An 8-bit RGB PNG of 0xRRGGBB pixels, row by row. */
  static byte[] encode(int width, int height, int[] rgb) {
    try {
      ByteArrayOutputStream raw = new ByteArrayOutputStream();
      try (DeflaterOutputStream zip = new DeflaterOutputStream(raw)) {
        for (int y = 0; y < height; y++) {
          zip.write(0);
          for (int x = 0; x < width; x++) {
            int pixel = rgb[y * width + x];
            zip.write(pixel >> 16);
            zip.write(pixel >> 8);
            zip.write(pixel);
          }
        }
      }
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(png);
      out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
      ByteArrayOutputStream header = new ByteArrayOutputStream();
      DataOutputStream h = new DataOutputStream(header);
      h.writeInt(width);
      h.writeInt(height);
      h.write(new byte[] {8, 2, 0, 0, 0});
      chunk(out, "IHDR", header.toByteArray());
      chunk(out, "IDAT", raw.toByteArray());
      chunk(out, "IEND", new byte[0]);
      return png.toByteArray();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
    byte[] name = type.getBytes(StandardCharsets.US_ASCII);
    CRC32 crc = new CRC32();
    crc.update(name);
    crc.update(data);
    out.writeInt(data.length);
    out.write(name);
    out.write(data);
    out.writeInt((int) crc.getValue());
  }
}
