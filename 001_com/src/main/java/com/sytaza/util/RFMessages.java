/*
 * Turns numeric error codes and message keys into display text. A lookup first asks a resource
 * bundle for the text stored under a key such as ERROR_3002. That bundle is the static Messages,
 * or a NonStaticMessages instance when one is passed. Each argument is also translated through
 * Messages as a key, and the result is formatted with java.text.MessageFormat in parse. When the
 * bundle gives no usable text for an error code, a switch picks a built-in English pattern
 * instead, and a code with no pattern yields a fixed not-found string. The shorter int overloads
 * only fill in null for the arguments and the NonStaticMessages source, so they all end in the
 * three-argument version.
 */
package com.sytaza.util;

import com.sytaza.util.language.Messages;
import com.sytaza.util.language.NonStaticMessages;

import java.text.MessageFormat;

/**
 * Holds only static members and no instance state, so callers use the methods without creating an
 * object.
 */
public class RFMessages {

    /**
     * When true, parse prints the stack trace of any exception thrown while formatting before
     * falling back to the raw pattern; it starts true and nothing shown changes it.
     */
    private static boolean debug = true;

    /**
     * Shortcut for a code whose pattern needs no arguments; args is null, so any placeholder in
     * the chosen pattern is left as written, for example {0} stays {0}.
     */
    public static String getMessage(int errorCode) {
        return getMessage(errorCode, null);
    }

    /**
     * @param args - String array of message keys. Messages are retrieved from resource bundle.
     */
    public static String getMessage(int errorCode, String[] args) {
        // Same as the three-argument form with no NonStaticMessages, so the error text is looked
        // up only in the static Messages bundle.
        return getMessage(errorCode, args, null);
    }

    /**
     * Formats a message addressed by bundle key instead of error code. The pattern and every
     * non-null argument are each looked up through Messages. Unlike the error-code path it strips
     * no prefixes and has no built-in fallback text, so the result depends wholly on what
     * Messages.get returns.
     */
    public static String getMessage(String message, String[] args) {
        // The key is used exactly as given, with no ERROR_ prefix added.
        String tmp = Messages.get(message);
        // A null args array is passed straight to parse; an empty array gives an empty resolved
        // array, and in both cases placeholders in the pattern stay as written.
        if (args != null) {
            // A new array is filled, so the caller's array is not overwritten; a null entry stays
            // null here and MessageFormat prints it as the text null.
            String[] args2 = new String[args.length];
            for (int i = 0; args != null && i < args.length; i++) {
                if (args[i] != null) {
                    // Each argument is itself treated as a key, so a key passed as an argument is
                    // replaced by its bundle text before formatting.
                    args2[i] = Messages.get(args[i]);
                }
            }
            // From here args refers to the translated copy, which is what parse receives.
            args = args2;
        }
        return parse(tmp, args);
    }

