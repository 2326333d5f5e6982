/*
 * Defines an exception that carries a numeric error code, optional string arguments and an
 * optional cause, and turns it into text in several forms. Message texts come from RFMessages,
 * looked up by code and arguments and optionally through a NonStaticMessages instance; most forms
 * put "ERROR#" and the code in front. Several methods walk the cause chain recursively for as long
 * as each cause is itself an RFException, so inner codes are reported before outer ones. The
 * stack-trace helpers shorten the printed trace and remove some package prefixes. getMethods
 * summarizes the current thread's live call stack.
 */
package com.sytaza.util;

import com.sytaza.util.language.NonStaticMessages;
import com.sytaza.util.text.StringTools;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

import solrivex.util.SolrivexException;
import solrivex.util.SolrivexExceptionWrapper;

/**
 * An exception with an error code that adds two per-instance flags, visible and modal, to the
 * state it inherits. It uses the inherited cause, args, kuitti and clientTrace fields directly.
 * Most of its text methods differ only in whether they include the "ERROR#code: " prefix, whether
 * they recurse into the cause, and whether they use this exception or the one returned by
 * getSignificant().
 */
@SuppressWarnings("serial")
public class RFException extends SolrivexException implements Serializable {

  /**
   * Static, so it is shared by every instance. While it is false, getMessage(NonStaticMessages)
   * and getMessageS report only this exception's own code and text and ignore the cause.
   */
  private static boolean debug = false;
  
  /**
   * Per-instance visibility flag. Every constructor sets it to true and setVisible changes it, but
   * isVisible also checks suppression and the cause, so this flag alone does not decide the
   * result.
   */
  private boolean visible;
    
