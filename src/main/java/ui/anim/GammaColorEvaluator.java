/*
 * Blends two ARGB colour ints for animators by raising red, green and blue to the power 2.2,
 * interpolating each channel and alpha, then applying the 1/2.2 power and repacking.
 */
package ui.anim;

import android.animation.TypeEvaluator;

import util.Interpolation;

public class GammaColorEvaluator implements TypeEvaluator {
	public static final GammaColorEvaluator INSTANCE = new GammaColorEvaluator();

	@Override
	public Object evaluate(float fraction, Object startColor, Object endColor) {
		int sb = (int)startColor;
		int eb = (int)endColor;
		// Alpha is only scaled to 0..1; the gamma curve applies to the colour channels alone.
		float startA = (sb >> 24 & 255) / 255f;
		float startR = (float)Math.pow((sb >> 16 & 255) / 255f, 2.2d);
		float startG = (float)Math.pow((sb >> 8 & 255) / 255f, 2.2d);
		float startB = (float)Math.pow((sb & 255) / 255f, 2.2d);
		float endA = (eb >> 24 & 255) / 255f;
		float endR = (float)Math.pow((eb >> 16 & 255) / 255f, 2.2d);
		float endG = (float)Math.pow((eb >> 8 & 255) / 255f, 2.2d);
		float endB = (float)Math.pow((eb & 255) / 255f, 2.2d);
		float a = Interpolation.interpolate(endA, startA, fraction, startA);
		float r = Interpolation.interpolate(endR, startR, fraction, startR);
		float g = Interpolation.interpolate(endG, startG, fraction, startG);
		float b = Interpolation.interpolate(endB, startB, fraction, startB);
		// Example: an interpolated 0.5 maps back to 0.5^(1/2.2) ≈ 0.73, about 186 rather than 128.
		r = (float)Math.pow(r, 1 / 2.2d) * 255f;
		g = (float)Math.pow(g, 1 / 2.2d) * 255f;
		b = (float)Math.pow(b, 1 / 2.2d) * 255f;
		a *= 255f;
		// Math.round on a float returns an int, so the shifts pack a 32-bit ARGB value; alpha 255
		// sets the sign bit.
		return Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
	}
}
