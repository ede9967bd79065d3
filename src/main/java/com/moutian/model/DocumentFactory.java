/*
 * Fetches paged document lists and single documents over HTTP from a host kept in shared
 * preferences, falling back to DEFAULT_HOST. Paging state lives in static fields.
 * getFirstDocuments resets it and fixes the page size, getNextDocument asks for the page after the
 * last one that loaded, and leftDocumentsTag reports what is left, so calls must start with
 * getFirstDocuments. Every network or parse failure turns into an empty list or null.
 */
package com.moutian.model;

import android.content.Context;

import com.welvevia.kuaiqu.ui.MyApplication;
import com.welvevia.kuaiqu.utils.L;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * 文档服务的客户端：按页取文档列表，按id取文档内容；网络出错时返回空列表或null
 */
public class DocumentFactory {

	public static final String DEFAULT_HOST = "http://docs.kuaiqu-app.example/sywapp/public/index.php/v1/document_factory/";

	/**
	 * Updated only after a page has fully parsed, so a failed request leaves them unchanged and
	 * getNextDocument retries the same page.
	 */
	private static volatile int page, rows, total;

	public static String getHost(Context context) {
		return context.getSharedPreferences("document_factory", Context.MODE_PRIVATE).getString("host", DEFAULT_HOST);
	}

	public static void setHost(Context context, String host) {
		context.getSharedPreferences("document_factory", Context.MODE_PRIVATE).edit().putString("host", host).apply();
	}

	// 从第page页重新取，每页rows条；服务端对两个开关的回答相同
	public static ArrayList<Document> getFirstDocuments(Context context, String page, String rows, boolean isFresh, boolean isCache) {
		DocumentFactory.page = 0;
		DocumentFactory.total = 0;
		// parseInt throws on a non-numeric page or rows, and that is not caught here.
		DocumentFactory.rows = Integer.parseInt(rows);
		return getPage(context, Integer.parseInt(page));
	}

	public static ArrayList<Document> getNextDocument(Context context) {
		return getPage(context, page + 1);
	}

	// 还没取的文档数，大于0时还有下一页
	public static int leftDocumentsTag() {
		// Example: with total 45 and rows 20, 5 are left after page 2, and 0 after page 3, where
		// 45 - 60 is clamped to 0.
		return Math.max(total - page * rows, 0);
	}

	public static DocumentDetail getDocumentDetailById(String id) {
		try {
			JSONObject json = new JSONObject(get(getHost(MyApplication.getInstance()) + "get_document_detail?id=" + URLEncoder.encode(id, "UTF-8")));
			return new DocumentDetail(json.getString("content"));
		} catch (Exception e) {
			return null;
		}
	}

	private static ArrayList<Document> getPage(Context context, int p) {
		ArrayList<Document> list = new ArrayList<Document>();
		try {
			JSONObject json = new JSONObject(get(getHost(context) + "get_document_list?page=" + p + "&rows=" + rows));
			int count = json.getInt("total");
			JSONArray array = json.getJSONArray("rows");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				list.add(new Document(item.getString("id"), item.getString("title")));
			}
			total = count;
			page = p;
		} catch (Exception e) {
			L.l("get documents fail:" + e);
			list.clear();
		}
		return list;
	}

	private static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
			// The \\A delimiter makes the whole body one token. An empty body throws here, and the
			// callers catch it.
			return in.useDelimiter("\\A").next();
		} finally {
			conn.disconnect();
		}
	}
}
