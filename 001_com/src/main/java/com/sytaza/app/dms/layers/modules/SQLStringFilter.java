package com.sytaza.app.dms.layers.modules;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.CustomValue;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.util.simple.RavaDate;

import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import solrivex.util.SynchronizedDateFormat;

/**
 *
 * How to treat DB strings
 *
 */
public class SQLStringFilter {

    private static SynchronizedDateFormat sdf = null;

    public static String filterString(String s) {
        if (s == null) {
            return "NULL";
        }

        StringBuffer ret = new StringBuffer(s);
        int len = ret.length();
        for (int i = 0; i < len; i++) {
            char c = ret.charAt(i);
            if (c == '\'') {
                // jdbc escapes the single quotes in a string with two single quotes.
                if (DMSConstants.SQL92) {
                    ret.setCharAt(i, DMSConstants.SQL_STRING_ESCAPE);
                    i++;
                    len++;
                    ret.insert(i, '\'');
                } else {
                    ret.setCharAt(i, ' ');
                }
            }
            if (c == '\\') {
                if (DMSConstants.SQL92) {
                    if (DMSConstants.SQL_DOUBLE_BACKSLASH) {
                        ret.setCharAt(i, DMSConstants.SQL_STRING_ESCAPE);
                        i++;
                        len++;
                        ret.insert(i, '\\');
                    }
                } else {
                    if (DMSConstants.SQL_DOUBLE_BACKSLASH) {
                        ret.setCharAt(i, '\\');
                        i++;
                        len++;
                        ret.insert(i, '\\');
                    }
                }
            }
            if (c == '"') {
                if (DMSConstants.SQL92) {
                    if (DMSConstants.SQL_DOUBLE_BACKSLASH) {
                        ret.setCharAt(i, DMSConstants.SQL_STRING_ESCAPE);
                        i++;
                        len++;
                        ret.insert(i, '"');
                    }
                } else {
                    // jdbc treats a double quote as a delimeter...
                    ret.setCharAt(i, ' ');
                }
            }
        }
        return ret.toString().trim();
    }

    /**
     * Returns word that contains no spaces, single quotes or double quotes
     *
     * @param s String
     * @return String
     */
    public static String filterWord(String s) {
        if (s == null) {
            return "NULL";
        }

        StringBuffer ret = new StringBuffer(s);
        int len = ret.length();
        for (int i = 0; i < len; i++) {
            char c = ret.charAt(i);
            if (c == '\'') {
                ret.setCharAt(i, '_');
            }
            if (c == '"') {
                ret.setCharAt(i, '_');
            }
            if (c == ' ') {
                ret.setCharAt(i, '_');
            }
        }
        return ret.toString().trim();
    }

    public static String getInString(Object[] oa) {
        if (oa == null || oa.length == 0) {
            return "IS NULL";
        }

        String ret = "IN (";
        for (int i = 0; i < oa.length; i++) {
            if (i > 0) {
                ret += ",";
            }
            ret += getString(oa[i]);
        }
        return ret + ")";
    }

    /**
     * Converts string to JDBC readable format.
     *
     * Returns SQL string from any object. Supports: Integer, Double, String,
     * Date, and UserInfo.
     *
     * @param o Object
     * @return String
     */
    public static String getString(Object o) {
        if (o == null) {
            return "NULL";
        }

        if (o.getClass() == Integer.class) {
            return getString(((Integer) o).intValue());
        } else if (o.getClass() == Double.class) {
            return getString(((Double) o).doubleValue());
        } else if (o.getClass() == String.class) {
            return getString((String) o);
        } else if (o.getClass() == RavaDate.class) {
            RavaDate date = (RavaDate) o;
            return getString(date);
        } else if (o.getClass() == java.util.Date.class) {
            return getString((java.util.Date) o);
        } else if (o.getClass() == java.sql.Date.class) {
            return getString((java.util.Date) o);
        } else if (o.getClass() == Boolean.class) {
            return getString(((Boolean) o).booleanValue());
        } else if (o.getClass() == UserInfo.class) {
            return getString(((UserInfo) o).userKey);
        } else if (o.getClass() == CustomValue.class) {
            return getString(((CustomValue) o).getValue());
        } else {
            System.err.println("WARNING! Unsupported class " + o.getClass());
            Thread.dumpStack();
            return null;
        }

    }

    /**
     * Gets integer string in JDBC readable format.
     *
     * @param i int
     * @return String
     */
    public static String getString(int i) {
        return "" + i;
    }

