/*
 * Stand-in for the app's server, which can't be had: JSON-RPC 2.0 over HTTP at /rpc, image uploads
 * at /upload/avatar and /upload/share, and the uploaded files at /files/. It keeps in memory the
 * accounts with their reachable emails and phones, contacts, devices and uploads, and for each
 * registered device the pushes that calls and contact changes cause (takePushes), which the host
 * hands to the app as GCM would. The mail and SMS it would send wait in outbox.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Every path goes through handle, which works under this object's lock; rpc, takePushes and
 * syncedContacts take the same lock, so a test may call them while the app talks to the server.
 */
public class CallerServer implements HttpHandler {
    /** Contacts are listed this many to a page. */
    static final int PAGE = 10;

    /**
     * Found by username through byUsername, or through owner by any identity, an email or phone it
     * is reachable at; devices maps a registration id to the device name the app sent.
     */
    static class Account {
        long id;
        String name, username, password, picUrl;
        final List<String> identities = new ArrayList<>();
        List<?> syncedContacts;
        final Map<String, String> devices = new LinkedHashMap<>();
    }

    /**
     * One direction of a link: owner lists user. status 0 makes call refuse calls from user to
     * owner; new contacts start at 1.
     */
    static class Contact {
        long id;
        Account owner, user;
        int status = 1;
    }

    /**
     * code, message and data become the JSON-RPC error object; -32601 is the standard code for an
     * unknown method, the others are this server's own.
     */
    public static class RpcError extends Exception {
        final int code;
        final Object data;

