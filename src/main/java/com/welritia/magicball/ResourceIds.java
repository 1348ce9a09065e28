/*
 * Lists the custom attribute ids of two styleable groups. Each group is an int array of R.attr ids
 * plus one constant per attribute that gives its position in that array.
 */
package com.welritia.magicball;

public final class ResourceIds
{
	public final static class Styleables
	{
		/**
		 * The three AdsAttrs_ constants below are positions in this array and follow its order.
		 */
		public final static int[] AdsAttrs = {
				R.attr.adSize,
				R.attr.adSizes,
				R.attr.adUnitId
		};
		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
		public static final int AdsAttrs_adUnitId = 2;

		public final static int[] MagicTextView = {
				R.attr.background,
				R.attr.foreground,
				R.attr.innerShadowColor,
				R.attr.innerShadowDx,
				R.attr.innerShadowDy,
				R.attr.innerShadowRadius,
				R.attr.outerShadowColor,
				R.attr.outerShadowDx,
				R.attr.outerShadowDy,
				R.attr.outerShadowRadius,
				R.attr.strokeColor,
				R.attr.strokeJoinStyle,
				R.attr.strokeMiter,
				R.attr.strokeWidth,
				R.attr.typeface
		};

		/**
		 * Each constant is the attribute's position, 0 through 14, in the MagicTextView array
		 * above; reordering the array without renumbering these makes them read the wrong
		 * attribute.
		 */
		public static final int MagicTextView_background = 0;
		public static final int MagicTextView_foreground = 1;
		public static final int MagicTextView_innerShadowColor = 2;
		public static final int MagicTextView_innerShadowDx = 3;
		public static final int MagicTextView_innerShadowDy = 4;
		public static final int MagicTextView_innerShadowRadius = 5;
		public static final int MagicTextView_outerShadowColor = 6;
		public static final int MagicTextView_outerShadowDx = 7;
		public static final int MagicTextView_outerShadowDy = 8;
		public static final int MagicTextView_outerShadowRadius = 9;
		public static final int MagicTextView_strokeColor = 10;
		public static final int MagicTextView_strokeJoinStyle = 11;
		public static final int MagicTextView_strokeMiter = 12;
		public static final int MagicTextView_strokeWidth = 13;
		public static final int MagicTextView_typeface = 14;
	}
}
