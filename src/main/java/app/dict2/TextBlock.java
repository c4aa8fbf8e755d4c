/*
 * Converts named text blocks to and from a list format in which each block is a header line of
 * name, tab and content length, followed by exactly that many characters and a newline.
 */
package app.dict2;

import wiki.markup.Escaper;
import util.Importer;
import util.Strings;

import java.util.ArrayList;

public class TextBlock implements Importer
{
	public String name;
	public String content;


	public TextBlock(String name, String content)
	{
		super();
		this.name = name;
		this.content = content;
	}




	public static TextBlock[] parseEntries(String listContent)
	{
		ArrayList<TextBlock> result = new ArrayList<>(8);
		for (int i = 0; i < listContent.length(); )
		{
			final String lineSeparator = "\n";
			String[] parts;
			int posHdrEnd = listContent.indexOf(lineSeparator, i);
			String header = listContent.substring(i, posHdrEnd);
			i = posHdrEnd + lineSeparator.length();

			// Example: a header "a", tab, "2" takes the next two characters as the content and
			// skips the newline after them. The length counts characters, so content may itself
			// contain newlines. A header with no following newline makes indexOf return -1, and
			// substring then throws.
			parts = header.split("\t");
			int len = (int)Strings.parseNumber(parts[1]);
			String bodyContent = listContent.substring(i, i + len);
			i += len + lineSeparator.length();
			result.add(new TextBlock(parts[0], bodyContent));
		}
		return result.toArray(new TextBlock[0]);
	}

	public static String serialize(String fileName, String content)
	{
		// header line: escaped name, tab, content length; then the content
		String outputContent = Escaper.escape(fileName) + "\t" + Strings.formatNumber(content.length())
				+ "\n"
				+ content + "\n";
		return outputContent;
	}
}
