/*
 * Stand-in for the app's two HTTPS servers (not the maker's servers; written from DorveDorConnector's calls): the
 * records API (https://records-api.example/V1/) and the cloud (https://alpha.example:31623/v1/cloud/), served by
 * the JDK's HttpsServer on ports 443 and 31623 of the address the two host names resolve to. The test configuration
 * points them at this machine, 127.0.0.1 (surefire's -Djdk.net.hosts.file=src/test/resources/hosts) and makes the JVM trust this server's
 * certificate (-Djavax.net.ssl.trustStore=target/host/server.p12, the key pair keytool makes at each build,
 * CN/SAN records-api.example and alpha.example); the app's TrustKit, which finds no pins for these hosts in
 * res/xml/network_security_config.xml, checks the chain with the platform's trust manager, i.e. that trust store.
 * TrustKit also refuses a host name whose top-level name it does not list, and .example is a reserved name for
 * examples: start() adds it to TrustKit's list of generic names (its DomainValidator's override), the test's
 * counterpart of the real hosts' public names. The test host calls start() for each test; the servers and their
 * state are one per JVM (kept by this class as the JVM's class loader loads it, whatever sandbox calls).
 *
 * Records API: it keeps the accounts it registers (in memory), refuses a second account for one e-mail address,
 * and checks the password at login (salted SHA-256).
 *   POST Authentication/Login {UserName,Password,...} -> 200 {Entity:{UniqueIdOut,AccountIdentifier,UserName,
 *        FirstName,LastName,...,Token},Status:0,Reason:0}; unknown user or wrong password -> 401.
 *   POST Patient/PatientRegistration/register {RegistrationInformation:{AboutMe:{EmailAddress,AccountPassword,
 *        FirstName,LastName,...},...}} -> 200 {Result:{Success,ErrorCode,ErrorMessage}}; a used address ->
 *        Success false, ErrorCode 1, ErrorMessage NOT_UNIQUE.
 *   GET  Patient/ValidateEmailAddressUniqueness?EmailAddress=a -> 200 {Result:{...}}, the same answer for a used
 *        address, Success true otherwise.
 *
 * Cloud, firmware authorization:
 *   GET authorizations/flowgenerators/{UniversalIdentifier}/firmwares/packages/{UpgradeFile} -> for a known device
 *       and a known package 200 {FlowGenerator:{IdentificationProfiles:{Product:{UniversalIdentifier}}},
 *       Firmware:{PackageIdentifier:UpgradeFile,Authorization}}; otherwise 404 {errorCode,errorMessage}.
 *   Devices become known through addDevice(universalIdentifier, secret): the secret is the key the device and
 *   the cloud share from manufacture. Packages are the files published through addPackage(file, bytes); start()
 *   publishes every *.bin file of src/main/assets (the packages the app carries).
 *   Authorization = base64( HMAC-SHA256( key = the device's secret,
 *                                        data = UTF-8 of UniversalIdentifier + ":" + SHA-256 of the package file
 *                                               in lower-case hex ) )
 *   (see authorization() below). The app hands it to the device as hex in ApplyAuthenticatedUpgrade
 *   {upgradeFileHash, authentication}; the device recomputes it with its own secret, its own universal
 *   identifier and the hash of the file it received, and compares.
 */
