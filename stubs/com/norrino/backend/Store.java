/*
 * Stand-in for the Norrino backend (the app's REST server, which can't be had here): the stored data and the rules.
 * Everything lives in memory, seeded from seed.json; every answer is computed from what is stored.
 */
package com.norrino.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

class Store {

    /** An error answer: its HTTP status and {"message": ...}. */
    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A state (level 1), LGA (2), ward (3) or polling unit (4). */
    static class Place {
        String id, name;
        int level;
        Place parent;
        long voters;
        final List<Place> children = new ArrayList<>();
    }

    static class User {
        String id, first, last, email, mobile, password;
        int role;
    }

    static class Comment {
        String id, text;
        User user;
        Instant createdAt;
    }

    static class Event {
        String id, description, lat, lon;
        User user;
        JsonObject type, sub;
        Place place;
        boolean anonymous;
        List<String> images = new ArrayList<>(), videos = new ArrayList<>();
        Instant createdAt;
        long seq;
        int views;
        final List<Comment> comments = new ArrayList<>();
    }

    static class Result {
        String id, note, image;
        User user;
        int type;
        Place place;
        Map<String, Long> votes = new LinkedHashMap<>();
        long accredited, valid, seq;
        Instant createdAt, updatedAt;
    }

    private static final String[] LEVEL_KEYS = {"", "state", "lga", "ward", "polling_unit"};
    private static final String[] TYPE_NAMES = {"", "presidential", "governorship"};
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /** Parties under this share of the votes are grouped into one "OTHERS" slice (when there are two or more). */
    private static final double OTHERS_BELOW = 5.0;

    final Map<String, byte[]> media = new ConcurrentHashMap<>();
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final JsonArray parties, incidentTypes, sponsors;
    private final List<Place> states = new ArrayList<>();
    private final Map<String, Place> places = new HashMap<>();
    private final List<Place> presidentialStates = new ArrayList<>(), governorshipStates = new ArrayList<>();
    private final String terms;
    private final List<Event> events = new ArrayList<>();
    private final List<Result> results = new ArrayList<>();
    private final Map<String, Integer> ids = new HashMap<>();
    /** Order of events reported and results posted or updated. */
    private long seq;

