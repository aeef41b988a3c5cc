// Stand-in for the app's server (not the real one): JDK HttpServer on 127.0.0.1, answers from stubs/server/data and what clients sent.
package com.quanetix.android.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Endpoints: POST cogniq (favapi/notesapi sync), GET cogniq/wizard-api/location-assistants/record/N,
 * GET syncdb?cmd=resources, syncdb?cmd=settings and syncdb?cmd=cat&amp;catcode=N, GET cogniq?cmd=grasp&amp;subcmd=decks and
 * POST cogniq cmd=grasp subcmd=addcard. Favorites, notes and flash-card decks are kept in memory per customer key.
 * Literature (GET cogniq?cmd=...): medlsearch, medlcitation, journals, journalsedit, journalset; see medline().
 * Pages: GET cogniq/assist/&lt;path&gt;/&lt;creator&gt;/&lt;record&gt; (a tool, see assistPage) and GET &lt;name&gt; (pages/&lt;name&gt;.html).
 */
public final class StandInServer {
	private static final Path DATA = Paths.get("stubs/server/data");
	private static final String ASSISTS = "/cogniq/wizard-api/location-assistants/record/";
	private static final String TOOLS = "/cogniq/assist/";

	private static HttpServer server;
	/** Per "cmd|ck": the kept items by key, and the items removed by key. */
	private static final Map<String, Map<String, String>> kept = new HashMap<>();
	private static final Map<String, Map<String, String>> removed = new HashMap<>();
	/** Per customer key: the flash-card decks, first read from grasp.json. */
	private static final Map<String, JSONObject> decks = new HashMap<>();

	private StandInServer() {
	}

