/*
 * Part of the server stand-in: the cloud save service (url_cloud_* under /icloud/td2/server/).
 * Keeps accounts (e-mail, password, imei) with their ids and each account's last backup (the four
 * uploaded files with their MD5s), answers register / login / check / upload / restore the way the
 * cloud save screens read the replies, and serves the stored files for download. Where the system
 * property standin.cloud.dir names a folder (the start command's), it keeps them there between runs.
 */
package standin.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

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
	/** The folder the accounts are kept in, or null: they end with the run. */
	private final File dir;

	public CloudServer() throws IOException {
		String folder = System.getProperty("standin.cloud.dir");
		dir = folder == null ? null : new File(folder);
		if (dir != null && dir.isDirectory()) load();
	}

	public synchronized StandInServer.Reply handle(StandInServer.Request request) throws IOException {
		Map<String, List<Object>> form = multipart(request);
		StandInServer.Reply reply = answer(request, form);
		if (reply == null) return null;
		Map<String, Object> fields = new LinkedHashMap<String, Object>(request.params());
		for (Map.Entry<String, List<Object>> field : form.entrySet()) {
			List<Object> values = new ArrayList<Object>();
			for (Object value : field.getValue()) values.add(value instanceof byte[] ? ((byte[]) value).length + " bytes" : value);
			fields.put(field.getKey(), values);
		}
		StandInServer.print("cloud", request.uri.getPath() + " " + fields, reply);
		// Register, upload and restore change an account; the other requests only read.
		if (dir != null && request.uri.getPath().matches(".*/(reg|upload|restore)\\.php")) save();
		return reply;
	}

	private StandInServer.Reply answer(StandInServer.Request request, Map<String, List<Object>> form) {
		String path = request.uri.getPath();
		String page = path.substring(path.lastIndexOf('/') + 1);
		if (page.equals("reg.php")) return StandInServer.Reply.text(register(request.params()));
		if (page.equals("login.php")) return StandInServer.Reply.text(login(request.params()));
		if (page.equals("check.php")) return StandInServer.Reply.text(check(request.params().get("id")));
		if (page.equals("upload.php")) return json(upload(form));
		if (page.equals("restore.php")) return json(restore(request, form));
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

	/** Each account in a folder of its own named by its id: account.properties and the files 1..4. */
	private void save() throws IOException {
		for (Account account : accounts.values()) {
			File folder = new File(dir, account.id);
			folder.mkdirs();
			Properties p = new Properties();
			p.setProperty("email", account.email);
			p.setProperty("password", account.password);
			p.setProperty("imei", account.imei);
			p.setProperty("closed", String.valueOf(account.closed));
			p.setProperty("md5", String.join(",", account.md5));
			p.setProperty("path", account.path);
			p.setProperty("version", account.version);
			if (account.backupDate != null) p.setProperty("backupDate", String.valueOf(account.backupDate.getTime()));
			p.setProperty("restoreMonth", account.restoreMonth);
			p.setProperty("restores", String.valueOf(account.restores));
			try (OutputStream out = new FileOutputStream(new File(folder, "account.properties"))) {
				p.store(out, "cloud save stand-in account");
			}
			for (int i = 0; i < account.files.size(); i++) Files.write(new File(folder, String.valueOf(i + 1)).toPath(), account.files.get(i));
		}
	}

	private void load() throws IOException {
		for (File folder : dir.listFiles()) {
			File file = new File(folder, "account.properties");
			if (!file.isFile()) continue;
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				p.load(in);
			}
			Account account = new Account(folder.getName(), p.getProperty("email"), p.getProperty("password"), p.getProperty("imei"));
			account.closed = Boolean.parseBoolean(p.getProperty("closed"));
			for (String md5 : p.getProperty("md5", "").split(",")) {
				if (md5.isEmpty()) continue;
				account.md5.add(md5);
				account.files.add(Files.readAllBytes(new File(folder, String.valueOf(account.md5.size())).toPath()));
			}
			account.path = p.getProperty("path", "");
			account.version = p.getProperty("version", "");
			if (p.getProperty("backupDate") != null) account.backupDate = new Date(Long.parseLong(p.getProperty("backupDate")));
			account.restoreMonth = p.getProperty("restoreMonth", "");
			account.restores = Integer.parseInt(p.getProperty("restores", "0"));
			accounts.put(account.email, account);
			nextId = Math.max(nextId, Integer.parseInt(account.id) + 1);
		}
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
