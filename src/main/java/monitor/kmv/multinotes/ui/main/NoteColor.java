/*
 * Turns an ARGB base colour into lighter, pastel and darker shades, and into a diagonal gradient
 * for note backgrounds. Light and Pastel work in HSV. Dark converts sRGB to CIE XYZ and then Lab,
 * lowers lightness by 10%, and converts back through the same steps in reverse, with crimp
 * clamping each channel to 0..255. The int constants are colour codes, and a NoteColor object just
 * holds a base colour and a font colour.
 */
package monitor.kmv.multinotes.ui.main;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class NoteColor {
    /**
     * Some codes share a value: NOTE_BASE and NOTE_YELLOW are both 0, and NOTE_LIST and
     * NOTE_MAGENTA are both 1, so comparing ints cannot tell those names apart.
     */
    public static final int NOTE_YELLOW = 0;
    public static final int NOTE_MAGENTA = 1;
    public static final int NOTE_LIST = 1;
    public static final int NOTE_PASTEL_BLUE = 9;
    public static final int NOTE_PASTEL_MAGENTA = 7;
    public static final int NOTE_PASTEL_GREEN = 8;
    public static final int NOTE_GREEN = 2;
    public static final int NOTE_BASE = 0;
    public static final int NOTE_WHITE = 3;
    public static final int NOTE_BLUE = 4;
    public static final int NOTE_ORANGE = 5;
    public static final int NOTE_PASTEL_YELLOW = 6;

    public int colorFont;
    public int colorBase;

    public NoteColor() {
    }

    public NoteColor(int base, int font) {
        colorBase = base;
        colorFont = font;
    }

    public static Drawable Back(int base) {
        int dark = Dark(base);
        int light = Light(base);

        // The light shade sits at the top-left corner and the dark shade at the bottom-right.
        return new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{light, dark});
    }

    public static int Light(int base) {
        float hsv[] = new float[3];
        Color.colorToHSV(base, hsv);
        // Moves brightness 10% of the way toward full: a V of 0.5 becomes 0.55, and a V of 1 stays
        // 1.
        hsv[2] = 1 - .9f * (1 - hsv[2]);

        return Color.HSVToColor(hsv);
    }

    public static int Pastel(int base) {
        float hsv[] = new float[3];
        Color.colorToHSV(base, hsv);
        // Saturation is set to 0.3 whatever the base had, while the hue is kept.
        hsv[1] = 0.3f;
        hsv[2] = 1 - .9f * (1 - hsv[2]);

        return Color.HSVToColor(hsv);
    }

    public static int Dark(int color) {
        // a, b and c are the red, green and blue bytes; the alpha byte is taken back from color at
        // the end.
        int a = color >> 16 & 0xff;
        int b = color >> 8 & 0xff;
        int c = color & 0xff;

        double[] result = new double[3];
        convertRGBsRGB(result, a, b, c);
        convertRGBXYZ(result, result[0], result[1], result[2]);
        convertXYZLab(result, result[0], result[1], result[2]);

        // reduce lightness by 10%
        result[0] *= 0.9;

        convertLabXYZ(result, result[0], result[1], result[2]);
        convertXYZRGB(result, result[0], result[1], result[2]);

        // Keeps the original alpha byte. Traced for white: L drops from 100 to 90, Y to about
        // 76.3, and each channel to about 226, so 0xFFFFFFFF becomes near 0xFFE2E2E2.
        int newColor = color & 0xff000000 | convertsRGBRGB(result);
        return newColor;
    }

    static public int crimp(int a) {
        if (a > 255) {
            return 255;
        }
        if (a < 0) {
            return 0;
        }
        return a;
    }

    static void convertRGBsRGB(double[] sRGB, int R, int G, int B) {
        sRGB[0] = R / 255.0;
        sRGB[1] = G / 255.0;
        sRGB[2] = B / 255.0;
    }

    static int convertsRGBRGB(double[] sRGB) {
        // The cast truncates, so 127.5 becomes 127; values outside 0..1 are clamped by crimp
        // below.
        int R = (int) (sRGB[0] * 255);
        int G = (int) (sRGB[1] * 255);
        int B = (int) (sRGB[2] * 255);

        return (crimp(R) << 16 | crimp(G) << 8 | crimp(B));
    }

    static void convertRGBXYZ(double[] result, double var_R, double var_G, double var_B) {
        // Undoes the sRGB transfer curve to get linear light; values at or below 0.04045 use the
        // straight-line segment.
        if (var_R > 0.04045) {
            var_R = Math.pow((var_R + 0.055) / 1.055, 2.4);
        } else {
            var_R = var_R / 12.92;
        }

        if (var_G > 0.04045) {
            var_G = Math.pow((var_G + 0.055) / 1.055, 2.4);
        } else {
            var_G = var_G / 12.92;
        }

        if (var_B > 0.04045) {
            var_B = Math.pow((var_B + 0.055) / 1.055, 2.4);
        } else {
            var_B = var_B / 12.92;
        }

        var_R = var_R * 100;
        var_G = var_G * 100;
        var_B = var_B * 100;

        // Converts linear RGB to XYZ with the sRGB primaries and D65 white, scaled so that Y runs
        // from 0 to 100.
        double X = 0.4124 * var_R + 0.3576 * var_G + 0.1805 * var_B;
        double Y = 0.2126 * var_R + 0.7152 * var_G + 0.0722 * var_B;
        double Z = 0.0193 * var_R + 0.1192 * var_G + 0.9505 * var_B;

        result[0] = X;
        result[1] = Y;
        result[2] = Z;
    }

    /**
     * D65 reference white on the same 0..100 scale, so white maps to Lab L 100 with a and b near
     * 0.
     */
    public static final double ref_X = 95.047;
    public static final double ref_Y = 100.000;
    public static final double ref_Z = 108.883;

    static void convertXYZLab(double[] result, double X, double Y, double Z) {
        X = X / ref_X;
        Y = Y / ref_Y;
        Z = Z / ref_Z;

        // Values above 0.008856 take the cube root; smaller ones use the linear segment, which
        // keeps very dark colours from being stretched.
        if (X > 0.008856) {
            X = Math.cbrt(X);
        } else {
            X = 7.787 * X + 16.0 / 116.0;
        }

        if (Y > 0.008856) {
            Y = Math.cbrt(Y);
        } else {
            Y = 7.787 * Y + 16.0 / 116.0;
        }

        if (Z > 0.008856) {
            Z = Math.cbrt(Z);
        } else {
            Z = 7.787 * Z + 16.0 / 116.0;
        }

        double CIE_L = 116.0 * Y - 16.0;
        double CIE_a = 500.0 * (X - Y);
        double CIE_b = 200.0 * (Y - Z);

        result[0] = CIE_L;
        result[1] = CIE_a;
        result[2] = CIE_b;
    }

    static void convertLabXYZ(double[] result, double CIE_L, double CIE_a, double CIE_b) {

        double Y = (CIE_L + 16.0) / 116.0;
        double X = CIE_a / 500.0 + Y;
        double Z = Y - CIE_b / 200.0;

        double xx = X * X * X;
        double yy = Y * Y * Y;
        double zz = Z * Z * Z;

        // Inverts the Lab step: each cube is compared with the same threshold to choose between
        // the cube and the linear inverse.
        if (yy > 0.008856) {
            Y = yy;
        } else {
            Y = (Y - 16.0 / 116.0) / 7.787;
        }

        if (xx > 0.008856) {
            X = xx;
        } else {
            X = (X - 16.0 / 116.0) / 7.787;
        }

        if (zz > 0.008856) {
            Z = zz;
        } else {
            Z = (Z - 16.0 / 116.0) / 7.787;
        }

        X = ref_X * X;
        Y = ref_Y * Y;
        Z = ref_Z * Z;

        result[0] = X;
        result[1] = Y;
        result[2] = Z;
    }

    static void convertXYZRGB(double[] result, double X, double Y, double Z) {

        X = X / 100.0;
        Y = Y / 100.0;
        Z = Z / 100.0;

        // Inverts the matrix in convertRGBXYZ, giving linear RGB that can fall outside 0..1 when
        // the darkened colour is out of gamut.
        double var_R = 3.2406 * X + -1.5372 * Y + -0.4986 * Z;
        double var_G = -0.9689 * X + 1.8758 * Y + 0.0415 * Z;
        double var_B = 0.0557 * X + -0.2040 * Y + 1.0570 * Z;

        final double gama = 1 / 2.4f;
        // Reapplies the sRGB curve with exponent 1/2.4; at or below 0.0031308 the linear segment
        // is used.
        if (var_R > 0.0031308) {
            var_R = 1.055 * (Math.pow(var_R, gama)) - 0.055;
        } else {
            var_R = 12.92 * var_R;
        }

        if (var_G > 0.0031308) {
            var_G = 1.055 * (Math.pow(var_G, gama)) - 0.055;
        } else {
            var_G = 12.92 * var_G;
        }

        if (var_B > 0.0031308) {
            var_B = 1.055 * (Math.pow(var_B, gama)) - 0.055;
        } else {
            var_B = 12.92 * var_B;
        }

        result[0] = var_R;
        result[1] = var_G;
        result[2] = var_B;
    }
}
