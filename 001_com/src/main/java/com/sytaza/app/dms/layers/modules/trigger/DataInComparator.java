/*
 * Merges incoming document metadata into an existing DocumentData record, field by field, and
 * returns that same record. The constructor stores both objects, and compareDocumentData then
 * changes originalData in place while only reading dataInData. For most fields the incoming value
 * wins, including an incoming null, except that strings equal ignoring case keep the original text
 * and users with the same userKey keep the original object. The file list differs: it is filled
 * only when missing and when the document class allows files. Each field sits in its own try
 * block, so a failure on one field leaves it unchanged and the merge moves on.
 */
package com.sytaza.app.dms.layers.modules.trigger;

import com.sytaza.app.dms.layers.interlayer.DocumentData;

import java.util.Arrays;

public class DataInComparator {

    /**
     * Receives the merged values; compareDocumentData changes it and also returns it.
     */
    private DocumentData originalData;
    /**
     * Source of incoming values; it is only read, never written.
     */
    private DocumentData dataInData;

    /**
     * Stores both references as given, so compareDocumentData modifies the caller's originalData
     * object; neither argument is checked for null here.
     */
    public DataInComparator(DocumentData originalData, DocumentData dataInData) {
        this.originalData = originalData;
        this.dataInData = dataInData;
    }

