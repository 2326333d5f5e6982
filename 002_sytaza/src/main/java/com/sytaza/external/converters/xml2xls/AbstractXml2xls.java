/*
 * Builds an Excel file with Apache POI from a RavaRavaDataData tree, either by filling the first
 * sheet of a template workbook or by writing into a new sheet. convertInternal runs the steps in
 * order. findDataCells scans the sheet for "${...}" placeholders and sorts them into data columns
 * (headers), parent cells and other variable cells. outputData writes one row per nested object
 * and records plain nodes as variables, then header/footer text and variable cells are filled from
 * those variables before the workbook is written to outputPath. Subclasses supply convert,
 * setCellStyle and updateWorkbookProperties, and the shared maps, flags and counters are filled
 * during a conversion and never cleared by this class.
 */
package com.sytaza.external.converters.xml2xls;

import com.sytaza.app.converters.ExternalConverter;
import com.sytaza.app.dms.layers.interlayer.FileHandle;
import com.sytaza.util.RavaBinaryData;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaDecimalData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.text.StringTools;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.ClientAnchor.AnchorType;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Footer;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Header;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import solrivex.util.BuffImage;
import solrivex.util.Log;
import solrivex.util.filesystem.FileTools;

public abstract class AbstractXml2xls implements ExternalConverter {
	/*
	 * Definitions
	 */
	public static final String EMPTY_CELL = "Empty";

	/**
	 * Must be set through setOutputFilePath before convertInternal runs, because new File(null)
	 * throws a NullPointerException.
	 */
	protected String outputPath;

	/**
	 * Holds pathName and fileName joined with no separator, so pathName has to end with its own
	 * separator.
	 */
	protected String template;
	/**
	 * Maps a variable name to its value, filled by addVariable from non-nested nodes and read by
	 * replaceVariables and outputVariables. A later node with the same name overwrites the earlier
	 * value.
	 */
	protected Map<String, String> varMap;
	/**
	 * Holds the cells whose placeholder is neither "data." nor "parent.", keyed by the placeholder
	 * name; outputVariables writes the matching varMap values into them.
	 */
	protected Map<String, Cell> cellMap;
	/**
	 * Stays null until findDataCells meets a "parent." placeholder; keys are the names with the
	 * prefix removed.
	 */
	protected Map<String, Cell> parentDataMap;
	/**
	 * Position y in this vector is the data field name for column y, or EMPTY_CELL.
	 */
	protected Vector<String> headers;
	/**
	 * Row index of the first "data." placeholder; -1 means none was found, and outputData then
	 * starts at row index 1.
	 */
	protected int firstDataRow;

	/**
	 * Incremented by each getCheckpointString call, so checkpoints are numbered in the order they
	 * are logged.
	 */
	protected int cpCount;
	/**
	 * Left at 0 by the constructor; while it stays 0 the reported duration is the time since the
	 * epoch.
	 */
	protected long startMillis;

	/**
	 * Cleared after the first nested object has filled the parent cells, so parent data is written
	 * only once.
	 */
	protected boolean firstObject;

	// thumbnail field
	protected AnchorType tnAnchorType;
	/**
	 * Pixel target for BuffImage.scale; outputData resets it to 128 unless tn_size holds a
	 * positive integer.
	 */
	protected int tnSize;
	protected float tnResizeFactor;
	protected float tnRowHeightInPoints;
	protected boolean tnUseSameRowHeight;
	
	/**
	 * XLS turns on forced formula recalculation in convertInternal; XLSX does not.
	 */
	protected enum ExcelType {XLS, XLSX};

	
	// Identify if this application is running with command line or via Java
	protected boolean runningFromCommand = false;

	static int styleCounter = 1;
	/**
	 * Cache of cell styles keyed by the strings getStyleMapKey builds, so cells with equal keys
	 * can share one style.
	 */
	Map<String,CellStyle> styleMap = new HashMap<String,CellStyle>();

	protected Map<String, String> optionalParams;
	
	/**
	 * The thumbnail defaults here are the same ones outputData restores on each call; 48 points
	 * equals 128 times the default row-height factor 0.375.
	 */
	public AbstractXml2xls() {
		/*
		 * Initializations
		 */
		varMap = new HashMap<String, String>();
		cellMap = new HashMap<String, Cell>();
		parentDataMap = null;
		headers = new Vector<String>();
		firstDataRow = -1; // Flag for not yet set
		cpCount = 1;
		startMillis = 0;

		firstObject = true;

		tnAnchorType = AnchorType.MOVE_DONT_RESIZE;
		tnSize = 128;
		tnResizeFactor = 0.5f;
		tnRowHeightInPoints = 48.0f;
		tnUseSameRowHeight = true;
	}

	/**
	 * This function has no effect
	 * @param debug
	 */
	@Deprecated
	public void setDebug(boolean debug) {
	}
	
	/**
	 * Sets the output file path/name
	 * @param outputFile
	 */
	public void setOutputFilePath(String outputFile) {
		this.outputPath = outputFile;
	}
	
	/**
	 * Sets the stylesheet
	 * 
	 * @param pathName
	 * @param fileName
	 */
	public void setStylesheet(String pathName, String fileName) {
		// Example: "styles/" and "list.xls" give "styles/list.xls", while "styles" and "list.xls"
		// give "styleslist.xls".
		this.template = pathName + fileName;
		log("Setting stylesheet: " + this.template);
	}
	
	/**
	 * This function has no effect
	 * @param dir
	 */
	public void setTempDir(String dir) {
	}

	/**
	 * Main converter function
	 * @throws Exception 
	 */
	public abstract FileHandle convert(RavaRavaDataData rrdd) throws Exception;
	
