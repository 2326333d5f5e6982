/*
 * Holds the parameters of one search: the criteria and result header given to the constructor, an
 * optional diff criteria, and many public options read by the search code. getDiffArguments builds
 * a second set for the diff criteria that keeps the same header and copies only groupedColumns,
 * singleCall and joinMethod; every other option of that set is back at its default.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.util.RavaRavaDataData;

import java.io.Serializable;

import solrivex.util.Timer;

public class SearchArguments implements Serializable {

	private RavaRavaDataData criteria, diffCriteria;
	private RavaRavaDataData resultHeader;
	public RavaRavaDataData superBasket;
	public RavaRavaDataData softLimitHeader;
	public int softLimit = -1;
	private int searchMaxSize = -1;
	private int extraEvent = -1;
	public boolean fullCustom = false;
	public boolean fullBasicAttributes = false;
	public boolean groupedColumns = false;
	public boolean allowEmptyCriteria = false;
	public boolean allowInvalidCriteria = true;
	public boolean singleCall = false;
	public boolean onlyTest = false;
	public String joinMethod;
	/**
	 * Transient, so a serialized copy arrives with no timer and the receiver must create its own.
	 */
	public transient Timer timer;
	public String relationView;
	public String objectView;
	public boolean ignoreRelationViewInResult = false;
	public int baselineDockey;
	public boolean ignoreOblicatory = false;
	public boolean ignoreOtherCols = false;
	public String sql;
	public String sqlkey;
	public boolean subtreeLinks = true;
	public String subtreeName;
	public int allCols = -1;
	public boolean preferBooleanOverInt = false;
	public boolean returnSubtreePath = true;
	public boolean useLabels = true;
	public String schemaName;
	public boolean maybeMulti = true;
	public boolean includeAttributes = true;
	public int thumbnailSize = -1;
	public String rightRelationView;

	public int offset = 0;
	public String sortBy;
	public boolean tbName = false;

	public SearchArguments(RavaRavaDataData criteria, RavaRavaDataData resultHeader) {
		this.criteria = criteria;
		this.resultHeader = resultHeader;
	}

	public void setSearchMaxSize(int searchMaxSize) {
		this.searchMaxSize = searchMaxSize;
	}

	public int getSearchMaxSize() {
		return searchMaxSize;
	}

	public void setExtraEvent(int extraEvent) {
		this.extraEvent = extraEvent;
	}

	public int getExtraEvent() {
		return extraEvent;
	}

	public RavaRavaDataData getResultHeader() {
		return resultHeader;
	}

	public void setResultHeader(RavaRavaDataData resultHeader) {
		this.resultHeader = resultHeader;
	}

	public void setDiffCriteria(RavaRavaDataData diffCriteria) {
		this.diffCriteria = diffCriteria;
	}

	/**
	 * Returns null when setDiffCriteria was never called or was given null.
	 */
	public SearchArguments getDiffArguments() {
		if (this.diffCriteria == null)
			return null;
		// The same header object goes to both sets, so a change to it through one shows in the
		// other.
		SearchArguments sa = new SearchArguments(diffCriteria, resultHeader);
		sa.groupedColumns = groupedColumns;
		sa.singleCall = singleCall;
		sa.joinMethod = joinMethod;
		return sa;
	}

	public RavaRavaDataData getCriteria() {
		return criteria;
	}

	/**
	 * Shows only extraEvent, singleCall, criteria and header; the diff criteria and the other
	 * options are left out.
	 */
	@Override
	public String toString() {
		return "extraEvent: " + extraEvent + " singleCall: " + singleCall + " criteria: " + criteria + " header: "
				+ resultHeader;
	}

}
