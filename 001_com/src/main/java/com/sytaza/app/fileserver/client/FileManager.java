/*
 * Moves file content between the local file system and an HTTP file server. Each transfer is
 * identified by the BaseX-encoded serial of a StreamHandle, sent either as a request header or in
 * the URL path. Downloads go to a caller's stream or through a temp file that is then moved onto
 * the target path. Uploads are sent as a series of POST rounds of at most about CHUNK_SIZE bytes,
 * checked against an Adler-32 sum the server sends back, with retries controlled by the static
 * retry count and code. The static settings and the static fileBase are shared by every instance,
 * and a group of static helpers copies files, parses paths and handles extensions through that
 * base.
 */
package com.sytaza.app.fileserver.client;

import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interlayer.StreamException;
import com.sytaza.app.dms.layers.interlayer.StreamHandle;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.gui.components.ActionMediator;
import com.sytaza.app.fileserver.StreamObject;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RFException;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.filesystem.FileTools;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.filesystem.RavaFileGroup;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Vector;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

import solrivex.util.BaseX;
import solrivex.util.Log;

/**
 * Data file handler. Downloads and uploads files from/to file server.
 * 
 * Protocol. The connection url is pure from http://server.example/scriptname.
 * 
 * Upload: <ul> connect to URL with properties
 * <li> auric_upload = BaseX(OID)
 * </ul>
 * 
 * Download: <ul> connect to URL with properties
 * <li> auric_download = BaseX(OID)
 * <li> POST
 * </ul>
 * 
 * BaseX-encoding used to encode binary property values
 */
public class FileManager
{

    /**
     * Shared encoder for the serials in the upload and download headers and URL paths.
     */
    private static BaseX bx = new BaseX(5);

    /**
     * Read/write buffer size for every copy loop: 64*1024*5-1 = 327679 bytes.
     */
    private static int BUFFER_SIZE = 64 * 1024 * 5 - 1;
    /**
     * Upper bound on the bytes written per upload round: 64*1024*96-1 = 6291455 bytes; a round
     * stops once it has written at least this many.
     */
    private static int CHUNK_SIZE = 64 * 1024 * 96 - 1;

    /**
     * Number of extra attempts allowed per upload or download; 0 means a failing request is not
     * retried.
     */
    private static int RETRY_COUNT = 0;
    /**
     * HTTP status that may be retried; -1 lets any non-200 status be retried while attempts
     * remain.
     */
    private static int RETRY_CODE = -1;

    /**
     * When true the serial and file size go in the URL path (/download/... or
     * /upload/.../filesize/...) instead of in request headers.
     */
    private static boolean useUrlParam = false;

    /**
     * Resolves every file name the static helpers and getFile use; getFile replaces it with a new
     * base whenever forcebase is set.
     */
    private static RavaFileBase fileBase = new RavaFileBase();
    public static String forcebase;

    private URL url;

    private PluginModule pm;
    private SessionHandle sh;

    /**
     * Makes downloads use POST; nothing in the shown code changes it.
     */
    private boolean DOWNLOAD_POST = true;

    /**
     * When set, receives progress updates and the overwrite question; when null, getFile takes the
     * non-interactive path.
     */
    public MessagesController messages;

    /**
     * When false, the checksum returned after each upload round is not compared with the local
     * one.
     */
    private boolean notProxy = true;

    // last time we used the "apply all" option
    private static long applyAllTime;

    public FileManager(String url)
        throws StreamException
    {
        // A URL-only instance keeps the checksum check on.
        this( url, true );
    }

    public FileManager(String url, boolean notProxy)
        throws StreamException
    {
        // Creates the instance without a plugin module or session, so keep-alive calls, temp-dir
        // lookups and receipts are skipped.
        this( url, null, null );
        this.notProxy = notProxy;
    }

    public FileManager(String url, PluginModule pm, SessionHandle sh)
        throws StreamException
    {
        this.pm = pm;
        this.sh = sh;
        try
        {
            // A malformed URL is reported as StreamException 23013 carrying the parser's message.
            this.url = new URL( url );
        }
        catch(Exception e)
        {
            System.out.println( "[FileManager] Exceptional URL '" + url + "'" );
            throw new StreamException( 23013, new String[] {
                e.getMessage()
            }, e );
        }
    }

    public FileManager(URL url)
    {
        // Takes the URL as given, so nothing can fail here; pm and sh stay null.
        this.url = url;
    }

