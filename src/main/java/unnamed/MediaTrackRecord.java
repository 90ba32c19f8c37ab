/*
 * Lite protocol-buffer message for a media track. It holds a label, a size, timestamps, a
 * duration, an offset, a count, a bitrate and a repeated list of entries. Each scalar setter marks
 * a bit in presenceBits, so the has-methods can tell a value set to zero from an unset field. The
 * entry list is copy-on-write: each mutator first calls ensureItemsMutable, which swaps a shared
 * immutable list for a mutable copy.
 */
package unnamed;

import java.util.List;

public final class MediaTrackRecord extends LiteMessage {
    private static final MediaTrackRecord DEFAULT_INSTANCE;
    private static volatile LiteParser PARSER;
    private int count;
    private long durationMicros;
    private LiteList items = LiteArrayList.EMPTY;
    private String label = "";
    private long offsetMicros;
    /**
     * Presence flags: 1 is the label, 2 the size, 4 the timestamp, 8 the count, 0x10 the bitrate,
     * 0x20 the duration and 0x40 the offset.
     */
    private int presenceBits;
    private long sizeBytes;
    private long timestampMicros;
    private long bitrate;

    static {
        MediaTrackRecord defaultInstance = new MediaTrackRecord();
        DEFAULT_INSTANCE = defaultInstance;
        LiteMessage.registerDefaultInstance(MediaTrackRecord.class, defaultInstance);
    }

    public static MediaTrackRecordBuilder newBuilder() {
        return (MediaTrackRecordBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public final long getSizeBytes() {
        return this.sizeBytes;
    }

    public final boolean hasTimestampMicros() {
        return (this.presenceBits & 4) != 0;
    }

    public final long getTimestampMicros() {
        return this.timestampMicros;
    }

    public final boolean hasCount() {
        return (this.presenceBits & 8) != 0;
    }

    public final int getCount() {
        return this.count;
    }

    public final boolean hasDurationMicros() {
        return (this.presenceBits & 0x20) != 0;
    }

    public final long getDurationMicros() {
        return this.durationMicros;
    }

    public final boolean hasOffsetMicros() {
        return (this.presenceBits & 0x40) != 0;
    }

    public final long getOffsetMicros() {
        return this.offsetMicros;
    }

    public final void setItem(int index, MediaTrackEntry value) {
        // Makes the list mutable before the entry at index is replaced.
        this.ensureItemsMutable();
        this.items.set(index, value);
    }

    public final void addItem(MediaTrackEntry value) {
        // Rejects a null entry with a NullPointerException before the list is touched.
        value.getClass();
        this.ensureItemsMutable();
        this.items.add(value);
    }

    public final void addAllItems(Iterable values) {
        this.ensureItemsMutable();
        // Copies each element of values into the list, which is now mutable.
        AbstractLiteMessage.addAll(values, this.items);
    }

    public final void clearItems() {
        // Points back at the shared empty list instead of clearing the current one, so a list
        // returned earlier keeps its elements.
        this.items = LiteArrayList.EMPTY;
    }

    public final void removeItem(int index) {
        this.ensureItemsMutable();
        this.items.remove(index);
    }

    public final void setLabel(String value) {
        value.getClass();
        this.presenceBits |= 1;
        this.label = value;
    }

    public final void setSizeBytes(long value) {
        this.presenceBits |= 2;
        this.sizeBytes = value;
    }

    public final void setTimestampMicros(long value) {
        this.presenceBits |= 4;
        this.timestampMicros = value;
    }

    public final void setBitrate(long value) {
        this.presenceBits |= 0x10;
        this.bitrate = value;
    }

    public final void setDurationMicros(long value) {
        this.presenceBits |= 0x20;
        this.durationMicros = value;
    }

    @Override
    public final Object dispatch(int op) {
        // Operation codes start at 1. Code 1 gives byte 1, 3 the message info, 4 a new message, 5
        // a builder, 6 the default instance and 7 the shared parser. Code 2 and any other code
        // throw. Example: op 7 gives n = 6, and the parser is returned.
        int n = op - 1;
        if (n != 0) {
            if (n != 2) {
                if (n != 3) {
                    if (n != 4) {
                        if (n != 5) {
                            if (n != 6) {
                                throw null;
                            }
                            LiteParser parser = PARSER;
                            // Double-checked locking on the volatile field, so that concurrent
                            // first calls share a single parser.
                            if (parser == null) {
                                Class<MediaTrackRecord> cls = MediaTrackRecord.class;
                                synchronized (cls) {
                                    LiteParser resolved = PARSER;
                                    if (resolved == null) {
                                        resolved = new DefaultLiteParser(DEFAULT_INSTANCE);
                                        PARSER = resolved;
                                    }
                                    return resolved;
                                }
                            }
                            return parser;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    return new MediaTrackRecordBuilder(DEFAULT_INSTANCE);
                }
                return new MediaTrackRecord();
            }
            // MediaTrackEntry.class names the element type of the repeated entry list for the
            // runtime.
            Object[] fields = new Object[]{"", "", MediaTrackEntry.class, "", "", "", "", "", "", ""};
            MediaTrackRecord defaultInstance = DEFAULT_INSTANCE;
            return new LiteMessageInfo(defaultInstance, "", fields);
        }
        return (byte) 1;
    }

    public final void setOffsetMicros(long value) {
        this.presenceBits |= 0x40;
        this.offsetMicros = value;
    }

    public final void ensureItemsMutable() {
        LiteList list = this.items;
        // A mutable list is reused as it is. Otherwise the shared list, such as the initial EMPTY,
        // is replaced by a mutable copy, so the shared list is never modified.
        if (!((AbstractLiteList) list).mutable) {
            this.items = LiteLists.mutableCopy(list);
        }
    }

    public final List getItemsList() {
        // Returns the current list object itself. A later copy-on-write or clear replaces the
        // field and leaves a list returned earlier unchanged.
        return this.items;
    }

    public final int getItemsCount() {
        return this.items.size();
    }

    public final MediaTrackEntry getItem(int index) {
        // Casts the stored element back to MediaTrackEntry.
        return (MediaTrackEntry) this.items.get(index);
    }

    public final String getLabel() {
        return this.label;
    }

    public final boolean hasSizeBytes() {
        return (this.presenceBits & 2) != 0;
    }
}
