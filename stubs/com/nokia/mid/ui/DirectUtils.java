/*
 * DirectGraphics is drawn through MIDP 2 Graphics, and fillPolygon and drawPixels pass through
 * ARGB images.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectUtils, which is on no registry. Its DirectGraphics works
 * through MIDP 2 Graphics: flips and rotations by drawRegion, and ARGB pixels through
 * Image.createRGBImage, since the host's drawRGB ignores translate and clip and does not blend.
 */
public class DirectUtils {

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new Direct(g);
    }

    private static final class Direct implements DirectGraphics {
        private final Graphics g;

        Direct(Graphics g) {
            this.g = g;
        }

        public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
            // Nokia rotations turn counter-clockwise, MIDP transforms clockwise.
            int transform;
            switch (manipulation) {
                case ROTATE_90: transform = Sprite.TRANS_ROT270; break;
                case ROTATE_180: transform = Sprite.TRANS_ROT180; break;
                case ROTATE_270: transform = Sprite.TRANS_ROT90; break;
                case FLIP_HORIZONTAL: transform = Sprite.TRANS_MIRROR; break;
                case FLIP_VERTICAL: transform = Sprite.TRANS_MIRROR_ROT180; break;
                case FLIP_HORIZONTAL + ROTATE_90: transform = Sprite.TRANS_MIRROR_ROT90; break;
                case FLIP_HORIZONTAL + ROTATE_270: transform = Sprite.TRANS_MIRROR_ROT270; break;
                // Flip and rotation pairs not listed here, such as FLIP_VERTICAL + ROTATE_90, draw
                // unturned, while the Nokia API accepts them.
                default: transform = Sprite.TRANS_NONE;
            }
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                    anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
        }

        public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
            int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
            for (int i = 0; i < nPoints; i++) {
                minX = Math.min(minX, xPoints[xOffset + i]);
                maxX = Math.max(maxX, xPoints[xOffset + i]);
                minY = Math.min(minY, yPoints[yOffset + i]);
                maxY = Math.max(maxY, yPoints[yOffset + i]);
            }
            int w = maxX - minX, h = maxY - minY;
            if (w <= 0 || h <= 0) return;
            int[] pixels = new int[w * h];
            // even-odd rule, sampled at pixel centres
            for (int py = 0; py < h; py++) {
                double sy = minY + py + 0.5;
                for (int px = 0; px < w; px++) {
                    double sx = minX + px + 0.5;
                    boolean inside = false;
                    for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                        double xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
                        double xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
                        if ((yi > sy) != (yj > sy) && sx < (xj - xi) * (sy - yi) / (yj - yi) + xi) inside = !inside;
                    }
                    if (inside) pixels[py * w + px] = argbColor;
                }
            }
            g.drawImage(Image.createRGBImage(pixels, w, h, true), minX, minY, Graphics.TOP | Graphics.LEFT);
        }

        public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
                               int width, int height, int manipulation, int format) {
            // The format argument is ignored and the ints are read as ARGB, while the Nokia API
            // reads them by format.
            int[] rgb = new int[width * height];
            for (int row = 0; row < height; row++) {
                System.arraycopy(pixels, offset + row * scanlength, rgb, row * width, width);
            }
            drawImage(Image.createRGBImage(rgb, width, height, transparency), x, y, Graphics.TOP | Graphics.LEFT, manipulation);
        }
    }
}