    public InputStream download( StreamHandle strh )
        throws Exception
    {
        URLConnection conn = null;
        // connect
        if (!useUrlParam)
        {
            // Single attempt with no retry loop; the returned stream is left open for the caller
            // to read and close.
            conn = getURLConnection( true, url, strh );
            ((HttpURLConnection) conn).setRequestProperty( "auric_download", bx.encode( strh.serial ) );
        }
        else conn = getConnection( true, url + "/download/" + bx.encode( strh.serial ), strh );

        int resCode;
        resCode = ((HttpURLConnection) conn).getResponseCode();
        // Any status other than 200 becomes StreamException 23013 with the server's response
        // message.
        if (resCode != HttpURLConnection.HTTP_OK)
            throw new StreamException( 23013, new String[] {
                ((HttpURLConnection) conn).getResponseMessage()
            }, null );

        log10( "Request: " + ((HttpURLConnection) conn).getResponseMessage() );

        InputStream is;
        is = conn.getInputStream();
        return is;
    }

    public static void setChunkSize( int cs )
    {
        // Static, so every instance uses the new size, including uploads already running, which
        // read it on each round.
        CHUNK_SIZE = cs;
    }

    public static void useUrlInsteadOfHeader( boolean b )
    {
        useUrlParam = b;
    }

    public static void setRetryCount( int i )
    {
        RETRY_COUNT = i;
    }

    public static void setRetryCode( int i )
    {
        RETRY_CODE = i;
    }

    public void download( StreamHandle strh, OutputStream os )
        throws StreamException
    {
        // Closes os when done but does not mirror the data to a StreamObject.
        download( strh, os, null );
    }

    public void download( StreamHandle strh, OutputStream os, StreamObject so )
        throws StreamException
    {
        try
        {
            // Errors propagate, but the finally block below still closes os, and any exception
            // from close is ignored.
            downloadNoClose( strh, os, so );
        }
        finally
        {
            try
            {
                os.close();
            }
            catch(Exception e)
            {
            }
        }
    }

    private void downloadNoClose( StreamHandle strh, OutputStream os, StreamObject so )
        throws StreamException
    {
        // The attempt budget is copied from the static setting, so each call starts with the full
        // count.
        int retryCount = RETRY_COUNT;
        try
        {
            URLConnection conn = null;
            // Each pass opens a fresh connection; there is no pause between attempts. Example:
            // RETRY_COUNT 2 allows three requests in all.
            while (true)
            {
                log10( "connecting to url: '" + url + "'" );
                // connect
                if (!useUrlParam)
                {
                    conn = getURLConnection( true, url, strh );
                    ((HttpURLConnection) conn).setRequestProperty( "auric_download", bx.encode( strh.serial ) );
                }
                else conn = getConnection( true, url + "/download/" + bx.encode( strh.serial ), strh );
                int resCode = ((HttpURLConnection) conn).getResponseCode();

                // Only 200 leaves the loop; any other code is either retried or thrown.
                if (resCode == HttpURLConnection.HTTP_OK) break;

                log10( "Request failed: code: " + ((HttpURLConnection) conn).getResponseCode()
                    + " message: " + ((HttpURLConnection) conn).getResponseMessage() );

                // Retries while attempts remain and the status matches RETRY_CODE, or RETRY_CODE
                // is -1 so any status counts.
                if (retryCount > 0 && (RETRY_CODE == resCode || RETRY_CODE == -1))
                    retryCount--;
                else
                {
                    if (Log.shouldDebug( 10, "ObjectFiles" ))
                    {
                        log10( "Request: " + ((HttpURLConnection) conn).getResponseMessage() );
                        // Header index 0 is the HTTP status line, so the dump starts at 1 and
                        // stops at the first missing field.
                        for (int i = 1; conn.getHeaderField( i ) != null; i++)
                            log10( "- " + conn.getHeaderFieldKey( i ) + ": " + conn.getHeaderField( i ) );
                    }
                    throw new StreamException( 23013, new String[] {
                        ((HttpURLConnection) conn).getResponseMessage()
                    }, null );
                }
            }

            log10( "Request: " + ((HttpURLConnection) conn).getResponseMessage() );
            InputStream is;
            is = conn.getInputStream();
            try
            {
                // Copies the body to os and closes the input both on success and on failure; os
                // stays open for the caller.
                readStreamToOs( is, os, so, strh );
            }
            finally
            {
                is.close();
            }
        }
        catch(StreamException se)
        {
            // StreamExceptions pass through unchanged so their codes are kept; all other errors
            // below become 23013.
            throw se;
        }
        catch(Exception e)
        {
            throw new StreamException( 23013, new String[] {
                e.getMessage()
            }, e );
        }
    }