    Store(JsonObject seed, String base) {
        this.base = base;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            addUser(str(o, "_id"), str(o, "first_name"), str(o, "last_name"), str(o, "email"), str(o, "mobile"),
                    str(o, "password"), o.get("role").getAsInt());
        }
        parties = seed.getAsJsonArray("parties");
        incidentTypes = seed.getAsJsonArray("incident_types");
        sponsors = seed.getAsJsonArray("sponsors");
        terms = str(seed, "terms");
        for (JsonElement e : seed.getAsJsonArray("states")) {
            states.add(addPlace(e.getAsJsonObject(), 1, null));
        }
        for (JsonElement e : seed.getAsJsonArray("presidential_states")) {
            presidentialStates.add(places.get(e.getAsString()));
        }
        for (JsonElement e : seed.getAsJsonArray("governorship_states")) {
            governorshipStates.add(places.get(e.getAsString()));
        }
    }

    private Place addPlace(JsonObject o, int level, Place parent) {
        Place p = new Place();
        p.id = str(o, "_id");
        p.name = str(o, "name");
        p.level = level;
        p.parent = parent;
        places.put(p.id.toLowerCase(), p);
        String childKey = level < 4 ? new String[]{"", "lgas", "wards", "polling_units"}[level] : null;
        if (childKey != null && o.has(childKey)) {
            for (JsonElement c : o.getAsJsonArray(childKey)) {
                p.children.add(addPlace(c.getAsJsonObject(), level + 1, p));
            }
        }
        p.voters = level == 4 ? o.get("registered_voters").getAsLong() : p.children.stream().mapToLong(c -> c.voters).sum();
        return p;
    }

    // ---- accounts ----

    /** Signs up an agent (role 3). */
    synchronized JsonObject signUp(Map<String, String> form) {
        for (String field : new String[]{"first_name", "last_name", "email", "mobile", "password"}) {
            if (form.getOrDefault(field, "").trim().isEmpty()) {
                throw new ApiError(400, field + " is required");
            }
        }
        String email = form.get("email").trim().toLowerCase();
        if (!EMAIL.matcher(email).matches()) {
            throw new ApiError(400, "Invalid email address");
        }
        if (users.containsKey(email)) {
            throw new ApiError(400, "Email already registered");
        }
        User u = addUser(nextId("usr"), form.get("first_name").trim(), form.get("last_name").trim(), email,
                form.get("mobile").trim(), form.get("password"), 3);
        return obj("message", "Registration successful", "data", userJson(u));
    }

    private User addUser(String id, String first, String last, String email, String mobile, String password, int role) {
        User u = new User();
        u.id = id;
        u.first = first;
        u.last = last;
        u.email = email.toLowerCase();
        u.mobile = mobile;
        u.password = password;
        u.role = role;
        users.put(u.email, u);
        return u;
    }

    synchronized JsonObject login(Map<String, String> form) {
        String email = form.getOrDefault("email", "").trim().toLowerCase();
        String password = form.getOrDefault("password", "");
        if (email.isEmpty() || password.isEmpty()) {
            throw new ApiError(400, "Email and password are required");
        }
        User u = users.get(email);
        if (u == null) {
            throw new ApiError(400, "No account with this email");
        }
        if (!u.password.equals(password)) {
            throw new ApiError(401, "Wrong password");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder("Bearer ");
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), u);
        return obj("message", "Login successful", "token", token.toString(), "data", userJson(u));
    }

    synchronized JsonObject resetPassword(Map<String, String> form) {
        String email = form.getOrDefault("email", "").trim().toLowerCase();
        if (email.isEmpty()) {
            throw new ApiError(400, "Email is required");
        }
        if (!users.containsKey(email)) {
            throw new ApiError(400, "No account with this email");
        }
        return obj("message", "Password reset instructions were sent to " + email);
    }

    /** The user whose token the Authorization header holds, as login gave it ("Bearer <hex>"). */
    synchronized User auth(String header) {
        User u = header == null ? null : tokens.get(header.trim());
        if (u == null) {
            throw new ApiError(401, "Unauthorized: please log in");
        }
        return u;
    }

    private JsonObject userJson(User u) {
        return obj("_id", u.id, "first_name", u.first, "last_name", u.last, "email", u.email, "mobile", u.mobile,
                "role", u.role);
    }

    // ---- lists ----

    /** The state lists name the states without that election: the app's state pickers leave them out. */
    synchronized JsonObject splash() {
        return obj("party", parties.deepCopy(), "incident_type", incidentTypes.deepCopy(),
                "state_presidential", placeList(without(presidentialStates)),
                "state_governor", placeList(without(governorshipStates)));
    }

    private List<Place> without(List<Place> electionStates) {
        List<Place> others = new ArrayList<>(states);
        others.removeAll(electionStates);
        return others;
    }

    JsonObject terms() {
        return obj("description", terms);
    }

    JsonArray sponsors() {
        JsonArray a = new JsonArray();
        for (JsonElement e : sponsors) {
            JsonObject s = e.getAsJsonObject();
            a.add(obj("_id", str(s, "_id"), "name", str(s, "name"), "image_URL", mediaUrl(str(s, "image"))));
        }
        return a;
    }

    /** The sponsors' image keys and colours, which the server draws into the media store at start. */
    Map<String, String> sponsorImages() {
        Map<String, String> m = new LinkedHashMap<>();
        for (JsonElement e : sponsors) {
            m.put(str(e.getAsJsonObject(), "image"), str(e.getAsJsonObject(), "color_hash"));
        }
        return m;
    }

    JsonArray incidentTypeList() {
        JsonArray a = new JsonArray();
        for (JsonElement e : incidentTypes) {
            JsonObject t = e.getAsJsonObject();
            a.add(obj("_id", str(t, "_id"), "name", str(t, "name"), "hash", str(t, "hash")));
        }
        return a;
    }

    JsonArray stateList() {
        return placeList(states);
    }

    /** The children of a place of the given level (1 state, 2 LGA, 3 ward). */
    JsonArray childList(String parentId, int level) {
        Place p = places.get(parentId.toLowerCase());
        if (p == null || p.level != level) {
            throw new ApiError(404, "Unknown " + LEVEL_KEYS[level] + ": " + parentId);
        }
        JsonArray a = placeList(p.children);
        if (level == 3) {
            for (int i = 0; i < a.size(); i++) {
                a.get(i).getAsJsonObject().addProperty("registered_voters", p.children.get(i).voters);
            }
        }
        return a;
    }

    synchronized JsonObject partyList(Map<String, String> query) {
        List<JsonElement> all = new ArrayList<>();
        parties.forEach(all::add);
        return page(all, query, e -> e.deepCopy());
    }

    // ---- events ----

    synchronized JsonObject reportEvent(User user, JsonObject body) {
        JsonObject type = find(incidentTypes, str(body, "incident_type"));
        if (type == null) {
            throw new ApiError(400, "Unknown incident_type");
        }
        JsonObject sub = find(type.getAsJsonArray("subCategories"), str(body, "sub_categorie_id"));
        if (sub == null) {
            throw new ApiError(400, "Unknown sub_categorie_id for " + str(type, "name"));
        }
        Event e = new Event();
        e.place = placeByNames(new String[]{str(body, "state"), str(body, "lga"), str(body, "ward"),
                str(body, "polling_unit")}, 0);
        e.id = nextId("evt");
        e.seq = ++seq;
        e.user = user;
        e.type = type;
        e.sub = sub;
        e.description = str(body, "description");
        e.anonymous = str(body, "isAnonymous").equals("1") || str(body, "isAnonymous").equalsIgnoreCase("true");
        if (!str(body, "image").isEmpty()) {
            e.images.add(str(body, "image"));
        }
        if (!str(body, "video").isEmpty()) {
            e.videos.add(str(body, "video"));
        }
        e.lat = str(body, "lat");
        e.lon = str(body, "lon");
        e.createdAt = Instant.now();
        events.add(e);
        return obj("message", "Event reported", "data", eventJson(e));
    }

    /** Events filtered by type, state_id, lga_id, ward_id, pu_id; sort 1 newest, 2 oldest, 3 most viewed; paged. */
    synchronized JsonObject eventList(Map<String, String> query, User mine) {
        List<Event> list = new ArrayList<>();
        for (Event e : events) {
            if ((mine == null || e.user == mine)
                    && (!query.containsKey("type") || str(e.type, "_id").equalsIgnoreCase(query.get("type")))
                    && in(e.place, query.get("state_id"), 1) && in(e.place, query.get("lga_id"), 2)
                    && in(e.place, query.get("ward_id"), 3) && in(e.place, query.get("pu_id"), 4)) {
                list.add(e);
            }
        }
        Comparator<Event> newest = Comparator.comparingLong((Event e) -> e.seq).reversed();
        String sort = query.getOrDefault("sort", "1");
        list.sort(sort.equals("2") ? newest.reversed()
                : sort.equals("3") ? Comparator.comparingInt((Event e) -> e.views).reversed().thenComparing(newest) : newest);
        return page(list, query, this::eventJson);
    }

    /** The detail of an event; each call counts a view. */
    synchronized JsonObject eventDetail(String id) {
        Event e = event(id);
        e.views++;
        return eventJson(e);
    }

    synchronized JsonObject comments(String id, Map<String, String> query) {
        List<Comment> list = new ArrayList<>(event(id).comments);
        Collections.reverse(list);
        return page(list, query, c -> obj("_id", c.id, "text", c.text,
                "createdAt", ISO.format(c.createdAt), "user", obj("_id", c.user.id, "name", nameJson(c.user, false))));
    }

    synchronized JsonObject postComment(User user, String id, Map<String, String> form) {
        Event e = event(id);
        String text = form.getOrDefault("comment", "").trim();
        if (text.isEmpty()) {
            throw new ApiError(400, "comment is required");
        }
        Comment c = new Comment();
        c.id = nextId("cmt");
        c.text = text;
        c.user = user;
        c.createdAt = Instant.now();
        e.comments.add(c);
        return obj("message", "Comment added", "comments", e.comments.size());
    }

    private Event event(String id) {
        for (Event e : events) {
            if (e.id.equals(id)) {
                return e;
            }
        }
        throw new ApiError(404, "Unknown event: " + id);
    }

    private JsonObject eventJson(Event e) {
        JsonObject o = obj("_id", e.id, "short_description", e.description.length() > 100
                        ? e.description.substring(0, 100) : e.description, "description", e.description,
                "createdAt", ISO.format(e.createdAt), "comments", e.comments.size(), "view", e.views,
                "isAnonymous", e.anonymous,
                "user", obj("_id", e.anonymous ? "" : e.user.id, "name", nameJson(e.user, e.anonymous),
                        "anonymous", "Anonymous"),
                "incident_type", obj("_id", str(e.type, "_id"), "name", str(e.type, "name"), "hash", str(e.type, "hash")),
                "sub_categorie_id", e.sub.deepCopy(), "images", urls(e.images), "video", urls(e.videos),
                "lat", e.lat, "lon", e.lon);
        addPlaces(o, e.place);
        return o;
    }

    private static JsonObject nameJson(User u, boolean anonymous) {
        return anonymous ? obj("first", "Anonymous", "last", "") : obj("first", u.first, "last", u.last);
    }

    // ---- results ----

    /** Stores a result at the place its location names: down to result_level when given, else the deepest name. */
    synchronized JsonObject postResult(User user, int type, JsonObject body, boolean byAgent) {
        if (!byAgent && user.role != 2) {
            throw new ApiError(406, "Only an admin can post a result here");
        }
        if (!body.has("location") || !body.get("location").isJsonObject()) {
            throw new ApiError(400, "location is required");
        }
        JsonObject loc = body.getAsJsonObject("location");
        int level = body.has("result_level") ? body.get("result_level").getAsInt() : 0;
        Place place = placeByNames(new String[]{str(loc, "state"), str(loc, "lga"), str(loc, "ward"), str(loc, "pu")}, level);
        Place state = place;
        while (state.parent != null) {
            state = state.parent;
        }
        if (!(type == 1 ? presidentialStates : governorshipStates).contains(state)) {
            throw new ApiError(400, "No " + TYPE_NAMES[type] + " election in " + state.name);
        }
        for (Result r : results) {
            if (r.user == user && r.type == type && r.place == place) {
                throw new ApiError(409, "Result is already posted at this level");
            }
        }
        Result r = new Result();
        fillResult(r, body);
        r.id = nextId("res");
        r.user = user;
        r.type = type;
        r.place = place;
        r.createdAt = r.updatedAt;
        results.add(r);
        return obj("message", "Result submitted", "data", resultJson(r));
    }

    /** Updates a result by id: its owner or an admin may. */
    synchronized JsonObject updateResult(User user, int type, String id, JsonObject body) {
        Result r = null;
        for (Result x : results) {
            if (x.id.equals(id) && x.type == type) {
                r = x;
            }
        }
        if (r == null) {
            throw new ApiError(404, "Unknown result: " + id);
        }
        if (r.user != user && user.role != 2) {
            throw new ApiError(406, "This result belongs to another user");
        }
        fillResult(r, body);
        return obj("message", "Result updated", "data", resultJson(r));
    }

    /** Sets votes ([{party, vote}]), accredited, valid, note and image from the body; what it leaves out stays. */
    private void fillResult(Result r, JsonObject body) {
        Map<String, Long> votes = r.votes;
        if (body.has("results")) {
            votes = new LinkedHashMap<>();
            for (JsonElement e : parties) {
                votes.put(str(e.getAsJsonObject(), "short_name"), 0L);
            }
            for (JsonElement e : body.getAsJsonArray("results")) {
                String party = str(e.getAsJsonObject(), "party");
                long vote = e.getAsJsonObject().has("vote") ? e.getAsJsonObject().get("vote").getAsLong() : 0;
                if (!votes.containsKey(party) || vote < 0) {
                    throw new ApiError(400, votes.containsKey(party) ? "Invalid vote for " + party : "Unknown party: " + party);
                }
                votes.put(party, vote);
            }
        } else if (r.id == null) {
            throw new ApiError(400, "results is required");
        }
        long accredited = body.has("accredited") ? body.get("accredited").getAsLong() : r.accredited;
        long valid = body.has("valid") ? body.get("valid").getAsLong() : votes.values().stream().mapToLong(Long::longValue).sum();
        r.votes = votes;
        r.accredited = accredited;
        r.valid = valid;
        r.note = body.has("note") ? str(body, "note") : r.note == null ? "" : r.note;
        r.image = str(body, "image").isEmpty() ? (r.image == null ? "" : r.image) : str(body, "image");
        r.updatedAt = Instant.now();
        r.seq = ++seq;
    }

    /** The caller's own result at the place that one of poll, ward, lga, state names (id or name). */
    synchronized JsonObject resultDetail(User user, int type, Map<String, String> query) {
        Place place = filterPlace(query);
        if (place == null) {
            throw new ApiError(400, "One of poll, ward, lga, state is required");
        }
        for (Result r : results) {
            if (r.user == user && r.type == type && r.place == place) {
                return obj("data", resultJson(r));
            }
        }
        return obj("message", "No result posted at this level");
    }

    synchronized JsonArray myResults(User user, int type) {
        JsonArray a = new JsonArray();
        for (int i = results.size() - 1; i >= 0; i--) {
            Result r = results.get(i);
            if (r.user == user && r.type == type) {
                a.add(resultJson(r));
            }
        }
        return a;
    }

    private JsonObject resultJson(Result r) {
        JsonArray votes = new JsonArray();
        r.votes.forEach((party, vote) -> votes.add(obj("party", party, "vote", vote)));
        JsonObject o = obj("_id", r.id, "user", r.user.id, "result_type", TYPE_NAMES[r.type],
                "image", r.image.isEmpty() ? "" : mediaUrl(r.image), "results", votes,
                "vote", r.votes.values().stream().mapToLong(Long::longValue).sum(), "accredited", r.accredited,
                "valid", r.valid, "note", r.note, "createdAt", ISO.format(r.createdAt), "updatedAt", ISO.format(r.updatedAt));
        addPlaces(o, r.place);
        return o;
    }

    // ---- collation ----

    /** Sums under a place: the latest result posted at the place itself stands for it, else its children's sums. */
    private class Tally {
        final long[] votes = new long[parties.size()];
        long accredited, valid, reportedUnits;
        boolean any;

        Tally() {
        }

        Tally(int type, Place p) {
            Result standing = null;
            for (Result r : results) {
                if (r.type == type && r.place == p && (standing == null || r.seq > standing.seq)) {
                    standing = r;
                }
            }
            if (standing != null) {
                for (int i = 0; i < votes.length; i++) {
                    votes[i] = standing.votes.getOrDefault(str(parties.get(i).getAsJsonObject(), "short_name"), 0L);
                }
                accredited = standing.accredited;
                valid = standing.valid;
                reportedUnits = units(p);
                any = true;
            } else {
                for (Place c : p.children) {
                    add(new Tally(type, c));
                }
            }
        }

        void add(Tally t) {
            for (int i = 0; i < votes.length; i++) {
                votes[i] += t.votes[i];
            }
            accredited += t.accredited;
            valid += t.valid;
            reportedUnits += t.reportedUnits;
            any |= t.any;
        }
    }

    /**
     * Collated results of an election type under the filter place (poll, ward, lga or state: id or name), or under
     * all its election's states; null when nothing is reported there.
     */
    synchronized JsonObject collated(int type, Map<String, String> query) {
        Place place = filterPlace(query);
        return summary(type, place == null ? (type == 1 ? presidentialStates : governorshipStates) : List.of(place), false);
    }

    /** Home: the presidential summary and one governorship summary per state that has results; null when none. */
    synchronized JsonObject home() {
        JsonObject presidential = summary(1, presidentialStates, false);
        JsonArray governor = new JsonArray();
        for (Place s : governorshipStates) {
            JsonObject o = summary(2, List.of(s), false);
            if (o != null) {
                o.addProperty("state", s.name);
                o.addProperty("state_id", s.id);
                governor.add(o);
            }
        }
        if (presidential == null && governor.size() == 0) {
            return null;
        }
        return obj("presidential", presidential != null ? presidential : summary(1, presidentialStates, true),
                "governor", governor);
    }

    private JsonObject summary(int type, List<Place> scope, boolean evenEmpty) {
        Tally t = new Tally();
        long registered = 0, units = 0;
        for (Place p : scope) {
            t.add(new Tally(type, p));
            registered += p.voters;
            units += units(p);
        }
        if (!t.any && !evenEmpty) {
            return null;
        }
        long total = sum(t.votes), smallVotes = 0;
        JsonArray all = new JsonArray(), large = new JsonArray(), small = new JsonArray();
        for (int i = 0; i < t.votes.length; i++) {
            JsonObject p = parties.get(i).getAsJsonObject();
            double share = total == 0 ? 0 : t.votes[i] * 100.0 / total;
            JsonObject o = obj("_id", str(p, "_id"), "short_name", str(p, "short_name"), "full_name", str(p, "full_name"),
                    "color_hash", str(p, "color_hash"), "vote", t.votes[i], "percent", number(share));
            all.add(o);
            boolean isSmall = t.votes[i] > 0 && share < OTHERS_BELOW;
            (isSmall ? small : large).add(o);
            smallVotes += isSmall ? t.votes[i] : 0;
        }
        JsonArray partyData = small.size() < 2 ? all : large;
        if (small.size() >= 2) {
            large.add(obj("short_name", "OTHERS", "full_name", "Other parties", "color_hash", "#9E9E9E",
                    "vote", smallVotes, "percent", number(smallVotes * 100.0 / total), "partiesData", small));
        }
        return obj("partyData", partyData, "totalVotes", registered, "accredited", t.accredited, "validVoters", t.valid,
                "voteSubmitedPercent", number(units == 0 ? 0 : t.reportedUnits * 100.0 / units),
                "description", t.reportedUnits + " of " + units + " polling units reported");
    }

    /** One party's presidential result in each presidential state. */
    synchronized JsonObject partyResultPresidential(String partyId) {
        int i = partyIndex(partyId);
        JsonArray rows = new JsonArray();
        long partyVotes = 0, allVotes = 0, leading = 0, lgas = 0;
        for (Place s : presidentialStates) {
            Tally t = new Tally(1, s);
            long total = sum(t.votes);
            rows.add(obj("state", s.name, "stateVote", t.votes[i], "totalVote", total,
                    "resultPercent", number(total == 0 ? 0 : t.votes[i] * 100.0 / total)));
            partyVotes += t.votes[i];
            allVotes += total;
            leading += leads(t.votes, i) ? 1 : 0;
            lgas += s.children.size();
        }
        return obj("totalState", presidentialStates.size(), "leadingIn", leading, "totalLga", lgas,
                "totalVoteFallsAtState", allVotes, "totalPartyVoteAtState", partyVotes,
                "stateWinningPercent", number(allVotes == 0 ? 0 : partyVotes * 100.0 / allVotes),
                "lgaResult", new JsonArray(), "stateResult", rows);
    }

    /** One party's governorship result in each LGA of a governorship state. */
    synchronized JsonObject partyResultGovernor(String stateId, String partyId) {
        int i = partyIndex(partyId);
        Place s = places.get(stateId.toLowerCase());
        if (s == null || s.level != 1) {
            throw new ApiError(404, "Unknown state: " + stateId);
        }
        if (!governorshipStates.contains(s)) {
            throw new ApiError(400, "No governorship election in " + s.name);
        }
        JsonArray rows = new JsonArray();
        long leading = 0;
        for (Place lga : s.children) {
            Tally t = new Tally(2, lga);
            long total = sum(t.votes);
            rows.add(obj("lga", lga.name, "lgaVote", t.votes[i], "totalVote", total,
                    "result", number(total == 0 ? 0 : t.votes[i] * 100.0 / total)));
            leading += leads(t.votes, i) ? 1 : 0;
        }
        Tally st = new Tally(2, s);
        long total = sum(st.votes);
        double share = total == 0 ? 0 : st.votes[i] * 100.0 / total;
        JsonArray stateRow = new JsonArray();
        stateRow.add(obj("state", s.name, "stateVote", st.votes[i], "totalVote", total, "resultPercent", number(share)));
        return obj("totalState", 1, "leadingIn", leading, "totalLga", s.children.size(), "totalVoteFallsAtState", total,
                "totalPartyVoteAtState", st.votes[i], "stateWinningPercent", number(share), "lgaResult", rows,
                "stateResult", stateRow);
    }

    private int partyIndex(String partyId) {
        for (int i = 0; i < parties.size(); i++) {
            JsonObject p = parties.get(i).getAsJsonObject();
            if (str(p, "_id").equalsIgnoreCase(partyId) || str(p, "short_name").equalsIgnoreCase(partyId)) {
                return i;
            }
        }
        throw new ApiError(404, "Unknown party: " + partyId);
    }

    /** Whether party i has votes and no other party has more. */
    private static boolean leads(long[] votes, int i) {
        for (long v : votes) {
            if (v > votes[i]) {
                return false;
            }
        }
        return votes[i] > 0;
    }

    private static long sum(long[] votes) {
        long s = 0;
        for (long v : votes) {
            s += v;
        }
        return s;
    }

    private static long units(Place p) {
        return p.level == 4 ? 1 : p.children.stream().mapToLong(Store::units).sum();
    }

    // ---- places ----

    /** The place that the deepest of poll, ward, lga, state in the query names (id or name); null when none is given. */
    private Place filterPlace(Map<String, String> query) {
        String[] keys = {"poll", "ward", "lga", "state"};
        for (int k = 0; k < keys.length; k++) {
            String v = query.getOrDefault(keys[k], "").trim();
            if (!v.isEmpty()) {
                Place p = places.get(v.toLowerCase());
                if (p == null || p.level != 4 - k) {
                    p = null;
                    for (Place x : places.values()) {
                        if (x.level == 4 - k && x.name.equalsIgnoreCase(v)) {
                            p = x;
                        }
                    }
                }
                if (p == null) {
                    throw new ApiError(404, "Unknown " + keys[k] + ": " + v);
                }
                return p;
            }
        }
        return null;
    }

    /** Walks state, LGA, ward, polling unit names (or ids) down to level (0: down to the last one given). */
    private Place placeByNames(String[] names, int level) {
        if (level < 0 || level > 4) {
            throw new ApiError(400, "Invalid result_level: " + level);
        }
        Place p = null;
        List<Place> candidates = states;
        for (int l = 1; l <= 4; l++) {
            String name = names[l - 1];
            if (level == 0 ? name.isEmpty() : l > level) {
                break;
            }
            Place next = null;
            for (Place c : candidates) {
                if (c.name.equalsIgnoreCase(name) || c.id.equalsIgnoreCase(name)) {
                    next = c;
                }
            }
            if (next == null) {
                throw new ApiError(400, "Unknown " + LEVEL_KEYS[l] + ": " + name);
            }
            p = next;
            candidates = p.children;
        }
        if (p == null) {
            throw new ApiError(400, "state is required");
        }
        return p;
    }

    private static boolean in(Place p, String id, int level) {
        if (id == null || id.isEmpty()) {
            return true;
        }
        while (p != null && p.level > level) {
            p = p.parent;
        }
        return p != null && p.level == level && p.id.equalsIgnoreCase(id);
    }

    /** Adds state, lga, ward, polling_unit ({_id, name}) from the place up. */
    private static void addPlaces(JsonObject o, Place p) {
        for (; p != null; p = p.parent) {
            o.add(LEVEL_KEYS[p.level], obj("_id", p.id, "name", p.name));
        }
    }

    private static JsonArray placeList(List<Place> list) {
        JsonArray a = new JsonArray();
        for (Place p : list) {
            a.add(obj("_id", p.id, "name", p.name));
        }
        return a;
    }

    // ---- helpers ----

    private interface ToJson<T> {
        JsonElement apply(T t);
    }

    /** {"docs", "total", "limit", "page", "pages"} of the page that limit (default 10) and page (from 1) choose. */
    private static <T> JsonObject page(List<T> all, Map<String, String> query, ToJson<T> toJson) {
        int limit = Math.max(1, intOf(query.get("limit"), 10));
        int page = Math.max(1, intOf(query.get("page"), 1));
        JsonArray docs = new JsonArray();
        for (long i = (page - 1L) * limit; i < Math.min(all.size(), (long) page * limit); i++) {
            docs.add(toJson.apply(all.get((int) i)));
        }
        return obj("docs", docs, "total", all.size(), "limit", limit, "page", page,
                "pages", Math.max(1, (all.size() + limit - 1) / limit));
    }

    private static int intOf(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private JsonArray urls(List<String> keys) {
        JsonArray a = new JsonArray();
        keys.forEach(k -> a.add(mediaUrl(k)));
        return a;
    }

    /** {base}media/{key}, each '/'-separated part of the key percent-encoded. */
    private String mediaUrl(String key) {
        StringBuilder url = new StringBuilder(base).append("media");
        for (String part : key.split("/", -1)) {
            url.append('/').append(URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20"));
        }
        return url.toString();
    }

    private String nextId(String prefix) {
        return prefix + ids.merge(prefix, 1, Integer::sum);
    }

    private static JsonObject find(JsonArray array, String id) {
        if (array != null) {
            for (JsonElement e : array) {
                if (str(e.getAsJsonObject(), "_id").equalsIgnoreCase(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A percentage with at most two decimals; whole numbers without a fraction ("0", "50", "33.33"). */
    private static JsonPrimitive number(double d) {
        double r = Math.round(d * 100) / 100.0;
        return r == Math.rint(r) ? new JsonPrimitive((long) r) : new JsonPrimitive(r);
    }

    /** A member as a trimmed string; "" when missing or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    /** A JSON object of key, value pairs (values: JsonElement, String, Number, Boolean; null values left out). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else if (v != null) {
                o.addProperty(k, v.toString());
            }
        }
        return o;
    }
}
