/*
 * Formatter that publishes a description of a captcha formatter through getDescription, while its
 * format method turns every call away with a DataException, so the shown code never produces an
 * image.
 */
package RenleRen;

import java.util.Random;

public class CaptchaFormatter extends BaseFormatter implements Formatter {
	private int width = 140;
	private int height = 50;
	private Random random = new Random();

	public String getDescription() {
		return "<rsb:info title='[rss:attr | captcha([filename])]' desc='Returns a captcha image.  If the file name is not defined the result will be streamed.'>"
				+ "<ns prefix='Graphic'    name='http://www.vendor.example/formatters/graphics' />"
				+ "<input name='filename' desc='The optional file name to write the image to.' />"
				+ "<output desc='The captcha.'/>" + "</rsb:info>";
	}

	@Override
	public String format(final String s, final String[] array)
			throws DataException {
		// Thrown for every input, null arguments included, before any field of the instance is
		// read.
		throw new DataException(StringUtils.nameOf(this),
				"This formatter is not supported currently.");
	}
}
