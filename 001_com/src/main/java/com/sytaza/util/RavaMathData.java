/*
 * Computes a double-valued arithmetic result each time it is read, using one of six operators
 * chosen from the first three characters of the given name. Arguments are folded left to right;
 * each is looked up in the sub-operator map, then in the source table, then, for SUM, summed as a
 * column over the source's rows, and otherwise parsed as a number. The source and sub-operators
 * are supplied through the setters after construction.
 */
package com.sytaza.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RavaMathData extends RavaDecimalData {

	private static int SUM = 0;
	private static int SUB = 1;
	private static int MUL = 2;
	private static int DIV = 3;
	private static int MOD = 4;
	private static int ADD = 5;

	/**
	 * List position is the mode index, so it must stay in step with the constants above.
	 */
	private static List operators = Arrays.asList(new String[] {"SUM", "SUB", "MUL", "DIV", "MOD", "ADD"});
	
	private int mode = -1;
	private String[] args;
	private HashMap subOperators;
	private RavaRavaDataData source;

	public RavaMathData(String name, String operator, String[] args) throws Exception {
		super(name);
		
		operator = operator.substring(0, 3).toUpperCase();
		int index = operators.indexOf(operator);
		
		if (index < 0) {
			throw new Exception("Unsupported operator '"+operator+"'");
		}
		mode = index;
		
		this.args = args;
	}

	
	public static boolean isOperator(String oper) {
		if (oper.length() < 3) {
			return false;
		}
		oper = oper.substring(0, 3).toUpperCase();
		return ((operators.contains(oper)));
	}
	
	
	public void setSearchValue(String s) throws Exception {}

	public String getSearchValue() {
		return ""+getResult();
	}

	public double getDoubleValue() {
		return getResult();
	}

	/**
	 * The first argument seeds the result: DIV with "7","2" gives 3.5, MOD with "7.5","2" gives
	 * 1.5, and division by zero follows double rules (Infinity or NaN) instead of throwing. No
	 * arguments, or a failing first one, leave -1.
	 */
	private double getResult() {
		double ret = -1;
		for(int i=0; args!=null && i < args.length; i++) {
			try {
				RavaData rd = null;
				if (subOperators != null) {
					rd = (RavaData) subOperators.get(args[i]);
				}
				if (rd == null && source != null) {
					rd = source.get(args[i]);
				}
				double arg = 0;
				if (rd != null) {
					arg = getDouble(rd);
				} else if (mode == SUM && source != null) {
					Iterator iter = source.getRavaRavaDataDataNames();
					while(iter.hasNext()) {
						String name = (String) iter.next();
						RavaRavaDataData row = (RavaRavaDataData) source.get(name);
						arg += RavaDecimalData.getDouble(row.get(args[i]));
					}
				} else {
					arg = Double.parseDouble(args[i]);
				}
				if (i == 0) {
					ret = arg;
				} else if (mode == SUM) {
					ret+=arg;
				} else if (mode == SUB) {
					ret-=arg;
				} else if (mode == MUL) {
					ret*=arg;
				} else if (mode == DIV) {
					ret/=arg;
				} else if (mode == MOD) {
					ret%=arg;
				} else if (mode == ADD) {
					ret+=arg;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				log("Can't parse math operation " + operators.get(mode) +" argument '"+args[i]+"'");
			}
		}
		return ret;
	}
	
	private static void log(String s) {
		System.out.println("[RavaMathData] "+s);
	}

	@Override
	protected void getValueToStringBuffer(StringBuffer sb) {
		sb.append(""+operators.get(mode) + " result: "+getResult());					
	}

	@Override
	protected String getClassName() {
		return "RavaMathData";
	}

	@Override
	public RavaData getFullCopy() {
		throw new UnsupportedOperationException("Not supported yet.");
	}


	public void setSubOperators(HashMap subOperators) {
		this.subOperators = subOperators;
	}


	public void setSource(RavaRavaDataData source) {
		this.source = source;
	}
	 
	
}
