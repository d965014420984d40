package unnamed;

import java.io.IOException;

/**
 * Tagged widgets whose style is kept outside their own stream: the reader hands the style in.
 */
public final class ValueCodec2 {
	/** A zero tag gives null; otherwise the widget takes the style before it reads itself. */
	public static Widget readValue(InputReader in, Style style) throws IOException {
		byte tag = in.readByte();
		if (tag == 0) {
			return null;
		}
		Widget widget = (Widget) ValueCodec.createValue(tag);
		widget.layout = style;
		widget.read(in);
		return widget;
	}

	public static void writeValue(OutputWriter out, Widget widget) throws IOException {
		ValueCodec.writeValue(out, widget);
	}
}
