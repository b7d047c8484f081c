// Stand-in for the BirdsEye web service's stored state: accounts (salted PBKDF2 password hashes,
// auth tokens, linked eBird name), purchases and life-list records in <stateDir>/state.json,
// password-reset requests appended to <stateDir>/reset-outbox.log and client events to
// <stateDir>/events.log (one JSON object per line). Never written into the data folder.
package backend;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

class BackendState {

    private static final int PBKDF2_ITERATIONS = 10000;

    static class User {
        public long userid;
        public String email;
        public String salt;
        public String hash;
        public boolean newsletter;
        public List<String> tokens = new ArrayList<>();
        public String ebirdUsername;
        public List<Purchase> purchases = new ArrayList<>();
        public List<LifeListRecord> lifelist = new ArrayList<>();
    }

    static class Purchase {
        public String productId;
        public String orderId;
        public String purchaseToken;
        public String expires;
    }

    static class LifeListRecord {
        public int taxonid;
        public String region;
        public String year;
    }

    static class Saved {
        public List<User> users = new ArrayList<>();
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private final Path file;
    private final Path outbox;
    private final Path events;
    private final Saved saved;

    BackendState(Path dir) throws IOException {
        Files.createDirectories(dir);
        file = dir.resolve("state.json");
        outbox = dir.resolve("reset-outbox.log");
        events = dir.resolve("events.log");
        saved = Files.exists(file) ? mapper.readValue(file.toFile(), Saved.class) : new Saved();
    }

    synchronized User add(String email, String password, boolean newsletter) {
        if (byEmail(email) != null) {
            return null;
        }
        User user = new User();
        user.userid = 1000;
        for (User u : saved.users) {
            user.userid = Math.max(user.userid, u.userid);
        }
        user.userid++;
        user.email = email;
        setPassword(user, password);
        user.newsletter = newsletter;
        saved.users.add(user);
        save();
        return user;
    }

    // The user whose password matches, or null.
    synchronized User login(String email, String password) {
        User user = byEmail(email);
        if (user == null || !MessageDigest.isEqual(hash(password, user.salt).getBytes(StandardCharsets.UTF_8),
                user.hash.getBytes(StandardCharsets.UTF_8))) {
            return null;
        }
        return user;
    }

    // A new auth token for the user, kept beside the ones handed out before.
    synchronized String newToken(User user) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = HexFormat.of().formatHex(bytes);
        user.tokens.add(token);
        save();
        return token;
    }

    synchronized User authenticate(String userId, String token) {
        for (User u : saved.users) {
            if (String.valueOf(u.userid).equals(userId) && token != null && u.tokens.contains(token)) {
                return u;
            }
        }
        return null;
    }

    // Changes the account details and drops its old tokens; false when the email belongs to another user.
    synchronized boolean edit(User user, String email, String password, boolean newsletter) {
        User other = byEmail(email);
        if (other != null && other != user) {
            return false;
        }
        user.email = email;
        setPassword(user, password);
        user.newsletter = newsletter;
        user.tokens.clear();
        save();
        return true;
    }

    // Records a reset request for a known email; false otherwise.
    synchronized boolean requestReset(String email) {
        User user = byEmail(email);
        if (user == null) {
            return false;
        }
        append(outbox, Map.of("time", Instant.now().toString(), "userid", user.userid, "email", user.email));
        return true;
    }

    synchronized void linkEbird(User user, String username) {
        user.ebirdUsername = username;
        save();
    }

    // Records the purchase once per Play order id / purchase token and returns the stored one.
    synchronized Purchase addPurchase(User user, String productId, String orderId, String purchaseToken, String expires) {
        for (Purchase p : user.purchases) {
            if ((orderId != null && orderId.equals(p.orderId)) || (purchaseToken != null && purchaseToken.equals(p.purchaseToken))) {
                return p;
            }
        }
        Purchase purchase = new Purchase();
        purchase.productId = productId;
        purchase.orderId = orderId;
        purchase.purchaseToken = purchaseToken;
        purchase.expires = expires;
        user.purchases.add(purchase);
        save();
        return purchase;
    }

    // Purchases not yet expired (expires "" = never).
    synchronized List<Purchase> activePurchases(User user) {
        List<Purchase> active = new ArrayList<>();
        String today = LocalDate.now().toString();
        for (Purchase p : user.purchases) {
            if (p.expires.isEmpty() || p.expires.compareTo(today) >= 0) {
                active.add(p);
            }
        }
        return active;
    }

    // Removes the records of `remove` that show in the region and timeframe, then adds `add` there
    // (year = timeframe, or this year for "life").
    synchronized void editLifeList(User user, List<Integer> add, List<Integer> remove, String region, String timeframe,
                                   BackendData data) {
        user.lifelist.removeIf(r -> remove.contains(r.taxonid) && data.within(r.region, region)
                && BackendData.inTimeframe(r.year, timeframe));
        String year = timeframe == null || timeframe.equals("life") ? String.valueOf(LocalDate.now().getYear()) : timeframe;
        String where = region == null ? "world" : region;
        for (Integer taxonId : add) {
            boolean known = user.lifelist.stream().anyMatch(r -> r.taxonid == taxonId && r.region.equals(where) && r.year.equals(year));
            if (!known) {
                LifeListRecord record = new LifeListRecord();
                record.taxonid = taxonId;
                record.region = where;
                record.year = year;
                user.lifelist.add(record);
            }
        }
        save();
    }

    synchronized List<Integer> lifeListTaxa(User user, String region, String timeframe, BackendData data) {
        Set<Integer> taxa = new LinkedHashSet<>();
        for (LifeListRecord r : user.lifelist) {
            if (data.within(r.region, region) && BackendData.inTimeframe(r.year, timeframe)) {
                taxa.add(r.taxonid);
            }
        }
        return new ArrayList<>(taxa);
    }

    synchronized void logEvent(User user, String userAgent, String message) {
        append(events, Map.of("time", Instant.now().toString(), "userid", user == null ? "" : String.valueOf(user.userid),
                "ua", userAgent == null ? "" : userAgent, "message", message == null ? "" : message));
    }

    private User byEmail(String email) {
        for (User u : saved.users) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private void setPassword(User user, String password) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        user.salt = Base64.getEncoder().encodeToString(salt);
        user.hash = hash(password, user.salt);
    }

    private static String hash(String password, String salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Base64.getDecoder().decode(salt), PBKDF2_ITERATIONS, 256);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return Base64.getEncoder().encodeToString(key);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void save() {
        try {
            Path tmp = file.resolveSibling("state.json.tmp");
            mapper.writerWithDefaultPrettyPrinter().writeValue(tmp.toFile(), saved);
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void append(Path log, Map<String, Object> entry) {
        try {
            Files.write(log, (mapper.writeValueAsString(entry) + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