        RpcError(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    private final HttpServer http;
    private final String url;
    /**
     * Token to account; each sign-in adds a token, and earlier ones stay valid until
     * permanent_delete_account removes every token of the account.
     */
    private final Map<String, Account> sessions = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final List<Contact> contacts = new ArrayList<>();
    /**
     * Phone to the six-digit code add_account sent; confirm_phone removes it once matched.
     */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Registration id to the pushes queued for that device until takePushes removes them.
     */
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    /** The last mail or SMS sent to each email or phone. */
    public final Map<String, String> outbox = new HashMap<>();
    private final Random random = new Random();
    /**
     * One counter for account ids, contact ids and upload names, so none repeats: a first account
     * gets 1 and the contact made after it 2.
     */
    private long nextId = 1;

    /**
     * url gives the host and port to bind and is also the prefix of the links and file URLs built
     * below, so it must end with a slash.
     */
    public CallerServer(String url) throws IOException {
        this.url = url;
        java.net.URL u = new java.net.URL(url);
        http = HttpServer.create(new InetSocketAddress(u.getHost(), u.getPort()), 0);
        http.createContext("/", this);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The pushes waiting for a device, which are then gone. */
    public synchronized List<Map<String, String>> takePushes(String regId) {
        // remove hands over the queue and clears it in one step.
        List<Map<String, String>> waiting = pushes.remove(regId);
        return waiting == null ? new ArrayList<Map<String, String>>() : waiting;
    }

    /** The phone contacts that a user's app has synced, or null. */
    public synchronized List<?> syncedContacts(String username) {
        return byUsername(username).syncedContacts;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        // Keeps what follows the last "session=", so "a=1; session=abc" gives "abc"; a header
        // without it stays whole and matches no session.
        String signedIn = cookie == null ? null : cookie.replaceFirst(".*session=", "");
        // An array so that rpc can hand back the token a sign-in creates.
        String[] session = {signedIn};
        byte[] out;
        synchronized (this) {
            if (path.startsWith("/files/")) {
                out = files.get(path.substring("/files/".length()));
            } else if (path.startsWith("/upload/")) {
                // With no valid session the account is null and upload answers with an error body.
                out = upload(path, body, exchange.getRequestHeaders().getFirst("Content-Type"), sessions.get(session[0]));
            } else {
                out = rpcResponse(session, body);
                if (session[0] != null && !session[0].equals(signedIn)) {
                    exchange.getResponseHeaders().add("Set-Cookie", "session=" + session[0] + "; Path=/");
                }
            }
        }
        // -1 tells the server there is no body; RPC errors still go out as 200 with an error
        // object.
        exchange.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        if (out != null) {
            exchange.getResponseBody().write(out);
        }
        exchange.close();
    }

    private byte[] rpcResponse(String[] session, byte[] body) {
        JSONObject request = (JSONObject) JSONValue.parse(new String(body, StandardCharsets.UTF_8));
        JSONObject response = new JSONObject();
        response.put("jsonrpc", "2.0");
        response.put("id", request.get("id"));
        try {
            JSONObject params = (JSONObject) request.get("params");
            // Missing params count as an empty object; only RpcError becomes an error reply, so a
            // reply holds either result or error.
            response.put("result", rpc(session, (String) request.get("method"), params == null ? new JSONObject() : params));
        } catch (RpcError e) {
            JSONObject error = new JSONObject();
            error.put("code", e.code);
            error.put("message", e.getMessage());
            error.put("data", e.data);
            response.put("error", error);
        }
        return response.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Runs one method for the holder of session[0]; signing in puts the new session there.
     */
    public synchronized Object rpc(String[] session, String method, JSONObject p) throws RpcError {
        if (method.equals("create_account")) {
            JSONArray taken = new JSONArray();
            // Every identity is checked before anything is made, so the error lists all taken ones
            // and no account is created if any is taken.
            for (Object identity : (List<?>) p.get("ids")) {
                if (owner((String) identity) != null) {
                    taken.add(identity);
                }
            }
            if (!taken.isEmpty()) {
                throw new RpcError(-32001, "An account exists for this email", taken);
            }
            Account account = new Account();
            account.id = nextId++;
            account.name = (String) p.get("name");
            // The username follows the id, so id 7 gives "user7"; the password is the first eight
            // characters of a random UUID.
            account.username = "user" + account.id;
            account.password = UUID.randomUUID().toString().substring(0, 8);
            for (Object identity : (List<?>) p.get("ids")) {
                account.identities.add((String) identity);
            }
            accounts.add(account);
            session[0] = signIn(account);
            return map("username", account.username, "password", account.password);
        } else if (method.equals("login")) {
            Account account = byUsername((String) p.get("username"));
            // An unknown username and a wrong password give the same error.
            if (account == null || !account.password.equals(p.get("password"))) {
                throw new RpcError(-32002, "Sign in failed", "Wrong username or password");
            }
            session[0] = signIn(account);
            return true;
        } else if (method.equals("reset_password")) {
            String email = (String) p.get("email");
            if (owner(email) == null) {
                throw new RpcError(-32004, "No account has this email", null);
            }
            // The link goes to outbox instead of being sent, replacing any earlier message for
            // that email.
            outbox.put(email, "Reset your password: " + url + "reset/" + UUID.randomUUID());
            return true;
        }
        Account me = sessions.get(session[0]);
        if (me == null) {
            throw new RpcError(-32003, "Not signed in", null);
        }
        if (method.equals("get_user")) {
            return userMap(me);
        } else if (method.equals("update_username")) {
            String username = (String) p.get("username");
            // At least five letters or digits: "bob12" passes, "bob" and "bob_1" fail.
            if (!username.matches("[A-Za-z0-9]{5,}")) {
                throw new RpcError(-32005, "Invalid username", "Must be at least 5 characters and alphanumeric");
            }
            // The account's own current name is allowed, so renaming to it succeeds.
            if (byUsername(username) != null && byUsername(username) != me) {
                throw new RpcError(-32006, "Username taken", username);
            }
            me.username = username;
            // Every account that lists this one gets a refresh_contact push with the new profile.
            refreshContacts(me);
            return username;
        } else if (method.equals("update_name")) {
            me.name = (String) p.get("name");
            refreshContacts(me);
            return me.name;
        } else if (method.equals("update_password")) {
            me.password = (String) p.get("password");
            return true;
        } else if (method.equals("permanent_delete_account")) {
            // The caller must name one of the account's own identities; then the account, both
            // directions of its contacts and all its sessions go, while queued pushes and uploaded
            // files stay.
            if (!me.identities.contains(p.get("identity"))) {
                throw new RpcError(-32007, "Not a reachable contact of this account", p.get("identity"));
            }
            accounts.remove(me);
            contacts.removeIf(c -> c.owner == me || c.user == me);
            sessions.values().removeIf(a -> a == me);
            return true;
        } else if (method.equals("list_account")) {
            JSONArray identities = new JSONArray();
            identities.addAll(me.identities);
            return identities;
        } else if (method.equals("add_account")) {
            String identity = (String) p.get("identity");
            if (owner(identity) != null) {
                throw new RpcError(-32008, "Already in use", identity);
            }
            // An "@" marks an email: it gets a verification link and is not added here; anything
            // else is taken as a phone.
            if (identity.contains("@")) {
                outbox.put(identity, "Verify your email: " + url + "verify/" + UUID.randomUUID());
                return "email";
            }
            // 100000 plus 0 to 899999 always gives six digits.
            String code = String.valueOf(100000 + random.nextInt(900000));
            codes.put(identity, code);
            outbox.put(identity, code);
            return "phone";
        } else if (method.equals("confirm_phone")) {
            String identity = (String) p.get("identity");
            // String.valueOf lets the code arrive as a number or as text, 123456 or "123456"; a
            // phone with no pending code never matches.
            if (!String.valueOf(p.get("code")).equals(codes.get(identity))) {
                throw new RpcError(-32009, "Wrong code", null);
            }
            codes.remove(identity);
            me.identities.add(identity);
            return true;
        } else if (method.equals("del_account")) {
            List<?> identities = (List<?>) p.get("identities");
            // Refused when the list covers every identity the account has, so one always stays:
            // holding a and b, removing a works but removing a, b and c fails.
            if (identities.containsAll(me.identities)) {
                throw new RpcError(-32010, "You need 1 reachable contact", null);
            }
            me.identities.removeAll(identities);
            return true;
        } else if (method.equals("register_id")) {
            // Registering the same id again only replaces the device name.
            me.devices.put((String) p.get("reg_id"), (String) p.get("device"));
            return true;
        } else if (method.equals("sync_contacts")) {
            me.syncedContacts = (List<?>) p.get("contacts");
            return true;
        } else if (method.equals("remove_sync_contacts")) {
            me.syncedContacts = null;
            return true;
        } else if (method.equals("list_contact")) {
            List<Contact> mine = new ArrayList<>();
            for (Contact c : contacts) {
                if (c.owner == me) {
                    mine.add(c);
                }
            }
            // The cursor is the index of the first contact, sent as text: with 23 contacts, pages
            // start at 0, 10 and 20.
            int from = p.get("cursor") == null ? 0 : Integer.parseInt((String) p.get("cursor"));
            JSONArray page = new JSONArray();
            for (int i = from; i < Math.min(from + PAGE, mine.size()); i++) {
                page.add(contactMap(mine.get(i)));
            }
            // A full page with more behind it marks its last entry with the next cursor, such as
            // "10" after the first page; exactly 10 contacts give no cursor.
            if (from + PAGE < mine.size()) {
                ((JSONObject) page.get(page.size() - 1)).put("cursor", String.valueOf(from + PAGE));
            }
            return page;
        } else if (method.equals("add_contact")) {
            String name = (String) p.get("contact");
            // The contact may be named by username first, then by email or phone; naming oneself
            // is refused.
            Account other = byUsername(name) != null ? byUsername(name) : owner(name);
            if (other == null || other == me) {
                throw new RpcError(-32011, "No such user", name);
            }
            // Adding an existing contact returns it unchanged, status included.
            Contact mine = contact(me, other);
            if (mine == null) {
                mine = addContact(me, other);
            }
            // The other side gets the reverse contact and a push only when missing; nested objects
            // go in as JSON text because push data holds strings.
            if (contact(other, me) == null) {
                push(other, map("action", "add_contact", "contact", contactMap(addContact(other, me)).toJSONString()));
            }
            return contactMap(mine);
        } else if (method.equals("remove_contact")) {
            // contact_id must be one of the caller's contacts, else -32013; the reverse contact
            // goes too and its owner is told its id.
            Contact mine = ownContact(me, p.get("contact_id"));
            contacts.remove(mine);
            Contact theirs = contact(mine.user, me);
            if (theirs != null) {
                contacts.remove(theirs);
                push(mine.user, map("action", "remove_contact", "contact_id", String.valueOf(theirs.id)));
            }
            return true;
        } else if (method.equals("set_status")) {
            Contact mine = ownContact(me, p.get("contact_id"));
            // Any number is stored; only 0 has an effect, making call refuse this contact's user.
            mine.status = ((Number) p.get("status")).intValue();
            return contactMap(mine);
        } else if (method.equals("call")) {
            // The callee is found by username only and need not be a contact; only the callee's
            // contact for the caller with status 0 blocks the call.
            Account callee = byUsername((String) p.get("username"));
            if (callee == null) {
                throw new RpcError(-32011, "No such user", p.get("username"));
            }
            Contact theirs = contact(callee, me);
            if (theirs != null && theirs.status == 0) {
                throw new RpcError(-32012, "This user does not take your calls", null);
            }
            JSONObject push = map("action", "call", "user", userMap(me).toJSONString());
            for (String what : new String[]{"app", "text", "image"}) {
                if (p.get(what) != null) {
                    push.put(what, p.get(what).toString());
                }
            }
            push(callee, push);
            return userMap(callee);
        } else if (method.equals("call_stat")) {
            Account other = byUsername((String) p.get("username"));
            if (other == null) {
                throw new RpcError(-32011, "No such user", p.get("username"));
            }
            // Unlike call, call_stat checks no contact status.
            JSONObject push = map("action", "call_stat", "stat", String.valueOf(p.get("stat")), "user", userMap(me).toJSONString());
            if (p.get("image") != null) {
                push.put("image", p.get("image"));
            }
            push(other, push);
            return true;
        }
        throw new RpcError(-32601, "Method not found", method);
    }

    private byte[] upload(String path, byte[] body, String contentType, Account me) {
        if (me == null) {
            return map("error", "Not signed in").toJSONString().getBytes(StandardCharsets.UTF_8);
        }
        // multipart/form-data: the part named "file" holds the image
        String text = new String(body, StandardCharsets.ISO_8859_1);
        // The Content-Type header must be there: "multipart/form-data; boundary=xyz" gives
        // "--xyz", as the boundary appears in the body.
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        int part = text.indexOf("name=\"file\"");
        // The data starts after the blank line that ends the part's headers, the 4 skipping that
        // CRLFCRLF, and ends at the CRLF before the next boundary.
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        // Every upload is named .png with a fresh number, whatever its content.
        String name = (nextId++) + ".png";
        files.put(name, Arrays.copyOfRange(body, start, end));
        String fileUrl = url + "files/" + name;
        // Only avatars change the profile and notify contacts; shared images are just stored and
        // their URL returned.
        if (path.equals("/upload/avatar")) {
            me.picUrl = fileUrl;
            refreshContacts(me);
        }
        return map("url", fileUrl).toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    private String signIn(Account account) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        return token;
    }

    private Account byUsername(String username) {
        for (Account a : accounts) {
            if (a.username.equals(username)) {
                return a;
            }
        }
        return null;
    }

    private Account owner(String identity) {
        for (Account a : accounts) {
            if (a.identities.contains(identity)) {
                return a;
            }
        }
        return null;
    }

    private Contact contact(Account owner, Account user) {
        for (Contact c : contacts) {
            if (c.owner == owner && c.user == user) {
                return c;
            }
        }
        return null;
    }

    private Contact ownContact(Account me, Object id) throws RpcError {
        for (Contact c : contacts) {
            // The id is compared as a long, so any JSON number type works; a null id finds nothing
            // and gives -32013.
            if (c.owner == me && id != null && c.id == ((Number) id).longValue()) {
                return c;
            }
        }
        throw new RpcError(-32013, "No such contact", id);
    }

    private Contact addContact(Account owner, Account user) {
        Contact c = new Contact();
        c.id = nextId++;
        c.owner = owner;
        c.user = user;
        contacts.add(c);
        return c;
    }

    /** Everyone who has this account as a contact gets its new profile. */
    private void refreshContacts(Account account) {
        for (Contact c : contacts) {
            if (c.user == account) {
                // The pushed contact is the watcher's own entry, so its id and status are theirs.
                push(c.owner, map("action", "refresh_contact", "contact", contactMap(c).toJSONString()));
            }
        }
    }

    /**
     * Each device gets the same map in its queue; an account with no devices gets nothing, and
     * nothing is kept for devices registered later.
     */
    private void push(Account to, Map<String, String> data) {
        for (String regId : to.devices.keySet()) {
            if (!pushes.containsKey(regId)) {
                pushes.put(regId, new ArrayList<Map<String, String>>());
            }
            pushes.get(regId).add(data);
        }
    }

    private static JSONObject userMap(Account a) {
        return map("id", a.id, "name", a.name, "username", a.username, "pic_url", a.picUrl);
    }

    private static JSONObject contactMap(Contact c) {
        return map("id", c.id, "status", c.status, "user", userMap(c.user));
    }

    /**
     * Arguments come in key, value pairs; JSONObject is a raw map, so the result also passes where
     * push expects Map<String, String>.
     */
    private static JSONObject map(Object... keysAndValues) {
        JSONObject map = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
