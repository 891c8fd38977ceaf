/*
 * Holds state loaded from a seed JSON file and computes every API answer from it. The constructor
 * builds articles, topics, sites, users and comments, and one nextId counter numbers users, kans,
 * comments and avatar uploads. call dispatches on the resource to handlers that read or change
 * this state, then return JSON or throw ApiError. image serves uploaded avatars, or solid-colour
 * PNGs sized from the seed and halved for "!web". Only findUser, findUserByUid and confirm are
 * synchronized here; ApiServer wraps every other call in synchronized(store).
 */
package com.teltera.stub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State of the stand-in API server (see {@link ApiServer}): the seed data file (articles, topics,
 * sites, weeklies, users, comments, upgrade info) plus everything the requests change. Every
 * answer is computed here from the request and this state. Callers hold the lock (this object).
 */
public class Store {

	public static final String IMAGE_HOST = "http://img.tuicool.example";
	public static final String API_HOST = "http://api.reader.example";

	/** A failed call: its code and message go into the error envelope the parsers read. */
	static class ApiError extends Exception {
		final int code;
		final int status;

		ApiError(int code, int status, String message) {
			super(message);
			this.code = code;
			this.status = status;
		}
	}

	public static class Article {
		public JSONObject seed;
		public String id;
		public String siteId;
		public int lang;
		public long uts;
		public int hot;
		public int reads;
		public List<String> topics = new ArrayList<String>();
		public List<Integer> cats = new ArrayList<Integer>();
	}

	/** A topic (type 1) or a site (type 2). */
	public static class Source {
		public JSONObject seed;
		public String id;
		public String name;
		public String category;
		public int type;
	}

	public static class Fav {
		public String cat;
		public long time;
	}

	public static class Kan {
		public String id;
		public String name;
		public String desc;
		public int type;
		public long time;
	}

	public static class User {
		public long id;
		public String email;
		public String password;
		public String name;
		public String profile;
		public String uid;
		public String token;
		public boolean confirmed;
		public int loginType;
		public String pendingEmail;
		/** Social account names by login type, and the social key "type:uid". */
		public Map<Integer, String> socialNames = new HashMap<Integer, String>();
		public Set<String> socialKeys = new HashSet<String>();
		/** Followed topics and sites, in the user's order, with their follow times. */
		public LinkedHashMap<String, Long> topics = new LinkedHashMap<String, Long>();
		public LinkedHashMap<String, Long> sites = new LinkedHashMap<String, Long>();
		public long topicsReadAt;
		public long sitesReadAt;
		public LinkedHashMap<String, Fav> favs = new LinkedHashMap<String, Fav>();
		public LinkedHashMap<String, Long> late = new LinkedHashMap<String, Long>();
		public Set<String> zans = new HashSet<String>();
		public List<Kan> kans = new ArrayList<Kan>();
		public Map<String, Double> recLang = new LinkedHashMap<String, Double>();
		public boolean weekly = true;

		LinkedHashMap<String, Long> follows(int type) {
			return type == 1 ? topics : sites;
		}
	}

	public static class Comment {
		public String id;
		public String articleId;
		public long userId;
		public String content;
		public String replyId;
		public int type;
		public long time;
	}

	/** A mail the server would have sent: a sign-up or email-change confirmation link. */
	public static class Mail {
		public String to;
		public String code;
		public String link;
		public long userId;
	}

	public final Map<String, Article> articles = new LinkedHashMap<String, Article>();
	public final Map<String, Source> topics = new LinkedHashMap<String, Source>();
	public final Map<String, Source> sites = new LinkedHashMap<String, Source>();
	public final List<User> users = new ArrayList<User>();
	public final List<Comment> comments = new ArrayList<Comment>();
	public final List<Mail> mails = new ArrayList<Mail>();
	/** Reading logs and correction reports: {user id, article id, time or reason}. */
	public final List<String[]> readLogs = new ArrayList<String[]>();
	public final List<String[]> corrections = new ArrayList<String[]>();
	private final JSONObject seed;
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Map<String, int[]> imageSizes = new HashMap<String, int[]>();
	private int nextId = 1;

