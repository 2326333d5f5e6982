package com.sytaza.util.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Prints jobs by page. 
 * Original String to print (report) is cut into pages according to parameters given
 * If report does not fit to report, the font size is too large for page, or there
 * are other problems with report, page or font size; the printing is resumed with
 * more appropriate settings.
 *
 */
public class TestPrint implements Printable
{

	// INIT VALUES
	String[] 		report;
	String[] 		header;
	String[] 		footer;
	int 			chars_on_row;
	int 			rows;
	int 			max_on_page;
	int 			font_size;
	int 			page_orientation;
	
	// REST OF THE ATTRIBUTES
	Vector 			pages 		= new Vector();
	boolean 		pagenumbers;
	
	// PRINTER ATTRIBUTES
	PrinterJob 		pj 			= null;

	
	/**
	 * Also used by resumePrint, which passes its PrinterJob and the over-length count measured
	 * while drawing.
	 */
	private TestPrint(String[] report, String[] header, String[] footer, 
		int chars_on_row, int rows, int font_size, boolean pagenumbers, int page_orientation, PrinterJob pj,
		int over_length_lines)
	{
		
		// Calculates rows that are too long to fit one row...
		if (over_length_lines == 0)
		{
			// Calculates max over_length to prevent out of bounds problems
			int temp_over = 0;
			for (int i = 0; i < report.length; i ++)
				if (report[i].length() > chars_on_row)
					temp_over ++;
			for (int i = 0; i < header.length; i ++)
				if (header[i].length() > chars_on_row)
					temp_over ++;
			for (int i = 0; i < footer.length; i ++)
				if (footer[i].length() > chars_on_row)
					temp_over ++;
			
			over_length_lines = temp_over;
		}
		this.report = report;
		this.header = header;
		this.footer = footer;
		this.chars_on_row = chars_on_row;
		// A page holds at least its header, footer, page-number rows, the rows kept for wrapped
		// lines and one report line; fewer rows are raised to that.
		this.rows = rows = Math.max(rows, header.length + footer.length + (pagenumbers ? 2 : 0) + over_length_lines + 1);
		// Report lines per page. Example: 60 rows, 3 header, 2 footer, page numbers on and no
		// over-length lines give 60 - 3 - 2 - 2 = 53. The raise above keeps it above zero, since
		// page_count divides by it.
		max_on_page = rows - header.length - footer.length - (pagenumbers ? 2 : 0) - over_length_lines;
		this.font_size = font_size;
		boolean pages_left = true; 
		
		
		this.pagenumbers = pagenumbers; // Do the pages have numbers?
		this.page_orientation = page_orientation;
		this.pj = pj;
	
		int rep_index = 0;
		int cur_report_l = report.length;
		int rows_left = 0;
		int pagenumber = 1;
		// Total page count, at least one page is always made
		int page_count = Math.max(1, (report.length + max_on_page - 1) / max_on_page);
		
		while(pages_left)
		{
			String[] page = new String[rows];
			if(cur_report_l > max_on_page)
			{
				// if report is longer than page
				rows_left = cur_report_l - max_on_page;
				cur_report_l = max_on_page;
				pages_left = true;
			}
			else
				pages_left = false;
			
			// Arranges the report to the page
			System.arraycopy(header, 0, page, 0, header.length);
			System.arraycopy(report, rep_index, page, header.length, cur_report_l);
			// The footer sits at the bottom, above the page-number rows and the rows kept free for
			// wrapped lines. Rows between report and footer stay null and are drawn as a single
			// space.
			System.arraycopy(footer, 0, page, rows - footer.length - (pagenumbers ? 2 : 0) - over_length_lines, footer.length);
			pages.add(page);
			rep_index = rep_index + cur_report_l;
			
			cur_report_l = rows_left;
			
			if(pagenumbers)
			{
				// The last two rows before the wrap reserve are a blank row and "Page n of m".
				page[page.length - 2 - over_length_lines] = " ";
				page[page.length - 1 - over_length_lines] = "Page " + (pagenumber ++) + " of " + page_count;
			}
		}
		
	}
	
	public TestPrint(String[] report, String[] header, String[] footer, 
		int chars_on_row, int rows, int font_size, boolean pagenumbers, int page_orientation)
	{
		this(report, header, footer, chars_on_row, rows, font_size, pagenumbers, page_orientation, null, 0);
	}
	
	public void printReport()
	{
		PrinterJob printerJob = PrinterJob.getPrinterJob();
		
		Book book = new Book();
		PageFormat format = new PageFormat();
		format.setOrientation(page_orientation);
		// One Book page for each split page, all drawn by this object; pageindex selects the entry
		// in pages.
		for(int i = 0; i < pages.size(); i ++)
			book.append(this, format);
		printerJob.setPageable(book);
	
		boolean doPrint = printerJob.printDialog();
		if (doPrint)
		{
			try
			{
				// Kept so that resumePrint can cancel this job and reuse it with a new Book.
				pj = printerJob;
				printerJob.print();
			}
			catch (PrinterException exception)
			{
				System.out.println("Printing error: " + exception);
			}
		}
	}
	
