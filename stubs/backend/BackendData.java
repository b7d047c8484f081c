// Stand-in for the BirdsEye web service's catalogue: the read-only data in stubs/backend/data
// (taxa.json, texts.json, products.json, media.json, regions.json, hotspots.csv, checklists.csv,
// ebird.json, message.html, about.html, media/) and the replies worked out from it. Checklist
// dates are stored as days before today and turned into datetimes when the data is loaded.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;

class BackendData {

    static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    static final String DEFAULT_LANGUAGE = "en-US";
    static final String FREE_PRODUCT = "everyone";
    // Hotspot mode of birds/nearby sends dist=0: records within this many km of the point count.
    static final double HOTSPOT_KM = 0.2;
    // A species seen on at most this share of the local checklists is notable there.
    static final double NOTABLE_SHARE = 0.1;
    // ABA code from which a species counts as rare.
    static final int RARE_ABACODE = 3;
    // Without a membership, birds/nearby lists this many species and counts the rest as additional.
    static final int FREE_NEARBY_SPECIES = 6;
    private static final String[] PLUMAGE_KEYS = {"black", "blue", "gray", "green", "brown", "red", "white", "yellow",
            "feeder", "urban", "night", "water", "open", "forest", "stillwater", "openwater", "monthstart", "monthend",
            "size1", "size2", "size3", "size4", "size5"};

    static class Hotspot {
        String id;
        String name;
        String county;
        String state;
        double lat;
        double lng;
    }

    static class Checklist {
        String subid;
        Hotspot hotspot;
        LocalDateTime time;
        String observer;
        boolean confirmed;
        Map<Integer, Integer> counts = new LinkedHashMap<>();
    }

    final Path dir;
    final int birdsVersion;
    final String productsVersion;
    final int regionsVersion;
    final byte[] message;
    final String about;
    private final JsonNode taxa;
    private final JsonNode texts;
    private final JsonNode products;
    private final JsonNode media;
    private final JsonNode regions;
    private final JsonNode ebird;
    private final Map<Integer, JsonNode> birdsById = new HashMap<>();
    private final List<Hotspot> hotspots = new ArrayList<>();
    private final List<Checklist> checklists = new ArrayList<>();

    BackendData(Path dir) throws IOException {
        this.dir = dir;
        ObjectMapper mapper = new ObjectMapper();
        taxa = mapper.readTree(dir.resolve("taxa.json").toFile());
        texts = mapper.readTree(dir.resolve("texts.json").toFile());
        products = mapper.readTree(dir.resolve("products.json").toFile());
        media = mapper.readTree(dir.resolve("media.json").toFile());
        regions = mapper.readTree(dir.resolve("regions.json").toFile());
        ebird = mapper.readTree(dir.resolve("ebird.json").toFile());
        message = Files.readAllBytes(dir.resolve("message.html"));
        about = new String(Files.readAllBytes(dir.resolve("about.html")), StandardCharsets.UTF_8);
        birdsVersion = version("taxa.json");
        productsVersion = String.valueOf(version("products.json", "media.json", "texts.json"));
        regionsVersion = version("regions.json");
        for (JsonNode bird : taxa.get("birds")) {
            birdsById.put(bird.get("taxonid").asInt(), bird);
        }
        Map<String, Hotspot> byId = new HashMap<>();
        for (String[] row : csv("hotspots.csv")) {
            Hotspot h = new Hotspot();
            h.id = row[0];
            h.name = row[1];
            h.county = row[2];
            h.state = row[3];
            h.lat = Double.parseDouble(row[4]);
            h.lng = Double.parseDouble(row[5]);
            hotspots.add(h);
            byId.put(h.id, h);
        }
        LocalDateTime now = LocalDateTime.now();
        for (String[] row : csv("checklists.csv")) {
            Checklist c = new Checklist();
            c.subid = row[0];
            c.hotspot = byId.get(row[1]);
            c.time = LocalDate.now().minusDays(Integer.parseInt(row[2])).atTime(LocalTime.parse(row[3]));
            if (c.time.isAfter(now)) {
                c.time = c.time.minusDays(1);
            }
            c.observer = row[4];
            c.confirmed = "1".equals(row[5]);
            for (String item : row[6].split(" ")) {
                String[] taxonCount = item.split(":");
                c.counts.put(Integer.parseInt(taxonCount[0]), Integer.parseInt(taxonCount[1]));
            }
            checklists.add(c);
        }
    }

