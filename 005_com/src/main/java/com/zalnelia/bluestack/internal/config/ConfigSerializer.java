/*
 * Persists one DispatcherConfig as JSON text for an androidx DataStore. Reads decode the whole
 * stream into one config, and writes encode one config to the stream. A fixed default config
 * stands in when DataStore has no stored value. JSON decoding failures are turned into
 * CorruptionException, so DataStore's corruption handling applies to them.
 */
package com.zalnelia.bluestack.internal.config;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.Serializer;

import java.io.InputStream;
import java.io.OutputStream;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.io.ByteStreamsKt;
import kotlin.text.StringsKt;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.Json;

public final class ConfigSerializer implements Serializer {

    /**
     * Shared stateless instance; the private constructor prevents any other instance from being
     * created.
     */
    public static final ConfigSerializer instance = new ConfigSerializer();
    /**
     * Built once and returned by both getDefaultConfig and getDefaultValue, so every caller gets
     * the same object.
     */
    private static final DispatcherConfig defaultConfig = new DispatcherConfig(0, 0, 0, 0, "", null, 0, "", "", "continue to app", "Advertisement", CollectionsKt.emptyList(), CollectionsKt.emptyList(), "", CollectionsKt.emptyList());

    private ConfigSerializer() {
    }

    public DispatcherConfig getDefaultConfig() {
        return defaultConfig;
    }

    @Override
    public Object readFrom(InputStream inputStream, Continuation continuation) {
        try {
            // The stream is read to its end and decoded as UTF-8 before JSON parsing, so malformed
            // or truncated content fails as a whole rather than yielding a partial config.
            return Json.Default.decodeFromString(DispatcherConfig.Companion.serializer(), StringsKt.decodeToString(ByteStreamsKt.readBytes(inputStream)));
        } catch (SerializationException exception) {
            // Only SerializationException is wrapped here, and the original exception is kept as
            // the cause; other exceptions propagate unchanged.
            throw sneakyThrow(new CorruptionException("Unable to read Configuration: " + exception.getMessage(), exception));
        }
    }

    public Object writeConfig(DispatcherConfig config, OutputStream outputStream, Continuation continuation) {
        try {
            // Encoding mirrors readFrom: JSON text is written as UTF-8 bytes in a single write
            // call.
            outputStream.write(StringsKt.encodeToByteArray(Json.Default.encodeToString(DispatcherConfig.Companion.serializer(), config)));
            return Unit.INSTANCE;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public Object getDefaultValue() {
        return getDefaultConfig();
    }

    @Override
    public Object writeTo(Object config, OutputStream outputStream, Continuation continuation) {
        // DataStore hands the value over untyped, so passing anything other than a
        // DispatcherConfig fails here with ClassCastException.
        return writeConfig((DispatcherConfig) config, outputStream, continuation);
    }

    // Rethrows checked exceptions (such as IOException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
