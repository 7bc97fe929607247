/*
 * Small static helpers for loading resources and images, decoding UTF-8, taking random numbers and
 * testing rectangle overlap. readResource opens a stream through openResource and always closes it
 * with closeQuietly.
 */
package lib;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * 资源与基础工具方法集合.
 * 包含随机数、资源读取、字符串解码等工具。
 */
public class ResourceUtils {

    static Random random = new Random();

    /**
     * Skips offset bytes, reads a 2-byte big-endian length, then reads that many bytes. If reading
     * fails before the length is known it returns null; if it fails during the payload it returns
     * the allocated array.
     */
    public static final byte[] readResource(String path, int offset) {
        byte[] data = null;
        DataInputStream in = openResource(path);

        try {
            in.skip(offset);

            int len = in.readShort();

            data = new byte[len];
            in.readFully(data);
        } catch (IOException exception) {
            return data;
        } finally {
            closeQuietly(in);
        }

        return data;
    }

    public static final String decodeUtf8(byte[] bytes) {
        String result = null;

        try {
            result = new String(bytes, "UTF-8");
        } catch (Exception exception) {
            // 忽略编码异常，保留null结果
        }

        return result;
    }

    public static final DataInputStream openResource(String path) {
        InputStream stream = path.getClass().getResourceAsStream(path);

        return new DataInputStream(stream);
    }

    public static final void closeQuietly(DataInputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Takes the magnitude of a remainder, so a positive max gives 0 to max - 1.
     */
    public static final int randomBelow(int max) {
        int number = random.nextInt() % max;

        if (number < 0) {
            return -number;
        }
        return number;
    }

    /**
     * Loads "/image/" + name + ".png". It returns null and prints the name if loading fails.
     */
    public static final Image loadImage(String name) {
        String path = null;
        Image image;
        try {
            path = "/image/" + name + ".png";
            image = Image.createImage(path);
        } catch (IOException exception) {
            System.out.println("file:" + name);
            image = null;
        }
        return image;
    }

    /**
     * Strict comparisons mean rectangles that only share an edge, for example aRight 10 and bLeft
     * 10, do not count as overlapping.
     */
    public static boolean rectsOverlap(int aLeft, int aTop, int aRight, int aBottom, int bLeft,
            int bTop, int bRight, int bBottom) {
        return bLeft < aRight && bRight > aLeft && bTop < aBottom && bBottom > aTop;
    }

}