	/** Starts the server on a free port (once) and returns its base URL, ending with "/". */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", StandInServer::handle);
			server.start();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Stops the server (outside the lock, as a running request may be waiting for it) and forgets what clients sent. */
	public static void stop() {
		HttpServer running;
		synchronized (StandInServer.class) {
			running = server;
			server = null;
		}
		if (running != null)
			running.stop(0);
		synchronized (StandInServer.class) {
			kept.clear();
			removed.clear();
			decks.clear();
			myJournals.clear();
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, List<String>> q = form(ex.getRequestURI().getRawQuery());
		int code = 200;
		String body;
		try {
			if (path.equals("/cogniq") && ex.getRequestMethod().equals("POST")) {
				q = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				body = first(q, "ck").isEmpty() ? null : first(q, "cmd").equals("grasp") ? addCard(q) : sync(q);
			} else if (path.equals("/cogniq") && first(q, "cmd").equals("grasp") && first(q, "subcmd").equals("decks") && !first(q, "ck").isEmpty()) {
				body = decks(first(q, "ck")).toString();
			} else if (path.equals("/cogniq") && !first(q, "cmd").isEmpty()) {
				body = medline(q);
			} else if (path.startsWith(ASSISTS)) {
				JSONObject all = new JSONObject(read("assists.json"));
				String rec = path.substring(ASSISTS.length());
				body = all.has(rec) ? all.getJSONArray(rec).toString() : "[]";
			} else if (path.startsWith(TOOLS)) {
				body = assistPage(path.substring(TOOLS.length()).split("/"));
			} else if (path.matches("(/[a-z]+)+") && Files.exists(DATA.resolve("pages" + path + ".html"))) {
				body = read("pages" + path + ".html");
			} else if (path.equals("/syncdb") && !first(q, "ck").isEmpty() && first(q, "cmd").equals("resources")) {
				body = resources();
			} else if (path.equals("/syncdb") && !first(q, "ck").isEmpty() && first(q, "cmd").equals("settings")) {
				body = new String(withBase(read("group_settings.json")), StandardCharsets.UTF_8);
			} else if (path.equals("/syncdb") && !first(q, "ck").isEmpty() && first(q, "cmd").equals("cat")
					&& first(q, "catcode").matches("\\d+") && Files.exists(DATA.resolve("cat_" + first(q, "catcode") + ".sql"))) {
				body = read("cat_" + first(q, "catcode") + ".sql");
			} else {
				body = null;
			}
		} catch (JSONException e) {
			body = null;
		}
		if (body == null) {
			code = 404;
			body = "not found";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String read(String name) throws IOException {
		return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
	}

	/** The page of the tool at path/creator/record: its name, set and text from the record's assists.json entry; null if it has none. */
	private static String assistPage(String[] p) throws IOException, JSONException {
		JSONArray sets = p.length == 3 ? new JSONObject(read("assists.json")).optJSONArray(p[2]) : null;
		for (int i = 0; sets != null && i < sets.length(); i++) {
			JSONArray trees = sets.getJSONObject(i).getJSONArray("trees");
			for (int j = 0; j < trees.length(); j++) {
				JSONObject t = trees.getJSONObject(j);
				if (t.getString("path").equals(p[0]))
					return "<html><head><title>" + t.getString("displayName") + "</title></head><body><h1>" + t.getString("displayName")
							+ "</h1><p>" + sets.getJSONObject(i).getString("displayName") + "</p><p>" + t.optString("text") + "</p></body></html>";
			}
		}
		return null;
	}

	/** resources.json entries, blob (sent as base64) from their "file", "blob" (base64) or "text". */
	private static String resources() throws IOException, JSONException {
		JSONArray list = new JSONArray(read("resources.json"));
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject r = list.getJSONObject(i);
			byte[] blob = r.has("file") ? Files.readAllBytes(DATA.resolve(r.getString("file")))
					: r.has("blob") ? Base64.getDecoder().decode(r.getString("blob")) : withBase(r.optString("text", ""));
			out.put(new JSONObject().put("id", r.getInt("id")).put("type", r.getString("type")).put("extra", r.optString("extra", ""))
					.put("blob", Base64.getEncoder().encodeToString(blob)));
		}
		return out.toString();
	}

	private static synchronized JSONObject decks(String ck) throws IOException, JSONException {
		JSONObject d = decks.get(ck);
		if (d == null)
			decks.put(ck, d = new JSONObject(read("grasp.json")));
		return d;
	}

	/** Adds the card to the key's deck; null (not found) for an unknown deck. */
	private static synchronized String addCard(Map<String, List<String>> f) throws IOException, JSONException {
		JSONArray list = decks(first(f, "ck")).getJSONArray("decks");
		for (int i = 0; i < list.length(); i++) {
			JSONObject deck = list.getJSONObject(i);
			if (String.valueOf(deck.getInt("id")).equals(first(f, "deck"))) {
				JSONArray cards = deck.getJSONArray("cards");
				cards.put(new JSONObject().put("id", cards.length() + 1).put("front", first(f, "front")).put("back", first(f, "back")));
				return new JSONObject().put("status", 1).toString();
			}
		}
		return null;
	}

	/** Takes in the removals and additions the client sent, then answers with all kept items and all removed keys. */
	private static synchronized String sync(Map<String, List<String>> f) throws JSONException {
		String cmd = first(f, "cmd");
		boolean notes = cmd.equals("notesapi");
		if (!(notes || cmd.equals("favapi")) || !first(f, "subcmd").equals("sync"))
			return new JSONObject().put("status", 0).toString();
		String add = notes ? "note" : "fav";
		String account = cmd + "|" + first(f, "ck");
		Map<String, String> items = kept.computeIfAbsent(account, k -> new LinkedHashMap<>());
		Map<String, String> gone = removed.computeIfAbsent(account, k -> new LinkedHashMap<>());
		for (String v : f.getOrDefault("un" + add, new ArrayList<>())) {
			items.remove(key(v, notes));
			gone.put(key(v, notes), v);
		}
		for (String v : f.getOrDefault(add, new ArrayList<>())) {
			items.put(key(v, notes), v);
			gone.remove(key(v, notes));
		}
		JSONArray itemsJA = new JSONArray();
		for (String v : items.values())
			itemsJA.put(item(v, notes));
		JSONArray goneJA = new JSONArray();
		for (String v : gone.values())
			goneJA.put(item(v, notes));
		String one = notes ? "note" : "favorite";
		String many = notes ? "notes" : "favorites";
		return new JSONObject().put("status", 1).put(many + "_sync", new JSONObject()
				.put("un" + many, new JSONObject().put(one, goneJA)).put(many, new JSONObject().put(one, itemsJA))).toString();
	}

	/** A favorite is kept by its key; a note by its key and date, as a record may have several. */
	private static String key(String value, boolean note) {
		String[] parts = value.split("\\|", 3);
		return note && parts.length > 1 ? parts[0] + "|" + parts[1] : parts[0];
	}

	/**
	 * A kept value "TYPE-catcode-code|date|title|tags" (a note: "...|title|text") as JSON: id, type, catcode, code,
	 * date, title, and tags {tag:[...]} or text; a search (MLS, MLC) also querymobile.
	 */
	private static JSONObject item(String value, boolean note) throws JSONException {
		String[] parts = value.split("\\|", 4);
		String[] k = parts[0].split("-", 3);
		JSONObject o = new JSONObject().put("id", parts[0]).put("type", k[0]);
		if (k.length == 3) {
			o.put("catcode", number(k[1])).put("code", number(k[2]));
			if (k[0].equals("MLS") || k[0].equals("MLC"))
				o.put("querymobile", k[2]);
		}
		if (parts.length > 2)
			o.put("date", parts[1]).put("title", parts[2]);
		if (note)
			o.put("text", parts.length > 3 ? parts[3] : "");
		else if (parts.length > 1)
			o.put("tags", new JSONObject().put("tag", new JSONArray(parts.length > 3 && !parts[3].isEmpty()
					? List.of(parts[3].split(",")) : List.of())));
		return o;
	}

	private static Object number(String s) {
		return s.matches("\\d{1,18}") ? Long.parseLong(s) : s;
	}

	private static String first(Map<String, List<String>> f, String name) {
		List<String> v = f.get(name);
		return v == null || v.isEmpty() ? "" : v.get(0);
	}

	private static Map<String, List<String>> form(String raw) {
		Map<String, List<String>> f = new HashMap<>();
		if (raw != null && !raw.isEmpty())
			for (String pair : raw.split("&")) {
				String[] nv = pair.split("=", 2);
				f.computeIfAbsent(URLDecoder.decode(nv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
						.add(nv.length > 1 ? URLDecoder.decode(nv[1], StandardCharsets.UTF_8) : "");
			}
		return f;
	}

	/** The user's journal ids per customer key (the data's "mine" until changed). */
	private static final Map<String, LinkedHashSet<Integer>> myJournals = new HashMap<>();

	/** A text blob with "%base%" replaced by this server's address. */
	private static byte[] withBase(String text) {
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		return text.replace("%base%", base).getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * medlsearch (term: all its words in a citation's title, abstract or authors; st=C: newest first; start: skip)
	 * gives {"count","citations":[...]}; medlcitation (pmid) one citation; journals (ck) the user's journals
	 * [{"id","title","html"}]; journalsedit (ck) a page to add or remove journals; journalset (ck, id, on=1|0) changes them.
	 */
	private static synchronized String medline(Map<String, List<String>> q) throws IOException, JSONException {
		JSONArray cits = new JSONArray(read("citations.json"));
		JSONObject data = new JSONObject(read("journals.json"));
		JSONArray journals = data.getJSONArray("journals");
		String ck = first(q, "ck");
		JSONArray defaults = data.getJSONArray("mine");
		LinkedHashSet<Integer> mine = myJournals.computeIfAbsent(ck, k -> {
			LinkedHashSet<Integer> m = new LinkedHashSet<>();
			for (int i = 0; i < defaults.length(); i++)
				m.add(defaults.optInt(i));
			return m;
		});
		switch (first(q, "cmd")) {
		case "medlsearch": {
			String[] words = first(q, "term").toLowerCase().trim().split("\\s+");
			List<JSONObject> found = new ArrayList<>();
			for (int i = 0; i < cits.length(); i++) {
				JSONObject c = cits.getJSONObject(i);
				String text = (c.getString("title") + " " + c.getString("abstract") + " " + c.getString("authors")).toLowerCase();
				boolean all = !words[0].isEmpty();
				for (String w : words)
					all &= text.contains(w);
				if (all)
					found.add(c.put("source", journalTitle(journals, c.getInt("journal"))));
			}
			if (first(q, "st").equals("C"))
				found.sort((a, b) -> b.optInt("year") - a.optInt("year"));
			int start = first(q, "start").matches("\\d+") ? Integer.parseInt(first(q, "start")) : 0;
			return new JSONObject().put("count", found.size())
					.put("citations", new JSONArray(found.subList(Math.min(start, found.size()), found.size()))).toString();
		}
		case "medlcitation":
			for (int i = 0; i < cits.length(); i++)
				if (cits.getJSONObject(i).getString("pmid").equals(first(q, "pmid")))
					return cits.getJSONObject(i).put("source", journalTitle(journals, cits.getJSONObject(i).getInt("journal"))).toString();
			return null;
		case "journalset":
			int id = first(q, "id").matches("\\d+") ? Integer.parseInt(first(q, "id")) : 0;
			if (first(q, "on").equals("1") && !journalTitle(journals, id).isEmpty())
				mine.add(id);
			else
				mine.remove(id);
			// falls through: the page again
		case "journalsedit": {
			StringBuilder page = new StringBuilder("<html><body><h1>Your journals</h1>");
			for (int i = 0; i < journals.length(); i++) {
				JSONObject j = journals.getJSONObject(i);
				boolean on = mine.contains(j.getInt("id"));
				page.append("<p>").append(j.getString("title")).append(" <a href=\"cogniq?cmd=journalset&ck=").append(ck).append("&id=")
						.append(j.getInt("id")).append("&on=").append(on ? 0 : 1).append("\">").append(on ? "Remove" : "Add").append("</a></p>");
			}
			return ck.isEmpty() ? null : page.append("</body></html>").toString();
		}
		case "journals": {
			JSONArray out = new JSONArray();
			for (int journalId : mine) {
				StringBuilder html = new StringBuilder("<html><body><h1>").append(journalTitle(journals, journalId)).append("</h1>");
				for (int i = 0; i < cits.length(); i++) {
					JSONObject c = cits.getJSONObject(i);
					if (c.getInt("journal") == journalId)
						html.append("<p><a href=\"medline:").append(c.getString("pmid")).append("\">").append(c.getString("title"))
								.append("</a><br>").append(c.getString("authors")).append(", ").append(c.getInt("year")).append("</p>");
				}
				out.put(new JSONObject().put("id", journalId).put("title", journalTitle(journals, journalId)).put("html", html.append("</body></html>").toString()));
			}
			return ck.isEmpty() ? null : out.toString();
		}
		default:
			return null;
		}
	}

	private static String journalTitle(JSONArray journals, int id) throws JSONException {
		for (int i = 0; i < journals.length(); i++)
			if (journals.getJSONObject(i).getInt("id") == id)
				return journals.getJSONObject(i).getString("title");
		return "";
	}
}
