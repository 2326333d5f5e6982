/*
 * Parses a line-based drawing datalist into DocumentData records: each line splits into an
 * identifier and a value, and the identifier decides where the value is stored. readFile2Vector
 * drives the parse. It opens a record on a KEYLIST or STARTDRW line, fills it from later lines,
 * and closes it on END_DRW. Status lines go through statusUpdate and unknown identifiers become
 * custom rows; status2DocumentData and customs2DocumentData copy both into the record's arrays
 * when it closes. The date format field is set at the start of each parse and is also used by
 * statusUpdate, so statusUpdate depends on readFile2Vector having started.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.util.filesystem.RavaFileGroup;
import com.sytaza.util.simple.RavaDate;
import com.sytaza.util.text.RavaReader;
import com.sytaza.util.text.StringTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public class DatalistFile
{
    /**
     * Field codes that readFile2Vector compares against the key of the matched DatalistField
     * entry; values 17 to 19 are unused.
     */
    static final int KEYLIST = 1;
    static final int KEY = 2;
    static final int KEYSEC = 3;
    static final int END_KEYLIST = 4;
    static final int STARTDRW = 5;
    static final int DRAWN_BY = 6;
    static final int DRAWN_BYLONG = 7;
    static final int AUTHOR = 8;
    static final int AUTHOR_LONG = 9;
    static final int DESC = 10;
    static final int SHEET_COUNT = 11;
    static final int _DRWSTATUS = 12;
    static final int _CABSLEVEL = 13;
    static final int DRWTYPE_SHORT = 14;
    static final int DRWTYPE_LONG = 15;
    static final int DRWTYPE_FULLPATH = 16;
    static final int REFERENCE = 20;
    static final int ORIGINAL_ID = 21;
    static final int ORIGINAL_REV = 22;
    static final int REV_DATE = 23;
    static final int REV_DESC = 24;
    static final int MOD_BY = 25;
    static final int DRW_PREV_REV = 26;
    static final int ORIGINAL_NAME = 27;
    static final int NOOF_MODS = 28;
    static final int LATEST_REV = 29;
    static final int _RIGHTS = 30;
    static final int _OWNER = 31;
    static final int _ALARM = 32;
    static final int FILENAME = 33;
    static final int WORKFILE = 34;
    static final int CSTATUS_SHORT = 35;
    static final int CSTATUS_LONG = 36;
    static final int PLOT_WIDTH = 37;
    static final int PLOT_HEIGHT = 38;
    static final int CLASS = 39;
    static final int END_DRW = 40;
    static final int ORIGIN = 41;
    static final int ORIGINAL_FILENAME = 42;

    static final boolean debug = true;
    /**
     * Parses day/month/two-digit-year text through a ParsePosition, so a value that doesn't match
     * gives null instead of throwing.
     */
    SimpleDateFormat dateFormat;

    /**
     * Known identifiers; readFile2Vector finds a line's identifier here with indexOf, so any
     * identifier missing from this list is treated as custom data.
     */
    private Vector datalistFields = new Vector();

    /**
     * Entries follow the numeric constants, with the entry at index i belonging to constant i + 1;
     * the three null-named entries fill indices 16 to 18, so REFERENCE (20) lands at index 19 and
     * every later name keeps the same offset.
     */
    public DatalistFile()
    {
        datalistFields.add(new DatalistField("KEYLIST", true, true));
        datalistFields.add(new DatalistField("KEY"));
        datalistFields.add(new DatalistField("KEYSEC"));
        datalistFields.add(new DatalistField("END_KEYLIST"));
        datalistFields.add(new DatalistField("STARTDRW"));
        datalistFields.add(new DatalistField("DRAWN_BY"));
        datalistFields.add(new DatalistField("DRAWN_BYLONG"));
        datalistFields.add(new DatalistField("AUTHOR"));
        datalistFields.add(new DatalistField("AUTHOR_LONG"));
        datalistFields.add(new DatalistField("DESC"));
        datalistFields.add(new DatalistField("SHEET_COUNT"));
        datalistFields.add(new DatalistField("_DRWSTATUS"));
        datalistFields.add(new DatalistField("_CABSLEVEL"));
        datalistFields.add(new DatalistField("DRWTYPE_SHORT"));
        datalistFields.add(new DatalistField("DRWTYPE_LONG"));
        datalistFields.add(new DatalistField("DRWTYPE_FULLPATH"));
        datalistFields.add(new DatalistField(null));
        datalistFields.add(new DatalistField(null));
        datalistFields.add(new DatalistField(null));
        datalistFields.add(new DatalistField("REFERENCE"));
        datalistFields.add(new DatalistField("ORIGINAL_ID"));
        datalistFields.add(new DatalistField("ORIGINAL_REV"));
        datalistFields.add(new DatalistField("REV_DATE"));
        datalistFields.add(new DatalistField("REV_DESC"));
        datalistFields.add(new DatalistField("MOD_BY"));
        datalistFields.add(new DatalistField("DRW_PREV_REV"));
        datalistFields.add(new DatalistField("ORIGINAL_NAME"));
        datalistFields.add(new DatalistField("NOOF_MODS"));
        datalistFields.add(new DatalistField("LATEST_REV"));
        datalistFields.add(new DatalistField("_RIGHTS"));
        datalistFields.add(new DatalistField("_OWNER"));
        datalistFields.add(new DatalistField("_ALARM"));
        datalistFields.add(new DatalistField("FILENAME"));
        datalistFields.add(new DatalistField("WORKFILE"));
        datalistFields.add(new DatalistField("CSTATUS_SHORT"));
        datalistFields.add(new DatalistField("CSTATUS_LONG"));
        datalistFields.add(new DatalistField("PLOT_WIDTH"));
        datalistFields.add(new DatalistField("PLOT_HEIGHT"));
        datalistFields.add(new DatalistField("CLASS"));
        datalistFields.add(new DatalistField("END_DRW"));
        datalistFields.add(new DatalistField("ORIGIN"));
        datalistFields.add(new DatalistField("ORIGINAL_FILENAME"));
    }

    /**
     * Read datalist file and return datas as DocumentData array.
     */
    public DocumentData[] readFile(File dataFile)
    {
        System.out.println("DatalistFile.readFile:" + "Read file:" + dataFile);

        // When the file can't be opened or read, readFile2Vector still returns its empty or
        // partial vector, so the result is a short array rather than null.
        Vector r = readFile2Vector(dataFile);
        DocumentData[] d = new DocumentData[r.size()];
        for (int i = 0; i < r.size(); i++)
        {
            d[i] = (DocumentData) r.get(i);
        }

        System.out.println("DatalistFile.readFile:" + "Return data:");
        try
        {
            // The print is wrapped so that a failure while printing a record can't stop the parsed
            // array from being returned.
            dumpDebug(d);
        } catch (Exception e)
        {

        }
        return d;
    }

    /**
     * Read datalist file and return datas as Vectors.
     */
    private Vector readFile2Vector(File dataFile)
    {
        Vector docs = null;
        BufferedReader in = null;

        try
        {
            dateFormat = new SimpleDateFormat("dd/MM/yy");

            // Created before the reader opens, so a failed open still returns an empty vector.
            docs = new Vector();
            // dd is the record being filled; it is null before the first record and between
            // END_DRW and the next KEYLIST or STARTDRW, and lines seen then are skipped unless
            // they open a record.
            DocumentData dd = null;
            // Belong to the open record only: created when it opens and cleared when END_DRW
            // copies them into it.
            Vector currentCustoms = null;
            Vector currentStats = null;
            KeyRow kr;
            DocumentData sheetDD = null;
            in = new BufferedReader(RavaReader.getReader(dataFile));
            String row;
            String val;
            String id;
            int ix;
            int key;
            int sheetCount;
            while ((row = in.readLine()) != null)
            {
                try
                {
                    // The identifier is the text before the first space and the value is
                    // everything after it, so "DESC Pump housing" gives DESC and "Pump housing". A
                    // line with no space makes indexOf return -1 and the substring throw, so the
                    // whole line becomes the identifier with an empty value, as for a bare
                    // END_DRW.
                    id = row.substring(0, row.indexOf(' '));
                    val = row.substring(row.indexOf(' ') + 1);
                } catch (Exception e)
                {
                    id = row;
                    val = "";
                }

                System.out.println("DatalistFile.readFile2Vector:" +
                        "Readed row: " + row +
                        "\n\tID:" + id + " Val:" + val);

                // ORIGSTAT_ lines are read and ignored.
                if (id.startsWith("ORIGSTAT_"))
                {
                } else if (id.startsWith("STAT_"))
                {
                    // A STAT_ identifier carries a status name and a field: the name is the text
                    // between the first and last underscore, and the field is what follows the
                    // last one. So STAT_IN_WORK_DATE updates status IN_WORK with field DATE. These
                    // lines count only while a record is open.
                    if (dd != null && currentStats != null)
                        statusUpdate(currentStats,
                                id.substring(id.indexOf('_') + 1, id.lastIndexOf('_')),
                                id.substring(id.lastIndexOf('_') + 1), val);
                } else
                {
                    // Matches by DatalistField equality against a probe built from the identifier;
                    // -1 means the identifier is not a known one.
                    ix = datalistFields.indexOf(new DatalistField(id, false));
                    if (ix < 0)
                    { // currently not managed field (custom datas)
                        // Unknown identifiers become custom rows in reading order; outside an open
                        // record they are only logged.
                        if (dd != null && currentCustoms != null)
                        {
                            System.out.println("DatalistFile.readFile2Vector:" +
                                    "Custom data:" + id +
                                    " with value:" + val);
                            currentCustoms.add(new CustomDatas(id, val));
                        } else
                        {
                            System.out.println("DatalistFile.readFile2Vector:" +
                                    "No document data or custom data."+
                                    "Custom data:"+id+
                                    " with value:"+val+
                                    " not added");
                        }
                    } else
                    {
                        key = ((DatalistField) datalistFields.get(ix)).key;
                        // These four identifiers carry a key row parsed by KeyRow; its location
                        // and format feed client files, and its ID and revision give the record
                        // its identity.
                        if (key == KEY || key == KEYSEC || key == STARTDRW || key == KEYLIST)
                        {
                            kr = new KeyRow(val, true);
                            // KEYSEC adds another client file; KEY adds one and also overwrites
                            // docID and docRev, so the last KEY line in a record decides its
                            // identity.
                            if (key == KEYSEC && dd != null)
                            {
                                RavaFileGroup.SingleFile sf =
                                        dd.addClientFile(kr.getLocation(), kr.getFormat() + "");
                                sf.setFmtKey(kr.getFormat());
                            } else if (key == KEY && dd != null)
                            {
                                RavaFileGroup.SingleFile sf =
                                        dd.addClientFile(kr.getLocation(), kr.getFormat() + "");
                                sf.setFmtKey(kr.getFormat());
                                dd.docID = kr.getID();
                                dd.docRev = kr.getRev();
                            } else if (dd == null && (key == KEYLIST || key == STARTDRW))
                            {
                                // A record opens only on KEYLIST or STARTDRW with none open. A
                                // second such line inside an open record falls to the switch,
                                // where it does nothing, so that record stays open until END_DRW.
                                System.out.println("DatalistFile.readFile2Vector:" +
                                        "Create DocumentData.");
                                currentCustoms = new Vector();
                                currentStats = new Vector();
                                dd = new DocumentData();
                                dd.sheetNumber = 1;
                                dd.docID = kr.getID();
                                dd.docRev = kr.getRev();
                                // Skips the switch, which has nothing more to do for the opening
                                // line.
                                continue;
                            }
                        }

                        // KEY and KEYSEC lines seen with no record open stop here, as does every
                        // other known identifier.
                        if (dd == null) continue;

                        switch (key)
                        {
                            case KEYLIST:
                                break;
                            case KEY:
                                break;
                            case KEYSEC:
                                break;

                            case STARTDRW:
                                break;

                            // DRAWN_BY and AUTHOR write the same field, as do their long forms, so
                            // whichever comes later in the record wins.
                            case DRAWN_BY:
                            case AUTHOR:
                                if (dd.author == null) dd.author = new UserInfo();
                                dd.author.userCriteria = val;
                                break;
                            case DRAWN_BYLONG:
                            case AUTHOR_LONG:
                                if (dd.author == null) dd.author = new UserInfo();
                                dd.author.userFullname = val;
                                break;

                            case DESC:
                                dd.description = val;
                                break;
                            case SHEET_COUNT:
                                // A bad count is printed and skipped, leaving sheetCount
                                // unchanged.
                                try
                                {
                                    sheetCount = Integer.parseInt(val);
                                    dd.sheetCount = sheetCount;
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;

                            case _DRWSTATUS:
                                break;

                            case _CABSLEVEL:
                                // A non-numeric value throws NumberFormatException out of the loop
                                // to the outer catch, which ends the read with only the records
                                // closed so far.
                                dd.statusLevel = Integer.parseInt(val);
                                break;

                            case DRWTYPE_SHORT:
                                dd.typeShort = new String(val);
                                break;
                            case DRWTYPE_LONG:
                                break;
                            case DRWTYPE_FULLPATH:
                                int j = 0;
                                // Drops the first character and splits the rest on backslashes, so
                                // \Mech\Parts becomes the two names Mech and Parts; the array is
                                // sized from countTokens before it is filled.
                                StringTokenizer st = new StringTokenizer(val.substring(1), "\\");
                                dd.typeName = new String[st.countTokens()];
                                while (st.hasMoreTokens())
                                {
                                    dd.typeName[j++] = st.nextToken();
                                }
                                break;

                            case REFERENCE:
                                dd.reference = val;
                                break;
                            case ORIGINAL_ID:
                                dd.origID = val;
                                break;
                            case ORIGINAL_REV:
                                dd.origRev = val;
                                break;
                            case REV_DATE:
                                // A value not matching dd/MM/yy gives a null Date, which
                                // getRavaDate passes on as a null revDate.
                                dd.revDate = getRavaDate(dateFormat.parse(val, new ParsePosition(0)));
                                break;
                            case REV_DESC:
                                dd.revDesc = StringTools.replaceWithNewLines(val, "\t");
                                break;
                            case MOD_BY:
                                if (dd.revBy == null) dd.revBy = new UserInfo();
                                dd.revBy.userCriteria = val;
                                break;
                            case DRW_PREV_REV:
                                break;
                            case ORIGINAL_NAME:
                                break;

                            case NOOF_MODS:
                                try
                                {
                                    dd.revNoChg = Integer.parseInt(val);
                                } catch (Exception exc)
                                {
                                    exc.printStackTrace();
                                }
                                break;

                            case LATEST_REV:
                                // Only the exact text 1 counts as latest; any other value,
                                // including an empty one, stores false.
                                dd.revLatest = new Boolean(val.equals("1"));
                                break;
                            case _RIGHTS:
                                break;
                            case _OWNER:
                                if (dd.lockBy == null) dd.lockBy = new UserInfo();
                                dd.lockBy.userCriteria = val;
                                break;
                            case _ALARM:
                                break;

                            case FILENAME:
                                dd.addClientFile(val);
                                break;
                            case WORKFILE:
                                dd.workFile = val;
                                break;

                            case CSTATUS_SHORT:
                                dd.statusName = val;
                                break;
                            case CSTATUS_LONG:
                                dd.statusDescr = val;
                                break;
                            case PLOT_WIDTH:
                                dd.plotWidth = val;
                                break;
                            case PLOT_HEIGHT:
                                dd.plotHeight = val;
                                break;
                            case CLASS:
                                dd.classData = new ClassData(-1);
                                dd.classData.setName(val);
                                break;
                            case ORIGINAL_FILENAME:
                                break;
                            case ORIGIN:
                                dd.origin = val;
                                break;

                            case END_KEYLIST:
                                break;

                            case END_DRW:
                                // Copies the collected status and custom rows into the record,
                                // adds it to the result and clears dd, so the next KEYLIST or
                                // STARTDRW opens a fresh record.
                                if (currentStats != null)
                                {
                                    status2DocumentData(currentStats, dd);
                                    currentStats = null;
                                }
                                if (currentCustoms != null)
                                {
                                    customs2DocumentData(currentCustoms, dd);
                                    currentCustoms = null;
                                }
                                docs.add(dd);
                                dd = null;

                        }
                    }
                }
            }

            // document data not closed by END_DRW
            if (dd != null)
            {
                docs.add(dd);
                System.out.println("added dd:\n"+dd.toString());
            }
        } catch (FileNotFoundException e)
        {
            System.out.println("DatalistFile.readFile2Vector:" +
                    "FileNotFoundException caught\n" + e);
        } catch (Exception e)
        {
            // Any other failure, such as a read error or an unguarded parse, lands here. docs
            // keeps the records closed before it, and a record still open is not added.
            System.out.println("DatalistFile.readFile2Vector:" +
                    "IOException caught\n" + e);
        } finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                } catch (Exception e)
                {
                }
            }
        }

        return docs;
    }

    /**
     * Passes a failed parse's null straight through, so callers store null rather than a RavaDate.
     */
    private RavaDate getRavaDate(Date d)
    {
        if (d == null) return null;
        return new RavaDate(d);
    }

    /**
     * Finds the entry equal to one built from statusName, or appends it, so entries keep the order
     * in which each name first appears. It then sets the part named by field: BY sets the user
     * criteria, BY_LONG the full name, and DATE a date parsed with dateFormat. Any other field is
     * ignored.
     */
    private void statusUpdate(Vector statusVector, String statusName, String field, String value)
    {
        StatusHistoryData shd = new StatusHistoryData(statusName);
        int ix = statusVector.indexOf(shd);
        if (ix < 0)
        {
            statusVector.add(shd);
        } else
        {
            shd = (StatusHistoryData) statusVector.get(ix);
        }

        if (field.equals("BY"))
        {
            if (shd.statusBy == null) shd.statusBy = new UserInfo();
            shd.statusBy.userCriteria = value;
        } else if (field.equals("BY_LONG"))
        {
            if (shd.statusBy == null) shd.statusBy = new UserInfo();
            shd.statusBy.userFullname = value;
        } else if (field.equals("DATE"))
        {
            shd.statusDate = getRavaDate(dateFormat.parse(value, new ParsePosition(0)));
        }
    }

    /**
     * Spreads the status entries into four parallel arrays by index, with statusLongs set to empty
     * strings; an empty vector gives zero-length arrays.
     */
    private void status2DocumentData(Vector s, DocumentData d)
    {
        int i = s.size();
        d.statusNames = new String[i];
        d.statusLongs = new String[i];
        d.statusBys = new UserInfo[i];
        d.statusDates = new RavaDate[i];
        for (i = 0; i < s.size(); i++)
        {
            d.statusNames[i] = ((StatusHistoryData) s.get(i)).statusName;
            d.statusLongs[i] = "";
            d.statusBys[i] = ((StatusHistoryData) s.get(i)).statusBy;
            d.statusDates[i] = ((StatusHistoryData) s.get(i)).statusDate;
        }
    }

    /**
     * Each custom row's identifier serves as both its label and its TB name, and its value sits at
     * the same index.
     */
    private void customs2DocumentData(Vector s, DocumentData d)
    {
        int i = s.size();
        d.customLabels = new String[i];
        d.customTBNames = new String[i];
        d.customValues = new String[i];
        for (i = 0; i < s.size(); i++)
        {
            d.customTBNames[i] = ((CustomDatas) s.get(i)).label;
            d.customLabels[i] = d.customTBNames[i];
            d.customValues[i] = ((CustomDatas) s.get(i)).data;
        }
    }

    /**
     * Prints one line per record; a null array prints nothing.
     */
    private static void dumpDebug(DocumentData[] dd)
    {
        for (int i = 0; dd != null && i < dd.length; i++)
        {
            System.out.println("" + dd[i]);
        }
    }

    /**
     * Parses the file named by the first argument and reports when it yields no records.
     */
    public static void main(String[] args)
    {
        DocumentData[] dd = new DatalistFile().readFile(new File(args[0]));
        if (dd.length == 0)
        {
            System.out.println("No datas found from file:" + args[0]);
            return;
        }
    }
}
