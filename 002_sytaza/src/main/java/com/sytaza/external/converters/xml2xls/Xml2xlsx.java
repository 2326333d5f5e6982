/*
 * Converts a parsed XML data tree into an XLSX workbook with Apache POI, starting either from a
 * template workbook or from an empty one. main reads an XML file, parses it into a
 * RavaRavaDataData root and calls convert, which opens the workbook, creates defaultCellStyle and
 * passes everything to convertInternal. setCellStyle builds a cell style from attributes on a data
 * node, such as alignment, fill, font and wrap, and falls back to the cell's current style and
 * font for anything not given. It caches each new style in styleMap under a computed key, so later
 * cells with the same key share it and only have their type and data format applied again by
 * setCellFormats. createColor turns colon-separated hex triples into POI colors.
 */
package com.sytaza.external.converters.xml2xls;

import com.sytaza.app.auric.xml.RavaDataXMLParser;
import com.sytaza.app.dms.layers.interlayer.FileHandle;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.filesystem.RavaFile;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.Map;
import java.util.Optional;

import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.IndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import solrivex.util.Log;

/**
 * XLSX converter
 *
 */
public class Xml2xlsx extends AbstractXml2xls
{
    /**
     * Created anew on each workbook in convert just before convertInternal runs; POI styles belong
     * to one workbook, so it must be made again whenever the workbook changes.
     */
    protected XSSFCellStyle defaultCellStyle;

    /**
     * Expects the input XML path, the output file and the template path, plus an optional fourth
     * argument; fewer than three arguments print usage and exit with status 0.
     */
    public static void main(String[] args) {
		if (args == null || args.length < 3) {
			System.out.println("command tool Error: required parameters are..");
			System.out.println("1. input xml 2. output filename 3. template");
			System.exit(0);
		}
		Xml2xlsx converter = new Xml2xlsx();
		System.out.println("Conversion Starts .............");
		System.out.println("input xml: " + args[0]);
		System.out.println("output filename: " + args[1]);
		System.out.println("template: " + args[2]);
		// Only the exact string "debug" turns on console tracing through runningFromCommand; any
		// other fourth argument is ignored.
		if (args.length >= 4 && args[3] != null && args[3].equals("debug")) {
			converter.runningFromCommand = true;
		}
		converter.outputPath = args[1];
		String template = args[2];
		File templateFile = new File("" + template);
		// A missing template file ends the process with status 0 and prints nothing, so callers
		// cannot tell it apart from success by exit code.
		if (!templateFile.exists()) {
			System.exit(0);
		}
		converter.setStylesheet("", template);
		// Failures in reading, parsing, casting or converting are printed and swallowed here, so
		// the closing lines still print after an error.
		try {
			String xml =  RavaFile.dumpToString(new File(args[0]));
			// The cast throws ClassCastException if the parser returns another kind of RavaData;
			// the catch below handles that like any other failure.
			RavaRavaDataData rootData = (RavaRavaDataData)RavaDataXMLParser.getRavaData("" + xml, null);
			converter.convert(rootData);
		}catch(Exception e) {
			e.printStackTrace();
		}
		// styleCounter is read from static main, so it is a static counter; it only grows in debug
		// mode, because the increment sits inside the trace print in setCellStyle.
		System.out.println("Total cell style created: " + styleCounter);
		System.out.println("Conversion Ends .............");
	}

    public Xml2xlsx() {
        Log.log("Converter", 5, "Created Xml2xlsx converter");
    }

    /**
     * Resets the timing and checkpoint counters, then checks outputPath and rootData before any
     * file is opened, so bad input fails before a template is read.
     */
    @Override
    public FileHandle convert(RavaRavaDataData rootData) throws Exception {
        try {
            startMillis = System.currentTimeMillis();
            cpCount = 1;
            if (runningFromCommand) {
                System.out.println("Command tool: convert: Conversion started.");
            }
            log(getCheckpointString(null, true, "convert: Conversion started."));
            if (outputPath == null) {
                throw new Exception("Output path not specified");
            }
            if (rootData == null) {
                throw new Exception("No data to convert");
            }
            boolean viaTemplate = false;
            XSSFWorkbook workbook;
            if (template != null) {
                log(getCheckpointString(null, true, "convert: Template in use."));
                File templateFile = new File(template);
                log(getCheckpointString(null, true, "convert: Template file handle created."));
                // The stream is closed in the finally block whether parsing succeeds or not, and a
                // parse error is wrapped with its cause so the original message survives.
                FileInputStream fis = new FileInputStream(templateFile);
                log(getCheckpointString(null, true, "convert: File input stream created."));
                try {
                    workbook = new XSSFWorkbook(fis);
                } catch (Exception e) {
                    throw new Exception("Template workbook reading failed", e);
                }
                finally {
                    fis.close();
                }
                viaTemplate = true;
                log(getCheckpointString(workbook, true, "convert: Template initialized."));
            }
            else {
                workbook = new XSSFWorkbook();
            }
            log(getCheckpointString(workbook, true, "convert: XSSFWorkbook created " + (viaTemplate ? "from template." : "from new.")));

            // Must follow workbook creation, since the style is created by this workbook and is
            // only valid within it.
            defaultCellStyle = workbook.createCellStyle();
            return convertInternal(ExcelType.XLSX, rootData, workbook, viaTemplate);
        }
        catch (Exception e) {
            if (runningFromCommand) {
                System.out.println("Command tool: Conversion failed!");
                e.printStackTrace();
            }
            Log.e("Converter", 10, "Conversion failed!", e, true);
            throw e;
        }
    }

