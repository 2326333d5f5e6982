package solrivex;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CompileConstantsTest
{
	private static String run(Runnable main)
	{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try { main.run(); } finally { System.setOut(old); }
		return out.toString();
	}

	@Test
	public void bothProgramsPrintTheClientReleaseConstants()
	{
		for (String s : new String[] {run(() -> SOLRIVEX_Client.main(new String[0])), run(() -> CompileConstants.main(new String[0]))})
		{
			assertTrue(s, s.contains("Version: 19_2"));
			assertTrue(s, s.contains("State: Release"));
			assertTrue(s, s.contains("Changeset: a63754349cd5"));
		}
	}
}