    // A hash of the files mapped into 1000..9999, which never meets the client defaults 217/70/2.
    private int version(String... files) throws IOException {
        CRC32 crc = new CRC32();
        for (String file : files) {
            crc.update(Files.readAllBytes(dir.resolve(file)));
        }
        return 1000 + (int) (crc.getValue() % 9000);
    }

    private List<String[]> csv(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            if (!line.trim().isEmpty()) {
                rows.add(line.split(","));
            }
        }
        return rows;
    }

    // The entry for the language, else one of the same language (es-AR finds es-MX), else en-US.
    static JsonNode localized(JsonNode byLanguage, String language) {
        JsonNode value = language == null ? null : byLanguage.get(language);
        if (value == null && language != null) {
            String prefix = language.split("[-_]")[0] + "-";
            for (Iterator<String> it = byLanguage.fieldNames(); it.hasNext() && value == null; ) {
                String code = it.next();
                if (code.startsWith(prefix)) {
                    value = byLanguage.get(code);
                }
            }
        }
        return value != null ? value : byLanguage.get(DEFAULT_LANGUAGE);
    }

    static int taxonOfFile(String file) {
        return Integer.parseInt(file.substring(0, file.indexOf('-')));
    }

    Path mediaFile(String kind, String file) {
        return dir.resolve("media").resolve(kind).resolve(file);
    }

    // birds/list
    Map<String, Object> birds(String base, String language) {
        List<Object> birds = new ArrayList<>();
        for (JsonNode b : taxa.get("birds")) {
            Map<String, Object> bird = new LinkedHashMap<>();
            bird.put("taxonid", b.get("taxonid").asInt());
            bird.put("comname", localized(b.get("comname"), language).asText());
            bird.put("sciname", b.get("sciname").asText());
            bird.put("groupid", b.get("groupid").asInt());
            bird.put("order", b.get("order").asInt());
            bird.put("abacode", b.get("abacode").asInt());
            bird.put("desc", localized(b.get("desc"), language).asText());
            bird.put("codes", b.get("codes"));
            List<Object> plumages = new ArrayList<>();
            for (JsonNode p : b.get("plumages")) {
                Map<String, Object> plumage = new LinkedHashMap<>();
                plumage.put("descid", p.get("descid").asInt());
                plumage.put("detailphoto", base + "media/photos/" + p.get("photo").asText());
                plumage.put("listphoto", base + "media/thumbs/" + b.get("taxonid").asInt() + ".png");
                for (String key : PLUMAGE_KEYS) {
                    plumage.put(key, p.path(key).asInt(0));
                }
                plumages.add(plumage);
            }
            bird.put("plumages", plumages);
            birds.add(bird);
        }
        List<Object> groups = new ArrayList<>();
        for (JsonNode g : taxa.get("groups")) {
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("id", g.get("id").asInt());
            group.put("name", localized(g.get("name"), language).asText());
            groups.add(group);
        }
        List<Object> descs = new ArrayList<>();
        for (JsonNode d : taxa.get("plumagedesc")) {
            Map<String, Object> desc = new LinkedHashMap<>();
            desc.put("id", d.get("id").asInt());
            desc.put("short", localized(d.get("short"), language).asText());
            desc.put("long", localized(d.get("long"), language).asText());
            descs.add(desc);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("version", birdsVersion);
        reply.put("birds", birds);
        reply.put("groups", groups);
        reply.put("plumagedesc", descs);
        return reply;
    }

    // birds/text; null for an unknown product.
    Map<String, Object> texts(String productId, String language) {
        JsonNode set = texts.get(productId);
        if (set == null || "default".equals(productId)) {
            return null;
        }
        List<Object> taxaTexts = new ArrayList<>();
        for (Iterator<Map.Entry<String, JsonNode>> it = set.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> entry = it.next();
            Map<String, Object> taxon = new LinkedHashMap<>();
            taxon.put("taxonid", Integer.parseInt(entry.getKey()));
            taxon.put("text", localized(entry.getValue(), language));
            taxaTexts.add(taxon);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("default", localized(texts.get("default"), language).asText());
        reply.put("taxa", taxaTexts);
        return reply;
    }

    // products/list: per-taxon content and totals are counted from the media index and texts.
    Map<String, Object> products(String base) throws IOException {
        List<Object> list = new ArrayList<>();
        for (JsonNode p : products.get("products")) {
            String id = p.get("id").asText();
            // taxon -> content type -> {qty, size}
            Map<Integer, Map<String, long[]>> content = new TreeMap<>();
            for (JsonNode photo : media.get("photos").path(id)) {
                count(content, taxonOfFile(photo.asText()), "photo", 1, Files.size(mediaFile("photos", photo.asText())));
            }
            for (Iterator<String> it = media.get("sounds").path(id).fieldNames(); it.hasNext(); ) {
                String sound = it.next();
                count(content, taxonOfFile(sound), "sound", 1, Files.size(mediaFile("sounds", sound)));
            }
            for (Iterator<Map.Entry<String, JsonNode>> it = texts.path(id).fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> entry = it.next();
                JsonNode fragments = entry.getValue().get(DEFAULT_LANGUAGE);
                long size = 0;
                for (JsonNode fragment : fragments) {
                    size += fragment.asText().getBytes(StandardCharsets.UTF_8).length;
                }
                count(content, Integer.parseInt(entry.getKey()), "text", fragments.size(), size);
            }
            List<Object> taxaContent = new ArrayList<>();
            Map<String, long[]> totals = new LinkedHashMap<>();
            for (Map.Entry<Integer, Map<String, long[]>> taxon : content.entrySet()) {
                List<Object> items = new ArrayList<>();
                for (Map.Entry<String, long[]> item : taxon.getValue().entrySet()) {
                    items.add(typeQtySize(item.getKey(), item.getValue()));
                    String totalType = item.getKey().equals("text") ? "text" : item.getKey() + "s";
                    long[] total = totals.computeIfAbsent(totalType, k -> new long[2]);
                    total[0] += item.getValue()[0];
                    total[1] += item.getValue()[1];
                }
                Map<String, Object> t = new LinkedHashMap<>();
                t.put("taxonid", taxon.getKey());
                t.put("content", items);
                taxaContent.add(t);
            }
            List<Object> totalList = new ArrayList<>();
            long size = 0;
            for (Map.Entry<String, long[]> total : totals.entrySet()) {
                totalList.add(typeQtySize(total.getKey(), total.getValue()));
                size += total.getValue()[1];
            }
            Map<String, Object> product = new LinkedHashMap<>();
            product.put("id", id);
            product.put("name", p.get("name").asText());
            product.put("short_desc", p.get("short_desc").asText());
            product.put("long_desc", p.get("long_desc").asText());
            product.put("author", p.get("author").asText());
            product.put("thumbnail", base + "media/products/" + p.get("thumbnail").asText());
            product.put("type", p.get("type").asText());
            product.put("intro_title", p.get("intro_title").asText());
            product.put("intro_text", p.get("intro_text").asText());
            product.put("size", size);
            product.put("taxa", taxaContent);
            product.put("totals", totalList);
            product.put("product_variants", p.get("product_variants"));
            list.add(product);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("version", productsVersion);
        reply.put("products", list);
        return reply;
    }

    private static void count(Map<Integer, Map<String, long[]>> content, int taxonId, String type, long qty, long size) {
        long[] entry = content.computeIfAbsent(taxonId, k -> new LinkedHashMap<>()).computeIfAbsent(type, k -> new long[2]);
        entry[0] += qty;
        entry[1] += size;
    }

    private static Map<String, Object> typeQtySize(String type, long[] qtySize) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("type", type);
        item.put("qty", qtySize[0]);
        item.put("size", qtySize[1]);
        return item;
    }

    // {productId, expires} of the product variant sold under the Play SKU, or null.
    String[] variantBySku(String sku) {
        for (JsonNode p : products.get("products")) {
            for (JsonNode v : p.get("product_variants")) {
                if (v.get("iap_id").asText().equals(sku)) {
                    return new String[]{p.get("id").asText(), v.get("expires").asText()};
                }
            }
        }
        return null;
    }

    List<String> grants(String productId) {
        List<String> grants = new ArrayList<>();
        for (JsonNode p : products.get("products")) {
            if (p.get("id").asText().equals(productId)) {
                p.get("grants").forEach(g -> grants.add(g.asText()));
            }
        }
        return grants;
    }

    // birds/photos: the free plumage photos, then those of the products owned.
    List<Object> photos(String base, int taxonId, Set<String> owned) {
        List<Object> photos = new ArrayList<>();
        JsonNode bird = birdsById.get(taxonId);
        if (bird != null) {
            for (JsonNode p : bird.get("plumages")) {
                photos.add(Map.of("photo", base + "media/photos/" + p.get("photo").asText()));
            }
        }
        for (String productId : owned) {
            for (JsonNode photo : media.get("photos").path(productId)) {
                if (taxonOfFile(photo.asText()) == taxonId) {
                    photos.add(Map.of("photo", base + "media/photos/" + photo.asText()));
                }
            }
        }
        return photos;
    }

    // birds/sounds: free sounds and those of the products owned, grouped by product.
    List<Object> sounds(String base, int taxonId, Set<String> owned) {
        List<Object> sounds = new ArrayList<>();
        for (Iterator<Map.Entry<String, JsonNode>> it = media.get("sounds").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> product = it.next();
            if (!product.getKey().equals(FREE_PRODUCT) && !owned.contains(product.getKey())) {
                continue;
            }
            for (Iterator<Map.Entry<String, JsonNode>> files = product.getValue().fields(); files.hasNext(); ) {
                Map.Entry<String, JsonNode> file = files.next();
                if (taxonOfFile(file.getKey()) == taxonId) {
                    Map<String, Object> sound = new LinkedHashMap<>();
                    sound.put("sound", base + "media/sounds/" + file.getKey());
                    sound.put("title", file.getValue().asText());
                    sound.put("product_id", product.getKey());
                    sounds.add(sound);
                }
            }
        }
        return sounds;
    }

    // regions/list: the country tree as regions[0] "Countries", the major regions as regions[1].
    Map<String, Object> regions() {
        List<Object> countries = new ArrayList<>();
        for (JsonNode country : regions.get("countries")) {
            countries.add(region(country));
        }
        List<Object> major = new ArrayList<>();
        for (JsonNode m : regions.get("major")) {
            major.add(region(m));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("version", regionsVersion);
        reply.put("regions", List.of(regionNode("countries", "Countries", countries), regionNode("major", "Major Regions", major)));
        return reply;
    }

    private static Map<String, Object> region(JsonNode node) {
        List<Object> children = new ArrayList<>();
        for (JsonNode child : node.path("regions")) {
            children.add(region(child));
        }
        return regionNode(node.get("code").asText(), node.get("name").asText(), children);
    }

    private static Map<String, Object> regionNode(String code, String name, List<Object> children) {
        Map<String, Object> region = new LinkedHashMap<>();
        region.put("code", code);
        region.put("name", name);
        region.put("regions", children);
        return region;
    }

    // Whether a record made in region code `recordRegion` belongs to the region asked for:
    // "world" holds everything, a code holds itself and its subregion codes (US holds US-TX-453),
    // a major region holds the countries it covers.
    boolean within(String recordRegion, String region) {
        if (region == null || region.equals("world") || inCode(recordRegion, region)) {
            return true;
        }
        for (JsonNode m : regions.get("major")) {
            if (m.get("code").asText().equals(region)) {
                for (JsonNode covered : m.get("covers")) {
                    if (inCode(recordRegion, covered.asText())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean inCode(String recordRegion, String code) {
        return recordRegion.equals(code) || recordRegion.startsWith(code + "-");
    }

    // "life" matches every year, otherwise the 4-digit year itself.
    static boolean inTimeframe(String year, String timeframe) {
        return timeframe == null || timeframe.equals("life") || timeframe.equals(year);
    }

    // Taxa of the eBird account's records in the region and timeframe, or null for wrong credentials.
    Set<Integer> ebirdTaxa(String username, String password, String region, String timeframe) {
        for (JsonNode account : ebird.get("accounts")) {
            if (account.get("username").asText().equals(username) && account.get("password").asText().equals(password)) {
                Set<Integer> taxa = new LinkedHashSet<>();
                for (JsonNode r : account.get("records")) {
                    if (within(r.get("region").asText(), region) && inTimeframe(r.get("year").asText(), timeframe)) {
                        taxa.add(r.get("taxonid").asInt());
                    }
                }
                return taxa;
            }
        }
        return null;
    }

    // Great-circle distance in km.
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private List<Checklist> near(double lat, double lng, double km) {
        List<Checklist> local = new ArrayList<>();
        for (Checklist c : checklists) {
            if (distanceKm(lat, lng, c.hotspot.lat, c.hotspot.lng) <= km) {
                local.add(c);
            }
        }
        return local;
    }

    private static List<Checklist> since(List<Checklist> list, int weeks, Integer taxonId) {
        LocalDateTime from = LocalDateTime.now().minusWeeks(weeks);
        List<Checklist> recent = new ArrayList<>();
        for (Checklist c : list) {
            if (!c.time.isBefore(from) && (taxonId == null || c.counts.containsKey(taxonId))) {
                recent.add(c);
            }
        }
        recent.sort(Comparator.comparing((Checklist c) -> c.time).reversed());
        return recent;
    }

    // The 48 quarter-month bins (12 months x 4): share of the checklists in each bin that have the
    // taxon, scaled 0-10.
    private static List<Integer> yearAbundance(List<Checklist> local, int taxonId) {
        int[] all = new int[48];
        int[] with = new int[48];
        for (Checklist c : local) {
            int bin = (c.time.getMonthValue() - 1) * 4 + Math.min(3, (c.time.getDayOfMonth() - 1) * 4 / c.time.toLocalDate().lengthOfMonth());
            all[bin]++;
            if (c.counts.containsKey(taxonId)) {
                with[bin]++;
            }
        }
        List<Integer> bins = new ArrayList<>();
        for (int i = 0; i < 48; i++) {
            bins.add(all[i] == 0 ? 0 : (int) Math.round(10.0 * with[i] / all[i]));
        }
        return bins;
    }

    // Taxa of the checklists, the most reported first.
    private static List<Integer> taxaByReports(List<Checklist> list) {
        Map<Integer, Integer> reports = new LinkedHashMap<>();
        for (Checklist c : list) {
            for (Integer taxonId : c.counts.keySet()) {
                reports.merge(taxonId, 1, Integer::sum);
            }
        }
        List<Integer> taxa = new ArrayList<>(reports.keySet());
        taxa.sort(Comparator.comparing((Integer t) -> -reports.get(t)).thenComparing(t -> t));
        return taxa;
    }

    // birds/nearby: every taxon recorded within dist (dist 0 = at the hotspot); abundance (birds
    // counted) and datetime (latest) only for taxa recorded in the last `weeks`.
    Map<String, Object> nearby(double lat, double lng, int dist, int weeks, boolean member) {
        List<Checklist> local = near(lat, lng, dist == 0 ? HOTSPOT_KM : dist);
        List<Object> nearby = new ArrayList<>();
        List<Object> additional = new ArrayList<>();
        for (Integer taxonId : taxaByReports(local)) {
            Map<String, Object> bird = new LinkedHashMap<>();
            bird.put("taxonid", taxonId);
            List<Checklist> recent = since(local, weeks, taxonId);
            if (!recent.isEmpty()) {
                int abundance = 0;
                for (Checklist c : recent) {
                    abundance += c.counts.get(taxonId);
                }
                bird.put("abundance", abundance);
                bird.put("datetime", recent.get(0).time.format(DATETIME));
            }
            bird.put("yearabundance", yearAbundance(local, taxonId));
            if (member || nearby.size() < FREE_NEARBY_SPECIES) {
                nearby.add(bird);
            } else {
                additional.add(bird);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("nearby", nearby);
        reply.put("additional", additional);
        return reply;
    }

    // birds/notable: taxa recorded within dist in the last `weeks` that are on few of the local checklists.
    List<Object> notable(double lat, double lng, int dist, int weeks) {
        List<Checklist> local = near(lat, lng, dist);
        List<Object> listed = new ArrayList<>();
        for (Integer taxonId : taxaByReports(since(local, weeks, null))) {
            int reports = 0;
            for (Checklist c : local) {
                reports += c.counts.containsKey(taxonId) ? 1 : 0;
            }
            if (reports <= NOTABLE_SHARE * local.size()) {
                listed.add(listedBird(taxonId, since(local, weeks, taxonId)));
            }
        }
        return listed;
    }

    // birds/rare: taxa with a high ABA code recorded anywhere in the last `weeks`.
    List<Object> rare(int weeks) {
        List<Object> listed = new ArrayList<>();
        for (Integer taxonId : taxaByReports(since(checklists, weeks, null))) {
            JsonNode bird = birdsById.get(taxonId);
            if (bird != null && bird.get("abacode").asInt() >= RARE_ABACODE) {
                listed.add(listedBird(taxonId, since(checklists, weeks, taxonId)));
            }
        }
        return listed;
    }

    private static Map<String, Object> listedBird(int taxonId, List<Checklist> recent) {
        List<Object> lists = new ArrayList<>();
        boolean confirmed = false;
        for (Checklist c : recent) {
            Map<String, Object> checklist = new LinkedHashMap<>();
            checklist.put("subid", c.subid);
            checklist.put("name", c.observer);
            checklist.put("location", c.hotspot.name + ", " + c.hotspot.county + " County, " + c.hotspot.state);
            checklist.put("datetime", c.time.format(DATETIME));
            checklist.put("sightings", c.counts.get(taxonId));
            checklist.put("confirmed", c.confirmed);
            lists.add(checklist);
            confirmed |= c.confirmed;
        }
        Map<String, Object> bird = new LinkedHashMap<>();
        bird.put("taxonid", taxonId);
        bird.put("sightings", recent.size());
        bird.put("confirmed", confirmed ? 1 : 0);
        bird.put("datetime", recent.get(0).time.format(DATETIME));
        bird.put("checklists", lists);
        return bird;
    }

    // birds/sightings: per hotspot within dist, the latest record of the taxon in the last `weeks`.
    List<Object> sightings(int taxonId, double lat, double lng, int dist, int weeks) {
        Map<Hotspot, Checklist> latest = new LinkedHashMap<>();
        for (Checklist c : since(near(lat, lng, dist), weeks, taxonId)) {
            latest.putIfAbsent(c.hotspot, c);
        }
        List<Object> sightings = new ArrayList<>();
        for (Checklist c : latest.values()) {
            Map<String, Object> sighting = new LinkedHashMap<>();
            sighting.put("lat", c.hotspot.lat);
            sighting.put("lng", c.hotspot.lng);
            sighting.put("name", c.hotspot.name);
            sighting.put("datetime", c.time.format(DATETIME));
            sightings.add(sighting);
        }
        return sightings;
    }

    // locations/nearby: hotspots within dist with records in the last `weeks`, their species count
    // and latest record.
    List<Object> locations(double lat, double lng, int dist, int weeks) {
        List<Object> locations = new ArrayList<>();
        for (Hotspot h : hotspots) {
            if (distanceKm(lat, lng, h.lat, h.lng) > dist) {
                continue;
            }
            List<Checklist> recent = since(near(h.lat, h.lng, HOTSPOT_KM), weeks, null);
            if (recent.isEmpty()) {
                continue;
            }
            Map<String, Object> location = new LinkedHashMap<>();
            location.put("name", h.name);
            location.put("lat", h.lat);
            location.put("lng", h.lng);
            location.put("birds", taxaByReports(recent).size());
            location.put("datetime", recent.get(0).time.format(DATETIME));
            locations.add(location);
        }
        return locations;
    }
}