	public Store(File seedFile) throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		loadSources(seed.getJSONArray("topics"), 1, topics);
		loadSources(seed.getJSONArray("sites"), 2, sites);
		JSONArray list = seed.getJSONArray("articles");
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Article a = new Article();
			a.seed = o;
			a.id = o.getString("id");
			a.siteId = o.getString("site");
			a.lang = o.getInt("lang");
			a.uts = o.getLong("uts");
			a.hot = o.optInt("hot");
			JSONArray t = o.optJSONArray("topics");
			for (int j = 0; t != null && j < t.length(); j++) {
				a.topics.add(t.getString(j));
			}
			JSONArray c = o.optJSONArray("cats");
			for (int j = 0; c != null && j < c.length(); j++) {
				a.cats.add(c.getInt(j));
			}
			JSONArray images = o.optJSONArray("images");
			for (int j = 0; images != null && j < images.length(); j++) {
				JSONObject image = images.getJSONObject(j);
				imageSizes.put(imageKey(image.getString("url")), new int[] { image.optInt("width", 160), image.optInt("height", 160) });
			}
			articles.put(a.id, a);
		}
		collectImages(seed);
		list = seed.getJSONArray("users");
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			User u = newUser(o.getString("email"), o.getString("password"), o.getString("name"));
			u.id = o.getLong("id");
			u.uid = String.valueOf(u.id);
			u.confirmed = true;
			u.profile = o.optString("profile", null);
			u.kans.clear();
			long t = 1;
			for (String id : strings(o.optJSONArray("topics"))) {
				u.topics.put(id, t++);
			}
			for (String id : strings(o.optJSONArray("sites"))) {
				u.sites.put(id, t++);
			}
			JSONArray kans = o.optJSONArray("kans");
			for (int j = 0; kans != null && j < kans.length(); j++) {
				JSONObject k = kans.getJSONObject(j);
				Kan kan = new Kan();
				kan.id = k.getString("id");
				kan.name = k.getString("name");
				kan.desc = k.optString("desc");
				kan.type = k.optInt("type");
				kan.time = t++;
				u.kans.add(kan);
			}
			JSONArray favs = o.optJSONArray("favs");
			for (int j = 0; favs != null && j < favs.length(); j++) {
				JSONObject f = favs.getJSONObject(j);
				Fav fav = new Fav();
				fav.cat = f.optString("cat", null);
				fav.time = f.getLong("time");
				u.favs.put(f.getString("id"), fav);
			}
			JSONArray late = o.optJSONArray("late");
			for (int j = 0; late != null && j < late.length(); j++) {
				u.late.put(late.getJSONObject(j).getString("id"), late.getJSONObject(j).getLong("time"));
			}
			nextId = (int) Math.max(nextId, u.id + 1);
		}
		list = seed.optJSONArray("comments");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Comment c = new Comment();
			c.id = String.valueOf(nextId++);
			c.articleId = o.getString("article");
			c.userId = o.getLong("user");
			c.content = o.getString("content");
			c.time = o.getLong("time");
			comments.add(c);
		}
	}

	private void loadSources(JSONArray list, int type, Map<String, Source> into) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Source s = new Source();
			s.seed = o;
			s.id = o.getString("id");
			s.name = o.getString("name");
			s.category = o.optString("category");
			s.type = type;
			into.put(s.id, s);
		}
	}

	/** Every image URL that the seed names, in values or in <img src> inside HTML bodies. */
	private void collectImages(Object node) throws Exception {
		if (node instanceof JSONObject) {
			JSONObject o = (JSONObject) node;
			Iterator<String> keys = o.keys();
			while (keys.hasNext()) {
				collectImages(o.get(keys.next()));
			}
		} else if (node instanceof JSONArray) {
			JSONArray a = (JSONArray) node;
			for (int i = 0; i < a.length(); i++) {
				collectImages(a.get(i));
			}
		} else if (node instanceof String) {
			String s = (String) node;
			Matcher url = Pattern.compile("^https?://([^/:]+\\.example)/.*\\.(png|jpe?g|gif|webp)(!.*)?$").matcher(s);
			if (url.matches() && !ApiServer.API_HOSTS.contains(url.group(1)) && !imageSizes.containsKey(imageKey(s))) {
				imageSizes.put(imageKey(s), new int[] { 160, 160 });
			}
			Matcher m = Pattern.compile("src=\"([^\"]+)\"").matcher(s);
			while (m.find()) {
				collectImages(m.group(1));
			}
		}
	}

	/** host + path of an image URL, without a "!size" suffix. */
	static String imageKey(String url) {
		String key = url.replaceFirst("^https?://", "");
		int bang = key.indexOf('!');
		return bang > 0 ? key.substring(0, bang) : key;
	}

	/** The PNG at host + path: an uploaded avatar, or a placeholder for an image the seed names ("!web": half size). */
	byte[] image(String host, String path) {
		String key = imageKey(host + path);
		if (uploads.containsKey(key)) {
			return uploads.get(key);
		}
		int[] size = imageSizes.get(key);
		if (size == null) {
			return null;
		}
		int scale = path.endsWith("!web") ? 2 : 1;
		int[] colours = { 0x8FA7C4, 0xC49A8F, 0x9AC48F, 0xB59FCC, 0xCCB86E };
		return ApiServer.png(size[0] / scale, size[1] / scale, colours[Math.abs(key.hashCode() % colours.length)]);
	}

	public synchronized User findUser(String email) {
		for (User u : users) {
			if (email != null && !email.isEmpty() && email.equalsIgnoreCase(u.email)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User findUserByUid(String uid) {
		for (User u : users) {
			if (uid.equals(u.uid)) {
				return u;
			}
		}
		return null;
	}

	private User findUserById(long id) {
		for (User u : users) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	private User newUser(String email, String password, String name) throws Exception {
		User u = new User();
		u.id = nextId++;
		u.uid = String.valueOf(u.id);
		u.email = email;
		u.password = password;
		u.name = name;
		JSONArray ratios = seed.getJSONObject("rec_lang").getJSONArray("ratios");
		for (int i = 0; i < ratios.length(); i++) {
			u.recLang.put(ratios.getJSONObject(i).getString("id"), ratios.getJSONObject(i).getDouble("value"));
		}
		Kan kan = new Kan();
		kan.id = "k" + nextId++;
		kan.name = "默认看单";
		kan.desc = "";
		kan.time = System.currentTimeMillis();
		u.kans.add(kan);
		users.add(u);
		return u;
	}

	/**
	 * Applies a confirmation link: a new account becomes usable, or a changed email takes effect.
	 * Tests may call it with the code of a mail in {@link #mails}.
	 */
	public synchronized boolean confirm(String code) {
		for (Iterator<Mail> it = mails.iterator(); it.hasNext();) {
			Mail mail = it.next();
			if (mail.code.equals(code)) {
				User u = findUserById(mail.userId);
				if (u == null) {
					return false;
				}
				if (mail.to.equalsIgnoreCase(u.email)) {
					u.confirmed = true;
				} else if (mail.to.equalsIgnoreCase(u.pendingEmail)) {
					u.email = u.pendingEmail;
					u.pendingEmail = null;
				} else {
					return false;
				}
				it.remove();
				return true;
			}
		}
		return false;
	}

	private void sendMail(User u, String to) {
		Mail mail = new Mail();
		mail.to = to;
		mail.userId = u.id;
		mail.code = UUID.randomUUID().toString().replace("-", "");
		mail.link = API_HOST + "/users/confirm?code=" + mail.code;
		mails.add(mail);
		System.out.println("API server mail to " + to + ": " + mail.link);
	}

	static JSONObject error(int code, String message) {
		try {
			return new JSONObject().put("code", code).put("error", message);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("success", true);
	}

	private static ApiError fail(int code, String message) {
		return new ApiError(code, 400, message);
	}

	private static User userOf(ApiServer.Request r) throws ApiError {
		if (r.user == null) {
			throw new ApiError(401, 401, "请先登录");
		}
		return r.user;
	}

	private Article article(String id) throws ApiError {
		Article a = id == null ? null : articles.get(id);
		if (a == null) {
			throw new ApiError(404, 404, "文章不存在");
		}
		return a;
	}

	/** Answers one API call: /api/{resource}/{name}.json, or /api/{resource}.json with name "". */
	JSONObject call(String resource, String name, ApiServer.Request r) throws Exception {
		if (resource.equals("login")) {
			return login(r.get("email"), r.get("password"));
		} else if (resource.equals("articles")) {
			return articles(name, r);
		} else if (resource.equals("topics")) {
			return sources(1, name, r);
		} else if (resource.equals("sites")) {
			return sources(2, name, r);
		} else if (resource.equals("users")) {
			return users(name, r);
		} else if (resource.equals("kans")) {
			return kans(name, r);
		} else if (resource.equals("weekly")) {
			return weekly(name, r);
		} else if (resource.equals("comments")) {
			return comments(name, r);
		} else if (resource.equals("settings")) {
			return settings(name, r);
		} else if (resource.equals("home")) {
			return home(name, r);
		}
		throw new ApiError(404, 404, "接口不存在");
	}

	// ---- articles ----

	private JSONObject articles(String name, ApiServer.Request r) throws Exception {
		if (name.equals("rec") || name.equals("hot") || name.equals("newest")) {
			return articleLists(name, r);
		} else if (name.equals("late")) {
			final User u = userOf(r);
			List<Article> list = byTime(u.late.keySet(), u.late);
			return articleList(list, r.getInt("pn", 0), r.getInt("size", 30), u);
		} else if (name.equals("my")) {
			final User u = userOf(r);
			Map<String, Long> times = new HashMap<String, Long>();
			for (Map.Entry<String, Fav> e : u.favs.entrySet()) {
				times.put(e.getKey(), e.getValue().time);
			}
			return articleList(byTime(u.favs.keySet(), times), r.getInt("pn", 0), r.getInt("size", 30), u);
		} else if (name.equals("search")) {
			String kw = r.get("kw") == null ? "" : r.get("kw").trim().toLowerCase(Locale.ROOT);
			int lang = r.getInt("lang", -1);
			List<Article> list = new ArrayList<Article>();
			for (Article a : newest()) {
				String text = (a.seed.getString("title") + " " + a.seed.optString("abs") + " "
						+ a.seed.optString("content").replaceAll("<[^>]*>", "")).toLowerCase(Locale.ROOT);
				if (!kw.isEmpty() && text.contains(kw) && (lang <= 0 || a.lang == lang)) {
					list.add(a);
				}
			}
			return articleList(list, r.getInt("pn", 0), r.getInt("size", 20), r.user);
		} else if (name.equals("check_liked")) {
			User u = userOf(r);
			return ok().put("liked", u.favs.containsKey(article(r.get("id")).id));
		} else if (name.equals("do_fav")) {
			User u = userOf(r);
			Article a = article(r.get("id"));
			Fav fav = new Fav();
			fav.cat = kanOf(u, r.get("cat")).id;
			fav.time = System.currentTimeMillis();
			u.favs.remove(a.id);
			u.favs.put(a.id, fav);
			return ok().put("liked", true);
		} else if (name.equals("undo_fav")) {
			userOf(r).favs.remove(article(r.get("id")).id);
			return ok().put("liked", false);
		} else if (name.equals("do_zan")) {
			userOf(r).zans.add(article(r.get("id")).id);
			return ok();
		} else if (name.equals("cancel_zan")) {
			userOf(r).zans.remove(article(r.get("id")).id);
			return ok();
		} else if (name.equals("mark_late")) {
			User u = userOf(r);
			u.late.remove(article(r.get("article_id")).id);
			u.late.put(r.get("article_id"), System.currentTimeMillis());
			return ok();
		} else if (name.equals("mark_read")) {
			userOf(r).late.remove(article(r.get("article_id")).id);
			return ok();
		} else if (name.equals("log")) {
			User u = userOf(r);
			Article a = article(r.get("id"));
			a.reads++;
			readLogs.add(new String[] { u.uid, a.id, String.valueOf(System.currentTimeMillis()) });
			return ok();
		} else if (name.equals("correct")) {
			Article a = article(r.get("id"));
			int type = r.getInt("type", 0);
			if (type <= 0) {
				throw fail(400, "请选择错误类型");
			}
			corrections.add(new String[] { r.user == null ? "" : r.user.uid, a.id, String.valueOf(type) });
			return ok();
		}
		return detail(article(name), r.user, r.getInt("type", 0));
	}

	/** rec (the followed topics and sites), hot (by score) or newest; by language and channel. */
	private JSONObject articleLists(String name, ApiServer.Request r) throws Exception {
		int lang = r.getInt("lang", -1);
		int cid = r.getInt("cid", 0);
		User u = r.user;
		if (name.equals("rec") && u != null && u.topics.isEmpty()) {
			throw new ApiError(301, 200, "请先订阅感兴趣的主题");
		}
		List<Article> list = new ArrayList<Article>();
		for (Article a : newest()) {
			if ((lang > 0 && a.lang != lang) || (cid > 1 && !a.cats.contains(cid))) {
				continue;
			}
			if (name.equals("rec") && u != null && !u.sites.containsKey(a.siteId)
					&& Collections.disjoint(a.topics, u.topics.keySet())) {
				continue;
			}
			list.add(a);
		}
		if (name.equals("hot")) {
			final Map<String, Integer> scores = new HashMap<String, Integer>();
			for (Article a : list) {
				scores.put(a.id, score(a));
			}
			Collections.sort(list, new Comparator<Article>() {
				@Override
				public int compare(Article x, Article y) {
					return scores.get(y.id) - scores.get(x.id);
				}
			});
		}
		int pn = r.getInt("pn", 0);
		return articleList(list, pn, r.getInt("size", 30), u).put("lang", Math.max(lang, 0)).put("pn", pn);
	}

	/** The seed's hotness plus reads, favourites, zans and comments. */
	private int score(Article a) {
		int score = a.hot + a.reads + 5 * commentCount(a.id);
		for (User u : users) {
			score += (u.favs.containsKey(a.id) ? 3 : 0) + (u.zans.contains(a.id) ? 2 : 0);
		}
		return score;
	}

	private List<Article> newest() {
		List<Article> list = new ArrayList<Article>(articles.values());
		Collections.sort(list, new Comparator<Article>() {
			@Override
			public int compare(Article x, Article y) {
				return Long.compare(y.uts, x.uts);
			}
		});
		return list;
	}

	/** The known articles among ids, the most recent time first. */
	private List<Article> byTime(Set<String> ids, final Map<String, Long> times) {
		List<Article> list = new ArrayList<Article>();
		for (String id : ids) {
			if (articles.containsKey(id)) {
				list.add(articles.get(id));
			}
		}
		Collections.sort(list, new Comparator<Article>() {
			@Override
			public int compare(Article x, Article y) {
				return Long.compare(times.get(y.id), times.get(x.id));
			}
		});
		return list;
	}

	private JSONObject articleList(List<Article> list, int pn, int size, User u) throws Exception {
		size = size <= 0 ? 30 : size;
		int from = Math.max(pn, 0) * size;
		JSONArray items = new JSONArray();
		for (int i = from; i < list.size() && i < from + size; i++) {
			items.put(articleJson(list.get(i), false));
		}
		return ok().put("articles", items).put("has_next", from + size < list.size());
	}

	private JSONObject articleJson(Article a, boolean full) throws Exception {
		JSONObject s = a.seed;
		JSONObject o = new JSONObject().put("id", a.id).put("title", s.getString("title"))
				.put("rectime", s.optString("rectime")).put("time", s.optString("time"))
				.put("feed_title", sites.containsKey(a.siteId) ? sites.get(a.siteId).name : "")
				.put("url", s.optString("url")).put("img", s.optString("img")).put("abs", s.optString("abs"))
				.put("cmt", commentCount(a.id)).put("uts", a.uts).put("lang", a.lang);
		if (full) {
			o.put("content", s.optString("content"));
			JSONArray images = new JSONArray();
			JSONArray seedImages = s.optJSONArray("images");
			for (int i = 0; seedImages != null && i < seedImages.length(); i++) {
				JSONObject image = seedImages.getJSONObject(i);
				images.put(new JSONObject().put("id", imageId(image.getString("url"))).put("url", image.getString("url"))
						.put("width", image.optInt("width")).put("height", image.optInt("height")));
			}
			o.put("images", images);
		}
		return o;
	}

	/** The id of an image, as the app takes it from a URL: the file name, cut at "!" or "?", without extension. */
	static String imageId(String url) {
		String name = url.replaceFirst("[!?].*$", "");
		name = name.substring(name.lastIndexOf('/') + 1);
		return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
	}

	/**
	 * The detail wrapper: the user's like and zan, the site, and the article with its topics. Below
	 * image type 2 (big images) the body's images are the half-size "!web" versions.
	 */
	private JSONObject detail(Article a, User u, int imageType) throws Exception {
		JSONObject article = articleJson(a, true);
		JSONArray images = article.getJSONArray("images");
		for (int i = 0; imageType < 2 && i < images.length(); i++) {
			JSONObject image = images.getJSONObject(i);
			String url = image.getString("url");
			article.put("content", article.getString("content").replace("\"" + url + "\"", "\"" + url + "!web\""));
			image.put("url", url + "!web").put("width", image.getInt("width") / 2).put("height", image.getInt("height") / 2);
		}
		JSONArray topicList = new JSONArray();
		for (String id : a.topics) {
			if (topics.containsKey(id)) {
				topicList.put(sourceJson(topics.get(id), u));
			}
		}
		article.put("topics", topicList);
		JSONObject o = new JSONObject();
		if (u != null) {
			o.put("like", u.favs.containsKey(a.id)).put("zan", u.zans.contains(a.id));
		}
		if (sites.containsKey(a.siteId)) {
			o.put("site", sourceJson(sites.get(a.siteId), u));
		}
		return o.put("article", article);
	}

	private int commentCount(String articleId) {
		int n = 0;
		for (Comment c : comments) {
			if (c.articleId.equals(articleId)) {
				n++;
			}
		}
		return n;
	}

	// ---- topics and sites ----

	private Map<String, Source> all(int type) {
		return type == 1 ? topics : sites;
	}

	private Source source(int type, String id) throws ApiError {
		Source s = id == null ? null : all(type).get(id);
		if (s == null) {
			throw new ApiError(404, 404, type == 1 ? "主题不存在" : "站点不存在");
		}
		return s;
	}

	private List<Article> articlesOf(Source s) {
		List<Article> list = new ArrayList<Article>();
		for (Article a : newest()) {
			if (s.type == 1 ? a.topics.contains(s.id) : a.siteId.equals(s.id)) {
				list.add(a);
			}
		}
		return list;
	}

	private long lastTime(Source s) {
		List<Article> list = articlesOf(s);
		return list.isEmpty() ? 0 : list.get(0).uts;
	}

	private int followers(Source s) {
		int n = 0;
		for (User u : users) {
			n += u.follows(s.type).containsKey(s.id) ? 1 : 0;
		}
		return n;
	}

	private JSONObject sourceJson(Source s, User u) throws Exception {
		return new JSONObject().put("id", s.id).put("name", s.name).put("image", s.seed.optString("image"))
				.put("desc", s.seed.optString("desc")).put("lang", s.seed.optInt("lang", 1)).put("type", s.type)
				.put("time", lastTime(s)).put("followed", u != null && u.follows(s.type).containsKey(s.id));
	}

	private JSONObject sourceList(int type, List<Source> list, User u) throws Exception {
		JSONArray items = new JSONArray();
		for (Source s : list) {
			items.put(sourceJson(s, u));
		}
		return ok().put(type == 1 ? "topics" : "sites", items);
	}

	private List<Source> byFollowers(List<Source> list) {
		final Map<String, Integer> counts = new HashMap<String, Integer>();
		for (Source s : list) {
			counts.put(s.id, followers(s));
		}
		Collections.sort(list, new Comparator<Source>() {
			@Override
			public int compare(Source x, Source y) {
				return counts.get(y.id) - counts.get(x.id);
			}
		});
		return list;
	}

	private List<Source> inCategory(int type, String category) {
		List<Source> list = new ArrayList<Source>();
		for (Source s : all(type).values()) {
			if (category == null || category.equals(s.category)) {
				list.add(s);
			}
		}
		return list;
	}

	/** Categories with their topics or sites: [{name, items}], as the category lists read them. */
	private JSONObject categories(int type, User u) throws Exception {
		JSONArray cats = seed.getJSONArray(type == 1 ? "topic_categories" : "site_categories");
		JSONArray items = new JSONArray();
		for (int i = 0; i < cats.length(); i++) {
			JSONObject cat = cats.getJSONObject(i);
			JSONArray members = sourceList(type, inCategory(type, cat.getString("id")), u)
					.getJSONArray(type == 1 ? "topics" : "sites");
			items.put(new JSONObject().put("id", cat.getString("id")).put("name", cat.getString("name")).put("items", members));
		}
		return ok().put("items", items);
	}

	private void follow(User u, Source s) {
		if (!u.follows(s.type).containsKey(s.id)) {
			u.follows(s.type).put(s.id, System.currentTimeMillis());
		}
	}

	private JSONObject sources(final int type, String name, ApiServer.Request r) throws Exception {
		User u = r.user;
		if (name.equals("my_all")) {
			final User me = userOf(r);
			List<Source> list = new ArrayList<Source>();
			for (String id : me.follows(type).keySet()) {
				if (all(type).containsKey(id)) {
					list.add(all(type).get(id));
				}
			}
			final int sort = r.getInt("sort", 0);
			if (sort == 1 || sort == 2) {
				final Map<String, Long> keys = new HashMap<String, Long>();
				for (Source s : list) {
					keys.put(s.id, sort == 1 ? lastTime(s) : me.follows(type).get(s.id));
				}
				Collections.sort(list, new Comparator<Source>() {
					@Override
					public int compare(Source x, Source y) {
						return Long.compare(keys.get(y.id), keys.get(x.id));
					}
				});
			}
			return sourceList(type, list, me);
		} else if (name.equals("rec")) {
			List<Source> list = new ArrayList<Source>();
			for (Source s : all(type).values()) {
				if (u == null || !u.follows(type).containsKey(s.id)) {
					list.add(s);
				}
			}
			return sourceList(type, byFollowers(list), u);
		} else if (name.equals("hot") && type == 1) {
			return sourceList(type, byFollowers(inCategory(type, r.getInt("id", 0) > 0 ? r.get("id") : null)), u);
		} else if (name.equals("hot_all") || name.equals("cold")) {
			return categories(type, u);
		} else if (name.equals("hot")) {
			// hot sites by category: the sites, the category menu (navi) and the category shown
			JSONArray cats = seed.getJSONArray("site_categories");
			String cid = r.getInt("cid", 0) > 0 ? r.get("cid") : cats.getJSONObject(0).getString("id");
			JSONArray navi = new JSONArray();
			boolean known = false;
			for (int i = 0; i < cats.length(); i++) {
				navi.put(new JSONObject().put("id", cats.getJSONObject(i).getString("id")).put("name",
						cats.getJSONObject(i).getString("name")));
				known |= cats.getJSONObject(i).getString("id").equals(cid);
			}
			if (!known) {
				throw new ApiError(404, 404, "分类不存在");
			}
			return sourceList(type, byFollowers(inCategory(type, cid)), u).put("navi", navi).put("id", cid)
					.put("has_next", false);
		} else if (name.equals("hot_cats")) {
			JSONArray cats = seed.getJSONArray("site_categories");
			JSONArray items = new JSONArray();
			for (int i = 0; i < cats.length(); i++) {
				items.put(new JSONObject().put("id", cats.getJSONObject(i).getString("id")).put("name",
						cats.getJSONObject(i).getString("name")));
			}
			return ok().put("items", items);
		} else if (name.equals("update_iids")) {
			User me = userOf(r);
			LinkedHashMap<String, Long> old = new LinkedHashMap<String, Long>(me.follows(type));
			me.follows(type).clear();
			for (String id : (r.get("iids") == null ? "" : r.get("iids")).split(",")) {
				if (all(type).containsKey(id.trim())) {
					Long since = old.get(id.trim());
					me.follows(type).put(id.trim(), since == null ? System.currentTimeMillis() : since);
				}
			}
			return ok();
		} else if (name.equals("mark_follow")) {
			follow(userOf(r), source(type, r.get("id")));
			return ok().put("liked", true);
		} else if (name.equals("mark_unfollow")) {
			userOf(r).follows(type).remove(source(type, r.get("id")).id);
			return ok().put("liked", false);
		} else if (name.equals("cold_follow")) {
			User me = userOf(r);
			for (String id : (r.get("ids") == null ? "" : r.get("ids")).split(",")) {
				if (all(type).containsKey(id.trim())) {
					follow(me, all(type).get(id.trim()));
				}
			}
			return ok();
		} else if (name.equals("search")) {
			String kw = r.get("kw") == null ? "" : r.get("kw").trim().toLowerCase(Locale.ROOT);
			List<Source> list = new ArrayList<Source>();
			for (Source s : all(type).values()) {
				if (!kw.isEmpty() && (s.name + " " + s.seed.optString("desc")).toLowerCase(Locale.ROOT).contains(kw)) {
					list.add(s);
				}
			}
			return sourceList(type, list, u);
		} else if (name.equals("mark_all_read")) {
			User me = userOf(r);
			if (type == 1) {
				me.topicsReadAt = System.currentTimeMillis();
			} else {
				me.sitesReadAt = System.currentTimeMillis();
			}
			return ok();
		} else if (name.equals("check_counts")) {
			// k = "id:lastTime,...": the articles newer than what the user has read, per source
			long readAt = u == null ? 0 : type == 1 ? u.topicsReadAt : u.sitesReadAt;
			JSONArray items = new JSONArray();
			for (String pair : (r.get("k") == null ? "" : r.get("k")).split(",")) {
				int colon = pair.lastIndexOf(':');
				Source s = colon < 0 ? null : all(type).get(pair.substring(0, colon).trim());
				if (s == null) {
					continue;
				}
				long since;
				try {
					since = Math.max(Long.parseLong(pair.substring(colon + 1).trim()), readAt);
				} catch (NumberFormatException e) {
					since = readAt;
				}
				int cnt = 0;
				for (Article a : articlesOf(s)) {
					cnt += a.uts > since ? 1 : 0;
				}
				items.put(new JSONObject().put("id", s.id).put("cnt", cnt).put("time", lastTime(s)));
			}
			return ok().put("items", items);
		} else if (name.equals("user_default")) {
			List<Source> list = new ArrayList<Source>();
			for (String id : strings(seed.optJSONArray(type == 1 ? "default_topics" : "default_sites"))) {
				list.add(source(type, id));
			}
			return sourceList(type, list, u);
		}
		// the article list of one topic (the topic's own keys at the top) or one site (a "site" object)
		Source s = source(type, name);
		int lang = r.getInt("lang", -1);
		List<Article> list = new ArrayList<Article>();
		for (Article a : articlesOf(s)) {
			if (lang <= 0 || a.lang == lang) {
				list.add(a);
			}
		}
		JSONObject o = articleList(list, r.getInt("pn", 0), r.getInt("size", 30), u);
		JSONObject sourceJson = sourceJson(s, u);
		if (type == 2) {
			return o.put("site", sourceJson);
		}
		for (Iterator<String> keys = sourceJson.keys(); keys.hasNext();) {
			String key = keys.next();
			o.put(key, sourceJson.get(key));
		}
		return o;
	}

	// ---- kans ----

	private Kan kanOf(User u, String id) {
		for (Kan k : u.kans) {
			if (k.id.equals(id)) {
				return k;
			}
		}
		return u.kans.isEmpty() ? new Kan() : u.kans.get(0);
	}

	private JSONObject kanJson(User owner, Kan k) throws Exception {
		int count = 0;
		long updated = k.time;
		String image = "";
		for (Map.Entry<String, Fav> e : owner.favs.entrySet()) {
			if (k.id.equals(e.getValue().cat)) {
				count++;
				if (e.getValue().time >= updated && articles.containsKey(e.getKey())) {
					updated = e.getValue().time;
					image = articles.get(e.getKey()).seed.optString("img");
				}
			}
		}
		return new JSONObject().put("id", k.id).put("name", k.name).put("desc", k.desc).put("type", k.type)
				.put("followed", owner.kans.indexOf(k) == 0).put("ut", updated).put("ac", count).put("image", image);
	}

	private JSONObject kanList(User u) throws Exception {
		JSONArray items = new JSONArray();
		for (Kan k : u.kans) {
			items.put(kanJson(u, k));
		}
		return ok().put("items", items);
	}

	private Kan ownKan(User u, String id) throws ApiError {
		for (Kan k : u.kans) {
			if (k.id.equals(id)) {
				return k;
			}
		}
		throw new ApiError(404, 404, "看单不存在");
	}

	private JSONObject kans(String name, ApiServer.Request r) throws Exception {
		if (name.isEmpty() || name.equals("update_info")) {
			User u = userOf(r);
			String title = r.get("name") == null ? "" : r.get("name").trim();
			if (title.isEmpty()) {
				throw fail(400, "请输入看单名称");
			}
			Kan k;
			if (name.isEmpty()) {
				k = new Kan();
				k.id = "k" + nextId++;
				k.time = System.currentTimeMillis();
				u.kans.add(k);
			} else {
				k = ownKan(u, r.get("id"));
			}
			k.name = title;
			k.desc = r.get("desc") == null ? "" : r.get("desc");
			k.type = r.getInt("type", 0);
			return kanList(u);
		} else if (name.equals("my")) {
			return kanList(userOf(r));
		} else if (name.equals("delete")) {
			User u = userOf(r);
			Kan k = ownKan(u, r.get("id"));
			u.kans.remove(k);
			for (Fav fav : u.favs.values()) {
				if (k.id.equals(fav.cat)) {
					fav.cat = u.kans.isEmpty() ? null : u.kans.get(0).id;
				}
			}
			return kanList(u);
		}
		for (User owner : users) {
			for (Kan k : owner.kans) {
				if (k.id.equals(name)) {
					if (k.type == 0 && owner != r.user) {
						throw new ApiError(403, 403, "这是一个私密看单");
					}
					Map<String, Long> times = new HashMap<String, Long>();
					for (Map.Entry<String, Fav> e : owner.favs.entrySet()) {
						if (k.id.equals(e.getValue().cat)) {
							times.put(e.getKey(), e.getValue().time);
						}
					}
					return articleList(byTime(times.keySet(), times), r.getInt("pn", 0), r.getInt("size", 30), r.user)
							.put("kan", kanJson(owner, k));
				}
			}
		}
		throw new ApiError(404, 404, "看单不存在");
	}

	// ---- weekly ----

	private JSONObject weekly(String name, ApiServer.Request r) throws Exception {
		JSONArray weeklies = seed.getJSONArray("weeklies");
		if (name.equals("my")) {
			userOf(r);
			JSONArray items = new JSONArray();
			for (int i = 0; i < weeklies.length(); i++) {
				items.put(weeklyJson(weeklies.getJSONObject(i)));
			}
			return ok().put("items", items).put("has_next", false);
		} else if (name.equals("open_weekly") || name.equals("cancel_weekly")) {
			userOf(r).weekly = name.equals("open_weekly");
			return ok();
		}
		for (int i = 0; i < weeklies.length(); i++) {
			JSONObject w = weeklies.getJSONObject(i);
			if (w.getString("id").equals(name)) {
				List<Article> list = new ArrayList<Article>();
				for (String id : strings(w.getJSONArray("articles"))) {
					list.add(article(id));
				}
				return articleList(list, 0, list.size(), r.user).put("weekly", weeklyJson(w));
			}
		}
		throw new ApiError(404, 404, "周刊不存在");
	}

	private JSONObject weeklyJson(JSONObject w) throws Exception {
		JSONArray ids = w.getJSONArray("articles");
		String image = ids.length() > 0 && articles.containsKey(ids.getString(0))
				? articles.get(ids.getString(0)).seed.optString("img") : "";
		return new JSONObject().put("id", w.getString("id")).put("time", w.getLong("time")).put("image", image)
				.put("desc", ids.length() + " 篇文章");
	}

	// ---- comments ----

	private JSONObject comments(String name, ApiServer.Request r) throws Exception {
		if (name.isEmpty()) {
			User u = userOf(r);
			Article a = article(r.get("article_id"));
			String content = r.get("content") == null ? "" : r.get("content").trim();
			if (content.isEmpty()) {
				throw fail(400, "评论内容不能为空");
			}
			Comment c = new Comment();
			c.id = String.valueOf(nextId++);
			c.articleId = a.id;
			c.userId = u.id;
			c.content = content;
			c.replyId = r.get("reply_id");
			c.type = r.getInt("type", 0);
			c.time = System.currentTimeMillis();
			comments.add(c);
			return ok().put("comment", commentJson(c));
		} else if (name.equals("count")) {
			return new JSONObject().put("num", commentCount(article(r.get("id")).id));
		}
		Article a = article(name);
		long before = r.getLong("last_time", 0);
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (c.articleId.equals(a.id) && (before <= 0 || c.time < before)) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator<Comment>() {
			@Override
			public int compare(Comment x, Comment y) {
				return Long.compare(y.time, x.time);
			}
		});
		int size = r.getInt("size", 30) <= 0 ? 30 : r.getInt("size", 30);
		int from = before > 0 ? 0 : Math.max(r.getInt("pn", 0), 0) * size;
		JSONArray items = new JSONArray();
		for (int i = from; i < list.size() && i < from + size; i++) {
			items.put(commentJson(list.get(i)));
		}
		return ok().put("comments", items).put("has_next", from + size < list.size());
	}

	private JSONObject commentJson(Comment c) throws Exception {
		User author = findUserById(c.userId);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		JSONObject o = new JSONObject().put("id", c.id).put("article_id", c.articleId)
				.put("user_name", author == null ? "" : author.name).put("content", c.content)
				.put("time", format.format(new Date(c.time))).put("type", c.type);
		if (author != null && author.profile != null) {
			o.put("avatar", author.profile);
		}
		return o;
	}

	// ---- users, sign-up and social login ----

	private JSONObject userJson(User u) throws Exception {
		JSONObject o = new JSONObject().put("id", u.id).put("email", u.email == null ? "" : u.email)
				.put("name", u.name).put("uid", u.uid).put("token", u.token).put("login_type", u.loginType)
				.put("weibo_name", socialName(u, 1, 2)).put("qq_name", socialName(u, 3, 3))
				.put("weixin_name", socialName(u, 4, 4))
				.put("is_new", u.topics.isEmpty());
		if (u.profile != null) {
			o.put("profile", u.profile);
		}
		return ok().put("user", o);
	}

	/** The name of a connected social account: types 1 Sina, 2 QQ-Weibo, 3 QQ, 4 WeChat, as posted. */
	private static String socialName(User u, int type, int other) {
		String name = u.socialNames.get(type);
		return name != null ? name : u.socialNames.containsKey(other) ? u.socialNames.get(other) : "";
	}

	private User signIn(User u) {
		if (u.token == null) {
			u.token = UUID.randomUUID().toString().replace("-", "");
		}
		return u;
	}

	private JSONObject login(String email, String password) throws Exception {
		User u = findUser(email);
		if (u == null || password == null || !password.equals(u.password)) {
			throw fail(1, "邮箱或密码错误");
		}
		if (!u.confirmed) {
			throw fail(2, "邮箱尚未验证，请先点击验证邮件中的链接");
		}
		return userJson(signIn(u));
	}

	private JSONObject users(String name, ApiServer.Request r) throws Exception {
		if (name.equals("register")) {
			String email = r.get("email") == null ? "" : r.get("email").trim();
			if (!email.contains("@") || r.get("password") == null || r.get("password").isEmpty()) {
				throw fail(1, "请输入有效的邮箱和密码");
			}
			if (findUser(email) != null) {
				throw fail(2, "该邮箱已注册");
			}
			String userName = r.get("name") == null || r.get("name").trim().isEmpty() ? email.split("@")[0] : r.get("name").trim();
			sendMail(newUser(email, r.get("password"), userName), email);
			return ok();
		} else if (name.equals("resend_confirm")) {
			User u = findUser(r.get("email"));
			if (u == null) {
				throw fail(1, "该邮箱尚未注册");
			}
			if (u.confirmed) {
				throw fail(2, "该邮箱已验证，请直接登录");
			}
			sendMail(u, u.email);
			return ok();
		} else if (name.equals("check_confirm")) {
			return login(r.get("email"), r.get("password"));
		} else if (name.equals("connect_social")) {
			int type = r.getInt("type", 0);
			String key = type + ":" + r.get("uid");
			if (r.get("uid") == null || r.get("uid").isEmpty() || r.get("token") == null || r.get("token").isEmpty()) {
				throw fail(1, "授权信息无效");
			}
			User u = null;
			for (User each : users) {
				u = each.socialKeys.contains(key) ? each : u;
			}
			if (u == null) {
				String socialName = r.get("name") == null || r.get("name").isEmpty() ? "读者" + nextId : r.get("name");
				u = newUser("", null, socialName);
				u.confirmed = true;
				u.profile = r.get("image") == null || r.get("image").isEmpty() ? null : r.get("image");
				u.socialKeys.add(key);
			}
			u.loginType = type;
			u.socialNames.put(type, r.get("name") == null ? "" : r.get("name"));
			return userJson(signIn(u));
		}
		User u = userOf(r);
		if (name.equals("my_info")) {
			return userJson(u);
		} else if (name.equals("upload_profile")) {
			byte[] image = r.files.get("profile");
			if (image == null || image.length == 0) {
				throw fail(1, "请选择头像图片");
			}
			u.profile = IMAGE_HOST + "/avatars/" + u.id + "-" + nextId++ + ".png";
			uploads.put(imageKey(u.profile), image);
			return userJson(u);
		} else if (name.equals("update_info")) {
			String userName = r.get("name") == null ? "" : r.get("name").trim();
			if (userName.isEmpty()) {
				throw fail(1, "用户名不能为空");
			}
			u.name = userName;
			return userJson(u);
		} else if (name.equals("update_email")) {
			String email = r.get("email") == null ? "" : r.get("email").trim();
			if (!email.contains("@")) {
				throw fail(1, "请输入有效的邮箱");
			}
			User other = findUser(email);
			if (other != null && other != u) {
				throw fail(2, "该邮箱已被使用");
			}
			u.pendingEmail = email;
			sendMail(u, email);
			return ok();
		} else if (name.equals("update_password")) {
			if (u.password != null && !u.password.equals(r.get("old"))) {
				throw fail(1, "原密码错误");
			}
			if (r.get("pwd") == null || r.get("pwd").isEmpty()) {
				throw fail(2, "新密码不能为空");
			}
			u.password = r.get("pwd");
			return ok();
		}
		throw new ApiError(404, 404, "接口不存在");
	}

	// ---- settings and home ----

	private JSONObject settings(String name, ApiServer.Request r) throws Exception {
		User u = userOf(r);
		JSONObject recLang = seed.getJSONObject("rec_lang");
		if (name.equals("rec_lang")) {
			JSONArray ratios = new JSONArray();
			JSONArray seeded = recLang.getJSONArray("ratios");
			for (int i = 0; i < seeded.length(); i++) {
				String id = seeded.getJSONObject(i).getString("id");
				ratios.put(new JSONObject().put("id", id).put("name", seeded.getJSONObject(i).getString("name"))
						.put("value", u.recLang.get(id)));
			}
			return ok().put("ratios", ratios).put("options", recLang.getJSONArray("options"));
		} else if (name.equals("update_rec_lang")) {
			// one field per ratio id
			for (String id : new ArrayList<String>(u.recLang.keySet())) {
				if (r.get(id) != null) {
					try {
						double value = Double.parseDouble(r.get(id));
						if (value < 0 || value > 1) {
							throw fail(1, "比例须在 0 到 1 之间");
						}
						u.recLang.put(id, value);
					} catch (NumberFormatException e) {
						throw fail(1, "比例须在 0 到 1 之间");
					}
				}
			}
			return ok();
		}
		throw new ApiError(404, 404, "接口不存在");
	}

	private JSONObject home(String name, ApiServer.Request r) throws Exception {
		JSONArray upgrades = seed.getJSONArray("upgrades");
		if (name.equals("upgrade_info")) {
			JSONObject newest = null;
			for (int i = 0; i < upgrades.length(); i++) {
				JSONObject each = upgrades.getJSONObject(i);
				newest = newest == null || each.getInt("version") > newest.getInt("version") ? each : newest;
			}
			if (newest == null) {
				throw new ApiError(404, 404, "暂无版本信息");
			}
			JSONObject o = ok();
			for (Iterator<String> keys = newest.keys(); keys.hasNext();) {
				String key = keys.next();
				o.put(key, newest.get(key));
			}
			return o;
		} else if (name.equals("upgrade_infos")) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; i < upgrades.length(); i++) {
				list.add(upgrades.getJSONObject(i));
			}
			Collections.sort(list, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject x, JSONObject y) {
					return y.optInt("version") - x.optInt("version");
				}
			});
			return ok().put("items", new JSONArray(list));
		}
		throw new ApiError(404, 404, "接口不存在");
	}

	private static List<String> strings(JSONArray array) throws Exception {
		List<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}

}
