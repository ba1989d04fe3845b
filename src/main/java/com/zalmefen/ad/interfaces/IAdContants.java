/*
 * Holds the string-backed constants for an ad view: its state, orientation, close-region
 * placement, display mode and message sender, plus a plain list of ad API frameworks. Each
 * string-backed enum keeps one wire string per constant and returns it through IEnum.getValue. A
 * static parse maps text back by scanning values() in declaration order.
 */
package com.zalmefen.ad.interfaces;

public interface IAdContants {

	public enum ViewState implements IEnum {
		LOADING("loading"), DEFAULT("default"), RESIZED("resized"), EXPANDED("expanded"), HIDDEN("hidden"), LEFT_BEHIND(
				"left_behind"), OPENED("opened");

		private final String	value;

		private ViewState(final String value) {
			this.value = value;
		}

		@Override
		public final String getValue() {
			return value;
		}

		/**
		 * The comparison ignores case, so "Expanded" yields EXPANDED. Unknown text returns null
		 * instead of throwing, so callers must null-check. A null argument also gives null,
		 * because equalsIgnoreCase(null) is false.
		 */
		public static ViewState parse(final String value) {
			for (final ViewState variable : ViewState.values()) {
				if (variable.value.equalsIgnoreCase(value)) {
					return variable;
				}
			}
			return null;
		}
	}

	public enum Orientation implements IEnum {
		PORTRAIT("portrait"), LANDSCAPE("landscape"), NONE("none");

		private final String	value;

		private Orientation(final String value) {
			this.value = value;
		}

		@Override
		public final String getValue() {
			return value;
		}

		public static Orientation parse(final String value) {
			for (final Orientation variable : Orientation.values()) {
				if (variable.value.equalsIgnoreCase(value)) {
					return variable;
				}
			}
			return null;
		}
	}

	public enum MraidCloseRegionPosition implements IEnum {
		/**
		 * The constant BOTTOM_RIGTH carries the wire value "bottom-right", so
		 * parse("bottom-right") returns BOTTOM_RIGTH.
		 */
		TOP_LEFT("top-left"), TOP_CENTER("top-center"), TOP_RIGHT("top-right"), CENTER("center"), BOTTOM_LEFT(
				"bottom-left"), BOTTOM_CENTER("bottom-center"), BOTTOM_RIGTH("bottom-right");

		private final String	value;

		private MraidCloseRegionPosition(final String value) {
			this.value = value;
		}

		@Override
		public final String getValue() {
			return value;
		}

		public static MraidCloseRegionPosition parse(final String value) {
			for (final MraidCloseRegionPosition variable : MraidCloseRegionPosition.values()) {
				if (variable.value.equalsIgnoreCase(value)) {
					return variable;
				}
			}
			return null;
		}
	}

	public enum ViewMode implements IEnum {
		EXPAND("expand"), COLLAPSE("collapse"), THUMBNAIL("thumbnail");

		private final String	value;

		private ViewMode(final String value) {
			this.value = value;
		}

		@Override
		public final String getValue() {
			return value;
		}

		public static ViewMode parse(final String value) {
			for (final ViewMode variable : ViewMode.values()) {
				if (variable.value.equalsIgnoreCase(value)) {
					return variable;
				}
			}
			return null;
		}
	}

	/**
	 * Has no wire string and does not implement IEnum, so there is no parse. Only the built-in
	 * valueOf and name() convert it.
	 */
	public enum ApiFramework {
		MRAID_1, MRAID_2, ORMMA_1, FULL_PACKAGE_OF_MOBILE_RICH_AD_INTERFACE, VIDEO, STATIC_IMAGE;
	}

	public enum MessageSender implements IEnum {
		/**
		 * The wire values are uppercase, but parse still matches "app" to APP because it ignores
		 * case.
		 */
		APP("APP"), SDK("SDK"), AD("AD");

		private final String	value;

		private MessageSender(final String value) {
			this.value = value;
		}

		@Override
		public final String getValue() {
			return value;
		}

		public static MessageSender parse(final String value) {
			for (final MessageSender variable : MessageSender.values()) {
				if (variable.value.equalsIgnoreCase(value)) {
					return variable;
				}
			}
			return null;
		}
	}

	/**
	 * Lets callers read the wire string of any enum here that implements it, without knowing the
	 * concrete type.
	 */
	public interface IEnum {

		String getValue();
	}

}
