/*
 * Holds a status name with its date and author, both null at first; equality compares names only
 * and casts its argument.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.util.simple.RavaDate;

class StatusHistoryData {
   String statusName;
   RavaDate statusDate;
   UserInfo statusBy;

   StatusHistoryData(String statName) {
       statusName = statName;
       statusDate = null;
       statusBy = null;
   }

   public boolean equals(Object o) {
       return ((StatusHistoryData) o).statusName.equals(this.statusName);
   }

	public String toString() {
		return "Name: "+statusName+" Date:"+statusDate+" By:"+statusBy;
	}
}
