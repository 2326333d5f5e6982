/* Stand-in: the maker's outside OOXML property package (not to be had); writes properties through Apache POI. */
package com.solrivex.officepropman.ooxml;

import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.openxmlformats.schemas.officeDocument.x2006.customProperties.CTProperty;

/**
 * Opens an OOXML file for writing its core and custom document properties; commitAndUpdate saves
 * them into the file. The flag of commitAndUpdate (formula cells) has no effect here: only the
 * properties are written.
 */
public class OOXMLPropertyHandlerImpl
{
	private OPCPackage pkg;
	private POIXMLProperties props;

	private OOXMLPropertyHandlerImpl(String file) throws Exception
	{
		pkg = OPCPackage.open(file, PackageAccess.READ_WRITE);
		props = new POIXMLProperties(pkg);
	}

	public static OOXMLPropertyHandlerImpl forReadWrite(String file) throws Exception
	{
		return new OOXMLPropertyHandlerImpl(file);
	}

	/**
	 * Names as OOXMLPropertyManagerImpl.readProperties gives them (case ignored).
	 */
	public void writeCoreProperty(String name, String value) throws Exception
	{
		POIXMLProperties.CoreProperties c = props.getCoreProperties();
		switch (name.toLowerCase())
		{
			case "title": c.setTitle(value); break;
			case "subject": c.setSubjectProperty(value); break;
			case "creator": c.setCreator(value); break;
			case "keywords": c.setKeywords(value); break;
			case "description": c.setDescription(value); break;
			case "category": c.setCategory(value); break;
			case "contentstatus": c.setContentStatus(value); break;
			case "contenttype": c.setContentType(value); break;
			case "identifier": c.setIdentifier(value); break;
			case "lastmodifiedby": c.setLastModifiedByUser(value); break;
			case "revision": c.setRevision(value); break;
			case "created": c.setCreated(value); break;
			case "modified": c.setModified(value); break;
			case "lastprinted": c.setLastPrinted(value); break;
			default: throw new IllegalArgumentException("Unknown core property " + name);
		}
	}

	public void writeCustomProperty(String name, String value)
	{
		POIXMLProperties.CustomProperties cp = props.getCustomProperties();
		CTProperty p = cp.getProperty(name);
		if (p == null)
		{
			cp.addProperty(name, value);
		}
		else
		{
			p.setLpwstr(value);
		}
	}

	public void commitAndUpdate(boolean evaluateInvalidFormulaCells) throws Exception
	{
		props.commit();
		pkg.close();
	}
}
