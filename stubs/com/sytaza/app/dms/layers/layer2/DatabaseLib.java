/* Stand-in: the document server's database functions (schema Lib), bound as H2 aliases by server/sql/schema.sql. */
package com.sytaza.app.dms.layers.layer2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DatabaseLib
{
	/** removes the rows of a baseline (Baseline.DocKeyBaseline); returns how many */
	public static int deleteBaselineRelations(Connection c, int docKeyBaseline) throws SQLException
	{
		try (PreparedStatement ps = c.prepareStatement("DELETE FROM Baseline WHERE DocKeyBaseline=?"))
		{
			ps.setInt(1, docKeyBaseline);
			return ps.executeUpdate();
		}
	}
}