    /**
     * Gets double string in JDBC readable format.
     *
     * @param i double
     * @return String
     */
    public static String getString(double i) {
        if (!DMSConstants.SQL92) {
            return "" + i;
        }
        return "" + i;
    }

    /**
     * Gets plain string in JDBC readable format. <br> This is the genuine
     * getString, used by most other getString variants.
     *
     * @param s String
     * @return String
     */
    public static String getString(String s) {
        if (s == null) {
            return "NULL";
        }
        return "'" + filterString(s) + "'";
    }

    /**
     * Gets date string in JDBC readable format.
     *
     * Uses getString(RavaDate, boolean)
     *
     * @param d Date
     * @return String
     * @see getString(RavaDate, boolean)
     */
    public static String getString(RavaDate d) {
        return getString(d, false);
    }

    /**
     * Gets date string in JDBC readable format.
     *
     * Uses getString(Date, boolean) when the date has no time.
     *
     * @param d Date
     * @param forceTime boolean
     * @return String
     * @see getString(RavaDate)
     */
    public static String getString(RavaDate d, boolean forceTime) {

        if (d == null) {
            d = new RavaDate();
        }

        if (d != null && d.hasTime()) {
            // Has time..
            return "'" + d + "'";
        }

        // No time, use the date
        return getString(d.getDate(), false);
    }

    /**
     * Gets date string in JDBC readable format.
     *
     * Uses getString(Date,boolean).
     *
     * @param d Date
     * @return String
     */
    public static String getString(Date d) {
        return getString(d, false);
    }

    /**
     * Gets date string in correct SQL format.
     *
     * @param d Date
     * @param mssqlDateFix boolean
     * @return String
     */
    public static String getString(Date d, boolean mssqlDateFix) {
        if (d == null) {
            return "NULL";
        }

        return "'" + getDateString(d, mssqlDateFix) + "'";
    }

    public static Double getDouble(String manualDouble) {
        if (manualDouble == null) {
            manualDouble = "0.0";
        }
        if (manualDouble.indexOf(",") >= 0) {
            manualDouble = manualDouble.replace(',', '.');
        }
        return new Double(manualDouble);
    }

    /**
     * Gets date string (in custom format) in JDBC readable format.
     *
     * Uses getOldCustomString(Date)
     *
     * @param d Date
     * @return String
     * @see getOldCustomString(Date)
     */
    public static String getOldCustomString(RavaDate d) {
        if (d == null) {
            if (!DMSConstants.SQL92) {
                return "";
            }
            return "";
        }

        return getOldCustomString(d.getDate());
    }

    /**
     * Gets data string in custom format. This requires document to change also.
     *
     * @param d Date
     * @return String
     */
    private static String getOldCustomString(Date d) {
        if (d == null) {
            if (!DMSConstants.SQL92) {
                return "";
            }
            return "";
        }

        Calendar cal = Calendar.getInstance();

        cal.setTime(d);

        String date = "";

        // DD/MM/YYYY.
        if (cal.get(Calendar.DAY_OF_MONTH) < 10) {
            date += "0";
        }
        date += cal.get(Calendar.DAY_OF_MONTH) + "";
        date += "/";
        if (cal.get(Calendar.MONTH) < 9) {
            date += "0";
        }
        date += (cal.get(Calendar.MONTH) + 1);
        date += "/";
        date += "" + cal.get(Calendar.YEAR);

        return date;
    }

    public static String getDateString(Date d) {
        return getDateString(d, false);
    }

    public static String getDateString(Date d, boolean mssqlDateFix) {
        Calendar cal = Calendar.getInstance();

        if (d == null) {
            if (!DMSConstants.SQL92) {
                return "NULL";
            }
            return "NULL";
        }

        if (mssqlDateFix) {
            cal.setTime(d);

            String date = "";

            // YYYY-DD-MM, with dashes.
            date = "" + cal.get(Calendar.YEAR);
            date += "-";
            if (cal.get(Calendar.DAY_OF_MONTH) < 10) {
                date += "0";
            }
            date += cal.get(Calendar.DAY_OF_MONTH) + "";
            date += "-";
            if (cal.get(Calendar.MONTH) < 9) {
                date += "0";
            }
            date += (cal.get(Calendar.MONTH) + 1);
            return date;

        } else {

            // Normal situation, use the configured SQL date format.

            if (sdf == null) {
                sdf = new SynchronizedDateFormat(DMSConstants.SQL_DATE_FORMAT);
            }
            return sdf.format(d);
        }
    }

