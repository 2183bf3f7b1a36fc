/*
 * A row of date navigation controls: previous, next and ad icon buttons around a text button that
 * shows a date as day/month/two-digit year. bindTo routes the three icon buttons' commands to one
 * handler.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.util.Calendar;
import java.util.Date;

public class NavigationBar extends Container {
	private IconLabel adButton, nextButton, previousButton;
	private ButtonItem dateText;

	public NavigationBar(Style style) {
		super(false, style);
		nextButton = new IconLabel(null, ItemFactory.nextIcon, Styles.dateStyle);
		nextButton.setDefaultCommand(SocioCell.nextCommand);
		previousButton = new IconLabel(null, ItemFactory.backIcon, Styles.middleDateStyle);
		previousButton.setDefaultCommand(SocioCell.previousCommand);
		adButton = new IconLabel(null, ItemFactory.likeIcon, Styles.dateStyle);
		adButton.setDefaultCommand(SocioCell.adCommand);
		dateText = new ButtonItem(null, "", Styles.textStyle);
		// The add order is the display order: previous, next, text, ad.
		addItem(previousButton);
		addItem(nextButton);
		addItem(dateText);
		addItem(adButton);
		for (int i = 0; i < size(); i++) {
			getItemAt(i).setFlags(0x2000); // one row (LAYOUT_2), not a row each
		}

		setColumns(1);
	}

	public void setDate(long value) {
		dateText.setText(formatDate(value).toString());
	}

	/**
	 * Day and month carry no leading zero, and the year is cut to its last two digits and
	 * zero-padded. Calendar.MONTH counts from 0, hence the +1, so day 5, month index 2 and a year
	 * ending in 07 give 5/3/07.
	 */
	public static StringBuffer formatDate(long value) {
		StringBuffer buffer = new StringBuffer();
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(value));
		int y = c.get(Calendar.YEAR) % 100;
		buffer.append(c.get(Calendar.DAY_OF_MONTH)).append("/");
		buffer.append(c.get(Calendar.MONTH) + 1).append("/");
		if (y < 10) {
			buffer.append('0').append(y);
		} else {
			buffer.append(y);
		}
		return buffer;
	}

	/**
	 * dateText gets no handler here.
	 */
	public void bindTo(CommandHandler handler) {
		adButton.setCommandHandler(handler);
		previousButton.setCommandHandler(handler);
		nextButton.setCommandHandler(handler);
	}
}