	/*
	 * Perform conversion
	 * 
	 * @param RavaData data to be converted into Excel object
	 * 
	 * @return Excel file
	 * 
	 */
	@SuppressWarnings("resource")
	protected FileHandle convertInternal(ExcelType type, RavaRavaDataData rrdd, Workbook workbook, boolean useTemplate) throws Exception {
		// Opening the stream creates or truncates the file before the canWrite check. The finally
		// block closes it on every path, including after the explicit close on success.
		File output = new File(outputPath);
		FileOutputStream fos = new FileOutputStream(output);
		try {
		log(getCheckpointString(workbook, true, "convertInternal: Output stream created."));
		
		// When the file is not writable, nothing is written and the method falls through to the
		// failure exception below.
		if (output.canWrite()) {
			// Workbook & sheet.getSheetAt(0) uses template and other methods
			// workbook.createSheet() do not use template
			Sheet sheet = getSheet(workbook, 0, useTemplate);
			if(sheet == null) {
				throw new Exception("Unable to get sheet from template workbook");
			}
			if (type == ExcelType.XLS) {
				sheet.setForceFormulaRecalculation(true);
			}
			
			// findDataCells has to run before outputData because it fills headers, firstDataRow
			// and parentDataMap, which outputData reads.
			findDataCells(sheet, useTemplate);
			log(getCheckpointString(workbook, true, "convertInternal: Data cells gathered."));
			
			outputData(type, rrdd, workbook, sheet, useTemplate);
			log(getCheckpointString(workbook, true, "convertInternal: Data outputted."));
			
			// Headers, footers and variable cells are handled after outputData because varMap is
			// only filled while the data is written.
			processHeadersAndFooters(sheet);
			log(getCheckpointString(workbook, true, "convertInternal: Headers and footers processed."));
			
			outputVariables();
			log(getCheckpointString(workbook, true, "convertInternal: Variables output."));

			// Update document properties to consistent values
			Date currentDate = new Date();
			// The same timestamp is used for the workbook properties and for the file times set
			// after writing, so both agree.
			updateWorkbookProperties(rrdd, workbook, currentDate);
			
			// Write output to file
			if (runningFromCommand) System.out.println("file write is started ..................");
			workbook.write(fos);
			log(getCheckpointString(workbook, true, "convertInternal: Output stream written into workbook."));
			if (runningFromCommand) System.out.println("file write is finished ..................");
			
			fos.flush();
			fos.close();
			if (runningFromCommand) System.out.println("file closed ..................");
			
			FileTools.setTimes(output, currentDate, currentDate, currentDate);
			
			// Generate the filehandle
			FileHandle fh = new FileHandle(output.getAbsolutePath(), 0);
			fh.getFile();
			
			log(getCheckpointString(workbook, true, "convertInternal: Filehandle created."));
			log(getCheckpointString(workbook, true, "convertInternal: Finished => SUCCESS!"));
			
			return fh;
		}
		
		// Reached only when the output file is not writable; the exception propagates after the
		// finally block closes the stream.
		log(getCheckpointString(workbook, true, "convertInternal: Finished => FAILURE!"));
		throw new Exception("Cannot write to specified output file");
		} finally {
			fos.close();
		}
	}

