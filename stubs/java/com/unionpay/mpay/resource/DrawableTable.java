/* Stand-in for UnionPay's drawable tables (indexed by id % 1000); state rows name images of data.bin. */
package com.unionpay.mpay.resource;

final class DrawableTable {
	static final int[][] stateDrawables = { { 1000, 1001, 1002, 1003 }, { 4000, 4001, 4001, 1003 } };
	static final int[] gradientColor = { 0xffffffff, 0xff2f9ad8 };
	static final int[][] gradientColors = { { 0xfff6f6f6, 0xffdadada }, { 0xff5fb4e6, 0xff2f9ad8 } };
	static final float[][] gradientPositions = { { 0f, 1f }, { 0f, 1f } };
	static final float[][] gradientBounds = { { 0f, 0f, 0f, 60f }, { 0f, 0f, 0f, 80f } };
	static final int[] shapeColors = { 0xffe5e5e5, 0xff2f9ad8 };
	static final int[] shapeWidths = { 1, 40 };
	static final int[] shapeHeights = { 1, 40 };
}
