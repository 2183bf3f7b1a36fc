package unnamed;

/**
 * Draws text using predefined styles.
 */
public class StyledText extends HtmlPage {

	private HtmlTagHandler tagHandler;

	public StyledText() {
		this(Resources.textStyle);
	}


	/**
	 * Constructs with given style.
	 *
	 * @param style Style to use.
	 */
	public StyledText(Style style) {
		this(new HtmlTagHandler(), createDefaultProtocols(), style);
	}


	public StyledText(HtmlTagHandler tagHandler, ResourceSource[] protocols, Style pageStyle) {
		super(protocols, pageStyle);

		// The handler registers its tags on this page before it is kept.
		tagHandler.registerTags(this);
		this.tagHandler = tagHandler;
	}


	/**
	 * Splits on spaces, newlines and tabs, making one ButtonItem per word.
	 */
	protected void handleText(String data) {
		if (data.length() > 0) {
			Tokenizer t = new Tokenizer(data, " \n\t");

			while (t.hasMoreTokens()) {
				// &nbsp; becomes a space only after splitting, so it never separates words.
				String token = TextUtils.replaceAll(t.nextToken(), "&nbsp;", " ");

				ButtonItem item = null;

				// An explicit current style takes precedence over the bold and italic flags.
				if (tagHandler.currentStyle != null) {
					item = new ButtonItem(null, token, tagHandler.currentStyle);
				}
				else if (tagHandler.inBold && tagHandler.inItalic) {
					item = new ButtonItem(null, token, Resources.boldItalicStyle);
				}
				else if (tagHandler.inBold) {
					item = new ButtonItem(null, token, Resources.boldStyle);
				}
				else if (tagHandler.inItalic) {
					item = new ButtonItem(null, token, Resources.italicStyle);
				}
				else {
					item = new ButtonItem(null, token, Resources.plainStyle);
				}

				// words flow in rows (LAYOUT_2) instead of taking a row each
				item.setFlags(0x2000);
				addItem(item);

			}
		}
	}

}
