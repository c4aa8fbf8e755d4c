/*
 * Pairs an integer code with a label and a timestamp, plus public offset and limit fields that
 * start at zero; a static helper turns a list of these into display labels.
 */
package app.dict2;

import util.Importer;

import java.util.ArrayList;

public class LabeledItem implements Importer
{
	public int code;
	public String label;
	public long timestamp;

	public LabeledItem(int code, String label, long timestamp)
	{
		super();
		this.code = code;
		this.label = label;
		this.timestamp = timestamp;
	}

	/**
	 * Returns the labels of the items; the label at index markSubset gets a
	 * '#' prefix.
	 */
	public static String[] labelsWithMarker(ArrayList subset, int markSubset)
	{
		// A markSubset outside 0 to size-1, such as -1, marks no label; every element must be a
		// LabeledItem or the cast throws.
		String[] labels = new String[subset.size()];
		for (int i = 0; i < subset.size(); i++) {
			String label = ((LabeledItem)subset.get(i)).label;
			if (i == markSubset) {
				label = "#" + label;
			}
			labels[i] = label;
		}
		return labels;
	}
	
	
	public int offset = 0, limit = 0;
}
