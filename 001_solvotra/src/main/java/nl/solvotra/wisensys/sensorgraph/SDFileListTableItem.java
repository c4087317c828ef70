/*
 * Holds one file entry as shown in the file list table; the constructor takes size last, after
 * attribs.
 */
package nl.solvotra.wisensys.sensorgraph;

class SDFileListTableItem
{
	public final String name;
	public final int size;
	
	public final String date;
	public final String time;
	public final String attribs;

	public SDFileListTableItem(String name, String date, String time, String attribs, int size)
	{
		this.name = name;
		this.date = date;
		this.time = time;
		this.attribs = attribs;
		this.size = size;
	}
}
