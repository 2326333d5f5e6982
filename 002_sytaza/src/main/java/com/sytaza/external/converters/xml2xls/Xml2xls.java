/*
 * Converts a parsed XML data tree into a binary Excel (HSSF) workbook with Apache POI, starting
 * either from a template workbook read from disk or from an empty workbook, and then hands off to
 * the base class's convertInternal. main drives a command-line run: it checks the arguments, sets
 * the output path and template, reads and parses the XML file, and calls convert. The overridden
 * hooks fill in document summary properties and build cell styles. New styles are cached in the
 * inherited styleMap under a key derived from the data, so cells with the same attribute
 * combination share one style. The runningFromCommand flag, set only by main, turns on console
 * tracing throughout.
 */
package com.sytaza.external.converters.xml2xls;

import com.sytaza.app.auric.xml.RavaDataXMLParser;
import com.sytaza.app.dms.layers.interlayer.FileHandle;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.filesystem.RavaFile;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.Map;

import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;

import solrivex.util.Log;

/**
 * XML to XLS converter using Apache POI.<br />
 * For the use of this class, base class information applies.
 * 
 */
public class Xml2xls extends AbstractXml2xls {
	
	/**
	 * Fill colors for the "background" attribute values added, removed and diff. White is the
	 * fallback when no color is given and the old fill is absent or black. Being static, they are
	 * shared by every converter instance.
	 */
	protected static HSSFColor.HSSFColorPredefined colorAdded = HSSFColor.HSSFColorPredefined.LIGHT_GREEN;
	protected static HSSFColor.HSSFColorPredefined colorRemoved = HSSFColor.HSSFColorPredefined.PINK;
	protected static HSSFColor.HSSFColorPredefined colorDiff = HSSFColor.HSSFColorPredefined.LIGHT_YELLOW;
	protected static HSSFColor.HSSFColorPredefined colorWhite = HSSFColor.HSSFColorPredefined.WHITE;
	
	/**
	 * Needs three arguments in this order: input XML path, output filename and template path. With
	 * fewer, it prints usage and exits with status 0.
	 */
	public static void main(String[] args) {
		if (args == null || args.length < 3) {
			System.out.println("command tool Error: required parameters are..");
			System.out.println("1. input xml 2. output filename 3. template");
			System.exit(0);
		} 
		Xml2xls converter = new Xml2xls();

		System.out.println("Conversion Starts .............");
		System.out.println("input xml: " + args[0]);
		System.out.println("output filename: " + args[1]);
		System.out.println("template: " + args[2]);
		converter.runningFromCommand = true;
		converter.outputPath = args[1];
		// The asset prefix is empty, so the template path is used exactly as given and is resolved
		// against the working directory.
		String assetPath = "";
		String template = args[2];
		File templateFile = new File(assetPath+template);
		// A missing template ends the run with status 0 and no message.
		if (!templateFile.exists()) {
			System.exit(0);
		}
		converter.setStylesheet(assetPath, template);
		try {
			String xml = RavaFile.dumpToString(new File(args[0]));
			// The parser result is cast to the root type, so XML whose root parses to another
			// RavaData type fails here with a ClassCastException. The catch below reports it.
			RavaRavaDataData rootData = (RavaRavaDataData)RavaDataXMLParser.getRavaData(""+xml, null);
			converter.convert(rootData);
		} catch(Exception e) {
			e.printStackTrace();
		}
		System.out.println("Conversion Ends .............");
	}
	
	/**
	 * Default constructor.
	 */
	public Xml2xls() {
		super();
		Log.log("Converter", 5, "Created Xml2xls converter");
	}