    public RavaFile downloadToFile( RavaFileGroup.SingleFile sf, RavaBooleanData deleteOld, RavaFileBase base )
        throws StreamException
    {
        try
        {
            // Checks the file's name against the given base before anything is downloaded; a
            // failure there becomes 23013.
            sf.checkFilename( base );
        }
        catch(Exception e)
        {
            throw new StreamException( 23013,
                new String[] {
                    e.getMessage()
                }, e );
        }
        log10( "download: " + sf );
        // Downloads to sf's current name, which checkFilename may have set.
        return download( (StreamHandle) sf.getIS(), sf.getName(), deleteOld );
    }

    private RavaFile download( StreamHandle strh, String filename, RavaBooleanData deleteOld )
        throws StreamException
    {

        OutputStream fos = null;
        RavaFile downloadTempFile = null;
        try
        {
            // Creates a temp file and passes isTempFile=true so getFile skips the overwrite check
            // for it.
            downloadTempFile =
                getFile( File.createTempFile( "solrivex_download", "tmp" ).getAbsolutePath(), new RavaBooleanData(
                    "DeleteOld",
                    false ), true );
            log10( "Create temp file for download " + downloadTempFile.getAbsolutePath() );

            // May show the file-exists question or wait, as getFile describes, before the target
            // is used.
            RavaFile f = getFile( filename, deleteOld, false );
            // Stores the target path in the session receipt when a session with a receipt is
            // present.
            if (sh != null && sh.kuitti != null) sh.kuitti.set( "Receipt_DownloadFileName", "" + f, 0 );

            // Creates missing parent folders of the target so the move below has somewhere to go.
            f.mkSubDirs();
            fos = downloadTempFile.getOutputStream();

            // Writes into the temp file, not the target, so the target only changes once the whole
            // body has arrived.
            downloadNoClose( strh, fos, null );

            try
            {
                // The stream is closed before the move and fos is cleared, so the error handlers
                // below do not close it again.
                fos.close();
                fos = null;
                log10( "Move temp file " + downloadTempFile.getAbsolutePath() + " to " + f.getAbsolutePath() );
                // Moves the complete temp file onto the target path.
                FileTools.moveFile( downloadTempFile.getFile(), f.getFile() );
                Log.log( "[ObjectFiles]", 10, "FileManager: delete " + downloadTempFile );
                // Deletes the temp file by its path once the move has run.
                downloadTempFile.delete();
            }
            catch(Exception ef)
            {
                throw ef;
            }
            log10( "File '" + filename + "' downloaded and closed" );
            return f;
        }
        catch(StreamException e)
        {
            // Closes the stream and removes the partial temp file on failure; errors during this
            // cleanup are ignored so the original exception is the one thrown.
            try
            {
                if (fos != null) fos.close();
                fos = null;
                if (downloadTempFile != null)
                {
                    Log.log( "[ObjectFiles]", 10, "FileManager: delete " + downloadTempFile );
                    downloadTempFile.delete();
                }
            }
            catch(Exception e1)
            {
            }
            throw e;
        }
        catch(Exception e)
        {
            // Same cleanup for other failures, which are then wrapped as 23015.
            try
            {
                if (fos != null) fos.close();
                fos = null;
                if (downloadTempFile != null)
                {
                    Log.log( "[ObjectFiles]", 10, "FileManager: delete " + downloadTempFile );
                    downloadTempFile.delete();
                }
            }
            catch(Exception e1)
            {
            }
            throw new StreamException( 23015,
                new String[] {
                    e.getMessage()
                }, e );
        }
    }

    private RavaFile uploadX( StreamHandle strh, String filename, int location )
        throws StreamException
    {
        RavaFile f = null;
        InputStream fis;
        try
        {
            // isTempFile=true skips the file-exists check; errors locating the file become 23013,
            // while errors opening it below become 23014.
            f = getFile( filename, new RavaBooleanData( "DeleteOld", false ), true );
            fis = null;
        }
        catch(Exception e)
        {
            throw new StreamException( 23013,
                new String[] {
                    e.getMessage()
                }, e );
        }
        try
        {
            fis = f.getInputStream();
        }
        catch(Exception e)
        {
            throw new StreamException( 23014,
                new String[] {
                    e.getMessage()
                }, e );
        }

        // Upload errors pass through as StreamException; the local file object is returned on
        // success.
        upload( strh, fis, location, f.length() );

        return f;
    }