  /**
   * The digits in each constant name match its value, so ERROR_CODE_003021 is 3021. The leading
   * zeros appear only in the name, because an int literal written with a leading 0 would be read
   * as octal.
   */
  public static final int ERROR_CODE_000001 = 1;
  public static final int ERROR_CODE_000002 = 2;
  public static final int ERROR_CODE_001000 = 1000;
  public static final int ERROR_CODE_001001 = 1001;
  public static final int ERROR_CODE_001002 = 1002;
  public static final int ERROR_CODE_001003 = 1003;
  public static final int ERROR_CODE_001004 = 1004;
  public static final int ERROR_CODE_001005 = 1005;
  public static final int ERROR_CODE_002000 = 2000;
  public static final int ERROR_CODE_003000 = 3000;
  public static final int ERROR_CODE_003001 = 3001;
  public static final int ERROR_CODE_003002 = 3002;
  public static final int ERROR_CODE_003003 = 3003;
  public static final int ERROR_CODE_003004 = 3004;
  public static final int ERROR_CODE_003005 = 3005;
  public static final int ERROR_CODE_003006 = 3006;
  public static final int ERROR_CODE_003007 = 3007;
  public static final int ERROR_CODE_003008 = 3008;
  public static final int ERROR_CODE_003009 = 3009;
  public static final int ERROR_CODE_003010 = 3010;
  public static final int ERROR_CODE_003011 = 3011;
  public static final int ERROR_CODE_003012 = 3012;
  public static final int ERROR_CODE_003013 = 3013;
  public static final int ERROR_CODE_003014 = 3014;
  public static final int ERROR_CODE_003015 = 3015;
  public static final int ERROR_CODE_003016 = 3016;
  public static final int ERROR_CODE_003017 = 3017;
  public static final int ERROR_CODE_003018 = 3018;
  public static final int ERROR_CODE_003019 = 3019;
  public static final int ERROR_CODE_003020 = 3020;
  public static final int ERROR_CODE_003021 = 3021;
  public static final int ERROR_CODE_004000 = 4000;
  public static final int ERROR_CODE_004001 = 4001;
  public static final int ERROR_CODE_004002 = 4002;
  public static final int ERROR_CODE_004003 = 4003;
  public static final int ERROR_CODE_004004 = 4004;
  public static final int ERROR_CODE_004005 = 4005;
  public static final int ERROR_CODE_004006 = 4006;
  public static final int ERROR_CODE_004007 = 4007;
  public static final int ERROR_CODE_004008 = 4008;
  public static final int ERROR_CODE_004009 = 4009;
  public static final int ERROR_CODE_004010 = 4010;
  public static final int ERROR_CODE_004011 = 4011;
  public static final int ERROR_CODE_004012 = 4012;
  public static final int ERROR_CODE_004013 = 4013;
  public static final int ERROR_CODE_004014 = 4014;
  public static final int ERROR_CODE_004015 = 4015;
  public static final int ERROR_CODE_004016 = 4016;
  public static final int ERROR_CODE_004017 = 4017;
  public static final int ERROR_CODE_004018 = 4018;
  public static final int ERROR_CODE_004019 = 4019;
  public static final int ERROR_CODE_004020 = 4020;
  public static final int ERROR_CODE_004021 = 4021;
  public static final int ERROR_CODE_004022 = 4022;
  public static final int ERROR_CODE_004023 = 4023;
  public static final int ERROR_CODE_004024 = 4024;
  public static final int ERROR_CODE_004025 = 4025;
  public static final int ERROR_CODE_004026 = 4026;
  public static final int ERROR_CODE_004027 = 4027;
  public static final int ERROR_CODE_004028 = 4028;
  public static final int ERROR_CODE_004029 = 4029;
  public static final int ERROR_CODE_005000 = 5000;
  public static final int ERROR_CODE_005001 = 5001;
  public static final int ERROR_CODE_007000 = 7000;
  public static final int ERROR_CODE_007001 = 7001;
  public static final int ERROR_CODE_008000 = 8000;
  public static final int ERROR_CODE_008001 = 8001;
  public static final int ERROR_CODE_008002 = 8002;
  public static final int ERROR_CODE_008003 = 8003;
  public static final int ERROR_CODE_009001 = 9001;
  public static final int ERROR_CODE_009002 = 9002;
  public static final int ERROR_CODE_009003 = 9003;
  public static final int ERROR_CODE_009004 = 9004;
  public static final int ERROR_CODE_009005 = 9005;
  public static final int ERROR_CODE_009006 = 9006;
  public static final int ERROR_CODE_009007 = 9007;
  public static final int ERROR_CODE_009008 = 9008;
  public static final int ERROR_CODE_009009 = 9009;
  public static final int ERROR_CODE_009010 = 9010;
  public static final int ERROR_CODE_009011 = 9011;
  public static final int ERROR_CODE_009012 = 9012;
  public static final int ERROR_CODE_009013 = 9013;
  public static final int ERROR_CODE_009014 = 9014;
  public static final int ERROR_CODE_009015 = 9015;
  public static final int ERROR_CODE_009016 = 9016;
  public static final int ERROR_CODE_020000 = 20000;
  public static final int ERROR_CODE_020001 = 20001;
  public static final int ERROR_CODE_020002 = 20002;
  public static final int ERROR_CODE_020003 = 20003;
  public static final int ERROR_CODE_021000 = 21000;
  public static final int ERROR_CODE_022000 = 22000;
  public static final int ERROR_CODE_022001 = 22001;
  public static final int ERROR_CODE_022002 = 22002;
  public static final int ERROR_CODE_022003 = 22003;
  public static final int ERROR_CODE_022004 = 22004;
  public static final int ERROR_CODE_023000 = 23000;
  public static final int ERROR_CODE_023001 = 23001;
  public static final int ERROR_CODE_023002 = 23002;
  public static final int ERROR_CODE_023003 = 23003;
  public static final int ERROR_CODE_023004 = 23004;
  public static final int ERROR_CODE_023005 = 23005;
  public static final int ERROR_CODE_023006 = 23006;
  public static final int ERROR_CODE_023007 = 23007;
  public static final int ERROR_CODE_023008 = 23008;
  public static final int ERROR_CODE_023009 = 23009;
  public static final int ERROR_CODE_023010 = 23010;
  public static final int ERROR_CODE_023011 = 23011;
  public static final int ERROR_CODE_023012 = 23012;
  public static final int ERROR_CODE_023013 = 23013;
  public static final int ERROR_CODE_023014 = 23014;
  public static final int ERROR_CODE_023015 = 23015;
  public static final int ERROR_CODE_023016 = 23016;
  public static final int ERROR_CODE_023017 = 23017;
  public static final int ERROR_CODE_023018 = 23018;
  public static final int ERROR_CODE_023019 = 23019;
  public static final int ERROR_CODE_023020 = 23020;
  public static final int ERROR_CODE_023021 = 23021;
  public static final int ERROR_CODE_024000 = 24000;
  public static final int ERROR_CODE_025000 = 25000;
  public static final int ERROR_CODE_025001 = 25001;
  public static final int ERROR_CODE_025002 = 25002;
  public static final int ERROR_CODE_025003 = 25003;
  public static final int ERROR_CODE_025004 = 25004;
  public static final int ERROR_CODE_030000 = 30000;
  public static final int ERROR_CODE_030001 = 30001;
  public static final int ERROR_CODE_030002 = 30002;
  public static final int ERROR_CODE_030999 = 30999;
  public static final int ERROR_CODE_040000 = 40000;
  public static final int ERROR_CODE_041000 = 41000;
  public static final int ERROR_CODE_042000 = 42000;
  public static final int ERROR_CODE_042001 = 42001;
  public static final int ERROR_CODE_042002 = 42002;
  public static final int ERROR_CODE_042003 = 42003;
  public static final int ERROR_CODE_042004 = 42004;
  public static final int ERROR_CODE_042005 = 42005;
  public static final int ERROR_CODE_042006 = 42006;
  public static final int ERROR_CODE_042007 = 42007;
  public static final int ERROR_CODE_042008 = 42008;
  public static final int ERROR_CODE_043000 = 43000;
  public static final int ERROR_CODE_043001 = 43001;
  public static final int ERROR_CODE_043002 = 43002;
  public static final int ERROR_CODE_043003 = 43003;
  public static final int ERROR_CODE_043004 = 43004;
  public static final int ERROR_CODE_043005 = 43005;
  public static final int ERROR_CODE_043006 = 43006;
  public static final int ERROR_CODE_043007 = 43007;
  public static final int ERROR_CODE_043008 = 43008;
  public static final int ERROR_CODE_043009 = 43009;
  public static final int ERROR_CODE_043010 = 43010;
  public static final int ERROR_CODE_043011 = 43011;
  public static final int ERROR_CODE_043012 = 43012;
  public static final int ERROR_CODE_043013 = 43013;
  public static final int ERROR_CODE_043014 = 43014;
  public static final int ERROR_CODE_043015 = 43015;
  public static final int ERROR_CODE_043016 = 43016;
  public static final int ERROR_CODE_043017 = 43017;
  public static final int ERROR_CODE_043018 = 43018;
  public static final int ERROR_CODE_043019 = 43019;
  public static final int ERROR_CODE_043020 = 43020;
  public static final int ERROR_CODE_043021 = 43021;
  public static final int ERROR_CODE_043022 = 43022;
  public static final int ERROR_CODE_043023 = 43023;
  public static final int ERROR_CODE_043024 = 43024;
  public static final int ERROR_CODE_043025 = 43025;
  public static final int ERROR_CODE_043026 = 43026;
  public static final int ERROR_CODE_043027 = 43027;
  public static final int ERROR_CODE_043028 = 43028;
  public static final int ERROR_CODE_043029 = 43029;
  public static final int ERROR_CODE_043030 = 43030;
  public static final int ERROR_CODE_043031 = 43031;
  public static final int ERROR_CODE_043032 = 43032;
  public static final int ERROR_CODE_043033 = 43033;
  public static final int ERROR_CODE_043034 = 43034;
  public static final int ERROR_CODE_043035 = 43035;
  public static final int ERROR_CODE_043036 = 43036;
  public static final int ERROR_CODE_043037 = 43037;
  public static final int ERROR_CODE_043038 = 43038;
  public static final int ERROR_CODE_043039 = 43039;
  public static final int ERROR_CODE_043040 = 43040;
  public static final int ERROR_CODE_043041 = 43041;
  public static final int ERROR_CODE_043042 = 43042;
  public static final int ERROR_CODE_043043 = 43043;
  public static final int ERROR_CODE_043044 = 43044;
  public static final int ERROR_CODE_043045 = 43045;
  public static final int ERROR_CODE_043046 = 43046;
  public static final int ERROR_CODE_043047 = 43047;
  public static final int ERROR_CODE_043048 = 43048;
  public static final int ERROR_CODE_043049 = 43049;
  public static final int ERROR_CODE_043050 = 43050;
  public static final int ERROR_CODE_043051 = 43051;
  public static final int ERROR_CODE_043052 = 43052;
  public static final int ERROR_CODE_043053 = 43053;
  public static final int ERROR_CODE_043054 = 43054;
  public static final int ERROR_CODE_043055 = 43055;
  public static final int ERROR_CODE_043056 = 43056;
  public static final int ERROR_CODE_043057 = 43057;
  public static final int ERROR_CODE_043058 = 43058;
  public static final int ERROR_CODE_043059 = 43059;
  public static final int ERROR_CODE_043060 = 43060;
  public static final int ERROR_CODE_043061 = 43061;
  public static final int ERROR_CODE_043062 = 43062;
  public static final int ERROR_CODE_043063 = 43063;
  public static final int ERROR_CODE_043064 = 43064;
  public static final int ERROR_CODE_043065 = 43065;
  public static final int ERROR_CODE_043066 = 43066;
  public static final int ERROR_CODE_043067 = 43067;
  public static final int ERROR_CODE_043068 = 43068;
  public static final int ERROR_CODE_043069 = 43069;
  public static final int ERROR_CODE_043070 = 43070;
  public static final int ERROR_CODE_043071 = 43071;
  public static final int ERROR_CODE_043072 = 43072;
  public static final int ERROR_CODE_043073 = 43073;
  public static final int ERROR_CODE_043074 = 43074;  
  public static final int ERROR_CODE_043075 = 43075;  
  public static final int ERROR_CODE_043076 = 43076;
  public static final int ERROR_CODE_043077 = 43077;
  public static final int ERROR_CODE_043078 = 43078;
  public static final int ERROR_CODE_043079 = 43079;
  public static final int ERROR_CODE_043080 = 43080;
  public static final int ERROR_CODE_043081 = 43081;
  public static final int ERROR_CODE_043082 = 43082;
  public static final int ERROR_CODE_043083 = 43083;
  public static final int ERROR_CODE_043084 = 43084;
  public static final int ERROR_CODE_043085 = 43085;
  public static final int ERROR_CODE_043086 = 43086;
  public static final int ERROR_CODE_043087 = 43087;
  public static final int ERROR_CODE_043088 = 43088;
  public static final int ERROR_CODE_043089 = 43089;
  public static final int ERROR_CODE_043090 = 43090;
  public static final int ERROR_CODE_043091 = 43091;
  public static final int ERROR_CODE_043092 = 43092;  
  public static final int ERROR_CODE_043093 = 43093;  
  public static final int ERROR_CODE_043094 = 43094;
  public static final int ERROR_CODE_043095 = 43095;
  public static final int ERROR_CODE_043096 = 43096;
  public static final int ERROR_CODE_043097 = 43097;
  public static final int ERROR_CODE_043098 = 43098;
  public static final int ERROR_CODE_043099 = 43099;
  public static final int ERROR_CODE_043100 = 43100;
  public static final int ERROR_CODE_043101 = 43101;
  public static final int ERROR_CODE_043102 = 43102;
  public static final int ERROR_CODE_043103 = 43103;
  public static final int ERROR_CODE_043104 = 43104;
  public static final int ERROR_CODE_043105 = 43105;
  public static final int ERROR_CODE_043106 = 43106;
  public static final int ERROR_CODE_043107 = 43107;
  public static final int ERROR_CODE_043108 = 43108;
  public static final int ERROR_CODE_043109 = 43109;  
  public static final int ERROR_CODE_043110 = 43110;
  public static final int ERROR_CODE_044000 = 44000;
  public static final int ERROR_CODE_044001 = 44001;
  public static final int ERROR_CODE_044002 = 44002;
  public static final int ERROR_CODE_044003 = 44003;
  public static final int ERROR_CODE_044004 = 44004;
  public static final int ERROR_CODE_044005 = 44005;
  public static final int ERROR_CODE_044006 = 44006;
  public static final int ERROR_CODE_044007 = 44007;
  public static final int ERROR_CODE_044008 = 44008;
  public static final int ERROR_CODE_044009 = 44009;
  public static final int ERROR_CODE_044010 = 44010;
  public static final int ERROR_CODE_044011 = 44011;  
  public static final int ERROR_CODE_044012 = 44012;  
  public static final int ERROR_CODE_045000 = 45000;
  public static final int ERROR_CODE_045001 = 45001;
  public static final int ERROR_CODE_046000 = 46000;
  public static final int ERROR_CODE_050000 = 50000;
  public static final int ERROR_CODE_050001 = 50001;
  public static final int ERROR_CODE_050002 = 50002;
  public static final int ERROR_CODE_051001 = 51001;
  public static final int ERROR_CODE_052000 = 52000;
  public static final int ERROR_CODE_052001 = 52001;
  public static final int ERROR_CODE_052002 = 52002;
  public static final int ERROR_CODE_052003 = 52003;
  public static final int ERROR_CODE_052004 = 52004;
  public static final int ERROR_CODE_052005 = 52005;
  public static final int ERROR_CODE_053000 = 53000;
  public static final int ERROR_CODE_053001 = 53001;
  public static final int ERROR_CODE_053002 = 53002;
  public static final int ERROR_CODE_053003 = 53003;
  public static final int ERROR_CODE_053004 = 53004;
  public static final int ERROR_CODE_053005 = 53005;
  public static final int ERROR_CODE_053006 = 53006;
  public static final int ERROR_CODE_053007 = 53007;
  public static final int ERROR_CODE_053008 = 53008;
  public static final int ERROR_CODE_053009 = 53009;
  public static final int ERROR_CODE_053010 = 53010;
  public static final int ERROR_CODE_053011 = 53011;
  public static final int ERROR_CODE_053012 = 53012;
  public static final int ERROR_CODE_053013 = 53013;
  public static final int ERROR_CODE_053014 = 53014;
  public static final int ERROR_CODE_053015 = 53015;
  public static final int ERROR_CODE_053016 = 53016;
  public static final int ERROR_CODE_053017 = 53017;
  public static final int ERROR_CODE_053018 = 53018;
  public static final int ERROR_CODE_053019 = 53019;
  public static final int ERROR_CODE_053020 = 53020;
  public static final int ERROR_CODE_053021 = 53021;
  public static final int ERROR_CODE_053022 = 53022;
  public static final int ERROR_CODE_053023 = 53023;
  public static final int ERROR_CODE_053024 = 53024;

