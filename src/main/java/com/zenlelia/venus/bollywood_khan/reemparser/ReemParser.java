/*
 * Fetches the gateway's text format over HTTP and turns it into tables. Each non-empty line is a
 * row of '|'-separated columns, and blank lines end a table. Failures broadcast one of the
 * Constants error actions and return null. saveSongs keys each row by its URL column in the
 * "songs" preferences that CommonMethods.getSongDetails reads.
 */
package com.zenlelia.venus.bollywood_khan.reemparser;

import android.content.*;
import android.net.Uri;
import android.text.TextUtils;

import com.zenlelia.venus.bollywood_khan.Constants;
import com.zenlelia.venus.bollywood_khan.util.Utilities;

import java.io.*;
import java.net.*;
import java.util.ArrayList;

public class ReemParser {

	public ArrayList<String[][]> getPlainRecord(String strUrl, Context context) {
		String error = Constants.ERR_NETWORK;
		if (Utilities.isNetworkAvailable(context)) try {
			URLConnection con = new URL(strUrl).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(15000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			ArrayList<String[][]> tables = new ArrayList<String[][]>();
			ArrayList<String[]> rows = new ArrayList<String[]>();
			String line;
			do {
				line = reader.readLine();
				// Limit -1 keeps trailing empty columns, so "a||" gives three. The end of input
				// also flushes the last table, and repeated blank lines add no empty table.
				if (line != null && line.length() > 0) rows.add(line.split("\\|", -1));
				else if (!rows.isEmpty()) {
					tables.add(rows.toArray(new String[rows.size()][]));
					rows.clear();
				}
			} while (line != null);
			reader.close();
			return tables;
		} catch (SocketTimeoutException e) {
			error = Constants.ERR_TIMEOUT;
		} catch (IOException e) {
			error = Constants.ERR_SERVER;
		}
		context.sendBroadcast(new Intent(error));
		return null;
	}

	public String[][] saveSongs(ArrayList<String[][]> records, String category, Context context) {
		ArrayList<String[]> songs = new ArrayList<String[]>();
		SharedPreferences.Editor editor = context.getSharedPreferences("songs", Context.MODE_PRIVATE).edit();
		if (records != null) for (String[][] table : records) for (String[] row : table) {
			// A repeated URL overwrites the earlier entry, and the category becomes an extra last
			// column.
			editor.putString(row[2], TextUtils.join("|", row) + "|" + category);
			songs.add(row);
		}
		editor.commit();
		return songs.isEmpty() ? null : songs.toArray(new String[songs.size()][]);
	}

	public String[][] getListItems(String listItemType, String programId, Context context) {
		ArrayList<String[][]> tables = getPlainRecord(Constants.strBaseUrl + "Gateway/GatewayServlet?RS=BRVenus&RId=GETLISTITEMS&m::p1="
				+ Uri.encode(listItemType) + "&m::p2=" + Uri.encode(programId), context);
		return tables == null || tables.isEmpty() ? null : tables.get(0);
	}
}
