/*
 * Maps numeric function ids to Layer4 methods and runs them by reflection. The static TABLE is
 * expanded once into FUNCS. execute calls call, which looks up the module and method name, gets
 * the target object from Layer4 and invokes the first method of that name whose parameters fits
 * accepts. Enumeration results live in the static ENUMS map and are shared by every dispatcher in
 * the process. The two reserved ids, GET_MANY and STOP, page through those enumerations or drop
 * them.
 */
package com.sytaza.app.dms.layers.serverproxy;

import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.sessions.SessionVessel;
import com.sytaza.util.threads.BufferVector;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs one SessionVessel on the server side of both transports. The function id names a method of
 * Layer4 or of one of its modules (the ids the client proxies send); the method is found by name and
 * by the types of the arguments. The result, or the exception, goes back as the vessel's result,
 * and the vessel keeps its key. An enumeration result is kept here and the client gets its key,
 * which it fetches with -204 and releases with -202.
 */
public class ServerProxyDispatcher
{
	/**
	 * Alternates a module name with a string of id and method name pairs separated by spaces. Each
	 * string needs an even number of words, or building the map fails with an out-of-bounds error
	 * during class initialization. Several ids may name the same method, e.g. -105 and -133 both
	 * name endSession; the overload used is then chosen by the argument types.
	 */
	private static final Object[] TABLE = {
		"AdminModule",
			"100 executeQuery 101 executeUpdate 102 beginTransaction 103 endTransaction 104 cancelTransaction 105 " +
			"getNextSequenceValue 106 executeBatch 107 getDataDefs 108 getValueDatas 109 createDataDef 110 " +
			"modifyDataDef 111 deleteDataDef 112 setDocDatas 113 deleteValueDatas 114 addValueData 115 " +
			"getGroupDefs 116 createGroupDef 117 modifyGroupDef 118 deleteGroupDef 119 getGrpUsers 120 " +
			"createGrpUser 121 deleteGrpUser 122 getUserDefs 123 createUserDef 124 modifyUserDef 125 " +
			"deleteUserDef 126 addUserData 127 setUserData 128 getAdminGroups 129 getAdminGroupName 130 " +
			"userHasDocuments 131 getAdminGroups 132 getUserGroups 133 updatePermissions 134 importUsers 135 " +
			"getDefaultBasketConfig",
		"CategoryModule",
			"2200 getCategories 2201 getRules",
		"DocumentModule",
			"500 doOperation 501 checkIn 513 getCustomFields 514 newDocument 515 getDocumentsCommand 516 " +
			"getDocuments 519 getPlotPrintersAndFolds 520 plotDocuments 521 setDocumentData 522 getDocumentData " +
			"523 getDocumentData 524 getTypeKey 525 changeFolder 526 changePrivilege 527 exists 528 " +
			"getDocumentData 529 getDocumentData 530 setCustomData 532 startTransaction 533 commitTransaction 534 " +
			"rollbackTransaction 535 isLocked 537 getFileFromServerFiltered 538 getDocumentFormats 539 " +
			"changeExpiredPrivilege 540 changeDocDBID 543 newDocument 544 getURL 545 getArchiveInformation 546 " +
			"getSecFormatLocationPath 548 getPossibleEvent 549 convert 550 getPossibleLinkTypes 551 " +
			"getTypeKeyForClass 552 getAttachments 553 getDocKey 554 getEvents 555 getEvent 556 getEvent 557 " +
			"getJobFiles 558 getMD5 559 getJobFile 560 getDocRevList 561 getNumberOfParentRel",
		"FmtDefModule",
			"600 getFilter 601 getName",
		"IdDefModule",
			"700 getNextIdSet 701 containsEmptyId",
		"Layer4",
			"-135 verifyTwoFactor -134 removeTwoFactor -133 endSession -131 removeJWT -130 verifyGDPR -126 " +
			"createUser -124 generateOrReuseCookiePassword -121 addReadOnlyAdminSession -119 " +
			"generateCookiePassword -118 keepAlive -117 isBOMSession -116 log -111 verifyAdminSession -110 " +
			"verifyAdminSession -108 freeAdminModule -107 lockAdminModule -105 endSession -104 isEditorSession " +
			"-102 openNewSession -101 getClientInfo -100 getSessionInformation",
		"LogModule",
			"800 getNext 801 setError 802 setInfo 803 setWarning 804 setDebug 805 setQuestion 806 getCurrentUsers " +
			"808 getTest 809 callMe 810 callbackError 811 send",
		"PluginModule",
			"900 getWorkDir 901 getTmpDir 905 getPluginDocument 906 getPluginDocument 909 getCurrentUserInfo 918 " +
			"getClientInfo 920 convert 922 sendMail 923 getSessionInformation",
		"PreTriggerModule",
			"2000 preTriggerGo 2001 needPreTriggerLaunch",
		"PropertyModule",
			"1000 getClientProperty 1001 getClientPropertyForLogin 1003 getUserProperty 1004 setUserProperty 1005 " +
			"isSetUserPropertyAllowed 1006 removeUserProperty 1009 getUserProperty 1010 setUserProperty 1014 " +
			"getTmpDir 1015 getWorkDir 1016 getUserInfo 1017 getUserInfo 1018 getAllUserInfo 1019 " +
			"getAllUserProperties 1020 clearUserProperties 1021 checkAndSetUserPassword 1022 getAllGroups 1024 " +
			"getServerWorkDir 1025 setUserPreferences",
		"SQLModule",
			"1300 startTransaction 1301 commit 1302 rollback 1303 update 1304 getQueryResultAsDataEnumeration " +
			"1305 getConnectionInfo",
		"SearchModule",
			"1400 getSelectedSearchableTypeFields 1401 getSelectedSearchableBasicFields 1402 " +
			"getSelectedSearchableCustomFields 1403 storeButtonSelection 1404 getButtonSelection 1405 " +
			"getPossibleButtons 1406 getSearchableColumns 1407 getSearchableColumnsByType 1408 " +
			"getViewableColumnNames 1409 searchDocuments 1410 getViewConditions 1411 getSearchConditions 1412 " +
			"getListOfViewConditions 1413 getListOfSearchConditions 1414 removeViewCondition 1415 " +
			"removeSearchCondition 1416 storeViewConditions 1417 storeSearchConditions 1418 " +
			"searchDocumentDataWithDocumentKeys 1419 getAddedFields 1420 getTypeData 1421 getSearchFields 1422 " +
			"getSelectedSearchField 1423 getNextSearchFields 1424 searchDocuments 1425 " +
			"getSelectedSearchableBasicFields 1426 doSearch 1427 getAllowedSearchableCustomFields 1428 " +
			"getRavaDataRules 1429 getRevNext 1430 getRevFix 1431 getRevLatest 1432 doTest 1433 fillQLField 1434 " +
			"getSearchFieldsNoPrivilege 1435 searchWords 1436 getClassData 1437 getPermissions 1438 getTypeBasket " +
			"1439 getBasket 1440 getSchema 1441 getSingleTypeBasket 1442 getDataSuggestion 1443 getLabels 1444 " +
			"getSchemaCounter 1445 search 1446 getSearchAnalysis",
		"ServerModule",
			"1500 searchLogMessages 1501 testSearch 1502 getLogUsers 1503 getNumberOfLogs 1504 logKeys 1505 " +
			"logDates 1506 logTimes 1507 logUsers 1508 logActions 1509 logDocids 1510 logDocrevs 1511 logMessages " +
			"1514 getAllMessages 1515 getNumberOfMessagesToday 1516 getNumberOfExceptionMessages 1517 " +
			"getNumberOfExceptionMessagesToday 1518 configureLogSizeDaemon 1519 isLogSizeDaemonRunning 1520 " +
			"getMaxLogSize 1521 writeLogMessages 1522 getLogActions 1523 getLogArchiveFileName 1524 clearCache",
		"StatDefModule",
			"1600 getStats 1601 getLevel 1602 getShortName 1603 getLongName 1604 isLoginOnly 1605 isNewRev 1606 " +
			"getDropLevel 1607 isRevRelease 1608 isOrigRelease 1609 getStatusDef 1610 getStatusDef",
		"StreamModule",
			"1900 stop 1901 getSize 1902 read 1903 write 1904 setSize",
		"TypeDefModule",
			"1700 getTypeKey 1701 getTypePath 1702 allowDocuments"
	};