  public static final int ERROR_CODE_053025 = 53025;

  public static final int ERROR_CODE_053026 = 53026;

  public static final int ERROR_CODE_053027 = 53027;

  public static final int ERROR_CODE_053028 = 53028;
  public static final int ERROR_CODE_053029 = 53029;
  public static final int ERROR_CODE_053030 = 53030;
  public static final int ERROR_CODE_053031 = 53031;
  public static final int ERROR_CODE_053032 = 53032;
  public static final int ERROR_CODE_053033 = 53033;
  public static final int ERROR_CODE_053034 = 53034;
  public static final int ERROR_CODE_053035 = 53035;
  public static final int ERROR_CODE_053036 = 53036;
  public static final int ERROR_CODE_053037 = 53037;
  public static final int ERROR_CODE_053038 = 53038;
  public static final int ERROR_CODE_053039 = 53039;
  public static final int ERROR_CODE_053040 = 53040;
  public static final int ERROR_CODE_053041 = 53041;
  public static final int ERROR_CODE_053042 = 53042;
  public static final int ERROR_CODE_053043 = 53043;
  public static final int ERROR_CODE_053044 = 53044;
  public static final int ERROR_CODE_053045 = 53045;

  public static final int ERROR_CODE_053046 = 53046;

  public static final int ERROR_CODE_053047 = 53047;

