// Stand-in for the Flutter v1 embedding (the engine cannot run here): registrarFor(key).messenger(),
// one in-memory messenger per view.
package io.flutter.app;

import io.flutter.plugin.common.BinaryMessenger;

public class FlutterPluginRegistry {
    private final BinaryMessenger messenger = new BinaryMessenger();

    /**
     * The plugin key is ignored and may repeat, while Flutter's v1 registry throws on a key
     * already in use.
     */
    public Registrar registrarFor(String pluginKey) {
        return new Registrar(messenger);
    }

    public static class Registrar {
        private final BinaryMessenger messenger;

        Registrar(BinaryMessenger messenger) {
            this.messenger = messenger;
        }

        public BinaryMessenger messenger() {
            return messenger;
        }
    }
}