	/**
	 * Converts the given root <code>RavaRavaDataData</code> object into an Excel file (<code>FileHandle</code>), 
	 * based on the <code>template</code> workbook or, if no template is set, on a new workbook.
	 * @param rrdd Root RavaData object to be converted
	 * @return File handle
	 * @throws Exception if not successful
	 */
	@Override
	public FileHandle convert(RavaRavaDataData rrdd) throws Exception {
		try {
			// Resets the timer and checkpoint counter used by getCheckpointString, so checkpoint
			// logs count from this conversion's start.
			startMillis = System.currentTimeMillis();
			cpCount = 1;
			
			log(getCheckpointString(null, true, "convert: Conversion started."));
			// Both preconditions are checked before any file is opened, so a missing output path
			// or missing data fails without touching the template.
			if (outputPath == null) {
				throw new Exception("Output path not specified");
			}
			if (rrdd == null) {
				throw new Exception("No data to convert");
			}
			boolean viaTemplate = false;
			HSSFWorkbook workbook;
			if (template != null) {
				log(getCheckpointString(null, true, "convert: Template in use."));
				File templateFile = new File(template);
				log(getCheckpointString(null, true, "convert: Template file handle created."));
				FileInputStream fis = new FileInputStream(templateFile);
				log(getCheckpointString(null, true, "convert: File input stream created."));
				// POI reads the whole template into memory from the stream. The stream is then
				// closed in the finally block below, whether or not workbook parsing succeeds.
				POIFSFileSystem fs = new POIFSFileSystem(fis);
				log(getCheckpointString(null, true, "convert: POI-FS creted."));
				try {
					workbook = new HSSFWorkbook(fs);
				} catch (Exception e) {
					// Wraps the POI failure so the caller sees which step failed while the cause
					// is kept.
					throw new Exception ("Template workbook reading failed", e);
				} finally {
					fis.close();
				}
				viaTemplate = true;
				log(getCheckpointString(workbook, true, "convert: Template initialized."));
			} else {
				workbook = new HSSFWorkbook();
			}
			log(getCheckpointString(workbook, true, "convert: HSSFWorkbook created " + 
							(viaTemplate ? "from template." : "from new.")));
			// viaTemplate tells the base conversion whether the workbook already holds template
			// content.
			return convertInternal(ExcelType.XLS, rrdd, workbook, viaTemplate);
		} catch (Exception e) {
			// Logs and rethrows the same exception, so callers still receive the original failure.
			Log.e("Converter", 10, "Conversion failed!", e, true);
			throw e;
		}
	} 
	
	/**
	 * Updates workbook properties (summary information) according to the given 
	 * root RavaData object.
	 * @param rrdd Root RavaData object to be converted
	 * @param workbook POI Workbook object
	 * @param currentDateTime timestamp which will be written to file
	 */
	@Override
	protected void updateWorkbookProperties(RavaRavaDataData rrdd, Workbook workbook, Date currentDateTime) {
		// Set some document properties of the file. 
		HSSFWorkbook hssfWorkbook = (HSSFWorkbook)workbook;
		// A workbook created from new can have no summary stream, so the null check below creates
		// one before any property is set.
		SummaryInformation summaryInfo = hssfWorkbook.getSummaryInformation();
		// Without previous summary info it needs to be created.
		if (summaryInfo == null) {
			hssfWorkbook.createInformationProperties();
			summaryInfo = hssfWorkbook.getSummaryInformation();
		}
		// A missing author attribute gives an empty author rather than null. The same value is
		// written as both author and last author.
		String author = rrdd.getAttribute("author", "");
		summaryInfo.setAuthor(author);
		summaryInfo.setLastAuthor(author);
		// Creation and last-save times both get the same conversion timestamp. Edit time and
		// last-printed are removed so values from a template do not carry into the output.
		summaryInfo.setCreateDateTime(currentDateTime);
		summaryInfo.setLastSaveDateTime(currentDateTime);
		summaryInfo.removeEditTime();
		summaryInfo.removeLastPrinted();
	}
	
