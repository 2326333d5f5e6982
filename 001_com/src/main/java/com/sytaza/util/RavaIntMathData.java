/*
 * Evaluates an integer arithmetic expression lazily. The constructor picks one of six operators
 * from the first five characters of its name, and every read (getIntValue, getSearchValue, the
 * string form) recomputes the result by folding the argument list from left to right. Each
 * argument is resolved through the optional sub-operator map, then the optional source table,
 * then, for I_SUM only, as a column summed over the source's rows, and otherwise as an integer
 * literal. setSubOperators and setSource must be called before reading if arguments name other
 * data.
 */
package com.sytaza.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RavaIntMathData extends RavaIntegerData {

	private static int SUM = 0;
	private static int SUB = 1;
	private static int MUL = 2;
	private static int DIV = 3;
	private static int MOD = 4;
	private static int ADD = 5;

	/**
	 * Position in this list is the mode, so its order must match the constants above.
	 */
	private static List operators = Arrays.asList(new String[] {"I_SUM", "I_SUB", "I_MUL", "I_DIV", "I_MOD", "I_ADD"});
	
	private int mode = -1;
	private String[] args;
	private HashMap subOperators;
	private RavaRavaDataData source;

	public RavaIntMathData(String name, String operator, String[] args) throws Exception {
		super(name);
		
		// Only the first five characters count, so "i_division" selects I_DIV; an operator string
		// shorter than five characters throws from substring.
		operator = operator.substring(0, 5).toUpperCase();
		int index = operators.indexOf(operator);
		
		if (index < 0) {
			throw new Exception("Unsupported operator '"+operator+"'");
		}
		mode = index;
		
		this.args = args;
	}

	
	public static boolean isOperator(String oper) {
		if (oper.length() < 5) {
			return false;
		}
		oper = oper.substring(0, 5).toUpperCase();
		return ((operators.contains(oper)));
	}
	
	
	@Override
	public void setSearchValue(String s) throws Exception {}

	@Override
	public String getSearchValue() {
		return ""+getResult();
	}

	@Override
	public int getIntValue() {
		return getResult();
	}

	/**
	 * The first argument seeds the result and each later one is combined with it: with args
	 * "17","5", I_MOD gives 2 and I_DIV gives 3 (integer division). With no arguments, or when the
	 * first argument fails, the seed stays -1.
	 */
	private int getResult() {
		int ret = -1;
		for(int i=0; args!=null && i < args.length; i++) {
			try {
				RavaData rd = null;
				if (subOperators != null) {
					rd = (RavaData) subOperators.get(args[i]);
				}
				if (rd == null && source != null) {
					rd = source.get(args[i]);
				}
				int arg = 0;
				if (rd != null) {
					arg = getInt(rd, true);
				} else if (mode == SUM) {
					// The name was resolved neither way, so it is treated as a column. Its integer
					// value is added from every row of the source, skipping rows where it is
					// unset.
					Iterator iter = source.getRavaRavaDataDataNames();
					while(iter.hasNext()) {
						String name = (String) iter.next();
						RavaRavaDataData row = (RavaRavaDataData) source.get(name);
						if (row.get(args[i]).getSearchValue() != null) {
							arg += RavaIntegerData.getInt(row.get(args[i]));
						}
					}
				} else {
					arg = Integer.parseInt(args[i]);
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
		System.out.println("[RavaIntMathData] "+s);
	}

	@Override
	protected void getValueToStringBuffer(StringBuffer sb) {
		sb.append(""+operators.get(mode) + " result: "+getResult());					
	}

	@Override
	protected String getClassName() {
		return "RavaIntMathData";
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
