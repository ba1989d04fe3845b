// Stand-in for the ad SDK's ad sizes: the product-placement size, 300x250.
package com.jallatix.android;

public final class JallaTixAdSize {

	public enum ProductPlacement {
		SIZE_300X250(300, 250);

		final int width;
		final int height;

		ProductPlacement(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	private JallaTixAdSize() {
	}

	public static ProductPlacement getProductPlacement() {
		return ProductPlacement.SIZE_300X250;
	}

	public static int getWidth(ProductPlacement size) {
		return size.width;
	}

	public static int getHeight(ProductPlacement size) {
		return size.height;
	}
}