	private void resumePrint(int new_rows, int over)
	{
		// If the page does not fit...
		if(new_rows >= rows)
			rows -= 5;
		else
			rows = new_rows;
		
		TestPrint tp = new TestPrint(report, header, footer, chars_on_row,
			rows, font_size, pagenumbers, page_orientation, pj, over);
		
		System.out.println("Starting... rows = " + rows);
		
		Book book = new Book();
		PageFormat format = new PageFormat();
		format.setOrientation(page_orientation);
		for(int i = 0; i < tp.pages.size(); i ++)
			book.append(tp, format);
			
		// Cancels current printerJob
		pj.cancel();
		
		pj.setPageable(book);
	
		try
		{
			pj.print();
		}
		catch (PrinterException exception)
		{
			System.out.println("Printing error: " + exception);
		}
	}
	
	// Prints current page, {pageIndex}. If the page does not fit, printing is restarted with fewer rows
	public int print(Graphics g, PageFormat format, int pageindex)
	{
		 // We need Graphics2D to draw
		Graphics2D g2d = (Graphics2D)g.create();
		g2d.translate(format.getImageableX(), format.getImageableY());
		g2d.setPaint(Color.black);
		
		// Text to print here!
		AttributedCharacterIterator charIterator;
		Point2D.Float pen = new Point2D.Float();
		
		StringBuffer sb = new StringBuffer();
		String[] page = (String[])pages.elementAt(pageindex);
		// Rows are joined with no separator, so row boundaries come only from the line_length
		// limits below. A blank row still uses one layout step.
		for(int i = 0; i < page.length; i++) // Appends each row to the string buffer, empty rows as a single space
			sb.append(page[i] == null || page[i].trim().length() == 0 ? " " : page[i]);
		
		Hashtable attributes = new Hashtable();
		attributes.put(TextAttribute.FONT, new Font("monospaced", Font.PLAIN, font_size)); // Set the font size here
	
		// Creates new attributed String and iterator to fit the dimensions
		AttributedString rivi = new AttributedString(sb.toString(), attributes);
		charIterator = rivi.getIterator();
		LineBreakMeasurer measurer =new LineBreakMeasurer(charIterator, g2d.getFontRenderContext());
		float wrappingWidth = (float)format.getImageableWidth();
	
		// Length of current row
		int line_index = 0, line_left = 0, line_length = 0;
		int over_length_lines = 0;
		
		while (measurer.getPosition() < charIterator.getEndIndex())
		{			
			// All rows of the page are used but text is left: start over with fewer characters on a row
			if(line_index == page.length)
			{
				g2d.dispose();
				g2d = (Graphics2D)g.create();
				g2d.translate(format.getImageableX(), format.getImageableY());
				g2d.setPaint(Color.white);
				g2d.fill(new Rectangle2D.Double(0, 0, format.getImageableWidth(), format.getImageableHeight()));
				g2d.setPaint(Color.black);
				pen = new Point2D.Float();
				
				measurer = new LineBreakMeasurer(charIterator, g2d.getFontRenderContext());
				
				chars_on_row --;
				System.out.println("Starting over... chars_on_row = " + chars_on_row);
				
				// Resets layout variables
				line_index = 0;
				line_left = 0;
				line_length = 0;
				over_length_lines = 0;
				continue;
			}
			
			// A row longer than chars_on_row is drawn in pieces of at most chars_on_row
			// characters. The rest is carried in line_left, and each extra piece counts as an
			// over-length line.
			if(line_left == 0)
			{
				// If there is nothing left from previous row...
				if(page[line_index] == null || page[line_index].trim().length() == 0)
				{
					line_length = 1;
					line_index ++;
				}
				else
					line_length = page[line_index ++].length();
				
				if(line_length > chars_on_row)
				{
					over_length_lines ++;
					
					line_left = line_length - chars_on_row;
					line_length = chars_on_row;
				}
				else
					line_left = 0;
			}
			else
			{
				// Continues the rest of the previous row
				line_length = line_left;
				
				if(line_length > chars_on_row)
				{
					over_length_lines ++;
					
					line_left = line_length - chars_on_row;
					line_length = chars_on_row;
				}
				else
					line_left = 0;
			}
			
			// Makes new line out of the wrong large one...
			TextLayout layout = measurer.nextLayout(wrappingWidth, measurer.getPosition() + line_length, false); 
			
			pen.y += layout.getAscent();
			// Right-to-left layouts are aligned to the right edge.
			float dx = layout.isLeftToRight() ? 0 : (wrappingWidth - layout.getAdvance());
			layout.draw(g2d, pen.x + dx, pen.y);
			pen.y += layout.getDescent() + layout.getLeading();
			
			// Keeps a 50 point margin, plus 30 more for fonts above 22. On overflow the print
			// restarts with fewer rows and this page reports NO_SUCH_PAGE; a page already down to
			// one report line is printed as it is.
			if(max_on_page > 1 && pen.y + 50 + (font_size > 22 ? 30 : 0) > format.getImageableHeight())
			{
				resumePrint(line_index, over_length_lines);
				return Printable.NO_SUCH_PAGE;
			}
		}
		return Printable.PAGE_EXISTS;
	}
}