    /**
     * Casts to XSSFWorkbook, so any other Workbook type throws ClassCastException. The creator
     * comes from the "author" attribute with a null default; a null date becomes an empty
     * Optional, which leaves created and modified unset, and last printed is always cleared.
     */
    protected void updateWorkbookProperties(RavaRavaDataData rootData, Workbook workbook, Date currentDateTime) {
        XSSFWorkbook xssfWorkbook = (XSSFWorkbook) workbook;
        POIXMLProperties poiXmlProps = xssfWorkbook.getProperties();
        POIXMLProperties.CoreProperties coreProps = poiXmlProps.getCoreProperties();
        Optional<Date> currDateOptional = Optional.ofNullable(currentDateTime);
        coreProps.setCreator(rootData.getAttribute("author", null));
        coreProps.setCreated(currDateOptional);
        coreProps.setModified(currDateOptional);
        coreProps.setLastPrinted(Optional.empty());
    }

   /**
     * NOTE FROM APACHE POI: It is possible to get to 64,000 unique cell styles in a workbook but in
     * reality this is VERY hard to do. It's better to think about 4,000 cellStyles (rows * columns).
     *
     * @param data  		The original RavaDataEntity.
     * @param workbook		The workbook that has this cell.
     * @param cell	    	The cell to set the style of.
     */
    protected void setCellStyle(RavaData data, Workbook workbook, Cell cell) {
        // Any null argument leaves the cell's style unchanged.
        if (data == null || cell == null || workbook == null) {
            return;
        }

        XSSFWorkbook xssfWorkbook = (XSSFWorkbook) workbook;
        // Colors are built against this workbook's indexed color map, so they match its palette;
        // they are built on every call, even when a cached style is reused.
        IndexedColorMap indexedColorMap = xssfWorkbook.getStylesSource().getIndexedColors();
        XSSFColor colorAdded = new XSSFColor(Color.GREEN, indexedColorMap);
        XSSFColor colorRemoved = new XSSFColor(Color.PINK, indexedColorMap);
        XSSFColor colorDiff = new XSSFColor(Color.YELLOW, indexedColorMap);
        XSSFColor colorWhite = new XSSFColor(Color.WHITE, indexedColorMap);

        XSSFFont templateXssfFont = null;
        XSSFCellStyle xssfStyle = null;
        XSSFFont xssfFont = null;
        String styleMapKey = getStyleMapKey(data, xssfWorkbook, cell);
        // On a cache hit, setCellFormats still runs because it also sets the cell's type, which a
        // shared style cannot carry for each cell.
        if( styleMapKeyExists(styleMapKey )){
            xssfStyle = (XSSFCellStyle) styleMap.get(styleMapKey);
            setCellFormats ( data,  xssfWorkbook,  cell,  xssfStyle);
            cell.setCellStyle(xssfStyle);
            if (runningFromCommand) {
                System.out.println( "Reuse:: column: " + data.getName() + " Style map key: " + styleMapKey);
            }
            return;
        }else{
            if (runningFromCommand) {
                System.out.println( "New parameters: celltype: " + getCellTypeEnum(data, cell)  + " ,is thumbnail: " + isThumbnail(data) +" ,column: " + data.getName());
                System.out.println( "NEW:: column: " + data.getName() + " ,Style count: " + styleCounter++ + " ,map key: " + styleMapKey);
            }
        }

        // The cell's current style, from the template or the default, is cloned as oldStyle and
        // its font kept as templateXssfFont; all fallback values are read from these two.
        xssfStyle = (XSSFCellStyle) cell.getCellStyle();
        templateXssfFont = xssfStyle.getFont();

        XSSFCellStyle oldStyle = (XSSFCellStyle) xssfStyle.clone();
        // A fresh style is created instead of changing the current one, because in POI a style
        // shared by several cells would change for all of them.
        xssfStyle = xssfWorkbook.createCellStyle();

        // Alignment: use the params if given, otherwise keep the old style's alignment.
        String alignStr = data.getAttribute("align");
        // An align value other than left, center or right leaves the new style's default
        // alignment; it does not fall back to the old style's alignment.
        if (alignStr != null) {
            log("setCellStyle: Param 'align'. Using alignment " + alignStr);
            if (alignStr.equalsIgnoreCase("left")) {
                xssfStyle.setAlignment(HorizontalAlignment.LEFT);
            }
            else if (alignStr.equalsIgnoreCase("center")) {
                xssfStyle.setAlignment(HorizontalAlignment.CENTER);
            }
            else if (alignStr.equalsIgnoreCase("right")) {
                xssfStyle.setAlignment(HorizontalAlignment.RIGHT);
            }
        }
        else {
            xssfStyle.setAlignment(oldStyle.getAlignmentEnum());
        }
        String vAlignStr = data.getAttribute("valign");
        // Same rule as align: an unknown valign value keeps the new style's default rather than
        // the old style's.
        if (vAlignStr != null) {
            if (runningFromCommand) {
                System.out.println( "setCellStyle: Param 'valign'. Using alignment " + vAlignStr);
            }
            log("setCellStyle: Param 'valign'. Using alignment " + vAlignStr);
            if (vAlignStr.equalsIgnoreCase("top")) {
                xssfStyle.setVerticalAlignment(VerticalAlignment.TOP);
            }
            else if (vAlignStr.equalsIgnoreCase("center")) {
                xssfStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            }
            else if (vAlignStr.equalsIgnoreCase("bottom")) {
                xssfStyle.setVerticalAlignment(VerticalAlignment.BOTTOM);
            }
        }
        else {
            xssfStyle.setVerticalAlignment(oldStyle.getVerticalAlignmentEnum());
        }

        // Border colors & styles set from old style.
        BorderStyle borderStyle = null;
        XSSFColor borderColor = null;
        // Each side's border is copied only when the old style reports one, and its color only
        // along with it, so template borders survive restyling.
        borderStyle = oldStyle.getBorderLeftEnum();
        if (borderStyle != null) {
            xssfStyle.setBorderLeft(borderStyle);
            borderColor = oldStyle.getLeftBorderXSSFColor();
            if (borderColor != null) {
                xssfStyle.setLeftBorderColor(borderColor);
            }
        }
        borderStyle = oldStyle.getBorderRightEnum();
        if (borderStyle != null) {
            xssfStyle.setBorderRight(borderStyle);
            borderColor = oldStyle.getRightBorderXSSFColor();
            if (borderColor != null) {
                xssfStyle.setRightBorderColor(borderColor);
            }
        }
        borderStyle = oldStyle.getBorderTopEnum();
        if (borderStyle != null) {
            xssfStyle.setBorderTop(borderStyle);
            borderColor = oldStyle.getTopBorderXSSFColor();
            if (borderColor != null) {
                xssfStyle.setTopBorderColor(borderColor);
            }
        }
        borderStyle = oldStyle.getBorderBottomEnum();
        if (borderStyle != null) {
            xssfStyle.setBorderBottom(borderStyle);
            borderColor = oldStyle.getBottomBorderXSSFColor();
            if (borderColor != null) {
                xssfStyle.setBottomBorderColor(borderColor);
            }
        }

        // Set the background / fill.
        xssfStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        // Parse param for background color.
        String bgColorStr = data.getAttribute("bgcolor");
        // bgcolor must pass validColorCode before createColor parses it; for example "1F:80:FF"
        // gives red 31, green 128, blue 255.
        if (bgColorStr != null && validColorCode(bgColorStr)) {
            XSSFColor xssfColor = createColor(bgColorStr, indexedColorMap);
            log("setCellStyle: Param 'bgcolor'. Using color " + xssfColor.getARGBHex());
            xssfStyle.setFillForegroundColor(xssfColor);
        }

        // Parse param for specific background color *mode*.
        String backgroundStr = data.getAttribute("background");
        // Checked after bgcolor, so a known mode overrides a valid bgcolor; an unknown mode value
        // leaves whatever bgcolor set.
        if (backgroundStr != null) {
            if (backgroundStr.equalsIgnoreCase("added")) {
                log("setCellStyle: Param 'background'. Using color mode 'added'");
                xssfStyle.setFillForegroundColor(colorAdded);
            }
            else if (backgroundStr.equalsIgnoreCase("removed")) {
                log("setCellStyle: Param 'background'. Using color mode 'removed'");
                xssfStyle.setFillForegroundColor(colorRemoved);
            }
            else if (backgroundStr.equalsIgnoreCase("diff")) {
                log("setCellStyle: Param 'background'. Using color mode 'diff'");
                xssfStyle.setFillForegroundColor(colorDiff);
            }
        }

        // If neither 'bgcolor' nor 'background' is set, keep the old fill color or default to white.
        if ((bgColorStr == null || !validColorCode(bgColorStr)) && backgroundStr == null) {
            log("setCellStyle: Params 'bgcolor' and 'background' not set. Defaulting to white background.");
            if (runningFromCommand) {
                System.out.println( "*********** Foreground color set from old style: " + (oldStyle.getFillForegroundColorColor() != null ? oldStyle.getFillForegroundColorColor().getARGBHex() : "null"));
            }
            // If the old foreground does not have a color defined, change it to white.
            if (oldStyle.getFillForegroundColorColor() != null) {
                xssfStyle.setFillForegroundColor(oldStyle.getFillForegroundColorColor());
            }
            else {
                xssfStyle.setFillForegroundColor(colorWhite);
            }
        }

        // Font height in points; it is always replaced below, either by the parsed value or by the
        // template font's size.
        short fontSize = 0;

        // Now create a new font for text formatting.
        xssfFont = xssfWorkbook.createFont();

        // Parse param for font_size.
        String fontSizeStr = data.getAttribute("font_size");
        // If the value does not parse, the error is logged and the template font size is used.
        if (fontSizeStr != null) {
            // "12" parses to 12, but "12.5" or "large" throw, and the template font size is used
            // instead.
            try {
                fontSize = Short.parseShort(fontSizeStr);
                log("setCellStyle: Param 'font_size'. Using " + fontSize);
            }
            catch (NumberFormatException e) {
                logE("setCellStyle: Error setting font size", e);
                fontSize = templateXssfFont.getFontHeightInPoints();
            }
        }
        else {
            fontSize = templateXssfFont.getFontHeightInPoints();
        }
        xssfFont.setFontHeightInPoints(fontSize);

        // Parse param for font_weight.
        String fontWeightStr = data.getAttribute("font_weight", null);
        // Matched by substring on the lowercased value, so "Bold Italic" sets both. "normal" is
        // handled first, so "normal bold" ends bold. Flags not named keep the new font's defaults,
        // not the template font's.
        if (fontWeightStr != null) {
            fontWeightStr = fontWeightStr.toLowerCase();
            if (fontWeightStr.indexOf("normal") >= 0) {
                log("setCellStyle: Param 'font_weight'. Using 'normal', i.e. no bold, italic or strikeout");
                xssfFont.setBold(false);
                xssfFont.setItalic(false);
                xssfFont.setStrikeout(false);
            }
            if (fontWeightStr.indexOf("bold") >= 0) {
                log("setCellStyle: Param 'font_weight'. Using 'bold'");
                xssfFont.setBold(true);
            }
            if (fontWeightStr.indexOf("italic") >= 0) {
                log("setCellStyle: Param 'font_weight'. Using 'italic'");
                xssfFont.setItalic(true);
            }
            if (fontWeightStr.indexOf("strikeout") >= 0) {
                log("setCellStyle: Param 'font_weight'. Using 'strikeout'");
                xssfFont.setStrikeout(true);
            }
        } else { 
            // if no fontweight param in style definition use cells own style
            xssfFont.setBold(templateXssfFont.getBold());
            xssfFont.setItalic(templateXssfFont.getItalic());
            xssfFont.setStrikeout(templateXssfFont.getStrikeout());
        }

        // Parse param for font_name.
        String fontNameStr = data.getAttribute("font_name", null);
        // A given font_name replaces the template's font name; otherwise the template font's name
        // is copied so the new font looks like the old one.
        if (fontNameStr != null) {
            if (runningFromCommand) {
                System.out.println( "*********** Font name: " + fontNameStr);
            }
            xssfFont.setFontName(fontNameStr);
        } else {
            // if no fontname param in style definition use cells own style
            xssfFont.setFontName(templateXssfFont.getFontName());
        }

        // Parse param for font color.
        String fgColorStr = data.getAttribute("font_color");
        // An invalid or absent font_color falls back to the template font's color; if that is null
        // too, the new font keeps its default color.
        if (fgColorStr != null && validColorCode(fgColorStr)) {
            XSSFColor xssfColor = createColor(fgColorStr, indexedColorMap);
            xssfFont.setColor(xssfColor);
        } else if ( templateXssfFont.getXSSFColor() != null) {
            xssfFont.setColor(templateXssfFont.getXSSFColor());
        }

        // The font is attached before formats and wrapping are set, so the cached style holds the
        // full font setup.
        xssfStyle.setFont(xssfFont);

        // Used below only to decide word wrapping; setCellFormats computes the type again on its
        // own.
        CellType cellType = getCellTypeEnum(data, cell);

        setCellFormats ( data,  xssfWorkbook,  cell,  xssfStyle);

        // Set word wrap if text is string and is not a thumbnail.
        if (cellType != null && cellType == CellType.STRING && !isThumbnail(data)) {
            // A null default lets an absent word_wrap be told apart from an explicit false, so
            // only a missing attribute keeps the old style's setting.
            Boolean wrapText = readBooleanAttribute(data, "word_wrap", null);
            if (wrapText == null) {
                // Keep old setting.
                xssfStyle.setWrapText(oldStyle.getWrapText());
            }
            else {
                if (wrapText.booleanValue()) {
                    xssfStyle.setWrapText(true);
                }
                else {
                    xssfStyle.setWrapText(false);
                }
            }
        }

        // The style is cached after it is applied, so later cells with the same key reuse it; this
        // keeps the number of styles well below POI's per-workbook limit.
        cell.setCellStyle(xssfStyle);
        
        styleMap.put(styleMapKey, xssfStyle);
        
        return;
    }