    public RavaFile upload1( RavaFileGroup.SingleFile sf, RavaFileBase base, RavaFileBase base2, RavaFileBase base3, RavaFileBase base4 )
        throws Exception
    {
        RavaFile f;
        // The name is saved so that each fallback attempt can restore it before checkFile runs
        // again.
        String name = sf.getName();

        try
        {
            log10( "upload check force filebase: " + base );
            f = sf.checkFile( base );
        }
        catch(Exception e)
        {
            // Tries up to four bases in order, base, base2, base3 then base4; the first null
            // fallback rethrows the last error.
            if (base2 == null) throw e;
            try
            {
                log10( "upload recheck force filebase: " + base2 );
                // Restores the saved name and clears the reference name, so each attempt starts
                // from the same state no matter what the failed checkFile left.
                sf.setName( name );
                sf.setRefName( null );
                f = sf.checkFile( base2 );
            }
            catch(Exception e2)
            {
                if (base3 == null) throw e2;
                try
                {
                    log10( "upload recheck force filebase: " + base3 );
                    sf.setName( name );
                    sf.setRefName( null );
                    f = sf.checkFile( base3 );
                }
                catch(Exception e3)
                {
                    if (base4 == null) throw e3;
                    log10( "upload recheck force filebase: " + base4 );
                    sf.setName( name );
                    sf.setRefName( null );
                    f = sf.checkFile( base4 );
                }
            }

        }
        // An empty file is rejected with RFException 43098, flagged for the user, before any
        // connection is made.
        if (f.size() == 0)
        {
            RFException rfe = new RFException( 43098, new String[] {
                f.getName()
            } );
            rfe.setForUser();
            throw rfe;
        }
        // The upload uses RavaFileGroup.FILE_LOCATION as its location, which upload passes to the
        // keep-alive call.
        upload( (StreamHandle) sf.getOS(), f.getInputStream(), RavaFileGroup.FILE_LOCATION, f.length() );
        // The uploaded path is stored in the session receipt only after the upload succeeds.
        if (sh != null && sh.kuitti != null) sh.kuitti.set( "Receipt_UploadFileName", "" + f, 0 );
        return f;
    }

    public void upload( RavaFileGroup files, RavaFileBase base )
        throws Exception
    {
        upload( files, base, null, null, null );
    }

    public void upload( RavaFileGroup files, RavaFileBase base, RavaFileBase base2, RavaFileBase base3,
                        RavaFileBase base4 )
        throws Exception
    {
        // Collects the group's files and uploads them one by one; the first failure stops the
        // loop, and files already sent stay uploaded.
        Vector v = new Vector();
        files.getFiles( v );
        for (int i = 0; i < v.size(); i++)
        {
            RavaFileGroup.SingleFile sf = (RavaFileGroup.SingleFile) v.elementAt( i );
            upload1( sf, base, base2, base3, base4 );
        }
    }