	protected void outputData(ExcelType type, RavaRavaDataData rrdd, Workbook workbook, Sheet sheet, boolean useTemplate) {

		// Set thumbnail properties
		tnAnchorType = AnchorType.MOVE_DONT_RESIZE;
		String anchorStr = rrdd.getAttribute("tn_anchor");
		if (anchorStr != null) {
			if (anchorStr.equalsIgnoreCase("move_and_resize")) {
				tnAnchorType = AnchorType.MOVE_AND_RESIZE;
			} else if (anchorStr.equalsIgnoreCase("dont_move_and_resize")) {
				tnAnchorType = AnchorType.DONT_MOVE_AND_RESIZE;
			}
		}

		// safeParseInt gives -1 for a missing or non-numeric value, so anything that is not a
		// positive integer falls back to 128; for example "0" gives 128 and "200" gives 200.
		int tmpSize = safeParseInt(rrdd.getAttribute("tn_size"));
		tnSize = ((tmpSize > 0) ? tmpSize : 128);
		
		tnResizeFactor = 0.5f;
		String resizeFactorStr = rrdd.getAttribute("tn_resize_factor");
		// Float.parseFloat throws on a null or malformed string, and the catch keeps the default.
		// Only values strictly between 0 and 10 are taken, so "10" leaves 0.5.
		try {
			float tmpResizeFactor = Float.parseFloat(resizeFactorStr);
			if (Float.compare(tmpResizeFactor, 0.0f) > 0 && Float.compare(tmpResizeFactor, 10.0f) < 0) {
				tnResizeFactor = tmpResizeFactor;
			}
		} catch(Exception ex) {
			// Missing or invalid value keeps the default
		}

		// Defaults to true when the attribute is missing or cannot be read.
		tnUseSameRowHeight = readBooleanAttribute(rrdd, "tn_same_row_height", true);
		
		float rowHeightFactor = 0.375f;
		String rowHeightFactorStr = rrdd.getAttribute("tn_row_height_factor");
		try {
			float tmpRowHeightFactor = Float.parseFloat(rowHeightFactorStr);
			if (Float.compare(tmpRowHeightFactor, 0.0f) > 0 && Float.compare(tmpRowHeightFactor, 10.0f) < 0) {
				rowHeightFactor = tmpRowHeightFactor;
			}
		} catch(Exception ex) {
			// Missing or invalid value keeps the default
		}
		// Example: tn_size 200 with the default factor 0.375 gives a 75-point thumbnail row, and
		// the defaults give 128 × 0.375 = 48.
		tnRowHeightInPoints = tnSize * rowHeightFactor;
		
		// Without a template data placeholder, rows start at index 1 and the first sheet row is
		// left free.
		int currentRow = 1;

		if(firstDataRow != -1) {
			currentRow = firstDataRow;
		}
		
		if(headers != null) log("Headers size at output: " + headers.size());
		else log("Headers is nulled");
		
		Cell cell = null;
		for (int x = 0; x < rrdd.size(); x++) {
			RavaData dataRD = rrdd.get(x);
			
			// Only nested objects produce rows. Any other node becomes a variable for the header,
			// footer and variable-cell placeholders.
			if (RavaRavaDataData.class.isAssignableFrom(dataRD.getClass())) {
				// The row is fetched and the counter advanced before the parent check, and the
				// parent branch undoes the advance so the next object reuses this row.
				Row row = getRow(sheet, currentRow++, useTemplate);
				
				RavaRavaDataData dataRRDD = (RavaRavaDataData) dataRD;

				// Parent data is taken from the first object only and
				// does not consume a data row
				if (parentDataMap != null && firstObject) {
					log("Outputting parent ");
					if(runningFromCommand) System.out.println("*********** Outputting parent ***************");
					Iterator<String> iter = parentDataMap.keySet().iterator();
					while (iter.hasNext()) {
						try {
							String key = iter.next();
							cell = parentDataMap.get(key);

							RavaData tmpRD = dataRRDD.get(key);
							if (tmpRD != null) {
								// The width goes to Sheet.setColumnWidth, which counts in 1/256 of
								// a character width. A non-numeric value throws and is caught
								// below for this key only.
								if (tmpRD.getAttribute("cell_width") != null && !tmpRD.getAttribute("cell_width").isEmpty()) {
									int width = Integer.parseInt(tmpRD.getAttribute("cell_width"));
									sheet.setColumnWidth(cell.getColumnIndex(), width);
								}
								
								boolean isThumbnail = isThumbnail(tmpRD);
								// The style is applied before the value or picture so that both
								// end up on the styled cell.
								setCellStyle(tmpRD, workbook, cell);
								if (isThumbnail) {
									cell.getRow().setHeightInPoints(tnRowHeightInPoints);
									setCellThumbnail(tmpRD, workbook, sheet, cell);
								} else {
									setCellTypeSpecificValue(cell, tmpRD, "");
								}
							} else {
								log("Null RavaData for name: " + key);
							}
						} catch (Exception e) {
							if(runningFromCommand) e.printStackTrace();
							logE("Exception while outputting data", e);
						}
					}
					currentRow--;
					firstObject = false;
				} else {
					/*
					 * Only the columns found in the template (stored in the
					 * headers vector) are output. Nodes marked as thumbnails
					 * are output as pictures instead of values.
					 */
					if(runningFromCommand) System.out.println("*********** Outputting row ***************");
					String grpS = (dataRRDD != null) ? dataRRDD.getAttribute("row_group_level") : null;
					int grpLevel = safeParseInt(grpS);
					// groupRow is called grpLevel times on the same row, which nests the grouping
					// that many levels deep. currentRow has already been advanced, so currentRow -
					// 1 is this row's index; for example, row index 5 gives groupRow(5, 5).
					if (grpLevel > 0) {
						log("Add row " + currentRow + " to group " + grpLevel + " time(s)");
						for (int z=0; z < grpLevel; z++) {
							sheet.groupRow(currentRow - 1, currentRow - 1);
						}						
					}

					// At most 255 columns are written, whatever the size of headers.
					for (int y = 0; y < headers.size() && y < 255; y++) {
						if(!headers.get(y).toString().equals(EMPTY_CELL)) {
							cell = getCell(row, y, useTemplate);

							if (cell != null) {
								boolean isThumbnail = false;

								String key = headers.get(y).toString();
								String prefix = "";
								
								// Add "+" infront of stylesheet field if prefix string exists
								if(key.startsWith("+")) {
									if(dataRRDD.getSearchValue("prefix") != null) {
										prefix = dataRRDD.getSearchValue("prefix");
									}
									key = key.substring(1);									
								}
								
								RavaData tmpRD = dataRRDD.get(key);
								// Thumbnail status comes from the primary key's data only, so a
								// value found through the "seacri_" fallback is written as a plain
								// value.
								isThumbnail = isThumbnail(tmpRD);

								if(tmpRD == null) {
									log("Data fetch failed with key " + key + ". Trying seacri_" + key);
									tmpRD = dataRRDD.get("seacri_" + key);
								}
								
								if(tmpRD != null) {
									setCellStyle(tmpRD, workbook, cell);
									
									if (isThumbnail) {
										row.setHeightInPoints(tnRowHeightInPoints);
										setCellThumbnail(tmpRD, workbook, sheet, cell);
									} else {
										setCellTypeSpecificValue(cell, tmpRD, prefix);
									}
									if(runningFromCommand) System.out.println("Finally column: " + tmpRD.getName() + " ,"
											+ "Cell Type: " + cell.getCellTypeEnum());
								}
							}
						}
					}
				}
			} else {
				// Such nodes never consume a row; their name and search value are stored through
				// addVariable.
				log("Non-RavaRavaDataData node: " + dataRD.getName()+" => "+dataRD.getSearchValue()) ;
				addVariable(dataRD.getName(), dataRD.getSearchValue());
			}
		}
		
		// Clear remaining magic words
		clearMagicWords(sheet);
		
		// Clean up remaining rows, for templates which has additional idle rows
		clearRemainingCells(sheet, currentRow++, useTemplate);
		
		// Formulas are evaluated last, after every value and variable cell in the sheet has been
		// set.
		evaluateAllValidFormulaCells(workbook);
	}
	
