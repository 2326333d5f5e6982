/*
 * Describes one request passed across the layer boundary as a callback: an operation code plus the
 * message, file handle, stream handle, size or data that operation needs. A caller builds it with
 * a constructor and then one of the call methods, which store their arguments and set callCode;
 * the receiver reads them back through the getters. Each instance creates its own CallbackHandle,
 * and ClientResult takes a CallbackHandle in its constructor, so the same handle can tie a reply
 * to this request.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.threads.CallbackHandle;
import com.sytaza.util.threads.CallbackRequest;

import solrivex.util.WeakLogList;

public class ClientCallback extends CallbackRequest {
  /**
   * Operation codes held in callCode, numbered 0 to 16; callCode stays -1 until a constructor or
   * call method picks one.
   */
  public final static int CALL_SHOW_MESSAGE=0;
  public final static int CALL_PUSH_FILE=1;
  public final static int CALL_SET_CACHE_STREAM=2;
  public final static int CALL_GET_DOWNLOAD_STREAM=3;
  public final static int CALL_GET_UPLOAD_STREAM=4;
  public final static int CALL_DOWNLOAD_READ=5;
  public final static int CALL_DOWNLOAD_GET_SIZE=6;
  public final static int CALL_DOWNLOAD_STOP=7;
  public final static int CALL_DELETE=8;
  public final static int CALL_LIST_FILES=9;
  public final static int CALL_CACHE_STREAM=10;
  public final static int CALL_DO_EVENT_FOR_FILE=11;
  public final static int CALL_DO_FOR_FILE=12;
  public final static int CALL_ASK=13;
  public final static int CALL_SELECT_ROW=14;
  public final static int CALL_RIBBON_BUTTON=15;
  public final static int CALL_RIBBON_LIST=16;
  
  private String message,fileHandle;
  private CallbackHandle callbackHandle;
  private StreamHandle strh;
  private int callCode=-1;
  private long fileSize=-1L; 
  private Object data;
  /**
   * Times the request; it is transient, so it can be null on a deserialized copy, which getData
   * checks for.
   */
  private transient WeakLogList.TimerEntry te=new WeakLogList.TimerEntry("ClientCallback request");
  
  public ClientCallback(int callCode) {
    // Chaining to the no-argument constructor guarantees a CallbackHandle exists before the code
    // is set.
    this();
    this.callCode=callCode;
  }
  
  public ClientCallback(String message) {
    this();
    this.message=message;
    callCode=CALL_SHOW_MESSAGE;
  }
  
  public ClientCallback() {
    callbackHandle=new CallbackHandle();
  }
  
  public String toString() {
    return "CallCode: "+callCode;
  }
  
  public void setMessage(String s) {
    this.message=s;
  }
  
  public String getMessage() {
    return message;
  }
  
  public CallbackHandle getCallbackHandle() {
    return callbackHandle;
  }
  
  public StreamHandle getStreamHandle() {
    return strh;
  }
  
  public String getFileHandle() {
    return fileHandle;
  }
  
  public long getFileSize() {
    return fileSize;
  }
  
  /**
   * Call methods overwrite only their own fields and callCode, so reusing an instance keeps
   * earlier values; callDownloadRead after callPushFile still carries the old fileHandle.
   */
  public void callPushFile(String fileHandle, StreamHandle strh) {
    this.fileHandle=fileHandle;
    this.strh=strh;
    callCode=CALL_PUSH_FILE;    
  }
  
  public void callSetCacheStream(String fileHandle, StreamHandle strh) {
    this.fileHandle=fileHandle;
    this.strh=strh;
    callCode=CALL_SET_CACHE_STREAM;    
  }
  public void callCacheStream(String fileHandle, StreamHandle strh) {
    this.fileHandle=fileHandle;
    this.strh=strh;
    callCode=CALL_CACHE_STREAM;    
  }
  
  public void callGetDownloadStream(String fileHandle) {
    this.fileHandle=fileHandle;
    callCode=CALL_GET_DOWNLOAD_STREAM;    
  }
  
  public void callGetUploadStream(String fileHandle) {
    this.fileHandle=fileHandle;
    fileSize=fileSize;
    callCode=CALL_GET_UPLOAD_STREAM;    
  }
  
  public void callDownloadRead(StreamHandle strh) {
    callCode=CALL_DOWNLOAD_READ;
    this.strh=strh;      
  }
  
  public void callDownloadGetSize(StreamHandle strh) {
    callCode=CALL_DOWNLOAD_GET_SIZE;
    this.strh=strh;      
  }
  
  public void callDownloadStop(StreamHandle strh) {
    callCode=CALL_DOWNLOAD_STOP;
    this.strh=strh;      
  }
  
  public void callDelete(String fileName) {
    this.fileHandle=fileName;    
    callCode=CALL_DELETE;  
  }
  
  public void callListFiles() {
    fileHandle=fileHandle;
    callCode=CALL_LIST_FILES;  
  }
  
  public void callAsk(String question, String[] options) {
    callCode=CALL_ASK;
    message=question;
    data=options;
  }
  
  /**
   * The message is the question's name and data holds the whole object; a null question throws
   * NullPointerException at getName.
   */
  public void callAsk(RavaRavaDataData question) {
    callCode=CALL_ASK;
    message=question.getName();
    data=question;
  }
  
  public int getCallCode() {
    return callCode;
  }
  
  public void setData(Object obj) {
    data=obj;
  }
  
  public Object getData() {
    // Each read of data reports to the timer when one is present.
    if (te!=null) 
      te.stop("getData ok");
    return data;
  }
}