  public static final int ERROR_CODE_053048 = 53048;

  public static final int ERROR_CODE_053049 = 53049;
  public static final int ERROR_CODE_053050 = 53050;

  public static final int ERROR_CODE_053051 = 53051;

  public static final int ERROR_CODE_053052 = 53052;

  public static final int ERROR_CODE_053053 = 53053;

  public static final int ERROR_CODE_053054 = 53054;

  public static final int ERROR_CODE_053055 = 53055;
  public static final int ERROR_CODE_053056 = 53056;
  public static final int ERROR_CODE_053057 = 53057;
  public static final int ERROR_CODE_053058 = 53058;
  public static final int ERROR_CODE_053059 = 53059;
  public static final int ERROR_CODE_053060 = 53060;
  public static final int ERROR_CODE_053061 = 53061;
  public static final int ERROR_CODE_053062 = 53062;
  public static final int ERROR_CODE_053063 = 53063;
  public static final int ERROR_CODE_054000 = 54000;
  public static final int ERROR_CODE_054001 = 54001;
  public static final int ERROR_CODE_054002 = 54002;
  public static final int ERROR_CODE_054003 = 54003;
  public static final int ERROR_CODE_055000 = 55000;
  public static final int ERROR_CODE_060000 = 60000;
  public static final int ERROR_CODE_060101 = 60101;
  public static final int ERROR_CODE_060102 = 60102;
  public static final int ERROR_CODE_060103 = 60103;
  public static final int ERROR_CODE_060104 = 60104;
  public static final int ERROR_CODE_060105 = 60105;
  public static final int ERROR_CODE_062000 = 62000;
  public static final int ERROR_CODE_062001 = 62001;
  public static final int ERROR_CODE_062002 = 62002;
  public static final int ERROR_CODE_062003 = 62003;
  public static final int ERROR_CODE_062004 = 62004;
  public static final int ERROR_CODE_062005 = 62005;
  public static final int ERROR_CODE_062006 = 62006;
  