	/**
	 * Sets the cell style of a cell from selected parameters coming from 
	 * RavaData object <code>data</code>. Selected values are: .
	 * <ul>
	 * <li>Background color</li>
	 * <li>Font size (must be in points)</li>
	 * <li>Font name (Arial etc)</li>
	 * <li>Font color</li>
	 * <li>Alignment (horizontal and vertical)</li>
	 * </ul> 
	 * @param data RavaData object where style can be retrieved from
	 * @param workbook POI Workbook object
	 * @param cell Cell whose style is to be updated
	 */
	@Override
	protected void setCellStyle(RavaData data, Workbook workbook, Cell cell) {
		// Returns without touching the cell if any argument is null.
		if (data == null || cell == null || workbook == null) return;
		HSSFFont templateHssfFont = null;
		HSSFCellStyle hssfStyle = null;
		HSSFFont hssfFont = null;
		HSSFWorkbook hssfWorkbook = (HSSFWorkbook)workbook;
		String styleMapKey = getStyleMapKey(data, hssfWorkbook, cell);
		// Styles with same attributes are reused from the collection. 
		if (styleMapKeyExists(styleMapKey)) {
			// Cache hit: the shared style still goes through setCellFormats, which resets this
			// cell's type and can rewrite the data format on the shared style itself.
			hssfStyle = (HSSFCellStyle)styleMap.get(styleMapKey);
			setCellFormats(data, hssfWorkbook, cell, hssfStyle);
			cell.setCellStyle(hssfStyle);
			if ( runningFromCommand ) {
				System.out.println("Reuse:: column: " + data.getName() + " Style map key: " + styleMapKey);
			}
			return;
		} 
		if ( runningFromCommand ) {
			System.out.println("New parameters: celltype: " + getCellTypeEnum(data, cell) + 
					" ,is thumbnail: " + isThumbnail(data) + " ,column: " + data.getName());
			System.out.println("NEW:: column: " + data.getName() + 
					" ,Style count: " + (styleCounter++) + " ,map key: " + styleMapKey);
		}
		// This combination does not exist in the collection, so a new style is 
		// created based on the cell's current style.
		hssfStyle = (HSSFCellStyle)cell.getCellStyle();
		// The cell's current style, for example one from the template, is only read. A fresh style
		// is created, so other cells still using the old style keep their look.
		templateHssfFont = hssfStyle.getFont(hssfWorkbook);
		HSSFCellStyle oldStyle = hssfStyle;
		hssfStyle = hssfWorkbook.createCellStyle();
		// Matching ignores case. An unrecognized value such as "justify" leaves the new style's
		// default alignment instead of copying the old one.
		String alignStr = data.getAttribute("align");
		if (alignStr != null) {
			log("setCellStyle: Param 'align'. Using alignment " + alignStr);
			if (alignStr.equalsIgnoreCase("left")) {
				hssfStyle.setAlignment(HorizontalAlignment.LEFT);
			} else if (alignStr.equalsIgnoreCase("center")) {
				hssfStyle.setAlignment(HorizontalAlignment.CENTER);
			} else if (alignStr.equalsIgnoreCase("right")) {
				hssfStyle.setAlignment(HorizontalAlignment.RIGHT);
			}
		} else {
			hssfStyle.setAlignment(oldStyle.getAlignmentEnum());
		}
		// Same rule as for align: top, center or bottom are recognized, and any other value keeps
		// the new style's default.
		String vAlignStr = data.getAttribute("valign");
		if (vAlignStr != null) {
			if ( runningFromCommand ) {
				System.out.println("setCellStyle: Param 'valign'. Using alignment " + vAlignStr);
			}
			log("setCellStyle: Param 'valign'. Using alignment " + vAlignStr);
			if (vAlignStr.equalsIgnoreCase("top")) {
				hssfStyle.setVerticalAlignment(VerticalAlignment.TOP);
			} else if (vAlignStr.equalsIgnoreCase("center")) {
				hssfStyle.setVerticalAlignment(VerticalAlignment.CENTER);
			} 
			if (vAlignStr.equalsIgnoreCase("bottom")) {
				hssfStyle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			}
		} else {
			hssfStyle.setVerticalAlignment(oldStyle.getVerticalAlignmentEnum());
		}
		
		// A border side is copied together with its color only when the old style reports a border
		// style for that side.
		BorderStyle borderStyle = null;
		// Borders and their colors are copied from the old style.
		borderStyle = oldStyle.getBorderLeftEnum();
		if ( borderStyle != null) {
			hssfStyle.setBorderLeft(borderStyle);
			short borderColor = oldStyle.getLeftBorderColor();
			hssfStyle.setLeftBorderColor(borderColor);
		}
		borderStyle = oldStyle.getBorderRightEnum();
		if ( borderStyle != null) {
			hssfStyle.setBorderRight(borderStyle);
			short borderColor = oldStyle.getRightBorderColor();
			hssfStyle.setRightBorderColor(borderColor);
		}
		borderStyle = oldStyle.getBorderTopEnum();
		if ( borderStyle != null) {
			hssfStyle.setBorderTop(borderStyle);
			short borderColor = oldStyle.getTopBorderColor();
			hssfStyle.setTopBorderColor(borderColor);
		}
		borderStyle = oldStyle.getBorderBottomEnum();
		if ( borderStyle != null) {
			hssfStyle.setBorderBottom(borderStyle);
			short borderColor = oldStyle.getBottomBorderColor();
			hssfStyle.setBottomBorderColor(borderColor);
		}
		// Solid fill is set on every new style, so the foreground color chosen below is what shows
		// as the cell background.
		hssfStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		HSSFColor hssfColor = null;
		String bgColorStr = data.getAttribute("bgcolor");
		// bgcolor is used only if validColorCode accepts it. It is then mapped to the nearest
		// palette color by createColor.
		if (bgColorStr != null && validColorCode(bgColorStr)) {
			hssfColor = createColor(bgColorStr, hssfWorkbook);
			hssfStyle.setFillForegroundColor(hssfColor.getIndex());
		} 
		// Because it is applied after bgcolor, a recognized background keyword overrides bgcolor.
		// An unrecognized keyword still counts as set and so blocks the white fallback below.
		String diffColorStr = data.getAttribute("background");
		if (diffColorStr != null) {
			if (diffColorStr.equalsIgnoreCase("added")) {
				log("setCellStyle: Param 'background'. Using color mode 'added'");
				hssfStyle.setFillForegroundColor(colorAdded.getIndex());
			} else if (diffColorStr.equalsIgnoreCase("removed")) {
				log("setCellStyle: Param 'background'. Using color mode 'removed'");
				hssfStyle.setFillForegroundColor(colorRemoved.getIndex());
			} else if (diffColorStr.equalsIgnoreCase("diff")) {
				log("setCellStyle: Param 'background'. Using color mode 'diff'");
				hssfStyle.setFillForegroundColor(colorDiff.getIndex());
			}
		}
		// The fallback applies only when there is no usable bgcolor and no background attribute at
		// all.
		if ((bgColorStr == null || !validColorCode(bgColorStr)) && diffColorStr == null) {
			log("setCellStyle: Params 'bgcolor' and 'background' not set. " + 
					"Defaulting to white background.");
			if ( runningFromCommand ) { System.out.println("*********** Foreground color set from old style: " + 
					(oldStyle.getFillForegroundColorColor() != null ? oldStyle.getFillForegroundColorColor().getHexString() : "null") );
			     
			}
			// If no previous color (or black), set white.
			if (oldStyle.getFillForegroundColorColor() == null || 
				oldStyle.getFillForegroundColorColor().getHexString().equals("0:0:0")) {
				hssfStyle.setFillForegroundColor(colorWhite.getIndex());
			} else {
				hssfStyle.setFillForegroundColor(oldStyle.getFillForegroundColorColor().getIndex());
			}
		}
		
		// Font attributes not given in the data are taken from the template font.
		short fontSize = 0;
		// Each new style gets its own new font, so font changes never alter the template font.
		hssfFont = hssfWorkbook.createFont();
		String fontSizeStr = data.getAttribute("font_size");
		if (fontSizeStr != null) {
			try {
				// For example, "11" gives an 11-point font. A non-numeric value is logged and
				// falls back to the template font's size.
				fontSize = Short.parseShort(fontSizeStr);
				log("setCellStyle: Param 'font_size'. Using " + fontSize);
			} catch (NumberFormatException e) {
				logE("setCellStyle: Error setting font size", e);
				fontSize = templateHssfFont.getFontHeightInPoints();
			}
		} else {
			fontSize = templateHssfFont.getFontHeightInPoints();
		}
		hssfFont.setFontHeightInPoints(fontSize);
		
		// Keywords are matched as substrings of the lowercased value and applied in order.
		// "normal" clears all three flags first, so "normal bold" ends up bold only, and "bold
		// italic" sets both.
		String fontWeightStr = data.getAttribute("font_weight", null);
		if (fontWeightStr != null) {
			fontWeightStr = fontWeightStr.toLowerCase();
			// Each weight keyword is applied independently.
			if (fontWeightStr.indexOf("normal") >= 0) {
				log("setCellStyle: Param 'font_weight'. Using 'normal', i.e. no bold, italic or strikeout");
				hssfFont.setBold(false);
				hssfFont.setItalic(false);
				hssfFont.setStrikeout(false);
			}
			if (fontWeightStr.indexOf("bold") >= 0) {
				log("setCellStyle: Param 'font_weight'. Using 'bold'");
				hssfFont.setBold(true);
			} 
			if (fontWeightStr.indexOf("italic") >= 0) {	
				log("setCellStyle: Param 'font_weight'. Using 'italic'");
				hssfFont.setItalic(true);
			}
			if (fontWeightStr.indexOf("strikeout") >= 0) {	
				log("setCellStyle: Param 'font_weight'. Using 'strikeout'");
				hssfFont.setStrikeout(true);
			}
		} else {
			hssfFont.setBold(templateHssfFont.getBold());
			hssfFont.setItalic(templateHssfFont.getItalic());
			hssfFont.setStrikeout(templateHssfFont.getStrikeout());
		}
		
		String fontNameStr = data.getAttribute("font_name", null);
		if (fontNameStr != null) {
			if ( runningFromCommand ) {
				System.out.println("*********** Font name: " + fontNameStr );
			}
			hssfFont.setFontName(fontNameStr);
		} else {
			hssfFont.setFontName(templateHssfFont.getFontName());
		}
		
		// A font_color that validColorCode rejects falls back to the template font's color. If
		// that color cannot be resolved, the new font keeps its default color.
		String fgColorStr = data.getAttribute("font_color");
		if (fgColorStr != null && validColorCode(fgColorStr)) {
			hssfColor = createColor(fgColorStr, hssfWorkbook);
			hssfFont.setColor(hssfColor.getIndex());
		} else {
			if (templateHssfFont.getHSSFColor(hssfWorkbook) != null) {
				hssfFont.setColor(templateHssfFont.getHSSFColor(hssfWorkbook).getIndex());
			}
		}
		hssfStyle.setFont(hssfFont);
		
		CellType cellType = getCellTypeEnum(data, cell);
		setCellFormats(data, hssfWorkbook, cell, hssfStyle);
		// Wrap text is set only for string cells that are not thumbnails. A missing word_wrap
		// attribute keeps the old style's wrap setting.
		if (cellType != null && cellType == CellType.STRING && !isThumbnail(data)) {
			Boolean setWrapText = readBooleanAttribute(data, "word_wrap", null);
			if (setWrapText == null) {
				hssfStyle.setWrapText(oldStyle.getWrapText());
			} else {
				if (setWrapText) {
					hssfStyle.setWrapText(true);
				} else {
					hssfStyle.setWrapText(false);
				}
			} 
		}
		cell.setCellStyle(hssfStyle);
		// Cached under the key computed before any changes, so later cells with the same key take
		// the reuse path above.
		styleMap.put(styleMapKey, hssfStyle);
	} 
	