    /**
     * Central lookup that every int-based overload ends in. The pattern comes from nsm when one is
     * given, else from Messages. Arguments are always resolved through the static Messages, never
     * through nsm, and then lose a leading custom_ or seacri_ prefix. Bundle text wins over the
     * switch below; the switch is used only when the bundle gives nothing or gives back the key
     * itself.
     */
    public static String getMessage(int errorCode, String[] args, NonStaticMessages nsm) {
        String tmp = null;
        if (nsm != null) {
            // The key is the code with an ERROR_ prefix, so code 3002 is looked up as ERROR_3002.
            tmp = nsm.get("ERROR_" + errorCode);
        } else {
            // Without nsm the static bundle is queried with the same ERROR_ key.
            tmp = Messages.get("ERROR_" + errorCode);
        }
        //resolve arguments from bundles
        if (args != null) {
            // Resolved values go to a fresh array of the same length, so positions still match the
            // placeholders: args[0] fills {0}, args[1] fills {1} and so on.
            String[] args2 = new String[args.length];
            for (int i = 0; args != null && i < args.length; i++) {
                if (args[i] != null) {
                    // Entries left null here pass through the prefix checks below untouched,
                    // because each check tests for null first.
                    args2[i] = Messages.get(args[i]);
                }
                //Strip away possible prefixes.
                if (args2[i] != null && args2[i].toLowerCase().startsWith("custom_")) {
                    args2[i] = args2[i].substring(7);
                }
                // Runs on the output of the first test, so one value can lose a custom_ prefix and
                // then a seacri_ prefix that followed it.
                if (args2[i] != null && args2[i].toLowerCase().startsWith("seacri_")) {
                    args2[i] = args2[i].substring(7);
                }
                // Repeats the custom_ test on what the first two tests left, so custom_custom_x
                // becomes custom_x at the first test and x here, and seacri_custom_x ends as x; at
                // most three prefixes come off per argument.
                if (args2[i] != null && args2[i].toLowerCase().startsWith("custom_")) {
                    args2[i] = args2[i].substring(7);
                }
            }
            // The rest of the method, including every switch case, formats with these resolved and
            // stripped values.
            args = args2;
        }
        // Bundle text is used only when it is non-null and differs from the key itself; for code
        // 3002, text equal to ERROR_3002 counts as no entry and falls through to the switch.
        if (tmp != null && !tmp.equals("ERROR_" + errorCode)) {
            // Bundle text is formatted with the same resolved args as the built-in patterns, so a
            // bundle pattern needs the same placeholder numbers as its built-in counterpart.
            return parse(tmp, args);
        }
        // Built-in English patterns, used only when the bundle has none. Each case formats its
        // pattern with the already-resolved args. A code with no case, such as 9008 or 43046,
        // leaves the switch and reaches the not-found string.
        switch (errorCode) {
            // Code 1 passes the first argument through as the whole message, so the result is
            // whatever Messages gave for args[0].
            case 1:
                return parse("{0}", args);
            // Code 2 returns null without formatting, so callers must handle a null message for
            // it.
            case 2:
                return null;
            // A quoted {0} wraps the argument in literal double quotes; with the resolved argument
            // org.Driver the result is JDBC driver class "org.Driver" not found.
            case 1000:
                return parse("JDBC driver class \"{0}\" not found", args);
            case 1001:
                return parse("Error while loading JDBC driver \"{0}\"", args);
            case 1002:
                return parse("JDBC connection test failed", args);
            case 1003:
                return parse("Waiting for old JDBC query to stop interrupted", args);
            case 2000:
                return parse("Transaction is closed too early", args);
            //Session/Security errors
            case 3000:
                return parse("License type not specified (null)", args);
            case 3001:
                return parse("License type \"{0}\" already selected", args);
            case 3002:
                return parse("User \"{0}\" not accepted (ip \"{1}\")", args);
            case 3003:
                return parse("Licence server says: \"{0}\" licence: \"{1}\"", args);
            // Needs three arguments; any placeholder past the end of the array appears as its raw
            // {n} text.
            case 3004:
                return parse("Login \"{0}\" from ip \"{1}\" denied (client configuration \"{2}\")", args);
            case 3005:
                return parse("Unable to get client configurations for ip \"{0}\"", args);
            case 3006:
                return parse("Session not valid", args);
            case 3007:
                return parse("Editor licence disabled for user", args);
            case 3008:
                return parse("Login required", args);
            case 3009:
                return parse("Wrong client version", args);
            case 3010:
                return parse("BOM licence disabled for user", args);
            case 3011:
                return parse("Login failed \"{0}\"", args);
            case 3012:
                return parse("Editor licence required", args);
            case 3013:
                return parse("Admin licence required", args);
            case 3014:
                return parse("Create user failed. {0}", args);
            case 3015:
                return parse("Create company failed. {0}", args);
            case 3016:
                return parse("Session security token verify failed", args);
            case 3017:
                return parse("License verification was failed", args);                

            case 3018:
                return parse("GDPR verification was failed", args); 

            case 3019:
                return parse("Two Factor verification has been failed for user \"{0}\"", args);

            case 3020:
                return parse("Two Factor email verification has been failed", args);
                
            // A pattern without placeholders ignores every argument it is given.
            case 3021:
                return parse("Has been blocked over reverse proxy.", args);
                
            //Security errors
            case 4000:
                return parse("Can not check permissions becouse of missing metadata field \"{0}\"", args);
            case 4001:
                return parse("No permission to view document {0}", args);
            case 4002:
                return parse("No permission to copy document {0}", args);
            case 4003:
                return parse("No permission to check out document {0}", args);
            case 4004:
                return parse("No permission to check in document {0}", args);
            case 4005:
                return parse("No permission to edit document {0}", args);
            case 4006:
                return parse("No permission to delete document {0}", args);
            case 4007:
                return parse("No permission to approve document {0} from current status", args);
            case 4008:
                return parse("No permission to export document {0}", args);
            case 4009:
                return parse("No permission to add feedback {0}", args);
            case 4010:
                return parse("No permission to delete feedback {0}", args);
            case 4011:
                return parse("No permission to add new document {0}", args);
            case 4012:
                return parse("No permission to plot document {0}", args);
            case 4013:
                return parse("No permission to release document {0}", args);
            case 4014:
                return parse("No permission to replace document {0}", args);
            case 4015:
                return parse("No permission to approve document {0} to selected status", args);
            case 4016:
                return parse("No permission to release document {0} locked by {1}", args);
            case 4017:
                return parse("{0} Permission check not possible", args);
            case 4018:
                return parse("No permission to search document {0}", args);
            case 4019:
                return parse("No permission for any type", args);
            case 4020:
                return parse("No permission for required type", args);
            case 4021:
                return parse("No permission to demote document {0}", args);
            case 4022:
                return parse("No permission to link document {0}.{1}", args);
            // {0} names the action and {1}.{2} the document as id and revision; args {view, D100,
            // A} give No permission to view for doc D100.A. Codes 4024 and 4025 use the same
            // layout.
            case 4023:
                return parse("No permission to {0} for doc {1}.{2}", args);
            case 4024:
                return parse("No permission to {0} for child doc {1}.{2}", args);
            case 4025:
                return parse("No permission to {0} for parent doc {1}.{2}", args);
            // This pattern starts at {1}, so args[0] is resolved but never shown; args {a, DOC1,
            // B} give status change in replace DOC1.B not allowed.
            case 4026:
                return parse("status change in replace {1}.{2} not allowed", args);
            case 4027:
                return parse("Status {0} not allowed to non-first revision {1}", args);
            case 4028:
                return parse("User defined functions failed", args);

            case 4029:
                return parse("Wrong User defined function {0} configuration, check {1} is {2}", args);

            //Customs/seacris
            case 5000:
                return parse("Illegal custom type #{0} for custom definition: #{1}", args);
            case 5001:
                return parse("JDBC driver class #{0} not found", args);
            //Layer errors
            case 7000:
                return parse("Layer error: {0}", args);
            case 7001:
                return parse("Server Layer4 MUST be initialized before use", args);
            //Module errors
            case 8000:
                return parse("Module \"{0}\" initialization failed", args);
            case 8001:
                return parse("Module \"{0}\" requires class \"{1}\"", args);
            case 8002:
                return parse("Module \"{0}\" requires parameter \"{1}\"", args);
            case 8003:
                return parse("Module \"{0}\" initialization failed: \"{1}\"", args);
            //Password errors
            case 9001:
                return parse("Configured minimum length of password less than four(4)", args);
            case 9002:
                return parse("No letters provided to generate password from", args);
            case 9003:
                return parse("More capital letters than total characters required {0}>{1}", args);
            case 9004:
                return parse("More numeric characters than total characters required {0}>{1}", args);
            case 9005:
                return parse("More special characters than total characters required {0}>{1}", args);
            case 9006:
                return parse("Special characters required, but none provided", args);
            // Needs four values. Arguments are Strings, so MessageFormat inserts them verbatim
            // without number formatting; resolved values {2, 2, 2, 5} print as 2+2+2>5.
            case 9007:
                return parse("Total length of minimum requirement greater than total length {0}+{1}+{2}>{3}", args);
            case 9009:
                return parse("Password contains illegal character {0}", args);
            case 9010:
                return parse("Password contains too few capital letters {0}<{1}", args);
            case 9011:
                return parse("Password contains too few numeric characters {0}<{1}", args);
            case 9012:
                return parse("Password contains too few special characters {0}<{1}", args);
            case 9013:
                return parse("Password is too short {0}<{1}", args);
            case 9014:
                return parse("New passwords does not match", args);
            case 9015:
                return parse("Provided old password is wrong", args);
            case 9016:
                return parse("Path \"{0}\" is not a folder, it does not exists or it cannot be read", args);


            //CTSM exceptions
            case 20000:
                return parse("Server error (RMI)", args);
            case 20001:
                return parse("Server connection error", args);
            case 20002:
                return parse("Missing session handle", args);
            case 20003:
                return parse("Callback server error", args);
            // Gives the same text as 20001, so the two codes differ only by number.
            case 21000:
                return parse("Server connection error", args);
            // {0} is the inifile path, shown inside double quotes.
            case 22000:
                return parse("Can not read inifile \"{0}\"", args);
            case 22001:
                return parse("Can not read module inifile \"{0}\"", args);
            case 22002:
                return parse("Module NAME and/or CLASS missing in inifile \"{0}\"", args);
            case 22003:
                return parse("Module \"{0}\" defined twice", args);
            case 22004:
                return parse("Module \"{0}\" requires \"{1}\"", args);
            // Stream codes 23000 to 23021 form one unbroken range; only some of them carry a {0}
            // detail.
            case 23000:
                return parse("Can't read from output stream", args);
            case 23001:
                return parse("Can't write to input stream", args);
            case 23002:
                return parse("Can't set input stream length", args);
            case 23003:
                return parse("Stream handle doesn't point to any stream (is invalid)", args);
            case 23004:
                return parse("Can't get output stream length", args);
            case 23005:
                return parse("Stream handle points to stream that is not initialized(is not input nor output stream)", args);
            case 23006:
                return parse("Stream handle points to stream that is null", args);
            case 23007:
                return parse("Stream close failed", args);
            case 23008:
                return parse("Stream already closed", args);
            case 23009:
                return parse("Read from stream failed", args);
            case 23010:
                return parse("Write to stream failed", args);
            case 23011:
                return parse("Initialize fileserver client failed: \"{0}\"", args);
            case 23012:
                return parse("Stream handle is null", args);
            case 23013:
                return parse("Stream connection failed: \"{0}\"", args);
            case 23014:
                return parse("Unable to read file: \"{0}\"", args);
            case 23015:
                return parse("Stream error \"{0}\"", args);
            case 23016:
                return parse("Stream checksum error", args);
            case 23017:
                return parse("Unable to write file: \"{0}\"", args);
            case 23018:
                return parse("Empty files not allowed", args);
            case 23019:
                return parse("No file server servlet configured", args);
            case 23020:
                return parse("Client callback stream broken", args);                

            case 23021:
                return parse("File already exists and is locked to an another application  \"{0}\" ", args);

            case 24000:
                return parse("Queue already contains \"{0}\" delete", args);
            case 25000:
                return parse("Forwarded exception: \"{0}\"", args);
            case 25001:
                return parse("Printing not supported by this platform", args);
            case 25002:
                return parse("Failed to print following file(s): {0}", args);
            case 25003:
                return parse("Timeout {0}", args);
            // The \n escapes are newlines in the Java string, so the message spans four lines,
            // with {2} on the last one.
            case 25004:
                return parse("{0} {1} \nAlready running at background. \nPlease try again later. \n Queue length ~ {2}", args);
            case 30000:
                return parse("No documents to check", args);
            case 30001:
                return parse("Unable to find version sequence", args);
            case 30002:
                return parse("Revision \"{0}\" out of sequence. New revision must be provided by user", args);
            case 30999:
                return parse("Internal document metadata check error", args);
            case 40000:
                return parse("Custom \"{0}\" not allowed in type \"{1}\"", args);
            case 41000:
                return parse("Administration module already locked by {0} ({1})", args);
            case 42000:
                return parse("Exception while getting classes and formats for type", args);
            // {0} is the criterion and {1} the reason, separated by a colon.
            case 42001:
                return parse("Invalid search criteria {0}: {1}", args);
            case 42002:
                return parse("Empty search is not allowed", args);
            case 42003:
                return parse("Search failed: {0}", args);
            case 42004:
                return parse("Search field reading failed", args);
            case 42005:
                return parse("Search failed, please try again OR use different Search Criteria", args);
            case 42006:
                return parse("Wildcard not supported in middle of Word Search query word: {0}", args);
            case 42007:
                return parse("\"{0}\" may not be used as searh criteria", args);
            // Wraps the single argument in double quotes and adds nothing else.
            case 42008:
                return parse("\"{0}\"", args);
            // 43000 takes a detail, while 43001 to 43014 name the failed operation in fixed text
            // and ignore arguments.
            case 43000:
                return parse("Operation failed \"{0}\"", args);

            case 43001:
                return parse("Operation view failed", args);
            case 43002:
                return parse("Operation copy failed", args);
            case 43003:
                return parse("Operation check out failed", args);
            case 43004:
                return parse("Operation check in failed", args);
            case 43005:
                return parse("Operation edit failed", args);
            case 43006:
                return parse("Operation delete failed", args);
            case 43007:
                return parse("Operation approve failed", args);
            case 43008:
                return parse("Operation export failed", args);
            case 43009:
                return parse("Operation add feedback failed", args);
            case 43010:
                return parse("Operation delete feedback failed", args);
            case 43011:
                return parse("Operation new failed", args);
            case 43012:
                return parse("Operation plot failed", args);
            case 43013:
                return parse("Operation release failed", args);
            case 43014:
                return parse("Operation replace failed", args);
            case 43015:
                return parse("Can not release becouse {0} is not locked", args);
            case 43016:
                return parse("Received an exception of unexpected type", args);
            case 43017:
                return parse("Unsupported event", args);
            case 43018:
                return parse("Document data array is null", args);
            case 43019:
                return parse("No documents selected", args);
            case 43020:
                return parse("Operation supported for only 1 document at a time", args);
            case 43021:
                return parse("Unexpected error while writing (after triggers) to db", args);
            case 43022:
                return parse("Unexpected error while checking document metadata", args);
            case 43023:
                return parse("Operation supported only for locked documents", args);
            case 43024:
                return parse("Operation supported only for non-locked documents", args);
            case 43025:
                return parse("No command configured for format \"{0}\"", args);
            case 43026:
                return parse("Empty ID", args);
            case 43027:
                return parse("Id \"{0}\" already exists", args);
            case 43028:
                return parse("Author must be current user", args);
            case 43029:
                return parse("Document locked by another user", args);
            case 43030:
                return parse("Can only do this for latest rev", args);
            case 43031:
                return parse("Wrong trigger handle", args);
            case 43032:
                return parse("Plugin \"{0}\" not configured", args);
            case 43033:
                return parse("Unexpected error while requiring sequence values", args);
            case 43034:
                return parse("Secondary formats not correct", args);
            case 43035:
                return parse("Unexpected error while reading files from server", args);
            case 43036:
                return parse("Trigger cant continue without trigger result", args);
            case 43037:
                return parse("Trigger caused error", args);
            case 43038:
                return parse("Document origin \"{0}\" is not this db \"{1}\"", args);
            case 43039:
                return parse("Unexpexted error while setting file streams", args);
            case 43040:
                return parse("Cant make server tmp-file", args);
            case 43041:
                return parse("Client gives an invalid typeKey", args);
            case 43042:
                return parse("Client gives an invalid fmtKey", args);
            case 43043:
                return parse("Client gives an invalid fmtDescr", args);
            // {1} is the number of matching formats, inserted as a plain string.
            case 43044:
                return parse("Filename \"{0}\" matches {1} formats", args);
            case 43045:
                return parse("Client doesnt give valid format information", args);
            case 43047:
                return parse("Filename required", args);
            // {1} is the expected ending; args {plan.txt, .dwg} give Filename "plan.txt" should
            // end ".dwg".
            case 43048:
                return parse("Filename \"{0}\" should end \"{1}\"", args);
            case 43049:
                return parse("Illegal format for this type", args);
            case 43050:
                return parse("Multisheet \"{0}\" filename should end \"{1}\"", args);
            case 43051:
                return parse("No volume defined for format \"{0}\"", args);
            case 43052:
                return parse("No location path configured for format \"{0}\"", args);
            case 43053:
                return parse("No location configured for format \"{0}\"", args);
            case 43054:
                return parse("Author \"{0}\" may not be changed", args);
            case 43055:
                return parse("Empty description", args);
            case 43056:
                return parse("Custom labels/tbnames and values count doesnt match", args);
            case 43057:
                return parse("Custom wrong label/tbname \"{0}\"", args);
            // The single quotes around dd/mm/yyyy survive because parse doubles every apostrophe
            // before formatting; MessageFormat would otherwise drop them and read the text between
            // them as a literal.
            case 43058:
                return parse("Custom \"{0}\" is date and value \"{1}\" must be given in format 'dd/mm/yyyy'", args);
            case 43059:
                return parse("Custom \"{0}\" value \"{1}\" must be integer", args);
            case 43060:
                return parse("Custom \"{0}\" value \"{1}\" must be decimal", args);
            case 43061:
                return parse("Custom \"{0}\" value \"{1}\" must be boolean", args);
            case 43062:
                return parse("Custom \"{0}\" doesnt have value \"{1}\"", args);
            case 43063:
                return parse("Custom \"{0}\" is required but not given", args);
            case 43064:
                return parse("Cant delete feedback (no match)", args);
            case 43065:
                return parse("Cant add feedback", args);
            case 43066:
                return parse("Revision \"{0}\" not valid becouse \"{1}\"", args);
            case 43067:
                return parse("Empty revision description", args);
            case 43068:
                return parse("Only root may fake rev by (\"{0}\" is not allowed)", args);
            case 43069:
                return parse("Id \"{0}\" and rev \"{1}\" pair already used", args);
            case 43070:
                return parse("Status must be selected", args);
            case 43071:
                return parse("Status date in future", args);
            case 43072:
                return parse("Invalid status \"{0}\"", args);
            case 43073:
                return parse("Location not accepted", args);
            case 43074:
                return parse("Unexpected error while resolving volume", args);
            case 43075:
                return parse("Can not prepare server trigger file \"{0}\" for uploading", args);
            case 43076:
                return parse("Can not prepare fileserver file \"{0}\" for uploading", args);
            case 43077:
                return parse("Can not prepare server trigger file \"{0}\" for downloading", args);
            case 43078:
                return parse("Can not prepare fileserver file \"{0}\" for downloading", args);
            case 43079:
                return parse("Unexpected error while updating locations", args);
            case 43080:
                return parse("Unexpected error while initializing trigger stack", args);
            case 43081:
                return parse("Server trigger exception failed", args);
            case 43082:
                return parse("Unexpected error while launching triggers", args);
            case 43083:
                return parse("Unexpected error while launching servlet view", args);
            case 43084:
                return parse("Class \"{0}\" not allowed in type \"{1}\"", args);
            case 43085:
                return parse("File not found on any configured volume or file server", args);
            case 43086:
                return parse("Can't insert document to folder", args);
            // Placeholders appear out of order: {1} is the allowed set and {0} the rejected text,
            // so args {x#, A-Z} give Only Characters "A-Z" allowed in id not "x#".
            case 43087:
                return parse("Only Characters \"{1}\" allowed in id not \"{0}\"", args);
            case 43088:
                return parse("No files associated with document(s)", args);
            case 43089:
                return parse("User \"{0}\" not found", args);
            case 43090:
                return parse("Import origin \"{0}\" not allowed", args);
            case 43091:
                return parse("No free locations for format \"{0}\"", args);
            case 43092:
                return parse("Custom \"{0}\" can not be fixed", args);
            // Its apostrophes are doubled by parse, so they print as written and {0}, {1} and {2}
            // are still replaced; args {D1, A, 55} end in ( D1.A ), dockey 55.
            case 43093:
                return parse("Can't not determine'n object. id.rev ( {0}.{1} ), dockey {2}", args);
            case 43094:
                return parse("Value combination \"{0}\" already used", args);
            case 43095:
                return parse("Failed to free used unique check \"{0}\" combination", args);
            case 43096:
                return parse("Remote exception \"{0}\"", args);
            case 43097:
                return parse("No files selected", args);
            case 43098:
                return parse("Empty file \"{0}\" not supported", args);
            case 43099:
                return parse("Class not selected for object {0}.{1} type {2} format {3}", args);
            // Uses five arguments, with the class in {4} even though it comes first in the
            // sentence.
            case 43100:
                return parse("Class {4} not possible for object {0}.{1} type {2} format {3}", args);
            case 43101:
                return parse("Status history error \"{0}\"", args);
            case 43102:
                return parse("Can not read data hierarchy", args);
            case 43103:
                return parse("Can not read object data", args);
            case 43104:
                return parse("Secondary formats missing {0}.{1}", args);
            case 43105:
                return parse("No matching ID Sequence for {0}", args);
            case 43106:
                return parse("Fill more meta {0}", args);
            case 43107:
                return parse("Select a type for object {0}.{1}", args);
            case 43108:
                return parse("Out of ID Sequence {0}", args);
            case 43109:
                return parse("Unique check failed: {0}", args);
            // Like codes 1, 46000, 53045 and 53063, the message is just the resolved first
            // argument.
            case 43110:
                return parse("{0}", args);
            case 44000:
                return parse("Link document unknown {0}", args);
            case 44001:
                return parse("Can't add random links", args);
            case 44002:
                return parse("Can't create wanted link", args);
            case 44003:
                return parse("Can't find link type", args);
            case 44004:
                return parse("Can't write link to db", args);
            case 44005:
                return parse(" Can't delete link that does not exist {0}", args);
            case 44006:
                return parse("Can't remove wanted link {0}", args);
            // Takes the id as {0} and the revision as {1}; 44008 uses the same pair.
            case 44007:
                return parse("Can't delete object ID:{0} REV:{1} which has parent objects", args);
            case 44008:
                return parse("Can't delete object ID:{0} REV:{1} which has child objects", args);
            case 44009:
                return parse("Link loop detected", args);
            // The \n puts the blocking parents on a line of their own.
            case 44010:
                return parse("Parent(s) that block deletion:\n \"{0}\"", args);
            case 44011:
                return parse("No possible link class \"{0}\" from \"{1}\" to \"{2}\"", args);
            case 44012:
                return parse("Class can not be determined", args);
            case 45000:
                return parse("Conversion failed", args);
            case 45001:
                return parse("Conversion error: \"{0}\"", args);
            case 46000:
                return parse("{0}", args);
            case 50000:
                return parse("Parent must be selected", args);
            case 50001:
                return parse("File \"{0}\" already exists", args);
            case 50002:
                return parse("Must select object class that allows files for this operation", args);
            case 51001:
                return parse("Failed to initialize admin application", args);
            //Put back to client
            case 52000:
                return parse("No workdir configured", args);
            case 52001:
                return parse("No tempdir configured", args);
            case 52002:
                return parse("Workdir \"{0}\" does not exist", args);
            case 52003:
                return parse("Tempdir \"{0}\" does not exist", args);
            case 52004:
                return parse("URL \"{0}\" can not be opened", args);
            case 52005:
                return parse("Work file {0} can not be found. Maybe editing/checking-in different version than the one locked", args);
            //Trigger errors
            //General trigger errors.
            case 53000:
                return parse("Trigger configuration error: No trigger type selected", args);
            case 53001:
                return parse("Illegal client trigger launching operation", args);
            case 53002:
                return parse("Trigger configuration error: Undefined client trigger type", args);
            //Trigger type specific errors
            case 53003:
                return parse("Trigger failed: Unknown Plugin-trigger error", args);
            case 53004:
                return parse("Trigger failed: Unknown Command-trigger error", args);
            case 53005:
                return parse("Trigger failed: Unknown Executable-trigger error", args);
            case 53006:
                return parse("Trigger failed: Unknown File upload-trigger error", args);
            case 53007:
                return parse("Trigger failed: Unknown Question-trigger error", args);
            case 53008:
                return parse("Trigger failed: Unknown Info-trigger error", args);
            case 53009:
                return parse("Trigger failed: Unknown Java/Progress-trigger error", args);
            //Details specific errors
            case 53010:
                return parse("Trigger failed: Trigger result null", args);
            case 53011:
                return parse("Trigger failed: Unknown exception {0}", args);
            case 53012:
                return parse("Trigger failed: Error in trigger parameters", args);
            case 53013:
                return parse("Trigger failed: Error in trigger arguments", args);
            case 53014:
                return parse("Trigger failed: Work-directory not defined", args);
            case 53015:
                return parse("Trigger failed: Temp-directory not defined", args);
            case 53016:
                return parse("Trigger failed: Can't create parameter file", args);
            case 53017:
                return parse("Trigger failed: Can't create data file", args);
            case 53018:
                return parse("Trigger failed: Illegal use of parameter argument", args);
            case 53019:
                return parse("Trigger failed: Illegal use of datafile argument", args);
            case 53020:
                return parse("Trigger failed: Illegal use of messagefile argument", args);
            case 53021:
                return parse("Trigger failed: Illegal use of rcfile argument", args);
            case 53022:
                return parse("Trigger failed: Trigger command is empty", args);
            case 53023:
                return parse("Trigger failed: Can't create trigger command", args);
            // Two arguments, each shown inside double quotes after the colon.
            case 53024:
                return parse("Trigger failed: Trigger returned error \"{0}\": \"{1}\"", args);
            case 53025:
                return parse("Trigger failed: Trigger generated illegal rcfile", args);
            case 53026:
                return parse("Trigger failed: Return code expected", args);
            case 53027:
                return parse("Trigger failed: Rcfile excpected", args);
            case 53028:
                return parse("Trigger failed: Process failed", args);
            case 53029:
                return parse("Trigger failed: Unknown file trigger command", args);
            case 53030:
                return parse("Trigger failed: No command on file trigger", args);
            case 53031:
                return parse("Trigger failed: File trigger configuration error", args);
            case 53032:
                return parse("File not found: \"{0}\"", args);
            case 53033:
                return parse("Trigger failed: File \"{0}\" allready exists", args);
            case 53034:
                return parse("Trigger failed: No filehandle", args);
            case 53035:
                return parse("Trigger failed: No stream module", args);
            case 53036:
                return parse("Trigger failed: No output stream", args);
            case 53037:
                return parse("Trigger failed: Info trigger configuration error", args);
            case 53038:
                return parse("Trigger failed: Can't load java trigger class", args);
            case 53039:
                return parse("Trigger failed: Illegal java trigger command", args);
            case 53040:
                return parse("Trigger failed: Can't construct java trigger class", args);
            case 53041:
                return parse("Trigger failed: Java trigger configuration error", args);
            case 53042:
                return parse("Trigger failed: Can't get filename", args);
            case 53043:
                return parse("Trigger failed: Question trigger configuration error", args);
            case 53044:
                return parse("Trigger failed: Plugin \"{0}\" not found", args);
            case 53045:
                return parse("{0}", args);
            case 53046:
                return parse("Trigger failed: No documents provided for plugin", args);
            case 53047:
                return parse("Trigger failed: Can't get workdir", args);
            case 53048:
                return parse("Trigger failed: Illegal plugin command", args);
            case 53049:
                return parse("Trigger failed: Can't start application with command: \"{0}\" ", args);
            case 53050:
                return parse("Trigger failed: Can't execute command \"{0}\"", args);
            case 53051:
                return parse("Trigger failed: Trigger configuration error", args);
            case 53052:
                return parse("Trigger failed: Unexpected error", args);
            case 53053:
                return parse("Operation failed: Unexpected error", args);
            case 53054:
                return parse("Cant find plugin \"{0}\" documents", args);
            case 53055:
                return parse("Cant support multiple documents", args);
            case 53056:
                return parse("No documents provided for Question trigger", args);
            case 53057:
                return parse("No documents attached to selected objects", args);
            case 53058:
                return parse("Empty files not supported", args);
            case 53059:
                return parse("No default viewer/editor defined for format\"{0}\"", args);
            case 53060:
                return parse("Unsupported Office property \"{0}\"", args);
            // The parenthesised {0} names the trigger whose execution was prevented.
            case 53061:
                return parse("Trigger ({0}) execution was prevented, check if it is supported from java client.", args);
            case 53062:
                return parse("Trigger failed: {0}", args);
            case 53063:
                return parse("{0}", args);
            //Search errors
            case 54000:
                return parse("No objects found", args);
            // {0} is the count reached and {1} the allowed limit, both inserted as text.
            case 54001:
                return parse("Too many results ( {0} or more > allowed {1} )", args);
            case 54002:
                return parse("Plugin {0} not allowed", args);
            case 54003:
                return parse("Requested file was not found from file cache", args);                
            case 55000:
                return parse("Bookmark error", args);                
            case 60000:
                return parse("Only one format file selection allowed", args);

            // relation manager
            case 60101:
                return parse("Error retrieving relation data for:\n{0}", args);
            case 60102:
                return parse("No possible relations for:\n{0}", args);
            case 60103:
                return parse("Cannot link document to self", args);
            case 60104:
                return parse("Parent needs to be locked", args);
            case 60105:
                return parse("Erroneous ID:\n{0}", args);

            case 62000:
                return parse("Objects must be in same type", args);
            case 62001:
                return parse("Objects must be in same status", args);
            case 62002:
                return parse("Can't demote lower", args);
            case 62003:
                return parse("Can't promote higher", args);
            case 62004:
                return parse("Selected objects must have matching status definitions", args);
            case 62005:
                return parse("Selected objects must have matching custom data definitions", args);
            case 62006:
                return parse("Drag & Drop not supported when rows are in Edit Mode", args);

            case 99000:
                return parse("Structure agent variable request", args);
            case 111000:
                return parse("File server can not delete file \"{0}\"", args);
            case 112000:
                return parse("Wrong base directory name \"{0}\"", args);
            case 113000:
                return parse("Plugin \"{0}\" execution cancelled.", args);
            case 113001:
                return parse("Plugin \"{0}\" failed: \"{1}\"", args);
            case 114000:
                return parse("Moving File operation is failed", args);
            case 115000:
                return parse("XSLT error: xsl file: \"{0}\" message: \"{1}\"", args);
            // Has no placeholder, so the result is the fixed text with its trailing space, and any
            // arguments are dropped.
            case 115001:
                return parse("XSL Exception: ", args);
            // Again {1} comes before {0}: the failure text appears first and the object last.
            case 115002:
                return parse("Failure \"{1}\" on object {0}", args);
            case 115003:
                return parse("Can't read \"{0}\" rules xml", args);
            case 115004:
                return parse("Missing XSL file \"{0}\"", args);
            case 115005:
                return parse("XML reading failed", args);
            case 115006:
                return parse("XML writing failed", args);
            case 116000:
                return parse("LDAP connection error \"{0}\"", args);
            // Shows the two names side by side; args {a, b} give LDAP login name mismatch "a" !=
            // "b".
            case 116001:
                return parse("LDAP login name mismatch \"{0}\" != \"{1}\"", args);
            case 117000:
                return parse("Object type \"{0}\" not supported", args);
            case 118000:
                return parse("File or location \"{0}\" does not exist", args);
            case 119000:
                return parse("File stream error", args);
            case 120000:
                return parse("File path error", args);
            case 121000:
                return parse("Archive manager: {0}", args);
            case 122000:
                return parse("Structure agent not found", args);
            case 123000:
                return parse("File MD5 error", args);
            case 124000:
                return parse("File error: \"{0}\"", args);
            case 125000:
                return parse("File:\"{0}\" in work directory belongs to another object can not be used.", args);
            // Codes 999000 to 999002 have no placeholders.
            case 999000:
                return parse("Missing method arguments", args);
            case 999001:
                return parse("User cancel", args);
            case 999002:
                return parse("Database error", args);
        }

        // Reached only for codes that match no case. The string is returned without parse and
        // keeps its single quotes, so the caller gets 'Error message not found' with the quotes
        // included.
        return "\'Error message not found\'";
    }

    /**
     * Formats a pattern with MessageFormat. Quoting is turned off by doubling every apostrophe, so
     * text such as Can't prints unchanged instead of opening a quoted section. A missing argument
     * leaves its {n} placeholder in place, and a null array element prints as null.
     */
    protected static String parse(String message, String[] args) {


        // Try "simple" message handling first
        try {
            // Traced: Can't find {0} becomes Can''t find {0}, and args {X} turn it into Can't find
            // X. The String[] is passed as MessageFormat's Object varargs array, so its elements
            // map to {0}, {1} and so on.
            return MessageFormat.format(message.replaceAll("(\')", "\'\'"), args);
        } catch (Exception e) {
            // Any failure, such as a null pattern or an unbalanced brace, is caught here instead
            // of reaching the caller.
            if (debug) {
                e.printStackTrace();
            }
        }

        // The fallback returns the pattern unformatted, placeholders included; for a null pattern
        // this is null.
        return message;

    }

    
}