  /**
   * From here on, the declaration order is not numeric: 124000 comes before 123000, and 113000
   * comes after 125000. Code that relies on order should sort by value.
   */
  public static final int ERROR_CODE_099000 = 99000;
  public static final int ERROR_CODE_099001 = 99001;
  public static final int ERROR_CODE_111000 = 111000;
  public static final int ERROR_CODE_112000 = 112000;
  public static final int ERROR_CODE_114000 = 114000;
  public static final int ERROR_CODE_118000 = 118000;
  public static final int ERROR_CODE_119000 = 119000;
  public static final int ERROR_CODE_120000 = 120000;
  public static final int ERROR_CODE_124000 = 124000;
  public static final int ERROR_CODE_123000 = 123000;
  public static final int ERROR_CODE_125000 = 125000;
  public static final int ERROR_CODE_113000 = 113000;
  public static final int ERROR_CODE_113001 = 113001;
  public static final int ERROR_CODE_115000 = 115000;
  public static final int ERROR_CODE_115001 = 115001;
  public static final int ERROR_CODE_115002 = 115002;
  public static final int ERROR_CODE_115003 = 115003;
  public static final int ERROR_CODE_115004 = 115004;
  public static final int ERROR_CODE_115005 = 115005;
  public static final int ERROR_CODE_115006 = 115006;
  public static final int ERROR_CODE_116000 = 116000;
  public static final int ERROR_CODE_116001 = 116001;
  public static final int ERROR_CODE_117000 = 117000;
  public static final int ERROR_CODE_121000 = 121000;
  public static final int ERROR_CODE_122000 = 122000;
  public static final int ERROR_CODE_999000 = 999000;
  public static final int ERROR_CODE_999001 = 999001;
  public static final int ERROR_CODE_999002 = 999002;
  /**
   * Per-instance flag. Every constructor sets it to false, and only setModal changes it.
   */
  private boolean modal;

