/* Stand-in: the maker's outside OOXML property package (not to be had); reads properties through Apache POI. */
package com.solrivex.officepropman.ooxml;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.openxmlformats.schemas.officeDocument.x2006.customProperties.CTProperty;

/**
 * Reads the core and custom document properties of an OOXML file (docx, xlsx, pptx ...).
 * Core properties are keyed by the names OOXMLPropertyHandlerImpl.writeCoreProperty takes.
 */
public class OOXMLPropertyManagerImpl
{
	public Map<String, Object> readProperties(String file) throws Exception
	{
		Map<String, Object> ret = new LinkedHashMap<String, Object>();
		OPCPackage pkg = OPCPackage.open(file, PackageAccess.READ);
		try
		{
			POIXMLProperties props = new POIXMLProperties(pkg);
			POIXMLProperties.CoreProperties c = props.getCoreProperties();
			put(ret, "title", c.getTitle());
			put(ret, "subject", c.getSubject());
			put(ret, "creator", c.getCreator());
			put(ret, "keywords", c.getKeywords());
			put(ret, "description", c.getDescription());
			put(ret, "category", c.getCategory());
			put(ret, "contentStatus", c.getContentStatus());
			put(ret, "contentType", c.getContentType());
			put(ret, "identifier", c.getIdentifier());
			put(ret, "lastModifiedBy", c.getLastModifiedByUser());
			put(ret, "revision", c.getRevision());
			put(ret, "created", c.getCreated());
			put(ret, "modified", c.getModified());
			put(ret, "lastPrinted", c.getLastPrinted());
			for (CTProperty p : props.getCustomProperties().getUnderlyingProperties().getPropertyList())
			{
				put(ret, p.getName(), value(p));
			}
		}
		finally
		{
			pkg.revert();
		}
		return ret;
	}

	private static void put(Map<String, Object> m, String name, Object value)
	{
		if (name != null && value != null) m.put(name, value);
	}

	private static Object value(CTProperty p)
	{
		if (p.isSetLpwstr()) return p.getLpwstr();
		if (p.isSetLpstr()) return p.getLpstr();
		if (p.isSetBool()) return Boolean.valueOf(p.getBool());
		if (p.isSetI4()) return Integer.valueOf(p.getI4());
		if (p.isSetI8()) return Long.valueOf(p.getI8());
		if (p.isSetR8()) return Double.valueOf(p.getR8());
		if (p.isSetFiletime()) return p.getFiletime().getTime();
		if (p.isSetDecimal()) return p.getDecimal();
		return null;
	}
}