	/**
	 * Sets the cell's type and matching data format. A null type or a thumbnail leaves both the
	 * cell and the style untouched.
	 */
	private void setCellFormats(RavaData data, HSSFWorkbook hssfWorkbook, Cell cell, HSSFCellStyle hssfStyle) {
		CellType cellType = getCellTypeEnum(data, cell);
		if ( runningFromCommand ) {
			System.out.println("Column: " + data.getName() + " ,celltype: " + cellType );
		}
		if (cellType != null && !isThumbnail(data)) {
			// Reset the cell to blank before switching to the target type.
			cell.setCellType(CellType.BLANK);
			cell.setCellType(cellType);
			if (cellType == CellType.NUMERIC) {
				// Without a format attribute, numbers use "0.0", so 3 is shown as 3.0.
				String format = data.getAttribute("format", "0.0");
				if ( runningFromCommand ) {
					System.out.println("Column: " + data.getName() + " , set data format: " + format );
				}
				hssfStyle.setDataFormat(hssfWorkbook.createDataFormat().getFormat(format));
			} else 	if (cellType == CellType.STRING) {
				// Date
				if (data.getAttribute("type") != null &&
					data.getAttribute("type").equals("date")) {
					// Dates stay string cells and only get a date display format, "yyyy-MM-dd" by
					// default. Since a default is given, the null check that follows is always
					// true.
					String format = data.getAttribute("format", "yyyy-MM-dd"); 
					if (format != null) {
						if ( runningFromCommand ) {
							System.out.println("set Date format: " + format );
						}
						hssfStyle.setDataFormat(hssfWorkbook.createDataFormat().getFormat(format));
					}
				} else {
					// "@" is Excel's text format, so other string values are kept as entered
					// rather than reinterpreted as numbers or dates.
					hssfStyle.setDataFormat(hssfWorkbook.createDataFormat().getFormat("@"));
				}
			} 
		}

	}
	
	/**
	 * Creates cell color from given colon-separated hex color code.
	 * @param hexCode RGB color code
	 * @param workbook POI HSSFWorkbook object
	 * @return color attribute ready to be used with workbook/style
	 */
	protected HSSFColor createColor(String hexCode, HSSFWorkbook workbook) {
		// Expects three colon-separated hex parts. For example, "FF:80:0" gives r=255, g=128, b=0.
		// Both callers in this class run validColorCode before calling.
		String[] parts = hexCode.split(":");
        int r = Integer.decode("0x" + parts[0]);
        int g = Integer.decode("0x" + parts[1]);
        int b = Integer.decode("0x" + parts[2]);
        HSSFPalette palette = workbook.getCustomPalette();
        // Returns the closest existing palette entry rather than adding a new color, so the exact
        // RGB may not be reproduced.
        return palette.findSimilarColor(r, g, b);
	}

	/**
	 * Sets optional parameters.
	 * @param params Map of parameters
	 */
	public void setOptionalParams(Map<String, String> params) {
        // Stores the caller's map reference directly, so later changes to that map are visible to
        // the converter.
        optionalParams = params;
	}
}