    public String upload( StreamHandle strh, InputStream is, int location, long streamLength )
        throws StreamException
    {

        // The running Adler-32 sum covers each byte of the stream once, across all rounds and
        // retries, and is returned as a decimal string.
        Checksum checkSum = new Adler32();

        // The attempt budget is shared by transport failures and checksum mismatches, for the
        // whole stream rather than per round.
        int retryCount = RETRY_COUNT;
        // Retrying needs mark/reset, so the input is wrapped in a BufferedInputStream whenever
        // retries are allowed.
        if (RETRY_COUNT > 0) is = new BufferedInputStream( is );

        try
        {
            // define buffer
            byte[] buffer = new byte[BUFFER_SIZE];

            int len = -1;
            long total = 0;
            log10( "entering upload loop" );

            int lap = 0;
            long time = System.currentTimeMillis();
            long summed = 0;
            // Progress is shown in kilobytes: a 5242880-byte stream gives lenK = 5120.
            int lenK = (int) (streamLength / 1024);
            if (messages != null) messages.showSubProcess( "TriMsg_FileUploadK", 0, lenK, -1 );
            do
            {
                // mark for retry
                if (retryCount > 0) is.mark( CHUNK_SIZE + BUFFER_SIZE + 4096 );
                // Byte position at the start of this round; total is set back to it when the round
                // is sent again.
                long roundStart = total;

                // Lap counter of the rounds started; it is incremented but not read.
                lap++;
                log10( "starting upload round - url: " + url );
                // connect
                URLConnection conn = null;
                // Every round is its own POST request carrying the same serial and the total
                // stream size.
                if (!useUrlParam)
                {
                    conn = getURLConnection( false, url, strh );
                    ((HttpURLConnection) conn).setRequestProperty( "auric_upload", bx.encode( strh.serial ) );
                    ((HttpURLConnection) conn).setRequestProperty( "auric_filesize", "" + streamLength );
                }
                else
                    conn =
                        getConnection( false, url + "/upload/" + bx.encode( strh.serial ) + "/filesize/" + streamLength,
                            strh );

                ((HttpURLConnection) conn).setRequestMethod( "POST" );
                // With a header-based URL, conn comes from getURLConnection and is
                // HttpURLConnection, so the casts above are needed for the header calls.
                conn.connect();
                // write stream
                int chunk_size = 0;
                // Holds a write error when retries remain, so the response code is still read and
                // the round can be retried instead of ending the upload.
                Exception eTmp = null;
                try
                {
                    OutputStream os;
                    os = conn.getOutputStream();

                    do
                    {
                        // A read can return up to BUFFER_SIZE bytes, so a round may go past
                        // CHUNK_SIZE by nearly one buffer; the mark limit above allows for that
                        // plus 4096 spare.
                        len = is.read( buffer );

                        if (len > 0)
                        {

                            os.write( buffer, 0, len );

                            // Example: round 1 sums bytes 0 to 1000 and summed becomes 1000; after
                            // a reset a 700-byte read at total=500 gives off=500, so only the last
                            // 200 bytes are added and summed becomes 1200.
                            if (total + len > summed)
                            {
                                // The checksum covers each byte once. Bytes sent again after a
                                // reset that were already added in an earlier round are skipped.
                                int off = (int) Math.max( 0, summed - total );
                                checkSum.update( buffer, off, len - off );
                                summed = total + len;
                            }

                            total += len;
                        }

                        // At end of stream len is -1, which also ends the inner loop through the
                        // len >= 0 test.
                        chunk_size += len;
                        // At most once every three minutes while a session is set, pm.getTmpDir is
                        // called with this upload's location and its result is discarded.
                        if (System.currentTimeMillis() - time > 3 * 60 * 1000 && sh != null)
                        {
                            pm.getTmpDir( sh, location );

                            time = System.currentTimeMillis();
                        }

                        if (messages != null) messages.showSubProcess( "TriMsg_FileUploadK", (int) (total / 1024), lenK, -1 );

                    }
                    while ( (chunk_size < CHUNK_SIZE) && len >= 0 );

                    // Closing the request body completes this round's request before the response
                    // is read.
                    os.close();
                }
                catch(Exception e)
                {
                    if (retryCount > 0)
                    {
                        eTmp = e;
                        eTmp.printStackTrace();
                    }
                    else throw e;
                }

                // send
                int resCode = ((HttpURLConnection) conn).getResponseCode();
                // A 200 status means this round was accepted; its body's first line is the
                // server's checksum.
                if (resCode == HttpURLConnection.HTTP_OK)
                {
                    log10( "Request: " + ((HttpURLConnection) conn).getResponseMessage() );

                    InputStream is2 = conn.getInputStream();

                    // server's check sum
                    String remoteSum;
                    try
                    {
                        remoteSum = getRemoteSum( is2 );
                    }
                    finally
                    {
                        is2.close();
                    }

                    if (Log.shouldDebug( 10, "ObjectFiles" ))
                    {
                        log10( "Checksum: local:" + checkSum.getValue() + " remote:" + remoteSum );
                    }

                    // check if server received everything properly
                    if (notProxy && (remoteSum == null || !remoteSum.equals( "" + checkSum.getValue() )))
                    {
                        // error if retry count = 0 or error code not -1
                        // this causes error in any case once retry code is not
                        // -1
                        if (retryCount <= 0 || RETRY_CODE != -1)
                        {
                            // A mismatch is fatal when no attempts remain or when a specific retry
                            // code is set; only RETRY_CODE -1 allows a checksum retry.
                            throw new StreamException( 23016 );
                        }
                        else
                        {

                            // The round after a reset resends bytes already counted in the
                            // checksum, and those bytes are not added to it again.
                            // Resetting len keeps the outer loop going even when the failed round
                            // had already reached end of stream, so the same chunk is sent again.
                            len = 0;
                            // go to marked position
                            is.reset();
                            // Going back to the round's start byte count matches the reset stream;
                            // the checksum is not rolled back because of the summed guard.
                            total = roundStart;
                            retryCount--;
                        }
                    }

                }
                else
                {
                    // Throws 23013 when attempts are used up, or when a specific retry code is set
                    // and this status differs from it.
                    if (retryCount <= 0 || resCode != RETRY_CODE && RETRY_CODE != -1)
                        throw new StreamException( 23013,
                            new String[] {
                                ((HttpURLConnection) conn).getResponseMessage()
                            },
                            null );

                    // Setting len to 0 keeps the outer loop going even if this failed round
                    // reached end of stream.
                    len = 0;
                    // go to marked position
                    is.reset();
                    total = roundStart;
                    retryCount--;
                }
            }
            while (len >= 0);
            // The input stream is closed here on success and in both handlers on failure, so the
            // caller must not reuse it.
            is.close();

            // Stores the byte count of the final position, not counting bytes sent again, in the
            // session receipt.
            if (sh != null && sh.kuitti != null) sh.kuitti.set( "Receipt_UploadSize", "" + total, 2 );
            log10( "leaving upload loop (" + total + " bytes)" );
        }
        catch(StreamException se)
        {
            try
            {
                is.close();
            }
            catch(Exception e)
            {
            }
            throw se;
        }
        catch(Exception e)
        {
            try
            {
                is.close();
            }
            catch(Exception e1)
            {
            }
            throw new StreamException( 23013,
                new String[] {
                    e.getMessage()
                }, e );
        }
        // return check sum as string
        return "" + checkSum.getValue();
    }

