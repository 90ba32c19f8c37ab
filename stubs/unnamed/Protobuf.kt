// Stand-in for the protobuf-lite runtime (GeneratedMessageLite, its builders, parsers and message info, ByteString, ExtensionRegistryLite, ProtobufList) and the messages the generated code names: only the members the merged code calls; plain bodies.

@file:Suppress("UNUSED_PARAMETER")

package unnamed

/** GeneratedMessageLite, with dispatch = dynamicMethod(method, arg). */
abstract class ProtoMessage {
    fun createBuilder(): ProtoBuilder? = null

    abstract fun dispatch(operation: Int, message: ProtoMessage?): Any?

    companion object {
        @JvmStatic fun parseMessage(defaultInstance: ProtoMessage, bytes: ProtoBytes, registry: ProtoExtensionRegistry): ProtoMessage? = null

        @JvmStatic fun registerDefaultInstance(type: Class<*>, defaultInstance: ProtoMessage) {}
    }
}

/** GeneratedMessageLite, with dispatch = dynamicMethod(method). */
abstract class LiteMessage {
    fun createBuilder(): ProtoBuilder? = null

    abstract fun dispatch(operation: Int): Any?

    companion object {
        @JvmStatic fun registerDefaultInstance(type: Class<*>, defaultInstance: LiteMessage) {}
    }
}

/** AbstractMessageLite. */
object AbstractLiteMessage {
    @JvmStatic fun addAll(values: Iterable<*>, list: LiteList) {
        list.addAll(values)
    }
}

/** ByteString. */
class ProtoBytes

/** ExtensionRegistryLite. */
class ProtoExtensionRegistry

/** GeneratedMessageLite.Builder. */
open class ProtoBuilder(@JvmField var instance: Any?) {
    fun copyOnWrite() {}

    fun build(): Any? = instance
}

class ConfigMessageBuilder(instance: ProtoMessage) : ProtoBuilder(instance)

class MediaTrackRecordBuilder(instance: LiteMessage) : ProtoBuilder(instance)

class EntryRegistryBuilder(instance: EntryRegistry) : ProtoBuilder(instance)

/** Parser. */
interface ProtoParser

/** DefaultInstanceBasedParser. */
class DefaultProtoParser(@JvmField val defaultInstance: ProtoMessage) : ProtoParser

/** Parser. */
interface LiteParser

/** DefaultInstanceBasedParser. */
class DefaultLiteParser(@JvmField val defaultInstance: LiteMessage) : LiteParser

/** RawMessageInfo. */
class ProtoMessageInfo(@JvmField val defaultInstance: ProtoMessage, @JvmField val info: String, @JvmField val objects: Array<Any?>)

/** RawMessageInfo. */
class LiteMessageInfo(@JvmField val defaultInstance: LiteMessage, @JvmField val info: String, @JvmField val objects: Array<Any?>)

/** The MethodToInvoke ordinal switch map. */
object EnumOrdinals {
    @JvmStatic fun ordinalOf(operation: Int): Int = 0
}

/** The config field's message. */
class ConfigPayload {
    companion object {
        private val DEFAULT_INSTANCE = ConfigPayload()

        @JvmStatic fun getDefaultInstance(): ConfigPayload = DEFAULT_INSTANCE
    }
}

/** The items field's message. */
class MediaTrackEntry

/** ProtobufList. */
interface LiteList : MutableList<Any?>

/** AbstractProtobufList. */
abstract class AbstractLiteList : ArrayList<Any?>(), LiteList {
    @JvmField var mutable: Boolean = true
}

/** ProtobufArrayList. */
class LiteArrayList : AbstractLiteList() {
    companion object {
        @JvmField val EMPTY: LiteList = LiteArrayList().also { it.mutable = false }
    }
}

object LiteLists {
    @JvmStatic fun mutableCopy(list: LiteList): LiteList = LiteArrayList().also { it.addAll(list) }
}

/** A message with a map field of entries by key. */
class EntryRegistry {
    private val entries: MutableMap<String, RegistryEntry> = LinkedHashMap()

    fun toBuilder(): ProtoBuilder = EntryRegistryBuilder(this)

    fun getEntriesMap(): Map<String, RegistryEntry> = entries

    fun getMutableEntriesMap(): MutableMap<String, RegistryEntry> = entries
}

/** The map field's entry message. */
class RegistryEntry(val key: String)