    /**
     * Walks the fields in a fixed order and returns originalData itself. If dataInData is null,
     * each block throws a NullPointerException that is swallowed, so the record comes back
     * unchanged; if originalData is null, each block fails the same way and null is returned.
     */
    public com.sytaza.app.dms.layers.interlayer.DocumentData compareDocumentData() {

        try {
            // A null original author takes the incoming author, which may also be null.
            if (originalData.author == null) {
                originalData.author = dataInData.author;
            } else {
                if (dataInData.author != null) {
                    // Authors are compared only by userKey using !=, so when the keys compare
                    // equal the original author object is kept even if its other fields differ.
                    if (originalData.author.userKey != dataInData.author.
                                                      userKey) {
                        originalData.author = dataInData.author;
                    }
                } else {
                    // An incoming null author clears the original author.
                    originalData.author = dataInData.author;
                }
            }
        } catch (Exception e) {
            //ignore
        }

        try {
            if (originalData.description == null) {
                originalData.description = dataInData.description;
            } else {
                if (dataInData.description != null) {
                    // Case-insensitive comparison: with original "Pump" and incoming "PUMP" the
                    // original "Pump" stays; with incoming "Valve" the field becomes "Valve".
                    if (!originalData.description.equalsIgnoreCase(dataInData.
                        description)) {
                        originalData.description = dataInData.description;
                    }
                } else {
                    // An incoming null also overwrites, so after this block the description is
                    // null whenever the incoming one is.
                    originalData.description = dataInData.description;
                }

            }
        } catch (Exception e) {
            //ignore
        }

        try {
            // Status name, status description, reference, origID, origRev, revDesc, workFile and
            // the plot sizes below follow the same pattern as the description.
            if (originalData.statusName == null) {
                originalData.statusName = dataInData.statusName;
            } else {
                if (dataInData.statusName != null) {
                    if (!originalData.statusName.equalsIgnoreCase(dataInData.
                        statusName)) {
                        originalData.statusName = dataInData.statusName;
                    }
                } else {
                    originalData.statusName = dataInData.statusName;
                }

            }
        } catch (Exception e) {
            //ignore
        }

        try {
            if (originalData.statusDescr == null) {
                originalData.statusDescr = dataInData.statusDescr;
            } else {
                if (dataInData.statusDescr != null) {
                    if (!originalData.statusDescr.equalsIgnoreCase(dataInData.
                        statusDescr)) {
                        originalData.statusDescr = dataInData.statusDescr;
                    }
                } else {
                    originalData.statusDescr = dataInData.statusDescr;
                }

            }
        } catch (Exception e) {
            //ignore
        }

        // statusLevel and typeName share one try block, so an exception while handling statusLevel
        // skips the typeName merge too.
        try {
            if (originalData.statusLevel != dataInData.statusLevel) {
                originalData.statusLevel = dataInData.statusLevel;
            }
            // Arrays.equals compares element by element and treats two null arrays as equal, so an
            // incoming null typeName replaces a non-null one while two nulls leave it alone.
            if (!Arrays.equals(originalData.typeName, dataInData.typeName)) {
                originalData.typeName = dataInData.typeName;
            }
        } catch (Exception e) {
            //ignore
        }

        try {
            if (originalData.reference == null) {
                originalData.reference = dataInData.reference;
            } else {
                if (dataInData.reference != null) {
                    if (!originalData.reference.equalsIgnoreCase(dataInData.
                        reference)) {
                        originalData.reference = dataInData.reference;
                    }
                } else {
                    originalData.reference = dataInData.reference;
                }

            }
        } catch (Exception e) {
            //ignore
        }

        try {
            if (originalData.origID == null) {
                originalData.origID = dataInData.origID;
            } else {
                if (dataInData.origID != null) {
                    if (!originalData.origID.equalsIgnoreCase(dataInData.
                        origID)) {
                        originalData.origID = dataInData.origID;
                    }
                } else {
                    originalData.origID = dataInData.origID;
                }

            }
        } catch (Exception e) {
            //ignore
        }

        try {
            if (originalData.origRev == null) {
                originalData.origRev = dataInData.origRev;
            } else {
                if (dataInData.origRev != null) {
                    if (!originalData.origRev.equalsIgnoreCase(dataInData.
                            origRev)) {
                        originalData.origRev = dataInData.origRev;
                    }
                } else {
                    originalData.origRev = dataInData.origRev;
                }
            }
        } catch (Exception e) {
            //ignore
        }

        try {
            if (originalData.revDate == null) {
                originalData.revDate = dataInData.revDate;
            } else {
                if (dataInData.revDate != null) {
                    // Revision dates use equals rather than a case-insensitive match, so any
                    // difference replaces the original date.
                    if (!originalData.revDate.equals(dataInData.revDate)) {
                        originalData.revDate = dataInData.revDate;
                    }
                } else {
                    originalData.revDate = dataInData.revDate;
                }

            }
        } catch (Exception e) {
            //ignore
        }

        try {
            if (originalData.revDesc == null) {
                originalData.revDesc = dataInData.revDesc;
            } else {
                if (dataInData.revDesc != null) {
                    if (!originalData.revDesc.equalsIgnoreCase(dataInData.
                        revDesc)) {
                        originalData.revDesc = dataInData.revDesc;
                    }
                } else {
                    originalData.revDesc = dataInData.revDesc;
                }

            }
        } catch (Exception e) {
            //ignore
        }

        // The lock owner merges like the author: the same userKey keeps the original object, and a
        // null incoming value clears it.
        try {
            if (originalData.lockBy == null) {
                originalData.lockBy = dataInData.lockBy;
            } else {
                if (dataInData.lockBy != null) {
                    if (originalData.lockBy.userKey != dataInData.lockBy.
                                                      userKey) {
                        originalData.lockBy = dataInData.lockBy;
                    }
                } else {
                    originalData.lockBy = dataInData.lockBy;
                }
            }
        } catch (Exception e) {
            //ignore
        }

        try {
            // revLatest is copied whenever it differs by !=, which ends with the same value as
            // copying it every time.
            if (originalData.revLatest != dataInData.revLatest) {
                originalData.revLatest = dataInData.revLatest;
            }
        } catch (Exception e) {
            //ignore
        }

        try {
            if (originalData.lockBy == null) {
                originalData.lockBy = dataInData.lockBy;
            } else {
                if (dataInData.lockBy != null) {
                    if (originalData.lockBy.userKey != dataInData.lockBy.
                                                      userKey) {
                        originalData.lockBy = dataInData.lockBy;
                    }
                } else {
                    originalData.lockBy = dataInData.lockBy;
                }
            }
        } catch (Exception e) {
            //ignore
        }

        // If classData is null or getFile throws, the exception is swallowed and files stay as
        // they were.
        try {
            // Check that the document class has files.
            if (originalData.classData.getFile()) {
                // If so, ONLY IF the FIRST has no files. Add it.
                if (originalData.files == null) {
                    // Existing original files are never replaced or merged, and when the class
                    // does not allow files the incoming list is ignored.
                    originalData.files = dataInData.files;
                }
            }
        } catch (Exception e) {
            //ignore
        }

        try {
            if (originalData.workFile == null) {
                originalData.workFile = dataInData.workFile;
            } else {
                if (dataInData.workFile != null) {
                    if (!originalData.workFile.equalsIgnoreCase(dataInData.
                        workFile)) {
                        originalData.workFile = dataInData.workFile;
                    }
                } else {
                    originalData.workFile = dataInData.workFile;
                }

            }
        } catch (Exception e) {
            //ignore
        }

        try {
            // Plot height and width are compared as text ignoring case, so "100MM" against "100mm"
            // keeps the original form.
            if (originalData.plotHeight == null) {
                originalData.plotHeight = dataInData.plotHeight;
            } else {
                if (dataInData.plotHeight != null) {
                    if (!originalData.plotHeight.equalsIgnoreCase(dataInData.
                        plotHeight)) {
                        originalData.plotHeight = dataInData.plotHeight;
                    }
                } else {
                    originalData.plotHeight = dataInData.plotHeight;
                }

            }
        } catch (Exception e) {
            //ignore
        }

        try {
            if (originalData.plotWidth == null) {
                originalData.plotWidth = dataInData.plotWidth;
            } else {
                if (dataInData.plotWidth != null) {
                    if (!originalData.plotWidth.equalsIgnoreCase(dataInData.
                        plotWidth)) {
                        originalData.plotWidth = dataInData.plotWidth;
                    }
                } else {
                    originalData.plotWidth = dataInData.plotWidth;
                }

            }
        } catch (Exception e) {
            //ignore
        }

        // The caller gets back the same object it passed in as originalData.
        return originalData;
    }
}