	/**
	 * Writes the value in the form its cell type requires. Null or empty data leaves the cell
	 * untouched, which keeps any template content.
	 */
	private void setCellTypeSpecificValue(Cell cell, RavaData data, String prefix) {
		// Skip missing cells and empty data
		if(cell == null || data == null || data.isEmpty()) {
			return;
		}
		
		// The "type" attribute decides the branch; without it the cell's existing type decides.
		CellType cellTypeEnum = getCellTypeEnum(data, cell);
		
		switch (cellTypeEnum) {
			case BOOLEAN:
				// Boolean data that cannot be read as a boolean is written as false.
				cell.setCellValue(RavaBooleanData.getBoolean(data, false));
            break;
            
			case NUMERIC:
				// Integer data keeps its integer value, other numbers are decimals
				if(RavaIntegerData.class.isAssignableFrom(data.getClass())) {
					cell.setCellValue(((RavaIntegerData) data).getIntValue());	
				} else {
					cell.setCellValue(((RavaDecimalData) data).getDoubleValue());
				}
				
				
            break;
            
			case STRING:
				/* Text and date values. When the "type" attribute is "date",
				 * the value is parsed as yyyy-MM-dd and stored as a date.
				 * */
				if (data.getAttribute("type")!=null && data.getAttribute("type").equals("date")) {
					if (runningFromCommand) System.out.println("............. set Date value");
					try {
						cell.setCellValue(new SimpleDateFormat("yyyy-MM-dd").parse(data.getSearchValue()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					cell.setCellValue(data.getSearchValue());
				}
            break;
            
			case FORMULA:
				// Remove the leading "=", POI expects the formula without it
				String formula = data.getSearchValue();
				if(formula != null && formula.startsWith("=")) {
					formula = formula.replaceFirst("=", "");
				}
				cell.setCellFormula(formula);
				break;
			// This is the only branch that uses prefix. It is reached when no "type" attribute is
			// present and the cell's own type is none of the four above, for example BLANK.
			default:
				if (runningFromCommand) System.out.println("................... prefix: " + prefix + "value: " + data.getSearchValue());
				cell.setCellValue(prefix + data.getSearchValue());
		}
	}

	protected abstract void updateWorkbookProperties(RavaRavaDataData rrdd, Workbook workbook, Date currentDate);

	
	/**
	 * The cell is blanked first, so an empty search value leaves an empty cell and no picture. The
	 * value is read through RavaBinaryData, scaled by BuffImage to tnSize, and added as a JPEG
	 * picture anchored over exactly this cell.
	 */
	protected void setCellThumbnail(RavaData data, Workbook workbook, Sheet sheet, Cell cell) {
		cell.setCellType(CellType.BLANK);
		String thumbnailStr = data.getSearchValue();
		if (thumbnailStr != null && thumbnailStr.length() > 0) {
			try {
				// Create a scaled thumbnail picture
				RavaBinaryData tnRBD = new RavaBinaryData("thumbnaildata", thumbnailStr);
				BuffImage tnBuffImage = new BuffImage(tnRBD.getValue());
				tnBuffImage.scale(tnSize);
				tnRBD.setValue(tnBuffImage.getBytes());
				
				// Add the thumbnail picture into the workbook
				int tnIndex = workbook.addPicture(tnRBD.getValue(), Workbook.PICTURE_TYPE_JPEG);
				
				// Set the anchor
				ClientAnchor anchor = workbook.getCreationHelper().createClientAnchor();
				anchor.setAnchorType(tnAnchorType);
				int currRowIndex = cell.getRowIndex();
				int currColIndex = cell.getColumnIndex();
				anchor.setCol1(currColIndex);
				anchor.setCol2(currColIndex + 1);
				anchor.setRow1(currRowIndex);
				anchor.setRow2(currRowIndex + 1);
	
				// Create drawing object and create a picture
				Drawing drawing = sheet.createDrawingPatriarch();
				Picture tnPicture = drawing.createPicture(anchor, tnIndex);
				
				// When row heights differ per thumbnail, the picture is first sized to its natural
				// size and the row height is set before the final scaling.
				if (!tnUseSameRowHeight) {
					// Resize to the natural size before setting the row height
					tnPicture.resize();
					sheet.getRow(currRowIndex).setHeightInPoints(tnRowHeightInPoints);
				}
				
				// Scales the picture by tnResizeFactor; with the default 0.5 it takes half of its
				// natural size.
				tnPicture.resize(tnResizeFactor);
				if(runningFromCommand) System.out.println("add Thumbnail to: " + data.getName());
			} catch(Exception ex) {
				log("Failed to create and set cell thumbnail picture. Message: " + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}
	
	protected boolean isThumbnail(RavaData data) {
		// Only data whose "tbname" attribute is exactly "ThumbnailData" counts as a thumbnail.
		return (data != null && data.getAttribute("tbname") != null && data.getAttribute("tbname").equals("ThumbnailData"));
	}

	// For creating stylesheet for workbook (XSSF)
	protected abstract void setCellStyle(RavaData data, Workbook workbook, Cell cell);


	/*
	 * Helper functions
	 */
	protected String getCheckpointString(Workbook workbook, boolean withNumCellStyles, String message) {
		// The duration text becomes part of the format string. Example: the third checkpoint, 1250
		// ms in, gives "Checkpoint 00003: 1,250 sec: convertInternal: Data outputted.
		// NumCellStyles: 21".
		String format = "Checkpoint %05d: " + getDurationSecString();
		if (withNumCellStyles) {
			return String.format(format += ": %s %s", cpCount++, message, getNumCellStylesString(workbook));
		} else {
			return String.format(format += ": %s", cpCount++, message);
		}
	}	

		protected String getDurationSecString() {
			// Example: 1250 ms gives sec 1 and millis 250, formatted as "1,250 sec".
			long durationMillis = System.currentTimeMillis() - startMillis;
			int sec = (int) (durationMillis / 1000);
			int millis = (int) (durationMillis % 1000);
			return String.format("%d,%03d sec", sec, millis);
		}	
		
		protected String getNumCellStylesString(Workbook workbook) {
			return "NumCellStyles: " +
					((workbook == null) ? "n/a" : Integer.valueOf(workbook.getNumCellStyles()));
		}
		
		protected String getNumFontsString(Workbook workbook) {
			return "NumFonts: " +
					((workbook == null) ? "n/a" : Short.valueOf(workbook.getNumberOfFonts()));
		}
		
		/**
		 * Example: a cell in column 2 and row 5 gives "[C:2;R:5]", and a null cell gives an empty
		 * string.
		 */
		protected String getColumnRowString(Cell cell) {
			return (cell == null ? "" : "[C:" + cell.getColumnIndex() + ";R:" + cell.getRowIndex() + "]");
		}
	
	protected void addVariable(String name, String value)
	{
		varMap.put(name, value);
	}

	/**
	 * Evaluates all formula cells in all sheets of the workbook
	 * @param workbook
	 */
	private void evaluateAllValidFormulaCells(Workbook workbook) {
		// One evaluator serves all sheets. Its concrete class is chosen by the workbook, so a
		// workbook that is not XSSF is cast to the HSSF types.
		FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
        int numberOfSheets = workbook.getNumberOfSheets();
        
		for(int i=0; i < numberOfSheets; i++) {
			Sheet sheet = workbook.getSheetAt(i);
			// getLastRowNum is the last index, so it is included; getLastCellNum is one past the
			// last cell, so it is excluded.
			int lastRowNo = sheet.getLastRowNum();
			for(int rownum = 0; rownum <= lastRowNo; rownum++) {
				Row row = sheet.getRow(rownum);
				if(row != null) {
					int lastCellNo = row.getLastCellNum();
					for(int cellnum = 0; cellnum < lastCellNo; cellnum++) {
						Cell cell = row.getCell(cellnum);
						if(cell != null) {
							if(cell.getCellTypeEnum() == CellType.FORMULA) {
								if(XSSFWorkbook.class.isAssignableFrom(workbook.getClass())) {
									evaluateFormulaCell((XSSFCell) cell, (XSSFFormulaEvaluator) evaluator);
								} else { 
									evaluateFormulaCell((HSSFCell) cell, (HSSFFormulaEvaluator) evaluator);
								}
							}
						} 
					}
				}
			}
		}
	}
	
	private void evaluateFormulaCell(XSSFCell cell, XSSFFormulaEvaluator evaluator) {
		try {
			// A cell whose formula cannot be evaluated only prints the stack trace, and the loop
			// moves on to the next cell.
			evaluator.evaluate(cell);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void evaluateFormulaCell(HSSFCell cell, HSSFFormulaEvaluator evaluator) {
		try {
			evaluator.evaluate(cell);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void clearMagicWords(Sheet sheet) {
		try {
			// The physical row and cell counts are used as index bounds.
			int maxRows = sheet.getPhysicalNumberOfRows();
			for(int x = 0; x < maxRows; x++) {
				Row row = sheet.getRow(x);
				if(row != null) {
					int maxCells = row.getPhysicalNumberOfCells();
					for(int y = 0; y < maxCells; y++) {
						try {
							// A null cell or a non-string cell makes getStringCellValue throw, and
							// the catch skips that cell.
							Cell cell = row.getCell(y);
							if(cell.getStringCellValue().startsWith("${")) {
								cell.setCellType(CellType.STRING);
								cell.setCellValue("");
							}
						} catch(Exception e) {
							// Just eat this exception...
						}
					}
				}
			}
		} catch (Exception ex) {
			logE("Exception while clearing magic words", ex);
		}
	}

	protected void clearRemainingCells(Sheet sheet, int currentRow, boolean useTemplate) {
		try {
			// Example: currentRow 7 with 10 physical rows removes row indices 7, 8 and 9.
			int maxRows = sheet.getPhysicalNumberOfRows();
			log("Cleaning remaining rows from " + currentRow + " to " + maxRows);
			int cleaned = 0;
			while(currentRow < maxRows) {
				// getRow returns the existing row, or creates one when none exists or no template
				// is used, and that row is then removed.
				Row row = getRow(sheet, currentRow, useTemplate);
				sheet.removeRow(row);
				cleaned++;
				currentRow++;
			}
			log("Cleaned " + cleaned + " row(s)");
		} catch (Exception ex) {
			logE("Exception while cleaning remaining cells", ex);
		}
	}
	
	
	/*
	 *  POI workbook & sheet are totally different objects depending on
	 *  useTemplate parameter. The Excel workbook & sheet uses template when calling
	 *  getSheetAt(0) etc functions and when using workbook.createSheet() doesn't use 
	 *  template at all although the sheet is created as a member of the workbook & the file
	 *  is written to the file system
	 */
	protected Sheet getSheet(Workbook workbook, int index, boolean useTemplate) {
		Sheet retSheet = null;
		if(useTemplate) {
			try {
				// If the index does not exist, the exception is ignored and a new sheet is created
				// instead.
				retSheet = workbook.getSheetAt(index);
			} catch(Exception ex) {}
		}
		return (retSheet != null) ? retSheet : workbook.createSheet();
	}

	/**
	 * Without a template, a fresh row is always created at the index, even if the sheet already
	 * has one there.
	 */
	protected Row getRow(Sheet sheet, int index, boolean useTemplate) {
		Row retRow = null;
		if(useTemplate) {
			retRow = sheet.getRow(index);
		}
		return (retRow != null) ? retRow : sheet.createRow(index);
	}

	// With a template the existing cell is reused, otherwise a new one is created
	protected Cell getCell(Row row, int index, boolean useTemplate) {
		Cell retCell = null;
		if (useTemplate) {
			retCell = row.getCell(index);
		}
		return (retCell != null) ? retCell : row.createCell(index);
	}

	// The cell type comes from the data's "type" attribute,
	// falling back to the cell's own type
	protected CellType getCellTypeEnum(RavaData data, Cell cell) {
		// Maps the "type" attribute to a POI cell type: "number", "boolean" and "formula" map to
		// their own types, and every other value, including "text" and "date", maps to STRING.
		// With no attribute the cell's own type is used, and STRING is used when there is also no
		// cell.
		CellType cellType = null;
		String type = null;
		
		if (data != null) {
			type = data.getAttribute("type");	
		}
		
		//when there is no "type" attribute present get cell type from cell itself
		if(type == null){
			if(cell != null){
				return cell.getCellTypeEnum();	
			} else {
				return CellType.STRING;
			}
		}
	
		switch (type) {
			case "number":
				cellType = CellType.NUMERIC;
				break;

			case "boolean":
				cellType = CellType.BOOLEAN;
				break;

			case "formula":
				cellType = CellType.FORMULA;
				break;

			case "text":
				cellType = CellType.STRING;
				break;
				
			default:
				cellType = CellType.STRING;
				break;
		}
		if (runningFromCommand) System.out.println("Column: " + data.getName() + " . Current Cell Type: " + cell.getCellTypeEnum() + " ,"
										+ " style type: " + type + " , new type: " + cellType + " , format: " + data.getAttribute("format"));
		return cellType;
	}

	protected Sheet processHeadersAndFooters(Sheet sheet) throws Exception {
		// Each of the six header and footer sections is rewritten only if it has text, and the
		// same sheet is returned.
		Header header = sheet.getHeader();
		if (header != null) {
			if (!StringTools.isEmptyOrNull(header.getLeft())) {
				header.setLeft(replaceVariables(header.getLeft()));
			}
			if (!StringTools.isEmptyOrNull(header.getCenter())) {
				header.setCenter(replaceVariables(header.getCenter()));
			}
			if (!StringTools.isEmptyOrNull(header.getRight())) {
				header.setRight(replaceVariables(header.getRight()));
			}
		}

		Footer footer = sheet.getFooter();
		if (footer != null) {
			if (!StringTools.isEmptyOrNull(footer.getLeft())) {
				footer.setLeft(replaceVariables(footer.getLeft()));
			}
			if (!StringTools.isEmptyOrNull(footer.getCenter())) {
				footer.setCenter(replaceVariables(footer.getCenter()));
			}
			if (!StringTools.isEmptyOrNull(footer.getRight())) {
				footer.setRight(replaceVariables(footer.getRight()));
			}
		}

		return sheet;
	}

	/**
	 * For each variable whose name occurs in the original text, every "${name}" is replaced by its
	 * value; a variable with a null value leaves its placeholder. Example: varMap {title → Report}
	 * turns "Page ${title}" into "Page Report".
	 */
	protected String replaceVariables(String headerString) {
		String retStr = headerString;
		Iterator<String> varNameIterator;
		String varName;
		String varValue;
		
		if(headerString != null) {
			varNameIterator = varMap.keySet().iterator();
			if(varNameIterator != null) {
				while(varNameIterator.hasNext()) {
					varName = varNameIterator.next();
	
					log("Variable name => " + varName);
					
					if(varName != null && headerString.indexOf(varName) > -1) {
						varValue = varMap.get(varName);
						if(varValue != null) {						
							log("Variable value => " + varValue);
		
							retStr = retStr.replace("${" + varName + "}", varValue);
						}
					}
				}
			}
		}
	return retStr;
	}

	protected boolean cellContainsVarible(Cell cell) {
		// The type check comes first, so getStringCellValue is only called on string cells.
		if (cell.getCellTypeEnum() == CellType.STRING && (cell.getStringCellValue() != null)
				&& cell.getStringCellValue().startsWith("${")) {
			return true;
		}
		return false;
	}

	protected String getVariableNameFromCell(Cell cell) {
		// Example: "${data.price}" gives "data.price". The last character is dropped whatever it
		// is, and the value is assumed to end with "}".
		String varName = cell.getStringCellValue();
		varName = varName.substring(2, varName.length() - 1); // Remove ${ and }
		return varName;
	}

	/*
	 * Find out where variables are located in the data sheet:
	 * - Find out the first data row (actual data)
	 * - Store info to hashmaps where variables are and variable names
	 */
	protected void findDataCells(Sheet sheet, boolean useTemplate) {
		// Scans a 100 × 100 grid from the top-left corner. Without a template, getRow and getCell
		// create each row and cell they visit, so the scan itself adds blank rows to the new
		// sheet.
		int rows = 100; // Scan at most 100 rows
		int cols = 100;
		boolean firstFound = false;

		for (int x = 0; x < rows; x++) {

			Row row = getRow(sheet, x, useTemplate);

			for (int y = 0; y < cols; y++) {
				Cell cell = getCell(row, y, useTemplate);

				if (cellContainsVarible(cell)) {
					String varName = getVariableNameFromCell(cell);

					if (varName.startsWith("data.")) { // Data cell

						firstFound = true;
						// Setting rows to -1 ends the outer loop once the current row has been
						// scanned completely, so every "data." placeholder must sit on the first
						// row that has one, and placeholders below that row are never found.
						rows = -1; // This will cause the loop to end
						// Padding keeps column index and vector position equal. Example: ${data.a}
						// in column 2, plain text in column 3 and ${data.b} in column 4 give
						// [Empty, Empty, a, Empty, b].
						while (headers.size() < y) {
							headers.add(EMPTY_CELL);
						}
						headers.add(varName.substring(5)); // Remove the "data." prefix
						
						if(firstDataRow == -1) { // Set this only once
							firstDataRow = x;
							log("First data row set to "+firstDataRow);
						}
					} else if (varName.startsWith("parent.")) { // Parent data cell
						log("Parent data cell found " + varName);

						if (parentDataMap == null) {
							parentDataMap = new HashMap<String, Cell>();
						}

						// Remove the "parent." prefix
						parentDataMap.put(varName.substring(7), cell);
					} else { // Other variable cell

						log("Non-header variable found: " + varName);
						cellMap.put(varName, cell);
					}
				} else {
                                    
					// Once data is found, every remaining plain cell in that row adds EMPTY_CELL,
					// so headers usually reaches 100 entries.
					if (firstFound) {
						headers.add(EMPTY_CELL);
					}
				}
			}
		}
		
		log("Headers size: "+headers.size());
	}

	/*
	 * Iterate through variable names and update cell values
	 */
	protected void outputVariables() {
		// Writes each variable cell from varMap. A cell whose name never appeared as a plain node
		// gets a null value.
		Iterator<String> varNameIterator = cellMap.keySet().iterator();

		// Variables outside the data rows are stored in cellMap
		while (varNameIterator.hasNext()) {

			String varName = varNameIterator.next();
			String varValue = varMap.get(varName);
			Cell cell = cellMap.get(varName);

			// Set the value to corresponding cell
			cell.setCellValue(varValue);
		}
	}	

	// Reads a boolean attribute, falling back to the default value
	protected Boolean readBooleanAttribute(RavaData dataRD, String attributeName, Boolean defaultValue) {
		// The default may be null, which lets the word-wrap check tell a missing attribute apart
		// from an explicit false. A value that cannot be read keeps the default.
		Boolean retBoolean = defaultValue;
		if (dataRD != null) {
			if (dataRD.getAttribute(attributeName) != null) {
				try {
					retBoolean = RavaBooleanData.getBoolean(dataRD.getAttribute(attributeName), defaultValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return retBoolean;
	}

	protected int safeParseInt(String stringToParse) {
		// Null or non-numeric input gives -1, so callers cannot tell "-1" apart from an invalid
		// value.
		int retInt = -1;
		try {
			retInt = Integer.parseInt(stringToParse);
		} catch(Exception ex) {
			// Invalid value returns -1
		}
		return retInt;
	}

	protected void log(String message) {
		Log.log("Converter", 10, message);
	}
	protected void logE(String message, Exception e) {
		Log.e("Converter", 10, message, e);
	}
	
	// Builds a key describing the cell style for the given data and cell
	protected String getStyleMapKey(RavaData dataRD, Workbook workbook, Cell cell){
	     
	     XSSFFont xFont = null;
	     HSSFFont hFont = null;
	     // Describes every style aspect (alignment, borders, fill, font, number format, wrapping)
	     // as text: an attribute on the data wins, and the cell's current style fills in the rest.
	     // Cells whose data and template style produce equal keys can therefore share one style.
	     StringBuilder key = new StringBuilder("Style::");

	     if (dataRD == null || cell == null) {
	    	 return key.toString();
	     }

	     CellStyle cellStyle = cell.getCellStyle();
	     
	     // An XSSF style reads its font directly, while an HSSF style needs its HSSFWorkbook to
	     // return the font.
	     if (XSSFCellStyle.class.isAssignableFrom(cellStyle.getClass())) {
	    	 xFont = ((XSSFCellStyle) cellStyle).getFont();
	     } else if (HSSFCellStyle.class.isAssignableFrom(cellStyle.getClass())) {
	    	 if (workbook != null && HSSFWorkbook.class.isAssignableFrom(workbook.getClass())) {
	    		 hFont = ((HSSFCellStyle) cellStyle).getFont((HSSFWorkbook) workbook);
	    	 }
	     }

	     // *************************************************************************
	     // Alignment
	     // *************************************************************************
	     String alignStr = dataRD.getAttribute("align");
	     key.append("align_");
	     // Example: align "CENTER" adds "align_center"; without the attribute the current
	     // alignment name, lowercased, is added.
	     if(alignStr != null) {
	 		key.append(alignStr.toLowerCase());
	     } else {
	    	 key.append(cellStyle.getAlignmentEnum().toString().toLowerCase());
	     }
	     
	     // *************************************************************************
	     // Vertical Alignment
	     // *************************************************************************
	     final String VALIGN = "valign";
	     String vAlignStr = dataRD.getAttribute(VALIGN);
	     key.append("__valign_");
	     if(vAlignStr != null) {
	    	 key.append(vAlignStr.toLowerCase());
	     } else {
	    	 key.append(cellStyle.getVerticalAlignmentEnum().toString().toLowerCase());
	     }

	     // *************************************************************************
	     // Cell Border Style
	     // *************************************************************************
	     key = getCellBorderStyleMapKey(key, cellStyle);
	     
	     // *************************************************************************
	     // Background color
	     // *************************************************************************
	     String bgColorStr = dataRD.getAttribute("bgcolor");
	     key.append("__bgcolor_");
	     // The attribute is used only when validColorCode accepts it; otherwise the fill color
	     // already on the cell is used, or "null".
	     if((bgColorStr != null) && (validColorCode(bgColorStr))){
	    	key.append(bgColorStr.toLowerCase());
	     } else {
				if (XSSFCellStyle.class.isAssignableFrom(cellStyle.getClass())) {
					if (((XSSFCellStyle) cellStyle).getFillForegroundColorColor() != null) {
						key.append(((XSSFCellStyle) cellStyle).getFillForegroundColorColor().getARGBHex());
					} else {
						key.append("null");
					}
				} else if (HSSFCellStyle.class.isAssignableFrom(cellStyle.getClass())) {
					if (((HSSFCellStyle) cellStyle).getFillForegroundColorColor() != null) {
						key.append(((HSSFCellStyle) cellStyle).getFillForegroundColorColor().getHexString());
					} else {
						key.append("null");
					}
				}
	     }

	     // *************************************************************************
	     // Background style
	     // *************************************************************************
	     final String BACKGROUND = "background";
	     String diffColorStr = dataRD.getAttribute(BACKGROUND);
	     // This part is added with a single underscore and only when the attribute exists.
	     if(diffColorStr != null){
	    	if(key.length()>0){
	    		key.append('_');
	    	}
	   		key.append(BACKGROUND+"_" + diffColorStr.toLowerCase());
	     }

	     // *************************************************************************
	     // Font weight
	     // *************************************************************************
	     String fontWeightStr = dataRD.getAttribute("font_weight");
	     key.append("__font_weight_");
	     // The whole lowercased attribute is appended once for each word it contains. Example:
	     // "bold italic" appends "bold italicbold italic", and "normal" alone appends nothing.
	     if (fontWeightStr != null) {
	    	 fontWeightStr = fontWeightStr.toLowerCase();
	    	 if (fontWeightStr.indexOf("normal") >= 0) {
	    		 // Normal weight adds nothing to the key
	    	 }
	    	 if (fontWeightStr.indexOf("bold") >= 0)
	    		 key.append(fontWeightStr);
	    	 if (fontWeightStr.indexOf("italic") >= 0)
	    		 key.append(fontWeightStr);
	    	 if (fontWeightStr.indexOf("strikeout") >= 0)
	    		 key.append(fontWeightStr);
	     } else if (xFont != null) {
	    	 if (xFont.getBold() == true) key.append("bold");
	    	 if (xFont.getItalic() == true) key.append("italic");
	    	 if (xFont.getStrikeout() == true) key.append("strikeout");
	     } else if (hFont != null) {
	    	 if (hFont.getBold() == true) key.append("bold");
	    	 if (hFont.getItalic() == true) key.append("italic");
	    	 if (hFont.getStrikeout() == true) key.append("strikeout");
	     }

	     // *************************************************************************
	     // Font size
	     // *************************************************************************
	     String fontSizeStr = dataRD.getAttribute("font_size");
	     key.append("__font_size_");

	     if(fontSizeStr != null) {
	    	 key.append(fontSizeStr);
	     } else if (xFont != null) {
	    	 key.append(xFont.getFontHeightInPoints());
	     }  else if (hFont != null) {
		    	 key.append(hFont.getFontHeightInPoints());
	     }

	     // *************************************************************************
	     // Font name
	     // *************************************************************************
	     String fontNameStr = dataRD.getAttribute("font_name", null);
	     key.append("__font_name_");
	     if (fontNameStr != null) {
	    	 if (runningFromCommand) System.out.println("*********** Font name: " + fontNameStr);
	    	key.append(fontNameStr);
	     } else if (xFont != null) {
	    	 key.append(xFont.getFontName());
	     } else if (hFont != null) {
		    	 key.append(hFont.getFontName());
	     }
	     // *************************************************************************
	     // Font Color
	     // *************************************************************************
	     String fgColorStr = dataRD.getAttribute("font_color");
	     key.append("__font_color_");
	     // A font color is taken from the attribute only when validColorCode accepts it, and
	     // unlike bgcolor it is appended with its case unchanged.
	     if((fgColorStr != null) && (validColorCode(fgColorStr))) 
	    	 {
    		key.append(fgColorStr);
	     } else if (xFont != null) {
		    	 if (runningFromCommand) System.out.println("*********** Font color: " + 
		    			 ((xFont.getXSSFColor() != null) ? xFont.getXSSFColor().getARGBHex() : null) + " , " + xFont.getColor());
		    	 String fontColorInHexa = xFont.getXSSFColor() != null ? xFont.getXSSFColor().getARGBHex() : null;
		    	 key.append(fontColorInHexa);
	     } else if (hFont != null) {
	    	 if (runningFromCommand) System.out.println("*********** Font color: " + 
	    			 ((hFont.getHSSFColor((HSSFWorkbook) workbook) != null) ? hFont.getHSSFColor((HSSFWorkbook)workbook).getHexString() : null) + " , " + hFont.getColor());
	    	 String fontColorInHexa = (hFont.getHSSFColor((HSSFWorkbook) workbook) != null) ? hFont.getHSSFColor((HSSFWorkbook)workbook).getHexString() : null;
	    	 key.append(fontColorInHexa);
	     }

	     // *************************************************************************
	     // Format
	     // *************************************************************************
	     CellType cellType = getCellTypeEnum(dataRD, cell);
	     // Thumbnails get no format part. Numbers default to "0.0", dates default to yyyy-MM-dd,
	     // and other text uses "@". An empty numeric value adds "__value_null", so it gets a style
	     // of its own.
	     if ((cellType != null) && (!isThumbnail(dataRD))) {
	    	 String format = null;

	    	 if(cellType == CellType.NUMERIC) {
	    		 format = dataRD.getAttribute("format", "0.0");
	    		 
	    		 // Empty values get their own style key
	    		 if(RavaStringData.isEmpty(dataRD.getSearchValue())) {
	    			 format += "__value_null";
	    		 }
	    	 } else if(cellType == CellType.STRING) {
	    		 if (dataRD.getAttribute("type")!=null && dataRD.getAttribute("type").equals("date")) {
	    			 format = dataRD.getAttribute("format", null);
	    			 
	    			 if (format == null) {
	    				 format = "yyyy-MM-dd";
	    			 }
	    		 } else {
		    		 format = "@";
	    		 }
	    	 }

	    	 if(format != null) {
	    		 key.append("__format_" + format);
	    	 }
		}
		
	     // *************************************************************************
	     // Word wrap
	     // *************************************************************************
	     if (cellType != null && cellType == CellType.STRING && !isThumbnail(dataRD)) {
	      Boolean setWrapText = readBooleanAttribute(dataRD, "word_wrap", null);

        	 // Wrapping enters the key when the attribute is true or when the cell style already
        	 // wraps; a false attribute does not remove an existing wrap.
        	 if ((setWrapText != null && setWrapText) || cellStyle.getWrapText()) {
        		 key.append("__wraptext");
        	 }
	     }
	     
	     // *************************************************************************
	     // return
	     // *************************************************************************
	     if(key.length() > 0) {
	 		// Key already has content
	     } else {
	    	 key.append("default");
	     }
	     return key.toString();
    }		

	/*
	 * Description: Getting the cell border style and its color.
	 */
	private StringBuilder getCellBorderStyleMapKey(StringBuilder key, CellStyle cellStyle) {
		
		BorderStyle borderStyle = null;
		XSSFColor color = null;

	     // Left border
	     key.append("__border_left_");
	     borderStyle = cellStyle.getBorderLeftEnum();
	     if (borderStyle != null) { 
	    	 key.append(borderStyle.name());
	    	 
	 		key.append("__border_left_color_");
			if (XSSFCellStyle.class.isAssignableFrom(cellStyle.getClass())) {
				color = ((XSSFCellStyle) cellStyle).getLeftBorderXSSFColor();
				key.append((color != null) ? color.getARGBHex() : "null");
			} else {
				short col = ((HSSFCellStyle) cellStyle).getLeftBorderColor();
				key.append(col);
			}	    	 
	     } else {
	    	 key.append("null");
	     }

	     // Right border
	     key.append("__border_right_");
	     borderStyle = cellStyle.getBorderRightEnum();
	     if (borderStyle != null) {
	    	 key.append(borderStyle.name());
	    	 
	 		key.append("__border_right_color_");
			if (XSSFCellStyle.class.isAssignableFrom(cellStyle.getClass())) {
				color = ((XSSFCellStyle) cellStyle).getRightBorderXSSFColor();
				key.append((color != null) ? color.getARGBHex() : "null");
			} else {
				short col = ((HSSFCellStyle) cellStyle).getRightBorderColor();
				key.append(col);
			}	    	 
	     } else {
	    	 key.append("null");
	     }

	     // Top border
	     key.append("__border_top_");
	     borderStyle = cellStyle.getBorderTopEnum();
	     if (borderStyle != null) {
	    	 key.append(borderStyle.name());
	    	 
	 		key.append("__border_top_color_");
			if (XSSFCellStyle.class.isAssignableFrom(cellStyle.getClass())) {
				color = ((XSSFCellStyle) cellStyle).getTopBorderXSSFColor();
				key.append((color != null) ? color.getARGBHex() : "null");
			} else {
				short col = ((HSSFCellStyle) cellStyle).getTopBorderColor();
				key.append(col);
			}	    	 
	     } else {
	    	 key.append("null");
	     }

	     // Bottom border
	     key.append("__border_bottom_");
	     borderStyle = cellStyle.getBorderBottomEnum();
	     if (borderStyle != null) {
	    	 key.append(borderStyle.name());
	    	
	 		key.append("__border_bottom_color_");
			if (XSSFCellStyle.class.isAssignableFrom(cellStyle.getClass())) {
				color = ((XSSFCellStyle) cellStyle).getBottomBorderXSSFColor();
				key.append((color != null) ? color.getARGBHex() : "null");
			} else {
				short col = ((HSSFCellStyle) cellStyle).getBottomBorderColor();
				key.append(col);
			}	    	 
	     } else {
	    	 key.append("null");
	     }
		
		return key;
	}

	protected boolean styleMapKeyExists(String styleMapKey) {
		// Gives the same result as styleMap.containsKey(styleMapKey).
		Iterator<String> keyItr = styleMap.keySet().iterator();
		while(keyItr.hasNext()){
			String Mapkey = keyItr.next();
			if(Mapkey.equals(styleMapKey)){
				return true;
			}
		}
		return false;
	}
	

	//check whether the hexadecimal color code has been properly passed from the rrdd
	//in the format "RR:GG:BB"
	protected boolean validColorCode(String colorcode){
		// Splits on ":" and needs at least three parts that each parse as hexadecimal; extra parts
		// are ignored. Example: "FF:80:00" is valid, "FF:80" is not, and "GG:00:00" or an empty
		// part such as "FF::00" fails in Integer.decode.
		String s[]=colorcode.split(":");
		if (s.length < 3) {
			return false;
		}
		try{
			Integer.decode("0x" + s[0]);
			Integer.decode("0x" + s[1]);
			Integer.decode("0x" + s[2]);
			 return true;   
		   }catch (NumberFormatException ex){
			return false;
		}
	}
}