    public static String getString(boolean b) {
        if (b) {
            return DMSConstants.DB_BOOLEAN_TRUE;
        } else {
            return DMSConstants.DB_BOOLEAN_FALSE;
        }
    }

    /**
     * Formats date in form that SQL can process.
     *
     * @param date String
     * @return String
     */
    public static String fixDate(String date) {
        if (date == null || date.length() < 8) {
            return "*";
        }

        int month = 6;
        int day = 1;
        int year = 2000;

        StringTokenizer st = new StringTokenizer(date, "\\/");
        try {
            month = Integer.parseInt(st.nextToken()) - 1;
            day = Integer.parseInt(st.nextToken());
            year = Integer.parseInt(st.nextToken());
        } catch (Exception e) {
            System.out.println("DateFormat error: " + e);
            return "*";
        }

        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);

        // Now, format to correct format for SQL.
        return getString(cal.getTime());
    }

    public static String fixLen(String from, int len) {
        if (from == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            char c;
            if (from.length() > i) {
                c = from.charAt(i);
            } else {
                c = '0';
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private static String padLeft(String from, int len) {
        StringBuffer sb = new StringBuffer(from);
        while (sb.length() < len) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    public static String fixCustomDate(String date) {
        if (date == null || date.length() < 8) {
            return "*";
        }

        int month = 6;
        int day = 1;
        int year = 2000;

        StringTokenizer st = new StringTokenizer(date, "\\/");
        try {
            month = Integer.parseInt(st.nextToken());
            day = Integer.parseInt(st.nextToken());
            year = Integer.parseInt(st.nextToken());
        } catch (Exception e) {
            System.out.println("DateFormat error: " + e);
            return "*";
        }

        if (DMSConstants.SQL92) {
            return "'" + fixLen(padLeft("" + month, 2), 2) + "/" + fixLen(padLeft("" + day, 2), 2) + "/" +
                    fixLen(padLeft("" + year % 100, 2), 2) + "'";
        } else {
            return "" + fixLen(padLeft("" + month, 2), 2) + "\\/" + fixLen(padLeft("" + day, 2), 2) + "\\/" +
                    fixLen(padLeft("" + year % 100, 2), 2) + "";
        }
    }

    /**
     * Gets boolean generated by database.
     *
     * @param bValue Object
     * @return boolean
     */
    public static boolean getBoolean(Object bValue) {
        boolean ret = false;

        if (bValue != null) {
            // Database booleans
            String s = "" + bValue;
            if (s.equalsIgnoreCase(DMSConstants.DB_BOOLEAN_TRUE)) {
                return true;
            }
            if (s.equalsIgnoreCase(DMSConstants.DB_BOOLEAN_FALSE)) {
                return false;
            }
            // This means that somebody set the database wrong...
            // Here is additional support for string, integer and boolean.
            if (s.equalsIgnoreCase("0")) {
                return false;
            }
            if (s.equalsIgnoreCase("1")) {
                return true;
            }
            if (s.equalsIgnoreCase("false")) {
                return false;
            }
            if (s.equalsIgnoreCase("true")) {
                return true;
            }
        }

        // By default return false
        return ret;
    }

    /**
     * Don't use this method,always use Integer.parseInt() instead.
     *
     * @param s String
     * @return int
     */
    public static int filterInt(String s) {
        return Integer.parseInt(s);
    }

    /**
     * Filters double.
     *
     * @param s String
     * @return double
     */
    public static double filterDouble(String s) {
        return Double.parseDouble(s);
    }

    public static boolean isEmpty(String s) {
        return (s == null ||
                s.length() == 0 ||
                s.equals("*") ||
                s.equals("%"));
    }

    /**
     * Escapes content for LIKE statements.
     *
     * @param s String
     * @return String
     */
    public static String likeEscape(String s) {
        if (s == null) {
            return null;
        }

        StringBuffer ret = new StringBuffer(s);
        int len = ret.length();
        for (int i = 0; i < len - 1; i++) {
            char c = ret.charAt(i);
            char c2 = ret.charAt(i + 1);

            if (c == '\\' && c2 == '\\') {
                if (DMSConstants.SQL_LIKE_DOUBLE_BACKSLASH) {
                    i++;
                    len++;
                    ret.insert(i, '\\');
                    i++;
                    len++;
                    ret.insert(i, '\\');
                    i++;
                }
            }
        }
        return ret.toString();
    }
}