    private String getRemoteSum( InputStream is )
        throws IOException
    {
        BufferedReader br = new BufferedReader( new InputStreamReader( is ) );
        // Only the first line of the response is read; an empty body gives null, which counts as a
        // mismatch.
        return br.readLine();
    }

    private RavaFile getFile( String filename, RavaBooleanData deleteOld, boolean isTempFile )
        throws Exception
    {
        return getFile( filename, deleteOld, isTempFile, true );
    }

    private RavaFile getFile( String filename, RavaBooleanData deleteOld, boolean isTempFile, boolean waitToDelete )

        throws Exception
    {
        // A forced base replaces the static base shared by all instances and is also used as the
        // temp directory below.
        if (forcebase != null)
        {
            fileBase = new RavaFileBase( forcebase );
        }
        RavaFile file = fileBase.getFile( filename );
        String tmpDir = "";

        // With a plugin module, the session's temp directory for location 1 is looked up so that
        // existing files there can be reused without asking.
        if (pm != null) tmpDir = pm.getTmpDir( sh, 1 );

        if (forcebase != null)
        {
            tmpDir = forcebase;
        }

        // An existing file inside the temp directory or its subfolders is returned without any
        // question.
        if (file.exists() && pm != null && FileTools.isInFolderOrSubfolder( filename, tmpDir ))
        {
            log10( "File exists in temp directory." );
        }

        else if (file.exists() && (deleteOld == null || deleteOld.isEmpty() || !deleteOld.getValue()) && !isTempFile)
        {
            // Reached when the file exists, the delete-old flag is null, empty or false, and the
            // file is not a temp file.
            log10( "File exists and deleteOld flag = " + deleteOld );
            // check if apply all option is still valid
            if (applyAllTime == ActionMediator.actionTime)
            {
                // The apply-all choice holds only while ActionMediator.actionTime still equals the
                // time stored when the user ticked it.
                deleteOld = new RavaBooleanData( "DeleteOld", true );
            }
            if (messages == null)
            {
                // Without a message controller the method waits one second and checks once more;
                // with apply-all in effect, the second check passes deleteOld=true and returns the
                // file.
                if (waitToDelete)
                {
                    Thread.sleep( 1000 );
                    return getFile( filename, deleteOld, isTempFile, false );
                }

                // When the file still exists on the second check, a suppressed StreamException
                // 23017 with the file name is thrown.
                Exception exception = new Exception("File '" + filename + "' already exists.");
                StreamException se = new StreamException(23017, new String[]{exception.getMessage()}, exception);
                se.setSupressed( true );
                throw se;
            }
            else
            {
            // Shows the file name read-only together with an apply-all checkbox, which starts
            // unchecked.
            RavaRavaDataData rrdd = new RavaRavaDataData( "TriAsk_FileExistsContinue" );
            RavaStringData rsd = new RavaStringData( "TriAsk_FileExistsContinue", filename );
            rsd.setAttribute( "editable", "false" );
            rrdd.add( rsd );
            RavaBooleanData rbd = new RavaBooleanData( "apply all" , "false" );
            rrdd.add( rbd );

            messages.showQuestion( rrdd );

            // Only the apply-all checkbox is read back here; if showQuestion returns, the file is
            // returned.
            if (rbd.getValue(false))
            {
                applyAllTime = ActionMediator.actionTime;
            }
            }
        }
        // An existing file is not deleted here: the download's move replaces it only once the new
        // file is complete, so a failed download leaves it as it was.
        return file;
    }