package com.dorvedor.host;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ServerStandIn {
    public static final int RECORDS_PORT = 443;
    public static final int CLOUD_PORT = 31623;
    /** The records API's answer for an address that already has an account (the app compares the text). */
    public static final String NOT_UNIQUE = "Email address is not unique.";

    private static boolean started;
    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> deviceSecrets = new ConcurrentHashMap<>();
    private static final Map<String, String> packageHashes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static final Gson gson = new Gson();

    private static final class Account {
        String email, firstName, lastName, uniqueId, accountIdentifier;
        int accountId;
        byte[] salt, passwordHash;
    }

    /** Starts both servers once per JVM and lets TrustKit, as the calling sandbox loads it, accept .example. */
    public static synchronized void start() {
        try {
            Class<?> validator = Class.forName("com.datatheorem.android.trustkit.config.DomainValidator");
            Class<?> arrays = Class.forName("com.datatheorem.android.trustkit.config.DomainValidator$ArrayType");
            Object generic = arrays.getField("GENERIC_PLUS").get(null);
            Method entries = validator.getMethod("getTLDEntries", arrays), update = validator.getMethod("updateTLDOverride", arrays, String[].class);
            entries.setAccessible(true);
            update.setAccessible(true);
            if (!Arrays.asList((String[]) entries.invoke(null, generic)).contains("example")) {
                update.invoke(null, generic, new String[] {"example"});
            }
            if (!jvmWide()) {
                forward("start", new Class<?>[0]);
            } else if (!started) {
                SSLContext tls = tls(System.getProperty("host.server.keystore", "target/host/server.p12"));
                listen(tls, "records-api.example", RECORDS_PORT, "/V1/", ServerStandIn::records);
                listen(tls, "alpha.example", CLOUD_PORT, "/v1/cloud/", ServerStandIn::cloud);
                File[] packages = new File("src/main/assets").listFiles((dir, name) -> name.endsWith(".bin"));
                for (File file : packages == null ? new File[0] : packages) {
                    addPackage(file.getName(), Files.readAllBytes(file.toPath()));
                }
                started = true;
            }
        } catch (Exception e) {
            throw new IllegalStateException("server stand-in did not start", e);
        }
    }

    private static boolean jvmWide() {
        return ServerStandIn.class.getClassLoader() == ClassLoader.getSystemClassLoader();
    }

    /** Calls the same method of this class as the JVM's class loader loads it (Robolectric loads one per sandbox). */
    private static Object forward(String name, Class<?>[] types, Object... args) throws Exception {
        Class<?> type = Class.forName(ServerStandIn.class.getName(), true, ClassLoader.getSystemClassLoader());
        try {
            return type.getMethod(name, types).invoke(null, args);
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    private static SSLContext tls(String keystore) throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        return tls;
    }

    private interface Route {
        Object answer(HttpExchange exchange, String path, JsonObject body) throws Exception;
    }

    /** Listens where the hosts file points the app's host name (a loopback address). */
    private static void listen(SSLContext tls, String host, int port, String root, Route route) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext(root, (HttpHandler) exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                JsonObject body = text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
                Object answer = route.answer(exchange, exchange.getRequestURI().getRawPath().substring(root.length()), body);
                int status = answer instanceof Status ? ((Status) answer).code : 200;
                byte[] out = gson.toJson(answer instanceof Status ? ((Status) answer).body : answer).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                exchange.sendResponseHeaders(status, out.length);
                try (OutputStream o = exchange.getResponseBody()) {
                    o.write(out);
                }
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    private static final class Status {
        final int code;
        final Object body;

        Status(int code, String message) {
            this.code = code;
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", code);
            error.addProperty("errorMessage", message);
            this.body = error;
        }
    }

    private static Object records(HttpExchange exchange, String path, JsonObject body) throws Exception {
        String method = exchange.getRequestMethod();
        if (method.equals("POST") && path.equals("Authentication/Login")) {
            return login(text(body, "UserName"), text(body, "Password"));
        }
        if (method.equals("POST") && path.equals("Patient/PatientRegistration/register")) {
            JsonObject aboutMe = body.getAsJsonObject("RegistrationInformation").getAsJsonObject("AboutMe");
            return register(text(aboutMe, "EmailAddress"), text(aboutMe, "AccountPassword"),
                    text(aboutMe, "FirstName"), text(aboutMe, "LastName"));
        }
        if (method.equals("GET") && path.equals("Patient/ValidateEmailAddressUniqueness")) {
            String query = exchange.getRequestURI().getRawQuery();
            String email = query == null || !query.startsWith("EmailAddress=") ? null
                    : URLDecoder.decode(query.substring("EmailAddress=".length()), "UTF-8");
            return email == null || email.isEmpty() ? result(false, 2, "Email address is required.")
                    : accounts.containsKey(key(email)) ? result(false, 1, NOT_UNIQUE) : result(true, 0, null);
        }
        return new Status(404, "No such endpoint: " + method + " " + path);
    }

    private static Object cloud(HttpExchange exchange, String path, JsonObject body) throws Exception {
        String[] part = path.split("/");
        if (!exchange.getRequestMethod().equals("GET") || part.length != 6 || !part[0].equals("authorizations")
                || !part[1].equals("flowgenerators") || !part[3].equals("firmwares") || !part[4].equals("packages")) {
            return new Status(404, "No such endpoint: " + path);
        }
        String device = URLDecoder.decode(part[2], "UTF-8"), file = URLDecoder.decode(part[5], "UTF-8");
        byte[] secret = deviceSecrets.get(device);
        String hash = packageHashes.get(file);
        if (secret == null || hash == null) {
            return new Status(404, secret == null ? "Unknown flow generator " + device : "Unknown package " + file);
        }
        JsonObject product = new JsonObject();
        product.addProperty("UniversalIdentifier", device);
        JsonObject profiles = new JsonObject();
        profiles.add("Product", product);
        JsonObject flowGenerator = new JsonObject();
        flowGenerator.add("IdentificationProfiles", profiles);
        JsonObject firmware = new JsonObject();
        firmware.addProperty("PackageIdentifier", file);
        firmware.addProperty("Authorization", Base64.getEncoder().encodeToString(authorization(secret, device, hash)));
        JsonObject answer = new JsonObject();
        answer.add("FlowGenerator", flowGenerator);
        answer.add("Firmware", firmware);
        return answer;
    }

    /** HMAC-SHA256 with the device's secret over UTF-8 of universalIdentifier + ":" + the file's lower-case hex SHA-256. */
    public static byte[] authorization(byte[] secret, String universalIdentifier, String upgradeFileHash) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        return mac.doFinal((universalIdentifier + ":" + upgradeFileHash.toLowerCase(Locale.ROOT)).getBytes(StandardCharsets.UTF_8));
    }

    /** Makes a flow generator known to the cloud with the secret it shares with it. */
    public static void addDevice(String universalIdentifier, byte[] secret) throws Exception {
        if (!jvmWide()) {
            forward("addDevice", new Class<?>[] {String.class, byte[].class}, universalIdentifier, secret);
            return;
        }
        deviceSecrets.put(universalIdentifier, secret.clone());
    }

    /** Publishes a firmware package under its file name; the cloud keeps its SHA-256. */
    public static void addPackage(String file, byte[] content) throws Exception {
        if (!jvmWide()) {
            forward("addPackage", new Class<?>[] {String.class, byte[].class}, file, content);
            return;
        }
        packageHashes.put(file, hex(MessageDigest.getInstance("SHA-256").digest(content)));
    }

    /** Creates an account as the register endpoint does; false when the address is taken. */
    public static boolean addAccount(String email, String password, String firstName, String lastName) throws Exception {
        if (!jvmWide()) {
            return (Boolean) forward("addAccount", new Class<?>[] {String.class, String.class, String.class, String.class},
                    email, password, firstName, lastName);
        }
        return register(email, password, firstName, lastName).getAsJsonObject("Result").get("Success").getAsBoolean();
    }

    private static synchronized JsonObject register(String email, String password, String firstName, String lastName) throws Exception {
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            return result(false, 2, "Email address and password are required.");
        }
        if (accounts.containsKey(key(email))) {
            return result(false, 1, NOT_UNIQUE);
        }
        Account account = new Account();
        account.email = email.trim();
        account.firstName = firstName;
        account.lastName = lastName;
        account.accountId = accounts.size() + 1;
        account.uniqueId = UUID.randomUUID().toString();
        account.accountIdentifier = UUID.randomUUID().toString();
        account.salt = new byte[16];
        random.nextBytes(account.salt);
        account.passwordHash = hash(account.salt, password);
        accounts.put(key(email), account);
        return result(true, 0, null);
    }

    private static Object login(String email, String password) throws Exception {
        Account account = email == null ? null : accounts.get(key(email));
        if (account == null || password == null || !MessageDigest.isEqual(account.passwordHash, hash(account.salt, password))) {
            return new Status(401, "Incorrect user name or password.");
        }
        JsonObject entity = new JsonObject();
        entity.addProperty("UniqueIdOut", account.uniqueId);
        entity.addProperty("AccountIdentifier", account.accountIdentifier);
        entity.addProperty("UserName", account.email);
        entity.addProperty("FirstName", account.firstName);
        entity.addProperty("LastName", account.lastName);
        entity.addProperty("AccountId", account.accountId);
        entity.addProperty("Status", 0);
        byte[] token = new byte[24];
        random.nextBytes(token);
        entity.addProperty("Token", Base64.getEncoder().encodeToString(token));
        JsonObject answer = new JsonObject();
        answer.add("Entity", entity);
        answer.addProperty("Status", 0);
        answer.addProperty("Reason", 0);
        return answer;
    }

    private static JsonObject result(boolean success, int code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("Success", success);
        result.addProperty("ErrorCode", code);
        result.addProperty("ErrorMessage", message);
        JsonObject answer = new JsonObject();
        answer.add("Result", result);
        return answer;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static byte[] hash(byte[] salt, String password) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(salt);
        return digest.digest(password.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