    /**
     * Sets the cell's type and its style's data format from the data node. Thumbnails and cells
     * without a resolved type are left untouched, keeping their existing type and format.
     */
    private void setCellFormats(RavaData data, XSSFWorkbook xssfWorkbook, Cell cell, XSSFCellStyle xssfStyle){
        CellType cellType = getCellTypeEnum(data, cell);

        if (runningFromCommand) {
            System.out.println( "Column: " + data.getName() + " ,celltype: " +cellType  );
        }

        if (cellType != null && !isThumbnail(data)) {
            // The cell is set to BLANK first and only then to the target type.
            cell.setCellType(CellType.BLANK);
            cell.setCellType(cellType);
            if ( cellType == CellType.NUMERIC) {
                // Numeric cells default to "0.0", so 3.14159 shows as 3.1 unless a format
                // attribute is given.
                String format = data.getAttribute("format", "0.0");
                if (runningFromCommand) {
                    System.out.println( "Column: " + data.getName() +  " , set data format: " + format);
                }
                xssfStyle.setDataFormat(xssfWorkbook.createDataFormat().getFormat(format));
            }
            else if ( cellType == CellType.STRING) {
                // String cells marked type="date" get a date format, by default "yyyy-MM-dd"; the
                // cell itself stays a string cell.
                if ( data.getAttribute("type") != null && data.getAttribute("type").equals("date") ){
                    String format = data.getAttribute("format", "yyyy-MM-dd"); 
                    if (format != null) {
                        if (runningFromCommand) {
                            System.out.println( "set Date format: " + format);
                        }
                        xssfStyle.setDataFormat( xssfWorkbook.createDataFormat().getFormat(format));
                    }
                } else {
                    // Other string cells get the text format "@", so Excel keeps a value such as
                    // "007" as text instead of reading it as the number 7.
                    xssfStyle.setDataFormat( xssfWorkbook.createDataFormat().getFormat("@"));
                }
            }
        }
        return;
    }

    /**
     * Expects three colon-separated hex parts: "FF:80:00" gives 255, 128, 0. Fewer parts throw
     * ArrayIndexOutOfBoundsException, a part that is not hex throws NumberFormatException, and a
     * value above FF makes the Color constructor throw IllegalArgumentException.
     */
    protected XSSFColor createColor(String hexCode, IndexedColorMap indexedColorMap) {
        String[] parts = hexCode.split(":");
        int red = Integer.decode("0x" + parts[0]);
        int green = Integer.decode("0x" + parts[1]);
        int blue = Integer.decode("0x" + parts[2]);
        Color color = new Color(red, green, blue);
        return new XSSFColor(color, indexedColorMap);
    }

    /**
     * Stores the given map itself, so later changes the caller makes to it are seen by the
     * converter.
     */
    public void setOptionalParams(Map<String, String> params){
        optionalParams = params;
    }
}