	/** function id -> { module (or "Layer4"), method name } */
	private static final Map<Integer, String[]> FUNCS = new HashMap<Integer, String[]>();

	static
	{
		// E.g. "CategoryModule" with "2200 getCategories 2201 getRules" adds 2200 →
		// {CategoryModule, getCategories} and 2201 → {CategoryModule, getRules}. Negative ids such
		// as "-135" parse the same way.
		for (int i = 0; i < TABLE.length; i += 2)
		{
			String[] s = ((String) TABLE[i + 1]).split(" ");
			for (int j = 0; j < s.length; j += 2)
			{
				FUNCS.put(Integer.valueOf(s[j]), new String[] { (String) TABLE[i], s[j + 1] });
			}
		}
	}

	/** elements sent per -204 */
	private static final int BATCH = 100;
	/**
	 * Concurrent because the socket server runs vessels on pool threads. An enumeration stays here
	 * until its last batch is sent or STOP removes it.
	 */
	private static final Map<Integer, RMIEnumerationInterface> ENUMS = new ConcurrentHashMap<Integer, RMIEnumerationInterface>();
	/**
	 * The first enumeration key is 1, and each later result gets the next number.
	 */
	private static final AtomicInteger ENUM_KEYS = new AtomicInteger();

	private final Layer4 ll4;

	public ServerProxyDispatcher(Layer4 ll4)
	{
		this.ll4 = ll4;
	}