    private void readStreamToOs( InputStream is, OutputStream os, StreamObject so, StreamHandle strh )
        throws IOException, StreamException
    {
        // Besides copying, this loop also feeds the optional StreamObject and the progress
        // display.
        byte[] buffer = new byte[BUFFER_SIZE];
        int len = -1;
        long time = System.currentTimeMillis();

        long counter = 0;

        // Progress is shown in bytes against the handle's size, both cast to int.
        if (messages != null) messages.showSubProcess( "TriMsg_DownloadFile", 0, (int) strh.getSize(), -1 );

        do
        {
            len = is.read( buffer );
            if (len > 0)
            {
                os.write( buffer, 0, len );
            }
            if (so != null && len > 0)
            {
                so.write( strh, buffer, 0, len );
            }

            // Every three minutes or more while a session is set, the temp dir is looked up and
            // any error is ignored, so the copy keeps going.
            if (System.currentTimeMillis() - time > 3 * 60 * 1000)
            {
                try
                {
                    if (sh != null)
                    {
                        pm.getTmpDir( sh, 1 );

                        time = System.currentTimeMillis();
                    }
                }
                catch(Exception e)
                {
                }
            }

            // The final -1 from read is not added, so counter ends at the number of bytes copied.
            if (len > 0) counter += len;

            if (messages != null) messages.showSubProcess( "TriMsg_DownloadFile", (int) counter, (int) strh.getSize(), -1 );
        }
        while (len >= 0);
        is.close();

        // The received byte count is stored in the session receipt after the stream is drained and
        // closed.
        if (sh != null && sh.kuitti != null) sh.kuitti.set( "Receipt_DownloadSize", "" + counter, 2 );
        if (so != null)
            try
            {
                // The StreamObject is stopped only after a full copy; errors from stop are
                // ignored.
                so.stop( strh );
            }
            catch(Exception e)
            {
            }

    }

    private HttpURLConnection getConnection( boolean download, String url, StreamHandle strh )
        throws UnknownHostException, IOException
    {
        // Builds the URL from the string, then sets it up the same way as a header-based
        // connection.
        return getURLConnection( download, new URL( url ), strh );
    }

    private HttpURLConnection getURLConnection( boolean download, URL url, StreamHandle strh )
        throws UnknownHostException, IOException
    {
        HttpURLConnection conn;
        // Returns an unconnected connection so callers can still add headers and change the
        // method.
        conn = (HttpURLConnection) url.openConnection();
        conn.setAllowUserInteraction( false );
        // Caches are off so every request reaches the server.
        conn.setUseCaches( false );
        conn.setDoInput( true );
        // Downloads have no request body; uploads enable output for the POST body.
        if (download)
        {
            if (DOWNLOAD_POST)
            {
                conn.setDoOutput( false );
                conn.setRequestMethod( "POST" );
            }
            else
            {
                conn.setDoOutput( false );
            }
        }
        else conn.setDoOutput( true );
        return conn;
    }

    private static void log10( String message )
    {
        Log.log( "ObjectFiles", 10, "FileManager: " + message );
    }

    public static void copyFileToDir( String fromFile, String to )
        throws Exception
    {
        // Adds a '/' unless the folder already ends in '/' or '\': "out" and "a/b.txt" give
        // "out/b.txt". The folder string must not be empty.
        String toFile =
            to
                + ((to.charAt( to.length() - 1 ) == '/' || to.charAt( to.length() - 1 ) == '\\') ? "" : "/")
                + fileBase.getFile( fromFile ).getName();
        copyFile( fromFile, toFile );
    }

    public static void copyFile( String fromFile, String toFile )
        throws Exception
    {
        InputStream from = fileBase.getFile( fromFile ).getInputStream();
        OutputStream to;
        try
        {
            // If the target cannot be opened, the source stream is closed before the error is
            // rethrown.
            to = fileBase.getFile( toFile ).getOutputStream();
        }
        catch(Exception e)
        {
            from.close();
            throw e;
        }
        // copyStreams closes both streams.
        copyStreams( from, to );
        // we got here if the copy succeeded
        log10( "copied \"" + fromFile + "\" to \"" + toFile + "\"" );
    }

