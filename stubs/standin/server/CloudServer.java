/*
 * Part of the server stand-in: the cloud save service (url_cloud_* under /icloud/td2/server/).
 * Keeps accounts (e-mail, password, imei) with their ids and each account's last backup (the four
 * uploaded files with their MD5s), answers register / login / check / upload / restore the way the
 * cloud save screens read the replies, and serves the stored files for download.
 */
package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudServer implements StandInServer.Route {

	public static class Account {
		public final String id;
		public final String email;
		public final String password;
		public final String imei;
		/** A closed account is refused restores ("-4"). */
		public boolean closed;
		/** The last backup: files in upload order, their MD5s, the path the client named. */
		public final List<byte[]> files = new ArrayList<byte[]>();
		public final List<String> md5 = new ArrayList<String>();
		public String path = "";
		public String version = "";
		public Date backupDate;
		/** Month ("yyyy-MM") of the last restore and restores made in it. */
		public String restoreMonth = "";
		public int restores;

		Account(String id, String email, String password, String imei) {
			this.id = id;
			this.email = email;
			this.password = password;
			this.imei = imei;
		}
	}

	/** Accounts by e-mail. */
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** Restores allowed per account and calendar month. */
	public int restoresPerMonth = 1;
	private int nextId = 10001;

	public synchronized StandInServer.Reply handle(StandInServer.Request request) throws IOException {
		String path = request.uri.getPath();
		String page = path.substring(path.lastIndexOf('/') + 1);
		if (page.equals("reg.php")) return StandInServer.Reply.text(register(request.params()));
		if (page.equals("login.php")) return StandInServer.Reply.text(login(request.params()));
		if (page.equals("check.php")) return StandInServer.Reply.text(check(request.params().get("id")));
		if (page.equals("upload.php")) return json(upload(multipart(request)));
		if (page.equals("restore.php")) return json(restore(request, multipart(request)));
		if (page.equals("download.php")) {
			Map<String, String> p = request.params();
			Account account = byId(p.get("id"));
			int type;
			try {
				type = Integer.parseInt(p.get("type"));
			} catch (NumberFormatException e) {
				return null;
			}
			if (account == null || type < 1 || type > account.files.size()) return null;
			return new StandInServer.Reply(200, "application/octet-stream", account.files.get(type - 1));
		}
		return null;
	}

	/** "0" a field is missing, "-2" the e-mail has an account, "-1,email" this device has one, else the new id. */
	String register(Map<String, String> p) {
		String email = p.get("email"), password = p.get("password"), imei = p.get("imei");
		if (empty(email) || empty(password) || empty(imei)) return "0";
		if (accounts.containsKey(email)) return "-2";
		for (Account account : accounts.values()) {
			if (account.imei.equals(imei)) return "-1," + account.email;
		}
		Account account = new Account(String.valueOf(nextId++), email, password, imei);
		accounts.put(email, account);
		return account.id;
	}

	/** "0" unknown e-mail or wrong password, else "id,imei". */
	String login(Map<String, String> p) {
		Account account = accounts.get(p.get("email"));
		if (account == null || !account.password.equals(p.get("password"))) return "0";
		return account.id + "," + account.imei;
	}

	/** "0" unknown id, "1" no backup yet, else the last backup's time. */
	String check(String id) {
		Account account = byId(id);
		if (account == null) return "0";
		if (account.backupDate == null) return "1";
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(account.backupDate);
	}

	/** Keeps four files whose MD5s match the clientmd5[] sent; replies result "1" with the stored MD5s, else "0". */
	String upload(Map<String, List<Object>> form) {
		Account account = byId(first(form, "id"));
		List<Object> files = form.containsKey("UploadedFile[]") ? form.get("UploadedFile[]") : new ArrayList<Object>();
		List<Object> clientMd5 = form.containsKey("clientmd5[]") ? form.get("clientmd5[]") : new ArrayList<Object>();
		List<String> md5 = new ArrayList<String>();
		for (Object file : files) md5.add(md5((byte[]) file));
		boolean ok = account != null && files.size() == 4 && md5.equals(new ArrayList<Object>(clientMd5));
		StringBuilder json = new StringBuilder("{\"result\":\"" + (ok ? "1" : "0") + "\",\"cloundtype\":\"0\",\"md5\":[");
		if (ok) {
			account.files.clear();
			for (Object file : files) account.files.add((byte[]) file);
			account.md5.clear();
			account.md5.addAll(md5);
			account.path = String.valueOf(first(form, "path"));
			account.version = String.valueOf(first(form, "version"));
			account.backupDate = new Date();
			appendList(json, md5);
		}
		return json.append("]}").toString();
	}

	/**
	 * result "1" with the stored MD5s and files[{type,url,path}] (type 1..4 in upload order);
	 * "-3" no backup, "-1" no restore left this month, "-4" account closed, "0" unknown id.
	 */
	String restore(StandInServer.Request request, Map<String, List<Object>> form) {
		Account account = byId(first(form, "id"));
		String result;
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		if (account == null) result = "0";
		else if (account.closed) result = "-4";
		else if (account.files.isEmpty()) result = "-3";
		else if (month.equals(account.restoreMonth) && account.restores >= restoresPerMonth) result = "-1";
		else result = "1";
		StringBuilder json = new StringBuilder("{\"result\":\"" + result + "\",\"cloundtype\":\"1\",\"md5\":[");
		if (result.equals("1")) {
			if (!month.equals(account.restoreMonth)) {
				account.restoreMonth = month;
				account.restores = 0;
			}
			account.restores++;
			appendList(json, account.md5);
			json.append("],\"files\":[");
			String base = "http://" + request.uri.getHost() + request.uri.getPath().replace("restore.php", "download.php");
			for (int i = 0; i < account.files.size(); i++) {
				if (i > 0) json.append(',');
				json.append("{\"type\":\"").append(i + 1).append("\",\"url\":\"").append(base)
						.append("?id=").append(account.id).append("&type=").append(i + 1)
						.append("\",\"path\":\"").append(account.path.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}");
			}
		}
		return json.append("]}").toString();
	}

	private Account byId(Object id) {
		for (Account account : accounts.values()) {
			if (account.id.equals(id)) return account;
		}
		return null;
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	private static Object first(Map<String, List<Object>> form, String name) {
		List<Object> values = form.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	private static void appendList(StringBuilder json, List<String> values) {
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) json.append(',');
			json.append('"').append(values.get(i)).append('"');
		}
	}

	private static StandInServer.Reply json(String text) {
		return new StandInServer.Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The fields of a multipart/form-data body by name, in order: a text field as a String, a file
	 * part (one with a filename) as its bytes.
	 */
	static Map<String, List<Object>> multipart(StandInServer.Request request) {
		Map<String, List<Object>> form = new LinkedHashMap<String, List<Object>>();
		String type = request.contentType == null ? "" : request.contentType;
		int b = type.indexOf("boundary=");
		if (!type.startsWith("multipart/form-data") || b < 0) return form;
		String boundary = type.substring(b + 9).replace("\"", "");
		int semi = boundary.indexOf(';');
		if (semi >= 0) boundary = boundary.substring(0, semi);
		byte[] body = request.body;
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2;	// CRLF after the delimiter
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || next < 0) break;
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = new byte[next - (headerEnd + 4)];
			System.arraycopy(body, headerEnd + 4, content, 0, content.length);
			String name = attribute(headers, "name");
			if (name != null) {
				if (!form.containsKey(name)) form.put(name, new ArrayList<Object>());
				form.get(name).add(attribute(headers, "filename") != null ? content : new String(content, StandardCharsets.UTF_8));
			}
			pos = next + 2;
		}
		return form;
	}

	private static String attribute(String headers, String key) {
		for (String part : headers.split(";|\r\n")) {
			part = part.trim();
			if (part.startsWith(key + "=")) return part.substring(key.length() + 1).replace("\"", "");
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