  /**
   * Builds the exception from a wrapper handed to the superclass. Unlike the other constructors,
   * it passes no explicit code, args or cause.
   */
  public RFException(SolrivexExceptionWrapper sew)
  {
    super(sew);
    visible = true;
    modal = false;
  }
  
  /**
   * A code with no arguments and no cause. Both are passed to the superclass as null, so the
   * cause-walking methods stop at this exception.
   */
  public RFException(int error_code)
  {
    super(error_code, null, null);
    visible = true;
    modal = false;    
  }
  
  /**
   * The args array is passed on to the superclass, and the message methods later hand it to
   * RFMessages together with the code.
   */
  public RFException(int error_code, String[] args)
  {
    super(error_code, args, null);
    visible = true;
    modal = false;
  }
  
  /**
   * Here the cause can be any Exception. Only causes that are RFException instances are followed
   * by hasCode, getOfCode, isVisible and the recursive message forms; any other cause appears only
   * through its toString or its stack trace.
   */
  public RFException(int error_code, Exception cause)
  {
    super(error_code, null, cause);
    visible = true;
    modal = false;
  }

  public RFException(int error_code, String[] args, Exception cause)
  {
    super(error_code, args, cause);
    visible = true;
    modal = false;
  }

  public String toString()
  {
    return super.toString();
  }
  
  /**
   * Returns only the looked-up text for this exception's own code and args, without the "ERROR#"
   * prefix and without a NonStaticMessages instance.
   */
  public String toLocaleString()
  {
    return RFMessages.getMessage(getErrorCode(), args);
  }
  
  /**
   * Same as the one-argument form with a null NonStaticMessages, which is passed straight through
   * to RFMessages.
   */
  public String getLongMessage()
  {
    return getLongMessage(null);
  }
 
  /**
   * Builds one line per link in the chain, innermost first. For example, if an RFException with
   * code 2000 wraps one with code 1000 and no cause, the result is "ERROR#1000: <text of 1000>", a
   * newline, then " => ERROR#2000: <text of 2000>". Unlike getMessage(NonStaticMessages), this
   * form always includes the cause and does not depend on debug.
   */
  public String getLongMessage(NonStaticMessages nsm)
  {
    if( cause != null ) {
      // The cause recurses through getLongMessage, so every RFException deeper in the chain adds
      // its own line.
      if( RFException.class.isAssignableFrom(cause.getClass()) ) {
        return "" + ((RFException)cause).getLongMessage(nsm) + "\n => ERROR#" + getErrorCode() + ": " +
          RFMessages.getMessage(getErrorCode(), args, nsm);
      } else {
        // A cause that is not an RFException contributes its toString text and ends the chain.
        return "" + cause + "\n => ERROR#" + getErrorCode() + ": " +
          RFMessages.getMessage(getErrorCode(), args, nsm);       
      }
    }
    return "ERROR#" + getErrorCode() + ": " + RFMessages.getMessage(getErrorCode(), args, nsm);
  }

  /**
   * Keeps everything on one line. With debug on and a cause present, the result has the shape
   * "ERROR#1000: a => ERROR#2000: b", innermost first. Otherwise only "ERROR#code: text" for this
   * exception is returned.
   */
  public String getMessage(NonStaticMessages nsm)
  {
    if( debug && cause != null ) {
      if( RFException.class.isAssignableFrom(cause.getClass()) ) {
        return "" + ((RFException)cause).getMessage(nsm) + " => ERROR#" + getErrorCode() + ": " + RFMessages.getMessage(getErrorCode(), args, nsm);
      } else {
        return "" + cause + " => ERROR#" + getErrorCode() + ": " + RFMessages.getMessage(getErrorCode(), args, nsm);        
      }
    }
    return "ERROR#" + getErrorCode() + ": " + RFMessages.getMessage(getErrorCode(), args, nsm);       
  }
  
  /**
   * Overrides the usual Throwable message. It reports whatever exception getSignificant() returns
   * rather than necessarily this one, so getMessage on an outer wrapper can show an inner code.
   */
  public String getMessage()
  {
    return getSignificant().getMessageS();
  }

  /**
   * Without nsm. Under debug, the cause is shown only by its toString and is not expanded
   * recursively as getMessage(NonStaticMessages) does.
   */
  public String getMessageS()
  {
    if( debug && cause != null ) {
      return "" + cause + " => ERROR#" + getErrorCode() + ": " + RFMessages.getMessage(getErrorCode(), args);
    }
    return "ERROR#" + getErrorCode() + ": " + RFMessages.getMessage(getErrorCode(), args);
  }
  