	/** Runs the vessel's call and puts the result or the exception into it; returns the same vessel. */
	public SessionVessel execute(SessionVessel vessel)
	{
		Object result;
		try
		{
			result = call(vessel.funcId, vessel.getArgs());
		}
		catch (InvocationTargetException e)
		{
			// The exception thrown by the method itself goes back, not the reflection wrapper, so
			// the client sees its own exception type.
			result = e.getCause();
		}
		catch (Exception e)
		{
			System.out.println("[ServerProxy] function " + vessel.funcId + ": " + e);
			result = e;
		}
		// Errors and other Throwables that are not Exceptions are printed here and sent only as a
		// RemoteException carrying their text.
		if (result instanceof Throwable && !(result instanceof Exception))
		{
			((Throwable) result).printStackTrace();
			result = new RemoteException("server: " + result);
		}
		vessel.setResult(result);
		try
		{
			// A trial serialization to a stream that discards its bytes. A result that can't be
			// serialized is replaced by a RemoteException here, so the transport's own writeObject
			// does not fail partway through a reply.
			new ObjectOutputStream(OutputStream.nullOutputStream()).writeObject(vessel);
		}
		catch (Exception e)
		{
			vessel.setResult(new RemoteException("function " + vessel.funcId + ": reply can't be sent: " + e));
		}
		return vessel;
	}

	private Object call(int funcId, Object[] args) throws Exception
	{
		if (args == null)
		{
			// Treating null arguments as none lets no-argument methods match, because fits
			// compares array lengths.
			args = new Object[0];
		}
		if (funcId == RMIEnumerationInterface.GET_MANY)
		{
			// Only args[1] is read, as the key that call returned for the enumeration.
			return fill((Integer) args[1]);
		}
		if (funcId == RMIEnumerationInterface.STOP)
		{
			// STOP with an unknown or already removed key does nothing and returns null.
			RMIEnumerationInterface en = ENUMS.remove(args[1]);
			if (en != null)
			{
				en.stop();
			}
			return null;
		}
		String[] f = FUNCS.get(Integer.valueOf(funcId));
		if (f == null)
		{
			throw new RemoteException("unknown function id " + funcId);
		}
		// The handle is taken before the 105 swap moves it to the second position. It is used only
		// to fetch the session's AdminModule.
		SessionHandle sh = (args.length > 0 && args[0] instanceof SessionHandle) ? (SessionHandle) args[0] : null;
		if (funcId == 105)
		{
			// getNextSequenceValue(int|String sequ, SessionHandle sh) is sent as { sh, sequ }
			args = new Object[] { args[1], args[0] };
		}
		Class<?> type;
		Object target;
		if (f[0].equals("Layer4"))
		{
			type = Layer4.class;
			target = ll4;
		}
		else
		{
			// The interface is looked up by name in the rmi package next to Layer4. Modules other
			// than AdminModule come from a no-argument Layer4 getter, e.g. SearchModule from
			// getSearchModule.
			type = Class.forName(Layer4.class.getPackage().getName() + ".rmi." + f[0]);
			target = f[0].equals("AdminModule") ? ll4.getAdminModule(sh) : Layer4.class.getMethod("get" + f[0]).invoke(ll4);
		}
		for (Method m : type.getMethods())
		{
			// Overloads are told apart only by argument count and types; the first method that
			// getMethods returns and that fits is invoked.
			if (m.getName().equals(f[1]) && fits(m.getParameterTypes(), args))
			{
				Object o = m.invoke(target, args);
				// The enumeration itself stays on the server; the client receives only an Integer
				// key to fetch it with.
				if (o instanceof RMIEnumerationInterface)
				{
					Integer key = Integer.valueOf(ENUM_KEYS.incrementAndGet());
					ENUMS.put(key, (RMIEnumerationInterface) o);
					return key;
				}
				return o;
			}
		}
		throw new RemoteException("function id " + funcId + ": no " + f[0] + "." + f[1] + " takes these arguments");
	}

	private static boolean fits(Class<?>[] params, Object[] args)
	{
		if (params.length != args.length)
		{
			return false;
		}
		for (int i = 0; i < params.length; i++)
		{
			// A null argument fits any reference parameter but no primitive one. Otherwise the
			// argument must be an instance of the boxed parameter type, e.g. Integer 5 fits int
			// but Long 5 does not, because no widening is applied.
			if (args[i] == null ? params[i].isPrimitive() : !MethodType.methodType(params[i]).wrap().returnType().isInstance(args[i]))
			{
				return false;
			}
		}
		return true;
	}

	/** -204: the next batch as { size, BufferVector }; the last batch is flagged and the enumeration dropped */
	private static Object[] fill(Integer key) throws RemoteException
	{
		RMIEnumerationInterface en = ENUMS.get(key);
		if (en == null)
		{
			throw new RemoteException("no enumeration " + key);
		}
		BufferVector batch = new BufferVector(BATCH);
		while (batch.size() < BATCH && en.hasMoreElements())
		{
			batch.add(en.nextElement());
		}
		if (batch.size() < BATCH)
		{
			batch.setLast(true);
			ENUMS.remove(key);
		}
		// The enumeration's getSize is sent with every batch.
		return new Object[] { Integer.valueOf(en.getSize()), batch };
	}
}
