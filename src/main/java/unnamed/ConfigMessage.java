/*
 * Protocol-buffer-style message holding a name string and an optional config payload, with a
 * shared default instance registered when the class loads. Parsing and builder creation both go
 * through that default instance. The dispatch method answers the runtime's requests for message
 * info, new instances, builders and the parser.
 */
package unnamed;

public final class ConfigMessage extends ProtoMessage {
    /**
     * Delegates to the generic parser and passes the default instance as the prototype for this
     * type.
     */
    public static ConfigMessage parseFrom(ProtoBytes source, ProtoExtensionRegistry registry) {
        return (ConfigMessage) ProtoMessage.parseMessage(DEFAULT_INSTANCE, source, registry);
    }

    public static ConfigMessageBuilder newBuilder() {
        return (ConfigMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    private static final ConfigMessage DEFAULT_INSTANCE;
    private static volatile ProtoParser PARSER;
    private String name = "";
    private ConfigPayload config;
    /**
     * Bit 1 records that a config payload was set.
     */
    private int presenceBits;

    static {
        ConfigMessage message = new ConfigMessage();
        DEFAULT_INSTANCE = message;
        ProtoMessage.registerDefaultInstance(ConfigMessage.class, message);
    }

    public static ConfigMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final ConfigPayload getConfig() {
        ConfigPayload current = this.config;
        // Callers never see null here, because an unset payload reads as the payload's default
        // instance.
        return current == null ? ConfigPayload.getDefaultInstance() : current;
    }

    public final void setName(String value) {
        // Forces a NullPointerException for a null name before the field is changed.
        value.getClass();
        this.name = value;
    }

    public final void setConfig(ConfigPayload value) {
        value.getClass();
        this.config = value;
        this.presenceBits |= 1;
    }

    @Override
    public final Object dispatch(int operation, ProtoMessage obj) {
        int type = EnumOrdinals.ordinalOf(operation);
        if (type != 0) {
            if (type != 2) {
                if (type != 3) {
                    if (type != 4) {
                        if (type != 5) {
                            if (type != 6) {
                                throw null;
                            }
                            ProtoParser parser = PARSER;
                            // Double-checked locking: the volatile read skips the lock once the
                            // parser exists, and the second read under the class lock ensures that
                            // only one parser is ever created.
                            if (parser == null) {
                                Class<ConfigMessage> cls = ConfigMessage.class;
                                synchronized (cls) {
                                    ProtoParser resolved = PARSER;
                                    if (resolved == null) {
                                        resolved = new DefaultProtoParser(DEFAULT_INSTANCE);
                                        PARSER = resolved;
                                    }
                                    return resolved;
                                }
                            }
                            return parser;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    return new ConfigMessageBuilder(DEFAULT_INSTANCE);
                }
                return new ConfigMessage();
            }
            Object[] fields = new Object[]{"", "", ""};
            ConfigMessage defaultInstance = DEFAULT_INSTANCE;
            return new ProtoMessageInfo(defaultInstance, "", fields);
        }
        return (byte) 1;
    }

    public final String getName() {
        return this.name;
    }
}