  /**
   * The same text as toLocaleString: the looked-up message with no "ERROR#" prefix.
   */
  public String getSimpleMessage()
  {
    return RFMessages.getMessage(getErrorCode(), args);
  }

  public String getUserMessage()
  {
    return getUserMessage(null);
  }
      
  /**
   * Uses the code and args of the significant exception, not this one's. Because of that, this
   * result can differ from getMessage(nsm) when the two are different objects.
   */
  public String getUserMessage(NonStaticMessages nsm)
  {
    SolrivexException se = getSignificant();
    
    return "ERROR#" + se.getErrorCode() + ": " + RFMessages.getMessage(se.getErrorCode(), se.getArgs(), nsm);
  }

  public int getSignificantErrorCode()
  {
    return getSignificant().getErrorCode();
  }
  
  /**
   * Like getUserMessage, but without the "ERROR#code: " prefix and with no NonStaticMessages.
   */
  public String getSignificantMessage()
  {
    SolrivexException se = getSignificant();
    
    return RFMessages.getMessage(se.getErrorCode(), se.getArgs());
  }
  
  /**
   * Combines the texts of the significant exception and of the significant cause. A non-null
   * kuitti contributes its forException() text plus a newline at the front in every branch. For
   * example, with texts "A" and "B" the result is "A\nB", while two equal texts give just "A".
   */
  public String getSignificantMessages()
  {
    SolrivexException se = getSignificant();
    SolrivexException sc = getSignificantCause();
    String k = "";
    if (kuitti != null)
    {
      k = kuitti.forException() + "\n";
    }
    
    if( sc == null ) {
      return k + RFMessages.getMessage(se.getErrorCode(), se.getArgs());
    }
    
    String s1 = RFMessages.getMessage(se.getErrorCode(), se.getArgs());
    String s2 = RFMessages.getMessage(sc.getErrorCode(), sc.getArgs());
    
    // Two equal non-null texts are written only once. If either text is null, both are joined
    // anyway, and "null" appears as text.
    if( s1 != null && s2 != null && s1.equals(s2) ) return k + s1;
    
    return k + s1 + "\n" + s2;
  }
  
  /**
   * Returns the inherited cause field directly, which can be any Throwable or null.
   */
  public Throwable getRavaCause()
  {
    return cause;
  }
  
  /**
   * Checks this exception first, then each nested RFException cause in turn. The search stops at
   * the first cause that is not an RFException, even if that cause wraps further RFExceptions.
   */
  public boolean hasCode(int number)
  {
    if( getErrorCode() == number ) return true;
    if( cause != null && RFException.class.isAssignableFrom(cause.getClass()) ) {
      return ((RFException)cause).hasCode(number);
    }
    return false;
  }
  
  /**
   * Returns the outermost exception in the chain whose code matches, or null. It follows the same
   * chain rule as hasCode, so a cause that is not an RFException ends the search.
   */
  public RFException getOfCode(int number)
  {
    if( this.getErrorCode() == number ) return this;
    if( cause != null && RFException.class.isAssignableFrom(cause.getClass()) ) {
      return ((RFException)cause).getOfCode(number);
    }
    
    return null;
  }

  /**
   * A null throwable gives an empty string. RFExceptions are sent to the instance method so that
   * their causes and package prefixes are handled there. Other throwables are printed in full and
   * then cut at the first occurrence of "sun.reflect".
   */
  public static String getStackTraceString(Throwable e)
  {
    if( e == null ) return "";
    
    if( RFException.class.isAssignableFrom(e.getClass()) ) return ((RFException)e).getStackTraceString();
    
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    e.printStackTrace(pw);
    
    String ret = sw.toString();
    int i = ret.indexOf("sun.reflect");
    // The cut only happens when the match is past position zero. For example, "Boom\n\tat x\n\tat
    // sun.reflect.A" becomes "Boom\n\tat x\n\tat ..." and everything after the marker is dropped.
    if( i > 0 ) ret = ret.substring(0, i) + "...";
    return ret;
  }
  
