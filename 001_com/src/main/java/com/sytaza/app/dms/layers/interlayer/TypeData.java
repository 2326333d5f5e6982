package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

/**
 * What a document type offers: its classes, each with its file formats.
 */
public class TypeData implements Serializable
{
	private ClassData[] classDatas;

	public TypeData(ClassData[] classDatas)
	{
		this.classDatas = classDatas;
	}

	public ClassData[] getClassDatas()
	{
		return classDatas;
	}
}
