/*
 * Stand-in for the MQTT brokers the app reaches: the user-topic broker mqtt.broker.example:8883
 * (PushMsgService.onConnectUserMqtt) and each device's broker, Account.cmdIP:8883 (the cloud
 * stand-in hands out mqtt.broker.example there too). One Moquette broker in this JVM, TLS only,
 * listening on 127.0.0.1; the host names reach it through -Djdk.net.hosts.file=build/hosts and its
 * certificate is trusted through -Djavax.net.ssl.trustStore. Anyone may connect (the app sends
 * user and password; any are accepted), nothing is kept on disk, no telemetry is sent.
 *
 * Settings: standin.mqtt.port (8883), standin.keystore (target/standin.jks),
 * standin.keystore.password (changeit).
 */
package standin.device;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.InterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class Broker {
    /**
     * Where the running broker's stopper is kept across class loaders (each Robolectric sandbox
     * loads these classes anew, and only one broker can hold the port).
     */
    private static final String STOPPER = "standin.device.broker.stopper";

    private static Server server;
    private static File dataDir;
    private static final List<Consumer<String>> subscribeListeners = new CopyOnWriteArrayList<>();

    private Broker() {
    }

    public static int port() {
        return Integer.getInteger("standin.mqtt.port", 8883);
    }

    /** Starts the broker on 127.0.0.1:port() with TLS; does nothing if it already runs here. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        Object other = System.getProperties().get(STOPPER);
        if (other instanceof Runnable) {
            ((Runnable) other).run(); // a broker left by another class loader holds the port
        }
        String keystore = System.getProperty("standin.keystore", "target/standin.jks");
        String password = System.getProperty("standin.keystore.password", "changeit");
        dataDir = Files.createTempDirectory("standin-mqtt").toFile();
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "disabled");
        p.setProperty("websocket_port", "disabled");
        p.setProperty("ssl_port", String.valueOf(port()));
        p.setProperty("ssl_provider", "JDK");
        p.setProperty("jks_path", new File(keystore).getAbsolutePath());
        p.setProperty("key_store_type", "jks");
        p.setProperty("key_store_password", password);
        p.setProperty("key_manager_password", password);
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("data_path", dataDir.getAbsolutePath());
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("netty.epoll", "false");
        p.setProperty("netty.mqtt.message_size", String.valueOf(1024 * 1024));
        p.setProperty("immediate_buffer_flush", "true");
        Server s = new Server();
        List<InterceptHandler> handlers = Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "standin";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                for (Consumer<String> l : subscribeListeners) {
                    l.accept(msg.getTopicFilter());
                }
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }
        });
        s.startServer(new MemoryConfig(p), handlers);
        server = s;
        Runnable stopper = Broker::stop;
        System.getProperties().put(STOPPER, stopper);
    }

    public static synchronized void stop() {
        Server s = server;
        server = null;
        if (s == null) {
            return;
        }
        System.getProperties().remove(STOPPER);
        s.stopServer();
        deleteTree(dataDir);
        dataDir = null;
    }

    public static synchronized boolean running() {
        return server != null;
    }

    /** Tells listener each topic filter some client subscribes to. */
    static void onSubscribe(Consumer<String> listener) {
        subscribeListeners.add(listener);
    }

    static void removeSubscribeListener(Consumer<String> listener) {
        subscribeListeners.remove(listener);
    }

    private static void deleteTree(File f) {
        if (f == null) return;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) deleteTree(c);
        }
        f.delete();
    }
}