  public String getStackTraceString()
  {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    
    // Going through the static helper means a nested RFException cause is rendered by its own
    // instance method. The chain is therefore formatted recursively, and each level gets its own
    // "Caused by:" header.
    String causeStack = getStackTraceString(cause);
    if( causeStack != null && causeStack.length() > 0 ) {
      causeStack = "\n\nCaused by:\n" + causeStack;
    }
    
    // Calls the superclass printer directly and not this class's override. The override prints the
    // cause first, which would put the cause's trace in this part a second time.
    super.printStackTrace(pw);
    
    String ret = sw.toString();
    int i = ret.indexOf("sun.reflect");
    // The "sun.reflect" cut is applied only to this exception's own trace, before the cause text
    // is appended. A cause's trace was already cut separately by the static helper.
    if( i > 0 ) ret = ret.substring(0, i) + "...";
    
    // Appends the cause part, which is empty when there is no cause because the static helper
    // returns "" for null.
    ret += causeStack;
    
    // Each prefix is passed to StringTools.replaceAll with an empty replacement, applied to the
    // whole combined text including the cause part. For example,
    // "com.sytaza.util.text.StringTools.replaceAll" is shortened to "text.StringTools.replaceAll".
    ret = StringTools.replaceAll(ret, "com.sytaza.app.dms.layers.", "");
    ret = StringTools.replaceAll(ret, "com.sytaza.util.", "");
    ret = StringTools.replaceAll(ret, "com.solrivex.api.", "");
    return ret;
  }  
  
  /**
   * Writes the cause's trace before this exception's, so the innermost failure appears first. An
   * RFException cause reaches this same override again, which recurses down the chain.
   */
  public void printStackTrace(PrintWriter pw)
  {
    if( cause != null ) cause.printStackTrace(pw);
    super.printStackTrace(pw);
  }
  
  public void setVisible(boolean b)
  {
    visible = b;
  }
  
  /**
   * A suppressed exception reports false before the flag or the cause is looked at. When the cause
   * is an RFException, the result is taken from the cause's isVisible instead of from this
   * instance's flag.
   */
  public boolean isVisible()
  {
    if( isSupressed() ) return false;
    
    boolean ret = true;
    if( !visible ) ret = false;
    if( cause != null && RFException.class.isAssignableFrom(cause.getClass()) ) {
      ret = ((RFException)cause).isVisible();
    }
    return ret;
  }

  /**
   * Replaces the inherited clientTrace with a new SolrivexException built from a fixed text key. A
   * Throwable's stack is captured when it is constructed, so this records the stack at the moment
   * of this call.
   */
  public void setClientTrace()
  {
    clientTrace = new SolrivexException("Exception_ClientTrace");
  }
  
  /**
   * Never returns normally: it always throws an RFException with code 99001, the value of
   * ERROR_CODE_099001, marked as suppressed and as a cancel. Because of the suppression, isVisible
   * on that exception reports false. The String return type lets a call stand as the value of a
   * return statement in a method that returns String.
   */
  public static String cancel() throws RFException
  {
    RFException rfe = new RFException(99001);
    rfe.setSupressed(true);
    rfe.setCancel(true);
    throw rfe;
  }

  public void setModal(boolean modal)
  {
    this.modal = modal;
  }

  public boolean isModal()
  {
    return modal;
  }
  
  /**
   * Lists up to length frames from packages starting with com.sytaza, starting from the outermost
   * caller and moving inward. Frames from other packages are skipped and do not count toward
   * length. This method's own frame is the innermost one and can appear when length allows.
   */
  public static String getMethods(int length, boolean longMode)
  {
    // A fresh Throwable captures the current stack. Element 0 is this method, and the last element
    // is the outermost caller.
    Throwable t = new Throwable();
    StackTraceElement[] elements = t.getStackTrace();

    String ret = "";
    
    int index = 0;
    // Walks from the outermost frame inward. The loop stops after length matching frames have been
    // added, or when the frames run out.
    for(int i = elements.length-1; i >= 0 && index < length; i--) {
      String sc = elements[i].getClassName();
      int ln = elements[i].getLineNumber();
      if( sc.startsWith("com.sytaza") ) {
        // The separator depends on the array position, not on how many frames were already added.
        // If the outermost frame is skipped, the first added name starts with a space.
        if( i < elements.length-1 ) ret += " ";
        if( longMode ) ret += getModule(sc) + ".";
        ret += elements[i].getMethodName();
        // The line number is appended only when it is positive. StackTraceElement uses negative
        // values when the line is unknown or the method is native.
        if( ln > 0 ) ret += ":" + ln;
        // Reaching a frame from the Logger class, from classes named below it, or from ClientProxy
        // ends the listing right away. That frame is included but not counted, so frames further
        // inside are never listed.
        if( sc.equals("com.sytaza.app.framework.server.Logger") || sc.startsWith("com.sytaza.app.framework.server.Logger.") || sc.startsWith("com.sytaza.app.dms.layers.clientproxy.ClientProxy") ) return ret; 
        index++;
      }      
    }
    
    return ret;
  }

  /**
   * Returns the text after the last dot. A name with no dot is returned whole, because lastIndexOf
   * gives -1 and substring(0) keeps everything. A nested class keeps its "$" form, such as
   * "Outer$Inner".
   */
  private static String getModule(String className)
  {
    return className.substring(className.lastIndexOf(".")+1);
  }
}