    public static void copyStreams( InputStream from, OutputStream to )
        throws IOException
    {
        byte[] buffer = new byte[BUFFER_SIZE];
        int readBytes = -1;
        try
        {
            // Reads until -1; zero-length reads write nothing.
            while ( (readBytes = from.read( buffer )) != -1)
            {
                if (readBytes > 0)
                    to.write( buffer, 0, readBytes );
            }

        }
        finally
        {
            // Both streams are closed even after a failure; errors from close are logged, not
            // thrown, so a copy error is still the one the caller sees.
            try
            {
                from.close();
            }
            catch(Exception e)
            {
                Log.e( "ObjectFiles", 10, e.getMessage(), e );
            }
            try
            {
                to.close();
            }
            catch(Exception e)
            {
                Log.e( "ObjectFiles", 10, e.getMessage(), e );
            }
        }
    }

    /**
     * Change the name of this file to new name. The new name will be checked
     * against directory sdirectory. If the name contains elements from the
     * old directory then it will be removed when building the new name.
     */
    public static String forceDirectory( String fileName, String dirName )
        throws Exception
    {
        // Joins dirName and fileName by plain concatenation, so dirName needs its trailing
        // separator.
        RavaFile root = fileBase.getFile( dirName );
        RavaFile file = fileBase.getFile( dirName + fileName );
        // The file's path relative to the folder is joined to dirName again and returned as a
        // canonical path.
        RavaFile ret = fileBase.getFile( dirName + parseName( root.getFile(), file.getFile() ) );

        return ret.getFile().getCanonicalPath();
    }

    /**
     * parse file name when directory transfer is on this attribute contains the
     * file path without normal directory reference list of matching directory.
     */
    public static String parseName( java.io.File root, java.io.File file )
    {

        try
        {
            String rootName = root.getCanonicalPath();
            String fileName = file.getCanonicalPath();
            // Both paths are canonical, so ".." parts and links are resolved before the prefix
            // test.
            if (!fileName.startsWith( rootName )) return null;
            if (rootName.length() == fileName.length())
                return "";
            String rootPrefix = rootName.endsWith( File.separator ) ? rootName : rootName + File.separator;
            // Requires a separator after the root: root /data/x and file /data/xyz/a share the
            // prefix "/data/x" but give null.
            if (!fileName.startsWith( rootPrefix )) return null;
            // Example: root /data and file /data/sub/a.txt give "sub/a.txt".
            return fileName.substring( rootPrefix.length() );
        }
        catch(Exception e)
        {
            // Failures to resolve a canonical path are printed, and null is returned as for a file
            // outside the root.
            e.printStackTrace();
        }
        return null;
    }

    public static RavaFile fixFileFolder( java.io.File dir, String f, boolean ignorePath )
        throws Exception
    {
        // With ignorePath only the last name part is kept: "a/b/c.txt" is placed in dir as
        // "c.txt".
        if (ignorePath)
            return fileBase.getFolderFile( dir, fileBase.getFile( f ).getName() );
        else
            return fileBase.getFolderFile( dir, f );
    }

    public static String copyFileFilter( String f1, String f2 )
    {
        FileManager.getFileFilter( f1 );
        // Puts f1's extension on f2 without its own: f1 "a.pdf" and f2 "b.txt" give "b.pdf".
        return FileManager.removeFileFilter( f2 ) + FileManager.getFileFilter( f1 );
    }

    public static String getFileFilter( String name )
    {

        // Searches the whole string for the last dot, so "archive.tar.gz" gives ".gz", dot
        // included, and a name without a dot gives "".
        int index = name.lastIndexOf( "." );
        if (index >= 0) return name.substring( index );
        return "";
    }

    public static String removeFileFilter( String name )
    {
        // Cuts at the last dot: "archive.tar.gz" gives "archive.tar"; a name without a dot is
        // returned as is.
        int index = name.lastIndexOf( "." );
        if (index >= 0) return name.substring( 0, index );
        return name;
    }

    public static String readFileToString( String name )
        throws Exception
    {
        // Each line gets "\n" appended, so line breaks become "\n" and the result ends with one;
        // an empty file gives "".
        StringBuffer sb = new StringBuffer();
        BufferedReader in = new BufferedReader( fileBase.getFile( name ).getReader() );
        while (true)
        {
            String line = in.readLine();
            if (line == null) break;
            sb.append( line );
            sb.append( "\n" );
        }
        in.close();
        return sb.toString();
    }

    public void deleteTriggerFile( String fileName )
    {
        log10( "delete file: " + fileName );
        try
        {
            // Uses java.io.File directly rather than fileBase; exceptions are logged and not
            // rethrown.
            File f = new File( fileName );
            Log.log( "[ObjectFiles]", 10, "FileManager: delete " + f );
            f.delete();
        }
        catch(Exception e)
        {
            log10( "delete file '" + fileName + "' failed: " + e );
        }
    }
}
